/*
 * Full-screen view that shows the scaled wallpaper saved by the settings image task. While visible
 * it holds a dim wake lock and applies the stored brightness, and it closes on any touch or on the
 * close-app broadcast.
 */
package com.samsung.dockingaudio_tab.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.samsung.dockingaudio_tab.DockingAudioApplication;
import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.WallpaperHelper;

public class WallpaperActivity extends Activity {
	PowerManager.WakeLock mWakeLock;
	ImageView mWallpaperBackground;
	Bitmap mBackground;
	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper);
		mWallpaperBackground = (ImageView) findViewById(R.id.wallpaper_background);

		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				WallpaperActivity.this.finish();
			}
		};
		registerReceiver(mReceiver, new IntentFilter(DockingAudioApplication.INTENT_CLOSE_APP));
	}

	@Override
	public void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A new wake lock is acquired on each resume and released in onPause, keeping the screen
		// lit while this view is shown.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Dock_Audio");
		mWakeLock.acquire();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// -1 marks no stored value, and the window then keeps its default brightness.
		float brightness = pref.getFloat("brightness_value", -1.0F);
		Window window = getWindow();
		if (window != null) {
			if (brightness >= 0) {
				WindowManager.LayoutParams params = window.getAttributes();
				params.screenBrightness = brightness;
				window.setAttributes(params);
			}
			setWallpaper();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBackground != null) {
			mBackground.recycle();
		}
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch closes the view.
		finish();
		return super.onTouchEvent(event);
	}

	private void setWallpaper() {
		// Loads the file that ResizeAndSaveImage wrote for WALLPAPER; if it yields no bitmap, the
		// layout's own background stays.
		String full_saved_path = WallpaperHelper.getFullSavedPath(WallpaperHelper.SCALED_WALLPAPER);
		mBackground = WallpaperHelper.getSavedBitmap(full_saved_path);
		if (mBackground != null) {
			Drawable drawable = new BitmapDrawable(mBackground);
			mWallpaperBackground.setBackgroundDrawable(drawable);
		}
	}
}
