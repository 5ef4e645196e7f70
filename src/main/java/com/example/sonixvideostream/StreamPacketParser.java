package com.example.sonixvideostream;

import java.io.ByteArrayOutputStream;

/**
 * Joins the video datagrams into frames. Each datagram: byte 0 the frame number, byte 1 its index
 * in the frame (from 0), byte 2 is 1 on the frame's last datagram; the rest is payload.
 */
public class StreamPacketParser {
	private static final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private static int frameNumber = -1;
	private static int nextIndex = 0;
	/** Set after a whole or a broken frame, until the next frame's index 0. */
	private static boolean waiting = true;

	boolean saveEnabled = false;

	public void setSaveEnabled(boolean isEnable) {
		saveEnabled = isEnable;
	}

	/**
	 * Returns the joined payloads followed by the frame number once the frame's last datagram
	 * arrives; null while it is incomplete; one byte, the missing index, when an index is skipped,
	 * and that frame is dropped.
	 */
	public static synchronized byte[] parsePacket(byte[] data, int length) {
		int number = data[0] & 0xFF;
		int index = data[1] & 0xFF;
		if (index == 0) {
			frame.reset();
			frameNumber = number;
			nextIndex = 0;
			waiting = false;
		} else if (waiting) {
			return null;
		}
		if (number != frameNumber || index != nextIndex) {
			waiting = true;
			return new byte[] { (byte) nextIndex };
		}
		frame.write(data, 3, length - 3);
		nextIndex++;
		if (data[2] != 1) {
			return null;
		}
		frame.write(number);
		waiting = true;
		return frame.toByteArray();
	}
}
