package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Represents a PDF design document for which the characteristics are accessible.
 */
@ExposeScripting
public interface JSGraphic
{
    /**
     * Array getters list several values each; getGraphicsName and getGraphicsProject return one
     * string.
     */
    String[] getInks();
	
	String[] getDesignFiles();
	
	String[] getFontNames();
	
	String[] getExternalRefs(); 
	
	String[] getBarcodeCodes();
	
	String getGraphicsName();
	
	String getGraphicsProject();
	
	Number getHeight();
	
	Number getWidth();
}
