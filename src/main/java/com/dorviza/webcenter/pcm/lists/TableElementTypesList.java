/*
 * Caches the table element types list as a map from structural element type code to a
 * TableElementType with its readable form and category. Reads go through the inherited load, which
 * re-runs processAfterLoad only when the stored list is new or changed.
 */
package com.dorviza.webcenter.pcm.lists;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.list.data.ListRow;

import java.util.HashMap;
import java.util.Map;

public class TableElementTypesList extends ContentList {

	private interface Columns {
		String STRUCT_ELEMENT_TYPES = "STRUCT_ELEMENT_TYPES";
		String STRUCT_HUMAN_READABLE_FORM = "STRUCT_HUMAN_READABLE_FORM";
		String STRUCT_ELEMENT_CATEGORY = "STRUCT_ELEMENT_CATEGORY";
	}

	private static volatile TableElementTypesList INSTANCE = null;
	/**
	 * Returned directly by getTableElementTypes, so callers see the cache, which each reload
	 * replaces with a newly filled map.
	 */
	volatile Map<String, TableElementType> data = new HashMap<>();

	private TableElementTypesList() {}

	/**
	 * Double-checked singleton creation on the lock shared by all ContentList subclasses.
	 */
	public static TableElementTypesList getInstance() {
		if (null != INSTANCE) {
			return INSTANCE;
		}

		synchronized (lock) {
			if (null != INSTANCE) {
				return INSTANCE;
			}
			INSTANCE = new TableElementTypesList();
		}
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "TABLE_ELEMENT_TYPES";
	}

	public Map<String, TableElementType> getTableElementTypes() {
		load();

		return data;
	}

	/**
	 * Returns null for a code that StringUtils.checkForValue rejects or that is not listed;
	 * getTableElementTypes runs load again itself.
	 */
	public TableElementType findByCode(String code) {
		if(!StringUtils.checkForValue(code)){
			return null;
		}
		load();
		return this.getTableElementTypes().get(code);
	}

	@Override
    protected void processAfterLoad() {
        // Built aside and swapped in with a single volatile write; an absent list leaves an empty
        // map.
        Map<String, TableElementType> newData = new HashMap<>();

        if (listData == null) {
            data = newData;
            return;
        }

        for (ListRow row : listData.getRows()) {
        	// Rows lacking a code are skipped, a repeated code keeps the last row, and missing
        	// columns become null.
        	row.getValue(Columns.STRUCT_ELEMENT_TYPES).ifPresent((elemTypeCode) -> {
            TableElementType elementType = new TableElementType(elemTypeCode);
            elementType.setReadableForm(row.getValue(Columns.STRUCT_HUMAN_READABLE_FORM).orElse(null));
            elementType.setCategory(row.getValue(Columns.STRUCT_ELEMENT_CATEGORY).orElse(null));
            newData.put(elemTypeCode, elementType);
        	});
        }
        data = newData;
    }
}
