package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseObject;

import java.sql.Timestamp;

/**
 * One message of a discussion thread (table Discussion_Message): its author (with delegate), the HTML text,
 * the time it was posted and the message it replies to.
 */
public class DiscussionThreadMessage extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String _ThreadID;
	private String _AuthorID;
	private String _AuthorDelegateID;
	private String _Message;
	private Timestamp _PostedDate;
	private String _ReplyMessageID;
	private String _MessageType;

	public String getThreadID() { return _ThreadID; }
	public void setThreadID(String threadID) { _ThreadID = threadID; _Modified = true; }

	public String getAuthorID() { return _AuthorID; }
	public void setAuthorID(String authorID) { _AuthorID = authorID; _Modified = true; }

	public String getAuthorDelegateID() { return _AuthorDelegateID; }
	public void setAuthorDelegateID(String authorDelegateID) { _AuthorDelegateID = authorDelegateID; _Modified = true; }

	/** The author is the operating user; a delegate acting for him is kept beside. */
	public void setAuthor(Operator operator) {
		setAuthorID(operator.getUserID());
		setAuthorDelegateID(operator.getDelegateID());
	}

	public String getMessage() { return _Message; }
	public void setMessage(String message) { _Message = message; _Modified = true; }

	public Timestamp getPostedDate() { return _PostedDate; }
	public void setPostedDate(Timestamp postedDate) { _PostedDate = postedDate; _Modified = true; }

	public String getReplyMessageID() { return _ReplyMessageID; }
	public void setReplyMessageID(String replyMessageID) { _ReplyMessageID = replyMessageID; _Modified = true; }

	public String getMessageType() { return _MessageType; }
	public void setMessageType(String messageType) { _MessageType = messageType; _Modified = true; }
}
