package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;

import java.io.Serializable;
import java.util.Vector;

/**
 * Maps a group or role to a section in the channel.
 *
 */

public class HomepageSectionRole extends BaseObject implements Serializable
	{
	/**
	 * A role is identified by its section ID and role group ID. The group name is display data and
	 * is not used in equality.
	 */
	protected String _HPSectionID = null, _RoleGroupID = null, _RoleGroupName = null;
	/**
	 * Contrcutor 
	 */
	public HomepageSectionRole()
		{
		super();
		}
	/**
	 * Returns the id of the Role (Group) objected related to this object
	 * @return
	 */
	public String getRoleGroupID()
		{
		return _RoleGroupID;
		}
	/**
	 * Set the Role (Group) object related to this object.
	 * @param roleGroupID
	 */
    public void setRoleGroupID(String roleGroupID)
        {
        _RoleGroupID = roleGroupID;
        // Every setter sets _Modified, even when the new value equals the old one.
        _Modified = true;
        }
    /**
     * Returns the id of the homepage section
     * @return
     */
    public String getHPSectionID()
        {
        return _HPSectionID;
        }
    /**
     * Sets the homepage section object
     * @param sectionID
     */
    public void setHPSectionID(String sectionID)
        {
        _HPSectionID = sectionID;
        _Modified = true;
        }
    /**
     * Returns the name of the related role (group)
     * @return
     */
	public String getRoleGroupName()
		{
		return _RoleGroupName;
		}
	/**
	 * Sets the related role (group) name.
	 * @param roleGroupName
	 */
	public void setRoleGroupName(String roleGroupName)
		{
		_RoleGroupName = roleGroupName;
		_Modified = true;
		}
	@Override
	public boolean equals(Object obj)
		{
		if (this == obj)
			return (true);
		// Comparing getClass rather than using instanceof means an instance of a subclass never
		// equals a HomepageSectionRole.
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return (false);
		// object must be HomepageSectionRole at this point
		HomepageSectionRole sourceObj = (HomepageSectionRole)obj;
		// Only the section ID and role group ID are compared, ignoring case. The object ID and
		// group name do not matter.
		if (StringUtils.compare(this.getHPSectionID(), sourceObj.getHPSectionID(), true) && StringUtils.compare(this.getRoleGroupID(), sourceObj.getRoleGroupID(), true) )
			return true;
		else 
			return false;
		}
	@Override
	public int hashCode()
		{
		int hash = 5;
		// Null IDs add 0, so two null IDs give 20 * 5 = 100. Otherwise the result is 100 plus both
		// case-insensitive string hash codes.
		hash = (20 * hash)
				+ StringUtils.hashCodeIgnoreCase(this.getHPSectionID())
				+ StringUtils.hashCodeIgnoreCase(this.getRoleGroupID());
		return hash;
		}
	/**
	 * Remove the active role groups from the potential groups list.
	 * @param potentialGroups groups from which some will be removed
	 * @param activeRoleGroups active role groups which will be removed from the potential groups list
	 * @return
	 */
	public static Vector<Group> filterOutActiveRoleGroups(Vector<Group> potentialGroups,Vector<HomepageSectionRole> activeRoleGroups)
		{
		// The result is never null. A null or empty potentialGroups gives a new empty Vector.
		Vector<Group> resultList = new Vector<Group>();
		if(!VectorUtils.isEmptyOrNull(potentialGroups))
			{
			// Removals go to this shallow clone while the loop walks the original. This keeps the
			// loop from hitting a ConcurrentModificationException. The Group elements themselves
			// are shared.
			resultList = (Vector<Group>) potentialGroups.clone();
			if(!VectorUtils.isEmptyOrNull(activeRoleGroups))
				{
				for(Group curPotentialGroup:potentialGroups)
					{
					String curPotentialGroupID = curPotentialGroup.getObjectID();
					for(HomepageSectionRole curHPSectionRole:activeRoleGroups)
						{
						String curActiveRoleGroupID = curHPSectionRole.getRoleGroupID();
						if(curActiveRoleGroupID.equalsIgnoreCase(curPotentialGroupID))
							{
							resultList.remove(curPotentialGroup);
							// One matching active role is enough to drop the group, so the rest
							// are skipped.
							break;
							}
						}
					}
				}
			}
		return resultList; 
		}
	/**
	 * Remove some role groups from a list of role groups. Filter is based on the group id.
	 * @param sourceRoleGroupsList
	 * @param groupIDs
	 * @return Role Group with group id not included in the list of filtering group ids
	 */
	public static Vector<HomepageSectionRole> removeAllRoleGroupsByGroupID(Vector<HomepageSectionRole> sourceRoleGroupsList,Vector<String> groupIDs)
		{
		// The result is always a new Vector, never null, and the source is never changed.
		Vector<HomepageSectionRole> resultList = new Vector<HomepageSectionRole>();
		if(VectorUtils.isEmptyOrNull(sourceRoleGroupsList))
			return resultList;
		// if there is nothing to compare to, we return a clone of the source.
		if(VectorUtils.isEmptyOrNull(groupIDs))
			{
			resultList = (Vector<HomepageSectionRole>) sourceRoleGroupsList.clone();
			return resultList;			
			}
		// Source order is kept. Matching uses Vector.contains, so IDs must match exactly,
		// including case.
		for(HomepageSectionRole curHPSectionRoleGroup:sourceRoleGroupsList)
			{
			String curRoleGroupID = curHPSectionRoleGroup.getRoleGroupID();
			// check if the groupID exists in the filter values
			if(!groupIDs.contains(curRoleGroupID))
				resultList.add(curHPSectionRoleGroup);
			}
		return resultList;
		}
	}
