/*
 * Shows the battery charge only while the device is plugged in, as a percentage in digit images
 * and a bar whose fill follows the level. A receiver for battery-change broadcasts is registered
 * in onStart and removed in onStop, so updates arrive only while the fragment is started. Each
 * broadcast either shows and updates the view or hides it.
 */
package com.samsung.dockingaudio_tab.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.samsung.dockingaudio_tab.R;

public class BatteryFragment extends Fragment {
	private View mBattery;
	private View mBatteryIcon;
	private View mBatteryLevel;
	private Animation mBatteryAnimation;

	private ImageBasedNumberView mBatteryLevelInPercents;

	public BatteryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_battery_indicator, container,
				false);

		mBattery = v.findViewById(R.id.battery);
		mBatteryIcon = v.findViewById(R.id.battery_icon);
		mBatteryLevel = v.findViewById(R.id.battery_level);

		mBatteryAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.battery_opacity);
		
		mBatteryLevelInPercents = (ImageBasedNumberView) v
				.findViewById(R.id.battery_level_in_percent);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Battery-change broadcasts are sticky, so registering delivers the current state at once.
		getActivity().registerReceiver(mBatInfoReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mBatInfoReceiver);
	}

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

			// EXTRA_PLUGGED is 0 on battery. Any non-zero plug type counts as charging.
			if (plugged != 0) {
				View view = getView();
				if (view != null) {
					view.setVisibility(View.VISIBLE);
					mBatteryLevelInPercents.setText(String.valueOf(level));					
					// Posted so the width is read after layout; before the first layout pass
					// getWidth gives 0.
					mBatteryLevel.post(new Runnable() {						
						@Override
						public void run() {
							int batteryWidth = mBattery.getWidth();
							// Right padding leaves a fill in proportion to level. With width 200
							// and level 40 the padding is 200 - 80 = 120, so 80 pixels show.
							mBatteryLevel.setPadding(0, 0, batteryWidth
									- (level * batteryWidth) / 100, 0);
							// Below 100 the icon pulses; at full charge the animation is stopped
							// and detached from the icon.
							if (level != 100) {
								mBatteryIcon.startAnimation(mBatteryAnimation);
							} else {
								mBatteryAnimation.cancel();
								mBatteryAnimation.reset();
								mBatteryIcon.clearAnimation();
							}
						}
					});
				}
			} else {
				View view = getView();
				if (view != null) {
					getView().setVisibility(View.GONE);
					mBatteryAnimation.cancel();
				}
			}
		}
	};
}
