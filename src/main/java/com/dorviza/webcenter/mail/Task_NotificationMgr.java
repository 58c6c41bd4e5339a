/*
 * Plugs task events into the shared PropertiesNotificationMgr flow, with the task_notification
 * root tag, the task template directory, an empty bundle XSL name and the TASK event group.
 */
package com.dorviza.webcenter.mail;

/**
 * Builds the XML for task notifications from TaskNotificationProperties.
 */
public class Task_NotificationMgr extends PropertiesNotificationMgr
{
	public static final String TASKMESSAGEROOTTAG = "task_notification";
	private static final String TASKDIR = "\\task\\";

	public Task_NotificationMgr()
	{
		super(TASKMESSAGEROOTTAG, TASKDIR, "");
	}

	@Override
	protected NotificationTypes.EventTypeGroup group()
	{
		return NotificationTypes.EventTypeGroup.TASK;
	}

	@Override
	protected boolean accepts(NotificationProperties data)
	{
		// Only task properties pass, so plain project properties are refused and
		// createMessageBodyXMLSource returns null for them.
		return data instanceof TaskNotificationProperties;
	}

	@Override
	protected void writeDataXML(StringBuffer buf, NotificationProperties data)
	{
		((TaskNotificationProperties) data).writeDataXML(buf);
	}
}
