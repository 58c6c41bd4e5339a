/*
 * Resolves a history event id to its display language string while the history spreadsheet is
 * built. It loads the stored WcEvent through WcEventDB using the injected context, and when
 * loading fails it logs the error and falls back to WcEvent.getEventName(eventId).
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.root.WcEventDB;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This bean caters for getting the language string of the history event during the processing of the history excel.
 */
@Stateless(name = "HistoryExcelTM")
@LocalBean
@Remote(HistoryExcelTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class HistoryExcelTMBean implements HistoryExcelTM {
    private static final Logger logger = LogMgr.getLogger(HistoryExcelTMBean.class);

    /**
     * The injected context supplies the database access that WcEventDB.load uses for every lookup.
     */
    @Inject
    private AppContext ctx;

    @Override
    @WCRUser
    public String getHistoryEventLangString(String userIdentity, String eventId) {
        // A new empty event is filled in place by load, so the language string comes from the
        // stored row for eventId.
        WcEvent event = new WcEvent();
        WcEventDB eventDb = new WcEventDB();
        try {
            eventDb.load(ctx, eventId, event);
            return event.getDisplayLanguageString();
        } catch (SQLException e) {
            // Neither failure path rethrows. Both only log at SEVERE and then fall through to the
            // name-based fallback below.
            logger.log(Level.SEVERE, "Error while fetching the history event language string: ", e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unexpected error in getHistoryEventLangString: ", e);
        }
        // Reached only after one of the catch blocks, so callers always get a string derived from
        // the event id rather than an exception.
        return WcEvent.getEventName(eventId);

    }

}
