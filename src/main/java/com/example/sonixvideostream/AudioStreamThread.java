/*
 * Captures microphone audio on its own thread and passes it to Robot. It also offers helpers:
 * posting messages to a Handler, opening a UDP socket with retries, waiting for another thread to
 * end, and converting a raw PCM file to WAV. The owner passes the Handler in, calls
 * setRunning(true) before start(), and calls setRunning(false) to end capture. openSocket also
 * checks running, so it tries nothing while running is false.
 */
package com.example.sonixvideostream;

import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.audio.Robot;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Captures audio from the recorder and passes each filled buffer to Robot.transfer until running
 * is cleared. Robot is initialised before recording starts; it is closed, and the recorder stopped
 * and released, after the loop ends.
 */
public class AudioStreamThread extends Thread {

	Robot robot = new Robot();
	String name = null;

	public final int localPort = 50007;
	public final int remotePort = 50007;

	long totalPackets = 0;
	long totalBytes = 0;

	long lastTimeMs;

	boolean ready = false;
	int counter1 = 0;
	int counter2 = 0;
	int counter3 = 0;
	int counter4 = 0;

	public static final int BUFFER_COUNT = 8;
	public final int typeCode128 = 128;
	public final int typeCode129 = 129;
	public final int typeCode64 = 64;
	public final int typeCode65 = 65;
	public final int typeCode5 = 5;
	/**
	 * Written from another thread through setRunning and read by run() and openSocket; volatile
	 * makes the change visible to the loop without locking.
	 */
	public volatile boolean running = false;

	Handler handler = null;
	InetAddress localAddress = null;
	InetAddress remoteAddress = null;

	private int audioSource = 1;
	/**
	 * Static, so every instance shares it; convertRawToWav writes it into the header, with a byte
	 * rate of 16 * 8000 * 1 / 8 = 16000 for one channel.
	 */
	private static int sampleRate = 8000;
	private static int channelConfig = 16;
	private static int audioFormat = 2;
	/**
	 * Set by run() to the recorder's minimum size, capped at 640; convertRawToWav also sizes its
	 * copy buffer from it.
	 */
	private int bufferSize = 0;

	byte flag = 0;
	byte[] pendingData = null;
	boolean hasPendingData = false;

	String hostAddress = "192.168.123.1";

	byte[] chunkBuffer = new byte[176];
	byte[] ringBuffer = new byte[1048576];
	int writeIndex = 0;
	int readIndex = 0;
	byte[] frameBuffer = new byte[3840];
	int frameCount = 0;

	ListenThread listenThread = null;
	TcpSendThread tcpThread = null;

	private AudioRecord recorder;
	DatagramSocket socket;
	DatagramPacket packet;
	boolean recording = false;
	private String recordDirectory = (Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/VideoStream/");
	private String rawFilePath = this.recordDirectory + "recoder.raw";
	private String wavFilePath = this.recordDirectory + "new.wav";

	AudioStreamThread(Handler paramHandler) {
		this.handler = paramHandler;
	}

	public void sendCommand(int paramInt) {
		Message localMessage = this.handler.obtainMessage(paramInt);
		this.handler.sendMessage(localMessage);
	}

	public void setRunning(boolean status) {
		this.running = status;
	}

	/**
	 * Uses what 5, as TcpSendThread.sendStatus does, so a receiver tells the two apart only by the
	 * Status value, which is 8 here.
	 */
	public void sendLength(int paramInt) {
		Message localMessage = this.handler.obtainMessage(5);
		Bundle localBundle = new Bundle();
		localBundle.putInt("Status", 8);
		localBundle.putInt("Length", paramInt);
		localMessage.setData(localBundle);
		this.handler.sendMessage(localMessage);
	}

	/**
	 * pendingData is replaced by a fresh copy, so later changes to the caller's array are not
	 * seen; the flag is raised only after the copy is complete.
	 */
	public void setPendingData(byte[] data) {
		pendingData = new byte[data.length];
		System.arraycopy(data, 0, this.pendingData, 0, this.pendingData.length);
		this.hasPendingData = true;
	}

	/**
	 * Makes up to three attempts, waiting 50 ms after a failed host lookup or port bind, and stops
	 * early once running is false. Returns true only when both steps succeed; the 500 ms timeout
	 * keeps a later receive from blocking forever.
	 */
	public boolean openSocket() {
		boolean result = false;
		int i = 0;

		while ((i < 3) && (running)) {// 【3次】
			try {
				remoteAddress = InetAddress.getByName(this.hostAddress);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				continue;
			}
			try {

				this.socket = new DatagramSocket(50007);
				socket.setSoTimeout(500);
			} catch (SocketException e) {
				e.printStackTrace();
				Log.d("sharon", "Create send audio DatagramSocket Fail ");
				try {
					sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				i++;
				continue;
			}
			result = true;

			break;
		}
		if (!result) {
			Log.d("sharon",
					"Connection send audio is fail fail fail fail fail!!");
		}

		return result;
	}

	/**
	 * Polls every 50 ms and returns true as soon as thread is no longer alive. After 201 polls,
	 * about 10 s, it returns false. Interrupts are logged and polling goes on.
	 */
	private boolean waitForThread(Thread thread) {
		boolean result = false;
		int i = 0;
		while (true) {
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!thread.isAlive()) {
				result = true;
				break;
			}
			if (i++ < 200) {
				continue;
			}
			break;
		}

		return result;
	}

	/**
	 * Writes a 44-byte header, then copies the raw file in bufferSize chunks. The header lengths
	 * come from the source file size: a 16000-byte file gives data length 16000 and RIFF length
	 * 16036. Errors are only logged.
	 */
	private void convertRawToWav(String sourcePath, String targetPath) {
		byte[] rawBuffer;

		long totalAudioLen = 0;
		long longSampleRate = sampleRate;
		long totalDataLen = totalAudioLen + 44 - 8;
		int channels = 1;
		long byteRate = 16 * sampleRate * channels / 8;

		rawBuffer = new byte[bufferSize];

		// both streams are closed however the copy ends
		try (FileInputStream fis = new FileInputStream(sourcePath);// source: pcm
				FileOutputStream fos = new FileOutputStream(targetPath)) {// target: wav

			/* contain data length */
			totalAudioLen = fis.getChannel().size();
			// The RIFF length counts what follows its own 8-byte prefix: the other 36 header bytes
			// plus the data.
			totalDataLen = totalAudioLen + 44 - 8;

			/* write Header */
			writeWavHeader(fos, totalAudioLen, totalDataLen, longSampleRate,
					channels, byteRate);

			int readLength;
			// Only the bytes actually read are written, so a short last read adds no stale bytes.
			while ((readLength = fis.read(rawBuffer)) != -1) {
				fos.write(rawBuffer, 0, readLength);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Multi-byte fields are little-endian, lowest byte first, and only the low 32 bits of each
	 * length fit. One channel at 16 bits gives block align 2.
	 */
	private void writeWavHeader(FileOutputStream paramFileOutputStream,
			long totalAudioLen, long totalDataLen, long longSampleRate,
			int channels, long byteRate) throws IOException {
		byte[] arrayOfByte = new byte[44];

		/* RIFF chunk */
		arrayOfByte[0] = 82; // 'R'
		arrayOfByte[1] = 73; // 'I'
		arrayOfByte[2] = 70; // 'F'
		arrayOfByte[3] = 70; // 'F'
		// For example, 16036 is 0x3EA4 and is stored as A4 3E 00 00.
		arrayOfByte[4] = (byte) (totalDataLen & 0xFF);
		arrayOfByte[5] = (byte) ((totalDataLen >> 8) & 0xFF);
		arrayOfByte[6] = (byte) ((totalDataLen >> 16) & 0xFF);
		arrayOfByte[7] = (byte) ((totalDataLen >> 24) & 0xFF);
		arrayOfByte[8] = 87; // 'W'
		arrayOfByte[9] = 65; // 'A'
		arrayOfByte[10] = 86; // 'V'
		arrayOfByte[11] = 69; // 'E'

		/* fmt_ subchunk */
		arrayOfByte[12] = 102; // 'f'
		arrayOfByte[13] = 109; // 'm'
		arrayOfByte[14] = 116; // 't'
		arrayOfByte[15] = 32; // ' '
		arrayOfByte[16] = 16; // 16 for pcm
		arrayOfByte[17] = 0;
		arrayOfByte[18] = 0;
		arrayOfByte[19] = 0;
		arrayOfByte[20] = 1; // format = 1
		arrayOfByte[21] = 0; // format = 1
		arrayOfByte[22] = (byte) channels; // num channels
		arrayOfByte[23] = 0; // num channels
		arrayOfByte[24] = (byte) (longSampleRate & 0xFF);
		arrayOfByte[25] = (byte) ((longSampleRate >> 8) & 0xFF);
		arrayOfByte[26] = (byte) ((longSampleRate >> 16) & 0xFF);
		arrayOfByte[27] = (byte) ((longSampleRate >> 24) & 0xFF);
		arrayOfByte[28] = (byte) (byteRate & 0xFF);
		arrayOfByte[29] = (byte) ((byteRate >> 8) & 0xFF);
		arrayOfByte[30] = (byte) ((byteRate >> 16) & 0xFF);
		arrayOfByte[31] = (byte) ((byteRate >> 24) & 0xFF);
		arrayOfByte[32] = (byte) (channels * 16 / 8); // block align
		arrayOfByte[33] = 0; // block align
		arrayOfByte[34] = 16; // bits per sample
		arrayOfByte[35] = 0; // bits per sample

		/* data subchunk */
		arrayOfByte[36] = 100; // 'd'
		arrayOfByte[37] = 97; // 'a'
		arrayOfByte[38] = 116; // 't'
		arrayOfByte[39] = 97; // 'a'
		arrayOfByte[40] = (byte) (totalAudioLen & 0xFF);
		arrayOfByte[41] = (byte) ((totalAudioLen >> 8) & 0xFF);
		arrayOfByte[42] = (byte) ((totalAudioLen >> 16) & 0xFF);
		arrayOfByte[43] = (byte) ((totalAudioLen >> 24) & 0xFF);

		paramFileOutputStream.write(arrayOfByte, 0, arrayOfByte.length);
	}

	/**
	 * Robot.init runs before recording starts, and Robot.Close runs after the recorder is
	 * released, so every transfer falls between them. Clearing running ends the loop after at most
	 * one more read.
	 */
	@Override
	public void run() {
		// The size is capped at 640 bytes, so each read and each Robot.transfer handles at most
		// 640 bytes. The recorder itself gets the whole minimum, or it fails to initialise.
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
				channelConfig, audioFormat);
		this.bufferSize = minBufferSize;

		if (this.bufferSize > 640)
			this.bufferSize = 640;

		this.recorder = new AudioRecord(this.audioSource, sampleRate,
				channelConfig, audioFormat, minBufferSize);
		// One array serves every read and is passed to each transfer; the next read overwrites it.
		byte[] audioData = new byte[this.bufferSize];

		Robot.init("192.168.123.1", 30866);
		recorder.startRecording();

		short rcdata0 = 8000;
		int rcdata1 = 25000;
		int rcmode = 1;

		while (running) {

			// A result of zero or less, meaning nothing was read or an error code came back, skips
			// the transfer. The whole array is passed even after a short read.
			int bytesRead = recorder.read(audioData, 0, this.bufferSize);
			if (bytesRead > 0) {
				Robot.transfer(rcdata0, rcdata1, rcmode, audioData);
			}
		}
		// gives the microphone back
		recorder.stop();
		// A released recorder can't be restarted, and a finished Thread can't be started again, so
		// another session needs a new AudioStreamThread.
		recorder.release();
		Robot.Close();

	}

}
