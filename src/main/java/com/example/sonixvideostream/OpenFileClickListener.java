/*
 * The flag is set and the sound started before startActivity, which only queues the launch, so
 * both happen while this activity is still in front.
 */
package com.example.sonixvideostream;

import android.content.Intent;
import android.view.View;

import com.lorbevel.AerialShot.OpenMyFileActivity;

/**
 * Sets stopRequested and plays the ding sound before OpenMyFileActivity starts.
 */
class OpenFileClickListener implements View.OnClickListener {
	final SonixVideoStreamActivity activity;

	OpenFileClickListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.stopRequested = true;

		this.activity.playDingVoice();
		Intent intent = new Intent(this.activity,
				OpenMyFileActivity.class);
		this.activity.startActivity(intent);
	}

}
