package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSCape;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.List;

/**
 * Implementation for the access to the CAPE document type.
 * The values are fetched from the index. If no data is available it will return a default empty value.
 */

public class WebCenterJSCape extends WebCenterJSAbstractDocType implements JSCape {
    /**
     * Each getter runs its own ROMD search on every call. Missing data gives "" or an empty array,
     * never null.
     */
    WebCenterJSCape(WebCenterJSAPIContext context, WebCenterJSDocumentVersion document) {
        super(context, document);
    }

    @Override
    public String getProductName() {
        List<RFDataValue> data = getData("doc.content.cape.productname");
        return this.getFirstAsString(data);
    }

    @Override
    public String getProductCode() {
        List<RFDataValue> data = getData("doc.content.cape.productcode");
        return this.getFirstAsString(data);
    }

    /**
     * Blank user text entries are dropped from the array.
     */
    @Override
    public String[] getUserText() {
        List<RFDataValue> data = getData("doc.content.cape.usertext");
        return this.getAllAsString(data);
    }

    @Override
    public String[] getPalletNames() {
        List<RFDataValue> data = getData("doc.content.cape.pallet.name");
        return this.getAllAsString(data);
    }

}
