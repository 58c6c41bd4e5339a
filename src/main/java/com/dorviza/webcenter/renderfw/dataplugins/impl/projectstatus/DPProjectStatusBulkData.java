/*
 * Carries the custom project statuses for one request, keyed by status id.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.projectstatus;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.CustomProjectStatus;

import java.util.HashMap;
import java.util.Map;

public class DPProjectStatusBulkData extends DPBaseBulkData {

	public Map<String, CustomProjectStatus> projectStatuses = new HashMap<String, CustomProjectStatus>();

}
