/*
 * Tests the home screen. It checks the two-page pager with its circle indicator, and an options
 * menu whose status item reads Disconnected and cannot be tapped, with an entry that opens the
 * wallpaper. When enabled, the wallpaper starts after one minute of idle, and each finger lift
 * restarts the count; when disabled it never starts. The pager flips every 20 seconds except on
 * xlarge screens.
 */
package com.samsung.dockingaudio_tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

import com.samsung.dockingaudio_tab.activities.HomeActivity;
import com.samsung.dockingaudio_tab.activities.WallpaperActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void homeOpensWithTwoPagesIndicatorAndMenu() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(home.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		assertNotNull(home.findViewById(R.id.clock_analog));

		RoboMenu menu = new RoboMenu(home);
		// The menu is created and prepared by hand, in the order the framework uses before showing
		// it.
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		MenuItem status = menu.findItem(R.id.menu_connect);
		// With no dock connected, the status item reads Disconnected and is disabled.
		assertEquals("Disconnected", status.getTitle().toString());
		assertFalse(status.isEnabled());
		assertNotNull(menu.findItem(R.id.menu_settings));
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_wallpaper));
		assertWallpaperStarted(home, true);
	}

	@Test
	public void wallpaperShowsAfterTheDefaultOneMinuteIdleAndAFingerLiftRestartsIt() {
		// Nothing stored: Settings' standby list ticks "1 minute", and Home waits the same.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_wallpaper", true).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// After 50 s of idle, a finger lift restarts the minute. At 100 s only 50 s have passed
		// since the lift, so nothing has started; 11 s more goes past the 60 s mark.
		idle(50);
		long now = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(50);
		assertWallpaperStarted(home, false);
		idle(11);
		assertWallpaperStarted(home, true);
	}

	@Test
	public void noWallpaperWhenItIsSwitchedOff() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_wallpaper", false).putString("pref_wallpaper_wait_time", "1").commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle(120);
		assertWallpaperStarted(home, false);
	}

	@Test
	public void pagesSwitchEvery20Seconds() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		// Page 0 moves to 1 at 20 s and wraps back to 0 at 40 s, since there are only two pages.
		idle(20);
		assertEquals(1, pager.getCurrentItem());
		idle(20);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void pagesStayOnXlarge() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// On xlarge screens, 40 s covers two flip intervals and the pager still shows page 0.
		idle(40);
		assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void assertWallpaperStarted(HomeActivity home, boolean started) {
		// getNextStartedActivity removes the intent it returns, so each check sees only starts
		// since the previous check; null counts as not started.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(started, next != null && WallpaperActivity.class.getName().equals(next.getComponent().getClassName()));
	}
}
