/*
 * Start of the app on this machine: Robolectric stands in for the Android device. It launches
 * HomeActivity, the launcher activity, with the weather stand-in serving the weather page, the
 * clock app's alarm stand-in holding an alarm in two hours, the dock's power and battery state as
 * the platform would send them, and leaves a screenshot of the home screen in target/home.png.
 * Run: see README.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.samsung.dockingaudio_tab.activities.HomeActivity;
import com.samsung.dockingaudio_tab.fragments.AlarmFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class HomeScreenRun {

	@Test
	public void run() throws Exception {
		WeatherServer.start();
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("pref_location_name", "Berlin").putString("pref_location_id", "10115").commit();
		ContentValues alarm = new ContentValues();
		alarm.put("active", "1");
		alarm.put("alerttime", System.currentTimeMillis() + 2 * 3600 * 1000L);
		AlarmProvider.install(app).insert(AlarmFragment.ALARM_URI, alarm);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View screen = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		String path = System.getProperty("screenshot", "target/home.png");
		try (OutputStream out = new FileOutputStream(path)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen: " + path);
	}
}
