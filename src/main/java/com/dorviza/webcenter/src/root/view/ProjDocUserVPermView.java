package com.dorviza.webcenter.src.root.view;

import java.io.Serializable;

/**
 * The view permission a user member holds on a project document, with the role it holds there if
 * any: a row of ProjDoc_ByUserViewPermQ as ProjectDocDB reads it.
 */
public class ProjDocUserVPermView implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String projdoc_Id = "";
	protected String user_Id = "";
	protected String role_Id = "";
	protected boolean view_Permission = false;

	public void setProjdoc_Id(String projdoc_Id) {
		this.projdoc_Id = projdoc_Id;
	}

	public String getUser_Id() {
		return user_Id;
	}

	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}

	public void setRole_Id(String role_Id) {
		this.role_Id = role_Id;
	}

	/**
	 * True when the user holds its permission through a role.
	 */
	public boolean hasRoleId() {
		return null != role_Id && role_Id.length() > 0;
	}

	public boolean isView_Permission() {
		return view_Permission;
	}

	public void setView_Permission(boolean view_Permission) {
		this.view_Permission = view_Permission;
	}
}
