/*
 * Loads restricted set values for a batch of ids. Every id queues a load on one FetchHandler, with
 * errors bubbling to a shared FetchResult and each result stored by a callback. loadAllAndGet then
 * executes the queued work. The pass is timed as loadRestrictedSetValueData.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.restrictedsetvalues;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.RestrictedSetValueDB;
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
 * Stateless local bean with bean-managed transactions: the container starts no transaction around
 * load, and none is begun here.
 */
@LocalBean
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class DPRestrictedSetValuesResultLoader implements DPResultLoader<DPRestrictedSetValuesBulkData> {

    private static final Logger log = LogMgr.getLogger(DPRestrictedSetValuesResultLoader.class);

    @Override
    public DPRestrictedSetValuesBulkData load(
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

        timings.startTimer("loadRestrictedSetValueData");

        final DPRestrictedSetValuesBulkData data = new DPRestrictedSetValuesBulkData();
        // Stores fields, ids and editable field ids in inherited state, which the formatter reads
        // back as bulkData.fields.
        data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

        RestrictedSetValueDB restrictedSetValueDB = new RestrictedSetValueDB();

        FetchHandler fh = new FetchHandler();
        FetchResult<Void> fetchResult = FetchResult.nop();

        for (String id : itemsToLoad) {
            restrictedSetValueDB.load(fh, ctx, id)
                    .errorsBubbleTo(fetchResult)
                    .consume(rset -> {
                        // Stored under the requested id captured by the lambda, which is the key
                        // the formatter looks up.
                        data.items.put(id, rset);
                    });
        }

        try {
            fh.loadAllAndGet(fetchResult);
        }catch(Exception e){
            log.log(Level.SEVERE,"could not load restricted set values", e);
        }

        timings.stopTimer("loadRestrictedSetValueData");
        return data;
    }

}
