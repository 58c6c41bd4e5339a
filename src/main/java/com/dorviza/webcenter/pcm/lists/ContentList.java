/*
 * Base for named database lists that are cached in memory and fetched again only when the stored
 * list changes. Subclasses name the list and turn listData into their own lookup structures in
 * processAfterLoad, which load calls after each fetch.
 */
package com.dorviza.webcenter.pcm.lists;

import com.dorviza.webcenter.list.data.ListSelection;
import com.dorviza.webcenter.list.data.db.ListLookup;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.util.Date;

public abstract class ContentList {

    protected ListSelection listData;
    /**
     * Static, so every subclass shares this one monitor for creating its singleton.
     */
    protected static Object lock = new Object();
    private Date _lastTimeChecked = null;

    public abstract String getName();

    protected abstract void processAfterLoad();

    /**
     * With the timestamp cleared, the next load fetches the rows again.
     */
    public void clearCache() {
        listData = null;
        _lastTimeChecked = null;
    }

    protected synchronized void load() {

        EjbSetup.withContextNoReturn(ctx -> {
            WcListMgrDB wcListMgrDB = new WcListMgrDB();
            WcList wcList = wcListMgrDB.loadListByName(ctx, this.getName());
            if (wcList == null) {
                // No list found: clear the data but leave _lastTimeChecked unset,
                // so the list is loaded as soon as it exists
                listData = null;
                processAfterLoad();
                return;
            }
            // Rows are fetched again only when the list was never read or its modification time is
            // later than the last check; otherwise the cached data stays.
            if (!reloadList(wcList)) {
                return;
            }
            listData = wcListMgrDB.selectData(ctx, new ListLookup(wcList));
            _lastTimeChecked = new Date();
            processAfterLoad();
        });
    }

    private boolean reloadList(WcList wcList) {
        return _lastTimeChecked == null || wcList.getModTimeStamp().after(_lastTimeChecked);
    }


}
