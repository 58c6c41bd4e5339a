/*
 * Loads restricted sets for a batch of ids into a new bulk data object. Each id queues a load on
 * one shared FetchHandler, routes its errors to a common FetchResult and stores its result through
 * a callback. loadAllAndGet then runs the queued loads. The whole pass is timed under
 * loadRestrictedSetData.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.restrictedset;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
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

/**
 * Stateless local bean with bean-managed transactions, so the container opens no transaction
 * around load, and none is begun here.
 */
@LocalBean
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class DPRestrictedSetResultLoader implements DPResultLoader<DPRestrictedSetBulkData> {

    private static final Logger log = LogMgr.getLogger(DPRestrictedSetResultLoader.class);

    @Override
    public DPRestrictedSetBulkData load(
            AppContext ctx,
            String userSessionId,
            String userID,
            SearchUser searchuser,
            List<SearchField> fields,
            Collection<String> itemsToLoad,
            RFDataObjectTypeEnum crawlType,
            boolean fullXmlDump,
            boolean extended,
            SearchTimingInfo timings,
            Set<String> fieldIdsEditable 
            ) throws IOException, SQLException {

        timings.startTimer("loadRestrictedSetData");

        final DPRestrictedSetBulkData data = new DPRestrictedSetBulkData();
        // Records fields, ids and editable field ids in inherited state, which the formatter reads
        // back as bulkData.fields.
        data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

        RestrictedSetDB restrictedSetDB = new RestrictedSetDB();

        FetchHandler fh = new FetchHandler();
        FetchResult<Void> fetchResult = FetchResult.nop();

        for (String id : itemsToLoad) {
            restrictedSetDB.load(fh, ctx, id)
                    .errorsBubbleTo(fetchResult)
                    .consume(rset -> {
                        // Keyed by the loaded set's own object id, not by the requested id, while
                        // the formatter looks entries up by the requested id.
                        data.restrictedSets.put(rset.getObjectID(), rset);
                    });
        }

        try {
            fh.loadAllAndGet(fetchResult);
        }catch(Exception e){
            log.log(Level.SEVERE,"could not load restricted sets", e);
        }

        timings.stopTimer("loadRestrictedSetData");
        return data;
    }

}
