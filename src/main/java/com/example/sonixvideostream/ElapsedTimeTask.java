/*
 * On each timer run, posts a what = 8 message to the activity's recordHandler, moving the work
 * from the timer thread to that handler's thread.
 */
package com.example.sonixvideostream;

import android.os.Message;

import java.util.TimerTask;

class ElapsedTimeTask extends TimerTask {
	final SonixVideoStreamActivity activity;

	ElapsedTimeTask(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message message = new Message();
		message.what = 8;
		this.activity.recordHandler.sendMessage(message);
	}
}
