/*
 * Builds the XML data for approval and task due date notification emails and resolves the XSLT
 * template that renders them. The body and subject source methods both dispatch on the runtime
 * type of the properties. ApprovalDueDateNotificationProperties goes to
 * createApprovalDueDateNotificationBodyXML, and TaskDueDateNotificationProperties goes to
 * createTaskDueDateNotificationBodyXML. Each builder writes a root element, shared header data
 * through NotificationXMLUtil, and a projects element that DueDateNotificationXML fills project by
 * project. getXSLFile maps a DUEDATE event type plus postfixes to a file under the due date
 * template directory.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.mail.xml.DueDateNotificationXML;
import com.dorviza.webcenter.mail.xml.NotificationXMLUtil;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.StringReader;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class DueDate_NotificationMgr extends Customizable implements NotificationMgr {
	private static Logger logger =
		Logger.getLogger(DueDate_NotificationMgr.class.getName());

	/**
	 * The two kinds of document use different root elements; PROJECTSTAG wraps the per-project
	 * list in both.
	 */
	public static final String APPROVALDUEDATEMESSAGEROOTTAG = "approval_due_date_message";
	public static final String TASKDUEDATEMESSAGEROOTTAG = "task_due_date_message";
	public static final String PROJECTSTAG = "projects";
	public static final String TASKSSTAG = "tasks";
	private static final String DUEDATEDIR = "\\due_date\\";
	
	public DueDate_NotificationMgr() {
		super();
	}

	/**
	 * Returns null for null input, for a type other than the two due date property classes, and
	 * when the chosen builder throws or returns an empty string. A builder exception is logged and
	 * its stack trace printed, then execution falls through with the empty string, which the
	 * length check turns into null.
	 */
	public Source createMessageBodyXMLSource(NotificationProperties data) {
		Source result = null;

		// Retreive Properties data
		boolean isApprovalDueDate = false;
		boolean isTaskDueDate = false;
		ApprovalDueDateNotificationProperties approvalDueDateData = null;
		TaskDueDateNotificationProperties taskDueDateData = null;
		if (data != null) {
			// Each type test sets a flag and a typed reference together, and the branches below
			// test both before building.
			if (data instanceof ApprovalDueDateNotificationProperties) {
				isApprovalDueDate = true;
				approvalDueDateData = (ApprovalDueDateNotificationProperties)data;
			} else if (data instanceof TaskDueDateNotificationProperties) {
				isTaskDueDate = true;
				taskDueDateData = (TaskDueDateNotificationProperties)data;
			} else {
				// Not the correct type -- return null
				logger.log(
					Level.WARNING,
					"DueDate_NotificationMgr::createMessageBodyXMLSource() > Notification Properties passed are not of the correct type. The actual type is " + data.getClass().getName() + " !");
				return result;
			}
			// Stays empty if the builder throws.
			String XMLDataString = "";

			if (isApprovalDueDate && approvalDueDateData != null) {
				try {
					// Create XML data string
					XMLDataString = createApprovalDueDateNotificationBodyXML(approvalDueDateData);
				} catch (InvalidParameterException e1) {
					logger.log(
						Level.WARNING,
						"DueDate_NotificationMgr::createMessageBodyXMLSource() > InvalidParameterException raised while creating XML data for approval overdue notification message body XML data.");
					e1.printStackTrace();
				} catch (XmlException e) {
					logger.log(
						Level.WARNING,
						"DueDate_NotificationMgr::createMessageBodyXMLSource() > XmlException raised while creating XML data for approval overdue notification message body XML data.");
					e.printStackTrace();
				}
			} else if (isTaskDueDate && taskDueDateData != null) {
				try {
					// Create XML data string
					XMLDataString = createTaskDueDateNotificationBodyXML(taskDueDateData);
				} catch (InvalidParameterException e1) {
					logger.log(
						Level.WARNING,
						"DueDate_NotificationMgr::createMessageBodyXMLSource() > InvalidParameterException raised while creating XML data for task overduer notification message body XML data.");
					e1.printStackTrace();
				} catch (XmlException e) {
					logger.log(
						Level.WARNING,
						"DueDate_NotificationMgr::createMessageBodyXMLSource() > XmlException raised while creating XML data for approval due date notification message body XML data.");
					e.printStackTrace();
				}
			} else if (data != null){
				// ERROR!
				logger.log(
						Level.WARNING,
						"DueDate_NotificationMgr::createMessageBodyXMLSource() > NotificationProperties passed are of a wrong type (ApprovalDueDateNotificationProperties/TaskDueDateNotificationProperties expected -> " + data.getClass().getName() + " was supplied)");
				return result;
			}

			// Create the Source
			if (XMLDataString.length() > 0) {
				result = new StreamSource(new StringReader(XMLDataString));
			}
			return result;
		} 
		// Notification properties are null
		logger.log(Level.WARNING, "DueDate_NotificationMgr::createMessageBodyXMLSource() > Notification Properties passed are null !");
		return result;
	}
	

	/**
	 * Uses the same type dispatch, builders and null results as createMessageBodyXMLSource, so the
	 * subject and body templates read the same document.
	 */
	public Source createMessageSubjectXMLSource(NotificationProperties data) {
		Source result = null;

		// Retreive Properties data
		boolean isApprovalDueDate = false;
		boolean isTaskDueDate = false;
		ApprovalDueDateNotificationProperties approvalDueDateData = null;
		TaskDueDateNotificationProperties taskDueDateData = null;
		if (data != null) {
			if (data instanceof ApprovalDueDateNotificationProperties) {
				isApprovalDueDate = true;
				approvalDueDateData = (ApprovalDueDateNotificationProperties)data;
			} else if (data instanceof TaskDueDateNotificationProperties) {
				isTaskDueDate = true;
				taskDueDateData = (TaskDueDateNotificationProperties)data;
			} else {
				// Not the correct type -- return null
				logger.log(
					Level.WARNING,
					"DueDate_NotificationMgr::createMessageBodyXMLSource() > Notification Properties passed are not of the correct type. The actual type is " + data.getClass().getName() + " !");
				return result;
			}
			String XMLDataString = "";

			if (isApprovalDueDate && approvalDueDateData != null) {
				try {
					// Create XML data string
					XMLDataString = createApprovalDueDateNotificationBodyXML(approvalDueDateData);
				} catch (InvalidParameterException e1) {
					logger.log(
						Level.WARNING,
						"DueDate_NotificationMgr::createMessageSubjectXMLSource() > InvalidParameterException raised while creating XML data for approval due date notification message body XML data.");
					e1.printStackTrace();
				} catch (XmlException e) {
					logger.log(
						Level.WARNING,
						"DueDate_NotificationMgr::createMessageSubjectXMLSource() > XmlException raised while creating XML data for approval due date notification message body XML data.");
					e.printStackTrace();
				}
			} else if (isTaskDueDate && taskDueDateData != null) {
				try {
					// Create XML data string
					XMLDataString = createTaskDueDateNotificationBodyXML(taskDueDateData);
				} catch (InvalidParameterException e1) {
					logger.log(
						Level.WARNING,
						"DueDate_NotificationMgr::createMessageSubjectXMLSource() > InvalidParameterException raised while creating XML data for task due date notification message body XML data.");
					e1.printStackTrace();
				} catch (XmlException e) {
					logger.log(
						Level.WARNING,
						"DueDate_NotificationMgr::createMessageSubjectXMLSource() > XmlException raised while creating XML data for task due date notification message body XML data.");
					e.printStackTrace();
				}
			} 

			// Create the Source
			if (XMLDataString.length() > 0) {
				result = new StreamSource(new StringReader(XMLDataString));
			}
			return result;
		} 
		// Notification properties are null
		logger.log(Level.WARNING, "DueDate_NotificationMgr::createMessageBodyXMLSource() > Notification Properties passed are null !");
		return result;
	}


	public String createScheduledMessageBodyXML(NotificationProperties data) {
		return null;
	}

	public String createScheduledMessageSubjectXML(NotificationProperties data) {
		return null;
	}

	/**
	 * Follows the same rule as the discussion version. It returns null when a non-bundle event
	 * type is outside the DUEDATE group, an empty string when chooseTemplateFile finds nothing,
	 * and the chosen path otherwise.
	 */
	public String getXSLFile(NotificationTypes.EventType eventType, boolean isBundle, boolean isBody, boolean isHTML) {
		
		StringBuffer buf = new StringBuffer();
		
		if (!isBundle) {
			if (eventType.eventTypeGroup() != NotificationTypes.EventTypeGroup.DUEDATE) {
				logger.log(
					Level.FINER,
					"Due Date Notification Type (" + eventType.toString() + ")is not supported. Requested XSLT File reference will be null !");
				return null;
			} else {
				// Get Template file path
				buf.append(eventType.XSLFilename());
			}
		}
		// With isBundle true only the postfixes make up the name, so the result depends on isHTML
		// and isBody alone.
		MailTransformer.appendPostfixes(buf, isHTML, isBody);
		String fileName = buf.toString();
		String templateFilePath = null;
		templateFilePath = TemplateDirectoryUtil.chooseTemplateFile(DUEDATEDIR,fileName);

		
		if (templateFilePath == null || templateFilePath.length() == 0) {
			logger.log(Level.FINER, "Notification XSLT Template (" + fileName + ") file path is invalid!");
			return "";
		}
		return templateFilePath;
	}

	/**
	 * Output is the root element, the header data, then a projects element with one entry per
	 * ProjectDocuments in iteration order. An empty list still yields an empty projects element.
	 * Each tag written here is followed by CRLF, and exceptions propagate to the caller.
	 */
	private static String createApprovalDueDateNotificationBodyXML(ApprovalDueDateNotificationProperties data)
		throws InvalidParameterException, XmlException {
		StringBuffer buf = new StringBuffer();
		// write the opening tag
		buf.append(Xml.getBeginTag(APPROVALDUEDATEMESSAGEROOTTAG));
		buf.append("\r\n");
		
		// write the Host URL
		NotificationXMLUtil.writeHostURL(buf, data);
		
		// write Timezone data
		NotificationXMLUtil.writeTimezone(buf, data);
	
		// write the languages data
		NotificationXMLUtil.writeLanguagesDataXML(buf, _languageMgr, data.getLanguage());
		
		// Create projects data
		buf.append(Xml.getBeginTag(PROJECTSTAG));
		buf.append("\r\n");

		// getProjectDocuments must return a non-null collection; otherwise this line throws
		// NullPointerException, which the callers' catch blocks do not handle.
		Iterator<ApprovalDueDateNotificationProperties.ProjectDocuments> projDocsIter = data.getProjectDocuments().iterator();
		while (projDocsIter.hasNext()) {
			ApprovalDueDateNotificationProperties.ProjectDocuments curProjectDocuments = projDocsIter.next(); 
			DueDateNotificationXML.writeProjectDocumentsDataXML(buf, curProjectDocuments);
		}

		buf.append(Xml.getEndTag(PROJECTSTAG));
		buf.append("\r\n");
		
		// write the end tag
		buf.append(Xml.getEndTag(APPROVALDUEDATEMESSAGEROOTTAG));
		buf.append("\r\n");
		
		return buf.toString();
	}

	/**
	 * Mirrors the approval builder but writes one entry per ProjectTasks from getProjectTasksList,
	 * still inside a projects element and under its own root tag.
	 */
	private static String createTaskDueDateNotificationBodyXML(TaskDueDateNotificationProperties data)
		throws InvalidParameterException, XmlException {
		StringBuffer buf = new StringBuffer();
		// write the opening tag
		buf.append(Xml.getBeginTag(TASKDUEDATEMESSAGEROOTTAG));
		buf.append("\r\n");

		// write the Host URL
		NotificationXMLUtil.writeHostURL(buf, data);

		// write Timezone data
		NotificationXMLUtil.writeTimezone(buf, data);

		// write the languages data
		NotificationXMLUtil.writeLanguagesDataXML(buf, _languageMgr, data.getLanguage());
		
		// Create projects data
		buf.append(Xml.getBeginTag(PROJECTSTAG));
		buf.append("\r\n");

		// Example: a list holding two ProjectTasks yields a projects element with two entries in
		// list order; getProjectTasksList must also not be null.
		Iterator<TaskDueDateNotificationProperties.ProjectTasks> projTasksIter = data.getProjectTasksList().iterator();
		while (projTasksIter.hasNext()) {
			TaskDueDateNotificationProperties.ProjectTasks curProjectTasks = projTasksIter.next(); 
			DueDateNotificationXML.writeProjectTasksDataXML(buf, curProjectTasks);
		}
		
		buf.append(Xml.getEndTag(PROJECTSTAG));
		buf.append("\r\n");

		// write the end tag
		buf.append(Xml.getEndTag(TASKDUEDATEMESSAGEROOTTAG));
		buf.append("\r\n");

		return buf.toString();
	}
	
}
