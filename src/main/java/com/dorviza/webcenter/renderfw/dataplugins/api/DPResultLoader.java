/*
 * Single-method contract for loading a plugin's results R for a set of ids and an object type. It
 * takes the login context, token, query, search user and fields to load, plus the flags doIdsOnly
 * and includeHidden. Failures surface as IOException or SQLException.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface DPResultLoader<R> {
    /** Loads searchresults/object data for given ids and user permission */
    R load(AppContext loginContext, String token, String query, SearchUser user, List<SearchField> fieldsToLoad,
           Collection<String> ids, RFDataObjectTypeEnum type, boolean doIdsOnly, boolean includeHidden,
           SearchTimingInfo searchTimeInfo, Set<String> extraIds) throws IOException, SQLException;
}
