/*
 * Backs a list of music players given as one map per player. The constructor copies each map's
 * PACKAGE and NAME into the public lists packageName and name, at the same index as the row, so a
 * caller can find the component for a clicked position. getView fills a row from the same map's
 * APP_ICON and APP_NAME.
 */
package com.samsung.dockingaudio_tab.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.dockingaudio_tab.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of music players, each with its icon and label. packageName and name hold, at each row's
 * position, the package and the launcher activity of that row.
 */
public class MusicPlayersListAdapter extends BaseAdapter {

	public ArrayList<String> packageName = new ArrayList<String>();
	public ArrayList<String> name = new ArrayList<String>();

	private ArrayList<HashMap<String, Object>> mPlayers;
	private LayoutInflater mInflater;

	public MusicPlayersListAdapter(ArrayList<HashMap<String, Object>> playersList, Context context) {
		// The list is kept by reference, so getCount and getView see later changes to it, while
		// packageName and name are filled only in the loop below.
		mPlayers = playersList;
		mInflater = LayoutInflater.from(context);
		for (HashMap<String, Object> player : playersList) {
			packageName.add((String) player.get("PACKAGE"));
			name.add((String) player.get("NAME"));
		}
	}

	public int getCount() {
		return mPlayers.size();
	}

	public Object getItem(int position) {
		return mPlayers.get(position);
	}

	public long getItemId(int position) {
		// The row position is the id, so ids are stable only while the list order stays the same.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a missing row is inflated, and the icon and
		// label are set again on every call so a reused row never shows an old player.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_player, parent, false);
		}
		HashMap<String, Object> player = mPlayers.get(position);
		((ImageView) convertView.findViewById(R.id.player_icon)).setImageDrawable((Drawable) player.get("APP_ICON"));
		((TextView) convertView.findViewById(R.id.player_name)).setText((CharSequence) player.get("APP_NAME"));
		return convertView;
	}
}
