/*
 * Builds Lucene index entries for document versions: it lists the IDs to crawl, then loads each
 * version and tags it with revision, size, viewers, name, author, dates, attributes, projects,
 * approval state, rejection reasons, characteristics and ROMD values. loadDocumentData drives the
 * path and calls the store methods in sequence on one IndexDocumentBuilder. It returns null
 * whenever the version must not be indexed: a failed load, a deleted version, no project link, or
 * links only to deleted or template projects. The crawl setting for revisions changes both the ID
 * lists and which project links count. Instance fields cache author names, the last project and
 * the last single-project viewer sets across consecutive documents, and clearCaches resets them
 * all.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.util.HTMLUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.search.romd.NameValuePair;
import com.dorviza.webcenter.search12.romd.ROMDFieldInformationCache;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocumentCharacteristicMgrDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.SubmittedApprovalDB;
import com.dorviza.webcenter.src.root.view.ProjDocGroupVPermView;
import com.dorviza.webcenter.src.root.view.ProjDocUserVPermView;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;

class IndexCrawlDocumentMgr extends IndexCrawlBaseMgr{
	private static final Logger log = LogMgr.getLogger(IndexCrawlDocumentMgr.class);
	/**
	 * A null full name returned by getUser is stored as a null value, so the next lookup for that
	 * author misses again and refetches. An empty string is kept and stops further fetches.
	 */
	private final HashMap<String, String> _userNames = new HashMap<String, String>(); // holds docversion author ids and the related full names
	
	// these are our cached versions of the viewuser, viewgroup and viewable-restricted permissions. it will be used throughout the document indexing process to determine
	// with which users and groups a certain document has to be tagged. this cached version of the viewpermissions will accelerate indexing a lot
	private String _cachedViewPermissionsKey = ""; // in order to recognize if we already have cached the viewable users/group for the same project/folder, the cache remembers
												   // the folder id ("F" prefix) or, without folder, the project id ("P" prefix) it has cached
    private HashSet<String> _cachedViewPermissionsUsers = null;
    /**
     * These four sets are cleared together and filled together along with
     * _cachedViewPermissionsKey. They are reused only when all four are non-null, and the same set
     * objects are handed back rather than copies.
     */
    private HashSet<String> _cachedViewPermissionsGroups = null;
    private HashSet<String> _cachedViewPermissionsRestr = null;
    private HashSet<String> _cachedViewPermissionsPMGroups = null;

    /**
     * This ID is only written by storeUsersWithViewPermission when a document has more than one
     * project document. Both that method and storeProjects read it to skip a project load whose ID
     * matches.
     */
    private String _cachedProjectID = "";
    private Project _cachedProject = new Project(); // cached reference to the last loaded project object. this accelerates loading documents because in most cases
    												// a consecutive loadDocument() will have the same project as the one before
    
    // this projectdocmgrdb will remain in memory because there are so many functions in the whole indexing process that need it as a utility class. to avoid creating new projectdocmgrdbs over and over, we'll use one instance for all functions to ease the load of creating new ones
    private final ProjectDocMgrDB _projectDocMgrDB = new ProjectDocMgrDB();

    /**
     * These counters feed printTimings, which prints them as they stand along with the running
     * document count in index.
     */
    private long doc_userview_duration = 0;
    private long att_userview_duration = 0;
    private long loading_attributes_duration = 0;
    private long addingToLuc_attributes_duration = 0;
    private long approval_userview_duration = 0;
    private long romd_userview_duration = 0;
    private long total_duration = 0;
    private long proj_duration = 0;
    private long index = 0;
    
    /**
     * Registers this crawler under the DOCUMENTS search information type, which the base class
     * uses for everything it crawls here.
     */
    public IndexCrawlDocumentMgr(String name) throws Exception {
        super(name, SearchInformationTypeEnum.DOCUMENTS);
           
    }
    
    /**
     * Loads the version with the given id only to print its doctype next to the counters. All
     * output goes to standard out, not to the logger.
     */
    public void printTimings(AppContext ctx, String id) throws SQLException, Exception {

        DocVersionDB lDocVersionDB = new DocVersionDB();
        DocVersion  lDocVersion = new DocVersion();
        lDocVersionDB.load(ctx, id, lDocVersion);
    	System.out.println("Current index documents  "+ lDocVersion.getDocTypeID() + " : " + index);
        System.out.println("total_duration : " + total_duration);
        System.out.println("proj_duration : " + proj_duration);
        System.out.println("doc_userview_duration : " + doc_userview_duration);
    	System.out.println("att_userview_duration : " + att_userview_duration);
    	System.out.println("approval_userview_duration : " + approval_userview_duration);
    	System.out.println("romd_userview_duration : " + romd_userview_duration);
    	System.out.println("loading_attributes_duration : " + loading_attributes_duration);
    	System.out.println("addingToLuc_attributes_duration : " + addingToLuc_attributes_duration);   	
    	
    	
    }
    
    /**
     * With revisions off, the crawl unit is the project document list from listIDsForIndexRebuild.
     * With revisions on, it is every non-deleted document version ID. Any failure is logged at
     * SEVERE with its stack and rethrown.
     */
    @Override
	protected Collection<String> retrieveIndexDocuments(AppContext ctx) throws Exception {
    	try{
		    if (!getDoIndexRevisions()) {
		    	return new ProjectDocMgrDB().listIDsForIndexRebuild(ctx, false, false, 0, 0, false, null);
		    } else {
		    	return  new DocVersionDB().listNonDeletedIDs(ctx, false);
		    }
		}catch(Exception e){
			log.log(Level.SEVERE, "", e);
			throw e;
		}
    }
    
    /**
     * This is the same split as retrieveIndexDocuments, limited to the modification window
     * modifiedFrom..modifiedTo. modifiedIncludeDeleted is passed through so deleted entries can be
     * picked up for removal.
     */
    @Override
	protected Collection<String> retrieveIndexDocumentsModified(AppContext ctx, long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception {
    	try{
	    	if (!getDoIndexRevisions()) {
	    	   return new ProjectDocMgrDB().listIDsForIndexRebuild(ctx, false, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted, null);
	    	} else {
	    		return new DocVersionDB().listIDsForIndexRebuild(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted); 
	    	}
    	}catch(Exception e){
    		log.log(Level.SEVERE, "", e);
    		throw e;
    	}
	    
    }
    
    /**
     * For any crawl option other than 1, the object must already be a String ID, or the cast
     * throws ClassCastException.
     */
    protected String getDocumentId(Object object, int crawlOption){
    	String id=null;
    	// crawl option 1: the crawled objects are project documents
    	if(crawlOption == 1){
    		id=((ProjectDoc)object).getVersionID();
    	}else{
    		id=(String)object;
    	}
    	return id;
    }
    
    /**
     * The CrawlSingleton bean is looked up on every call, so each call reflects the current crawl
     * settings rather than a value fixed at construction.
     */
    public static boolean getDoIndexRevisions(){
        CrawlSingleton crawlSingleton = LocalBeanFinder.find(CrawlSingleton.class);
    	IndexCrawlConfig  crawlConfig = crawlSingleton.getCurrentSetting();
        return crawlConfig.isIndexRevisions();
    }
    
    @Override
    protected Document loadDocumentData(AppContext ctx, String id) throws Exception {
        DocVersionDB lDocVersionDB = new DocVersionDB();
        DocVersion  lDocVersion = new DocVersion();
        
        // Both a failed load and a deleted flag count as nothing to index, and both are only
        // logged at INFO.
        if (!(lDocVersionDB.load(ctx, id, lDocVersion)) || lDocVersion.isDeleted()) {
            log.log(Level.INFO, "document failed to load (or it has been deleted) " + id);

            return null;
        }

        

        // The Lucene document takes the version's object ID, not the parent document's ID, so each
        // version is its own index entry.
        IndexDocumentBuilder doc = new IndexDocumentBuilder(false);
        doc.setID(lDocVersion.getObjectID());
        
        // index doctype information
        doc.putSearchingInformationNonTokenized("db_doctype", lDocVersion.getDocTypeID());

        /*
         * Select the project documents linked to this document version.
         * If the document doesn't belong to any project, don't index it.
         */
        boolean revisionsIndexed = getDoIndexRevisions();
        Vector<ProjectDoc> projectDocuments = new Vector<ProjectDoc>();     // project_docversion entries linked to this particular docversion
        Vector<ProjectDoc> projectDocumentsWithHigherVersion = new Vector<ProjectDoc>(); // project_docversion documents belonging to a higher version of the current document
        // This holds the direct links from project_docversion rows to this exact version.
        _projectDocMgrDB.loadByDocVersionId(ctx, id, projectDocuments);
        
        // Example: versions with counters 3 and 4 where 3 has revision 0 and 4 has revision 1.
        // Then nextVersion for counter 3 is version 4 with a different revision, so version 3 is
        // the latest of its revision. It then collects the project documents of version 4 and any
        // later counters.
        if (revisionsIndexed) { // check if this docversion is the most recent in its doc revision
        	final DocVersion nextVersion = lDocVersionDB.loadVersionByDocIDAndCounter(ctx, lDocVersion.getDocumentID(), lDocVersion.getVersionCounter() + 1);
        	final boolean indexLatestVersionOfOlderRevision = nextVersion != null && nextVersion.getRevision() != lDocVersion.getRevision();
        	if (indexLatestVersionOfOlderRevision) {   // This docversion is the most recent of an older revision: collect the project documents of all higher versions
        		final DocumentDB docDB = new DocumentDB();
        		final Vector<DocVersion> versionList = new Vector<DocVersion>();
        		docDB.loadVersionsList(ctx, lDocVersion.getDocumentID(), versionList);
        		for (DocVersion otherDocVersion : versionList) {
        			// The check compares only counters. Every later version of the document is
        			// scanned, whatever its revision.
        			if (otherDocVersion.getVersionCounter() > lDocVersion.getVersionCounter()) {
        				final Vector<ProjectDoc> projectsLinkedToThisOtherDocumentVersion = new Vector<ProjectDoc>();
        				_projectDocMgrDB.loadByDocVersionId(ctx, otherDocVersion.getObjectID(), projectsLinkedToThisOtherDocumentVersion);
        				projectDocumentsWithHigherVersion.addAll(projectsLinkedToThisOtherDocumentVersion);
    				}
        		}	
        	}
        } 
        
        // With revisions off, the higher-version list stays empty, so only direct links can keep
        // the version in the index.
        if (projectDocuments.size() == 0 && projectDocumentsWithHigherVersion.size() == 0) {
    		return null; // The doc->version doesnt belong to any project, so don't index it
    	}
        
        // Now there are two lists for this indexed document, the viewers are taken from the union of both.
        storeRevisionAndVersionInfo(doc, lDocVersion, ctx);
        // The union of both lists decides the viewers. A list with more than one entry skips the
        // single-project viewer cache inside storeUsersWithViewPermission.
        storeDocSize(doc, lDocVersion, ctx);

        Vector<ProjectDoc> allDocuments = new Vector<ProjectDoc>();
        allDocuments.addAll(projectDocuments);
        allDocuments.addAll(projectDocumentsWithHigherVersion);
        storeUsersWithViewPermission(doc, ctx, allDocuments);
        	
        // start initializing document object from the different subparts
        DocumentDB lDocumentDB = new DocumentDB();
        com.dorviza.webcenter.src.root.Document ldbDoc = new com.dorviza.webcenter.src.root.Document();

        // If the parent document row does not load, name and description are left out, but the
        // version is still indexed.
        if (lDocumentDB.load(ctx, lDocVersion.getDocumentID(), ldbDoc)) {

            // store name and description
            storeObjectName(doc, ldbDoc);
            storeObjectDescription(doc, ldbDoc, ctx);

        }

        // store the author
        storeDocVersionAuthor(doc, lDocVersion, ctx);
        // store creation and modification date, it can be searched on
        storeCreationAndModifiedDate(doc, lDocVersion);

        storeAttributeCategoryName(doc, lDocVersion, ctx);
        
        storeAttributes(doc, lDocVersion, ctx);

        // Store the projects linked to this document version.
        final boolean isProjectNotFound = !storeProjects(doc, lDocVersion, ctx, projectDocuments, true); 
        // Store the projects linked to a higher version of the document.
        final boolean isNotFoundInOtherLibrary = !storeProjects(doc, lDocVersion, ctx, projectDocumentsWithHigherVersion, false);
        // Both storeProjects calls run before this check, because each one writes its own project
        // fields. The version is dropped only when neither list added any non-deleted,
        // non-template project.
        if (isProjectNotFound & isNotFoundInOtherLibrary) {   // Document is only in template projects, do not index.
            log.log(Level.INFO, "load Document " + lDocVersion.getObjectID() + " IGNORED, only in template projects");
            return null;
        }

        storeApproval(doc, lDocVersion, ctx);
        storeReasonsForRejection(doc, lDocVersion, ctx);

        storeCharacteristics(doc, lDocVersion, ctx);            

        // A ROMD failure is logged at WARNING and the document is still returned, including any
        // ROMD fields added before the failure.
        try{
        	storeROMD(doc, lDocVersion, ctx);
        }catch(Exception e){
        	log.log(Level.WARNING, "storeROMD() " + id);
        }
        
        // convert to Lucene data structure

        return doc.generateLuceneDocument();
    }

    protected void storeRevisionAndVersionInfo(final IndexDocumentBuilder doc, final DocVersion object, AppContext ctx) throws Exception {
        // db_revision gets the revision both as a number string and as
        // DocVersion.getRevisionLetter(), so either form matches a search.
        doc.putSearchingInformationNonTokenized("db_name_id", object.getObjectID());
        doc.putSearchingInformationNonTokenized("db_revision", String.valueOf(object.getRevision()));
        doc.putSearchingInformationNonTokenized("db_revision", DocVersion.getRevisionLetter(object.getRevision()));
        doc.putSortingInformationLong("db_revision_sort", object.getRevision());

        doc.putSearchInformationNumericLong("db_version", object.getVersionCounter());
        doc.putSortingInformationLong("db_version", object.getVersionCounter());
        // The approval version count is per parent document, so every version of that document
        // gets the same value.
        final int approvalVersionCount = new DocVersionApprovalInfoDB().getAmountOfApprovalVersionsByDocID(ctx, object.getDocumentID());
        doc.putSearchInformationNumericLong("db_approval_versions_count", approvalVersionCount);
        doc.putSortingInformationLong("db_approval_versions_count", approvalVersionCount);
        final String versionComment = object.getComments();
        // The version comment is only indexed when StringUtils.checkForValue accepts it, so null
        // or empty comments add no field.
        if (StringUtils.checkForValue(versionComment)) {
        	 doc.putSearchingInformationTokenized("db_versioncomment", versionComment);
        	 doc.putSortingInformationString("db_versioncomment_sort", versionComment);
        }
    }
    
    /** get list of viewuser and viewgroup with viewpermissions and put them in the index file */
    protected void storeUsersWithViewPermission(IndexDocumentBuilder doc, AppContext ctx, Vector<ProjectDoc>  projectDocuments) throws Exception {
        try {

            HashSet<String> lUniqueUserList = new HashSet<String>();
            HashSet<String> lUniqueGroupList = new HashSet<String>();
            HashSet<String> lUniqueRestrictUserList = new HashSet<String>();
            HashSet<String> lUniqueProjMgrGroupList = new HashSet<String>();

            // add the superuser to the list of approved users
            lUniqueUserList.add("00001_0000000001");
            
            // Can we use cached data?
            boolean cacheUpToDate=false;
        	String key = "";
            // Only a single project document can use or refresh the key. With several project
            // documents the permissions are always rebuilt.
            if (projectDocuments != null &&  projectDocuments.size() == 1) {
	            ProjectDoc projectDoc = projectDocuments.elementAt(0); 
	            
	            // A folder ID takes priority over the project ID. The F/P prefix keeps a folder ID
	            // and a project ID with the same value from sharing a cache entry.
	            if (projectDoc.getFolderID() != null && projectDoc.getFolderID().length() > 0)
	            	key = "F" + projectDoc.getFolderID();
	            else
	            	key = "P" + projectDoc.getProjectID();
	
	            // On a hit, the locals point at the cached sets themselves. These already hold the
	            // superuser from when they were built, so the fresh sets created above are
	            // discarded.
	            if (key.equals(_cachedViewPermissionsKey)
			            && _cachedViewPermissionsUsers != null
			            && _cachedViewPermissionsGroups != null
			            && _cachedViewPermissionsRestr != null
			            && _cachedViewPermissionsPMGroups != null) {
			    	lUniqueUserList=_cachedViewPermissionsUsers;
				    lUniqueGroupList =_cachedViewPermissionsGroups;
				    lUniqueRestrictUserList =_cachedViewPermissionsRestr;
				    lUniqueProjMgrGroupList =_cachedViewPermissionsPMGroups;	            	
	            	cacheUpToDate = true;
	            }
	        }		
		
            if (!cacheUpToDate) {
                // Permission rows are queried by the IDs of all project documents at once, so
                // viewers from every linked project document are merged into the same sets.
                Set<String> projDocIds = new HashSet<String>();
                for (ProjectDoc projDoc : projectDocuments) {
                	projDocIds.add(projDoc.getObjectID());
                }            	
	            ProjectDocDB lProjDocDB = new ProjectDocDB();
	            
	            // now find all viewgroups.
	            Vector<ProjDocGroupVPermView> lPermListGroups = new Vector<ProjDocGroupVPermView>();
	            lProjDocDB.loadVPermGroupsByProjDocIds(ctx, projDocIds, lPermListGroups, false);
	            for(ProjDocGroupVPermView lDocVersion:lPermListGroups) {
	                // Only group rows with view permission are kept. Other group rows add nothing.
	                if (lDocVersion.isView_Permission()) {
	                    lUniqueGroupList.add(lDocVersion.getGroup_Id());
	                }
	            }
	
	            // find all viewusers and use their missing permission to find the viewable-restricted users
	            Vector<ProjDocUserVPermView> lPermListUsers = new Vector<ProjDocUserVPermView>();
	            lProjDocDB.loadVPermUsersByProjDocIds(ctx, projDocIds, lPermListUsers, true);
	            for (ProjDocUserVPermView lDocVersion : lPermListUsers) {
	                String lUser = lDocVersion.getUser_Id();
	                // A user with view permission goes into the user set. A user without it and
	                // without a role, other than the superuser, becomes restricted and is taken
	                // out of the user set. A user without permission but with a role is left
	                // untouched.
	                if (lDocVersion.isView_Permission()) {
	                    // direct permission
	                    lUniqueUserList.add(lUser);
	                } else {
	                    if (!(lDocVersion.hasRoleId())
	                            && !lUser.equals("00001_0000000001")) {
	                        // no role assigned, if not superuser unpermitted has no permission, thus restricted
	                        lUniqueRestrictUserList.add(lUser);
	                        if (lUniqueUserList.contains(lUser)) {
	                            lUniqueUserList.remove(lUser);
	                        }
	                    }
	                }
	            }
	
	            // find the project managers
	            Project curProject = null;

                // adding project managers
                if (projectDocuments != null) {
                    // Each project document's project supplies a manager. Example: project A with
                    // a user manager and project B with a group manager puts the first ID in the
                    // user set and the second in the PM group set.
                    for (ProjectDoc projectDoc: projectDocuments) {
                        String projectID = projectDoc.getProjectID();
                        curProject = null;

                        // if we've already retrieved the project from the database the previous document, then we can used cached value
                        if (_cachedProjectID != null && projectID != null && _cachedProjectID.equals(projectID)) {
                            curProject = _cachedProject;
                        }
                        if (curProject == null) {
                            ProjectDB projectDB = new ProjectDB();
                            curProject = new Project();
                            projectDB.load(ctx, projectID, curProject);
                            // each project document's own project is used for the project manager
                            if (projectDocuments.size() > 1) {
                                // cache what project we just got, in case the next document also has the same project
                                _cachedProjectID = curProject.getObjectID();
                                _cachedProject = curProject;
                            }
                        }
	
                        // a group project manager is stored as pm group, a single user project manager gets view access
                        // and is no longer restricted
                        String lProjMgrId = curProject.getManagerID();
                        boolean lPMIsGroup = curProject.isGroupPM();

                        // A single-user manager overrides restriction: it is added as a viewer and
                        // removed from the restricted set, even if a permission row put it there.
                        // Group managers go only to the PM group set.
                        if (StringUtils.checkForValue(lProjMgrId)) {		            	
                            if (lPMIsGroup) {
                                lUniqueProjMgrGroupList.add(lProjMgrId);                    		
                            }else {
                                lUniqueUserList.add(lProjMgrId);
                                if (lUniqueRestrictUserList.contains(lProjMgrId)) {
                                    lUniqueRestrictUserList.remove(lProjMgrId);
                                }
                            }
                        }
                    }
                }
                // only cache the group/user info if the document belongs to a single project document
                if (projectDocuments.size() > 1) {
                    // several project documents, don't cache. Wipe cache.
                    _cachedViewPermissionsKey="";
                    _cachedViewPermissionsUsers = null;
                    _cachedViewPermissionsGroups = null;
                    _cachedViewPermissionsRestr = null;
                    _cachedViewPermissionsPMGroups = null;            		
                } else {
                    // assume that a subsequent consecutive document is also from same project. To accelerate, get the cached information!
                    _cachedViewPermissionsKey = key;
                    _cachedViewPermissionsUsers = lUniqueUserList;
                    _cachedViewPermissionsGroups = lUniqueGroupList;
                    _cachedViewPermissionsRestr = lUniqueRestrictUserList;
                    _cachedViewPermissionsPMGroups = lUniqueProjMgrGroupList;
                }
            }
            
            // Each set becomes a repeated non-tokenized field, one value per ID, and the cache hit
            // and miss paths both reach this point.
            for (String id : lUniqueUserList) {
                doc.putSearchingInformationNonTokenized("db_viewable_user", id);
            }
            for (String id : lUniqueRestrictUserList) {
                doc.putSearchingInformationNonTokenized("db_viewable_restricted", id);
            }
            for (String id : lUniqueGroupList) {
                doc.putSearchingInformationNonTokenized("db_viewable_group", id);
            }
            for (String id : lUniqueProjMgrGroupList) {
		      	doc.putSearchingInformationNonTokenized("db_viewable_pmgroup",id);
		    }
        } catch (Exception ex) {
            // The failure is logged with class and method names and rethrown, so loadDocumentData
            // aborts for this version.
            log.logp(Level.SEVERE, "IndexCrawlDocumentMgr", "storeUsersWithViewPermission", "", ex);
            throw ex;
        }
    }
    
    /**
     * The document name is stored three ways: exact match, tokenized in the shared db_keyword
     * field, and as a sort key. Null or empty names add nothing.
     */
    protected void storeObjectName(IndexDocumentBuilder doc, BaseObject dbDoc ) {
        String name = ((com.dorviza.webcenter.src.root.Document) dbDoc).getName();
        if (null != name && name.length() > 0) {
            doc.putSearchingInformationNonTokenized("db_name", name);
            doc.putSearchingInformationTokenized("db_keyword", name);
            doc.putSortingInformationString("db_name_sort", name);
        }
    }
    
    protected void storeObjectDescription(IndexDocumentBuilder doc, BaseObject dbDoc, AppContext ctx) throws Exception {
	   // The description is tokenized both in its own field and in db_keyword, so keyword searches
	   // hit names, descriptions and characteristic names together.
	   String lDocVerDescription = ((com.dorviza.webcenter.src.root.Document)dbDoc).getDescription();
	   if (null != lDocVerDescription && lDocVerDescription.length() > 0) {
	        doc.putSearchingInformationTokenized("db_description", lDocVerDescription);
	        doc.putSearchingInformationTokenized("db_keyword", lDocVerDescription);
	        doc.putSortingInformationString("db_description_sort", lDocVerDescription);
	    }
   }

    /**
     * The author's full name is tokenized and sortable, while the raw author ID is used for the
     * facet and exact-match fields. All author fields, including location, are skipped when no
     * non-empty name is found.
     */
    private void storeDocVersionAuthor(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        try {
            String fullName = _userNames.get(docVersion.getAuthorID());
            if (fullName == null) {
                fullName = getUser(docVersion.getAuthorID(), ctx);
                _userNames.put(docVersion.getAuthorID(), fullName);
            }

            if (null != fullName && fullName.length() > 0) {
                doc.putSearchingInformationTokenized("db_author", fullName);
                doc.putSortingInformationString("db_author_sort", fullName);
                doc.putFacetInformationString("db_author", docVersion.getAuthorID());
                doc.putSearchingInformationNonTokenized("db_author_id", docVersion.getAuthorID());
                // put the location of the author too
                putUserLocation(doc, "db_author_location", docVersion.getAuthorID(), ctx);

            }
        } catch (Exception ex) {

            log.logp(Level.SEVERE, "IndexCrawlDocumentMgr", "storeDocVersionAuthor", "", ex);
            throw ex;
        }

    }
    
    private void storeCreationAndModifiedDate(IndexDocumentBuilder doc, DocVersion docVersion) {
    	// store modified date (mod_date)
	    Timestamp lModDate = docVersion.getModTimeStamp();
    	// The modification timestamp is written under db_createDate, while the creation date goes
    	// to db_realDocCreateDate. Null timestamps and values of zero or below are skipped.
    	if (null != lModDate && lModDate.getTime() > 0) {
            doc.putSearchInformationNumericLong("db_createDate", lModDate.getTime());
            doc.putSortingInformationDateTimeLong("db_createDate", lModDate.getTime());
        }
        
	    // store real document creation date
	    Timestamp lCreatedDate = docVersion.getCreatedDate();
    	if (null != lCreatedDate && lCreatedDate.getTime() > 0) {
            doc.putSearchInformationNumericLong("db_realDocCreateDate", lCreatedDate.getTime());
            doc.putSortingInformationDateTimeLong("db_realDocCreateDate", lCreatedDate.getTime());
        }
    }

    /** update doc containing attribute values. */
    protected void storeAttributes(IndexDocumentBuilder doc, BaseObject dv, AppContext ctx) throws Exception {
        try {
            DocVersion docVersion = ((DocVersion)dv);
            DocVerAttrMgrDB lVerDocDB = new DocVerAttrMgrDB();
            Vector<DocVerAttrValue> lList = lVerDocDB.loadAttributesByCategory(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), docVersion.getAttributeCategoryID());
            if (lList != null) {
            	for (int i=0; i<lList.size(); i++) {
	                DocVerAttrValue docVerAttrValue = lList.elementAt(i);
	                storeAttributes(doc, docVerAttrValue, ctx);
	            }
          }
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "IndexCrawlDocumentMgr", "storeAttributes", "", ex);
            throw ex;
        }

    }

    /**
     * Returns true if at least one non-deleted, non-template project was written. The flag picks
     * the field names: plain names for direct links, or the _higher_revision names for projects
     * reached through later versions.
     */
    private boolean storeProjects(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx, Vector<ProjectDoc> projectDocuments, boolean isLatestRevisionInProject) throws Exception {
        boolean projectStored = false; 
    	String INDEX_FIELD_PROJECTS = "db_projects";
    	String INDEX_FIELD_PROJECT_ID = "db_project_id";
    	if (!isLatestRevisionInProject) {
    		INDEX_FIELD_PROJECTS = "db_projects_higher_revision";
    		INDEX_FIELD_PROJECT_ID = "db_project_id_higher_revision";
    	}
        try {

            if (projectDocuments != null) {
            	// For direct links, any list size other than one, including zero, reloads every
            	// project that uses this version through ProjectMgrDB instead of the given list. A
            	// higher-version list is always walked as given, so an empty one returns false.
            	if (projectDocuments.size() != 1 && isLatestRevisionInProject){
            		// load all projects using this document version
            		ProjectMgrDB lProjectMgrDB = new ProjectMgrDB();
            		Vector<Project> lProjectList = new Vector<Project>();
            		if (lProjectMgrDB.loadProjectsUsingDocVersion(ctx, docVersion.getObjectID(), lProjectList, true)) {
                        for (int i = 0; i < lProjectList.size(); i++) {
                            Project project = lProjectList.elementAt(i);
                            
                            if (project.isDeleted() || project.isTemplate()) {
                                log.logp(Level.FINEST, "IndexCrawlDcoumentMgr", "addDocumentToIndex", "addDocument IGNORED template " + project.getObjectID());

                            } else {
                            	// put project name and object id in index.
                                String projectName = project.getName();
                                doc.putSearchingInformationNonTokenized(INDEX_FIELD_PROJECTS, projectName);
                                doc.putSortingInformationString(INDEX_FIELD_PROJECTS + "_sort", projectName);
                                doc.putSearchingInformationNonTokenized(INDEX_FIELD_PROJECT_ID, project.getObjectID());
                                projectStored = true;
                            }
                        }
            		}
            	}else{
	                for (int i = 0; i < projectDocuments.size(); i++) {
	                    ProjectDoc projectDoc =  projectDocuments.elementAt(i);
                        Project project;
	                   	// if we've already retrieved the project from the database the previous document, then we can used cached value
                        if (projectDoc.getProjectID() != null && projectDoc.getProjectID().equals(_cachedProjectID)) {
                            project = _cachedProject;
	                    } else {
	                        project = new Project();
	                        ProjectDB projectDb = new ProjectDB();
	                        projectDb.load(ctx, projectDoc.getProjectID(), project);
	                    }
	                   
	                    // Deleted and template projects are logged at FINEST and skipped, so they
	                    // do not set projectStored.
	                    if (project.isDeleted() || project.isTemplate()) {
                            log.logp(Level.FINEST, "IndexCrawlDcoumentMgr", "addDocumentToIndex", "addDocument IGNORED template " + project.getObjectID());
                            continue;
                        }
	                    String projectName = project.getName();
	                    doc.putSearchingInformationNonTokenized(INDEX_FIELD_PROJECTS, projectName);
	                    doc.putSortingInformationString(INDEX_FIELD_PROJECTS + "_sort", projectName);// put project name and object id in index.
	                    doc.putSearchingInformationNonTokenized(INDEX_FIELD_PROJECT_ID, project.getObjectID());
	                    projectStored = true;
	                }
            	}
            }
            return projectStored;
        } catch (Exception ex) {

            log.logp(Level.SEVERE, "IndexCrawlDocumentMgr", "storeProjects", "", ex);

            throw ex;
        }

    }

    /* store approval info */
    private void storeApproval(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        try {

            // An approval cycle of -1 means no approval data, and then no approval field is
            // written.
            if (docVersion.getApprovalCycle() != -1) {
                String cycle = new Integer(docVersion.getApprovalCycle()).toString();
                // store approval information
                doc.putSearchingInformationNonTokenized("db_approval_cycle", cycle);				
                doc.putSearchingInformationNonTokenized("db_approval_status", docVersion.getApprovalStatus());
                doc.putFacetInformationString("db_approval_status", docVersion.getApprovalStatus());
                doc.putSortingInformationString("db_approval_status_sort", docVersion.getApprovalStatus());

                // Put Date of approvalinfo in index              
                DocVersionApprovalInfoDB approvalDB = new DocVersionApprovalInfoDB();
                DocVersionApprovalInfo approvalInfo = new DocVersionApprovalInfo();
                approvalDB.loadApprovalStatusByDocVersion(ctx, approvalInfo, docVersion.getObjectID());         
                Timestamp lModDate = approvalInfo.getModTimeStamp();
                // The approval date comes from the approval info record's modification time, and a
                // zero or null time is left out.
                if (null != lModDate && lModDate.getTime() != 0) {
                    doc.putSearchInformationNumericLong("db_approval_date", lModDate.getTime());
                }

                if (StringUtils.checkForValue(approvalInfo.getStageName())) {
                    doc.putSearchingInformationNonTokenized("db_approvalstage", approvalInfo.getStageName());
                    doc.putFacetInformationString("db_approvalstage", approvalInfo.getStageName());
                    doc.putSortingInformationString("db_approvalstage_sort", approvalInfo.getStageName());
            	}
        	}
        } catch (Exception ex) {

            log.logp(Level.SEVERE, "IndexCrawlDocumentMgr", "storeProjects", "", ex);

            throw ex;
        }

    }

    /**
     * Reads every submitted approval with rejection reasons for the parent document. All reasons
     * go into the _all fields, and only reasons whose version ID equals this version's ID also go
     * into the _latest fields. Both lists are sorted alphabetically before indexing.
     */
    private void storeReasonsForRejection(final IndexDocumentBuilder doc, final DocVersion docVersion, final AppContext ctx) throws SQLException {
        try{

            final SubmittedApprovalDB submApprDB = new SubmittedApprovalDB();
            final Vector<PageListUserApproval> reasonsInDocument = submApprDB.loadAllSubmittedApprovalStatusesWithReasonsForRejection(ctx, null, docVersion.getDocumentID(), null, null);

            final List<Pair<String, String>> collectedReasonsDocument = new ArrayList<Pair<String, String>>();
            final List<Pair<String, String>> collectedReasonsVersion = new ArrayList<Pair<String, String>>();
            for (final PageListUserApproval reasonInDocument : reasonsInDocument) {
                final List<Pair<String, String>> reasons = reasonInDocument.parseAndGetReasonsForRejection();

                final boolean forCurrentVersion = docVersion.getObjectID().equals(reasonInDocument.getDocVersionID());
                if (forCurrentVersion) {
                    collectedReasonsVersion.addAll(reasons);
                }

                collectedReasonsDocument.addAll(reasons);
            }
            PageListUserApproval.sortReasonsAlphabetically(collectedReasonsDocument);
            PageListUserApproval.sortReasonsAlphabetically(collectedReasonsVersion);

            storeReasonsForRejection(doc, collectedReasonsDocument, "db_approval_reasonsforrejection_all");
            storeReasonsForRejection(doc, collectedReasonsVersion, "db_approval_reasonsforrejection_latest");
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "IndexCrawlDocumentMgr", "storeReasonsForRejection", "", ex);
            throw ex;
        }
    }

    /**
     * Each Pair holds the reason on the left and the optional category on the right. Example:
     * reason Typo with category Layout gives sort key Layout~Typo, facet and combination value
     * Typo @ Layout, and search value Typo (Layout). Without a category, the sort key is ~Typo and
     * the other values are plain Typo.
     */
    private void storeReasonsForRejection(final IndexDocumentBuilder doc, final List<Pair<String, String>> reasons, final String field) {
        for (final Pair<String, String> reasonPair : reasons) {
            final String rfrCategory = reasonPair.getRight();
            final String rfrReason = reasonPair.getLeft();

            if (StringUtils.checkForValue(rfrCategory)) {
                doc.putSearchingInformationNonTokenized(field+"_category", rfrCategory);
                doc.putFacetInformationStringPartiallyCaseSensitive(field+"_category", rfrCategory);
            }

            doc.putSearchingInformationNonTokenized(field+"_reason", rfrReason);
            doc.putFacetInformationStringPartiallyCaseSensitive(field+"_reason", rfrReason);

            if (StringUtils.checkForValue(rfrCategory)) {
                doc.putSortingInformationString(field, rfrCategory + "~" + rfrReason);
                doc.putFacetInformationStringPartiallyCaseSensitive(field, rfrReason + " @ " +rfrCategory);
                doc.putSearchingInformationNonTokenized(field+"_combination", rfrReason + " @ " +rfrCategory);
                doc.putSearchingInformationNonTokenized(field, rfrReason + " (" + rfrCategory + ")"); // reason first, category in brackets
            } else {
                doc.putSortingInformationString(field, "~" + rfrReason);
                doc.putFacetInformationStringPartiallyCaseSensitive(field, rfrReason);
                doc.putSearchingInformationNonTokenized(field+"_combination", rfrReason);
                doc.putSearchingInformationNonTokenized(field, rfrReason);
            }
        }
    }

    /** store rom data from database to lucene index **/
    private void storeROMD(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        try {
            DocVersionMgrDB lDVMgrDB = new DocVersionMgrDB();
           
            LucenePerspectiveData luceneData = lDVMgrDB.loadLuceneData(ctx, docVersion, null);
            if (luceneData != null) {
                //store the raw romd data
                List<NameValuePair> luceneNVPairs = luceneData.getLuceneValues();
                for (NameValuePair lROMD : luceneNVPairs) {
                    // Empty values are skipped entirely, so they produce neither a search field
                    // nor a facet.
                    if(lROMD.getValue().isEmpty()) continue;

                    String fieldType = ROMDFieldInformationCache.getROMDIndexFieldType(lROMD.getName(), docVersion.getDocTypeID());
                    boolean indexFaceting = true;
                    // A name not found in the field information cache is indexed as tokenized text
                    // with no facet.
                    if (fieldType == null) {
                        fieldType = "text";
                        indexFaceting = false; // NEVER put a facet on old, invalid data
                    }

                    if("00001_0000000019".equals(docVersion.getDocTypeID())){
                    	// values of this document type may contain html
                    	fieldType = "html";
                    }

                    // A value that does not parse as a number is logged at WARNING and left out of
                    // the index. The rest of the loop continues.
                    if (fieldType.equals("float")) {
                    	try{
                            double doubleVal = Double.parseDouble(lROMD.getValue());
                            doc.putSearchInformationNumericDouble("db_romd_float_" + lROMD.getName(), doubleVal);
                    	}catch(NumberFormatException e){
                    		log.log(Level.WARNING,"IndexCrawlDocumentMgr.storeROMD: invalid number "+lROMD.getValue()+" for "+lROMD.getName()+" in index "+docVersion.getDocTypeID());
                    	}
                    } else if (fieldType.equals("int")) {
                    	try{
                            long longVal = Long.parseLong(lROMD.getValue());
                            doc.putSearchInformationNumericLong("db_romd_long_" + lROMD.getName(), longVal);
                    	}catch(NumberFormatException e){
                    		log.log(Level.WARNING,"IndexCrawlDocumentMgr.storeROMD: invalid int number "+lROMD.getValue()+" for "+lROMD.getName() +" in index "+docVersion.getDocTypeID());
                    	}
                    } else if (fieldType.equals("text_singletoken")) {
                        doc.putSearchingInformationNonTokenized("db_romd_text_" + lROMD.getName(), lROMD.getValue());
                        if(indexFaceting){
                        	doc.putFacetInformationString("db_romd_text_" + lROMD.getName(), lROMD.getValue());
                        }
                    } else if (fieldType.equals("html")) {
                        // HTML values are reduced to plain text before tokenizing, and they never
                        // get a facet.
                        doc.putSearchingInformationTokenized("db_romd_text_" + lROMD.getName(), HTMLUtil.getPlainTextFromHTML2(lROMD.getValue()));
                    	
                    } else {
                        doc.putSearchingInformationTokenized("db_romd_text_" + lROMD.getName(), lROMD.getValue());
                        if(indexFaceting){
                        	doc.putFacetInformationString("db_romd_text_" + lROMD.getName(), lROMD.getValue());
                        }
                    }
                }
                //store the sortable romd data
                List<NameValuePair> luceneDVPairs = luceneData.getDisplayValues();
                for (NameValuePair lROMD : luceneDVPairs) {
                    String lROMDName = lROMD.getName();
                    if(lROMD.getValue().isEmpty()) continue;

                    String fieldType = ROMDFieldInformationCache.getROMDIndexFieldType(lROMD.getName(), docVersion.getDocTypeID());
                    if (fieldType == null) {
                        fieldType = "text";
                    }
                    if("00001_0000000019".equals(docVersion.getDocTypeID())){
                    	// values of this document type may contain html
                    	fieldType = "html";
                    }
                    // Display values use the same type rules as the search pass, but
                    // text_singletoken falls through to a plain string sort key here.
                    if (fieldType.equals("float")) {
                    	try{
                            double doubleVal = Double.parseDouble(lROMD.getValue());
                            doc.putSortingInformationDouble("db_romd_float_" + lROMD.getName(), doubleVal);
                    	}catch(NumberFormatException e){
                    		log.log(Level.WARNING,"IndexCrawlDocumentMgr.storeROMD: invalid number "+lROMD.getValue()+" for "+lROMD.getName()+" in index "+docVersion.getDocTypeID());
                    	}
                    } else if (fieldType.equals("int")) {
                    	try{
	                        long longVal = Long.parseLong(lROMD.getValue());
	                        doc.putSortingInformationLong("db_romd_long_" + lROMD.getName(), longVal);
                    	}catch(NumberFormatException e){
                    		log.log(Level.WARNING,"IndexCrawlDocumentMgr.storeROMD: invalid int number "+lROMD.getValue()+" for "+lROMD.getName() +" in index "+docVersion.getDocTypeID());
                    	}
                    } else if (fieldType.equals("html")) {
                    	doc.putSortingInformationString("db_romd_text_" + lROMD.getName(), HTMLUtil.getPlainTextFromHTML2(lROMD.getValue()));
                    } else {
                        doc.putSortingInformationString("db_romd_text_" + lROMD.getName(), lROMD.getValue());
                    }
                }
            }
	} catch (Exception ex) {  
            log.logp(Level.SEVERE, "IndexCrawlDocumentMgr", "storeROMD", "", ex);
            throw ex;
        }

    }

    /**
     * Only the attribute category ID is indexed, as an exact-match field and a facet. A missing ID
     * adds nothing.
     */
    private void storeAttributeCategoryName(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) {
    	String categoryID = docVersion.getAttributeCategoryID();
        if (StringUtils.checkForValue(categoryID)) {
            doc.putSearchingInformationNonTokenized("db_attrcategory", categoryID);
            doc.putFacetInformationString("db_attrcategory", categoryID);
        }
    }

    /* store characteristics information */
    private void storeCharacteristics(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        try {
            HashMap<String, Characteristic> lUniqueList = new HashMap<String, Characteristic>();
            Vector<Characteristic> lList = new Vector<Characteristic>();

            // retrieve list of all characteristics
            DocumentCharacteristicMgrDB lcharMgrDB = new DocumentCharacteristicMgrDB();
            lcharMgrDB.loadCharacteristicsByDocumentId(ctx, docVersion.getDocumentID(), lList);
            CharacteristicDB lCharDB = new CharacteristicDB();
            for (int i = 0; i < lList.size(); i++) {
                Characteristic lChar = lList.elementAt(i);
                lUniqueList.put(lChar.getObjectID(), lChar);
                // see if we have parent characteristics
                while (lChar.getLevel() > 0) {
                    // determine parent characteristic id
                    int lLen = lChar.getFullPath().length();
                    // The ID is taken as the last length/level characters of the full path.
                    // Example: a 32-character path at level 2 yields characters 16 to 31, and at
                    // level 1 it yields the whole path.
                    String lParentId = lChar.getFullPath().substring(lLen - lLen/lChar.getLevel());
                    // retrieve objects
                    if (lCharDB.load(ctx, lParentId, (lChar = new Characteristic())) && lChar.isLoaded()) {
                        lUniqueList.put(lChar.getObjectID(), lChar);
                    }
                }
            }
            // the collection contains an unique list of characteristics and parent characteristics that need to be stored
            for (Characteristic lChar : lUniqueList.values()) {
                String charName = lChar.getName();
                
                // store characteristics name
                doc.putSearchingInformationTokenized("db_keyword", charName);

                // store characteristics id
                doc.putSearchingInformationTokenized("db_characteristic_ids", lChar.getObjectID());
            }
        } catch (Exception ex) {

            log.logp(Level.SEVERE, "IndexCrawlProjectMgr", "storeCharacteristic", "", ex);
            throw ex;
        }

    }

    protected void storeDocSize(IndexDocumentBuilder doc, BaseObject dbDocVersion, AppContext ctx) throws Exception {
        // The file size is indexed both as a numeric search field and as a sort field under the
        // same name.
        long ldocSize = (long)((DocVersion)dbDocVersion).getFileSize();
        doc.putSearchInformationNumericLong("db_docsize", ldocSize);
        doc.putSortingInformationLong("db_docsize", ldocSize);
    }
    
    @Override
    protected void clearCaches() {
        _userNames.clear();
        clearAttributeTypeCache();
        _cachedViewPermissionsKey = "";
        _cachedViewPermissionsUsers = null;
        _cachedViewPermissionsGroups = null;
        _cachedViewPermissionsRestr = null;
        _cachedViewPermissionsPMGroups = null;
        _cachedProjectID = "";
        _cachedProject = new Project();
     }

    /**
     * Both modifyIndex overloads pass through to the base class the same way, so single-ID and
     * batch changes behave alike.
     */
    @Override
    public boolean modifyIndex(Collection<String> ids, int indexAction)
            throws InterruptedException {
        // the requested action is ignored, index action 2 is always used
        return super.modifyIndex(ids, 2);
    }

    @Override
    public boolean modifyIndex(final String id, int indexAction)
            throws InterruptedException {
        // the requested action is ignored, index action 2 is always used
        return super.modifyIndex(id, 2);
    }
}
