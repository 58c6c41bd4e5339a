package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.ConversionManagerDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns stored attribute values into what a user sees. Values are stored in system units
 * (measurements in the "from" unit of their conversions, dates as epoch milliseconds in text);
 * a measurement gets the factor of its unit's imperial or metric conversion, a date the user's
 * timezone offset. The other unit types are given as stored.
 */
public class AttributeUtil {

	private static final Logger log = LogMgr.getLogger(AttributeUtil.class);

	/** The date formats a date value may be given in besides epoch milliseconds. */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	private final AppContext ctx;
	/** The conversions keyed by their object ID; read from the database on first use when null. */
	private Map<String, Conversion> conversions;
	private final Map<String, AttributeUnit> units = new HashMap<String, AttributeUnit>();

	public AttributeUtil(AppContext ctx) {
		this.ctx = ctx;
	}

	/** With the conversions of a cache, keyed by their object ID. */
	public AttributeUtil(Map<String, Conversion> conversions) {
		this.ctx = null;
		this.conversions = conversions;
	}

	public String convertAttributeValueToUserSettings(AppContext ctx, String value, String unitTypeID, String userUnits,
			int timezoneOffset) throws SQLException {
		return convertAttributeValueToUserSettings(ctx, value, unitTypeID, userUnits, timezoneOffset, true);
	}

	/**
	 * The value of an attribute of unit type unitTypeID as the user sees it. Without convertUnits
	 * a measurement stays in system units; a date always gets the timezone offset.
	 */
	public String convertAttributeValueToUserSettings(AppContext ctx, String value, String unitTypeID, String userUnits,
			int timezoneOffset, boolean convertUnits) throws SQLException {
		AttributeUnit unit = units.get(unitTypeID);
		if (null == unit && IdGenerator.isIDFormat(unitTypeID)) {
			unit = new AttributeUnit();
			new AttributeUnitDB().load(ctx, unitTypeID, unit);
			units.put(unitTypeID, unit);
		}
		if (null == unit || !unit.isLoaded())
			return value;
		if (!convertUnits && AttributeUnit.TYPE_MEASUREMENT == unit.getType())
			return value;
		if (null == conversions)
			loadConversions(ctx);
		return convertAttributeValueToUserSettings(value, userUnits, timezoneOffset, unit);
	}

	/**
	 * The value converted with the conversions this util holds: each value of a multi-value
	 * string on its own. A value that is no number is given as it is.
	 */
	public String convertAttributeValueToUserSettings(String value, String userUnits, int timezoneOffset,
			AttributeUnit attributeUnit) {
		if (null == value || 0 == value.length() || null == attributeUnit)
			return value;
		short type = attributeUnit.getType();
		if (AttributeUnit.TYPE_DATETIME != type && AttributeUnit.TYPE_MEASUREMENT != type)
			return value;
		double factor = 1;
		if (AttributeUnit.TYPE_MEASUREMENT == type) {
			String conversionID = "imperial".equals(userUnits) ? attributeUnit.getImperialConversionId()
					: attributeUnit.getMetricConversionId();
			Conversion conversion = null == conversions || null == conversionID ? null : conversions.get(conversionID);
			if (null == conversion)
				return value;
			factor = conversion.getFactor();
		}
		List<String> converted = new ArrayList<String>();
		for (String single : value.split("\\s\\|\\s")) {
			try {
				if (AttributeUnit.TYPE_DATETIME == type)
					converted.add(Long.toString(Long.parseLong(single.trim()) + timezoneOffset));
				else
					converted.add(BigDecimal.valueOf(Double.parseDouble(single.trim()) * factor).stripTrailingZeros()
							.toPlainString());
			} catch (NumberFormatException e) {
				log.log(Level.FINE, "value is no number, given as it is: " + single);
				converted.add(single);
			}
		}
		return String.join(BaseAttrValue.MULTI_VALUE_SEPARATOR, converted);
	}

	private void loadConversions(AppContext ctx) throws SQLException {
		Map<String, Conversion> loaded = new HashMap<String, Conversion>();
		for (Conversion conversion : new ConversionManagerDB().loadConversions(null != ctx ? ctx : this.ctx))
			loaded.put(conversion.getObjectID(), conversion);
		conversions = loaded;
	}

	/**
	 * A value of a date attribute as epoch milliseconds in text, the form dates are stored in. A
	 * value of another attribute, an empty one and one that is a number already are given as they
	 * are; a date in none of DATE_FORMATS throws ParseException.
	 */
	public static String convertAttrDateValueToNumberFormat(Attribute attribute, String value) throws ParseException {
		if (null == attribute || !attribute.isDateAttributeType() || null == value || 0 == value.trim().length())
			return value;
		try {
			Long.parseLong(value.trim());
			return value.trim();
		} catch (NumberFormatException e) {
			// a formatted date
		}
		for (String format : DATE_FORMATS) {
			SimpleDateFormat parser = new SimpleDateFormat(format);
			parser.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = parser.parse(value.trim(), position);
			// the date-only form must take the whole value, else a time after it would be lost
			if (null != date && (format.contains("HH") || position.getIndex() == value.trim().length()))
				return Long.toString(date.getTime());
			// else try the next format
		}
		throw new ParseException("Unsupported date format: " + value, 0);
	}

	/**
	 * The values of a document version for the attributes of its category, in the category's
	 * order; an attribute without a stored value gets an empty, unmodified value.
	 */
	public static Vector<DocVerAttrValue> convertValuesToDocVersionAttributes(String docId, String versionId,
			Hashtable<String, BaseAttrValue> documentAttributes, Vector<Attribute> attributeList) {
		Vector<DocVerAttrValue> values = new Vector<DocVerAttrValue>();
		if (null == attributeList)
			return values;
		for (Attribute attribute : attributeList) {
			BaseAttrValue stored = null == documentAttributes ? null : documentAttributes.get(attribute.getObjectID());
			DocVerAttrValue value;
			if (stored instanceof DocVerAttrValue) {
				value = (DocVerAttrValue) stored;
			} else {
				value = new DocVerAttrValue();
				value.setDocumentID(docId);
				value.setDocumentVersionID(versionId);
				value.setAttributeID(attribute.getObjectID());
				if (null != stored)
					value.updateValue(stored);
				else
					value.setModified(false);
			}
			value.setAttribute(attribute);
			values.add(value);
		}
		return values;
	}

	/**
	 * The specifications of a task for the specifications of its task type, in the type's order,
	 * each marked required as the type says; one without a stored value gets an empty value.
	 */
	public static Vector<AttributeValueView> convertValuesToSpecifications(String taskID, String projectID,
			Map<String, ProjectWcTaskSpecification> taskSpecs, Vector<WcTaskTypeSpecificationView> specList) {
		Vector<AttributeValueView> views = new Vector<AttributeValueView>();
		if (null == specList)
			return views;
		for (WcTaskTypeSpecificationView spec : specList) {
			Attribute attribute = spec.getSpecification();
			ProjectWcTaskSpecification value = null == taskSpecs ? null : taskSpecs.get(attribute.getObjectID());
			if (null == value) {
				value = new ProjectWcTaskSpecification();
				value.setTaskID(taskID);
				value.setProjectID(projectID);
				value.setAttributeID(attribute.getObjectID());
				value.setModified(false);
			}
			value.setAttribute(attribute);
			AttributeValueView view = new AttributeValueView();
			view.setAttribute(attribute);
			view.setValue(value);
			view.setRequired(spec.getTaskTypeSpecification().isRequired());
			views.add(view);
		}
		return views;
	}
}
