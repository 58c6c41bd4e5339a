package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Manages all cached runtime data about different Esko DITA editor states and WebCenter documents opened in this Esko
 * DITA editor. This state is crucial for saving XML files from the Esko DITA editor to correct WebCenter repository
 * document version.
 */
public class FontoEditorStatesMgr {

    /**
     * Long timeouts come from a system property. A non-numeric value makes Long.parseLong throw
     * during class initialization, so the singleton is never created.
     */
    private static final Logger log = LogMgr.getLogger(FontoEditorStatesMgr.class);

    private static final FontoEditorStatesMgr _instance;

    /**
     * Map of all editor states, keyed by edit session id.
     */
    Map<String, FontoEditorState> fesMap;

    /**
     * Idle time, in milliseconds, after which the cleanup timer removes a session. It is also the
     * timer period. The default 7200000 ms is 2 hours.
     */
    private static final long FONTO_SESSION_TIMEOUT_MS = Long.parseLong(System.getProperty(
            "esko.wcr.sc.editor.timeout", "7200000"));

    /**
     * A session counts as concurrently active only if its last heartbeat is less than 360000 ms (6
     * minutes) old. This window is much shorter than the cleanup timeout.
     */
    private static final long FONTO_SESSION_ACTIVE_MS = Long.parseLong("360000"); // 6 minutes

    // Must run after the timeout constants above are initialized, since the constructor uses them.
    static {
        _instance = new FontoEditorStatesMgr();
    }

    private FontoEditorStatesMgr() {
        fesMap = new HashMap<>();
        // Currently there is no way to find out when user dropped the connection - therefore we are starting
        // a timer that will periodically scan through all editor sessions and clean up the ones that have not been
        // used during the timeout period (are candidates)
        startTimeoutTimerForEditSessions(FONTO_SESSION_TIMEOUT_MS); // 2 hours timeout by default
    }

    /**
     * Start a timer that will run every timeout period and remove all sessions that have not been used for last
     * timeout period.
     * 
     * @param timeout timeout in number of miliseconds.
     */
    private void startTimeoutTimerForEditSessions(long timeout) {
        Timer timer = new Timer();
        // The first run happens one timeout after construction, then every timeout. With the
        // default, a session idle for just over 2 hours can survive until the next run, up to
        // about 4 hours in total.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                log.log(Level.INFO, "Cleaning fonto state.");

                long currentMillis = System.currentTimeMillis();
                List<String> expiredSessionIds = new ArrayList<>();
                // forEach holds the manager lock while it collects ids. The idle check is strict,
                // so a session idle for exactly the timeout is kept.
                forEach((editSessionId, fes) -> {
                    // found edit session candidate for cleanup
                    if (currentMillis - fes.getLastHeartbeat().getTime() > timeout) {
                        expiredSessionIds.add(editSessionId);
                    }
                });
                // Close outside of the iteration so the map is not modified while it is being iterated.
                expiredSessionIds.forEach(FontoEditorStatesMgr.this::closeEditSession);
            }

        }, timeout, timeout);
    }

    public int countUniqueConcurrentEditors() {
        return countUniqueConcurrentSessions(ReadOnlyFontoEditorState.UserGroupMode.EDIT);
    }

    public int countUniqueConcurrentReviewers() {
        return countUniqueConcurrentSessions(ReadOnlyFontoEditorState.UserGroupMode.REVIEW);
    }
    
    /**
     * Counts distinct user ids, not sessions, among sessions in the given mode with a recent
     * heartbeat. One user with three open sessions counts as 1.
     */
    private synchronized int countUniqueConcurrentSessions(ReadOnlyFontoEditorState.UserGroupMode userGroupMode) {
    	long currentMillis = System.currentTimeMillis();
        return fesMap.entrySet()
        		.stream()
        		.map(Map.Entry::getValue)
        		.filter(fes -> fes.getLaunchMode() == userGroupMode)
        		.filter(fes -> currentMillis - fes.getLastHeartbeat().getTime() < FONTO_SESSION_ACTIVE_MS)
        		.map(ReadOnlyFontoEditorState::getUserID)
        		.distinct()
        		.collect(Collectors.toList())
        		.size();
    }

    public static FontoEditorStatesMgr getInstance() {
        return _instance;
    }

    /** 
     * *******************************************************************************************************************
     * Public Methods that modify fesMap 
     * ********************************************************************************************************************
     */ 
    
    /**
     * Reset the runtime state about all editede documents.
     * 
     * @return true if state is empty (nothing was cached anymore), false otherwise.
     */
    public synchronized boolean reset() {
    	fesMap.clear();
    	// Always true right after clear.
    	return fesMap.isEmpty();
    }

    /**
     * If the given edit session exists in {@link FontoEditorStatesMgr#fesMap} map, remove the edit session from it.
     * The number of cleaned edit sessions should ideally be 1.
     * 
     * @param sessionId edit session id that is on WebCenter side identical to editor components' identifier
     * @return true if there was a session to remove false otherwise </br>
     * 
     */
    public synchronized boolean closeEditSession(String sessionId) {
    	boolean didRemove = false;
        // removeFESBySessionID is also synchronized. This works because the lock is reentrant on
        // the same thread.
        if(fesMap.containsKey(sessionId)) {
            log.log(Level.INFO, "Cleaning up Fonto editor session: "+sessionId);
            didRemove = removeFESBySessionID(sessionId);
        }
        return didRemove;
    }

    
    
    
    
	/**
	 * Runs the action for every session while holding the manager lock. The action must not add or
	 * remove map entries: the HashMap iterator would then throw ConcurrentModificationException.
	 * Callers should collect keys first and change the map afterwards, as the cleanup timer does.
	 */
	public synchronized void forEach (BiConsumer<String,ReadOnlyFontoEditorState> action ) {
		Objects.requireNonNull(action);
        for (Map.Entry<String, FontoEditorState> entry : fesMap.entrySet()) {
        	String sessionId;
        	ReadOnlyFontoEditorState readOnlyFES;
        	
        	try {
        		sessionId = entry.getKey();
        		readOnlyFES = entry.getValue();
        	} catch (IllegalStateException ise) {
        		// The entry has been removed in some prior lambda operation.
        		continue;
        	}
            action.accept(sessionId, readOnlyFES);
        }
	}
	

	
	/**
	 * Builds the state with a freshly generated fonto document id for the given version. It does
	 * not register the state in fesMap.
	 */
	protected FontoEditorState createFESObj(DocVersion docVersion, String sessionId, String ownerId, boolean isRootDocumentOlderVersion, String loggedInUserId, ReadOnlyFontoEditorState.UserGroupMode userGroupMode) {
        String fontoDocumentId = generateNewFontoDocumentId(docVersion.getDocumentID());
        return new FontoEditorState(fontoDocumentId, docVersion.getObjectID(), sessionId, ownerId, isRootDocumentOlderVersion, loggedInUserId, userGroupMode);		
	}
    
    /**
     * Stores newFES unless its session id is already present. Returns the state already stored
     * under that id, which is kept, or null if newFES was stored.
     */
    public synchronized ReadOnlyFontoEditorState addFESIfAbsent(FontoEditorState newFES) {
    	return fesMap.putIfAbsent(newFES.getEditSessionId(), newFES);
    }

    /**
     * The session must already exist, otherwise fes is null and this throws a
     * NullPointerException. When referenceIndexes is non-null, it is read at the same positions as
     * parentDocVersionIds, so it must be at least as long.
     */
    public synchronized String getOrAddFontoDocumentId(String sessionId, DocVersion docVersion, List<String> parentDocVersionIds, List<String> referenceIndexes) {
        FontoEditorState fes = fesMap.get(sessionId); 
        List<MutableFontoParent> parents = new ArrayList<>();
        if (parentDocVersionIds != null) {
            for (int i = 0; i < parentDocVersionIds.size(); i++) {
                String parentFontoDocumentId = fes.getFontoDocumentId(parentDocVersionIds.get(i));
                String referenceIndex = referenceIndexes == null ? null : referenceIndexes.get(i);
                // Parent versions that have no fonto document id in this session are dropped
                // rather than recorded.
                if (parentFontoDocumentId != null) {
                	parents.add(new MutableFontoParent(parentFontoDocumentId, referenceIndex));
                }
            }
        }
        // An existing mapping for this version's object id is reused. Only an unmapped version
        // gets a new id of the form "<documentId>_<random UUID>".
        String fontoDocumentId = fes.getFontoDocumentId(docVersion.getObjectID());
        if (!StringUtils.checkForValue(fontoDocumentId)) {
            fontoDocumentId = generateNewFontoDocumentId(docVersion.getDocumentID());
        }
	        // The document info is stored again with the parents built above, even when the id was
	        // reused.
	        MutableFontoDocumentInfo fdInfo = fes.put(fontoDocumentId, docVersion.getObjectID(), parents);
	        fdInfo.setDocType(docVersion);
        return fontoDocumentId;
    }

    private String generateNewFontoDocumentId(String persistentDocIdentifier) {
        // The structure of fontoDocumentId is: <persistent document id>_<random UUID>
        return persistentDocIdentifier + "_" + UUID.randomUUID().toString();
    }

    
    /** *******************************************************************************************************************
     *  Public methods that retrieve information fro fesMap 
     ** ********************************************************************************************************************
     **/

    public synchronized FontoEditorState getFESBySessionID(String sessionId) {
        return fesMap.get(sessionId);
    }
    
    public synchronized boolean removeFESBySessionID(String sessionId) {
    	FontoEditorState removedFES = fesMap.remove(sessionId);
    	return removedFES != null;
    }

    
    /**
     * Collects results from every session, not only the saving one. The same fonto id can
     * therefore appear more than once.
     */
    public List<String> findAllImpactedDocumentsBySave(Set<String> parentIdentifiers, String docVersionId) {
    	List<String> fontoDocIds = new ArrayList<>();
    	forEach(((sessionId, fes) -> {
    		fontoDocIds.addAll(fes.findAllImpactedFontoDocIdsBySave(parentIdentifiers, docVersionId));
    	}));
    	return fontoDocIds;
    }
    
    /**
     * This method takes no lock itself. It is called only from the synchronized
     * fesMapAtomicUpdateOnDocumentSave. Each impacted id is looked up in every session.
     */
    private void updateDocVersionIdInFESMap(List<String> impactedFontoDocIds, String newDocVersionId) {
		impactedFontoDocIds.forEach(fontoDocId -> fesMap.forEach((sessionId, fes) -> {
			MutableFontoDocumentInfo fdi = fes.getFontoDocumentInfo(fontoDocId);
			if (fdi != null) {
				fdi.setDocversionId(newDocVersionId);
			}
		}));
    }
    
    /**
     * Both steps run under one lock, so no other manager call sees the new version ids without the
     * updated reference indexes.
     */
    public synchronized void fesMapAtomicUpdateOnDocumentSave(String editSessionId, String fontoDocumentId, StructuredContentSaveResult saveResult, List<String> impactedFontoDocIds) {
    	// Step 1: reset document version ids in all impacted documents. 
    	// These are all document that share references to fontoDocumentId document that has been saved.
    	String newDocVersionId = saveResult.getDocVersionId();
    	updateDocVersionIdInFESMap(impactedFontoDocIds, newDocVersionId);
    	
    	// Step 2: Retrieve FES for editSessionId.
    	FontoEditorState fes = fesMap.get(editSessionId); 
    	
    	// Step 3: Update parents in children that are impacted by the save.	
		saveResult.getDocRefDocVersionIDsToUpdate().forEach((Pair<String, String> p) -> {
			
			// Left is the docVersion id of a child affected by the save. Right is that child's new
			// reference index.
			String docVersionIDToUpdate = p.getLeft();
			String refIndex = p.getRight();
			String fontoDocumentIDChild = fes.getFontoDocumentId(docVersionIDToUpdate);
			// The child version must be mapped in this session, otherwise this throws a
			// NullPointerException.
			List<MutableFontoParent> fontoParents = fes.getFontoDocumentInfo(fontoDocumentIDChild).getMutableParents();
			for (MutableFontoParent parent : fontoParents) {
				// Only parent links that point to the saved document are changed. Links to other
				// parents keep their index.
				if (parent.getFontoDocumentId().equals(fontoDocumentId)) {
					parent.setReferenceIndex(refIndex);
				}
			}			
		});
    }

    /**
     * Owner ids are compared ignoring case. A null ownerId returns an empty map.
     */
    public Map<String, ReadOnlyFontoEditorState> getFESObjectsWithSessionIdsByOwnerId(String ownerId) {
        Map<String, ReadOnlyFontoEditorState> userFESes = new HashMap<>(); 
        forEach (((editSessionId, fes) -> {
            if(ownerId != null && ownerId.equalsIgnoreCase(fes.getOwnerId())) {
                userFESes.put(editSessionId, fes);
            }
            
        }));
        return userFESes;
    }
    
    
    public synchronized void addAnnotationMappingToExistingDoc (String editSessionId, String fontoDocumentId, String annotationId) {
    	// Both the session and the fonto document must exist; a missing one causes a
    	// NullPointerException.
    	MutableFontoDocumentInfo fontoDocInfo = fesMap.get(editSessionId).getFontoDocumentInfo(fontoDocumentId);
    	fontoDocInfo.addAnnotationId(annotationId);
    }
    
    /**
     * Refreshing the heartbeat keeps the session out of timer cleanup and inside the active count.
     * Returns false for an unknown session id.
     */
    public synchronized boolean updateLastHeartbeat(String editSessionId) {
    	FontoEditorState fes = fesMap.get(editSessionId);
    	if (fes != null) {
    		fes.updateLastHeartbeat();
    		return true;
    	}
    	return false;
    }
}
