/*
 * Tests the battery fragment against sticky ACTION_BATTERY_CHANGED broadcasts. While plugged in,
 * it shows the level as one digit image per decimal digit and sizes a level bar through its right
 * padding; unplugged, the fragment hides. With the pref_battery preference off, the label stays
 * gone.
 */
package com.samsung.dockingaudio_tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.dockingaudio_tab.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryFragmentTest {

	/**
	 * The broadcast is sticky, so an activity created after it still receives the latest state;
	 * idling the main looper delivers it to receivers already registered.
	 */
	private static void sendBattery(int plugged, int level) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, level));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pluggedShowsLevelDigitsAndBarUnpluggedHides() {
		sendBattery(BatteryManager.BATTERY_PLUGGED_AC, 40);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The extra idle lets the fragment process the sticky state and lay out before widths are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		View battery = home.getSupportFragmentManager().findFragmentById(R.id.frg_battery).getView();
		assertEquals(View.VISIBLE, battery.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.lbl_battery).getVisibility());
		ViewGroup percent = (ViewGroup) home.findViewById(R.id.battery_level_in_percent);
		// Level 40 yields two child images, 4 then 0; a level of 100 would need three.
		assertEquals(2, percent.getChildCount());
		assertEquals(R.drawable.num_s_4_brown, shadowOf(((ImageView) percent.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.num_s_0_brown, shadowOf(((ImageView) percent.getChildAt(1)).getDrawable()).getCreatedFromResId());
		int width = home.findViewById(R.id.battery).getWidth();
		assertTrue(width > 0);
		// The padding covers the empty part of the bar; for a width of 200, 200 - 40 * 200 / 100 =
		// 120, using integer division in the same order as here.
		assertEquals(width - 40 * width / 100, home.findViewById(R.id.battery_level).getPaddingRight());

		// A plugged value of 0 means on battery, and the fragment view already shown must now be
		// gone.
		sendBattery(0, 40);
		assertEquals(View.GONE, battery.getVisibility());
	}

	@Test
	public void batteryPreferenceOffHidesLabel() {
		// The preference is committed before the activity is built, so the fragment sees it when
		// it starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_battery", false).commit();
		sendBattery(BatteryManager.BATTERY_PLUGGED_USB, 100);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.lbl_battery).getVisibility());
	}
}
