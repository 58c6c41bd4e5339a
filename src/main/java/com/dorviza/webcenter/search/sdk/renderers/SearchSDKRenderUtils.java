package com.dorviza.webcenter.search.sdk.renderers;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.excel.ExcelRenderUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObjArray;
import com.dorviza.webcenter.search.sdk.streamwriter.FOSObject;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

/**
 * What the cell renderers of one Search SDK call share, as the Excel cell renderers do (language,
 * time zone, units, the search's field instance configuration, unit conversions, the date
 * preference); the units are the ones the call asks for.
 */
public class SearchSDKRenderUtils extends ExcelRenderUtils {

	private TimeZone timezone;

	public void setUserUnitsConfiguration(SearchFieldUnit.UseLocation units) {
		setUserUnitsConfiguration(units == SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL ? "imperial" : "metric");
	}

	@Override
	public void setUserTimezone(TimeZone userTimeZone) {
		super.setUserTimezone(userTimeZone);
		this.timezone = userTimeZone;
	}

	/** The time zone's offset in milliseconds, as DateUtils takes it. */
	public String getTimezone() {
		return timezone == null ? null : "" + timezone.getRawOffset();
	}

	/**
	 * One object per value of the field's cell with the keys the value holds (a value holding none
	 * of them is left out) and displaytxt: the value of displayKey, else of "value".
	 */
	public void renderValues(SearchField field, RFDataRow dataForRow, FOSObjArray cell, String displayKey, String... keys) throws IOException {
		List<RFDataValue> values = dataForRow.getDataCell(field.getFieldId()).getValues();
		if (values == null) {
			return;
		}
		for (RFDataValue entry : values) {
			FOSObject valObj = null;
			for (String key : keys) {
				String value = entry.getString(key);
				if (value != null) {
					if (valObj == null) {
						valObj = cell.addObject();
					}
					valObj.putProperty(key, value);
				}
			}
			if (valObj != null) {
				String display = entry.getString(displayKey);
				valObj.putProperty("displaytxt", StringUtils.checkForValue(display) ? display : entry.getString("value", ""));
			}
		}
	}
}
