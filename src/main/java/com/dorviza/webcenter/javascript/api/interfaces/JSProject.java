package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

@ExposeScripting
public interface JSProject
{
	public String getID();
	
	public String getName();

	public void setName(String name);
	
	public String getDescription();

	public void setDescription(String description);
	
	/**
	 * A primitive long rather than Number; setDueDate takes the same form.
	 */
	public long getDueDate();
	
	//In case of deadline in the BPM we have to set a time for dueDate(e.g 14:30), however , here the time will be always 00:00
	//The method will throw Set deadline failed with this exception: java.lang.IllegalArgumentException: A deadline must be given in the future.
	public void setDueDate(long newDueDate);
	
	public String getAttributeCategoryName();
	
	public JSAttributeValue getAttribute(String attributeName);

	public JSAttributeValue[] getAttributes();

	public JSTask[] getTasks();

	public JSFolder[] getFolders();

	public JSFolder getFolderByName(String name);

	public String getStatusName();
	
	public JSProjectStatus[] getStatusList();
	
	/**
	 * Takes a name; getStatusList gives the statuses a project can have.
	 */
	public void setStatusByName(String statusName);

	public JSProject[] getChildProjects();

	public JSProject[] getParentProjects();

	/**
	 * Characteristics are addressed by category path, as on JSDocumentVersion.
	 */
	void addCharacteristicByPath(String categoryPath);

	void removeCharacteristicByPath(String categoryPath);

	boolean hasCharacteristicPath(String categoryPath);

	String[] getCharacteristicPaths();
}
