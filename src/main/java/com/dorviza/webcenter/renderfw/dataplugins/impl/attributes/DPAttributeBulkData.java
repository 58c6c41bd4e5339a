/*
 * Bulk data for one attribute request: on top of the base fields, it maps each requested ID to its
 * loaded attribute.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.attributes;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.Attribute;

import java.util.HashMap;
import java.util.Map;

class DPAttributeBulkData extends DPBaseBulkData {

	public Map<String, Attribute> items = new HashMap<>();
}
