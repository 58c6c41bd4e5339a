/*
 * Serializable value holder for a project attribute: a name, a display name (iLocName), a
 * description, a type and a list of allowed values. equals and hashCode both cover all five
 * fields. So two wrappers with the same name but a different type or restricted set count as
 * different.
 */
package com.dorviza.wf.route;

import java.io.Serializable;
import java.util.ArrayList;

public class WCWF_TProjectAttributeWrapper implements Serializable {
	private String iName;
	private String iLocName;
	private String iDescription;
	private String iType;
	private ArrayList<String> iRestrictedSet = new ArrayList<String>();
	
	/**
	 * Uses the name as the display name too; e.g. new WCWF_TProjectAttributeWrapper("Color") gives
	 * "Color" from getName, getLocName and toString.
	 */
	public WCWF_TProjectAttributeWrapper (String iName) {
		this(iName, iName);
	}
	
	public WCWF_TProjectAttributeWrapper (String iName, String iLocName) {		
		this.iName = iName;
		this.iLocName = iLocName;
		// Description defaults to the name until setDescription is called, while the type stays
		// null until setType.
		iDescription = iName;
	}
	
	public void setType (String iType) {
		this.iType = iType;
	}
	
	public void setDescription (String iDescription) {
		this.iDescription = iDescription;
	}
	
	public String getLocName () {
		return iLocName;
	}
	
	public String getName () {
		return iName;
	}
	
	public String getType () {
		return iType;
	}
	
	public String getDescription () {
		return iDescription;
	}
	
	/**
	 * Stores the caller's list itself, not a copy, so later changes to it show up in
	 * getRestrictedSet, equals and hashCode.
	 */
	public void setRestrictedSet(ArrayList<String> iRestrictedSet) {
		this.iRestrictedSet = iRestrictedSet;
	}
	
	public ArrayList<String> getRestrictedSet() {
		return iRestrictedSet;
	}
	
	/**
	 * Returns the display name, so anything that renders the wrapper through toString shows
	 * iLocName rather than iName.
	 */
	public String toString() {
		return iLocName;
	}

	/**
	 * Mixes all five fields with the 31-multiplier scheme; null fields add 0, which matches equals
	 * treating two nulls as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((iDescription == null) ? 0 : iDescription.hashCode());
		result = prime * result + ((iLocName == null) ? 0 : iLocName.hashCode());
		result = prime * result + ((iName == null) ? 0 : iName.hashCode());
		result = prime * result + ((iRestrictedSet == null) ? 0 : iRestrictedSet.hashCode());
		result = prime * result + ((iType == null) ? 0 : iType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		WCWF_TProjectAttributeWrapper other = (WCWF_TProjectAttributeWrapper) obj;
		if (iDescription == null)
		{
			if (other.iDescription != null)
				return false;
		}
		else if (!iDescription.equals(other.iDescription))
			return false;
		if (iLocName == null)
		{
			if (other.iLocName != null)
				return false;
		}
		else if (!iLocName.equals(other.iLocName))
			return false;
		if (iName == null)
		{
			if (other.iName != null)
				return false;
		}
		else if (!iName.equals(other.iName))
			return false;
		if (iRestrictedSet == null)
		{
			if (other.iRestrictedSet != null)
				return false;
		}
		else if (!iRestrictedSet.equals(other.iRestrictedSet))
			return false;
		if (iType == null)
		{
			if (other.iType != null)
				return false;
		}
		else if (!iType.equals(other.iType))
			return false;
		return true;
	}
}
