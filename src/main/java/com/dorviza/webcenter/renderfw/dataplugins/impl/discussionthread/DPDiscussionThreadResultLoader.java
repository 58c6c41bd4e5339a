/*
 * Stateless result loader for discussion threads whose load ignores all of its inputs and returns
 * null, so it supplies no bulk data for any item.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.discussionthread;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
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
public class DPDiscussionThreadResultLoader extends DPBaseResultLoader<DPDiscussionThreadBulkData> {

	/**
	 * Performs no IO or SQL despite the declared exceptions, and returns null for any user, field
	 * list, item set or crawl type.
	 */
	@Override
	public DPDiscussionThreadBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields, Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable) throws IOException, SQLException {
		return null;
	}
}
