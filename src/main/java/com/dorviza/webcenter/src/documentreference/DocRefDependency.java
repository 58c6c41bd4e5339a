package com.dorviza.webcenter.src.documentreference;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Holds all dependencies of a document on references to that document. For
 * instance, a document (source) is referenced from a project (dependency). This
 * optionally also implies an action specification (attribute) of the project
 * description on the document.
 */
public class DocRefDependency implements Serializable {

	private static final Logger _logger =
			LogMgr.getLogger(DocRefDependency.class);

	/**
	 * Serializable-interface.
	 */
	private static final long serialVersionUID = -7066164728049671487L;

	/**
	 * If there are too many dependencies, only these first number of
	 * dependencies will be processed/checked.
	 */
	private static final int clippingValue = 200; // max number of dependencies

	/**
	 * XML-related definitions
	 */
	public static final String BLOCKING_DOCS = "blocking_docs"; // parent tag
	private static final String DOCREFDEP =
			"docref_dependencies";

	private static final String TOTALITEMS =
			"totalItems"; // attribute in sql select statement

	public static final String ITEM = "item"; // child tag of dependencies

	/**
	 * Flags to be set if user does have no access to update dependent approved
	 * documents and inactive projects.
	 */
	private boolean canChangeAppDocsAttributes = true;

	private boolean canChangeInactiveProjectAttr = true;

	/**
	 * Definitions by itself. (Tags, fields,...)
	 */
	public static final String SRCDOCID_TAG = "source_doc_id";
	public static final String ID_TAG = "id";
	public static final String NAME_TAG = "name";
	public static final String ATTRID_TAG = "attr_id";
	public static final String PROJECTID_TAG = "project_id";

	/**
	 * The document for which is determined if it is part of a doc reference
	 * condition.
	 */
	private Document document = null;

	/**
	 * Project Id of the dependency. This is only set if there is one dependency
	 * project.
	 */
	private String projectID = null;
	/**
	 * Holds the involved doc reference attribute id's.
	 */
	private HashSet<String> attrIDs = new HashSet<String>();

	/**
	 * If there are dependencies of the doc version on references
	 */
	private boolean hasDependencies = false;

	/**
	 * Fields in search statement.
	 */
	private static String RESULTFIELDS = ID_TAG + ", " + NAME_TAG + ", "
			+ ATTRID_TAG; // common fields of all object types.

	/**
	 * Expands to "id, name, attr_id, project_id", matching the aliases that getTasksSelectFields
	 * produces.
	 */
	private static String RESULTFIELDTASKS =
			RESULTFIELDS + ", " + PROJECTID_TAG; // in addition for dependent
													// tasks project id is
													// needed

	/**
	 * Helper-objects to easily process dependencies.
	 */
	private DocRefDependencyItems documentDependencies =
			new DocRefDependencyItems(0);
	/**
	 * The constructor argument matches the type code that getDependencyItems maps to this
	 * collection.
	 */
	private DocRefDependencyItems projectDependencies =
			new DocRefDependencyItems(1);
	private DocRefDependencyItems tasksDependencies =
			new DocRefDependencyItems(2);
	private DocRefDependencyItems docSubversionDependencies =
			new DocRefDependencyItems(3);

	/**
	 * 
	 * Constructor.
	 * 
	 * @param doc
	 *         Document to process.
	 * @param canChangeAppDocsAttributesValue
	 *         true if user has access to change the approval status of depending
	 *         approved documents
	 * @param canChangeInactiveProjectAttrValue
	 *         true if user has access to change the Doc Reference attributes of
	 *         projects assigned to a non-active state.
	 * 
	 */
	public DocRefDependency(Document doc,
			boolean canChangeAppDocsAttributesValue,
			boolean canChangeInactiveProjectAttrValue) {

		// The rights apply to this instance only.
		canChangeAppDocsAttributes = canChangeAppDocsAttributesValue;
		canChangeInactiveProjectAttr = canChangeInactiveProjectAttrValue;
		document = doc;
	}

	/**
	 * Constructor.
	 * 
	 * @param doc
	 *         Document to process.
	 */

	public DocRefDependency(Document doc) {
		// This constructor leaves both rights at their default of true.
		document = doc;
	}

	/**
	 * 
	 * @return The document represented by the object.
	 */
	public Document getDoc() {
		return document;
	}

	/**
	 * 
	 * Loads the dependencies, taking into account the access rights for the
	 * provided input.
	 * 
	 * @param document
	 *         Document to process.
	 * @param noChangeAttrApprDoc
	 *         true if the reference dependencies of depending approved
	 *         documents can NOT be updated.
	 * @param noChangeAttrInactiveProject
	 *         true if the reference dependencies of projects assigned to a
	 *         non-active status can NOT be updated.
	 * @param loadDetails
	 *         true if details about dependencies must be loaded. This is
	 *         e.g.
	 *         NOT needed when one just wants to know whether there is a
	 *         dependency.
	 * @param clip
	 *         true if amount of collected dependencies should be limited to the
	 *         'clippingValue'.
	 * @param deletionContext
	 *         If true, then there can only be one project that depends on the
	 *         document. If a document has 2 or more dependencies on projects, it
	 *         is part of the report flow of at least 2 projects. Not allowed for
	 *         deletion then.
	 * 
	 * 
	 * @throws Exception
	 *          If problem occurred when representing the access rights or
	 *          checking the dependencies.
	 */
	public static DocRefDependency getDependencies(final AppContext ctx,
			final Document document, final boolean noChangeAttrApprDoc,
			final boolean noChangeAttrInactiveProject, final boolean loadDetails,
			final boolean clip, final boolean deletionContext) throws Exception {

		final DocRefDependency docRefUtil =
				new DocRefDependency(document, !noChangeAttrApprDoc,
						!noChangeAttrInactiveProject);
		// The access flags are inverted here, because the parameters say what cannot be changed
		// and the constructor expects what can.
		docRefUtil.checkDependencies(ctx, loadDetails, clip, deletionContext);
		return docRefUtil;
	}

	/**
	 * 
	 * @return true if and only if there are dependencies of the document on
	 *          references.
	 */
	public boolean hasDependencies() {

		// The field is set by existDependencies even when details were not loaded. This can
		// therefore be true while all four collections are empty.
		if (hasDependencies || documentDependencies.hasDependencies()
				|| projectDependencies.hasDependencies()
				|| docSubversionDependencies.hasDependencies()
				|| tasksDependencies.hasDependencies()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @return true if and only if there is a blocking dependency.
	 */
	public boolean hasBlockingDependencies() {

		// Blocking items are only collected when one of the two rights is false. With both
		// rights true, every item is stored as non-blocking and this returns false.
		if (documentDependencies.hasDependencies(true)
				|| projectDependencies.hasDependencies(true)
				|| docSubversionDependencies.hasDependencies(true)
				|| tasksDependencies.hasDependencies(true)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @return true if and only if there is a NON-blocking dependency. This is of
	 *          type DOCUMENT, PROJECT, DOCUMENT_SUBVERSION, PROJECTTASK.
	 */
	public boolean hasNonBlockingDependencies() {

		if (documentDependencies.hasDependencies(false)
				|| projectDependencies.hasDependencies(false)
				|| docSubversionDependencies.hasDependencies(false)
				|| tasksDependencies.hasDependencies(false)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * Determines the dependencies of the doc version.
	 * 
	 * @param ctx
	 *         Context for database usage.
	 * @param clip
	 *         If true, the number of collected dependencies will be limited.
	 * @param loadDepDetails
	 *         true if details about dependencies must be loaded. This is
	 *         e.g.
	 *         NOT needed when one just wants to know whether there is a
	 *         dependency.
	 * @throws Exception
	 *          Throws Exception in case of DB problems.
	 */
	public void checkDependencies(final AppContext ctx,
			final boolean loadDepDetails, final boolean clip) throws Exception {
		// Defaults to the deletion context, so this overload loads nothing when the document is
		// used in more than one project.
		checkDependencies(ctx, loadDepDetails, clip, true);
	}

	/**
	 * 
	 * Determines the dependencies of the doc version.
	 * 
	 * @param ctx
	 *         Context for database usage.
	 * @param document
	 *         Document to process.
	 * @throws SQLException
	 *          In case of DB problems.
	 */
	public static Vector<DocRefDependencyItems.DocRefDependencyItem> getDocumentDependencies(
			final AppContext ctx, Document document) throws SQLException {

		// Defaults to clipping at clippingValue rows.
		return getDocumentDependencies(ctx, document, true);

	}

	/**
	 * 
	 * Determines the dependencies of the doc version.
	 * 
	 * @param ctx
	 *         Context for database usage.
	 * @param document
	 *         Document to process.
	 * @param clip
	 *         true if amount of collected dependencies should be limited to the
	 *         'clippingValue'.
	 * @throws SQLException
	 *          In case of DB problems.
	 */
	public static Vector<DocRefDependencyItems.DocRefDependencyItem> getDocumentDependencies(
			final AppContext ctx, final Document document, final boolean clip)
			throws SQLException {

		// Passing true for both rights makes checkDocumentDependencies take its single-query
		// branch, where every depending document is non-blocking, so the non-blocking list
		// returned below holds them all.
		final DocRefDependency docRefUtil =
				new DocRefDependency(document, true, true);
		docRefUtil.checkDocumentDependencies(ctx, clip);
		return docRefUtil
				.getDependencyItems(0).getNonBlockingDependencies();
	}

	/**
	 * 
	 * Determines the dependencies of the doc version.
	 * 
	 * @param ctx
	 *         Context for database usage.
	 * @param clip
	 *         If true, the number of collected dependencies will be limited.
	 * @param loadDepDetails
	 *         true if details about dependencies must be loaded. This is
	 *         e.g.
	 *         NOT needed when one just wants to know whether there is a
	 *         dependency.
	 * 
	 * @param deleteContext
	 *         true if from perspective of deletion; then nothing is loaded when
	 *         the document is used in more than one project.
	 * @throws Exception
	 *          Throws Exception in case of DB problems.
	 */
	public void checkDependencies(final AppContext ctx,
			final boolean loadDepDetails, final boolean clip,
			boolean deleteContext) throws Exception {

		// if more than one project the document is 'active' as source
		// document in the flow of at least two projects.
		if (checkProject(ctx) > 1 && deleteContext) {
			// Nothing is loaded when the document is a source document in two or more projects.
			// The item collections stay as constructed and the hasDependencies field stays false,
			// so callers must not read "no dependencies" from this result. checkProject runs
			// before deleteContext is tested, so projectID is filled even when deleteContext is
			// false.
			return;
		}

		// only go further if exists dependencies because that is much
		// quicker than checking dependencies with individual dependency
		// queries.
		if (existDependencies(ctx) && loadDepDetails) {
			// Documents, projects and tasks follow clip. Document subversions are not collected
			// on this path.
			checkDocumentDependencies(ctx, clip);
			checkProjectDependencies(ctx, clip);
			checkTaskDependencies(ctx, clip);
			// existDependencies already set the field to true on this path, so this keeps it true.
			hasDependencies = hasDependencies();
		}

	}

	/**
	 * 
	 * Determines the dependencies of the doc version on documents that are
	 * related with the versions.
	 * 
	 * @param ctx
	 *         Context for database usage.
	 * @throws SQLException
	 */
	public DocRefDependencyItems getVersionProjectsDocDependencies(
			final AppContext ctx) throws SQLException {

		String docVersionID, attrID, projectID, docID;
		Statement s = null;
		ResultSet rs = null;

		DocRefDependencyItems docDependencies =
				new DocRefDependencyItems(0);

		try {

			SqlSelectFormatter formatter = getSelectBasicStatement(ctx,
					"Doc_Attributes.Doc_Id", null);
			formatter.addResultField(
					"Doc_Attributes.Version_Id",
					"Version_Id");
			formatter.addResultField(
					"Doc_Attributes.Attr_Id",
					"Attr_Id");
			formatter.addResultField(
					"Project_Docs.Project_Id",
					"Project_Id");

			// join to doc references
			formatter.addJoin("Doc_Attributes", "Doc_Attributes",
					"Doc_Attributes.ID",
					"DocRef_Attributes.Doc_Attr_Id",
					(short) 0);

			// One row per project that holds the referencing version; a version in two projects
			// yields two items.
			formatter.addJoin("Project_Docs", "Project_Docs",
					"Doc_Attributes.Version_Id",
					"Project_Docs.Version_Id",
					(short) 1);

			// retrieve
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(formatter.getStatement());

			while (rs.next()) {
				docVersionID = rs.getString("Version_Id");
				docID = rs.getString("id");
				projectID = rs.getString("Project_Id");
				attrID = rs.getString("Attr_Id");

				// The items go into a local collection only. The object's collections and attrIDs
				// are not touched.
				docDependencies.addDependencyItem(docVersionID, docID, projectID,
						attrID, false);
			}

		} catch (SQLException ex) {
			_logger.severe(ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			_logger.severe(ex.getMessage());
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
				_logger.severe(x.getMessage());
			}
		}

		return docDependencies;
	}

	/**
	 * 
	 * Determines the task dependencies of the doc.
	 * 
	 * @param ctx
	 *         Context for database usage.
	 * @param clip
	 *         If true, the number of collected dependencies will be limited.
	 * @throws SQLException
	 *          Throws Exception in case of DB problems.
	 */
	private void checkTaskDependencies(final AppContext ctx, final boolean clip)
			throws SQLException {

		// Passed with the clipped statement so the kept rows come in a fixed project id order.
		String taskOrderByStatement =
				" ORDER BY PROJECT_WCTASKS.Project_ID ASC   ";

		// if user has no access -> split blocking from non-blocking
		if (!canChangeInactiveProjectAttr) {

			// First select the non-actively assigned projects.

			boolean filterOnActiveProjects = false, filterNonOnActiveProjects =
					true; // blocking

			SqlSelectFormatter dependingNonActiveProjectTasksFormatter =
					getTasksUsingDocument(ctx, filterOnActiveProjects,
							filterNonOnActiveProjects);
			String dependentTaskNonActiveProjectsStatement =
					dependingNonActiveProjectTasksFormatter.getStatement();
			// The clipped statement passes 0 and clippingValue as bounds. getDependingObjects
			// reads the totalItems column only for clipped statements, so the plain statement does
			// not need it.
			if (clip) {
				dependentTaskNonActiveProjectsStatement =
						dependingNonActiveProjectTasksFormatter.getWithColsStatement(
								RESULTFIELDTASKS, getTasksSelectFields(),
								taskOrderByStatement,
								dependingNonActiveProjectTasksFormatter.getSubClauseStatement(),
								0, clippingValue);
			}
			// Non-active projects' tasks are blocking when the user may not change inactive
			// projects; type 2 selects tasksDependencies.
			getDependingObjects(ctx, dependentTaskNonActiveProjectsStatement,
					true, 2, clip);

			// Second retrieve dependent tasks of active projects.

			// consider active projects
			filterOnActiveProjects = true;
			filterNonOnActiveProjects = false; // non-blocking

			SqlSelectFormatter dependingActiveProjectTasksFormatter =
					getTasksUsingDocument(ctx, filterOnActiveProjects,
							filterNonOnActiveProjects);
			String dependentTaskActiveProjectsStatement =
					dependingActiveProjectTasksFormatter.getStatement();
			if (clip) {
				dependentTaskActiveProjectsStatement =
						dependingActiveProjectTasksFormatter.getWithColsStatement(
								RESULTFIELDTASKS, getTasksSelectFields(),
								taskOrderByStatement,
								dependingActiveProjectTasksFormatter.getSubClauseStatement(),
								0, clippingValue);
			}
			// Active projects' tasks stay non-blocking even without that right.
			getDependingObjects(ctx, dependentTaskActiveProjectsStatement,
					false, 2, clip);

		} else {

			boolean filterOnActiveProjects = false, filterNonOnActiveProjects =
					false;

			// Dependent blocking & non-blocking task.
			SqlSelectFormatter dependingTasksFormatter =
					getTasksUsingDocument(ctx, filterOnActiveProjects,
							filterNonOnActiveProjects);
			String dependentTaskStatement =
					dependingTasksFormatter.getStatement();
			if (clip) {
				dependentTaskStatement =
						dependingTasksFormatter.getWithColsStatement(
								RESULTFIELDTASKS, getTasksSelectFields(),
								taskOrderByStatement,
								dependingTasksFormatter.getSubClauseStatement(),
								0, clippingValue);
			}

			// don't care then if blocking or non-blocking -> same behavior.
			getDependingObjects(ctx, dependentTaskStatement, false,
					2, clip);
		}
	}

	/**
	 * 
	 * Checks for dependencies of projects on the document.
	 * 
	 * @param ctx
	 *         DB context to use.
	 * @param clip
	 *         If true, the number of collected dependencies will be limited.
	 * @throws SQLException
	 *          On occurrence of SQLException.
	 */
	private void checkProjectDependencies(final AppContext ctx,
			final boolean clip) throws SQLException {

		String projectOrderByStatement =
				" ORDER BY Projects.ID ASC   ";

		// if user has no access -> split blocking from non-blocking
		if (!canChangeInactiveProjectAttr) {

			// First select the non-actively assigned projects.
			boolean filterOnActiveProjects = false, filterNonOnActiveProjects =
					true; // blocking

			SqlSelectFormatter dependingNonActiveProjectsFormatter =
					getProjectsUsingDocument(ctx, filterOnActiveProjects,
							filterNonOnActiveProjects);
			String selectNonActiveProjects =
					dependingNonActiveProjectsFormatter.getStatement();
			if (clip) {
				selectNonActiveProjects =
						dependingNonActiveProjectsFormatter.getWithColsStatement(
								RESULTFIELDS, getProjectsSelectFields(),
								projectOrderByStatement,
								dependingNonActiveProjectsFormatter.getSubClauseStatement(),
								0, clippingValue);
			}
			// Type 1 selects projectDependencies; non-active projects are blocking here.
			getDependingObjects(ctx, selectNonActiveProjects, true,
					1, clip);

			// Second retrieve the dependent active projects.

			// consider active projects
			filterOnActiveProjects = true;
			filterNonOnActiveProjects = false; // non-blocking

			SqlSelectFormatter dependingActiveProjectsFormatter =
					getProjectsUsingDocument(ctx, filterOnActiveProjects,
							filterNonOnActiveProjects);
			String selectActiveProjects =
					dependingActiveProjectsFormatter.getStatement();
			if (clip) {
				selectActiveProjects =
						dependingActiveProjectsFormatter.getWithColsStatement(
								RESULTFIELDS, getProjectsSelectFields(),
								projectOrderByStatement,
								dependingActiveProjectsFormatter.getSubClauseStatement(),
								0, clippingValue);
			}
			getDependingObjects(ctx, selectActiveProjects, false,
					1, clip);

		} else {

			boolean filterOnActiveProjects = false, filterNonOnActiveProjects =
					false;

			SqlSelectFormatter dependingProjectsFormatter =
					getProjectsUsingDocument(ctx, filterOnActiveProjects,
							filterNonOnActiveProjects);

			String selectStr = dependingProjectsFormatter.getStatement();
			if (clip) {
				selectStr = dependingProjectsFormatter.getWithColsStatement(
						RESULTFIELDS, getProjectsSelectFields(),
						projectOrderByStatement,
						dependingProjectsFormatter.getSubClauseStatement(), 0,
						clippingValue);
			}

			// don't care then if blocking or non-blocking -> same behavior.
			getDependingObjects(ctx, selectStr, false,
					1, clip);
		}
	}

	/**
	 * 
	 * Checks for dependencies of the approved and non-approved documents.
	 * 
	 * @param ctx
	 *         DB context to use.
	 * @param clip
	 *         If true, the number of collected dependencies will be limited.
	 * @throws SQLException
	 *          On occurrence of SQLException.
	 */
	private void checkDocumentDependencies(final AppContext ctx,
			final boolean clip) throws SQLException {

		String docOrderByStatement =
				" ORDER BY Documents.ID  ASC   ";

		// if user has no access -> split blocking from non-blocking
		if (!canChangeAppDocsAttributes) {

			// First select the approved references and make those blocking.
			boolean includeApprovedDocs = true, includeNonApprovedDocs = false, blocking =
					true;

			SqlSelectFormatter approvedDocsformatter =
					getDocVersionsUsingDocument(ctx, includeApprovedDocs,
							includeNonApprovedDocs);
			String selectApprovedDocsStatement =
					approvedDocsformatter.getStatement();
			if (clip) {
				selectApprovedDocsStatement =
						approvedDocsformatter.getWithColsStatement(
								RESULTFIELDS, getDocumentsSelectFields(),
								docOrderByStatement,
								approvedDocsformatter.getSubClauseStatement(),
								0, clippingValue);
			}

			// Type 0 selects documentDependencies; approved depending documents are blocking
			// without the approval right.
			getDependingObjects(ctx, selectApprovedDocsStatement, blocking,
					0, clip);

			// Second retrieve non approved docs.
			includeApprovedDocs = false;
			includeNonApprovedDocs = true;
			blocking = false;

			SqlSelectFormatter nonApprovedDocsformatter =
					getDocVersionsUsingDocument(ctx, includeApprovedDocs,
							includeNonApprovedDocs);
			String selectNonApprovedDocsStatement =
					nonApprovedDocsformatter.getStatement();
			if (clip) {
				selectNonApprovedDocsStatement =
						nonApprovedDocsformatter.getWithColsStatement(
								RESULTFIELDS, getDocumentsSelectFields(),
								docOrderByStatement,
								nonApprovedDocsformatter.getSubClauseStatement(),
								0, clippingValue);
			}

			getDependingObjects(ctx, selectNonApprovedDocsStatement, blocking,
					0, clip);

		} else {

			// doesn't matter if non-approved or approved -> include both as
			// non-blocking
			boolean includeApprovedDocs = true, includeNonApprovedDocs = true, blocking =
					false;

			SqlSelectFormatter dependingDocsFormatter =
					getDocVersionsUsingDocument(ctx, includeApprovedDocs,
							includeNonApprovedDocs);

			String selectDocsStatement = dependingDocsFormatter.getStatement();
			if (clip) {
				selectDocsStatement =
						dependingDocsFormatter.getWithColsStatement(
								RESULTFIELDS, getDocumentsSelectFields(),
								docOrderByStatement,
								dependingDocsFormatter.getSubClauseStatement(),
								0, clippingValue);
			}

			getDependingObjects(ctx, selectDocsStatement, blocking,
					0, clip);
		}
	}

	/**
	 * Retrieve the Id's of the project(s) in which the document of the version
	 * is involved.
	 * 
	 * @param ctx
	 *         Context of request.
	 * @throws SQLException
	 *          If something went wrong.
	 * @return Number of projects found in which the document is active.
	 */
	private int checkProject(final AppContext ctx)
			throws SQLException, Exception {

		// Retrieves the project Id's where the document is active as
		// source
		// document.
		ProjectMgrDB pmDB = new ProjectMgrDB();
		Vector<String> projectIdList = new Vector<String>();
		pmDB.loadIDsOfProjectsUsingDocument(ctx, document.getObjectID(),
				projectIdList);
		// projectID is set only for exactly one project. With none or several it keeps its
		// previous value, which is null on a fresh object.
		if (projectIdList != null && projectIdList.size() == 1) {
			projectID = projectIdList.elementAt(0); // not if more than one
													// project
		}

		// The caller compares this count with 1 to decide whether a deletion check stops early.
		return projectIdList.size();
	}

	/**
	 * 
	 * @param ctx
	 *         Context for database usage.
	 * @return true if and only if document has dependents at all.
	 * @throws Exception
	 *          Connection problem with database.
	 */
	private boolean existDependencies(final AppContext ctx) throws Exception {

		Statement s = null;
		ResultSet rs;
		String statementString = null;

		try {

			statementString = getSelectBasicStatement(ctx, null, null).getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only whether a row exists matters. Setting the field here lets hasDependencies
			// report true even when details are never loaded.
			if (rs.next()) {
				// at least one tuple found so there is a dependency.
				hasDependencies = true;
				return true;
			}
			return false;

		} catch (SQLException ex) {
			_logger.severe(
					"statement " + statementString + ". Details: " + ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			_logger.severe(
					"statement " + statementString + ". Details: " + ex.getMessage());
			throw ex;
		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (SQLException x) {
				_logger.severe(x.getMessage());
			}
		}
	}

	/**
	 * 
	 * @param type
	 *         0 = documents, 1 = projects, 2 = tasks, 3 = document
	 *         subversions.
	 * @return The object with the dependency information for a given dependency
	 *          type.
	 */
	public DocRefDependencyItems getDependencyItems(int type) {

		// Codes match the constructor arguments of the four collections. Any other code returns
		// null, which getDependingObjects would dereference.
		switch (type) {
			case 0:
				return documentDependencies;
			case 1:
				return projectDependencies;
			case 2:
				return tasksDependencies;
			case 3:
				return docSubversionDependencies;
			default:
				return null;
		}
	}

	/**
	 * Collects the dependency items of the given type.
	 * 
	 * @param ctx
	 *         Connection to database.
	 * @param selectStatement
	 *         Statement to use for retrieving the dependent objects.
	 * @param blocking
	 *         Boolean which indicates if the depending objects are blocking.
	 * @param type
	 *         The type of the objects involved in the references of the
	 *         document.
	 * @param clip
	 *         If true, the number of collected dependencies will be limited.
	 * @throws SQLException
	 */
	private void getDependingObjects(final AppContext ctx,
			final String selectStatement, final boolean blocking, int type,
			boolean clip) throws SQLException {

		ResultSet rs = null;
		Statement s = null;

		try {
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(selectStatement);

			DocRefDependencyItems objects = getDependencyItems(type);
			// Only the side matching blocking is reset, so the blocking pass and the non-blocking
			// pass for the same type do not erase each other.
			objects.resetDependencies(blocking);

			int totalItems = 0;
			int nrItems = 0;

			while (rs.next()) {

				// With clip the total comes from the query's totalItems column, which may exceed
				// the rows read. For example, 350 dependents clipped to 200 rows give a total of
				// 350.
				if (clip && totalItems == 0) { // totalItems column is same in
												// all records.
					totalItems = rs.getInt(TOTALITEMS);
					objects.setTotalNrItems(blocking, totalItems);
				}

				nrItems++;
				String objectID = rs.getString(ID_TAG);
				String objectName = rs.getString(NAME_TAG);
				String attrID = rs.getString("Attr_Id");

				// Collected across every type and every pass and never cleared, so repeated checks
				// on one object only add to the set.
				attrIDs.add(attrID); // put in a set ->unique
				// set
				if (type != 2) {
					objects.addDependencyItem(objectID, objectName, attrID,
							blocking);
				} else { // need referenced project Id in dependency objects.
					// Only task rows carry project_id; the other types' statements do not select
					// it.
					String projectID = rs.getString(PROJECTID_TAG);
					objects.addDependencyItem(objectID, objectName, attrID,
							projectID, null, blocking);
				}
			}

			// Without clip the rows read are the total. With clip and no rows returned, no total
			// is set at all.
			if (!clip) {
				objects.setTotalNrItems(blocking, nrItems);
			}
		} catch (SQLException ex) {
			_logger.severe(ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			_logger.severe(ex.getMessage());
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
				_logger.severe(x.getMessage());
			}
		}
	}

	/**
	 * 
	 * @param ctx
	 *         Connection to use.
	 * @param includeApprovedDocs
	 *         If true, the approved documents must be included.
	 * @param includeNonApprovedDocs
	 *         If true, the non-approved documents must be included.
	 * @return Formatter selecting the depending documents, or null if neither
	 *          kind is included.
	 * @throws SQLException
	 */
	private SqlSelectFormatter getDocVersionsUsingDocument(
			final AppContext ctx, final boolean includeApprovedDocs,
			final boolean includeNonApprovedDocs) throws SQLException {

		// Callers always pass at least one true, so they never receive this null.
		if (!includeApprovedDocs && !includeNonApprovedDocs) {
			return null;
		}
		// get initial select statement with join and where on base table.
		SqlSelectFormatter formatter = getSelectBasicStatement(ctx,
				"Documents.ID",
				"Documents.DocName");

		formatter.addResultField(
				"Doc_Attributes.Attr_Id");

		// join to doc attributes
		formatter.addJoin("Doc_Attributes", "Doc_Attributes",
				"Doc_Attributes.ID",
				"DocRef_Attributes.Doc_Attr_Id",
				(short) 0);

		// Exactly one filter is applied here. Both false has already returned null, and both true
		// skips filtering. Each filter adds its own Doc_Version join, so applying both would join
		// that table twice.
		if (!includeApprovedDocs || !includeNonApprovedDocs) {
			// check doc-approval status of doc version
			if (includeApprovedDocs) {
				includeOnlyApprovedDocuments(formatter);
			}
			if (includeNonApprovedDocs) {
				includeOnlyNonApprovedDocuments(formatter);
			}
		}

		// Documents is joined through Doc_Attributes.Doc_Id, so the result is the depending
		// document and not the referenced one.
		formatter.addJoin("Documents", "Documents",
				"Documents.ID",
				"Doc_Attributes.Doc_Id",
				(short) 0);

		// Collapses the versions of one depending document that reference through the same
		// attribute into one row. For example, three versions using attribute A give one row.
		formatter.addGroupByField("Documents.ID,Documents.DocName,Doc_Attributes.Attr_Id");

		return formatter;
	}

	/**
	 * 
	 * @param idColumn
	 *         Column holding the id.
	 * @param nameColumn
	 *         Column holding the name.
	 * @param attrIDColumn
	 *         Column holding the attribute id.
	 * @return String of fields to be included in the result. In respective
	 *          order: id, name, and attr_id.
	 */
	private String getSelectFields(final String idColumn,
			final String nameColumn, final String attrIDColumn) {

		// For example, the project fields give "Projects.ID AS ID ,Projects.ProjectName As name ,
		// Project_Attributes.Attr_Id as attr_id". getDependingObjects reads rows by these labels.
		return idColumn + " AS ID ," + nameColumn + " As "
				+ NAME_TAG + " , " + attrIDColumn + " as " + ATTRID_TAG;
	}

	/**
	 * 
	 * @return String with the projectspecific select fields.
	 */
	private String getProjectsSelectFields() {
		return getSelectFields("Projects.ID",
				"Projects.ProjectName",
				"Project_Attributes.Attr_Id");
	}

	/**
	 * 
	 * @return String with the documentspecific select fields.
	 */
	private String getDocumentsSelectFields() {
		return getSelectFields("Documents.ID",
				"Documents.DocName",
				"Doc_Attributes.Attr_Id");
	}

	/**
	 * 
	 * @return String with the taskspecific select fields.
	 */
	private String getTasksSelectFields() {

		String basicSelect =
				getSelectFields("PROJECT_WCTASKS.ID",
						"PROJECT_WCTASKS.Task_Name",
						"Project_WCTask_Specifications.Attr_Id");

		// Adds project_id, which getDependingObjects reads for type 2 only.
		basicSelect += ", PROJECT_WCTASKS.Project_ID as " + PROJECTID_TAG;

		return basicSelect;

	}

	/**
	 * 
	 * @param ctx
	 *         Context to use.
	 * @param filterOnActiveStatus
	 *         Indicates if only the depending projects assigned with a active
	 *         status must be considered.
	 * @param filterOnNonActiveStatus
	 *         Indicates if only the depending projects assigned with a
	 *         non-active
	 *         status must be considered.
	 * @return Formatter selecting the depending projects.
	 * @throws SQLException
	 */
	private SqlSelectFormatter getProjectsUsingDocument(final AppContext ctx,
			final boolean filterOnActiveStatus,
			final boolean filterOnNonActiveStatus) throws SQLException {

		// get initial select statement with join and where on base table.
		SqlSelectFormatter formatter = getSelectBasicStatement(ctx,
				"Projects.ID",
				"Projects.ProjectName");

		formatter.addResultField(
				"Project_Attributes.Attr_Id");

		formatter.addJoin("Project_Attributes",
				"Project_Attributes",
				"Project_Attributes.ID",
				"DocRef_Attributes.Proj_Attr_Id",
				(short) 0);

		// Added before the status filter, which needs Projects.Status_id.
		formatter.addJoin("Projects", "Projects",
				"Projects.ID",
				"Project_Attributes.Project_Id",
				(short) 0);

		if (filterOnActiveStatus) {
			filterOnProjectActiveStatus(formatter, true);
		}
		if (filterOnNonActiveStatus) {
			// Passing both flags would add both status conditions; callers pass at most one as
			// true.
			filterOnProjectActiveStatus(formatter, false);
		}
		return formatter;
	}

	/**
	 * 
	 * @param ctx
	 *         Context to use.
	 * @param filterOnActiveStatus
	 *         Indicates if only the depending projects assigned with a active
	 *         status must be considered.
	 * @param filterOnNonActiveStatus
	 *         Indicates if only the depending projects assigned with a
	 *         non-active
	 *         status must be considered.
	 * @return Formatter selecting the depending tasks.
	 * @throws SQLException
	 */
	private SqlSelectFormatter getTasksUsingDocument(final AppContext ctx,
			final boolean filterOnActiveStatus,
			final boolean filterOnNonActiveStatus) throws SQLException {

		// get initial select statement with join and where on base table.
		SqlSelectFormatter formatter = getSelectBasicStatement(ctx,
				"PROJECT_WCTASKS.ID",
				"PROJECT_WCTASKS.Task_Name");

		formatter.addResultField(
				"Project_WCTask_Specifications.Attr_Id");

		formatter.addResultField(
				"PROJECT_WCTASKS.Project_ID",
				PROJECTID_TAG);

		// join to attributes
		formatter.addJoin("Project_WCTask_Specifications",
				"Project_WCTask_Specifications",
				"Project_WCTask_Specifications.ID",
				"DocRef_Attributes.Task_Attr_Id",
				(short) 0);

		formatter.addJoin("PROJECT_WCTASKS", "PROJECT_WCTASKS",
				"PROJECT_WCTASKS.ID",
				"Project_WCTask_Specifications.Task_Id",
				(short) 0);

		// Projects is joined only when a status filter follows, because
		// filterOnProjectActiveStatus joins Project_Statuses through Projects.Status_id.
		if (filterOnActiveStatus || filterOnNonActiveStatus) {
			// join to projects on projects.ID
			formatter.addJoin("Projects", "Projects",
					"Projects.ID",
					"Project_WCTask_Specifications.Project_Id",
					(short) 0);
		}

		if (filterOnActiveStatus) {
			filterOnProjectActiveStatus(formatter, true);
		}
		if (filterOnNonActiveStatus) {
			filterOnProjectActiveStatus(formatter, false);
		}

		return formatter;
	}

	/**
	 * 
	 * @param formatter
	 *         Selection Formatter to which the filter must be an applied.
	 */
	private static void includeOnlyApprovedDocuments(
			final SqlSelectFormatter formatter) {

		// join to doc versions
		formatter.addJoin("Doc_Version", "Doc_Version",
				"Doc_Version.ID",
				"Doc_Attributes.Version_Id",
				(short) 0);

		// approved statuses
		formatter.addStringWhereField("00001_0000000003",
				"Doc_Version.App_Status_ID",
				(short) 1, (short) -1, 2,
				(short) 1);

		// The approved and non-approved conditions differ only in status value and last argument.
		// The two lists share no status value, so a version falls into at most one of them.
		formatter.addStringWhereField("00001_0000000006",
				"Doc_Version.App_Status_ID",
				(short) 1, (short) -1, 2,
				(short) 0);

		formatter.addStringWhereField("00001_0000000005",
				"Doc_Version.App_Status_ID",
				(short) 1, (short) -1, 2,
				(short) 0);

		formatter.addStringWhereField("00001_0000000007",
				"Doc_Version.App_Status_ID",
				(short) 1, (short) -1, 2,
				(short) 2);
	}

	/**
	 * 
	 * @param formatter
	 *         Formatter object on which the filter must be applied.
	 * @param activeStatus
	 *         If true, filter on projects with an active status; otherwise on
	 *         projects with a non-active status.
	 */
	private static void filterOnProjectActiveStatus(
			final SqlSelectFormatter formatter, boolean activeStatus) {

		// Relies on Projects already being joined into the formatter; both callers add that join
		// first.
		formatter.addJoin("Project_Statuses",
				"Project_Statuses",
				"Project_Statuses.ID",
				"Projects.Status_id",
				(short) 0);

		if (activeStatus) {
			formatter.addIntWhereField(1,
					"Project_Statuses.IsActiveFlag",
					(short) 1, (short) -1);
		} else {
			formatter.addIntWhereField(1,
					"Project_Statuses.IsActiveFlag",
					(short) 6, (short) -1);
		}
	}

	/**
	 * 
	 * @param formatter
	 *         Selection Formatter to which the filter must be an applied.
	 */
	private static void includeOnlyNonApprovedDocuments(
			final SqlSelectFormatter formatter) {

		// join to doc versions
		formatter.addJoin("Doc_Version", "Doc_Version",
				"Doc_Version.ID",
				"Doc_Attributes.Version_Id",
				(short) 0);

		// non approved statuses
		formatter.addStringWhereField("00001_0000000002",
				"Doc_Version.App_Status_ID",
				(short) 1, (short) -1, 2,
				(short) 1);

		formatter.addStringWhereField("00001_0000000001",
				"Doc_Version.App_Status_ID",
				(short) 1, (short) -1, 2,
				(short) 0);

		formatter.addStringWhereField("00001_0000000004",
				"Doc_Version.App_Status_ID",
				(short) 1, (short) -1, 2,
				(short) 0);

		formatter.addStringWhereField(null,
				"Doc_Version.App_Status_ID",
				(short) 1, (short) -1, 2,
				(short) 2);

	}

	/**
	 * 
	 * @param ctx
	 *         Context to determine deleted flag value.
	 * @param idColName
	 *         Id Column of base table.
	 * @param nameColName
	 *         Name Column of base table.
	 * @return Formatter with the maximum amount of provided data at that moment.
	 * @throws SQLException
	 * 
	 */
	private SqlSelectFormatter getSelectBasicStatement(final AppContext ctx,
			final String idColName, final String nameColName)
			throws SQLException {

		// Doc_Version is joined under this alias because includeOnlyApprovedDocuments and
		// includeOnlyNonApprovedDocuments join Doc_Version again under its own name. The alias
		// keeps the referenced version apart from the depending version.
		final String DOCVERSIONREFERENCE_TABLENAME = "REF_DOCVERSION";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// Starts from an empty formatter so no clause from an earlier use of the context's
		// formatter ends up in this query.
		formatter.clear();
		formatter.setView("DocRef_Attributes");
		formatter.addResultField(idColName, ID_TAG);

		if (null != nameColName) {
			formatter.addResultField(nameColName, NAME_TAG);
		}

		// join to base table of doc reference dependency
		formatter.addJoin("Doc_Version",
				DOCVERSIONREFERENCE_TABLENAME,
				DOCVERSIONREFERENCE_TABLENAME + ".ID",
				"DocRef_Version_Id",
				(short) 0);

		// referenced doc version must point/belong to our
		// document for which the references should be
		// determined.
		formatter.addIdWhereField(document.getObjectID(),
				DOCVERSIONREFERENCE_TABLENAME + ".Doc_Id",
				(short) 1);

		// Deleted reference attributes never count as dependencies in any query built on this
		// statement.
		formatter.addBooleanWhereField(false, "DocRef_Attributes.Deleted");

		return formatter;
	}

	/**
	 * Checks whether a doc version is involved in a doc ref.
	 * 
	 * @param ctx
	 *         context
	 * @param docVersionID
	 *         Id of doc version.
	 * @return true if a non-deleted doc reference attribute refers to the doc
	 *          version.
	 * @throws SQLException
	 */
	public static boolean existDocVersionDependencies(
			final AppContext ctx, String docVersionID) throws SQLException {

		ResultSet rs = null;
		Statement s = null;

		try {
			// query the doc reference attributes table directly

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("DocRef_Attributes");
			// Matches on the version id only, unlike the per-document queries in this class.
			formatter.addIdWhereField(docVersionID,
					"DocRef_Attributes.DocRef_Version_Id",
					(short) 1);

			// Only non-deleted reference attributes count.
			formatter.addBooleanWhereField(false, "Deleted");

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(formatter.getStatement());

			if (rs.next()) {
				return true;
			} else {
				return false;
			}

		} catch (SQLException ex) {
			_logger.severe(ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			_logger.severe(ex.getMessage());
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
				_logger.severe(x.getMessage());
			}

		}
	}

	/**
	 * 
	 * @return The SDK XML representation of the Document Reference
	 *          Dependencies.
	 */
	public String writeToSDKXML() {
		StringBuffer retValueXML = new StringBuffer();

		retValueXML.append(Xml.getBeginTag(DocRefDependency.DOCREFDEP));
		retValueXML.append(Xml.getBeginTag(SRCDOCID_TAG));

		retValueXML.append(Xml.getFieldXml(NAME_TAG, document.getName()));

		// only include project if there is one dependency project.
		if (IdGenerator.isIDFormat(projectID)) {
			retValueXML.append(Xml.getFieldXml(PROJECTID_TAG, projectID));
		}

		// The SDK form writes the document id as document_id, whereas writeToXML uses ID_TAG.
		retValueXML.append(
				Xml.getFieldXml("document_id",
						document.getObjectID()));
		retValueXML.append(Xml.getEndTag(SRCDOCID_TAG));

		// SDK output omits docSubversionDependencies and the blocking flags, unlike writeToXML.
		retValueXML.append(documentDependencies.writeToSDKXML());
		retValueXML.append(projectDependencies.writeToSDKXML());
		retValueXML.append(tasksDependencies.writeToSDKXML());

		retValueXML.append(Xml.getEndTag(DocRefDependency.DOCREFDEP));

		return retValueXML.toString();
	}

	/**
	 * 
	 * @param approvalDocIDs
	 *         List of documents that are involved in an approval action.
	 * @param lockedDocIDs
	 *         List of documents that are locked.
	 * 
	 * @return The XML representation of the Document Reference Dependencies.
	 */
	public String writeToXML(Vector<String> approvalDocIDs,
			Vector<String> lockedDocIDs) {

		// A null list counts as not containing the document.
		boolean lockedDoc =
				(lockedDocIDs != null) ? lockedDocIDs.contains(
						document.getObjectID()) : false;
		boolean approvalDoc =
				(approvalDocIDs != null) ? approvalDocIDs.contains(
						document.getObjectID()) : false;

		StringBuffer retValueXML = new StringBuffer();
		retValueXML.append(Xml.getBeginTag(DocRefDependency.DOCREFDEP));
		retValueXML.append(Xml.getBeginTag(SRCDOCID_TAG));

		retValueXML.append(Xml.getFieldXml(NAME_TAG, document.getName()));

		// only include project if there is one dependency project.
		if (IdGenerator.isIDFormat(projectID)) {
			retValueXML.append(Xml.getFieldXml(PROJECTID_TAG, projectID));
		}

		retValueXML.append(Xml.getFieldXml(ID_TAG, document.getObjectID()));

		// include flags that indicate what action caused the blocking
		// behavior.
		if (documentDependencies.hasDependencies(true)
				|| projectDependencies.hasDependencies(true)
				|| docSubversionDependencies.hasDependencies(true)
				|| tasksDependencies.hasDependencies(true) || lockedDoc
				|| approvalDoc) {
			// A locked document or one in an approval action is flagged blocking even without any
			// blocking dependency.
			retValueXML.append(Xml.getEnclosedTagElemXml("blocking"));
		}

		if (documentDependencies.hasDependencies(false)
				|| projectDependencies.hasDependencies(false)
				|| docSubversionDependencies.hasDependencies(false)
				|| tasksDependencies.hasDependencies(false)) {
			retValueXML.append(Xml.getEnclosedTagElemXml("non_blocking"));
		}

		retValueXML.append(Xml.getEndTag(SRCDOCID_TAG));

		// These flags are written after the source document element is closed, next to the
		// dependency lists.
		if (lockedDoc) {
			retValueXML.append(Xml.getEnclosedTagElemXml("locked"));
		}
		if (approvalDoc) {
			retValueXML.append(Xml.getEnclosedTagElemXml("approval_action"));
		}

		retValueXML.append(documentDependencies.writeToXML());
		retValueXML.append(projectDependencies.writeToXML());
		retValueXML.append(tasksDependencies.writeToXML());
		retValueXML.append(docSubversionDependencies.writeToXML());

		retValueXML.append(Xml.getEndTag(DocRefDependency.DOCREFDEP));

		return retValueXML.toString();
	}

	/**
	 * Get the doc ref attributes Id's involved in the dependencies.
	 * 
	 * @return The doc ref attribute ID's.
	 */
	public HashSet<String> getAttrIDs() {
		// Returns the field itself, so a caller's changes show up in this object.
		return attrIDs;
	}

}
