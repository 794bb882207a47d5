package com.samsung.dockingaudio_tab;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.Window;

import com.samsung.dockingaudio_tab.activities.HomeActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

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
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		MenuItem status = menu.findItem(R.id.menu_connect);
		assertEquals("Disconnected", status.getTitle().toString());
		assertFalse(status.isEnabled());
		assertNotNull(menu.findItem(R.id.menu_settings));
		assertNotNull(menu.findItem(R.id.menu_wallpaper));
	}
}
