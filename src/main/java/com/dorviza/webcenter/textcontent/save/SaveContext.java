/*
 * Lists what a save action needs from its surroundings: the acting and delegate user, the document
 * version being saved, whether the user has seen a content's latest text, approval maps and
 * credential checks, creation of new text content references, smart-text resolution, referenced
 * documents, expiry data and the whitelist for inherited smart text. Actions only call into it;
 * updateInheritedContent uses it to record inherited data as seen and to resolve inherited smart
 * text.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentElementApprovalMap;
import com.dorviza.webcenter.textcontent.TextData;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public interface SaveContext
{
    public String getUserIdentity();
    
    public String getUserId();
    
    public String getUserDisplayString();
    
    public String getUserName();
    
    public String getDelegateUserDisplayString();
    
    public String getDelegateUserName();
    
    public String getDocumentVersionID();
    
    public boolean isSaveBasedOnLatestVersion();
    
    public boolean hasUserSeenLatestTextDataOf(String contentId);
    
    public boolean isMasterSignedOffInLatestDocVer(String contentId);

    /**
     * Called by updateInheritedContent after each inherited copy, with the element's content id
     * and its new data.
     */
    public void userHasSeenTextData(String contentId, TextData textData);
    
    public TextContentElementApprovalMap getApprovalMap(TextContentElement element);
    
    public PasswordRecheckFeedback validateApprovalCredentials(UserCredentials cred);

    public Pair<String, Integer> makeNewTextContentReference(
			String docVersionId, String contentId, String textType
			) throws Exception;
     
	/**
	 * In ContentSaveAction the JSON string holds a "resolve" key with the smart text plus one key
	 * per content reference, and the reply is parsed as JSON whose "resolve" value is the resolved
	 * text.
	 */
	public String resolveSmartText(String userIdentity,
			String userId, String projectId, String docVersionId, int docUseMode,
			List<SmartNameProvider> clientSmartNameProviders,
			boolean debugMode, boolean strictResolving,
			SmartNameResolver.MultiValueHandling multiValueHandling, String smartTextJSonString)
			throws WebCenterRemoteException;

    public boolean isSmartNameTextUpdated();
      
	public void setSmartNameTextUpdated(boolean b);

	public String getInstanceSeqForDocRef(String docVersionId, String target, String refType) throws Exception;

	public Map<String, String> getReferencedDocIds(String currentDocVerId, String refType) throws WebCenterRemoteException;

	public ReferenceDocExpiryInfo getContentExpiryInfo(String docVersionId);
	
	/**
	 * Its right side is read by allowedCharsSmartTextInherit, each Properties entry giving a
	 * UNICODE character or range; a null pair selects the letters-and-digits rule there.
	 */
	public Pair<Integer, Vector<Properties>> getSmartInheritWhiteList();
}
