/*
 * Turns a weather XML document into a CurrentWeatherState, tracking position with boolean flags
 * set by start tags and cleared by end tags. Current conditions go to the current* fields; each
 * forecast day element with a number attribute fills slot counter of the per-day arrays, and
 * counter advances when that day ends. characters() buffers text into string fields, and
 * endElement copies them into the state, so each value is written when its tag closes.
 */
package com.samsung.dockingaudio_tab.weather;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AccuWeatherHandler extends DefaultHandler {
	 
 	// ===========================================================
 	// Fields
 	// ===========================================================
 	 
 	private CurrentWeatherState state;
 	 
 	/**
 	 * isCurrent and isDay say which section is open, isDayTime and isNightTime which half of a
 	 * day, and the rest which leaf element is open.
 	 */
 	private boolean 
 	isCurrent,
 	isIcon,
 	isTemperature,
 	isDay,
 	isDaycode, 
 	isDayTime, 
 	isNightTime,
 	isText,
 	isHighTemperature,
 	isLowTemperature;
 	 
 	private String
 	icon,
 	current_temperature,
 	day_name,
 	text,
 	high_temp,
 	low_temp;
 	 
 	/**
 	 * Index of the day slot being filled; it grows by one per accepted day, so at most seven days
 	 * (slots 0 to 6) are kept.
 	 */
 	private int counter;
 	 
 	// ===========================================================
 	// Methods
 	// ===========================================================
 	
 	public AccuWeatherHandler() {
 		this.isCurrent  = false;
 		this.isIcon		= false;
 		this.isTemperature = false;
 		this.isDay		= false;
 		this.isDaycode 	= false;
 		this.isDayTime	= false;
 		this.isNightTime= false;
 		this.isText		= false;
 		this.isHighTemperature = false;
 		this.isLowTemperature  = false;
 	
 		this.icon		= "";
 		this.current_temperature = "";
 		this.day_name 	= ""; 	
 		this.text		= "";
 		this.high_temp	= "";
 		this.low_temp	= "";
 		
 		this.counter 	= 0;
 	}
 	 
 	public CurrentWeatherState getWeatherState() {
 		return this.state;
 	}
 	 
 	@Override
 	public void startDocument() throws SAXException {
 		this.state = new CurrentWeatherState();
 	}
 	 
 	@Override
 	public void endDocument() throws SAXException {
 		// Nothing to do
 	}
 	
 	/** Gets be called on opening tags like:
 	 * <tag>
 	 * Can provide attribute(s), when xml was like:
 	 * <tag attribute="attributeValue">*/
 	@Override
 	public void startElement(String namespaceURI, String localName, String qName, 
 	                         Attributes atts) throws SAXException {
 		// Checks run in order and the first match wins; "temperature" counts only inside current,
 		// while "weathericon" counts inside current or a day.
 		if (localName.equals("current")) {
 			this.isCurrent = true;
 		} else if (localName.equals("temperature") && this.isCurrent) {
 			this.isTemperature = true;
 		} else if(localName.equals("weathericon") && (this.isCurrent || this.isDay)) {
 			this.isIcon = true;
 		} else if(localName.equals("day") ) {
 			String day_number = atts.getValue("number");
 			// A day needs a number attribute and a free slot; once counter reaches 7, isDay stays
 			// false and that day's children are ignored.
 			if(day_number != null && this.counter < 7) {
 				this.isDay = true;
 			}
 		} else if(localName.equals("daycode") && this.isDay) {
 			this.isDaycode = true;
 		} else if(localName.equals("daytime") && this.isDay) {
 			this.isDayTime = true;
 		} else if(localName.equals("nighttime") && this.isDay) {
 			this.isNightTime = true;
 		} else if(localName.equals("txtlong") && this.isDay || 
 				  localName.equals("weathertext") && this.isCurrent) {
 			this.isText = true;
 		} else if(localName.equals("hightemperature") && this.isDay ) {
 			this.isHighTemperature = true;
 		} else if(localName.equals("lowtemperature") && this.isDay ) {
 			this.isLowTemperature = true;
 		}
 	}
 	 
 	/** Gets be called on closing tags like:
 	 * </tag> */
 	@Override
 	public void endElement(String namespaceURI, String localName, String qName) 
 	throws SAXException {
 		if (localName.equals("current")) {
 			this.isCurrent = false;
 		} else if(localName.equals("temperature")) {
 			this.state.currentTemperature = this.current_temperature;
 			this.isTemperature = false;
 		} else if(localName.equals("weathericon")) {
 			if(this.isCurrent) {
 				this.state.currentIcon = this.icon;
 			} else if(this.isDay && this.isDayTime) {
 				this.state.dayIcon[this.counter] = this.icon;
 			} else if(this.isDay && this.isNightTime) {
 				this.state.nightIcon[this.counter] = this.icon;
 			}
 			this.isIcon = false;
 		} else if(localName.equals("day") && this.isDay) {
 			this.isDay = false;
 			// Advancing only after the day's children have closed keeps all of that day's values
 			// in the same slot.
 			this.counter++;
 		} else if(localName.equals("daycode") && this.isDay) {
 			this.state.dayName[this.counter] = this.day_name;
 			this.isDaycode = false;
 			// Cleared because daycode text is appended in characters(), which would otherwise join
 			// the names of successive days.
 			this.day_name = "";
 		} else if(localName.equals("txtlong") || localName.equals("weathertext")) {
 			if(this.isCurrent) {
 				this.state.currentMsg = this.text;
 			} else if(this.isDay && this.isDayTime) {
 				// The day and night messages are single strings, so each later day's text replaces
 				// the earlier one.
 				this.state.currentDayMsg = this.text;
 			} else if(this.isDay && this.isNightTime) {
 				this.state.currentNightMsg = this.text;
 			} 
 			this.isText = false;
 		} else if(localName.equals("hightemperature") && this.isDay) {
 			this.state.highTemperature[this.counter] = high_temp;
 			this.isHighTemperature = false;
 		} else if(localName.equals("lowtemperature") && this.isDay) {
 			this.state.lowTemperature[this.counter] = low_temp;
 			this.isLowTemperature = false;
 		} else if(localName.equals("daytime")) {
 			this.isDayTime = false;
 		} else if(localName.equals("nighttime")) {
 			this.isNightTime = false;
 		}
 	}
 	 
 	/** Gets be called on the following structure:
 	 * <tag>characters</tag> */
 	@Override
 	public void characters(char ch[], int start, int length) {
 		// Text outside current and day sections is skipped; within them, the first set leaf flag
 		// in this order chooses the field.
 		if(this.isCurrent || this.isDay) {
 			if(this.isTemperature) {
 				this.current_temperature = new String(ch, start, length);
 			} else if(this.isIcon) {
 				this.icon = new String(ch, start, length);
 			} else if(this.isDaycode) {
 				this.day_name += new String(ch, start, length);	
 			} else if(this.isHighTemperature) {
 				this.high_temp = new String(ch, start, length);
 			} else if(this.isLowTemperature) {
 				this.low_temp = new String(ch, start, length);
 			} else if(this.isText) {
 				this.text = new String(ch, start, length);
 			}
 		}
 	}
 	
 	public static int fahrenheitToCelsius(int tFahrenheit) {
 		// Truncates toward zero, e.g. 212 gives 180 * 5/9 = 100, and 0 gives -17.8, returned as
 		// -17.
 		return (int) ((tFahrenheit - 32) * (5.0f / 9.0f));
 	}
 
 	public static int celsiusToFahrenheit(int tCelsius) {
 		// E.g. 21 gives 32 + 37.8 = 69.8, truncated to 69.
 		return (int) (32 + 1.8f * tCelsius);
 	}

}
