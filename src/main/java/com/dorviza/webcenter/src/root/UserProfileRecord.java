package com.dorviza.webcenter.src.root;

/**
 * The UserProfileRecord class contains the attributes of a particular
 * UI Profile_Value assigned to a Profile_Type
 * 
 */
public class UserProfileRecord extends BaseObject {
	
	/**
	 * Internal variable to hold UserID
	 */
	protected String _UserID = "";
	
	/**
	 * Internal variable to hold the system user name of the corresponding user id.
	 */
	protected String _UserName = "";
	
	/**
	 * Internal variable to hold Profile_Type
	 */
	protected String _ProfileName = "";
	
	/**
	 * Internal variable to hold Profile_Value
	 */
	protected String _ProfileValue = "";

    /**
     * Clears member variables of the UserProfileRecord class to an empty state.
     * (Required by base class).
     */
    @Override
    public void clear() {
    	// Fields reset to empty strings rather than null, so the compareToIgnoreCase calls in
    	// compareTo and the setters stay valid.
    	super.clear();
        _UserID = "";
        _UserName = "";
        _ProfileName = "";
        _ProfileValue = "";
    }

    /**
     * Copies member variables of the passed-in UserProfileRecord class into this one.
     * (Required by base class).
     */
    public void copy(UserProfileRecord profile) {
    	// profile must be non-null. The modified flag is left to the base class copy.
    	super.copy(profile);
    	
    	_UserID = profile.getUserID();
    	_UserName = profile.getUserName();
    	_ProfileName = profile.getProfileName();
    	_ProfileValue = profile.getProfileValue();

    }

    /**
     * Returns whether this record has been modified.
     * @return  boolean
     * (Required by base class).
     */
    @Override
    public boolean isModified() {
    	return _Modified;
    }
    
	/**
     * Compares the values of the member variables of the passed-in UserProfileRecord class to this one.
     * @param   UIProfile to be compared
     * @return  boolean if they are the same (true) or different 
     * (Required by base class).
     */
    public boolean compareTo(UserProfileRecord profile) {
    	boolean retval = false;
    	// Field comparison runs only when the base class comparison already matched.
    	retval = super.compareTo(profile);

    	if (retval) {
    		// All four fields are compared ignoring case, so "Admin" and "admin" count as equal.
    		retval =  0 == _UserID.compareToIgnoreCase(profile.getUserID()) &&
    	  			  0 == _UserName.compareToIgnoreCase(profile.getUserName()) &&
    	          	  0 == _ProfileName.compareToIgnoreCase(profile.getProfileName()) &&
    			      0 == _ProfileValue.compareToIgnoreCase(profile.getProfileValue());
    	}
    	
    	return retval;
    }

	/**
	 * Get Profile_Type
	 * @return  String
	 */
	public String getProfileName() {
		return _ProfileName;
	}

	/**
	 * Get Profile_Value
	 * @return  String
	 */
	public String getProfileValue() {
		return _ProfileValue;
	}

	/**
	 * Get User ID
	 * @return  String
	 */
	public String getUserID() {
		return _UserID;
	}

	/**
	 * Get User Name, the system user name attached to this object's "user id" property.
	 * @return  String
	 */
	public String getUserName() {
		return _UserName;
	}

	/**
	 * Set Profile_Type
	 * @param   String
	 */
	public void setProfileName(String profileName) {
		// A null argument is ignored and leaves the value and flag unchanged.
		if (null == profileName) return;
    	// A case-only change, for example "Menu" to "menu", neither stores the new text nor marks
    	// the record modified.
    	if (0 != profileName.compareToIgnoreCase(_ProfileName)) {
    		_ProfileName = profileName;
    		_Modified = true;
    	}
	}

	/**
	 * Set Profile_Value
	 * @param   String
	 */
	public void setProfileValue(String profileValue) {
		if (null == profileValue) return;
    	if (0 != profileValue.compareToIgnoreCase(_ProfileValue)) {
    		_ProfileValue = profileValue;
    		_Modified = true;
    	}
	}

	/**
	 * Set Profile_UserID
	 * @param   String
	 */
	public void setUserID(String userID) {
		if (null == userID) return;
    	if (0 != userID.compareToIgnoreCase(_UserID)) {
    		_UserID = userID;
    		_Modified = true;
    	}
	}	

	/**
	 * Set the system user name attached to this object's "user id" property.
	 * @param   String
	 */
	public void setUserName(String userName) {
		// Unlike the other setters, this stores the value as given and never sets the modified
		// flag.
		_UserName = userName;
	}
}
