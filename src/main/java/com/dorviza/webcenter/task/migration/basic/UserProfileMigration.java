package com.dorviza.webcenter.task.migration.basic;

import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.UserProfileRecord;

public class UserProfileMigration  extends UserProfile{
	
	/**
	 * User name kept for migration only. The base profile does not hold it.
	 */
	protected String _UserName = "";
    
	public UserProfileMigration(){
		super();
		  _UserName = "";
		}	


	 @Override
	 public void clear() {
		    super.clear();
		    _UserName = "";
		  }
 
	/**
	 * Base profile first, then the user name.
	 */
	public void copy(UserProfileMigration userProfile) {
	    super.copy(userProfile);
	    _UserName = userProfile.getUserName();
	  }

    /**
     * Access to the user-name
     */
    public String getUserName() {
        return _UserName;
    }

    /**
     * Sets the user-name
     */
    public void setUserName(String userName) {
        _UserName = userName;
    }
    
    /**
     * Add a new record to profile. If record is not already in then it is added. 
     * If the record exists already then it is *not* override.
     */
    @Override
    public void addProfileRecord(UserProfileRecord profileRecord) {
        // Null records are ignored. The first record for a profile name is kept, and later ones
        // with the same name are dropped.
        if (null == profileRecord)
            return;
        String key = profileRecord.getProfileName();
        if (false == profileTable.containsKey(key))
            profileTable.put(key, profileRecord);
    }



}
