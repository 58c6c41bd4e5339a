/*
 * Builds the XML data for user-management notification mails and finds the XSLT template that
 * renders it. The two create methods check that the properties are a UserNotificationProperties
 * and call getBodyXMLData, which writes a user_notification root holding the host URL, time zone,
 * languages and either password-reset or delegation data. They then wrap that text in a
 * StreamSource. getXSLFile picks a template base name from the event type, adds postfixes and
 * resolves the file in the user directory through TemplateDirectoryUtil. Both scheduled-message
 * methods return null.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.mail.xml.NotificationXMLUtil;
import com.dorviza.webcenter.mail.xml.UserNotificationXML;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class User_NotificationMgr extends Customizable implements NotificationMgr
{
	private static Logger logger = Logger.getLogger(User_NotificationMgr.class.getName());

	public static final String USERMESSAGEROOTTAG = "user_notification";
	/**
	 * Passed as the notificationTypeDir to chooseTemplateFile, which puts it directly between the
	 * mail directory and the file name.
	 */
	private static final String USERDIR = "\\user\\";
	public static final String USER_XSLT_FILE = "user_notification";

	/**
	 * Returns null for null properties, a wrong properties type, an exception while building the
	 * XML, or an empty XML string. A warning is logged in every one of these cases except the
	 * last.
	 */
	@Override
	public Source createMessageBodyXMLSource(NotificationProperties data)
	{
		Source result = null;
		UserNotificationProperties userData = null;
		if (data != null)
		{
			userData = recastPropertiesType(data);
			String BodyXMLDataString = "";
			if (userData != null)
			{
				try
				{
					BodyXMLDataString = getBodyXMLData(userData);
				}
				catch (InvalidParameterException e)
				{
					logger.log(Level.WARNING, "User_NotificationMgr::createMessageBodyXMLSource() > InvalidParameterException raised while creating XML data for email notification message body !");
					return null;
				}
				catch (XmlException e)
				{
					logger.log(Level.WARNING, "User_NotificationMgr::createMessageBodyXMLSource() > XmlException raised while creating XML data for email notification message body !");
					return null;
				}

				if (BodyXMLDataString.length() > 0)
				{
					result = new StreamSource(new StringReader(BodyXMLDataString));
				}
			}
			else
			{
				logger.log(Level.WARNING, "User_NotificationMgr::createMessageBodyXMLSource() > Notification Properties passed are not of the desired UserNotificationProperties type (the actual type is - " + data.getClass().getName() + ") !");
				return null;
			}
		}
		else
		{
			logger.log(Level.WARNING, "User_NotificationMgr::createMessageBodyXMLSource() > Notification Properties passed are null !");
			return null;
		}
		return result;
	}

	@Override
	public Source createMessageSubjectXMLSource(NotificationProperties data)
	{
		Source result = null;
		UserNotificationProperties userData = null;
		if (data != null)
		{
			userData = recastPropertiesType(data);
			String SubjectXMLDataString = "";
			if (userData != null)
			{
				try
				{
					// Subject and body are built from one XML document, so the subject template
					// reads the same elements as the body template.
					SubjectXMLDataString = getBodyXMLData(userData);
				}
				catch (InvalidParameterException e)
				{
					logger.log(Level.WARNING, "User_NotificationMgr::createMessageSubjectXMLSource() > InvalidParameterException raised while creating XML data for email notification message body !");
					return null;
				}
				catch (XmlException e)
				{
					logger.log(Level.WARNING, "User_NotificationMgr::createMessageSubjectXMLSource() > XmlException raised while creating XML data for email notification message body !");
					return null;
				}

				if (SubjectXMLDataString.length() > 0)
				{
					result = new StreamSource(new StringReader(SubjectXMLDataString));
				}
			}
			else
			{
				logger.log(Level.WARNING, "User_NotificationMgr::createMessageSubjectXMLSource() > Notification Properties passed are not of the desired UserNotificationProperties type (the actual type is - " + data.getClass().getName() + ") !");
				return null;
			}
		}
		else
		{
			logger.log(Level.WARNING, "User_NotificationMgr::createMessageSubjectXMLSource() > Notification Properties passed are null !");
			return null;
		}
		return result;
	}

	@Override
	public String createScheduledMessageBodyXML(NotificationProperties data)
	{
		return null;
	}

	@Override
	public String createScheduledMessageSubjectXML(NotificationProperties data)
	{
		return null;
	}

	/**
	 * Returns null for a non-bundle event outside the USER group. It returns an empty string when
	 * the name is valid but neither the custom nor the default template file exists, so callers
	 * see the two cases as different results.
	 */
	@Override
	public String getXSLFile(NotificationTypes.EventType eventType, boolean isBundle, boolean isBody, boolean isHTML)
	{
		StringBuffer buf = new StringBuffer();
		// A bundle always uses the user_notification base name, whatever the event type.
		if (isBundle)
		{
			buf.append(USER_XSLT_FILE);
		}
		else if (eventType.eventTypeGroup() == NotificationTypes.EventTypeGroup.USER)
		{
			buf.append(eventType.XSLFilename());
		}
		else
		{
			logger.log(Level.FINER, "User Management Notification Type (" + eventType.toString() + ")" +
									"is not supported. Requested XSLT File reference will be null !");
			return null;
		}

		// Adds the suffixes chosen by isHTML and isBody to the base name before the file is looked
		// up.
		MailTransformer.appendPostfixes(buf, isHTML, isBody);

		String fileName = buf.toString();
		String templateFilePath = null;
		templateFilePath = TemplateDirectoryUtil.chooseTemplateFile(USERDIR, fileName);
		if (templateFilePath != null && templateFilePath.length() != 0)
		{
			return templateFilePath;
		}
		else
		{
			logger.log(Level.FINER, "Notification XSLT Template (" + fileName + ") file path is invalid.");
			return "";
		}
	}

	private static String getBodyXMLData(UserNotificationProperties data) throws InvalidParameterException, XmlException
	{
		StringBuffer buf = new StringBuffer();
		buf.append(Xml.getBeginTag(USERMESSAGEROOTTAG));
		buf.append("\r\n");
		NotificationXMLUtil.writeHostURL(buf, data);
		NotificationXMLUtil.writeTimezone(buf, data);
		NotificationXMLUtil.writeLanguagesDataXML(buf, _languageMgr, data.getLanguage());

		// Only the user/password constructor sets a login link, so a link that checkForValue
		// accepts marks a password mail. Otherwise delegation data is written when a delegator is
		// present, and with neither the root holds only the host, time zone and language elements.
		boolean containsPassword = StringUtils.checkForValue(data.getLoginLink());
		if (containsPassword)
		{
			UserNotificationXML.writeResetPasswordDataXML(buf, data.getUser().getName(), data.getPassword(), data.getLoginLink());
		}
		else if (data.getDelegator() != null)
		{
			UserNotificationXML.writeDelegationChangedDataXML(buf, data, _languageMgr, data.getLanguage());
		}
		buf.append(Xml.getEndTag(USERMESSAGEROOTTAG));

		String bodyXML = buf.toString();
		// XML holding the user's password is kept out of the log
		if (!containsPassword)
		{
			logger.log(Level.FINE, bodyXML);
		}

		return bodyXML;
	}

	/**
	 * Gives null both for null and for any other NotificationProperties subtype, since instanceof
	 * is false in both cases.
	 */
	private static UserNotificationProperties recastPropertiesType(NotificationProperties data)
	{
		UserNotificationProperties result = null;

		if (data instanceof UserNotificationProperties)
		{
			result =(UserNotificationProperties) data;
		}
		return result;
	}
}
