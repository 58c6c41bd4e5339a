package com.dorviza.webcenter.mail.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.mail.EmailLanguageMgr;
import com.dorviza.webcenter.mail.NotificationProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The XML parts that all notification messages share: host URL, time zone, the label strings of
 * the message language and the user who caused the event.
 */
public class NotificationXMLUtil
{
	public static final String HOSTURLTAG = "host_url";
	public static final String TIMEZONETAG = "timezone";
	public static final String LANGUAGESTAG = "languages";
	public static final String LANGUAGEATTR = "language";
	public static final String SOURCEACTIONUSERTAG = "source_action_user";
	public static final String USERIDTAG = "user_id";
	public static final String NAMETAG = "name";
	public static final String EMAILTAG = "email";
	public static final String DELEGATENAMETAG = "delegate_name";
	public static final String DELEGATEEMAILTAG = "delegate_email";

	/** Label keys of a language file that give the date patterns (SimpleDateFormat) of that language. */
	public static final String DATEFORMATKEY = "DATE_FORMAT";
	public static final String DATETIMEFORMATKEY = "DATE_TIME_FORMAT";

	/** The host URL the links start with; empty when none is set, so the mail goes without links. */
	public static void writeHostURL(StringBuffer buf, NotificationProperties data) throws InvalidParameterException
	{
		String hostURL = data.getHostURL() == null ? "" : data.getHostURL();
		buf.append(Xml.getFieldXml(HOSTURLTAG, XMLUtils.encodeXml(hostURL))).append("\r\n");
	}

	public static void writeTimezone(StringBuffer buf, NotificationProperties data)
	{
		String tz = data.getTimezone() == null ? "" : data.getTimezone().getID();
		buf.append(Xml.getFieldXml(TIMEZONETAG, XMLUtils.encodeXml(tz))).append("\r\n");
	}

	/**
	 * Writes each label of the language as an element named after its key, inside a languages
	 * element, so that the templates select a label by its key.
	 */
	public static void writeLanguagesDataXML(StringBuffer buf, EmailLanguageMgr languageMgr, String language) throws XmlException
	{
		buf.append(Xml.getBeginTagWithAttribute(LANGUAGESTAG, LANGUAGEATTR, XMLUtils.encodeXml(language))).append("\r\n");
		Properties labels = languageMgr.getEmailLangStrings(language);
		for (String key : new TreeSet<>(labels.stringPropertyNames()))
		{
			if (!key.matches("[A-Za-z_][A-Za-z0-9_.-]*"))
			{
				throw new XmlException("The e-mail label key '" + key + "' of language " + language + " is not a valid XML element name");
			}
			buf.append(Xml.getFieldXml(key, XMLUtils.encodeXml(labels.getProperty(key)))).append("\r\n");
		}
		buf.append(Xml.getEndTag(LANGUAGESTAG)).append("\r\n");
	}

	public static void writeSourceActionUserInfoXML(StringBuffer buf, Operator operator)
	{
		buf.append(Xml.getBeginTag(SOURCEACTIONUSERTAG)).append("\r\n");
		if (operator != null)
		{
			buf.append(Xml.getFieldXml(USERIDTAG, XMLUtils.encodeXml(operator.getUserID()))).append("\r\n");
			buf.append(Xml.getFieldXml(NAMETAG, XMLUtils.encodeXml(operator.getUserDisplayName()))).append("\r\n");
			buf.append(Xml.getFieldXml(EMAILTAG, XMLUtils.encodeXml(operator.getUserEmail()))).append("\r\n");
			if (operator.getDelegateID() != null)
			{
				buf.append(Xml.getFieldXml(DELEGATENAMETAG, XMLUtils.encodeXml(operator.getDelegateDisplayName()))).append("\r\n");
				buf.append(Xml.getFieldXml(DELEGATEEMAILTAG, XMLUtils.encodeXml(operator.getDelegateEmail()))).append("\r\n");
			}
		}
		buf.append(Xml.getEndTag(SOURCEACTIONUSERTAG)).append("\r\n");
	}

	/**
	 * The date in the pattern the language file gives under DATE_FORMAT, else in the medium date
	 * format of the language's locale; "" for no date.
	 */
	public static String getFormattedDate(Date date, EmailLanguageMgr languageMgr, String language)
	{
		return format(date, languageMgr, language, DATEFORMATKEY, false);
	}

	/**
	 * As getFormattedDate, with the time (DATE_TIME_FORMAT).
	 */
	public static String getFormattedDateAndTime(Date date, EmailLanguageMgr languageMgr, String language)
	{
		return format(date, languageMgr, language, DATETIMEFORMATKEY, true);
	}

	private static String format(Date date, EmailLanguageMgr languageMgr, String language, String patternKey, boolean withTime)
	{
		if (date == null)
		{
			return "";
		}
		Locale locale = language == null ? Locale.getDefault() : Locale.forLanguageTag(language.replace('_', '-'));
		String pattern = languageMgr == null ? "" : languageMgr.getEmailLangString(language, patternKey);
		DateFormat format;
		if (StringUtils.checkForValue(pattern))
		{
			format = new SimpleDateFormat(pattern, locale);
		}
		else if (withTime)
		{
			format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
		}
		else
		{
			format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		}
		return format.format(date);
	}
}
