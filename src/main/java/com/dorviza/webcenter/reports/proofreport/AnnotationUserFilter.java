package com.dorviza.webcenter.reports.proofreport;

import java.io.Serializable;
import java.util.List;

/**
 * The annotation authors a proof report shows (exclude false) or leaves out (exclude true); type
 * tells whether users holds "user", "group" or "role" names.
 */
public class AnnotationUserFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean exclude;
	private String type;
	private List<String> users;

	public boolean isExclude() {
		return exclude;
	}

	public void setExclude(boolean exclude) {
		this.exclude = exclude;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}
}
