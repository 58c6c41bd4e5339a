/*
 * Seven getters marked for scripting, each returning another JS-prefixed interface, from
 * JSACADDesign and JSACADMFG to JSTextContent.
 */
package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

@ExposeScripting
public interface JSROMD
{
    JSACADDesign getACADDesign();

    JSACADMFG getACADMFG();

    JSImage getImage();

    JSCape getCape();

    JSACADCanvas getACADCanvas();

    JSGraphic getGraphic();

    JSTextContent getTextContent();
}
