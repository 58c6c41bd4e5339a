/*
 * Stateless bean that loads dashboard scripts by ID into bulk data for the formatter. It first
 * checks that the session resolves to a user with a user ID. It then fetches the requested scripts
 * through the injected DashboardScriptDB and keys them by object ID. Any failure, including failed
 * authentication, is logged and rethrown to the caller.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.dashboardscripts;

import com.dorviza.webcenter.dal.dashboardscript.DashboardScriptDB;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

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
import java.util.logging.Level;
import java.util.logging.Logger;

@LocalBean
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class DPDashboardScriptResultLoader implements DPResultLoader<DPDashboardScriptBulkData> {

    private static final Logger log = LogMgr.getLogger(DPDashboardScriptResultLoader.class);

	@Inject
    private DashboardScriptDB injectedDb;

    @Override
    public DPDashboardScriptBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields,
                                          Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended,
                                          SearchTimingInfo timings, Set<String> fieldIdsEditable) throws IOException, SQLException {
        DPDashboardScriptBulkData data = new DPDashboardScriptBulkData();
        // Bulk data records the requested fields, items and editable field IDs before any loading,
        // so the formatter has them even if loading fails.
        data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

        List<DashboardScript> scriptData = null;
        try {
            // Authenticate the user
            AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
            // A user object without a user ID counts as unauthenticated, just like a missing user
            // object.
            boolean isAuthenticated = userObject != null && userObject.getUserId() != null;

            if (isAuthenticated) {
                scriptData = injectedDb.loadAllByIds(itemsToLoad);
                // Requested IDs with no returned script get no map entry, and the formatter then
                // returns false for them. Scripts sharing an object ID overwrite each other, so
                // the last one wins.
                scriptData.forEach(scr -> data.values.put(scr.getObjectID(), scr));
            } else {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
                                                   "User is not authenticated or does not have required admin privileges");
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Could not load Dashboard Scripts", e);
            // Rethrows after logging, so the caller gets no partial bulk data.
            throw e;
        }
        return data;
    }

}
