/*
 * Shows the next alarm on the dock screen as digit images, with a button that opens the device's
 * clock app. On each start, setAlarm asks checkAlarm for a launch intent for the first installed
 * clock app, and hides the whole fragment when there is none. Otherwise getNearestEnabledAlarm
 * reads the alarm provider. A time within a day is formatted, split into an AM/PM marker and four
 * digits, and drawn by setAlarmTime and setImgNumber. Any failure falls back to the labelled
 * button. The views must be looked up in onCreateView before onStart runs setAlarm.
 */
package com.samsung.dockingaudio_tab.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.util.Log;

import java.text.DateFormat;
import java.util.Date;

public class AlarmFragment extends Fragment {
	private ImageView mViewAm;
	private ImageView mViewPm;
	private ImageView mViewLaunch;

	private ImageView mViewFirst;
	private ImageView mViewSecond;
	private ImageView mViewThird;
	private ImageView mViewFourth;

	private LinearLayout mViewAlarmTime;
	private LinearLayout mViewAlarmScale;
	private Button mButtonAlarm;

	/**
	 * Set on every onStart by setAlarm; the button launches only when this is non-null.
	 */
	private Intent mAlarmIntent;

	/**
	 * Content provider queried for the columns active and alerttime. When it gives no cursor,
	 * getNearestEnabledAlarm turns that into an exception.
	 */
	public static final Uri ALARM_URI = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");

	public AlarmFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_alarm, container, false);

		mViewAm = (ImageView) v.findViewById(R.id.img_alarm_am);
		mViewPm = (ImageView) v.findViewById(R.id.img_alarm_pm);

		mViewLaunch = (ImageView) v.findViewById(R.id.img_alarm_launch);
		
		mViewFirst = (ImageView) v.findViewById(R.id.img_alarm_first);
		mViewSecond = (ImageView) v.findViewById(R.id.img_alarm_second);
		mViewThird = (ImageView) v.findViewById(R.id.img_alarm_third);
		mViewFourth = (ImageView) v.findViewById(R.id.img_alarm_fourth);
		
		mViewAlarmTime = (LinearLayout) v.findViewById(R.id.layout_alarm_time);
		mViewAlarmScale = (LinearLayout) v.findViewById(R.id.layout_alarm_scale);
		
		mButtonAlarm = (Button) v.findViewById(R.id.btn_alarm);
		
		mButtonAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAlarmIntent != null) {
					startActivity(mAlarmIntent);
				}
			}
		});
		
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-reading here means each return to the screen picks up alarm changes made while the
		// fragment was stopped.
		setAlarm();
	}
	
	/**
	 * Show alarm or not, if found.
	 */
	private void setAlarm() {
		
		
		mAlarmIntent = checkAlarm();
		// No known clock app is installed, so the fragment's whole view is taken out of the layout
		// instead of showing a button that does nothing.
		if (mAlarmIntent == null) {
			getView().setVisibility(View.GONE);			
		} else {
			try {
				Date alarm_date = getNearestEnabledAlarm();
				if (alarm_date == null) {
					hideAlarmTime();
				} else {
					showAlarmTime();
					// Follows the user's 12- or 24-hour setting, and the branches below depend on
					// which one it yields.
					DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
					String formated_date = dateFormat.format(alarm_date);
					// A 12-hour result ends in a space plus the marker, so cutting the last three
					// characters leaves the bare time: "7:30 PM" becomes "7:30".
					if (formated_date.contains("PM")) {
						// set pm
						mViewAm.setVisibility(View.GONE);
						mViewPm.setVisibility(View.VISIBLE);
						// delete AM/PM string
						setAlarmTime(formated_date.substring(0, formated_date.length() - 3));
					} else if (formated_date.contains("AM")) {
						mViewAm.setVisibility(View.VISIBLE);
						mViewPm.setVisibility(View.GONE);
						setAlarmTime(formated_date.substring(0, formated_date.length() - 3));						
					} else {
						// Text in 24-hour form such as "19:45" has no marker, so the digits go in
						// as they are and the AM/PM scale layout is hidden.
						setAlarmTime(formated_date);
						mViewAlarmScale.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				hideAlarmTime();
			}
			
		}
	}

	private void showAlarmTime() {

		// With the time visible the button carries no label; hideAlarmTime restores it.
		mButtonAlarm.setText("");
		
		mViewAlarmTime.setVisibility(View.VISIBLE);
		mViewAlarmScale.setVisibility(View.VISIBLE);
	}

	private void hideAlarmTime() {
		mButtonAlarm.setText(getActivity().getResources().getString(R.string.btn_alarm));
		
		mViewAlarmTime.setVisibility(View.GONE);
		mViewAlarmScale.setVisibility(View.GONE);
	}
	
	private void setAlarmTime(String time) {
		// Takes "H:MM" or "HH:MM", and any other length leaves the digit images unchanged. For
		// "7:30" the four slots get 0, 7, 3, 0, skipping the colon at index 1.
		if (time.length() == 4) {
			// pad with a leading "0"
			setImgNumber("0", mViewFirst);	
			setImgNumber(time.substring(0, 1), mViewSecond);
			setImgNumber(time.substring(2, 3), mViewThird);
			setImgNumber(time.substring(3, 4), mViewFourth);

		} else if (time.length() == 5) {
			// 10:00
			setImgNumber(time.substring(0, 1), mViewFirst);	
			setImgNumber(time.substring(1, 2), mViewSecond);
			// Index 2 holds the colon, so the minutes come from indexes 3 and 4.
			setImgNumber(time.substring(3, 4), mViewThird);
			setImgNumber(time.substring(4, 5), mViewFourth);
		}
	}
	
	private void setImgNumber(String letter, ImageView view) {
		// Any text that is not a single digit 0 to 9 leaves the view's current image in place.
		if (view != null && letter.length() != 0) {
			if (letter.equals("0")) {
				view.setImageResource(R.drawable.alarm_num_0_brown);
			} else if (letter.equals("1")) {
				view.setImageResource(R.drawable.alarm_num_1_brown);
			} else if (letter.equals("2")) {
				view.setImageResource(R.drawable.alarm_num_2_brown);
			} else if (letter.equals("3")) {
				view.setImageResource(R.drawable.alarm_num_3_brown);
			} else if (letter.equals("4")) {
				view.setImageResource(R.drawable.alarm_num_4_brown);
			} else if (letter.equals("5")) {
				view.setImageResource(R.drawable.alarm_num_5_brown);
			} else if (letter.equals("6")) {
				view.setImageResource(R.drawable.alarm_num_6_brown);
			} else if (letter.equals("7")) {
				view.setImageResource(R.drawable.alarm_num_7_brown);
			} else if (letter.equals("8")) {
				view.setImageResource(R.drawable.alarm_num_8_brown);
			} else if (letter.equals("9")) {
				view.setImageResource(R.drawable.alarm_num_9_brown);
			}
		}
	}
	
	
	/**
	 * Returns a launcher intent for the first pair in the table whose activity the PackageManager
	 * knows, so table order decides which app wins. Returns null when none is installed.
	 */
	private Intent checkAlarm() {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent intent = null;
        String[][] clockImpls = new String[][] {
				// HTC Alarm Clock
        		{ "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
				// Standard Alarm Clock
        		{ "com.android.deskclock", "com.android.deskclock.AlarmClock" },
        		// Standard Alarm Clock ICS
        		{ "com.google.android.deskclock", "com.android.deskclock.DeskClock" },
				// Moto Blur Alarm Clock
        		{ "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock" },
				// Samsung Alarm Clock
        		{ "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.alarm.Alarm" } };

        for (String[] clockImpl : clockImpls) {
            String packageName = clockImpl[0];
            String className = clockImpl[1];

            try {
                    ComponentName cn = new ComponentName(packageName, className);
            		// Called only for its NameNotFoundException; the returned activity info is not
            		// used.
            		packageManager.getActivityInfo(cn,
                            PackageManager.GET_META_DATA);
                    
                    intent = new Intent(Intent.ACTION_MAIN);
            		intent.addCategory(Intent.CATEGORY_LAUNCHER);
            		intent.setComponent(cn);
                    
                    return intent;

            } catch (PackageManager.NameNotFoundException e) {
            	Log.d("Package " + packageName + " isn't installed on this device");
            	continue;
            }
                
        } 
        // Reached only when every lookup failed, so intent is still null here.
        return intent;
	}
	
    
    /**
     * Returns the earliest alerttime among active rows if it is less than one day from now,
     * otherwise null. Throws when the provider gives no cursor.
     */
    private Date getNearestEnabledAlarm() throws UnsupportedOperationException{
    	Date date = null;
        Cursor cur = getActivity().getContentResolver().query(
    			ALARM_URI, new String[] {"active", "alerttime"}, null, null, null);
        Long min_alert = 0L;
        
        if (cur == null) {
    		throw new UnsupportedOperationException();
    	} else if (cur.moveToFirst()) {
    		// The first pass stops at the first row whose active column is "1" and takes its time
    		// as the starting minimum.
    		do {
    			if (cur.getString(0).equals("1")) {
    				min_alert = cur.getLong(1);
    				break;
    			}
    		} while (cur.moveToNext());
    		
    		// Zero means no active row was found. The second pass resumes at that same row, so
    		// rows before it, all inactive, are not visited again.
    		if (min_alert != 0) {
    			do {
    				if (!cur.getString(0).equals("0")) {
    					Long alert = cur.getLong(1);
    					if (alert < min_alert)
    						min_alert = alert;
    				}
    			} while (cur.moveToNext());
    			
    			// 24 hours is 86,400,000 ms. An alert 3 hours ahead (10,800,000 ms) passes, while
    			// one 30 hours ahead does not and leaves date null.
    			if ((min_alert - System.currentTimeMillis()) < (1000 * 60 * 60 * 24)) {
    				date = new Date(min_alert);
    			}
    			 
    		}
    	} else {
			Log.d("AlarmDatabase: No enabled alarms");
    	}
        // Runs on every path that got a cursor; the null-cursor path throws before reaching here.
        cur.close();
        return date;
    }
    
    
}
