/*
 * Builds company bulk data for a batch of item ids. Each company load goes through one shared
 * FetchHandler, and its consume callback stores non-null companies. Locations are read directly
 * for each id into a fresh list. loadAllAndGet runs once after the loop; a failure there is logged
 * and the data is still returned.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.companies;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DPCompanyResultLoader implements DPResultLoader<DPCompanyBulkData> {

    private static final Logger log = LogMgr.getLogger(DPCompanyResultLoader.class);

    @Override
    public DPCompanyBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser,
                                      List<SearchField> fields, Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable)
            throws IOException, SQLException
    {
        DPCompanyBulkData data = new DPCompanyBulkData();
        data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

        FetchHandler fh = new FetchHandler();
        // Starts as a no-op result. Every load routes its errors here through errorsBubbleTo, and
        // the result is then passed to loadAllAndGet.
        FetchResult<Void> fetchResult = FetchResult.nop();

        CompanyDB db = new CompanyDB();
        for(String id: itemsToLoad)
        {
            db.load(fh, ctx, id)
                    .errorsBubbleTo(fetchResult)
                    .consume(company -> {
                        // A null company is not stored, so for this id the formatter later fills
                        // only the fixedinfo cell.
                        if(company == null)
                            return;
                        data.companies.put(id,company);
                    });
            // A list is stored for every id even when no locations are found. The formatter then
            // sees an empty list rather than null.
            List<Location> locations = new ArrayList<>();
            db.loadLocations(ctx,id,locations);
            data.locations.put(id,locations);
        }
        try {
            // Only this call is guarded; an exception from loadLocations inside the loop leaves
            // the method as IOException or SQLException.
            fh.loadAllAndGet(fetchResult);
        } catch (Exception e) {
            // The exception is logged instead of thrown, so callers get the data as it was filled
            // up to that point.
            log.log(Level.SEVERE, "Could not load companies" , e);
        }

        return data;
    }
}
