/*
 * Exposes the measurements and board details of an ACAD canvas document version to scripts. Each
 * getter reads one indexed search field of the wrapped version through the base class's getData
 * and converts the values with one of the base helpers. Every call runs its own search as the
 * workflow user and nothing is cached, so a script that reads several values triggers one lookup
 * per value.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSACADCanvas;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.List;

/**
 * Implementation for the access to the ACAD canvas document type.
 */

public class WebCenterJSACADCanvas extends WebCenterJSAbstractDocType implements JSACADCanvas {
    /**
     * Package-private, so instances are created only within this package; the base constructor
     * rejects a null context or document with IllegalArgumentException.
     */
    WebCenterJSACADCanvas(WebCenterJSAPIContext context, WebCenterJSDocumentVersion document) {
        super(context, document);
    }

    /**
     * The numeric getters box the base helper's primitive double, so they return 0.0 rather than
     * null when the field is empty or blank, and a non-numeric stored value throws
     * NumberFormatException.
     */
    @Override
    public Double getLength() {
        List<RFDataValue> data = getData("doc.content.acad.length");
        return this.getFirstAsDouble(data);
    }

    @Override
    public Double getWidth() {
        List<RFDataValue> data = getData("doc.content.acad.width");
        return this.getFirstAsDouble(data);
    }

    @Override
    public Double getDepth() {
        List<RFDataValue> data = getData("doc.content.acad.depth");
        return this.getFirstAsDouble(data);
    }

    /**
     * Returns an empty string when no value is indexed for the field.
     */
    @Override
    public String getBoardName() {
        List<RFDataValue> data = getData("doc.content.acad.boardname");
        return this.getFirstAsString(data);
    }

    /**
     * Blank values are dropped, so stored values "A", "", "B" yield a two-element array, and no
     * values yield an empty array.
     */
    @Override
    public String[] getPartNames() {
        List<RFDataValue> data = getData("doc.content.acad.canvas.partname");
        return this.getAllAsString(data);
    }

    @Override
    public String getBoardFlute() {
        List<RFDataValue> data = getData("doc.content.acad.boardflute");
        return this.getFirstAsString(data);
    }

    @Override
    public String getGrainDirection() {
        List<RFDataValue> data = getData("doc.content.acad.graindirection");
        return this.getFirstAsString(data);
    }

    @Override
    public Double getBlankLength() {
        List<RFDataValue> data = getData("doc.content.acad.blanklength");
        return this.getFirstAsDouble(data);
    }

    @Override
    public Double getBlankHeight() {
        List<RFDataValue> data = getData("doc.content.acad.blankheight");
        return this.getFirstAsDouble(data);
    }

    @Override
    public Double getArea() {
        List<RFDataValue> data = getData("doc.content.acad.area");
        return this.getFirstAsDouble(data);
    }

    @Override
    public Double getRuleLength() {
        List<RFDataValue> data = getData("doc.content.acad.rulelength");
        return this.getFirstAsDouble(data);
    }

    @Override
    public Double getCaliper() {
        List<RFDataValue> data = getData("doc.content.acad.caliper");
        return this.getFirstAsDouble(data);
    }

}
