/*
 * Adapts a content-manager bean to the SaveContext callbacks used while saving text or table
 * content for one user and project. The constructor authenticates the user identity into an
 * access-control object, which then supplies the user and delegate names. It also snapshots the
 * text data of each element in the content the user saw, keyed by content id. Later checks compare
 * that snapshot and the seen content against the latest stored content to detect stale saves, and
 * userHasSeenTextData updates the snapshot. Password and credential rechecks, smart-name
 * resolution, document references and approval maps go to other beans, mostly with the identity
 * given at construction.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.LoginServiceBean;
import com.dorviza.wcr.sso.mgmt.PasswordRecheckCallScope;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.SmartInheritAllowedCharList;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentElementApprovalMap;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.save.SaveContext;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

public class ContentMgrTMBeanSaveContext implements SaveContext
{
	private String userIdentity;
	private Content contentSeenByUser;
	private Content latestContent;
	private Project project;
	private ContentMgrTMBean contentMgrTMBean;
	/**
	 * Maps content id to the TextData the user saw. It is filled by the constructor, replaced per
	 * id by userHasSeenTextData and read by hasUserSeenLatestTextDataOf.
	 */
	private HashMap<String, TextData> textDataSeenByUser;
	private AccessControlObject aco ;
	private boolean isSmartNameTextUpdated;
	/**
	 * Created once per context, so every validateApprovalCredentials call made during this save
	 * shares the same recheck scope.
	 */
	private final PasswordRecheckCallScope passwordRecheckCallScope = new PasswordRecheckCallScope();
	List<TextContentLanguage> masterTextLang;
	List<TextContentLanguage> translationTextLang;

	public ContentMgrTMBeanSaveContext(String userIdentity,
									   Content contentSeenByUser,
									   Content latestContent,
									   Project project,
									   ContentMgrTMBean contentMgrTMBean)
	{
		// Authenticates before the fields are set. The resulting object backs every user and
		// delegate getter below.
		aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		this.userIdentity = userIdentity;
		this.contentSeenByUser = contentSeenByUser;
		this.latestContent = latestContent;
		this.project = project;
		this.contentMgrTMBean = contentMgrTMBean;

		textDataSeenByUser = new HashMap<String, TextData>();
		// A table's elements from all its text contents go into one map. If a content id appears
		// in two text contents, the later one's data overwrites the earlier one's.
		if(contentSeenByUser instanceof TableContent)
		{
			TableContent tableContent = (TableContent) contentSeenByUser;
			for(TextContent textContent : tableContent.getTextContents())
			{
				for(TextContentElement element : textContent)
				{
					textDataSeenByUser.put(element.getContentId(), element.getTextData());
				}
			}
		}
		else if(contentSeenByUser instanceof TextContent)
		{
			TextContent textContent = (TextContent)contentSeenByUser;
			for(TextContentElement element : textContent)
			{
				textDataSeenByUser.put(element.getContentId(), element.getTextData());
			}
		}
	}

	public String getUserIdentity()	{ return userIdentity; }

	public String getUserId() { return aco.getUserId(); }

	/**
	 * Gives "Last, First (username)". For example, last name Ng, first name Ana and user name ang
	 * give "Ng, Ana (ang)".
	 */
	public String getUserDisplayString() { return aco.getUserLastName()+", "+ aco.getUserFirstName()+" (" + aco.getUserName() +")"; }

	public String getUserName() { return aco.getUserName(); }

	public String getDelegateUserDisplayString() { return aco.getDelegateLastname()+", "+ aco.getDelegateFirstname()+" (" + aco.getDelegateUsername() +")"; }

	public String getDelegateUserName() { return aco.getDelegateUsername(); }

	public TextContentElementApprovalMap getApprovalMap(TextContentElement element)
	{
		return contentMgrTMBean.getApprovalMap(userIdentity, element, project);
	}

	public boolean isSaveBasedOnLatestVersion()
	{
		String docVersionId = contentSeenByUser.getDocVersionId();
		String latestdocVersionId = latestContent.getDocVersionId();
		// Compares the version the user edited with the latest stored one. Equal ids mean nobody
		// saved a newer version in between.
		return docVersionId.equals(latestdocVersionId);
	}

	public boolean isMasterSignedOffInLatestDocVer(String contentId)
	{
		TextContentElement latestElement = null;
		// For table content, the first text content that holds the id supplies the element, and
		// the loop stops there.
		if(latestContent instanceof TableContent)
		{
			TableContent tableContent = (TableContent) latestContent;
			for(TextContent textContent : tableContent.getTextContents())
			{
				latestElement = textContent.getElement(contentId);
				if(latestElement != null)
					break;
			}
		}
		else if(latestContent instanceof TextContent)
		{
			TextContent textContent = (TextContent)latestContent;
			latestElement = textContent.getElement(contentId);
		}

		// Only a non-master element found in the latest content is checked against master
		// approval. A master element, or an id that is absent, counts as signed off.
		if(latestElement != null && !latestElement.isMaster())
			return latestContent.isMasterApprovedFor(latestElement);
		else
			return true;
	}

	public boolean hasUserSeenLatestTextDataOf(String contentId)
	{
		TextContentElement latestElement = null;
		if(latestContent instanceof TableContent)
		{
			TableContent tableContent = (TableContent) latestContent;
			for(TextContent textContent : tableContent.getTextContents())
			{
				latestElement = textContent.getElement(contentId);
				if(latestElement != null)
					break;
			}
		}
		else if(latestContent instanceof TextContent)
		{
			TextContent textContent = (TextContent)latestContent;
			latestElement = textContent.getElement(contentId);
		}


		// The result is true only when the user's snapshot for this id equals the latest TextData
		// by equals(). A missing snapshot or a missing latest element gives false.
		if(latestElement != null)
		{
			TextData latestTextData = latestElement.getTextData();
			TextData seenTextData = textDataSeenByUser.get(contentId);
			if(seenTextData != null)
				return seenTextData.equals(latestTextData);
			else
				return false; //bug, we should not be here. very risky if true
		}
		else
		{
			//user didn't see it as it is new
			return false;
		}
	}

	public void userHasSeenTextData(String contentId, TextData textData)
	{
		// Overwrites any earlier snapshot, so the next staleness check compares the latest data
		// with this value.
		textDataSeenByUser.put(contentId, textData);
	}

	public boolean isApprovalPasswordRequired()
	{
		// Password settings are loaded on every call, and the access-control object decides from
		// them whether approval asks for a password.
		PasswordSettingsTMBean _passSettingsTMBean =  LocalBeanFinder.find(PasswordSettingsTMBean.class);
		PasswordSettings settings = _passSettingsTMBean.load(userIdentity);
		return aco.askPasswordOnApproval(settings);
	}

	/**
	 * Expects Base64 input. A null or empty input, an empty decoded value, a rejected password or
	 * input that does not decode all return false. The bytes become a String in the platform default
	 * charset.
	 */
	public boolean validatePassword(String encodedPassword)
	{
		try
		{
			String decodedPassword = null;
			if (!StringUtils.checkForValue(encodedPassword)){
				return false;
			}

			// The MIME decoder skips line separators. Input it cannot decode throws
			// IllegalArgumentException, which the catch below turns into false.
			byte[] decodedStr = Base64.getMimeDecoder().decode(encodedPassword);
			decodedPassword =  new String(decodedStr);

			if(StringUtils.checkForValue(decodedPassword))
			{
				LoginServiceBean loginService = LocalBeanFinder.find(LoginServiceBean.class);

				Pair<Boolean, ErrorTag> result = loginService.recheckPassword(userIdentity, decodedPassword);
				// A rejected recheck is logged with the error tag's default message, and the
				// boolean is returned in both cases.
				if(!result.getLeft())
				{
					// record the fail.
					LogMgr.getLogger(ContentMgrTMBeanSaveContext.class).log(Level.SEVERE, result.getRight().getDefaultMessage());
				}

				return result.getLeft();
			}
			else
			{
				LogMgr.getLogger(ContentMgrTMBeanSaveContext.class).log(Level.SEVERE, "Empty Password or invalid password");
				return false;
			}
		}
		catch (IllegalArgumentException e)
		{
			LogMgr.getLogger(ContentMgrTMBeanSaveContext.class).log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
	}

	public Pair<String, Integer> makeNewTextContentReference(String parentDocVerID, String ChildDocVerID,
															 String docRefAttrName) throws WebCenterRemoteException
	{
		return contentMgrTMBean.makeNewTextContentReference(userIdentity, 
															parentDocVerID, 
															ChildDocVerID, 
															docRefAttrName);
	}

	public String getInstanceSeqForDocRef(String parentDocVerID, String childDocVerID, String docRefAttrName) {
		return contentMgrTMBean.getInstanceSeqForDocRef(userIdentity, parentDocVerID, childDocVerID, docRefAttrName);
	}

	public String getDocumentVersionID()
	{
		// Uses the latest content's version id, not the one the user saw.
		return latestContent.getDocVersionId();
	}

    @Override
    public boolean isSmartNameTextUpdated() {
        return isSmartNameTextUpdated;
    }

    public void setSmartNameTextUpdated(boolean isSmartNameTextUpdated){
        this.isSmartNameTextUpdated = isSmartNameTextUpdated;
    }

	/**
	 * Rechecks the credentials through the login service, in one recheck scope for this save.
	 */
	public PasswordRecheckFeedback validateApprovalCredentials(UserCredentials cred) {
		return LocalBeanFinder.find(LoginServiceBean.class).recheckApprovalCredentialsLocal(userIdentity, cred, passwordRecheckCallScope);
	}

	/**
	 * Resolves every smart name in the JSON text for the project and document version; with
	 * strictResolving, empty or unresolved names are not ignored.
	 */
	public String resolveSmartText(String userIdentity, String userId, String projectId, String docVersionId, int docUseMode,
			List<SmartNameProvider> clientSmartNameProviders, boolean debugMode, boolean strictResolving,
			SmartNameResolver.MultiValueHandling multiValueHandling, String smartTextJSonString) throws WebCenterRemoteException {
		// strictResolving is inverted into the resolver's flag, so strict resolving passes false
		// there.
		return LocalBeanFinder.find(SmartNameResolverTMBean.class).resolveSmartNamesInJSONObject(userIdentity, userId, projectId,
				docVersionId, 0, clientSmartNameProviders, !strictResolving, multiValueHandling, smartTextJSonString);
	}

	public Map<String, String> getReferencedDocIds(String currentDocVerId, String refType) throws WebCenterRemoteException {
		return LocalBeanFinder.find(ReferencedContentMgrTMBean.class).getReferencedDocIds(userIdentity, currentDocVerId, refType);
	}

	/**
	 * No expiry dates of referenced documents are kept, so there is no expiry info (the callers
	 * then set none).
	 */
	public ReferenceDocExpiryInfo getContentExpiryInfo(String docVersionId) {
		return null;
	}

	/**
	 * The SMART_INHERIT_WHITELIST list as (entry count, one Properties with "UNICODE" per entry);
	 * null when the list does not exist.
	 */
	public Pair<Integer, Vector<Properties>> getSmartInheritWhiteList() {
		List<String> whiteList = SmartInheritAllowedCharList.getInstance().getSmartInheritWhitelist();
		if (whiteList == null) {
			return null;
		}
		// One Properties row per entry. For whitelist ["a","b"] the result is (2, [{UNICODE=a},
		// {UNICODE=b}]), and an empty list gives (0, []).
		Vector<Properties> rows = new Vector<Properties>();
		for (String unicode : whiteList) {
			Properties row = new Properties();
			row.setProperty("UNICODE", unicode);
			rows.add(row);
		}
		return new Pair<Integer, Vector<Properties>>(rows.size(), rows);
	}
}
