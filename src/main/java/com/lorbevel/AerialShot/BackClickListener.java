/*
 * Holds the activity it was built for and finishes it on any click, returning to the screen
 * beneath.
 */
package com.lorbevel.AerialShot;

import android.view.View;

/**
 * Closes the file-type screen.
 */
class BackClickListener implements View.OnClickListener {
	final OpenMyFileActivity activity;

	BackClickListener(OpenMyFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
