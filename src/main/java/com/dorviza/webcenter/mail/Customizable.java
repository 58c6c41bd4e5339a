package com.dorviza.webcenter.mail;

/**
 * Base of the notification managers: gives them the (customizable) e-mail label strings.
 */
public abstract class Customizable
{
	protected static EmailLanguageMgr _languageMgr = EmailLanguageMgr.getInstance();

	protected Customizable()
	{
	}
}
