package com.example.sonixvideostream;

import com.lorbevel.AerialShot.view.OnWheelChangeListener;

class ThrottleListener implements OnWheelChangeListener {
	final SonixVideoStreamActivity activity;

	ThrottleListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onWheelChanged(float offsetX, float offsetY,
			float maxRadius) {
		// upShare runs from 1 at centre minus maxRadius down to 0 at centre plus maxRadius. The
		// throttle is then scaled to 0..255.
		float upShare = 1.0f - (offsetY - (activity.myPowerView.viewHeight / 2.0F - maxRadius))
				/ (2.0F * maxRadius);
		float horizontal = (offsetX - activity.myPowerView.viewWidth / 2.0F) / maxRadius;

		int throttle = (int) (255.0F * upShare + 0.5D);
		int yaw = (int) (127.0F * Math.abs(horizontal) + 0.5D);

		int direction = horizontal < 0.0F ? 0 : 1;

		CommandPacket.setThrottle(throttle);
		CommandPacket.setYaw(direction, yaw);
		// A throttle of exactly 0 also clears goBack.
		if (throttle == 0) {
			CommandPacket.goBack = 0;
		}
	}

}
