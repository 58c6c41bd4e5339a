package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * Each add method takes the list built so far and returns a RecipientList, so the calls can be
 * chained.
 */
public interface EventHandler {
	public static final String JNDI_NAME = "webcenter/ejb/EventHandler";
	
	public RecipientList addPermittedMembersToRecipientList(String sessionKey, String projectId, String permission, RecipientList recipients)throws WebCenterRemoteException;
	public RecipientList addPMToRecipientList(String sessionKey, String projectId, RecipientList recipients)throws WebCenterRemoteException;
	public RecipientList addMembersToRecipientList(String sessionKey, String projectId, RecipientList recipients)throws WebCenterRemoteException;
	public RecipientList addTaskAssigneeToRecipientList(String sessionKey, String taskId, RecipientList recipients)throws WebCenterRemoteException;
	public RecipientList addInvitedMembersToRecipientList(String sessionKey, Vector<String> invitedUsers, Vector<String> invitedGroup, RecipientList recipients)throws WebCenterRemoteException;
	public TaskNotificationProperties getTaskNotificationProperties(String sessionKey, String taskId)throws WebCenterRemoteException;
	/**
	 * invitedUsers and invitedGroup use the same types as in addInvitedMembersToRecipientList.
	 */
	public ProjectNotificationProperties getProjectNotificationProperties(String sessionKey, String projectId,
			Vector<String> invitedUsers, Vector<String> invitedGroup, DocVersionView dvv, ProjectDocBOM pd) throws WebCenterRemoteException;
	/**
	 * Unlike the other methods here, this declares no checked exception.
	 */
	public void sendEventNotification(String sessionKey, RecipientList recipients, NotificationProperties props, NotificationTypes.EventType eventType);
	

}
