/*
 * A ListPreference whose row binding runs the standard binding and then checks whether the row's
 * first child is a RelativeLayout.
 */
package com.samsung.dockingaudio_tab.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GreedyListPreference extends ListPreference {

	private Typeface font;

	public GreedyListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GreedyListPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		RelativeLayout layout = null;
		// The cast needs the bound row to be a LinearLayout, and getChildAt(0) needs at least one
		// child; otherwise binding throws.
		LinearLayout frame = (LinearLayout) view;
		if (frame != null && frame.getChildAt(0).getClass().equals(RelativeLayout.class)) {
			layout = (RelativeLayout) frame.getChildAt(0);
		}
	}
}
