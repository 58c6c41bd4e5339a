/*
 * Holds the loaded groups keyed by object ID, filled by the loader and read by the formatter.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.group;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.Group;

import java.util.HashMap;
import java.util.Map;

public class DPGroupBulkData  extends DPBaseBulkData{

	Map<String, Group> groups = new HashMap<>();
}
