/*
 * Bulk-loads cascading list configs for a batch of ids, and then the lists they belong to, into
 * one DPCascadingListConfigBulkData. Config loads are handed a shared FetchHandler. Each consume
 * callback stores its config and queues parent list loads on the same handler, so both levels
 * report errors to one FetchResult. loadAllAndGet is called once after all ids are queued, and the
 * maps are returned even when that call fails.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.list.cascadingconfig;

import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfigDB;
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
public class DPCascadingListConfigResultLoader implements DPResultLoader<DPCascadingListConfigBulkData> {

	private static final Logger log = LogMgr.getLogger(DPCascadingListConfigResultLoader.class);

	@Override
	public DPCascadingListConfigBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields,
			Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended, SearchTimingInfo timings,
			Set<String> fieldIdsEditable) throws IOException, SQLException {

		timings.startTimer("loadCascadingListConfigData");

		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();

		CascadingListConfigDB cascadingListConfigDB = new CascadingListConfigDB();
		WcListDB listDB = new WcListDB();
		DPCascadingListConfigBulkData data = new DPCascadingListConfigBulkData();
		data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

		for (String id : itemsToLoad) {
			cascadingListConfigDB.load(fh, ctx, id).errorsBubbleTo(fetchResult).consume(cascadingListConfig -> {
				data.cascadingListConfigs.put(cascadingListConfig.getObjectID(), cascadingListConfig);
				// Parent lists are queued for every config stored so far. Because parentWCLists is
				// keyed by list object id, several configs that share list L1 leave a single
				// entry.
				for (CascadingListConfig listConfig : data.cascadingListConfigs.values()) {
					listDB.load(fh, ctx, listConfig.getListID()).errorsBubbleTo(fetchResult).consume(wclist -> {
						data.parentWCLists.put(wclist.getObjectID(), wclist);
					});
				}
			});
		}

		try {
			fh.loadAllAndGet(fetchResult);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not load CascadingListConfig data", e);
		}

		timings.stopTimer("loadCascadingListConfigData");

		return data;
	}

}
