/*
 * Callback run after a weather download has been saved.
 */
package com.samsung.dockingaudio_tab.weather;

public interface IWeatherUpdated {
	public void onWeatherUpdated();
}
