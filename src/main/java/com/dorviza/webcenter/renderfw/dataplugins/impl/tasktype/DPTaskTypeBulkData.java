/*
 * Holds what the loader fetches for one batch of task-type ids, keyed by id, so the formatter
 * builds each row by map lookups alone.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.tasktype;

import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DPTaskTypeBulkData extends DPBaseBulkData {
	public Map<String, WcTaskType> taskTypes = new HashMap<>();
	/**
	 * Filled only when the first in-progress status field is visible; missing ids get the
	 * formatter's built-in status.
	 */
	public Map<String, WcStatus> taskTypeIdToFirstInProgressStatus = new HashMap<>();
	public Map<String,List<String>> taskTypesSpec = new HashMap<>();
	public Map<String, CascadingDropdownsCache.ParsedCategory> parsedCategories = new HashMap<>();
}
