/*
 * Posts what = 9 to recordHandler, then drops the activity's rollTimer and rollTimerTask
 * references from the timer thread without locking.
 */
package com.example.sonixvideostream;

import android.os.Message;

import java.util.TimerTask;

class StopTask extends TimerTask {
	final SonixVideoStreamActivity activity;

	StopTask(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		Message message = new Message();
		message.what = 9;
		this.activity.recordHandler.sendMessage(message);

		this.activity.rollTimer = null;
		this.activity.rollTimerTask = null;
	}

}
