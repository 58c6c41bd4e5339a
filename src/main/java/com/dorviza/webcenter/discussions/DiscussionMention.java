/*
 * Plain data holder for one mention row: the message and thread it belongs to, plus the id of what
 * is mentioned. Each setter also raises the inherited _Modified flag.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * A mention in a discussion message (table Discussion_Mention): of a user, group, project or document.
 */
public class DiscussionMention extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String _MessageID;
	private String _ThreadID;
	/**
	 * DiscussionMentionMgrDB.saveMentions sets exactly one of these four target ids per mention
	 * and leaves the others null; a role mention is stored as a group id.
	 */
	private String _UserID;
	private String _GroupID;
	private String _ProjectID;
	private String _DocumentID;

	public String getMessageID() { return _MessageID; }
	public void setMessageID(String messageID) { _MessageID = messageID; _Modified = true; }

	public String getThreadID() { return _ThreadID; }
	public void setThreadID(String threadID) { _ThreadID = threadID; _Modified = true; }

	public String getUserID() { return _UserID; }
	public void setUserID(String userID) { _UserID = userID; _Modified = true; }

	public String getGroupID() { return _GroupID; }
	public void setGroupID(String groupID) { _GroupID = groupID; _Modified = true; }

	public String getProjectID() { return _ProjectID; }
	public void setProjectID(String projectID) { _ProjectID = projectID; _Modified = true; }

	public String getDocumentID() { return _DocumentID; }
	public void setDocumentID(String documentID) { _DocumentID = documentID; _Modified = true; }
}
