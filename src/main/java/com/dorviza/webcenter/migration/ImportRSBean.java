/*
 * Imports restricted sets from a self-contained project into the target system and builds an XML
 * report of what happened to each one. getImportItems takes the project's restricted sets, and
 * importItemsImpl matches each one by name against the sets already stored. When a match is found,
 * its values are replaced only if its attribute type ID agrees. When there is no match, a new set
 * is inserted under a freshly generated ID. Each update or insert publishes an event on the event
 * bus, and each set adds one restricted_set element, holding its name and a status, inside a
 * single restricted_set_migrated root.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetCreatedByImportEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportRSBean extends GenericImportBean<ImportRSet> {

    private static final Logger _logger = LogMgr.getLogger(ImportRSBean.class);

    /**
     * Tag and field names for the XML report returned by importItemsImpl.
     */
    private static final String  RSET_MIGRATED       = "restricted_set_migrated";
    private static final String  RSET                = "restricted_set";
    private static final String  RSETSTATUS          = "status";
    private static final String  RSETNAME            = "name";
    /**
     * The three values written into the status field: created for an insert, modified for an
     * update, and error for a name match whose attribute type differs.
     */
    private static final String  RSETSTATUSCREATED   = "created";
    private static final String  RSETSTATUSMOD       = "modified";
    private static final String  RSETSTATUSERROR     = "error";

    @EJB private  EventBusBean eventbus;

    @Override
    protected List<ImportRSet> getImportItems(ImportSelfContainedProject selfContainedProject) {
        return selfContainedProject.getRestrictedSets();
    }

    @Override
    protected String importItemsImpl(AppContext ctx, Operator operator, final MigrationChangeComment comment,
                                     List<ImportRSet> items, ImportSelfContainedProject selfContainedProject)
            throws SQLException, NameConflictException, Exception {
        // The report for every item is collected in this one builder. No sub-transaction wraps an
        // item here, so an exception from any database call leaves the loop and reaches the caller
        // without a report being returned.
        StringBuilder result = new StringBuilder();
        RestrictedSetDB restrictedSetDB = new RestrictedSetDB();

        _logger.log(Level.INFO,"Importing restricted Sets");

        result.append(Xml.getBeginTag(RSET_MIGRATED));
        for (ImportRSet importRSet: items) {
            result.append(Xml.getBeginTag(RSET));
            result.append(Xml.getFieldXml(RSETNAME, importRSet.getRSet().getName()));
            _logger.log(Level.INFO,"Importing restricted Set " + importRSet.getRSet().getName());

            RestrictedSet restrictedSet = new RestrictedSet();
            // The name is the only key used for matching; when a set with that name exists, the
            // finder fills restrictedSet and returns true.
            if (restrictedSetDB.findRestrictedSetByName(ctx, importRSet.getRSet().getName(), restrictedSet)) {
                RestrictedSet beforeChanges = new RestrictedSet();
                // The values are loaded before the snapshot so that beforeChanges holds the stored
                // pre-import state for the change event; taking the copy after
                // setValuesFromStrings would make the before and after objects identical.
                restrictedSetDB.loadWithValues(ctx, restrictedSet.getObjectID(), restrictedSet);
                beforeChanges.copy(restrictedSet);
                // if name exists, update the values
                restrictedSet.setValuesFromStrings(
                        importRSet
                                .getRSet()
                                .getValuesList()
                                .stream()
                                .map(val -> val.getValueAsString())
                                .collect(Collectors.toList())
                                .toArray(new String[0]));
                // Attribute type IDs are compared case-insensitively, so a stored NUMBER and an
                // imported number count as matching and the set is updated. On a mismatch the new
                // values set on the in-memory object above are never written.
                if (restrictedSet.getAttributeTypeID().equalsIgnoreCase(importRSet.getRSet().getAttributeTypeID())) {
                    restrictedSetDB.update(ctx, restrictedSet);
                    // The event carries the snapshot as the before state and the updated object as
                    // the after state.
                    eventbus.submitEvent(new RestrictedSetChangedByImportEvent(ctx, operator, comment, beforeChanges, restrictedSet));
                    result.append(Xml.getFieldXml(RSETSTATUS, RSETSTATUSMOD));
                } else {
                    _logger.log(Level.SEVERE,"Error when importing restricted set " + importRSet.getRSet().getName());
                    _logger.log(Level.SEVERE,"Details: there exists already a restricted set with this name in the system and the attribute unit type is not the same.");
                    // A type mismatch is reported in the XML only and does not throw, so the
                    // remaining sets are still imported.
                    result.append(Xml.getFieldXml(RSETSTATUS, RSETSTATUSERROR));
                    result.append(Xml.getBeginTag("error"));
                    result.append("restricted set unit type do not match");
                    result.append(Xml.getEndTag("error"));
                }
            } else {
                // Create new restricted set
                restrictedSetDB.insert(ctx, ctx.getIdGenerator().getNextRestrictedSetID(ctx.getSiteID()), importRSet.getRSet());
                // The creation event receives the imported object itself, not a reloaded copy.
                eventbus.submitEvent(new RestrictedSetCreatedByImportEvent(ctx, operator, comment, importRSet.getRSet()));
                result.append(Xml.getFieldXml(RSETSTATUS, RSETSTATUSCREATED));
            }
            // Each set's element is closed whatever branch was taken, so the report stays
            // well-formed for every outcome.
            result.append(Xml.getEndTag(RSET));
        }
        result.append(Xml.getEndTag(RSET_MIGRATED));

        return result.toString();
    }

    @Override
    protected Logger getLogger() {
        return _logger;
    }
}
