package com.dorviza.webcenter.approval;

import java.io.Serializable;

/**
 * The user name and plain password that an approver enters to confirm an approval.
 */
public class UserCredentials implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String username;
	private final String password;

	public UserCredentials(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
