package com.example.sonixvideostream;

import java.util.TimerTask;

/**
 * Clears CommandPacket.resetFlag and drops the activity's references to this timer and task.
 */
class ResetTask extends TimerTask {
	final SonixVideoStreamActivity activity;

	ResetTask(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CommandPacket.resetFlag = 0;

		this.activity.resetTimer = null;
		this.activity.resetTimerTask = null;
	}

}
