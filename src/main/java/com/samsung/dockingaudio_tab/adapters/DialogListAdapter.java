/*
 * Adapts a list of maps, one row each, into the rows of a single-choice list, showing each row's
 * "name" entry and a check image on one chosen row. The constructor picks the checked row by
 * finding, in the given types array, the string stored under the given preference key, and
 * setCheck later moves the check. Row holders are cached in a list so setCheck can update rows
 * already on screen without a rebuild.
 */
package com.samsung.dockingaudio_tab.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.dockingaudio_tab.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogListAdapter extends BaseAdapter {

	ArrayList<HashMap<String, Object>> mTimes;
	/**
	 * Every holder getView has bound, kept so setCheck can reach rows already inflated; recycled
	 * views reuse their holder, so contains stops duplicates.
	 */
	ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();
	LayoutInflater mInflater;
	Typeface font;
	
	int mNumber;

	public DialogListAdapter(ArrayList<HashMap<String, Object>> item,
			Context context, String pref_name, String types[]) {
		mTimes = item;
		mInflater = LayoutInflater.from(context);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// "1" is used when the preference has never been written.
		String value = sp.getString(pref_name, "1");
		int count = types.length;
		// Leaves mNumber at the first index whose entry equals the stored value, e.g. types
		// {"0","1","2"} with "1" stored gives 1; with no match it ends at types.length.
		for (mNumber = 0; mNumber < count && !value.equals(types[mNumber]); mNumber++);
	
	}

	public int getCount() {
		return mTimes.size();
	}

	public Object getItem(int position) {
		return mTimes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.list_view_item_standby, null);

			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.text_standby);
			holder.check = (ImageView) convertView.findViewById(R.id.image_standby);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText((String) mTimes.get(position).get("name"));
		// Records the position this holder now shows, which setCheck compares against.
		holder.position = position;
		// Set on every call, so a recycled row shows the check only at the checked position.
		holder.check.setVisibility(position == mNumber ? View.VISIBLE : View.INVISIBLE);
		if(!holders.contains(holder)){
			holders.add(holder);
		}
		return convertView;
	}
	
	/**
	 * Stores the index so rows bound later by getView agree, then shows the check on each cached
	 * holder whose last bound position equals it and hides it on the rest.
	 */
	public void setCheck(int index){
		mNumber = index;
		int count = holders.size();
		for(int i=0;i<count;i++){
			ViewHolder holder = holders.get(i);
			if(holder.position==index){
				holder.check.setVisibility(View.VISIBLE);
			}else{
				holder.check.setVisibility(View.INVISIBLE);
			}
			
		}
	}

	/**
	 * Cached views of one row plus the position last bound to it, stored as the row view's tag.
	 */
	class ViewHolder {
		TextView name;
		ImageView check;
		int position;
	}

}
