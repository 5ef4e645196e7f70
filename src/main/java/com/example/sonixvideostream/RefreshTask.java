/*
 * Posts a what = 10 message to the activity's recordHandler on every timer run, so the handling
 * happens on that handler's thread.
 */
package com.example.sonixvideostream;

import android.os.Message;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	final SonixVideoStreamActivity activity;

	RefreshTask(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message message = new Message();
		message.what = 10;
		this.activity.recordHandler.sendMessage(message);
	}
}
