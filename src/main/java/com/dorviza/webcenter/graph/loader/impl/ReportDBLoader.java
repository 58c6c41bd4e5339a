/*
 * Loads reports through WcReportDB: by name through a WcReportView whose report is unwrapped, or
 * by object ID by filling a new WcReport.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IReportLoader;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportDB;
import com.dorviza.webcenter.src.root.view.WcReportView;

import java.sql.SQLException;

public class ReportDBLoader extends AbstractDBLoader<WcReport> implements IReportLoader {

    private final WcReportDB db;

    public ReportDBLoader() {
        db = new WcReportDB();
    }

    @Override
    protected WcReport loadByKey(String key) throws SQLException {
        WcReportView view = db.findReportByName(ctx, key, false);
        // A null view is passed on as null instead of being dereferenced.
        return view == null ? null : view.getReport();
    }

    @Override
    protected WcReport loadById(String objectId) throws SQLException {
        // Unlike the name lookup, the ID path never returns null.
        WcReport result = new WcReport();
        db.load(ctx, objectId, result);
        return result;
    }

}
