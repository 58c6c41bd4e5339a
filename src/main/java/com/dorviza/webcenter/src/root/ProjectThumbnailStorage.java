/*
 * Holds a project id and thumbnail URL, both starting empty; each setter also sets the inherited
 * _Modified flag, even when the value is unchanged.
 */
package com.dorviza.webcenter.src.root;

/**
 * The stored thumbnail of a project.
 */
public class ProjectThumbnailStorage extends BaseObject
{
	private String _projectID = "";
	private String _thumbnailUrl = "";

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		_projectID = projectID;
		_Modified = true;
	}

	public String getThumbnailUrl()
	{
		return _thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl)
	{
		_thumbnailUrl = thumbnailUrl;
		_Modified = true;
	}
}
