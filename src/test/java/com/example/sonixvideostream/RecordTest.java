/*
 * Tests saving pictures and AVI recordings from the flight screen, mostly with a drone process
 * sending frames. It finds saved files in today's dated folder and compares a snapshot with the
 * frame the screen holds. It also reads the AVI layout field by field and checks the failure paths
 * for an unwritable folder, low storage and no link.
 */
package com.example.sonixvideostream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;

import com.lorbevel.AerialShot.Host;
import com.lorbevel.AerialShot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Jobs 6 and 7: snapshots and recordings of the drone's frames. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private ActivityController<? extends Activity> screen;
	private SonixVideoStreamActivity flight;

	@Before
	public void openFlightScreen() throws Exception {
		screen = DroneProgram.openFlightScreen();
		flight = (SonixVideoStreamActivity) screen.get();
	}

	@After
	public void leave() {
		screen.pause().stop().destroy();
	}

	private static File[] savedFiles(String kind) {
		// Saved files sit in a per-day folder named in yyyyMMdd form; a missing folder makes
		// listFiles return null, which becomes an empty array.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File[] files = new File(Environment.getExternalStorageDirectory(), "VideoStream/" + kind + "/" + day).listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void snapshotSavesTheShownFrame() throws Exception {
		try (DroneProgram drone = new DroneProgram()) {
			DroneProgram.awaitConnected(flight, true);
			// The frame the screen holds before the click is what the picture must contain.
			byte[] shown = flight.pendingFrame;
			flight.findViewById(R.id.snapshot).performClick();
			File[] pictures = savedFiles("Picture");
			assertEquals(1, pictures.length);
			assertTrue(pictures[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.jpg"));
			byte[] saved = Files.readAllBytes(pictures[0].toPath());
			assertArrayEquals(shown, saved);
			// A JPEG file begins with the bytes 0xFF 0xD8.
			assertEquals(0xFFD8, ((saved[0] & 0xFF) << 8) | (saved[1] & 0xFF));
			// no descriptor stays open on the picture
			for (File fd : new File("/proc/self/fd").listFiles()) {
				// Each entry under /proc/self/fd links to a file this process holds open, and none
				// may resolve to the picture.
				assertNotEquals(pictures[0].getCanonicalPath(), fd.getCanonicalPath());
			}

			// where the picture can't be written, it says so, and no camera sound
			List<MediaPlayer> players = new ArrayList<MediaPlayer>();
			ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
			File day = pictures[0].getParentFile();
			pictures[0].delete();
			day.delete();
			// Replacing the day folder with a plain file of the same name makes the next save
			// fail.
			day.createNewFile();
			Host.click(flight, R.id.snapshot);
			assertEquals("Save picture failed !!", ShadowToast.getTextOfLatestToast());
			assertTrue(players.isEmpty());
		}
	}

	@Test
	public void recordingWritesTheFramesIntoAnAvi() throws Exception {
		try (DroneProgram drone = new DroneProgram()) {
			DroneProgram.awaitConnected(flight, true);
			Host.click(flight, R.id.video);
			assertTrue(flight.recording);
			assertEquals(View.VISIBLE, flight.time_text.getVisibility());
			Host.run(3000);
			// About three seconds of recording shows as 2 or 3 seconds, depending on tick timing.
			assertTrue(flight.time_text.getText().toString().matches("00:00:0[23]"));
			Host.click(flight, R.id.video);
			assertFalse(flight.recording);
			assertEquals(View.GONE, flight.time_text.getVisibility());

			File[] videos = savedFiles("Video");
			assertEquals(1, videos.length);
			assertTrue(videos[0].getName().endsWith(".avi"));
			ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(videos[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals("RIFF", fourcc(avi, 0));
			// The RIFF size counts every byte after its own 8-byte header.
			assertEquals(avi.capacity() - 8, avi.getInt(4));
			assertEquals("AVI ", fourcc(avi, 8));
			assertEquals("avih", fourcc(avi, 24));
			// The avih data starts at 32, so total frames sit at 48, width at 64 and height at 68;
			// offset 132 is the stream header's rate.
			int frames = avi.getInt(48);
			assertEquals(320, avi.getInt(64));
			assertEquals(240, avi.getInt(68));
			assertEquals(30, avi.getInt(132));
			assertEquals("movi", fourcc(avi, 220));
			// walk the 00dc chunks of the movi list
			int at = 224;
			int chunks = 0;
			byte[] last = null;
			while (fourcc(avi, at).equals("00dc")) {
				int size = avi.getInt(at + 4);
				// Read little-endian, the bytes FF D8 give 0xD8FF, so each chunk must start with a
				// JPEG frame.
				assertEquals(0xD8FF, avi.getShort(at + 8) & 0xFFFF);
				last = new byte[size];
				avi.position(at + 8);
				avi.get(last);
				chunks++;
				// Chunk data are padded to an even length, so a 1001-byte frame advances 8 + 1001
				// + 1 = 1010 bytes.
				at += 8 + size + (size & 1);
			}
			assertTrue(frames > 10);
			assertEquals(frames, chunks);
			assertEquals("idx1", fourcc(avi, at));
			// Each idx1 entry is 16 bytes, one entry per frame.
			assertEquals(16 * frames, avi.getInt(at + 4));
			assertTrue(last.length > 1000);
		}
	}

	@Test
	public void recordingStopsAndClosesTheFileWhenStorageRunsLow() throws Exception {
		try (DroneProgram drone = new DroneProgram()) {
			DroneProgram.awaitConnected(flight, true);
			// Reports 768 available blocks out of 100000 for external storage, so the screen sees
			// little free space.
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 768, 768);
			Host.click(flight, R.id.video);
			Host.run(500);
			assertEquals("storage space less no record", ShadowToast.getTextOfLatestToast());
			File[] videos = savedFiles("Video");
			assertEquals(1, videos.length);
			ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(videos[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals("RIFF", fourcc(avi, 0));
			// The stopped recording must still end up with a finished RIFF header that gives the
			// right size.
			assertEquals(avi.capacity() - 8, avi.getInt(4));
		}
	}

	private static String fourcc(ByteBuffer buffer, int at) {
		// Reads four bytes at an absolute offset from the backing array, ignoring the buffer's
		// position.
		return new String(buffer.array(), at, 4);
	}

	@Test
	public void withoutFramesNoSnapshotAndNoRecording() {
		Host.click(flight, R.id.snapshot);
		assertEquals("Please connect device !!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, savedFiles("Picture").length);
		// Cleared so that the next check sees the toast from the video click, not the one from the
		// snapshot.
		ShadowToast.reset();
		Host.click(flight, R.id.video);
		assertEquals("Please connect device !!", ShadowToast.getTextOfLatestToast());
		assertFalse(flight.recording);
		assertEquals(0, savedFiles("Video").length);
	}
}
