/*
 * Holds the IDs of a document, one of its versions and a project task, each starting as an empty
 * string rather than null; every setter also sets the inherited _Modified flag.
 */
package com.dorviza.webcenter.src.root;

/**
 * A document version handed to a project task as a parameter.
 */
public class ProjectTaskParam extends BaseObject
{
	private String _docID = "";
	private String _versionID = "";
	private String _projectTaskID = "";

	public String getDocID()
	{
		return _docID;
	}

	public void setDocID(String docID)
	{
		_docID = docID;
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

	public String getProjectTaskID()
	{
		return _projectTaskID;
	}

	public void setProjectTaskID(String projectTaskID)
	{
		_projectTaskID = projectTaskID;
		_Modified = true;
	}
}
