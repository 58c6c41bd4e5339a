package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Represents a CAD Design.
 */
@ExposeScripting
public interface JSACADDesign
{
    /**
     * Gets the Area of the main shape of the design.
     * @return Area (mm2)
     */
    Number getArea();
    
    /**
     * Gets the main shape Blank Height of the design.
     * @return Blank Height (mm)
     */
    Number getBlankHeight();
    
    /**
     * Gets the main shape Blank Length of the design.
     * @return Blank Length (mm)
     */
    Number getBlankLength();
    
    /**
     * Gets the CAD Board Flute name.
     * @return CAD Board Flute
     */
    String getBoardFlute();
    
    /**
     * Gets the CAD Board name.
     * @return CAD Board
     */
    String getBoardName();
    
    /**
     * Gets the CAD Board Caliper of the design.
     * @return Caliper (mm)
     */
    Number getCaliper();
    
    /**
     * Gets the Depth of the main shape of the design.
     * @return Depth (mm)
     */
    Number getDepth();
    
    /**
     * Gets the CAD Grain Direction of the design.
     * @return Grain Direction
     */
    String getGrainDirection();
    
    /**
     * Gets the Length of the main shape of the design.
     * @return Length (mm)
     */
    Number getLength();
        
    /**
     * Gets the main shape Rule Length of the design.
     * @return Rule Length (mm)
     */
    Number getRuleLength();
    
    /**
     * Gets the Width of the main shape of the design.
     * @return Width (mm)
     */
    Number getWidth();
}
