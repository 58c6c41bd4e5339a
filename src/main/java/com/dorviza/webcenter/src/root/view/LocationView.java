/*
 * Holds a location, its company and the list of users at it, with helpers to add a member and to
 * test whether any exist.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.User;
import java.util.List;
import java.util.Vector;

/**
 * A location with its company and the users at it.
 */
public class LocationView extends BaseObject
{
	private Location _location = new Location();
	private Company _company = null;
	/**
	 * Starts as an empty Vector; setLocationMembers may replace it with null, after which
	 * addMember throws NullPointerException while hasMembers returns false.
	 */
	private List<User> _locationMembers = new Vector<User>();

	public Location getLocation()
	{
		return _location;
	}

	public void setLocation(Location location)
	{
		_location = location;
	}

	public Company getCompany()
	{
		return _company;
	}

	public void setCompany(Company company)
	{
		_company = company;
	}

	public List<User> getLocationMembers()
	{
		return _locationMembers;
	}

	public void setLocationMembers(List<User> locationMembers)
	{
		_locationMembers = locationMembers;
	}

	public void addMember(User user)
	{
		// Appends without checking for duplicates.
		_locationMembers.add(user);
	}

	public boolean hasMembers()
	{
		return null != _locationMembers && !_locationMembers.isEmpty();
	}
}
