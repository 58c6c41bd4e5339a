/*
 * Reads the links between projects, folders, documents and document versions from the database and
 * turns them into folder, document-version and project views. Almost every query follows one
 * pattern: clear the SqlSelectFormatter taken from the AppContext, name a view, add where and
 * order fields, run the generated text on the context's connection, map each row through loadData,
 * loadDataFromView or another DB helper, and close the result set and statement in finally.
 * Several loaders read rows sorted by a grouping key and close a group whenever that key changes,
 * so their order-by fields must keep each group's rows adjacent. Two Fetcher inner classes let a
 * FetchHandler answer many single-id requests with one IN query.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.ImportDocumentAndProjectNameMap;
import com.dorviza.webcenter.migration.export.DocumentAndProjectNameExportMap;
import com.dorviza.webcenter.migration.export.MigrationDocumentAndProjectName;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.FormatterWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Relies on loadData, loadViewData, setupResultFields and markAsDeleted inherited from
 * ProjectDocDB; loadDataFromView at the end of the class is its own row mapper for the
 * Project_DocumentsQ view.
 */
public class ProjectDocMgrDB extends ProjectDocDB {

	/**
	 * One logger for the class; methods log the failing SQL text at SEVERE before rethrowing.
	 */
	private static final Logger log = LogMgr.getLogger(ProjectDocMgrDB.class);

	/**
	 * Load a list of all doc IDs in a folder.
	 * 
	 */
	public boolean loadFolderDocList(AppContext ctx, String projectID, String folderID, Vector<String> docIdList) throws SQLException {
		// Starts empty so the catch blocks can log it even when the failure happens before the
		// statement text is built.
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// First, find all child documents
			formatter.clear();
			formatter.setView("Project_Docs");
			formatter.addIdWhereField(projectID, "Project_Id", (short) 1);
			formatter.addIdWhereField(folderID, "Folder_Id", (short) 1);
			// Links marked deleted are excluded, so a folder holding only deleted links behaves
			// like an empty one.
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			String docID = null;
			// The caller's vector is emptied only after executeQuery has succeeded, so a failing
			// query leaves its earlier contents in place.
			docIdList.removeAllElements();
			while (rs.next()) {
				docID = JdbcUtility.getString(rs, "Doc_Id");
				docIdList.addElement(docID);
				// Set on any row; an empty folder returns false with an emptied vector.
				retval = true;
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadFolderDocList", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadFolderDocList", statementString, ex);
			throw ex;

		} finally {
			// Close failures are swallowed so they neither hide the exception already propagating
			// nor turn a finished load into a failure.
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}
		return retval;
	}

	/**
	 * Passes null IDs so buildLoadDocuments selects by project, and false so no per-document task
	 * status is loaded.
	 */
	public boolean loadDocuments(AppContext ctx, String projectId, Vector<ProjectDocFolderView> list, Vector<Criteria> filterList,
			Hashtable<String, Folder> loadedFoldersTable) throws SQLException {
		return buildLoadDocuments(ctx, projectId, list, filterList, loadedFoldersTable, null, false);
	}

	/**
	 * Same as the overload above, except that the caller decides whether task status and
	 * annotation flags are loaded for each document.
	 */
	public boolean loadDocuments(AppContext ctx, String projectId, Vector<ProjectDocFolderView> list, Vector<Criteria> filterList,
			Hashtable<String, Folder> loadedFoldersTable, boolean loadViewTaskStatus) throws SQLException {
		return buildLoadDocuments(ctx, projectId, list, filterList, loadedFoldersTable, null, loadViewTaskStatus);
	}

	/**
	 * Selects by the given PFDV_Id values instead of by project; the folder table is local, so
	 * only list reaches the caller. An empty IDs vector falls back to the projectId filter.
	 */
	public boolean loadDocumentsViewByIDs(AppContext ctx, String projectId, Vector<ProjectDocFolderView> list, Vector<Criteria> filterList,
			Vector<String> IDs) throws SQLException {
		Hashtable<String, Folder> loadedFoldersTable = new Hashtable<String, Folder>();
		return buildLoadDocuments(ctx, projectId, list, filterList, loadedFoldersTable, IDs, false);
	}

	/**
	 * Same as the overload above, with the caller choosing whether task status is loaded.
	 */
	public boolean loadDocumentsViewByIDs(AppContext ctx, String projectId, Vector<ProjectDocFolderView> list, Vector<Criteria> filterList,
			Vector<String> IDs, boolean loadViewTaskStatus) throws SQLException {
		Hashtable<String, Folder> loadedFoldersTable = new Hashtable<String, Folder>();
		return buildLoadDocuments(ctx, projectId, list, filterList, loadedFoldersTable, IDs, loadViewTaskStatus);
	}

	/**
	 * Groups the rows into one ProjectDocFolderView per folder. Rows arrive sorted by folder name
	 * and then document name; consecutive rows whose folder compares equal to saveFolder are
	 * collected in docList, and when the folder changes the collected group is appended to list
	 * and recorded in loadedFoldersTable. Example: rows (A,d1), (A,d2), (B,d3) emit A with [d1,
	 * d2] when d3 arrives, and B with [d3] after the loop.
	 */
	private boolean buildLoadDocuments(AppContext ctx, String projectId, Vector<ProjectDocFolderView> list, Vector<Criteria> filterList,
			Hashtable<String, Folder> loadedFoldersTable, Vector<String> IDs, boolean loadViewTaskStatus) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_DocumentsQ");
			// A null or empty IDs vector means the whole project is loaded.
			if ((IDs != null) && (IDs.size() > 0)) {
				formatter.addIdSetWhereField(IDs, "PFDV_Id");
			} else {
				formatter.addIdWhereField(projectId, "PFDV_Project_Id", (short) 1);
			}
			if ((filterList != null) && (filterList.size() > 0)) {
				// add filters
				Filter filter = new Filter();
				// The caller's criteria are translated into extra where fields before the deleted
				// tests, all on the same formatter.
				filter.buildWhereClause(formatter, filterList);
			}
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");
			// This ordering is what makes the grouping below work: all rows of one folder must be
			// adjacent, or the folder would be emitted more than once.
			formatter.addOrderByField("F_FolderName", (short) 4);
			formatter.addOrderByField("D_DocName", (short) 4);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			Vector<DocVersionCheckoutView> docList = new Vector<DocVersionCheckoutView>();
			// saveFolder is the folder of the group being built; it is one object reused for every
			// group, which is why emitted folders are cloned.
			Folder saveFolder = new Folder();
			Document document;
			int recordCount = 0;
			while (rs.next()) {
				DocVersionCheckoutView docView = new DocVersionCheckoutView();
				Folder folder = new Folder();
				// Holds the result for the current row only; after the loop it tells whether the
				// last row read held a document.
				retval = loadDataFromView(rs, folder, docView);
				recordCount = recordCount + 1;
				/*
				 * added for ApprovalInfo
				 */
				DocVersionApprovalInfo docVersionApprovalInfo = new DocVersionApprovalInfo();

				// Approval details come from the version's own status and cycle fields here, not
				// from the DVAI columns the flat loadDocuments reads.
				docVersionApprovalInfo.setApprovalState(docView.getDocVersion().getApprovalStatus());
				docVersionApprovalInfo.setApprovalCycleState(docView.getDocVersion().getApprovalCycle());
				docVersionApprovalInfo.setDocVersionID(docView.getDocVersion().getObjectID());
				docVersionApprovalInfo.setProjectID(folder.getProjectID());
				docView.setDocVersionApproval(docVersionApprovalInfo);
				/*
				 * end of code for ApprovalInfo
				 */
				if (!folder.isDeleted()) {
					// The first row seeds saveFolder, so the comparison below treats it as the
					// same folder.
					if (recordCount == 1) {
						saveFolder.copy(folder);
					}
					if (saveFolder.compareTo(folder)) {
						// loadDataFromView hands back an empty User when nobody has the document
						// checked out, so owner is not null here.
						User owner = docView.getCheckedOwner();
						if (!owner.isDeleted()) {
							document = docView.getDoc();
							// check document exists. Should have used
							// inner join !
							if ((document.getObjectID() != null) && (document.getObjectID().length() > 0))
								docList.addElement(docView);
						}
					} else {
						// Folder changed: the finished group is emitted before the current row
						// starts the next one.
						ProjectDocFolderView projDocView = new ProjectDocFolderView();
						projDocView.setFolder(saveFolder.clone(saveFolder));
						// Vector.clone copies references only, so docList's views are the same
						// objects as those in the emitted folder view; the task-status updates
						// made further down still reach them.
						projDocView.setDocVersionCheckoutList((Vector<DocVersionCheckoutView>) (docList.clone()));
						list.addElement(projDocView);
						// The table gets a clone because saveFolder is cleared and refilled from
						// the current row straight after.
						loadedFoldersTable.put(saveFolder.getObjectID(), saveFolder.clone(saveFolder));
						saveFolder.clear();
						saveFolder.copy(folder);
						/*
						 * added for DocTaskView Info
						 */
						if ((docList.size() > 0) && (loadViewTaskStatus == true)) {
							DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
							for (int i = 0; i < docList.size(); i++) {

								DocVersionCheckoutView docView2 = docList.elementAt(i);
								DocTask task = docTaskMgrDB.loadStatusByDocVersionID(ctx, docView2.getDocVersion().getObjectID());
								if (task != null) {
									// View generation status is set only for document types that
									// need it, while the annotation flag is set either way, so
									// each view gets an explicit true or false.
									if (DocTypeIdUtils.isDocTaskStatusInfoRequired(docView2.getDocVersion().getDocTypeID(), null)) {
										docView2.setViewGenerationStatus(task.getStatusID());
									}

									// we have to put in true and false
									if (task.getAnnotation() > 0) {
										docView2.sethasAnnotation(true);
									} else {
										docView2.sethasAnnotation(false);
									}

								}
							}
						}

						/*
						 * end of code for DocTaskView Info
						 */

						docList.removeAllElements();
						// The row that changed the folder becomes the first document of the new
						// group.
						document = docView.getDoc();
						// check document exists.
						if ((document.getObjectID() != null) && (document.getObjectID().length() > 0))
							docList.addElement(docView);
					}
				}
			}

			/*
			 * added for DocTaskView Info
			 */

			if ((docList.size() > 0) && (loadViewTaskStatus == true)) {
				DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
				for (int i = 0; i < docList.size(); i++) {

					DocVersionCheckoutView docView = docList.elementAt(i);
					DocTask task = docTaskMgrDB.loadStatusByDocVersionID(ctx, docView.getDocVersion().getObjectID());
					if (task != null) {
						if (DocTypeIdUtils.isDocTaskStatusInfoRequired(docView.getDocVersion().getDocTypeID(), null)) {
							docView.setViewGenerationStatus(task.getStatusID());
						}

						// we have to put in true and false
						if (task.getAnnotation() > 0) {
							docView.sethasAnnotation(true);

						} else {
							docView.sethasAnnotation(false);

						}

					}
				}
			}
			/*
			 * end of code for DocTaskView Info
			 */

			if (retval && !saveFolder.isDeleted()) {
				ProjectDocFolderView projDocView = new ProjectDocFolderView();
				projDocView.setFolder(saveFolder.clone(saveFolder));
				projDocView.setDocVersionCheckoutList((Vector<DocVersionCheckoutView>) (docList.clone()));
				list.addElement(projDocView);
				// saveFolder itself is stored, not a clone, since nothing reuses it after this
				// point.
				loadedFoldersTable.put(saveFolder.getObjectID(), saveFolder);
			}
			// list is appended to and never cleared here, so entries the caller already had also
			// make the result true.
			if (list.size() > 0) {
				retval = true;
			} else {
				retval = false;
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "buildLoadDocuments", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "buildLoadDocuments", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return retval;
	}

	/**
	 * Returns one view whose synthetic root folder holds every matching document version of the
	 * project, or null when no rows were read.
	 */
	public ProjectDocFolderView loadDocumentsByApproval(AppContext ctx, String projectId, Vector<Criteria> filterList) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		ProjectDocFolderView resultView = null;
		DocVersionApprovalInfoDB approvalInfoDB = new DocVersionApprovalInfoDB();
		DocumentDB docDB = new DocumentDB();
		DocVersionDB docVersionDB = new DocVersionDB();
		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_DocVersion_ApprovalQ");
			formatter.addIdWhereField(projectId, "pd_Project_Id", (short) 1);

			if ((filterList != null) && (filterList.size() > 0)) {
				// add filters
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			formatter.addBooleanWhereField(false, "pd_Deleted");
			formatter.addBooleanWhereField(false, "D_Deleted");
			// Orders by the first two selected columns of the view.
			formatter.addOrderByField("1, 2");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			Vector<DocVersionView> docList = new Vector<DocVersionView>();
			while (rs.next()) {
				DocVersionCheckoutView docView = new DocVersionCheckoutView();
				Document doc = new Document();
				DocVersion docVersion = new DocVersion();
				ProjectDoc projDoc = new ProjectDoc();
				// retval takes each row's loadViewData result; rows it rejects are skipped, and
				// the view is built after the loop only when the last row loaded.
				if (retval = loadViewData(rs, projDoc)) {
					docVersionDB.loadDataFromView(rs, docVersion);
					docVersion.successfulUpdate();
					docDB.loadDataFromView(rs, doc);
					doc.successfulUpdate();
					docView.setDoc(doc);
					docView.setDocVersion(docVersion);
					// get approval info if it is available...
					DocVersionApprovalInfo approvalInfo = new DocVersionApprovalInfo();
					approvalInfoDB.loadViewData(rs, approvalInfo);
					// Approval info is attached only when the row carries an approval record with
					// a non-empty id that is not deleted; otherwise the view has none.
					if ((approvalInfo.getObjectID().length() > 0) && (!approvalInfo.isDeleted())) {
						approvalInfo.successfulUpdate();
						docView.setDocVersionApproval(approvalInfo);
					}
					docList.addElement(docView);
				}
			}
			if (retval) {
				if (resultView == null) {
					resultView = new ProjectDocFolderView();
				}
				Folder folder = new Folder();
				// The folder does not come from the database: id "0", name ROOT and the requested
				// project id.
				folder.setObjectID("0");
				folder.setName("ROOT");
				folder.setProjectID(projectId);
				resultView.setFolder(folder);
				resultView.setDocVersionCheckoutList(docList);
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadDocumentsByApproval", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadDocumentsByApproval", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}
		return resultView;
	}

	/**
	 * Maps the pd_ columns directly instead of calling loadData, and marks each object loaded and
	 * unmodified so it starts out clean. The list is emptied only after the query runs.
	 */
	public boolean loadByDoctypeid(AppContext ctx, String doctypeId, Vector<ProjectDoc> list) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("ProjectDocumentQ");
			setupResultFields(formatter);
			formatter.addIdWhereField(doctypeId, "V_Doc_Type_Id", (short) 1);
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "pd_Deleted");
			// Rows come ordered by project and then folder.
			formatter.addOrderByField("pd_Project_Id, pd_Folder_Id", (short) -1);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			while (rs.next()) {
				ProjectDoc lProjDoc = new ProjectDoc();
				lProjDoc.setObjectID(JdbcUtility.getID(rs, "pd_Id"));
				lProjDoc.setDeleted(JdbcUtility.getBoolean(rs, "pd_Deleted"));
				lProjDoc.setModTimeStamp(rs.getTimestamp("pd_Last_Modified"));
				lProjDoc.setProjectID(JdbcUtility.getID(rs, "pd_Project_Id"));
				lProjDoc.setFolderID(JdbcUtility.getID(rs, "pd_Folder_Id"));
				lProjDoc.setDocumentID(JdbcUtility.getID(rs, "pd_Doc_Id"));
				lProjDoc.setVersionID(JdbcUtility.getID(rs, "pd_Version_Id"));
				lProjDoc.setLoaded(true);
				lProjDoc.setModified(false);
				list.addElement(lProjDoc);
				retval = true;
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadByDoctypeid", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadByDoctypeid", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return retval;
	}

	/**
	 * Returns an empty list for a null or empty set without touching the database.
	 */
	public List<ProjectDoc> loadByDocumentIDs(AppContext ctx, Set<String> documentIds) throws SQLException {
		List<ProjectDoc> projectDocs = new ArrayList<>();
		ProjectDocDB projectDocDB = new ProjectDocDB();

		if (!CollectionUtils.checkForValue(documentIds)) {
			return projectDocs;
		}

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

		// Queries in batches of at most 999 ids: 2500 ids give three queries of 999, 999 and 502
		// ids, and their rows are concatenated in batch order.
		for (List<String> docIDBatch : CollectionUtils.batch(documentIds, 999)) {
			formatter.clear();
			formatter.setView("Project_Docs");
			formatter.addIdSetWhereField(docIDBatch, "Doc_Id");
			formatter.addBooleanWhereField(false, "Deleted");
			String statementString = formatter.getStatement();
			try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString);) {
				while (rs.next()) {
					ProjectDoc projectDoc = new ProjectDoc();
					// Every row is added, whatever loadData reports for it.
					projectDocDB.loadData(rs, projectDoc);
					projectDocs.add(projectDoc);
				}
			} catch (SQLException ex) {
				log.log(Level.SEVERE, statementString, ex);
				throw ex;
			}
		}

		return projectDocs;
	}

	/**
	 * Fills list with the non-deleted links of one document. The list is cleared only after the
	 * query has run, and retval reflects the last row's loadData result, not the list size.
	 */
	public boolean loadByDocumentId(AppContext ctx, String documentId, List<ProjectDoc> list) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			setupResultFields(formatter);
			formatter.addIdWhereField(documentId, "Doc_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.clear();
			while (rs.next()) {
				ProjectDoc lProjDoc = new ProjectDoc();
				retval = loadData(rs, lProjDoc);
				if (retval) {
					list.add(lProjDoc);
				}
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadByDocumentId", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadByDocumentId", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return retval;
	}

	/**
	 * Hands the id to the FetchHandler together with a new fetcher; the result is delivered
	 * through FetchResult.
	 */
	public FetchResult<Vector<ProjectDoc>> loadByDocumentId(FetchHandler fh, AppContext ctx, String documentId) {
		return fh.requestItem(ctx, documentId, new LoadByDocumentIdFetcher());
	}

	/**
	 * Bulk loader behind the FetchHandler variant of loadByDocumentId: turns a list of document
	 * ids into one IN query.
	 */
	public class LoadByDocumentIdFetcher implements Fetcher<AppContext, String, Vector<ProjectDoc>> {

		@Override
		public String getBulkIdentifier() {
			// Returns the class name, identical for every instance, so requests made through
			// different fetcher objects share one identifier.
			return this.getClass().getName();
		}

		@Override
		public Map<String, Vector<ProjectDoc>> load(AppContext ctx, List<String> documentIds) throws Exception {
			Map<String, Vector<ProjectDoc>> result = new HashMap<>();
			// Each requested id gets an empty vector first, so ids with no links map to an empty
			// vector instead of being absent.
			for (String documentId : documentIds) {
				result.put(documentId, new Vector<ProjectDoc>());
			}

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			setupResultFields(formatter);
			formatter.addIdSetWhereField(documentIds, "Doc_Id");
			formatter.addBooleanWhereField(false, "Deleted");
			String statementString = formatter.getStatement();
			try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString)) {
				while (rs.next()) {
					ProjectDoc lProjDoc = new ProjectDoc();
					if (loadData(rs, lProjDoc)) {
						// The row's document id must equal one of the requested strings, because
						// the lookup is an exact map key match.
						result.get(lProjDoc.getDocumentID()).addElement(lProjDoc);
					}
				}
			} catch (SQLException ex) {
				log.log(Level.SEVERE, statementString, ex);
				throw ex;
			}

			return result;
		}

	}

	/**
	 * Same pattern as loadByDocumentId, filtered by project: the list is cleared after the query
	 * and the result follows the last row.
	 */
	public boolean loadByProjectId(AppContext ctx, String projectId, List<ProjectDoc> list) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			setupResultFields(formatter);
			formatter.addIdWhereField(projectId, "Project_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.clear();
			while (rs.next()) {
				ProjectDoc lProjDoc = new ProjectDoc();
				retval = loadData(rs, lProjDoc);
				if (retval) {
					list.add(lProjDoc);
				}
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadByProjectId", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadByProjectId", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return retval;
	}

	/**
	 * Assumes ProjectDoc object is already pre-allocated and only its fields are
	 * defined from outside of this method.
	 * 
	 * @param ctx
	 * @param projectId
	 * @param documentId
	 * @param projDoc
	 * @return true if one result found, false otherwise
	 * @throws SQLException
	 * @throws InvalidParameterException
	 */
	public boolean loadByProjectIdAndDocId(AppContext ctx, String projectId, String documentId, ProjectDoc projDoc) throws SQLException, InvalidParameterException {
		boolean result = false;

		// Prepare a vector containing the only document ID
		Vector<String> singleDocIdList = new Vector<String>(1);
		singleDocIdList.add(documentId);

		// Simulate general loading process
		Vector<ProjectDoc> resultProjectDocList = new Vector<ProjectDoc>();
		// The general loader is reused with a one-element id list; it clears resultProjectDocList
		// and adds every loaded link.
		loadProjDocGivenProjIdDocId(ctx, projectId, singleDocIdList, resultProjectDocList);

		// If one result found, use it as result.
		if ((!VectorUtils.isEmptyOrNull(resultProjectDocList)) && (resultProjectDocList.size() == 1)) {
			projDoc.clone(resultProjectDocList.get(0));
			result = true;
		}

		return result;
	}

	/**
	 * Returns false as soon as any project that links the document already has a document named
	 * newName. A document linked into no project returns true. The document itself is not
	 * excluded, so passing its current name returns false.
	 */
	public boolean checkDocumentName(AppContext ctx, String docID, String newName) throws InvalidParameterException, SQLException {
		Vector<ProjectDoc> list = new Vector<ProjectDoc>();

		loadByDocumentId(ctx, docID, list);
		for (ProjectDoc projectDoc : list) {
			if (existsProjIDDocName(ctx, projectDoc.getProjectID(), newName)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Both checks throw before any query: the project id must pass IdGenerator.isIDFormat and the
	 * name must have a value.
	 */
	public boolean existsProjIDDocName(AppContext ctx, String projectId, String docName) throws SQLException, InvalidParameterException {

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		if (!IdGenerator.isIDFormat(projectId)) {
			throw new InvalidParameterException("Invalid projectId parameter.");
		}

		if (!StringUtils.checkForValue(docName)) {
			throw new InvalidParameterException("Invalid document name parameter.");
		}

		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_DocumentsQ");
			setupResultFields(formatter);
			formatter.addIdWhereField(projectId, "PFDV_Project_Id", (short) 1);
			formatter.addStringWhereField(docName, "D_DocName", (short) 1, (short) 4);
			// Only deleted links are excluded; the query adds no test on D_Deleted.
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// The first row is enough; no count is taken.
			if (rs.next()) {
				retval = true;
			} else {
				retval = false;
			}
		} catch (SQLException ex) {
			log.log(Level.SEVERE, statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return retval;
	}

	/**
	 * Selects by folder id alone, without a project filter. The list is emptied after the query
	 * and retval follows the last row.
	 */
	public boolean loadByFolderId(AppContext ctx, String folderId, Vector<ProjectDoc> list) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			setupResultFields(formatter);
			formatter.addIdWhereField(folderId, "Folder_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			while (rs.next()) {
				ProjectDoc lProjDoc = new ProjectDoc();
				retval = loadData(rs, lProjDoc);
				if (retval) {
					list.addElement(lProjDoc);
				}
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadByFolderId", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadByFolderId", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}
		return retval;
	}

	/**
	 * Folder_Id is passed as null, so which rows count as root documents depends on how the
	 * formatter renders a null id.
	 */
	public boolean loadRootFolderDocsByProjectId(AppContext ctx, String projectId, Vector<ProjectDoc> list) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			setupResultFields(formatter);
			formatter.addIdWhereField(null, "Folder_Id", (short) 1);
			formatter.addIdWhereField(projectId, "Project_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			while (rs.next()) {
				ProjectDoc lProjDoc = new ProjectDoc();
				retval = loadData(rs, lProjDoc);
				if (retval) {
					list.addElement(lProjDoc);
				}
			}
		} catch (SQLException ex) {
			log.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (Exception ex) {
			log.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return retval;
	}

	/**
	 * Returns true when list holds any link for the version, not from retval.
	 */
	public boolean loadFoldersByDocVersion(AppContext ctx, String docVersionId, String projectId, Vector<ProjectDoc> list) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// Built with the database charset only to get the like-all pattern used on Folder_Id
			// below.
			FormatterWhereField whereField = new FormatterWhereField(formatter.getDBCharset());

			formatter.clear();
			formatter.setView("Project_Docs");
			formatter.addIdWhereField(docVersionId, "Version_Id", (short) 1);
			// A null or empty projectId searches every project.
			if ((projectId != null) && (projectId.length() > 0)) {
				formatter.addIdWhereField(projectId, "Project_Id", (short) 1);
			}
			formatter.addStringWhereField(whereField.getLikeAll(), "Folder_Id", (short) 4, (short) -1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			while (rs.next()) {
				ProjectDoc lProjDoc = new ProjectDoc();
				retval = loadData(rs, lProjDoc);
				if (retval) {
					list.addElement(lProjDoc);
				}
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadFoldersByDocVersion", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadFoldersByDocVersion", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		if ((list != null) && (list.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Same as loadFoldersByDocVersion but keyed on the document id, so links to any version of the
	 * document are found.
	 */
	public boolean loadFoldersByDocument(AppContext ctx, String docId, String projectId, Vector<ProjectDoc> list) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			FormatterWhereField whereField = new FormatterWhereField(formatter.getDBCharset());

			formatter.clear();
			formatter.setView("Project_Docs");
			formatter.addIdWhereField(docId, "Doc_Id", (short) 1);
			if ((projectId != null) && (projectId.length() > 0)) {
				formatter.addIdWhereField(projectId, "Project_Id", (short) 1);
			}
			formatter.addStringWhereField(whereField.getLikeAll(), "Folder_Id", (short) 4, (short) -1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			while (rs.next()) {
				ProjectDoc lProjDoc = new ProjectDoc();
				retval = loadData(rs, lProjDoc);
				if (retval) {
					list.addElement(lProjDoc);
				}
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadFoldersByDocument", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadFoldersByDocument", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		if ((list != null) && (list.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Same pattern as loadByDocumentId, keyed on Version_Id.
	 */
	public boolean loadByDocVersionId(AppContext ctx, String docVersionId, List<ProjectDoc> list) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			setupResultFields(formatter);
			formatter.addIdWhereField(docVersionId, "Version_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.clear();
			while (rs.next()) {
				ProjectDoc lProjDoc = new ProjectDoc();
				retval = loadData(rs, lProjDoc);
				if (retval) {
					list.add(lProjDoc);
				}
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadByDocVersionId", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadByDocVersionId", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return retval;
	}

	/**
	 * FetchHandler variant of loadByDocVersionId; the fetcher below turns the pending ids into one
	 * IN query.
	 */
	public FetchResult<List<ProjectDoc>> loadByDocVersionId(FetchHandler fh, AppContext ctx, String Id) {
		return fh.requestItem(ctx, Id, new LoadByDocVersionIdFetcher());
	}

	private class LoadByDocVersionIdFetcher implements Fetcher<AppContext, String, List<ProjectDoc>> {
		@Override
		public String getBulkIdentifier() {
			return this.getClass().getName();
		}

		@Override
		public Map<String, List<ProjectDoc>> load(AppContext ctx, List<String> docVersionIds) throws Exception {
			Map<String, List<ProjectDoc>> result = new HashMap<>();
			for (String id : docVersionIds) {
				// Pre-filled so versions without links map to an empty list.
				result.put(id, new LinkedList<ProjectDoc>());
			}

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			setupResultFields(formatter);
			formatter.addIdSetWhereField(docVersionIds, "Version_Id");
			formatter.addBooleanWhereField(false, "Deleted");
			String statementString = formatter.getStatement();
			try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString)) {
				while (rs.next()) {
					ProjectDoc lProjDoc = new ProjectDoc();
					if (loadData(rs, lProjDoc)) {
						// The row's version id must equal one of the requested strings for the
						// exact map lookup to succeed.
						result.get(lProjDoc.getVersionID()).add(lProjDoc);
					}
				}
			} catch (SQLException ex) {
				log.logp(Level.SEVERE, "ProjectMgrDB", "loadByDocVersionId", statementString, ex);
				throw ex;
			} catch (RuntimeException ex) {
				log.logp(Level.SEVERE, "ProjectMgrDB", "loadByDocVersionId", statementString, ex);
				throw ex;
			}

			return result;
		}

	}

	/**
	 * Both null checks throw before any query. A null or empty docIdlist loads every non-deleted
	 * link of the project; otherwise only the listed documents are loaded.
	 */
	public void loadProjDocGivenProjIdDocId(AppContext ctx, String projectId, Vector<String> docIdlist, Vector<ProjectDoc> resultsList) throws SQLException, InvalidParameterException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		if (null == projectId) {
			throw new InvalidParameterException("Invalid projectId parameter. Must not be null");
		}

		if (null == resultsList) {
			throw new InvalidParameterException("Invalid resultsList parameter. Must not be null");
		}

		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			setupResultFields(formatter);
			formatter.addIdWhereField(projectId, "Project_Id", (short) 1);

			if (null != docIdlist && 0 != docIdlist.size()) {
				formatter.addIdSetWhereField(docIdlist, "Doc_Id");
			}

			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Results replace the list's contents, and only after the query has succeeded.
			resultsList.removeAllElements();
			while (rs.next()) {
				ProjectDoc lProjDoc = new ProjectDoc();
				retval = loadData(rs, lProjDoc);
				if (retval) {
					// Each loaded link is marked with successfulUpdate before being handed back.
					lProjDoc.successfulUpdate();
					resultsList.addElement(lProjDoc);
				}
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadProjDocGivenProjIdDocId", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "loadProjDocGivenProjIdDocId", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}
	}

	/**
	 * Helper method to delete all project documents in a project and in all
	 * sub-folders of this project.
	 * 
	 * @param ctx
	 * @param projectID
	 * @throws SQLException
	 */
	public void markAsDeletedProjectDocs(AppContext ctx, String projectID, String folderID) throws SQLException, Exception {
		boolean retval = false;
		Vector<ProjectDoc> docList = new Vector<ProjectDoc>();
		// A non-empty folderID selects that folder's links; otherwise the whole project's links
		// are selected.
		if ((folderID != null) && (folderID.length() > 0)) {
			retval = loadByFolderId(ctx, folderID, docList);
		} else {
			retval = loadByProjectId(ctx, projectID, docList);
		}
		if (retval && (docList != null) && (docList.size() > 0)) {
			DocumentDB docDB = new DocumentDB();
			for (int i = 0; i < docList.size(); i++) {
				ProjectDoc projDoc = docList.elementAt(i);
				// The link is marked deleted before the document's remaining links are reloaded,
				// so that reload no longer counts it.
				markAsDeleted(ctx, projDoc.getObjectID());
				Vector<ProjectDoc> projectsUsingDocList = new Vector<ProjectDoc>();
				String docID = projDoc.getDocumentID();

				// The reload decides whether DocumentDB.markAsDeleted is also called for the
				// document row.
				retval = loadByDocumentId(ctx, docID, projectsUsingDocList);
				if (retval && (projectsUsingDocList == null) || (projectsUsingDocList.size() == 0))
					docDB.markAsDeleted(ctx, docID, projectID, folderID);
			}
		}
	}

	/**
	 * Check if given docVersionId exists in a given project
	 * 
	 * @param ctx
	 * @param docVersionID
	 * @param projectID
	 * @return true if the document version exists in given project, false
	 *         otherwise
	 */
	public boolean doesDocVersionExistInProject(AppContext ctx, String docVersionID, String projectID) throws SQLException {
		boolean result = false;

		if (!StringUtils.checkForValue(docVersionID)) {
			throw new InvalidParameterException("Document Version ID cannot be empty/null");
		}

		if (!StringUtils.checkForValue(projectID)) {
			throw new InvalidParameterException("Project ID cannot be empty/null");
		}

		// Loads the version's view through the Vector overload of
		// loadProjectDocVersionViewListByIds, then scans each project of each returned view for
		// projectID.
		Vector<String> docVersionList = new Vector<String>(1);
		docVersionList.add(docVersionID);
		Vector<DocVersionView> dvViewList = new Vector<DocVersionView>(1);
		this.loadProjectDocVersionViewListByIds(ctx, docVersionList, dvViewList);

		if (!VectorUtils.isEmptyOrNull(dvViewList)) {
			for (DocVersionView curDocVerView : dvViewList) {
				// A view without a project list or with no matching project leaves result false.
				Vector<Project> curDVProjList = curDocVerView.getProjectList();

				if (curDVProjList != null) {
					for (Project curProj : curDVProjList) {
						if (projectID.equals(curProj.getObjectID())) {
							return true;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Load Project Doc Version View information for each Doc Version in
	 * docVersionIds
	 * 
	 * @param ctx
	 *            Webcenter context entity
	 * @param docVersionIds
	 *            list of doc versions
	 * @param resultsList
	 *            list receiving the results, must not be null
	 * 
	 * @param applyRevisionLogic
	 *            Whether revision information will be taken into account while
	 *            retrieving project information for doc versions.
	 * @param fillWithVersionsWithDirectlyLinkedProjects
	 *            May be null. Will be filled with the document version ids of
	 *            the versions having at least one directly linked Project or
	 *            being the latest version of their revision.
	 * 
	 * @throws SQLException
	 */
	public void loadProjectDocVersionsAccordingToRevisions(AppContext ctx, Vector<String> docVersionIds, Vector<DocVersionView> resultsList,
			boolean applyRevisionLogic, boolean addAllVersionsForEmpty, Set<String> fillWithVersionsWithDirectlyLinkedProjects) throws SQLException {

		if (null == ctx) {
			throw new IllegalArgumentException("context parameter cannot be null or blank");
		}

		if (null == docVersionIds) {
			throw new IllegalArgumentException("vector of version ids parameter cannot be null or blank");
		}

		if (null == resultsList) {
			throw new IllegalArgumentException("cannot pass null for resultsList");
		}

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		String nameOfView = "Document_Version_And_ProjectQ";

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(nameOfView);

			// An empty vector adds no id filter, so the whole view is read.
			if ((docVersionIds != null) && (docVersionIds.size() > 0)) {
				formatter.addIdSetWhereField(docVersionIds, "V_Id");
			}

			// Sorting by V_Id keeps all rows of one version adjacent, which the change detection
			// below depends on.
			formatter.addOrderByField("V_Id");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			Vector<Project> projectList = new Vector<Project>();
			String lastDocVersionId = null;
			DocVersionView curDocVersionView = new DocVersionView();
			boolean hasRevisionOrDirectLinksToProjects = false;

			ProjectDB projectDB = new ProjectDB();
			DocVersionDB versionDB = new DocVersionDB();
			DocumentDB documentDB = new DocumentDB();
			while (rs.next()) {
				String curDocVersionId = rs.getString("V_Id");

				// A new version id starts a new view, appended to resultsList at once; resultsList
				// is appended to, not cleared.
				if (!curDocVersionId.equals(lastDocVersionId)) {
					// changed Doc Version
					projectList = new Vector<Project>();
					curDocVersionView = new DocVersionView();
					hasRevisionOrDirectLinksToProjects = false;

					DocVersion docVersion = new DocVersion();
					versionDB.loadDataFromView(rs, docVersion);
					docVersion.successfulUpdate();

					Document document = new Document();
					documentDB.loadDataFromView(rs, document);
					document.successfulUpdate();

					curDocVersionView.setDoc(document);
					curDocVersionView.setDocVersion(docVersion);
					curDocVersionView.setProjectList(projectList);

					resultsList.add(curDocVersionView);
				}

				lastDocVersionId = curDocVersionId;

				// Only retrieve current information for revision based on
				// configuration
				int isLatestVersionOfRevision = applyRevisionLogic ? rs.getInt("V_IsLatestVersionOfRevision") : 0;
				int isDirectlyLinkedIntoVersion = rs.getInt("P_IsDirectlyLinkedIntoVersion");

				// The first qualifying row replaces the project list, dropping any fallback
				// projects added earlier. Example with addAllVersionsForEmpty true and rows P1
				// (not direct), P2 (direct), P3 (not direct): after P1 the list is [P1], P2
				// replaces it with [P2], and P3 is not added, leaving [P2].
				if (isDirectlyLinkedIntoVersion == 1 || isLatestVersionOfRevision == 1) {
					if (!hasRevisionOrDirectLinksToProjects) {
						projectList = new Vector<Project>();
						curDocVersionView.setProjectList(projectList);

						hasRevisionOrDirectLinksToProjects = true;

						// A version is recorded at most once, when its first qualifying row
						// arrives.
						if (fillWithVersionsWithDirectlyLinkedProjects != null) {
							fillWithVersionsWithDirectlyLinkedProjects.add(curDocVersionId);
						}
					}

					loadProjectObject(rs, projectDB, new Project(), projectList);
				} else if (addAllVersionsForEmpty && !hasRevisionOrDirectLinksToProjects) {
					loadProjectObject(rs, projectDB, new Project(), projectList);
				}
			}

		} catch (SQLException ex) {
			// Both failure kinds are logged and rethrown as WebCenterRemoteException carrying the
			// message, with the SQL tag kept apart from other failures.
			LogMgr.getLogger(ProjectDocMgrDB.class).logp(Level.SEVERE, "DocVersionMgrDB", "loadProjectDocVersionViewListByIds", statementString, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			LogMgr.getLogger(ProjectDocMgrDB.class).logp(Level.SEVERE, "DocVersionMgrDB", "loadProjectDocVersionViewListByIds", statementString, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}
	}

	/**
	 * Load Project Doc Version View information for given Doc Version Id
	 * docVersionId according to revision information.
	 * 
	 * @param ctx
	 *            current context entity
	 * @param docVersionId
	 *            document version id
	 * @return a document version view with associated project list retrieved
	 *         according to latest revision and category
	 * @throws SQLException
	 *             if any error occur
	 */
	public DocVersionView loadProjectDocVersionViewAccordingToRevision(AppContext ctx, String docVersionId) throws SQLException {
		if (null == ctx) {
			throw new IllegalArgumentException("AppContext parameter cannot be null");
		}

		if (!StringUtils.checkForValue(docVersionId)) {
			throw new IllegalArgumentException("Document Version ID parameter cannot be null or blank");
		}

		DocVersionView result = new DocVersionView();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("DocVerProjectsInRevisionsQ");

			formatter.addIdWhereField(docVersionId, "V_Id", (short) 1);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			Vector<Project> projectList = new Vector<Project>();

			ProjectDB projectDB = new ProjectDB();
			DocVersionDB versionDB = new DocVersionDB();
			DocumentDB documentDB = new DocumentDB();
			boolean docVersionDataProcessed = false;

			while (rs.next()) {
				// The document and version come from the first row only; every row, the first
				// included, contributes one project.
				if (!docVersionDataProcessed) {
					projectList = new Vector<Project>();

					DocVersion docVersion = new DocVersion();
					versionDB.loadDataFromView(rs, docVersion);
					docVersion.successfulUpdate();

					Document document = new Document();
					documentDB.loadDataFromView(rs, document);
					document.successfulUpdate();

					result.setDoc(document);
					result.setDocVersion(docVersion);

					docVersionDataProcessed = true;
				}

				loadProjectObject(rs, projectDB, new Project(), projectList);
				result.setProjectList(projectList);
			}

		} catch (SQLException ex) {
			LogMgr.getLogger(ProjectDocMgrDB.class).logp(Level.SEVERE, "DocVersionMgrDB", "loadProjectDocVersionViewById", statementString, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			LogMgr.getLogger(ProjectDocMgrDB.class).logp(Level.SEVERE, "DocVersionMgrDB", "loadProjectDocVersionViewById", statementString, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return result;
	}

	/**
	 * Keys the shared loader on V_Id with no extra criteria.
	 */
	public void loadProjectDocVersionViewListByIds(AppContext ctx, Vector<String> docVersionIds, Hashtable<String, DocVersionView> resultsTable)
			throws SQLException {
		loadProjectDocVersionViewList(ctx, "V_Id", docVersionIds, null, resultsTable);
	}

	/**
	 * Appends to resultsList the views, with their projects, of the versions of the given
	 * documents that meet the criteria.
	 */
	public void loadProjectDocVersionViewListByDocIds(AppContext ctx, Vector<String> docIds, Vector<DocVersionView> resultsList,
			List<Criteria> filterList) throws SQLException {
		if (docIds.isEmpty()) {
			return;
		}
		Hashtable<String, DocVersionView> table = new Hashtable<>();
		loadProjectDocVersionViewList(ctx, "V_Doc_Id", docIds, filterList, table);
		resultsList.addAll(table.values());
	}

	/**
	 * Fills resultsTable with one DocVersionView per version, keyed by version id, each holding
	 * the projects that link it. Rows are grouped by document name and version id, compared
	 * case-insensitively. Example: rows (A,v1,P1), (A,v1,P2), (B,v2,P1) give {v1: [P1, P2], v2:
	 * [P1]}.
	 */
	private void loadProjectDocVersionViewList(AppContext ctx, String idColumn, Vector<String> docVersionIds, List<Criteria> filterList,
			Hashtable<String, DocVersionView> resultsTable) throws SQLException {
		if (null == ctx) {
			throw new IllegalArgumentException("context parameter cannot be null or blank");
		}
		if (null == docVersionIds) {
			throw new IllegalArgumentException("vector of version ids parameter cannot be null or blank");
		}
		// A null table is replaced by a local one, so the rows are read but nothing reaches the
		// caller.
		if (null == resultsTable) {
			resultsTable = new Hashtable<>();
		}

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Doc_VersionQ");
			if (CollectionUtils.checkForValue(filterList)) {
				new Filter().buildWhereClause(formatter, filterList);
			}
			// An empty vector adds no id filter, so every non-deleted row of the view is read.
			if ((docVersionIds != null) && (docVersionIds.size() > 0)) {
				formatter.addIdSetWhereField(docVersionIds, idColumn);
			}
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");
			formatter.addBooleanWhereField(false, "P_Deleted");
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			// This ordering keeps each document-and-version group adjacent, which the grouping
			// below depends on.
			formatter.addOrderByField("D_DocName");
			formatter.addOrderByField("V_Id");
			formatter.addOrderByField("PFDV_Project_Id");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Cleared only after the query has succeeded.
			resultsTable.clear();

			// doc, version, project, docVersionView and projectList are scratch objects reused for
			// each group; a closed group is cloned before it is stored, so the reuse does not
			// alter stored views.
			ProjectDB projectDB = new ProjectDB();
			Document doc = new Document();
			DocVersion version = new DocVersion();
			DocVersionView docVersionView = new DocVersionView();
			Project project = new Project();
			Vector<Project> projectList = new Vector<Project>();
			long rowCounter = 0;
			String saveDocName = "";
			String saveVersionID = "";
			String docName = "";
			String versionID = "";
			DocVersionView saveView;
			while (rs.next()) {
				docName = JdbcUtility.getString(rs, "D_DocName");
				versionID = JdbcUtility.getID(rs, "V_Id");
				// Rows with neither a document name nor a version id are skipped and do not count
				// as a first record.
				if (!((docName == null || docName.length() == 0)
						&& (versionID == null || versionID.length() == 0))) {
					// ensure that the doc exists. Should have used inner join!
					rowCounter++;
					if (rowCounter == 1)// first record?
					{
						saveDocName = docName;
						saveVersionID = versionID;
						// The first row fills doc and version and adds its project.
						loadObjects(rs, doc, version, project, docVersionView, projectList);
					} else {

						// Same document name and version id: only the row's project is added.
						if (saveDocName.equalsIgnoreCase(docName) && saveVersionID.equalsIgnoreCase(versionID)) { // other
																													// record
																													// of
																													// same
																													// doc
							loadProjectObject(rs, projectDB, project, projectList);
						} else { // new doc...
							// save what we found...
							docVersionView.clear();
							// Group changed: the finished group is snapshotted under its version
							// id, and a repeated version id overwrites the earlier entry.
							docVersionView.setDoc(doc.clone());
							docVersionView.setDocVersion(version.clone(version));
							docVersionView.copyProjectList(projectList);
							saveView = docVersionView.clone(docVersionView);
							resultsTable.put(version.getObjectID(), saveView);
							// Reset lists and read the 1st record...
							projectList.removeAllElements();
							loadObjects(rs, doc, version, project, docVersionView, projectList);
							// The saved keys come from the freshly loaded objects, not from the
							// row strings read above.
							saveDocName = doc.getName();
							saveVersionID = version.getObjectID();
						}
					}
				}
			}
			// The last group is stored only when at least one row loaded doc and version.
			docVersionView.clear();
			if (doc.isLoaded() && version.isLoaded()) {
				docVersionView.setDoc(doc.clone());
				docVersionView.setDocVersion(version.clone(version));
				docVersionView.copyProjectList(projectList);
				saveView = docVersionView.clone(docVersionView);
				resultsTable.put(version.getObjectID(), saveView);
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "DocVersionMgrDB", "loadProjectDocVersionViewListByIds", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "DocVersionMgrDB", "loadProjectDocVersionViewListByIds", statementString, ex);
			// SQL errors propagate unchanged, while anything else is wrapped in
			// WebCenterRemoteException.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

	}

	public void loadProjectDocVersionViewListByIds(AppContext ctx, Vector<String> docVersionIds, Vector<DocVersionView> resultsList)
			throws SQLException {
		// An empty id vector clears resultsList, unlike the doc-id variant, which leaves it
		// untouched.
		if (docVersionIds.isEmpty()) {
			resultsList.removeAllElements();
			return;
		}
		Hashtable<String, DocVersionView> table = new Hashtable<>();
		loadProjectDocVersionViewListByIds(ctx, docVersionIds, table);
		// Views are appended in the Hashtable's iteration order, so the query's document-name
		// order is not kept.
		resultsList.addAll(table.values());
	}

	/**
	 * Looks up a single version and returns its view, or null when it is missing.
	 */
	public DocVersionView loadProjectDocVersionViewById(AppContext ctx, String docVersionIds) throws SQLException {
		Vector<String> idList = new Vector<String>(1);
		Vector<DocVersionView> resultList = new Vector<DocVersionView>(1);
		idList.add(docVersionIds);
		loadProjectDocVersionViewListByIds(ctx, idList, resultList);
		if (resultList.size() > 0) {
			return resultList.get(0);
		}
		return null;
	}

	/**
	 * Clears and refills the shared version and document from the current row, then adds the row's
	 * project to projectList.
	 */
	private void loadObjects(ResultSet rs, Document doc, DocVersion version,
			Project project, DocVersionView docVersionView,
			Vector<Project> projectList) throws SQLException 
	{

		// recreate document objects
		DocumentDB docDB = new DocumentDB();
		DocVersionDB versionDB = new DocVersionDB();
		ProjectDB projectDB = new ProjectDB();
		version.clear();
		versionDB.loadDataFromView(rs, version);
		version.successfulUpdate();
		doc.clear();
		docDB.loadDataFromView(rs, doc);
		doc.successfulUpdate();

		loadProjectObject(rs, projectDB, project, projectList);

	}

	/**
	 * project is a scratch object: it is cleared and refilled here, and a clone is appended, so
	 * the caller can pass the same instance for every row.
	 */
	private void loadProjectObject(ResultSet rs, ProjectDB projectDB, Project project, Vector<Project> projectList) throws SQLException {
		// Rows whose project columns are null (a document with no project) add nothing.
		if (rs.getString("P_Id") == null) // in case of missing associated with
											// that document the project view
											// will be null
		{
			return; // do not add, this "project" which is known to be bogus
		}

		project.clear();
		projectDB.loadDataFromView(rs, project);
		// add folder object
		String folderID = JdbcUtility.getID(rs, "PFDV_Folder_Id");

		// Only the link's folder id is set, in a one-element folder list; other folder fields stay
		// empty.
		if (folderID != null && folderID.length() > 0) {
			Vector<Folder> folderList = new Vector<Folder>();
			Folder folder = new Folder();
			folder.setObjectID(folderID);
			folderList.add(folder);
			project.setFolderList(folderList);
		}
		project.successfulUpdate();
		// create a clone for this project
		projectList.addElement(project.clone(project));

	}

	/**
	 * Load list of docs that have the same name across the WC environment
	 * 
	 * @param ctx
	 *            API context
	 * @param list
	 *            list to load items in
	 * @return always false
	 * @throws SQLException
	 */
	public boolean getDuplicateDocNames(AppContext ctx, Vector<DocVersionView> list) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			/*
			 * Example of sub-select statement we want to build:
			 * SELECT DocName, COUNT(DocName) FROM Documents WHERE Deleted = 0
			 * AND DocName = A.D_DocName GROUP BY DocName HAVING COUNT(DocName) >
			 * 1
			 */

			String subSelect = "";
			// The sub-select text is taken in full before the second formatter is obtained and
			// cleared.
			SqlSelectFormatter subFormatter = ctx.getSqlSelectFormatter();
			subFormatter.clear();
			subFormatter.setView("Documents");
			subFormatter.addResultField("DocName");
			subFormatter.addResultField("DocName", (short) 9);
			subFormatter.addBooleanWhereField(false, "Deleted");
			subSelect = subFormatter.getStatement();
			// Correlates the sub-select with the outer row through alias A, so an outer row
			// survives only when its document name is shared by more than one non-deleted
			// document.
			subSelect += " AND " + "DocName" + " = A." + "D_DocName" + " GROUP BY " + "DocName" + " HAVING COUNT(" + "DocName" + ") > 1";

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Doc_VersionQ");
			// The outer formatter gets no where fields, so the hand-written WHERE appended after
			// alias A is the only one.
			statementString = formatter.getStatement();
			statementString += " A WHERE " + "D_Deleted" + " = 0 AND " + "V_Deleted" + " = 0  AND " + "P_Deleted" + " = 0  AND EXISTS ( "
					+ subSelect + ") ORDER BY " + "D_DocName" + " , " + "V_Id" + " , " + "P_ProjectName";
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			DocumentDB docDB = new DocumentDB();
			DocVersionDB versionDB = new DocVersionDB();
			ProjectDB projectDB = new ProjectDB();
			// Rows are not grouped: each row becomes its own view with a one-project list, so a
			// version linked into three projects yields three views.
			while (rs.next()) {
				Document doc = new Document();
				DocVersion version = new DocVersion();
				Project proj = new Project();
				Vector<Project> projList = new Vector<Project>();

				// Rows whose document columns do not load are skipped.
				if (docDB.loadDataFromView(rs, doc)) {
					doc.successfulUpdate();
					versionDB.loadDataFromView(rs, version);
					projectDB.loadDataFromView(rs, proj);
					projList.add(proj);
					DocVersionView docVersionView = new DocVersionView();
					docVersionView.setDoc(doc);
					docVersionView.setDocVersion(version);
					docVersionView.setProjectList(projList);
					list.addElement(docVersionView);
				}
			}

		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "getDuplicateDocNames", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "getDuplicateDocNames", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return retval;
	}

	/**
	 * Check if the document name is unique across the WC environment
	 * 
	 * @param ctx
	 *            API context
	 * @param docName
	 *            document name to look for
	 * @return true if no non-deleted document has this name
	 * @throws SQLException
	 */
	public boolean isDocNameUnique(AppContext ctx, String docName) throws SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		int docCount = 0;
		try {
			// Counts the non-deleted documents having the given name
			SqlSelectFormatter subFormatter = ctx.getSqlSelectFormatter();
			subFormatter.clear();
			subFormatter.setView("Documents");
			subFormatter.addResultField("DocName");
			subFormatter.addResultField("DocName", (short) 9);
			// The sub-select counts non-deleted documents with exactly this name; the count is
			// read from its second column.
			subFormatter.addStringWhereField(docName, "DocName", (short) 1, (short) 4);
			subFormatter.addBooleanWhereField(false, "Deleted");
			statementString = subFormatter.getStatement();
			statementString += " GROUP BY " + "DocName";
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// No row means no such document, so the count stays 0 and the method returns true.
			if (rs.next()) {
				docCount = JdbcUtility.getInt(rs, 2);
			}

		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "getDuplicateDocNames", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "getDuplicateDocNames", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return (docCount == 0);
	}

	/**
	 * The flat list of the project's documents that match filterList.
	 */
	public Vector<DocVersionCheckoutView> loadDocuments(AppContext ctx, String projectId, List<Criteria> filterList)
			throws SQLException, InvalidFilterParameter {
		Vector<DocVersionCheckoutView> docList = new Vector<DocVersionCheckoutView>();
		// filterList is copied into a Vector to match the overload below; a null filterList fails
		// on that copy.
		loadDocuments(ctx, projectId, docList, new Vector<Criteria>(filterList));
		return docList;
	}

	/**
	 * Runs the same query as buildLoadDocuments for a whole project but returns a flat list
	 * without folder grouping. docList is appended to, not cleared, and the result is true
	 * whenever it ends up non-empty, including entries the caller already had.
	 */
	public boolean loadDocuments(AppContext ctx, String projectId, Vector<DocVersionCheckoutView> docList, Vector<Criteria> filterList)
			throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_DocumentsQ");
			formatter.addIdWhereField(projectId, "PFDV_Project_Id", (short) 1);
			if ((filterList != null) && (filterList.size() > 0)) {
				// add filters
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");
			formatter.addOrderByField("F_FolderName", (short) 4);
			formatter.addOrderByField("D_DocName", (short) 4);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				DocVersionCheckoutView docView = new DocVersionCheckoutView();
				Folder folder = new Folder();
				if (loadDataFromView(rs, folder, docView)) {
					// add app approval info
					DocVersionApprovalInfo docVersionApprovalInfo = new DocVersionApprovalInfo();
					// Approval state and cycle are read from the DVAI columns of the row, not from
					// the version object.
					String approvalState = JdbcUtility.getString(rs, "DVAI_ApprovalState");
					short approvalCycleState = (short) JdbcUtility.getInt(rs, "DVAI_ApprovalCycleState");
					docVersionApprovalInfo.setApprovalState(approvalState);
					docVersionApprovalInfo.setApprovalCycleState(approvalCycleState);
					docVersionApprovalInfo.setDocVersionID(docView.getDocVersion().getObjectID());
					docVersionApprovalInfo.setProjectID(folder.getProjectID());
					docView.setDocVersionApproval(docVersionApprovalInfo);

					User owner = docView.getCheckedOwner();
					// A document is kept only when neither its checked-out owner nor its folder is
					// marked deleted and its id is not empty.
					if (!owner.isDeleted() && !folder.isDeleted()) {
						Document document = docView.getDoc();
						// Make sure document exists
						// Should have done inner join on documents ...
						if ((document.getObjectID() != null) && (document.getObjectID().length() > 0))
							docList.addElement(docView);
					}
				}
			}
			if (docList.size() > 0) {
				retval = true;
			} else {
				retval = false;
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "buildLoadDocuments", statementString, ex);
			throw ex;

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectMgrDB", "buildLoadDocuments", statementString, ex);
			throw ex;

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return retval;
	}

	/**
	 * Loads project doc version views for all documents in a given project.
	 * 
	 * @param ctx
	 * @param projectId
	 * @param resultTable
	 * @return true if at least one view was loaded
	 * @throws SQLException
	 */
	public boolean loadProjectDocVersionViewListByProjectId(AppContext ctx, String projectId, Hashtable<String, DocVersionView> resultTable)
			throws SQLException {
		if (null == ctx) {
			throw new IllegalArgumentException("context parameter cannot be null or blank");
		}
		if ((null == projectId) || (projectId.length() == 0)) {
			throw new IllegalArgumentException("projectID parameter cannot be null or blank");
		}
		if (null == resultTable) {
			resultTable = new Hashtable<>();
		}

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		boolean res = false;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Doc_VersionQ");
			formatter.addIdWhereField(projectId, "P_Id", (short) 1);
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");
			formatter.addBooleanWhereField(false, "P_Deleted");
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			formatter.addOrderByField("D_DocName");
			formatter.addOrderByField("V_Id");
			formatter.addOrderByField("PFDV_Project_Id");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			resultTable.clear();

			ProjectDB projectDB = new ProjectDB();
			Document doc = new Document();
			DocVersion version = new DocVersion();
			DocVersionView docVersionView = new DocVersionView();
			Project project = new Project();
			Vector<Project> projectList = new Vector<Project>();
			long rowCounter = 0;
			String saveDocName = "";
			String saveVersionID = "";
			String docName = "";
			String versionID = "";

			DocVersionView saveView;
			while (rs.next()) {
				rowCounter++;
				docName = JdbcUtility.getString(rs, "D_DocName");
				versionID = JdbcUtility.getID(rs, "V_Id");
				if (rowCounter == 1)// first record?
				{
					saveDocName = docName;
					saveVersionID = versionID;
					loadObjects(rs, doc, version, project, docVersionView, projectList);
				} else {

					if (saveDocName.equalsIgnoreCase(docName) && saveVersionID.equalsIgnoreCase(versionID)) { // other
																												// record
																												// of
																												// same
																												// doc
						loadProjectObject(rs, projectDB, project, projectList);
					} else { // new doc...
						// save what we found...
						docVersionView.clear();
						docVersionView.setDoc(doc.clone());
						docVersionView.setDocVersion(version.clone(version));
						docVersionView.copyProjectList(projectList);
						saveView = docVersionView.clone(docVersionView);
						resultTable.put(version.getObjectID(), saveView);
						// Reset lists and read the 1st record...
						projectList.removeAllElements();
						loadObjects(rs, doc, version, project, docVersionView, projectList);
						saveDocName = doc.getName();
						saveVersionID = version.getObjectID();
					}
				}
			}
			docVersionView.clear();
			if (doc.isLoaded() && version.isLoaded()) {
				docVersionView.setDoc(doc.clone());
				docVersionView.setDocVersion(version.clone(version));
				docVersionView.copyProjectList(projectList);
				saveView = docVersionView.clone(docVersionView);
				resultTable.put(version.getObjectID(), saveView);
			}
			if ((resultTable != null) && (false == resultTable.isEmpty())) {
				res = true;
			} else {
				res = false;
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "DocVersionMgrDB", "loadProjectDocVersionViewListByProjectId", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "DocVersionMgrDB", "loadProjectDocVersionViewListByProjectId", statementString, ex);
			throw ex;
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException ignore) {
			}
		}
		return res;
	}

	/**
	 * 
	 * @param ctx
	 * @return Collection<String> (ids)
	 */
	public Collection<String> listIDsForIndexRebuild(AppContext ctx, boolean descending, boolean filterModified, long modifiedStart, long modifiedEnd,
			boolean modifiedIncludeDeleted, String docTypeID) throws SQLException {
		ArrayList<String> out = new ArrayList<>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("ProjectDocumentQ");
			formatter.addResultField("pd_Version_Id");
			// Long.MIN_VALUE and Long.MAX_VALUE stand for open bounds: start MIN_VALUE with end
			// 1000 adds only the upper bound on D_Last_Modified.
			if (filterModified) {
				if (modifiedStart != Long.MIN_VALUE)
					formatter.addTimestampWhereField(new Timestamp(modifiedStart),
							"D_Last_Modified", (short) 4);
				if (modifiedEnd != Long.MAX_VALUE)
					formatter.addTimestampWhereField(new Timestamp(modifiedEnd),
							"D_Last_Modified", (short) 5);
				// Deleted documents and links can be included only together with the date filter;
				// without filterModified they are always excluded.
				if (!modifiedIncludeDeleted) {
					formatter.addBooleanWhereField(false, "D_Deleted");
					formatter.addBooleanWhereField(false, "pd_Deleted");
				}
			} else {

				formatter.addBooleanWhereField(false, "D_Deleted");
				formatter.addBooleanWhereField(false, "pd_Deleted");
			}
			// A docTypeID that is empty or not in id format is ignored, so no type filter is
			// applied.
			if (StringUtils.checkForValue(docTypeID) && IdGenerator.isIDFormat(docTypeID)) {
				formatter.addStringWhereField(docTypeID, "V_Doc_Type_Id");
			}

			formatter.setDistinct(true);

			formatter.addOrderByField("pd_Version_Id", (short) -1, descending ? (short) 1 : (short) 0);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next()) {
				out.add(rs.getString("pd_Version_Id"));
			}
		} catch (SQLException ex) {
			log.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			log.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException x) {
				log.log(Level.SEVERE, statementString, x);
			}
		}
		log.log(Level.INFO, (new StringBuilder()).append("Will return ")
				.append(out.size()).append(" ids for ").append("Project_Doc_VersionQ")
				.append(".").toString());

		return out;
	}

	/**
	 * Load document names and their associated project names according to
	 * version ids.<br>
	 * Methods only loads associations from non-deleted projects, documents,
	 * version and project-document-version objects!<br>
	 * Uses a single query with an "IN" clause.
	 * 
	 * @param docVersionIDs
	 * @return a list of document and project name association according to
	 *         document version provided.
	 */
	public DocumentAndProjectNameExportMap loadMinimalProjectDocInfoByDocVersionID(AppContext ctx, Collection<String> docVersionIDs)
			throws SQLException {
		// An empty or null collection returns an empty map without any query.
		if (!CollectionUtils.checkForValue(docVersionIDs)) {
			return new DocumentAndProjectNameExportMap();
		}

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("Doc_Version.ID", "V_Id");
		formatter.addResultField("Projects.ProjectName", "P_ProjectName");
		formatter.addResultField("Documents.DocName", "D_DocName");

		formatter.setView("Doc_Version");
		formatter.addJoin("Documents", "Documents", "Doc_Version.Doc_Id", "Documents.ID", (short) 0);
		// Project_Docs is joined on the document id, not the version id, so a version is paired
		// with every project that links its document, whichever version the link points to.
		formatter.addJoin("Project_Docs", "Project_Docs", "Project_Docs.Doc_Id", "Doc_Version.Doc_Id", (short) 0);
		formatter.addJoin("Projects", "Projects", "Project_Docs.Project_Id", "Projects.ID", (short) 0);

		formatter.addBooleanWhereField(false, "Doc_Version.Deleted");
		formatter.addBooleanWhereField(false, "Documents.Deleted");
		formatter.addBooleanWhereField(false, "Project_Docs.Deleted");
		formatter.addBooleanWhereField(false, "Projects.Deleted");

		// All ids go into one IN clause; there is no batching here.
		formatter.addIdSetWhereField(docVersionIDs, "Doc_Version.ID");

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement());) {

			DocumentAndProjectNameExportMap result = new DocumentAndProjectNameExportMap();
			while (rs.next()) {
				// One entry is added per row, pairing the version id with the project name and the
				// document name.
				result.add(JdbcUtility.getID(rs, "V_Id"), JdbcUtility.getString(rs, "P_ProjectName"), JdbcUtility.getString(rs, "D_DocName"));
			}
			return result;
		} catch (SQLException ex) {
			log.log(Level.SEVERE, "ProjectDocMgrDB::loadMinimalProjectDocInfoByDocVersionID", ex);
			throw ex;
		}
	}

	/**
	 * Associate old document version ids from Import Map with new document
	 * version ids from WC DB to find old version id to new version id through
	 * intermediate of Project Name and Document Name.
	 * 
	 * @param importDocProjMap
	 *            The map containing all doc and project names.
	 * @return Old doc version to doc version association
	 */
	public Map<String, DocVersionView> loadDocVersionMap(AppContext ctx, ImportDocumentAndProjectNameMap importDocProjMap) throws SQLException {
		Set<MigrationDocumentAndProjectName> importDocProjList = importDocProjMap.getDocumentAndProjectNames();
		if (!CollectionUtils.checkForValue(importDocProjList)) {
			return new HashMap<>();
		}

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("Projects.ProjectName", "P_ProjectName");
		formatter.addResultField("Documents.DocName", "D_DocName");
		formatter.addResultField("Project_Docs.Version_Id", (short) 11, "pd_Version_Id");

		formatter.setView("Project_Docs");
		formatter.addJoin("Projects", "Projects", "Project_Docs.Project_Id", "Projects.ID", (short) 0);
		formatter.addJoin("Documents", "Documents", "Project_Docs.Doc_Id", "Documents.ID", (short) 0);

		formatter.addBooleanWhereField(false, "Projects.Deleted");
		formatter.addBooleanWhereField(false, "Documents.Deleted");
		formatter.addBooleanWhereField(false, "Project_Docs.Deleted");

		// Each import pair contributes a project-name and a document-name condition between the
		// two grouping markers, so a row must match a name pair taken from the import map.
		formatter.addGroupingWhereField((short) 1, 1);
		for (MigrationDocumentAndProjectName docAndProj : importDocProjList) {
			formatter.addStringWhereField(docAndProj.getProjectName(), "Projects.ProjectName", (short) 1, (short) -1, 1,
					(short) 1);
			formatter.addStringWhereField(docAndProj.getDocumentName(), "Documents.DocName", (short) 1, (short) -1, 2,
					(short) 2);
		}
		formatter.addGroupingWhereField((short) 2, 1);

		// Grouping by the name pair returns one row per pair, with the version id as its
		// aggregated result column.
		formatter.addGroupByField("Projects.ProjectName");
		formatter.addGroupByField("Documents.DocName");

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement());) {
			Map<String, String> versionIDMap = new HashMap<>();

			while (rs.next()) {
				String newVersionID = JdbcUtility.getID(rs, "pd_Version_Id");
				// Every old version id the import map holds for this name pair is mapped to the
				// row's new version id.
				importDocProjMap.getOldDocVersionID(JdbcUtility.getString(rs, "P_ProjectName"), JdbcUtility.getString(rs, "D_DocName"))
						.stream().forEach(oldVersionID -> versionIDMap.put(oldVersionID, newVersionID));
			}

			// No match at all returns an empty map without loading any views.
			if (!CollectionUtils.checkForValue(versionIDMap)) {
				return new HashMap<>();
			}

			List<DocVersionView> dvvList = new ArrayList<>();
			// The views of all matched new versions are loaded in one call.
			new DocVersionMgrDB().loadDocVersionViewListByIds(ctx, versionIDMap.values(), dvvList);

			// Each old id is paired with the loaded view whose version id equals its mapped new
			// id, found by a linear scan of dvvList.
			return versionIDMap.keySet().stream().collect(Collectors.toMap(key -> {
				return key;
			}, key -> {
				String docVersionID = versionIDMap.get(key);
				return dvvList.stream().filter(dvv -> {
					return Objects.equals(dvv.getDocVersion().getObjectID(), docVersionID);
				}).findFirst().orElse(null);
			}));

		} catch (SQLException e) {
			log.log(Level.SEVERE, "ProjectDocMgrDB::loadDocVersionMap", e);
			throw e;
		}
	}


	/**
	 * Fills folder and docView from one Project_DocumentsQ row: the folder (F_ columns, the root
	 * folder when the document lies in none), the document (D_), its version (V_), the user who has
	 * it checked out (U_, an empty user when nobody has) and the version's delegate (DEL_). True when
	 * the row holds a document.
	 */
	protected boolean loadDataFromView(ResultSet rs, Folder folder, DocVersionCheckoutView docView) throws SQLException {
		folder.setObjectID(JdbcUtility.getID(rs, FolderDB.ViewColumns.FOLDER_ID));
		folder.setDeleted(JdbcUtility.getBoolean(rs, FolderDB.ViewColumns.FOLDER_DELETED));
		folder.setName(JdbcUtility.getString(rs, FolderDB.ViewColumns.FOLDER_NAME));
		folder.setDescription(JdbcUtility.getString(rs, FolderDB.ViewColumns.FOLDER_DESCRIPTION));
		folder.setEncodedThumbnailUrl(JdbcUtility.getString(rs, FolderDB.ViewColumns.FOLDER_THUMBNAIL_URL));
		folder.setThumbnailRemoteID(JdbcUtility.getID(rs, FolderDB.ViewColumns.FOLDER_THUMBNAIL_REMOTE_ID));
		// The folder's project id comes from the link row, not from a folder column.
		folder.setProjectID(JdbcUtility.getID(rs, "PFDV_Project_Id"));

		Document doc = new Document();
		// The return value comes from the document load alone; the version is loaded whatever it
		// reports.
		boolean retval = new DocumentDB().loadDataFromView(rs, doc);
		docView.setDoc(doc);
		DocVersion docVersion = new DocVersion();
		new DocVersionDB().loadDataFromView(rs, docVersion);
		docView.setDocVersion(docVersion);

		// An empty User is set when U_Id has no value, so getCheckedOwner returns a non-null owner
		// for the isDeleted tests of its callers.
		User owner = new User();
		if (StringUtils.checkForValue(JdbcUtility.getID(rs, "U_Id"))) {
			new UserDB().loadDataFromView(rs, owner, false, "");
		}
		docView.setCheckedOwner(owner);
		String delegateID = JdbcUtility.getID(rs, "DEL_Id");
		// The delegate is set only when the row has a DEL_Id; otherwise docView's delegate is left
		// as it was.
		if (StringUtils.checkForValue(delegateID)) {
			User delegate = new User();
			delegate.setObjectID(delegateID);
			delegate.setName(JdbcUtility.getString(rs, "DEL_UserName"));
			delegate.setFirstName(JdbcUtility.getString(rs, "DEL_FirstName"));
			delegate.setLastName(JdbcUtility.getString(rs, "DEL_LastName"));
			delegate.setEmail(JdbcUtility.getString(rs, "DEL_Email"));
			docView.setDelegateUser(delegate);
		}
		return retval;
	}
}
