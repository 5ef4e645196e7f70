package com.lorbevel.AerialShot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the host would, from its launcher intent, and saves each screen to
 * target/screens/. -Dclicks=id,id,... clicks those R.id views in order on the front activity and
 * starts the activity that each click asks for; -Dseconds=n lets each screen run n seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Host.prepare(context);
		long millis = (long) (Double.parseDouble(System.getProperty("seconds", "3")) * 1000);
		ActivityController<? extends Activity> front = Host.launch(Host.launcherIntent(context));
		Host.run(millis);
		Host.screenshot(front.get(), "0-" + front.get().getClass().getSimpleName());
		String clicks = System.getProperty("clicks", "");
		int step = 0;
		for (String name : clicks.split(",")) {
			if (name.isEmpty()) {
				continue;
			}
			step++;
			Host.click(front.get(), R.id.class.getField(name.trim()).getInt(null));
			Intent next = shadowOf(front.get()).getNextStartedActivity();
			if (next != null) {
				front.pause().stop();
				front = Host.launch(next);
			}
			Host.run(millis);
			Host.screenshot(front.get(), step + "-" + front.get().getClass().getSimpleName());
			System.out.println("screen " + step + ": " + front.get().getClass().getName());
		}
		front.pause().stop().destroy();
	}
}
