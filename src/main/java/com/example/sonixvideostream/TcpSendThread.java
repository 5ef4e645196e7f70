/*
 * Opens one TCP connection to the device. While running is true, it sends the first 640 bytes of
 * each buffer handed in through setData as two 320-byte writes. Other threads supply data with
 * setData and stop the loop with setRunning(false); the socket is then closed on this thread.
 * sendError and sendStatus post what 4 and what 5 messages, with an ErrorCode or Status bundle, to
 * the handler given at construction. If connecting fails, the loop still runs, and each failed
 * write is only logged.
 */
package com.example.sonixvideostream;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpSendThread extends Thread {

	public static final int MODE_NONE = 0x00;
	public static final int MODE_ONE = 0x01;
	public static final int MODE_TWO = 0x02;
	public static final int MODE_THREE = 0x03;

	String label = null;
	int sequence = 0;
	int offset = 0;
	String tag = null;

	/**
	 * Shared with threads that call setData. Both are volatile so the spinning loop sees new
	 * values, and the pair changes together under this object's lock.
	 */
	volatile byte[] pendingData = null;
	volatile boolean dataPending = false;

	boolean paused = false;
	boolean stopping = false;
	boolean sending = false;
	boolean connected = false;

	Socket tcpSocket = null;
	Socket dataSocket = null;
	DatagramSocket datagramSocket;
	DatagramPacket datagramPacket;

	Handler handler = null;
	InputStream inputStream;
	OutputStream outputStream;
	String address = null;
	boolean ready;
	String hostName = null;

	byte[] sendBuffer = null;
	byte[] headerBuffer = null;
	byte[] commandBuffer = null;

	/**
	 * Must be set true with setRunning before start(). If it is false when run starts, the thread
	 * connects and closes without sending.
	 */
	public volatile boolean running = false;

	int errorCount = 0;

	public final int localPort = 30866;
	public final int remotePort = 30866;

	int bufferLength = 0;
	int frameIndex = 0;
	InetAddress deviceAddress = null;
	InetAddress remoteAddress = null;

	public final int valueMax = 128;
	public final int valueMaxPlusOne = 129;
	public final int halfValue = 64;
	public final int halfValuePlusOne = 65;

	public final int statusConnecting = 1;
	public final int statusConnected = 2;
	public final int statusSending = 3;
	public final int statusFailed = 4;
	public final int statusDone = 5;

	TcpSendThread(Handler paramHandler) {
		this.handler = paramHandler;
		this.sendBuffer = new byte[this.bufferLength];
		this.headerBuffer = new byte[11];
		this.commandBuffer = new byte[7];
	}

	/**
	 * Keeps a copy, so later changes to the caller's array do not alter what is sent. The array
	 * must hold at least 640 bytes, or the send loop throws IndexOutOfBoundsException. The copy is
	 * in place before the flag is raised.
	 */
	public synchronized void setData(boolean status, byte[] paramArrayOfByte) {
		byte[] copy = new byte[paramArrayOfByte.length];
		System.arraycopy(paramArrayOfByte, 0, copy, 0, copy.length);
		this.pendingData = copy;
		this.dataPending = status;
	}

	public void sendError(int paramInt) {
		Message localMessage = this.handler.obtainMessage(4);
		Bundle localBundle = new Bundle();
		localBundle.putInt("ErrorCode", paramInt);
		localMessage.setData(localBundle);
		this.handler.sendMessage(localMessage);
	}

	public void sendStatus(int paramInt) {
		Message localMessage = this.handler.obtainMessage(5);
		Bundle localBundle = new Bundle();
		localBundle.putInt("Status", paramInt);
		localMessage.setData(localBundle);
		this.handler.sendMessage(localMessage);
		return;
	}

	public void setRunning(boolean status) {
		this.running = status;
		return;
	}

	@Override
	public void run() {

		// 【tcp_connection】
		try {

			dataSocket = new Socket();

			// connect is given no timeout, so it blocks until the system gives up; the 1000 ms
			// timeout set afterwards applies only to reads.
			dataSocket.connect(new InetSocketAddress("192.168.123.1", 30866));
			dataSocket.setSoTimeout(1000);
			dataSocket.setTcpNoDelay(true);

			Log.e("sharon", "TCP new datatcpSocket OK");
			connected = true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		// 【while循环：发送数据】
		byte[] data = new byte[320];

		// Spins without sleeping while nothing is pending, rereading the volatile fields on every
		// check.
		while (running) {
			if (!this.dataPending)
				continue;

			if (this.pendingData == null) {
				continue;
			}

			// i = 0 sends bytes 0..319 and i = 320 sends 320..639. At i = 640 the buffer is marked
			// sent, unless setData has handed in a newer one meanwhile. Bytes past 640 are never
			// sent.
			byte[] sent = this.pendingData;
			for (int i = 0;; i += 320) {
				if (i >= 640) {
					synchronized (this) {
						if (pendingData == sent)
							dataPending = false;
					}
					break;
				}
				System.arraycopy(sent, i, data, 0, 320);
				sendPacket(dataSocket, data); // 发送两个包数据：【每包320个数据】
			}

		}

		// 【closeSocket】
		closeSocket();

	}

	/**
	 * Writes the whole array and flushes. An IOException is printed and not passed on, so the
	 * caller cannot tell whether the packet went out.
	 */
	void sendPacket(Socket socket, byte[] paramArrayOfByte) {

		{
			try {
				outputStream = socket.getOutputStream();
				outputStream.write(paramArrayOfByte);
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.e("sharon", "datatcpSocket Send OK");

		}
	}

	/**
	 * Half-closes the output first, so the peer reads end-of-stream, and then closes the socket;
	 * this runs after the send loop ends.
	 */
	void closeSocket() {
		try {

			dataSocket.shutdownOutput();
			dataSocket.close();
			dataSocket = null;

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
