/*
 * Loads reports by ID or name. A name lookup goes through a report view and yields null when no
 * view is found. An ID lookup always returns a new report filled by db.load.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IReportLoader;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportDB;
import com.dorviza.webcenter.src.root.view.WcReportView;
import com.google.inject.Inject;

import java.sql.SQLException;

public class ReportDBLoader extends AbstractDBLoader<WcReport> implements IReportLoader {

    @Inject
    private WcReportDB db;

    @Override
    protected WcReport loadByKey(String key) throws SQLException {
        WcReportView view = db.findReportByName(ctx, key, false);

        return view == null ? null : view.getReport();
    }

    @Override
    protected WcReport loadById(String id) throws SQLException {
        WcReport report = new WcReport();
        db.load(ctx, id, report);

        return report;
    }
}
