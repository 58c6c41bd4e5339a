/*
 * Loads the saved searches for a batch of ids. load queues one fetch per id on a shared
 * FetchHandler, and each fetch has a callback that stores the search it found in the bulk data.
 * loadAllAndGet then runs the queue. An exception from that step is logged rather than rethrown,
 * and whatever the callbacks stored is returned.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.savedsearch;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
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
public class DPSavedSearchResultLoader implements DPResultLoader<DPSavedSearchBulkData> {

  private static final Logger log = LogMgr.getLogger(DPSavedSearchResultLoader.class);

  @Override
  public DPSavedSearchBulkData load(AppContext ctx, String userSessionId, String userID,
      SearchUser searchuser, List<SearchField> fields, Collection<String> itemsToLoad,
      RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended,
      SearchTimingInfo timings, Set<String> fieldIdsEditable) throws IOException, SQLException {

    DPSavedSearchBulkData data = new DPSavedSearchBulkData();
    data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);
    FetchHandler fh = new FetchHandler();
    // Every queued fetch bubbles its errors into this single result, which is then handed to
    // loadAllAndGet.
    FetchResult<Void> fetchResult = FetchResult.nop();
    SavedSearchDB db = new SavedSearchDB();
    for (String id: itemsToLoad) {
      // Queues a load for this id on fh. The consumer stores the result under the requested id,
      // not under an id read from the object.
      db.load(fh, ctx, id)
        .errorsBubbleTo(fetchResult)
        .consume(savedSearch -> {
          // A null result means there is no saved search for that id. The id is left out of
          // values, and the formatter later gives that row only its ids.
          if (savedSearch == null) return;
          data.values.put(id, savedSearch);
        });
    }
    try {
      fh.loadAllAndGet(fetchResult);
    } catch (Exception e) {
      // Any failure ends up here. The method carries on and returns the partly filled data instead
      // of throwing.
      log.log(Level.SEVERE, "Could not load saved searches", e);
    }
    return data;
  }

}
