/*
 * Facet configuration that marks every dimension as multi-valued.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.search.fields.SearchInformationProvider;

import org.apache.lucene.facet.FacetsConfig;

public class WCRFacetsConfig extends FacetsConfig {

    private SearchInformationProvider info;

    public WCRFacetsConfig () {
    }

    public WCRFacetsConfig (SearchInformationProvider info)    {
        this.info  = info;
    }

    @Override
    public synchronized DimConfig getDimConfig(String dimName) {
        DimConfig ft = super.getDimConfig(dimName);
        ft.multiValued = true;
        return ft;
    }
}
