/*
 * Names the column that an ID filter applies to, for each lookup mode, and qualifies it with the
 * table alias given at query time. The two factories always set the value column and set one of
 * the parent or map columns. In value mode the value column is used. In category mode the parent
 * column is preferred over the map column.
 */
package com.dorviza.webcenter.attributes;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class AttributeValueLoaderCriteriaColumn {
    private final String valueColumn;
    private final String parentColumn;
    private final String mapColumn;

    // Gives a descriptor whose category-mode column is qualified with the parent table.
    public static AttributeValueLoaderCriteriaColumn ofValueOrParent(String valueColumn, String parentColumn) {
        return new AttributeValueLoaderCriteriaColumn(valueColumn, parentColumn, null);
    }

    // Gives a descriptor whose category-mode column is qualified with the map table.
    public static AttributeValueLoaderCriteriaColumn ofValueOrMap(String valueColumn, String mapColumn) {
        return new AttributeValueLoaderCriteriaColumn(valueColumn, null, mapColumn);
    }

    private AttributeValueLoaderCriteriaColumn(String valueColumn, String parentColumn, String mapColumn) {
        this.valueColumn = valueColumn;
        this.parentColumn = parentColumn;
        this.mapColumn = mapColumn;
    }


    /**
     * Provide the column to add the criteria to in value-based lookup mode.
     */
    public String valueColumn(String valueTable) {
        // For example, table "v" and column "ID" give "v.ID".
        return valueTable + "." + valueColumn;
    }

    /**
     * Provide the column to add the criteria to in parent / category based lookup modes.
     */
    public String usingCategoryColumn(String parentTable, String mapTable) {
        // Both category columns are null only when a factory was given a null column name, which
        // ends in the exception below.
        if (parentColumn != null) {
            return parentTable + "." + parentColumn;
        } else if (mapColumn != null) {
            return mapTable + "." + mapColumn;
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No parent and map column provided when using column criteria in loadUsingCategory mode");
        }
    }
}
