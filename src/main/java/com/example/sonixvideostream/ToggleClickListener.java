package com.example.sonixvideostream;

import android.view.View;

/**
 * Each click inverts activity.flagAS and changes nothing else.
 */
class ToggleClickListener implements View.OnClickListener {
	final SonixVideoStreamActivity activity;

	ToggleClickListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View paramView) {
		if (this.activity.flagAS) {
			this.activity.flagAS = false;
		} else {
			this.activity.flagAS = true;
		}
	}
}
