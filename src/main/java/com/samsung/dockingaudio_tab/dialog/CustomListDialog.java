/*
 * Presents a single-choice list of names and stores the value paired with the tapped row in the
 * default shared preferences under the given key. The names are shown through a list adapter that
 * also receives the key and the values. The click handler writes the value, marks the row as
 * checked in the adapter and closes the dialog.
 */
package com.samsung.dockingaudio_tab.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.adapters.DialogListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomListDialog extends StyledDialog {

	SharedPreferences pref;
	String[] mValues;
	String mPrefName;

	public CustomListDialog(Context context, String[] names, String[] values, String pref_name) {
		super(context);

		mPrefName = pref_name;

		setBodyLayout(R.layout.dialog_standby);

		ListView lv = (ListView) findViewById(R.id.dlg_standby_listview);
		setTitle(R.string.stand_by);

		ArrayList<HashMap<String, Object>> map_names = new ArrayList<HashMap<String, Object>>();
		// Each row is a map holding only its display name under the key "name".
		for (int i = 0; i < names.length; i++) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("name", names[i]);
			map_names.add(m);
		}
		DialogListAdapter DRAdapter = new DialogListAdapter(map_names, context, mPrefName, values);

		lv.setAdapter(DRAdapter);

		pref = PreferenceManager.getDefaultSharedPreferences(context);
		mValues = values;

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				SharedPreferences.Editor editor = pref.edit();
				// The values must be at least as long as the names, because the row index picks
				// the stored value; for example, tapping row 2 stores values[2].
				editor.putString(mPrefName, mValues[pos]);
				editor.commit();
				DialogListAdapter adapter = (DialogListAdapter) arg0.getAdapter();
				adapter.setCheck(pos);
				dismiss();
			}
		});

		setCancelable(true);
	}

	public void setOnDismissListener() {
	}
}
