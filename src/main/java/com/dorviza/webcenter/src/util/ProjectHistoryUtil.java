/*
 * Builds readable project history text about documents, attributes, permissions, project fields,
 * approvals, rules and workflow tasks, and stores it as project history records. The formatting
 * methods only return a String, which is null or empty when there is nothing to report. The task
 * and security methods pass that text to sysWriteProjectHistory, and every overload of that method
 * ends in the seven-argument version. That version may first run a workflow synchronisation
 * export, then checks whether the event is recorded, and finally splits long text into several
 * records whose size is capped per database type. No mutable state is shared; each database helper
 * object is created inside the call that uses it.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.ConnectionWorkflowCache;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.export.ExportProject;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.ProjectHistoryDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectWcEventMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationView;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class ProjectHistoryUtil {

	private static final Logger _logger = LogMgr.getLogger(ProjectHistoryUtil.class);
	/**
	 * Most characters of history text written to one record when the SQL formatter reports any
	 * database type other than 1.
	 */
	private static int DBLIMIT_SQLSERVER = 256;
	/**
	 * Cap for one record when the formatter reports database type 1. For all-single-byte text it
	 * counts characters; otherwise it counts UTF-8 bytes.
	 */
	private static int DBLIMIT_ORACLE = 500;
	/**
	 * Letter-case codes read only by groupRoleString. FL_UPPERCASE capitalises the first letter of
	 * "group" or "role"; any other code leaves it lowercase.
	 */
	private static int FL_LOWERCASE = 0;
	private static int FL_UPPERCASE = 1;

	public static String PROJECT_MANAGER_CHANGED = "The project manager was changed to ";

	// ******************************************************************************************
	// begin formatting functions
	// ******************************************************************************************
	public static String getDocDetailsByVerisonID(AppContext ctx, String docVersionID, boolean includeVerNumber)
			throws SQLException, Exception {
		// Stays empty when no version view is found, so callers get "" rather than null for an
		// unknown ID.
		String newValue = "";
		Vector<String> docVersionIds = new Vector<String>();
		// The loader takes a list of IDs, so the single ID is wrapped in a one-element Vector and
		// only the first result is read.
		docVersionIds.addElement(docVersionID);
		Vector<DocVersionView> resultsList = new Vector<DocVersionView>();
		DocVersionMgrDB _docVersionMgrDB = new DocVersionMgrDB();

		_docVersionMgrDB.loadDocVersionViewListByIds(ctx, docVersionIds, resultsList);
		if (resultsList != null && resultsList.size() > 0) {
			DocVersionView docVerView = resultsList.elementAt(0);
			// The leading space lets callers append this text straight after their own prefix.
			newValue = " Document \"" + docVerView.getDoc().getName() + "\"";
			if (includeVerNumber) {
				// Adds only the numeric version counter, with no revision letter, unlike
				// getDocDetailsByDocVersionView.
				newValue += " version " + new Integer(docVerView.getDocVersion().getVersionCounter()).toString();
			}
		}
		return newValue;
	}

	public static String getDocDetailsByDocVersionView(DocVersionView docVersionView) throws SQLException {
		String newValue = "";
		// A null view yields "" and not null.
		if (docVersionView != null) {
			newValue += "Document \"" + docVersionView.getDoc().getName() + "\" version "
					+ docVersionView.getDocVersion().getVersionCounter();

			// The revision letter is appended after a space only when getRevisionLetter returns a
			// non-empty value. For example, counter 3 with letter "B" gives: Document "Spec"
			// version 3 B.
			String revisionLetter = DocVersion.getRevisionLetter(docVersionView.getDocVersion().getRevision());
			if (StringUtils.checkForValue(revisionLetter)) {
				newValue += " " + revisionLetter;
			}
		}
		return newValue;
	}

	
	public static String getDocDetailsByDoc(Document doc) {
		String newValue = "";
		// The closing quote of the name is supplied by the next line's text, so the result reads:
		// Document "X" was deleted from the project.
		newValue += " Document \"" + doc.getName();
		newValue += "\" was deleted from the project";
		return newValue;
	}

	public static Vector<Project> getProjectsWhereDocIsLinkedIn(AppContext ctx, Document doc) throws SQLException, Exception {
		Vector<ProjectDoc> list = new Vector<ProjectDoc>();
		Vector<Project> projects = new Vector<Project>();
		ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
		// Finds every project-document link row for the document's object ID. Each row then costs
		// one more project load.
		projectDocMgrDB.loadByDocumentId(ctx, doc.getObjectID(), list);
		if (list != null) {
			ProjectDB projectDB = new ProjectDB();
			for (int i = 0; i < list.size(); i++) {
				ProjectDoc projectDoc = list.elementAt(i);
				// A fresh Project is loaded for each link, so a document linked twice to the same
				// project gives two separate entries in the result.
				Project project = new Project();
				projectDB.load(ctx, projectDoc.getProjectID(), project);
				projects.add(project);
			}
		}
		return projects;
	}

	public static String getDocNewCategoryMessage(String docName, DocVersion docVersion, Category category) {
		String historyMessage = "Document \"" + docName + "\" ";

		// A null or empty category name is reported as a reset to no category rather than as a
		// change to a blank name.
		if (category.getName() == null || category.getName().length() == 0) {
			historyMessage += "category was reset to have no category";
		} else {
			historyMessage += "changed category to: " + category.getName();
		}

		return historyMessage;
	}

	public static String getDocumentAttChangedmessage(AppContext ctx, Vector<DocVerAttrValue> oldAtts, List<DocVerAttrValue> newAtts)
			throws SQLException, Exception {
		// Returns null only when both lists are null. If just one is null, the shared helper still
		// runs and may return "".
		if (oldAtts == null && newAtts == null) {
			return null;
		}

		// The shared helper needs Vectors, so the List is copied. A null newAtts becomes an empty
		// Vector; with no new values, old attributes yield no text.
		Vector<DocVerAttrValue> newAttsVector = new Vector<DocVerAttrValue>();
		if (newAtts != null) {
			newAttsVector.addAll(newAtts);
		}
		// Passes no collector, so the changed values are not gathered for document attributes.
		return getAttChangedMessage(oldAtts, newAttsVector, null);
	}

	public static String getAttResetCausedByDocDeletionMessage(AppContext ctx, Document document, Attribute attribute) {
		String historyMessage = new String();

		// The document name is not quoted here, while the task overload below quotes it.
		historyMessage += "Attribute \"" + attribute.getName() + "\" : document " + document.getName()
				+ " is removed because the document is deleted";

		return historyMessage;
	}

	public static String getAttResetCausedByDocDeletionMessage(AppContext ctx, ProjectWcTask task, Document document,
			Attribute attribute) {
		String historyMessage = new String();

		historyMessage += "Task \"" + task.getName() + "\"  Specification \"" + attribute.getName() + "\": document \""
				+ document.getName() + "\" is removed because the document is deleted";

		return historyMessage;
	}

	/**
	 * Compares two attribute value lists by attribute ID and returns "" when nothing changed.
	 * Entries are joined as "Attribute "name" ...; " and the final "; " is kept. Example: old
	 * {A=1, B=2} and new {A=1, B=3, C=4} give a "new value" entry for B, then a "value" entry for
	 * C. A stays silent, assuming its change string is empty when unchanged. An old attribute that
	 * is missing from the new list produces no text at all.
	 */
	private static <T extends BaseAttrValue> String getAttChangedMessage(Vector<T> oldAtts, Vector<T> newAtts, Vector<T> changedAtts) {
		String historyMessage = new String();
		Vector<String> processedVals = new Vector<String>();
		// handle attributes with existing records
		if (oldAtts != null) {
			for (int i = 0; i < oldAtts.size(); i++) {
				T oldAtt = oldAtts.elementAt(i);

				// Null slots in the old list are skipped, so they are never marked as processed.
				if (oldAtt == null) {
					continue;
				}
				String attID = oldAtt.getAttributeID();
				// The ID is marked before the lookup, so the second pass skips every attribute
				// present in the old list, whether or not it changed.
				processedVals.add(attID);
				T newAtt = BaseAttrValue.lookUpAttribute(attID, newAtts);

				if (newAtt != null) {
					Attribute attribute = AttributeDB.getAttribute(attID);
					String attName = attribute.getName();
					// getChangedValueString receives the old value and the unit type. Only a
					// non-empty result is reported and collected.
					String newAttrStr = newAtt.getChangedValueString(oldAtt, attribute.getUnitTypeID());

					if (StringUtils.checkForValue(newAttrStr)) {
						historyMessage += "Attribute \"" + attName + "\" new value: " + newAttrStr + "; ";

						if (changedAtts != null) {
							changedAtts.add(newAtt);
						}
					}
				}
			}
		}
		// handle added attributes (ones not present in the old list)
		if (newAtts != null) {
			for (int i = 0; i < newAtts.size(); i++) {
				T newAtt =  newAtts.elementAt(i);
				String attID = newAtt.getAttributeID();

				// Skips attributes already handled in the first pass, so each attribute appears at
				// most once in the message.
				if (processedVals.contains(attID)) {
					continue;
				}
				// An attribute that is new but empty is not reported. A non-empty one is rendered
				// against a null old value and uses the wording "value:" instead of "new value:".
				if (!newAtt.isEmptyValue(true)) {
					Attribute attribute = AttributeDB.getAttribute(attID);
					String attName = attribute.getName();
					String newAttrStr = newAtt.getChangedValueString(null, attribute.getUnitTypeID());

					historyMessage += "Attribute \"" + attName + "\" value: " + newAttrStr + "; ";

					if (changedAtts != null) {
						changedAtts.add(newAtt);
					}
				}
			}
		}

		return historyMessage;
	}

	public static String getProjectAttChangedmessage(AppContext ctx, Project newProject, Vector<ProjectAttribute> oldAtts,
			Vector<ProjectAttribute> changedAtts) throws SQLException, Exception {
		// The new values come from the project itself. changedAtts, when not null, collects each
		// value whose change was reported, in message order.
		Vector<ProjectAttribute> newAtts = newProject.getAttributeList();
		if (oldAtts == null && newAtts == null) {
			return null;
		}

		return getAttChangedMessage(oldAtts, newAtts, changedAtts);
	}

	public static String getDocRenamedMessage(String origDocName, String origDocDescription, String newDocName, String newDocDescription) {
		String historyMessage = new String();

		// Names are compared exactly and descriptions after trimming, so whitespace-only edits to
		// a description are not reported. All four arguments must be non-null.
		if (!origDocName.equals(newDocName)) {
			historyMessage += "Document \"" + origDocName + "\" is renamed to \"" + newDocName + "\"";

			if (!origDocDescription.trim().equals(newDocDescription.trim())) {
				historyMessage += ", new description: " + newDocDescription;
			}
		} else if (!origDocDescription.trim().equals(newDocDescription.trim())) {
			historyMessage += "Document \"" + origDocName + "\" description changed: " + newDocDescription;
		}

		return historyMessage;
	}

	public static String getGroupPermissionChangedMsg(AppContext ctx, Project project, Folder folder, Group group, Permission origPerm,
			Permission perm) {
		String historyMessage = new String();
		// The capitalised form ("Group" or "Role") starts the sentence. The folder clause is left
		// out for project-level permissions, where folder is null.
		historyMessage += groupRoleString(group, ProjectHistoryUtil.FL_UPPERCASE) + " \"" + group.getName()
				+ "\" permission changed ";

		if (folder != null) {
			historyMessage += "on folder \"" + folder.getName() + "\"";
		}

		historyMessage += ": ";

		// Maps each permission name that differs to true (granted) or false (denied). Entries
		// follow HashMap iteration order, so the order of names in the message is not fixed.
		HashMap<String, Boolean> permdiff = Permission.getPermissionDifferences(origPerm, perm);

		Set<String> keys = permdiff.keySet();
		java.util.Iterator<String> keyIterator = keys.iterator();
		boolean firstPerm = true;
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			// "Change Task" is reported only at project level; it is dropped for folder-level
			// messages.
			if (key.equals("Change Task") && folder != null) {
				// changetask permission management is not done in folders
				continue;
			}
			if (!firstPerm) {
				historyMessage += ", ";
			}

			historyMessage += key + " permission ";
			Boolean granted = permdiff.get(key);
			// The map value is unboxed here, so a null value in the difference map would throw.
			if (granted) {
				historyMessage += "granted";
			} else {
				historyMessage += "denied";
			}
			firstPerm = false;
		}

		// firstPerm is still true only when no permission was appended. Returning null makes
		// sysWriteProjectHistory skip the write for an empty change.
		if (firstPerm) {
			return null;
		}

		return historyMessage;
	}

	public static String getProjectDueDateChangedMsg(Project project, Project newProject) {
		String historyMessage = new String();

		Timestamp oldDueDate = project.getDueDate();
		Timestamp newDueDate = newProject.getDueDate();

		// Returns null when both dates are null or both are equal. A removal is reported
		// specially, and any other case prints the new Timestamp with its default toString format.
		if (oldDueDate == null && newDueDate == null) {
			return null;
		} else if (oldDueDate != null && newDueDate != null && oldDueDate.compareTo(newDueDate) == 0) {
			return null;
		} else if (newDueDate == null) {
			historyMessage += "The project due date has been removed";
		} else {
			historyMessage += "The project due date has been changed to: " + newDueDate.toString();
		}

		return historyMessage;
	}

	public static String getProjectInfoChangedMsg(Project project, Project newProject) {
		// Returns "" rather than null when neither name nor description changed. Names and
		// descriptions on both projects must be non-null because equals is called on the
		// originals.
		String historyMessage = new String();
		String origName = project.getName();
		String newName = newProject.getName();
		String origDesc = project.getDescription();
		String newDesc = newProject.getDescription();

		if (!origName.equals(newName)) {
			historyMessage += "Project \"" + origName + "\" renamed to \"" + newName + "\"";

			if (!origDesc.equals(newDesc)) {
				historyMessage += "; new description: " + newDesc;
			}
		} else if (!origDesc.equals(newDesc)) {
			historyMessage += "Project \"" + origName + "\" changed description : " + newDesc;
		}

		return historyMessage;
	}

	public static String getProgramManagementLinkCreatedMsg(AppContext ctx, Project newLink, boolean isParent) throws SQLException {
		// When isParent is true, the linked project is described as a Child Project of the current
		// one, and otherwise as its Parent Project.
		if (isParent) {
			return "Project \"" + newLink.getName() + "\" was added as Child Project";
		} else {
			return "Project \"" + newLink.getName() + "\" was added as Parent Project";
		}
	}

	public static String getProgramManagementLinkDeletedMsg(AppContext ctx, Project removedProject, boolean isParent) throws SQLException {
		// A null project yields null, so the history writer skips the entry.
		if (removedProject == null) {
			return null;
		}

		if (isParent) {
			return "Project \"" + removedProject.getName() + "\" was removed as Child Project";
		} else {
			return "Project \"" + removedProject.getName() + "\" was removed as Parent Project";
		}
	}

	public static String getProjectSalesPersonChangedMsg(AppContext ctx, Project project, Project newProject) throws SQLException {
		String historyMessage = new String();

		// Null IDs are turned into "" so that a change from null to blank is not reported, and
		// equals can be used safely.
		String origSalesPersonID = (project.getSalespersonID() == null) ? "" : project.getSalespersonID();
		String newSalesPersonID = (newProject.getSalespersonID() == null) ? "" : newProject.getSalespersonID();

		if (!origSalesPersonID.equals(newSalesPersonID)) {

			// A cleared sales person is reported without loading a user. Otherwise one user load
			// gets the display name and user ID for the text.
			if (newSalesPersonID.equals("")) {
				historyMessage += "Project \"" + project.getName() + "\" sales person has been removed \"";
			} else {
				User user = new User();
				new UserDB().load(ctx, newSalesPersonID, user);
				historyMessage += "Project \"" + project.getName() + "\" sales person changed to \"" + user.getDisplayNameAndUserId()
						+ "\"";
			}
		}

		return historyMessage;
	}

	public static String getProjectCustomerChangedMsg(AppContext ctx, Project project, Project newProject) throws SQLException {
		String historyMessage = new String();

		// Null IDs become "". A change to the location alone still triggers the message, which
		// names the new customer.
		String origCustomerID = (project.getCustomerID() == null) ? "" : project.getCustomerID();
		String newCustomerID = (newProject.getCustomerID() == null) ? "" : newProject.getCustomerID();
		String origLocationID = (project.getLocationID() == null) ? "" : project.getLocationID();
		String newLocationID = (newProject.getLocationID() == null) ? "" : newProject.getLocationID();

		if (!origCustomerID.equals(newCustomerID) || !origLocationID.equals(newLocationID)) {

			// A cleared customer is reported as removed, even if a location is still set.
			if (!newCustomerID.equals("")) {
				historyMessage += "Project \"" + project.getName() + "\" customer changed to \"";
				Company customer = new Company();
				new CompanyDB().load(ctx, newCustomerID, customer);
				historyMessage += customer.getLegalName();

				// The location name is added after a slash, as in "Acme/Berlin", only when a new
				// location ID is set.
				if (!newLocationID.equals("")) {
					Location location = new Location();
					new LocationDB().load(ctx, newLocationID, location);
					historyMessage += "/" + location.getName();
				}

				historyMessage += "\"";
			} else {
				historyMessage += "Project \"" + project.getName() + "\" customer has been removed \"";
			}
		}

		return historyMessage;
	}

	/**
	 * Returns null for the three status codes that getUserSubmitApprovalMsg labels Pending,
	 * Approved and Forced Approved. Only the two rejection codes get a label. Any other code
	 * returns the prefix with no status word.
	 */
	public static String getUserRejectedMsg(PageListUserApproval pageListUserApproval, String docName, int docVersion) {
		String HistoryMsg = new String();

		HistoryMsg += "User submitted status on document \"" + docName + "\" version " + docVersion + ": ";
		String appStatus = pageListUserApproval.getApprovalStatus();
		// Plain string equality is used, so a null approval status throws before any check.
		if (appStatus.equals("00001_0000000002")) {
			return null;
		}

		if (appStatus.equals("00001_0000000003")) {
			return null;
		}

		if (appStatus.equals("00001_0000000005")) {
			return null;
		}
		if (appStatus.equals("00001_0000000004")) {
			HistoryMsg += "Forced Rejected";
		}
		if (appStatus.equals("00001_0000000001")) {
			HistoryMsg += "Rejected";
		}

		return HistoryMsg;
	}

	public static String getUserSubmitApprovalMsg(PageListUserApproval pageListUserApproval, String docName, int docVersion) {
		String HistoryMsg = new String();

		HistoryMsg += "User submitted status on document \"" + docName + "\" version " + docVersion;
		// The page name is added only when it is non-empty. The comment is trimmed and added only
		// when it has text left after trimming.
		if (pageListUserApproval.getPageName() != null && pageListUserApproval.getPageName().length() > 0) {
			HistoryMsg += " page " + pageListUserApproval.getPageName();
		}
		HistoryMsg += ": ";
		String appStatus = pageListUserApproval.getApprovalStatus();
		// Each code is tested separately; at most one matches, so at most one label is appended.
		if (appStatus.equals("00001_0000000002")) {
			HistoryMsg += "Pending";
		}
		if (appStatus.equals("00001_0000000003")) {
			HistoryMsg += "Approved";
		}
		if (appStatus.equals("00001_0000000005")) {
			HistoryMsg += "Forced Approved";
		}
		if (appStatus.equals("00001_0000000004")) {
			HistoryMsg += "Forced Rejected";
		}
		if (appStatus.equals("00001_0000000001")) {
			HistoryMsg += "Rejected";
		}
		if (pageListUserApproval.getApprovalComment() != null && pageListUserApproval.getApprovalComment().trim().length() > 0) {
			HistoryMsg += ", comment: " + pageListUserApproval.getApprovalComment().trim();
		}

		return HistoryMsg;
	}

	public static String getAppStageFinishedMsg(AppContext ctx, DocVersion docVersion, DocVersionApprovalInfo docVerApprovalInfo)
			throws SQLException, Exception {
		// One document load per call, only to get the name for the text.
		DocumentDB documentDB = new DocumentDB();
		Document document = new Document();
		documentDB.load(ctx, docVersion.getDocumentID(), document);
		String docName = document.getName();

		String msg = "The approval stage on document " + docName + ", version " + docVersion.getVersionCounter();
		String stageName = docVerApprovalInfo.getStageName();
		// The stage clause is left out when the stage name is null or empty.
		if (stageName != null && stageName.length() > 0) {
			msg += ", stage " + stageName;
		}
		msg += " was finished";
		return msg;
	}

	public static String getAppCycleFinishedMsg(AppContext ctx, DocVersion docVersion) throws SQLException, Exception {
		DocumentDB documentDB = new DocumentDB();
		Document document = new Document();
		documentDB.load(ctx, docVersion.getDocumentID(), document);
		String docName = document.getName();

		String msg = "The approval cycle on document " + docName + ", version " + docVersion.getVersionCounter();
		msg += " was finished";
		return msg;
	}

	public static String getAppStageStartedMsg(AppContext ctx, DocVersion docVersion, DocVersionApprovalInfo docVerApprovalInfo)
			throws SQLException, Exception {
		DocumentDB documentDB = new DocumentDB();
		Document document = new Document();
		documentDB.load(ctx, docVersion.getDocumentID(), document);
		String docName = document.getName();

		String msg = "The approval stage on document " + docName + ", version " + docVersion.getVersionCounter();
		String stageName = docVerApprovalInfo.getStageName();
		if (stageName != null && stageName.length() > 0) {
			msg += ", stage " + stageName;
		}
		msg += " has started";
		return msg;
	}

	public static String getProjectStatusChangeMsg(AppContext ctx, String statusID) throws SQLException, Exception {
		// Loads the custom status record by ID so the message shows its display name.
		ProjectStatusesDB projectStatusDB = new ProjectStatusesDB();
		CustomProjectStatus projStatus = new CustomProjectStatus();
		projectStatusDB.load(ctx, statusID, projStatus);
		String msg = "New status: " + projStatus.getStatusName();
		return msg;
	}

	// ******************************************************************************************
	// end formatting functions
	// ******************************************************************************************

	public static void sysWriteProjectHistory(AppContext ctx, String userID, Project object, String eventID, String newValue)
			throws SQLException, Exception {
		// The local variable picks the Project overload that takes a docVersionID, which is passed
		// as null.
		String docVersionID = null;
		sysWriteProjectHistory(ctx, userID, object, docVersionID, eventID, newValue);
	}

	public static void sysWriteProjectHistory(AppContext ctx, String userID, Project object, String docVersionID, String eventID,
			String newValue) throws SQLException, Exception {
		// Template projects get no history and no synchronisation, because this return comes
		// before the shared writer is reached.
		if (object.isTemplate()) {
			return;
		}

		// Only for event "00001_0000000001" is the project's current status ID stored as extra
		// info; every other event gets null.
		String extraInfo = ((eventID != null) && (eventID.compareTo("00001_0000000001") == 0)) ? object.getStatusID() : null;
		sysWriteProjectHistory(ctx, userID, object.getObjectID(), docVersionID, eventID, newValue, extraInfo);
	}

	public static void sysWriteProjectHistory(AppContext ctx, String userID, String projectID, String docVersionID, String eventID,
			String newValue) throws SQLException, Exception {
		String extraInfo = null;
		sysWriteProjectHistory(ctx, userID, projectID, docVersionID, eventID, newValue, extraInfo);
	}

	public static void sysWriteProjectHistory(AppContext ctx, String userID, String projectID, String eventID, String newValue)
			throws SQLException, Exception {
		String docVersionID = null;
		String extraInfo = null;
		sysWriteProjectHistory(ctx, userID, projectID, docVersionID, eventID, newValue, extraInfo);
	}

	public static void sysWriteProjectHistory(AppContext ctx, String userID, String projectID, String docVersionID, String eventID,
			String newValue, String extraInfo) throws SQLException, Exception {
		// Central writer that all other history paths end in. Order matters here. An empty event
		// ID stops everything. The synchronisation export runs before both the per-event recording
		// check and the empty-text check, so it can fire even when no history row is written.
		ProjectWcEventMgrDB projEventDB = new ProjectWcEventMgrDB();

		if (eventID == null || eventID.length() == 0 ) {
			return;
		}
		
		// Export project for synchronizing when workflow configs exist.
		if( ConnectionWorkflowCache.workflowConfigsExist(ctx) && projEventDB.isFireProjectEvent(ctx, projectID, null, eventID, 3)){
		    ExportProject.executeSynchronisation(ctx, projectID, null, docVersionID, eventID, newValue, null);
		}
		// A separate check with the argument 1 decides whether this event is stored as project
		// history at all.
		if( !projEventDB.isFireProjectEvent(ctx, projectID, eventID, 1)){
		    return;
		}

		// Null or empty text writes nothing. This is how formatters that return null or "" for "no
		// change" avoid empty rows.
		if (newValue == null || newValue.length() == 0) {
			return;
		}

		ProjectHistory history = new ProjectHistory();
		history.setProjectID(projectID);
		history.setEventID(eventID);
		history.setExtraInfo(extraInfo);
		// A null user or the system user is stored under the fixed operator ID "00001_0000000001".
		if (userID == null || User.isSysUserID(userID)) {
			history.setOperatorID("00001_0000000001");
		} else {
			history.setOperatorID(userID);
		}
		if (newValue != null && newValue.length() > 0) {

			// Chooses how to chunk. For database type 1, text whose UTF-8 byte count equals its
			// character count can be cut by characters; any multi-byte text needs the byte-aware
			// splitter. Other types always cut by characters at DBLIMIT_SQLSERVER.
			if (ctx.getSqlUpdateFormatter().getDBType() == 1) {
				if (newValue.getBytes("UTF-8").length == newValue.length()) {
					// assumes single-byte for entire string
					chunkProjectHistoryRecord(ctx, newValue, history, DBLIMIT_ORACLE);
				} else {
					chunkProjectHistoryRecordUtf8(ctx, newValue, history, DBLIMIT_ORACLE);
				}
			} else {
				chunkProjectHistoryRecord(ctx, newValue, history, DBLIMIT_SQLSERVER);
			}

		}
	}

	private static void chunkProjectHistoryRecord(AppContext ctx, String newValue, ProjectHistory history, int dbLimit)
			throws SQLException, Exception {
		// Writes the text in pieces of at most dbLimit characters. The same ProjectHistory object
		// is reused, and only its value changes for each insert. Example with limit 256 and 600
		// characters: the first 256 are written. The remaining 344 get the 9-character prefix
		// "(cont 1) ", making 353. Another 256 are written, and the last 97 plus "(cont 2) " make
		// 106, which is the final record.
		int counter = 1;
		boolean allProcessed = false;

		do {
			String historySubString = newValue;
			if (newValue.length() > dbLimit) {
				historySubString = newValue.substring(0, dbLimit);
				// The "(cont n)" prefix counts toward the next piece's length, so a long value
				// needs slightly more records than length divided by limit.
				newValue = "(cont " + new Integer(counter).toString() + ") " + newValue.substring(dbLimit);
				counter++;
			} else {
				allProcessed = true;
			}
			// Inside the loop each piece gets its own insert with a new ID. A failure part-way
			// leaves the earlier pieces already written.
			writeHistoryRecord(ctx, historySubString, history);
		} while (allProcessed == false);
	}

	private static void chunkProjectHistoryRecordUtf8(AppContext ctx, String newValue, ProjectHistory history, int dbLimit)
			throws SQLException, Exception {
		int counter = 1;
		boolean allProcessed = false;
		// The value is trimmed before splitting, which the single-byte path does not do.
		newValue = newValue.trim();

		do {
			// The byte length is measured again for each remaining piece, because the "(cont n)"
			// prefix and the cut both change it.
			byte[] historySubStringArr = newValue.getBytes("UTF-8");

			String historySubString = newValue;
			if (historySubStringArr.length > dbLimit) {

				// Shrink the prefix one character at a time until its UTF-8 byte length fits dbLimit.
				int lenCt = (dbLimit > newValue.length()) ? newValue.length() + 1 : dbLimit + 1;
				do {
					lenCt--;
					// If the cut would end on a high surrogate, one more character is dropped, so
					// a surrogate pair is never split into invalid halves.
					if (lenCt > 0 && Character.isHighSurrogate(newValue.charAt(lenCt - 1))) {
						lenCt--;
					}
					historySubStringArr = newValue.substring(0, lenCt).getBytes("UTF-8");
				} while (historySubStringArr.length > dbLimit);
				historySubString = newValue.substring(0, lenCt);
				// The remaining text is kept from the cut point, with the "(cont n)" prefix added
				// and the counter moved on for the next piece.
				newValue = "(cont " + new Integer(counter).toString() + ") " + newValue.substring(lenCt);
				counter++;
			} else {
				allProcessed = true;
			}
			writeHistoryRecord(ctx, historySubString, history);
		} while (allProcessed == false);
	}

	private static void writeHistoryRecord(AppContext ctx, String newValue, ProjectHistory history) throws SQLException, Exception {
		history.setNewValue(newValue);
		ProjectHistoryDB historyDB = new ProjectHistoryDB();
		// Each record gets a fresh project history ID from the context's generator for this site,
		// so chunks of one message are separate rows.
		String id = ctx.getIdGenerator().getNextProjectHistoryID(ctx.getSiteID());
		historyDB.insert(ctx, id, history);
	}

	public static void writeUsersSecurityHistoryMsgOnInviteToProject(AppContext ctx, String actingUserID, Project project,
			Vector<String> userIDList, HashMap<String, Permission> origPermSet,
			Vector<HashMap<String, Permission>> permList) throws SQLException, Exception {

		// Only the first permission map in permList is used. Its keys are "project" for
		// project-level permission and each folder's object ID for folder permission.
		if (VectorUtils.isEmptyOrNull(permList)) {
			return;
		}

		HashMap<String, Permission> newPerms = permList.get(0);
		ProjectDB projectDB = new ProjectDB();
		UserMgrDB userMgrDB = new UserMgrDB();

		Vector<Folder> folderList = new Vector<Folder>();
		// Loads the project's folders, which are needed for the per-folder messages and for the
		// default permission set.
		projectDB.loadFolders(ctx, project.getObjectID(), folderList, null);

		if (origPermSet == null) {
			// With no original set, the comparison is made against default permissions built from
			// the project's folders.
			origPermSet = Permission.getDefaultPermSet(folderList);
		}
		Vector<User> userList = new Vector<User>();
		userMgrDB.loadSpecifiedUserList(ctx, userIDList, userList);

		String historyMessage = null;
		Permission origPerm = null;
		// Each invited user gets one project-level entry and one entry per folder. Entries where
		// nothing differs come back null and are skipped by the writer.
		for (User user : userList) {

			if (origPermSet != null) {
				origPerm = origPermSet.get("project");
			}
			historyMessage = ProjectHistoryUtil.getUserPermissionChangedMsg(ctx, project, null, user, origPerm,
					newPerms.get("project"));
			ProjectHistoryUtil.sysWriteProjectHistory(ctx, actingUserID, project, "00001_0000000028", historyMessage);
			for (Folder folder : folderList) {
				if (origPermSet != null) {
					origPerm = origPermSet.get(folder.getObjectID());
				}
				historyMessage = ProjectHistoryUtil.getUserPermissionChangedMsg(ctx, project, folder, user, origPerm,
						newPerms.get(folder.getObjectID()));
				ProjectHistoryUtil.sysWriteProjectHistory(ctx, actingUserID, project, "00001_0000000028", historyMessage);
			}
		}
	}

	public static void writeGroupsSecurityHistoryMsgOnInviteToProject(AppContext ctx, String actingUserID, Project project,
			Vector<String> groupIDList, HashMap<String, Permission> origPermSet,
			Vector<HashMap<String, Permission>> permList) throws SQLException, Exception {

		if (VectorUtils.isEmptyOrNull(permList)) {
			return;
		}

		// Same flow as the user variant, but for groups or roles. Group wording comes from
		// getGroupPermissionChangedMsg.
		HashMap<String, Permission> newPerms = permList.get(0);
		ProjectDB projectDB = new ProjectDB();
		GroupMgrDB groupMgrDB = new GroupMgrDB();

		Vector<Folder> folderList = new Vector<Folder>();
		projectDB.loadFolders(ctx, project.getObjectID(), folderList, null);

		if (origPermSet == null) {
			origPermSet = Permission.getDefaultPermSet(folderList);
		}
		Vector<Group> groupList = new Vector<Group>();
		groupMgrDB.loadSpecifiedGroupList(ctx, groupIDList, groupList);

		String historyMessage = null;
		Permission origPerm = null;
		// One project-level entry, then one entry per folder, for each group. Null messages, where
		// nothing differs, write no row.
		for (Group group : groupList) {

			if (origPermSet != null) {
				origPerm = origPermSet.get("project");
			}
			historyMessage = ProjectHistoryUtil.getGroupPermissionChangedMsg(ctx, project, null, group, origPerm,
					newPerms.get("project"));
			ProjectHistoryUtil.sysWriteProjectHistory(ctx, actingUserID, project, "00001_0000000028", historyMessage);
			for (Folder folder : folderList) {
				if (origPermSet != null) {
					origPerm = origPermSet.get(folder.getObjectID());
				}
				historyMessage = ProjectHistoryUtil.getGroupPermissionChangedMsg(ctx, project, folder, group, origPerm,
						newPerms.get(folder.getObjectID()));
				ProjectHistoryUtil.sysWriteProjectHistory(ctx, actingUserID, project, "00001_0000000028", historyMessage);
			}
		}
	}

	public static String getUserPermissionChangedMsg(AppContext ctx, Project project, Folder folder, User user, Permission origPerm,
			Permission perm) {
		String historyMessage = new String();

		// The name is built as "Last, First (login)"; the first name and comma are left out when
		// the first name is null or empty.
		String userFullName = user.getLastName();

		if (user.getFirstName() != null && user.getFirstName().length() > 0) {
			userFullName += ", " + user.getFirstName();
		}

		userFullName += " (" + user.getName() + ")";
		historyMessage += "User " + userFullName + " permission changed ";

		if (folder != null) {
			// Unlike the group variant, the folder name is not quoted here.
			historyMessage += "on folder " + folder.getName();
		}

		historyMessage += " : ";
		// Same difference logic as the group variant: "Change Task" is skipped on folders, and
		// null is returned when nothing was appended.
		HashMap<String, Boolean> permdiff = Permission.getPermissionDifferences(origPerm, perm);
		Set<String> keys = permdiff.keySet();
		java.util.Iterator<String> keyIterator = keys.iterator();
		boolean firstPerm = true;
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			if (key.equals("Change Task") && folder != null) {
				// changetask permission management is not done in folders
				continue;
			}
			if (!firstPerm) {
				historyMessage += ", ";
			}

			historyMessage += key + " permission ";
			Boolean granted = permdiff.get(key);
			if (granted) {
				historyMessage += "granted";
			} else {
				historyMessage += "denied";
			}

			firstPerm = false;
		}

		if (firstPerm) {
			return null;
		}

		return historyMessage;
	}

	// task history messages
	public static void updateProjHistoryWcTaskCreated(AppContext ctx, String userID, Project project, ProjectWcTask task)
			throws SQLException, Exception {
		User taskCreator = new User();
		UserDB userDB = new UserDB();
		// The creator named in the text is loaded from the task's creator ID, which can differ
		// from the acting userID stored as operator.
		userDB.load(ctx, task.getCreatorID(), taskCreator);

		String msg = "Task \"" + task.getName() + "\" has been created by user " + taskCreator.getFullName() + " (" + taskCreator.getName()
				+ ")";
		ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000012", msg);
	}

	public static void updateProjHistoryWcTaskStatusChange(AppContext ctx, String userID, Project project, ProjectWcTask task,
			boolean wasStatusChanged) throws SQLException, Exception {

		// Nothing is written unless the caller reports that the status actually changed.
		if (!wasStatusChanged) {
			return;
		}

		WcStatusDB statusDB = new WcStatusDB();
		WcStatus status = new WcStatus();
		// The task's current status is loaded so the message shows its name rather than its ID.
		statusDB.load(ctx, task.getStatusID(), status);

		StringBuffer msg = new StringBuffer();
		msg.append("Task \"" + task.getName() + "\" status was changed to \"" + status.getStatusName() + "\" by ");

		// The system user is shown as automatic; any other user costs one extra load for the name.
		if (User.isSysUserID(userID)) {
			msg.append("system (automatically)");
		} else {
			User user = new User();
			new UserDB().load(ctx, userID, user);
			msg.append("user " + user.getFullName() + " (" + user.getName() + ")");
		}
		ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000002", msg.toString());
	}

	public static void updateProjHistoryWcTaskStarted(AppContext ctx, String userID, Project project, ProjectWcTask originalTask,
			ProjectWcTask updatedTask) throws SQLException, Exception {
		// Reports a start only when the original status is "00001_0000000001" and the new status
		// is neither that nor "00001_0000000003". A move straight to "00001_0000000003" is left to
		// the completed message instead. IDs are compared without regard to case.
		if (originalTask.getStatusID().equalsIgnoreCase("00001_0000000001")
				&& !updatedTask.getStatusID().equalsIgnoreCase("00001_0000000001")
				&& !updatedTask.getStatusID().equalsIgnoreCase("00001_0000000003")) {
			String msg = "Task \"" + updatedTask.getName() + "\" was started by ";
			if (User.isSysUserID(userID)) {
				msg += "system (automatically)";
			} else {
				User user = new User();
				new UserDB().load(ctx, userID, user);
				msg += "user " + user.getFullName() + " (" + user.getName() + ")";
			}

			ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000033", msg);
		}
	}

	public static void updateProjHistoryWcTaskCompleted(AppContext ctx, String userID, Project project, ProjectWcTask originalTask,
			ProjectWcTask updatedTask) throws SQLException, Exception {

		// Fires only on the transition into "00001_0000000003", so saving an already-completed
		// task again writes nothing.
		if (!originalTask.getStatusID().equalsIgnoreCase("00001_0000000003")
				&& updatedTask.getStatusID().equalsIgnoreCase("00001_0000000003")) {
			String msg = "Task \"" + updatedTask.getName() + "\" was completed by ";
			if (User.isSysUserID(userID)) {
				msg += "system (automatically)";
			} else {
				User user = new User();
				new UserDB().load(ctx, userID, user);
				msg += "user " + user.getFullName() + " (" + user.getName() + ")";
			}
			ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000034", msg);
		}
	}

	public static void updateProjHistoryWcWFCanceled(AppContext ctx, String userID, Project project, ProjectWcTask task)
			throws SQLException, Exception {
		// The task's name is used as the workflow name in the text.
		String msg = "Workflow \"" + task.getName() + "\" was canceled by ";
		if (User.isSysUserID(userID)) {
			msg += "system (automatically)";
		} else {
			User user = new User();
			new UserDB().load(ctx, userID, user);
			msg += "user " + user.getFullName() + " (" + user.getName() + ")";
		}
		ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000037", msg);
	}

	public static void updateProjHistoryWcTaskSpecChanged(AppContext ctx, String userID, Project project, ProjectWcTask oldTask,
			ProjectWcTask newTask) throws SQLException, Exception {
		StringBuffer msg = new StringBuffer();

		Vector<ProjectWcTaskSpecificationView> oldTaskSpecs = oldTask.getSpecificationViews();
		Vector<ProjectWcTaskSpecificationView> newTaskSpecs = newTask.getSpecificationViews();

		// Nothing to compare when both lists are null. A single null list is treated as empty, so
		// every spec on the other side counts as reset or added.
		if (oldTaskSpecs == null && newTaskSpecs == null) {
			return;
		}
		if (oldTaskSpecs == null) {
			oldTaskSpecs = new Vector<ProjectWcTaskSpecificationView>();
		}
		if (newTaskSpecs == null) {
			newTaskSpecs = new Vector<ProjectWcTaskSpecificationView>();
		}

		Vector<String> processedSpecifications = new Vector<String>();

		for (int i = 0; i < oldTaskSpecs.size(); i++) {
			ProjectWcTaskSpecificationView oldSpec = oldTaskSpecs.elementAt(i);
			String attID = oldSpec.getAttributeID();
			// The attribute is looked up before the match is checked, because both the reset and
			// the change message need its name.
			Attribute attribute = AttributeDB.getAttribute(attID);
			ProjectWcTaskSpecificationView newSpec = ProjectWcTaskSpecificationView.lookUpTaskSpecView(newTaskSpecs, oldSpec
					.getAttributeID());
			// A spec missing from the new list is reported as reset, but only if it held a value;
			// removing an empty spec is silent.
			if (newSpec == null) {
				if (!oldSpec.isEmptyValue(true)) {
					msg.append("Specification \"" + attribute.getName() + "\" has been reset; ");
				}
			} else {
				String newSpecStr = newSpec.getChangedValueString(oldSpec, attribute.getUnitTypeID());

				if (StringUtils.checkForValue(newSpecStr)) {
					msg.append("Specification \"" + attribute.getName() + "\" new value: " + newSpecStr + "; ");
				}
			}
			// Marks every old attribute, so the second loop reports only specs that exist solely
			// in the new list.
			processedSpecifications.add(attID);
		}

		for (int i = 0; i < newTaskSpecs.size(); i++) {
			ProjectWcTaskSpecificationView spec = newTaskSpecs.elementAt(i);
			String attID = spec.getAttributeID();
			// Added specs are reported only when they hold a value, and are rendered against a
			// null old value.
			if (!processedSpecifications.contains(attID) && !spec.isEmptyValue(true)) {
				Attribute attribute = AttributeDB.getAttribute(attID);
				String specStr = spec.getChangedValueString(null, attribute.getUnitTypeID());
				msg.append("Specification \"" + attribute.getName() + "\" new value: " + specStr + "; ");
			}
		}
		// Each entry ends in "; ". Removing the last two characters drops the trailing separator,
		// and an empty buffer writes nothing.
		if (msg.length() >= 2) {
			ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000031", "Task \""
					+ newTask.getName() + "\" " + msg.substring(0, msg.length() - 2));
		}
	}

	public static void updateProjHistoryWcTaskInfoChanged(AppContext ctx, String userID, Project project, ProjectWcTask oldTask,
			ProjectWcTask newTask) throws SQLException, Exception {
		String oldName = oldTask.getName();
		String newName = newTask.getName();
		String oldDescription = oldTask.getDescription();
		String newDescription = newTask.getDescription();

		StringBuffer msg = new StringBuffer();
		// Names and descriptions are compared with equals on the old task, so both must be
		// non-null. Description-only edits lead with the new name.
		if (oldName.equals(newName)) {
			if (!oldDescription.equals(newDescription)) {
				msg.append("Task " + newName + " new description: " + newDescription);
			}
		} else {
			msg.append("Task " + oldName + " changed name: " + newName);
			if (!oldDescription.equals(newDescription)) {
				msg.append("; new description: " + newDescription);
			}
		}

		if (msg.length() > 0) {
			ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000032", msg.toString());
		}
	}

	public static void updateProjHistoryWcTaskAssigneeChange(AppContext ctx, String userID, Project project, ProjectWcTask origTask,
			ProjectWcTask task) throws SQLException, Exception {

		// StringUtils.compare is called with true; when it reports the owners as the same, no
		// history is written.
		if (StringUtils.compare(task.getOwnerID(), origTask.getOwnerID(), true)) {
			return;
		}

		String msg = "";
		if (task.getOwnerID() != null && task.getOwnerID().length() > 0) {
			// A group owner is loaded as a Group and described with its "group" or "role" wording.
			// Otherwise the owner ID is loaded as a user.
			if (task.isOwnerGroup()) {
				Group group = new Group();
				new GroupDB().load(ctx, task.getOwnerID(), group);
				msg = "Task \"" + task.getName() + "\" was assigned to " + groupRoleString(group) + " " + group.getName();
			} else {
				User user = new User();
				new UserDB().load(ctx, task.getOwnerID(), user);
				msg = "Task \"" + task.getName() + "\" was assigned to user " + user.getFullName() + " (" + user.getName() + ")";
			}
		} else {
			msg = "Task \"" + task.getName() + "\" assignee was changed to <nobody>.";
		}

		ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000003", msg);
	}

	public static void updateProjHistoryWcTaskPredecessorsChange(AppContext ctx, String userID, Project project,
			Vector<ProjectWcTask> origPredList, ProjectWcTask task) throws SQLException, Exception {

		ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
		Vector<ProjectWcTask> newPredList = new Vector<ProjectWcTask>();
		taskMgrDB.loadTaskPredecessors(ctx, task.getObjectID(), newPredList);
		Vector<String> origPredIDs = ProjectWcTask.getTaskIDsFromVector(origPredList);
		Vector<String> newPredIDs = ProjectWcTask.getTaskIDsFromVector(newPredList);

		// Compares predecessor sets by ID, ignoring order. Equal sizes where the new IDs contain
		// all the old ones count as no change.
		if (origPredIDs.size() == newPredIDs.size() && newPredIDs.containsAll(origPredIDs)) {
			return;
		}

		// The text holds line-break tags, so it is meant to be shown as HTML, with predecessor
		// names joined by commas.
		String msg = "Task \"" + task.getName() + "\" changed predecessors<br/>Old predecessors: ";

		if (origPredList == null || origPredList.size() == 0) {
			msg += "<none>";
		} else {
			for (int i = 0; i < origPredList.size(); i++) {
				msg += origPredList.get(i).getName();
				if (i < origPredList.size() - 1) {
					msg += ", ";
				}
			}
		}

		msg += "<br/>New predecessors: ";
		if (newPredList == null || newPredList.size() == 0) {
			msg += "<none>";
		} else {
			for (int i = 0; i < newPredList.size(); i++) {
				msg += newPredList.get(i).getName();
				if (i < newPredList.size() - 1) {
					msg += ", ";
				}
			}
		}

		ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000015", msg);
	}

	public static void updateProjHistoryWcTaskDateChange(AppContext ctx, String userID, Project project, ProjectWcTask origTask,
			ProjectWcTask task) throws SQLException, Exception {

		StringBuffer msg = new StringBuffer();

		// A date change is reported only when the original date is set. Going from no date to a
		// date writes nothing here.
		if (origTask.getDueDate() != null && !origTask.getDueDate().equals(task.getDueDate())) {
			// A line break is added only between entries, so the result never starts with one.
			if (msg.length() > 0) {
				msg.append("<br/>");
			}
			msg.append("Task \"" + task.getName() + "\" due date changed from " + origTask.getDueDate() + " to " + task.getDueDate());
		}

		if (origTask.getEstimatedDate() != null && !origTask.getEstimatedDate().equals(task.getEstimatedDate())) {
			if (msg.length() > 0) {
				msg.append("<br/>");
			}
			msg.append("Task \"" + task.getName() + "\" estimated date changed from " + origTask.getEstimatedDate() + " to "
					+ task.getEstimatedDate());
		}

		// Lead time is in milliseconds and shown as whole days plus leftover whole hours; minutes
		// are dropped. Example: 90,000,000 ms gives 1 day (86,400,000) and 3,600,000 ms left over,
		// which is 1 hour.
		if (origTask.getLeadTime() != task.getLeadTime()) {

			int origDays = (int) (origTask.getLeadTime() / (1000 * 60 * 60 * 24)); // full days in the lead time (msec)
			int origHours = (int) (origTask.getLeadTime() % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60); // hours left over after full days

			int days = (int) (task.getLeadTime() / (1000 * 60 * 60 * 24)); // full days in the lead time (msec)
			int hours = (int) (task.getLeadTime() % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60); // hours left over after full days

			if (msg.length() > 0) {
				msg.append("<br/>");
			}
			msg.append("Task \"" + task.getName() + "\" lead time changed from (" + origDays + " days, " + origHours + " hours) to ("
					+ days + " days, " + hours + " hours)");
		}

		// All date, estimate and lead-time changes go into one history entry, and nothing is
		// written when none changed.
		if (msg.length() > 0) {
			ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000004", msg.toString());
		}
	}

	public static void updateProjHistoryWcTaskDeleted(AppContext ctx, String userID, Project project, ProjectWcTask task)
			throws SQLException, Exception {
		String msg = "Task \"" + task.getName() + "\" was deleted by ";

		if (User.isSysUserID(userID)) {
			msg += "system (automatically)";
		} else {
			User user = new User();
			new UserDB().load(ctx, userID, user);
			msg += "user " + user.getFullName() + " (" + user.getName() + ")";
		}
		ProjectHistoryUtil.sysWriteProjectHistory(ctx, userID, project, "00001_0000000014", msg);
	}

	// other

	public static String getUserGroupName(User user, Group group) {
		// A loaded user is preferred over the group. With neither loaded, "" is returned.
		if (user != null && user.isLoaded()) {
			return "user " + "\"" + user.getDisplayName() + " (" + user.getName() + ")" + "\"";
		} else if (group != null && group.isLoaded()) {
			return groupRoleString(group) + " " + group.getName();
		} else {
			return "";
		}
	}

	private static String groupRoleString(Group group) {
		return groupRoleString(group, FL_LOWERCASE);
	}

	private static String groupRoleString(Group group, int letterCaseCode) {
		// Returns "role" only when the role flag is both set and true; otherwise it returns
		// "group". FL_UPPERCASE capitalises either word.
		String groupRoleStr = "group";
		if (group.isIsRoleSet() && group.isRole()) {
			groupRoleStr = "role";
			if (letterCaseCode == FL_UPPERCASE) {
				groupRoleStr = "Role";
			}
		} else {
			groupRoleStr = "group";
			if (letterCaseCode == FL_UPPERCASE) {
				groupRoleStr = "Group";
			}
		}
		return groupRoleStr;
	}

	public static String getRuleEvaluationSuccessfullMessage(String ruleName) {
		return "Rule \"" + ruleName + "\" was successfully executed";
	}

	public static String getRuleEvaluationFailedMessage(String ruleName, List<IActionError> errors) {
		StringBuilder result = new StringBuilder();
		result.append("Rule \"").append(ruleName).append("\" has failed with message(s): ");

		// Each error message is followed by ", ".
		for (IActionError error : errors) {
			result.append(error.getMessage());
			result.append(", ");
		}

		// Removes the last ", ". With an empty error list the text ends in ": ", so the
		// second-last character is ':' and nothing is removed.
		if (result.charAt(result.length() - 2) == ',') {
			result.replace(result.length() - 2, result.length(), "");
		}

		return result.toString();
	}

}
