package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.doctypes.PerspectiveName;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Methods here are implicitly public and abstract, so the mix of "public" and no modifier has no
 * effect. Most methods take the acting user id first. The duplicate-name checks take an accountId
 * instead, and isDocVersionIDLatest takes no user id.
 */
public interface DocumentMgrTM {

	public static final String JNDI_NAME = "webcenter/ejb/DocumentMgrTM";

	/**
	 * This is one of three save overloads: for Document here, and for DocVersion and
	 * DocSubVersionStorage below. The one that runs is chosen at compile time from the static
	 * argument type.
	 */
	public Document save(String loggedUserId, Document docDto) throws WebCenterRemoteException;

	public Document saveDocumentWithCharacteristics(String userId, Document docDto, Vector<DocumentCharacteristic> documentCharacteristics) throws WebCenterRemoteException;

	public Document findById(String loggedUserId, String documentId) throws WebCenterRemoteException;

	boolean existDocNameInProject(String loggedUserId,String projectId, String docName) throws WebCenterRemoteException;

	/**
	 * This takes the same three ids as getProjectDocumentByDocId below. At this level the two
	 * differ only by name.
	 */
	public ProjectDoc getProjectDocument(String loggedUserId, String projectId, String docId) throws WebCenterRemoteException;

	/**
	 * Loads the folder specified by projectId and documentId, if any unlinked resides there.
	 * @param loggedUserId
	 * @param projectId
	 * @param documentId
	 * @return
	 * @throws WebCenterRemoteException
	 */
	public ProjectDoc getProjectDocumentByDocId(String loggedUserId, String projectId, String documentId) throws WebCenterRemoteException;


	/**
	 * Adds a perspective to the pointed document
	 * @param loggedUserId
	 * @param versionId
	 * @param perspective
	 * @param perspectivePath
	 * @throws WebCenterRemoteException
	 */
	void addPerspective(String loggedUserId, String versionId, String perspective, String perspectivePath) throws WebCenterRemoteException;

	public Perspective getPerspective(String loggedUserId,	String parentId, String perspectiveName) throws WebCenterRemoteException;

	String updatePerspective(String userId, String versionId, String accountId, String editorPerspectiveXMLTemplateContent) throws WebCenterRemoteException;

	public String deletePerspective(String loggedUserId,
			String projectId, String perspectiveHolderId) throws WebCenterRemoteException;

	/**
	 * checkout and undoCheckout take the same two ids and return nothing.
	 */
	public void checkout(String loggedUserId, String versionId) throws WebCenterRemoteException;

	void reassignVersionAuthor(String loggedUserId, String versionId, String userId) throws WebCenterRemoteException;

	public void undoCheckout(String loggedUserId, String versionId) throws WebCenterRemoteException;

	public DocVersion save(String loggedUserId, DocVersion docVersion) throws WebCenterRemoteException;

	/**
	 * This overload adds the intermediate flag. The two-argument form passes no flag.
	 */
	public DocVersion save(String loggedUserId, DocVersion docVersion, boolean intermediate) throws WebCenterRemoteException;

	public DocVersion findDocVersionByIdInDocTemplate(String loggedUserId, String docVersionId, String docTemplateId) throws WebCenterRemoteException;

	public DocVersion findDocVersionById(String loggedUserId, String docVersionId) throws WebCenterRemoteException;

	public DocVersion loadLatestVersion(String loggedUserId, String documentId) throws WebCenterRemoteException;

	public DocVersion getLatestForDocVersionId(String loggedUserId, String docVersionId) throws WebCenterRemoteException;
	
	public DocVersion loadLatestVersionOfDocTemplate(String loggedUserId, String documentId, String docTemplateId) throws WebCenterRemoteException;

	/**
	 * Takes an accountId in addition to the acting user.
	 */
	void markDocVersionAsDeleted(String loggedUserId, String docVersionId, String accountId) throws WebCenterRemoteException;

	public void removeDocFromProject(String loggedUserId, String projectId, String docId) throws WebCenterRemoteException;

	/**
	 * This overload lets the caller pass setDeletedFlag; the three-argument form above has no such
	 * parameter.
	 */
	void removeDocFromProject(String loggedUserId, String projectId, String docId, boolean setDeletedFlag) throws WebCenterRemoteException;
	
	/**
	 * Copy Document to Folder
	 * 
	 * @param loggedUserId
	 * @param srcDocId
	 * @param srcRootParent
	 * @param targetRootParent
	 * @param projTransferCopyDocListAsString
	 * @param docTransferCopyDocListAsString
	 * @param targetRootName
	 * @param isUpdateTime
	 * @param isCopyCAD
	 * @throws WebCenterRemoteException
	 */
	public DocVersionPair copyDocToProject(String loggedUserId, 
			String srcDocId, 
			String srcRootParent, 
			String targetRootParent,
			String projTransferCopyDocListAsString, 
			String docTransferCopyDocListAsString, 
			String targetRootName,
			boolean isUpdateTime, 
			boolean isCopyCAD) throws WebCenterRemoteException;

	/**
	 * All copyDocToProject overloads share the same seven leading parameters in the same order.
	 * Six of them are Strings, so swapping ids compiles silently. This overload takes attribute
	 * values but neither boolean flag.
	 */
	public DocVersionPair copyDocToProject(String loggedUserId, 
			String srcDocId, 
			String srcRootParent, 
			String targetRootParent,
			String projTransferCopyDocListAsString, 
			String docTransferCopyDocListAsString, 
			String targetRootName,
			AttrValuesContainer attrValues) throws WebCenterRemoteException;

	/**
	 * Adds isUpdateTime to the attribute-value form, without isCopyCAD.
	 */
	public DocVersionPair copyDocToProject(String loggedUserId, 
			String srcDocId, 
			String srcRootParent, 
			String targetRootParent,
			String projTransferCopyDocListAsString, 
			String docTransferCopyDocListAsString, 
			String targetRootName,
			AttrValuesContainer attrValues,
			boolean isUpdateTime) throws WebCenterRemoteException;

	/**
	 * Unlike the copyDocToProject overloads, this declares no checked exception. It is the only
	 * copy variant with isLinkWithSource.
	 */
	public DocVersionPair copyDocToProjectSDK(	String loggedUserId, 
			String srcDocId, 
			String srcRootParent,
			String targetRootParent,
			String projTransferCopyDocListAsString, 
			String docTransferCopyDocListAsString, 
			String targetRootName,
			AttrValuesContainer attrValues,
			boolean isUpdateTime, 
			boolean isCopyCAD,
			boolean isLinkWithSource);

	/**
	 * Takes the copy parameters minus the two transfer-list strings.
	 */
	DocVersionPair linkDocToProject(String loggedUserId, 
			String srcDocId, 
			String srcRootParent, 
			String targetRootParent,
			String targetRootName) throws WebCenterRemoteException;

	DocVersionPair moveDocFromProjectToProject(String loggedUserId, 
			String srcDocId, 
			String srcRootParent, 
			String targetRootParent,
			String targetRootName) throws WebCenterRemoteException;

	/**
	 * Same as the move above, with an added categoryId.
	 */
	DocVersionPair moveDocFromProjectToProject(String loggedUserId, 
			String srcDocId, 
			String srcRootParent, 
			String targetRootParent,
			String targetRootName, 
			String categoryId) throws WebCenterRemoteException;

	/**
	 * This takes no user id and declares no checked exception.
	 */
	public boolean isLinkedDocument(String docId, String rootProjectId);

	public Vector<Project> getDocVersionProjectList(String loggedUserId, String docVersionId, boolean isBoundary) throws WebCenterRemoteException;

	public Vector<ProjectWcTaskDocVersionView> getDocVersionProjectWcTaskList(String loggedUserId, String docVersionId,Vector<Criteria> criteriasList) throws WebCenterRemoteException;


	public Vector<Project> getDocumentProjectList(String loggedUserId, String docId) throws WebCenterRemoteException;

	/**
	 * This overload adds onlyFromCurrentUser.
	 */
	public Vector<Project> getDocumentProjectList(String loggedUserId, String docId, boolean onlyFromCurrentUser) throws WebCenterRemoteException;

	public Vector<ProjectDoc> getProjDocumentListByDocIDProjectID(String loggedUserId, String projectId, String documentId) throws WebCenterRemoteException;

	/**
	 * This returns a raw Vector, so callers cast each element.
	 */
	public Vector getDocumentCheckoutProjectList(String loggedUserId, String docId) throws WebCenterRemoteException;

	public Vector<DocVersionCheckoutView> getUserDocVersionCheckoutsListInProject(String loggedUserId, String userId, String projectId) throws WebCenterRemoteException;

	public Vector<Project> getDocumentTemplateList(String loggedUserId, String docId) throws WebCenterRemoteException;

	void updateProjectDocToVersion(String loggedUserId, String projectId, String projDocId, String newDocVersionId) throws WebCenterRemoteException;

	/**
	 * This overload adds the forced flag; the four-argument form has none.
	 */
	void updateProjectDocToVersion(String loggedUserId, String projectId, String projDocId, String newDocVersionId, boolean forced) throws WebCenterRemoteException;

	Vector<DocVersion> loadVersionList(String loggedUserId, String documentId) throws WebCenterRemoteException;

	void setDocumentThumbnail(String loggedUserId, String documentId, String versionId) throws WebCenterRemoteException;

	void clearDocumentThumbnail(String loggedUserId, String documentId) throws WebCenterRemoteException;

	/**
	 * This is the batch counterpart of updateProjectDocToVersion. It returns a
	 * Vector<UpdateResult> instead of nothing.
	 */
	Vector<UpdateResult> updateProjectDocsToLatest(String loggedUserId, String projectId, Vector<String> projectDocIds) throws WebCenterRemoteException;

	public Vector<PerspectiveName> getDocTypePerspectiveList(String loggedUserId, String docTypeId) throws WebCenterRemoteException;

	/**
	 * Used by My Checkouts project, returns documentIds of checked out documents 
	 * @throws WebCenterRemoteException
	 */
	Vector getMyCheckoutsIdList(String loggedUserId, String projectOwnerUserId) throws WebCenterRemoteException;

	/**
	 * This returns a raw Vector, like getMyCheckoutsIdList and getCheckoutsDocList.
	 */
	Vector getMyCheckoutsDocList(String loggedUserId, String projectOwnerUserId) throws WebCenterRemoteException;

	Vector getCheckoutsDocList(String loggedUserId, Vector<Criteria> criteriasList) throws WebCenterRemoteException;

	Vector<AttributeValueView> loadAttributeViewByCategory(String loggedUserId, String documentId, String categoryId, Vector<Criteria> criteriasList) throws WebCenterRemoteException;

	/** As loadAttributeViewByCategory with no filter. */
	Vector<AttributeValueView> loadAttributeViewByCategory(String loggedUserId, String documentId, String versionId) throws WebCenterRemoteException;

	/**
	 * This returns a raw Vector, whereas loadAttributeViewByCategory is typed.
	 */
	Vector loadDocumentTemplateAttributeViewByCategory(String loggedUserId, String projectId, String docId, String versionId, Vector<Criteria> filterList) throws WebCenterRemoteException;

	public Vector<DocVerAttrValue> loadAttributeByCategory(String loggedUserId, String versionId, String categoryId) throws WebCenterRemoteException;
	
	/**
	 * This returns a raw Vector; loadAttributeByCategory is the typed form taking the same ids.
	 */
	Vector loadAttributeValues(String loggedUserId, String versionId, String categoryId) throws WebCenterRemoteException;

	void changeDocCategory(String loggedUserId, String documentId, String newCategoryId) throws WebCenterRemoteException;

	/**
	 * This overload adds the checkLinked and h2p flags.
	 */
	void changeDocCategory(String loggedUserId, String documentId, String newCategoryId, boolean checkLinked, boolean h2p) throws WebCenterRemoteException;

	Vector<Document> loadDocumentList(String loggedUserId, Vector<String> documentIds) throws WebCenterRemoteException;

	/**
	 * This overload adds excludeIfNoDocVersion.
	 */
	Vector<Document> loadDocumentList(String loggedUserId, Vector<String> documentIds, boolean excludeIfNoDocVersion) throws WebCenterRemoteException;

	/**
	 * Returns the docVersions that have the passed attrValues and belong to an existing project that is not linked or a project template 
	 */
	public Vector<DocVerAttrValue> loadDocVersionListWithAttrValue(String loggedUserId, String attributeId, String attrValue, boolean onlyLatest) throws WebCenterRemoteException;
	
	/**
	 * Returns the number of docVersions that have any of the passed attrValues and belong 
	 * to a project that does not exist or is linked or is a project template 
	 */
	public int countDocVersionsWithAttrValue(String loggedUserId, String attributeId, String attrValue, String attrValueIds) throws WebCenterRemoteException;

	/**
	 * The attribute values come in a raw Vector, whereas countDocVersionsWithAttrValue takes
	 * attrValueIds as a single String.
	 */
	public Vector loadProjectListWithDocVersionWithAttrValue(String loggedUserId, String attributeId, Vector attrValues) throws WebCenterRemoteException;

	/**
	 * Both the argument and the result are raw Vectors.
	 */
	public Vector loadDocVersionList(String loggedUserId, Vector docVersionIds) throws WebCenterRemoteException;

	void recreateThumbnail(String loggedUserId, String projectId, String docId, String docVersionId) throws WebCenterRemoteException;

	/**
	 * The resCode is a short, here and in validateDocumentVersion.
	 */
	boolean validateDocument(String loggedUserId, String documentId, short resCode) throws WebCenterRemoteException;

	boolean validateDocumentVersion(String loggedUserId, String docVersionId, short resCode) throws WebCenterRemoteException;

	boolean validateDocumentView(String loggedUserId, String docViewId) throws WebCenterRemoteException;

	/**
	 * The nbrOfBackupsToSave is an int; the signature sets no range.
	 */
	boolean cleanUpPreviousViews(String loggedUserId, String documentId, int nbrOfBackupsToSave) throws WebCenterRemoteException;

	Permission loadEffectiveDocUserPermission(String loggedUserId,	String documentId) throws WebCenterRemoteException;

	Permission loadEffectiveDocVersionUserPermission(String loggedUserId,	String docVersionId) throws WebCenterRemoteException;

	public HashMap<String, Permission> getDocPermissionsInProjects(String loggedUserId, String docId) throws WebCenterRemoteException;


	/**
	 * Loads the docVersion specified by the docVersionId parameter and returns its DVVO representation
	 */
	DocVersionView loadDocVersionViewById(String loggedUserId, String versionId, boolean checkBoundary) throws WebCenterRemoteException;

	/**
	 * Loads the docVersion specified by the docVersionId parameter and returns its DVVO representation
	 */
	DocVersionView loadDocVersionViewById(String loggedUserId, String versionId, boolean checkBoundary, boolean getUserOnly) throws WebCenterRemoteException;

	/**
	 * Loads the docVersions specified by the docVersionId parameter and returns their DVVO representation
	 */
	Vector<DocVersionView> loadDocVersionViewListByIds(String loggedUserId, Vector<String> versionIds,boolean checkBoundary, boolean get2SDs, boolean getPict) throws WebCenterRemoteException;
	
	
	/**
	 * Loads the newest docVersion specified by the documentId parameter and returns its DVVO representation
	 */
	DocVersionView loadProjectLastDocVersionViewById(String loggedUserId, String documentId, boolean getFolderUser) throws WebCenterRemoteException;
	
	/**
	 * Loads the newest docVersions specified by the documentId parameter and returns their DVVO representation
	 */
	Vector<DocVersionView> loadProjectLastDocVersionViewListByIds(String loggedUserId, Vector<String> documentIds, boolean get2SDs) throws WebCenterRemoteException;

	/**
	 * Loads the newest docVersions specified by the documentId parameter and returns their DVVO representation. Check reading permission on project and on root project too.
	 * Doc Version title and its folder is returned if loggedUserId has reading perm too. Else, no folder or title are returned.
	 */
	Vector<DocVersionView> loadProjectLastDocVersionViewListByIds(String loggedUserId, Vector<String> documentIds, boolean get2SDs, boolean getFolder) throws WebCenterRemoteException;
	
	
	/**
	 * This parameter is named rootProjectId here and projectId in the four-argument overload
	 * below.
	 */
	ProjectDoc getDocumentByProjectVersion(String loggedUserId, String rootProjectId, String versionId) throws WebCenterRemoteException;


	/**
	 * This overload adds the folderUser flag.
	 */
	public ProjectDoc getDocumentByProjectVersion(String loggedUserId, String projectId,
			String docVersionId, boolean folderUser) throws WebCenterRemoteException;


	/**
	 * This takes two user ids, loggedUserId and logUserId, both Strings, so their order is not
	 * checked by the compiler.
	 */
	boolean isDocViewPermByMemberList(String loggedUserId, String docId, String logUserId, Vector<String> groupIdList) throws WebCenterRemoteException;

	/**
	 * This takes a single groupId and a groupIdList of Strings.
	 */
	boolean isDocViewPermByGroupMemberList(String loggedUserId, String docId, String groupId,	Vector<String> groupIdList) throws WebCenterRemoteException;

	/**
	 * Copy Document to same Folder
	 * @throws WebCenterRemoteException
	 */
	DocVersionPair copyAndRenameDocToSameProject(String loggedUserId, String projectId, String folderId, String docId,String versionId,
			String renameDocAs) throws WebCenterRemoteException;

	//Cardinality-ONE method for obtain the related DocVersions filtered by criterias and sorted. 
	public Vector<DocVersionView> loadDocVersionViewList(String loggedUserId, Vector<Criteria> criteriasList, int lowerBound, int limit) throws WebCenterRemoteException;


    /**
     * Here limit comes before the criteria. loadDocVersionViewList takes criteria before
     * lowerBound and limit.
     */
    public Vector<DocVersionView> findLostDocumentsInFileStore(String loggedUserId, int limit, Vector<Criteria> criteriasList) throws WebCenterRemoteException;

    /**
     * Returns an int and takes criteria only, with no paging.
     */
    public int updateDocVersionRecords(String loggedUserId, Vector<Criteria> criteriasList) throws WebCenterRemoteException;
    
    /**
     * This takes only the acting user, with no criteria or paging.
     */
    public Vector<DocVersionView> getDuplicateDocNames(String loggedUserId) throws WebCenterRemoteException;
    
    /**
     * Returns true if the admin has enabled duplicates to be allowed; false otherwise
     * @param accountId
     * @throws WebCenterRemoteException
     */
    public boolean isAllowDuplicateDocName(String accountId) throws WebCenterRemoteException;
    
    /**
     * Returns true if docName is unique in the entire account
     * @param docName
     * @param accountId
     * @throws WebCenterRemoteException
     */
    public boolean isDocNameUnique(String accountId, String docName) throws WebCenterRemoteException;

    /**
     * Returns true if docVersionID is the latest version of the given document.
     * @param docId
     * @param docVersionID
     * @throws WebCenterRemoteException
     */
    public boolean isDocVersionIDLatest( String docId, String docVersionID ) throws WebCenterRemoteException;

	/**
	 * @param ownerId
	 * @param docVersionId
	 * @param projectId
	 * @param destination
	 * @throws WebCenterRemoteException
	 */
	DocVersion pushDocumentToDestination(String ownerId,String docVersionId,
			String projectId,String destination) throws WebCenterRemoteException;

	/**
	 * Saves new DocumentCharacteristic records for this document
	 * @param characItemList
	 * @throws WebCenterRemoteException
	 */
	void addCharacteristics(String loggedUserId,String docId,Vector<Characteristic> characItemList) throws WebCenterRemoteException;
	
	/**
	 * Deletes DocumentCharacteristic records for this document
	 * @param characItemList
	 * @throws WebCenterRemoteException
	 */
	void deleteCharacteristics(String loggedUserId, String docId, Vector<Characteristic> characItemList) throws WebCenterRemoteException;
	
	/**
	 * Returns Characteristics for this document
	 * @param documentId
	 * @throws WebCenterRemoteException
	 */
	Vector<Characteristic> loadCharacteristics(String loggedUserId, String documentId) throws WebCenterRemoteException;

	/**
	 * This returns DocumentCharacteristic records, whereas loadCharacteristics returns
	 * Characteristic.
	 */
	Vector<DocumentCharacteristic> loadDocCharacteristics(String loggedUserId, String docId) throws WebCenterRemoteException;

	/**
	 * Returns DocSubVersionStorage based on the DocVersion Id
	 */
	DocSubVersionStorage findDocSubVersionByVersionId(String ownerId, String docVersionId)	throws WebCenterRemoteException;

	/**
	 * Keyed by the DocSubVersionStorage id, with ownerId as the acting user.
	 */
	Vector<DocSubVersionAttrValue> loadDocSubVersionAttributes(String ownerId, String docSubVersionStorageId) throws WebCenterRemoteException;
	
	Vector<DocSubVersionCharacteristic> loadDocSubVersionCharacteristics(String ownerId, String docSubVersionId) throws WebCenterRemoteException;

	/**
	 * Saves the DocSubVersionStorage entity
	 */
	DocSubVersionStorage save(String userId, DocSubVersionStorage docVersionStorage) throws WebCenterRemoteException;

	/**
	 * Returns true is docVersion blob supported, false otherwise
	 */
	boolean isBlobSupported(String userId) throws WebCenterRemoteException;

	/**
	 * Returns true if docSubVersion supported, false otherwise
	 */
	boolean isSubversionSupported(String userId) throws WebCenterRemoteException;

	/**
	 * The checkBoundary flag is the same one taken by loadDocVersionViewById.
	 */
	Vector<DocVersionView> loadDocVersionViewListByProjectId(String loggedUserId, String projectId, boolean checkBoundary) throws WebCenterRemoteException;
	
	/**
	 * Returns DocVersionStorage based on the DocVersion Id and the perspective NAme
	 */
	DocVersionStorage findDocVersionPerspectiveByVersionId(String loggedUserId, String docVersionId, String perspectiveName) throws WebCenterRemoteException;
	
	/**
	 * This takes both a docId and a versionId. The sub-version form below takes only its own id.
	 */
	public Timestamp getDocVersionBlobTimestamp(String loggedUserId, String docId, String versionId) throws WebCenterRemoteException;
	
	
	public Timestamp getDocSubVersionBlobTimestamp(String loggedUserId, String docSubVersionId) throws WebCenterRemoteException;
	
	
    /**
     * This takes only the user id and reports the outcome as a boolean.
     */
    public boolean migrateBlobFiles(String loggedUserId) throws WebCenterRemoteException;
	
    /**
     * This takes an accountId instead of a user id.
     */
    Vector<ProjectDoc> getDesignThumbnailUpdateList(String accountId) throws WebCenterRemoteException;

    /**
     * The theEndDate is a Timestamp alongside accountId and projectId.
     */
    Vector<String> getLuceneUpdateList(String accountId, String projectId, Timestamp theEndDate) throws WebCenterRemoteException;

	/**
	 * Recreates lucene for the given projectId.
	 * On projectId == null the lucene is created for the whole repository.
	 * @param accountId
	 * @param projectId
	 * @return
	 * @throws WebCenterRemoteException
	 */
    boolean recreateLucene(String accountId, String projectId) throws WebCenterRemoteException;
	
    /**
     * Returns all the DocVersionAttrValue  for the given docTemplate and document.
     * @param loggedUserId
     * @param documentId
     * @param docTemplateId
     * @param categoryId
     * @return
     * @throws WebCenterRemoteException
     */
	Vector<DocVerAttrValue> loadDocumentTemplateAttributeValues(String loggedUserId,
			String documentId, String docTemplateId, String categoryId)
			throws WebCenterRemoteException;

    /**
     * The docType is passed as a String.
     */
    public boolean migrateDocUFAndChars(String loggedUserId, String docId, boolean fixConsistencyOnly, String docType) throws WebCenterRemoteException;

    /**
     * The designType is a short, and the document data is passed as a JSON String.
     */
    public boolean migrateCadDesignData(
    		String loggedUserId, 
    		String docId, 
    		short designType, 
    		String designerVersion,
    		boolean updateCmsDocDataOnly, 
    		String docDataJson) throws WebCenterRemoteException;

	public boolean updateROMD(String loggedUserId, String docId)throws WebCenterRemoteException;
	
	/**
	 * The revision is an int, passed alongside both a version id and a project id.
	 */
	public DocVersionView loadDocVersionViewByRevision(String loggedUserId, String projectID, String documentID, int revision) throws WebCenterRemoteException;

	/**
	 * This takes both the new and the old version id, plus the parent id.
	 */
	public void postProcessCheckinActions(String loggedUserId, String newDocVersionId, String oldDocVersionId, String parentId) throws WebCenterRemoteException;
	
	
    /**
     * This is the info-only relative of DocReader.getModifiedDocuments. It returns a String, adds
     * a third Hashtable for root timestamps, and drops rootTargetDirectory and bFetchSimpleIds.
     * Hashtable allows no null keys or values.
     */
    String getModifiedDocumentsInfoOnly(String loggedUserId, String oldsid, String newsid, String ipAddress, Hashtable<String, Timestamp> oldTimeStampsHashTable,
			Hashtable<String, Timestamp> newTimeStampsHashTable,
			Hashtable<String, Timestamp> rootOldTimeStampsHashTable) throws WebCenterRemoteException;

	/**
	 * Keys change from String in the argument to Project in the result, so lookups in the result
	 * depend on Project's equals and hashCode.
	 */
	HashMap<Project, ArrayList<String>> getExistingDocumentsByNameAndProjectId(String userId, HashMap<String, ArrayList<String>> projectDocumentNamesMap) throws WebCenterRemoteException;

	/**
	 * The same Tuple5 type is used in and out. The Integer in fourth place is its only non-String
	 * part, and unboxing a null there throws NullPointerException.
	 */
	List<Tuple5<String, String, String, Integer, String>> loadDocVersionIDsByProjectNameDocNameVersionNrList(String loggedUserId, List<Tuple5<String, String, String, Integer, String>> projectNameRootNameDocNameMap) throws WebCenterRemoteException;

	/**
	 * The attribute ids arrive as any Collection rather than a Vector.
	 */
	Vector<AttributeValueView> loadAttributeByAttributeIDs(String loggedUserId, String docId, Collection<String> attributeIds) throws WebCenterRemoteException;
	
	/**
	 * This declares plain Exception, so callers must catch or declare it. Inner maps are keyed by
	 * Pair<String, String>.
	 */
	HashMap<String, Map<Pair<String, String>, DocVersionPairView>> getDocumentDependencies(String loggedUserId, Document doc, String projectId) throws Exception;
	
	/**
	 * This declares no checked exception, unlike most methods here.
	 */
	Vector<ProjectDoc> getFolderByDocumentId(String loggedUserId, String docId);
	
	/**
	 * Neither history writer declares a checked exception. The document is identified by a map of
	 * URI parts.
	 */
	public void writeAuthenticatedDocumentDownloadedHistory(    			
			String userId,
			Map<String, String> documentURIParts);
	
	/**
	 * This takes ownerId and userAccessKey where the authenticated form takes userId.
	 */
	public void writeUnauthenticatedDocumentDownloadedHistory( 
			String ownerId,
			String userAccessKey, 
			Map<String, String> documentURIParts);
	
	/**
	 * This uses Collection in and List out rather than Vector, and declares no checked exception.
	 */
	List<DocVersionView> loadLatestVersionOfDocuments(String loggedUserId, Collection<String> docIds);

	void recreateThumbnailLocal(String projectId, String docId, String docVersionId) throws WebCenterRemoteException;

	DocVersionView loadDocVersionViewByRevisionLocal(String projectID, String documentID, int revision) throws WebCenterRemoteException;
}
