package com.example.sonixvideostream;

import com.lorbevel.AerialShot.view.OnWheelChangeListener;

class ThrottleListener implements OnWheelChangeListener {
	final SonixVideoStreamActivity activity;

	ThrottleListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onWheelChanged(float paramFloat1, float paramFloat2,
			float paramFloat3) {
		// f1 runs from 1 at centre minus paramFloat3 down to 0 at centre plus paramFloat3. The
		// level is then scaled to 0..255.
		float f1 = 1.0f - (paramFloat2 - (activity.myPowerView.viewHeight / 2.0F - paramFloat3))
				/ (2.0F * paramFloat3);
		float f2 = (paramFloat1 - activity.myPowerView.viewWidth / 2.0F) / paramFloat3;

		int i = (int) (255.0F * f1 + 0.5D);
		int j = (int) (127.0F * Math.abs(f2) + 0.5D);

		int k = f2 < 0.0F ? 0 : 1;

		CommandPacket.setLevel(i);
		CommandPacket.setPairE(k, j);
		// A level of exactly 0 also clears tailK.
		if (i == 0) {
			CommandPacket.tailK = 0;
		}
	}

}
