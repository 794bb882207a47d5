/*
 * A plain Preference whose binding runs the standard binding, then looks at the row's first child
 * and takes it only when its exact class is RelativeLayout.
 */
package com.samsung.dockingaudio_tab.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GreedyPreference extends Preference {

	private Typeface font;

	public GreedyPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GreedyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GreedyPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		RelativeLayout layout = null;
		// The row layout must have a LinearLayout root with at least one child, or the cast or
		// getChildAt(0) call throws.
		LinearLayout frame = (LinearLayout) view;
		if (frame != null && frame.getChildAt(0).getClass().equals(RelativeLayout.class)) {
			layout = (RelativeLayout) frame.getChildAt(0);
		}
	}
}
