package com.samsung.dockingaudio_tab.util;

import android.content.Context;

import com.samsung.dockingaudio_tab.R;

public class ResourceHelper {
	/**
	 * Dynamically get the drawable resource Id using its name
	 * @param resName name of the drawable resource
	 * @param context context used to look up the resources
	 */
	public static int getDrawableIdByName(String resName, Context context){
		String pkgName = R.class.getPackage().getName();
		return context.getResources().getIdentifier(pkgName+":drawable/"+resName, null, null);
	}
}
