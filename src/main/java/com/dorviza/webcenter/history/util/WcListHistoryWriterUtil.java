/*
 * Turns list and column-mapping references into readable text for list history entries.
 * getListName returns the name of the loaded list. If the ID is not in ID format, nothing loads,
 * or a SQL error occurs (which is logged, not thrown), it returns the given ID unchanged. The
 * column text relies on the AttributeHistoryWriterUtil supplied by the caller for attribute names.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.list.cascadingconfig.ColumnToAttributeLink;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A util class for getting pieces of information needed down to WcList History
 *
 */
public class WcListHistoryWriterUtil {

    static final Logger log = LogMgr.getLogger(WcListHistoryWriterUtil.class);

    /**
     * Created on the first get() call and reused after that; the check-then-assign is not
     * synchronized.
     */
    private static WcListHistoryWriterUtil SINGLETON = null;
    public static WcListHistoryWriterUtil get()
    {
        if (SINGLETON == null)
            SINGLETON = new WcListHistoryWriterUtil();
        return SINGLETON;
    }



    protected WcListHistoryWriterUtil()
    { // prevent instantiation
    }

    public void appendColumnMappingInfo(AppContext ctx, HistoryStringBuilder hsb, ColumnToAttributeLink mapping, AttributeHistoryWriterUtil attributeUtil) {
        // A mapping of column Size to an attribute named Width produces: Column 'Size' is using
        // 'Width' Attribute.
        hsb.append("Column \'").append(mapping.getColumnName()).append("\' is using \'").append(attributeUtil.getAttributeName(ctx, mapping.getAttributeID())).append("\' Attribute");
    }

    public String getListName(AppContext ctx, String listID) {
        // The raw ID is the default result, kept whenever the name cannot be resolved.
        String listName = listID;
        if(IdGenerator.isIDFormat(listID))
        {
            try
            {
                WcList list = new WcList();
                new WcListDB().load(ctx, listID, list);
                if(list.isLoaded())
                    listName = list.getName();
            }
            catch (SQLException e)
            {
                // Only the ID is logged, not the exception, and listName stays equal to the ID.
                log.log(Level.SEVERE, "Failed to load the WcList with ID " + listID);
            }
        }
        return listName;
    }
}
