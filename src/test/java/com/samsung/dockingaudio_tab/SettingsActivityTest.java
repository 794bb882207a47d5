/*
 * Robolectric tests drive the settings screen the way a user would and check what each action
 * leaves behind: stored preferences, toasts, window brightness, saved image files and started
 * intents. Each test opens the activity, finds a preference's row in the list adapter and clicks
 * it. It then works the dialog or gallery result that follows. After every simulated action the
 * main looper is idled, so that click handlers and posted callbacks have run before the
 * assertions. The pref field is the default shared preferences. Tests seed it before opening a
 * screen and read it afterwards.
 */
package com.samsung.dockingaudio_tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.dockingaudio_tab.activities.HomeActivity;
import com.samsung.dockingaudio_tab.activities.SettingsActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.GalleryProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Default shared preferences of the test application, fetched fresh before each test; the same
	 * store the activities read and write.
	 */
	private SharedPreferences pref;

	@Before
	public void setUp() {
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		// Runs the main looper's due tasks, so work posted by a click, a dialog or a returned
		// background result finishes before the caller asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SettingsActivity open() {
		// setup() takes the activity through create, start and resume; idling afterwards runs what
		// those steps posted.
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idle();
		return a;
	}

	/** The preference's row, as the settings list shows it. */
	private static View row(SettingsActivity a, String key) {
		// Scans adapter positions from 0 until the item is the very object findPreference returns;
		// the key must be on this screen, since the loop has no upper bound.
		ListAdapter ad = a.getPreferenceScreen().getRootAdapter();
		int i = 0;
		while (ad.getItem(i) != a.findPreference(key)) {
			i++;
		}
		// Builds a fresh view for that position rather than taking one already on screen; the
		// position rides in the tag so tap() need not scan again.
		View row = ad.getView(i, null, a.getListView());
		row.setTag(i);
		return row;
	}

	/** Taps the preference's row in the settings list. */
	private static void tap(SettingsActivity a, String key) {
		View row = row(a, key);
		int i = (Integer) row.getTag();
		// Passes the position as both position and id, which is what the list's click listener
		// receives from a real tap on that row.
		a.getListView().performItemClick(row, i, i);
		idle();
	}

	private static Dialog dialog() {
		// The most recently shown dialog; asserting it is showing makes a tap that opened nothing
		// fail here rather than later.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	private static void pickRow(Dialog d, int listId, int row) {
		ListView lv = (ListView) d.findViewById(listId);
		// getChildAt indexes the laid-out children, so row is both child index and adapter
		// position only while the list shows its first row at the top.
		lv.performItemClick(lv.getChildAt(row), row, row);
		idle();
	}

	/** Touches the bar at the given fraction of its track. */
	private static void touch(SeekBar bar, int action, float fraction) {
		// x is the left padding plus the fraction of the track width; for example a 200-pixel
		// track with 10 pixels of padding on each side and fraction 0.3 gives x = 10 + 0.3 × 180 =
		// 64.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		// The event is placed at the bar's vertical middle, with down time and event time both set
		// to now.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
	}

	@Test
	public void brightnessPreviewsStoresAndCancelRestores() {
		// Progress maps to brightness as progress / 100: 30 previews 0.3 on the dialog's window,
		// and only the positive button stores it under brightness_value.
		SettingsActivity a = open();
		tap(a, "brightness");
		Dialog d = dialog();
		SeekBar bar = (SeekBar) d.findViewById(R.id.brightness_value);
		assertEquals(50, bar.getProgress());
		// Down at 0.2 followed by a move to 0.3 checks that the final progress follows the last
		// touch position, not the first.
		touch(bar, MotionEvent.ACTION_DOWN, 0.2f);
		touch(bar, MotionEvent.ACTION_MOVE, 0.3f);
		touch(bar, MotionEvent.ACTION_UP, 0.3f);
		assertEquals(30, bar.getProgress());
		assertEquals(0.3f, d.getWindow().getAttributes().screenBrightness, 0.001f);
		click(d, R.id.positive_button);
		assertFalse(d.isShowing());
		assertEquals(0.3f, pref.getFloat("brightness_value", -1), 0.001f);

		tap(a, "brightness");
		// The test keeps using d and bar from the first tap, so it expects the second tap to show
		// the same dialog again.
		touch(bar, MotionEvent.ACTION_DOWN, 0.6f);
		assertEquals(60, bar.getProgress());
		assertEquals(0.6f, d.getWindow().getAttributes().screenBrightness, 0.001f);
		// Cancelling puts back both the window brightness and the bar position from the stored
		// value, and leaves the store as it was.
		click(d, R.id.negative_button);
		assertEquals(0.3f, d.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(30, bar.getProgress());
		assertEquals(0.3f, pref.getFloat("brightness_value", -1), 0.001f);

		// Freshly opened settings and home screens both take their window brightness from the
		// stored value.
		assertEquals(0.3f, open().getWindow().getAttributes().screenBrightness, 0.001f);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(0.3f, home.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	private static File image(File dir, String name, long size) throws Exception {
		// Writes a 2000 × 1500 PNG and then sets the file length to size, which truncates it or
		// pads it with zero bytes, so any size check sees exactly size bytes whatever the encoded
		// length; PNG ignores the quality argument.
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
		out.close();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(size);
		raf.close();
		return f;
	}

	/** Taps the entry, then picks the image in the gallery the entry opened. */
	private static void pick(SettingsActivity a, String key, Uri uri) throws Exception {
		tap(a, key);
		// The started intent carries the real request in EXTRA_INTENT, as a chooser does; the test
		// checks that request asks for images.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		Intent get = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Polls up to 500 times at 20 ms apart, about 10 seconds, while the latest dialog is still
		// showing, idling each time so the background result posted to the main looper is
		// delivered.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@Test
	public void wallpaperAndBackgroundFromGallery() throws Exception {
		Uri images = Uri.parse("content://standin.gallery/images");
		// Rows inserted through this provider keep their DATA column, which carries the file path
		// the activity is expected to read.
		Robolectric.setupContentProvider(GalleryProvider.class, "standin.gallery");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		Uri[] uri = new Uri[4];
		String[] names = { "a.webp", "big.png", "good.png", "b.jpg" };
		long max = 7990272L;
		// uri[1] is one byte over max and is refused, while uri[2] at exactly max is accepted, so
		// the limit is inclusive.
		long[] sizes = { 100, max + 1, max, 50000 };
		for (int i = 0; i < 4; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, image(dir, names[i], sizes[i]).getPath());
			uri[i] = RuntimeEnvironment.getApplication().getContentResolver().insert(images, v);
		}
		SettingsActivity a = open();
		pick(a, "set_wallpaper", uri[0]);
		// a.webp is only 100 bytes, so it is refused for its type and not for its size.
		assertEquals("Unsupported file type", ShadowToast.getTextOfLatestToast());
		pick(a, "set_wallpaper", uri[1]);
		assertEquals("The file is too large", ShadowToast.getTextOfLatestToast());

		File wall = new File(WallpaperHelper.getFullSavedPath(WallpaperHelper.SCALED_WALLPAPER));
		File back = new File(WallpaperHelper.getFullSavedPath(WallpaperHelper.SCALED_BACKGROUND));
		assertFalse(wall.exists());
		pick(a, "set_wallpaper", uri[2]);
		Bitmap saved = BitmapFactory.decodeFile(wall.getPath());
		// Both sides are divided by the same factor: 1500 / 6 = 250 and 2000 / 6 = 333.3, kept as
		// 333, so the aspect ratio is preserved.
		assertEquals(333, saved.getWidth());
		assertEquals(250, saved.getHeight());
		// The picked file's own path is remembered under wallpaper_path_old, and setting the
		// wallpaper does not write the background file.
		assertEquals(new File(dir, "good.png").getPath(), pref.getString("wallpaper_path_old", null));
		assertFalse(back.exists());

		// The key is spelled backgroud_image in the preference screen, and a pick under it fills
		// background_path_old.
		pick(a, "backgroud_image", uri[3]);
		assertTrue(back.exists());
		assertEquals(new File(dir, "b.jpg").getPath(), pref.getString("background_path_old", null));

		assertTrue(wall.delete());
		// Picking the path already stored under wallpaper_path_old shows no new dialog and writes
		// nothing, even though the saved file was deleted.
		int shown = ShadowDialog.getShownDialogs().size();
		pick(a, "set_wallpaper", uri[2]);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertFalse(wall.exists());

		// cancelling "Preparing image" saves nothing
		tap(a, "set_wallpaper");
		// The result is delivered directly, and the Preparing image dialog it raises is cancelled
		// before the resize can finish.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri[3]));
		dialog().cancel();
		CountDownLatch resized = new CountDownLatch(1);
		// AsyncTask.execute queues onto the serial executor, so the latch opens only after tasks
		// queued there earlier have run; idling afterwards then delivers anything they posted.
		AsyncTask.execute(resized::countDown);
		assertTrue(resized.await(20, TimeUnit.SECONDS));
		idle();
		assertFalse(wall.exists());
		assertEquals(new File(dir, "good.png").getPath(), pref.getString("wallpaper_path_old", null));

		// a document provider's answer has no file path column: the Uri's path is tried instead
		Robolectric.setupContentProvider(DocumentProvider.class, "standin.documents");
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, new File(dir, "good.png").getPath());
		// The only check is that the screen stays open when the path cannot be read from the
		// cursor.
		pick(a, "set_wallpaper", RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://standin.documents/images"), v));
		assertFalse(a.isFinishing());
	}

	/** A document provider: its rows carry a display name but no file path. */
	public static class DocumentProvider extends GalleryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Whatever the query, this returns an empty cursor whose single column is
			// DISPLAY_NAME; insert is inherited from GalleryProvider.
			return new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
		}
	}

	@Test
	public void dockAliasDisabledWithoutDockAndLicenceShowsText() {
		SettingsActivity a = open();
		// The audio name entry starts disabled, so tapping it must open no dialog; assertNull
		// relies on no dialog having been shown yet in this test.
		assertFalse(a.findPreference("pref_audio_name").isEnabled());
		tap(a, "pref_audio_name");
		assertNull(ShadowDialog.getLatestDialog());

		tap(a, "pref_licence");
		Dialog d = dialog();
		assertEquals("Licence", ((TextView) d.findViewById(R.id.title1)).getText().toString());
		assertEquals(a.getString(R.string.licence_text), ((TextView) d.findViewById(R.id.lbl_license)).getText().toString());
	}

	@Test
	public void clearDataCancelKeepsOkClearsAndRelaunches() {
		// Two unrelated keys are seeded so the test can see that clearing removes everything, not
		// just one setting.
		pref.edit().putString("pref_theme", "1").putFloat("brightness_value", 0.4f).commit();
		SettingsActivity a = open();
		tap(a, "pref_clear_data");
		click(dialog(), R.id.negative_button);
		assertEquals(0.4f, pref.getFloat("brightness_value", -1), 0.001f);
		assertFalse(a.isFinishing());

		tap(a, "pref_clear_data");
		click(dialog(), R.id.positive_button);
		assertFalse(pref.contains("brightness_value"));
		assertFalse(pref.contains("pref_theme"));
		assertEquals("Data cleared", ShadowToast.getTextOfLatestToast());
		// After OK the screen finishes and starts a new SettingsActivity; building that activity
		// from the intent shows the relaunch can set up.
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(SettingsActivity.class, next).setup().get().getListView());
	}

	@Test
	public void standbyListShowsStoredAndStoresPick() {
		pref.edit().putString("pref_wallpaper_wait_time", "5").commit();
		SettingsActivity a = open();
		tap(a, "pref_wallpaper_wait_time");
		Dialog d = dialog();
		ListView lv = (ListView) d.findViewById(R.id.dlg_standby_listview);
		// The stored value 5 puts the check mark on row 1 of the four rows; picking row 3 stores
		// 30, closes the dialog and keeps the screen open.
		assertEquals(4, lv.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, lv.getChildAt(i).findViewById(R.id.image_standby).getVisibility());
		}
		pickRow(d, R.id.dlg_standby_listview, 3);
		assertEquals("30", pref.getString("pref_wallpaper_wait_time", null));
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());

		// a row view scrolled out is reused for another position: the check follows the pick
		View checked = lv.getChildAt(3), unchecked = lv.getChildAt(1);
		// Handing a row view in as the recycled view for another position must reset the mark for
		// that position instead of keeping the view's old state.
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(1, checked, lv).findViewById(R.id.image_standby).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(3, unchecked, lv).findViewById(R.id.image_standby).getVisibility());
	}

	private static int windowBackground(Activity a) {
		// Resolves the current theme's windowBackground with references followed and returns the
		// resource it points at, so two themes can be told apart by id.
		TypedValue tv = new TypedValue();
		a.getTheme().resolveAttribute(android.R.attr.windowBackground, tv, true);
		return tv.resourceId;
	}

	@Test
	public void themePickRestartsHomeInThatTheme() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home starts on the brown background, the theme tied to the first row of the theme
		// dialog.
		assertEquals(R.color.brown_background, windowBackground(home));
		RoboMenu menu = new RoboMenu(home);
		// The options menu is created and prepared before an item is selected, in the order the
		// framework uses.
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_settings));
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		// Settings is built from the intent home started for a result, so its result can be handed
		// back to home below.
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
		idle();

		tap(a, "pref_theme");
		Dialog d = dialog();
		ListView lv = (ListView) d.findViewById(R.id.dlg_standby_listview);
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.image_standby).getVisibility());
		assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.image_standby).getVisibility());
		pickRow(d, R.id.dlg_standby_listview, 1);
		assertEquals("2", pref.getString("pref_theme", null));
		// Picking row 1 stores 2, and settings finishes with RESULT_OK and a Theme flag so that
		// home knows to restart.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertTrue(result.getBooleanExtra("Theme", false));

		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
		// On that result home finishes and starts a new instance of itself, which then builds with
		// the white background.
		assertTrue(home.isFinishing());
		Intent restart = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
		HomeActivity white = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
		assertEquals(R.color.white_background, windowBackground(white));
		CirclePageIndicator dots = (CirclePageIndicator) white.findViewById(R.id.indicator);
		float background = Color.luminance(white.getResources().getColor(R.color.white_background));
		for (int dot : new int[] { dots.getFillColor(), dots.getPageColor() }) {
			assertEquals(255, Color.alpha(dot));
			// Each indicator dot must be fully opaque and differ in luminance from the white
			// background by more than 0.3, so the dots stay visible.
			assertTrue(Math.abs(Color.luminance(dot) - background) > 0.3f);
		}
		assertNotEquals(dots.getFillColor(), dots.getPageColor());
		assertNotNull(white.findViewById(R.id.pager));
		RoboMenu whiteMenu = new RoboMenu(white);
		white.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, whiteMenu);
		for (int item : new int[] { R.id.menu_connect, R.id.menu_settings }) {
			assertNotNull(whiteMenu.findItem(item).getIcon());
		}
	}

	@Test
	public void musicOnOpensAudioDialogAndCancelUnchecks() {
		SettingsActivity a = open();
		CheckBoxPreference music = (CheckBoxPreference) a.findPreference("pref_music_on");
		tap(a, "pref_music_on");
		Dialog d = dialog();
		// The value is stored as true as soon as the box is ticked, before the dialog is
		// confirmed.
		assertTrue(pref.getBoolean("pref_music_on", false));
		click(d, R.id.positive_button);
		assertFalse(d.isShowing());
		assertTrue(music.isChecked());

		tap(a, "pref_music_on");
		// Unticking stores false and shows no dialog.
		assertFalse(pref.getBoolean("pref_music_on", true));
		assertFalse(d.isShowing());

		tap(a, "pref_music_on");
		assertTrue(d.isShowing());
		// Backing out of the dialog counts as a cancel: both the stored value and the checkbox go
		// back to false.
		d.onBackPressed();
		idle();
		assertFalse(d.isShowing());
		assertFalse(pref.getBoolean("pref_music_on", true));
		assertFalse(music.isChecked());
	}

	@Test
	public void checkboxesStoreTheirState() {
		SettingsActivity a = open();
		String[] keys = { "pref_wallpaper", "pref_battery", "pref_temp_scale", "pref_auto_launch" };
		boolean[] before = { false, true, true, true };
		for (int k = 0; k < keys.length; k++) {
			// Each key is read with the opposite fallback, so a missing default also fails; the
			// expected defaults are false, true, true, true.
			assertEquals(before[k], pref.getBoolean(keys[k], !before[k]));
			// Clicks the checkbox inside the row rather than the row, and expects the stored value
			// and the preference to flip together.
			row(a, keys[k]).findViewById(android.R.id.checkbox).performClick();
			assertEquals(!before[k], pref.getBoolean(keys[k], before[k]));
			assertEquals(!before[k], ((CheckBoxPreference) a.findPreference(keys[k])).isChecked());
		}
	}

	@Test
	public void languagePickRelaunchesInThatLanguage() {
		SettingsActivity a = open();
		tap(a, "pref_lang_names");
		AlertDialog d = (AlertDialog) dialog();
		// A null view is passed at position 1; the list's click listener is expected to use the
		// position only.
		d.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals("de", pref.getString("pref_lang_names", null));
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		SettingsActivity de = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		// The relaunched screen's configuration carries the picked language.
		assertEquals("de", de.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void upIdleAndCloseBroadcastCloseTheScreen() {
		SettingsActivity a = open();
		// The home (up) item finishes the screen.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(a.isFinishing());

		a = open();
		shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
		long t = SystemClock.uptimeMillis();
		// After 15 s idle a touch comes in; the screen is still open 15 s after the touch and
		// closed 6 s later.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		assertTrue(a.isFinishing());

		a = open();
		// The app-wide close broadcast finishes any open settings screen once the looper delivers
		// it.
		a.sendBroadcast(new Intent(DockingAudioApplication.INTENT_CLOSE_APP));
		idle();
		assertTrue(a.isFinishing());
	}
}
