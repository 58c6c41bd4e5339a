/*
 * Bean for one tunnel client account, loaded and saved by JMSBaseObjectDB. Every setter also
 * raises the inherited _Modified flag, which is why loading calls successfulUpdate after the
 * setters.
 */
package com.dorviza.webcenter.jms;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

/**
 * A workflow approval and tunnel client account (table JMS_USERS): the user ID, the password
 * hash the client sends, its client ID, whether it is blocked, and the directions it may tunnel.
 */
public class JMSBaseObject extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _userID = "";
	protected String _password = "";
	/**
	 * Only _clientID starts as null rather than an empty string; clear restores these same
	 * starting values.
	 */
	protected String _clientID = null;
	protected boolean _blocked = false;
	protected boolean _upstream = false;
	protected boolean _downstream = false;

	@Override
	public void clear()
	{
		// The fields below are assigned directly rather than through the setters, so these
		// assignments do not themselves set _Modified.
		super.clear();
		_userID = "";
		_password = "";
		_clientID = null;
		_blocked = false;
		_upstream = false;
		_downstream = false;
	}

	public String getUserID()
	{
		return _userID;
	}

	public void setUserID(String userID)
	{
		_userID = userID;
		// _Modified is set even when the value is unchanged; loadData in JMSBaseObjectDB calls
		// these setters and then successfulUpdate.
		_Modified = true;
	}

	public String getPassword()
	{
		return _password;
	}

	public void setPassword(String password)
	{
		_password = password;
		_Modified = true;
	}

	public String getClientID()
	{
		return _clientID;
	}

	public void setClientID(String clientID)
	{
		_clientID = clientID;
		_Modified = true;
	}

	public boolean isBlocked()
	{
		return _blocked;
	}

	public void setBlocked(boolean blocked)
	{
		_blocked = blocked;
		_Modified = true;
	}

	public boolean isUpstream()
	{
		return _upstream;
	}

	public void setUpstream(boolean upstream)
	{
		_upstream = upstream;
		_Modified = true;
	}

	public boolean isDownstream()
	{
		return _downstream;
	}

	public void setDownstream(boolean downstream)
	{
		_downstream = downstream;
		_Modified = true;
	}
}
