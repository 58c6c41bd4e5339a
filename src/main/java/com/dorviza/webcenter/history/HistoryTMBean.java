/*
 * Answers audit-trail history queries for system, task-type, user-management, group, project,
 * document, task and configuration records. Each public method first checks the caller's rights.
 * It then runs inside an EjbSetup.withContext callback, where it creates the matching history
 * MgrDB, loads the records and separately their count with the same filter, and returns both in an
 * AuditTrailResultWrapper. Project, document and task history can instead come from the injected
 * cold-storage bean when loadFromArchive is true, after the same permission checks. Apart from
 * that injected bean the class keeps no state between calls.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.audittrail.AuditTrailResultWrapper;
import com.dorviza.webcenter.audittrail.configuration.ConfigurationHistoryMgrDB;
import com.dorviza.webcenter.audittrail.configuration.ConfigurationHistoryRequest;
import com.dorviza.webcenter.audittrail.configuration.ConfigurationHistoryResult;
import com.dorviza.webcenter.audittrail.document.DocumentHistoryMgrDB;
import com.dorviza.webcenter.audittrail.document.DocumentHistoryView;
import com.dorviza.webcenter.audittrail.group.GroupManagementHistoryMgrDB;
import com.dorviza.webcenter.audittrail.group.GroupManagementHistoryView;
import com.dorviza.webcenter.audittrail.system.SystemHistoryView;
import com.dorviza.webcenter.audittrail.task.TaskHistoryMgrDB;
import com.dorviza.webcenter.audittrail.user.UserManagementHistoryMgrDB;
import com.dorviza.webcenter.src.root.view.UserManagementHistoryView;
import com.dorviza.webcenter.coldstorage.WebCenterColdStorageTMBean;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.history.filter.GroupHistoryFilter;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.filter.ProjectHistoryFilter;
import com.dorviza.webcenter.history.system.SystemHistoryMgrDB;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectHistoryMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Transactions are bean-managed, so the container starts no transaction around these calls and
 * each query runs in whatever context EjbSetup.withContext provides.
 */
@Stateless(name = "HistoryTM")
@LocalBean
@Remote(HistoryTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class HistoryTMBean implements HistoryTM {
    /**
     * Used only when a project, document or task history call passes loadFromArchive=true; it
     * receives just the filter, not the AppContext, and returns the finished wrapper itself.
     */
    @Inject
    private WebCenterColdStorageTMBean archiveTMBean;

    /**
     * The rights check runs before EjbSetup.withContext, so the query starts only after
     * validateAdministrator returns normally.
     */
    @Override
    public AuditTrailResultWrapper<SystemHistoryView> loadSystemHistoryRecordViews(String userIdentity, HistoryFilter filter) {
        validateAdministrator(userIdentity, filter);
        return EjbSetup.withContext(ctx -> loadSystemHistoryRecordViews(ctx, filter));
    }

    /**
     * When the filter carries a flexible admin right the caller is checked against that right,
     * otherwise against the general administrator check; loadProjectHistory reuses this for
     * requests without a target ID.
     */
    private void validateAdministrator(String userIdentity, HistoryFilter filter) {
        if (filter.getFlexibleAdminRight().isPresent()) {
            EjbSetup.validateAdministrator(userIdentity, filter.getFlexibleAdminRight().get());
        } else {
            EjbSetup.validateAdministrator(userIdentity);
        }
    }

    /**
     * Returns the same system history view as loadSystemHistoryRecordViews, but gates it on the
     * task-type creator check instead of an administrator check.
     */
    @Override
    @WCRUser
    public AuditTrailResultWrapper<SystemHistoryView> loadTaskTypeHistoryRecordViews(String userIdentity, HistoryFilter filter) {
        // The two-argument callback form supplies the setup helper, so the creator validation runs
        // inside the opened context before the shared loader is called.
        return EjbSetup.<AuditTrailResultWrapper<SystemHistoryView>>withContext((ctx, setup) -> {
            setup.validateTaskTypeCreator(userIdentity);
            return loadSystemHistoryRecordViews(ctx, filter);
        });
    }

    /**
     * Shared by both system history entry points. It runs two queries on one SystemHistoryMgrDB
     * with the same filter, records first and then the count, and turns an SQLException into a
     * WebCenterRemoteException with UNKNOWNSQLEXCEPTION_TAG, keeping the cause.
     */
    private AuditTrailResultWrapper<SystemHistoryView> loadSystemHistoryRecordViews(AppContext ctx, HistoryFilter filter) {
        try {
            SystemHistoryMgrDB sysHistoryMgrDB = new SystemHistoryMgrDB();
            List<SystemHistoryView> records = sysHistoryMgrDB.loadSystemHistoryRecordViews(ctx, filter);
            int totalAmount = sysHistoryMgrDB.loadSystemHistoryRecordsCount(ctx, filter);
            return new AuditTrailResultWrapper(totalAmount, records);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    @WCRAdmin(FlexibleAdminRight.USERS)
    public AuditTrailResultWrapper<UserManagementHistoryView> loadUserManagementHistoryRecord(String userIdentity, HistoryFilter filter) {
        return EjbSetup.<AuditTrailResultWrapper<UserManagementHistoryView>>withContext(ctx -> {
            final UserManagementHistoryMgrDB userHistoryMgrDB = new UserManagementHistoryMgrDB();
            List<UserManagementHistoryView> records = userHistoryMgrDB.loadUserManagementHistoryRecordViews(ctx, filter);
            int totalAmount = userHistoryMgrDB.loadUserManagementHistoryRecordsCount(ctx, filter);
            return new AuditTrailResultWrapper(totalAmount, records);
        });
    }

    @Override
    @WCRAdmin(value = {FlexibleAdminRight.ROLES, FlexibleAdminRight.GROUPS})
    public AuditTrailResultWrapper<GroupManagementHistoryView> loadGroupManagementHistory(String userIdentity,
                                                                                          GroupHistoryFilter filter) {
        return EjbSetup.<AuditTrailResultWrapper<GroupManagementHistoryView>>withContext((ctx, setupUtil) -> {
            // filter.isRole() is passed to the check, so one method serves both role and group
            // history requests, matching the two rights named on the annotation.
            setupUtil.validateUserIsAdminForGroupOrRole(userIdentity, filter.isRole());

            final GroupManagementHistoryMgrDB groupHistoryMgrDB = new GroupManagementHistoryMgrDB();
            List<GroupManagementHistoryView> records = groupHistoryMgrDB.loadGroupManagementHistoryRecords(ctx, filter);
            int totalAmount = groupHistoryMgrDB.loadGroupManagementHistoryRecordsCount(ctx, filter);
            return new AuditTrailResultWrapper(totalAmount, records);
        });
    }

    @Override
    @WCRUser
    public AuditTrailResultWrapper<ProjectHistoryView> loadProjectHistory(String userIdentity, ProjectHistoryFilter filter, boolean loadFromArchive) {
        return EjbSetup.<AuditTrailResultWrapper<ProjectHistoryView>>withContext((ctx, setupUtil) -> {
            // With a target ID the caller needs VIEW on that one project; without one only an
            // administrator may read history across projects.
            if (filter.getTargetID().isPresent()) {
                setupUtil.validateProject(userIdentity, filter.getTargetID().get(), Permission.VIEW);
            } else {
                try {
                    // A failed admin check is rethrown as an illegal-argument error saying a
                    // target ID is required, so a non-admin gets that hint instead of the rights
                    // error; the original exception is not attached.
                    validateAdministrator(userIdentity, filter);
                } catch (WebCenterRemoteException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        "The target ID must be specified when loading the Project History by a non-admin user.");
                }
            }

            // The archive path passes only the filter and runs no count query here.
            if (loadFromArchive) {
                return archiveTMBean.loadProjectHistory(filter);
            } else {
                final ProjectHistoryMgrDB projectHistoryMgrDB = new ProjectHistoryMgrDB();
                List<ProjectHistoryView> records = projectHistoryMgrDB.loadHistoryRecords(ctx, filter);
                int totalAmount = projectHistoryMgrDB.loadHistoryRecordsCount(ctx, filter);
                return new AuditTrailResultWrapper(totalAmount, records);
            }
        });
    }

    @Override
    @WCRUser
    public AuditTrailResultWrapper<DocumentHistoryView> loadDocumentHistory(String userIdentity, HistoryFilter filter, boolean loadFromArchive) {
        // The target ID is checked before any context is opened, so a filter without one fails
        // with ILLEGALARGUMENTEXCEPTION and no database access; unlike project history there is no
        // admin-wide variant.
        if (filter.getTargetID().isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                "The target ID must be specified when loading the Document History");
        }
        return EjbSetup.<AuditTrailResultWrapper<DocumentHistoryView>>withContext((ctx, setupUtil) -> {
            // The VIEW check is tied to the document named by the target ID, so it must run before
            // either the archive or the live query.
            setupUtil.validateDocCombined(userIdentity, filter.getTargetID().get(), Permission.VIEW);
            if (loadFromArchive) {
                return archiveTMBean.loadDocumentHistory(filter);
            } else {
                final DocumentHistoryMgrDB documentHistoryMgrDB = new DocumentHistoryMgrDB();
                List<DocumentHistoryView> records = documentHistoryMgrDB.loadHistoryRecords(ctx, filter);
                int totalAmount = documentHistoryMgrDB.loadHistoryRecordsCount(ctx, filter);
                return new AuditTrailResultWrapper(totalAmount, records);
            }
        });
    }

    @Override
    @WCRUser
    public AuditTrailResultWrapper<ProjectHistoryView> loadTaskHistory(String userIdentity, HistoryFilter filter, boolean loadFromArchive) {
        // As with document history, a missing target ID is rejected before any context is opened.
        if (filter.getTargetID().isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                "The target ID must be specified when loading the Task History");
        }
        return EjbSetup.<AuditTrailResultWrapper<ProjectHistoryView>>withContext((ctx, setupUtil) -> {
            // Tasks carry no permission check of their own, so the task is loaded by the target ID
            // only to learn its project ID, and VIEW is then checked on that project.
            ProjectWcTask task = new ProjectWcTask();
            new ProjectWcTaskDB().load(ctx, filter.getTargetID().get(), task);
            // isLoaded() is false when no task matched the ID; that case throws "Task could not be
            // found" instead of running either history query.
            if (task.isLoaded()) {
                setupUtil.validateProject(userIdentity, task.getProjectID(), Permission.VIEW);
                if (loadFromArchive) {
                    return archiveTMBean.loadTaskHistory(filter);
                } else {
                    final TaskHistoryMgrDB taskHistoryMgrDB = new TaskHistoryMgrDB();
                    List<ProjectHistoryView> records = taskHistoryMgrDB.loadHistoryRecords(ctx, filter);
                    int totalAmount = taskHistoryMgrDB.loadHistoryRecordsCount(ctx, filter);
                    return new AuditTrailResultWrapper(totalAmount, records);
                }
            } else {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    "Task could not be found");
            }
        });
    }

    private AuditTrailResultWrapper<SystemHistoryView> loadHistory(HistoryFilter filter, Stream<EntityReference> references) {
        final Map<Integer, List<String>> entityMap = new HashMap<>();
        references.forEach(ref -> {
            final EntityTypeHandler<?> handler = EntityTypes.getHandler(ref.getType());
            handler.getEventTypes().forEach(eventType -> entityMap.computeIfAbsent(eventType, k -> new ArrayList<>())
                .add(ref.getId()));
        });
        final HistoryFilter refinedFilter = HistoryFilter.limitEventTypes(filter, entityMap.keySet());
        if (refinedFilter.getEventTypes().isEmpty()) {
            return new AuditTrailResultWrapper<>(0, Collections.emptyList());
        }
        return EjbSetup.<AuditTrailResultWrapper<SystemHistoryView>>withContext(ctx -> {
            final SystemHistoryMgrDB sysHistoryMgrDB = new SystemHistoryMgrDB() {
                @Override
                protected void addWhereClause(SqlSelectFormatter formatter, HistoryFilter filter) {
                    HistoryUtil.setupGenericWhereFields(formatter, filter, "System_History", "last_modified");
                    if (filter.getEventIDs().isPresent()) {
                        formatter.addJoin("wc_Events", "wc_Events", "System_History.Event_id", "wc_Events.ID", (short) 0);
                    }
                    formatter.addGroupingWhereField((short) 1, 1);
                    for (Map.Entry<Integer, List<String>> typeEntry : entityMap.entrySet()) {
                        formatter.addIntWhereField(typeEntry.getKey(), "wc_Events.Event_Type", (short) 1, (short) -1, 1, (short) 1);
                        formatter.addIdSetWhereField(typeEntry.getValue(), "System_History.Object_ID", 2, (short) 2);
                    }
                    formatter.addGroupingWhereField((short) 2, 1);
                }
            };
            List<SystemHistoryView> records = sysHistoryMgrDB.loadSystemHistoryRecordViews(ctx, refinedFilter);
            int totalAmount = sysHistoryMgrDB.loadSystemHistoryRecordsCount(ctx, refinedFilter);
            return new AuditTrailResultWrapper(totalAmount, records);
        });
    }

    /**
     * Takes no userIdentity, and the ConfigurationHistoryMgrDB returns the
     * ConfigurationHistoryResult itself, so no records-plus-count wrapper is built here.
     */
    @WCRAdmin
    @Override
    public ConfigurationHistoryResult loadConfigurationHistoryRecords(ConfigurationHistoryRequest request) {
        return EjbSetup.withContext(ctx -> {
            ConfigurationHistoryMgrDB db = new ConfigurationHistoryMgrDB();
            return db.loadConfigurationHistoryRecords(ctx, request);
        });
    }
}
