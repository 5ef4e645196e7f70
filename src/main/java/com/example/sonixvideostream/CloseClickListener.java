/*
 * Closes the activity when the attached view is clicked; finish() lets Android run the normal
 * teardown callbacks after this returns.
 */
package com.example.sonixvideostream;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final SonixVideoStreamActivity activity;

	CloseClickListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
	}
}
