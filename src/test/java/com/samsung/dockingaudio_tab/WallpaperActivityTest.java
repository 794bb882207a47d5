/*
 * Checks that the wallpaper screen shows the image saved at the scaled wallpaper path and applies
 * the stored brightness to its window. It also checks that the screen closes on a touch or on the
 * app-wide close broadcast.
 */
package com.samsung.dockingaudio_tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.samsung.dockingaudio_tab.activities.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes saved and decoded bitmaps keep their real size, which the width check
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperActivityTest {

	@Test
	public void showsTheSavedWallpaperWithStoredBrightnessAndClosesOnTouchOrCloseApp() {
		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Saves a 40 × 30 bitmap to the path the wallpaper screen loads, before the screen is
		// built.
		assertTrue(WallpaperHelper.saveToTempFile(image, WallpaperHelper.getFullSavedPath(WallpaperHelper.SCALED_WALLPAPER)));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putFloat("brightness_value", 0.3f).commit();

		WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		BitmapDrawable shown = (BitmapDrawable) wallpaper.findViewById(R.id.wallpaper_background).getBackground();
		assertEquals(40, shown.getBitmap().getWidth());
		assertEquals(0.3f, wallpaper.getWindow().getAttributes().screenBrightness, 0.001f);

		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN is enough to close the screen.
		wallpaper.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(wallpaper.isFinishing());

		WallpaperActivity other = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		// A second instance is used because the first one is already finishing.
		other.sendBroadcast(new Intent(DockingAudioApplication.INTENT_CLOSE_APP));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}
}
