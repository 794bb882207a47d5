/*
 * Collects city names and their codes from a city-list XML document into two lists filled in step,
 * so index i of the name list matches index i of the ID list. startDocument resets both lists,
 * each city start tag records the code attribute, text inside it is gathered, and each city end
 * tag appends the pair.
 */
package com.samsung.dockingaudio_tab.weather;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AccuCityHandler extends DefaultHandler {
 
    ArrayList<String> cityList;
    ArrayList<String> cityIDs;
    
 	// ===========================================================
 	// Fields
 	// ===========================================================
 	 
 	private Boolean inCity = false;
 	private String city_name, city_id;
 	 
 	// ===========================================================
 	// Methods
 	// ===========================================================
 	@Override
 	public void startDocument() throws SAXException {
 		this.cityList = new ArrayList<String>();
 		this.cityIDs = new ArrayList<String>();
 		this.city_name = "";
 	}
 	 
 	@Override
 	public void endDocument() throws SAXException {
 		// Nothing to do
 	}

 	public ArrayList<String> getCityList() {
 		return this.cityList;
 	}
 	public ArrayList<String> getCityIDs() {
 		return this.cityIDs;
 	}
 	 
 	/** Gets be called on opening tags like:
 	 * <tag>
 	 * Can provide attribute(s), when xml was like:
 	 * <tag attribute="attributeValue">*/
 	@Override
 	public void startElement(String namespaceURI, String localName, String qName, 
 	                         Attributes atts) throws SAXException {
 		// Matches on localName, which the reader fills because WeatherProvider makes the parser
 		// namespace-aware.
 		if (localName.equals("city")) {
 			this.inCity = true;
 			String id = atts.getValue("code");
 			if ( id != null )
 				this.city_id = id;
 		}
 	}
 	 
 	/** Gets be called on closing tags like:
 	 * </tag> */
 	@Override
 	public void endElement(String namespaceURI, String localName, String qName) 
 	throws SAXException {
 		if (localName.equals("city")) {
 			this.inCity = false;
 			this.cityIDs.add(city_id);
 			this.cityList.add(city_name);
 			this.city_name ="";
 		}
 	}
 	 
 	/** Gets be called on the following structure:
 	 * <tag>characters</tag> */
 	@Override
 	public void characters(char ch[], int start, int length) {
 		if(this.inCity) {
 			// Appended because a parser may deliver one text node in several calls; city_name is
 			// reset after each city end tag.
 			this.city_name += new String(ch, start, length);
 		}
 	}
}
