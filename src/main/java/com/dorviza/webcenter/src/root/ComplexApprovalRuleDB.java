package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.exceptions.InvalidApprovalRuleException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Loads and saves approval rules (table Approval_Rule) with their stages (ComplexApprovalStageDB).
 * A rule belongs to exactly one of: a project, a folder of a project, a document, or a document
 * version; its key is the combination of those four ids, the unused ones null.
 */
public class ComplexApprovalRuleDB extends BaseObjectDB<ComplexApprovalRule> implements IDestroy
{
	public static final String TABLENAME = "Approval_Rule";

	public static class Columns
	{
		public static final String PROJECT_ID = "Project_ID";
		public static final String FOLDER_ID = "Folder_ID";
		public static final String DOCUMENT_ID = "Document_ID";
		public static final String DOCVERSION_ID = "DocVersion_ID";
		public static final String UPON_NEW_VERSION = "UponNewVersion";
		public static final String DUEDATE_TYPE = "DueDateType";
		public static final String DUEDATE = "DueDate";
		public static final String MASTER_TYPE = "STAGEMASTERTYPE";
		public static final String MASTER_GROUP_ID = "STAGEMASTERGROUPID";
		public static final String MASTER_USER_ID = "STAGEMASTERUSERID";
		public static final String NOTIFICATION_TYPE = "NotificationType";
		public static final String DUEDATE_ATTRIBUTE_ID = "DueDate_Attribute_ID";
		public static final String DUEDATE_OFFSET = "DueDate_Offset";
	}

	private static final String[] KEY_COLUMNS = { Columns.PROJECT_ID, Columns.FOLDER_ID, Columns.DOCUMENT_ID,
			Columns.DOCVERSION_ID };

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected ComplexApprovalRule makeItem()
	{
		return new ComplexApprovalRule();
	}

	@Override
	protected boolean loadData(ResultSet rs, ComplexApprovalRule rule) throws SQLException
	{
		boolean retval = super.loadData(rs, rule);
		if (retval) {
			rule.initialize(JdbcUtility.getID(rs, Columns.PROJECT_ID, true), JdbcUtility.getID(rs, Columns.FOLDER_ID, true),
					JdbcUtility.getID(rs, Columns.DOCUMENT_ID, true), JdbcUtility.getID(rs, Columns.DOCVERSION_ID, true),
					JdbcUtility.getInt(rs, Columns.UPON_NEW_VERSION), JdbcUtility.getInt(rs, Columns.MASTER_TYPE),
					JdbcUtility.getID(rs, Columns.MASTER_USER_ID, true), JdbcUtility.getID(rs, Columns.MASTER_GROUP_ID, true),
					JdbcUtility.getInt(rs, Columns.DUEDATE_TYPE), rs.getTimestamp(Columns.DUEDATE),
					JdbcUtility.getInt(rs, Columns.NOTIFICATION_TYPE), JdbcUtility.getID(rs, Columns.DUEDATE_ATTRIBUTE_ID, true),
					null, JdbcUtility.getInt(rs, Columns.DUEDATE_OFFSET));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ComplexApprovalRule rule)
	{
		formatter.addIdField(Columns.PROJECT_ID, rule._projectID);
		formatter.addIdField(Columns.FOLDER_ID, rule._folderID);
		formatter.addIdField(Columns.DOCUMENT_ID, rule._documentID);
		formatter.addIdField(Columns.DOCVERSION_ID, rule._docVersionID);
		formatter.addIntField(Columns.UPON_NEW_VERSION, rule._uponNewVersion);
		formatter.addIntField(Columns.MASTER_TYPE, rule._masterOption);
		formatter.addIdField(Columns.MASTER_USER_ID, rule._masterUser);
		formatter.addIdField(Columns.MASTER_GROUP_ID, rule._masterGroup);
		formatter.addIntField(Columns.DUEDATE_TYPE, rule._dueDateOption);
		formatter.addTimestampField(Columns.DUEDATE, rule._fixedDueDate);
		formatter.addIntField(Columns.NOTIFICATION_TYPE, rule._notificationOption);
		formatter.addIdField(Columns.DUEDATE_ATTRIBUTE_ID, rule._duedateAttributeID);
		formatter.addIntField(Columns.DUEDATE_OFFSET, (int) rule._duedateOffset);
		formatter.addBooleanField(DELETED, rule.isDeleted());
	}

	// Loading ////////////////////////////////////////////////////////////////

	/**
	 * The rule, not deleted, whose four key ids are exactly the given ones (null ones must be
	 * null), with its stages; null when there is none.
	 */
	public ComplexApprovalRule loadByProjectFolderDocumentDocVersionID(AppContext ctx, String projectID,
			String folderID, String documentID, String docVersionID) throws SQLException, Exception
	{
		ComplexApprovalRule rule = findRow(ctx, projectID, folderID, documentID, docVersionID);
		if (null != rule)
			loadStages(ctx, rule);
		return rule;
	}

	/**
	 * Same as loadByProjectFolderDocumentDocVersionID.
	 */
	public ComplexApprovalRule findByProjectFolderDocumentID(AppContext ctx, String projectID, String folderID,
			String documentID, String docVersionID) throws SQLException, Exception
	{
		return loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, documentID, docVersionID);
	}

	/**
	 * The rules, not deleted, of the given document versions, with their stages, by version id.
	 */
	public HashMap<String, ComplexApprovalRule> findByDocVersionIDs(AppContext ctx, Collection<String> docVersionIDs)
			throws SQLException, Exception
	{
		HashMap<String, ComplexApprovalRule> rules = new HashMap<String, ComplexApprovalRule>();
		if (null == docVersionIDs || docVersionIDs.isEmpty())
			return rules;
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < docVersionIDs.size(); i++)
			in.append(i == 0 ? "?" : ", ?");
		List<Object> values = new ArrayList<Object>(docVersionIDs);
		values.add(false);
		for (ComplexApprovalRule rule : loadRows(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + Columns.DOCVERSION_ID
				+ " IN (" + in + ") AND " + DELETED + " = ?", values, "findByDocVersionIDs")) {
			loadStages(ctx, rule);
			rules.put(rule.docVersionID(), rule);
		}
		return rules;
	}

	/**
	 * The rules, not deleted, with their stages, in whose stages (not deleted) userID, or else
	 * groupID, is an approver. With projectRulesOnly only the rules set on a project or one of its
	 * folders, not those of a document or document version.
	 */
	public Vector<ComplexApprovalRule> findByApproverID(AppContext ctx, String userID, String groupID,
			boolean projectRulesOnly) throws SQLException, Exception
	{
		return findByApprover(ctx, null, userID, groupID, projectRulesOnly);
	}

	/**
	 * Same as findByApproverID, for the rules of the project projectID only.
	 */
	public Vector<ComplexApprovalRule> findByApproverIDProjectID(AppContext ctx, String projectID, String userID,
			String groupID, boolean projectRulesOnly) throws SQLException, Exception
	{
		return findByApprover(ctx, projectID, userID, groupID, projectRulesOnly);
	}

	private Vector<ComplexApprovalRule> findByApprover(AppContext ctx, String projectID, String userID, String groupID,
			boolean projectRulesOnly) throws SQLException, Exception
	{
		boolean byUser = IdGenerator.isIDFormat(userID);
		List<Object> values = new ArrayList<Object>();
		values.add(false);
		values.add(false);
		values.add(false);
		values.add(byUser ? userID : groupID);
		StringBuilder statement = new StringBuilder("SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = ? AND "
				+ ID + " IN (SELECT s.Approval_Rule_ID FROM " + ComplexApprovalStageDB.TABLENAME
				+ " s JOIN Stage_Approvers a ON a.Stage_ID = s.Id WHERE s.Deleted = ? AND a.Deleted = ? AND a."
				+ (byUser ? "User_ID" : "Group_ID") + " = ?)");
		if (null != projectID) {
			statement.append(" AND ").append(Columns.PROJECT_ID).append(" = ?");
			values.add(projectID);
		}
		if (projectRulesOnly)
			statement.append(" AND ").append(Columns.PROJECT_ID).append(" IS NOT NULL AND ").append(Columns.DOCUMENT_ID)
					.append(" IS NULL AND ").append(Columns.DOCVERSION_ID).append(" IS NULL");
		Vector<ComplexApprovalRule> rules = new Vector<ComplexApprovalRule>();
		for (ComplexApprovalRule rule : loadRows(ctx, statement.toString(), values, "findByApprover")) {
			loadStages(ctx, rule);
			rules.addElement(rule);
		}
		return rules;
	}

	/**
	 * The due date attributes that rules and stages use for milestones.
	 */
	public Set<String> loadMilestoneAttributeIds(AppContext ctx) throws SQLException
	{
		Set<String> ids = new HashSet<String>(
				loadDestinctColumnValues(ctx, TABLENAME, Columns.DUEDATE_ATTRIBUTE_ID, true, false));
		ids.addAll(new ComplexApprovalStageDB().loadMilestoneAttributeIds(ctx));
		return ids;
	}

	private ComplexApprovalRule findRow(AppContext ctx, String projectID, String folderID, String documentID,
			String docVersionID) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		String where = keyWhere(values, projectID, folderID, documentID, docVersionID);
		List<ComplexApprovalRule> rules = loadRows(ctx, "SELECT * FROM " + TABLENAME + where, values, "findRow");
		return rules.isEmpty() ? null : rules.get(0);
	}

	/**
	 * A rule is found by its most specific key given (project, folder, document, document
	 * version): the keys given match, the more specific ones are null, and a less specific key not
	 * given is not asked for (a document version's rule also names its project and document).
	 */
	private static String keyWhere(List<Object> values, String... keys)
	{
		StringBuilder where = new StringBuilder(" WHERE " + DELETED + " = ?");
		values.add(false);
		int mostSpecific = -1;
		for (int i = 0; i < KEY_COLUMNS.length; i++)
			if (IdGenerator.isIDFormat(keys[i]))
				mostSpecific = i;
		for (int i = 0; i < KEY_COLUMNS.length; i++) {
			if (IdGenerator.isIDFormat(keys[i])) {
				where.append(" AND ").append(KEY_COLUMNS[i]).append(" = ?");
				values.add(keys[i]);
			}
			else if (i > mostSpecific)
				where.append(" AND ").append(KEY_COLUMNS[i]).append(" IS NULL");
		}
		return where.toString();
	}

	private List<ComplexApprovalRule> loadRows(AppContext ctx, String statementString, List<Object> values,
			String method) throws SQLException
	{
		List<ComplexApprovalRule> rules = new ArrayList<ComplexApprovalRule>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.size(); i++)
				pstmt.setObject(i + 1, values.get(i));
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ComplexApprovalRule rule = new ComplexApprovalRule();
					if (loadData(rs, rule)) {
						rule.successfulUpdate();
						rules.add(rule);
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ComplexApprovalRuleDB", method, statementString, ex);
			throw ex;
		}
		return rules;
	}

	private void loadStages(AppContext ctx, ComplexApprovalRule rule) throws SQLException, Exception
	{
		Vector<ComplexApprovalStage> stages = new ComplexApprovalStageDB().loadStagesOfApprovalRule(ctx,
				rule.getObjectID());
		rule.setStages(null == stages ? new Vector<ComplexApprovalStage>() : stages);
		ComplexStageApproverDB approverDB = new ComplexStageApproverDB();
		for (ComplexApprovalStage stage : rule.stages()) {
			stage.setApprovers(approverDB.findApproversByStageID(ctx, stage.getObjectID()));
			stage.successfulUpdate();
		}
		rule.successfulUpdate();
	}

	// Saving /////////////////////////////////////////////////////////////////

	/**
	 * Saves rule in place of the rule with the same key ids (a new row when there is none),
	 * with its stages; stages of the former rule that rule no longer has are flagged deleted.
	 * A stage that is not one of the former rule's (one copied from another rule) goes in as a
	 * new row, so its source keeps it. Returns the saved rule as reloaded.
	 */
	public ComplexApprovalRule saveComplexAppRule(AppContext ctx, ComplexApprovalRule rule)
			throws SQLException, Exception
	{
		ComplexApprovalRule existing = findRow(ctx, rule._projectID, rule._folderID, rule._documentID,
				rule._docVersionID);
		String ruleID;
		if (null != existing) {
			ruleID = existing.getObjectID();
			rule.setObjectID(ruleID);
			update(ctx, TABLENAME, rule);
		}
		else {
			ruleID = ctx.getIdGenerator().getNextCAppRuleIndex(ctx.getSiteID());
			insert(ctx, TABLENAME, ruleID, rule);
		}
		ComplexApprovalStageDB stageDB = new ComplexApprovalStageDB();
		Set<String> ownStageIDs = new HashSet<String>();
		if (null != existing)
			for (ComplexApprovalStage own : stageDB.loadStagesOfApprovalRule(ctx, ruleID))
				ownStageIDs.add(own.getObjectID());
		List<Object> keep = new ArrayList<Object>();
		for (ComplexApprovalStage stage : rule.stages()) {
			if (!ownStageIDs.contains(stage.getObjectID()))
				stage.setObjectID(null);
			stage._approvalRuleID = ruleID;
			ComplexApprovalStage saved = stageDB.saveComplexAppStage(ctx, stage);
			keep.add((null == saved ? stage : saved).getObjectID());
		}
		markStagesDeleted(ctx, ruleID, keep);
		return loadByProjectFolderDocumentDocVersionID(ctx, rule._projectID, rule._folderID, rule._documentID,
				rule._docVersionID);
	}

	/**
	 * Same as saveComplexAppRule; with deleteWhenEmpty a rule without stages deletes the saved
	 * rule of its key ids instead, and null is returned. The stages keep the workflow task they
	 * carry either way.
	 */
	public ComplexApprovalRule saveComplexAppRule(AppContext ctx, ComplexApprovalRule rule, boolean deleteWhenEmpty,
			boolean workflowManaged) throws SQLException, Exception
	{
		if (deleteWhenEmpty && 0 == rule.nrStages()) {
			deleteApprovalRule(ctx, rule._projectID, rule._folderID, rule._documentID, rule._docVersionID);
			return null;
		}
		return saveComplexAppRule(ctx, rule);
	}

	/**
	 * Saves as saveComplexAppRule(ctx, rule, deleteWhenEmpty, workflowManaged) and returns the
	 * saved rule (left) with the rule saved before under the same key ids (right, null when
	 * none).
	 */
	public Pair<ComplexApprovalRule, ComplexApprovalRule> saveComplexAppRuleReturnBoth(AppContext ctx,
			ComplexApprovalRule rule, boolean deleteWhenEmpty, boolean workflowManaged) throws SQLException, Exception
	{
		ComplexApprovalRule former = loadByProjectFolderDocumentDocVersionID(ctx, rule._projectID, rule._folderID,
				rule._documentID, rule._docVersionID);
		ComplexApprovalRule saved = saveComplexAppRule(ctx, rule, deleteWhenEmpty, workflowManaged);
		return new Pair<ComplexApprovalRule, ComplexApprovalRule>(saved, former);
	}

	/**
	 * Flags deleted the rule with exactly these key ids and its stages. Returns the deleted rule,
	 * or null when there was none.
	 */
	public ComplexApprovalRule deleteApprovalRule(AppContext ctx, String projectID, String folderID, String documentID,
			String docVersionID) throws SQLException, Exception
	{
		ComplexApprovalRule rule = loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, documentID,
				docVersionID);
		if (null == rule)
			return null;
		markStagesDeleted(ctx, rule.getObjectID(), new ArrayList<Object>());
		markAsDeleted(ctx, rule.getObjectID(), TABLENAME);
		return rule;
	}

	/**
	 * Removes from the project the rules set on the document version docVersionID, which keep
	 * applying to the version alone.
	 */
	public static void nullifyProjectIdByDocVersion(AppContext ctx, String docVersionID) throws SQLException
	{
		String statementString = "UPDATE " + TABLENAME + " SET " + Columns.PROJECT_ID + " = NULL, " + LAST_MODIFIED
				+ " = ? WHERE " + Columns.DOCVERSION_ID + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(2, docVersionID);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ComplexApprovalRuleDB", "nullifyProjectIdByDocVersion",
					statementString, ex);
			throw ex;
		}
	}

	/**
	 * Whether one of the role assignees (IDs prefixed G for groups, U for users, as
	 * ProjectMgrDB.loadMemberIDsAssignedToProjectRole returns them) is a group without members.
	 */
	public static boolean hasEmptyRoleAssignees(AppContext ctx, Vector<String> assignedMemberIDs) throws SQLException
	{
		UserInGroupDB userInGroupDB = new UserInGroupDB();
		for (String memberID : assignedMemberIDs) {
			if (memberID.startsWith("G")) {
				Vector<UserInGroup> userList = new Vector<UserInGroup>();
				userInGroupDB.loadByGroupID(ctx, memberID.substring(1), userList, null, false);
				if (userList.isEmpty())
					return true;
			}
		}
		return false;
	}

	private static void markStagesDeleted(AppContext ctx, String ruleID, List<Object> keep) throws SQLException
	{
		StringBuilder statement = new StringBuilder("UPDATE " + ComplexApprovalStageDB.TABLENAME + " SET " + DELETED
				+ " = ?, " + LAST_MODIFIED + " = ? WHERE Approval_Rule_ID = ? AND " + DELETED + " = ?");
		if (!keep.isEmpty()) {
			statement.append(" AND ").append(ID).append(" NOT IN (");
			for (int i = 0; i < keep.size(); i++)
				statement.append(i == 0 ? "?" : ", ?");
			statement.append(")");
		}
		String statementString = statement.toString();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, true);
			pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(3, ruleID);
			pstmt.setBoolean(4, false);
			for (int i = 0; i < keep.size(); i++)
				pstmt.setObject(5 + i, keep.get(i));
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ComplexApprovalRuleDB", "markStagesDeleted", statementString, ex);
			throw ex;
		}
	}

	// Project loading, due dates, notifications ///////////////////////////////

	/**
	 * Loads the rule with ID Id into rule, without its stages. False when there is none.
	 */
	public boolean load(AppContext ctx, String Id, ComplexApprovalRule rule) throws SQLException
	{
		return load(ctx, TABLENAME, Id, rule);
	}

	/**
	 * Same as load, through the fetch handler.
	 */
	public FetchResult<ComplexApprovalRule> load(FetchHandler fh, AppContext ctx, String Id)
	{
		return fh.requestItem(ctx, Id, new BaseObjectDBFetcher<ComplexApprovalRule>(TABLENAME) {
			@Override
			protected ComplexApprovalRule makeItem()
			{
				return new ComplexApprovalRule();
			}
		});
	}

	/**
	 * The rules, not deleted, of project projectID with their stages; with projectRulesOnly only
	 * those of the project and its folders, not those of its documents.
	 */
	public Vector<ComplexApprovalRule> findByProjectID(AppContext ctx, String projectID, boolean projectRulesOnly)
			throws SQLException, Exception
	{
		List<Object> values = new ArrayList<Object>();
		values.add(false);
		values.add(projectID);
		String statement = "SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = ? AND " + Columns.PROJECT_ID + " = ?"
				+ (projectRulesOnly ? " AND " + Columns.DOCUMENT_ID + " IS NULL AND " + Columns.DOCVERSION_ID + " IS NULL" : "");
		Vector<ComplexApprovalRule> rules = new Vector<ComplexApprovalRule>();
		for (ComplexApprovalRule rule : loadRows(ctx, statement, values, "findByProjectID")) {
			loadStages(ctx, rule);
			rules.addElement(rule);
		}
		return rules;
	}

	/**
	 * Sets the due date of the project's rules whose due date follows the date attribute
	 * attributeID to attributeValue moved by the rule's offset (cleared when attributeValue is
	 * null), and returns the rules changed. Null when the project ID or the attribute is not valid.
	 */
	public List<ComplexApprovalRule> updateDueDates(AppContext ctx, String projectID, String attributeID, Timestamp attributeValue)
			throws SQLException, Exception
	{
		if (!IdGenerator.isIDFormat(projectID) || AttributeDB.getAttribute(attributeID) == null
				|| !AttributeDB.getAttribute(attributeID).isDateAttributeType())
			return null;
		List<Object> values = new ArrayList<Object>();
		values.add(false);
		values.add(projectID);
		values.add(attributeID);
		List<ComplexApprovalRule> changed = new ArrayList<ComplexApprovalRule>();
		for (ComplexApprovalRule rule : loadRows(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = ? AND "
				+ Columns.PROJECT_ID + " = ? AND " + Columns.DUEDATE_ATTRIBUTE_ID + " = ?", values, "updateDueDates")) {
			rule.setDueDate(null == attributeValue ? null : new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(
					attributeValue, "0", rule.getDueDateOffset(), true)), attributeID);
			if (rule.isModified()) {
				update(ctx, TABLENAME, rule);
				changed.add(rule);
			}
		}
		return changed;
	}

	/**
	 * The notification settings (event ID to NotifyAt) of the rule that applies to the given
	 * level: the events of the document version, else of the document, else of the folder, else
	 * of the project. Empty when none are set. The levels not given are those of the version.
	 */
	public Properties getEffectiveNotifications(AppContext ctx, String projectID, String folderID, String documentID,
			String docVersionID) throws SQLException, Exception
	{
		Properties levels = ApprovalUtility.resolveProjectFolderDocument(ctx, projectID, folderID, documentID, docVersionID);
		projectID = levels.getProperty("projectID");
		folderID = levels.getProperty("folderID");
		documentID = levels.getProperty("documentID");
		Properties notifications = new Properties();
		if (IdGenerator.isIDFormat(docVersionID))
			notifications = loadDocumentEvents(ctx, projectID, documentID, docVersionID);
		if (notifications.isEmpty() && IdGenerator.isIDFormat(documentID))
			notifications = loadDocumentEvents(ctx, projectID, documentID, null);
		if (notifications.isEmpty() && IdGenerator.isIDFormat(projectID))
			notifications = loadProjectFolderEvents(ctx, projectID, folderID, false);
		return notifications;
	}

	/**
	 * The events (not deleted) set up on the document version docVersionID, or on the document
	 * documentID when docVersionID is no ID, as event ID to NotifyAt.
	 */
	protected Properties loadDocumentEvents(AppContext ctx, String projectID, String documentID, String docVersionID)
			throws SQLException
	{
		boolean byVersion = IdGenerator.isIDFormat(docVersionID);
		String statementString = "SELECT Event_id, NotifyAt FROM " + DocWcEventDB.TABLENAME + " WHERE " + DELETED + " = ? AND "
				+ (byVersion ? "docversion_id = ?" : "Doc_id = ? AND docversion_id IS NULL");
		Properties events = new Properties();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, false);
			pstmt.setString(2, byVersion ? docVersionID : documentID);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					events.put(JdbcUtility.getID(rs, "Event_id"), JdbcUtility.getInt(rs, "NotifyAt"));
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ComplexApprovalRuleDB", "loadDocumentEvents", statementString, ex);
			throw ex;
		}
		return events;
	}

	/**
	 * The events set up on the folder folderID of the project (on the project when folderID is no
	 * ID), as event ID to NotifyAt.
	 */
	protected Properties loadProjectFolderEvents(AppContext ctx, String projectID, String folderID, boolean applyDeletedFlag)
			throws SQLException, Exception
	{
		Vector<ProjectWcEvent> list = new Vector<ProjectWcEvent>();
		ProjectWcEventMgrDB.loadProjectOrFolderWcEventDefinitions(ctx, list, projectID,
				IdGenerator.isIDFormat(folderID) ? folderID : null, applyDeletedFlag, true, 0);
		Properties events = new Properties();
		for (ProjectWcEvent event : list)
			events.put(event.getEventID(), event.getNotifyAt());
		return events;
	}

	/**
	 * With notification type 2, stores on the document version whom event eventID notifies
	 * (event's NotifyAt), in place of the setting it had.
	 */
	public void saveApprovalNotifications(AppContext ctx, DocVersion docVersion, String eventID, int notificationType,
			WcEventBase event) throws SQLException, Exception
	{
		if (notificationType != 2 || null == event)
			return;
		String projectID = projectOfDocVersion(ctx, docVersion.getObjectID());
		String update = "UPDATE " + DocWcEventDB.TABLENAME + " SET NotifyAt = ?, " + LAST_MODIFIED + " = ? WHERE "
				+ DELETED + " = ? AND docversion_id = ? AND Event_id = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(update)) {
			pstmt.setInt(1, event.getNotifyAt());
			pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			pstmt.setBoolean(3, false);
			pstmt.setString(4, docVersion.getObjectID());
			pstmt.setString(5, eventID);
			if (pstmt.executeUpdate() > 0)
				return;
		}
		String insert = "INSERT INTO " + DocWcEventDB.TABLENAME + " (" + ID + ", " + DELETED + ", " + LAST_MODIFIED
				+ ", Doc_id, Project_id, Event_id, NotifyAt, docversion_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(insert)) {
			pstmt.setString(1, ctx.getIdGenerator().getNextDocEventID(ctx.getSiteID()));
			pstmt.setBoolean(2, false);
			pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(4, docVersion.getDocumentID());
			pstmt.setString(5, projectID);
			pstmt.setString(6, eventID);
			pstmt.setInt(7, event.getNotifyAt());
			pstmt.setString(8, docVersion.getObjectID());
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ComplexApprovalRuleDB", "saveApprovalNotifications", insert, ex);
			throw ex;
		}
	}

	private static String projectOfDocVersion(AppContext ctx, String docVersionID) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement("SELECT Project_Id FROM Project_Docs WHERE Version_Id = ?")) {
			pstmt.setString(1, docVersionID);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? JdbcUtility.getID(rs, "Project_Id") : null;
			}
		}
	}

	// Checks before a stage starts ///////////////////////////////////////////

	/**
	 * Throws when a stage of rule has no approver.
	 */
	public void checkForEmptyStages(AppContext ctx, ComplexApprovalRule rule) throws InvalidApprovalRuleException, SQLException, Exception
	{
		for (ComplexApprovalStage stage : rule.stages()) {
			if (VectorUtils.isEmptyOrNull(stage.approvers()))
				throw new InvalidApprovalRuleException("The approval stage " + stage.name() + " has no approvers.");
		}
	}

	/**
	 * The members (prefixed G or U) assigned in the project to each role that is an approver in
	 * a stage of rule, by role ID.
	 */
	public HashMap<String, Vector<String>> checkForRoleGroups(AppContext ctx, ComplexApprovalRule rule) throws SQLException, Exception
	{
		HashMap<String, Vector<String>> roleAssignmentMap = new HashMap<String, Vector<String>>();
		String projectID = IdGenerator.isIDFormat(rule.projectID()) ? rule.projectID() : projectOfDocVersion(ctx, rule.docVersionID());
		GroupDB groupDB = new GroupDB();
		ProjectMgrDB projectMgrDB = new ProjectMgrDB();
		for (ComplexApprovalStage stage : rule.stages()) {
			Vector<ComplexStageApprover> approvers = stage.approvers();
			if (null == approvers)
				continue;
			for (ComplexStageApprover approver : approvers) {
				String groupID = approver.approverGroupID();
				if (approver.isUserApprover() || roleAssignmentMap.containsKey(groupID))
					continue;
				Group group = new Group();
				if (groupDB.load(ctx, groupID, group) && group.isRole())
					roleAssignmentMap.put(groupID, projectMgrDB.loadMemberIDsAssignedToProjectRole(ctx, projectID, groupID));
			}
		}
		return roleAssignmentMap;
	}

	// Approver removal and replacement in a project's rules ///////////////////

	/**
	 * The rules of the project in which userID (or else groupID) is an approver, with the
	 * approvers of their stages: those of the project and its folders, or those of its documents.
	 */
	private static Vector<ComplexApprovalRule> rulesWithApprover(AppContext ctx, String projectID, String userID, String groupID,
			boolean documentRules) throws SQLException, Exception
	{
		Vector<ComplexApprovalRule> rules = new Vector<ComplexApprovalRule>();
		for (ComplexApprovalRule rule : new ComplexApprovalRuleDB().findByApproverIDProjectID(ctx, projectID, userID, groupID, !documentRules)) {
			if (documentRules == rule.isDocumentApprovalRule())
				rules.add(rule);
		}
		return rules;
	}

	/**
	 * Removes userID (or groupID) from the approvers of the project's rules and of its folders'.
	 */
	public static void removeApproverFromApprovalRule(AppContext ctx, String projectID, String userID, String groupID)
			throws SQLException, Exception
	{
		ComplexApprovalRuleDB db = new ComplexApprovalRuleDB();
		for (ComplexApprovalRule rule : rulesWithApprover(ctx, projectID, userID, groupID, false)) {
			if (IdGenerator.isIDFormat(userID))
				rule.removeApproverByUserID(userID, null);
			else
				rule.removeApproverByGroupID(groupID, null);
			if (rule.isModified())
				db.saveComplexAppRule(ctx, rule);
		}
	}

	/**
	 * Removes from the document rules of the project the approvers that stand for roles: for a
	 * user (isUser), those of userID expanded from the roles of userRoleIDs (by the group they
	 * came through); for a group, those of groupID expanded from the roles groupRoleIDs.
	 */
	public static void removeApproverFromDocumentApprovalRule(AppContext ctx, String projectID, String userID, String groupID,
			boolean isUser, Map<String, Set<String>> userRoleIDs, Set<String> groupRoleIDs) throws SQLException, Exception
	{
		ComplexApprovalRuleDB db = new ComplexApprovalRuleDB();
		for (ComplexApprovalRule rule : rulesWithApprover(ctx, projectID, isUser ? userID : null, isUser ? null : groupID, true)) {
			if (isUser)
				rule.removeApproverByUserID(userID, userRoleIDs);
			else
				rule.removeApproverByGroupID(groupID, groupRoleIDs);
			if (rule.isModified())
				db.saveComplexAppRule(ctx, rule);
		}
	}

	/**
	 * Puts newUserID (or newGroupID) in place of the approver memberID (a group when isGroup) in
	 * the rules of the project and of its folders.
	 */
	public static void replaceApproverInApprovalRule(AppContext ctx, String projectID, String newUserID, String newGroupID,
			String memberID, boolean isGroup) throws SQLException, Exception
	{
		ComplexApprovalRuleDB db = new ComplexApprovalRuleDB();
		for (ComplexApprovalRule rule : rulesWithApprover(ctx, projectID, isGroup ? null : memberID, isGroup ? memberID : null, false)) {
			rule.replaceApproverInDefaultRule(memberID, isGroup, newGroupID, newUserID);
			if (rule.isModified())
				db.saveComplexAppRule(ctx, rule);
		}
	}

	/**
	 * Puts newUserID (or newGroupID) in place of the approver memberID (a group when isGroup) in
	 * the document rules of the project: only where the approver came from role roleID (and
	 * through group groupID, when given) if roleID is given, else only where it stands for
	 * itself. With keepRoleOrigin the replacement still counts as coming from the role. Returns
	 * the document versions whose rules changed and adds them to docVersionIDs.
	 */
	public static Vector<String> replaceApproverInDocumentApprovalRule(AppContext ctx, String projectID, String newUserID,
			String newGroupID, String memberID, boolean isGroup, String roleID, String groupID, boolean keepRoleOrigin,
			Set<String> docVersionIDs) throws SQLException, Exception
	{
		ComplexApprovalRuleDB db = new ComplexApprovalRuleDB();
		Vector<String> changed = new Vector<String>();
		for (ComplexApprovalRule rule : rulesWithApprover(ctx, projectID, isGroup ? null : memberID, isGroup ? memberID : null, true)) {
			for (ComplexApprovalStage stage : rule.stages()) {
				for (ComplexStageApprover approver : stage.approvers()) {
					boolean isMember = isGroup ? !approver.isUserApprover() && memberID.equals(approver.approverGroupID())
							: approver.isUserApprover() && memberID.equals(approver.approverUserID());
					boolean fromRole = IdGenerator.isIDFormat(approver.originalApproverID());
					if (!isMember || (null == roleID ? fromRole : !roleID.equals(approver.originalApproverID())
							|| (null != groupID && !groupID.equals(approver.originalApproverGroupID()))))
						continue;
					int type = approver.isUserApprover() ? ComplexStageApprover.ONE_OF_GROUP : approver.approverType();
					if (IdGenerator.isIDFormat(newGroupID))
						approver.setGroupID(newGroupID, type);
					else
						approver.setUserID(newUserID);
					if (!keepRoleOrigin)
						approver.setOriginalApprover(newGroupID, null, IdGenerator.isIDFormat(newGroupID) ? type : ComplexStageApprover.USER);
					stage._Modified = true;
					rule._Modified = true;
				}
			}
			if (rule.isModified()) {
				db.saveComplexAppRule(ctx, rule);
				if (IdGenerator.isIDFormat(rule.docVersionID()) && !changed.contains(rule.docVersionID()))
					changed.add(rule.docVersionID());
			}
		}
		if (null != docVersionIDs)
			docVersionIDs.addAll(changed);
		return changed;
	}

	// Checks /////////////////////////////////////////////////////////////////

	/**
	 * Checks, stage by stage, that the approvers of rule may view its document version.
	 */
	public void checkViewPermissions(AppContext ctx, ComplexApprovalRule rule) throws SQLException, Exception
	{
		ComplexApprovalStageDB stageDB = new ComplexApprovalStageDB();
		for (ComplexApprovalStage stage : rule.stages())
			stageDB.checkViewPermissions(ctx, rule.docVersionID(), stage);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
