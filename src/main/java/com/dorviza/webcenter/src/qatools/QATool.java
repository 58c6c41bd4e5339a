package com.dorviza.webcenter.src.qatools;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

/**
 * A connection to an external quality assurance (compare) tool (table QATools): its name, URL,
 * provider, the provider's settings as JSON text and where the tool's reports go. Report folder
 * type 1 puts reports beside the current document, 2 into the folder named by the report folder.
 */
public class QATool extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The settings key that holds the tool's password. */
	private static final String PASSWORD = "password";

	protected String _name = "";
	protected String _url = "";
	protected String _provider = "";
	protected String _data = "";
	protected String _reportSuffix = "_report";
	protected int _reportFolderType = 0;
	protected String _reportFolder = "";

	@Override
	public void clear()
	{
		super.clear();
		_name = "";
		_url = "";
		_provider = "";
		_data = "";
		_reportSuffix = "_report";
		_reportFolderType = 0;
		_reportFolder = "";
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		if (Objects.equals(name, _name))
			return;
		_name = name;
		_Modified = true;
	}

	public String getUrl()
	{
		return _url;
	}

	public void setUrl(String url)
	{
		if (Objects.equals(url, _url))
			return;
		_url = url;
		_Modified = true;
	}

	public String getProvider()
	{
		return _provider;
	}

	public void setProvider(String provider)
	{
		if (Objects.equals(provider, _provider))
			return;
		_provider = provider;
		_Modified = true;
	}

	public String getData()
	{
		return _data;
	}

	public void setData(String data)
	{
		if (Objects.equals(data, _data))
			return;
		_data = data;
		_Modified = true;
	}

	/**
	 * The settings as a JSON object; an empty object when there are none.
	 */
	public JSONObject getDataAsJson()
	{
		return StringUtils.checkForValue(_data) ? new JSONObject(_data) : new JSONObject();
	}

	/**
	 * Drops the password from the settings, for copies that leave the server (exports).
	 */
	public void removeSensitiveData()
	{
		JSONObject json = getDataAsJson();
		if (json.has(PASSWORD)) {
			json.remove(PASSWORD);
			setData(json.toString());
		}
	}

	/**
	 * Settings from a form, which never carries the stored password: when they hold no password,
	 * this tool's stored password is put in.
	 */
	public String updatePasswordInString(String data)
	{
		JSONObject json = StringUtils.checkForValue(data) ? new JSONObject(data) : new JSONObject();
		JSONObject stored = getDataAsJson();
		if (!StringUtils.checkForValue(json.optString(PASSWORD, null)) && stored.has(PASSWORD))
			json.put(PASSWORD, stored.get(PASSWORD));
		return json.toString();
	}

	/**
	 * Keeps the stored password of oldTool when these settings hold none.
	 */
	public void updatePassword(QATool oldTool)
	{
		setData(oldTool.updatePasswordInString(_data));
	}

	public String getReportSuffix()
	{
		return _reportSuffix;
	}

	public void setReportSuffix(String reportSuffix)
	{
		if (Objects.equals(reportSuffix, _reportSuffix))
			return;
		_reportSuffix = reportSuffix;
		_Modified = true;
	}

	public int getReportFolderType()
	{
		return _reportFolderType;
	}

	public void setReportFolderType(int reportFolderType)
	{
		if (reportFolderType == _reportFolderType)
			return;
		_reportFolderType = reportFolderType;
		_Modified = true;
	}

	public String getReportFolder()
	{
		return _reportFolder;
	}

	public void setReportFolder(String reportFolder)
	{
		if (Objects.equals(reportFolder, _reportFolder))
			return;
		_reportFolder = reportFolder;
		_Modified = true;
	}
}
