/*
 * Stateless result loader for page content. It does no loading: for any input it returns null, so
 * the formatter receives no bulk data.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent;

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
@TransactionManagement(value=TransactionManagementType.BEAN)
public class DPPageContentResultLoader extends DPBaseResultLoader<Void> {

	@Override
	public Void load(AppContext appContext, String id, String searchUserIdForDebug, SearchUser searchUser,
			List<SearchField> fields, Collection<String> bulkItemsToLoad, RFDataObjectTypeEnum searchDocType,
			boolean isDebug, boolean isBulkLoadingEnabled, SearchTimingInfo timingInfo, Set<String> dataPluginFields)
			throws IOException, SQLException {
		// Every row value comes from the id in DPPageContentResultFormatter, so there is nothing
		// to load here.
		return null;
	}
}
