/*
 * Imports the dashboards of a self-contained migration project one at a time, each in its own sub
 * transaction on the context's connection. For each item it prevalidates, sanitizes the HTML
 * blocks in its configuration JSON, then either inserts a new dashboard under a fresh ID or
 * updates an existing global dashboard of the same name. It then warns about saved searches the
 * configuration names that are not found among the global ones, commits and publishes a created or
 * changed event. The result is one XML string with a created or modified field and a
 * dashboard_migrated element for each item, holding warnings, errors or the dashboard's XML.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardConfigurationFactory;
import com.dorviza.webcenter.dashboard.DashboardDB;
import com.dorviza.webcenter.dashboard.DashboardHTMLSanitizer;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.migration.ImportDashboardFeedback;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchListDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean-managed transactions mean the container opens no transaction here, so each write is
 * committed or rolled back explicitly through SubTransaction.
 */
@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportDashboardsBean extends GenericImportBean<ImportDashboard> {

    /**
     * Receives one event for each dashboard whose sub transaction was committed.
     */
    @EJB
    private EventBusBean eventbus;

    private final static java.util.logging.Logger _logger = LogMgr.getLogger(ImportDashboardsBean.class);
    /**
     * Tag of the element that wraps each dashboard's result, whether success, warning or error.
     */
    private static final String DASHBOARD_MIGRATED = "dashboard_migrated";

    @Override
    protected Logger getLogger() {
        return _logger;
    }

    @Override
    protected List<ImportDashboard> getImportItems(ImportSelfContainedProject selfContainedProject) {
        return selfContainedProject.getDashboards();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String importItemsImpl(AppContext ctx, Operator operator, MigrationChangeComment comment, List<ImportDashboard> items, ImportSelfContainedProject selfContainedProject) throws SQLException, NameConflictException, Exception {

        // Gathers the output for every processed dashboard and is returned at the end, or put
        // before the prevalidation errors.
        final StringBuilder sb = new StringBuilder();
        // The three database helpers are created once per call and reused for every dashboard in
        // the loop.
        DashboardMgrDB dashboardMgrDB = new DashboardMgrDB();
        final DashboardDB dashboardDB = new DashboardDB();
        final SavedSearchListDB savedSearchListDB = new SavedSearchListDB();

        for (final ImportDashboard importDashboard : items) {
            /* Prevalidate data about to be imported so if any error occur
             * we can report them in a safe way.
             */
            ImportDashboardFeedback feedback = ImportDashboardFeedback.prepareForImport(ctx, importDashboard);
            if (feedback.hasErrors()) {
                // The first dashboard that fails prevalidation ends the whole import, and its
                // errors are returned after the output gathered for earlier dashboards, whose
                // subtransactions were already committed.
                return sb.toString() + feedback.getErrors();
            } else {
                // A null or empty configuration skips sanitization and is stored unchanged.
                final String rawConfig = importDashboard.getConfiguration();
                if (rawConfig != null && !rawConfig.isEmpty()) {
                    try {
                        final JSONObject configJson = new JSONObject(rawConfig);
                        DashboardHTMLSanitizer.sanitizeHTMLBlocks(configJson, false, true);
                        importDashboard.setConfiguration(configJson.toString());
                    } catch (JSONException e) {
                        _logger.log(Level.WARNING, "Skipping sanitization for dashboard '" + importDashboard.getName() + "': invalid configuration JSON", e);
                    }
                }
                SubTransaction t = null;
                try {
                    // The sub transaction is opened before the name lookup so the lookup and the
                    // insert or update run on the same connection state.
                    t = SubTransaction.getSubTransaction(ctx.getConnection());
                    DashboardEvent importEvent;
                    // Now find an existing dashboard with the same name
                    Dashboard dashboard = dashboardMgrDB.loadDashboardByName(ctx, importDashboard.getName(), true);
                    if (dashboard == null) {
                        // Did not find the dashboard, create a new one
                        dashboard = new Dashboard();
                        dashboard.setName(importDashboard.getName());
                        dashboard.setConfiguration(importDashboard.getConfiguration());
                        dashboard.setContext(importDashboard.getContext());
                        // A new dashboard gets its ID from the site's ID generator before the
                        // insert.
                        dashboardDB.insert(ctx, ctx.getIdGenerator().getNextDashboardID(ctx.getSiteID()), dashboard);

                        sb.append(Xml.getFieldXml("dashboard", "created"));
                        importEvent = new DashboardCreatedByImportEvent(ctx, operator, dashboard, comment);
                    } else {
                        // Found the dashboard, update it
                        if (dashboard.getType() != Dashboard.Type.GLOBAL) {
                            sb.append(Xml.getBeginTag(DASHBOARD_MIGRATED));
                            sb.append(generateImportErrorMessage("It is only allowed to import Global dashboards"));
                            sb.append(Xml.getEndTag(DASHBOARD_MIGRATED));
                            // This uses continue, so later dashboards are still processed.
                            // t.commit() is not reached here, but the finally block still closes
                            // t.
                            continue;
                        }
                        // Snapshot of the stored values before they are overwritten, passed as the
                        // old state in the change event.
                        final Dashboard oldDashboard = new Dashboard();
                        oldDashboard.copy(dashboard);
                        dashboard.setConfiguration(importDashboard.getConfiguration());
                        dashboard.setContext(importDashboard.getContext());
                        dashboardDB.update(ctx, dashboard);
                        sb.append(Xml.getFieldXml("dashboard", "modified"));
                        // When the import item marks a placeholder as created, a created event is
                        // sent even though the row was updated.
                        if (importDashboard.isPlaceholderCreated()) {
                            importEvent = new DashboardCreatedByImportEvent(ctx, operator, dashboard, comment);
                        } else {
                            importEvent = new DashboardChangedByImportEvent(ctx, operator, comment, oldDashboard, dashboard);
                        }
                    }
                    // The created or modified field sits before this element, not inside it.
                    sb.append(Xml.getBeginTag(DASHBOARD_MIGRATED));
                    sb.append(feedback.getWarnings());
                    // A set, so a saved search referenced by several parameters is checked and
                    // warned about once; parameters without a name are ignored.
                    final Set<String> dependingSavedSearchNames = new HashSet<>();
                    final DashboardConfiguration dashboardConfiguration = DashboardConfigurationFactory.parseDashboardWithoutMigration(new JSONObject(dashboard.getConfiguration()));
                    for (JSONObject savedSearchJSON : dashboardConfiguration.getAllParametersOfTypeJSON("savedSearch")) {
                        if (savedSearchJSON.has("name"))
                            dependingSavedSearchNames.add(savedSearchJSON.getString("name"));
                    }
                    boolean importOK = false;
                    if (CollectionUtils.checkForValue(dependingSavedSearchNames)) {
                        Vector<SavedSearch> savedSearches = new Vector<>();
                        // Only global saved searches are loaded; every name found is removed from
                        // the set, so what remains are the missing ones.
                        savedSearchListDB.loadGlobalsListByNames(ctx,savedSearches,new Vector<>(dependingSavedSearchNames));
                        for (SavedSearch savedSearch : savedSearches) {
                            dependingSavedSearchNames.remove(savedSearch.getName());
                        }
                        // For example, references to A and B with only A found give one warning
                        // for B and leave importOK false.
                        if (CollectionUtils.checkForValue(dependingSavedSearchNames)) {
                            for (String savedSearchName : dependingSavedSearchNames) {
                                sb.append(generateImportWarningMessage("Saved Search with name " + savedSearchName + " could not be found."));
                            }
                        } else
                            importOK = true;
                    } else importOK = true;

                    // The dashboard's XML is written only when every referenced saved search was
                    // found, yet the dashboard is committed either way.
                    if (importOK)
                        sb.append(dashboard.toXML());

                    sb.append(Xml.getEndTag(DASHBOARD_MIGRATED));
                    // The commit follows all writes, so any exception thrown above skips it, rolls the
                    // dashboard back and is turned into an error entry. The loop then goes on to the
                    // next dashboard.
                    t.commit();
                    // The event is submitted only after the commit, so no event is sent for a
                    // dashboard that was rolled back.
                    eventbus.submitEvent(importEvent);
                } catch (SQLException e) {
                    // The loop continues after this, so one failing dashboard does not stop the
                    // others.
                    _logger.log(Level.SEVERE, "Import of Dashboards failed", e);
                    sb.append(Xml.getBeginTag(DASHBOARD_MIGRATED));
                    // The exception message is XML-encoded because it is embedded in the XML
                    // result.
                    sb.append(generateImportErrorMessage("SQL Exception thrown. Import of Dashboard Failed. Details: "+XMLUtils.encodeXml(e.getMessage())));
                    sb.append(Xml.getEndTag(DASHBOARD_MIGRATED));
                    rollback(t);
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, "Import of Dashboards failed", e);
                    sb.append(Xml.getBeginTag(DASHBOARD_MIGRATED));
                    sb.append(generateImportErrorMessage("Unknown Exception thrown. Import of Dashboard Failed. Details: "+XMLUtils.encodeXml(e.getMessage())));
                    sb.append(Xml.getEndTag(DASHBOARD_MIGRATED));
                    rollback(t);
                } finally {
                    // Runs on success, on failure and on the continue for non-global dashboards; t
                    // is null only if opening the sub transaction failed.
                    if (t != null) {
                        try {
                            t.close();
                        } catch (SQLException e) {
                            // A close failure is only logged, so the result already built for this
                            // dashboard is kept.
                            _logger.log(Level.SEVERE, "MigrationTMBean::saveDashboardsToDatabase failed to close subtransaction", e);
                        }
                    }
                }
            }
        }
        // Reached only when no dashboard failed prevalidation; otherwise the method returned
        // early.
        return sb.toString();
    }

    /**
     * Undoes the writes of a dashboard that failed; t is null when its sub transaction could not
     * be opened.
     */
    private void rollback(SubTransaction t) {
        if (t != null) {
            // A failed rollback is logged and not rethrown, so the caller's loop can go on to the
            // next dashboard.
            try {
                t.rollback();
            } catch (SQLException e) {
                _logger.log(Level.SEVERE, "MigrationTMBean::saveDashboardsToDatabase failed to roll back subtransaction", e);
            }
        }
    }
}
