/*
 * Lets the user preview and save a brightness level for this dialog's window with a seek bar
 * running from 0 to 100. The saved fraction is read from the default shared preferences at
 * construction, and dragging the bar applies it live. OK stores the chosen fraction, and Cancel
 * puts back the last saved or confirmed value; both buttons then dismiss the dialog.
 */
package com.samsung.dockingaudio_tab.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.samsung.dockingaudio_tab.R;

public class CustomBrightnessDialog extends StyledDialog {

	SeekBar mBrightnessBar;
	private SharedPreferences pref;
	/**
	 * Last confirmed brightness as a fraction between 0 and 1; Cancel restores this value.
	 */
	float mBrightnessValue;

	public CustomBrightnessDialog(Context context) {
		super(context);

		setBodyLayout(R.layout.dialog_brightness);

		pref = PreferenceManager.getDefaultSharedPreferences(context);

		prepareSeekBar();
	}

	private void setButtonsFont(Typeface font) {
		Button btn = getNegativeButton();
		if (btn != null) {
			btn.setTypeface(font);
		}
		btn = getPositiveButton();
		if (btn != null) {
			btn.setTypeface(font);
		}
	}

	private Button getNegativeButton() {
		return (Button) findViewById(R.id.negative_button);
	}

	private Button getPositiveButton() {
		return (Button) findViewById(R.id.positive_button);
	}

	private void prepareSeekBar() {
		mBrightnessBar = (SeekBar) findViewById(R.id.brightness_value);

		// restore the saved brightness
		{

			// A missing preference defaults to 0.5, which becomes progress 50; a saved 0.37
			// becomes progress 37.
			mBrightnessValue = pref.getFloat("brightness_value", 0.5f);
			mBrightnessBar.setProgress((int) (mBrightnessValue * 100));
		}

		mBrightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Captured only when a drag begins, so progress set in code before any touch leaves
			// the window unchanged.
			private WindowManager.LayoutParams params;

			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				Window window = CustomBrightnessDialog.this.getWindow();
				// Progress 0 and 1 are skipped, so a drag never previews those levels; progress 60
				// previews 0.6.
				if (window != null && params != null && progresValue > 1) {
					params.screenBrightness = progresValue / 100.0f;
					window.setAttributes(params);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				Window window = CustomBrightnessDialog.this.getWindow();
				if (window != null) {
					params = window.getAttributes();
				}
			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		setPositiveButton(R.string.btn_ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBrightnessBar != null) {

					// Progress 0 would give 0.0, which is replaced by 0.05, so the stored level is
					// never zero.
					float brightness = mBrightnessBar.getProgress() / 100.0f;
					if (brightness == 0.0) {
						brightness = 0.05f;
					}
					Window window = CustomBrightnessDialog.this.getWindow();
					if (window != null) {
						WindowManager.LayoutParams params = window.getAttributes();
						params.screenBrightness = brightness;
						window.setAttributes(params);

						// ------------------------------------------------
						//
						// Store values
						//
						// ------------------------------------------------
						SharedPreferences.Editor editor = pref.edit();
						editor.putFloat("brightness_value", brightness);
						mBrightnessValue = brightness;
						// Commits synchronously before the wrapper dismisses the dialog; nothing
						// is stored when the window is null.
						editor.commit();
					}
				}
			}
		});

		setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Window window = CustomBrightnessDialog.this.getWindow();
				if (window != null) {
					WindowManager.LayoutParams params = window.getAttributes();
					params.screenBrightness = mBrightnessValue;
					window.setAttributes(params);

					// Resets the bar too, so it matches the restored level.
					mBrightnessBar.setProgress((int) (mBrightnessValue * 100));
				}
			}
		});
	}

	private void setPositiveButton(int resId, View.OnClickListener listener) {
		setButton(R.id.positive_button, resId, listener);
	}

	private void setNegativeButton(int resId, View.OnClickListener listener) {
		setButton(R.id.negative_button, resId, listener);
	}

	/**
	 * Runs the caller's listener first and then dismisses; the body layout must contain a Button
	 * with the given id.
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
