/*
 * Supplies the home screen's two pager pages. Position 0 gets a new clock fragment, and every
 * other position gets a new weather fragment. getCount fixes the page count at two, so only
 * positions 0 and 1 are asked for.
 */
package com.samsung.dockingaudio_tab.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.samsung.dockingaudio_tab.fragments.ClockFragment;
import com.samsung.dockingaudio_tab.fragments.WeatherFragment;

/**
 * The two pages of the home screen: the clock first, then the weather.
 */
public class HomeFragmentsAdapter extends FragmentPagerAdapter {

	public HomeFragmentsAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Each call builds a fresh fragment; FragmentPagerAdapter asks again only when it has no
		// instance for that position.
		if (position == 0) {
			return new ClockFragment();
		}
		return new WeatherFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
