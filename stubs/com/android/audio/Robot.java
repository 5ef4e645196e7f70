/*
 * Stand-in for the vendor's native audio link (com.android.audio.Robot), which is not to be had.
 * It sends what it is given as UDP datagrams to the address given to init.
 */
package com.android.audio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class Robot {
	private static DatagramSocket socket;
	private static InetSocketAddress target;

	public static synchronized void init(String host, int port) {
		try {
			socket = new DatagramSocket();
			target = new InetSocketAddress(host, port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** One datagram: the two control values and the mode, then the audio bytes. */
	public static synchronized void transfer(short rcdata0, int rcdata1, int rcmode, byte[] data) {
		if (socket == null) {
			return;
		}
		ByteBuffer packet = ByteBuffer.allocate(10 + data.length);
		packet.putShort(rcdata0).putInt(rcdata1).putInt(rcmode).put(data);
		try {
			socket.send(new DatagramPacket(packet.array(), packet.capacity(), target));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void Close() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
}
