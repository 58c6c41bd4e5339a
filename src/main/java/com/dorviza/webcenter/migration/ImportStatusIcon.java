/*
 * Serializable import object holding a status icon's URL and its base64-encoded image data; both
 * are set by the constructor and only read back afterwards.
 */
package com.dorviza.webcenter.migration;

import java.io.Serializable;

/** 
 * Represents an imported status icon
 */
public class ImportStatusIcon extends ImportObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	private	String iconURL;
	private	String base64EncodedIcon;
	
	public ImportStatusIcon(String sURL, String iconData)
	{
		iconURL = sURL;
		base64EncodedIcon = iconData;
	}

	public String getIconURL() { return iconURL; };
	public String getBase64EncodedIcon() { return base64EncodedIcon; }
}
