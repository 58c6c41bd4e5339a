/*
 * Bulk-loads lists for a batch of ids into a DPListBulkData. Each id's load is handed the one
 * shared FetchHandler, its errors are bubbled to a single FetchResult, and a consume callback
 * stores each loaded list by object id. loadAllAndGet is then called once for the whole batch. One
 * timer name brackets the entire load.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.list;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListDB;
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

@LocalBean
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class DPListResultLoader implements DPResultLoader<DPListBulkData> {
	private static final Logger log = LogMgr.getLogger(DPListResultLoader.class);

	@Override
	public DPListBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields, Collection<String> itemsToLoad,
			RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable) throws IOException, SQLException {
		timings.startTimer("loadWcListData");
		WcListDB wclistDB = new WcListDB();
		DPListBulkData data = new DPListBulkData();
		data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();

		for (String id : itemsToLoad ) {
			wclistDB.load(fh, ctx, id).errorsBubbleTo(fetchResult)
					.consume(wclist -> {
				// The key is the object id the list reports, not the requested id, yet the
				// formatter looks lists up by the requested id, so the two must match.
				data.wclists.put(wclist.getObjectID(), wclist);
			});
		}

		try {
			fh.loadAllAndGet(fetchResult);
		}catch (Exception e) {
			log.log(Level.SEVERE, "Could not load WcLists", e);
		}

		timings.stopTimer("loadWcListData");

		return data;
	}

}
