package com.example.sonixvideostream;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
	final SonixVideoStreamActivity activity;

	MainHandler(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		// Each tick flips the record button's alpha between 255 and 135, making it blink. It then
		// shows the time elapsed since recordStartMs.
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

			long l = (System.currentTimeMillis() - this.activity.recordStartMs) / 1000L;
			// For example, 3725 s shows as 01:02:05. Hours do not wrap, so 100 hours shows as 100.
			long l1 = l / 3600L;
			long l2 = l % 3600L / 60L;
			long l3 = l % 60L;
			String str1 = "";
			String str2 = "";
			String str3 = "";

			// 拼接字符串
			if (l1 < 10L) {
				str1 = new StringBuilder("0").append(l1).toString();
			} else {
				str1 = new StringBuilder("").append(l1).toString();
			}

			if (l2 < 10L) {
				str2 = new StringBuilder("0").append(l2).toString();
			} else {
				str2 = new StringBuilder("").append(l2).toString();
			}

			if (l3 < 10L) {
				str3 = new StringBuilder("0").append(l3).toString();
			} else {
				str3 = new StringBuilder("").append(l3).toString();
			}

			// 设置 左尺寸时间 文本 内容
			this.activity.time_text.setText(str1 + ":" + str2 + ":" + str3);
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
