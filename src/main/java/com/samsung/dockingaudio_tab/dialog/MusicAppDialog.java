/*
 * Lists the music players it is given and launches the one that is tapped. The adapter is built
 * from the supplied player maps. On a click, the handler reads the package and component names at
 * that position from the adapter's parallel lists, starts that activity and dismisses the dialog.
 */
package com.samsung.dockingaudio_tab.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.adapters.MusicPlayersListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicAppDialog extends StyledDialog {

	public MusicAppDialog(Context context, ArrayList<HashMap<String, Object>> playersList) {
		super(context);
		setBodyLayout(R.layout.players_list);
		ListView musicPlayerslist = (ListView) findViewById(R.id.players_list_view);
		MusicPlayersListAdapter adapter = new MusicPlayersListAdapter(playersList, getContext());
		musicPlayerslist.setAdapter(adapter);

		musicPlayerslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MusicPlayersListAdapter adapter = (MusicPlayersListAdapter) parent.getAdapter();
				launchComponent(adapter.packageName.get(position), adapter.name.get(position));
				dismiss();
			}
		});

		setTitle(R.string.btn_launch_music_app);
		setCancelable(true);
	}

	/**
	 * Returns false and starts nothing when either name is null; otherwise it builds an explicit
	 * launcher intent for that component.
	 */
	public boolean launchComponent(String packageName, String componentName) {
		if (packageName != null && componentName != null) {
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.setComponent(new ComponentName(packageName, componentName));
			// The new task flag is needed because the dialog's context may not be an Activity.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(launchIntent);

			return true;
		}
		return false;
	}

}
