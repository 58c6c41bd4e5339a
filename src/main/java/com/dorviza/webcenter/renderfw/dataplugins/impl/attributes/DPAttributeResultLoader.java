/*
 * Stateless loader bean with bean-managed transactions that builds the bulk data for a batch of
 * attribute IDs, one database lookup per ID.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.attributes;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.AttributeDB;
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

@LocalBean
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class DPAttributeResultLoader extends DPBaseResultLoader<DPAttributeBulkData> {

	@Override
	public DPAttributeBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields,
			Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended, SearchTimingInfo timings,
			Set<String> fieldIdsEditable) throws IOException, SQLException {

		DPAttributeBulkData data = new DPAttributeBulkData();
		// The base data is set up first, and the formatter later reads the fields it stores.
		data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

		// Each ID is looked up on its own and stored under that ID, and a repeated ID just
		// overwrites the same entry. A null returned by AttributeDB is stored as is, and the
		// formatter then leaves that row's field cells empty.
		for (String attcatID : itemsToLoad) {
			data.items.put(attcatID, AttributeDB.getAttribute(attcatID));
		}

		return data;
	}

}
