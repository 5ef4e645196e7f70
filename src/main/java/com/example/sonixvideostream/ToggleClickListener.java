/*
 * Flips the activity's joystick flag with a plain read and write on the UI thread that delivers
 * clicks; no lock guards it.
 */
package com.example.sonixvideostream;

import android.view.View;

/**
 * Each click inverts activity.useJoyStick and changes nothing else.
 */
class ToggleClickListener implements View.OnClickListener {
	final SonixVideoStreamActivity activity;

	ToggleClickListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (this.activity.useJoyStick) {
			this.activity.useJoyStick = false;
		} else {
			this.activity.useJoyStick = true;
		}
	}
}
