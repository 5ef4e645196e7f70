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
	public void handleMessage(Message message) {
		switch (message.what) {

		case 5:
			switch (message.getData().getInt("Status")) {
			case 4:
				byte[] array = message.getData().getByteArray("CMD");
				Toast.makeText(this.activity.getApplicationContext(),
						"Get Message from device !! " + (0xFF & array[0]), Toast.LENGTH_SHORT)
						.show();

				break;
			}
			break;
		case 4:
			switch (message.getData().getInt("ErrorCode")) {

			// Error 6 stops listening, shows wifi0 and marks the device disconnected. It sets
			// running and deviceConnected before starting a new HeartbeatTask thread.
			case 6:
				// 【结束】【监听UDP】
				this.activity.stopListenThread();
				Log.i("kodec", "StopListenThread ERRCODE_GET_FAIL ...");

				// 【进入更换状态图标】
				this.activity.wifiIcon.setImageResource(R.drawable.wifi0);
				Log.i("kodec", "StopListenThread ERRCODE_GET_FAIL ... 111111 ");

				this.activity.connected = false;

				// 【新建一个线程】
				this.activity.heartbeatThread = new Thread(
						this.activity.new HeartbeatTask());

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

			byte[] frameData = message.getData().getByteArray(
					"JEPGBuffer");
			// The last byte of JEPGBuffer is dropped. An empty array gives size -1 and throws.
			this.activity.pendingFrame = new byte[frameData.length - 1];
			System.arraycopy(frameData, 0, this.activity.pendingFrame, 0,
					frameData.length - 1);

			this.activity.receiveCount++;
			this.activity.lastTime = System.currentTimeMillis();
			// Frames 1 to 31 span 30 intervals, so 30000 ms over the span is the rate. For example,
			// 1500 ms between them gives 20.
			if (this.activity.receiveCount == 1)
				this.activity.startTime = System.currentTimeMillis();
			if (this.activity.receiveCount == 31)
				this.activity.elapsedTime = System.currentTimeMillis();

			if (this.activity.receiveCount == 31) {
				this.activity.framesPerSecond = (30000L / (this.activity.elapsedTime - this.activity.startTime));
				this.activity.receiveCount = 0;
			}

			this.activity.showFrame(this.activity.pendingFrame);

			// The copy is made under lock because VideoRecordRunnable reads previousFrame under the
			// same lock on its own thread.
			this.activity.lock.lock();

			this.activity.previousFrame = new byte[this.activity.pendingFrame.length];
			System.arraycopy(this.activity.pendingFrame, 0,
					this.activity.previousFrame, 0,
					this.activity.pendingFrame.length);

			this.activity.lock.unlock();

			break;
		}
	}

}
