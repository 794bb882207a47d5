/*
 * Application subclass with no startup work of its own; it defines the intent action used to close
 * the app.
 */
package com.samsung.dockingaudio_tab;

import android.app.Application;

public class DockingAudioApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Intent action to close the application.
	 */
	public static final String INTENT_CLOSE_APP= "com.samsung.dockingaudio_tab.close_app";

}
