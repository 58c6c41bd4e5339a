/*
 * Holds one Perspective_Status row as plain fields: PerspectiveStatusDB fills it through the
 * setters when loading and reads it through the getters when saving. Every setter sets _Modified
 * on each call, even when the value does not change.
 */
package com.dorviza.webcenter.src.perspectivestatus;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The state of the generation of one perspective of a document version for a user (table
 * Perspective_Status): its status (see PerspectiveStatusMgrDB.StatusTypes), message, start and
 * finish, and the cloud job data while it runs in the cloud.
 */
public class PerspectiveStatus extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Ids and the name start as empty strings, while message, dates and cloud data start as null.
	 * clear() restores exactly these values, so any new field needs an entry in both places.
	 */
	protected String _perspectiveName = "";
	protected String _docVersionId = "";
	protected String _userId = "";
	protected String _statusId = "";
	protected String _message = null;
	protected Timestamp _startedDate = null;
	protected Timestamp _finishedDate = null;
	protected String _cloudData = null;

	@Override
	public void clear()
	{
		super.clear();
		_perspectiveName = "";
		_docVersionId = "";
		_userId = "";
		_statusId = "";
		_message = null;
		_startedDate = null;
		_finishedDate = null;
		_cloudData = null;
	}

	/**
	 * True only when the status id equals the started value; a null status id gives false, since
	 * equals returns false for null.
	 */
	public boolean isStarted()
	{
		return PerspectiveStatusMgrDB.StatusTypes.started.equals(_statusId);
	}

	public String getPerspectiveName()
	{
		return _perspectiveName;
	}

	public void setPerspectiveName(String perspectiveName)
	{
		_perspectiveName = perspectiveName;
		// The flag is set on every call, with no check for an unchanged value, so loading a row
		// through these setters also sets it.
		_Modified = true;
	}

	public String getDocVersionId()
	{
		return _docVersionId;
	}

	public void setDocVersionId(String docVersionId)
	{
		_docVersionId = docVersionId;
		_Modified = true;
	}

	public String getUserId()
	{
		return _userId;
	}

	public void setUserId(String userId)
	{
		_userId = userId;
		_Modified = true;
	}

	public String getStatusId()
	{
		return _statusId;
	}

	public void setStatusId(String statusId)
	{
		_statusId = statusId;
		_Modified = true;
	}

	public String getMessage()
	{
		return _message;
	}

	public void setMessage(String message)
	{
		_message = message;
		_Modified = true;
	}

	public Timestamp getStartedDate()
	{
		return _startedDate;
	}

	public void setStartedDate(Timestamp startedDate)
	{
		_startedDate = startedDate;
		_Modified = true;
	}

	public Timestamp getFinishedDate()
	{
		return _finishedDate;
	}

	public void setFinishedDate(Timestamp finishedDate)
	{
		_finishedDate = finishedDate;
		_Modified = true;
	}

	public String getCloudData()
	{
		return _cloudData;
	}

	public void setCloudData(String cloudData)
	{
		_cloudData = cloudData;
		_Modified = true;
	}
}
