/*
 * Offers a list of music players in a styled dialog and starts the chosen one. The player list
 * comes through the constructor, and onCreate shows the dialog only when the list is present.
 * onCreateDialog builds the list and its click handler, which launches the picked entry and then
 * dismisses the dialog.
 */
package com.samsung.dockingaudio_tab.fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.adapters.MusicPlayersListAdapter;
import com.samsung.dockingaudio_tab.dialog.StyledDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicAppDialogFragment extends DialogFragment {
	private ArrayList<HashMap<String, Object>> playersList;
	
	public MusicAppDialogFragment() {
		
	}

	/**
	 * The list lives only in this field. When the framework re-creates the fragment through the
	 * no-arg constructor, playersList is null and onCreate turns the dialog off.
	 */
	public MusicAppDialogFragment(
			ArrayList<HashMap<String, Object>> playersList) {
		this.playersList = playersList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no list, the fragment is told not to show a dialog, matching the null that
		// onCreateDialog returns in that case.
		setShowsDialog(playersList != null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (playersList == null) {
			return null;
		} else {			
			StyledDialog dialog = new StyledDialog(getActivity());
			dialog.setBodyLayout(R.layout.players_list);
			
			ListView listView = (ListView)dialog.findViewById(R.id.players_list_view);
			listView.setAdapter(new MusicPlayersListAdapter(playersList, getActivity()));
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// The adapter holds parallel lists, so the clicked position indexes both the
					// package name and the class name.
					MusicPlayersListAdapter adapter = (MusicPlayersListAdapter)parent.getAdapter();
					launchComponent(adapter.packageName.get(position), adapter.name.get(position));
					dismiss();
				}
			});
			
			dialog.setTitle(R.string.btn_launch_music_app);
			dialog.setCancelable(true);
			return dialog;
		}
	}
	
	/**
	 * Returns false and starts nothing if either name is null. Otherwise it starts the activity as
	 * a launcher entry in a new task and returns true.
	 */
	public boolean launchComponent(String packageName, String name) {
        boolean success = false;

        if ((packageName != null) && (name != null)) {
            Intent launch_intent = new Intent(Intent.ACTION_MAIN);
            launch_intent.addCategory(Intent.CATEGORY_LAUNCHER);
            launch_intent.setComponent(new ComponentName(packageName, name));
            launch_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch_intent);
            success = true;
        }
        
        return success;
	}
	
}
