package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public interface PageListTM
{
	public static final String JNDI_NAME = "webcenter/ejb/PageListTM";

	public boolean docHasAnnotations(String sessionId, String docId)
		throws WebCenterRemoteException; 

	/**
	 * The three-argument overload below lets the caller decide whether pages are included.
	 */
	public Vector buildPageList(String sessionId, String docID)
		throws WebCenterRemoteException;

	public Vector buildPageList(String sessionId, String docID, boolean getAnnotationInfo)
		throws WebCenterRemoteException;

	/**
	 * Single-page form. The overload that takes a Vector of visible pages returns one string per
	 * page.
	 */
	public String getSubmittedApprovalInfo(String sessionId, String userId, PageListPageProperties pageListPageProperties, String projectID)
		throws WebCenterRemoteException;
	
	/**
	 * Returns a Properties object with 2 attributes having the same key as already used in Pair:
	 * 1. the first is the total pages that there can be added a comment on
	 * 2. the second is total pages that is already commented by the user in this docVersion
	 * If the user has already commented all the pages there is no need to send an notification about Comments per page 
	 * I use the same key value as Pair do for this 
	 * @param userId
	 * @param documentId
	 * @param versionId
	 * @param histVersionId
	 * @return
	 */
	public Properties getNrOfPagesToApprove(String userId, String documentId, String versionId, String histVersionId) throws WebCenterRemoteException;

	public Vector getPageVersions(String sessionId, String docID, int pageIndex)
		throws WebCenterRemoteException;

	/**
	 * Works on the page range fromPage to toPage of one document.
	 */
	public void initializePages(String sessionId, String docId, int fromPage, int toPage)
		throws WebCenterRemoteException;

	public Properties getPageListProperties(String sessionId)
	throws WebCenterRemoteException;

	public String downloadPDF(String sessionId, String docVersionId)
		throws WebCenterRemoteException;

	public Boolean createPageListRecords(String sessionId, String docVersionId)
		throws WebCenterRemoteException;

	public Boolean isPageListDocument(String docVersionId) throws WebCenterRemoteException;


	public PageListPageProperties loadPageListPageProperties(
			String sessionId, String docVersionID, int versionPageIndex)
			throws WebCenterRemoteException;

	/* Returns an approval information entry for each pagedocversion in the given doc version */
	public Vector<PageListUserApproval> loadPageListPageApprovalInfo(String sessionId, String documentVersionId, int pageNumber)
			throws WebCenterRemoteException;


	public PageListDocProperties loadPageListDocProperties(String sessionId,
			String documentId) throws WebCenterRemoteException;

	/**
	 * Unlike the rest of this interface, this declares NameConflictException and plain Exception.
	 * Callers must catch more broadly than WebCenterRemoteException.
	 */
	public PageListDocProperties copyDocProperties(String sessionId, String sourceDocId, String targetDocId) throws NameConflictException, Exception;

	public PageListDocVersionProperties loadPageListDocVersionProperties(String sessionId,
			String docVersionID) throws WebCenterRemoteException;

	/**
	 * save is overloaded on the properties type. Java picks the overload from the argument's
	 * declared type at compile time, so a wrongly typed reference calls a different save.
	 */
	public PageListDocProperties save(String sessionId, PageListDocProperties plDocProps)
			throws WebCenterRemoteException;

	public PageListDocVersionProperties save(String sessionId, PageListDocVersionProperties plDocVerProps)
			throws WebCenterRemoteException;

	public String getApprovalInfoString(String sessionId, String docVerID,
			int pageNr) throws WebCenterRemoteException;

	public String getPageRange(String sessionId, String pageGroupId)
			throws WebCenterRemoteException;

	/**
	 * Returns a Vector(?) with the page approvals information. For every submitted approval a field is filled with document URL and userId
	 * @param sessionId
	 * @param docId
	 * @return
	 * @throws WebCenterRemoteException
	 */
	public Vector getPageListApprovalDetails(String sessionId, String docId)
			throws WebCenterRemoteException;
	
	/**
	 * Suppresses only the raw-type warning on this method. The other raw Vector returns here still
	 * produce warnings.
	 */
	@SuppressWarnings("rawtypes")
	public Vector getDocVersionListApprovalDetails(
			String sessionId, String docVersionID)
			throws WebCenterRemoteException;
	
	/**
	 * This save overload returns an int, not the saved object. notify and localeCode are passed on
	 * each call.
	 */
	public int save(String sessionId, PageListUserApproval approval, boolean notify, String docId, String docVersionId, String localeCode)
			throws WebCenterRemoteException;
	
	/**
	 * Saves all page approvals submitted by a user for a whole doc version.
	 * The first integer in pair indicate the number of pages which would actually be saved 
	 * 
	 * @param sessionId
	 * @param docVersionId
	 * @param userId
	 * @throws WebCenterRemoteException
	 */
	public Pair<Integer, HashMap<String, WebCenterRemoteException>> saveAndReturnErrors(String sessionId, PageListUserApproval approval, boolean onlyselectedpages, String docId, String docVersionId, String userId)
			throws WebCenterRemoteException;
	
	public PageListPageProperties save(String sessionId, PageListPageProperties plPageProps)
	throws WebCenterRemoteException;

	public PageListDocProperties findByDocumentID(String sessionId, String docId)
			throws WebCenterRemoteException;
	
	/**
	 * Returns a vector with page Submitted Approval Information info for the pages that a user can see
	 * 
	 * @param sessionId
	 * @param userId
	 * @param visiblePages
	 * @param histVersionId
	 * @return
	 */
	public Vector<String> getSubmittedApprovalInfo(String sessionId, String userId, Vector visiblePages, String histVersionId, String docId) throws WebCenterRemoteException;
	
	/**
	 * Returns a vector with boolean values, each telling if that page is already 
	 * closed for the specified user and versionBizObj
	 * @param sessionId
	 * @param versionId
	 * @param pageList
	 * @param userId
	 * @return
	 * @throws WebCenterRemoteException
	 */
	public Vector<Boolean> checkPageClosedForApproval(String sessionId, String versionId, String Docid, Vector<PageListPageDocVersionView> pageList, String userId) throws WebCenterRemoteException;

	/**
	 * Declared without a throws clause, so an implementation cannot throw the checked
	 * WebCenterRemoteException from it.
	 */
	String loadUserApprovalsXML(String sessionId, String userID, DocVersion docVersion, int pageIndex);

}
