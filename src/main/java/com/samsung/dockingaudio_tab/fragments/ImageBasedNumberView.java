/*
 * Draws a string as a row of digit images instead of text. The constructor reads the size and text
 * attributes, picks a drawable-name suffix from the theme preference and screen size, and loads
 * one drawable per supported character into images. setText then rebuilds the row with one
 * ImageView per character that has an entry. The map must be filled before setText runs, which is
 * why the constructor calls it last.
 */
package com.samsung.dockingaudio_tab.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.util.ResourceHelper;

import java.util.HashMap;

public class ImageBasedNumberView extends LinearLayout{

	/**
	 * Keyed by single characters. Besides the ten digits, SMALL adds "%" and BIG adds ":"; other
	 * characters have no entry.
	 */
	HashMap<String,Drawable> images = new HashMap<String,Drawable>();

	private int mSize = 0;
	private String mStyle = "";

	private static final int SMALL = 0;
	private static final int BIG = 1;

	public ImageBasedNumberView(Context context, AttributeSet attrs) {		
		super(context, attrs);
		TypedArray a;
		a = context.obtainStyledAttributes(attrs,R.styleable.ImageBasedNumberView,0,0);
		// Any value other than SMALL or BIG leaves the map empty, so nothing is drawn.
		mSize = a.getInt(R.styleable.ImageBasedNumberView_size, SMALL);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean tablet = getResources().getBoolean(R.bool.screen_xlarge);

		// The theme value itself becomes the suffix unless it is replaced below.
		mStyle = pref.getString("pref_theme", "1");
		
		// Theme "1" on a non-tablet and every tablet use "_brown". Any other theme on a non-tablet
		// keeps the raw value, so theme "2" gives names like "num_s_02".
		if (mStyle.equals("1") && !tablet) {
			mStyle = "_brown";	
		} else if (tablet){
			mStyle = "_brown";	
		}
		
		if (mSize == SMALL) {
			images.put("0", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_s_0"+mStyle, context)));
			images.put("1", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_s_1"+mStyle, context)));
			images.put("2", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_s_2"+mStyle, context)));
			images.put("3", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_s_3"+mStyle, context)));
			images.put("4", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_s_4"+mStyle, context)));
			images.put("5", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_s_5"+mStyle, context)));
			images.put("6", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_s_6"+mStyle, context)));
			images.put("7", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_s_7"+mStyle, context)));
			images.put("8", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_s_8"+mStyle, context)));
			images.put("9", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_s_9"+mStyle, context)));
			images.put("%", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("battery_percent"+mStyle, context)));
		} else if (mSize == BIG) { 
			images.put("0", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_b_0"+mStyle, context)));
			images.put("1", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_b_1"+mStyle, context)));
			images.put("2", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_b_2"+mStyle, context)));
			images.put("3", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_b_3"+mStyle, context)));
			images.put("4", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_b_4"+mStyle, context)));
			images.put("5", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_b_5"+mStyle, context)));
			images.put("6", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_b_6"+mStyle, context)));
			images.put("7", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_b_7"+mStyle, context)));
			images.put("8", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_b_8"+mStyle, context)));
			images.put("9", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("num_b_9"+mStyle, context)));			
			images.put(":", context.getResources().getDrawable(ResourceHelper.getDrawableIdByName("digi_clock_ani"+mStyle, context)));			
		}
		
		setOrientation(LinearLayout.HORIZONTAL);
		// Read before recycle, since the TypedArray must not be used after it is recycled.
		this.text = a.getText(R.styleable.ImageBasedNumberView_text);
		a.recycle();

		setText(text);
	}

	
	private CharSequence text;
	public void setText(CharSequence text) {
		this.text = text;
		
		// Old digit views are dropped first, so repeated calls replace the row instead of adding
		// to it.
		removeAllViews();
		if (text != null) {
			for(int i = 0; i < text.length();i++) {
				// Characters without an image, such as a space, are skipped. For example, "85%" on
				// a SMALL view yields three images.
				String sNum = text.toString().substring(i, i+1);
				Drawable drNum = images.get(sNum);				
				if (drNum != null) {
					ImageView imgNum = new ImageView(getContext());
					imgNum.setImageDrawable(drNum);
					addView(imgNum);
				} 
			}
		}
	}
}
