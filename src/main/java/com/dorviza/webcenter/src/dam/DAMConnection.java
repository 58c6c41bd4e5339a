package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A connection to a digital asset management system or cloud service (table DAMConnections):
 * its unique name, the service URL, the provider type and the provider's own settings as a blob
 * (see DAMProviderUtils.readData/writeData).
 */
public class DAMConnection extends BaseObject implements Serializable
{
	protected String _name = "";
	protected String _url = "";
	protected String _provider = "";
	protected byte[] _data = null;
	/** Whether files are transferred asynchronously; set from the admin form, not stored in a column. */
	protected boolean _async = false;
	/** Whether this is the primary connection of its cloud client; not stored in a column. */
	protected boolean _primary = false;

	public DAMConnection()
	{
	}

	@Override
	public void clear()
	{
		super.clear();
		_name = "";
		_url = "";
		_provider = "";
		_data = null;
		_async = false;
		_primary = false;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		if (null == name || name.equals(_name))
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
		if (null == url || url.equals(_url))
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
		if (null == provider || provider.equals(_provider))
			return;
		_provider = provider;
		_Modified = true;
	}

	public byte[] getData()
	{
		return _data;
	}

	public void setData(byte[] data)
	{
		if (Arrays.equals(data, _data))
			return;
		_data = data;
		_Modified = true;
	}

	public void setAsync(Boolean async)
	{
		_async = Boolean.TRUE.equals(async);
	}

	public boolean isPrimary()
	{
		return _primary;
	}
}
