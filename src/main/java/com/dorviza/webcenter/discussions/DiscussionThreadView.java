package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable view of one discussion thread with its participants, last message, user settings
 * and contexts. The string constants are used as column labels of the discussions result set, so
 * they must match the query's column names exactly.
 */
public class DiscussionThreadView implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1535475824791106832L;
	
	/*
	 *  string constants that correspond to the columns of the discussions DBLookupAccess ResultSet
	 */
	public final static String  PROJECTID =                  "ProjectID";  
	public final static String  PROJECTNAME =                "ProjectName"; 
	public final static String  PROJECTTHUMBNAIL =           "ProjectThumbnail";
	public final static String  DOCUMENTNAME =               "DocumentName"; 
	public final static String  DOCUMENTTHUMBNAIL =          "DocumentThumbnail";
	public final static String  DOCUMENTDOCTYPEID =          "DocumentDocTypeId";
	public final static String  TASKNAME =                   "TaskName";
	public final static String  TASKTHUMBNAIL =              "TaskThumbnail";
	public final static String  OWNERUSERNAME =              "OwnerUserName";
	public final static String  OWNERFIRSTNAME =             "OwnerFirstName";
	public final static String  OWNERLASTNAME =              "OwnerLastName";
	public final static String  OWNEREMAIL =                 "OwnerEmail";
	public final static String  OWNERISACTIVE =              "OwnerIsActive";
	public final static String  OWNERISREGISTEREDUSER =      "OwnerIsRegisteredUser";
	public final static String  DELEGATEUSERNAME =           "DelegateUserName";
	public final static String  DELEGATEFIRSTNAME =          "DelegateFirstName";
	public final static String  DELEGATELASTNAME =           "DelegateLastName";
	public final static String  DELEGATEMAIL =               "DelegateEmail";
	public final static String  DELEGATEISACTIVE =           "DelegateIsActive";
	
    /**
     * Object that contains the Discussion Thread data
     */
	private DiscussionThread _Thread = null;
	
	/**
	 * Value data containing e.g. the tasknames, delegate info, document names, project names etc.
	 */
	private ValueData _subItemData = new ValueData();
	
	/**
	 * Object that contains the last message of the thread
	 */
	private DiscussionThreadMessageView _lastThreadMessage = null;
	
	/**
	 * Object that contains the Participants ( people / groups )
	 */
	private DiscussionParticipantSet _Participants = new DiscussionParticipantSet();
    
	/**
	 * Running total of the all messages including the root message of the thread
	 */
	private long _totalNumberOfMessages = -1L;
	
	/**
	 * Object that contains the user Settings
	 */
	private DiscussionThreadUserSettings _UserSettings = null;

	/**
	 * List with the contexts in which the discussion takes place
	 */
	private List<DiscussionThreadContext> _DiscussionContext;
	
	/**
     * Setter for the Discussion Thread data
     * @param threadObj The thread object
     */
	public void setDiscussionThread(DiscussionThread threadObj) {
		this._Thread = threadObj;
	}
	
	/**
     * Getter for the Discussion Thread data
     * @return the Discussion Thread data
     */
	public DiscussionThread getDiscussionThread() {
		return this._Thread;
	}


	/**
	 * Getter for the SubItemsValueDataContainer
	 */
	public ValueData getSubItemsValueDataContainer() {
		// There is no setter. Callers fill this container in place, and it is never null because
		// it is created with the object.
		return this._subItemData;
	}

	/**
	 * Returns -1 until setTotalNumberOfMessages is called, which keeps "not counted" apart from
	 * any real count.
	 */
	public long getTotalNumberOfMessages() {
		return this._totalNumberOfMessages;
	}

	public void setTotalNumberOfMessages(long n) {
		this._totalNumberOfMessages = n;
	}
	/**
     * Getter for the direct participants
     * @return list of direct participants
     */
	public List<DiscussionParticipant> getParticipants() {
		return this._Participants.getDirectParticipants(); 
	}
	
	/*
	 * Setter for the participants
	 */
	public void setParticipants( List<DiscussionParticipant> participantList ) {
		// Writes into whichever participant set is current, so a later call to
		// setParticipants(DiscussionParticipantSet) discards this list.
		this._Participants.setDirectParticipants(participantList);
	}

	/**
	 * Getter for indirect participants
	 */
	public List<DiscussionParticipant> getIndirectParticipants() {
		return this._Participants.getIndirectParticipants(); 
	}
	
	/*
	 * Setter for indirect participants
	 */
	public void setIndirectParticipants( List<DiscussionParticipant> participantList ) {
		this._Participants.setIndirectParticipants(participantList);
	}
	
	/*
	 * Getter for the set of participants
	 */
	public DiscussionParticipantSet getParticipantSet() {
		return this._Participants;	
	}
	
	/*
	 * Setter for the set of participants
	 */
	public void setParticipants( DiscussionParticipantSet participantSet ) {
		// Replaces the whole set, both the direct and the indirect lists. A bare null literal
		// passed to setParticipants is ambiguous between the two overloads and does not compile.
		this._Participants = participantSet;	
	}
	
	/*
	 * Getter for last message
	 */
	public DiscussionThreadMessageView getLastThreadMessage() {
		return this._lastThreadMessage;
	}
	
	/*
	 * Setter for last message
	 */
	public void setLastThreadMessage( DiscussionThreadMessageView lastMessageObj ) {
		this._lastThreadMessage = lastMessageObj;
	}
	
	/*
	 * Getter for the thread user settings
	 */
	public DiscussionThreadUserSettings getUserSettings() {
		return this._UserSettings;
	}
	
	/*
	 * Setter for the thread user settings
	 */
	public void setUserSettings( DiscussionThreadUserSettings userSettings ) {
		this._UserSettings = userSettings;
	}

	/*
	 * Getter for the thread discussion context 
	 */
	public List<DiscussionThreadContext> getDiscussionThreadContexts() {
		// Null until setDiscussionThreadContexts is called.
		return this._DiscussionContext;
	}
	
	/*
	 * Setter for the thread discussion context 
	 */
	public void setDiscussionThreadContexts( List<DiscussionThreadContext> discussionContext ) {
		this._DiscussionContext = discussionContext;
	}
	
	/**
	 * False unless setReadOnly(true) is called.
	 */
	private boolean _ReadOnly = false;

	public void setReadOnly(boolean _ReadOnly) {
		this._ReadOnly = _ReadOnly;
	}

	public boolean isReadOnly() {
		return this._ReadOnly;
	}

}
