/*
 * Finds installed music player apps and shows them in a MusicAppDialog when the layout's launch
 * button is tapped. Candidate package names come from three sources in order: activities that can
 * view an audio file URI, minus packages matching a hide list; activities answering the
 * MUSIC_PLAYER action; and a predefined resource array. Those names are then matched against
 * launcher activities. Each matched launcher activity becomes one map in playersList, which is
 * handed to the dialog.
 */
package com.samsung.dockingaudio_tab.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.dialog.MusicAppDialog;
import com.samsung.dockingaudio_tab.dialog.StyledDialog;
import com.samsung.dockingaudio_tab.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MusicAppFragment extends Fragment{

	private boolean isMusicAppDialogShowing = false;
	private StyledDialog musicAppDialog;
	/**
	 * Rebuilt on every search. Each map holds APP_NAME (label), APP_ICON (drawable), PACKAGE and
	 * NAME (activity class name).
	 */
	private ArrayList<HashMap<String, Object>> playersList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_musicapps, container, false);
		v.findViewById(R.id.btn_launchMusicApp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogForAvailableMusicApps();
			}
		});
		return v;
	}

	/**
	 * Searches for music Apps and shows a dialog box for them
	 */
	public void showDialogForAvailableMusicApps() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File("/mnt/sdcard/nothing.mp3");
		i.setDataAndType(Uri.fromFile(file), "audio/*");
		List<ResolveInfo> playerList = getActivity().getPackageManager().queryIntentActivities(i, 0);
		List<String> musicPlayers = new ArrayList<String>();

		String preDefinedApps[] = getResources().getStringArray(
				R.array.pre_defined_app_to_hide);
		for (ResolveInfo pl : playerList) {
			String s = pl.activityInfo.packageName;
			boolean isPreDefinedApp = false;
			for (String pd : preDefinedApps) {
				// This is a substring match, so a hide entry hides every package whose name
				// contains it, and one hit is enough to stop checking.
				if (s.contains(pd)) {
					isPreDefinedApp = true;
					break;
				}
			}
			if (!isPreDefinedApp) {
				Log.d("PLAYERS FOUND: " + "package:" + s + "activity"
						+ pl.activityInfo.name);
				musicPlayers.add(s);
			}
		}
		playersList = new ArrayList<HashMap<String, Object>>();
		Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
		List<ResolveInfo> mLaunchList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo pl : mLaunchList) {
			String s = pl.activityInfo.packageName;
			// Packages already collected from the audio query are skipped.
			if (!musicPlayers.contains(s))
				musicPlayers.add(s);
		}

		String predefinedMusicPlayers[] = getResources().getStringArray(
				R.array.pre_defined_music_players);
		for (String pls : predefinedMusicPlayers) {
			// These names are added whether or not they are installed. They only count if a
			// launcher package below contains them.
			if(!musicPlayers.contains(pls)){
				Log.d("PLAYERS PRE DEFINED:"+pls);	
				musicPlayers.add(pls);
			}
		}

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		List<ResolveInfo> mApps = getActivity().getPackageManager().queryIntentActivities(
				mainIntent, 0);
		PackageManager pm = getActivity().getPackageManager();

		// Only launcher activities reach the dialog, each once, even when its package name
		// contains several player entries.
		for (ResolveInfo app : mApps) {
			String s = app.activityInfo.packageName;
			Iterator<String> playerIt = musicPlayers.iterator();
			while (playerIt.hasNext()) {
				String player = playerIt.next();
				// The player name only has to appear inside the launcher package, so an entry
				// "music" would match "com.example.music.player".
				if (s.contains(player)) {
					Log.d("FINAL PLAYERS:" + s);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("APP_NAME", app.activityInfo.applicationInfo
							.loadLabel(pm));
					params.put("APP_ICON", app.activityInfo.loadIcon(pm));
					params.put("PACKAGE", app.activityInfo.packageName);
					params.put("NAME", app.activityInfo.name);
					playersList.add(params);
					break;
				}
			}
		}

		// The dialog is shown even when no player matched and playersList is empty.
		showDialog();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The field is null if the button was never tapped. Dismissing keeps the dialog from
		// outliving the fragment's view.
		if (musicAppDialog != null) {
			musicAppDialog.dismiss();
		}
	}

	/**
	 * Shows the dialog box Music App dialogue box.
	 */
	private void showDialog() {
		// Each search creates a new dialog and overwrites the field, so only the most recent one
		// is referenced.
		musicAppDialog = new MusicAppDialog(getActivity(), playersList);
		musicAppDialog.show();
	}
}
