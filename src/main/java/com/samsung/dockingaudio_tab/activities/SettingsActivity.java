/*
 * Settings screen that builds its preference list from XML resources, answers taps on preference
 * rows by opening dialogs, a location screen or an image picker, and writes the results to the
 * default shared preferences. A picked image goes from onActivityResult, which checks its type and
 * size, to ResizeAndSaveImage, which shows a progress dialog, scales the image off the UI thread
 * and saves it, then records the source path so the same image is not processed again. actionKey,
 * set when the picker opens, tells both steps whether the image is the wallpaper or the
 * background. On non-xlarge screens an inactivity timer, restarted on each touch release, closes
 * the screen after 20 seconds; a close-app broadcast also finishes it.
 */
package com.samsung.dockingaudio_tab.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.samsung.dockingaudio_tab.BluetoothHelper;
import com.samsung.dockingaudio_tab.DockingAudioApplication;
import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.WallpaperHelper;
import com.samsung.dockingaudio_tab.dialog.CustomAlertDialog;
import com.samsung.dockingaudio_tab.dialog.CustomAudioDialog;
import com.samsung.dockingaudio_tab.dialog.CustomBrightnessDialog;
import com.samsung.dockingaudio_tab.dialog.CustomLicenseDialog;
import com.samsung.dockingaudio_tab.dialog.CustomListDialog;
import com.samsung.dockingaudio_tab.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that shows shared preferences
 * 
 */

public class SettingsActivity extends SherlockPreferenceActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Limit in bytes, compared with File.length() of the picked image; a larger file is rejected
	 * with a toast.
	 */
	private static final long MAX_IMAGE_SIZE = 7990272L;
	/**
	 * Request code passed by showGallery; onActivityResult branches on resultCode, not on this
	 * code.
	 */
	private static final int PICK_FROM_FILE = 2;
	/**
	 * Ids passed to showDialog; each selects one case of the switch in onCreateDialog.
	 */
	private static final int DIALOG_BRIGHTNESS = 1;
	private static final int DIALOG_WALLPAPER = 2;
	private static final int DIALOG_LICENCE = 3;
	private static final int DIALOG_NAME = 4;
	private static final int DIALOG_CLEAR = 5;
	private static final int DIALOG_STANDBY = 6;
	private static final int DIALOG_THEME = 7;
	private static final int DIALOG_AUDIO = 8;
	private static final String PREF_LANG_NAMES = "pref_lang_names";
	/**
	 * Values stored in actionKey; they choose between the wallpaper_path_old and
	 * background_path_old keys and between the two saved files.
	 */
	private static final int WALLPAPER = 2;
	private static final int BACKGROUND = 1;

	/**
	 * Set when the progress dialog is cancelled, so onPostExecute drops the scaled bitmap; reset
	 * to false before each new resize task starts.
	 */
	private boolean isCancelClicked = false;

	private EditText mNameText;

	/**
	 * Bluetooth address of the connected dock, filled by getAlias; the dock's name is stored under
	 * this address as the preference key.
	 */
	private String mDeviceAddress;
	private Dialog location_dlg;
	private SharedPreferences pref;
	public static final String APP_PREFERENCE_NAME = "AudioDock_Preferences";
	public static final String APP_PREFERENCE_CLOCK = "Preference_clock";

	private CheckBoxPreference audioCheck;

	private Uri mImageCaptureUri;
	/**
	 * Path of the last accepted image; onPostExecute stores it as the old path after saving, so it
	 * must not change while a resize runs.
	 */
	private String imagePath = "";
	private int actionKey;
	/**
	 * Theme value read when the theme dialog is created; compared on dismiss to detect a change.
	 */
	private String mOldTheme;

	private BroadcastReceiver mReceiver;
	/**
	 * The what code of the delayed finish message; removeMessages uses it to cancel the pending
	 * one before a new one is posted.
	 */
	private static final int SWITCH_MESSAGE_ID = 12334231;

	/**
	 * Any message delivered here finishes the activity; delaySwitching is the only code that posts
	 * to it.
	 */
	private Handler mSwitchToHome = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate. The brown theme is used for value "1",
		// which is also the default when unset, and always on xlarge screens.
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean xlarge = getResources().getBoolean(R.bool.screen_xlarge);
		if (pref.getString("pref_theme", "1").equals("1") || xlarge) {
			super.setTheme(R.style.Theme_Brown);
		}
		super.onCreate(savedInstanceState);
		// Applies the debug-selected locale, when enabled, before the preference XML is inflated,
		// so its strings use that locale.
		SettingsActivity.setLocale(this);
		addPreferencesFromResource(R.xml.main_pref);
		if (this.getResources().getBoolean(R.bool.debug_language_menu_selection)) {
			addPreferencesFromResource(R.xml.lang_pref_debug);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SettingsActivity.this.finish();
			}
		};
		// Unregistered in onDestroy.
		registerReceiver(mReceiver, new IntentFilter(DockingAudioApplication.INTENT_CLOSE_APP));
		// Starts the inactivity countdown as soon as the screen opens.
		delaySwitching();
		audioCheck = (CheckBoxPreference) getPreferenceManager().findPreference("pref_music_on");
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if (key.equals("set_wallpaper")) {
			actionKey = WALLPAPER;
			showGallery();
		} else if (key.equals("backgroud_image")) {
			actionKey = BACKGROUND;
			showGallery();
		} else if (key.equals("brightness")) {
			showDialog(DIALOG_BRIGHTNESS);
		} else if (key.equals("pref_location")) {
			Intent intent = new Intent(this, LocationActivity.class);
			startActivity(intent);
		} else if (key.equals("pref_audio_name")) {
			showDialog(DIALOG_NAME);
		} else if (key.equals("pref_licence")) {
			showDialog(DIALOG_LICENCE);
		} else if (key.equals("pref_clear_data")) {
			showDialog(DIALOG_CLEAR);
		} else if (key.equals("pref_temp_scale")) {
			// Sets the temperature-scale flag to true on every tap.
			final SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("pref_temp_scale", true);
			editor.commit();
		} else if (key.equals("pref_wallpaper_wait_time")) {
			showDialog(DIALOG_STANDBY);
		} else if (key.equals("pref_theme")) {
			showDialog(DIALOG_THEME);
		} else if (key.equals("pref_music_on")) {
			// The checkbox has already toggled and stored its value when this runs, so the audio
			// dialog opens only when music was just switched on.
			boolean isEnabled = pref.getBoolean("pref_music_on", false);
			if (isEnabled) {
				showDialog(DIALOG_AUDIO);
			}
		}
		return true;
	}

	private void showGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		// The picked image comes back in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		float brightness = pref.getFloat("brightness_value", 0.5F);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.screenBrightness = brightness;
			window.setAttributes(params);
			Preference prefAudioName = findPreference("pref_audio_name");
			prefAudioName.setEnabled(BluetoothHelper.isAlreadyConnectedToAudioDock());
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Accepts a picked image only if its content type maps to an extension matched by the regex.
	 * For example, image/png gives png and passes, while an unknown type gives null and a toast.
	 * The file path comes from MediaStore or falls back to the Uri path, and its length must not
	 * exceed MAX_IMAGE_SIZE. A path equal to the stored old path for the current actionKey starts
	 * no task.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			mImageCaptureUri = data.getData();
			if (mImageCaptureUri != null) {
				ContentResolver contentResolver = getContentResolver();
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String type = mime.getExtensionFromMimeType(contentResolver.getType(mImageCaptureUri));
				if (type == null) {
					String msg = getResources().getString(R.string.msg_unsupportable_file_type);
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				} else {
					Pattern regexp = Pattern.compile("^(jpg|png|gif|bmp|jpeg|JPG|PNG|GIF|BMP|JPEG)$");
					Matcher matcher = regexp.matcher(type);
					if (!matcher.matches()) {
						String msg = getResources().getString(R.string.msg_unsupportable_file_type);
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					} else {
						imagePath = getRealPathFromURI(mImageCaptureUri);
						if (imagePath == null) {
							imagePath = mImageCaptureUri.getPath();

						}
						if (imagePath != null) {
							File imageFile = new File(imagePath);
							long imageSize = imageFile.length();
							Log.d("Selected image size: " + imageSize);
							if (imageSize > MAX_IMAGE_SIZE) {
								String msg = getResources().getString(R.string.msg_file_too_large);
								Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
							} else {
								// Clears a cancel left over from an earlier resize, so this result
								// is not discarded.
								isCancelClicked = false;
								String old_path;
								switch (actionKey) {
								case WALLPAPER:
									old_path = pref.getString("wallpaper_path_old", "");
									if (!imagePath.equals(old_path)) {
										new ResizeAndSaveImage().execute(imagePath);
									}
									break;
								case BACKGROUND:
									String old_path_b = pref.getString("background_path_old", "");
									if (!imagePath.equals(old_path_b)) {
										new ResizeAndSaveImage().execute(imagePath);
									}
									break;
								default:
									break;
								}
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Queries the DATA column for the image Uri; managedQuery ties the cursor to this activity's
	 * lifecycle. Returns null when the cursor is null, the column is absent or there is no first
	 * row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, projection, null, null, null);
		if (cursor != null) {
			// A provider without the column (a document or cloud one) or without a row gives null.
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (id) {
		case DIALOG_BRIGHTNESS:
			CustomBrightnessDialog dialog_brightness = new CustomBrightnessDialog(this);
			dialog = dialog_brightness;
			dialog_brightness.setTitle(R.string.title_brightness);
			dialog_brightness.setCancelable(true);
			break;
		case DIALOG_WALLPAPER:
			View view = inflater.inflate(R.layout.dialog_wallp, null, false);
			AlertDialog alert_dialog = new AlertDialog.Builder(this).setView(view).setTitle("Preparing image")
					.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Tells onPostExecute to discard the scaled bitmap instead of saving
							// it.
							isCancelClicked = true;
						}
					}).create();
			dialog = alert_dialog;
			break;
		case DIALOG_LICENCE:
			CustomLicenseDialog dialog_license = new CustomLicenseDialog(this);
			dialog_license.setTitle(R.string.licence);
			dialog_license.setCancelable(true);
			dialog = dialog_license;
			break;
		case DIALOG_NAME:
			View view_name = inflater.inflate(R.layout.dialog_name, null, false);
			mNameText = (EditText) view_name.findViewById(R.id.text_name);
			// With no connected dock, getAlias shows a toast and the field starts empty.
			mNameText.setText(getAlias());
			AlertDialog alert_name = new AlertDialog.Builder(this).setTitle(R.string.title_name).setCancelable(true)
					.setView(view_name).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = pref.edit();
							// Stores the name under the dock address recorded by the most recent
							// getAlias call.
							editor.putString(mDeviceAddress, mNameText.getText().toString());
							editor.commit();
						}
					}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Restores the stored name, so the reused dialog shows it the next
							// time it opens.
							mNameText.setText(getAlias());
						}
					}).create();
			dialog = alert_name;
			break;
		case DIALOG_CLEAR:
			CustomAlertDialog dialog_clear = new CustomAlertDialog(this);
			dialog_clear.setTitle(R.string.dlg_clear_data);
			dialog_clear.setCancelable(true);
			dialog_clear.setMessage(R.string.msg_data_clear);
			dialog_clear.setNegativeButton(R.string.btn_cancel, null);
			dialog_clear.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wipes every default preference, then restarts the screen so it shows the
					// defaults.
					pref.edit().clear().commit();
					Toast.makeText(getApplicationContext(), "Data cleared", Toast.LENGTH_SHORT).show();
					relaunch();
				}
			});
			dialog = dialog_clear;
			break;
		case DIALOG_STANDBY:
			String names[] = getResources().getStringArray(R.array.wallpaper_wait_time_names);
			String values[] = getResources().getStringArray(R.array.wallpaper_wait_time_values);
			dialog = new CustomListDialog(this, names, values, "pref_wallpaper_wait_time");
			break;
		case DIALOG_THEME:
			String theme_names[] = getResources().getStringArray(R.array.theme_names);
			String theme_values[] = getResources().getStringArray(R.array.theme_values);
			mOldTheme = pref.getString("pref_theme", "1");
			CustomListDialog dialog_theme = new CustomListDialog(this, theme_names, theme_values, "pref_theme");
			dialog_theme.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					String theme = pref.getString("pref_theme", "1");
					// A changed theme finishes with RESULT_OK and a Theme extra, because the theme
					// is applied only in onCreate.
					if (!theme.equals(mOldTheme)) {
						Intent intent = new Intent();
						intent.putExtra("Theme", true);
						SettingsActivity.this.setResult(RESULT_OK, intent);
						SettingsActivity.this.finish();
					}
				}
			});
			dialog = dialog_theme;
			break;
		case DIALOG_AUDIO:
			CustomAudioDialog dialog_audio = new CustomAudioDialog(this);
			dialog_audio.setTitle(R.string.play_music);
			dialog_audio.setCancelable(true);
			dialog_audio.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the audio dialog turns music back off, both in storage and on the
					// visible checkbox.
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("pref_music_on", false);
					edit.commit();
					if (audioCheck != null) {
						audioCheck.setChecked(false);
					}
				}
			});
			dialog = dialog_audio;
			break;
		}
		return dialog;
	}

	/**
	 * Restarts this activity with its own intent and no animation, so onCreate reads the theme,
	 * locale and preferences again.
	 */
	private void relaunch() {
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home arrow closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A change of the debug language restarts the screen so setLocale can apply it.
		if (PREF_LANG_NAMES.equals(key)) {
			relaunch();
		}
	}

	/**
	 * Returns the stored name for the connected dock, or an empty string if none was saved, and
	 * records the dock's address in mDeviceAddress. With no connected dock it shows a toast and
	 * returns null.
	 */
	private CharSequence getAlias() {
		BluetoothDevice device = BluetoothHelper.getAlreadyConnectedDevice();
		if (device == null) {
			Toast.makeText(this, "Device isn't connected", Toast.LENGTH_SHORT).show();
			return null;
		} else {
			mDeviceAddress = device.getAddress();
			return pref.getString(mDeviceAddress, "");
		}
	}

	/**
	 * Acts only when the debug language menu is enabled. A two-letter code such as "en" gives a
	 * language-only locale. Otherwise characters 0–1 are the language and 3–4 the country, so
	 * "fr_CA" gives fr and CA. The locale becomes the default and updates the resources of ctx.
	 */
	public static void setLocale(Context ctx) {
		boolean isDebugLanguageMenuEnabled = ctx.getResources().getBoolean(R.bool.debug_language_menu_selection);
		if (isDebugLanguageMenuEnabled) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
			if (preferences != null) {
				Locale locale;
				String lang_name = preferences.getString(PREF_LANG_NAMES, "en");
				if (lang_name.length() == 2) {
					locale = new Locale(lang_name);
				} else {
					locale = new Locale(lang_name.substring(0, 2), lang_name.substring(3, 5));
				}
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				ctx.getResources().updateConfiguration(config, null);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			delaySwitching();
		}
		return false;
	}

	private void delaySwitching() {
		// xlarge screens never time out. Otherwise any pending finish is removed and a new one is
		// posted 20 seconds ahead.
		if (!getResources().getBoolean(R.bool.screen_xlarge)) {
			mSwitchToHome.removeMessages(SWITCH_MESSAGE_ID);
			Message msg = new Message();
			msg.what = SWITCH_MESSAGE_ID;
			mSwitchToHome.sendMessageDelayed(msg, 20000L);
		}
	}

	/**
	 * Shows the progress dialog, scales the image through WallpaperHelper off the UI thread, then
	 * saves it to the slot chosen by actionKey. actionKey and imagePath are read from the activity
	 * while the task runs and when it ends; they are not captured when it starts.
	 */
	private class ResizeAndSaveImage extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_WALLPAPER);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String path = "";
			if (params.length > 0) {
				path = params[0];
			}
			String old_path = "";
			switch (actionKey) {
			case WALLPAPER:
				old_path = pref.getString("wallpaper_path_old", "");
				break;
			case BACKGROUND:
				old_path = pref.getString("background_path_old", "");
				break;
			default:
				break;
			}
			// Returns null without scaling when the path equals the stored old path for the
			// current slot.
			return path.equals(old_path) ? null : WallpaperHelper.prepareWallpaper(getApplicationContext(), path);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The progress dialog is closed whether or not the user cancelled.
			dismissDialog(DIALOG_WALLPAPER);
			if (!isCancelClicked) {
				if (result != null) {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = pref.edit();
					switch (actionKey) {
					case BACKGROUND:
						String saved_b = WallpaperHelper.getFullSavedPath(WallpaperHelper.SCALED_BACKGROUND);
						// The old path is recorded only after a successful save, so after a failed
						// save the same image can be picked again.
						if (WallpaperHelper.saveToTempFile(result, saved_b)) {
							editor.putString("background_path_old", imagePath);
							editor.commit();
						}
						break;
					case WALLPAPER:
						String saved = WallpaperHelper.getFullSavedPath(WallpaperHelper.SCALED_WALLPAPER);
						if (WallpaperHelper.saveToTempFile(result, saved)) {
							editor.putString("wallpaper_path_old", imagePath);
							editor.commit();
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
