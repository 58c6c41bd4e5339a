package com.dorviza.webcenter.src.extweb;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named external web service that scripts and dashboards call (table
 * ExternalWeb_Configurations): its URL (which may hold smart names) and its type.
 */
public class ExternalWebConnection extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _name = "";
	protected String _url = "";
	protected int _type = 0;

	@Override
	public void clear()
	{
		super.clear();
		_name = "";
		_url = "";
		_type = 0;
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

	public int getType()
	{
		return _type;
	}

	public void setType(int type)
	{
		if (type == _type)
			return;
		_type = type;
		_Modified = true;
	}
}
