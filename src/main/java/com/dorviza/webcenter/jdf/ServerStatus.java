package com.dorviza.webcenter.jdf;

import java.io.Serializable;

/**
 * The answer of a JDF/JMF server to a known-devices ping: whether it could be reached, the
 * application, vendor and version it reports, the JMF return code (-1 when there was no answer)
 * and a comment for the user.
 */
public class ServerStatus implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean connected = false;
	private String appliation = "";
	private String vendor = "";
	private String version = "";
	private int returnCode = -1;
	private String comments = "";

	public boolean isConnected()
	{
		return connected;
	}

	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	public String getAppliation()
	{
		return appliation;
	}

	public void setAppliation(String appliation)
	{
		this.appliation = appliation;
	}

	public String getVendor()
	{
		return vendor;
	}

	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public int getReturnCode()
	{
		return returnCode;
	}

	public void setReturnCode(int returnCode)
	{
		this.returnCode = returnCode;
	}

	public String getComments()
	{
		return comments;
	}

	public void setComments(String comments)
	{
		this.comments = comments;
	}
}
