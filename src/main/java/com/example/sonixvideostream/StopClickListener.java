/*
 * On a click, toggles recording on the activity and then plays the ding sound, in that order, on
 * the UI thread.
 */
package com.example.sonixvideostream;

import android.view.View;

class StopClickListener implements View.OnClickListener {
	final SonixVideoStreamActivity activity;

	StopClickListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.toggleRecording();
		this.activity.playDingVoice();
	}
}
