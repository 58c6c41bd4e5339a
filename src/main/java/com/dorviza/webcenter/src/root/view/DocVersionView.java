package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocSubVersionStorage;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class combines the 3 database classes needed to show a selection
 * document list item at run-time
 */
public class DocVersionView implements Serializable {
	private static final long serialVersionUID = 5443426804105106863L;
	
	public static final int DEFAULT_MOST_RECENT_VERSION_NUMBER = 0;
	
    /** Document member */
    protected Document _doc = new Document();

    /** Document version member */
    protected DocVersion _docVersion = new DocVersion();

    /** Document version approval info object */
    protected DocVersionApprovalInfo _docVersionApproval = new DocVersionApprovalInfo();

    /** Thumbnail URL */
    protected String _Thumbnail_Url = "";

    /** boolean for most recent version */
    protected boolean _docVersionMostRecentVersion = true;
    
    /** Most recent version number */
    protected int _mostRecentVersionNumber = 0;
    
    /** Permission */
    protected Permission _perm = null;

    /** Permission per project id, for the projects whose permission was looked up */
    protected Map<String, Permission> _permByProject = new HashMap<String, Permission>();
    
    /** DocTask */
    protected DocTask _docVersionTask = new DocTask();
    
    /** User group Project list */
    protected Vector<Project> _projectList = new Vector<Project>();
    
    /** Flag which indicates if docVersionView is in my favorites (cart) */
    protected boolean _isDocVersionInCart = false;
    
    /** List of projects with task infos (and corresponding Project, User and Status objects) of a given document * */
    protected Vector<ProjectWcTaskView> _projectWcTaskList = new Vector<ProjectWcTaskView>();

    /** List of characteristic objects * */
    protected Vector<Characteristic> _characteristicObjectList = new Vector<Characteristic>();

    /**
     * this member is true if the user is the current document approval owner
     * otherwise false
     */
    protected boolean _isUserApprovalOwner = false;

    /**
     * this member is true if the user is listed as a document approver otherwise
     * false
     */
    protected boolean _isUserDocApprover = false;

    /** this member is true if the document version has approvers */
    protected boolean _doesDocHaveApprovers = false;
    
    protected boolean _annotations = false;
    
    /** Version Owner */
    protected User _versionOwner = null;
    
    protected short _pushThroughStatus = 0;
    
    protected String _viewGenerationTaskStatus = null;
    
    /** User sub version current working copy */
    protected DocSubVersionStorage _docSubVersion = null;
    
    /** Blob timestamp of the document version */
    protected Timestamp _docVersionBlobTimestamp = null;
    
    /** Object of Ressource On Modification Data */
    protected String _romdString = null;
    
	/**
	 * Annotation and approver flags, version owner, push-through status and view generation status
	 * are left untouched here.
	 */
	public void clear() {
		_permByProject.clear();
		_doc.clear();
		_docVersion.clear();
		_docVersionApproval.clear();
		_Thumbnail_Url = "";
		_docVersionMostRecentVersion = true;
		// The permission and sub version start out null and are only reset in place when present.
		// clone() shares both objects, so clearing one view also clears them in every clone.
		if (_perm != null) {
			_perm.clear();
		}
		_docVersionTask.clear();
		// Lists are emptied in place, so any Vector handed out by a getter or passed to a setter
		// is emptied too.
		_projectList.removeAllElements();
		_mostRecentVersionNumber = 0;
		_isDocVersionInCart = false;
		_projectWcTaskList.removeAllElements();
		_characteristicObjectList.removeAllElements();
		if (_docSubVersion != null) {
			_docSubVersion.clear();
		}
		_docVersionBlobTimestamp = null;
		_romdString = null;
	}

	/**
	 * creates a clone of the provided DocVersionView object
	 * 
	 * @param view
	 *            - DocVersionView
	 * @return a copy of the document view passed in; permission, task and
	 *         sub version are shared, the lists are new but hold the same elements
	 */
	public DocVersionView clone(DocVersionView view) {
		// The source is the argument, not this object. Doc, version and approval info are rebuilt
		// through their own clone methods, while permission, task and sub version stay shared with
		// the source.
		Document clonedDoc = view.getDoc().clone();
		DocVersion clonedDocVersion = view.getDocVersion().clone(view.getDocVersion());
		DocVersionApprovalInfo clonedDocVersionApproval = new DocVersionApprovalInfo();
		clonedDocVersionApproval.clone(view.getDocVersionApproval());
		String clonedUrl = view.getThumbnailUrl();
		Permission clonedPerm = view.getPerm();
		// The lists are new, so adding to or removing from the clone's lists leaves the source
		// untouched. The elements themselves are the same objects.
		Vector<Project> clonedProjectList = new Vector<Project>();
		clonedProjectList.addAll(view.getProjectList());
		Vector<ProjectWcTaskView> clonedProjectWcTaskList = new Vector<ProjectWcTaskView>();
		clonedProjectWcTaskList.addAll(view.getProjectWcTaskList());
		
		//create the cloned DocVersionView object
		DocVersionView clonedView = new DocVersionView();
		clonedView.setDoc(clonedDoc);
		clonedView.setDocVersion(clonedDocVersion);
		clonedView.setDocVersionApproval(clonedDocVersionApproval);
		clonedView.setThumbnailUrl(clonedUrl);
		clonedView.setDocVersionMostRecentVersion(view.getMostRecentVersionFlag());
		clonedView.setPerm(clonedPerm);
		clonedView._permByProject.putAll(view._permByProject);
		clonedView.setDocVersionTask(view.getDocVersionTask());
		clonedView.setProjectList(clonedProjectList);
		clonedView.setMostRecentVersionNumber(view.getMostRecentVersionNumber());
		clonedView.setProjectWcTaskList(clonedProjectWcTaskList);
		clonedView.setDocSubVersionStorage(view.getDocSubVersionStorage());
		clonedView.setRomdString(view.getRomdString());
		return clonedView;
	}
	
	public Document getDoc() {
		return _doc;
	}

	public DocVersion getDocVersion() {
		return _docVersion;
	}

	public DocVersionApprovalInfo getDocVersionApproval() {
		return _docVersionApproval;
	}

	public void setDocVersionMostRecentVersion(boolean most_recent_version) {
		_docVersionMostRecentVersion = most_recent_version;
	}

	public void setDoc(Document document) {
		_doc = document;
	}

	public void setDocVersion(DocVersion version) {
		_docVersion = version;
	}

	public void setDocVersionApproval(DocVersionApprovalInfo versionApproval) {
		_docVersionApproval = versionApproval;
	}

	/**
	 * @return Returns the thumbnail_Url.
	 */
	public String getThumbnailUrl() {
		return _Thumbnail_Url;
	}

	/**
	 * @return Returns the _docVersionMostRecentVersion.
	 */
	public boolean getMostRecentVersionFlag() {
		return _docVersionMostRecentVersion;
	}

	/**
	 * @param thumbnail_Url
	 *            The thumbnail_Url to set; null is ignored.
	 */
	public void setThumbnailUrl(String thumbnail_Url) {
		// Null is ignored, so the getter never returns null: it returns "" or the last non-null
		// URL.
		if( null==thumbnail_Url) return;
		_Thumbnail_Url = thumbnail_Url;
	}

	/**
	 * @return the _perm
	 */
	public Permission getPerm() {
		return _perm;
	}

	/**
	 * @param _perm the _perm to set
	 */
	public void setPerm(Permission _perm) {
		this._perm = _perm;
	}

	/**
	 * Sets the permission the user holds through the given project; it also becomes the view's
	 * permission.
	 */
	public void setPerm(String projectId, Permission perm) {
		_permByProject.put(projectId, perm);
		this._perm = perm;
	}

	/**
	 * The permission the user holds through the given project. Without any per-project
	 * permission this is the view's permission; a project that was not looked up gives no rights.
	 */
	public Permission getPerm(String projectId) {
		if (_permByProject.isEmpty()) {
			return _perm;
		}
		Permission perm = _permByProject.get(projectId);
		return perm != null ? perm : new Permission();
	}

	/**
	 * The permissions of all projects combined; without any per-project permission this is the
	 * view's permission.
	 */
	public Permission getCombinedPermAcrossProjects() {
		Permission combined = null;
		for (Permission perm : _permByProject.values()) {
			combined = Permission.ORPermissions(combined, perm);
		}
		return combined != null ? combined : _perm;
	}

	public boolean isWorkflowManaged() {
		return _docVersionApproval != null && _docVersionApproval.isWorkflowManaged();
	}

	public DocTask getDocVersionTask() {
		return _docVersionTask;
	}

	public void setDocVersionTask(DocTask versionTask) {
		_docVersionTask = versionTask;
	}
	
	/**
	 * @return the _projectList vector
	 */
	public Vector<Project> getProjectList() {
		return _projectList;
	}

	/**
	 * @param list The _projectList to set
	 */
	public void setProjectList(Vector<Project> list) {
		_projectList = list;
	}
	
	/**
	 * Appends clones of the given projects to _projectList
	 *
	 */
	public void copyProjectList(Vector<Project> list) {
		// A null or empty list changes nothing. Entries are appended, so calling this twice with
		// the same list duplicates them.
		if ((list != null) && (list.size() > 0)) {
			Project project;
			for (int i = 0; i < list.size(); i++) {
				project = list.get(i);
				// Each project is cloned, so later edits to the caller's projects do not reach
				// this view.
				_projectList.addElement(project.clone(project));
			}
		}
	}

	/**
	 * @return the _mostRecentVersionNumber
	 */
	public int getMostRecentVersionNumber() {
		return _mostRecentVersionNumber;
	}

	/**
	 * @param recentVersionNumber the _mostRecentVersionNumber to set
	 */
	public void setMostRecentVersionNumber(int recentVersionNumber) {
		_mostRecentVersionNumber = recentVersionNumber;
	}

	/**
	 * @return the _isDocVersionInCart
	 */
	public boolean isDocVersionInCart() {
		return _isDocVersionInCart;
	}

	/**
	 * @param docVersionInCart the _isDocVersionInCart to set
	 */
	public void setDocVersionInCart(boolean docVersionInCart) {
		_isDocVersionInCart = docVersionInCart;
	}
	
	/**
	 * @return the _projectWcTaskList
	 */
	public Vector<ProjectWcTaskView> getProjectWcTaskList() {
		return _projectWcTaskList;
	}

	/**
	 * @param wcTaskList The _projectWcTaskList to set
	 */
	public void setProjectWcTaskList(Vector<ProjectWcTaskView> wcTaskList) {
		_projectWcTaskList = wcTaskList;
	}
	
	/**
	 * @return the _characteristicObjectList
	 */
	public Vector<Characteristic> getCharacteristicObjectList() {
		return _characteristicObjectList;
	}

	/**
	 * @param wcTaskList The _characteristicObjectList to set
	 */
	public void setCharacteristicObjectList(Vector<Characteristic> wcTaskList) {
		_characteristicObjectList = wcTaskList;
	}
	
	/**
	 * has annotations
	 * 
	 * @return true or false
	 */
	public boolean hasAnnotations() {
		return _annotations;
	}

	/**
	 * has annotations
	 * 
	 * @param value
	 */
	public void sethasAnnotation(boolean value) {
		_annotations = value;
	}
	
	/**
	 * the current docVersionView is user approval owner
	 * @return true or false
	 */
	public boolean isUserApprovalOwner() {
		return _isUserApprovalOwner;
	}
	
	/**
	 * the current docVersionView viewGenerationTaskStatus
	 * @return String
	 */
	public String viewGenerationTaskStatus() {
		return _viewGenerationTaskStatus;
	}

	/**
	 * set the current docVersionView user_is_approval_owner
	 * 
	 */
	public void setUserIsApprovalOwner(boolean userApprovalOwner) {
		_isUserApprovalOwner = userApprovalOwner;
	}
	
	/**
	 * set the current viewGenerationTaskStatus
	 * 
	 */
	public void setViewGenerationStatus(String value) {
		_viewGenerationTaskStatus = value;
	}
	
	/**
	 * the user is listed as an approver of the current docVersionView
	 * @return true or false
	 */
	public boolean isUserDocApprover() {
		return _isUserDocApprover;
	}
	/**
	 * the current docVersionView pushThroughStatus
	 * @return the push through status
	 */
	public short getPushThroughStatus() {
		return _pushThroughStatus;
	}

	/**
	 * set the current docVersionView user_is_doc_approval
	 * 
	 */
	public void setUserIsDocApprover(boolean userDocApprover) {
		_isUserDocApprover = userDocApprover;
	}
	public void setPushThroughStatus(short value) {
		_pushThroughStatus = value;
	}
	/**
	 * the current document version has approvers
	 * @return true or false
	 */
	public boolean doesDocHaveApprovers() {
		return _doesDocHaveApprovers;
	}

	/**
	 * set the boolean value if the current document has approvers
	 * 
	 */
	public void setDocHasApprovers(boolean docHaveApprovers) {
		_doesDocHaveApprovers = docHaveApprovers;
	}

	/**
	 * @param user
	 *          the document version owner
	 */
	public void setDocVersionOwner(User user) {
		_versionOwner = user;
	}

	/**
	 * @return the _versionOwner
	 */
	public User getDocVersionOwner() {
		return _versionOwner;
	}
	
	/**
	 * @return the _docSubVersion
	 */
	public DocSubVersionStorage getDocSubVersionStorage() {
		return _docSubVersion;
	}

	/**
	 * @param subVersion The _docSubVersion to set
	 */
	public void setDocSubVersionStorage(DocSubVersionStorage subVersion) {
		this._docSubVersion = subVersion;
	}

	/**
	 * @return the _docVersionBlobTimestamp
	 */
	public Timestamp getDocVersionBlobTimestamp() {
		return _docVersionBlobTimestamp;
	}
	
	/**
	 * Sets _docVersionBlobTimestamp
	 * @param versionBlobTimestamp
	 */
	public void setDocVersionBlobTimestamp(Timestamp versionBlobTimestamp) {
		this._docVersionBlobTimestamp = versionBlobTimestamp;
	}
	
	/**
	 * Get Ressource on modification data
	 */
	public String getRomdString() {
		return _romdString;
	}
	
	/**
	 * Set string in _romdString
	 */
	public void setRomdString(String string) {
		_romdString = string;
	}
	
	/**
	 * check if this docVersionView is the latest one
	 * @return true if latest
	 */
	public boolean isLatestDocVersion(){
		//if the doc.getLastVersionIndex() is same of docVersion.getVersionCounter,it is latest.
		return _doc.getLastVersionIndex() == _docVersion.getVersionCounter();
	}
	
	/**
	 * Returns a set of the document ids from a collection of DocVersionView objects
	 * @param sourceList a DocVersionView collection
	 * @return a set containing the ids disjointly
	 */
	public static Set<String> getDocumentIDsFromList(Collection<DocVersionView> sourceList) {
		// Duplicate ids collapse. Two versions of one document plus one other document give 2 ids,
		// and a null source gives an empty set. Order is not kept.
		Set<String> result = new HashSet<String>();
		
		if (sourceList != null) {
			for (DocVersionView curDVView : sourceList) {
				result.add(curDVView.getDoc().getObjectID());
			}
		}
		return result;
	}
	
}
