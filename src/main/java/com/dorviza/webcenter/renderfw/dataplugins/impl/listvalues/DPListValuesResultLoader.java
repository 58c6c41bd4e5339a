/*
 * Turns each requested item, itself a JSON object string, into a Properties map of column names to
 * values, stored under that same string. Parsing happens here, so the formatter only does lookups.
 * Items that fail are logged and left out of the map.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.listvalues;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

@LocalBean
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class DPListValuesResultLoader implements DPResultLoader<DPListValuesBulkData> {

    final private static Logger log = LogMgr.getLogger(DPListValuesResultLoader.class);

    @Override
    public DPListValuesBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields, Collection<String> itemsToLoad,
                                     RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable) throws IOException, SQLException {
        DPListValuesBulkData data = new DPListValuesBulkData();
        data.initRequiredData(fields, new ArrayList<>(), fieldIdsEditable); //items are not passed here; they are parsed into property objects below

        for (String item : itemsToLoad) {
            try {
                // A string that is not a JSON object throws here and is caught below; a JSON null
                // value also makes Properties reject the entry with a NullPointerException, so
                // that item is skipped.
                JSONObject values = new JSONObject(item);
                Properties prop = new Properties();
                // toMap turns nested objects and arrays into Maps and Lists, so values are not
                // always strings, which is why the formatter stringifies them.
                prop.putAll(values.toMap());

                data.items.put(item, prop);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Could not correctly read item id: " + item);
            }
        }

        return data;
    }
}
