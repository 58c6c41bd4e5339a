/*
 * Narrows the generic entity saver to reports without adding members.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.WcReport;

public interface IReportSaver extends IEntitySaver<WcReport> {
}
