/*
 * Turns each raw string value of a search field in a result row into output objects that carry a
 * machine "value" and a human "displaytxt", and document() describes those same properties for
 * each data type. render reads the row's cell for the field id, walks its entries and skips null
 * values. It then formats by data type: whole numbers with optional byte scaling, floats with unit
 * conversion and rounding, durations in days shaped by a display option, dates as epoch
 * milliseconds in the user's timezone and language, and other types as text with an optional
 * translation. The field db_group_member is instead handed whole to SearchSDKCellRendererUser.
 */
package com.dorviza.webcenter.search.sdk.renderers;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jsp.DateUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObjArray;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObject;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchSDKCellRendererDefault implements SearchSDKCellRenderer {
	/**
	 * Only DURATION and DATE parse failures are logged here, at SEVERE; INT and FLOAT parse
	 * failures are silent.
	 */
	public static final Logger log = LogMgr.getLogger(SearchSDKCellRendererDefault.class);

	@Override
	public List<Pair<String, String>> document(SearchField field) {
		List<Pair<String, String>> docs = new ArrayList<Pair<String,String>>();
		if (field.getDataType() == SearchFieldDataType.FLOAT) {
			if (field.getUnits() != null) {
				docs.add(new Pair<>("value", "the value (float number), converted to correct units - see units parameter"));
			}
			else {
				docs.add(new Pair<>("value", "the value (float number)"));				
			}
		}
		else if (field.getDataType() == SearchFieldDataType.INT) {
			docs.add(new Pair<>("value","the value (int number)"));
		}
		else if (field.getDataType() == SearchFieldDataType.DATE) {
			docs.add(new Pair<>("value", "the value (milliseconds since January 1, 1970, 00:00:00 GMT)"));
		}
		else if (field.getDataType() == SearchFieldDataType.TEXT) {
			docs.add(new Pair<>("value", "the value"));
		}
		else {
			docs.add(new Pair<>("value", "the value"));			
		}
		docs.add(new Pair<>("displaytxt", "human readable value"));
		return docs;
	}

	@Override
	public void render(SearchSDKRenderUtils utils, SearchField field, RFDataRow dataForRow, FOSObjArray cell) throws IOException {
		String fieldId = field.getFieldId();
		List<RFDataValue> fieldData = dataForRow.getDataCell(fieldId).getValues();
		// A null value list adds nothing to the cell.
		if (fieldData != null) {
			for (RFDataValue entry : fieldData) {
				String value = entry.getString("value");
				if (value != null) {
					// Each entry adds at most one object; blank values, unparsable numbers and
					// zero dates add none.
					switch(field.getDataType()) {
						case INT: {
							if (StringUtils.checkForValue(value)) {
								try {
									// A value that is not a whole number throws here, the
									// exception is ignored and control falls into FLOAT, so "2.5"
									// on an INT field is still rendered as a float.
									long val = Long.parseLong(value);
									FOSObject valObj = cell.addObject();
									valObj.putProperty("value", val);
									// unit conversion required?
									if ((field.getUnits() != null) && ("BYTES".equals(field.getUnits().getUnit(SearchFieldUnit.UseLocation.UNIT_USER_METRIC)))) {
										double vald = val;
										int kbi = (int) Math.abs(vald / 1024);
										String unitString;
										String valString;
										// Below 1024 bytes the raw count is shown with the
										// translated BYTES label, e.g. 500 gives "500 " plus that
										// label.
										if (kbi == 0) {
											unitString = LanguageMgr.getStr(utils.getUserLang(), "BYTES");
											valString = "" + val;
										}
										else {
											// larger than a GB?
											if (kbi > (1024*1024)) {
												vald /= (1024.0d * 1024.0d * 1024.0d);
												unitString = "GB";
											}
											// larger than an MB?
											else if (kbi > 1024) {
												vald /= (1024.0d * 1024.0d);
												unitString = "MB";
											}
											else {
												vald /= 1024.0d;
												unitString = "KB";
											}
											// Locale.ENGLISH keeps a dot as decimal separator
											// whatever the user language.
											valString = String.format(Locale.ENGLISH, "%.1f", vald);
										}
										valObj.putProperty("displaytxt", valString + " " + unitString);
									}
									else {
										valObj.putProperty("displaytxt", "" + val);
									}
									// Leaving the switch here after a successful parse keeps the
									// FLOAT case from adding a second object.
									break;
								} catch (NumberFormatException e) {
									// not a whole number, handled as float below
								}
							}
							// falls through to FLOAT
						}
						case FLOAT: {
							if (StringUtils.checkForValue(value)) {
								try {
									double val = Double.parseDouble(value);
									// unit conversion required?
									val = utils.applyUnitConversion(val, field.getUnits());
									// Both the stored value and the rounded display text use the
									// converted number, rounded for the units utils reports as
									// actually in use.
									FOSObject valObj = cell.addObject();
									valObj.putProperty("value", val);
									
									valObj.putProperty("displaytxt", SearchModelUtils
											.roundNumberForDisplay(field, val, utils.getActualUnitsToUse()));
									  
								} catch (NumberFormatException e) {
									// no number, do not create item
								}
							}
							break;
						}
						// The number is read as days: the whole part is full days and the fraction
						// times 24 gives hours.
						case DURATION:					
							if (StringUtils.checkForValue(value)) {
								try {
									double val = Double.parseDouble(value);
									
									FOSObject valObj = cell.addObject();
									// "value" keeps the signed number because it is stored before
									// the sign is stripped below.
									valObj.putProperty("value", val);
									// The display text depends on the "duration_render_type" display option:
									// "dayshours", "dayshoursminutes", "days" or a number format
									
									String durationRenderType = utils.getDisplayOptionFor(field, "duration_render_type");
									boolean valueNegative = false;
									// Formatting works on the magnitude and the minus is put back
									// in front of the text, so floor and rounding behave the same
									// for negative durations.
									if (val < 0)
									{
										valueNegative = true;
										val = val*-1;
									}
									if (("dayshours".equalsIgnoreCase(durationRenderType)) ||("dayshoursminutes".equalsIgnoreCase(durationRenderType)) )
									{
										// Example: 2.75 gives 2 full days and 18.0 hours.
										long nrFullDays = (long) Math.floor(val);										
										double nrHours = (val - nrFullDays) * 24;
										
										String hoursGUI = LanguageMgr.getStr(utils.getUserLang(), "DURATION_HOURS");
										String daysGUI = LanguageMgr.getStr(utils.getUserLang(), "DURATION_DAYS");
										String minutesGUI = LanguageMgr.getStr(utils.getUserLang(), "DURATION_MINUTES");
										
										// The minutes part is skipped when in dayshours mode
										// The hours part is skipped when nrHours == 0
										String minutesString = "";
										String nrHoursString = "";
										
										if ("dayshoursminutes".equalsIgnoreCase(durationRenderType))
										{
											// Example: 1.26 days gives 6.24 hours, so 6 full hours
											// and 0.24 times 60 = 14.4, rounded to 14 minutes.
											long nrOfFullHours = (long) Math.floor(nrHours);
											double nrOfMinutes = (nrHours - nrOfFullHours) * 60;
											long nrOfFullMinutes = Math.round(nrOfMinutes);
											if (nrOfFullMinutes > 0)
												minutesString = nrOfFullMinutes + " " + minutesGUI;
											if (nrOfFullHours > 0)
												nrHoursString = nrOfFullHours + "";
										}
										else if (("dayshours".equalsIgnoreCase(durationRenderType)))
										{
											if (nrHours > 0)
											{
												// add nr hours too, need to round
												
												String nrHoursStringRounded = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(nrHours);
												double nrHoursRoundedDouble = Double.parseDouble(nrHoursStringRounded);
												if (nrHoursRoundedDouble > 0)
												{
													nrHoursString = nrHoursRoundedDouble + "";
												}
											}
											
										}									
										
										String daysString = "";
										if (nrFullDays > 0)
											daysString = nrFullDays + " " + daysGUI;
										String hoursString = "";
										if ( ! nrHoursString.isEmpty())
										{
											hoursString = nrHoursString + " " + hoursGUI;
										}
										
										
							
										// Parts are joined with single spaces only between
										// non-empty parts, with the minus before the first part.
										String result = "";
										if (valueNegative)
											result += "-";
										
										if ( ! daysString.isEmpty())
										{
											result += daysString;
										}
										if ( ! hoursString.isEmpty())
										{
											if ( ! daysString.isEmpty())
											{
												result += " ";
											}
											result += hoursString;
										}
										
										if ( ! minutesString.isEmpty())
										{
											if (( ! daysString.isEmpty()) || ( ! hoursString.isEmpty()))
											{
												result += " ";
											}
											
											result += minutesString;
										}
										
										
										if (result.isEmpty())
										{
											if ("dayshoursminutes".equalsIgnoreCase(durationRenderType))
											{ // can happen when duration is exactly 0
												result = "0 " + minutesGUI;
											}	
											else if ("dayshours".equalsIgnoreCase(durationRenderType))
											{
												result = "0 " + hoursGUI;
											}
										}										
										valObj.putProperty("displaytxt", result);
									}									
									else if ("days".equalsIgnoreCase(durationRenderType))
									{
										// Example: -2.5 becomes magnitude 2.5, rounded to 3, shown
										// as "-3".
										long roundedDays = Math.round(val);								

										String result = "";
										if (valueNegative)
											result += "-";
										result+=roundedDays;
										
										valObj.putProperty("displaytxt", result);
									}								
									else   //number format, or whatever different that is not yet handled
									{										
										String result = "";
										
										// This DecimalFormat uses the default locale's separator
										// and up to two decimals, e.g. 1.234 gives "1.23".
										String fixedValue = new DecimalFormat("#.##").format(val);
										
										if (valueNegative)
											result += "-";

										result+=fixedValue;

										valObj.putProperty("displaytxt", result);
									}
								} catch (NumberFormatException nfe) {
									log.log(Level.SEVERE, "NumberFormatException", nfe);
								}
							}
							break;
						case DATE:
							if (StringUtils.checkForValue(value)) {
								try {
									long millis = Long.parseLong(value);
									// Epoch zero counts as no date; the break leaves the switch
									// without adding an object.
									if (millis == 0) {
										// skip
										break;
									}
									FOSObject valObj = cell.addObject();
									valObj.putProperty("value", millis);
									// "date_time" shows date and time, "attribute_preference"
									// follows the user's general preference, and any other option
									// shows the date only.
									String dateRenderType = utils.getDisplayOptionFor(field, "date_render_type");
									String str = "";
									if ("date_time".equals(dateRenderType)) {
										str = DateUtils.HumanReadableDateAndTime(millis, utils.getTimezone(), utils.getUserLang());
									}
									else if ("attribute_preference".equals(dateRenderType)) {
										String preferenceAttrDateTime = utils.getGeneralPreferenceDateAttrShowTime();
										if ("date_time".equals(preferenceAttrDateTime)) {
											str = DateUtils.HumanReadableDateAndTime(millis, utils.getTimezone(), utils.getUserLang());
										}
										else {
											str = DateUtils.HumanReadableDate(millis, utils.getTimezone(), utils.getUserLang());
										}
									}
									else {
										str = DateUtils.HumanReadableDate(millis, utils.getTimezone(), utils.getUserLang());
									}
									valObj.putProperty("displaytxt", str);
								} catch (NumberFormatException nfe) {
									log.log(Level.SEVERE, "NumberFormatException", nfe);
								}
							}
							break;
						default:
							if (StringUtils.checkForValue(value)) {
								// The user renderer reads every entry of the cell itself, so the
								// return stops this loop; objects already added by earlier entries
								// remain.
								if ("db_group_member".equals(field.getFieldId())) {
									SearchSDKCellRendererUser userRenderer = new SearchSDKCellRendererUser();
									userRenderer.render(utils, field, dataForRow, cell);
									return;
								}
								else {
									FOSObject valObj = cell.addObject();
									String translation = entry.getString("translation");
									// With a translation the raw string stays in "value" and the
									// translation becomes the display text.
									if (StringUtils.checkForValue(translation)) {
										valObj.putProperty("value", value);
										valObj.putProperty("displaytxt", translation);
									}
									else {
										valObj.putProperty("value", value);
										valObj.putProperty("displaytxt", value);
									}									
								}
							}
							break;
					}
				}
			}
		}
	}
}
