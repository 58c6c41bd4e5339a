/*
 * Fetches the Menu for each requested id in one batch and collects them by id for the formatter.
 * Each id's load is registered with a shared FetchHandler, routes its errors into one FetchResult,
 * and has a consumer that stores non-null menus. loadAllAndGet then runs once with that result. A
 * failure there is logged, and the data is returned with whatever menus were stored, so an absent
 * menu makes the formatter return false.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.menu;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuDB;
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
public class DPMenuResultLoader implements DPResultLoader<DPMenuBulkData> {

    final private static Logger log = LogMgr.getLogger(DPMenuResultLoader.class);

    @Override
    public DPMenuBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields, Collection<String> itemsToLoad,
                               RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable) throws IOException, SQLException {
        DPMenuBulkData data = new DPMenuBulkData();
        data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

        final FetchHandler handler = new FetchHandler();
        // Starts as a no-op result that acts as the sink every load's errors bubble to.
        FetchResult<Void> result = FetchResult.nop();

        MenuDB db = new MenuDB();

        for(String id : itemsToLoad) {
            db.load(handler, ctx, id).errorsBubbleTo(result).consume((menu) -> {
                // A null menu leaves no entry, which the formatter treats like a missing menu.
                if(menu == null) {
                    return;
                }
                data.values.put(id, menu);
            });
        }

        try {
            handler.loadAllAndGet(result);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Could not load Menus", e);
        }

        return data;
    }
}
