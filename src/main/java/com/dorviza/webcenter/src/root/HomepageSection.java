package com.dorviza.webcenter.src.root;

import java.util.Vector;

/**
 * A section of the home page (My Work): its name and label, the URL it shows, the scope of users it
 * is for (0 all, 1 administrators, 2 project managers), the licence it needs and the role groups it
 * is limited to.
 */
public class HomepageSection extends BaseObject
{
	public static final short SCOPE_ALL_USERS = 0;
	public static final short SCOPE_ADMINISTRATORS = 1;
	public static final short SCOPE_PROJECT_MANAGERS = 2;

	private String _name = "";
	private String _labelTag = "";
	private String _URL = "";
	private short _scope = 0;
	private short _licenseType = 0;
	private boolean _default = false;
	private short _defaultOrder = 0;
	private Vector<HomepageSectionRole> _roleGroups = new Vector<HomepageSectionRole>();

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
		_Modified = true;
	}

	public String getLabelTag()
	{
		return _labelTag;
	}

	public void setLabelTag(String labelTag)
	{
		_labelTag = labelTag;
		_Modified = true;
	}

	public String getURL()
	{
		return _URL;
	}

	public void setURL(String URL)
	{
		_URL = URL;
		_Modified = true;
	}

	public short getScope()
	{
		return _scope;
	}

	public void setScope(short scope)
	{
		_scope = scope;
		_Modified = true;
	}

	public short getLicenseType()
	{
		return _licenseType;
	}

	public void setLicenseType(short licenseType)
	{
		_licenseType = licenseType;
		_Modified = true;
	}

	public boolean isDefault()
	{
		return _default;
	}

	public void setDefault(boolean isDefault)
	{
		_default = isDefault;
		_Modified = true;
	}

	public short getDefaultOrder()
	{
		return _defaultOrder;
	}

	public void setDefaultOrder(short defaultOrder)
	{
		_defaultOrder = defaultOrder;
		_Modified = true;
	}

	public Vector<HomepageSectionRole> getRoleGroups()
	{
		return _roleGroups;
	}

	public void setRoleGroups(Vector<HomepageSectionRole> roleGroups)
	{
		_roleGroups = roleGroups;
		_Modified = true;
	}

	private transient String _localizableEncodedLabel = null;

	public String getLocalizableEncodedLabel()
	{
		return _localizableEncodedLabel;
	}

	/**
	 * The label as the client shows it; not stored.
	 */
	public void setLocalizableEncodedLabel(String label)
	{
		_localizableEncodedLabel = label;
	}

	public void addRoleGroup(HomepageSectionRole role)
	{
		_roleGroups.add(role);
		_Modified = true;
	}

	/**
	 * Whether a user with these rights sees the section: scope 1 is for administrators, scope 2 for
	 * project managers and administrators, any other scope for everyone.
	 */
	public boolean isSectionInUserScope(boolean isAdmin, boolean isMgr)
	{
		switch (_scope) {
			case SCOPE_ADMINISTRATORS:
				return isAdmin;
			case SCOPE_PROJECT_MANAGERS:
				return isAdmin || isMgr;
			default:
				return true;
		}
	}
}
