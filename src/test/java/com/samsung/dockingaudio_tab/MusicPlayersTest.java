/*
 * Tests how the home screen finds and launches music players. Fake activities named <package>.Main
 * are installed with filters for audio VIEW, the MUSIC_PLAYER action and launcher entries. The
 * music button must list only the launchable players; a tap starts the chosen component and closes
 * the dialog. The second test builds MusicAppDialogFragment from a hand-made list, checks that a
 * tap launches the row's PACKAGE/NAME component and removes the fragment, and checks that after
 * recreation the fragment comes back without a dialog.
 */
package com.samsung.dockingaudio_tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.samsung.dockingaudio_tab.activities.HomeActivity;
import com.samsung.dockingaudio_tab.adapters.MusicPlayersListAdapter;
import com.samsung.dockingaudio_tab.fragments.MusicAppDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayersTest {

	/** Installs an activity answering the given action (with audio/* for VIEW) and, if asked, MAIN/LAUNCHER. */
	private static void install(String pkg, String action, boolean launcher) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Every fake activity is named by adding ".Main" to its package, which the launch
		// assertions rely on.
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(cn);
		if (action != null) {
			IntentFilter filter = new IntentFilter(action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			if (Intent.ACTION_VIEW.equals(action)) {
				filter.addDataType("audio/*");
			}
			pm.addIntentFilterForActivity(cn, filter);
		}
		if (launcher) {
			IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(cn, main);
		}
	}

	private static ListView playersList(Dialog dialog) {
		// The looper is idled first so any posted work that fills the list has run.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) dialog.findViewById(R.id.players_list_view);
	}

	@Test
	public void buttonListsInstalledPlayersAndTapStartsChosenOne() throws Exception {
		install("org.example.player", Intent.ACTION_VIEW, true);
		// The Bluetooth package answers audio VIEW with a launcher entry, yet it must not be
		// listed.
		install("com.android.bluetooth", Intent.ACTION_VIEW, true);
		install("org.example.radio", "android.intent.action.MUSIC_PLAYER", true);
		// com.android.music has no player filter but is still expected in the list; the notes
		// package, with no filter either, is not.
		install("com.android.music", null, true);
		install("org.example.notes", null, true);
		// Answers audio VIEW but has no launcher entry, so it is left out.
		install("org.example.nolauncher", Intent.ACTION_VIEW, false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		home.findViewById(R.id.btn_launchMusicApp).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = playersList(dialog);
		MusicPlayersListAdapter adapter = (MusicPlayersListAdapter) list.getAdapter();
		// Compared as sets, since the order of the rows is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("org.example.player", "org.example.radio", "com.android.music")),
				new HashSet<String>(adapter.packageName));
		assertEquals(3, adapter.getCount());

		// The row is found by package, and the index in packageName equals the row position.
		int pos = adapter.packageName.indexOf("org.example.radio");
		shadowOf(list).performItemClick(pos);
		assertEquals(new ComponentName("org.example.radio", "org.example.radio.Main"),
				shadowOf(home).getNextStartedActivity().getComponent());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dialogFragmentStartsChosenPlayerAndComesBackEmptyAfterRotation() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		ArrayList<HashMap<String, Object>> players = new ArrayList<HashMap<String, Object>>();
		for (String pkg : new String[] { "org.example.player", "org.example.radio" }) {
			HashMap<String, Object> player = new HashMap<String, Object>();
			// Only the keys the adapter and launch read are set; APP_ICON is absent, so the row
			// icon is null.
			player.put("APP_NAME", pkg);
			player.put("PACKAGE", pkg);
			player.put("NAME", pkg + ".Main");
			players.add(player);
		}
		MusicAppDialogFragment fragment = new MusicAppDialogFragment(players);
		fragment.show(home.getSupportFragmentManager(), "players");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = playersList(fragment.getDialog());
		assertEquals(2, list.getAdapter().getCount());

		// Row 1 is the radio entry, so its PACKAGE and NAME form the started component.
		shadowOf(list).performItemClick(1);
		assertEquals(new ComponentName("org.example.radio", "org.example.radio.Main"),
				shadowOf(home).getNextStartedActivity().getComponent());
		shadowOf(Looper.getMainLooper()).idle();
		// After the tap and an idle, the dismissed fragment is no longer in the manager.
		assertNull(home.getSupportFragmentManager().findFragmentByTag("players"));

		// the system re-creates it without its list
		new MusicAppDialogFragment(players).show(home.getSupportFragmentManager(), "players");
		shadowOf(Looper.getMainLooper()).idle();
		// recreate destroys the activity and builds a new one, restoring the fragment from saved
		// state, so home is reassigned to the new instance.
		home = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((MusicAppDialogFragment) home.getSupportFragmentManager().findFragmentByTag("players")).getDialog());
	}
}
