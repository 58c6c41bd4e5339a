package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.BaseObject;

import java.sql.Timestamp;

/**
 * One user's settings on a thread (table Discussion_User_Settings): whether he watches it and when he last
 * read it; with the count of his unread messages and whether he may delete the thread, which are worked out
 * when loaded.
 */
public class DiscussionThreadUserSettings extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String _DiscussionThreadID;
	private String _UserID;
	private boolean _Watching;
	private Timestamp _LastRead;
	private long _NumberOfUnreadMessages;
	private boolean _CanDelete;

	public String getDiscussionThreadID() { return _DiscussionThreadID; }
	public void setDiscussionThreadID(String id) { _DiscussionThreadID = id; _Modified = true; }

	public String getUserID() { return _UserID; }
	public void setUserID(String userID) { _UserID = userID; _Modified = true; }

	public boolean isWatching() { return _Watching; }
	public void setWatching(boolean watching) { _Watching = watching; _Modified = true; }

	public Timestamp getLastRead() { return _LastRead; }
	public void setLastRead(Timestamp lastRead) { _LastRead = lastRead; _Modified = true; }

	public long getNumberOfUnreadMessages() { return _NumberOfUnreadMessages; }
	public void setNumberOfUnreadMessages(long n) { _NumberOfUnreadMessages = n; }

	public boolean isCanDelete() { return _CanDelete; }
	public void setCanDelete(boolean canDelete) { _CanDelete = canDelete; }
}
