/*
 * Builds the template data for project-event notifications as a ProjectNotificationProperties.
 * getNotificationProperties loads the project, its manager, customer and status, and names the
 * acting user. It then attaches document details from a DocVersionView when one is given, turns
 * new member user and group IDs into display names, and sets the BOM. getFolderName and
 * getDocumentVersion are lookups that return null for missing or deleted records. ctx,
 * sourceActionUserID and the project, user and status lookups come from the EventHandlerMgr base.
 */
package com.dorviza.webcenter.mail.event;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.mail.ProjectNotificationProperties;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.NamingException;

public class ProjectEventHandlerMgr extends EventHandlerMgr{

	/**
	 * @param ctx                  the app context
	 * @param sourceActionUserID   this representes the object ID of the user who
	 *                             caused that notification to be triggered
	 */
	public ProjectEventHandlerMgr(AppContext ctx, String sourceActionUserID) {
		super(ctx, sourceActionUserID);
	}

	/**
	 * Returns the folder name, or null with a FINER log when the folder fails to load or is
	 * flagged deleted.
	 */
	protected String getFolderName(String folderID) throws SQLException, Exception {

		String folderName = null;
		FolderDB folderDB = new FolderDB();
		Folder folder = new Folder();

		if (folderDB.load(ctx, folderID, folder) && !folder.isDeleted()) {
			folderName = folder.getName();

		} else {
			logger.log(Level.FINER, "ProjectEventHandlerMgr:getFolderName > The system could not load Project Folder with ID:" + folderID + ". It might have also been deleted.");
			return null;
		}

		return folderName;
	}

	/**
	 * Treats a deleted version the same as a missing one, returning null.
	 */
	public DocVersion getDocumentVersion(String docVersionID) throws SQLException, Exception {

		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersion docVersion = new DocVersion();

		if (docVersionDB.load(ctx, docVersionID, docVersion) && !docVersion.isDeleted()) {
			return docVersion;

		} else {
			logger.log(Level.FINER, "ProjectEventHandlerMgr:getDocumentVersion > The system could not load Document Version with ID:" + docVersionID + ". It might have also been deleted.");
			return null;
		}

	}

	/**
	 * The doc view, ID lists and BOM are optional; the ID lists are turned into new-member display
	 * names.
	 */
	public ProjectNotificationProperties getNotificationProperties(String projectID, Vector<String> userIDs,
																   Vector<String> groupIDs, DocVersionView docVersionView,
																   ProjectDocBOM projectDocBOM) throws NamingException, Exception {
		ProjectNotificationProperties notificationProperties = null;

		Project project = getProject(projectID);

		String projectMangerName = null;
		String projectMangerEmail = null;
		Hashtable<String, String> projManagerInfo = getProjectManagerNameAndEmail(project);

		if (projManagerInfo != null) {
			String PMType = projManagerInfo.get("type");
			projectMangerName = projManagerInfo.get("name");
			// The manager email is kept only for a manager of type user.
			if (PMType.equalsIgnoreCase("user")) {
				projectMangerEmail = projManagerInfo.get("email");
			}
		}

		String projCustomer = getProjectCustomerName(project);

		String projStatusName = null;

		CustomProjectStatus projStatus = getProjectStatus(project.getStatusID());

		if (projStatus != null) {
			projStatusName = projStatus.getStatusName();
		}

		String sourceActionUserName = null;
		String sourceActionUserEmail = null;

		// The fixed system ID is named SYSTEM and gets no email; any other ID is looked up as a
		// user. equals is called on the ID, so it must not be null.
		if (getSourceActionUserID().equals("SYSTEM_000000001")) {
			sourceActionUserName = "SYSTEM";
		} else {
			sourceActionUserName = getUserName(getSourceActionUserID());
			sourceActionUserEmail = getUserEmail(getSourceActionUserID());
		}

		notificationProperties = new ProjectNotificationProperties(getHostURL(), project, projectMangerName,
				projectMangerEmail, projCustomer, projStatusName, sourceActionUserName, sourceActionUserEmail);

		if (docVersionView != null) {
			DocVersion docVersion = docVersionView.getDocVersion();
			Document doc = docVersionView.getDoc();
			DocVersionApprovalInfo dvApprovalInfo = docVersionView.getDocVersionApproval();
			DocTask docTask = docVersionView.getDocVersionTask();
			boolean viewable = true;

			// Not viewable when there is no task, or when its status ID equals this code, compared
			// ignoring case.
			if (docTask == null || docTask.getStatusID().equalsIgnoreCase("00001_0000000005")) {
				viewable = false;
			}

			notificationProperties.setProjectDocumentData(docVersion, doc, dvApprovalInfo, viewable);
		}

		// Runs when either list has entries, and collects one display name per resolved user.
		if (!VectorUtils.isEmptyOrNull(userIDs) || !VectorUtils.isEmptyOrNull(groupIDs)) {
			Vector<String> newMemberNames = new Vector<String>(1, 6);

			Vector<String> allUserIDs = new Vector<String>();
			if (groupIDs != null) {
				// The extension is stripped before removing duplicates, so G1_UA2 and G1 collapse
				// into a single G1.
				groupIDs = stripGroupIDExtensions(groupIDs);
				groupIDs = VectorUtils.removeDuplicates(groupIDs);
				Vector<String> groupUserMemberUserIDs = new Vector<String>();
				new GroupMgrDB().loadUserMemberIDsForGroupsList(ctx, groupIDs, groupUserMemberUserIDs, true);

				allUserIDs.addAll(groupUserMemberUserIDs);
			}

			if (userIDs != null) {
				userIDs = VectorUtils.removeDuplicates(userIDs);
				allUserIDs.addAll(userIDs);

				// The combined list is de-duplicated only when userIDs is non-null. Example:
				// groups yield U1, U2 and users give U2, U3, so each of U1, U2 and U3 appears
				// once.
				allUserIDs = VectorUtils.removeDuplicates(allUserIDs);
			}

			Iterator<String> allUserIDsIter = allUserIDs.iterator();
			while (allUserIDsIter.hasNext()) {
				String userID = allUserIDsIter.next();

				// One name lookup per user ID.
				String userMemberName = getUserName(userID);

				newMemberNames.add(userMemberName);
			}
			notificationProperties.setNewMemberData(newMemberNames);
		}
		// The BOM is set even when it is null.
		notificationProperties.setProjectDocBOM(projectDocBOM);

		return notificationProperties;

	}

	/**
	 * Strips the _UA{x} for user account groups that are members of projects
	 * 
	 * @param sourceGroupIDsExtList group IDs that may carry a _UA extension
	 * @return List of actual group IDs
	 */
	private Vector<String> stripGroupIDExtensions(Vector<String> sourceGroupIDsExtList) {
		// Keeps the part before the first _UA, so G7_UA3 becomes G7 and IDs without _UA pass
		// through whole. A null or empty input gives an empty vector.
		Vector<String> result = new Vector<String>();
		if (!VectorUtils.isEmptyOrNull(sourceGroupIDsExtList)) {
			for (String curGroupExtID : sourceGroupIDsExtList) {
				String actualIdParts[] = curGroupExtID.split("_UA");
				String groupId = actualIdParts[0];
				result.add(groupId);
			}
		}
		return result;

	}

}
