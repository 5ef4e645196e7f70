package com.example.sonixvideostream;

import com.lorbevel.AerialShot.view.OnWheelChangeListener;

/**
 * Turns a wheel position into a direction and a magnitude of 0..127 for each axis.
 */
class JoystickListener implements OnWheelChangeListener {
	final SonixVideoStreamActivity activity;

	JoystickListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onWheelChanged(float offsetX, float offsetY,
			float maxRadius) {

		float vertical = (offsetY - activity.myWheelView.viewHeight / 2.0F)
				/ maxRadius;
		float horizontal = (offsetX - activity.myWheelView.viewWidth / 2.0F)
				/ maxRadius;
		// The offset from the centre is divided by maxRadius, then scaled by 127 and rounded.
		// For example, vertical = -0.5 gives direction 0 and value 64. Positions more than maxRadius
		// from the centre give values above 127.
		int pitch = (int) (127.0F * Math.abs(vertical) + 0.5D);
		int roll = (int) (127.0F * Math.abs(horizontal) + 0.5D);

		CommandPacket.setPitch(vertical < 0.0F ? 0 : 1, pitch);
		CommandPacket.setRoll(horizontal < 0.0F ? 0 : 1, roll);
		CommandPacket.goBack = 0;

		if (CommandPacket.rollMode == 1) {
			activity.onClick(activity.roll);
		}
	}

}
