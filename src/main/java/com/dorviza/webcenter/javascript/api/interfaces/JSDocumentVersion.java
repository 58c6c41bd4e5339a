/*
 * Exposes to scripts one version of a document: its IDs, counter and revision letter, editable
 * name and description, attribute values, characteristic paths, and links to its latest version
 * and quality runs.
 */
package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

@ExposeScripting
public interface JSDocumentVersion
{
	public String getDocumentID();

	public void setName(String name);
	
	public String getName();

	public void setDescription(String description);
	
	public String getDescription();
	
	public String getAttributeCategoryName();
	
	public JSAttributeValue getAttribute(String attributeName);

	public JSAttributeValue[] getAttributes();
	
	public String getDocumentType();

	public String getVersionID();

	public Number getVersionCounter();
	
	public String getRevisionLetter();
	
	public String getApprovalStatus();

	public JSDocumentVersion getLatestVersion();	
	
	public JSQualityRunsQuery qualityRuns();
	
	public JSROMD getROMD();
	
	/**
	 * The four characteristic methods all take or return category path strings.
	 */
	void addCharacteristicByPath(String categoryPath);

	void removeCharacteristicByPath(String categoryPath);

	boolean hasCharacteristicPath(String categoryPath);

	String[] getCharacteristicPaths();

	void createColorDocumentThumbnail();
}
