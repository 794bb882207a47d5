/*
 * Tests the home clock. A tap on the clock's container switches between analog and digital, stores
 * the choice in pref_clock_analog, and a new activity restores it. The digital digits follow the
 * system 12/24 setting, with an AM/PM image shown only in 12-hour mode. Digits are checked as one
 * image child per character of the current time formatted with the same pattern, the colon having
 * its own image. The last test moves the inflated children into an AdvancedDigitalClock built in
 * code to check that it also reacts to a change of the setting.
 */
package com.samsung.dockingaudio_tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.dockingaudio_tab.activities.HomeActivity;
import com.samsung.dockingaudio_tab.view.AdvancedDigitalClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClockFragmentTest {

	private static int resOf(View v) {
		// Returns the drawable resource the image was created from, as recorded by Robolectric's
		// shadow.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Checks the big digit images against the current time in the given pattern. */
	private static void assertDigits(ViewGroup time, String pattern) {
		// For example 9:05 in "H:mm" gives "9:05": four children for 9, colon, 0 and 5, with no
		// leading zero on the hour.
		String text = new SimpleDateFormat(pattern).format(new Date());
		assertEquals(text.length(), time.getChildCount());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The colon uses the clock's own image; any other character is looked up as
			// num_b_<digit>_brown in the app's package.
			int id = c == ':' ? R.drawable.digi_clock_ani_brown
					: RuntimeEnvironment.getApplication().getResources().getIdentifier("num_b_" + c + "_brown", "drawable", "com.samsung.dockingaudio_tab");
			assertEquals(text, id, resOf(time.getChildAt(i)));
		}
	}

	/** Switches the system to 12 h and checks that the clock's am/pm image shows the current half of the day. */
	private static void switchTo12hAndAssertAmPm(HomeActivity home, View amPm) {
		Settings.System.putString(home.getContentResolver(), Settings.System.TIME_12_24, "12");
		// Idling a second after the settings change gives the clock its chance to pick up the new
		// format and redraw.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, amPm.getVisibility());
		// The expected image is taken from the current calendar, so the test passes in either half
		// of the day.
		boolean am = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
		assertEquals(am ? R.drawable.digi_clock_am_brown : R.drawable.digi_clock_pm_brown, resOf(amPm));
	}

	@Test
	public void tapTogglesClockSavesChoiceAndShows24hDigits() {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View analog = home.findViewById(R.id.clock_analog);
		View digital = home.findViewById(R.id.clock_digital);
		// With no stored preference, the analog face is the starting state.
		assertEquals(View.VISIBLE, analog.getVisibility());
		assertEquals(View.GONE, digital.getVisibility());

		((View) analog.getParent()).performClick();
		assertEquals(View.GONE, analog.getVisibility());
		assertEquals(View.VISIBLE, digital.getVisibility());
		// True is the fallback here, so reading false proves the tap wrote the preference.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("pref_clock_analog", true));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // a tick redraws the time now
		assertDigits((ViewGroup) home.findViewById(R.id.clock_digital_time), "H:mm");
		// In 24-hour mode the AM/PM image stays gone.
		assertEquals(View.GONE, home.findViewById(R.id.switch_am_pm).getVisibility());

		// A new activity reads the stored false and opens on the digital face.
		HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, next.findViewById(R.id.clock_digital).getVisibility());
		((View) next.findViewById(R.id.clock_analog).getParent()).performClick();
		assertEquals(View.VISIBLE, next.findViewById(R.id.clock_analog).getVisibility());
		// False is the fallback here, so reading true proves the second tap stored the analog
		// choice.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("pref_clock_analog", false));
	}

	@Test
	public void switchTo12hShowsAmPmImage() {
		// Digital is stored up front so that the AM/PM image is on screen to check.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_clock_analog", false).commit();
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ImageView amPm = (ImageView) home.findViewById(R.id.switch_am_pm);
		assertEquals(View.GONE, amPm.getVisibility());

		switchTo12hAndAssertAmPm(home, amPm);
		// After the switch the hour uses "h:mm", for example 1:05 instead of 13:05.
		assertDigits((ViewGroup) home.findViewById(R.id.clock_digital_time), "h:mm");
	}

	@Test
	public void clockBuiltInCodeFollowsTheFormatToo() {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup inflated = (ViewGroup) home.findViewById(R.id.clock_digital);
		// The time and AM/PM children are taken out of the inflated clock and added to one built
		// by its code constructor, so the same views are checked under that path.
		View time = inflated.getChildAt(0), amPm = inflated.getChildAt(1);
		inflated.removeAllViews();
		AdvancedDigitalClock clock = new AdvancedDigitalClock(home);
		clock.addView(time);
		clock.addView(amPm);
		((ViewGroup) inflated.getParent()).addView(clock);
		// In 24-hour mode the moved AM/PM image is still expected gone once the clock is attached.
		assertEquals(View.GONE, amPm.getVisibility());

		switchTo12hAndAssertAmPm(home, amPm);
	}
}
