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
	public void onWheelChanged(float paramFloat1, float paramFloat2,
			float paramFloat3) {

		float f1 = (paramFloat2 - activity.myWheelView.viewHeight / 2.0F)
				/ paramFloat3;
		float f2 = (paramFloat1 - activity.myWheelView.viewWidth / 2.0F)
				/ paramFloat3;
		// The offset from the centre is divided by paramFloat3, then scaled by 127 and rounded.
		// For example, f1 = -0.5 gives direction 0 and value 64. Positions more than paramFloat3
		// from the centre give values above 127.
		int i = (int) (127.0F * Math.abs(f1) + 0.5D);
		int j = (int) (127.0F * Math.abs(f2) + 0.5D);

		CommandPacket.setPairA(f1 < 0.0F ? 0 : 1, i);
		CommandPacket.setPairC(f2 < 0.0F ? 0 : 1, j);
		CommandPacket.tailK = 0;

		if (CommandPacket.tailJ == 1) {
			activity.onClick(activity.roll);
		}
	}

}
