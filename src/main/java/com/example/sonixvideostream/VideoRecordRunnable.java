package com.example.sonixvideostream;

import android.widget.Toast;

import com.android.codec.FFmpegRecoder;

import java.nio.ByteBuffer;

/**
 * While activity.recording is true, each pass checks storage and copies previousFrame under lock. It
 * hands the copy to FFmpegRecoder, then sleeps to pace frames.
 */
class VideoRecordRunnable implements Runnable {
	final SonixVideoStreamActivity activity;

	VideoRecordRunnable(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 【while 循环】

		while (activity.recording) {

			// 【获取存储空间】
			// 对于(3 > x)
			// 检测SD大小
			long freeSpace = activity.getAvailableSpace();

			// 【对于(3 > x)：情况一：检测SD大小】
			if (3L >= freeSpace) {
				// 响应：检测SD大小
				// This is the recorder's own thread, which has no looper, so the UI thread shows it.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity.getApplicationContext(),
								"storage space less no record", Toast.LENGTH_SHORT).show();
					}
				});
				// 逻辑处理：关闭记录
				FFmpegRecoder.closeRecoder();
				// A value of 3 or less from getAvailableSpace, including 0, closes the
				// recorder and ends the loop.
				break;
			}

			// 【对于(x = 0)：情况二：检测SD是否挂载】
			if (0L == freeSpace) {
				// 响应：检测SD是否挂在
				Toast.makeText(activity.getApplicationContext(),
						"storage check mount sd", Toast.LENGTH_SHORT).show();
				// 逻辑处理：关闭记录
				FFmpegRecoder.closeRecoder();
				break;
			}

			// 【检查：previousFrame】
			long passStart = System.currentTimeMillis();
			if (null != this.activity.previousFrame) {

				// 【recordData】
				this.activity.lock.lock();
				int length = this.activity.previousFrame.length;
				byte[] frameCopy = new byte[length];

				// 将 previousFrame 复制到 frameCopy
				System.arraycopy(activity.previousFrame, 0, frameCopy, 0, length);

				// 释放锁,这样锁就可以被其它线程使用
				this.activity.lock.unlock();
				// flip resets the position, so remaining() equals the frame length.
				ByteBuffer buffer = ByteBuffer.allocateDirect(length);
				buffer.put(frameCopy);
				buffer.flip();
				FFmpegRecoder.recordData(buffer,
						buffer.remaining());
			}

			// 【计算：当前循环时间】
			int timeGap = (int) (System.currentTimeMillis() - passStart);

			// 【计算：休眠时间】
			int sleepingTimeMs = 0;
			// skipCount carries the previous pass's overrun and is taken off this pass's sleep.
			// For example, with an interval of 50 ms, 60 ms of work gives sleep 0 and skipCount
			// 10. A following 5 ms pass then sleeps 35.
			if (this.activity.skipCount > 0) {
				sleepingTimeMs = this.activity.frameIntervalMs - timeGap
						- this.activity.skipCount;
			} else {
				sleepingTimeMs = this.activity.frameIntervalMs - timeGap;
			}

			// 【休眠时间】
			if (0 >= sleepingTimeMs) {
				this.activity.skipCount = -sleepingTimeMs;
				sleepingTimeMs = 0;
			} else {
				this.activity.skipCount = 0;
			}

			// 【休眠】
			try {
				// The actual pause is twice the computed value, so 35 becomes 70 ms.
				Thread.sleep(2 * sleepingTimeMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

}
