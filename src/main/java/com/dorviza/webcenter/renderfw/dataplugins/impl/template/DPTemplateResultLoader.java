/*
 * Loads templates for a collection of item ids in one batched pass and returns them in a
 * DPTemplateBulkData. Each id queues a TemplateDB load on a single shared FetchHandler. The
 * callback for each load stores non-null templates under that id. loadAllAndGet is then run once
 * for the whole batch. Exceptions from that call are logged and not rethrown, so the caller
 * receives whatever was loaded.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.template;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.TemplateDB;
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

/***********************************************************************************************************************
 * Result loader for templates.
 **********************************************************************************************************************/
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DPTemplateResultLoader implements DPResultLoader<DPTemplateBulkData> {
    private static final Logger log = LogMgr.getLogger(DPTemplateResultLoader.class);

    @Override
    public DPTemplateBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields, Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended,
                                   SearchTimingInfo timings, Set<String> fieldIdsEditable) throws IOException, SQLException {
        DPTemplateBulkData data = new DPTemplateBulkData();

        // Passes the requested fields, the item ids and the editable field ids into the inherited
        // part of the container.
        data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);
        FetchHandler fh = new FetchHandler();
        // Each per-item load reports its errors into this result through errorsBubbleTo, and this
        // result is what loadAllAndGet receives below.
        FetchResult<Void> fetchResult = FetchResult.nop();
        TemplateDB db = new TemplateDB();
        // With an empty itemsToLoad nothing is queued, and the method returns a container with an
        // empty values map.
        for (String id : itemsToLoad) {
            db.load(fh, ctx, id).errorsBubbleTo(fetchResult)
                    .consume(template -> {
                        // A null template is left out of the map, so the formatter emits only the
                        // fixedinfo cell for that id.
                        if (template == null)
                            return;
                        data.values.put(id, (Template) template);
                    });
        }
        try {
            // Any exception here is logged at SEVERE and swallowed, which can leave the values map
            // partly or wholly empty.
            fh.loadAllAndGet(fetchResult);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Could not load templates", e);
        }

        return data;
    }
}
