/*
 * Callback run when a city-list load finishes, whether or not it succeeded.
 */
package com.samsung.dockingaudio_tab.weather;

public interface ICityList {
	public void onCityList();
}
