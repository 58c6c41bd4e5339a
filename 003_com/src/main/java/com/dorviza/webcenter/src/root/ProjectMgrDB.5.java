package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectMgrDB extends BaseMgr {

    private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

    ProjectDB projectDB = new ProjectDB();
	
	///////////////////////////////////////////////////////////////////////////////
	// Load Utils

	/**
	 * Loads the projects that use a given document version.
	 * Only projects or only templates are returned, depending on applyNoTemplatesFlag.
	 */
    public boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList, boolean applyNoTemplatesFlag ) throws SQLException,Exception {
        return loadProjectsUsingDocVersion(ctx, docVersionId, projectList, false, applyNoTemplatesFlag);
    }

	/**
	 * Loads all projects and templates that use a given document version.
	 */
    public boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList ) throws SQLException {
        // Passing true for both kinds makes the last flag irrelevant.
        return loadProjectsUsingDocVersion(ctx, docVersionId, projectList, true, true);
    }

    private boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList, boolean includeProjectsAndTemplates, boolean applyNoTemplatesFlag ) throws SQLException {
        String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("ProjectDocProjectQ");
			formatter.addIdWhereField(docVersionId, "pd_Version_Id", (short) 1);

			// When both kinds are requested, no template filter is added and applyNoTemplatesFlag
			// is ignored. Otherwise, true keeps only non-templates and false keeps only templates.
			if ( !includeProjectsAndTemplates ) {
				if ( applyNoTemplatesFlag ) {
					formatter.addBooleanWhereField(false,"P_IsTemplate");
				} else {
					formatter.addBooleanWhereField(true,"P_IsTemplate");
				}
			}

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

            ProjectDB pdb = new ProjectDB();
            Project project = null;
			
			// The list is cleared before filling. If the query fails part way through, it may hold
			// only some of the rows.
			projectList.clear();
			
			while ( rs.next() ) {

				project = new Project();

				pdb.loadDataFromView(rs, project);

				project.successfulUpdate();

				projectList.add(project);
			}
			
			// Returns true even when no project matched, unlike loadTotalDocsInFolders.
			retval = true;
		}
		catch ( SQLException ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocVersion", statementString, ex);
			throw ex;
		}
		catch ( RuntimeException ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocVersion", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}

				if ( s != null ) {
					s.close();
				}
			}
			catch (SQLException ex1) {
			}
		}

		return retval;
	}

    /**
     * Links a document version into a project and returns the linked ids. With no existing link
     * for this document, a new record is inserted. With a deleted link, that record is revived.
     * With a live link, a NameConflictException is thrown. Both the document and the version must
     * exist first.
     */
    public DocVersionPair linkDocToProject(AppContext ctx, String projectId, String folderId, String docId, String versionId) throws SQLException, ObjectDoesNotExistException, NameConflictException, Exception {
        DocVersionPair dvp = new DocVersionPair();
        ProjectDocDB pddb = new ProjectDocDB();
        ProjectDoc pd = new ProjectDoc();
        DocumentDB docDB = new DocumentDB();
        Document doc = new Document();
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();

        docDB.load(ctx, docId, doc);
        if (!doc.isLoaded())
            throw new ObjectDoesNotExistException("document being loaded does not exist");

        docVersionDB.load(ctx, versionId, docVersion);
        if (!docVersion.isLoaded())
            throw new ObjectDoesNotExistException("document version being loaded does not exist");

        pddb.load(ctx, projectId, docId, pd);

        if ( !pd.isLoaded() ) {

            // pd was not found by document id, so a hit by name here is a different document with
            // the same name in this project.
            pddb.loadByProjectIdAndName(ctx, projectId, doc.getName(), pd);
            if (pd.isLoaded()) {
                StringBuffer msg = new StringBuffer();
                msg.append("A document with name - ")
                        .append(doc.getName())
                        .append(" - already exists in project.");
                throw new NameConflictException(msg.toString());
            }
            // Resets pd after the lookup by name, so the insert starts from an empty record rather
            // than whatever that lookup left in it.
            pd.clear();

            pd.setDocumentID(docId);
            pd.setVersionID(versionId);
            pd.setFolderID(folderId);
            pd.setProjectID(projectId);

            // The new record id comes from the site-scoped generator and is separate from the
            // document id.
            String id = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
            pddb.insert(ctx, id, pd);
            dvp.setDocID(docId);
            dvp.setVersionID(versionId);

        } else if (pd.isLoaded() && pd.isDeleted()) {
            ProjectDoc otherPD = new ProjectDoc();
            // A separate object is used here so pd keeps the deleted record that is about to be
            // revived.
            pddb.loadByProjectIdAndName(ctx, projectId, doc.getName(), otherPD);
            if (otherPD.isLoaded()) {
                StringBuilder msg = new StringBuilder();
                msg.append("A document with name - ")
                        .append(doc.getName())
                        .append(" - already exists in project.");
                throw new NameConflictException(msg.toString());
            }
            // The existing record is reused: it is undeleted and moved to the requested folder and
            // version rather than inserted again.
            pd.setDeleted(false);
            pd.setFolderID(folderId);
            pd.setVersionID(versionId);
            pddb.update(ctx, pd);
            dvp.setDocID(pd.getDocumentID());
            dvp.setVersionID(pd.getVersionID());

        } else if ((pd.isLoaded()) || (!pd.isDeleted())) {
            StringBuffer msg = new StringBuffer();
            msg.append("A document with name - ")
                    .append(doc.getName())
                    .append(" - already exists in project.");
            throw new NameConflictException(msg.toString());
        }

        return dvp;
    }

    /**
	 *	points the project doc record at a different version, updating any affected project wc tasks
	 */
    public void updateProjectDocToVersion( AppContext ctx, String projectId, String documentID, String oldVersionID, String versionID ) throws SQLException ,Exception {

        ProjectDocDB pddb = new ProjectDocDB();
        ProjectDoc pd = new ProjectDoc();

        pddb.load(ctx, projectId, documentID, pd);

        if (pd.isLoaded()) {

            pd.setVersionID(versionID);

            pddb.update(ctx, pd);
        }

        // Runs even when no project doc record was found, so tasks still move from oldVersionID to
        // versionID.
        updateProjectWcTaskToVersion(ctx, projectId, documentID, oldVersionID, versionID);

    }

    /**
	 *	update the project wc task doc to a different version
	 */
	protected void updateProjectWcTaskToVersion( AppContext ctx, String projectId, String documentID, String oldVersionID, String versionID ) throws SQLException , Exception {
		Vector<ProjectWcTaskView> taskViewList = new Vector<ProjectWcTaskView>();
        ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
        Criteria criteria = new Criteria();
        Vector<Criteria> filterList = new Vector<Criteria>();
		// The filter keeps only tasks that reference oldVersionID.
		criteria.setCategory(27);
		criteria.setField(7);
		criteria.setFromValue(oldVersionID);
		filterList.addElement(criteria);
        taskMgrDB.loadProjectWcTasksWithDocuments(ctx,projectId,taskViewList, filterList, null);

        ProjectWcTaskView curTaskView = null;
		String curTaskID = null;
		Vector<DocVersionPairView> curDocList = null;
		
		if ( taskViewList == null || taskViewList.size() == 0 )
			return;

		for ( int i=0; i<taskViewList.size(); i++) {
			
			// load up the doc list
			curTaskView = (ProjectWcTaskView)taskViewList.get(i);
			curTaskID = curTaskView.getObjectID();
			curDocList = curTaskView.getDocList();
			
			// Tasks without documents are left untouched.
			if (curDocList == null || curDocList.size() == 0)
				continue;
				
			// update the doc on this task
			taskMgrDB.updateProjectWcTaskDocToVersion(ctx,projectId,curTaskID, oldVersionID, versionID);
		}


	}
	
	/**
	 * Updates ProjectDoc records to latest version based on a linked ProjectId and documentId
	 */
    public Vector<UpdateResult> updateProjectDocsToLatest(AppContext ctx, String projectId, Vector<String> documentIDList) throws SQLException , Exception {

        ProjectDocMgrDB pdmDB = null;
        ProjectDB pDB = null;
        ProjectDoc pd = null;
        Vector<ProjectDoc> pdList = new Vector<ProjectDoc>(5, 5);

        DocumentDB docDB = null;
        DocVersionDB dvDB = null;
        DocVersion dv = null;

        Vector<String> idList = documentIDList;
        Vector<UpdateResult> resultsList = new Vector<UpdateResult>(5, 5);

        // A null or empty list means every document in the project.
        if (null == documentIDList || 0 == documentIDList.size()) {
            idList = new Vector<String>(5, 5);
            pDB = new ProjectDB();
            pDB.loadDocumentIds(ctx, projectId, idList);
        }

        pdmDB = new ProjectDocMgrDB();
        dvDB = new DocVersionDB();
        pdmDB.loadProjDocGivenProjIdDocId(ctx, projectId, idList, pdList);

        dv = new DocVersion();
        docDB = new DocumentDB();

        for (int i = 0; i < pdList.size(); i++) {
            UpdateResult ur = new UpdateResult();

            pd = (ProjectDoc) pdList.elementAt(i);
            // Captured before the update so the result and the task update can still refer to the
            // version being replaced.
            String oldVersionID = pd.getVersionID();

            // dv is reused across iterations and cleared before each load, so isLoaded and the
            // counters never carry over from the previous document.
            dv.clear();
            dvDB.load(ctx, pd.getVersionID(), dv);

            ur.setProjectId(projectId);
            ur.setDocId(pd.getDocumentID());
            ur.setFromVersionId(oldVersionID);
            ur.setFromIndex(dv.getVersionCounter());

            dv.clear();
            docDB.loadLatestVersion(ctx, pd.getDocumentID(), dv);

            // A document with no latest version is skipped and produces no result entry.
            if (dv.isLoaded()) {
                updateProjectDocToVersion(ctx, projectId, pd.getDocumentID(), oldVersionID, dv.getObjectID());

                ur.setToVersionId(dv.getObjectID());
                ur.setToIndex(dv.getVersionCounter());

                // Only documents whose version really changed are reported; ids are compared
                // ignoring case. The update above runs even when the version is already the
                // latest.
                if (0 != ur.getFromVersionId().compareToIgnoreCase(ur.getToVersionId()))
                    resultsList.addElement(ur);
            }
        }

        return resultsList;
    }
	
	public boolean loadProjectsWithIds( AppContext ctx, Vector<String> projectIdList, Vector<Project> projectList ) throws SQLException, Exception {
        String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			
			formatter.clear();
			formatter.setView("Projects");
			// Distinct rows only, and deleted projects are excluded.
			formatter.setDistinct(true);
			formatter.addIdSetWhereField(projectIdList,"ID");
			formatter.addBooleanWhereField(false,"Deleted");
		
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);
			ProjectDB pdb = new ProjectDB();

			Project project = null;
			// Existing contents of projectList are discarded before loading.
			projectList.removeAllElements();
			
			while( rs.next() ) {
				project = new Project();
				pdb.loadData(rs, project);
				project.successfulUpdate();
				projectList.addElement(project);
			}
			
			retval = true;
		}
		catch ( SQLException ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectsFromWithIds", statementString, ex);
			throw ex;
		}
		catch ( Exception ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectsFromWithIds", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				
				if ( s != null) {
					s.close();
				} 
			}
			catch (SQLException ex1) {
			}
		}

		return retval;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//  create thumbnail - does a dynamic render & recreates thumbnail
	//

    public void recreateThumbnail(AppContext ctx, String projectId, String docId, String docVersionId) throws Exception, SQLException {

        DocumentDB docDB = new DocumentDB();
        DocVersionDB dvDB = new DocVersionDB();
        Document doc = new Document();
        DocVersion dv = new DocVersion();

        docDB.load(ctx, docId, doc);
        if (!doc.isLoaded())
            throw new ObjectDoesNotExistException("the specified document is cannot be found in the database");

        dvDB.load(ctx, docVersionId, dv);
        if (!dv.isLoaded())
            throw new ObjectDoesNotExistException("the specified version is cannot be found in the database");

        DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(dv.getDocTypeID());

        // Document types without a plugin are skipped silently, with no exception.
        if ( null == plugin )
            return;

        // thumbnails are only regenerated for these plugins
        if (!plugin.getPluginName().equalsIgnoreCase("ArtiosCAD ARD plugin") &&
                !plugin.getPluginName().equalsIgnoreCase("ArtiosCAD A3D plugin") &&
                !plugin.getPluginName().equalsIgnoreCase("ArtiosCAD MFG plugin") &&
                !plugin.getPluginName().equalsIgnoreCase("Text Content plugin"))
            return;

        try {
            String workingProjectId = projectId;

            // A project id that is null or not 16 characters long is replaced by the project of
            // the first record linking this document. It stays unchanged when there is no such
            // record.
            if (null == projectId || (16 != projectId.length())) {
                ProjectDocMgrDB pdmdb = new ProjectDocMgrDB();
                Vector<ProjectDoc> projectDocList = new Vector<ProjectDoc>(5, 5);
                pdmdb.loadByDocumentId(ctx, doc.getObjectID(), projectDocList);

                if (projectDocList.size() > 0)
                    workingProjectId = ((ProjectDoc) projectDocList.elementAt(0)).getProjectID();
            }

            PerspectiveFileGenerator perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, dv, workingProjectId);

            Optional<RemoteFile> thumbnailFile = perspFileGen.generateThumbnail(true);

            perspFileGen.cleanWorkingEnv();

            // The document is reloaded only when a thumbnail was produced. Its fresh modification
            // timestamp is then stamped on the version, the project and the project doc record.
            if (thumbnailFile.isPresent() && docDB.load(ctx, doc.getObjectID(), doc)) {
                dvDB.updateRecordTimestamp(ctx, "Doc_Version", docVersionId, doc.getModTimeStamp());

                ProjectDB projectDB = new ProjectDB();
                // This uses the caller's projectId, not workingProjectId.
                projectDB.updateRecordTimestamp(ctx, projectId, doc.getModTimeStamp());

                ProjectDocDB projectDocDB = new ProjectDocDB();
                ProjectDoc projectDoc = new ProjectDoc();
                projectDocDB.loadByProjectIdAndVersionId(ctx, projectId, docVersionId, projectDoc);
                if (projectDoc != null) {
                    projectDocDB.updateRecordTimestamp(ctx, "Project_Docs", projectDoc.getObjectID(), doc.getModTimeStamp());
                }
            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, ex.getMessage());
            throw ex;

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, ex.getMessage());
            throw ex;
        }
    }

    ///////////////
	// CLEANUP
	//////////////
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException , Exception {

        // Each step re-reads the running flag, so clearing it stops the sequence before the next
        // step. Each step also receives the flag itself. Relations and discussion threads are
        // cleaned before the Projects table.
        if (running.get()) {
            // clean up the project relationships first
            ProjectRelationMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            // clean up the discussion threads within a project 
            DiscussionThreadMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            // clean up the report output setups
            //full table cleanup
            cleanup(ctx, age, running, "WC_Reports_Output_Setup", new WcReportOutputSetupDB());
        }

        if (running.get()) {
            // clean up the projects
            //full table cleanup
            cleanup(ctx, age, running, "Projects", new ProjectDB());
        }

        if (running.get()) {
            ProjectTaskUserPermissionMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectTaskGroupPermissionMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectUserPermissionMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectGroupPermissionMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectUserMemberMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectGroupMemberMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectCharacteristicMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectAttributeMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            // clean up any thread messages
            ProjectThreadMessageMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            // clean up any threads
            ProjectThreadMgrDB.cleanup(ctx, age, running);
        }
    }

    public void fileCleanup(AppContext ctx, AtomicBoolean running) throws SQLException ,  IOException {
        // no file level clean-up for projects
    }
	
	/**
	 * Loads the total number of documents in each folder of the project
	 */
	public boolean loadTotalDocsInFolders(AppContext ctx, Vector<Folder> list, String projectID) throws SQLException, Exception {
        String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Project_Docs");
			formatter.addResultField("Project_Id");
			formatter.addResultField("Folder_Id");
            formatter.addResultField("Version_Id", (short) 9);
			formatter.addBooleanWhereField(false,"Deleted");
            formatter.addStringWhereField(projectID, "Project_Id", (short) 1, (short) -1);
			
			statementString = formatter.getStatement();
            // Grouping and ordering are appended as raw SQL after the formatter output. This
            // yields one row per project and folder, sorted by project id and then folder id.
            statementString = statementString + " GROUP BY project_id, folder_id ORDER BY 1,2";
			
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);
			
			Folder folder = null;
			
			while ( rs.next() ) {

				folder = new Folder();
	
				String projectIDVal = JdbcUtility.getString(rs,1);
				String folderIDVal = JdbcUtility.getString(rs,2);
                // A folder id that is null in the table is stored as a string holding two single
                // quotes, so every Folder gets a non-null id.
                if ( folderIDVal == null )
                    folderIDVal = "''";

				int totalDocs = JdbcUtility.getInt(rs, 3);

				folder.setObjectID(folderIDVal);
				folder.setProjectID(projectIDVal);
				folder.setTotalDocs(totalDocs);
		
				list.addElement(folder);
			}

			// The list is not cleared first, so rows are appended to what the caller passed in.
			// The method returns true only if the list ends up non-empty.
			if ( list.size() > 0 ) {
				retval = true;
			}
		}
		catch ( SQLException ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInFolders", statementString, ex);
			throw ex;
		}
		catch ( Exception ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInFolders", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				
				if ( s != null) {
					s.close();
				}
			}
			catch (SQLException ex1) {
			}
		}

		return retval;
	}

    /**
     * Filter project_docs by specific folder Ids and get documents total for these folders.
     *
     * @param ctx application context
     * @param list folders collection
     * @param projectID project Id
     * @throws SQLException
     */
    public void loadTotalDocsInSpecificFolders(AppContext ctx, Collection<Folder> list, String projectID) throws SQLException {
        String statementString = "";

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

        formatter.clear();
        formatter.setView("Project_Docs");
        formatter.addResultField("Folder_Id");
        formatter.addResultField("Version_Id", (short) 9);
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addStringWhereField(projectID, "Project_Id", (short) 1, (short) -1);
        // Restricts the query to the ids of the passed folders, so only those folders can receive
        // a total.
        formatter.addIdSetWhereField(BaseObject.getIDsSet(list), "Folder_Id");
        formatter.addGroupByField("Folder_Id");
        statementString = formatter.getStatement();

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString)) {

            Optional<Folder> folder = null;
            while (rs.next()) {
                String folderIDVal = JdbcUtility.getString(rs, 1);
                // This is a linear search over the folders for every row. The cost grows as rows
                // times folders.
                folder = list.stream()
                        .filter(f -> f.getObjectID().equalsIgnoreCase(folderIDVal))
                        .findFirst();

                if ( folder.isPresent() ) {
                    int totalDocs = JdbcUtility.getInt(rs, 2);
                    folder.get().setTotalDocs(totalDocs);
                }
            }

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInSpecificFolders", statementString, ex);
            throw ex;
        }
    }


	/**
	 * Returns the total number of projects matching the filter
	 */
	public static long getTotal( AppContext ctx, Vector<Criteria> filterList, boolean isTemplate ) throws SQLException, Exception {
        String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalDocs = 0;

		try {
			statementString = buildTotalProjects(ctx,filterList,isTemplate);
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			// Returns 0 when the query yields no row. The count is read as an int and widened to
			// long.
			if ( rs.next() ) {
				totalDocs = JdbcUtility.getInt(rs, 1);
			}
		}
		catch ( SQLException ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListView", statementString, ex);
			throw ex;
		}
		catch ( Exception ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListView", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}

				if ( s != null) {
					s.close();
				}
			}
			catch (SQLException ex1){
			}
		}	

		return totalDocs;
	}

}
