package com.dorviza.webcenter.src.root;

import java.sql.Timestamp;

/**
 * The common part of the legacy discussion thread messages (on projects, documents and tasks):
 * author, posted date, message, quoted message and the ID of the message replied to.
 */
public class DiscussionThreadMessage extends BaseObject
{
	private static final long serialVersionUID = 1L;

	protected String _AuthorID = "";
	protected Timestamp _PostedDate = null;
	protected String _Message = "";
	protected String _QuotedMessage = "";
	protected String _ReplyID = "";

	@Override
	public void clear()
	{
		super.clear();
		_AuthorID = "";
		_PostedDate = null;
		_Message = "";
		_QuotedMessage = "";
		_ReplyID = "";
	}

	public String getAuthorID()
	{
		return _AuthorID;
	}

	public void setAuthorID(String value)
	{
		_AuthorID = value;
		_Modified = true;
	}

	public Timestamp getPostedDate()
	{
		return _PostedDate;
	}

	public void setPostedDate(Timestamp value)
	{
		_PostedDate = value;
		_Modified = true;
	}

	public String getMessage()
	{
		return _Message;
	}

	public void setMessage(String value)
	{
		_Message = value;
		_Modified = true;
	}

	public String getQuotedMessage()
	{
		return _QuotedMessage;
	}

	public void setQuotedMessage(String value)
	{
		_QuotedMessage = value;
		_Modified = true;
	}

	public String getReplyID()
	{
		return _ReplyID;
	}

	public void setReplyID(String value)
	{
		_ReplyID = value;
		_Modified = true;
	}
}
