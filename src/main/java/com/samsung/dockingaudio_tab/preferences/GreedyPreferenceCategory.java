/*
 * A PreferenceCategory whose binding runs the standard category binding and then treats the bound
 * header view as a TextView.
 */
package com.samsung.dockingaudio_tab.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class GreedyPreferenceCategory extends PreferenceCategory {

	private Typeface font;

	public GreedyPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GreedyPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GreedyPreferenceCategory(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// The category layout's root must be a TextView; any other root makes binding throw
		// ClassCastException.
		TextView layout = (TextView) view;
	}
}
