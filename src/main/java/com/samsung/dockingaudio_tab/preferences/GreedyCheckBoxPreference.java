/*
 * Lets the checkbox inside a checkbox preference row take touches and focus itself. Each toggle is
 * copied into the preference's checked state.
 */
package com.samsung.dockingaudio_tab.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * CheckBox Preference whose checkbox is itself clickable and keeps the preference in sync.
 */
public class GreedyCheckBoxPreference extends CheckBoxPreference {

	public GreedyCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GreedyCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GreedyCheckBoxPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// getCheckBox returns null when the row has no view with android.R.id.checkbox or that
		// view is not a CheckBox. In that case the row keeps the default behaviour.
		CheckBox checkbox = getCheckBox(view);
		if (checkbox != null) {
			checkbox.setClickable(true);
			checkbox.setFocusable(true);
			// Each bind installs a fresh listener, which replaces any listener left from an
			// earlier binding of a reused row view.
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// setChecked updates and persists the preference, so the stored value follows
					// what the box shows.
					setChecked(isChecked);
				}
			});
		}
	}

	protected CheckBox getCheckBox(View view) {
		View checkbox = view.findViewById(android.R.id.checkbox);
		if (!(checkbox instanceof CheckBox)) {
			checkbox = null;
		}
		return (CheckBox) checkbox;
	}
}
