/*
 * Builds the group bulk data for a result set. It queues a load for each requested group ID on one
 * FetchHandler, runs them together, and keeps only groups that exist and are not deleted. If the
 * member field is visible, it then loads each kept group's user list through the injected
 * GroupTMBean. The whole load is timed under "loadGroupData".
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.group;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.group.GroupTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DPGroupResultLoader implements DPResultLoader<DPGroupBulkData> {
	private static final Logger log = LogMgr.getLogger(DPGroupResultLoader.class);

	@Inject
	private GroupTMBean groupTM;

	@Override
	public DPGroupBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser,
			List<SearchField> fields, Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType,
			boolean fullXmlDump, boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable)
			throws IOException, SQLException {

		timings.startTimer("loadGroupData");

		// bulk load all groups queried in this result set

		DPGroupBulkData data = new DPGroupBulkData();
		// Records the requested fields, item IDs and editable field IDs in the base bulk data.
		data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

		FetchHandler fh = new FetchHandler();
		// Starts as a no-op result that collects errors bubbled up from every queued group load.
		FetchResult<Void> fetchResult = FetchResult.nop();
		GroupDB groupDB = new GroupDB();
		for (String groupID : itemsToLoad) {
			// The load is only queued here, and the callback fills the map when the handler runs
			// the batch.
			groupDB.load(fh, ctx, groupID).errorsBubbleTo(fetchResult).consume((loadedGroup) -> {
				// Null or deleted groups are left out, so the formatter returns false for their
				// rows.
				if (loadedGroup != null && !loadedGroup.isDeleted()) {
					data.groups.put(loadedGroup.getObjectID(), loadedGroup);
				}
			});
		}

		// A failed batch is logged and not rethrown, so groups already stored are still returned.
		try {
			fh.loadAllAndGet(fetchResult);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not load groups", e);
		}

		// add the members of each group, only when that field is shown

		if (data.isFieldVisible("db_group_member")) {
			for (Group group : data.groups.values()) {
				// One user list request per loaded group. A null list leaves that group without
				// loaded members.
				Vector<UserInGroup> usersInGroup = groupTM.loadUserList(userSessionId, group.getId(), null, true, false);
				if (usersInGroup != null) {
					group.loadUserList(usersInGroup);
				}
			}
		}

		timings.stopTimer("loadGroupData");
		return data;
	}

}
