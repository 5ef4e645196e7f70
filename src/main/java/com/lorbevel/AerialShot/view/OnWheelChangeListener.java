package com.lorbevel.AerialShot.view;

/**
 * Values are view pixel positions, not offsets from the center.
 */
public interface OnWheelChangeListener {
	
	/**
	 * @param offsetX point x-axis coordinate
	 * @param offsetY point y-axis coordinate
	 * @param maxRadius  maxRadius of point
	 */
	void onWheelChanged(float offsetX, float offsetY, float maxRadius);
}
