/*
 * Starts the drone program from target/classes in a second Java process and collects its output
 * lines on a daemon thread. Tests then wait for a line while the app keeps running between checks.
 * Static helpers open the flight screen the way the main menu does and wait for its connected flag
 * to reach a value.
 */
package com.example.sonixvideostream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.lorbevel.AerialShot.Host;
import com.lorbevel.AerialShot.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Runs the drone stand-in as its own program on this machine and keeps what it prints. */
class DroneProgram implements AutoCloseable {
	private final Process process;
	private final List<String> lines = new ArrayList<String>();

	DroneProgram() throws Exception {
		// Uses the same Java installation as the test run; merging errors into the output leaves
		// one stream to read.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				"target/classes", "drone.Drone").redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					synchronized (lines) {
						lines.add(line);
					}
				}
			} catch (IOException e) {
				// the drone was stopped
			}
		});
		reader.setDaemon(true);
		reader.start();
		// The constructor returns only after the drone reports that it is listening, or fails
		// after ten seconds.
		awaitLine("listening", 10000);
	}

	/** Waits, letting the app run, until the drone prints a line holding text. */
	String awaitLine(String text, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Lines already checked are not scanned again on the next pass, and the do-while checks at
		// least once even with zero millis.
		int from = 0;
		do {
			synchronized (lines) {
				for (; from < lines.size(); from++) {
					if (lines.get(from).contains(text)) {
						return lines.get(from);
					}
				}
			}
			Host.run(50);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("the drone printed no line with " + text);
	}

	/** Forgets what was printed so far. */
	void clear() {
		synchronized (lines) {
			lines.clear();
		}
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor();
	}

	/** The flight screen as the main menu starts it. */
	static ActivityController<? extends Activity> openFlightScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Host.prepare(app);
		Activity menu = Host.launch(Host.launcherIntent(app)).get();
		Host.click(menu, R.id.btn_startPlay);
		// The menu click only records the intent it started, so that intent is launched here as a
		// new activity.
		return Host.launch(shadowOf(menu).getNextStartedActivity());
	}

	static void awaitConnected(SonixVideoStreamActivity flight, boolean connected) {
		long end = System.currentTimeMillis() + 10000;
		while (flight.connected != connected && System.currentTimeMillis() < end) {
			Host.run(50);
		}
		assertTrue(flight.connected == connected);
	}
}
