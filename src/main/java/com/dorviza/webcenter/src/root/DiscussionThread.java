package com.dorviza.webcenter.src.root;

/**
 * The common part of the legacy discussion threads (on projects, documents and tasks): the title
 * and the author the discussion migration carries into the new discussion model.
 */
public class DiscussionThread extends BaseObject
{
	private static final long serialVersionUID = 1L;

	protected String _Title = "";
	protected String _AuthorID = "";

	@Override
	public void clear()
	{
		super.clear();
		_Title = "";
		_AuthorID = "";
	}

	public String getTitle()
	{
		return _Title;
	}

	public void setTitle(String value)
	{
		_Title = value;
		_Modified = true;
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
}
