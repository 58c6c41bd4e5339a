package com.dorviza.webcenter.javascript.api;

/**
 * Script view of one document version. Name, description and characteristics can be changed; the
 * other values are read only.
 */
public interface DocumentVersion {
	
	public String getVersionID(); // TODO for consistency, should be getVersionId
	public int getVersionCounter();
	public String getRevisionLetter();
	
	/**
	 * Gives the newest version of the same document, which can differ from this one.
	 */
	public DocumentVersion getLatestVersion();
	
	public String getDocumentID();
	
	public String getName();
	public void setName(String newName);
	
	public String getDescription();
	public void setDescription(String newDesc);
	
	public Attribute getAttribute(String name);
	public Attribute[] getAttributes();
	public String getAttributeCategoryName();
	
	public String getApprovalStatus();
	
	public String getDocumentType(); // returns "native", "processed", "ICC", "Rip", "render", "miscellaneous"

	public ROMD getROMD();
	
	// only dealing with category /WebCenter/Characteristics
	public void addCharacteristicByPath(String charPath);
	public void removeCharacteristicByPath(String charPath);
	public String[] getCharacteristicPaths();
	public boolean hasCharacteristicPath(String charPath);
// no *byName methods; names of different characteristics can be the same so specifying names alone breaks down
	
	public void createColorDocumentThumbnail();
}
