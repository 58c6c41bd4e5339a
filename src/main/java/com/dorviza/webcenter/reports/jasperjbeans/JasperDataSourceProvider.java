/*
 * Exposes data as string-keyed lists of rows, each row mapping names to values.
 */
package com.dorviza.webcenter.reports.jasperjbeans;

import java.util.List;
import java.util.Map;

public interface JasperDataSourceProvider {

    public Map<String, List<Map<String, Object>>> getData();
}
