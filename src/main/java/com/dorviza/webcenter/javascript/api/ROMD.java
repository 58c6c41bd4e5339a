/*
 * Exposes seven accessors, each returning one related object: ACADDesign, ACADMFG, Image, Cape,
 * ACADCanvas, Graphic and TextContent.
 */
package com.dorviza.webcenter.javascript.api;

public interface ROMD {

    ACADDesign getACADDesign();

    ACADMFG getACADMFG();

    Image getImage();

    Cape getCape();

    ACADCanvas getACADCanvas();
    
    Graphic getGraphic();
    
    TextContent getTextContent();
}
