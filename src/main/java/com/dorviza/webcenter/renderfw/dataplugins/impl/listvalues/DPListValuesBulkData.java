/*
 * Holds, for each requested item string, the column-to-value properties parsed from it, beside the
 * base request data.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.listvalues;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DPListValuesBulkData extends DPBaseBulkData {

    Map<String /* id */, Properties> items = new HashMap<>();
}
