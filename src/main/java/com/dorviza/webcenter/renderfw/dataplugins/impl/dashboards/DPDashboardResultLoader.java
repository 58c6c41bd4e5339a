/*
 * Builds dashboard bulk data for a batch of item ids. Each id's load goes through one shared
 * FetchHandler, its errors bubble into a single FetchResult, and its consume callback stores
 * non-null dashboards. loadAllAndGet runs once after the loop; a failure there is logged, not
 * thrown, and the data is returned as filled.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.dashboards;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DPDashboardResultLoader implements DPResultLoader<DPDashboardBulkData> {

    private static final Logger log = LogMgr.getLogger(DPDashboardResultLoader.class);

    @Override
    public DPDashboardBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser,
                                      List<SearchField> fields, Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable)
            throws IOException, SQLException
    {
        DPDashboardBulkData data = new DPDashboardBulkData();
        data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

        FetchHandler fh = new FetchHandler();
        // Starts as a no-op result whose only role here is to collect load errors and be handed to
        // loadAllAndGet.
        FetchResult<Void> fetchResult = FetchResult.nop();

        DashboardDB db = new DashboardDB();
        for(String id: itemsToLoad)
        {
            db.load(fh, ctx, id)
                    .errorsBubbleTo(fetchResult)
                    .consume(dashboard -> {
                        // A null dashboard is not stored, so the formatter returns false for this
                        // id.
                        if(dashboard == null)
                            return;
                        data.values.put(id,dashboard);
                    });
        }
        try {
            fh.loadAllAndGet(fetchResult);
        } catch (Exception e) {
            // Because Exception is caught here, a load failure never leaves this method; affected
            // ids simply have no entry in values.
            log.log(Level.SEVERE, "Could not load dashboards" , e);
        }

        return data;
    }
}
