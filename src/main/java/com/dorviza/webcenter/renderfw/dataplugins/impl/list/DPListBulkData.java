/*
 * Carries loaded lists from the loader to the formatter, with wclists keyed by each list's object
 * id.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.list;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.WcList;

import java.util.HashMap;
import java.util.Map;

public class DPListBulkData extends DPBaseBulkData {
	Map<String, WcList> wclists = new HashMap<>();
}
