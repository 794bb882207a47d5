/*
 * Shows either an analog or a digital clock, and a tap anywhere on the fragment switches between
 * them. The choice is stored in default shared preferences under PREF_CLOCK_ANALOG and applied
 * again in onResume, with analog as the default when nothing is stored.
 */
package com.samsung.dockingaudio_tab.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.dockingaudio_tab.R;

public class ClockFragment extends Fragment {
	public static final String PREF_CLOCK_ANALOG = "pref_clock_analog";

	private View clockDigital;

	public ClockFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_clock, container, false);

		clockDigital = v.findViewById(R.id.clock_digital);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the digital clock is showing, the tap switches to analog, so this same flag
				// is saved as the analog setting.
				boolean digital = clockDigital.getVisibility() == View.VISIBLE;
				setViewVisible(R.id.clock_analog, digital);
				setViewVisible(R.id.clock_digital, !digital);

				saveClockStyle(digital);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean isAnalog = isClockAnalog();
		setViewVisible(R.id.clock_analog, isAnalog);
		setViewVisible(R.id.clock_digital, !isAnalog);
	}

	private void setViewVisible(int viewId, boolean isVisible) {
		// Needs the fragment view to exist; ids not found in it are ignored.
		View v = getView().findViewById(viewId);
		if (v != null) {
			if (isVisible) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	private boolean isClockAnalog() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean(PREF_CLOCK_ANALOG, true);
	}

	private void saveClockStyle(boolean analog) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		pref.edit().putBoolean(PREF_CLOCK_ANALOG, analog).commit();
	}
}
