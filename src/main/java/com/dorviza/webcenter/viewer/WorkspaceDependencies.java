/*
 * Serializable holder for what refers to a workspace: the roles and user profiles that use it and
 * whether it serves as the system default. The two AsJSON methods turn these lists into small
 * name/id objects; both stream the list directly, so the matching setter must have been called
 * with a non-null list first.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.UserProfileRecord;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class WorkspaceDependencies implements Serializable {
	private static final long serialVersionUID = 5355987482548665302L;
	private List<Group> roles;
	private List<UserProfileRecord> userPreferences;
	private boolean isUsedAsSytemDefault;
	
	public List<Group> getRoles() {
		return roles;
	}
	
	public void setRoles(List<Group> roles) {
		this.roles = roles;
	}
	
	public List<UserProfileRecord> getUserPreferences() {
		return userPreferences;
	}
	
	public void setUserPreferences(List<UserProfileRecord> userPreferences) {
		this.userPreferences = userPreferences;
	}

	public boolean isUsedAsSystemDefault() {
		return isUsedAsSytemDefault;
	}

	public void setUsedAsSystemDefault(boolean isUsedAsSystemDefault) {
		this.isUsedAsSytemDefault = isUsedAsSystemDefault;
	}
	
	public List<JSONObject> getRolesAsJSON() {
		return roles.stream().map(role -> {
			JSONObject roleJSON = new JSONObject();
			roleJSON.put("name", role.getName());
			roleJSON.put("id", role.getObjectID());
			return roleJSON;
		}).collect(Collectors.toList());
	}
	
	public List<JSONObject> getUserPreferencesAsJSON() {
		return userPreferences.stream().map(user -> {
			JSONObject userJSON = new JSONObject();
			userJSON.put("name", user.getUserName());
			// The id is also the user name, so name and id are equal in every entry.
			userJSON.put("id", user.getUserName());
			return userJSON;
		}).collect(Collectors.toList());
	}
}
