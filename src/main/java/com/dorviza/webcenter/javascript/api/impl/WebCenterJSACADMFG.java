/*
 * Exposes the manufacturing data of an ACAD document version to scripts: sheet size, run length,
 * board and grain details, and the lists of print items and machines. Each getter searches one
 * indexed field of the version through getData and converts the result with a base helper.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSACADMFG;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.List;

/**
 * Implementation for the access to the ACAD manufacturing document type.
 */

public class WebCenterJSACADMFG extends WebCenterJSAbstractDocType implements JSACADMFG {
    WebCenterJSACADMFG(WebCenterJSAPIContext context, WebCenterJSDocumentVersion document) {
        super(context, document);
    }

    /**
     * Boxed from the base helper's double, so an empty field reads as 0.0.
     */
    @Override
    public Double getSheetWidth() {
        List<RFDataValue> data = getData("doc.content.acad.sheetwidth");
        return this.getFirstAsDouble(data);
    }

    @Override
    public Double getSheetLength() {
        List<RFDataValue> data = getData("doc.content.acad.sheetlength");
        return this.getFirstAsDouble(data);
    }

    /**
     * Parsed with Integer.parseInt, so an empty field gives 0, but a stored value such as "1000.0"
     * throws NumberFormatException instead of being truncated.
     */
    @Override
    public Integer getRunLength() {
        List<RFDataValue> data = getData("doc.content.acad.runlength");
        return this.getFirstAsInt(data);
    }

    @Override
    public String getBoardName() {
        List<RFDataValue> data = getData("doc.content.acad.boardname");
        return this.getFirstAsString(data);
    }

    /**
     * Returns every non-blank value; an empty field yields an empty array, never null.
     */
    @Override
    public String[] getPrinItems() {
        List<RFDataValue> data = getData("doc.content.acad.printitems");
        return this.getAllAsString(data);
    }

    @Override
    public String[] getMachines() {
        List<RFDataValue> data = getData("doc.content.acad.machines");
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
    public Double getCaliper() {
        List<RFDataValue> data = getData("doc.content.acad.caliper");
        return this.getFirstAsDouble(data);
    }
}
