package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;

import java.util.Map;

/**
 * The content element types: their human readable names, colours and other columns.
 */
public interface ContentElementTypesTM {

    String JNDI_NAME = "ContentElementTypesTM";

    String getElementTypeHumanReadable(String userIdentity, String elementTypeCode);

    Map<String, Pair<String, String>> getElementTypeData();

    String getElementTypeColumn(String elementTypeCode, String colName);
}
