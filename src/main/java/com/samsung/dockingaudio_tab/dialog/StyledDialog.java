/*
 * Base dialog for the package. It applies the transparent theme, sets the shared frame layout, and
 * lets subclasses place content into its body container and text into its own title view.
 */
package com.samsung.dockingaudio_tab.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.dockingaudio_tab.R;

public class StyledDialog extends Dialog {

	public StyledDialog(Context context) {
		super(context,
				R.style.TransparentDialogTheme);
		setContentView(R.layout.dialog_styled);
	}

	public void setBodyLayout(int resId) {
		RelativeLayout body = getBodyContainer();
		// Does nothing if the frame has no body container.
		if (body != null) {
			getLayoutInflater().inflate(resId, body);
		}
	}

	private RelativeLayout getBodyContainer() {
		return (RelativeLayout) findViewById(R.id.body);
	}

	public void setView(View view) {
		RelativeLayout body = getBodyContainer();
		if (body != null) {
			body.addView(view);
		}
	}

	/**
	 * Writes to the frame's own title view instead of the window title.
	 */
	public void setTitle(String title) {
		TextView tv = getTitleTextView();
		tv.setText(title);
	}

	@Override
	public void setTitle(int resId) {
		TextView tv = getTitleTextView();
		tv.setText(resId);
	}

	private TextView getTitleTextView() {
		return (TextView) findViewById(R.id.title1);
	}
}
