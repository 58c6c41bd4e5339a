package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import com.dorviza.webcenter.exceptions.NoApprovalRuleException;

/**
 * The approval stages of document versions (table docVersion_approval_info): starting the next
 * stage of a version's rule, stopping a stage, due dates, and the versions an approval still uses.
 * Cycle states: 0 stopped or not started, 1 ongoing, 2 finished, 3 waiting for the workflow.
 */
public class DocVersionApprovalInfoMgr extends BaseMgr
{
	/** Approval state of a stage that is still waiting for its approvers. */
	private static final String PENDING_STATE = "00001_0000000002";
	/** Event type of a started stage. */
	private static final String STAGE_STARTED_EVENT = "00001_0000000010";

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, DocVersionApprovalInfoDB.TABLENAME, new DocVersionApprovalInfoDB());
	}

	/**
	 * The current stage of the version, null when it has none.
	 */
	public static DocVersionApprovalInfo getOngoingStage(AppContext ctx, DocVersion docVersion) throws SQLException, Exception
	{
		return new DocVersionApprovalInfoDB().loadByDocVersionOngoingStage(ctx, docVersion.getObjectID());
	}

	/**
	 * The stage with the highest stage counter, the later started one on equal counters; null for
	 * no stages.
	 */
	public static DocVersionApprovalInfo getLastStage(Collection<DocVersionApprovalInfo> stages)
	{
		DocVersionApprovalInfo last = null;
		if (stages == null)
			return null;
		for (DocVersionApprovalInfo stage : stages) {
			if (last == null || stage.getStageCounter() > last.getStageCounter()
					|| (stage.getStageCounter() == last.getStageCounter() && stage.getStartedDate() != null
							&& (last.getStartedDate() == null || stage.getStartedDate().after(last.getStartedDate()))))
				last = stage;
		}
		return last;
	}

	public static boolean isWorkflowManagedApproval(AppContext ctx, String docVersionID) throws SQLException
	{
		String statementString = "SELECT " + DocVersionApprovalInfoDB.Columns.WFTASKID + " FROM " + DocVersionApprovalInfoDB.TABLENAME
				+ " WHERE " + DocVersionApprovalInfoDB.Columns.DocVer_ID + " = ? AND " + DocVersionApprovalInfoDB.Columns.IS_CURRENT_STAGE
				+ " = ? AND " + BaseObjectDB.DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, docVersionID);
			pstmt.setShort(2, (short) 1);
			pstmt.setBoolean(3, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() && StringUtils.checkForValue(rs.getString(1));
			}
		}
	}

	/**
	 * True when the last started stage of the document belongs to another version and waits for
	 * the workflow (state 3): this version came in while the workflow waited. False without a
	 * version (the set-up of a project, folder or several documents).
	 */
	public static boolean isNewVersionUploadedWhileWaitingForWorkflow(AppContext ctx, DocVersion docVersion) throws SQLException
	{
		if (docVersion == null)
			return false;
		DocVersionApprovalInfo last = new DocVersionApprovalInfoDB().loadLastStartedDocVersionApprovalInfo(ctx,
				docVersion.getDocumentID(), docVersion.getObjectID());
		return last != null && last.isLoaded() && last.getApprovalCycleState() == 3
				&& !docVersion.getObjectID().equals(last.getDocVersionID());
	}

	/**
	 * Stops the stage: it and its version go to cycle state 0 and the approvers' to-dos of the
	 * version are removed.
	 */
	public static void stopStage(AppContext ctx, DocVersionApprovalInfo info) throws SQLException, Exception
	{
		info.setApprovalCycleState((short) 0);
		new DocVersionApprovalInfoDB().update(ctx, info);
		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersion docVersion = new DocVersion();
		if (docVersionDB.load(ctx, info.getDocVersionID(), docVersion) && docVersion.getApprovalCycle() != 0) {
			docVersion.setApprovalCycle((short) 0);
			docVersionDB.update(ctx, docVersion);
		}
		new UserToDoDB().markAsDeleted(ctx, info.getProjectID(), info.getDocVersionID(), null);
	}

	public static void stopOngoingStage(AppContext ctx, DocVersion docVersion) throws SQLException, Exception
	{
		DocVersionApprovalInfo info = getOngoingStage(ctx, docVersion);
		if (info != null && info.getApprovalCycleState() == 1)
			stopStage(ctx, info);
	}

	/**
	 * The due date of a stage started at startedDate: from the stage's milestone attribute on the
	 * project plus its offset, else by the rule's due date option (1 and 3 lead times, 2 fixed
	 * dates, 0 none).
	 */
	public static Timestamp getDueDate(AppContext ctx, String projectID, ComplexApprovalStage stage, ComplexApprovalRule rule,
			Timestamp startedDate) throws SQLException, Exception
	{
		if (IdGenerator.isIDFormat(stage.getDueDateAttributeID())) {
			if (!IdGenerator.isIDFormat(projectID))
				return null;
			Map<String, ProjectAttribute> values = new ProjectAttributeDB().findProjectAttributesByAttIDs(ctx, projectID,
					Collections.singletonList(stage.getDueDateAttributeID()));
			ProjectAttribute value = values.get(stage.getDueDateAttributeID());
			if (value == null || !StringUtils.checkForValue(value.getValueAsString()))
				return null;
			return new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(
					new Timestamp(Long.parseLong(value.getValueAsString())), "0", stage.getDueDateOffset(), true));
		}
		int option = rule != null ? rule.dueDateOption() : 2;
		if ((option == 1 || option == 3) && stage.leadTime() > 0) {
			Timestamp start = startedDate != null ? startedDate : new Timestamp(System.currentTimeMillis());
			return new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(start, "0", stage.leadTime(), true));
		}
		if (option == 0)
			return null;
		return stage.dueDate();
	}

	/**
	 * Sets the due date of the version's rule (its last stage) and of its current stage.
	 */
	public static void changeDocVersionDueDate(AppContext ctx, DocVersion docVersion, Timestamp duedate) throws SQLException, Exception
	{
		ComplexApprovalRule rule = loadRule(ctx, docVersion);
		if (rule != null) {
			rule.setDueDate(duedate);
			ComplexApprovalStage lastStage = rule.getLastStage();
			if (lastStage != null)
				lastStage.setDueDate(duedate);
			new ComplexApprovalRuleDB().saveComplexAppRule(ctx, rule);
		}
		DocVersionApprovalInfo info = getOngoingStage(ctx, docVersion);
		if (info != null) {
			info.setApprovalDueDate(duedate);
			info.setOverdueNotificationSent(false);
			info.setOverdueNotificationSentAt(null);
			new DocVersionApprovalInfoDB().update(ctx, info);
		}
	}

	/**
	 * A version without a rule of its own gets a copy of the previous version's rule.
	 */
	public static void copyApprovalRuleFromPreviousVersion(AppContext ctx, DocVersion docVersion) throws SQLException, Exception
	{
		if (docVersion == null || docVersion.getVersionCounter() <= 1 || loadRule(ctx, docVersion) != null)
			return;
		DocVersion previous = new DocVersionDB().loadVersionByDocIDAndCounter(ctx, docVersion.getDocumentID(),
				docVersion.getVersionCounter() - 1);
		if (previous == null)
			return;
		ComplexApprovalRule rule = loadRule(ctx, previous);
		if (rule == null)
			return;
		rule.clearIDs();
		rule.setDocVersionID(docVersion.getObjectID());
		new ComplexApprovalRuleDB().saveComplexAppRule(ctx, rule);
	}

	/**
	 * Starts nextStage, or when it is null the stage of the version's rule after the last started
	 * one, or that one again when it was stopped (cycle state 0): its groups are expanded, its
	 * approvers get their to-dos, and it becomes the version's ongoing stage. Returns the started
	 * stage, or the last one when the rule has no stage left.
	 */
	public static DocVersionApprovalInfo startNextStage(AppContext ctx, Operator starter, DocVersion docVersion,
			String workflowTaskID, ComplexApprovalStage nextStage, ApprovalEventProperties notificationEvents,
			HashMap<String, Vector<String>> roleAssignmentMap) throws SQLException, Exception
	{
		DocVersionApprovalInfoDB infoDB = new DocVersionApprovalInfoDB();
		ComplexApprovalRule rule = loadRule(ctx, docVersion);
		if (rule == null)
			throw new NoApprovalRuleException("The document version has no approval rule");
		Vector<DocVersionApprovalInfo> started = infoDB.loadApprovalStages(ctx, docVersion.getObjectID(), true);
		DocVersionApprovalInfo last = getLastStage(started);
		ComplexApprovalStage stage = null;
		if (nextStage != null)
			stage = StringUtils.checkForValue(nextStage.getObjectID()) ? nextStage : rule.getStageByName(nextStage.name());
		else
			stage = rule.getStageAtCounter(last == null ? firstCounter(rule)
					: last.getApprovalCycleState() == 0 ? last.getStageCounter() : last.getStageCounter() + 1);
		if (stage == null)
			return last;

		String projectID = rule.projectID();
		if (!IdGenerator.isIDFormat(projectID) && last != null)
			projectID = last.getProjectID();
		if (!IdGenerator.isIDFormat(projectID))
			projectID = loadProjectID(ctx, docVersion.getDocumentID());

		ComplexApprovalStageDB stageDB = new ComplexApprovalStageDB();
		stage = stageDB.expandApprovalGroupsInStage(ctx, docVersion, stage, roleAssignmentMap);
		stageDB.updateToDoList(ctx, docVersion, projectID, stage);

		Timestamp now = new Timestamp(System.currentTimeMillis());
		DocVersionApprovalInfo info = new DocVersionApprovalInfo();
		info.initializeDocVersionApprovalInfo(projectID, docVersion, stage);
		info.setApprovalState(PENDING_STATE);
		info.setApprovalCycleState((short) 1);
		info.setStartedDate(now);
		Timestamp dueDate = getDueDate(ctx, projectID, stage, rule, now);
		// no due date is stored as epoch zero, which DocVersionApprovalInfoDB reads back as none
		info.setApprovalDueDate(dueDate != null ? dueDate : new Timestamp(0L));
		if (starter != null) {
			info.setStartedUserID(starter.getUserID());
			info.setStarterDelegateID(starter.getDelegateID());
		}
		if (IdGenerator.isIDFormat(workflowTaskID))
			info.setWorkflowTaskID(workflowTaskID);
		infoDB.save(ctx, info);

		docVersion.setApprovalCycle((short) 1);
		docVersion.setApprovalStatus(PENDING_STATE);
		new DocVersionDB().update(ctx, docVersion);
		if (notificationEvents != null)
			notificationEvents.put(STAGE_STARTED_EVENT, new ApprovalEvent(docVersion.getObjectID(), stage.getObjectID()));
		return info;
	}

	/**
	 * The stages of the document's versions, of the project only when projectID is given.
	 */
	public Vector<DocVersionApprovalInfo> getDocVersionsApprovalInfo(AppContext ctx, String projectID, String docID,
			Vector filterList) throws SQLException, Exception
	{
		Vector<DocVersionApprovalInfo> result = new Vector<DocVersionApprovalInfo>();
		Vector<DocVersionApprovalInfo> stages = new DocVersionApprovalInfoDB()
				.loadApprovalStagesByDocumentID(ctx, Collections.singletonList(docID)).get(docID);
		if (stages != null)
			for (DocVersionApprovalInfo stage : stages)
				if (!StringUtils.checkForValue(projectID) || projectID.equals(stage.getProjectID()))
					result.add(stage);
		return result;
	}

	/**
	 * Those of docVersionIDs whose approval is ongoing or waits for the workflow, and with
	 * keepAllVersions also those whose approval finished.
	 */
	public List<String> getUsedDocVersions(AppContext ctx, List<String> docVersionIDs, boolean keepAllVersions) throws SQLException
	{
		List<String> used = new ArrayList<String>();
		if (docVersionIDs == null || docVersionIDs.isEmpty())
			return used;
		StringBuilder statement = new StringBuilder("SELECT DISTINCT " + DocVersionApprovalInfoDB.Columns.DocVer_ID + " FROM "
				+ DocVersionApprovalInfoDB.TABLENAME + " WHERE " + BaseObjectDB.DELETED + " = ? AND "
				+ DocVersionApprovalInfoDB.Columns.APPROVALCYCLESTATE + " IN (?, ?, ?) AND "
				+ DocVersionApprovalInfoDB.Columns.DocVer_ID + " IN (");
		for (int i = 0; i < docVersionIDs.size(); i++)
			statement.append(i == 0 ? "?" : ", ?");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statement.append(")").toString())) {
			pstmt.setBoolean(1, false);
			pstmt.setShort(2, (short) 1);
			pstmt.setShort(3, (short) 3);
			pstmt.setShort(4, keepAllVersions ? (short) 2 : (short) 1);
			for (int i = 0; i < docVersionIDs.size(); i++)
				pstmt.setString(i + 5, docVersionIDs.get(i));
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					used.add(JdbcUtility.getID(rs, DocVersionApprovalInfoDB.Columns.DocVer_ID));
			}
		}
		return used;
	}

	private static ComplexApprovalRule loadRule(AppContext ctx, DocVersion docVersion) throws SQLException, Exception
	{
		ComplexApprovalRuleDB ruleDB = new ComplexApprovalRuleDB();
		ComplexApprovalRule rule = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, null, docVersion.getObjectID());
		if (rule == null)
			rule = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, docVersion.getDocumentID(), docVersion.getObjectID());
		return rule;
	}

	private static int firstCounter(ComplexApprovalRule rule)
	{
		int first = Integer.MAX_VALUE;
		for (ComplexApprovalStage stage : rule.stages())
			first = Math.min(first, stage.counter());
		return first;
	}

	private static String loadProjectID(AppContext ctx, String documentID) throws SQLException
	{
		String statementString = "SELECT " + ProjectDocDB.Columns.PROJECT_ID + " FROM " + ProjectDocDB.TABLENAME + " WHERE "
				+ ProjectDocDB.Columns.DOC_ID + " = ? AND " + BaseObjectDB.DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, documentID);
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? JdbcUtility.getID(rs, ProjectDocDB.Columns.PROJECT_ID) : null;
			}
		}
	}
}
