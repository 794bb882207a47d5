/*
 * Holds a loaded city list as parallel lists of city IDs and city names.
 */
package com.samsung.dockingaudio_tab.weather;

import java.util.ArrayList;

public class Container {
	
	public ArrayList<String> ID_City   = new ArrayList<String>();
	public ArrayList<String> CityNames = new ArrayList<String>();
	
}
