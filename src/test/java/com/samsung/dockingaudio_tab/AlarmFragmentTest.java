/*
 * Tests the home screen's alarm fragment against alarm rows inserted into an AlarmProvider
 * installed for the test, with the system 12/24-hour setting chosen before each activity is built.
 * The first test checks that the nearest active alarm, not a nearer inactive one, is shown as four
 * digit images with the matching AM or PM image, and that the button opens the deskclock
 * AlarmClock screen. The second checks three cases: the fragment hidden before any provider
 * exists, button text when only an alarm beyond 24 hours is active, and 24-hour digits once an
 * active alarm lies within a day.
 */
package com.samsung.dockingaudio_tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.samsung.dockingaudio_tab.activities.HomeActivity;
import com.samsung.dockingaudio_tab.fragments.AlarmFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.AlarmProvider;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	/**
	 * active is stored as a string, "1" for an enabled alarm and "0" for a disabled one, and
	 * alertTime is in epoch milliseconds.
	 */
	private static void addAlarm(AlarmProvider provider, String active, long alertTime) {
		ContentValues row = new ContentValues();
		row.put("active", active);
		row.put("alerttime", alertTime);
		provider.insert(AlarmFragment.ALARM_URI, row);
	}

	/**
	 * Written to the system settings before the activity is built, so every screen created
	 * afterwards sees the chosen mode.
	 */
	private static void setHourMode(String mode) {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, mode);
	}

	/** Checks the four alarm digit images against the alarm time in the given pattern. */
	private static void assertAlarmDigits(HomeActivity home, long time, String pattern) {
		// The expected digits come from the same clock time; for example 3:05 PM in "hhmm" gives
		// "0305", so image i must be alarm_num_<digit>_brown for digit i.
		String digits = new SimpleDateFormat(pattern).format(new Date(time));
		int[] ids = { R.id.img_alarm_first, R.id.img_alarm_second, R.id.img_alarm_third, R.id.img_alarm_fourth };
		for (int i = 0; i < 4; i++) {
			int expected = home.getResources().getIdentifier("alarm_num_" + digits.charAt(i) + "_brown", "drawable", home.getPackageName());
			// The formatted digits are the failure message, so a mismatch shows which time was
			// expected.
			assertEquals(digits, expected, shadowOf(((ImageView) home.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void nearestEnabledAlarmShowsAsDigitsWithAmPmAndButtonOpensClock() {
		setHourMode("12");
		AlarmProvider provider = AlarmProvider.install(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		// The inactive alarm one hour ahead is nearer but must be skipped; of the two active
		// alarms, the one three hours ahead beats the one five hours ahead.
		addAlarm(provider, "0", now + HOUR);
		addAlarm(provider, "1", now + 5 * HOUR);
		addAlarm(provider, "1", now + 3 * HOUR);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_alarm_time).getVisibility());
		assertAlarmDigits(home, now + 3 * HOUR, "hhmm");
		// AM or PM is derived from the same alarm time, so the test holds at any time of day it
		// runs.
		boolean pm = new SimpleDateFormat("a").format(new Date(now + 3 * HOUR)).equals("PM");
		assertEquals(pm ? View.VISIBLE : View.GONE, home.findViewById(R.id.img_alarm_pm).getVisibility());
		assertEquals(pm ? View.GONE : View.VISIBLE, home.findViewById(R.id.img_alarm_am).getVisibility());
		Button button = (Button) home.findViewById(R.id.btn_alarm);
		// When a time is shown, the button carries no text.
		assertEquals("", button.getText().toString());

		button.performClick();
		assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"),
				shadowOf(home).getNextStartedActivity().getComponent());
	}

	/**
	 * Three activities are built in turn, each after the provider rows have changed, so each one
	 * sees the rows present at that moment.
	 */
	@Test
	public void alarmHiddenWithoutClockAppTextBeyond24hOrInactiveDigitsIn24hMode() {
		setHourMode("24");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// No provider is installed yet, so the whole fragment view is gone.
		assertEquals(View.GONE, home.getSupportFragmentManager().findFragmentById(R.id.frg_alarm).getView().getVisibility());

		AlarmProvider provider = AlarmProvider.install(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		// An active alarm 25 hours ahead and an inactive one 2 hours ahead: neither qualifies for
		// digits, yet the fragment shows with its button text and no time layout.
		addAlarm(provider, "1", now + 25 * HOUR);
		addAlarm(provider, "0", now + 2 * HOUR);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.getSupportFragmentManager().findFragmentById(R.id.frg_alarm).getView().getVisibility());
		assertEquals(home.getString(R.string.btn_alarm), ((Button) home.findViewById(R.id.btn_alarm)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.layout_alarm_time).getVisibility());

		// An active alarm 23 hours ahead is within a day, so its digits show in "HHmm"; for
		// example 14:30 gives 1,4,3,0. The layout_alarm_scale view is expected gone in 24-hour
		// mode.
		addAlarm(provider, "1", now + 23 * HOUR);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_alarm_time).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.layout_alarm_scale).getVisibility());
		assertAlarmDigits(home, now + 23 * HOUR, "HHmm");
	}
}
