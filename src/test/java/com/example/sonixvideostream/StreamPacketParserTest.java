/*
 * Checks StreamPacketParser.parsePacket, fed one datagram at a time whose first three bytes are
 * the frame number, the index and a last flag. A finished frame comes back as its payloads joined
 * with the frame number appended, and null means nothing is ready yet. The second test shows that
 * a gap in the indexes hands back the bytes gathered so far and drops the rest of that frame.
 */
package com.example.sonixvideostream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The video datagrams joined into frames. */
public class StreamPacketParserTest {

	/**
	 * Header bytes are frame, index and last flag (1 or 0), then the payload; each int is cast to
	 * a byte, so 0xFF is stored as -1.
	 */
	private static byte[] datagram(int frame, int index, boolean last, int... payload) {
		byte[] data = new byte[3 + payload.length];
		data[0] = (byte) frame;
		data[1] = (byte) index;
		data[2] = (byte) (last ? 1 : 0);
		for (int i = 0; i < payload.length; i++) {
			data[3 + i] = (byte) payload[i];
		}
		return data;
	}

	private static byte[] parse(byte[] data) {
		return StreamPacketParser.parsePacket(data, data.length);
	}

	@Test
	public void framesJoinedInOrderWithTheFrameNumberLast() {
		assertArrayEquals(new byte[] { 1, 2, 3, 7 }, parse(datagram(7, 0, true, 1, 2, 3)));
		assertNull(parse(datagram(8, 0, false, 1)));
		assertNull(parse(datagram(8, 1, false, 2, 3)));
		// Frame 8 came in three pieces: payloads {1}, {2,3} and {4,0xFF} are joined and the frame
		// number 8 is added, giving six bytes.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, (byte) 0xFF, 8 },
				parse(datagram(8, 2, true, 4, 0xFF)));
	}

	@Test
	public void aSkippedIndexIsReportedAndItsFrameDropped() {
		assertNull(parse(datagram(9, 0, false, 1)));
		// Index 1 was skipped, so the bytes gathered before the gap ({1}) come back without a
		// frame number, and index 3 then gives null because frame 9 is dropped.
		assertArrayEquals(new byte[] { 1 }, parse(datagram(9, 2, false, 3)));
		assertNull(parse(datagram(9, 3, true, 4)));
		// the next frame comes through whole
		assertArrayEquals(new byte[] { 5, 10 }, parse(datagram(10, 0, true, 5)));
		// a datagram of another frame in the middle of one
		assertNull(parse(datagram(11, 0, false, 1)));
		// Frame 12 arriving while frame 11 is unfinished counts as a gap: frame 11's {1} is
		// returned.
		assertArrayEquals(new byte[] { 1 }, parse(datagram(12, 1, false, 2)));
	}
}
