/*
 * Lets the user choose a weather location in two steps: it lists countries from resources, loads
 * the tapped country's cities through WeatherProvider, then saves the tapped city's name and id to
 * default preferences and finishes. curr_state decides what a tap means and moves to cities only
 * when the provider's listener gets a usable list. isCancelled is shared by the progress dialog's
 * cancel listener and that listener, so a late answer after cancelling is dropped. An
 * INTENT_CLOSE_APP broadcast finishes the activity.
 */
package com.samsung.dockingaudio_tab.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.samsung.dockingaudio_tab.DockingAudioApplication;
import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.weather.Container;
import com.samsung.dockingaudio_tab.weather.ICityList;
import com.samsung.dockingaudio_tab.weather.WeatherProvider;

import java.util.ArrayList;

public class LocationActivity extends ListActivity
{
	enum State
	{
		cities, countries
	}

	/**
	 * Starts at countries; nothing here moves it back once it reaches cities.
	 */
	private State curr_state = State.countries;
	/**
	 * Parallel to countries_names by index, so a tapped list position picks the matching id.
	 */
	private String[] countriesID;
	private String[] countries_names;
	private String[] languages_id;
	private String[] languages_names;
	private BroadcastReceiver mReceiver;
	private WeatherProvider weatherProvider;
	private ProgressDialog progressDialog;
	/**
	 * Set by the progress dialog's cancel listener and reset before each new request.
	 */
	private boolean isCancelled = false;
	/**
	 * cities_id and cities_names are parallel by index and replaced together from one loaded
	 * result.
	 */
	private ArrayList<String> cities_id = new ArrayList<String>();
	private ArrayList<String> cities_names = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SettingsActivity.setLocale(this);
		
		// Retrieve the list of countries
		countriesID = getResources().getStringArray(R.array.array_countries_id);
		countries_names = getResources().getStringArray(R.array.array_countries_names);
		languages_id = getResources().getStringArray(R.array.array_languages_id);
		languages_names = getResources().getStringArray(R.array.array_languages_names);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_view_location, countries_names);
		setListAdapter(adapter);
		
		// Listen for close
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(mReceiver, new IntentFilter(DockingAudioApplication.INTENT_CLOSE_APP));

		// Initialize WeatherProvider
		weatherProvider = new WeatherProvider();
		// The language arrays are handed to the provider before any city list is requested.
		weatherProvider.languages_names = languages_names;
		weatherProvider.languages_id = languages_id;
		// Set a listeners for weather provider answer
		weatherProvider.setOnCityListListener(new ICityList()
		{
			@Override
			public void onCityList()
			{
				// progressDialog is only created in onListItemClick, just before the request that
				// leads to this callback.
				progressDialog.dismiss();
				Container container = weatherProvider.getReturnRes();
				// The result is dropped, with a toast, if the load failed, either list is null or
				// the user cancelled the progress dialog before the answer arrived.
				if (container == null || container.CityNames == null || isCancelled || container.ID_City == null)
					Toast.makeText(getApplicationContext(), "unable to load cities list", Toast.LENGTH_SHORT).show();
				else
				{
					cities_id = container.ID_City;
					cities_names = container.CityNames;
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_view_location,
							cities_names);
					setListAdapter(adapter);
					curr_state = State.cities;
				}	
			}
		});
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		if (curr_state == State.countries)
		{
			// The dialog is cancellable; cancelling only sets isCancelled, and the request is not
			// stopped.
			progressDialog = ProgressDialog.show(LocationActivity.this, null, "Loading cities list", true, true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancelled = true;
				}
			});
			isCancelled = false;
			// The country id comes from the tapped position, e.g. position 2 sends countriesID[2].
			weatherProvider.getLoadCityList(countriesID[position], PreferenceManager.
					getDefaultSharedPreferences(getApplicationContext()));
		}
		else if (curr_state == State.cities)
		{
			// Save user choice in shared preferences
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("pref_location_name", cities_names.get(position));
			editor.putString("pref_location_id", cities_id.get(position));
			// commit writes synchronously, so the choice is stored before the activity finishes.
			editor.commit();
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Release service receiver
		unregisterReceiver(mReceiver);
	}
}
