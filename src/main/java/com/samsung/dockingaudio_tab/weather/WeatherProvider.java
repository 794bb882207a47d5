/*
 * Fetches weather and city lists over HTTP on background tasks and caches the weather in
 * SharedPreferences. getWeatherInfo decides whether to start a download, then always builds its
 * answer from the cached keys, so fresh data shows only on a later call, after onWeatherUpdated
 * fires. getLoadCityList starts a city-list download whose result is read through getReturnRes
 * once onCityList fires. Both tasks read the preferences from one static field, which each entry
 * point sets before starting its task.
 */
package com.samsung.dockingaudio_tab.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.util.Log;
import com.samsung.dockingaudio_tab.util.StreamHelper;

import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WeatherProvider {
	
	private ICityList onCityListListener;
	
	public void setOnCityListListener(ICityList onCityListListener) {
		this.onCityListListener = onCityListListener;
	}
	
	/**
	 * Cancels only the weather task; a city-list load is not tracked here.
	 */
	public void stopProcess() {
		if ( task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}
	
	private IWeatherUpdated onWeatherUpdatedListener;
 	 
	public void setOnWeatherUpdatedListener(IWeatherUpdated onWeatherUpdatedListener) {
		this.onWeatherUpdatedListener = onWeatherUpdatedListener;
	}
	 
 	private GetWeatherInfoTask task;
 	/**
 	 * Static, so shared by every instance; each getWeatherInfo call with a non-empty city and each
 	 * getLoadCityList call replaces it.
 	 */
 	private static SharedPreferences pref;
 	/**
 	 * true shows the stored Celsius values; false converts them to Fahrenheit on read.
 	 */
 	private static boolean mTempScale;
 	
 	/**
 	 * Read by LoadCityList to map the locale language to a request language id; the caller must
 	 * fill both, index for index, before getLoadCityList.
 	 */
 	public String[] languages_id;
 	public String[] languages_names;
 	
 	public CurrentWeatherState getWeatherInfo(SharedPreferences preference, String cityID,Context context) {
 		  
 		// A null or empty city returns null before preferences or the network are touched.
 		if(cityID == null  || cityID.length() == 0) {
 			return null;
 		}else {
 			pref = preference;
 			int old_time = pref.getInt("last_weather", 0);
 			// Times are hhmm integers, e.g. 14:05 is 1405, and are compared below as plain
 			// numbers.
 			int new_time = getCurrentTime();
 			mTempScale = pref.getBoolean("pref_temp_scale", true);
 			
 			String old_city = pref.getString("pref_old_city", "");
 			String lang_id  = pref.getString("language_id", "");
 			String new_lang_id = getLanguageId(context);
 			
 			// A download starts when the stored and current hhmm values differ by 10 or more
 			// either way, e.g. 1420 against 1405, or when the city or language changed; city and
 			// language are committed here, while last_weather is written only after a successful
 			// download.
 			if ((new_time-old_time) >= 10 || (new_time-old_time) <= -10 || !old_city.equals(cityID) || !lang_id.equals(new_lang_id) ) {
 					SharedPreferences.Editor editor = pref.edit();
 					editor.putString("language_id", new_lang_id);
 					
 					if(!old_city.equals(cityID)) {
 						editor.putString("pref_old_city", cityID);
 					}
 					editor.commit();
 					task = new GetWeatherInfoTask();
 					task.execute(new String[] { cityID });
 			} 
 			// The answer always comes from the cache, even right after a download was started, so
 			// it may still hold the previous city's data, or be null if the cache is incomplete.
 			CurrentWeatherState state = new CurrentWeatherState();
 			state.currentIcon = pref.getString("current_icon", "");
 			for(int i=0; i<7; i++) {
 				state.dayIcon[i]    = pref.getString("day_icon" + i, "");
 				state.nightIcon[i]  = pref.getString("night_icon"+ i, "");
 				state.dayName[i]	= pref.getString("day_name" + i, "");
 			}
 			state.currentMsg = pref.getString("current_msg", "");
 			state.currentDayMsg = pref.getString("day_msg","");
 			state.currentNightMsg = pref.getString("night_msg", "");
 			
 			// Temperatures are not part of this check; only messages and icons must be present.
 			if (!checkDataInside(state)) {
 				return null;
 			} else {
 				String cur_t = pref.getString("current_temp",""); 			
 				if(mTempScale) {
 					state.currentTemperature = cur_t;
 					for(int i=0; i<7; i++) {
 						String hig_t = pref.getString("high_temp" + i, "");
 						String low_t = pref.getString("low_temp" + i, "");
 						state.highTemperature[i]=hig_t;
 						state.lowTemperature[i]=low_t;
 	 			}
 				} else {
 					// Stored values are Celsius from the metric request; integer math truncates,
 					// e.g. "21" gives 21 * 9 = 189, / 5 = 37, + 32 = 69.
 					state.currentTemperature = Integer.toString(Integer.parseInt(cur_t) * 9 / 5 + 32);
 					for(int i=0; i<7; i++) {
 						String hig_t = pref.getString("high_temp" + i, "");
 						String low_t = pref.getString("low_temp" + i, "");
 						
 						int viewTempH = Integer.parseInt(hig_t) * 9/5 + 32;
 						state.highTemperature[i]=Integer.toString(viewTempH);
 						
 						int viewTempL = Integer.parseInt(low_t) * 9/5 + 32;
 						state.lowTemperature[i]=Integer.toString(viewTempL);
 	 			}
 				}
 				
 				return state;
 			}
 		}
 	}
 	 
	 private static int getCurrentTime() {
		 Calendar c = Calendar.getInstance(); 
		 int min = c.get(Calendar.MINUTE);
		 int hour = c.get(Calendar.HOUR_OF_DAY);
		 // E.g. 9:07 gives 907 and 23:59 gives 2359.
		 return  hour*100 + min;
	 }
	 
	 private static boolean checkDataInside(CurrentWeatherState state) {
		 // True only if all three messages, the current icon and all seven day and night icons are
		 // non-empty.
		 boolean res = true;
		 if(state.currentDayMsg.length() == 0 ||
		    state.currentIcon.length() == 0   ||
		    state.currentNightMsg.length() == 0 ||
		    state.currentMsg.length() ==  0) {
			 res = false;
		 }else {
			for(int i=0; i<7; i++) {
				if(state.dayIcon[i].length() == 0  ||
        		   state.nightIcon[i].length() == 0) {
					res = false;
					break;
				}
			}
		 }
		 return res;
	 }
 
	 private static String getLanguageId(Context context) {
   		String[] languages_id    = context.getResources().getStringArray(R.array.array_languages_id);
   		String[] languages_names = context.getResources().getStringArray(R.array.array_languages_names);
   		// The ISO 639 language code is matched against the names array, which must be in the same
   		// order as the ids; no match falls back to index 0.
   		String   locale          = java.util.Locale.getDefault().getLanguage();
   		 
   		boolean found = false;
   		//standard id
   		int i = 0;
   		for(String s:languages_names) {
   			if(s.equals(locale)) {
   				found = true;
   				break;
   			}
   			i++;
   		}
   		
   		if(!found) {
   			 i=0;
   		}
   		
   		return languages_id[i];
 	}

	 // keeps the parser from resolving external entities of the downloaded document
	 private static void disableExternalEntities(XMLReader xr) {
		 try {
			 xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		 } catch (SAXException e) {
			 // parser does not support these features
		 }
	 }
 	 
 	Container container;
 	private Container res;
 	/**
 	 * Loads the cities of one country in the background and hands the result to res on the UI
 	 * thread.
 	 */
 	private class LoadCityList extends AsyncTask<String, Void, Container> {
 	
 		@Override
 		protected Container doInBackground(String... values) {
 			
 			Container loaded = null;
 			// Exactly one argument, the country, is expected; otherwise null is returned.
 			if(values.length == 1) {
 				String country    = values[0];	
 				InputStream stream = null;
 				try {
 					 
 					String locale = java.util.Locale.getDefault().getLanguage();
 					boolean found = false;
 					//standard id
 					int i = 0;
 					// Same lookup as getLanguageId, but on the instance arrays set by the caller.
 					for(String s:languages_names) {
 						if(s.equals(locale)) {
 							found = true;
 							break;
 						}
 						i++;
 					}
 					
 					if(!found) {
 						 i=0;
 					}
 					
 					String queryString = "http://samsungtv.accu-weather.com/widget/samsungtv/city-select.asp?country=" + country + "&langid=" + languages_id[i];
 						// Stores the chosen language id so that later weather requests use the
 						// same language.
 						SharedPreferences.Editor edit = WeatherProvider.pref.edit();
 						edit.putString("language_id", languages_id[i]);
 						edit.commit();

 						// Spaces in the country are escaped; other characters pass unchanged.
 						URL url = new URL(queryString.replace(" ", "%20"));
 						SAXParserFactory spf = SAXParserFactory.newInstance();
 						spf.setNamespaceAware(true);
 						SAXParser sp = spf.newSAXParser();
 						XMLReader xr = sp.getXMLReader();
 						disableExternalEntities(xr);
 						/* 	Get our data through the passed in InputStream */
 						AccuCityHandler handler = new AccuCityHandler();
 						xr.setContentHandler(handler);

 						stream = url.openStream();
 						xr.parse(new InputSource(stream));
 						
 						container = new Container();
 						container.CityNames = handler.getCityList();
 						container.ID_City   = handler.getCityIDs(); 
 						loaded = container;
 						 
 			 } catch(Exception e) {
 				 // Any failure, network or parse, is logged and leaves loaded null.
 				 Log.e("WeatherQueryError", e);
 			 } finally {
 				 StreamHelper.close(stream);
 			 }
 			} 
 		 
 			return loaded;
 		}
 		 
 		@Override
 		protected void onPostExecute(Container result) {
 			super.onPostExecute(result);
 		 
 			// A failed load leaves res null, which the listener reports as a failure.
 			res=result;
 				
 			if ( onCityListListener != null) {
 				onCityListListener.onCityList();
 			}
 		}
 	}
 	
 
 	public Container getReturnRes() {
 		return this.res;
 	}
 	 
 	public void getLoadCityList(String countryID, SharedPreferences preferences) {
 		pref = preferences;
 		new LoadCityList().execute(countryID);
 	}
	 
	private class GetWeatherInfoTask extends AsyncTask<String, Void, Boolean> {
		 
		@Override
		protected Boolean doInBackground(String... params) {
			String city = "";
			if (params.length > 0) {
				city = params[0];
			}
			InputStream stream = null;
			try {
				// Written by getWeatherInfo or LoadCityList; an empty value becomes "1".
				String lang_id = pref.getString("language_id",""); 

				if(lang_id.length() == 0) {
					lang_id = "1";
				}
				
				// metric=1 requests Celsius, which getWeatherInfo converts on read when Fahrenheit
				// is chosen.
				String queryString = "http://samsungtv.accu-weather.com/widget/samsungtv/weather-data.asp?location=" + city + "&metric=1&langid=" + lang_id;
				 
				URL url = new URL(queryString.replace(" ", "%20"));
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				disableExternalEntities(xr);
				/* Create a new ContentHandler and apply it to the XML-Reader*/
				AccuWeatherHandler handler = new AccuWeatherHandler();
				xr.setContentHandler(handler);

				stream = url.openStream();
				xr.parse(new InputSource(stream));

				/* Our AccuWeatherHandler now provides the parsed data to us. */
				CurrentWeatherState state = handler.getWeatherState();
				if(state == null) {
					return null;
				} else {
					// These keys must match the ones read in getWeatherInfo; all are committed
					// together with the download time.
					SharedPreferences.Editor editor   = pref.edit();
					editor.putString("day_msg", 		state.currentDayMsg);
					editor.putString("night_msg",		state.currentNightMsg);
					editor.putString("current_temp",	state.currentTemperature);
					editor.putString("current_icon",	state.currentIcon);
					editor.putString("current_msg", 	state.currentMsg);
					for(int i=0; i<7; i++) {
	 					editor.putString("day_icon" + i,  state.dayIcon[i]);
	 					editor.putString("night_icon" + i, state.nightIcon[i]);
	 					editor.putString("day_name" + i, state.dayName[i]);
	 					
	 					editor.putString("high_temp" + i, state.highTemperature[i]);
	 					editor.putString("low_temp" + i, state.lowTemperature[i]);
	 				}
					 	
					// Stamped only after success, so after a failed download the age check still
					// measures from the last good download.
					editor.putInt("last_weather", getCurrentTime());
					editor.commit();
					
				}
			} catch (UnknownHostException e) {
				Log.e("WeatherQueryError", e);
				return false;
				 
			} catch (Exception e) {
				Log.e("WeatherQueryError", e);
				return false;
			} finally {
				StreamHelper.close(stream);
			}
			 
			return true;
		}
		 
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			 
			// The Boolean may be null because doInBackground can return null; the listener is told
			// only of success.
			if ( result != null && result ) { 
				if (onWeatherUpdatedListener != null) {
					onWeatherUpdatedListener.onWeatherUpdated();
				}
			} 
		}
	}
}
