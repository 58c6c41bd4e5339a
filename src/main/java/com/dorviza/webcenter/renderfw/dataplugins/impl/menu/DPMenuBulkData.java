package com.dorviza.webcenter.renderfw.dataplugins.impl.menu;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.Menu;

import java.util.HashMap;
import java.util.Map;

/**
 * Only non-null menus are stored, so an id with no entry gets no field cells.
 */
public class DPMenuBulkData extends DPBaseBulkData {

    public final Map<String, Menu> values = new HashMap<>(); //id of menu to the menu object
}
