/*
 * Holds one role's creation-time options as plain fields, defaulting to shown, not required,
 * single assignee and empty IDs. Every setter except a skipped setRoleID call raises the inherited
 * _Modified flag, so the full constructor yields an object already marked modified.
 */
package com.dorviza.webcenter.src.root;

/**
 * How a role of a template is offered when a project is created from it: shown, required, whether
 * several members may be chosen, and the default assignee.
 */
public class ProjectCreationRolesSetup extends BaseObject
{
	private String _projectID = "";
	private String _roleID = "";
	private String _defaultAssignee = "";
	private boolean _show = true;
	private boolean _required = false;
	private boolean _allowMultiple = false;

	public ProjectCreationRolesSetup()
	{
	}

	public ProjectCreationRolesSetup(String projectID, String roleID, boolean show, boolean required,
			boolean allowMultiple, String defaultAssignee)
	{
		// Goes through the setters, so a null roleID leaves the role ID as "" while the other
		// fields are taken as given.
		setProjectID(projectID);
		setRoleID(roleID);
		setShow(show);
		setRequired(required);
		setAllowMultiple(allowMultiple);
		setDefaultAssignee(defaultAssignee);
	}

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		_projectID = projectID;
		_Modified = true;
	}

	public String getRoleID()
	{
		return _roleID;
	}

	/**
	 * A null ID is ignored.
	 */
	public void setRoleID(String roleID)
	{
		if (null != roleID)
			setRoleIDUnchecked(roleID);
	}

	/**
	 * Unlike setRoleID, stores null as well and always marks the object modified.
	 */
	public void setRoleIDUnchecked(String roleID)
	{
		_roleID = roleID;
		_Modified = true;
	}

	public String getDefaultAssignee()
	{
		return _defaultAssignee;
	}

	public void setDefaultAssignee(String defaultAssignee)
	{
		// No null check here, unlike setRoleID.
		_defaultAssignee = defaultAssignee;
		_Modified = true;
	}

	public boolean getShow()
	{
		return _show;
	}

	public void setShow(boolean show)
	{
		_show = show;
		_Modified = true;
	}

	public boolean getRequired()
	{
		return _required;
	}

	public void setRequired(boolean required)
	{
		_required = required;
		_Modified = true;
	}

	public boolean getAllowMultiple()
	{
		return _allowMultiple;
	}

	public void setAllowMultiple(boolean allowMultiple)
	{
		_allowMultiple = allowMultiple;
		_Modified = true;
	}
}
