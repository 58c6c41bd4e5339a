package com.dorviza.webcenter.search;

import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocSubVersionStorage;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One document version hit and its per-result data. Creator, approval info, sub version,
 * permission and characteristics start as null. The version, project list, author location and
 * document result start non-null.
 */
public class DocVerSearchResult implements Serializable {

	protected DocVersion docVersion = new DocVersion();
	protected List<ProjectView> _projectViewList = new ArrayList<ProjectView> ();
	protected User _userCreator = null;
	protected DocVersionApprovalInfo _docApprovalInfo = null;
	protected boolean _isApprovalOwner = false;
	protected boolean _isUserDocApprover = false;
	protected LocationView _authorLocation = new LocationView();
	protected DocSearchResult _docSearchResult = new DocSearchResult();
	protected String _ROMDData = "";
	protected DocSubVersionStorage _docSubVersion = null;
	protected Permission _docVersionPermission = null;
	protected List<Characteristic> _characteristics = null;
	protected boolean loggedInUserProjectManager = false;

	/**
	 * Resets for reuse, but not to the constructed state. The author location becomes null rather
	 * than a new LocationView, characteristics are left as they were, and the version and document
	 * result are cleared in place.
	 */
	public void clear() {
		// Clears the held DocVersion object itself, so any other holder of the same instance, such
		// as the caller of setDocVersion, sees it cleared too.
		docVersion.clear();
		_projectViewList = new ArrayList<ProjectView>();
		_userCreator = null;
		_docApprovalInfo = null;
		_isApprovalOwner = false;
		_isUserDocApprover = false;
		// Cleared in place rather than replaced, so a DocSearchResult shared through
		// setDocSearchResult is emptied for its other holders as well.
		_docSearchResult.clear();
		_ROMDData= "";
		_docSubVersion = null;
		_docVersionPermission = null;
		// After clear, getAuthorLocation returns null, so its callers must handle null.
		_authorLocation = null;
		loggedInUserProjectManager = false;
	}

	/**
	 * getDocVersion method, fetches document version.
	 * 
	 * @return DocVersion object
	 */
	public DocVersion getDocVersion() {
		return this.docVersion;
	}
	
	/**
	 * setDocVersion method, sets document version.
	 * 
	 * @param version
	 */
	public void setDocVersion(DocVersion version) {
		docVersion = version;
	}
	
	/**
	 * getProjectViewList method fetches projectViewList.
	 * 
	 * @return List<ProjectView>
	 */
	public List<ProjectView> getProjectViewList() {
		return _projectViewList;
	}
	
	/**
	 * method setProjectViewList sets projectViewList
	 * 
	 * @param projectViewList
	 */
	public void setProjectViewList(List<ProjectView> projectViewList) {
		_projectViewList = projectViewList;
	}

	/**
	 * setUserCreator method, sets user creator.
	 * 
	 * @param _user
	 */
	public void setUserCreator(User _user) {
		_userCreator = _user;
	}

	/**
	 * getUserCreator method, fetches user creator(uerCreator is an object of User)
	 * 
	 * @return User
	 */
	public User getUserCreator() {
		return _userCreator;
	}

	/**
	 * setDocVersionApprovalInfo method, sets document approval info
	 * 
	 * @param _info
	 */
	public void setDocVersionApprovalInfo(DocVersionApprovalInfo _info) {
		_docApprovalInfo = _info;
	}

	/**
	 * getDocVersionApprovalInfo, fetches document version approval info.
	 * 
	 * @return DocVersionApprovalInfo
	 */
	public DocVersionApprovalInfo getDocVersionApprovalInfo() {
		return _docApprovalInfo;
	}
	
	/**
	 * setIsApprovalOwner method, sets the boolean parameter.
	 * 
	 * @param _user_is_owner
	 */
	public void setIsApprovalOwner(boolean _user_is_owner) {
		_isApprovalOwner = _user_is_owner;
	}

	/**
	 * getIsApprovalOwner method, fetches the boolean parameter.
	 * 
	 * @return boolean
	 */
	public boolean getIsApprovalOwner() {
		return _isApprovalOwner;
	}

	/**
	 * setIsUserDocApprover method, sets the boolean value.
	 * 
	 * @param _user_is_author
	 */
	public void setIsUserDocApprover(boolean _user_is_author) {
		_isUserDocApprover = _user_is_author;
	}

	/**
	 * getIsUserDocApprover method, fetches boolean value 
	 * 
	 * @return boolean
	 */
	public boolean getIsUserDocApprover() {
		return _isUserDocApprover;
	}

	/**
	 * getDocSearchResult method, fetches document search result.
	 * 
	 * @return DocSearchResult
	 */
	public DocSearchResult getDocSearchResult() {
		return _docSearchResult;
	}

	/**
	 * setDocSearchResult method, sets document search result.
	 * 
	 * @param _doc
	 */
	public void setDocSearchResult(DocSearchResult _doc) {
		_docSearchResult = _doc;
	}

	/**
	 * getROMDData method, fetches romd data.
	 * 
	 * @return String
	 */
	public String getROMDData() {
		return _ROMDData;
	}

	/**
	 * setROMDData method, sets the romd data.
	 * 
	 * @param _data
	 */
	public void setROMDData(String _data) {
		_ROMDData = _data;
	}
	
	/**
	 * getDocSubVersion method, fetches DocSubVersionStorage
	 * 
	 * @return DocSubVersionStorage
	 */
	public DocSubVersionStorage getDocSubVersion() {
		return _docSubVersion;
	}

	/**
	 * setDocSubVersion method, sets DocSubVersionStorage 
	 * 
	 * @param _subVersion
	 */
	public void setDocSubVersion(DocSubVersionStorage _subVersion) {
		_docSubVersion = _subVersion;
	}
	
	/**
	 * getDocVersionPermission method, fetches Permission object
	 * 
	 * @return Permission
	 */
	public Permission getDocVersionPermission() {
		return _docVersionPermission;
	}

	/**
	 * setDocVersionPermission method, sets Permission object
	 * 
	 * @param _versionPermission
	 */
	public void setDocVersionPermission(Permission _versionPermission) {
		_docVersionPermission = _versionPermission;
	}

	/**
	 * getAuthorLocation method, fetches LocationView object
	 * 
	 * @return LocationView
	 */
	public LocationView getAuthorLocation() {
		return _authorLocation;
	}

	/**
	 * setAuthorLocation method, sets LocationView object
	 * 
	 * @param _location
	 */
	public void setAuthorLocation(LocationView _location) {
		_authorLocation = _location;
	}
	
	/**
	 * getCharacteristics method, fetches list of characteristic
	 * 
	 * @return List<Characteristic>
	 */
	public List<Characteristic> getCharacteristics() {
		// Null until set. Clear does not reset it.
		return _characteristics;
	}

	/**
	 * setCharacteristics method sets characteristics
	 * 
	 * @param _characteristics
	 */
	public void setCharacteristics(List<Characteristic> _characteristics) {
		this._characteristics = _characteristics;
	}
	
	
	public boolean isLoggedInUserProjectManager() {
		return loggedInUserProjectManager;
	}	

	/**
	 * Defaults to false, and clear resets it to false.
	 */
	public void setLoggedInUserProjectManager(boolean isProjectManager) {
		this.loggedInUserProjectManager = isProjectManager;
	}
}
