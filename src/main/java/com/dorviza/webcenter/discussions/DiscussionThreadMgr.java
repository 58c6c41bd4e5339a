package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.shared.util.Pair;

import java.sql.Timestamp;
import java.util.List;

/**
 * Unlike the other bean interfaces here, no method declares WebCenterRemoteException. Only
 * unchecked exceptions can reach callers of this interface.
 */
public interface DiscussionThreadMgr {
    
    /**
     * Lookup name for this bean. It must match exactly wherever it is spelled out.
     */
    String JNDI_NAME = "webcenter/ejb/DiscussionThreadMgr";
    
    /**
     * Load the discussion threads of the given context.
     * 
     * @param farmId the farm id
     * @param contextId the context id of the discussion threads to load
     * @param threadContextType the context type of the discussion threads to load
     * @return a list of DiscussionThreadView objects
     */
    List<DiscussionThreadView> loadDiscussionThreadViewsForContext(String farmId, String contextId, DiscussionThread.ThreadContextType threadContextType);
    
    /**
     * @param farmId
     * @param contextId
     * @param threadContextType
     * @param maxResults
     * @param filter
     * @param onlyModifiedSince
     * @param limitResultsToModifiedBy
     * @return Pair where first == result List<DiscussionThreadView>, second == rowcount (int)
     */
    Pair<List<DiscussionThreadView>, Integer> loadDiscussionThreadViewsForContext(
        String farmId, 
        String contextId, 
        DiscussionThread.ThreadContextType threadContextType, 
        int maxResults, 
        DiscussionThreadFilter filter, 
        Timestamp onlyModifiedSince, 
        String limitResultsToModifiedBy);
    /**
     * Get the thread referenced by id. Context will be retrieved as well.
     * 
     * @param farmId
     * @param threadId the thread id
     * @return null if not found, the DiscussionThreadView otherwise
     */
    DiscussionThreadView getDiscussionThreadViewById(String farmId, String threadId);
    
    /**
     * Get the thread referenced by id. Context will be retrieved as well.
     * 
     * @param farmId
     * @param threadId the thread id
     * @param loadMessages if true, the most recent messages will be loaded
     * @param loadParticipants if true, the participants will be loaded as well
     * @return null if not found
     */
    DiscussionThreadView getDiscussionThreadViewById(String farmId, String threadId, boolean loadMessages, boolean loadParticipants);
    
    /**
     * Create a new discussion thread.
     * 
     * @param farmId
     * @param thread the thread to create, thread.threadId should be null
     * @param participants the participants of this thread, should include current user
     */
    DiscussionThread createDiscussionThread(String farmId, DiscussionThread thread, List<DiscussionParticipant> participants, DiscussionThreadMessage message);
    
    /**
     * Loads the most recent messages of the given thread
     * @param farmId
     * @param threadId
     */
    Pair<List<DiscussionThreadMessageView>, Integer> loadDiscussionThreadMessages(String farmId, String threadId, int offset);
    
    /**
     * Loads the modified entries of the given thread since the provided timestamp
     * @param farmId
     * @param threadId
     * @param onlyModifiedSince
     * @param limitResultsToModifiedBy
     * @param referenceMode
     * @param maxResults
     */
    DiscussionMessagesResult loadDiscussionThreadMessages(String farmId, String threadId, Timestamp onlyModifiedSince, String limitResultsToModifiedBy, DiscussionMessageReferenceMode referenceMode, int maxResults);

    
    /**
     * Add a new discussion message to the provided thread.
     * 
     * @param farmId
     * @param message the message to add, if message.parentId is given, it should reference an existing message of the provided thread
     * @return the refreshed message with the generated messageId
     */
    DiscussionThreadMessage addDiscussionMessage(String farmId, DiscussionThreadMessage message);
    
    /**
     * Loads current or formerly active participants
     * @param farmId
     * @param threadId
     * @param onlyActive
     */
    DiscussionParticipantSet loadDiscussionParticipants(String farmId, String threadId, boolean onlyActive, boolean onlyRead, boolean onlyUnread);
    
    /**
     * Adds or reactivates a participant
     * @param farmId
     * @param participant
     */
    DiscussionParticipant addParticipant(String farmId, DiscussionParticipant participant);
    
    /**
     * Get the total number of threads registered in the discussion system
     * @param farmId
     * @param userId
     * @param contextType
     * @return number of threads created for the given context type 
     */
    DiscussionThreadCounts getTotalNumberOfThreads(String farmId, String userId, DiscussionThread.ThreadContextType contextType);
    
    /**
     * Get the total number of messages registered
     * @param farmId
     * @param contextId
     */
    long getTotalNumberOfMessages(String farmId, String contextId);
    
    /**
     * 
     * @param farmId
     * @param contextId
     * @param threadContextType
     * @param filter
     * @param lastRequestTimestamp
     * @param limitToLastModifiedBy
     * @param batchNumber
     * @param batchSize
     * @return the first value of this Pair contains the list of threads of a certain batchsize, the
     * second value indicates whether their are more threads available (true) or not (false). 
     * A client should take this into account when selecting next/prev buttons
     */
    Pair<List<DiscussionThreadView>, Boolean> loadBatchDiscussionThreadViewsForContext(String farmId, String contextId, DiscussionThread.ThreadContextType threadContextType, DiscussionThreadFilter filter, Timestamp lastRequestTimestamp, String limitToLastModifiedBy, int batchNumber, int batchSize);
    
   
    /**
     * Subject comes before contextId here, while the other methods put contextId right after
     * farmId. Both are Strings, so swapping them still compiles and quietly queries the wrong
     * values.
     */
    boolean existsThreadInContextBySubject(String farmId, String subject, String contextId, DiscussionThread.ThreadContextType contextType);
    
    /**
     * 
     * @param threadId
     * @param participants
     */
    DiscussionParticipantSet updateParticipants(String farmId, String threadId, List<DiscussionParticipant> participants);
    
    /**
     * One call covers both directions: watch true watches the thread, and false unwatches it.
     */
    void watchUnwatchDiscussionThread(String farmId, String threadId, boolean watch);
    
    /**
     * Works on the threads selected by userId, contextType and filter rather than on a single
     * threadId. Watch picks the direction. ignoreSelectedThreadIds is a plain array, so callers
     * with nothing to exclude must still pass a value.
     */
    void watchUnwatchAll(String farmId, String userId, DiscussionThread.ThreadContextType contextType, DiscussionThreadFilter filter, boolean watch, String[] ignoreSelectedThreadIds);
    
    /**
     * Takes no farmId, unlike the other methods in this interface, and returns a long rather than
     * nothing.
     */
    long setLastReadMessageTimestamp(String userId, String threadId, Timestamp timeStamp);
    
    /**
     * Same parameter shape as watchUnwatchAll, with markAsRead picking between read and unread.
     * Keep the two in step when changing either signature.
     */
    void markAllAsReadUnread(String farmId, String userId, DiscussionThread.ThreadContextType contextType, DiscussionThreadFilter filter, boolean markAsRead, String[] ignoreSelectedThreadIds);
    
    /**
     * Sets the thread's read-only flag.
     * @return whether the caller may still post in the thread, and whether he may set the flag
     */
    Pair<Boolean, Boolean> markDiscussionReadOnly(String farmId, String threadId, boolean readOnly);

    /**
     * Sets the thread's resolved flag.
     * @return whether the flag changed
     */
    boolean markDiscussionResolved(String farmId, String threadId, boolean resolved);

    /**
     * Deletes the thread with the provided threadId
     * @param farmId
     * @param threadId
     */
    void deleteThread(String farmId, String threadId);
    
    /**
     * Deletes the message with the provided messageId
     * @param farmId
     * @param messageId
     */
    void deleteMessage(String farmId, String messageId);
        
}
