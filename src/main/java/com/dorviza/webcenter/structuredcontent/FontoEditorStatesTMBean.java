/*
 * Thin EJB front end over the process-wide FontoEditorStatesMgr singleton, which holds one editor
 * state per edit session id. initializeFontoEditorState looks up the root document version, picks
 * edit or review mode from the structured-content license module, builds the state, fills in the
 * root project id and registers the state, then reports the new session (and any license overrun)
 * on the event bus. Every later call names a session id and reads or changes that session's
 * per-document info through the manager. Because every bean instance gets the same manager, all of
 * them share one cache.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.license.module.LicenseCountProvider;
import com.dorviza.webcenter.license.module.LicenseCountProviderFactory;
import com.dorviza.webcenter.license.module.LicenseCountProviders;
import com.dorviza.webcenter.license.module.LicenseModuleFactory;
import com.dorviza.webcenter.license.module.ModuleAction;
import com.dorviza.webcenter.license.module.ModuleActions;
import com.dorviza.webcenter.license.module.StructuredContentBaseModule;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Esko DITA editor state implementation of FontoEditorStatesTM
 */
@Stateless(name = "FontoEditorStatesTM")
@LocalBean
@Remote(FontoEditorStatesTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class FontoEditorStatesTMBean implements FontoEditorStatesTM {
	
	private static final Logger logger = LogMgr.getLogger(FontoEditorStatesTMBean.class);
    /**
     * Taken from FontoEditorStatesMgr.getInstance(), so pooled stateless instances never hold
     * separate state.
     */
    private final FontoEditorStatesMgr fesMgr;
    protected EjbSetup _setupUtil;
    /**
     * Shared by all instances; it supplies the optional count provider that the license checks use
     * when deciding whether the session limit is exceeded.
     */
    private static final LicenseCountProviderFactory COUNT_PROVIDERS = new LicenseCountProviders();
    
    @EJB
    private StructuredContentTMBean structuredContentBean;
    
    @EJB
    private DocumentMgrTMBean docMgrBean;
    
    @EJB
    private EventBusBean eventbus;
    
    public FontoEditorStatesTMBean() {
        fesMgr = FontoEditorStatesMgr.getInstance();
        _setupUtil = new EjbSetup();
    }

    /**
	  * Atomic operation to update fesMap when a certain DocXML has been saved. The operation consists out of two steps:
	  * - update docVersionId in all impacted DocXMLs that reference the save DocXML.
	  * - update reference index of the save-d DocXML in the parents of impacted child documents.
	  * @param editSessionId Current Fonto editor session id 
	  * @param fontoDocumentId document id of the document saved
	  * @param saveResult result of the save, holding the new document version id and the document versions to update
	  *        with their reference index.
	  * @param impactedFontoDocIds fontoDocumentIds of DocXMLs impacted by the save.
	  *
     */
	@Override
	public void updateFESMapOnDocumentSave(String editSessionId, String fontoDocumentId, StructuredContentSaveResult saveResult, List<String> impactedFontoDocIds) {
		// The manager does the whole update under its own lock, so other threads never see partly
		// updated version ids or reference indexes.
		fesMgr.fesMapAtomicUpdateOnDocumentSave(editSessionId, fontoDocumentId, saveResult, impactedFontoDocIds);
	}
	
	
	@Override
	public String initializeFontoEditorState(String userIdentity, String ownerId, String sessionId, String docVersionId, boolean isRootDocumentOlderVersion, String loggedInUserId, SessionIntent intent) throws WebCenterRemoteException {
		// The version is read as userIdentity; a null result, or a document id that fails
		// IdGenerator.isIDFormat, goes to the else branch and throws UNKNOWN_EXCEPTION.
		DocVersion docVersion = docMgrBean.findDocVersionById(userIdentity, docVersionId);
		if (docVersion != null && IdGenerator.isIDFormat(docVersion.getDocumentID())) {
			return EjbSetup.withContext(ctx -> {
				// Mode defaults to REVIEW when no structured-content module can be created; with a
				// module, only members of the SC_EDITORS group get EDIT.
				FontoEditorState.UserGroupMode userGroupMode = LicenseModuleFactory
						.createModule(ctx, LicenseMgr.ModuleType.STRUCTURED_CONTENT)
						.map(module -> {
							if (((StructuredContentBaseModule)module).isUserGroupMember("SC_EDITORS", loggedInUserId)) {
								return ReadOnlyFontoEditorState.UserGroupMode.EDIT;
							} else {
								return ReadOnlyFontoEditorState.UserGroupMode.REVIEW;
							}
						}).orElse(ReadOnlyFontoEditorState.UserGroupMode.REVIEW);
				// The new state's root fontoDocumentId has the form documentID_randomUUID, so
				// reopening the same document in another session yields a different id.
				FontoEditorState newFES = fesMgr.createFESObj(docVersion, sessionId, ownerId, isRootDocumentOlderVersion, loggedInUserId, userGroupMode);
			    // The project id is stored before addFESIfAbsent, so the state is complete when
			    // other threads can first reach it through the manager.
			    setRootDocumentProjectId(userIdentity, docVersion, newFES);
				// A state already stored means this session id was already in use; it is kept, and
				// the call fails with SC_FES_ALREADY_EXIST_FOR_THIS_EDIT_SESSION.
				if (fesMgr.addFESIfAbsent(newFES) != null) {
		    		throw new WebCenterRemoteException(StructuredContentErrorTags.SC_FES_ALREADY_EXIST_FOR_THIS_EDIT_SESSION);
		    	}
				
				// Event failures are only logged here, so a session that was registered stays
				// registered and its id is still returned.
				try {
					AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
					// When no module can be created this is null, and building the events below
					// then fails into the catch block.
					StructuredContentBaseModule licenseModule = (StructuredContentBaseModule)LicenseModuleFactory.createModule(ctx, LicenseMgr.ModuleType.STRUCTURED_CONTENT).orElse(null);
					
					// Review-mode users are always reported with the Review intent, whatever
					// intent the caller asked for.
					SessionIntent effectiveIntent = (userGroupMode == ReadOnlyFontoEditorState.UserGroupMode.REVIEW) ? SessionIntent.Review : intent;
					eventbus.submitEvent(createSessionEvent(ctx, aco, licenseModule, effectiveIntent));
					// now check session count
					Optional<FontoEditorConcurrentSessionExceededEvent> sessionExceededEvent = createSessionExceededEventIfExceeded(ctx, aco, licenseModule, userGroupMode);
					// The concurrency check runs after the new session is stored, so the new
					// session is part of what is counted.
					if (sessionExceededEvent.isPresent()) {
						eventbus.submitEvent(sessionExceededEvent.get());	
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Failed to submit event.", e); 
				}
				
				// The id is read back by the root version id, which is the same id createFESObj
				// generated for this session.
				return newFES.getFontoDocumentId(docVersionId);
			});
		} else {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to get details about the WebCenter document with version: " + docVersionId + " viewed in Esko DITA editor!");
		}
	}

	/**
	 * Looks up the project of the root document and stores its id on the root document's info in
	 * the new state.
	 */
	private void setRootDocumentProjectId(String userIdentity, DocVersion rootDocVersion, FontoEditorState newFES) {
		Vector<Project> projectList = docMgrBean.getDocumentProjectList(userIdentity, rootDocVersion.getDocumentID());
		// Only the first project in the list is used; with none, an empty string is stored after
		// the warning below.
		String rootDocumentProjectId = projectList != null && !projectList.isEmpty() ? projectList.get(0).getObjectID() : "";
		if (!StringUtils.checkForValue(rootDocumentProjectId)) {
			logger.warning(() -> " Unable to find project id for docVersion: " + rootDocVersion.getObjectID());
		}
		String rootDocFontoDocId = newFES.getFontoDocumentId(rootDocVersion.getObjectID());
		MutableFontoDocumentInfo rootDocInfo = newFES.getFontoDocumentInfo(rootDocFontoDocId);
		// When the state has no info for the root fontoDocumentId, no project id is stored.
		if (rootDocInfo != null) {
			rootDocInfo.setProjectId(rootDocumentProjectId);
		}
	}


	/**
	 * The operator comes from the authenticated access object, and the license model and intent
	 * are passed on by their enum names.
	 */
	private FontoEditorSessionCreatedEvent createSessionEvent(AppContext ctx, AccessControlObject aco, StructuredContentBaseModule licenseModule, SessionIntent intent) {
		return new FontoEditorSessionCreatedEvent(
				ctx, 
				AccessControlMgr.getInstance().getOperator(aco), 
				licenseModule.getLicenseModel().name(),
				intent.name());
	}
	
	/**
	 * Builds an event only when the license module reports that the mode's action is over its
	 * limit; otherwise the result is empty.
	 */
	private Optional<FontoEditorConcurrentSessionExceededEvent> createSessionExceededEventIfExceeded(AppContext ctx, AccessControlObject aco, StructuredContentBaseModule licenseModule, FontoEditorState.UserGroupMode userGroupMode) throws SQLException {
		// REVIEW maps to the review action; any other mode is counted as editing.
		ModuleAction moduleAction = (userGroupMode == FontoEditorState.UserGroupMode.REVIEW) ? ModuleActions.SC_REVIEW_FONTO_DOC : ModuleActions.SC_EDIT_FONTO_DOC;
		Optional<LicenseCountProvider> countProvider = COUNT_PROVIDERS.get(licenseModule); 
		if (licenseModule.isOverLimit(aco, moduleAction, countProvider)) {
			int purchsedAmount;
			int assignedAmount;
			int activeAmount;
			// Purchased, assigned and active counts are read for the same mode that was checked,
			// so the event reports figures for one user group only.
			if (FontoEditorState.UserGroupMode.EDIT == userGroupMode) {
				purchsedAmount = licenseModule.getEditorLicenseCount();
				assignedAmount = licenseModule.getAssignedEditorCount();
				activeAmount = licenseModule.getEditorActiveCount(countProvider);
			}
			else {
				purchsedAmount = licenseModule.getReviewerLicenseCount();
				assignedAmount = licenseModule.getAssignedReviewerCount();
				activeAmount = licenseModule.getReviewerActiveCount(countProvider);
			}
			
			return Optional.of(new FontoEditorConcurrentSessionExceededEvent(
					ctx, 
					AccessControlMgr.getInstance().getOperator(aco), 
					userGroupMode,
					activeAmount,
					assignedAmount,
					purchsedAmount));
		}

		return Optional.empty();
	}


	/**
	  * Gets the FontoDocumentId from the internal FontoEditorState map for specific editing session. 
	  * If there's no mapping creates a new one from the document id of the given document version.
	  * @param editSessionId string editor session id.
	  * @param docVersion document version.
	  * @param parentDocVersionIds optional document version ids of the parent documents.
	  * @param referenceIndexes optional reference indexes, one per parent document version id.
	  * FontoDocumentId allows multiple versions of the same document to be displayed on the screen within the Esko DITA editor at same time.
	  */
	public String getOrAddFontoDocumentId (String editSessionId, DocVersion docVersion, List<String> parentDocVersionIds, List<String> referenceIndexes) {
		// Not part of the remote interface; it lets local callers pass parent version ids and
		// their reference indexes directly.
		return fesMgr.getOrAddFontoDocumentId(editSessionId, docVersion, parentDocVersionIds, referenceIndexes);
	}

	@Override
	public String getOrAddFontoDocumentId(ReadOnlyFontoEditorState readonlyFES, DocVersion docVersion,
			List<String> parentDocVersionIds, List<String> referenceIndexes) {
		// Only the session id is taken from the read-only state; the update is applied to the
		// stored state held by the manager.
		return fesMgr.getOrAddFontoDocumentId(readonlyFES.getEditSessionId(), docVersion, parentDocVersionIds, referenceIndexes);
	}

	@Override
	public String getOrAddFontoDocumentId(String editSessionId, DocVersion docVersion) {
		// Without parents the document is registered or refreshed with an empty parent list.
		return fesMgr.getOrAddFontoDocumentId(editSessionId, docVersion, null, null);
	}

	@Override
	public String getOrAddFontoDocumentIdWithExtraParents(String editSessionId, DocVersion docVersion,  String currentFontoDocId) {
		// When a different fontoDocumentId is returned, the parents of the current one are carried over as extra parents.
		String newFontoDocId = fesMgr.getOrAddFontoDocumentId(editSessionId, docVersion, null, null);
		// If the version already maps to currentFontoDocId, there is nothing to carry over.
		if(!newFontoDocId.equals(currentFontoDocId)) {
			FontoEditorState fes = fesMgr.getFESBySessionID(editSessionId);
			// Expects currentFontoDocId to be registered in this session; its parent list is
			// passed as the new document's extra parents.
			List<MutableFontoParent> extraParents = fes.getFontoDocumentInfo(currentFontoDocId).getMutableParents();
			fes.getFontoDocumentInfo(newFontoDocId).setExtraParents(extraParents);
		}
		return newFontoDocId;
	}

	@Override
	public ReadOnlyFontoEditorState getFESBySessionID(String editSessionId) {
		return fesMgr.getFESBySessionID(editSessionId);
	}

	@Override
	public String getRootDocumentProjectId(String editSessionId, String docVersionId) {
		// Resolves in three hops: version id to fontoDocumentId, that to the root fontoDocumentId,
		// then to the project id set during initialization.
		ReadOnlyFontoEditorState fes = getFESBySessionID(editSessionId);
		String fontoDocIdForDocVersion = fes.getFontoDocumentId(docVersionId);
		// Retrieve the fontoDocId for the root document:
		String rootFontoDocId = fes.getRootFontoDocumentId(fontoDocIdForDocVersion);
		// Return the projectId of the root document:
		return fes.getFontoDocumentInfo(rootFontoDocId).getProjectId();
	}

	/**
	 * Result is keyed by owner id, each holding that owner's sessions keyed by edit session id.
	 */
	public JSONObject getJSONState(boolean includeDocuments, boolean includeHierarchy) {
		JSONObject resultJSON = new JSONObject();
		fesMgr.forEach((sessionId, fes) -> {
			// An owner with several sessions is rebuilt once per session; each later put replaces
			// the earlier entry with the same content.
			JSONObject editSessions = getJSONUserState(fes.getOwnerId(), includeDocuments, includeHierarchy);
			resultJSON.put(fes.getOwnerId(), editSessions);
		});
		return resultJSON;
	}
	
	public JSONObject getJSONUserState(String ownerId, boolean includeDocuments, boolean includeHierarchy) {
		JSONObject resultJSON = new JSONObject();
		// Owner ids match case-insensitively, and a null ownerId matches nothing, giving an empty
		// object.
		Map<String, ReadOnlyFontoEditorState> fontoEditSessionsMap = fesMgr.getFESObjectsWithSessionIdsByOwnerId(ownerId);
			fontoEditSessionsMap.forEach((editSessionId, fes) -> {
				resultJSON.put(editSessionId, fes.getJSONState(includeDocuments, includeHierarchy));
			});
		return resultJSON;
	}

	@Override
	public boolean closeEditSession(String editSessionId) {
		return fesMgr.closeEditSession(editSessionId);
	}
	
	@Override
	public boolean closeAllEditSessionsForUser(String ownerId) {
		// Retrieve all document edit sessions for specified user (ownerId):
		Map<String, ReadOnlyFontoEditorState> fontoEditSessionsMap = fesMgr.getFESObjectsWithSessionIdsByOwnerId(ownerId);
		// Computed before closing, so it is true whenever the owner had sessions, even if the
		// timeout timer removes one first and its close returns false.
		boolean result = !fontoEditSessionsMap.isEmpty();
		// Closing works from a copied map, so removals in the manager do not disturb this
		// iteration.
		fontoEditSessionsMap.forEach((editSessionId, fes) -> {
			fesMgr.closeEditSession(editSessionId);	
		});
		return result;
	}

	@Override
	public int countUniqueConcurrentEditors() {
		return fesMgr.countUniqueConcurrentEditors();
	}

	@Override
	public int countUniqueConcurrentReviewers() {
		return fesMgr.countUniqueConcurrentReviewers();
	}

	@Override
	public boolean closeAllEditSessions() {
		// The manager clears every session and reports whether the map is now empty.
		return fesMgr.reset();
	}

	@Override
	public void addAnnotationMappingToExistingDoc(String editSessionId, String fontoDocumentId, String annotationId) {
		fesMgr.addAnnotationMappingToExistingDoc(editSessionId, fontoDocumentId, annotationId);
	}

	@Override
	public boolean updateLastHeartbeat(String editSessionId) {
		return fesMgr.updateLastHeartbeat(editSessionId);
	}

	@Override
	public void updateDocVersionIdAt(String editSessionId,
			String fontoDocumentId, String newDocVersionId) {
		// The session must exist; only an unknown fontoDocumentId is skipped without effect.
		MutableFontoDocumentInfo fdi = fesMgr.getFESBySessionID(editSessionId).getFontoDocumentInfo(fontoDocumentId);
		if (fdi != null) {
			fdi.setDocversionId(newDocVersionId);
		}
	}

	@Override
	public void updateIsSegmentAt(String editSessionId, String fontoDocumentId,
			boolean isSegment) {
		// Like the version update above, this changes the stored document info in place, so all
		// later readers of the session see it.
		MutableFontoDocumentInfo fdi = fesMgr.getFESBySessionID(editSessionId).getFontoDocumentInfo(fontoDocumentId);
		if (fdi != null) {
			fdi.setSegment(isSegment);
		}
		
	}

	@Override
	public void updateLanguageAt(String editSessionId, String fontoDocumentId,
			String newLanguage) {
		// The language is stored on the document info only; no other document in the session is
		// changed.
		MutableFontoDocumentInfo fdi = fesMgr.getFESBySessionID(editSessionId).getFontoDocumentInfo(fontoDocumentId);
		if (fdi != null) {
			fdi.setLanguage(newLanguage);
		}
	}
	
}
