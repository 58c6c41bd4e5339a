package com.dorviza.webcenter.search;

import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.src.search.SearchContext;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SearchSharedUtils {
	
	/**
	 * applyDateFuzz method, turns the given date parts into the low or high end of a date range in the client's time zone.
	 * 
	 * @param lowEndRangeFuzz
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param clientTimezone
	 * @return
	 */
	public static long applyDateFuzz(boolean lowEndRangeFuzz, String year, String month, String day, String hour, String minute, String clientTimezone){
		// Unset parts default as follows: year to the current year in the client offset, month to
		// January, and day to 1. Hour, minute, second and millisecond default to 0 on the low end
		// and to 23, 59, 59 and 999 on the high end. For example, a high end with only month "3"
		// gives March 1, 23:59:59.999.
		int		lYear = 0;
		int		lMonth = 0;
		int		lDay = 1;
		int		lHour = 0;
		int		lMinute = 0;
		int		lFuzzSec = 0;
		int		lMillSec = 0;
		// clientTimezone is a raw offset in milliseconds, e.g. "3600000" for one hour ahead of
		// UTC. A null or non-numeric value throws NumberFormatException.
		int		lClientTzOffset = Integer.valueOf(clientTimezone);	
		
		// An unrecognized ID yields a GMT zone. After setRawOffset it has a fixed offset with no
		// daylight saving.
		TimeZone	tz = TimeZone.getTimeZone("");
		tz.setRawOffset(lClientTzOffset);
		Calendar	lClientCal = new GregorianCalendar(tz);
		lYear = lClientCal.get(Calendar.YEAR);		
		
		//in a typical date search the user supplies the year
		if(null != year && year.length() > 0){
			lYear = Integer.valueOf(year);
		}
		if(null != month && month.length() > 0){
			// Calendar months are 0-based, so the user's "1" becomes 0.
			lMonth = Integer.valueOf(month).intValue() - 1;
		}
		if(null != day && day.length() > 0){
			lDay = Integer.valueOf(day);
		}
		
		//low range rounds down, high range rounds up
		lFuzzSec = lowEndRangeFuzz ? 0 : 59;
		
		if(null != hour && hour.length() > 0){
			lHour = Integer.valueOf(hour);
		}else {
			lHour = lowEndRangeFuzz ? 0 : 23;
		}
		if(null != minute && minute.length() > 0){
			lMinute = Integer.valueOf(minute);
		}else {
			lMinute = lowEndRangeFuzz ? 0 : 59;
		}
		// GregorianCalendar is lenient by default, so out-of-range parts roll over; day 31 in
		// April becomes May 1.
		lClientCal.set(lYear,lMonth,lDay,lHour, lMinute,lFuzzSec);		

		//milliseconds in the range
		lMillSec = lowEndRangeFuzz ? 0 : 999;		
		// The six-argument set leaves the milliseconds of the creation time, so they must be set
		// explicitly here.
		lClientCal.set(Calendar.MILLISECOND, lMillSec);
		
		return lClientCal.getTimeInMillis();
	}
	
	// Escapes the special advanced search characters in the advanced search string.
	public static String escapeAllAdvancedCharacters(String inputString, final String[] specialCharArray, boolean smartNameEncoded){
		SmartNameEncoding.ModificationFunction function = new SmartNameEncoding.ModificationFunction() {
			
			@Override
			public String modifyText(String s) {
				StringBuffer stringBuff = new StringBuffer(s);	
				for (String characterString: specialCharArray) {
					int position = 0;
					// Each match gets a backslash in front. Position then skips the backslash and
					// the match, so the same occurrence is not escaped again; "a*b" with "*" gives
					// "a\*b". Entries run in array order, so a later entry also sees backslashes
					// inserted earlier.
					while ((position = stringBuff.indexOf(characterString, position)) != -1) {
						stringBuff.insert(position,"\\");					
						position = position + characterString.length() + 1;							
					}
				}
				return stringBuff.toString();
			}
			
			@Override					
			public SmartName modifySmartName(SmartName sn) {
				return SearchContext.makeSmartNameEscapeCharactersInValue(sn, specialCharArray);
			}
		};
		// Encoded input is rewritten through the SAVEDSEARCH encoding with this function. Plain
		// input is escaped as a whole.
		if (smartNameEncoded) {
			return SmartNameEncoding.SAVEDSEARCH.modifySmartNameEncodedString(inputString, function);
		} else {
			return function.modifyText(inputString);
		}
	}
	
	
	/**
	 * 
	 *Contains the different Revision Options for search
	 *
	 */
	public enum RevisionOptions {
		/**Information to be retrieved for Document Search is the latest revision by default.**/
		DOCSEARCH_LATEST_REVISION(0),
		/**Information to be retrieved for Document Search is all the availble revisions.**/
		DOCSEARCH_ALL_REVISIONS(1),
		/**Information to be retrieved for Document Search is only the base version.**/
		DOCSEARCH_BASE_REVISION(2),
		/**Information to be retrieved for Document Search is the revision specified by the user from the Search page.**/
		DOCSEARCH_SPECIFIC_REVISION(3);
		
		/**Stores the value of the revision.**/
		private final int value;
		
		/**Constructor to assign the value to the property variable.
		 * 
		 * @param value Contains the value of the revision
		 */
		RevisionOptions(int value){
			this.value = value;
		}
		
		/**Returns the revision option currently stored in the object.
		 * 
		 * @return Returns the value of the revision option
		 */
		public int getRevisionOptionValue(){
			return this.value;
		}
		
		/**Returns the string value of the revision option currently stored in the object
		 * 
		 * @return Return the value of the revision option in string format
		 */
		public String getRevisionOptionStringValue(){
			return String.valueOf(this.value);
		}
		
		/**Static method for getting the Revision Option object by passing the value.
		 * 
		 * @param value
		 * @return
		 */
		public static RevisionOptions getRevision(String value) {
			// A null value throws NullPointerException. Strings other than "0" to "3" return null.
			switch (value) {
			case "0":
				return RevisionOptions.DOCSEARCH_LATEST_REVISION;
				
			case "1":
				return RevisionOptions.DOCSEARCH_ALL_REVISIONS;
				
			case "2":
				return RevisionOptions.DOCSEARCH_BASE_REVISION;
				
			case "3":
				return RevisionOptions.DOCSEARCH_SPECIFIC_REVISION;
				
			default:
				return null;
			}
		}
		
		/**
		 * Static method to check if the value is a valid revision option or not.
		 * 
		 * @param stringValue
		 * @return
		 */
		public static boolean isValidValue(String stringValue) {
			try {
				// Valid means parseable and between the first and last option values, 0 to 3. A
				// null input is caught here as a NumberFormatException and gives false.
				int value = Integer.parseInt(stringValue);
				if(value<RevisionOptions.DOCSEARCH_LATEST_REVISION.getRevisionOptionValue() || value>RevisionOptions.DOCSEARCH_SPECIFIC_REVISION.getRevisionOptionValue()) {
					return false;
				}
				return true;
			}catch (NumberFormatException e) {
				return false;
			}
		}
	}
}
