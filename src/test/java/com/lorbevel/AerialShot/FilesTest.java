/*
 * Drives the file screens through Robolectric the way a user reaches them: main menu, flight
 * screen, its play button, the type chooser, then the list of pictures or videos under VideoStream
 * in external storage. Before each test, makeFiles writes two JPEGs, a 45-frame AVI and an
 * unreadable .avi into a dated folder. Screens opened through start are kept in a list and torn
 * down after the test. Each test clicks grid items by file name, checks the intent and extras the
 * list sends, and starts the image viewer or VideoActivity from that intent.
 */
package com.lorbevel.AerialShot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.VelreRel.VideoActivity;
import com.android.codec.FFmpegRecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8 to 10: the file browser, the image viewer and the video player. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/**
	 * Controllers opened through start, in order; leave pauses, stops and destroys each so no
	 * screen outlives its test.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private File pictures;
	private File videos;

	/**
	 * One flat colour on a 64×48 bitmap, compressed at quality 90; FFmpegRecoder takes the width
	 * and height from this JPEG's start-of-frame marker.
	 */
	private static byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Before
	public void makeFiles() throws Exception {
		// Pictures and videos each get a folder named by a date, the folder that the tests click
		// into from the list's root.
		File root = new File(Environment.getExternalStorageDirectory(), "VideoStream");
		pictures = new File(root, "Picture/20261216");
		videos = new File(root, "Video/20261216");
		pictures.mkdirs();
		videos.mkdirs();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
				// a.jpg is red and b.jpg blue; the viewer test checks the blue one.
				out.write(jpeg(name.equals("a.jpg") ? Color.RED : Color.BLUE));
			}
		}
		// three seconds at 15 frames a second, as the recorder writes them
		FFmpegRecoder.initRecoder(new File(videos, "clip.avi").getPath(), 15);
		// 45 frames at 15 fps make the three seconds the player shows as 00:00:03; the red channel
		// steps by 5, from 0 to 220, so no two frames are the same.
		for (int i = 0; i < 45; i++) {
			byte[] frame = jpeg(Color.rgb(i * 5, 0, 0));
			FFmpegRecoder.recordData(ByteBuffer.wrap(frame), frame.length);
		}
		// Writes the AVI header and index; before this call the header bytes are still zeros.
		FFmpegRecoder.closeRecoder();
		// Text bytes that are not a video, for the test that expects the decoder to fail.
		try (FileOutputStream out = new FileOutputStream(new File(videos, "bad.avi"))) {
			out.write("not a video".getBytes());
		}
	}

	@After
	public void leave() {
		for (ActivityController<? extends Activity> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	private Activity start(Intent intent) throws Exception {
		ActivityController<? extends Activity> screen = Host.launch(intent);
		screens.add(screen);
		return screen.get();
	}

	/** Main menu, flight screen, its play button, then pictures or videos. */
	private FileListActivity openList(int kind) throws Exception {
		// Wi-Fi, the drone's address, storage and the sensor are set up before the menu is
		// launched.
		Host.prepare(RuntimeEnvironment.getApplication());
		Activity menu = start(Host.launcherIntent(RuntimeEnvironment.getApplication()));
		Host.click(menu, R.id.btn_startPlay);
		// The flight screen is launched directly and destroyed a few steps on, so it is not added
		// to screens.
		ActivityController<? extends Activity> flight = Host.launch(shadowOf(menu).getNextStartedActivity());
		Host.click(flight.get(), R.id.play);
		Intent next = shadowOf(flight.get()).getNextStartedActivity();
		flight.pause().stop().destroy();
		Activity types = start(next);
		Host.click(types, R.id.picture);
		Host.click(types, R.id.back1);
		assertTrue(types.isFinishing());
		// back1 leaves the type screen finishing, as just asserted, yet its kind button is still
		// clicked, and the intent this produces is the list that is opened.
		Host.click(types, kind);
		return (FileListActivity) start(shadowOf(types).getNextStartedActivity());
	}

	/**
	 * Linear search of fileItems by name; the position found is also the grid position, and a
	 * missing name fails the test with that name.
	 */
	private static int indexOf(FileListActivity list, String name) {
		for (int i = 0; i < list.fileItems.size(); i++) {
			if (list.fileItems.get(i).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private static void clickItem(FileListActivity list, String name) {
		GridView grid = (GridView) list.findViewById(R.id.album_item_gridv);
		int index = indexOf(list, name);
		// With a null view, position and id are both the item index; 50 ms of looper time lets the
		// click's posted work finish.
		grid.performItemClick(null, index, index);
		Host.run(50);
	}

	@Test
	public void browseIntoADateFolderAndBack() throws Exception {
		FileListActivity list = openList(R.id.picture);
		String root = list.path;
		assertTrue(root.endsWith("VideoStream/Picture"));
		clickItem(list, "20261216");
		assertEquals(pictures.getAbsolutePath(), list.fileAdapter.getPath());
		assertEquals(2, list.fileItems.size());

		Host.click(list, R.id.select);
		assertEquals(View.VISIBLE, list.checkLayout.getVisibility());
		// The first back only leaves select mode and stays in the date folder; the second goes up
		// to the root; only the back button finishes the screen.
		list.onBackPressed();
		assertEquals(View.GONE, list.checkLayout.getVisibility());
		assertEquals(pictures.getAbsolutePath(), list.fileAdapter.getPath());
		list.onBackPressed();
		assertEquals(root, list.fileAdapter.getPath());
		assertFalse(list.isFinishing());
		Host.click(list, R.id.back);
		assertTrue(list.isFinishing());
	}

	@Test
	public void selectAllAndDeleteAfterConfirmation() throws Exception {
		FileListActivity list = openList(R.id.picture);
		clickItem(list, "20261216");
		Host.click(list, R.id.select);
		clickItem(list, "a.jpg");
		assertTrue(list.fileItems.get(indexOf(list, "a.jpg")).isChecked());
		// The check button marks every item, and its label changes to the Chinese for deselect
		// all.
		Host.click(list, R.id.check);
		assertEquals("取消全选", list.checkText.getText().toString());

		Host.click(list, R.id.delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling closes the dialog and both files stay on disk.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.run(50);
		assertFalse(dialog.isShowing());
		assertEquals(2, pictures.list().length);

		Host.click(list, R.id.delete);
		// Confirming deletes every checked file from disk and from fileItems and leaves select
		// mode.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(50);
		assertEquals(0, pictures.list().length);
		assertEquals(0, list.fileItems.size());
		assertEquals(View.GONE, list.checkLayout.getVisibility());
	}

	@Test
	public void pictureOpensTheViewerAtItsIndex() throws Exception {
		FileListActivity list = openList(R.id.picture);
		clickItem(list, "20261216");
		int index = indexOf(list, "b.jpg");
		clickItem(list, "b.jpg");
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		// image_index carries the picture's position within its folder.
		assertEquals(index, intent.getIntExtra("image_index", -1));
		Activity viewer = start(intent);
		TextView indicator = (TextView) viewer.findViewById(R.id.indicator);
		// The indicator is the 1-based position over the count, so index 1 shows "2/2".
		assertEquals((index + 1) + "/2", indicator.getText().toString());

		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(index, pager.getCurrentItem());
		ImageView image = null;
		// Polls up to 100 times 30 ms, about three seconds, until the page whose left edge equals
		// the pager's scrollX, the one on screen, has an ImageView holding a drawable; the picture
		// appears only after some real time.
		for (int i = 0; i < 100 && (image == null || image.getDrawable() == null); i++) {
			Host.run(30);
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
					image = (ImageView) pager.getChildAt(c).findViewById(R.id.image);
				}
			}
		}
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Keeps alpha and the top three bits of each channel, then sets the blue byte to 0xFF, so
		// JPEG rounding near pure blue still equals Color.BLUE; red and green must stay below
		// 0x20.
		assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xFFE0E0E0 | 0xFF);
		assertEquals(View.GONE, ((View) image.getParent()).findViewById(R.id.loading).getVisibility());
		// a tap on the picture
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the image's centre make a tap; idling 500 ms lets any
		// delayed tap handling run before the viewer is expected to finish.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, image.getWidth() / 2, image.getHeight() / 2, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, image.getWidth() / 2, image.getHeight() / 2, 0);
		image.dispatchTouchEvent(down);
		image.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void videoPlaysFrameByFrameWithPauseAndSeek() throws Exception {
		FileListActivity list = openList(R.id.video);
		clickItem(list, "20261216");
		clickItem(list, "clip.avi");
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(new File(videos, "clip.avi").getAbsolutePath(), intent.getStringExtra("playFile"));
		VideoActivity player = (VideoActivity) start(intent);
		// 45 frames at 15 fps give 3 seconds, and the seek bar counts whole seconds, so its max is
		// 3.
		assertEquals("00:00:03", ((TextView) player.findViewById(R.id.total_time)).getText().toString());
		SeekBar seek = (SeekBar) player.findViewById(R.id.seek);
		assertEquals(3, seek.getMax());
		Host.run(1500);
		assertNotNull(((ImageView) player.findViewById(R.id.preview)).getDrawable());
		// After 1.5 s of real time the player has moved at least one second, so the label reads
		// second 1 or 2.
		assertTrue(seek.getProgress() >= 1);
		assertTrue(((TextView) player.findViewById(R.id.now_time)).getText().toString().matches("00:00:0[12]/"));

		Host.click(player, R.id.play_btn);
		// play_btn pauses, so currentTime holds still over the next 500 ms.
		int paused = VideoActivity.currentTime();
		Host.run(500);
		assertEquals(paused, VideoActivity.currentTime());
		seek.setProgress(0);
		// setProgress alone does not seek; calling onStopTrackingTouch, as a released finger
		// would, moves currentTime back to 0.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(0, VideoActivity.currentTime());
		Host.click(player, R.id.play_btn);
		// Four seconds is longer than the 3-second clip, so play ends on the last second with the
		// bar at 3.
		Host.run(4000);
		assertEquals(3, seek.getProgress());
		assertEquals("00:00:03/", ((TextView) player.findViewById(R.id.now_time)).getText().toString());
	}

	@Test
	public void aFileTheDecoderCannotOpenShowsInitFail() throws Exception {
		FileListActivity list = openList(R.id.video);
		clickItem(list, "20261216");
		clickItem(list, "bad.avi");
		start(shadowOf(list).getNextStartedActivity());
		// The message ends with a space.
		assertEquals("init fail ", ShadowToast.getTextOfLatestToast());
	}
}
