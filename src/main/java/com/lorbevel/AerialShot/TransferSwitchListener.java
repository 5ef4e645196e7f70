package com.lorbevel.AerialShot;

import com.lorbevel.AerialShot.view.SlideSwitch;
import com.example.sonixvideostream.CommandPacket;

/**
 * The transfer switch picks the packet format (0: 12 bytes, 1: 17 bytes) and relabels the screen.
 */
class TransferSwitchListener implements SlideSwitch.OnSwitchChangedListener {
	final SettingActivity activity;

	TransferSwitchListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitchChanged(SlideSwitch obj, int status) {
		CommandPacket.format = status;
		activity.updateTexts();
	}
}
