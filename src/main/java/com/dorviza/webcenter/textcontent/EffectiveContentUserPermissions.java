package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * Wrapper for the WCR security permission groups for the current user and content.<br>
 * It contains 2 status indicators:<br>
 * -If the current user has the proper WCR rights to get/fetch text content<br>
 * -If the current user has content Manager permissions<br>
 */
public class EffectiveContentUserPermissions implements Serializable {

	/**
	 * Keep this fixed so instances serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = -2046878352415436673L;

	/** 
	 * -If the user has the proper WCR security permissions for this content. */
	private boolean hasProperWcrPermissions;
	
	/** 
	 * -If the user is content manager.
	 * <br>If set to true, the current user is content manager */
	private boolean hasContentManagerPermissions;
	
	/**
	 * 
	 * @param hasContentManagerPermissions The state if the current user has content manager permissions
	 * @param hasProperWcrPermissions The state if the current user has the proper WCR rights to get/fetch text content
	 */
	public EffectiveContentUserPermissions(boolean hasContentManagerPermissions, boolean hasProperWcrPermissions) {
		// Argument order is manager first, then WCR, the reverse of the field order. Swapped
		// booleans still compile.
		super();
		this.hasContentManagerPermissions = hasContentManagerPermissions;
		this.hasProperWcrPermissions = hasProperWcrPermissions;
	}
	
	public boolean hasProperWcrPermissions() {
		return hasProperWcrPermissions;
	}
	/**
	 * Both flags stay mutable after construction, so a shared instance can change under other
	 * holders.
	 */
	public void setProperWcrPermissions(boolean hasProperWcrPermissions) {
		this.hasProperWcrPermissions = hasProperWcrPermissions;
	}
	public boolean hasContentManagerPermissions() {
		return hasContentManagerPermissions;
	}
	public void setContentManagerPermissions(boolean hasContentManagerPermissions) {
		this.hasContentManagerPermissions = hasContentManagerPermissions;
	}
	
}
