package com.samsung.dockingaudio_tab.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.dockingaudio_tab.R;

/**
 * Alert dialog with a message and up to two buttons, shown inside the StyledDialog frame.
 */
public class CustomAlertDialog extends StyledDialog {
	Typeface font;

	public CustomAlertDialog(Context context) {
		super(context);
		setBodyLayout(R.layout.dialog_alert);
		getMessageView();
	}

	private void setButtonsFont() {
		Button btn = getNegativeButton();
		if (btn != null) {
			btn.setTypeface(font);
		}
		btn = getPositiveButton();
		if (btn != null) {
			btn.setTypeface(font);
		}
	}

	public void setMessage(String message) {
		TextView msg_view = getMessageView();
		msg_view.setText(message);
	}

	public void setMessage(int resId) {
		TextView msg_view = getMessageView();
		msg_view.setText(resId);
	}

	/**
	 * Finds the view only after setBodyLayout has inflated dialog_alert into the body.
	 */
	private TextView getMessageView() {
		return (TextView) findViewById(R.id.message);
	}

	private Button getPositiveButton() {
		return (Button) findViewById(R.id.positive_button);
	}

	/**
	 * 
	 * @param resId
	 * @param listener
	 *            A listener to raise on positive button click. The listener's
	 *            onClick should be called BEFORE the dialog gets dismissed.
	 */
	public void setPositiveButton(int resId, View.OnClickListener listener) {
		setButton(R.id.positive_button, resId, listener);
	}

	private Button getNegativeButton() {
		return (Button) findViewById(R.id.negative_button);
	}

	/**
	 * 
	 * @param resId
	 * @param listener
	 *            A listener to raise on negative button click. The listener's
	 *            onClick should be called BEFORE the dialog gets dismissed.
	 */
	public void setNegativeButton(int resId, View.OnClickListener listener) {
		setButton(R.id.negative_button, resId, listener);
	}

	/**
	 * Each click runs the caller's listener first and then dismisses, so the listener can still
	 * read dialog state. A null listener only dismisses. The id must exist in the inflated layout,
	 * or b is null and this throws.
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
