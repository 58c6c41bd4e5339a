/*
 * Loads the task statuses for a batch of ids and times the run under loadTaskStatusData. One fetch
 * per id is queued on a shared FetchHandler, and each fetched status is stored under its own
 * object id. loadAllAndGet then runs the queue. An exception from that step is logged, the data
 * loaded so far is returned, and the timer is stopped whether the fetch failed or not.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.taskstatus;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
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
public class DPTaskStatusResultLoader implements DPResultLoader<DPTaskStatusBulkData> {

    private static final Logger log = LogMgr.getLogger(DPTaskStatusResultLoader.class);

    @Override
    public DPTaskStatusBulkData load(AppContext ctx, String userSessionId, String userID,
            SearchUser searchuser, List<SearchField> fields, Collection<String> itemsToLoad,
            RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended,
            SearchTimingInfo timings, Set<String> fieldIdsEditable)
            throws IOException, SQLException {
        // Started before the bulk data is set up, so the timing covers setup, queuing and the
        // fetch. It must be paired with the stopTimer call below.
        timings.startTimer("loadTaskStatusData");

        DPTaskStatusBulkData data = new DPTaskStatusBulkData();
        data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

        WcStatusDB wcStatusDB = new WcStatusDB();
        final FetchHandler fh = new FetchHandler();
        FetchResult<Void> fetchResult = FetchResult.nop();
        for (String id: itemsToLoad) {
            wcStatusDB.load(fh, ctx, id)
              .errorsBubbleTo(fetchResult)
              .consume(status -> {
                  // Stored under status.getObjectID(), not under the loop id. The formatter looks
                  // statuses up by the requested id, so the two must be equal for a row to get its
                  // data.
                  data.taskStatuses.put(status.getObjectID(), status);
              });
        }

        try {
            fh.loadAllAndGet(fetchResult);
        } catch (Exception e) {
            // Catching here keeps a failed fetch from reaching the caller, and the timer below
            // still stops.
            log.log(Level.SEVERE, "Could not load task statusses", e);
        }

        timings.stopTimer("loadTaskStatusData");

        return data;
    }

}
