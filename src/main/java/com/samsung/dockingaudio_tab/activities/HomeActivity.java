/*
 * Runs the main dock screen: it applies theme and display preferences, shows a pager of home
 * fragments, and keeps the action bar in step with the Bluetooth audio-dock connection. A receiver
 * registered in onCreate and removed in onDestroy turns sink-state, connection success/failure and
 * close-app broadcasts into UI updates. Those updates set the shared menuState and call
 * invalidateOptionsMenu, and onCreateOptionsMenu rebuilds the items from it. Two handlers hold
 * timed work: one opens the wallpaper screen after an idle period that every touch-up restarts,
 * the other flips the pager between pages 0 and 1 every 20 seconds. Connecting starts
 * LaunchAppService, and onDestroy stops it.
 */
package com.samsung.dockingaudio_tab.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.samsung.dockingaudio_tab.BluetoothHelper;
import com.samsung.dockingaudio_tab.DockingAudioApplication;
import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.adapters.HomeFragmentsAdapter;
import com.samsung.dockingaudio_tab.autolaunch.LaunchAppService;
import com.samsung.dockingaudio_tab.dialog.CustomAlertDialog;
import com.samsung.dockingaudio_tab.notification.NotificationHelper;
import com.samsung.dockingaudio_tab.util.Log;
import com.samsung.dockingaudio_tab.util.ResourceHelper;
import com.viewpagerindicator.CirclePageIndicator;

public class HomeActivity extends SherlockFragmentActivity {
	/**
	 * Read only by onCreateOptionsMenu; HIDE_ALL leaves out both connect and disconnect items, so
	 * only settings (and the debug wallpaper item) remain.
	 */
	MenuState menuState = MenuState.SHOW_CONNECT;
	enum MenuState {
		HIDE_ALL,
		SHOW_CONNECT,
		SHOW_DISCONNECT
	}
	
	/**
	 * Id passed to showDialog/dismissDialog; onCreateDialog builds the retry dialog for it.
	 */
	private static final int DIALOG_CONNECTION_RETRY_ID = 1;

	private PowerManager.WakeLock mWakeLock;
	private ViewPager mPager;
	private HomeFragmentsAdapter mPageAdapter;
	private SharedPreferences pref;
	private CustomAlertDialog dialogRetryConnection;

	// Preferences
	private String mTheme;
	private int mDelayWall;
	/**
	 * Request code that onActivityResult matches to detect a return from SettingsActivity.
	 */
	private static final int REQUEST_THEME = 12332;
	/**
	 * Used as the message "what" by both handlers; removeMessages on one handler clears only that
	 * handler's own queued messages.
	 */
	@SuppressWarnings("unused")

	private static final int WALLPAPER_DELAY_ID = 1234;

	/**
	 * Any message it receives opens WallpaperActivity; delayWallpaper is the only sender.
	 */
	private Handler mRunWallpaper = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			showWallpaper();
		}
	};

	/**
	 * Flips between pages 0 and 1 and reschedules itself through delaySwitch, so once started it
	 * keeps alternating every 20 seconds.
	 */
	private Handler mSwitchItems = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (mPager.getCurrentItem() == 0){
				mPager.setCurrentItem(1,true);
				delaySwitch();
			}
			else{
				mPager.setCurrentItem(0,true);
				delaySwitch();
				
			}
		}
	};

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if(BluetoothHelper.ACTION_SINK_STATE_CHANGED.equals(action) ){
				Log.d("Recieved ACTION_SINK_STATE_CHANGED");
				// Defaults to 0 when the extra is missing.
				int state = intent.getIntExtra(BluetoothHelper.EXTRA_SINK_STATE, 0);
				
				// Any state value other than DISCONNECTED and DISCONNECTING is ignored here.
				if (state == BluetoothHelper.SINK_STATE_DISCONNECTED) {
					Log.d("Recieved ACTION_SINK_STATE_DISCONNECTED");
					uiAccordingToConnectionState();
				} else if (state == BluetoothHelper.SINK_STATE_DISCONNECTING) {
					Log.d("Recieved SINK_STATE_DISCONNECTING");
					uiConnectionInProgress();
				}
			} else if (LaunchAppService.ACTION_CONNECTION_SUCCESSFUL.equals(action)) {
				// Send notification
				BluetoothDevice dev = BluetoothHelper.getAlreadyConnectedDevice();
				// getAlreadyConnectedDevice can return null; a notification is sent only when a
				// device is present.
				if (dev != null) {
					NotificationHelper.sendNotification(getApplicationContext(), dev.getName());
				}
				
				Log.d("Recieved ACTION_CONNECTION_SUCCESSFUL");
				uiConnectionSuccessful();
			} else if (LaunchAppService.ACTION_CONNECTION_FAILED.equals(action)) {
				uiConnectionFailed();
			} else if (DockingAudioApplication.INTENT_CLOSE_APP.equals(action)) {
				Log.d("HomeActivity finished because of INTENT_CLOSE_APP");
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView; it enables the indeterminate spinner that
		// showProgressBar turns on.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Read settings
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		String t = pref.getString("pref_theme", "1");
		Boolean xlarge = getResources().getBoolean(R.bool.screen_xlarge); 
		// An xlarge screen always gets the brown theme, whatever the preference says; any other
		// theme keeps the manifest's white one. mTheme is also the suffix for the drawable names
		// built in onCreateOptionsMenu. setTheme has to run before setContentView to take effect.
		if (t.equals("1") && !xlarge) {
			mTheme="_brown";
			super.setTheme(R.style.AppThemeBrown);
		} else if (xlarge) {
			mTheme="_brown";
			super.setTheme(R.style.AppThemeBrown);
		} else {
			mTheme="_white";
		}

		SettingsActivity.setLocale(this);

		// Content view
		setContentView(R.layout.home);
		// The spinner starts hidden; uiAccordingToConnectionState shows it again if a connection
		// is under way.
		setSupportProgressBarIndeterminateVisibility(false);

		// Handles the launch intent here; later intents to this instance arrive through
		// onNewIntent.
		handleIntent(getIntent());

		// Listen for disconnections
		IntentFilter filterSinkState = new IntentFilter(BluetoothHelper.ACTION_SINK_STATE_CHANGED);
		filterSinkState.addAction(DockingAudioApplication.INTENT_CLOSE_APP);
		
		IntentFilter filterConnFailed = new IntentFilter(LaunchAppService.ACTION_CONNECTION_FAILED);
		IntentFilter filterConnSuccess = new IntentFilter(LaunchAppService.ACTION_CONNECTION_SUCCESSFUL);
		
		// One receiver is registered under three filters; the single unregisterReceiver in
		// onDestroy removes all of these registrations.
		registerReceiver(mReceiver, filterSinkState);
		registerReceiver(mReceiver, filterConnFailed);
		registerReceiver(mReceiver, filterConnSuccess);
		
		// Pager
		mPager = (ViewPager) findViewById(R.id.pager);
		// The layout may have no pager; the indicator is looked up only when a pager exists.
		if (mPager != null) {
			mPageAdapter = new HomeFragmentsAdapter(getSupportFragmentManager());
			mPager.setAdapter(mPageAdapter);
			// Set the indicator
			CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is not stored with setIntent, so getIntent still returns the launch
		// intent.
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		// Refreshes connection UI only when KEY_START_FROM_SERVICE is true; a missing intent,
		// missing extras or a false flag do nothing.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				boolean isStartFromService = extras.getBoolean(LaunchAppService.KEY_START_FROM_SERVICE, false);
				if (isStartFromService) {
					Log.d("Started from service");
					uiAccordingToConnectionState();
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each finger lift restarts the idle countdown to the wallpaper screen.
		super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) 
		{
			delayWallpaper();
		}
		return false;
	}

	@Override
	public void onResume() {
		Log.d("Resumed");
		super.onResume();
		
		// Screen always on
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new wake lock is made on every resume and released in onPause, so each acquire is
		// paired with one release.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"Dock_Audio");
		mWakeLock.acquire();

		// Show connect/disconnect according to connection state
		uiAccordingToConnectionState();

		// Show/hide items according to settings
		uiAccordingToSettings();

		// Starts both timers whenever the screen comes back to the front.
		delayWallpaper();
		delaySwitch();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Screen always on
		mWakeLock.release();

		// Drops a pending wallpaper launch so it cannot open while this screen is in the
		// background.
		mRunWallpaper.removeMessages(WALLPAPER_DELAY_ID);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Send notification
		BluetoothDevice dev = BluetoothHelper.getAlreadyConnectedDevice();
		if (dev != null) {
			NotificationHelper.sendNotification(this, dev.getName());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mReceiver);
		
		// Stop service
		Intent serviceIntent = new Intent(this, LaunchAppService.class);
		Log.d("Destroying service LaunchAppService");
		stopService(serviceIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		if (menuState == MenuState.SHOW_CONNECT) {
			// Icon drawables are found by name plus the theme suffix, e.g. "title_disconnected" +
			// "_brown" gives "title_disconnected_brown". Both connection items are added disabled;
			// HIDE_ALL adds neither.
			menu.add(0, R.id.menu_connect, 0, R.string.menu_disconnect).setIcon(ResourceHelper.getDrawableIdByName("title_disconnected" + mTheme, this)).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else if (menuState == MenuState.SHOW_DISCONNECT) {
			menu.add(0, R.id.menu_disconnect, 0, R.string.menu_connect).setIcon(ResourceHelper.getDrawableIdByName("title_connected" + mTheme, this)).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		menu.add(0, R.id.menu_settings, 1, R.string.menu_settings).setIcon(ResourceHelper.getDrawableIdByName("title_setting_nor" + mTheme, this)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// The wallpaper item appears only when the debug resource flag is set.
		if (getResources().getBoolean(R.bool.debug_wallpaper_start_menu)) {
			menu.add(0, R.id.menu_wallpaper, 2, R.string.menu_wallpaper).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * Start Wallpaper Activity
	 */
	public void showWallpaper()
	{
		Log.d("Start Wallpaper activity...");
		Intent intent = new Intent(this, WallpaperActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
		case R.id.menu_settings:		
			Intent activityIntent = new Intent(this, SettingsActivity.class);
			// Started for a result so onActivityResult can restart this screen after a theme
			// change.
			startActivityForResult(activityIntent, REQUEST_THEME);
			break;

		case R.id.menu_connect:
			startConnection();
			break;
		case R.id.menu_disconnect:
			BluetoothDevice dev = BluetoothHelper.getAlreadyConnectedDevice();
			if (dev != null) {
				// A disconnect is requested only when a connected device is found.
				BluetoothHelper.disconnectFromAudioDock(dev);
			};
			break;

		case R.id.menu_wallpaper:
			showWallpaper();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Built once for its id and reused on later showDialog calls; the reference is kept so
		// dismissRetryConnectionDialog can check isShowing.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CONNECTION_RETRY_ID:
			CustomAlertDialog alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle(R.string.title_dialog_retry);
			alertDialog.setMessage(R.string.msg_connection_failed);
			alertDialog.setCancelable(true);
			alertDialog.setPositiveButton(R.string.btn_retry, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startConnection();
				}
			});
			alertDialog.setNegativeButton(R.string.btn_cancel, null);
			
			dialog = alertDialog;
			dialogRetryConnection = alertDialog;
			break;

		default:
			break;
		}
		return dialog;
	}

	/*
	 * Show/Hide items according to settings
	 */
	private void uiAccordingToSettings()
	{
		// Show/hide battery
		boolean isBatteryEnabled = pref.getBoolean("pref_battery", getResources().getBoolean(R.bool.default_pref_battery));
		// When no preference is stored, the resource default decides.
		setViewVisible(R.id.lbl_battery, isBatteryEnabled);
		
		// Set screen brightness
		float brightness = pref.getFloat("brightness_value", -1);
		// The -1 default means no stored value and leaves window brightness alone; 0 or more
		// overrides it for this window only.
		if (brightness >= 0) {
			
			Window window = getWindow();
			if (window != null) {
				WindowManager.LayoutParams attrs = window.getAttributes();
				attrs.screenBrightness = brightness;
				window.setAttributes(attrs);
			}
		}
	}
	
	private void setViewVisible(int viewId, boolean visible) {
		View view = findViewById(viewId);
		if (view != null) {
			if (visible) {
				view.setVisibility(View.VISIBLE);
			} else {
				// GONE also frees the view's layout space; an id with no view is ignored.
				view.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * To Show wallpaper and switch items
	 */
	private void delayWallpaper()
	{
		String delay = pref.getString("pref_wallpaper_wait_time", getResources().getString(R.string.default_pref_delay));
		// The preference holds minutes as a string, e.g. "5" gives 5 × 60 × 1000 = 300000 ms.
		// Non-numeric text throws NumberFormatException, and values above 35791 minutes overflow
		// int.
		mDelayWall = Integer.parseInt(delay) * 60 * 1000;
		// Clearing first keeps at most one pending launch and also cancels it when the wallpaper
		// is disabled.
		mRunWallpaper.removeMessages(WALLPAPER_DELAY_ID);
		boolean isWallpaperEnabled = pref.getBoolean("pref_wallpaper", getResources().getBoolean(R.bool.default_pref_wallpaper_enable));
		if (isWallpaperEnabled) {
			Message m = new Message();
			m.what = WALLPAPER_DELAY_ID;
			mRunWallpaper.sendMessageDelayed(m, mDelayWall);
		}
	}
	
	private void delaySwitch()
	{
		// Autoswitch disabled for big displays
		if (!getResources().getBoolean(R.bool.screen_xlarge)) {
			// Clears any pending switch so repeated calls restart the 20000 ms delay instead of
			// stacking messages.
			mSwitchItems.removeMessages(WALLPAPER_DELAY_ID);
			
			Message m = new Message();
			m.what = WALLPAPER_DELAY_ID;
			mSwitchItems.sendMessageDelayed(m, 20000);
		}
	}

	private void startConnection() {
		// Progress UI goes first; the service reports back through ACTION_CONNECTION_SUCCESSFUL or
		// ACTION_CONNECTION_FAILED, handled by mReceiver.
		uiConnectionInProgress();
		
		Intent serviceIntent = new Intent(this, LaunchAppService.class);
		Log.d("Destroying service LaunchAppService");
		startService(serviceIntent);
	}
	
	private void uiAccordingToConnectionState() {
		// An ongoing connection takes priority; otherwise the spinner is hidden and the menu
		// follows whether a connected device exists.
		if (LaunchAppService.isConnectionInProgress()) {
			Log.d("Connection in progress");
			uiConnectionInProgress();
		} else {
			setSupportProgressBarIndeterminateVisibility(false);
			
			if (BluetoothHelper.getAlreadyConnectedDevice() == null) {
				menuState = MenuState.SHOW_CONNECT;
			} else {
				menuState = MenuState.SHOW_DISCONNECT;
			} 
			// Makes the framework call onCreateOptionsMenu again with the new menuState.
			invalidateOptionsMenu();
		}
	}

	/*
	 * Show progressbar and hide retry dialog
	 */
	private void uiConnectionInProgress() {
		// Removes both connect and disconnect items while a connection is running.
		menuState = MenuState.HIDE_ALL;
		invalidateOptionsMenu();
		
		Log.d("Showing connection progress");
		showProgressBar();
		dismissRetryConnectionDialog();
	}

	private void dismissRetryConnectionDialog() {
		// Stays null until the retry dialog is first created, so nothing is dismissed before then.
		if (dialogRetryConnection != null && dialogRetryConnection.isShowing()) {
			dismissDialog(DIALOG_CONNECTION_RETRY_ID);
		}
	}
	
	/*
	 * Show connect/disconnect according to connection state
	 */
	private void uiConnectionSuccessful() {
		uiAccordingToConnectionState();
		dismissRetryConnectionDialog();
	}
	
	/*
	 * Show dialog for retry connection
	 */
	private void uiConnectionFailed() {
		uiAccordingToConnectionState();
		// Refreshes the menu first, then shows the retry dialog, whose Retry button calls
		// startConnection again.
		showDialog(DIALOG_CONNECTION_RETRY_ID);
	}
	
	/*
	 * Show the progressBar
	 */
	private void showProgressBar()
	{
		// Sets progress to its end value before showing the indeterminate spinner.
		setSupportProgress(Window.PROGRESS_END);
		setSupportProgressBarIndeterminateVisibility(true);
	}

	/*
	 * Sets the theme and restart app
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_THEME)
		{
			if (resultCode == RESULT_OK)
			{
				// The flag defaults to true, so a RESULT_OK reply without it also restarts.
				boolean themeChanged = data.getBooleanExtra("Theme", true);
				if (themeChanged)
				{					
					Intent mIntent = new Intent(this, HomeActivity.class);
					Log.d("Restarting home activity");
					mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					Log.d("HomeActivity finished because of theme changing");
					// Restarting makes onCreate read pref_theme again, because setTheme only takes
					// effect before setContentView.
					finish();
					startActivity(mIntent);
				}
			}
		}
	}
}
