/*
 * Loader-to-formatter state: configs keyed by object id, and parent lists keyed by list object id,
 * which the formatter matches against each config's list id.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.list.cascadingconfig;

import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.WcList;

import java.util.HashMap;
import java.util.Map;

public class DPCascadingListConfigBulkData extends DPBaseBulkData {
	Map<String, CascadingListConfig> cascadingListConfigs = new HashMap<>();
	Map<String, WcList> parentWCLists = new HashMap<>();
}
