/*
 * Declares the operations behind secure share links. They save and load links by share id, mark
 * links and shared document versions as deleted, and expire verification codes. They also encrypt
 * and decrypt share ids, record share, disable and verification-code events, and feed a paged,
 * sorted table. Event calls take a session id plus the share id, an email address and, except for
 * the verification-code event, the affected documents.
 */
package com.dorviza.webcenter.sharesecurelink;

import com.dorviza.webcenter.sharelink.ShareSecureLink;
import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.sharesecurelink.types.SortColumn;
import com.dorviza.webcenter.src.sharesecurelink.types.SortOrder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface ShareSecureLinkTM {

	final static public String JNDI_NAME = "ShareSecureLinkTM";
	public String saveSecureLink(ShareSecureLink savedLink);
	public ShareSecureLink getSharedLink(String shareId);
	public ShareSecureLink getSharedLinkWithDocuments(String shareId);
	public DocVersionView getDocVersionViewById(String id);
	public void markAsDeleted(String linkId);
	public void markSharedDocumentsAsDeleted(List<String> docVersionIds);
	public void expireVerificationCode(String linkId);
	public String encryptShareId(String shareId);
	/**
	 * Takes a value in the form produced by encryptShareId and returns the plain share id.
	 */
	public String decryptShareId(String encryptedShareId);
	public void createSharedSecureLinkEvent(String sessionId, String shareId, String email, String category, String eventDescription, String eventType, List<ShareSecureLinkDocument> linkDocuments);
	public void disableSharedSecureLinkEvent(String sessionId, String shareId, String email, List<ShareSecureLinkDocument> linkDocuments);
	public void createVerificationCodeSentEvent(String sessionId, String shareId,
			String emailAddress, String password);
	public Set<String> getPreviousEmails(String id);
	public List<String> getProjectIdsByDocVersionId(String pDocVersionId);
	public String getDitamapDownloadUrl(String docVersionId, String perspectiveId) throws IOException;
	public void deleteUnusedPerspectiveFile(String fileName, String perspectiveId);
	/**
	 * Pages by tabIndex and pageSize and sorts by a SortColumn and SortOrder; database errors
	 * reach callers as a checked SQLException.
	 */
	public List<ShareSecureLink> getDataToPopulateTablePage(String hostUrl, int tabIndex, int pageSize, SortColumn sortColumn, SortOrder sortOrder) throws SQLException;
	public int getTotalTableCount(String userName);
}
