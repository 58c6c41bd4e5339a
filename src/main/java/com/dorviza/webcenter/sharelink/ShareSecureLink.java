package com.dorviza.webcenter.sharelink;

import com.dorviza.webcenter.src.root.BaseObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A secure link that shares documents with an e-mail address (table Share_Secure_Link): who
 * created it, until when it works, and the verification code sent to the address with its
 * expiry. The share id is the object id.
 */
public class ShareSecureLink extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String createdBy = "";
	private String email = "";
	private Timestamp linkExpiration;
	private String verificationCode;
	private Timestamp codeExpiration;
	private List<ShareSecureLinkDocument> shareSecureLinkDocuments = new ArrayList<>();

	public String getShareId() { return getObjectID(); }

	public String getCreatedBy() { return createdBy; }
	public void setCreatedBy(String createdBy) { this.createdBy = createdBy; _Modified = true; }

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; _Modified = true; }

	public Timestamp getLinkExpiration() { return linkExpiration; }
	public void setLinkExpiration(Timestamp linkExpiration) { this.linkExpiration = linkExpiration; _Modified = true; }

	public String getVerificationCode() { return verificationCode; }
	public void setVerificationCode(String verificationCode) { this.verificationCode = verificationCode; _Modified = true; }

	public Timestamp getCodeExpiration() { return codeExpiration; }
	public void setCodeExpiration(Timestamp codeExpiration) { this.codeExpiration = codeExpiration; _Modified = true; }
	public void setCodeExpiration(long millis) { setCodeExpiration(new Timestamp(millis)); }

	public List<ShareSecureLinkDocument> getShareSecureLinkDocuments() { return shareSecureLinkDocuments; }
	public void setShareSecureLinkDocuments(List<ShareSecureLinkDocument> documents) {
		this.shareSecureLinkDocuments = null == documents ? new ArrayList<>() : documents;
	}
}
