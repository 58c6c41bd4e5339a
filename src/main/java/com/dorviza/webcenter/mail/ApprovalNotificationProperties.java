/*
 * Carries the data a mail notification needs about a document version under approval: document,
 * version and project details, approval stage and status, comments, pages and links. Both
 * constructors lead into the long one, which copies its arguments into fields and derives the
 * names, the version number and the stage from the objects given. Forwarding state is added later.
 * setForwardedProperties stores the forwarded users and builds one URL per user in forwardUrlMap,
 * setForwardedUrlForUser may replace such a URL and pick up an ssoiid value, and getCurrForwardUrl
 * reads the selected user's URL. copy rebuilds an instance from the getters and shares the
 * referenced objects.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.UserApproverAssignment;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.stream.Collectors;

public class ApprovalNotificationProperties extends NotificationProperties
        implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Pieces of the forward link built by getForwardedDocUrl: the servlet path, the action name
     * and the two query parameter prefixes.
     */
    private static final String SERVLETNAMEURLPARAM = "forwardaction.wcr";
    private static final String ACTIONNAMEURLPARAM = "view_document";
    private static final String ACTIONURLPARAM = "action=";
    private static final String ACTIONURLIDPARAM = "actionID=";
    
    private Document document;
	private DocVersion docVersion;
	private DocVersionApprovalInfo docVersionApprovalInfo;
	private String _documentName;
	private String _documentVersion;
	private Project project;
    private String _projectName;
    private String _projectManager;
    private String _projectManagerEmail;
    private String _projectCustomer;
    private String _projectStatusName;
	private String _approvalComment;
	private String _reasonsForRejection;
	private String _approvalStatusSubmittedID;
	private String _approvalStatusFinalID;
    private String _approvalStageName;
    /**
     * Zero when no approval info was given.
     */
    private int _approvalStageCounter;
    private Operator _operator = null;
    private String _downloadUrl;
    private String _thumbnailUrl;
    private List<UserApproverAssignment> _approvers;
	/**
	 * The map is keyed by action ID and holds the user each action was forwarded to. forwardUrlMap
	 * is keyed by user object ID and stays null until setForwardedProperties receives a non-null
	 * map.
	 */
	private Map<String, User> forwardedActionUsersMap = null;
	private List<User> revokedUsers = null;
    private String forwardComment = null;
    private Timestamp forwardActiveUntil = null;
    private Map<String, String> forwardUrlMap = null;
    private String forwardedUrlSelectedUserID = null;
    private String ssoID = null;
    private ComplexApprovalRule _capp = null;
    private Vector<PageListPageDocVersionView> _pageList = null;
    private String _pageRange = null;
    private String _approvalDetails = null;

	/**
	 * Short form for notifications without approval details: approval info, status, comments,
	 * rule, pages, download URL and thumbnail URL are all null.
	 */
	public ApprovalNotificationProperties(Operator operator,
            String hostURL,
            Project project,
			String projectManager,
			String PMEmail,
            String customer,
			Document document,
			DocVersion docVersion,
			boolean viewable){
		this(hostURL,
				document,
				docVersion,
				null,
				project,
				projectManager,
				PMEmail,
				customer,
				null,
				null,
				null,
				null,
				null,
				operator,
				null,
				null,
				null,
				null,
				viewable,
				null,
				null);
	}
	
    /**
     * docVersion must be non-null, because its object ID and version number are read; document,
     * project and dvAppInfo may each be null.
     */
    public ApprovalNotificationProperties(String hostURL,
			Document document,
			DocVersion docVersion,
    		DocVersionApprovalInfo dvAppInfo,
    		Project project,
            String projectManager,
            String projectManagerEmail,
            String projectCustomer,
    		String projectStatusName,
    		String approvalComment,
    		String reasonsForRejection,
    		String approvalStatusSubmittedID,
    		String approvalStatusFinalID,
    		Operator operator,
    		ComplexApprovalRule cApp, 
    		Vector<PageListPageDocVersionView> pages, 
    		String pageRange, 
    		String approvalDetails,
    		boolean viewable,
			String  downloadUrl,
			String  thumbnailUrl) {
		
    	// The superclass receives the host URL and project first, and then builds the document
    	// links from the version's object ID and the viewable flag.
    	super(hostURL, project);
    	super.initializeDocumentLinks(docVersion.getObjectID(), viewable);
    	
		this.document = document;
		this.docVersion = docVersion;
		this.project = project;
		// Names are derived only when document and project exist, while the version number is
		// always read.
		_documentName = document != null ? document.getName() : null;
		_documentVersion = docVersion.getDocumentVersionNumber();
		_projectName = project != null ? project.getName() : null;
		_projectManager = projectManager;
		_projectManagerEmail = projectManagerEmail;
		_projectCustomer = projectCustomer;
		_projectStatusName = projectStatusName;
		_approvalComment = approvalComment;
		_reasonsForRejection = reasonsForRejection;
		_approvalStatusFinalID = approvalStatusFinalID;
		_approvalStatusSubmittedID = approvalStatusSubmittedID;
		_capp = cApp;
		// Without approval info the stage name is null and the counter is 0;
		// setForwardedProperties can replace both later.
		if( dvAppInfo == null ){
            this.docVersionApprovalInfo = null;
            this._approvalStageName = null;
            this._approvalStageCounter = 0;
        } else {
            this.docVersionApprovalInfo = dvAppInfo;
            this._approvalStageName = dvAppInfo.getStageName();
            this._approvalStageCounter = dvAppInfo.getStageCounter();
        }
        this._operator = operator;
		_pageList = pages;
    	_pageRange = pageRange;
    	_approvalDetails = approvalDetails;
    	_downloadUrl = downloadUrl;
		_thumbnailUrl = thumbnailUrl;
	}
    
    public String getApprovalComment(){
        return _approvalComment;
    }
    
    public String getReasonsForRejection() {
    	return _reasonsForRejection;
    }

    public String getStageName(){
        return _approvalStageName;
    }
    
    public int getStageCounter() {
        return _approvalStageCounter;
    }

    public ComplexApprovalRule getComplexApproval() {
        return _capp;
    }

    public String getApprovalStatusFinal() {
    	return _approvalStatusFinalID;
    }
    
    public String getApprovalStatusSubmitted() {
    	return _approvalStatusSubmittedID;
    }
    
    public Vector<PageListPageDocVersionView> getPages() {
        return _pageList;
    }
    
    public String getPageRange() {
    	return _pageRange;
    }
    
    public String getApprovalDetails() {
        return _approvalDetails;
    }
    
    public String getProjectManager() {
        return _projectManager;
    }
    
    public String getProjectName() {
        return _projectName;
    }
    
    public Operator getOperator() {
    	return _operator;
    }
    
    public String getDocumentName() {
        return _documentName;
    }
    
    public String getDocumentVersion() {
        return _documentVersion;
    }

    public String getProjectCustomer() {
        return _projectCustomer;
    }
    
    public String getProjectStatusName() {
        return _projectStatusName;
    }
    
    public String getProjectManagerEmail() {
        return _projectManagerEmail;
    }
    
    public Document getDocument() {
    	return document;
    }

	public DocVersion getDocVersion() {
        return this.docVersion;
    }

    public DocVersionApprovalInfo getDocVersionApprovalInfo() {
        return this.docVersionApprovalInfo;
    }
    
    public Project getProject() {
    	   return this.project;
    }
    
	public List<UserApproverAssignment> getApprovers() {
        return _approvers;
	}
	
	public void setApprovers( List<UserApproverAssignment> approvers ){
		_approvers = approvers;
	}
	
	public String getDownloadUrl() {
		return _downloadUrl;
	}
	
	public String getThumbnailUrl() {
		return _thumbnailUrl;
	}
    
    /**
     * Stores the forwarding data and overrides the stage name and counter taken from the approval
     * info. A null map leaves forwardUrlMap as it was, so no URLs are built or cleared.
     */
    public void setForwardedProperties(Map<String, User> actionUsersMap, String comment, String stageName, int counter){
        this.forwardedActionUsersMap = actionUsersMap;
        this.forwardComment = comment;
        this._approvalStageName = stageName;
        this._approvalStageCounter = counter;
        if(this.forwardedActionUsersMap != null){
            initializeDocumentForwardLinks();
        }
    }
    
    /**
     * Creates link and populates urlMap for every user in forwardedActionUsersMap list.
     */
    private void initializeDocumentForwardLinks(){
        
        // The map is created lazily and kept across calls, so entries for users missing from the
        // current forward map remain.
        if (forwardUrlMap == null){
            forwardUrlMap = new HashMap<>();
        }
        
        // Example: host H and action ID 42 give
        // H/forwardaction.wcr?action=view_document&actionID=42, stored under the forwarded user's
        // object ID; a second action for the same user overwrites the first.
        String baseUrl = getForwardedDocUrl(getHostURL());
        
        forwardedActionUsersMap.forEach((actionID, user)->
        forwardUrlMap.put(user.getObjectID(), baseUrl+actionID));
    }
    
    /**
     * Passing null leaves the actionID value empty, so the caller can append its own ID.
     */
    private static String getForwardedDocUrl(String hostURL){
        return getForwardedDocUrl(hostURL, null);
    }
    
    /**
     * Builds the host, a slash, the servlet name, ?action=view_document and &actionID=, followed
     * by docVersionID or by nothing when it is null. hostURL is appended unchanged, so a trailing
     * slash on it yields a double slash.
     */
    public static String getForwardedDocUrl(String hostURL, String docVersionID){
        
        StringBuilder forwardLink = new StringBuilder();
        
        forwardLink.append(hostURL);
        forwardLink.append("/");
        forwardLink.append(SERVLETNAMEURLPARAM);
        
        forwardLink.append("?");
        forwardLink.append(ACTIONURLPARAM);
        forwardLink.append(ACTIONNAMEURLPARAM);
        
        forwardLink.append("&");
        forwardLink.append(ACTIONURLIDPARAM);
        
        forwardLink.append(docVersionID == null ? "" : docVersionID);
        
        String baseUrl = forwardLink.toString();
        return baseUrl;    
    }

    /**
     * forwardUrlMap must already exist, so setForwardedProperties must first have received a
     * non-null map; replace only changes a user already present and never adds one.
     */
    public void setForwardedUrlForUser(String URLValue, String userID){
        forwardUrlMap.replace(userID, URLValue);
        
        // When the new URL has an ssoiid parameter, the text after the first question mark is
        // split on ampersands, and the value of the first parameter containing ssoiid= is kept.
        // Example: H/f?a=1&ssoiid=77 sets ssoID to 77. Otherwise ssoID keeps its earlier value.
        if (StringUtils.checkForValue(URLValue) && URLValue.contains("ssoiid=")){
            String[] params = URLValue.split("\\?")[1].split("&");
            for (String param : params){
                if (param.contains("ssoiid=")){
                    ssoID = param.split("=")[1];
                    return;
                }
            }
        }
    }
    
    public void setForwardedUrlSelectedUserID(String userID){
        forwardedUrlSelectedUserID = userID;
    }
    
    public void setRevokedUsers(List<User> users){
        revokedUsers = users;
    }
    
    public void setSSOID(String ssoID){
        this.ssoID = ssoID;
    }
    
    public void setForwardedActiveUntil(Timestamp activeUntil){
        this.forwardActiveUntil = activeUntil;
    }
    
    /**
     * Wraps the possibly null list in an Optional, so callers test presence instead of null.
     */
    public Optional<List<User>> getRevokedUsers(){
        return Optional.ofNullable(revokedUsers);
    }
    
    /**
     * Builds a new list from the map's values, or returns an empty Optional when no forward map is
     * set.
     */
    public Optional<List<User>> getForwardedUsers(){
        return Optional.ofNullable(this.forwardedActionUsersMap == null ? null : 
            this.forwardedActionUsersMap.values().stream().collect(Collectors.toList()));
    }
    
    public Map<String, User> getForwardedActionUsersMap(){
        return this.forwardedActionUsersMap;
    }
    
    /**
     * @return forward comment
     */
    public String getForwardedComment(){
        return forwardComment;
    }
    
    /**
     * forwardUrlMap must have been created, as for setForwardedUrlForUser; an unknown user gives
     * null.
     */
    public String getForwardedUrlForUser(String userID){
        return forwardUrlMap.get(userID);
    }
    
    public Map<String, String> getForWardedURLs(){
        return this.forwardUrlMap;
    }
    
    /**
     * returns the forward Url from the forward urlMap for currently set forward user
     * @return current/selected forward URL
     */
    public String getCurrForwardUrl(){
        
        // Without a selected user there is no current URL; with one, the lookup needs
        // forwardUrlMap to exist.
        if (forwardedUrlSelectedUserID != null){
            return this.forwardUrlMap.get(forwardedUrlSelectedUserID);
        }
        return null;
    }
    
    public Timestamp getForwardedActiveUntil(){
        return forwardActiveUntil;
    }
    
    public String getSSOID(){
        return ssoID;
    }
    
    public void setProjectStatusName( String val ) {
    	_projectStatusName = val;
    }
    
    @Override
    public NotificationProperties copy(){
        // The new instance receives the same object references, so lists, maps and domain objects
        // are shared with this one.
        ApprovalNotificationProperties clonedObj = new ApprovalNotificationProperties(
        		this.getHostURL(),
                this.getDocument(),
                this.getDocVersion(),
                this.getDocVersionApprovalInfo(),
                this.getProject(),
                this.getProjectManager(),
                this.getProjectManagerEmail(),
                this.getProjectCustomer(),
    			this.getProjectStatusName(),
    			this.getApprovalComment(),
    			this.getReasonsForRejection(),
    			this.getApprovalStatusSubmitted(),
    			this.getApprovalStatusFinal(),
                this.getOperator(),
                this.getComplexApproval(),
                this.getPages(),
                this.getPageRange(),
    			this.getApprovalDetails(),        
    			this.isDocumentViewable(),
				this.getDownloadUrl(),
				this.getThumbnailUrl()
                );
        
        // Approvers are not a constructor argument, so they are set afterwards.
        clonedObj.setApprovers( this.getApprovers() );
        // Passing this instance's stage name and counter keeps any forwarded overrides. Forward
        // URLs are rebuilt from the action map as base link plus action ID, so URLs set through
        // setForwardedUrlForUser, ssoID, the selected user and forwardActiveUntil are not carried
        // over.
        clonedObj.setForwardedProperties(this.getForwardedActionUsersMap(), this.getForwardedComment(), this._approvalStageName, this._approvalStageCounter);
        // Unwraps the Optional back to the raw list or null for the setter.
        clonedObj.setRevokedUsers(this.getRevokedUsers().isPresent() ? this.getRevokedUsers().get(): null);
        return clonedObj;
    }
    
}
