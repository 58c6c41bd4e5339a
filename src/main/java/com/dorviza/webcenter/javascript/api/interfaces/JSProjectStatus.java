package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Represents a status that a project can have.
 */
@ExposeScripting
public interface JSProjectStatus
{
    public Number getDisplayOrder();
	
	public String getName();
	
	public Number getType();
	
	public String getLinkedAttributeName();
	
	/**
	 * The color comes back as a String, not as numeric components.
	 */
	public String getRGBColor();
}
