/*
 * Shows the audio settings layout inside the shared styled frame with a single OK button that
 * closes the dialog; the default shared preferences are fetched during construction.
 */
package com.samsung.dockingaudio_tab.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.samsung.dockingaudio_tab.R;

public class CustomAudioDialog extends StyledDialog {

	private SharedPreferences pref;

	public CustomAudioDialog(Context context) {
		super(context);
		setBodyLayout(R.layout.dialog_audio);
		pref = PreferenceManager.getDefaultSharedPreferences(context);

		setPositiveButton(R.string.btn_ok, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	private void setPositiveButton(int resId, View.OnClickListener listener) {
		setButton(R.id.positive_button, resId, listener);
	}

	/**
	 * Wraps the caller's listener so that it runs first and the dialog is dismissed afterwards;
	 * the body layout must contain a Button with the given id.
	 */
	private void setButton(int which, int resId, final View.OnClickListener listener) {
		Button b = (Button) findViewById(which);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
		b.setText(resId);
	}
}
