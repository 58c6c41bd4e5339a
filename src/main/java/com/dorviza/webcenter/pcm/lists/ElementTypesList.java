/*
 * Holds the element types list as a map from element type code to an ElementType carrying readable
 * form, color, category, responsible, description, example and instruction. Each getter first runs
 * the inherited load, which rebuilds the map through processAfterLoad only when the stored list is
 * new or changed.
 */
package com.dorviza.webcenter.pcm.lists;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.list.data.ListRow;

import java.util.HashMap;
import java.util.Map;

public class ElementTypesList extends ContentList {

    private interface Columns {
        String ELEMENT_TYPES = "ELEMENT_TYPES";
        String HUMAN_READABLE_FORM = "HUMAN_READABLE_FORM";
        String ELEMENT_CATEGORY = "ELEMENT_CATEGORY";
        String COLOR = "COLOR";
        String PCM_RESPONSIBLE = "PCM_RESPONSIBLE";
        String DESCRIPTION = "DESCRIPTION";
        String EXAMPLE = "EXAMPLE";
        String INSTRUCTION = "INSTRUCTION";
    }

    private static volatile ElementTypesList INSTANCE = null;
    private volatile Map<String, ElementType> data = new HashMap<>();

    private ElementTypesList(){}

    /**
     * Double-checked creation under the shared ContentList lock; the volatile field lets threads
     * that skip the lock see the finished instance.
     */
    public static ElementTypesList getInstance() {
        if (null != INSTANCE) {
            return INSTANCE;
        }

        synchronized (lock) {
            if (null != INSTANCE) {
                return INSTANCE;
            }
            INSTANCE = new ElementTypesList();
        }
        return INSTANCE;
    }

    @Override
    public String getName() {
        return "ELEMENT_TYPES";
    }

    public Map<String, ElementType> getElementTypes() {
        load();

        // Returns the cached map itself, which each reload replaces with a newly filled map.
        return data;
    }

    /**
     * Returns null for a code that StringUtils.checkForValue rejects, and for a code not in the
     * list.
     */
    public ElementType findByCode(String code) {
        if(!StringUtils.checkForValue(code)){
            return null;
        }

        return this.getElementTypes().get(code);
    }

    @Override
    protected void processAfterLoad() {
        // The map is built aside and swapped in with one volatile write, so a reader never sees a
        // half-filled map; without a stored list it becomes empty.
        Map<String, ElementType> newData = new HashMap<>();

        if (listData == null) {
            data = newData;
            return;
        }

        for (ListRow row : listData.getRows()) {

        	// Rows without an element type code are skipped; when two rows share a code the later
        	// one replaces the earlier, and missing optional columns are stored as null.
        	row.getValue(Columns.ELEMENT_TYPES).ifPresent((elemTypeCode) -> {
                ElementType elementType = new ElementType(elemTypeCode);
                elementType.setReadableForm(row.getValue(Columns.HUMAN_READABLE_FORM).orElse(null));
                elementType.setColor(row.getValue(Columns.COLOR).orElse(null));
                elementType.setCategory(row.getValue(Columns.ELEMENT_CATEGORY).orElse(null));
                elementType.setResponsible(row.getValue(Columns.PCM_RESPONSIBLE).orElse(null));
                elementType.setDescription(row.getValue(Columns.DESCRIPTION).orElse(null));
                elementType.setExample(row.getValue(Columns.EXAMPLE).orElse(null));
                elementType.setInstruction(row.getValue(Columns.INSTRUCTION).orElse(null));
                newData.put(elemTypeCode, elementType);
            });
        }
        data = newData;
    }

}
