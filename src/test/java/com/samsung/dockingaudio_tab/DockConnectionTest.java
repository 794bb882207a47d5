/*
 * Drives the dock connection flow through broadcasts. Power connected makes a receiver start
 * LaunchAppService, which the test then runs itself. The service turns Bluetooth on, either reuses
 * a remembered dock or discovers one, pairs it when needed, and reports the result through
 * CONNECTION_SUCCESSFUL or CONNECTION_FAILED broadcasts after sink state changes. State shared
 * between steps lives in the default preferences, with the remembered address under
 * last-used-bt-address and aliases keyed by address, and in the music stream volume. Other tests
 * cover picking between two docks, power loss, volume restore and the connected notification.
 */
package com.samsung.dockingaudio_tab;

import static android.bluetooth.BluetoothProfile.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.samsung.dockingaudio_tab.activities.HomeActivity;
import com.samsung.dockingaudio_tab.activities.LocationActivity;
import com.samsung.dockingaudio_tab.activities.PickUpDeviceDialog;
import com.samsung.dockingaudio_tab.activities.SettingsActivity;
import com.samsung.dockingaudio_tab.activities.WallpaperActivity;
import com.samsung.dockingaudio_tab.autolaunch.LaunchAppService;
import com.samsung.dockingaudio_tab.notification.NotificationHelper;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DockConnectionTest {
	/**
	 * A1 serves as the dock in most tests; A2 is the second device.
	 */
	private static final String A1 = "00:11:22:33:44:01", A2 = "00:11:22:33:44:02";
	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);

	private void send(Intent intent) {
		// The main looper is idled after each broadcast, so receivers and the work they post have
		// run before the next assertion.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idle(int seconds) {
		// Advances the main looper clock, so delayed steps such as the ten-second search below
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The phone is put on the dock: the receiver starts the service, which the platform then runs. */
	private ServiceController<LaunchAppService> powerOn() {
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		// The receiver's start request is only recorded, so the test checks its target and then
		// runs the service with that same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LaunchAppService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and a start id of 1.
		return Robolectric.buildService(LaunchAppService.class, started).create().startCommand(0, 1);
	}

	private BluetoothDevice device(String address, String name, int bondState) {
		// Device name and bond state are set on the shadow, which is how the service will see
		// them.
		BluetoothDevice d = adapter.getRemoteDevice(address);
		shadowOf(d).setName(name);
		shadowOf(d).setBondState(bondState);
		return d;
	}

	private void found(BluetoothDevice d) {
		send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
	}

	private void bond(BluetoothDevice d, int state) {
		send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
	}

	private void sink(int prev, int state) {
		send(new Intent(BluetoothHelper.ACTION_SINK_STATE_CHANGED)
				.putExtra(BluetoothHelper.EXTRA_PREVIOUS_SINK_STATE, prev).putExtra(BluetoothHelper.EXTRA_SINK_STATE, state));
	}

	/**
	 * Scans every broadcast sent so far in the test, so a match may come from an earlier step of
	 * the same test.
	 */
	private boolean broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction())) return true;
		return false;
	}

	private String remembered() {
		// Null means no dock address is remembered.
		return prefs.getString("last-used-bt-address", null);
	}

	private int volume() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private void assertStarted(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void dockPowerOnConnectsTheOnlyDockInRange() {
		// The music volume starts at 5, so a raise to the maximum is observable.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		BluetoothDevice dock = device(A1, "[Samsung] Dock", BluetoothDevice.BOND_BONDED);
		powerOn();
		// With no address remembered, power on must turn Bluetooth on.
		assertTrue(adapter.isEnabled());
		// Reporting STATE_ON starts discovery.
		send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertTrue(adapter.isDiscovering());
		// A bonded device with a non-dock name is found first and must be ignored; the dock, found
		// second, is the one chosen.
		found(device(A2, "Phone", BluetoothDevice.BOND_BONDED));
		found(dock);
		// The service starts Home marked as launched from the service.
		Intent home = shadowOf(app).getNextStartedActivity();
		assertStarted(HomeActivity.class, home);
		assertTrue(home.getBooleanExtra(LaunchAppService.KEY_START_FROM_SERVICE, false));
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		// After ten seconds discovery has ended, and the chosen dock is being connected.
		idle(10);
		assertFalse(adapter.isDiscovering());
		// A sink going from connecting to connected counts as success: the volume goes to the
		// maximum and A1 is remembered.
		sink(STATE_CONNECTING, STATE_CONNECTED);
		assertTrue(broadcast(LaunchAppService.ACTION_CONNECTION_SUCCESSFUL));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume());
		assertEquals(A1, remembered());
	}

	@Test
	public void rememberedDockConnectsWithoutDiscoveryAndIsForgottenWhenItDrops() {
		device(A1, "[Samsung] Dock", BluetoothDevice.BOND_BONDED);
		prefs.edit().putString("last-used-bt-address", A1).commit();
		// Bluetooth is already on, so the service can go straight to the remembered dock.
		adapter.enable();
		ServiceController<LaunchAppService> first = powerOn();
		// Neither discovery nor a Home start happens before the sink reports connected.
		assertFalse(adapter.isDiscovering());
		assertNull(shadowOf(app).getNextStartedActivity());
		sink(STATE_CONNECTING, STATE_CONNECTED);
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra(LaunchAppService.KEY_START_FROM_SERVICE, false));
		assertTrue(broadcast(LaunchAppService.ACTION_CONNECTION_SUCCESSFUL));
		// The first service is destroyed so that the second power on runs a new instance.
		first.destroy();

		powerOn();
		// Connecting to disconnected on the remembered dock forgets the address and falls back to
		// discovery, without a failure broadcast yet.
		sink(STATE_CONNECTING, STATE_DISCONNECTED);
		assertNull(remembered());
		assertTrue(adapter.isDiscovering());
		assertFalse(broadcast(LaunchAppService.ACTION_CONNECTION_FAILED));
	}

	@Test
	public void noDockFoundOffersRetryAndAutoLaunchOffStartsNothing() {
		// Home is built first so that it is there to show the retry dialog.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		powerOn();
		send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// Bluetooth is on, but no device is found within ten seconds: the attempt fails, Bluetooth
		// is turned off again and a retry dialog is shown.
		idle(10);
		assertTrue(broadcast(LaunchAppService.ACTION_CONNECTION_FAILED));
		assertFalse(adapter.isEnabled());
		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		// Retry starts the service again and closes the dialog.
		retry.findViewById(R.id.positive_button).performClick();
		assertStarted(LaunchAppService.class, shadowOf(app).getNextStartedService());
		assertFalse(retry.isShowing());

		// With pref_auto_launch off, power connected starts no service at all.
		prefs.edit().putBoolean("pref_auto_launch", false).commit();
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void noBluetoothAdapterFailsTheAttemptWithAMessage() {
		// Without an adapter the attempt fails immediately, with a toast.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		powerOn();
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
		assertTrue(broadcast(LaunchAppService.ACTION_CONNECTION_FAILED));
	}

	@Test
	public void unbondedDockIsPairedFirstAndRefusedPairingFails() {
		BluetoothDevice dock = device(A1, "[Samsung] Dock", BluetoothDevice.BOND_NONE);
		// The shadow's createBond is made to succeed; the assertion below shows the dock ending up
		// bonded.
		shadowOf(dock).setCreatedBond(true);
		adapter.enable();
		ServiceController<LaunchAppService> first = powerOn();
		found(dock);
		idle(10);
		assertEquals(BluetoothDevice.BOND_BONDED, dock.getBondState());
		// The bond-state broadcast is sent by hand, and a second of idle lets the service go on to
		// connect.
		bond(dock, BluetoothDevice.BOND_BONDED);
		idle(1);
		sink(STATE_CONNECTING, STATE_CONNECTED);
		assertEquals(A1, remembered());
		first.destroy();

		// A1 is forgotten so the second attempt discovers again.
		prefs.edit().remove("last-used-bt-address").commit();
		// This dock's createBond is not set to succeed, so its pairing stays pending.
		BluetoothDevice other = device(A2, "[Samsung] Dock 2", BluetoothDevice.BOND_NONE);
		powerOn();
		found(other);
		idle(10);
		// Waiting alone does not fail a pending pairing; only the broadcast that the bond fell
		// back to BOND_NONE does.
		assertFalse(broadcast(LaunchAppService.ACTION_CONNECTION_FAILED));
		bond(other, BluetoothDevice.BOND_NONE);
		assertTrue(broadcast(LaunchAppService.ACTION_CONNECTION_FAILED));
	}

	private Dialog pickFromTwoDocks() {
		BluetoothDevice a = device(A1, "[Samsung] Dock A", BluetoothDevice.BOND_BONDED);
		found(a);
		found(device(A2, "[Samsung] Dock B", BluetoothDevice.BOND_BONDED));
		// A1 is reported twice, yet the list asserted later holds two rows, so a repeated find of
		// one device adds no second entry.
		found(a);
		idle(10);
		// After the ten-second search with two candidates, the service starts PickUpDeviceDialog;
		// the test builds that activity from the recorded intent.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertStarted(PickUpDeviceDialog.class, pick);
		Robolectric.buildActivity(PickUpDeviceDialog.class, pick).setup();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void twoDocksLetTheUserPickOneOrCancel() {
		// The alias is stored under A2's address as the key and must show in that device's row
		// under alias.
		prefs.edit().putString(A2, "Kitchen").commit();
		adapter.enable();
		ServiceController<LaunchAppService> first = powerOn();
		ListView list = (ListView) pickFromTwoDocks().findViewById(R.id.dlg_pickup_device_list);
		assertEquals(2, list.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(1);
		assertEquals("[Samsung] Dock B", row.get("name"));
		assertEquals("Kitchen", row.get("alias"));
		// Clicking row 1 picks A2, and the successful sink then remembers A2.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		sink(STATE_CONNECTING, STATE_CONNECTED);
		assertEquals(A2, remembered());
		first.destroy();

		prefs.edit().remove("last-used-bt-address").commit();
		powerOn();
		// Backing out of the picker cancels, and once the looper has run the attempt is reported
		// failed.
		pickFromTwoDocks().onBackPressed();
		idle(0);
		assertTrue(broadcast(LaunchAppService.ACTION_CONNECTION_FAILED));
	}

	@Test
	public void powerDisconnectStopsServiceUnlessMusicOnAndCloseAppClosesScreens() {
		// All four screens are open so the close broadcast can be checked on each of them.
		Activity[] screens = {
				Robolectric.buildActivity(HomeActivity.class).setup().get(),
				Robolectric.buildActivity(SettingsActivity.class).setup().get(),
				Robolectric.buildActivity(WallpaperActivity.class).setup().get(),
				Robolectric.buildActivity(LocationActivity.class).setup().get() };
		adapter.enable();
		ServiceController<LaunchAppService> service = powerOn();
		// Power disconnected stops the service and fails the attempt in progress.
		send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertStarted(LaunchAppService.class, shadowOf(app).getNextStoppedService());
		assertTrue(broadcast(LaunchAppService.ACTION_CONNECTION_FAILED));
		// A stop is only recorded, so the test destroys the service itself; discovery must not
		// outlive it.
		service.destroy();
		assertFalse(adapter.isDiscovering());
		// What the receiver's connected-dock branch sends (no dock is seen connected on this host).
		send(new Intent(DockingAudioApplication.INTENT_CLOSE_APP));
		// Every open screen finishes on the close broadcast; the class name in the message shows
		// which one did not.
		for (Activity screen : screens)
			assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());

		// With pref_music_on set, power loss leaves the service running.
		prefs.edit().putBoolean("pref_music_on", true).commit();
		send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void sinkDisconnectRestoresVolumeOnlyFromMaxAndRemovesNotification() {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		device(A1, "[Samsung] Dock", BluetoothDevice.BOND_BONDED);
		prefs.edit().putString("last-used-bt-address", A1).commit();
		adapter.enable();
		ServiceController<LaunchAppService> service = powerOn();
		// Connecting raises the music volume to its maximum, and it stays there after the service
		// is destroyed.
		sink(STATE_CONNECTING, STATE_CONNECTED);
		service.destroy();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume());
		NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
		// Posted as HomeActivity posts it for a connected dock (no dock is seen connected on this host).
		NotificationHelper.sendNotification(app, "[Samsung] Dock");
		// A disconnect from connected brings back the 5 saved before the raise and removes the
		// notification.
		sink(STATE_CONNECTED, STATE_DISCONNECTED);
		assertEquals(5, volume());
		assertEquals(0, shadowOf(nm).size());
		// Set by hand to 8, not the maximum, so the next disconnect leaves the volume as it is.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
		sink(STATE_CONNECTED, STATE_DISCONNECTED);
		assertEquals(8, volume());
	}

	@Test
	public void connectedNotificationNamesTheDockAndOpensHome() throws Exception {
		NotificationHelper.sendNotification(app, "[Samsung] Dock");
		NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Connected to [Samsung] Dock", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// An ongoing notification cannot be swiped away while the dock stays connected.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Firing the content intent opens Home.
		n.contentIntent.send();
		assertStarted(HomeActivity.class, shadowOf(app).getNextStartedActivity());
	}
}
