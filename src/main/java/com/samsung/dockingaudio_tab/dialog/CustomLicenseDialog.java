/*
 * Shows the licence layout inside the styled frame, with no handlers of its own.
 */
package com.samsung.dockingaudio_tab.dialog;

import android.content.Context;

import com.samsung.dockingaudio_tab.R;

public class CustomLicenseDialog extends StyledDialog {

	public CustomLicenseDialog(Context context) {
		super(context);
		setBodyLayout(R.layout.dialog_licence);
	}

}
