package com.dorviza.webcenter.javascript.api;

/**
 * Script-facing view of a product's name, code, user text and pallet names.
 */
public interface Cape {
	String getProductName(); 
	String getProductCode();
	String[] getUserText();
	String[] getPalletNames();
}
