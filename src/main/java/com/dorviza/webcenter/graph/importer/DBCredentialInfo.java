package com.dorviza.webcenter.graph.importer;

import java.io.Serializable;

/**
 * The database login an import creates list data tables with: the server's own user, or the user
 * and password given with the import.
 */
public class DBCredentialInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean useBuiltInUser = true;
	private String userName;
	private String password;

	public boolean isUseBuiltInUser() {
		return useBuiltInUser;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
