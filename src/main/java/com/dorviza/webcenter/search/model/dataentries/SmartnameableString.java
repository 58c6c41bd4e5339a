package com.dorviza.webcenter.search.model.dataentries;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of a string value that may or may not have smart appenders. This class is not
 * dependent on the current preference setting for smartnames in the user interface, since that
 * setting may vary depending on the user or on other aspects.
 */
public class SmartnameableString implements Serializable
{
	private static final long serialVersionUID = -8304674733647183063L;

	/*
	 * To keep track of smartnames in a string, we simply use a list of smartname string parts.
	 */
	private List<SmartNameStringPart> value = new ArrayList<SmartNameStringPart>();

	/**
	 * Return the value as a string with or without smartname characters depending on the parameter.
	 * The paramater can be chosen regardless of whether this string object itself has smartname
	 * capabilities or not, so you might get plain-text without any smartname appenders simply
	 * because there is none, or because you asked for plain text.
	 */
	public String getValue(boolean interpretSmartNameCharacters)
	{
		// With true, the parts are re-encoded in the saved-search encoding, so setValue(..., true)
		// reads the result back. With false, only the text parts are joined.
		if (interpretSmartNameCharacters)
			return SmartNameEncoding.SAVEDSEARCH.encodeSmartNameString(value);
		else
			return deleteSmartNamesFromValue(value);
	}

	/**
	 * Sets the value of the string. If the parameter interpretSmartNameCharacters is set to false,
	 * then no smartname parts will be extracted from the string.
	 */
	public void setValue(String newValue, boolean interpretSmartNameCharacters)
	{
		// A null value is treated like an empty string.
		if (newValue == null)
			newValue = "";
		// Escaping before decoding turns the whole string into literal text, so nothing in it is
		// parsed as a smartname.
		if (!interpretSmartNameCharacters)
			newValue = SmartNameEncoding.SAVEDSEARCH.escapeString(newValue);
		// The decoded parts replace the previous value entirely.
		this.value = SmartNameEncoding.SAVEDSEARCH.decodeSmartNameString(newValue);
	}

	/**
	 * Gets data from a value data object.
	 * 
	 * @param data
	 *            The data object from which to extract the object
	 * @param fieldName
	 *            The name of the field to use in that data object
	 * @param features
	 *            The features of the search field, necessary as we base ourselves on the
	 *            features use smartnames as to whether the stored value may contain smartname
	 *            characters
	 * @param origin
	 *            The origin of our search criterion; this will determine the source in that value
	 *            data object.
	 */
	public void getFromValueData(ValueData data, String fieldName, SearchFieldFeaturesInfo features,
			SearchDataEntryOriginEnum origin)
	{
		// Storage keeps a single entry under fieldName, encoded with smartnames only if the field
		// uses them. This mirrors putIntoValueData.
		if (origin == SearchDataEntryOriginEnum.STORAGE)
		{
			// We need to use the value as is.
			setValue(data.getValue(fieldName), features.getUseSmartNames());
		}
		else
		{
			// Fetch both values from the value data
			String valueWithoutSmartNames = data.getValue(fieldName);
			// The frontend keeps a second copy under the name plus "SN". For example, field "Name"
			// is read from both "Name" and "NameSN".
			String valueMightContainSmartNames = data.getValue(fieldName + "SN");
			
			if (!features.getUseSmartNames())
			{
				// We don't use smartnames in this field type. Use the first value (alwys assume
				// that the value without smartnames is correctly prepared in all cases - after all,
				// it's the grandfathered and standard way)
				setValue(valueWithoutSmartNames, false);
			}
			else
			{
				// A missing "SN" entry falls back to the plain value, read without smartnames.
				if (valueMightContainSmartNames != null)
				{
					// If the second value is present, use that one with smartnames. It may contain
					// smartnames and we want to get in on it
					setValue(valueMightContainSmartNames, true);
				}
				else
				{
					// Otherwise get the failsafe version, which should not contain smartnames.
					setValue(valueWithoutSmartNames, false);
				}
			}
		}
	}

	/**
	 * Puts data into a value data object
	 * 
	 * @param data
	 *            The data object from which to extract the object
	 * @param fieldName
	 *            The name of the field to use in that data object
	 * @param features
	 *            The features of the search field, necessary as we base ourselves on the
	 *            features use smartnames as to whether the stored value may contain smartname
	 *            characters
	 * @param origin
	 *            The origin of our search criterion; this will determine the destination in that
	 *            value data object.
	 */
	public void putIntoValueData(ValueData data, String fieldName, SearchFieldFeaturesInfo features,
			SearchDataEntryOriginEnum origin)
	{
		if (origin == SearchDataEntryOriginEnum.STORAGE)
		{
			// We simply need to store the value as is.
			data.setValue(fieldName, getValue(features.getUseSmartNames()));
		}
		else
		{
			// Store both values to the value data
			if (features.getUseSmartNames())
				data.setValue(fieldName + "SN", getValue(true));
			// The plain value is always written, even alongside the "SN" copy, so a reader that
			// ignores smartnames still finds it.
			data.setValue(fieldName, getValue(false));
		}
	}

	/** Returns true if this string is empty */
	public boolean isEmptyString()
	{
		return this.value.size() == 0;
	}

	/**
	 * Returns true if this string contains at least one smartname component
	 */
	public boolean hasSmartname()
	{
		for (SmartNameStringPart part : value)
		{
			if (part.isSmartNamePart())
				return true;
		}
		return false;
	}

	/**
	 * Gets all the smartnames of the string.
	 * 
	 * @return List of all smartnames in the string elements, full names, in order of appearance in
	 *         the string. If no smartname has been encountered, by design you get an empty list. If
	 *         the same smartname occurs more than once, the list may contain duplicates.
	 */
	public List<String> getSmartNames()
	{
		List<String> smartnames = new ArrayList<String>();
		for (SmartNameStringPart part : value)
		{
			if (part.isSmartNamePart())
				smartnames.add(part.getAsSmartName().getFullName());
		}
		return smartnames;
	}

	/**
	 * Deletes the smartnames, keeping all the text parts
	 */
	public void deleteSmartNames()
	{
		// The text parts are joined and then set again with escaping, so no smartname can be
		// re-parsed from the remaining text.
		setValue(getValue(false), false);
	}

	/** Takes a value but only returns the text parts of it */
	private String deleteSmartNamesFromValue(List<SmartNameStringPart> parts)
	{
		StringBuilder totalValue = new StringBuilder();
		for (SmartNameStringPart part : parts)
		{
			if (part.isTextPart())
				totalValue.append(part.getAsText());
		}
		return totalValue.toString();
	}
}
