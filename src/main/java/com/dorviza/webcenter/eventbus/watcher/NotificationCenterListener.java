/*
 * Turns perspective and task events into saved notification-center entries. Each handler runs
 * inside EjbSetup.withContextNoReturn, which supplies the AppContext for every database call. It
 * builds a NotificationEvent per recipient from the event id and an ordered argument list passed
 * to NotificationEventMessages.constructMessage, then saves it through NotificationCenterEventDB.
 * The two task handlers first check the task type's notify-creator flag and address only the
 * task's creator, with getCompletedBy naming whoever acted.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.document.PerspectiveCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveFailureEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCompletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notificationcenter.NotificationEvent;
import com.dorviza.webcenter.notificationcenter.NotificationEventMessages;
import com.dorviza.webcenter.src.notificationcenter.NotificationCenterEventDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless(name="NotificationCenterListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class NotificationCenterListener extends EventBusWatcherSpecificEvents {
	private static final Logger logger = LogMgr.getLogger(NotificationCenterListener.class.getName());
	public static final String JNDI_NAME = "NotificationCenterListener";

	/**
	 * Writes one entry per recipient, all with the same text, from the download URL, document name
	 * and project id, in that order. An empty recipient list saves nothing.
	 */
	@Override
	public void onPerspectiveCreatedEvent(final PerspectiveCreatedEvent event) {
		EjbSetup.withContextNoReturn(ctx -> {
			for (String userId: event.getRecipients()) {
				final String downloadUrl = event.getPerspectiveDownloadUrl();
				final String documentName = event.getDocumentName();
				final String projectId = event.getProjectId();

				final NotificationEvent notificationEvent = new NotificationEvent(event.getEventId(),
						NotificationEventMessages.constructMessage(event.getEventId(), Arrays.asList(downloadUrl, documentName, projectId)),
						userId);
				new NotificationCenterEventDB().saveNotificationEvent(ctx, notificationEvent);
			}
		});
	}
	/**
	 * Same shape as the created handler, but the arguments are the document name, project id and
	 * the event's error message.
	 */
	@Override
	public void onPerspectiveFailureEvent(final PerspectiveFailureEvent event) {
		EjbSetup.withContextNoReturn(ctx -> {
			for (String userId: event.getRecipients()) {
				final String documentName = event.getDocumentName();
				final String projectId = event.getProjectId();
				final String errorMessage = event.getErrorMessage();

				final NotificationEvent notificationEvent = new NotificationEvent(event.getEventId(),
						NotificationEventMessages.constructMessage(event.getEventId(), Arrays.asList(documentName, projectId, errorMessage)),
						userId);
				new NotificationCenterEventDB().saveNotificationEvent(ctx, notificationEvent);
			}
		});
	}

	/**
	 * When the task type's notify-creator flag is off, only the log line runs. Otherwise exactly
	 * one entry goes to the task's creator, with task name, completer, project id and task id as
	 * arguments. The name comes from getNewTask, while the log line and the creator come from
	 * getTask.
	 */
	@Override
	public void onTaskCompletedEvent(final TaskCompletedEvent event) {
		EjbSetup.withContextNoReturn(ctx -> {
			logger.log(Level.INFO, String.format("Task Completed Event: %s", event.getTask().getName()));
			if (! isNotifyCreator(ctx, event.getTask().getTaskTypeID()) ) return;

			final String taskName = event.getNewTask().getName();
			final String projectId = event.getProjectId();
			final String taskId = event.getTaskId();
			// Resolves the actor from the real operator id, so a system or workflow operator
			// yields the fixed constant without a user lookup.
			final String completedBy = getCompletedBy(ctx, event.getOperator().getRealOperatorId());

			List<String> recepients = Collections.singletonList(event.getTask().getCreatorID());
			logger.log(Level.INFO, String.format("Notification Recipients: %s", recepients));
			for (String userId: recepients) {

				final NotificationEvent notificationEvent = new NotificationEvent(event.getEventId(),
						NotificationEventMessages.constructMessage(event.getEventId(), Arrays.asList(taskName, completedBy, projectId, taskId)),
						userId);
				new NotificationCenterEventDB().saveNotificationEvent(ctx, notificationEvent);
			}
		});
	}

	@Override
	public void onTaskStatusChangedEvent(final TaskStatusChangedEvent event) {
		EjbSetup.withContextNoReturn(ctx -> {
			// The flag lookup runs before the status test, so every status change costs one
			// task-type load even when nothing is sent.
			if (! isNotifyCreator(ctx, event.getTask().getTaskTypeID()) ) return;

			// status type 4: workflow error
			if (event.getStatus().getStatusType() == 4) {
				final String taskName = event.getTask().getName();
				final String projectId = event.getProjectId();
				final String taskId = event.getTaskId();
				final String completedBy = getCompletedBy(ctx, event.getOperator().getRealOperatorId());

				List<String> recipients = Collections.singletonList(event.getTask().getCreatorID());
				for (String userId: recipients) {

					final NotificationEvent notificationEvent = new NotificationEvent(event.getEventId(),
							NotificationEventMessages.constructMessage(event.getEventId(), Arrays.asList(taskName, completedBy, projectId, taskId, "Workflow Error")),
							userId);
					new NotificationCenterEventDB().saveNotificationEvent(ctx, notificationEvent);
				}
			}
		});
	}

	/**
	 * Loads the task type into a fresh WcTaskType and returns its notify-creator flag, logging the
	 * type id when it is false. A SQLException from the load propagates out of the calling
	 * handler's lambda.
	 */
	private boolean isNotifyCreator(final AppContext ctx, final String taskTypeId) throws SQLException {
		WcTaskType taskType = new WcTaskType();
		new WcTaskTypeDB().load(ctx,taskTypeId, taskType);
		if (taskType.isNotifyCreator() == false) {
			logger.log(Level.INFO, String.format("Notify Creator flag is not set: %s", taskTypeId));
			return false;
		}
		return true;
	}

	/**
	 * Returns the constant NOTIFICATION_TASK_COMPLETED_BY_SYSTEM for ids that
	 * User.isSysOrWorkflowUserID accepts, without touching the database. For anyone else it loads
	 * the user and returns the display name with the user id.
	 */
	private String getCompletedBy(final AppContext ctx, final String userId) throws SQLException {
		if (User.isSysOrWorkflowUserID(userId)) {
			return "NOTIFICATION_TASK_COMPLETED_BY_SYSTEM";
		}
		User user = new User();
		new UserDB().load(ctx,userId, user);
		return user.getDisplayNameAndUserId();
	}
}
