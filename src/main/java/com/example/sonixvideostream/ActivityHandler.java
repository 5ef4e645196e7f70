package com.example.sonixvideostream;

import android.os.Handler;
import android.os.Message;

/**
 * Only message 1 is handled, and it calls checkConnection. All other messages are ignored.
 */
class ActivityHandler extends Handler {
	final SonixVideoStreamActivity activity;

	ActivityHandler(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {

		if (message.what == 1) {

			activity.checkConnection();

		}

	}

}
