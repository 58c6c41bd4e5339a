/*
 * Holds the name, company id, and postal and contact fields of one location, each a string that
 * defaults to empty. Every setter flags the object modified. copy and clone transfer all eleven
 * fields, and Location does not override clear. isEmptyLocation and clone work only on their
 * argument and never read this object.
 */
package com.dorviza.webcenter.src.root;

/**
 * A location (site) of a company, with its address.
 */
public class Location extends BaseObject
{
	private String _name = "";
	private String _shortName = "";
	private String _companyId = "";
	private String _address1 = "";
	private String _address2 = "";
	private String _city = "";
	private String _state = "";
	private String _postalCode = "";
	private String _country = "";
	private String _phone = "";
	private String _fax = "";

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
		_Modified = true;
	}

	public String getShortName()
	{
		return _shortName;
	}

	public void setShortName(String shortName)
	{
		_shortName = shortName;
		_Modified = true;
	}

	public String getCompanyId()
	{
		return _companyId;
	}

	public void setCompanyId(String companyId)
	{
		_companyId = companyId;
		_Modified = true;
	}

	public String getAddress1()
	{
		return _address1;
	}

	public void setAddress1(String address1)
	{
		_address1 = address1;
		_Modified = true;
	}

	public String getAddress2()
	{
		return _address2;
	}

	public void setAddress2(String address2)
	{
		_address2 = address2;
		_Modified = true;
	}

	public String getCity()
	{
		return _city;
	}

	public void setCity(String city)
	{
		_city = city;
		_Modified = true;
	}

	public String getState()
	{
		return _state;
	}

	public void setState(String state)
	{
		_state = state;
		_Modified = true;
	}

	public String getPostalCode()
	{
		return _postalCode;
	}

	public void setPostalCode(String postalCode)
	{
		_postalCode = postalCode;
		_Modified = true;
	}

	public String getCountry()
	{
		return _country;
	}

	public void setCountry(String country)
	{
		_country = country;
		_Modified = true;
	}

	public String getPhone()
	{
		return _phone;
	}

	public void setPhone(String phone)
	{
		_phone = phone;
		_Modified = true;
	}

	public String getFax()
	{
		return _fax;
	}

	public void setFax(String fax)
	{
		_fax = fax;
		_Modified = true;
	}

	/**
	 * True when location has no name and no address, phone or fax value.
	 */
	public boolean isEmptyLocation(Location location)
	{
		// The company id is not among the checked values, so a location holding only a company id
		// counts as empty. Null and whitespace-only values are skipped, so a city of "  " with
		// everything else empty gives true.
		for (String value : new String[] { location.getName(), location.getShortName(), location.getAddress1(),
				location.getAddress2(), location.getCity(), location.getState(), location.getPostalCode(),
				location.getCountry(), location.getPhone(), location.getFax() }) {
			if (null != value && value.trim().length() > 0)
				return false;
		}
		// Reached only when all ten checked values are null or blank.
		return true;
	}

	@Override
	public void copy(BaseObject base)
	{
		super.copy(base);
		// Any other BaseObject has only its base fields copied.
		if (base instanceof Location) {
			Location location = (Location) base;
			_name = location._name;
			_shortName = location._shortName;
			_companyId = location._companyId;
			_address1 = location._address1;
			_address2 = location._address2;
			_city = location._city;
			_state = location._state;
			_postalCode = location._postalCode;
			_country = location._country;
			_phone = location._phone;
			_fax = location._fax;
		}
	}

	/**
	 * A new location with the ID, state and fields of location.
	 */
	public Location clone(Location location)
	{
		// The clone is a new object whose string fields refer to the same immutable strings as
		// location.
		Location clone = new Location();
		// copy already sets these eleven fields, and the assignments below set them again from the
		// same source.
		clone.copy(location);
		clone._name = location._name;
		clone._shortName = location._shortName;
		clone._companyId = location._companyId;
		clone._address1 = location._address1;
		clone._address2 = location._address2;
		clone._city = location._city;
		clone._state = location._state;
		clone._postalCode = location._postalCode;
		clone._country = location._country;
		clone._phone = location._phone;
		clone._fax = location._fax;
		// The load and modified flags are taken from the source, so the clone reports the same
		// state as location rather than whatever a new object holds.
		clone._Loaded = location._Loaded;
		clone._Modified = location._Modified;
		return clone;
	}
}
