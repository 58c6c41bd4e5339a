package com.dorviza.webcenter.src.root.view;

import java.io.Serializable;

/**
 * The view permission a group (or role) holds on a project document, a row of
 * ProjDoc_ByGroupViewPermQ as ProjectDocDB reads it.
 */
public class ProjDocGroupVPermView implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String projdoc_Id = "";
	protected String group_Id = "";
	protected boolean isRole = false;
	protected boolean view_Permission = false;

	public void setProjdoc_Id(String projdoc_Id) {
		this.projdoc_Id = projdoc_Id;
	}

	public String getGroup_Id() {
		return group_Id;
	}

	public void setGroup_Id(String group_Id) {
		this.group_Id = group_Id;
	}

	public void setIsRole(boolean isRole) {
		this.isRole = isRole;
	}

	public boolean isView_Permission() {
		return view_Permission;
	}

	public void setView_Permission(boolean view_Permission) {
		this.view_Permission = view_Permission;
	}
}
