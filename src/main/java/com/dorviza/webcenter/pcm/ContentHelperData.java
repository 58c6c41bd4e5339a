/*
 * Holds lookup data in one serializable object: three single values (a profile, approval signature
 * settings and a language set) and eleven string-keyed maps covering document version views,
 * permissions, projects, project languages, user roles, group members, manager flags, role
 * assignments and users in groups. The class computes nothing. Callers fill the maps through the
 * getters or replace them through the setters, then read entries back by key. Each getter returns
 * the stored map itself, so a change made through a returned map is seen by every later reader of
 * this object.
 */
package com.dorviza.webcenter.pcm;

import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentHelperData implements Serializable {

	/**
	 * Fixed serial version, so a serialized stream stays readable while the class shape stays
	 * compatible; changing it makes such streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 3625552461049014496L;
	/**
	 * Java serialization writes every non-transient field, so each value stored here or in the
	 * maps must itself be serializable or writing fails with NotSerializableException.
	 */
	private ProfileDefault profile;
	private ElectronicSignatureSettings approvalSignatureSettings;
	private TextContentLanguageSet allLanguages;

	/**
	 * Every map starts empty rather than null, so a getter returns a usable map until a setter
	 * stores null in its place.
	 */
	private Map<String, DocVersionView> docVerViewsMap = new HashMap<>();
	private Map<String, Permission> docVerPermissionMap = new HashMap<>();
	private Map<String, Permission> folderPermissionMap = new HashMap<>();
	private Map<String, Permission> projectPermissionMap = new HashMap<>();
	private Map<String, Project> projectsMap = new HashMap<>();
	private Map<String, TextContentLanguageSet> projLanguagesMapping = new HashMap<>();
	/**
	 * Values are sets, so adding the same string twice under one key keeps a single copy.
	 */
	private Map<String, Set<String>> projectUserRoleMapping = new HashMap<>();
	private Map<String, List<ProjectGroupMemberView>> projectGroupMemberMap = new HashMap<>();
	/**
	 * The field name differs from its accessors, which are getProjectMgrMap and setProjectMgrMap.
	 */
	private Map<String, Boolean> projectsMgrMap = new HashMap<>();
	/**
	 * Two-level lookup: the outer key selects an inner map, and the inner key selects a
	 * RoleAssignmentDataView; a caller must put the inner map in place before adding entries to
	 * it.
	 */
	private Map<String, Map<String, RoleAssignmentDataView>> projectRoleAssignDataMap = new HashMap<>();
	private Map<String, List<UserInGroup>> usersInGroupMap = new HashMap<>();
	
	public ProfileDefault getProfile() {
		return profile;
	}

	public void setProfile(ProfileDefault profile) {
		this.profile = profile;
	}

	public ElectronicSignatureSettings getApprovalSignatureSettings() {
		return approvalSignatureSettings;
	}

	public void setApprovalSignatureSettings(
			ElectronicSignatureSettings approvalSignatureSettings) {
		this.approvalSignatureSettings = approvalSignatureSettings;
	}

	public TextContentLanguageSet getAllLanguages() {
		return allLanguages;
	}

	public void setAllLanguages(TextContentLanguageSet allLanguages) {
		this.allLanguages = allLanguages;
	}

	public Map<String, DocVersionView> getDocVerViewsMap() {
		return docVerViewsMap;
	}

	/**
	 * The setters store the caller's map without copying, so the caller and this object share one
	 * map from then on.
	 */
	public void setDocVerViewsMap(Map<String, DocVersionView> docVerViewsMap) {
		this.docVerViewsMap = docVerViewsMap;
	}

	public Map<String, Permission> getDocVerPermissionMap() {
		return docVerPermissionMap;
	}

	public void setDocVerPermissionMap(
			Map<String, Permission> docVerPermissionMap) {
		this.docVerPermissionMap = docVerPermissionMap;
	}

	public Map<String, Project> getProjectsMap() {
		return projectsMap;
	}

	public void setProjectsMap(Map<String, Project> projectsMap) {
		this.projectsMap = projectsMap;
	}

	public Map<String, Permission> getFolderPermissionMap() {
		return folderPermissionMap;
	}

	public void setFolderPermissionMap(Map<String, Permission> folderPermissionMap) {
		this.folderPermissionMap = folderPermissionMap;
	}

	public Map<String, Boolean> getProjectMgrMap() {
		return projectsMgrMap;
	}

	public void setProjectMgrMap(Map<String, Boolean> projectsMgrMap) {
		this.projectsMgrMap = projectsMgrMap;
	}

	public Map<String, List<ProjectGroupMemberView>> getProjectGroupMemberMap() {
		return projectGroupMemberMap;
	}

	public void setProjectGroupMemberMap(
			Map<String, List<ProjectGroupMemberView>> projectGroupMemberMap) {
		this.projectGroupMemberMap = projectGroupMemberMap;
	}

	public Map<String, Map<String, RoleAssignmentDataView>> getProjectRoleAssignDataMap() {
		return projectRoleAssignDataMap;
	}

	public void setProjectRoleAssignDataMap(
			Map<String, Map<String, RoleAssignmentDataView>> projectRoleAssignDataMap) {
		this.projectRoleAssignDataMap = projectRoleAssignDataMap;
	}

	public Map<String, List<UserInGroup>> getUsersInGroupMap() {
		return usersInGroupMap;
	}

	public void setUsersInGroupMap(Map<String, List<UserInGroup>> usersInGroupMap) {
		this.usersInGroupMap = usersInGroupMap;
	}

	public Map<String, Permission> getProjectPermissionMap() {
		return projectPermissionMap;
	}

	public void setProjectPermissionMap(
			Map<String, Permission> projectPermissionMap) {
		this.projectPermissionMap = projectPermissionMap;
	}
	
	public Map<String, Set<String>> getProjectUserRoleMapping() {
		return projectUserRoleMapping;
	}

	public void setProjectUserRoleMapping(
			Map<String, Set<String>> projectUserRoleMapping) {
		this.projectUserRoleMapping = projectUserRoleMapping;
	}

	public Map<String, TextContentLanguageSet> getProjLanguagesMapping() {
		return projLanguagesMapping;
	}

	public void setProjLanguagesMapping(Map<String, TextContentLanguageSet> projLanguagesMapping) {
		this.projLanguagesMapping = projLanguagesMapping;
	}	
}
