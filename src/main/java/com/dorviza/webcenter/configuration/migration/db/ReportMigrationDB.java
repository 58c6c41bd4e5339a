/*
 * Loads every non-deleted report from the WC_Reports view in one query for migration. Each item is
 * built through the inherited makeItem and loadData, and its Definition bytes are then read from
 * the same row.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReportMigrationDB extends WcReportDB {
    ReportMigrationDB() {
    }

    /**
     * The context's select formatter is shared, so it is cleared before use. Rows whose loadData
     * returns false are skipped, and an empty view yields an empty list.
     */
    public List<WcReport> loadAllReports(AppContext ctx) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("WC_Reports");
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addOrderByField("Report_Name", (short) 4);
        String statementString = formatter.getStatement();
        List<WcReport> results = new ArrayList<>();
        try (Statement s = ctx.getConnection().createStatement()) {
            try (ResultSet rs = s.executeQuery(statementString)) {
                while (rs.next()) {
                    WcReport result = makeItem();
                    if (loadData(rs, result)) {
                        // Definition is read separately from loadData, only for accepted rows,
                        // before successfulUpdate is called and the item is added.
                        result.setDefinition(JdbcUtility.getBytes(rs, "Definition"));
                        result.successfulUpdate();
                        results.add(result);
                    }
                }
            }
        } catch (SQLException e) {
            // Any SQL failure while connecting, querying or reading rows surfaces as the unchecked
            // WebCenterRemoteException, so no partial list is returned.
            throw WebCenterRemoteException.from("Failed to load all reports", e);
        }
        return results;
    }
}
