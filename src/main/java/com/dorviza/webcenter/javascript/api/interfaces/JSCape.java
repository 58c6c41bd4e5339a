package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Represents a Cape customization.
 */
@ExposeScripting
public interface JSCape
{
	/**
     * @return the Product Code for the Cape customization.
     */
	String getProductCode();
	
	/**
     * @return the Product Name for the Cape customization.
     */
	String getProductName();
	
	/**
     * @return the list of names of the attached Pallets in the Cape customization.
     */
	String[] getPalletNames();
	
	/**
     * @return the list of strings for the used customized Text content in the Cape customization.
     */
	String[] getUserText();
}
