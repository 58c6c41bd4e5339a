/*
 * Ties the generic entity loader contract to WcReport, adding no methods.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.WcReport;

public interface IReportLoader extends IEntityLoader<WcReport> {
}
