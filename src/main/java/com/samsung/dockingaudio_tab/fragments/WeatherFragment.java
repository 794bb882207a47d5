/*
 * Shows the current weather and a six-day forecast for the location saved in the default shared
 * preferences, in one of two panels from the same layout: a compact one and an expanded one, with
 * only one visible at a time. Each refresh reads the location id and the temperature-scale flag,
 * gets a CurrentWeatherState from WeatherProvider, and draws the temperature as digit images, the
 * min/max text, the scale, the clock time and an icon; the expanded panel also fills the day rows.
 * Refreshes run on resume, on the provider's update callback, on each panel's update button and
 * when switching panels, and always target the panel that is visible. The compact panel's icon is
 * an inflated, animated layout, and the looping sun animations are tracked through shared fields
 * so the next refresh or onStop can clear them.
 */
package com.samsung.dockingaudio_tab.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.util.ResourceHelper;
import com.samsung.dockingaudio_tab.weather.CurrentWeatherState;
import com.samsung.dockingaudio_tab.weather.IWeatherUpdated;
import com.samsung.dockingaudio_tab.weather.WeatherProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class WeatherFragment extends Fragment {
	/**
	 * Kept from onCreateView so setMainWeatherImage can later inflate icon layouts into the
	 * compact panel.
	 */
	private LayoutInflater mInflater;

	/**
	 * The first four fields hold the sun chain's animations; its listeners read these fields each
	 * time a step ends, so reloading them changes what a running chain starts next.
	 */
	AlphaAnimation alphaAnimation1;
	AlphaAnimation alphaAnimation2;
	AlphaAnimation alphaAnimation3;
	AlphaAnimation alphaAnimation4;
	AlphaAnimation alphaAnimation5;
	/**
	 * The view whose animation is cleared by the next setMainWeatherImage call and by onStop;
	 * after a sun icon has been drawn it points at img_sun.
	 */
	ImageView alphaAnimationTarget;
	/**
	 * The most recent frame-by-frame background animation started by startAnimation.
	 */
	AnimationDrawable frameAnimation;

	/**
	 * Both panels use the same child view ids, so every lookup below is made on its own panel
	 * rather than on the root view, which would find only one of each pair.
	 */
	private RelativeLayout mLayoutSmall;
	private RelativeLayout mLayoutBig;
	// small widget
	private ImageView mViewCurWeatherScaleSmall;
	private ImageView mViewCurWeatherMinusSmall;
	private ImageView mViewCurWeatherFirstNumSmall;
	private ImageView mViewCurWeatherSecondNumSmall;
	private TextView mViewCitySmall;
	private TextView mViewMinSmall;
	private TextView mViewMaxSmall;
	private TextView mViewScaleSmall;
	private TextView mViewTimeSmall;
	private TextView mViewMessageSmall;
	private ImageView mViewWeatherSiteSmall;
	private TextView mViewSlashSmall;
	private ImageView mViewChangeLayoutSmall;
	private ImageView mViewUpdateSmall;
	private RelativeLayout mLayoutCurWeatherSmall;

	// big widget
	private ImageView mViewCurWeatherScaleBig;
	private ImageView mViewCurWeatherMinusBig;
	private ImageView mViewCurWeatherFirstNumBig;
	private ImageView mViewCurWeatherSecondNumBig;
	private TextView mViewCityBig;
	private TextView mViewMinBig;
	private TextView mViewMaxBig;
	private TextView mViewScaleBig;
	private TextView mViewTimeBig;
	private TextView mViewSlashBig;
	private ImageView mViewWeatherSiteBig;
	private ImageView mViewChangeLayoutBig;
	private ImageView mViewUpdateBig;

	private WeatherProvider weatherProvider;
	/**
	 * True means Celsius, which is also the default when the preference is unset; it is reassigned
	 * on each successful refresh and later read by setWeatherDays.
	 */
	private boolean mTempScale;
	/**
	 * The six forecast-day rows of the expanded panel in display order, built once by
	 * getWeatherDays.
	 */
	private LinkedList<LinearLayout> mViewDaysList;
	/**
	 * Suffix appended to drawable names such as "c_big" and "num_b_0", so the theme selects the
	 * image set.
	 */
	private String mStyle;
/**
 * Container of the day rows; tapping anywhere on it opens the weather site.
 */
LinearLayout layoutDaysInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		Boolean xlarge = getResources().getBoolean(R.bool.screen_xlarge);
		// Defaults to "1" when unset. On any xlarge screen, or with theme "1" on a smaller one,
		// the suffix becomes "_brown"; any other stored value stays in mStyle as it is and is
		// appended directly, so a stored "2" gives names like "c_big2".
		mStyle = pref.getString("pref_theme", "1");

		// resource name suffix for the selected theme
		if (mStyle.equals("1") && !xlarge)
			mStyle = "_brown";
		else if (xlarge)
			mStyle = "_brown";

		// attachToRoot is false because the fragment machinery attaches the returned view itself.
		View v = inflater.inflate(R.layout.frg_weather_main, container, false);
		mInflater = inflater;

		// small widget
		mLayoutSmall = (RelativeLayout) v.findViewById(R.id.layout_weather1);
		mLayoutBig = (RelativeLayout) v.findViewById(R.id.layout_weather2);
		// The compact panel starts out shown. The visibility of the two panels is the only record
		// of which one is active, and every refresh path tests both.
		mLayoutBig.setVisibility(View.GONE);

		mViewCurWeatherScaleSmall = (ImageView) mLayoutSmall
				.findViewById(R.id.img_cur_scale);
		mViewCurWeatherMinusSmall = (ImageView) mLayoutSmall
				.findViewById(R.id.img_minus);
		mViewCurWeatherFirstNumSmall = (ImageView) mLayoutSmall
				.findViewById(R.id.img_first_num);
		mViewCurWeatherSecondNumSmall = (ImageView) mLayoutSmall
				.findViewById(R.id.img_second_num);

		mViewCitySmall = (TextView) mLayoutSmall.findViewById(R.id.lbl_city);
		mViewMessageSmall = (TextView) mLayoutSmall
				.findViewById(R.id.lbl_weath_msg);
		mViewMinSmall = (TextView) mLayoutSmall
				.findViewById(R.id.lbl_temper_lowest);
		mViewMaxSmall = (TextView) mLayoutSmall
				.findViewById(R.id.lbl_temper_high);
		mViewScaleSmall = (TextView) mLayoutSmall
				.findViewById(R.id.lbl_temper_scale);
		mViewTimeSmall = (TextView) mLayoutSmall
				.findViewById(R.id.lbl_weath_time);
		mViewWeatherSiteSmall = (ImageView) mLayoutSmall
				.findViewById(R.id.img_weath_site);
		// Each panel has its own site image, so the same click handler is set on both.
		mViewWeatherSiteSmall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAccuWeatherSite();
			}
		});
		mViewSlashSmall = (TextView) mLayoutSmall
				.findViewById(R.id.lbl_temper_slash);
		mViewChangeLayoutSmall = (ImageView) mLayoutSmall
				.findViewById(R.id.view_change);
		// Swaps the panels and then redraws the newly shown one, since each panel has its own
		// views and is redrawn only while it is visible.
		mViewChangeLayoutSmall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLayoutBig.setVisibility(View.VISIBLE);
				mLayoutSmall.setVisibility(View.GONE);
				setWeatherBig();
			}
		});
		mViewUpdateSmall = (ImageView) mLayoutSmall
				.findViewById(R.id.img_update_weath);
		// Redraws the compact panel through the same path as onResume, using whatever
		// getWeatherInfo now returns.
		mViewUpdateSmall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setWeatherSmall();
			}
		});
		mLayoutCurWeatherSmall = (RelativeLayout) mLayoutSmall
				.findViewById(R.id.layout_weather);

		// big widget
		mViewCurWeatherScaleBig = (ImageView) mLayoutBig
				.findViewById(R.id.img_cur_scale);
		mViewCurWeatherMinusBig = (ImageView) mLayoutBig
				.findViewById(R.id.img_minus);
		mViewCurWeatherFirstNumBig = (ImageView) mLayoutBig
				.findViewById(R.id.img_first_num);
		mViewCurWeatherSecondNumBig = (ImageView) mLayoutBig
				.findViewById(R.id.img_second_num);

		mViewCityBig = (TextView) mLayoutBig.findViewById(R.id.lbl_city);
		mViewMinBig = (TextView) mLayoutBig.findViewById(R.id.lbl_temper_lowest);
		mViewMaxBig = (TextView) mLayoutBig.findViewById(R.id.lbl_temper_high);
		mViewScaleBig = (TextView) mLayoutBig
				.findViewById(R.id.lbl_temper_scale);
		mViewTimeBig = (TextView) mLayoutBig.findViewById(R.id.lbl_weath_time);
		mViewWeatherSiteBig = (ImageView) mLayoutBig
				.findViewById(R.id.img_weath_site);
		mViewWeatherSiteBig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAccuWeatherSite();
			}
		});
		mViewSlashBig = (TextView) mLayoutBig.findViewById(R.id.lbl_temper_slash);
		mViewChangeLayoutBig = (ImageView) mLayoutBig
				.findViewById(R.id.view_change);
		// The reverse swap: the compact panel is shown again and redrawn.
		mViewChangeLayoutBig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLayoutBig.setVisibility(View.GONE);
				mLayoutSmall.setVisibility(View.VISIBLE);
				setWeatherSmall();
			}
		});
		mViewUpdateBig = (ImageView) mLayoutBig
				.findViewById(R.id.img_update_weath);
		mViewUpdateBig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setWeatherBig();
			}
		});
		// A new provider is made each time the view is created and stopped in onStop. Its update
		// callback redraws the visible panel and does nothing when both or neither panel is
		// visible.
		weatherProvider = new WeatherProvider();
		weatherProvider.setOnWeatherUpdatedListener(new IWeatherUpdated() {
			public void onWeatherUpdated() {
				if (mLayoutBig.getVisibility() == View.GONE
						&& mLayoutSmall.getVisibility() == View.VISIBLE) {
					setWeatherSmall();
				} else if (mLayoutBig.getVisibility() == View.VISIBLE
						&& mLayoutSmall.getVisibility() == View.GONE) {
					setWeatherBig();
				}
			}
		});
		
		// This must be assigned before getWeatherDays runs, because that method looks up the day
		// rows inside this container; calling it earlier would throw a NullPointerException.
		layoutDaysInfo = (LinearLayout) mLayoutBig.findViewById(R.id.layout_days_info);
		layoutDaysInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAccuWeatherSite();
			}
		});
		// Builds mViewDaysList here, before any setWeatherBig call can read it.
		getWeatherDays();

		return v;
	}

	/**
	 * Opens the weather site in whichever app handles ACTION_VIEW for a web URI. The site images
	 * of both panels and the day rows call it.
	 */
	private void openAccuWeatherSite() {
		final Uri uri_url = Uri.parse("http://accuweather.com/");
				final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri_url);
				startActivity(launchBrowser);
	}

	@Override
	public void onResume() {
		// Redraws on every resume, so the panel picks up preference changes made while the
		// fragment was away, such as a new location or scale.
		super.onResume();

		if (mLayoutBig.getVisibility() == View.GONE
				&& mLayoutSmall.getVisibility() == View.VISIBLE) {
			setWeatherSmall();
		} else if (mLayoutBig.getVisibility() == View.VISIBLE
				&& mLayoutSmall.getVisibility() == View.GONE) {
			setWeatherBig();
		}
	}

	@Override	
	public void onStop() {
		super.onStop();
		
		// Stops the provider started in onCreateView, then clears the animation on the tracked
		// view.
		weatherProvider.stopProcess();
		
		// RELEASE ANIMATION RESOURCE AFTER BACKGROUND TRANSITION
		if (alphaAnimationTarget != null) {
			alphaAnimationTarget.clearAnimation();
		}
	}

	/**
	 * Fills the compact panel. The city text is always set. On a null state or an empty current
	 * temperature, only the slash is hidden and the other views keep what they last showed.
	 */
	private void setWeatherSmall() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// get weather cities
		String weatherCity = pref.getString("pref_location_name", "");
		String weatherCityID = pref.getString("pref_location_id", "");
		mViewCitySmall.setText(weatherCity);

		CurrentWeatherState state;
		state = weatherProvider.getWeatherInfo( pref,
				weatherCityID, getActivity());
		// The null test comes first so currentTemperature is read only from a non-null state.
		if (state == null || state.currentTemperature.length() == 0) {
			mViewSlashSmall.setVisibility(View.INVISIBLE);
		} else {
			// Only the compact panel gets the animated icon; the expanded panel uses a static
			// middle image instead.
			setMainWeatherImage(state.currentIcon, mLayoutCurWeatherSmall);

			// Read before any scale-dependent text is set; setWeatherDays, called from
			// setWeatherBig, relies on the same field.
			mTempScale = pref.getBoolean("pref_temp_scale", true);

			mViewMessageSmall.setText(state.currentMsg);
			// Index 0 of the low and high arrays is the current day, while setWeatherDays reads
			// indices 1 to 6.
			mViewMinSmall.setText(state.lowTemperature[0]);
			mViewMaxSmall.setText(state.highTemperature[0]);
			setCurrentTemp(state.currentTemperature, mViewCurWeatherMinusSmall,
					mViewCurWeatherFirstNumSmall, mViewCurWeatherSecondNumSmall);
			if (mTempScale) {
				mViewScaleSmall.setText("°C");
				// For example, with the "_brown" suffix this looks up the drawable "c_big_brown";
				// the Fahrenheit branch uses "f_big" the same way.
				int resD = ResourceHelper.getDrawableIdByName("c_big" + mStyle,getActivity());
				mViewCurWeatherScaleSmall.setImageResource(resD);
			} else {
				mViewScaleSmall.setText("°F");
				int resD = ResourceHelper.getDrawableIdByName("f_big" + mStyle,getActivity());
				mViewCurWeatherScaleSmall.setImageResource(resD);
			}

			// The time shown is the device clock at the moment of the refresh, not a time taken
			// from the weather state.
			Date date = Calendar.getInstance().getTime();
			DateFormat dateFormat = android.text.format.DateFormat
					.getTimeFormat(getActivity());

			String formated_date = dateFormat.format(date);
			String print_date = formated_date;
			// Worked example: "3:45 PM" has length 7, so substring(0, 4) is "3:45", and adding
			// "pm" gives "3:45pm". The cut drops the last three characters, which are the space
			// and the marker when the marker ends the string. Strings without AM or PM, such as
			// 24-hour times, are shown unchanged.
			int lenght = formated_date.length();
			if (formated_date.contains("PM")) {
				print_date = formated_date.substring(0, lenght - 3) + "pm";
			} else if (formated_date.contains("AM")) {
				print_date = formated_date.substring(0, lenght - 3) + "am";
			}
			mViewSlashSmall.setVisibility(View.VISIBLE);
			mViewTimeSmall.setText(print_date);
		}
	}

	/**
	 * Same flow as setWeatherSmall, but for the expanded panel: it adds the middle icon image and
	 * the six day rows and inflates no animated layout. A null or empty state updates only the
	 * city text and hides the slash.
	 */
	private void setWeatherBig() {		
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// get weather cities
		String weatherCity = pref.getString("pref_location_name", "");
		String weatherCityID = pref.getString("pref_location_id", "");
		mViewCityBig.setText(weatherCity);

		CurrentWeatherState state;
		state = weatherProvider.getWeatherInfo( pref,
				weatherCityID, getActivity());
		if (state == null || state.currentTemperature.length() == 0) {
			mViewSlashBig.setVisibility(View.INVISIBLE);
		} else {
		
			
			mTempScale = pref.getBoolean("pref_temp_scale", true);

			mViewMinBig.setText(state.lowTemperature[0]);
			mViewMaxBig.setText(state.highTemperature[0]);
			setCurrentTemp(state.currentTemperature, mViewCurWeatherMinusBig,
					mViewCurWeatherFirstNumBig, mViewCurWeatherSecondNumBig);
			if (mTempScale) {
				mViewScaleBig.setText("°C");
				int resD = ResourceHelper.getDrawableIdByName("c_big" + mStyle,getActivity());
				mViewCurWeatherScaleBig.setImageResource(resD);
			} else {
				mViewScaleBig.setText("°F");
				int resD = ResourceHelper.getDrawableIdByName("f_big" + mStyle,getActivity());
				mViewCurWeatherScaleBig.setImageResource(resD);
			}

			Date date = Calendar.getInstance().getTime();
			DateFormat dateFormat = android.text.format.DateFormat
					.getTimeFormat(getActivity());

			String formated_date = dateFormat.format(date);
			String print_date = formated_date;
			int lenght = formated_date.length();
			if (formated_date.contains("PM")) {
				print_date = formated_date.substring(0, lenght - 3) + "pm";
			} else if (formated_date.contains("AM")) {
				print_date = formated_date.substring(0, lenght - 3) + "am";
			}
			mViewTimeBig.setText(print_date);
			mViewSlashBig.setVisibility(View.VISIBLE);

			// Looked up from the fragment's root view rather than from mLayoutBig, so getView must
			// be non-null. That holds here because every caller runs after onCreateView has
			// returned.
			ImageView middleWeatherCurrent = (ImageView) this.getView()
					.findViewById(R.id.img_weather_middle);
			setMiddleWeatherImage(state.currentIcon, middleWeatherCurrent);
			
			// Runs last because it reads the mTempScale value set above.
			setWeatherDays(state);
		}
	}

	/**
	 * Fills row i-1 with forecast day i for i from 1 to 6. The state's dayIcon, lowTemperature and
	 * highTemperature arrays therefore need at least seven entries, and mViewDaysList needs six
	 * rows.
	 */
	private void setWeatherDays(CurrentWeatherState state) {
		for (int i = 1; i < 7; i++) {
			LinearLayout cur_layout = mViewDaysList.get(i - 1);

			TextView min_text = (TextView) cur_layout
					.findViewById(R.id.lbl_day_min);
			TextView max_text = (TextView) cur_layout
					.findViewById(R.id.lbl_day_max);

			TextView day = (TextView) cur_layout.findViewById(R.id.lbl_day_name);
			ImageView weath = (ImageView) cur_layout.findViewById(R.id.img_w_day);

			// Index 0 of the names is today, matching the state arrays. For example, on a Monday,
			// row 0 shows days[1], the short name for Tuesday.
			String[] days = getDayNames();

			day.setText(days[i]);
			// Unknown or empty icon codes leave the row's image as it was.
			setSmallWeatherImage(state.dayIcon[i], weath);

			// set day min/max temperatures
			if (mTempScale) {
				min_text.setText(state.lowTemperature[i] + "°C");
				max_text.setText(state.highTemperature[i] + "°C");
			} else {
				min_text.setText(state.lowTemperature[i] + "°F");
				max_text.setText(state.highTemperature[i] + "°F");
			}
		}
	}

	/**
	 * Rows are added in day order, and setWeatherDays relies on list position matching the
	 * forecast day.
	 */
	private void getWeatherDays() {
		mViewDaysList = new LinkedList<LinearLayout>();
		mViewDaysList.add((LinearLayout) layoutDaysInfo
				.findViewById(R.id.layout_day1));
		mViewDaysList.add((LinearLayout) layoutDaysInfo
				.findViewById(R.id.layout_day2));
		mViewDaysList.add((LinearLayout) layoutDaysInfo
				.findViewById(R.id.layout_day3));
		mViewDaysList.add((LinearLayout) layoutDaysInfo
				.findViewById(R.id.layout_day4));
		mViewDaysList.add((LinearLayout) layoutDaysInfo
				.findViewById(R.id.layout_day5));
		mViewDaysList.add((LinearLayout) layoutDaysInfo
				.findViewById(R.id.layout_day6));
	}

	/**
	 * Draws a temperature string with up to a minus sign and two digit images. Examples: "7" shows
	 * first=7 and hides second; "-7" shows the minus and first=7 and hides second; "23" shows
	 * first=2 and second=3; "-15" shows the minus, first=1 and second=5. A three-character string
	 * without a leading minus, or any longer string, only hides the minus and leaves the digit
	 * images as they were.
	 */
	private void setCurrentTemp(String temperature, ImageView minus,
			ImageView first, ImageView second) {
		// Hidden first, so only the branches with a leading minus make it visible again.
		minus.setVisibility(View.INVISIBLE);
		int count = temperature.length();
		if (count == 1) {
			setImgNumber(temperature, first);
			second.setVisibility(View.GONE);
		} else if (count == 2) {
			if (temperature.charAt(0) == '-') {
				minus.setVisibility(View.VISIBLE);
				second.setVisibility(View.GONE);
				setImgNumber(temperature.substring(1), first);
			} else {
				second.setVisibility(View.VISIBLE);
				setImgNumber(temperature.substring(0, 1), first);
				setImgNumber(temperature.substring(1), second);
			}
		} else if (count == 3) {
			if (temperature.charAt(0) == '-') {
				setImgNumber(temperature.substring(1, 2), first);
				setImgNumber(temperature.substring(2), second);
				second.setVisibility(View.VISIBLE);
				minus.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Maps a single digit character to the drawable "num_b_<digit>" plus mStyle, for example
	 * "num_b_7_brown". A null view or an empty string returns early, and any other character
	 * leaves the image unchanged.
	 */
	private void setImgNumber(String letter, ImageView view) {
		if (view == null || letter.length() == 0)
			return;
		if (letter.equals("0")) {
			view.setImageResource(ResourceHelper.getDrawableIdByName("num_b_0" + mStyle,getActivity()));
		} else if (letter.equals("1")) {
			view.setImageResource(ResourceHelper.getDrawableIdByName("num_b_1" + mStyle,getActivity()));
		} else if (letter.equals("2")) {
			view.setImageResource(ResourceHelper.getDrawableIdByName("num_b_2" + mStyle,getActivity()));
		} else if (letter.equals("3")) {
			view.setImageResource(ResourceHelper.getDrawableIdByName("num_b_3" + mStyle,getActivity()));
		} else if (letter.equals("4")) {
			view.setImageResource(ResourceHelper.getDrawableIdByName("num_b_4" + mStyle,getActivity()));
		} else if (letter.equals("5")) {
			view.setImageResource(ResourceHelper.getDrawableIdByName("num_b_5" + mStyle,getActivity()));
		} else if (letter.equals("6")) {
			view.setImageResource(ResourceHelper.getDrawableIdByName("num_b_6" + mStyle,getActivity()));
		} else if (letter.equals("7")) {
			view.setImageResource(ResourceHelper.getDrawableIdByName("num_b_7" + mStyle,getActivity()));
		} else if (letter.equals("8")) {
			view.setImageResource(ResourceHelper.getDrawableIdByName("num_b_8" + mStyle,getActivity()));
		} else if (letter.equals("9")) {
			view.setImageResource(ResourceHelper.getDrawableIdByName("num_b_9" + mStyle,getActivity()));
		}
	}

	/**
	 * Short weekday names for today and the next six days, with index 0 being today, formatted
	 * with the pattern "E" in the default locale.
	 */
	public String[] getDayNames() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat week_day = new SimpleDateFormat("E");
		Date date = cal.getTime();
		String[] day_names = { "", "", "", "", "", "", "" };
		for (int i = 0; i < 7; ++i) {
			// Steps forward by 86,400,000 ms, which is 24 hours. The largest product, 6 ×
			// 86,400,000 = 518,400,000, still fits in an int.
			Date new_date = new Date(date.getTime() + 86400000 * i);
			day_names[i] = week_day.format(new_date);
		}
		return day_names;
	}

	/**
	 * Maps an icon code string to one of six static small images. Several codes share one image;
	 * for example, "01" and "33" both use weather_s_01. Codes not listed leave the image
	 * unchanged.
	 */
	private void setSmallWeatherImage(String name, ImageView view) {
		if (view == null || name.length() == 0)
			return;
		if (name.equals("01") || name.equals("02") || name.equals("05")
				|| name.equals("30") || name.equals("33") || name.equals("34")
				|| name.equals("37")) {
			view.setImageResource(getDrawableIdByName("weather_s_01"));

		} else if (name.equals("03") || name.equals("04") || name.equals("35")
				|| name.equals("36")) {
			view.setImageResource(getDrawableIdByName("weather_s_03"));
		} else if (name.equals("06") || name.equals("07") || name.equals("08")
				|| name.equals("11") || name.equals("31") || name.equals("32")
				|| name.equals("38")) {
			view.setImageResource(getDrawableIdByName("weather_s_07"));
		} else if (name.equals("12") || name.equals("13") || name.equals("14")
				|| name.equals("18") || name.equals("26") || name.equals("39")
				|| name.equals("40")) {
			view.setImageResource(getDrawableIdByName("weather_s_18"));
		} else if (name.equals("15") || name.equals("16") || name.equals("17")
				|| name.equals("41") || name.equals("42")) {
			view.setImageResource(getDrawableIdByName("weather_s_15"));
		} else if (name.equals("19") || name.equals("20") || name.equals("21")
				|| name.equals("22") || name.equals("23") || name.equals("24")
				|| name.equals("25") || name.equals("29") || name.equals("43")
				|| name.equals("44")) {
			view.setImageResource(getDrawableIdByName("weather_s_22"));
		}
	}

	/**
	 * Uses the same code groups as setSmallWeatherImage and setMainWeatherImage, but picks medium
	 * images; it also returns early on a null code.
	 */
	private void setMiddleWeatherImage(String name, ImageView view) {
		if (view == null || name == null || name.length() == 0)
			return;
		if (name.equals("01") || name.equals("02") || name.equals("05")
				|| name.equals("30") || name.equals("33") || name.equals("34")
				|| name.equals("37")) {
			view.setImageResource(getDrawableIdByName("weather_m_01"));

		} else if (name.equals("03") || name.equals("04") || name.equals("35")
				|| name.equals("36")) {
			view.setImageResource(getDrawableIdByName("weather_m_03"));
		} else if (name.equals("06") || name.equals("07") || name.equals("08")
				|| name.equals("11") || name.equals("31") || name.equals("32")
				|| name.equals("38")) {
			view.setImageResource(getDrawableIdByName("weather_m_07"));
		} else if (name.equals("12") || name.equals("13") || name.equals("14")
				|| name.equals("18") || name.equals("26") || name.equals("39")
				|| name.equals("40")) {
			view.setImageResource(getDrawableIdByName("weather_m_18"));
		} else if (name.equals("15") || name.equals("16") || name.equals("17")
				|| name.equals("41") || name.equals("42")) {
			view.setImageResource(getDrawableIdByName("weather_m_15"));
		} else if (name.equals("19") || name.equals("20") || name.equals("21")
				|| name.equals("22") || name.equals("23") || name.equals("24")
				|| name.equals("25") || name.equals("29") || name.equals("43")
				|| name.equals("44")) {
			view.setImageResource(getDrawableIdByName("weather_m_22"));
		}
	}

	/**
	 * Resolves a drawable by name within the package of the R class. Resources.getIdentifier
	 * returns 0 when no resource of that name exists.
	 */
	private int getDrawableIdByName(String fileName) {
		String pkg = R.class.getPackage().getName();
		return getActivity().getResources().getIdentifier(pkg + ":drawable/"
				+ fileName, null, null);
	}

	/**
	 * Replaces the contents of the compact panel's icon container with the layout for the code's
	 * group and starts its animation. The first two groups get two looping alpha chains, the third
	 * gets a static layout, and the last three each get a frame animation. An empty code returns
	 * before anything is removed.
	 */
	private void setMainWeatherImage(String name, RelativeLayout view) {
		if (view == null || name.length() == 0)
			return;
		// Removing the old children first keeps only one icon layout in the container, because
		// inflating with the container as root attaches the new layout to it.
		view.removeAllViews();
		view.clearAnimation();
		 
		// RELEASE ANIMATION RESOURCE BEFORE NEW BACKGROUND TRANSITION
		if (alphaAnimationTarget != null){
			alphaAnimationTarget.clearAnimation();
		}

		if (name.equals("01") || name.equals("02") || name.equals("05")
				|| name.equals("30") || name.equals("33") || name.equals("34")
				|| name.equals("37")) {
			// This is SUNNY weather image animation
			mInflater.inflate(R.layout.weather_s01, view);
			// Order matters: each start method begins on whatever alphaAnimationTarget holds, so
			// the target is reassigned before each call. After both calls the field points at
			// img_sun, which is the only view cleared by the next refresh or by onStop; the shine
			// chain keeps its own target and animations.
			alphaAnimationTarget = (ImageView) view.findViewById(R.id.img_sun_shine);
			startAlphaAnimationSunShine();

			alphaAnimationTarget = (ImageView) view.findViewById(R.id.img_sun);
			startAlphaAnimationSun();
		} else if (name.equals("03") || name.equals("04") || name.equals("35")
				|| name.equals("36")) {
			mInflater.inflate(R.layout.weather_s03, view);
			alphaAnimationTarget = (ImageView) view.findViewById(R.id.img_sun_shine);
			startAlphaAnimationSunShine();

			alphaAnimationTarget = (ImageView) view.findViewById(R.id.img_sun);
			startAlphaAnimationSun();
		} else if (name.equals("06") || name.equals("07") || name.equals("08")
				|| name.equals("11") || name.equals("31") || name.equals("32")
				|| name.equals("38")) {
			// This group inflates a static layout and starts no animation.
			mInflater.inflate(R.layout.weather_s07, view);
		} else if (name.equals("12") || name.equals("13") || name.equals("14")
				|| name.equals("18") || name.equals("26") || name.equals("39")
				|| name.equals("40")) {
			// This is RAINY weather image animation
			mInflater.inflate(R.layout.weather_s18, view);
			// If the inflated layout has no view with this id, the result is null and
			// startAnimation does nothing.
			ImageView rainAnimationImageView = (ImageView) view.findViewById(R.id.rain_animation);
			startAnimation(R.anim.rain_animation, rainAnimationImageView);
		} else if (name.equals("15") || name.equals("16") || name.equals("17")
				|| name.equals("41") || name.equals("42")) {
			// This is THUNDER & LIGHTNING weather image animation
			mInflater.inflate(R.layout.weather_s15, view);
			ImageView thunderAnimationImageView = (ImageView) view.findViewById(R.id.thunder_animation);
			startAnimation(R.anim.thunder_animation, thunderAnimationImageView);
		} else if (name.equals("19") || name.equals("20") || name.equals("21")
				|| name.equals("22") || name.equals("23") || name.equals("24")
				|| name.equals("25") || name.equals("29") || name.equals("43")
				|| name.equals("44")) {
			// This is SNOWING weather image animation
			mInflater.inflate(R.layout.weather_s22, view);
			ImageView snowAnimationImageView = (ImageView) view.findViewById(R.id.snow_animation);
			startAnimation(R.anim.snow_animation, snowAnimationImageView);
		}
	}

	// START ANIMATION FOR WEATHER IMAGES
	private void startAnimation(int id, ImageView imageView) {
		// The cast requires the anim resource to load as an AnimationDrawable, that is an
		// animation-list; any other drawable would throw ClassCastException.
		if (imageView != null) {
			imageView.setBackgroundResource(id);
			frameAnimation = (AnimationDrawable) imageView.getBackground();
			frameAnimation.start(); 
		}
	}

	// SUN shine create sun shine images
	private void startAlphaAnimationSunShine() {
		// Copies the field into a final local, so this chain keeps animating the shine view after
		// the field is reassigned to the sun view.
		final ImageView alphaAnimationTarget = this.alphaAnimationTarget;
		// Each call loads fresh Animation objects from the application context, so the two chains
		// never share an instance.
		final AlphaAnimation alphaAnimation1 = (AlphaAnimation) AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.sun_shine1);

		final AlphaAnimation alphaAnimation2 = (AlphaAnimation) AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.sun_shine2);
		final AlphaAnimation alphaAnimation3 = (AlphaAnimation) AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.sun_shine3);
		final AlphaAnimation alphaAnimation4 = (AlphaAnimation) AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.sun_shine4);

		// The four end listeners chain 1→2→3→4→1, so the sequence loops until clearAnimation is
		// called on the target. They read the locals above, so the sun chain that
		// startAlphaAnimationSun starts next through the fields does not redirect this one.
		alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					alphaAnimationTarget.startAnimation(alphaAnimation2);
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});

		alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					alphaAnimationTarget.startAnimation(alphaAnimation3);
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});

		alphaAnimation3.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					alphaAnimationTarget.startAnimation(alphaAnimation4);
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});

		alphaAnimation4.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					alphaAnimationTarget.startAnimation(alphaAnimation1);
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});

		// Starting the first animation begins the loop, and each end listener starts the next
		// step.
		alphaAnimationTarget.startAnimation(alphaAnimation1);
	}

	// SUN create sun images
	private void startAlphaAnimationSun() {
		// These assignments replace the fields that the listeners below read at the end of each
		// step, so the chain always continues on the field's current target with the field's
		// current animations.
		alphaAnimation1 = (AlphaAnimation) AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.sun1);
		alphaAnimation2 = (AlphaAnimation) AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.sun2);
		alphaAnimation3 = (AlphaAnimation) AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.sun3);
		alphaAnimation4 = (AlphaAnimation) AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.sun4);

		alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					alphaAnimationTarget.startAnimation(alphaAnimation2);
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});

		alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					alphaAnimationTarget.startAnimation(alphaAnimation3);
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});

		alphaAnimation3.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					alphaAnimationTarget.startAnimation(alphaAnimation4);
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});

		alphaAnimation4.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					alphaAnimationTarget.startAnimation(alphaAnimation1);
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
			});
		// Starts on the field's current value, which is img_sun when called from
		// setMainWeatherImage.
		alphaAnimationTarget.startAnimation(alphaAnimation1);
	}

	/** setting of font **/
	private void setFont() {
		// Loads the font from the app's assets and applies it to the text views of both panels.
		// The digits and scale symbols shown as images are not affected.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/shadow_us.ttf");

		mViewCitySmall.setTypeface(font);
		mViewMinSmall.setTypeface(font);
		mViewMaxSmall.setTypeface(font);
		mViewScaleSmall.setTypeface(font);
		mViewTimeSmall.setTypeface(font);
		mViewMessageSmall.setTypeface(font);
		mViewSlashSmall.setTypeface(font);

		mViewCityBig.setTypeface(font);
		mViewMinBig.setTypeface(font);
		mViewMaxBig.setTypeface(font);
		mViewScaleBig.setTypeface(font);
		mViewTimeBig.setTypeface(font);
		mViewSlashBig.setTypeface(font);
	}

}
