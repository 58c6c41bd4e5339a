/*
 * Maps a code at one location to a characteristic ID and its full path. All four fields start as
 * empty strings, and each setter marks the object modified. The class does not override clear, so
 * the inherited clear cannot reset these private fields.
 */
package com.dorviza.webcenter.src.root;

/**
 * Maps an outside code of a location to a characteristic (with its full path).
 */
public class CharacteristicsMap extends BaseObject
{
	private String _characteristicId = "";
	private String _code = "";
	private String _locationId = "";
	private String _fullPath = "";

	public String getCharacteristicId()
	{
		return _characteristicId;
	}

	public void setCharacteristicId(String characteristicId)
	{
		_characteristicId = characteristicId;
		_Modified = true;
	}

	public String getCode()
	{
		return _code;
	}

	public void setCode(String code)
	{
		_code = code;
		_Modified = true;
	}

	public String getLocationId()
	{
		return _locationId;
	}

	public void setLocationId(String locationId)
	{
		_locationId = locationId;
		_Modified = true;
	}

	public String getFullPath()
	{
		return _fullPath;
	}

	public void setFullPath(String fullPath)
	{
		_fullPath = fullPath;
		_Modified = true;
	}
}
