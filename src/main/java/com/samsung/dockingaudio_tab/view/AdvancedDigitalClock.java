/*
 * Shows the current time as image digits and, in 12-hour mode, an am/pm image, refreshing once per
 * second while attached to a window. Attaching looks up the child views, picks the format from the
 * system 12/24h setting, registers a settings observer and starts a self-reposting ticker;
 * detaching stops the ticker and unregisters the observer. The ticker and the observer share
 * mFormat and is24hFormat: the observer only changes them, and the next tick draws with them.
 */
package com.samsung.dockingaudio_tab.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.fragments.ImageBasedNumberView;
import com.samsung.dockingaudio_tab.util.ResourceHelper;

import java.util.Calendar;

/**
 * This widget displays a digital clock built from image based digits,
 * with an am/pm mark in 12h mode.
 */
public class AdvancedDigitalClock extends RelativeLayout {

    private static final String m12 = "h:mm";
    private static final String m24 = "k:mm";
    private Calendar mCalendar = Calendar.getInstance();
    private FormatChangeObserver mFormatChangeObserver;

    private Runnable mTicker;
    private Handler mHandler;

    private boolean mTickerStopped = false;

    String mFormat;
    private ImageBasedNumberView mTimeView;
    private boolean is24hFormat = true;
    private ImageView mSwitchAmPm;

    /**
     * Suffix appended to the am/pm drawable names, e.g. "digi_clock_am" + "_brown"; the
     * three-argument constructor leaves it empty, so names get no suffix.
     */
    String mStyle = "";

    public AdvancedDigitalClock(Context context) {
        this(context, null);
    }

    public AdvancedDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFormatChangeObserver = new FormatChangeObserver();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean xlarge = this.getResources().getBoolean(R.bool.screen_xlarge);
        mStyle = pref.getString("pref_theme","1");
        // theme 1 is brown, theme 2 is white; xlarge screens always use brown
        if(mStyle.equals("1") && !xlarge) {
        	mStyle ="_brown";
        } else if(mStyle.equals("2") && !xlarge) {
        	mStyle = "_white";
        } else if(xlarge) {
        	mStyle = "_brown";
        }
    }

    public AdvancedDigitalClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFormatChangeObserver = new FormatChangeObserver();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The layout must hold children with these ids by the time the view is attached, since
        // setFormat and onTimeChanged use them without null checks.
        mTimeView =     (ImageBasedNumberView)findViewById(R.id.clock_digital_time);
        mSwitchAmPm =   (ImageView)findViewById(R.id.switch_am_pm);

        // Must run before the first tick so mFormat is set when DateFormat.format first reads it.
        setFormat();

        /* monitor system settings for 12/24h format changes */
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);

        mHandler = new Handler();

        /**
         * requests a tick on the next hard-second boundary
         */
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped)
                    return;
                onTimeChanged();

                long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second of uptime, e.g. now 12345 gives 12345 + (1000
                // - 345) = 13000; at exactly 13000 it gives 14000, so a tick never reschedules
                // itself for the same instant.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // Cleared here because a prior detach left it true, which would make the first run return
        // at once.
        mTickerStopped = false;
        mTicker.run();
        onTimeChanged();
    }

    private void onTimeChanged() {
		mCalendar.setTimeInMillis(System.currentTimeMillis());

		// DateFormat.format renders mFormat against the calendar just set to the wall-clock time.
		mTimeView.setText(DateFormat.format(mFormat, mCalendar));
		// in 12h we display am/pm marks
		if (!is24hFormat) {
			int am_pm = mCalendar.get(Calendar.AM_PM);

			if (am_pm == Calendar.AM) {
				mSwitchAmPm.setImageDrawable(getContext().getResources().getDrawable(ResourceHelper.getDrawableIdByName("digi_clock_am" + mStyle, getContext())));
			} else {
				mSwitchAmPm.setImageDrawable(getContext().getResources().getDrawable(ResourceHelper.getDrawableIdByName("digi_clock_pm" + mStyle, getContext())));
			}
		}
    }

    @Override
    protected void onDetachedFromWindow() {
        // The queued tick is removed too, so a reattach within the same second starts one chain.
        mTickerStopped = true;
        mHandler.removeCallbacks(mTicker);
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
        super.onDetachedFromWindow();

    }

    private boolean get24HourMode() {
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }

    private void setFormat() {
		// Keeps the format string, the flag and the am/pm visibility in step; the display picks up
		// a change on the next tick.
		if (get24HourMode()) {
			mFormat = m24;
			is24hFormat = true;
			mSwitchAmPm.setVisibility(View.GONE);
		} else {
			mFormat = m12;
			is24hFormat = false;
			mSwitchAmPm.setVisibility(View.VISIBLE);
		}
    }

    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Runs on the observer's handler for any change under the system settings URI, not
            // only the time format.
            setFormat();
        }
    }

}
