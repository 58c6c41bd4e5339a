/*
 * Loads the requested project statuses for one search request, as a stateless local bean with
 * bean-managed transactions. It creates a bulk data object, initializes it with the fields, items
 * and editable field ids, then replaces its status map with the database result. Any exception
 * during the load is logged and swallowed, so the caller still gets the bulk data with its initial
 * empty map. The formatter then writes only the fixed info for each row. The load is timed under
 * "loadProjectStatusData".
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.projectstatus;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.util.AppContext;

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
 * Result loader for Project statuses
 */
@Stateless
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DPProjectStatusResultLoader extends
		DPBaseResultLoader<DPProjectStatusBulkData> {

	private final static Logger log = LogMgr.getLogger(DPProjectStatusResultLoader.class);
	
	
	public DPProjectStatusBulkData load(AppContext ctx,
			String userSessionId, String userName, SearchUser searchuser,
			List<SearchField> fields, Collection<String> itemsToLoad,
			RFDataObjectTypeEnum crawlType, boolean fullXmlDump,
			boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable) throws IOException,
			SQLException {

		timings.startTimer("loadProjectStatusData");

		DPProjectStatusBulkData data = new DPProjectStatusBulkData();
		data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

		ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();

		try {
			// The final false argument goes to the database lookup unchanged.
			data.projectStatuses = projectStatusesDB.getCustomProjectStatusesByIds(ctx, itemsToLoad, false);
		} catch (Exception e1) {
		   log.log(Level.SEVERE, "could not load the project statusses.", e1);
		}

		// The timer is stopped even after a failed load, because that exception is caught above.
		timings.stopTimer("loadProjectStatusData");

		return data;
	}

}
