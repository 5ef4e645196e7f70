package com.lorbevel.AerialShot;

import com.lorbevel.AerialShot.view.SlideSwitch;
import com.example.sonixvideostream.CommandPacket;

/**
 * The hand switch: 1 makes the flight screen use its right-hand layout.
 */
class HandModelSwitchListener implements SlideSwitch.OnSwitchChangedListener {
	final SettingActivity activity;

	HandModelSwitchListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitchChanged(SlideSwitch obj, int status) {
		CommandPacket.handModel = status;
	}
}
