/*
 * Contract for turning a plugin's result type T into row output: a view-permission check taking a
 * token and two object types, a lookup of related (type, id) pairs, and a boolean-returning fill
 * of an RFDataRow's cells.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.List;

public interface DPResultFormatter<T> {
    boolean hasViewPermission(String token, T result, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rfDataObjectTypeEnum, boolean viewPublicMarkedAllowed);
    List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String token, T result, RFDataObjectTypeEnum objectType);
    boolean fillRowCells(String token, RFDataRow row, T result, RFDataObjectTypeEnum resultType, RFDataObjectTypeEnum rootResultType, int pos);
}
