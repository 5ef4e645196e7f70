/*
 * Tests the main menu, settings and help screens through Robolectric. Before each test, startApp
 * sets the static CommandPacket values so every test starts in Chinese with the 17-byte format and
 * hand mode 0, then prepares the host and launches the menu. open clicks a menu button and
 * launches the intent it produced, so the menu and the opened screen stay alive together and a
 * change made on one shows on screens opened later.
 */
package com.lorbevel.AerialShot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.sonixvideostream.CommandPacket;
import com.example.sonixvideostream.SonixVideoStreamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Jobs 1 to 3: the main menu, the settings and the help screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The launched main menu; its buttons start every other screen.
	 */
	private Activity menu;

	@Before
	public void startApp() throws Exception {
		// Language 0 shows Chinese, format 1 the 17-byte packet, hand mode 0 the default side.
		CommandPacket.language = 0;
		CommandPacket.format = 1;
		CommandPacket.handModel = 0;
		Host.prepare(RuntimeEnvironment.getApplication());
		menu = Host.launch(Host.launcherIntent(RuntimeEnvironment.getApplication())).get();
	}

	/** Clicks a main-menu button and starts the screen it asks for. */
	private Activity open(int button) throws Exception {
		Host.click(menu, button);
		// These controllers are not kept, so the screens opened here are never destroyed by the
		// test.
		return Host.launch(shadowOf(menu).getNextStartedActivity()).get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mainMenuButtonsAskForTheirScreens() {
		assertTrue(menu instanceof MainActivity);
		// Each click only queues an intent; the component is checked without starting the screen.
		Host.click(menu, R.id.btn_startPlay);
		assertEquals(SonixVideoStreamActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		Host.click(menu, R.id.btn_setting);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		Host.click(menu, R.id.btn_help);
		assertEquals(HelpActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void languageEntryRelabelsEveryTextAndOtherScreensFollow() throws Exception {
		Activity settings = open(R.id.btn_setting);
		assertEquals("返回", text(settings, R.id.btn_back));
		assertEquals("中文", text(settings, R.id.language_change));
		// One click flips language from 0 to 1 and relabels every text on the open screen at once.
		Host.click(settings, R.id.language_change);
		assertEquals(1, CommandPacket.language);
		// ids and english are matched by position.
		int[] ids = { R.id.btn_back, R.id.name, R.id.top_language_change, R.id.language_change,
				R.id.top_fly_setting, R.id.auto_save, R.id.reset, R.id.window_setting, R.id.g_sensor,
				R.id.hander_model, R.id.transfer_setting };
		String[] english = { "Back", "Settings", "Language", "English", "Flight settings", "Auto save",
				"Reset", "Window", "Gravity sensor", "Right hand mode", "Packet format" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(english[i], text(settings, ids[i]));
		}
		// Help opened after the switch starts in English, following CommandPacket.language.
		Activity help = open(R.id.btn_help);
		assertEquals("Help", text(help, R.id.name));
		// A second click flips language back to 0, and the title returns to Chinese.
		Host.click(settings, R.id.language_change);
		assertEquals("设置", text(settings, R.id.name));
		Host.click(settings, R.id.btn_back);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void switchesSetHandModeAndPacketFormat() throws Exception {
		Activity settings = open(R.id.btn_setting);
		// Format 1 shows "17 bytes" and format 0 "12 bytes", and the packet that buildPacket
		// returns has that length.
		assertEquals("17 bytes", text(settings, R.id.transfer_byte));
		Host.click(settings, R.id.transfer_change);
		assertEquals(0, CommandPacket.format);
		assertEquals("12 bytes", text(settings, R.id.transfer_byte));
		assertEquals(12, CommandPacket.buildPacket().length);
		Host.click(settings, R.id.transfer_change);
		assertEquals("17 bytes", text(settings, R.id.transfer_byte));
		assertEquals(17, CommandPacket.buildPacket().length);

		// Flips handModel from 0 to 1; a flight screen opened afterwards lays its power wheel out
		// in the right half of the window.
		Host.click(settings, R.id.hander_model_select);
		assertEquals(1, CommandPacket.handModel);
		// the flight screen then puts the power wheel on the right
		Host.click(menu, R.id.btn_startPlay);
		ActivityController<? extends Activity> screen = Host.launch(shadowOf(menu).getNextStartedActivity());
		Activity flight = screen.get();
		View power = flight.findViewById(R.id.mypowerParent);
		assertTrue(power.getLeft() > flight.getWindow().getDecorView().getWidth() / 2);
		screen.pause().stop().destroy();
		// A second click sets hand mode back to 0.
		Host.click(settings, R.id.hander_model_select);
		assertEquals(0, CommandPacket.handModel);
	}

	@Test
	public void helpArrowsStepThePagerAndHideAtTheEnds() throws Exception {
		Activity help = open(R.id.btn_help);
		ViewPager pager = (ViewPager) help.findViewById(R.id.help_content);
		View left = help.findViewById(R.id.btn_to_left);
		View right = help.findViewById(R.id.btn_to_right);
		// The help pager has three pages: on the first the left arrow is hidden, each right click
		// steps one page on, and on the last the right arrow is hidden.
		assertEquals(View.GONE, left.getVisibility());
		Host.click(help, R.id.btn_to_right);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, left.getVisibility());
		Host.click(help, R.id.btn_to_right);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, right.getVisibility());
		Host.click(help, R.id.btn_to_left);
		Host.click(help, R.id.btn_to_left);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, left.getVisibility());

		// The help screen has its own language buttons, which relabel its texts.
		Host.click(help, R.id.btn_english);
		assertEquals("Back", text(help, R.id.btn_back));
		Host.click(help, R.id.btn_chinese);
		assertEquals("返回", text(help, R.id.btn_back));
	}

	@Test
	public void swipeThatSettlesSyncsTheArrows() throws Exception {
		Activity help = open(R.id.btn_help);
		ViewPager pager = (ViewPager) help.findViewById(R.id.help_content);
		View root = help.getWindow().getDecorView();
		// Drawing the root each step lets the ViewPager's settle animation advance, as it moves
		// only while being drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888));
		pager.beginFakeDrag();
		// A drag of 60% of the width to the left passes the halfway point, so the pager settles on
		// the next page.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		// the pager settles while it is drawn
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(canvas);
		}
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, help.findViewById(R.id.btn_to_left).getVisibility());
		Host.click(help, R.id.btn_to_right);
		assertEquals(2, pager.getCurrentItem());
		// isShown is false because the right arrow is GONE on the last page.
		assertFalse(help.findViewById(R.id.btn_to_right).isShown());
	}
}
