/*
 * Carries the loaded task statuses from the loader to the formatter, keyed by each status's own
 * object id.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.taskstatus;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.WcStatus;

import java.util.HashMap;
import java.util.Map;

public class DPTaskStatusBulkData extends DPBaseBulkData {
    public Map<String, WcStatus> taskStatuses = new HashMap<>();
}
