/*
 * Holds company results for one request on top of the base bulk data. Both maps are keyed by the
 * requested item id: the loader fills them and the formatter reads them.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.companies;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DPCompanyBulkData  extends DPBaseBulkData {
    public final Map<String, Company> companies = new HashMap<>();
    public final Map<String, List<Location>> locations = new HashMap<>();
}
