package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Class that represents a GroupInGroup object
 */
public class GroupInGroup extends BaseObject implements Serializable {
    protected String _GroupID;
    protected String _InnerGroupID;
    protected String _InnerGroupName;
	protected String _InnerGroupVisibilityType;
	
	public GroupInGroup()
	{
		// Empty strings, not null, so the setters' compareTo calls always have a receiver.
		_GroupID = "";
		_InnerGroupID = "";
		_InnerGroupName = "";
		_InnerGroupVisibilityType = "";
	}
	
	
	/**
     * Copies the values of the given object into this one
     *
     * @param groupInGroup object value to be copied
     */
	public void copy(GroupInGroup groupInGroup)
	{
		super.copy(groupInGroup);
		// Fields are assigned directly, bypassing the setters, so this method does not itself set
		// _Modified.
		_GroupID = groupInGroup.getGroupID();
		_InnerGroupID = groupInGroup.getInnerGroupID();
        _InnerGroupName = groupInGroup.getInnerGroupName();
        _InnerGroupVisibilityType = groupInGroup.getInnerGroupVisibilityType();
	}
	
	public void clear()
	{
		super.clear();
		_GroupID = "";
		_InnerGroupID = "";
        _InnerGroupName = "";
		_InnerGroupVisibilityType = "";
	}
	
	/**
     * Group ID
     */
	public String getGroupID()
	{
		return _GroupID;
	}
	public void setGroupID(String newID)
	{
		// Null is ignored and the current value kept, so the fields never hold null.
		if (null == newID)
			return;
		// compareTo checks content, not reference; _Modified is raised only when the value
		// actually changes, so setting the same ID again leaves it untouched.
		if (0 != newID.compareTo(_GroupID)) // string comparison needed !!
		{
			_GroupID = newID;
			_Modified = true;
		}
	}
	
    /**
     * Get/Set the inner group's ID
     */
	public String getInnerGroupID()
	{
		return _InnerGroupID;
	}
	public void setInnerGroupID(String innerGroupID)
	{
		if (null == innerGroupID)
			return;
		if (0 != innerGroupID.compareTo(_InnerGroupID)) {
			_InnerGroupID = innerGroupID;
			_Modified = true;
		}
	}
	
    /**
     * Compare function
     *
     * @param member object to be compared
     *
     * @return true if the base attributes, the group ID and the inner group ID are the same
     * @return false otherwise
     */
	public boolean compareTo(GroupInGroup member)
	{
		boolean retval = false;
		retval = super.compareTo(member);
		if (retval)
		{
			// Only the two IDs count here; name and visibility type are not compared.
			retval =    0 == _GroupID.compareTo(member.getGroupID())
			&& 0 == _InnerGroupID.compareTo(member.getInnerGroupID());
		}
		return retval;
	}


    public String getInnerGroupName() {
        return _InnerGroupName;
    }


    public void setInnerGroupName(String innerGroupName) {
        if (null == innerGroupName)
            return;
        if (0 != innerGroupName.compareTo(_InnerGroupName)) // string comparison needed !!
        {
            _InnerGroupName = innerGroupName;
            _Modified = true;
        }
    }


    public String getInnerGroupVisibilityType() {
        return _InnerGroupVisibilityType;
    }


    public void setInnerGroupVisibilityType(String innerGroupVisibilityType) {

        if (null == innerGroupVisibilityType)
            return;
        if (0 != innerGroupVisibilityType.compareTo(_InnerGroupVisibilityType)) // string comparison needed !!
        {
            _InnerGroupVisibilityType = innerGroupVisibilityType;
            _Modified = true;
        }
    }
}
