/*
 * A perspective's data: its name, the version it belongs to, the file name, the first download
 * time and the remote file. Each setter raises the inherited _Modified flag. New objects start
 * with empty strings and a null timestamp and file.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.filestore.RemoteFile;
import java.sql.Timestamp;

/**
 * A named perspective (rendered view file) of a document version, with its file and when it was
 * first downloaded.
 */
public class Perspective extends BaseObject
{
	private String _name = "";
	private String _versionID = "";
	private String _fileName = "";
	private Timestamp _firstDownloaded = null;
	/**
	 * PerspectiveDB writes this file's remote ID as FP_ID only when it is set, and loading never
	 * fills it, so it stays null on loaded perspectives.
	 */
	private RemoteFile _remoteFile = null;

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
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

	public String getFileName()
	{
		return _fileName;
	}

	public void setFileName(String fileName)
	{
		_fileName = fileName;
		_Modified = true;
	}

	public Timestamp getFirstDownloaded()
	{
		return _firstDownloaded;
	}

	public void setFirstDownloaded(Timestamp firstDownloaded)
	{
		_firstDownloaded = firstDownloaded;
		_Modified = true;
	}

	public RemoteFile getRemoteFile()
	{
		return _remoteFile;
	}

	public void setRemoteFile(RemoteFile remoteFile)
	{
		_remoteFile = remoteFile;
		_Modified = true;
	}
}
