/*
 * Builds the XML data that an XSLT step turns into a discussion notification email, and picks the
 * template file for that step. createMessageBodyXMLSource checks the properties type through
 * recastPropertiesType, asks getXMLData for one XML string and wraps it in a StreamSource. The
 * subject source is built from that same data by delegation. getXSLFile joins the event's XSL file
 * name with postfixes from MailTransformer and resolves the result under the discussion template
 * directory. The two scheduled-message methods return null.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.mail.xml.DiscussionNotificationXML;
import com.dorviza.webcenter.mail.xml.NotificationXMLUtil;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class Discussion_NotificationMgr extends Customizable implements NotificationMgr {
	private static Logger logger =
		Logger.getLogger(Discussion_NotificationMgr.class.getName());

	public static final String DISCUSSIONMESSAGEROOTTAG = "discussion_notification";
	/**
	 * Subdirectory handed to TemplateDirectoryUtil.chooseTemplateFile; the backslashes are part of
	 * the string that is passed.
	 */
	private static final String DISCUSSIONDIR = "\\discussion\\";
	
	public Discussion_NotificationMgr() {
		super();
	}

	/**
	 * Returns null when eventProps is null, when it is not a DiscussionNotificationProperties,
	 * when getXMLData throws, or when getXMLData yields an empty string; each failure is logged at
	 * WARNING and not rethrown.
	 */
	public Source createMessageBodyXMLSource(NotificationProperties eventProps) {
		Source result = null;

		// Retreive Properties data
		DiscussionNotificationProperties discussionEventProps = null;
		if (eventProps != null) {
			// recastPropertiesType gives null for any other subtype, which routes control to the
			// type-mismatch branch below.
			discussionEventProps = recastPropertiesType(eventProps);

			String BodyXMLDataString = "";
			if (discussionEventProps != null) {
				try {
					// Create XML data string
					BodyXMLDataString = getXMLData(discussionEventProps);
				} catch (InvalidParameterException e1) {
					logger.log(
						Level.WARNING,
						"Discussion_NotificationMgr::createMessageBodyXMLSource() > InvalidParameterException raised while creating XML data for email notification message body !");
					return null;
				} catch (java.io.UnsupportedEncodingException e) {
					logger.log(
						Level.WARNING,
						"Discussion_NotificationMgr::createMessageBodyXMLSource() > UnsupportedEncodingException raised while creating XML data for email notification message body !",
						e.toString());
					return null;
				} catch (XmlException e) {
					logger.log(
						Level.WARNING,
						"Discussion_NotificationMgr::createMessageBodyXMLSource() > XmlException raised while creating XML data for email notification message body !");
					return null;
				}

				// Create the Source
				if (BodyXMLDataString.length() > 0) {
					result = new StreamSource(new StringReader(BodyXMLDataString));
				}
				return result;
			} else {
				// Notification properties are not of the expected type
				logger.log(
					Level.WARNING,
					"Discussion_NotificationMgr::createMessageBodyXMLSource() > Notification Properties passed are not of the desired DiscussionNotificationProperties type (the actual type is - "+eventProps.getClass().getName()+") !");
				return null;
			}
		} else {
			// Notification properties are null
			logger.log(
				Level.WARNING,
				"Discussion_NotificationMgr::createMessageBodyXMLSource() > Notification Properties passed are null!");
			return null;
		}
	}

	/**
	 * Delegates, so the subject and body transformations receive the same XML document and the
	 * same null cases.
	 */
	public Source createMessageSubjectXMLSource(NotificationProperties eventProps) {
		return createMessageBodyXMLSource(eventProps);
	}

	public String createScheduledMessageBodyXML(NotificationProperties data) {
		return null;
	}

	public String createScheduledMessageSubjectXML(NotificationProperties data) {
		return null;
	}

	/**
	 * Returns null when isBundle is false and the event type is outside the DISCUSSION group, an
	 * empty string when no template path is found, and otherwise the chosen path; callers must
	 * handle all three. With isBundle true the event type is never read, and the name comes from
	 * the postfixes alone.
	 */
	public String getXSLFile(
		NotificationTypes.EventType eventType,
		boolean isBundle,
		boolean isBody,
		boolean isHTML) {

		String fileName = null;
		StringBuffer buf = new StringBuffer();

		if (!isBundle) {
			if (eventType.eventTypeGroup() != NotificationTypes.EventTypeGroup.DISCUSSION) {
				logger.log(
					Level.FINER,
					"Discussion Notification Type (" + eventType.toString() + ")is not supported. Requested XSLT File reference will be null !");
				return null;
			} else {
				// Get Template file path
				buf.append(eventType.XSLFilename());
			}
		}
		// The postfixes depend only on isHTML and isBody, so a fixed event type maps to at most
		// four template names.
		MailTransformer.appendPostfixes(buf, isHTML, isBody);
		fileName = buf.toString();
		String templateFilePath = null;
		
		templateFilePath = TemplateDirectoryUtil.chooseTemplateFile(DISCUSSIONDIR,fileName);

		if (templateFilePath == null || templateFilePath.length() == 0) {
			logger.log(Level.FINER, "Notification XSLT Template (" + fileName + ") file path is invalid.");
			return "";
		}
		return templateFilePath;
	}

	/**
	 * Writes the elements in a fixed order inside the root: host URL, timezone, language data,
	 * discussion properties with translated quote markers, then operator info. That order sets the
	 * child order in the document the XSL templates read. Exceptions from the helpers propagate to
	 * createMessageBodyXMLSource, which turns them into null.
	 */
	private static String getXMLData(DiscussionNotificationProperties eventProps)
		throws InvalidParameterException, XmlException, java.io.UnsupportedEncodingException {
		StringBuffer buf = new StringBuffer();
		// write the opening tag
		buf.append(Xml.getBeginTag(DISCUSSIONMESSAGEROOTTAG));
		buf.append("\r\n");

		// write the Host URL
		NotificationXMLUtil.writeHostURL(buf, eventProps);

		// write Timezone data
		NotificationXMLUtil.writeTimezone(buf, eventProps);

		// write the languages data
		NotificationXMLUtil.writeLanguagesDataXML(buf, _languageMgr, eventProps.getLanguage());
		
		// write the Discussion Properties data
		String translateStartQuoteString = _languageMgr.getEmailLangString(eventProps.getLanguage(), "START_QUOTE");
		String translateEndQuoteString = _languageMgr.getEmailLangString(eventProps.getLanguage(), "END_QUOTE");
		DiscussionNotificationXML.writeDiscussionPropertiesDataXML(buf, eventProps, translateStartQuoteString, translateEndQuoteString);
		
		// write the Source Action - User Info structure
		NotificationXMLUtil.writeSourceActionUserInfoXML(buf, eventProps.getOperator());

		// write the end tag
		buf.append(Xml.getEndTag(DISCUSSIONMESSAGEROOTTAG));

		return buf.toString();
	}
	
	/**
	 * Returns null, not a ClassCastException, for any other subtype; instanceof is also false for
	 * null input.
	 */
	private static DiscussionNotificationProperties recastPropertiesType(NotificationProperties data) {
		DiscussionNotificationProperties result = null;
		if (data instanceof DiscussionNotificationProperties) {
			result = (DiscussionNotificationProperties) data;
		}
		return result;
	}

}
