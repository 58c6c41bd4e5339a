package com.dorviza.webcenter.src.root;

import java.util.Vector;

/**
 * A document placed in a project: the project, the document and its version, the project folder
 * it sits in, and its push-through status.
 */
public class ProjectDoc extends BaseObject
{
	private String _projectID = "";
	private String _documentID = "";
	private String _versionID = "";
	private String _folderID = "";
	private short _pushThroughStatus = 0;

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		_projectID = projectID;
		_Modified = true;
	}

	public String getDocumentID()
	{
		return _documentID;
	}

	public void setDocumentID(String documentID)
	{
		_documentID = documentID;
		_Modified = true;
	}

	public String getVersionID()
	{
		return _versionID;
	}

	public void setVersionID(String versionID)
	{
		_versionID = versionID;
		_Modified = true;
	}

	public String getFolderID()
	{
		return _folderID;
	}

	public void setFolderID(String folderID)
	{
		_folderID = folderID;
		_Modified = true;
	}

	public short getPushThroughStatus()
	{
		return _pushThroughStatus;
	}

	public void setPushThroughStatus(short pushThroughStatus)
	{
		_pushThroughStatus = pushThroughStatus;
		_Modified = true;
	}

	/**
	 * The document IDs of the entries of list, in list order.
	 */
	public static Vector<String> getDocIDsFromList(Vector<ProjectDoc> list)
	{
		Vector<String> ids = new Vector<String>();
		for (ProjectDoc projectDoc : list)
			ids.add(projectDoc.getDocumentID());
		return ids;
	}

	/**
	 * A new project document with the ID, state and fields of projectDoc.
	 */
	public ProjectDoc clone(ProjectDoc projectDoc)
	{
		ProjectDoc clone = new ProjectDoc();
		clone.copy(projectDoc);
		clone._projectID = projectDoc._projectID;
		clone._documentID = projectDoc._documentID;
		clone._versionID = projectDoc._versionID;
		clone._folderID = projectDoc._folderID;
		clone._pushThroughStatus = projectDoc._pushThroughStatus;
		clone._Loaded = projectDoc._Loaded;
		clone._Modified = projectDoc._Modified;
		return clone;
	}
}
