package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.mail.xml.NotificationXMLUtil;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

/**
 * The flow the approval, project and task notification managers share: one XML document under
 * the group's root tag (host URL, timezone, language labels, then the group's data) serves both
 * subject and body; the XSLT comes from the group's template directory.
 */
abstract class PropertiesNotificationMgr extends Customizable implements NotificationMgr
{
	private static final Logger logger = Logger.getLogger(PropertiesNotificationMgr.class.getName());

	private final String rootTag;
	private final String templateDir;
	private final String bundleXSLFile;

	protected PropertiesNotificationMgr(String rootTag, String templateDir, String bundleXSLFile)
	{
		this.rootTag = rootTag;
		this.templateDir = templateDir;
		this.bundleXSLFile = bundleXSLFile;
	}

	/**
	 * The group of the manager's events; a method, as the managers are made while the group enum
	 * itself is initialized.
	 */
	protected abstract NotificationTypes.EventTypeGroup group();

	/** Whether the properties are of the type this manager writes. */
	protected abstract boolean accepts(NotificationProperties data);

	/** Writes the group's part of the XML. */
	protected abstract void writeDataXML(StringBuffer buf, NotificationProperties data) throws XmlException;

	/**
	 * Null for null input, for properties of another type and when the XML cannot be built.
	 */
	@Override
	public Source createMessageBodyXMLSource(NotificationProperties data)
	{
		if (data == null || !accepts(data))
		{
			logger.log(Level.WARNING, getClass().getSimpleName() + "::createMessageBodyXMLSource() > Notification Properties passed are null or not of the desired type"
					+ (data == null ? "" : " (the actual type is - " + data.getClass().getName() + ")") + " !");
			return null;
		}
		try
		{
			StringBuffer buf = new StringBuffer();
			buf.append(Xml.getBeginTag(rootTag)).append("\r\n");
			NotificationXMLUtil.writeHostURL(buf, data);
			NotificationXMLUtil.writeTimezone(buf, data);
			NotificationXMLUtil.writeLanguagesDataXML(buf, _languageMgr, data.getLanguage());
			writeDataXML(buf, data);
			buf.append(Xml.getEndTag(rootTag)).append("\r\n");
			return new StreamSource(new StringReader(buf.toString()));
		}
		catch (InvalidParameterException | XmlException e)
		{
			logger.log(Level.WARNING, getClass().getSimpleName() + "::createMessageBodyXMLSource() > the XML data for the email notification message could not be created", e);
			return null;
		}
	}

	@Override
	public Source createMessageSubjectXMLSource(NotificationProperties data)
	{
		return createMessageBodyXMLSource(data);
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
	 * Null for a non-bundle event outside the group, "" when no template file is found.
	 */
	@Override
	public String getXSLFile(NotificationTypes.EventType eventType, boolean isBundle, boolean isBody, boolean isHTML)
	{
		StringBuffer buf = new StringBuffer();
		if (isBundle)
		{
			buf.append(bundleXSLFile);
		}
		else if (eventType.eventTypeGroup() == group())
		{
			buf.append(eventType.XSLFilename());
		}
		else
		{
			logger.log(Level.FINER, "Notification Type (" + eventType + ") is not supported. Requested XSLT File reference will be null !");
			return null;
		}
		MailTransformer.appendPostfixes(buf, isHTML, isBody);
		String templateFilePath = TemplateDirectoryUtil.chooseTemplateFile(templateDir, buf.toString());
		return templateFilePath == null ? "" : templateFilePath;
	}
}
