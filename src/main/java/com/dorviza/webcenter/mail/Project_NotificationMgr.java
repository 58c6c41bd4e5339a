/*
 * Plugs project events into the shared PropertiesNotificationMgr flow, with the
 * project_notification root tag, the project template directory, an empty bundle XSL name and the
 * PROJECT event group.
 */
package com.dorviza.webcenter.mail;

/**
 * Builds the XML for project notifications from ProjectNotificationProperties.
 */
public class Project_NotificationMgr extends PropertiesNotificationMgr
{
	public static final String PROJECTMESSAGEROOTTAG = "project_notification";
	private static final String PROJECTDIR = "\\project\\";

	public Project_NotificationMgr()
	{
		super(PROJECTMESSAGEROOTTAG, PROJECTDIR, "");
	}

	@Override
	protected NotificationTypes.EventTypeGroup group()
	{
		return NotificationTypes.EventTypeGroup.PROJECT;
	}

	@Override
	protected boolean accepts(NotificationProperties data)
	{
		// TaskNotificationProperties extends ProjectNotificationProperties, so task data passes
		// this check too.
		return data instanceof ProjectNotificationProperties;
	}

	@Override
	protected void writeDataXML(StringBuffer buf, NotificationProperties data)
	{
		((ProjectNotificationProperties) data).writeDataXML(buf);
	}
}
