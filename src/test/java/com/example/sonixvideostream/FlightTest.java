/*
 * Drives the flight screen under Robolectric, sometimes against a running drone process and
 * sometimes with clicks and touches alone. It checks CommandPacket fields, the bytes buildPacket
 * returns, view state and what the drone prints.
 */
package com.example.sonixvideostream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorbevel.AerialShot.Host;
import com.lorbevel.AerialShot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4 and 5: the flight screen's link, live video and control packets. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {

	private ActivityController<? extends Activity> screen;
	private SonixVideoStreamActivity flight;

	@Before
	public void openFlightScreen() throws Exception {
		// These static fields outlive each test, so every screen opens with the same format,
		// language and hand layout.
		CommandPacket.format = 1;
		CommandPacket.language = 0;
		CommandPacket.handModel = 0;
		screen = DroneProgram.openFlightScreen();
		flight = (SonixVideoStreamActivity) screen.get();
	}

	@After
	public void leave() {
		// Runs the screen down its lifecycle so the next test opens a fresh one.
		screen.pause().stop().destroy();
	}

	private static int iconOf(ImageView view) {
		// Gives the resource id the drawable was created from, so icons can be compared as ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static byte pair(int first, int value) {
		// Builds an expected packet byte with a flag in bit 7 and a value in the low bits, so
		// pair(1, 1) is 128 | 1 = 129, stored as the byte -127.
		return (byte) (first << 7 | value);
	}

	@Test
	public void liveVideoFromTheDroneAndTheLinkLostAndRegained() throws Exception {
		try (DroneProgram drone = new DroneProgram()) {
			DroneProgram.awaitConnected(flight, true);
			// The drone prints this once the app's start message arrives from the loopback
			// address.
			drone.awaitLine("start sequence from 127.0.0.1", 5000);
			assertNotNull(flight.liveVideoView.getDrawable());
			assertEquals(R.drawable.wifi4, iconOf(flight.wifiIcon));
			Host.run(3000);
			assertTrue("frames per second", flight.framesPerSecond > 5);
		}
		// Leaving the try block closes the drone, so the screen must notice the lost link and show
		// the empty signal icon.
		DroneProgram.awaitConnected(flight, false);
		assertEquals(R.drawable.wifi0, iconOf(flight.wifiIcon));

		try (DroneProgram again = new DroneProgram()) {
			DroneProgram.awaitConnected(flight, true);
			// Pausing must make the app send its end message; resuming lets the teardown pause the
			// screen again.
			screen.pause();
			again.awaitLine("end sequence", 5000);
			screen.resume();
		}
	}

	@Test
	public void wheelsAndModeButtonsChangeThePacketsTheDroneGets() throws Exception {
		try (DroneProgram drone = new DroneProgram()) {
			DroneProgram.awaitConnected(flight, true);
			drone.awaitLine("throttle=0 light=0", 5000);
			Host.click(flight, R.id.light);
			drone.awaitLine("light=1", 3000);
			// Half the width at the top edge must drive throttle to its top value of 255.
			touch(flight.myPowerView, MotionEvent.ACTION_MOVE, flight.myPowerView.viewWidth / 2, 0);
			drone.awaitLine("throttle=255", 3000);
			touch(flight.myWheelView, MotionEvent.ACTION_MOVE, flight.myWheelView.viewWidth, flight.myWheelView.viewHeight / 2);
			// Moving the direction wheel to its right edge at mid height must keep the throttle
			// and still give a valid checksum.
			assertTrue(drone.awaitLine("throttle=255", 3000).contains("checksum=ok"));
			drone.awaitLine("pairs=1/0,0/0,1/127", 3000);
		}
	}

	@Test
	public void heightLockOnlyAtZeroThrottleAndUpDownExclusive() {
		// Height lock is refused while throttle is above zero, and a warning toast is shown.
		CommandPacket.setThrottle(100);
		Host.click(flight, R.id.lockheight);
		assertEquals(0, CommandPacket.lockHeight);
		assertEquals("\u8bf7\u5148\u5c06\u6cb9\u95e8\u6ed1\u81f3\u6700\u4f4e", ShadowToast.getTextOfLatestToast());
		CommandPacket.setThrottle(0);
		Host.click(flight, R.id.lockheight);
		assertEquals(1, CommandPacket.lockHeight);
		assertEquals(View.VISIBLE, flight.findViewById(R.id.hight_panel).getVisibility());
		// Up and down exclude each other: choosing one clears the other and its selection, and a
		// second click turns it off.
		Host.click(flight, R.id.high_up);
		assertEquals(1, CommandPacket.heightUp);
		Host.click(flight, R.id.high_down);
		assertEquals(0, CommandPacket.heightUp);
		assertEquals(1, CommandPacket.heightDown);
		assertFalse(flight.high_up.isSelected());
		Host.click(flight, R.id.high_down);
		assertEquals(0, CommandPacket.heightDown);
		Host.click(flight, R.id.high_up);
		// Turning the lock off also clears a pending up and hides the height panel.
		Host.click(flight, R.id.lockheight);
		assertEquals(0, CommandPacket.lockHeight);
		assertEquals(0, CommandPacket.heightUp);
		assertEquals(View.GONE, flight.findViewById(R.id.hight_panel).getVisibility());
	}

	@Test
	public void resetRefusedWithThrottleUpAndTrimsCentredAt31() {
		SeekBar trim1 = (SeekBar) flight.findViewById(R.id.seekbar1);
		Host.click(flight, R.id.to_right1);
		// Trims start at 31, so one click right gives 32, which byte 5 must show as pair(1, 1);
		// two clicks left give 30, shown as pair(0, 1).
		assertEquals(32, trim1.getProgress());
		assertEquals(pair(1, 1), CommandPacket.buildPacket()[5]);
		Host.click(flight, R.id.to_left1);
		Host.click(flight, R.id.to_left1);
		assertEquals(pair(0, 1), CommandPacket.buildPacket()[5]);
		Host.click(flight, R.id.to_right3);
		// For the third trim, the test expects a right click as flag 0 in byte 3.
		assertEquals(pair(0, 1), CommandPacket.buildPacket()[3]);

		CommandPacket.setThrottle(100);
		// With throttle up the reset is refused and the trim stays at 30.
		Host.click(flight, R.id.reset);
		assertEquals(0, CommandPacket.resetFlag);
		assertEquals(30, trim1.getProgress());
		CommandPacket.setThrottle(0);
		Host.click(flight, R.id.reset);
		assertEquals(1, CommandPacket.resetFlag);
		assertEquals(31, trim1.getProgress());
		assertEquals(pair(0, 0), CommandPacket.buildPacket()[5]);
		// The reset flag is raised only briefly and must be back at 0 within 800 ms.
		Host.run(800);
		assertEquals(0, CommandPacket.resetFlag);
	}

	@Test
	public void speedFlipAndWheelButtons() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Host.click(flight, R.id.speed);
		assertEquals(1, CommandPacket.speedLevel);
		assertEquals(R.drawable.speed60, shadowOf(flight.speedButton.getBackground()).getCreatedFromResId());
		Host.click(flight, R.id.speed);
		assertEquals(0, CommandPacket.speedLevel);
		assertEquals(R.drawable.speed30, shadowOf(flight.speedButton.getBackground()).getCreatedFromResId());
		// each click's sound releases the one before
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		Host.click(flight, R.id.flip);
		// Each flip click toggles the preview between 180 and 0 degrees.
		assertEquals(180f, flight.findViewById(R.id.layout_preview).getRotation(), 0f);
		Host.click(flight, R.id.flip);
		assertEquals(0f, flight.findViewById(R.id.layout_preview).getRotation(), 0f);

		assertEquals(View.VISIBLE, flight.layout2.getVisibility());
		Host.click(flight, R.id.wheel);
		assertEquals(View.GONE, flight.layout2.getVisibility());
		assertEquals(View.GONE, flight.layout4.getVisibility());
	}

	@Test
	public void sensorModeMovesTheDirectionWheelAndIgnoresTouch() {
		Host.click(flight, R.id.sensor);
		assertEquals(1, CommandPacket.controlMode);
		SensorManager sensors = (SensorManager) flight.getSystemService(Context.SENSOR_SERVICE);
		Sensor gravity = sensors.getDefaultSensor(Sensor.TYPE_GRAVITY);
		// A gravity reading with x 4.8 and z 8.3 must move the direction byte to pair(1, 92).
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
				.setValues(new float[] { 4.8f, 0f, 8.3f }).setTimestamp(1).build());
		byte[] tilted = CommandPacket.buildPacket();
		assertEquals(pair(1, 92), tilted[2]);
		touch(flight.myWheelView, MotionEvent.ACTION_MOVE, 0, 0);
		// In sensor mode, a touch on the wheel must leave the whole packet unchanged.
		assertArrayEquals(tilted, CommandPacket.buildPacket());

		Host.click(flight, R.id.sensor);
		assertEquals(0, CommandPacket.controlMode);
		// Back in touch mode, the direction byte returns to its centre value pair(1, 0).
		assertEquals(pair(1, 0), CommandPacket.buildPacket()[2]);

		// a drag that is cancelled puts the knob back in the centre, as lifting the finger does
		byte[] centred = CommandPacket.buildPacket();
		touch(flight.myWheelView, MotionEvent.ACTION_MOVE, 0, 0);
		// A drag to the top-left corner first moves the knob off centre, so the cancel has
		// something to undo.
		assertFalse(Arrays.equals(centred, CommandPacket.buildPacket()));
		touch(flight.myWheelView, MotionEvent.ACTION_CANCEL, 0, 0);
		assertArrayEquals(centred, CommandPacket.buildPacket());
	}
}
