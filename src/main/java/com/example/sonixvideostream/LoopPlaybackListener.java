package com.example.sonixvideostream;

import android.media.MediaPlayer;

/**
 * Restarts the finished player only while CommandPacket.rollMode is 1, so playback loops until that
 * changes.
 */
class LoopPlaybackListener implements MediaPlayer.OnCompletionListener {
	final SonixVideoStreamActivity activity;

	LoopPlaybackListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		if (CommandPacket.rollMode == 1) {
			player.start();
		}

	}
}
