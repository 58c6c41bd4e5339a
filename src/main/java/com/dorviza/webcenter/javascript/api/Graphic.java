package com.dorviza.webcenter.javascript.api;

/**
 * Accessors for a graphic's size, name, project, fonts, barcodes, external references, design
 * files and inks.
 */
public interface Graphic {
	String[] getFontNames(); // UTF8
	double getWidth();
	
	double getHeight();
	String getGraphicsName();
	
	String getGraphicsProject();
	String[] getBarcodeCodes();
	
	String[] getExternalRefs();
	String[] getDesignFiles();
	String[] getInks();
	
}
