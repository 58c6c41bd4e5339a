package com.dorviza.webcenter.src.root;

/**
 * The value of an attribute on a project; the project is the value's owner.
 */
public class ProjectAttribute extends BaseAttrValue
{
	public String getProjectID()
	{
		return _OwnerID;
	}

	/**
	 * Stored in the inherited _OwnerID; a null or unchanged ID leaves _Modified as it is.
	 */
	public void setProjectID(String newID)
	{
		if (null != newID && 0 != newID.compareTo(_OwnerID))
		{
			_OwnerID = newID;
			_Modified = true;
		}
	}

	/**
	 * A project's value is kind 0 (its document references point at it through Proj_Attr_Id).
	 */
	@Override
	public int getAttrValueType()
	{
		return 0;
	}

	/**
	 * A copy of this value with the same ID, state and content.
	 */
	public ProjectAttribute cloneProjectAttribute()
	{
		ProjectAttribute clone = new ProjectAttribute();
		clone.copy(this);
		clone.setLoaded(isLoaded());
		clone.setModified(isModified());
		return clone;
	}
}
