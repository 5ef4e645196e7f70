package com.lorbevel.AerialShot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

/**
 * The host's part, as Android would play it: the phone on the drone's Wi-Fi, the drone's address
 * set to this machine, sounds that play, storage, a gravity sensor, activities started as the app
 * asks, screens saved.
 */
public class Host {

	public static void prepare(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The scan result repeats this SSID, at 2437 MHz with a strong -40 dBm signal.
		shadowOf(info).setSSID("WIFI-VGA");
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance("WIFI-VGA", "00:11:22:33:44:55", "[ESS]", -40, 2437)));
		// Mode 0 is MODE_PRIVATE; commit writes at once, so the address is there before any
		// activity starts.
		context.getSharedPreferences("UserInfo", 0).edit().putString("Host", "127.0.0.1").commit();
		// Every data source reports a 500 ms duration and no preparation delay, so sounds can play
		// to completion.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Total, free and available block counts are all 100000, so storage never looks full.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Guarded so that calling prepare twice does not add a second gravity sensor.
		if (sensors.getDefaultSensor(Sensor.TYPE_GRAVITY) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
		}
	}

	public static Intent launcherIntent(Context context) {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		// The intent must name a component; Class.forName fails if that class is not on the test
		// classpath, and asSubclass fails if it is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Lets the main looper run for the given real time, its clock keeping pace. */
	public static void run(long millis) {
		// Each pass sleeps 20 ms of real time and then advances the looper clock by 20 ms, so
		// background threads and posted work move together; there is at least one pass even for 0,
		// and an interrupt ends it early.
		long end = System.currentTimeMillis() + millis;
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
	}

	public static View click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Runs whatever the click posted before the caller looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; the parent folders are created
		// if missing.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
