/*
 * Stand-in for the vendor's native recorder (com.android.codec.FFmpegRecoder), which is not to
 * be had. It writes the JPEG frames it is handed into an MJPEG AVI file: the RIFF header with the
 * frame rate, frame count and the frames' width and height, one 00dc chunk a frame, an idx1 index.
 */
package com.android.codec;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFmpegRecoder {
	/** RIFF, hdrl with avih, strl with strh and strf: the movi list starts here. */
	private static final int MOVI_LIST = 212;

	private static RandomAccessFile file;
	private static int framesPerSecond;
	private static int frames;
	private static int width;
	private static int height;
	private static int maxFrameSize;
	private static ByteBuffer index;

	public static synchronized void initRecoder(String fileName, int fps) {
		try {
			file = new RandomAccessFile(fileName, "rw");
			file.setLength(0);
			file.write(new byte[MOVI_LIST + 12]);
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
			return;
		}
		framesPerSecond = fps;
		frames = 0;
		width = 0;
		height = 0;
		maxFrameSize = 0;
		index = ByteBuffer.allocate(16 * 1024).order(ByteOrder.LITTLE_ENDIAN);
	}

	public static synchronized void recordData(ByteBuffer buffer, int length) {
		if (file == null) {
			return;
		}
		byte[] jpeg = new byte[length];
		buffer.get(jpeg, 0, length);
		if (width == 0) {
			readSize(jpeg);
		}
		try {
			long offset = file.length();
			file.seek(offset);
			ByteBuffer head = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
			head.put("00dc".getBytes()).putInt(length);
			file.write(head.array());
			file.write(jpeg);
			if (length % 2 == 1) {
				file.write(0);
			}
			if (index.remaining() < 16) {
				ByteBuffer larger = ByteBuffer.allocate(index.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN);
				index.flip();
				index = larger.put(index);
			}
			// offsets count from the 'movi' fourcc
			index.put("00dc".getBytes()).putInt(0x10).putInt((int) (offset - MOVI_LIST - 8)).putInt(length);
			frames++;
			maxFrameSize = Math.max(maxFrameSize, length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void closeRecoder() {
		if (file == null) {
			return;
		}
		try {
			long moviEnd = file.length();
			file.seek(moviEnd);
			ByteBuffer idx = ByteBuffer.allocate(8 + index.position()).order(ByteOrder.LITTLE_ENDIAN);
			idx.put("idx1".getBytes()).putInt(index.position()).put(index.array(), 0, index.position());
			file.write(idx.array());

			ByteBuffer h = ByteBuffer.allocate(MOVI_LIST + 12).order(ByteOrder.LITTLE_ENDIAN);
			h.put("RIFF".getBytes()).putInt((int) (moviEnd + idx.capacity() - 8)).put("AVI ".getBytes());
			h.put("LIST".getBytes()).putInt(192).put("hdrl".getBytes());
			h.put("avih".getBytes()).putInt(56);
			h.putInt(1000000 / framesPerSecond).putInt(maxFrameSize * framesPerSecond).putInt(0)
					.putInt(0x10).putInt(frames).putInt(0).putInt(1).putInt(maxFrameSize)
					.putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
			h.put("LIST".getBytes()).putInt(116).put("strl".getBytes());
			h.put("strh".getBytes()).putInt(56);
			h.put("vids".getBytes()).put("MJPG".getBytes()).putInt(0).putShort((short) 0).putShort((short) 0)
					.putInt(0).putInt(1).putInt(framesPerSecond).putInt(0).putInt(frames)
					.putInt(maxFrameSize).putInt(-1).putInt(0)
					.putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
			h.put("strf".getBytes()).putInt(40);
			h.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
					.put("MJPG".getBytes()).putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
			h.put("LIST".getBytes()).putInt((int) (moviEnd - MOVI_LIST - 8)).put("movi".getBytes());
			file.seek(0);
			file.write(h.array());
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		file = null;
	}

	/** Width and height from the JPEG's start-of-frame marker. */
	private static void readSize(byte[] jpeg) {
		int i = 2;
		while (i + 9 < jpeg.length && (jpeg[i] & 0xFF) == 0xFF) {
			int marker = jpeg[i + 1] & 0xFF;
			int segment = ((jpeg[i + 2] & 0xFF) << 8) | (jpeg[i + 3] & 0xFF);
			if (marker >= 0xC0 && marker <= 0xC3) {
				height = ((jpeg[i + 5] & 0xFF) << 8) | (jpeg[i + 6] & 0xFF);
				width = ((jpeg[i + 7] & 0xFF) << 8) | (jpeg[i + 8] & 0xFF);
				return;
			}
			i += 2 + segment;
		}
	}
}
