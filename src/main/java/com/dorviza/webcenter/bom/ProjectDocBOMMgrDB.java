package com.dorviza.webcenter.bom;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Lists of BOM entries (kept entries only, in doc order) and the deliverables summaries of
 * projects (view Bom_Deliverables_SummaryQ).
 */
public class ProjectDocBOMMgrDB extends ProjectDocBOMDB {

	public static final String SUMMARY_VIEW = "Bom_Deliverables_SummaryQ";

	/** The kept entries of the project's BOM in doc order; true when the query ran. */
	public boolean loadByProjectId(AppContext ctx, String projectID, List<ProjectDocBOM> list) throws SQLException {
		return loadList(ctx, Columns.PROJECT_ID + " = ?", list, projectID);
	}

	/** The kept entries of the document in all BOMs; true when the query ran. */
	public boolean loadByDocumentId(AppContext ctx, String docID, List<ProjectDocBOM> list) throws SQLException {
		return loadList(ctx, Columns.DOC_ID + " = ?", list, docID);
	}

	/** The kept entries of the document in the project's BOM; true when the query ran. */
	public boolean loadByDocumentAndProject(AppContext ctx, String projectID, String docID, List<ProjectDocBOM> list)
			throws SQLException {
		return loadList(ctx, Columns.PROJECT_ID + " = ? and " + Columns.DOC_ID + " = ?", list, projectID, docID);
	}

	/** The deliverables summary of one project, by approval status display order. */
	public boolean loadDeliverablesSummaryList(AppContext ctx, String projectID, Vector<DeliverablesSummaryView> list)
			throws SQLException {
		Vector<String> ids = new Vector<>(Collections.singletonList(projectID));
		Map<String, Vector<DeliverablesSummaryView>> byProject = new java.util.HashMap<>();
		boolean done = loadDeliverablesSummaryList(ctx, ids, byProject);
		if (byProject.containsKey(projectID)) {
			list.addAll(byProject.get(projectID));
		}
		return done;
	}

	/**
	 * The deliverables summaries of the projects, each under its project id; projects without a
	 * BOM get no entry. True when the query ran.
	 */
	public boolean loadDeliverablesSummaryList(AppContext ctx, List<String> projectIDs,
			Map<String, Vector<DeliverablesSummaryView>> summaries) throws SQLException {
		if (projectIDs.isEmpty()) {
			return true;
		}
		StringBuilder sql = new StringBuilder("select * from " + SUMMARY_VIEW + " where P_Project_Id in (");
		for (int i = 0; i < projectIDs.size(); i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		sql.append(") order by P_Project_Id, A_Display_Order, A_App_Cycle");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql.toString())) {
			for (int i = 0; i < projectIDs.size(); i++) {
				pstmt.setString(i + 1, projectIDs.get(i));
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DeliverablesSummaryView view = new DeliverablesSummaryView();
					view.setProjectID(JdbcUtility.getID(rs, "P_Project_Id"));
					view.setApprovalStatusId(JdbcUtility.getString(rs, "A_Id"));
					view.setApprovalStatus(JdbcUtility.getString(rs, "A_Type_Name"));
					view.setIcon(JdbcUtility.getString(rs, "A_Icon"));
					view.setDisplayOrder(JdbcUtility.getInt(rs, "A_Display_Order"));
					view.setLabelTag(JdbcUtility.getString(rs, "A_Label_Tag"));
					view.setApprovalCycle(JdbcUtility.getInt(rs, "A_App_Cycle"));
					view.setApprovalStatusCount(JdbcUtility.getInt(rs, "A_Count"));
					summaries.computeIfAbsent(view.getProjectID(), k -> new Vector<>()).add(view);
				}
			}
		}
		return true;
	}

	private boolean loadList(AppContext ctx, String where, List<ProjectDocBOM> list, String... values)
			throws SQLException {
		String sql = "select * from " + TABLENAME + " where " + where + " and " + DELETED + " = 0 order by "
				+ Columns.DOC_ORDER;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				pstmt.setString(i + 1, values[i]);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ProjectDocBOM bom = new ProjectDocBOM();
					if (loadData(rs, bom)) {
						list.add(bom);
					}
				}
			}
		}
		return true;
	}
}
