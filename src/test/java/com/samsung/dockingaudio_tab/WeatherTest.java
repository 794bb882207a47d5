/*
 * Tests the weather features against a local WeatherServer that is started before each test:
 * picking a country and then a city, the small and big weather pages, cache-versus-download
 * decisions, and the two SAX handlers. Downloads run in the background, so tests poll with
 * waitFor, which idles the main looper and sleeps until the expected value shows up or the wait
 * runs out. Shared preferences hold both the chosen location and the cached weather, so tests seed
 * them to choose which path the code takes.
 */
package com.samsung.dockingaudio_tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.dockingaudio_tab.activities.HomeActivity;
import com.samsung.dockingaudio_tab.activities.LocationActivity;
import com.samsung.dockingaudio_tab.activities.SettingsActivity;
import com.samsung.dockingaudio_tab.weather.AccuCityHandler;
import com.samsung.dockingaudio_tab.weather.AccuWeatherHandler;
import com.samsung.dockingaudio_tab.weather.CurrentWeatherState;
import com.samsung.dockingaudio_tab.weather.WeatherProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		// Starts the local server each test talks to; the second test finds its port through the
		// http.proxyPort property.
		WeatherServer.start();
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void settingsLocationPicksCountryThenCityAndTheWeatherPageShowsIt() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Calls the click handler directly instead of tapping a row, and then builds
		// LocationActivity from the intent it started.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("pref_location"));
		Intent started = shadowOf(settings).getNextStartedActivity();
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, started).setup().get();
		ListView list = location.getListView();
		tap(list, 0); // Germany
		// Waits until the country list has been replaced by the server's city list for that
		// country.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Munich", list.getAdapter().getItem(1));
		tap(list, 1);
		assertEquals("Munich", pref.getString("pref_location_name", null));
		// Picking a city stores both its display name and its id, then closes the location screen.
		assertEquals("80331", pref.getString("pref_location_id", null));
		assertTrue(location.isFinishing());

		View page = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.layout_weather1);
		// A fresh home screen reads the stored location and fills its weather page once the
		// download arrives.
		waitFor(() -> "Cloudy".equals(text(page, R.id.lbl_weath_msg)));
		assertEquals("Munich", text(page, R.id.lbl_city));
	}

	@Test
	public void countryTheServerDoesNotKnowKeepsTheListAndShowsTheFailure() throws Exception {
		File data = File.createTempFile("weather", ".txt");
		// The data file knows only one country, so the request for the first listed country cannot
		// be answered.
		Files.write(data.toPath(), "country|FR|75001|Paris\n".getBytes());
		String port = System.getProperty("http.proxyPort");
		com.sun.net.httpserver.HttpServer other = WeatherServer.serve(Integer.parseInt(port) + 1, data.getPath());
		// Requests are pointed at the second server through the proxy port, and the finally block
		// restores the port so later tests reach the regular server.
		System.setProperty("http.proxyPort", String.valueOf(Integer.parseInt(port) + 1));
		try {
			LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
			tap(location.getListView(), 0); // Germany
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("unable to load cities list", ShadowToast.getTextOfLatestToast());
			// On failure the country list stays in place and the screen stays open.
			assertEquals("Germany", location.getListView().getAdapter().getItem(0));
			assertFalse(location.isFinishing());
		} finally {
			System.setProperty("http.proxyPort", port);
			other.stop(0);
		}
	}

	@Test
	@Config(qualifiers = "w640dp-h400dp-land") // the start command's screen
	public void weatherPageShowsTheCityFromTheServerSmallBigAndFahrenheit() {
		pref.edit().putString("pref_location_name", "Berlin").putString("pref_location_id", "10115").commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View small = home.findViewById(R.id.layout_weather1);
		waitFor(() -> ((TextView) small.findViewById(R.id.lbl_weath_msg)).length() > 0);
		assertEquals("Light snow", text(small, R.id.lbl_weath_msg));
		assertEquals("Berlin", text(small, R.id.lbl_city));
		assertEquals("-6", text(small, R.id.lbl_temper_lowest));
		assertEquals("-1", text(small, R.id.lbl_temper_high));
		assertEquals("°C", text(small, R.id.lbl_temper_scale));
		assertTrue(text(small, R.id.lbl_weath_time).length() > 0);
		assertEquals(View.VISIBLE, small.findViewById(R.id.img_minus).getVisibility());
		assertDigit(small, R.id.img_first_num, "num_b_5_brown");

		small.findViewById(R.id.view_change).performClick();
		View big = home.findViewById(R.id.layout_weather2);
		assertEquals(View.VISIBLE, big.getVisibility());
		View thursday = big.findViewById(R.id.layout_day1);
		// The big page labels each forecast day with its unit attached.
		assertEquals("-3°C", text(thursday, R.id.lbl_day_min));
		assertEquals("2°C", text(thursday, R.id.lbl_day_max));
		assertEquals("9°C", text(big.findViewById(R.id.layout_day5), R.id.lbl_day_max));
		shadowOf(Looper.getMainLooper()).idle();
		// The look-up above works without a layout pass; idling lays the views out so their height
		// can be checked.
		assertTrue(thursday.findViewById(R.id.lbl_day_max).getHeight() > 0);

		pref.edit().putBoolean("pref_temp_scale", false).commit();
		// Changing the scale takes effect once the update button is pressed: for example −3 °C
		// becomes 27 °F, since −3 × 9/5 + 32 = 26.6, shown rounded.
		big.findViewById(R.id.img_update_weath).performClick();
		assertEquals("°F", text(big, R.id.lbl_temper_scale));
		assertEquals(View.INVISIBLE, big.findViewById(R.id.img_minus).getVisibility());
		assertDigit(big, R.id.img_first_num, "num_b_2_brown");
		assertDigit(big, R.id.img_second_num, "num_b_3_brown");
		assertEquals("27°F", text(thursday, R.id.lbl_day_min));
	}

	/** Stores a fresh download for 75001 with the given current icon. */
	private void cache(String icon) {
		// Sets last_weather to the current HHMM so the cache counts as fresh for city 75001 and
		// language 1; seven days of icons and temperatures fill every forecast slot.
		SharedPreferences.Editor cache = pref.edit().putString("pref_old_city", "75001").putString("language_id", "1")
				.putInt("last_weather", now()).putString("current_temp", "30").putString("current_icon", icon)
				.putString("current_msg", "cached").putString("day_msg", "d").putString("night_msg", "n");
		for (int i = 0; i < 7; i++) {
			cache.putString("day_icon" + i, "01").putString("night_icon" + i, "33")
					.putString("high_temp" + i, "31").putString("low_temp" + i, "20");
		}
		cache.commit();
	}

	@Test
	public void sunnyIconKeepsTheShineAndTheSunAnimationsApart() {
		cache("07");
		pref.edit().putString("pref_location_id", "75001").commit();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		ShadowChoreographer.setPaused(true); // no frames are drawn: the animations move only as driven below
		// Changing the cached icon and then pausing and resuming makes the page rebuild with the
		// sun animations.
		pref.edit().putString("current_icon", "01").commit();
		View page = home.pause().resume().get().findViewById(R.id.layout_weather1);
		View shine = page.findViewById(R.id.img_sun_shine), sun = page.findViewById(R.id.img_sun);
		Animation sunStep = sun.getAnimation(), shineStep = shine.getAnimation();
		Transformation t = new Transformation();
		long now = AnimationUtils.currentAnimationTimeMillis();
		shineStep.getTransformation(now, t);
		shineStep.getTransformation(now + shineStep.computeDurationHint() + 1, t); // its end starts the next step
		// Only the shine's view gets a new animation when its step ends; the sun view keeps its
		// own, so the two sequences run apart.
		assertNotSame(shineStep, shine.getAnimation());
		assertSame(sunStep, sun.getAnimation());
	}

	@Test
	public void downloadsOnlyWhenDueAndShowsTheCacheMeanwhile() {
		cache("01");
		WeatherProvider provider = new WeatherProvider();
		CurrentWeatherState state = provider.getWeatherInfo(pref, "75001", RuntimeEnvironment.getApplication());
		// With a fresh cache for the same city, the cached state comes back and idling shows that
		// no download overwrote it.
		assertEquals("cached", state.currentMsg);
		idleAWhile();
		assertEquals("cached", pref.getString("current_msg", null));

		// another city is due at once; the cache is shown until the download lands
		state = provider.getWeatherInfo(pref, "SW1A", RuntimeEnvironment.getApplication());
		assertEquals("cached", state.currentMsg);
		waitFor(() -> "Overcast".equals(pref.getString("current_msg", null)));
		// Once the download lands, the new city is recorded as the cached one.
		assertEquals("SW1A", pref.getString("pref_old_city", null));

		// so is a changed language
		pref.edit().putString("language_id", "3").putString("current_msg", "cached").commit();
		provider.getWeatherInfo(pref, "SW1A", RuntimeEnvironment.getApplication());
		waitFor(() -> "Overcast".equals(pref.getString("current_msg", null)));
		// The language stored with the cache is put back to the one used for the download.
		assertEquals("1", pref.getString("language_id", null));
	}

	@Test
	public void weatherHandlerTakesSevenDaysAtMost() throws Exception {
		StringBuilder doc = new StringBuilder("<weather><current><temperature>4</temperature></current>");
		// Nine days are written, and day d gets icon 0d and high temperature d.
		for (int d = 1; d <= 9; d++) {
			doc.append("<day number=\"").append(d).append("\"><daycode>D").append(d).append("</daycode><daytime><weathericon>0")
					.append(d).append("</weathericon><hightemperature>").append(d).append("</hightemperature></daytime></day>");
		}
		AccuWeatherHandler nine = new AccuWeatherHandler();
		parse(nine, doc + "</weather>");
		assertEquals("4", nine.getWeatherState().currentTemperature);
		// Only the first seven days are kept, so index 6 holds day 7's values.
		assertEquals("07", nine.getWeatherState().dayIcon[6]);
		assertEquals("D7", nine.getWeatherState().dayName[6]);

		AccuWeatherHandler two = new AccuWeatherHandler();
		parse(two, "<weather><day number=\"1\"><daytime><weathericon>12</weathericon></daytime></day>"
				+ "<day number=\"2\"><daytime><weathericon>15</weathericon></daytime></day></weather>");
		assertEquals("15", two.getWeatherState().dayIcon[1]);
		// Forecast slots with no day in the document stay as empty strings.
		assertEquals("", two.getWeatherState().dayIcon[2]);
	}

	@Test
	public void cityHandlerKeepsNamesAndIdsAlignedForACityWithoutCode() throws Exception {
		AccuCityHandler cities = new AccuCityHandler();
		parse(cities, "<citylist><city>Nowhere</city><city code=\"1\">Berlin</city><city>Spandau</city></citylist>");
		assertEquals(3, cities.getCityIDs().size());
		// A city without a code gets a null id, so names and ids keep the same indexes.
		assertNull(cities.getCityIDs().get(0));
		assertEquals("Spandau", cities.getCityList().get(2));
	}

	private static void parse(org.xml.sax.ContentHandler handler, String xml) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// A namespace-aware reader hands the handler local names for elements and attributes.
		spf.setNamespaceAware(true);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	private static void tap(ListView list, int position) {
		// Builds a fresh row view for the position and clicks it with the position as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void assertDigit(View parent, int id, String drawable) {
		ImageView view = (ImageView) parent.findViewById(id);
		int expected = view.getResources().getIdentifier(drawable, "drawable", "com.samsung.dockingaudio_tab");
		// Compares the resource the ImageView's drawable was created from with the drawable looked
		// up by name, using that name as the failure message.
		assertEquals(drawable, expected, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	private static int now() {
		Calendar c = Calendar.getInstance();
		// Current time as an HHMM integer, for example 14:05 gives 1405, in the form the cache's
		// last_weather value uses.
		return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
	}

	private static void idleAWhile() {
		// Ten rounds of idling and a 50 ms sleep, about half a second, give background threads
		// time to post and then deliver what they posted.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
	}

	private static void waitFor(BooleanSupplier condition) {
		// Up to 200 rounds, roughly 100 seconds; the final assertion turns a timeout into a test
		// failure.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idleAWhile();
		}
		assertTrue(condition.getAsBoolean());
	}
}
