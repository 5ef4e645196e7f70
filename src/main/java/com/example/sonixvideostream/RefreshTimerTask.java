/*
 * Does what RefreshTask does: each timer run posts what = 10 to recordHandler and leaves all
 * handling to that handler's thread.
 */
package com.example.sonixvideostream;

import android.os.Message;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
	final SonixVideoStreamActivity activity;

	RefreshTimerTask(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message message = new Message();
		message.what = 10;
		this.activity.recordHandler.sendMessage(message);

	}

}
