/*
 * Handles timer messages on its looper thread. What 8 blinks the record button and shows the
 * elapsed recording time as HH:MM:SS. What 9 and what 10 play two different sounds, and other
 * values are ignored. Each 8 switches the alpha once between 255 and 135, so the blink follows the
 * tick rate.
 */
package com.example.sonixvideostream;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
	final SonixVideoStreamActivity activity;

	MainHandler(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 8:
			// alpha 透明度

			if (this.activity.recordAlpha < 255) {
				this.activity.recordAlpha = 255;
			} else {
				this.activity.recordAlpha = 135;
			}
			// 设置本地图片  alpha 透明度
			this.activity.videoButton.getBackground().setAlpha(
					this.activity.recordAlpha);

			// 文字动态：00:00:00

			long elapsed = (System.currentTimeMillis() - this.activity.recordStartMs) / 1000L;
			// For example, 3725 s gives 1 h, 2 min and 5 s, shown as 01:02:05; hours above 99 are
			// printed in full.
			long hours = elapsed / 3600L;
			long minutes = elapsed % 3600L / 60L;
			long seconds = elapsed % 60L;
			String hourText = "";
			String minuteText = "";
			String secondText = "";

			// 拼接字符串
			if (hours < 10L) {
				hourText = "0" + hours;
			} else {
				hourText = "" + hours;
			}

			if (minutes < 10L) {
				minuteText = "0" + minutes;
			} else {
				minuteText = "" + minutes;
			}

			if (seconds < 10L) {
				secondText = "0" + seconds;
			} else {
				secondText = "" + seconds;
			}

			// 设置 左尺寸时间 文本 内容
			this.activity.time_text.setText(hourText + ":" + minuteText + ":" + secondText);
			break;

		case 9:
			this.activity.playDididiVoice();
			break;
		case 10:
			this.activity.playDiVoice();
			break;
		}
	}
}
