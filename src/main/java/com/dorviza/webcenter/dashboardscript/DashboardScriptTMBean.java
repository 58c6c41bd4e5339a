/*
 * Stateless EJB for loading, saving, deleting and exporting dashboard scripts, and for checking
 * whether a name is taken, with DashboardScriptDB doing the storage. Each method carries a
 * @WCRAdmin annotation listing the DASHBOARDS and SEARCH rights. All methods except getScriptsXml
 * and checkNameExists run inside WebCenterRemoteException.wrap. Single-script save and delete
 * first load the stored version, then change the database, then submit a created, changed or
 * deleted event with the operator, the version comment and the affected scripts.
 */
package com.dorviza.webcenter.dashboardscript;

import com.dorviza.util.CollectionUtils;
import com.dorviza.wcrsdk.v1.SDKErrors;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dal.dashboardscript.DashboardScriptDB;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptChangedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptDeletedEvent;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.LoginContext;
import com.dorviza.webcenter.src.util.Xml;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

@Stateless(name = "DashboardScriptTM")
@Remote(DashboardScriptTM.class)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DashboardScriptTMBean implements DashboardScriptTM {
    private static final Logger log = LogMgr.getLogger(DashboardScriptTMBean.class);

    @Inject
    private DashboardScriptDB dashboardScriptDB;

    @Inject
    private EventBusBean eventbus;
    @Inject
    private AppContext ctx;
    @Inject
    private LoginContext loginContext;


    @Override
    @WCRAdmin({FlexibleAdminRight.DASHBOARDS, FlexibleAdminRight.SEARCH})
    public List<DashboardScript> loadAll() {
        return WebCenterRemoteException.wrap(() -> dashboardScriptDB.loadAll());
    }

    @Override
    @WCRAdmin({FlexibleAdminRight.DASHBOARDS, FlexibleAdminRight.SEARCH})
    public DashboardScript loadById(String id) {
        log.info(() -> "Loading dashboard script by ID: " + id);
        // A missing id becomes an SDK NOT_FOUND error naming the id, so a caller never gets null;
        // save and deleteById use this to reject ids that have no stored script.
        return WebCenterRemoteException.wrap(() -> dashboardScriptDB.loadByID(id)
                .orElseThrow(() -> SDKErrors.of(SDKError.NOT_FOUND).withDetails("Dashboard Script with id %s not found".formatted(id))));
    }

    @Override
    @WCRAdmin({FlexibleAdminRight.DASHBOARDS, FlexibleAdminRight.SEARCH})
    public List<DashboardScript> loadAllByIds(Collection<String> ids) {
        return WebCenterRemoteException.wrap(() -> {
            log.info(() -> "Loading dashboard scripts by IDs: " + ids);
            return dashboardScriptDB.loadAllByIds(ids);
        });
    }

    @Override
    @WCRAdmin({FlexibleAdminRight.DASHBOARDS, FlexibleAdminRight.SEARCH})
    public DashboardScript loadByName(String name) {
        log.info(() -> "Loading dashboard script by Name: " + name);
        // As with loadById, a missing name raises NOT_FOUND instead of returning null.
        return WebCenterRemoteException.wrap(() -> dashboardScriptDB.loadByName(name)
                .orElseThrow(() -> SDKErrors.of(SDKError.NOT_FOUND).withDetails("Dashboard Script with name %s not found".formatted(name))));
    }

    @Override
    @WCRAdmin({FlexibleAdminRight.DASHBOARDS, FlexibleAdminRight.SEARCH})
    public DashboardScript save(HistoryVersionComment versionComment, DashboardScript dashboardScript) {
        Operator operator = loginContext.getOperator();
        return WebCenterRemoteException.wrap(() -> {
            String id = dashboardScript.getObjectID();
            // An id in the generator's format marks a script that was stored before, so it is
            // updated; any other id is treated as new and inserted.
            if (IdGenerator.isIDFormat(id)) {
                // Loading first makes an unknown but well-formed id fail with NOT_FOUND before any
                // update runs, and keeps the previous version for the changed event.
                DashboardScript existingDashboardScript = loadById(id);
                dashboardScriptDB.update(dashboardScript);
                eventbus.submitEvent(new DashboardScriptChangedEvent(ctx, operator, versionComment, existingDashboardScript, dashboardScript));
            }
            else {
                dashboardScriptDB.insert(dashboardScript);
                eventbus.submitEvent(new DashboardScriptCreatedEvent(ctx, operator, versionComment, dashboardScript));
            }
            // Returns the caller's object, not a copy reloaded from the database.
            return dashboardScript;
        });
    }

    @Override
    @WCRAdmin({FlexibleAdminRight.DASHBOARDS, FlexibleAdminRight.SEARCH})
    public void deleteById(HistoryVersionComment versionComment, String id) {
        Operator operator = loginContext.getOperator();
        WebCenterRemoteException.wrapNoReturn(() -> {
            // The full script is loaded before deletion, so an unknown id fails with NOT_FOUND and
            // the deleted event can carry the whole script.
            DashboardScript existing = loadById(id);
            dashboardScriptDB.markAsDeleted(existing);
            eventbus.submitEvent(new DashboardScriptDeletedEvent(ctx, operator, versionComment, existing));
        });
    }

    @Override
    @WCRAdmin({FlexibleAdminRight.DASHBOARDS, FlexibleAdminRight.SEARCH})
    public void deleteAll(HistoryVersionComment versionComment, List<String> ids) {
        // Returns without touching the database when the id list fails
        // CollectionUtils.checkForValue. Unlike deleteById, this bulk path submits no events.
        if (!CollectionUtils.checkForValue(ids)) {
            return;
        }
        WebCenterRemoteException.wrapNoReturn(() -> dashboardScriptDB.markSelectedAsDeleted(ids));
    }

    @Override
    @WCRAdmin({FlexibleAdminRight.DASHBOARDS, FlexibleAdminRight.SEARCH})
    public String getScriptsXml(Collection<String> scriptIDs) {
        StringBuilder sb = new StringBuilder();
        // This call is not wrapped, so a database failure comes out as it was thrown. When no
        // script matches, the result is just the begin and end dashboardscripts tags.
        List<DashboardScript> scripts = dashboardScriptDB.loadAllByIds(scriptIDs);
        sb.append(Xml.getBeginTag("dashboardscripts"));
        for (DashboardScript script : scripts) {
            sb.append(script.getInXml());
        }
        sb.append(Xml.getEndTag("dashboardscripts"));

        return sb.toString();
    }

    @Override
    @WCRAdmin({FlexibleAdminRight.DASHBOARDS, FlexibleAdminRight.SEARCH})
    public boolean checkNameExists(String name, String currentObjectId) {
        // True only when a script with this name exists and belongs to some other object. For a
        // script named A stored with id X: currentObjectId X gives false because the script keeps
        // its own name, Y gives true, null gives true because a new script would clash, and an
        // unused name gives false.
        return dashboardScriptDB.loadByName(name)
                .map(existing -> currentObjectId == null || !existing.getObjectID().equals(currentObjectId))
                .orElse(false);
    }
}
