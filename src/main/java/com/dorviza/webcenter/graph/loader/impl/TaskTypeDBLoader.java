/*
 * Loads task types by name or by ID, along with their specifications, checklist items and
 * statuses, each keyed by the task type's ID. It works on its own, with an injected context and
 * optional filter, and uses two DB helpers: WcTaskTypeDB for the type, its specifications and its
 * checklist, and WcTaskTypeStatusMgrDB for statuses. Every method turns a SQLException into a
 * WebCenterRemoteException tagged UNKNOWNSQLEXCEPTION_TAG, while any other exception passes
 * through unchanged.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.graph.loader.ITaskTypeLoader;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class TaskTypeDBLoader implements ITaskTypeLoader {

    @Inject
    private AppContext ctx;

    /**
     * Guice leaves this field null when no binding exists, and it is passed straight to
     * BaseObjectPredicates.filter by both lookups.
     */
    @Inject(optional = true)
    private Predicate<BaseObject> filter;

    private final WcTaskTypeDB db;
    /**
     * Statuses are read only through this helper and never through db.
     */
    private final WcTaskTypeStatusMgrDB taskTypeStatusDB;

    public TaskTypeDBLoader() {
        db = new WcTaskTypeDB();
        taskTypeStatusDB = new WcTaskTypeStatusMgrDB();
    }

    public Optional<WcTaskType> loadByKey(String key) {
        try {
            // findByName returns the task type itself, unlike the ID path, which fills an object
            // it creates.
            WcTaskType result = db.findByName(ctx, key);
            return BaseObjectPredicates.filter(result, filter);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * A new WcTaskType is filled in place and then filtered, just as the name lookup's result is.
     */
    public Optional<WcTaskType> loadByID(String objectID) {
        try {
            WcTaskType result = new WcTaskType();
            db.load(ctx, objectID, result);
            return BaseObjectPredicates.filter(result, filter);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    public List<WcTaskTypeSpecification> loadSpecifications(String taskTypeID) {
        try {
            // The list the DB helper returns is handed back directly, without being copied.
            return db.loadSpecifications(ctx, taskTypeID);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    public List<WcTaskTypeChecklistItem> loadChecklistItems(String taskTypeID) {
        try {
            // The fresh list is filled by loadChecklist, and if a SQLException is thrown, no
            // partly filled list reaches the caller.
            List<WcTaskTypeChecklistItem> result = new ArrayList<>();
            db.loadChecklist(ctx, taskTypeID, result);
            return result;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    public List<WcTaskTypeStatus> loadStatuses(String taskTypeID) {
        try {
            // Statuses use the same fill-in-place pattern as checklist items but go through
            // taskTypeStatusDB instead of db.
            List<WcTaskTypeStatus> result = new ArrayList<>();
            taskTypeStatusDB.loadTaskTypeStatusList(ctx, taskTypeID, result);
            return result;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
