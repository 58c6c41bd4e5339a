package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectRelationMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.search.CrawlPriority;
import com.dorviza.webcenter.src.search.IndexModifierAPI;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean that turns project, document, task and discussion changes into search index
 * requests. Every write goes through modifyIndex, which only queues work, so the try/catch blocks
 * in the public methods see lookup failures but never indexing failures.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class IndexModifierBean extends AbstractCrawlConfigListener implements IndexModifierAPI {

	private static final Logger log = LogMgr.getLogger(IndexModifierBean.class);
	
	/**
	 * Performs project and folder status check on the parameterized project doc.
	 * If testProject and testFolder arguments are set to false the function
	 * always returns false (doc is invalid).
	 * 
	 * @param ctx
	 * @param projectDoc Document to be checked
	 * @param testProject true: tests if the project is valid
	 * @param testFolder  true: tests if the folder is valid
	 * @return
	 * @throws Exception 
	 */
	public static boolean isProjectDocValid(AppContext ctx, ProjectDoc projectDoc, boolean testProject, boolean testFolder) throws Exception
	{
		// The result starts false, so with both test flags false nothing below runs and the doc
		// counts as invalid.
		boolean isValid = false;
		try
		{
			if (testProject)
			{
				// A project that fails to load, is deleted or is a template makes the doc invalid,
				// and the folder test is then skipped.
				String lProjectId = projectDoc.getProjectID();
				
				ProjectDB lProjectDB = new ProjectDB();
				Project lProject = new Project();
				if(lProjectDB.load(ctx,lProjectId,lProject))
				{
					if (lProject.isLoaded() && !lProject.isDeleted() && !lProject.isTemplate())
					{
						isValid = true;
					}
					else
					{
						testFolder = false;
					}
				}
				else
				{
					testFolder = false;
				}
			}
			// When it runs, the folder test overrides the project result. A deleted folder gives
			// false even in a valid project.
			if (testFolder)
			{
				String lFolderId = projectDoc.getFolderID();
				
				FolderDB lFolderDB = new FolderDB();
				Folder lFolder = new Folder();
				// A missing folder id, or a folder that cannot be loaded, counts as valid: the doc
				// is treated as lying outside any folder.
				if(lFolderId!=null && lFolderId.length()>0 && lFolderDB.load(ctx,lFolderId,lFolder))
				{
					if (lFolder.isLoaded() && !lFolder.isDeleted())
					{
						isValid = true;
					}
					else
					{
						isValid = false;
					}
				}
				else
				{
					isValid = true;
				}
			}
			return isValid;
		}
		catch(Exception e)
		{
			log.logp(Level.SEVERE, "IndexModifier", "isProjectDocDeleted", "", e);
			throw e;
		}
		
	}
	
	/**
	 * Tests if the project is loaded and valid (not marked as deleted or
	 * as template).
	 * 
	 * @param ctx
	 * @param projectId
	 * @return
	 * @throws Exception 
	 */
	public static boolean isProjectValid(AppContext ctx, String projectId) throws Exception
	{
		boolean isValid = false;
		try
		{
			ProjectDB lProjectDB = new ProjectDB();
			Project lProject = new Project();
			if(lProjectDB.load(ctx,projectId,lProject))
			{
				// A project that loads but is deleted or a template leaves isValid false.
				if (lProject.isLoaded() && !lProject.isDeleted() && !lProject.isTemplate())
				{
					isValid = true;
				}
			}
			else
			{
				isValid = false;
			}
			return isValid;
		}
		catch(Exception e)
		{
			log.logp(Level.SEVERE, "IndexModifier", "isProjectValid", "", e);
			throw e;
		}
		
	}
	
	/**
	 * Collects the doc version ids (including older revisions) of the given
	 * project docs, grouped by doc type.
	 * 
	 * @param ctx
	 * @param projectDocList
	 * @return
	 * @throws Exception
	 */
	public Map<String, Vector<String>> getUpdateInfoForProjectDocs(AppContext ctx, Vector<ProjectDoc> projectDocList) throws Exception
	{
		DocVersionDB lDocVerDB = new DocVersionDB();
		Map<String, Vector<String> > docVersionIdsPerIndex= new HashMap<String, Vector<String>>();
		Map<String, Vector<String> > allDocVersionIdsPerIndex= new HashMap<String, Vector<String>>();
		//split DocVersionIds per DocType for indexing
		for(ProjectDoc projdoc : projectDocList)
		{
			DocVersion lDocVer = new DocVersion();
			// Versions that do not load are silently dropped. Ids are not de-duplicated within a
			// doc type.
			lDocVerDB.load(ctx,projdoc.getVersionID(),lDocVer);
			if(lDocVer.isLoaded())
			{
				String docTypeId = lDocVer.getDocTypeID();
				if(!docVersionIdsPerIndex.containsKey(docTypeId))
				{
					docVersionIdsPerIndex.put(docTypeId, new Vector<String>());
				}
				docVersionIdsPerIndex.get(docTypeId).add(projdoc.getVersionID());
			}
		}
		// Revision expansion is done per doc type, so one doc type's ids are never mixed into
		// another's list.
		for(Map.Entry<String, Vector<String>> docTypeEntry : docVersionIdsPerIndex.entrySet())
		{
			allDocVersionIdsPerIndex.put(docTypeEntry.getKey(), getDocVersionListWithRevisions(ctx, docTypeEntry.getValue()));
		}
		return allDocVersionIdsPerIndex;
	}

	/**
	 * Same as getUpdateInfoForProjectDocs() for a single project doc.
	 * 
	 * @param ctx
	 * @param projectDoc
	 * @return
	 * @throws Exception
	 */
	public Map<String, Vector<String>> getUpdateInfoForProjectDoc(AppContext ctx, ProjectDoc projectDoc) throws Exception
	{
		Vector<ProjectDoc> projectDocList=new Vector<ProjectDoc>();
		projectDocList.add(projectDoc);
		return getUpdateInfoForProjectDocs(ctx, projectDocList);
	}		
	
	/**
	 * Deletes project and its docs from search index. 
	 * 
	 * @param ctx
	 * @param projectId
	 * @param docVersionsOfDeletedProjDocs docVersion ids of project documents (to delete)
	 * @throws Exception
	 */
	public void deleteProject(AppContext ctx, String projectId, Map<String, Vector<String>> docVersionsOfDeletedProjDocs) throws Exception {
		try {
			// The project entry is queued before its docs. Both go to the asynchronous queue, so
			// the order in which they are processed is not checked here.
			modifyIndex("00000_0000000001", projectId, 4);
			// A null map is accepted and skips the doc step.
			deleteProjectDocs(ctx, docVersionsOfDeletedProjDocs);
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "deleteProject", "", e);
			throw e;
		}
	}
	
	/**
	 * Deletes projects and their docs from search index. 
	 * 
	 * @param ctx
	 * @param projectIds
	 * @param docVersionsOfDeletedProjDocs docVersion ids of project documents (to delete)
	 * @throws Exception
	 */
	public void deleteProjects(AppContext ctx, Vector<String> projectIds, Map<String, Vector<String>> docVersionsOfDeletedProjDocs) throws Exception {
		try {
			modifyIndex("00000_0000000001", projectIds, 4);
			deleteProjectDocs(ctx, docVersionsOfDeletedProjDocs);
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "deleteProjects", "", e);
			throw e;
		}
	}
		
	/**
	 * Updates a project in the search index. 
	 * Doesn't check validity of project (to be updated).
	 * 
	 * @param ctx
	 * @param projectId
	 * @param updateProjDocs
	 * @param updateProjTasks
	 * @param testValid 
	 * @throws Exception
	 */
	@Deprecated
	public void updateProject(AppContext ctx, String projectId, boolean updateProjDocs, boolean updateProjTasks, boolean testValid) throws Exception {
		// The context argument is not used.
		updateProject(projectId, updateProjDocs, updateProjTasks, testValid);
	}

	/**
	 * Updates a project in the search index. Doesn't check validity of 
	 * project (to be updated).
	 * 
	 * @param projectId
	 * @param updateProjDocs
	 * @param updateProjTasks
	 * @param testValid 
	 * @throws Exception
	 */
	@Deprecated
	public void updateProject(String projectId, boolean updateProjDocs, boolean updateProjTasks, boolean testValid) throws Exception {
		// testValid is ignored, and doc and task updates are merged into one flag.
		updateProject(projectId, updateProjDocs || updateProjTasks);
	}
	
	/**
	 * Updates a project in the search index. If its docs or tasks are to be 
	 * updated too, the update is queued for the asynchronous project updater.
	 * Doesn't check validity of project (to be updated).
	 * 
	 * @param projectId
	 * @param alsoUpdateDocsOrTask
	 * @throws InterruptedException
	 */
	public void updateProject(String projectId, boolean alsoUpdateDocsOrTask) throws InterruptedException
	{
		if(alsoUpdateDocsOrTask)
		{
			// Queueing is tried up to 10 times in a row with no pause. If every try fails, the
			// failure is only logged and the caller gets no exception.
			for(int i=0; i<10; i++)
			{
				if(ThreadedProjectUpdater.getOneStarted().updateProject(projectId))
				{
					return;
				}
			}
			log.severe("Failed to queue for async project update");
		}
		else
		{
			// This direct index call is made only when docs and tasks are not included.
			modifyIndex("00000_0000000001", projectId, 2);
		}
	}

	/**
	 * Updates a project in the search index. 
	 * Doesn't check validity of project (to be updated).
	 * 
	 * @param ctx
	 * @param projectId
	 * @param updateProjDocs
	 * @param testValid 
	 * @throws Exception
	 */
	public void updateProject(AppContext ctx, String projectId, boolean updateProjDocs, boolean testValid) throws Exception {
		// Task updates are always off on this path.
		updateProject(ctx, projectId, updateProjDocs, false, testValid);
	}
	
	/**
	 * Add project to search index and add/update the docs it contains.
	 * 
	 * @param ctx
	 * @param projectId
	 * @param bContainsProjDocs set to <code>false</code> if it is safe to assert that the project doesn't contain any documents
	 * @throws Exception
	 */
	public void addProject(AppContext ctx, String projectId, boolean bContainsProjDocs) throws Exception {
		try {
			modifyIndex("00000_0000000001", projectId, 1);
			// Passing false skips the project-doc query, so docs that do exist would be left out
			// of the index.
			if (bContainsProjDocs) {
				updateProjectDocsByProject(ctx, projectId, 1);
			}
			// All discussion threads of the project are queued, not only those attached to docs.
			updateAllDiscussionsInProject(ctx, projectId, false);
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "addProject", "", e);
			throw e;
		}
			
	}

	/**
	 * Applies the given index action to the doc version and its older revisions.
	 * 
	 * @param ctx
	 * @param docTypeId
	 * @param docVersionId
	 * @param indexAction
	 */
	public void updateDocVersionByIDAndDocumentType(AppContext ctx, String docTypeId, String docVersionId, int indexAction) {
		try {
			// docTypeId is not used, and the version is not loaded first. Only RuntimeException is
			// logged here. Anything else propagates unlogged.
			modifyIndex("00000_0000000003", getDocVersionListWithRevisions(ctx, docVersionId), indexAction);
		} catch (RuntimeException e) {
			log.logp(Level.SEVERE, "IndexModifier", "updateDocVersionByIDAndDocumentType", "", e);
			throw e;
		}
	}
	
	/**
	 * Deletes existing doc version and its older revisions from index.
	 * 
	 * @param ctx
	 * @param documentId
	 * @param docVersionId
	 * @throws Exception
	 */
	public void deleteDocVersionByIDAndDocumentId(AppContext ctx, String documentId, String docVersionId) throws Exception {
		try {
			DocVersion docVersion = new DocVersion();
			DocVersionDB lDocVerDB = new DocVersionDB();
			lDocVerDB.load(ctx, docVersionId, docVersion);
			// A version that does not load is skipped without error, so nothing is queued for it.
			if (docVersion.isLoaded()) {
				modifyIndex("00000_0000000003", getDocVersionListWithRevisions(ctx, docVersionId), 4);
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "deleteDocVersionByIDAndDocumentId", "", e);
			throw e;
		}
	}
	
	/**
	 * 
	 * @deprecated use addDocVersionByID() instead
 	 * 
	 * @param ctx
	 * @param docId
	 * @param docVersionId
	 * @throws Exception
	 */
	@Deprecated
	public void addDocVersionByIDAndDocumentId(AppContext ctx, String docId, String docVersionId) throws Exception
	{
		addDocVersionByIDAndDocumentId(docId, docVersionId);
	}
	
	/**
	 * 
	 * @deprecated use addDocVersionByID() instead
 	 * 
	 * @param docId
	 * @param docVersionId
	 * @throws Exception
	 */
	@Deprecated
	public void addDocVersionByIDAndDocumentId(String docId, String docVersionId) throws Exception
	{
		addDocVersionByID(docVersionId);
	}

	/**
	 * Inserts the doc version and its older revisions into the index,
	 * running within a new context.
	 * 
	 * @param docVersionId
	 * @throws Exception
	 */
	public void addDocVersionByID(final String docVersionId) throws Exception {
		// Runs with an AppContext supplied by the context provider, not a caller's. docVersionId
		// is final so the anonymous class can capture it.
		cp.execInContext(new ContextPoviderBean.InContextExec<Object>() {
			@Override
			public Object exec(AppContext ctx) throws Exception {
				try {
					DocVersion docVersion = new DocVersion();
					DocVersionDB lDocVerDB = new DocVersionDB();
					lDocVerDB.load(ctx, docVersionId, docVersion);
					// Missing versions are ignored, as in the delete path.
					if (docVersion.isLoaded()) {
						modifyIndex("00000_0000000003", getDocVersionListWithRevisions(ctx, docVersionId), 1);
					}
				} catch (Exception e) {
					log.logp(Level.SEVERE, "IndexModifier", "addDocVersionByIDAndDocumentId", "", e);
					throw e;
				}
				return null;
			}
		});
	}
		
	
	/**
	 * Inserts the doc version and its older revisions into the index.
	 * Rather use addDocVersionByID() during addDocument() and updateDocVersionByID 
	 * during updateDocument().
	 * 
	 * @param ctx
	 * @param docTypeId
	 * @param docVersionId
	 * @throws Exception
	 */
	public void addDocVersionByIDAndDocumentType(AppContext ctx, String docTypeId, String docVersionId) throws Exception {
		try {
			modifyIndex("00000_0000000003", getDocVersionListWithRevisions(ctx, docVersionId), 1);
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "addDocVersionByIDAndDocumentType", "", e);
			throw e;
		}
	}
	
	/**
	 * Update/inserts doc version into index and its older revisions.
	 * 
	 * @param ctx
	 * @param documentId
	 * @param docVersionId
	 * @param indexAction
	 * @throws Exception
	 */
	public void updateDocVersionByIDAndDocumentId(AppContext ctx, String documentId, String docVersionId, int indexAction) throws Exception {
		// documentId is not used.
		updateDocVersionByID(ctx, docVersionId, indexAction);
	}


	/** Updates (index action 2) the document version in the search index. */
	public void updateDocVersionByIDAndDocumentId(AppContext ctx, String documentId, String docVersionId) throws Exception {
		updateDocVersionByIDAndDocumentId(ctx, documentId, docVersionId, 2);
	}

	/** Updates (index action 2) the document version in the search index. */
	public void updateDocVersionByID(AppContext ctx, String docVersionId) throws Exception {
		updateDocVersionByID(ctx, docVersionId, 2);
	}

	public void updateDocVersionByID(AppContext ctx, String docVersionId, int indexAction) throws Exception {
		try {
			DocVersion lDocVersion = new DocVersion();
			DocVersionDB lDocVerDB = new DocVersionDB();
			lDocVerDB.load(ctx,docVersionId,lDocVersion);
			if(lDocVersion.isLoaded())
			{
				modifyIndex("00000_0000000003", getDocVersionListWithRevisions(ctx, docVersionId), indexAction);
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "updateDocVersionByIDAndDocumentId", "", e);
			throw e;
		} 
	}
	
	public void updateProjectDocs(AppContext ctx, Document document, int indexAction) throws Exception {
		try {
			ProjectDocMgrDB lProjectDocMgrDB=new ProjectDocMgrDB();
			DocVersionDB docVersionDB = new DocVersionDB();
			Vector<ProjectDoc> list = new Vector<ProjectDoc>();
			lProjectDocMgrDB.loadByDocumentId(ctx, document.getObjectID(), list);
			if (list.size() > 0) {
				// De-duplication by version id ensures a version linked from several projects is
				// queued once per matching entry, not once per link.
				for (ProjectDoc lProjectDoc : eliminateDocVersionDupsInProjDocs(list)) {
					// Both project and folder status must pass.
					if (isProjectDocValid(ctx, lProjectDoc, true, true)) {
						DocVersion docVersion = new DocVersion();
						docVersionDB.load(ctx, lProjectDoc.getVersionID(), docVersion);
						modifyIndex("00000_0000000003", getDocVersionListWithRevisions(ctx, docVersion.getObjectID()), indexAction);
					}
				}
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "updateProjectDocs", "", e);
			throw e;
		} 
	}
	
	public void updateProjectDocs(AppContext ctx, DocVersion docVersion, int indexAction) throws Exception {
		try {
			ProjectDocMgrDB lProjectDocMgrDB=new ProjectDocMgrDB();
			Vector<ProjectDoc> list = new Vector<ProjectDoc>();
			lProjectDocMgrDB.loadByDocVersionId(ctx, docVersion.getObjectID(), list);
			if (list.size() > 0) {
				for (ProjectDoc lProjectDoc : eliminateDocVersionDupsInProjDocs(list)) {
					if (isProjectDocValid(ctx, lProjectDoc, true, true)) {
						// Every surviving entry queues the list built from the same docVersion
						// argument.
						modifyIndex("00000_0000000003", getDocVersionListWithRevisions(ctx, docVersion.getObjectID()), indexAction);
					}
				}
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "updateProjectDocs", "", e);
			throw e;
		} 
	}
	
	public void updateProjectDocsByDocVersionId(AppContext ctx, String docVersionId, int indexAction) throws Exception {
		try {
			DocVersion lDocVersion = new DocVersion();
			DocVersionDB lDocVersionDB=new DocVersionDB();
			lDocVersionDB.load(ctx,docVersionId,lDocVersion);
			if(lDocVersion.isLoaded())
			{
				// An id that does not load makes this a no-op.
				updateProjectDocs(ctx, lDocVersion, indexAction);
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "updateProjectDocsByDocVersionId", "", e);
			throw e;
		} 
	}

	public void updateProjectDocsByDocumentId(AppContext ctx, String documentId, int indexAction) throws Exception {
		try {
			Document lDocument = new Document();
			DocumentDB lDocumentDB = new DocumentDB();
			lDocumentDB.load(ctx, documentId, lDocument);
			if(lDocument.isLoaded())
			{
				updateProjectDocs(ctx, lDocument, indexAction);
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "updateProjectDocsByDocumentId", "", e);
			throw e;
		}
	}

	/**
	 * Updates the index for the docVersions of deleted project docs
	 *  
	 * @param ctx
	 * @param docVersionsOfDeletedProjDocs docVersion ids of project documents
	 * @throws Exception
	 */
	public void deleteProjectDocs(AppContext ctx, Map<String, Vector<String>> docVersionsOfDeletedProjDocs) throws Exception {
		// Null means there is nothing to process and is not an error.
		if(docVersionsOfDeletedProjDocs==null)
		{
			return;
		}
		try {
			for (Map.Entry<String, Vector<String>> docTypeEntry : docVersionsOfDeletedProjDocs.entrySet()) {
				// These versions are queued with action 2, the value the update methods use, not
				// 4, which the delete methods pass.
				modifyIndex("00000_0000000003", docTypeEntry.getValue(), 2);
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "deleteProjectDoc", "", e);
			throw e;
		}
	}

	public void addTask(AppContext ctx, String taskId) throws Exception {
		try
		{
			modifyIndex("00000_0000000002", taskId, 1);
		}
		catch(Exception e)
		{
			log.logp(Level.SEVERE, "IndexModifier", "addTask", "", e);
			throw e;
		}
	}
	
	public void addTaskByProjId(AppContext ctx, String projId) throws Exception
	{
		try {
			Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
			new ProjectWcTaskMgrDB().loadProjectWcTasks(ctx, projId, list, null);
			for (int i = 0; i < list.size(); i++) {
				// Each task is queued on its own, one runnable per task.
				addTask(ctx, list.elementAt(i).getObjectID());
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "modifyTaskByProjId", "", e);
			throw e;
		}
	}

	public void modifyTaskByDeleteDocId(AppContext ctx, Vector<ProjectWcTaskDocVersionView> list, String docId) throws Exception {
		try {
			for (int i = 0; i < list.size(); i++) {
				ProjectWcTaskDocVersionView taskView = list.elementAt(i);
				// Doc ids are matched ignoring case. A task linked to several matching entries is
				// queued once per entry.
				if (taskView.getDoc().getObjectID().compareToIgnoreCase(docId) == 0) {
					String taskId = taskView.getTaskDocVersion().getTaskID();
					modifyIndex("00000_0000000002", taskId, 2);
				}
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "modifyTaskByDeleteDocId", "", e);
			throw e;
		}
	}

	public void modifyTaskByProjId(AppContext ctx, String projId) throws Exception {
		try {
			Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
			new ProjectWcTaskMgrDB().loadProjectWcTasks(ctx, projId, list, null);
			for (int i = 0; i < list.size(); i++) {
				modifyTask(ctx, list.elementAt(i).getObjectID());
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "modifyTaskByProjId", "", e);
			throw e;
		}
	}
	
	public void modifyTasksByTasktypeId(AppContext ctx, String tasktypeId) throws Exception { 
		try {
			// Only non-deleted tasks of the type are fetched, and they are sent as one batch.
			modifyTasks(ctx, new ProjectWcTaskDB().listNonDeletedIDsForTaskType(ctx, tasktypeId));
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "modifyTaskByTasktypeId", "", e);
			throw e;
		}
		
	}

	public void modifyTask(AppContext ctx, String taskId) throws Exception {
		try
		{
			modifyIndex("00000_0000000002", taskId, 2);
		}
		catch(Exception e)
		{
			log.logp(Level.SEVERE, "IndexModifier", "modifyTask", "", e);
			throw e;
		}
	}

	/**
	 * Updates the given tasks in the search index.
	 * 
	 * @param ctx
	 * @param ids task ids
	 * @throws Exception
	 */
	public void modifyTasks(AppContext ctx, Collection<String> ids) throws Exception {
		try
		{
			modifyIndex("00000_0000000002", ids, 2);
		}
		catch(Exception e)
		{
			// Unlike its neighbours, this method logs without a source class or method name.
			log.log(Level.SEVERE, "", e);
			throw e;
		}
	}

	/**
	 * Updates the given tasks in the search index. The crawl queue of this bean has no priorities,
	 * so priority is not used.
	 */
	public void modifyTasks(AppContext ctx, Collection<String> ids, CrawlPriority priority) throws Exception {
		modifyTasks(ctx, ids);
	}

	public void deleteTask(AppContext ctx, String taskId) throws Exception {
		try
		{
			modifyIndex("00000_0000000002", taskId, 4);
		}
		catch(Exception e)
		{
			log.logp(Level.SEVERE, "IndexModifier", "deleteTask", "", e);
			throw e;
		}
	}
	
	public void updateDiscussionThread(AppContext ctx, String discussionThreadId)
	{
		try
		{
			modifyIndex("00000_0000000004", discussionThreadId, 2);
		}
		catch(WebCenterRemoteException wcre)
		{
			log.logp(Level.SEVERE, "IndexModifier", "updateDiscussionThread", "", wcre);
			throw wcre;
		}
		catch(RuntimeException e)
		{
			log.logp(Level.SEVERE, "IndexModifier", "updateDiscussionThread", "", e);
			// Any other runtime failure is wrapped with the generic unknown-exception tag.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
	
	public void updateDiscussionThreads(AppContext ctx, Collection<String> discussionThreadIds)
	{
		try
		{
			modifyIndex("00000_0000000004", discussionThreadIds, 2);
		}
		catch(WebCenterRemoteException wcre)
		{
			log.logp(Level.SEVERE, "IndexModifier", "updateDiscussionThread", "", wcre);
			throw wcre;
		}
		catch(RuntimeException e)
		{
			log.logp(Level.SEVERE, "IndexModifier", "updateDiscussionThread", "", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
	
	public void updateAllDiscussionsInProject(AppContext ctx, String projectId, boolean docThreadsOnly)
	{
		try
		{
			DiscussionThreadMgrDB discussionMgrDB = new DiscussionThreadMgrDB();
			// The false or true flag passed in decides whether only doc-linked threads are
			// fetched.
			List<String> threadIds = discussionMgrDB.loadDiscussionThreadIDsForProject(ctx, projectId, docThreadsOnly);
			updateDiscussionThreads(ctx, threadIds);
		}
		catch(SQLException e)
		{
			log.logp(Level.SEVERE, "IndexModifier", "updateAllDiscussionsInProject", "", e);
			// The checked SQLException is wrapped so the method can keep an empty throws clause.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}
	
	public void modifyIndex(final String indexName, final String id, final int indexAction)
	{
		// With search disabled the call does nothing and reports nothing.
		if(isSearchEnabled())
		{
			crawlSign.asyncIndexLoadQueue(new Runnable() {
				@Override
				public void run() {
					try
					{
						// Runs later on the crawl queue. Exceptions here are only logged and never
						// reach the caller of modifyIndex.
						IndexCrawlDispatchMgr.getInstance().getIndexCrawlMgr(indexName).modifyIndex(indexType(indexName), id, CrawlPriority.DEFAULT);
					}
					catch(Exception e)
					{
						log.log(Level.SEVERE, "", e);
					}
				}
			});
		}
	}
	
	/**
	 * The type of the items an index is named for (TASKS for the tasks index). The crawler loads an
	 * item anew whatever the action: an item no longer there leaves the index.
	 */
	private static RFDataObjectTypeEnum indexType(String indexName) {
		return RFDataObjectTypeEnum.valueOf(RFDataObjectTypeEnum.getNameForIndexName(indexName));
	}

	/**
	 * "Modifies" search index asynchronously.
	 * 
	 * @param indexName
	 * @param ids ids of the objects to modify in the index
	 * @param indexAction
	 */
	public void modifyIndex(final String indexName, final Collection<String> ids, final int indexAction)
	{
		if(isSearchEnabled())
		{
			crawlSign.asyncIndexLoadQueue(new Runnable() {
				@Override
				public void run() {
					try
					{
						// ids is captured by reference, not copied. Callers must not change the
						// collection after this call, or the queued task sees the changed
						// contents.
						IndexCrawlDispatchMgr.getInstance().getIndexCrawlMgr(indexName).modifyIndex(indexType(indexName), ids, CrawlPriority.DEFAULT);
					}
					catch(Exception e)
					{
						log.log(Level.SEVERE, "", e);
					}
				}
			});
		}
	}

	/**
	 * Updates the objects of type in the search index. The crawl queue of this bean has no
	 * priorities, so priority is not used.
	 */
	public void modifyIndex(RFDataObjectTypeEnum type, Collection<String> ids, CrawlPriority priority) {
		modifyIndex(type.getIndexName(), ids, 2);
	}

	/** Updates the user in the search index. */
	public void updateUser(String userId) {
		modifyIndex(RFDataObjectTypeEnum.USERS.getIndexName(), userId, 2);
	}

	/** Updates the user in the search index once the transaction of event has ended. */
	public void updateUserIndexAfterTransaction(EBEvent event, String userId) {
		event.afterTransaction(() -> updateUser(userId));
	}

	/** Updates the page content of the document version in the search index. */
	public void updatePageContentByDocVersionID(String docVersionId) {
		modifyIndex(RFDataObjectTypeEnum.PAGECONTENT.getIndexName(), docVersionId, 2);
	}

	/** Updates the page content of the document version and of its revisions in the search index. */
	public void updatePageContentByDocVersionIDForAllRevisions(AppContext ctx, String docVersionId) throws Exception {
		modifyIndex(RFDataObjectTypeEnum.PAGECONTENT.getIndexName(), getDocVersionListWithRevisions(ctx, docVersionId), 2);
	}

	/** Updates (index action 2) the document versions in the search index. */
	public void updateDocVersionByIDs(AppContext ctx, Collection<String> docVersionIds) throws Exception {
		for (String docVersionId : docVersionIds)
			updateDocVersionByID(ctx, docVersionId, 2);
	}

	public void updateProjectDocsByProject(AppContext ctx, String projectId, int indexAction) throws Exception {
		updateProjectDocsByProject(ctx, projectId, "00000_0000000003", indexAction);
	}

	/** Updates the document versions of the project in the search index of type. */
	public void updateProjectDocsByProjectForASpecificIndex(AppContext ctx, String projectId, RFDataObjectTypeEnum type) throws Exception {
		updateProjectDocsByProject(ctx, projectId, type.getIndexName(), 2);
	}

	private void updateProjectDocsByProject(AppContext ctx, String projectId, String indexName, int indexAction) throws Exception {
		try {
			ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
			Vector<ProjectDoc> lProjDocList = new Vector<ProjectDoc>();
			lProjDocMgrDB.loadByProjectId(ctx,projectId,lProjDocList);

			if (lProjDocList.size() > 0) {
				DocVersionDB lDocVerDB = new DocVersionDB();
				for (int i = 0; i < lProjDocList.size(); i++) {
					ProjectDoc lProjectDoc = lProjDocList.elementAt(i);
					// The project is not tested here, so this also works for a project that is
					// being added. Only docs in a folder that loads but is deleted, or fails to
					// load, are skipped.
					if (isProjectDocValid(ctx, lProjectDoc, false, true)){
						DocVersion lDocVer = new DocVersion();
						// A project doc whose version does not load is skipped.
						lDocVerDB.load(ctx,lProjDocList.elementAt(i).getVersionID(),lDocVer);
						if(lDocVer.isLoaded())
						{
							modifyIndex(indexName, getDocVersionListWithRevisions(ctx, lProjDocList.elementAt(i).getVersionID()), indexAction);
						}
					}
				}
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, "IndexModifier", "updateProjectDocsByProject", "", e);
			throw e;
		}
	}

	public void updateProjectRelationsInIndex(AppContext ctx, String projectID) throws Exception {
		ProjectRelationMgrDB projectRelationMgrDB = new ProjectRelationMgrDB();
		Set<String> childProjectIDs = projectRelationMgrDB.findAllRelatedProjectIds(ctx, projectID, true, true);
		// Related projects are updated without their docs or tasks. A project found in both sets
		// is queued twice.
		for (String childProjectID : childProjectIDs) {
			updateProject(childProjectID, false);
		}
		Set<String> parentProjectIDs = projectRelationMgrDB.findAllRelatedProjectIds(ctx, projectID, false, true);
		for (String parentProjectID : parentProjectIDs) {
			updateProject(parentProjectID, false);
		}
	}
	
	/**
	 * Load docVersionId as well as docVersion ids of older document revisions of
	 * same document, which are the latest versions as used by the respective 
	 * revision.
	 * 
	 * @param ctx
	 * @param version docVersionId
	 * @return list of docVersionIds
	 */
	protected List<String> getDocVersionListWithRevisions(AppContext ctx, String version) {
		Vector<String> versions = new Vector<String>();
		versions.add(version);
		return getDocVersionListWithRevisions(ctx, versions);
	}
	
	/**
	 * Load docVersionIds as well as docVersion ids of older document revisions of
	 * same documents, which are the latest versions as used by the respective 
	 * revision.
	 * 
	 * @param ctx
	 * @param versions docVersionIds
	 * @return list of docVersionIds
	 */
	protected Vector<String> getDocVersionListWithRevisions(AppContext ctx, Vector<String> versions) {
		// When revision indexing is off, the input vector itself is returned, not a copy.
		if (IndexCrawlDocumentMgr.getDoIndexRevisions()) {
			DocVersionDB lDocVersionDB = new DocVersionDB();
			//output list
			Vector<String> idsList = new Vector<String>(versions);
			//helpers
			Set<String> idSet = new HashSet<String>(versions);
			Set<String> docIdSet = new HashSet<String>();
			for (String id : versions) {
				DocVersion lDocVersion = new DocVersion();
				try {
					if (lDocVersionDB.load(ctx, id, lDocVersion)) {
						String docId = lDocVersion.getDocumentID();
						// Each document is expanded once, even if several of its versions were
						// passed in. For example, input [v3, v5], both versions of doc D, where
						// D's revisions have latest versions v1 and v3, gives [v3, v5, v1].
						if(!docIdSet.contains(docId))
						{
							docIdSet.add(docId);
							List<DocVersion> latestVersionsOfRevision = (new DocumentMgrDB()).getLatestVersionForRevisionsOfDocument(ctx, docId);
							for(DocVersion otherDocVersion:latestVersionsOfRevision)
							{
								String idOfVersion = otherDocVersion.getObjectID();
								if(!idSet.contains(idOfVersion))
								{
									idSet.add(idOfVersion);
									idsList.add(idOfVersion);
								}
							}
						}
					}
				} catch (SQLException e) {
					// A lookup failure for one id is logged and skipped, and the rest of the ids
					// are still expanded.
					log.log(Level.SEVERE, "Failed to get older revisions of document for indexing.", e);
				}
			}
			return idsList;
		}
		return versions;
	}
	
	/**
	 * From a set of project doc object(s) eliminates multiple entries of same doc version
	 * 
	 * @param list
	 * @return
	 */
	private static TreeSet<ProjectDoc> eliminateDocVersionDupsInProjDocs(Vector<ProjectDoc> list) {
		// The comparator treats entries with equal version ids as equal, so only the first such
		// entry from the list is kept. Iteration follows ascending version id, and a null version
		// id throws.
		TreeSet<ProjectDoc> out = new TreeSet<ProjectDoc>(new Comparator<ProjectDoc>() {
			@Override
			public int compare(ProjectDoc o1, ProjectDoc o2) {
				return o1.getVersionID().compareTo(o2.getVersionID());
			}
		});
		out.addAll(list);
		return out;
	}
	
	@Deprecated
	public static IndexModifierAPI doNotUseThisMethod()
	{
		log.warning("making use of deprecated class");
		// Looks the bean up through LocalBeanFinder instead of injection.
		return LocalBeanFinder.find(IndexModifierBean.class, 10, 10000L, false);
	}
	
	/**
	 * Queue used by modifyIndex for all asynchronous index work.
	 */
	@EJB
	private CrawlSingleton crawlSign;

	/**
	 * Supplies the AppContext used by addDocVersionByID.
	 */
	@EJB
	private ContextPoviderBean cp;
	
	@Override
	protected Logger getLogger() {
		return log;
	}
}
