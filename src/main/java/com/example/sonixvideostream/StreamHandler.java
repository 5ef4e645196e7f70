package com.example.sonixvideostream;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorbevel.AerialShot.R;

/**
 * Handles status, error and frame messages from the stream threads on this handler's thread.
 */
class StreamHandler extends Handler {
	final SonixVideoStreamActivity activity;

	StreamHandler(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {

		case 5:
			switch (paramMessage.getData().getInt("Status")) {
			case 4:
				byte[] array = paramMessage.getData().getByteArray("CMD");
				Toast.makeText(this.activity.getApplicationContext(),
						"Get Message from device !! " + (0xFF & array[0]), 0)
						.show();

				break;
			}
			break;
		case 4:
			switch (paramMessage.getData().getInt("ErrorCode")) {

			// Error 6 stops listening, shows wifi0 and marks the device disconnected. It sets
			// running and deviceConnected before starting a new HeartbeatRunnable thread.
			case 6:
				// 【结束】【监听UDP】
				this.activity.stopListenThreads();
				Log.i("kodec", "StopListenThread ERRCODE_GET_FAIL ...");

				// 【进入更换状态图标】
				this.activity.wifiIcon.setImageResource(R.drawable.wifi0);
				Log.i("kodec", "StopListenThread ERRCODE_GET_FAIL ... 111111 ");

				this.activity.connected = false;

				// 【新建一个线程】
				this.activity.heartbeatThread = new Thread(
						this.activity.new HeartbeatRunnable());

				this.activity.running = true;
				this.activity.deviceConnected = true;

				this.activity.heartbeatThread.start();
				break;

			}
			break;
		// Message 7 carries one frame. It clears running and deviceConnected, the reverse of what
		// error 6 sets.
		case 7:
			if (this.activity.firstSend) {
				this.activity.wifiIcon.setImageResource(R.drawable.wifi4);
				this.activity.firstSend = false;
			}
			this.activity.connected = true;

			// 设置标记位
			this.activity.running = false;
			this.activity.deviceConnected = false;

			byte[] arrayOfByte = paramMessage.getData().getByteArray(
					"JEPGBuffer");
			// The last byte of JEPGBuffer is dropped. An empty array gives size -1 and throws.
			this.activity.lastPacketA = new byte[-1 + arrayOfByte.length];
			System.arraycopy(arrayOfByte, 0, this.activity.lastPacketA, 0,
					-1 + arrayOfByte.length);

			this.activity.counterN = (1 + this.activity.counterN);
			this.activity.lastFrameTime = System.currentTimeMillis();
			// Frames 1 to 31 span 30 intervals, so angleValue is frames per second. For example,
			// 1500 ms between them gives 20.
			if (this.activity.counterN == 1)
				this.activity.startTimeA = System.currentTimeMillis();
			if (this.activity.counterN == 31)
				this.activity.startTimeB = System.currentTimeMillis();

			if (this.activity.counterN == 31) {
				this.activity.angleValue = (30000L / (this.activity.startTimeB - this.activity.startTimeA));
				this.activity.counterN = 0;
			}

			this.activity.showPreview(this.activity.lastPacketA);

			// The copy is made under lock because VideoRecordRunnable reads lastPacketB under the
			// same lock on its own thread.
			this.activity.lock.lock();

			this.activity.lastPacketB = new byte[this.activity.lastPacketA.length];
			System.arraycopy(this.activity.lastPacketA, 0,
					this.activity.lastPacketB, 0,
					this.activity.lastPacketA.length);

			this.activity.lock.unlock();

			break;
		}
	}

}
