package com.dorviza.webcenter.javascript.api;

/**
 * A project status with a name, linked attribute, color, display order and type.
 */
public interface ProjectStatus {
	
	public String getName();
	public String getLinkedAttributeName();
	public String getRGBColor();
	public int getDisplayOrder();
	public int getType();
	
}
