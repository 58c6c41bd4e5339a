package com.dorviza.webcenter.history;

import com.dorviza.webcenter.audittrail.AuditTrailResultWrapper;
import com.dorviza.webcenter.audittrail.configuration.ConfigurationHistoryRequest;
import com.dorviza.webcenter.audittrail.configuration.ConfigurationHistoryResult;
import com.dorviza.webcenter.audittrail.document.DocumentHistoryView;
import com.dorviza.webcenter.audittrail.group.GroupManagementHistoryView;
import com.dorviza.webcenter.audittrail.system.SystemHistoryView;
import com.dorviza.webcenter.src.root.view.UserManagementHistoryView;
import com.dorviza.webcenter.history.filter.GroupHistoryFilter;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.filter.ProjectHistoryFilter;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;

/**
 * All history loaders except loadConfigurationHistoryRecords take a locale and a filter, and wrap
 * their results in AuditTrailResultWrapper. Date filters include both ends: from the 1st to the
 * 3rd returns records of the 1st, 2nd and 3rd. The attribute filter only applies when
 * includeAttributeInfo is true. loadTaskHistory returns ProjectHistoryView, the same view type as
 * loadProjectHistory.
 */
public interface HistoryTM
{
    /**
     * Implicitly public static final; the value is inlined into compiled callers, so changing it
     * needs them rebuilt.
     */
    String JNDI_NAME = "HistoryTM";


    /**
     * Get system history records sorted by a given field.
     * @param filter - allow filtering for date (from inclusive, to inclusive), message and filter for items related to a given object (e.g. project, user, docversiondata, companyUid)
     */
    AuditTrailResultWrapper<SystemHistoryView> loadSystemHistoryRecordViews( String locale, HistoryFilter filter );


    /**
     * Get task type configuration history records sorted by a given field.
     * @param locale - the locale to localize the messages
     * @param filter - allow filtering for date (from inclusive, to inclusive), message and filter for items related to a given object (e.g. project, user, docversiondata, companyUid)
     */
    AuditTrailResultWrapper<SystemHistoryView> loadTaskTypeHistoryRecordViews( String locale, HistoryFilter filter );


    /**
     * Get user management history records sorted by a given field.
     * @param filter - allow filtering for date (from inclusive, to inclusive), message and filter for items related to a given object (e.g. project, user, docversiondata, companyUid)
     */
    AuditTrailResultWrapper<UserManagementHistoryView> loadUserManagementHistoryRecord( String locale, HistoryFilter filter );


    /**
     * Get group management history records sorted by a given field.
     * @param locale - the locale to localize the messages
     * @param filter - allow filtering for date (from inclusive, to inclusive), groupUid and filter for items related to a user (userUid)
     */
    AuditTrailResultWrapper<GroupManagementHistoryView> loadGroupManagementHistory( String locale, GroupHistoryFilter filter );


    /**
     * Get project history records sorted by a given field.
     * @param locale - in case the output has to be a report, we need the locale to translate some labels
     * @param filter - allow filtering for date (from inclusive, to inclusive), message and filter for items related to a given object (e.g. project, user, docversiondata, companyUid)
     * @param completeData - indicates that, in addition to the history table entries, we also need the "item descriptions", which will be created based on data collected from other tables
     */
    AuditTrailResultWrapper<ProjectHistoryView> loadProjectHistory( String locale, final ProjectHistoryFilter filter, final boolean completeData );


    /**
     * Get document history records sorted by a given field.
     * @param includeAttributeInfo - include history records related to attributes like assigning owner, series, contributors.
     * @param filter - allow filtering: date, actionMessage, user (user who performs the actions), item (the doc version affected by the action), project (only documents assigned to this project), attribute (this only works in combination with includeAttributeInfo = true. It filters for certain attributes modified. Specified as String values (assigning owner, series, contributo, deleting team members, ...)
     */
    AuditTrailResultWrapper<DocumentHistoryView> loadDocumentHistory( String locale, HistoryFilter filter, boolean includeAttributeInfo );


    /**
     * Get task history records sorted by a given field.
     * @param filter - allow filtering: date, actionMessage, user (user who performs the actions), item (the doc version affected by the action), project (only tasks assigned to this project for which the action was made), attribute (this only works in combination with includeAttributeInfo = true. It filters for certain attributes modified. Specified as String values (assigning owner, series, contributo, deleting team members, ...)
     */
    AuditTrailResultWrapper<ProjectHistoryView> loadTaskHistory( String locale, HistoryFilter filter, boolean includeAttributeInfo );

    /**
     * Takes one request object and returns its own result type, with no separate locale argument
     * as the other loaders have.
     */
    ConfigurationHistoryResult loadConfigurationHistoryRecords(ConfigurationHistoryRequest request);

}
