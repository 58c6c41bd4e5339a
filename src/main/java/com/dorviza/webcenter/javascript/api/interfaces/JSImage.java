package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Represents an image (imported or native) for which properties such as width, height and colors are accessible.
 */
@ExposeScripting
public interface JSImage
{
    Number getHeight();

    Number getWidth();
    
    Number getHRes();
    
    Number getVRes();
    
    /**
     * Inks come as a String array, as in JSGraphic.getInks.
     */
    String[] getInks();
}
