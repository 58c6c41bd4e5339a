/*
 * Exposes the measurements and board details of an ACAD design document version to scripts. Each
 * getter reads one indexed search field of the version through getData and converts the first
 * value to a number or a string. It reads the same fields as the canvas type except the part
 * names, and each call performs its own search.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSACADDesign;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.List;

/**
 * Implementation for the access to the ACAD design document type.
 */

public class WebCenterJSACADDesign extends WebCenterJSAbstractDocType implements JSACADDesign {
    WebCenterJSACADDesign(WebCenterJSAPIContext context, WebCenterJSDocumentVersion document) {
        super(context, document);
    }

    /**
     * Returns 0.0, never null, when the field is empty or blank, because the base helper's
     * primitive double is boxed here.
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
     * Yields an empty string when no value is indexed for the field.
     */
    @Override
    public String getBoardName() {
        List<RFDataValue> data = getData("doc.content.acad.boardname");
        return this.getFirstAsString(data);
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

    /**
     * If the document type's search page has no field with this public ID, getData throws
     * IllegalArgumentException when the getter is called.
     */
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
