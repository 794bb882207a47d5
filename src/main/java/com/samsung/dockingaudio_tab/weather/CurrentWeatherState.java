/*
 * Holds parsed or cached weather: current conditions as strings and seven-slot arrays, one slot
 * per forecast day, all starting empty.
 */
package com.samsung.dockingaudio_tab.weather;

public class CurrentWeatherState {
	 
 	public String
 	currentIcon 		  = "",
 	currentTemperature 	  = "",
 	currentMsg  		  = "",
 	currentDayMsg		  = "",
 	currentNightMsg       = "";
  	
 	
 	public String[] 
   	dayIcon 	  		  = {"","","","","","",""},
   	nightIcon 	  		  = {"","","","","","",""},
   	highTemperature		  = {"","","","","","",""},
   	lowTemperature		  = {"","","","","","",""},
 	dayName 	 		  = {"","","","","","",""};
 	 
}
