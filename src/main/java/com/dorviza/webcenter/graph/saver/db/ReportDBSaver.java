/*
 * Ties the report saver interface to NoPersistDBSaver without adding any behaviour.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.saver.IReportSaver;
import com.dorviza.webcenter.src.root.WcReport;

public class ReportDBSaver extends NoPersistDBSaver<WcReport> implements IReportSaver {

}
