package com.dorviza.webcenter.mail;

import javax.xml.transform.Source;

/**
 * Builds the XML data of one group of notifications and locates the XSLT templates that turn it
 * into the subject and body of an e-mail (see NotificationTypes.EventTypeGroup).
 */
public interface NotificationMgr
{
	Source createMessageBodyXMLSource(NotificationProperties data);

	Source createMessageSubjectXMLSource(NotificationProperties data);

	String createScheduledMessageBodyXML(NotificationProperties data);

	String createScheduledMessageSubjectXML(NotificationProperties data);

	String getXSLFile(NotificationTypes.EventType eventType, boolean isBundle, boolean isBody, boolean isHTML);
}
