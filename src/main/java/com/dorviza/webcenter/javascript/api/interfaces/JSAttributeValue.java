package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

@ExposeScripting
public interface JSAttributeValue
{
	public String getName();
	
	public String getValue();
	
	public String getType();
	
	/**
	 * The value is always read and written as a String, whatever type getType reports.
	 */
	public void setValue(String value);
	
	/**
    *
    * @param document the document version to reference
    * @return the added document reference
    */
	public JSDocumentReference addDocumentReference(JSDocumentVersion document);

   public JSDocumentReference[] getDocumentReferences();
   
   public void removeDocumentReference(JSDocumentReference documentReference);
}
