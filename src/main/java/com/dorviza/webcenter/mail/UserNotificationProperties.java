/*
 * Carries the data for a user notification on top of the host URL kept by NotificationProperties.
 * One constructor fills the user, the password and a login link for password mails. The other
 * fills the operator, delegator, delegate and saved delegations for delegation mails and leaves
 * the login link null. copy picks the constructor by whether a user is set.
 */
package com.dorviza.webcenter.mail;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.dorviza.webcenter.delegation.SavedDelegations;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;

public class UserNotificationProperties extends NotificationProperties
{
	private static final long serialVersionUID = 1L;

	private static final String DOLOGINJSPPAGE = "dologin.jsp";
	private static final String USERNAMEPARAM = "username=";

	private Operator operator = null;
	private User user = null;
	private String password = null;
	private String loginLink = null;
	private User delegate = null;
	private User delegator = null;
	private SavedDelegations savedDelegations = null;

	/*
	 * UserNotificationProperties object always specifies the hostURL (necessary for generating the proper URL link)
	 *
	 * Constructors:
	 * 1. user / password constructor
	 * 2. operator / delegator / delegate / savedDelegations constructor
	 */
	public UserNotificationProperties(String hostURL, User user, String password)
	{
		super(hostURL, null);
		this.user = user;
		this.password = password;
		// Must run after the super call, because setLoginLink reads the host URL through
		// getHostURL rather than from its own hostURL argument.
		setLoginLink(hostURL, user.getName(), password);
	}

	public UserNotificationProperties(String hostURL, Operator operator, User delegator, User delegate, SavedDelegations savedDelegations)
	{
		super(hostURL, null);
		this.operator = operator;
		this.delegate = delegate;
		this.delegator = delegator;
		this.savedDelegations = savedDelegations;
	}

	/*
	 * constructs the login link with the user name; the password is left out of the link
	 */
	private void setLoginLink(String hostURL, String username, String password)
	{
		// With host H and user name "a b" the link is H/dologin.jsp?username=a+b, since URLEncoder
		// turns a space into a plus.
		String loginLink = new StringBuilder().append(getHostURL())
											  .append("/")
											  .append(DOLOGINJSPPAGE)
											  .append("?")
											  .append(USERNAMEPARAM).append(encodeParam(username)).toString();
		this.loginLink = loginLink;
	}

	private static String encodeParam(String value)
	{
		// A null name passes through, and StringBuilder.append then writes the text "null" after
		// "username=".
		return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	public User getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public String getLoginLink()
	{
		return loginLink;
	}

	public User getDelegator()
	{
		return delegator;
	}

	public void setDelegator(User delegator)
	{
		this.delegator = delegator;
	}

	public User getDelegate()
	{
		return delegate;
	}

	public void setDelegate(User delegate)
	{
		this.delegate = delegate;
	}

	public void setSavedDelegations(SavedDelegations savedDelegations)
	{
		this.savedDelegations = savedDelegations;
	}

	public SavedDelegations getSavedDelegations()
	{
		return savedDelegations;
	}

	public Operator getOperator()
	{
		return operator;
	}

	public void setOperator(Operator operator)
	{
		this.operator = operator;
	}

	/**
	 * A copy made through the first constructor rebuilds the login link. Either copy shares the
	 * same user, operator and delegation objects rather than cloning them.
	 */
	@Override
	public NotificationProperties copy()
	{
		if (getUser() == null)
		{
			return new UserNotificationProperties(getHostURL(), operator, delegator, delegate, savedDelegations);
		}
		else
		{
			return new UserNotificationProperties(getHostURL(), getUser(), getPassword());
		}
	}
}
