/*
 * Holds a folder and the list of document version views shown in it.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Folder;
import java.util.Vector;

/**
 * A folder of a project with the document versions in it.
 */
public class ProjectDocFolderView extends BaseObject
{
	private Folder _folder = null;

	public Folder getFolder()
	{
		return _folder;
	}

	public void setFolder(Folder folder)
	{
		_folder = folder;
	}

	private Vector<DocVersionView> _docVersionCheckoutList = new Vector<DocVersionView>();

	public Vector<DocVersionView> getDocVersionCheckoutList()
	{
		return _docVersionCheckoutList;
	}

	@SuppressWarnings("unchecked")
	public void setDocVersionCheckoutList(Vector<? extends DocVersionView> docVersionCheckoutList)
	{
		// Stores the passed Vector itself, not a copy, through an unchecked cast, so a Vector of a
		// subtype such as DocVersionCheckoutView comes back from the getter typed as
		// Vector<DocVersionView>.
		_docVersionCheckoutList = (Vector<DocVersionView>) docVersionCheckoutList;
	}
}
