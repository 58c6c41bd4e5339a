/*
 * Holds templates fetched by the result loader, keyed by item id, next to the field and item data
 * inherited from the base container.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.template;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.Template;

import java.util.HashMap;
import java.util.Map;

/**
 * Bulk data container for templates.
 */
public class DPTemplateBulkData extends DPBaseBulkData {
    public final Map<String,Template> values = new HashMap<String,Template>();
}
