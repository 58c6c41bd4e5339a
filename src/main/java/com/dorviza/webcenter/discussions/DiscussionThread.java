package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseObject;

import java.sql.Timestamp;

/**
 * A discussion thread (table Discussion_Thread): its subject, owner (with delegate), the context it belongs to
 * (a project, document or task, or none) and its last message.
 */
public class DiscussionThread extends BaseObject {
	private static final long serialVersionUID = 1L;

	/** The kind of object a thread is held on; GLOBAL and NO_CONTEXT threads have no context object. */
	public enum ThreadContextType { PROJECT, DOCUMENT, TASK, GLOBAL, NO_CONTEXT }

	private String _Subject;
	private String _OwnerID;
	private String _OwnerDelegateID;
	private ThreadContextType _ContextType = ThreadContextType.GLOBAL;
	private String _ContextObjID;
	private String _LastMessageID;
	private Timestamp _LastMessageTimestamp;
	private boolean _ReadOnly;
	private boolean _Resolved;

	public String getSubject() { return _Subject; }
	public void setSubject(String subject) { _Subject = subject; _Modified = true; }

	public String getOwnerID() { return _OwnerID; }
	public void setOwnerID(String ownerID) { _OwnerID = ownerID; _Modified = true; }

	public String getOwnerDelegateID() { return _OwnerDelegateID; }
	public void setOwnerDelegateID(String ownerDelegateID) { _OwnerDelegateID = ownerDelegateID; _Modified = true; }

	/** The owner is the operating user; a delegate acting for him is kept beside. */
	public void setOwner(Operator operator) {
		setOwnerID(operator.getUserID());
		setOwnerDelegateID(operator.getDelegateID());
	}

	public ThreadContextType getThreadContextType() { return _ContextType; }
	public void setContextType(ThreadContextType contextType) { _ContextType = contextType; _Modified = true; }

	public String getContextObjID() { return _ContextObjID; }
	public void setContextObjID(String contextObjID) { _ContextObjID = contextObjID; _Modified = true; }

	public String getLastMessageID() { return _LastMessageID; }
	public void setLastMessageID(String lastMessageID) { _LastMessageID = lastMessageID; _Modified = true; }

	public Timestamp getLastMessageTimestamp() { return _LastMessageTimestamp; }
	public void setLastMessageTimestamp(Timestamp lastMessageTimestamp) { _LastMessageTimestamp = lastMessageTimestamp; _Modified = true; }

	public boolean isReadOnly() { return _ReadOnly; }
	public void setReadOnly(boolean readOnly) { _ReadOnly = readOnly; _Modified = true; }

	public boolean isResolved() { return _Resolved; }
	public void setResolved(boolean resolved) { _Resolved = resolved; _Modified = true; }
}
