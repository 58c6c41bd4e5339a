/*
 * Builds SQL for two history tables, project history and system history, runs it, and merges the
 * rows into one ConfigurationHistoryResult holding at most one page of records.
 * loadConfigurationHistoryRecords drives the flow. For each table it builds a paged query, maps
 * each row through a loader, and can run a count query. It then merges, trims and sets cursors in
 * filterRecords and sanitizes details in cleanRecords. Every query builder clears and refills the
 * one SqlSelectFormatter taken from the context, so a query string must be taken before the next
 * builder runs. Paging is keyset based: the last record id of each source, carried in the request
 * and returned in the result stats, bounds the next page.
 */
package com.dorviza.webcenter.audittrail.configuration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.enums.Events;
import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.IdReference;
import com.dorviza.webcenter.history.filter.SortOrderOption;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * DB layer responsible for retrieving configuration history records.
 */
public class ConfigurationHistoryMgrDB extends BaseMgr {

    /**
     * Returns an empty result when the request has no references. Each source is skipped when its
     * builder returns null, so a result can hold project rows, system rows, both or neither. The
     * time stored in each source's stats covers both its page query and its count query.
     */
    public ConfigurationHistoryResult loadConfigurationHistoryRecords(AppContext ctx, ConfigurationHistoryRequest request)
            throws SQLException {
        ConfigurationHistoryResult result = new ConfigurationHistoryResult();
        if (request.getReferences().isEmpty()) return result;
        String projectHistory = createProjectHistoryQuery(ctx.getSqlSelectFormatter(), request);
        if (null != projectHistory) {
            long start = System.currentTimeMillis();
            // The statement and result set are closed before the count query, which uses the same
            // connection.
            try (Statement statement = ctx.getConnection().createStatement()) {
                try (ResultSet resultSet = statement.executeQuery(projectHistory)) {
                    while (resultSet.next()) {
                        loadProjectHistoryRecords(resultSet, result);
                    }
                }
            }
            // Runs after the row loop because the count step reads how many rows this page loaded.
            runProjectHistoryCount(ctx, request, result);
            result.getProjectHistoryStats().setTime(System.currentTimeMillis() - start);
        }
        String systemHistoryQuery = createSystemHistoryQuery(ctx.getSqlSelectFormatter(), request);
        if (null != systemHistoryQuery) {
            long start = System.currentTimeMillis();
            try (Statement statement = ctx.getConnection().createStatement()) {
                try (ResultSet resultSet = statement.executeQuery(systemHistoryQuery)) {
                    while (resultSet.next()) {
                        loadSystemHistoryRecords(resultSet, result);
                    }
                }
            }
            runSystemHistoryCount(ctx, request, result);
            result.getSystemHistoryStats().setTime(System.currentTimeMillis() - start);
        }
        // Runs only once both sources are loaded, because it needs all their rows to merge them
        // into one page.
        filterRecords(request, result);
        // Runs after filtering, so only records kept on the page are sanitized.
        cleanRecords(result);
        return result;
    }

    /**
     * Computes the system total only on the first page and only when counts are requested. When
     * the page came back short, the loaded count already is the total. For example, with a page
     * size of 50 and 12 rows loaded, the total is 12 and no extra query runs. If no count query
     * can be built, or it returns no row, the total is left unset.
     */
    private void runSystemHistoryCount(AppContext ctx, ConfigurationHistoryRequest request,
            ConfigurationHistoryResult result) throws SQLException {
        if (request.getPageIndex() != 0 || !request.isCalculateCounts()) return;
        int currentCount = result.getSystemHistoryStats().getCount();
        if (currentCount < request.getPageSize()) {
            result.getSystemHistoryStats().setTotalCount(currentCount);
            return;
        }
        String query = createSystemHistoryCountQuery(ctx.getSqlSelectFormatter(), request);
        if (null == query) return;
        try (Statement statement = ctx.getConnection().createStatement()) {
            try (ResultSet rs = statement.executeQuery(query)) {
                if (rs.next()) {
                    int count = JdbcUtility.getInt(rs, 1);
                    result.getSystemHistoryStats().setTotalCount(count);
                }
            }
        }
    }

    /**
     * Does the same for project history. With a page size of 50 and exactly 50 rows loaded, more
     * rows may exist, so the count query runs.
     */
    private void runProjectHistoryCount(AppContext ctx, ConfigurationHistoryRequest request,
            ConfigurationHistoryResult result) throws SQLException {
        if (request.getPageIndex() != 0 || !request.isCalculateCounts()) return;
        int currentCount = result.getProjectHistoryStats().getCount();
        if (currentCount < request.getPageSize()) {
            result.getProjectHistoryStats().setTotalCount(currentCount);
            return;
        }
        String query = createProjectHistoryCountQuery(ctx.getSqlSelectFormatter(), request);
        if (null == query) return;
        try (Statement statement = ctx.getConnection().createStatement()) {
            try (ResultSet rs = statement.executeQuery(query)) {
                if (rs.next()) {
                    int count = JdbcUtility.getInt(rs, 1);
                    result.getProjectHistoryStats().setTotalCount(count);
                }
            }
        }
    }

    /**
     * Each source query fetches up to pageSize rows, so with both sources the merged list can hold
     * up to twice a page. This method cuts the list back to one page and records, per source, the
     * id of its deepest kept record as the cursor for the next request.
     */
    private void filterRecords(ConfigurationHistoryRequest request, ConfigurationHistoryResult result) {
        int size = result.getRecords().size();
        boolean hasProjectRecords = result.getProjectHistoryStats().getCount() > 0;
        boolean hasSystemRecords = result.getSystemHistoryStats().getCount() > 0;

        // Both sources contributed rows, so they are sorted together. The loop walks from the end
        // so that removing by index never shifts an entry it has not yet visited. Kept records are
        // reached deepest first, so the first one seen for each source becomes its cursor.
        // Example, page size 3, sorted P1,S1,P2,S2,P3: P3 and S2 are removed, P2 sets the project
        // cursor and S1 sets the system cursor.
        if (hasProjectRecords && hasSystemRecords) {
            Collections.sort(result.getRecords(), new ResultComparator(request.getSort()));
            for (int i = size - 1; i >= 0; i--) {
                if (i >= request.getPageSize()) {
                    result.getRecords().remove(i);
                } else {
                    ConfigurationHistoryRecord historyRecord = result.getRecords().get(i);
                    result.incrementFilteredRecord(historyRecord);
                    if (historyRecord.getSource() == ConfigurationHistorySource.systemHistory) {
                        if (result.getSystemHistoryStats().getLastRecord() == null) {
                            result.getSystemHistoryStats().setLastRecord(historyRecord.getId());
                        }
                    } else {
                        if (result.getProjectHistoryStats().getLastRecord() == null) {
                            result.getProjectHistoryStats().setLastRecord(historyRecord.getId());
                        }
                    }
                }
            }
        } else if (hasProjectRecords) {
            // Only one source has rows, so the list is already in that query's order and one page
            // long. Its last element is the cursor and every row counts as filtered. The else-if
            // chain keeps get(size - 1) from running on an empty list.
            result.getProjectHistoryStats().setLastRecord(result.getRecords().get(size - 1).getId());
            result.getProjectHistoryStats().setFilteredCount(size);
        } else if (hasSystemRecords) {
            result.getSystemHistoryStats().setLastRecord(result.getRecords().get(size - 1).getId());
            result.getSystemHistoryStats().setFilteredCount(size);
        }

        // A source is complete when nothing of it was trimmed and it returned less than a full
        // page. For example, with a page size of 50, 30 project rows that are all kept mark it
        // complete. A source that returned exactly pageSize rows is not marked complete here.
        if ((result.getProjectHistoryStats().getFilteredCount() == result.getProjectHistoryStats().getCount())
                && (result.getProjectHistoryStats().getCount() < request.getPageSize())) {
            result.getProjectHistoryStats().setComplete(true);
        }

        if ((result.getSystemHistoryStats().getFilteredCount() == result.getSystemHistoryStats().getCount())
                && (result.getSystemHistoryStats().getCount() < request.getPageSize())) {
            result.getSystemHistoryStats().setComplete(true);
        }

        // When no record of a source survived, its previous cursor from the request is carried
        // over, so the next request resumes that source from the same point.
        if (result.getSystemHistoryStats().getLastRecord() == null) {
            request.getLastSystemRecordId().ifPresent((lastRecord) -> {
                result.getSystemHistoryStats().setLastRecord(lastRecord);
            });
        }
        if (result.getProjectHistoryStats().getLastRecord() == null) {
            request.getLastProjectRecordId().ifPresent((lastRecord) -> {
                result.getProjectHistoryStats().setLastRecord(lastRecord);
            });
        }
    }

    /**
     * Replaces each record's details with the output of DetailsCleaner; the order of the walk does
     * not affect the result.
     */
    private void cleanRecords(ConfigurationHistoryResult result) {
        int size = result.getRecords().size();
        for (int i = size - 1; i >= 0; i--) {
            ConfigurationHistoryRecord oRecord = result.getRecords().get(i);
            String details = oRecord.getDetails();
            oRecord.setDetails(DetailsCleaner.get().sanitizeHistoryDetails(details));
        }
    }

    /**
     * Orders records by lastModified, ascending only for DATE_ASC and descending for any other
     * sort value. Ties put system records before project records in either direction, then order
     * by id ascending.
     */
    private static class ResultComparator implements Comparator<ConfigurationHistoryRecord> {
        private final SortOrderOption sort;

        public ResultComparator(SortOrderOption sort) {
            super();
            this.sort = sort;
        }

        @Override
        public int compare(ConfigurationHistoryRecord o1, ConfigurationHistoryRecord o2) {
            int difference = o1.getLastModified().compareTo(o2.getLastModified());
            if (difference != 0) {
                if (sort == SortOrderOption.DATE_ASC) {
                    return difference;
                } else {
                    // Negating the difference reverses the order. compareTo on timestamps returns
                    // a sign, so the product stays in range.
                    return difference * -1;
                }
            }
            if (o1.getSource() != o2.getSource()) {
                return o1.getSource() == ConfigurationHistorySource.systemHistory ? -1 : 1;
            }
            return o1.getId().compareTo(o2.getId());
        }
    }

    /**
     * Each constant pairs a table-qualified column, used in where clauses and joins, with a PH_
     * alias, which is the name the loaders read from the result set. The prefix keeps these apart
     * from the U_ and DEL_ user columns read by loadUser.
     */
    public enum ProjectHistoryColumn {
        ID("Project_History", "ID", "PH_Id"),
        DELETED("Project_History", "Deleted", "PH_Deleted"),
        LAST_MODIFIED("Project_History", "last_modified", "PH_Last_Modified"),
        PROJECT_ID("Project_History", "Project_id", "PH_Project_id"),
        DOCVERSION_ID("Project_History", "DocVersion_ID", "PH_DocVersion_ID"),
        TASK_ID("Project_History", "Task_ID", "PH_Task_ID"),
        EVENT_ID("Project_History", "Event_id", "PH_Event_id"),
        OPERATOR_ID("Project_History", "Operator_id", "PH_Operator_id"),
        DELEGATOR_ID("Project_History", "Delegator_Id", "PH_Delegator_id"),
        NEW_VALUE("Project_History", "New_Value", "PH_New_Value"),
        EXTRA_INFO("Project_History", "Extra_Info", "PH_Extra_Info");

        private final String column;
        private final String view;

        ProjectHistoryColumn(String tableName, String columnName, String asName) {
            // For example, ID becomes "Project_History.ID" and is selected as PH_Id.
            this.column = String.format("%s.%s", tableName, columnName);
            this.view = asName;
        }

        public String getColumn() {
            return this.column;
        }

        public String getView() {
            return this.view;
        }

        /**
         * Selects every constant, so a new constant is selected automatically and the loader can
         * read it by its alias.
         */
        static void setUpView(SqlSelectFormatter formatter) {
            formatter.setView("Project_History");
            for (ProjectHistoryColumn column : ProjectHistoryColumn.values()) {
                formatter.addResultField(column.getColumn(), column.getView());
            }
        }

    }

    /**
     * The same scheme for System_History, with SH_ aliases. The set of columns differs: it has
     * Object_ID, Details and Version_Comment in place of the project, task and document columns.
     */
    public enum SystemHistoryColumn {
        ID("System_History", "ID", "SH_Id"),
        DELETED("System_History", "Deleted", "SH_Deleted"),
        LAST_MODIFIED("System_History", "last_modified", "SH_Last_Modified"),
        OBJECT_ID("System_History", "Object_ID", "SH_Object_id"),
        EVENT_ID("System_History", "Event_ID", "SH_Event_id"),
        OPERATOR_ID("System_History", "Operator_ID", "SH_Operator_id"),
        DELEGATOR_ID("System_History", "Delegator_ID", "SH_Delegator_id"),
        DETAILS("System_History", "Details", "SH_Details"),
        VERSION_COMMENT("System_History", "Version_Comment", "SH_Version_comment");


        private final String column;
        private final String view;

        SystemHistoryColumn(String tableName, String columnName, String asName) {
            this.column = String.format("%s.%s", tableName, columnName);
            this.view = asName;
        }

        public String getColumn() {
            return this.column;
        }

        public String getView() {
            return this.view;
        }

        /**
         * Selects every system constant under its alias, to match what loadSystemHistoryRecords
         * reads.
         */
        static void setUpView(SqlSelectFormatter formatter) {
            formatter.setView("System_History");
            for (SystemHistoryColumn column : SystemHistoryColumn.values()) {
                formatter.addResultField(column.getColumn(), column.getView());
            }
        }
    }

    /**
     * Adds the optional filters shared by both tables. When given, the event-date bounds apply to
     * the table's last_modified column. An operator last name is matched against both the operator
     * and the delegator last-name columns, using the same string in both calls with different
     * trailing arguments.
     */
    private void setupGenericWhereFields(SqlSelectFormatter formatter, ConfigurationHistoryRequest request,
            String eventDateColumn, String operatorLastNameColumn, String delegatorLastNameColumn) {
        request.getFromEventDate().ifPresent(
                startDate -> formatter.addTimestampWhereField(startDate, eventDateColumn, (short) 4));
        request.getToEventDate().ifPresent(
                endDate -> formatter.addTimestampWhereField(endDate, eventDateColumn, (short) 5));

        request.getOperatorLastName().ifPresent(operatorLastName -> {
            formatter.addStringWhereField(operatorLastName, operatorLastNameColumn, (short) 1, (short) -1, 2,
                    (short) 1);
            formatter.addStringWhereField(operatorLastName, delegatorLastNameColumn, (short) 1, (short) -1, 1,
                    (short) 2);
        });
    }

    /**
     * Maps the current row into a system-history record using the SH_ aliases. The operator and
     * delegator are linked only when their column holds a value in ID format. Each user's details
     * are read from the row only the first time that id appears in the result's user map, so
     * repeated users are built once per result.
     */
    private void loadSystemHistoryRecords(ResultSet rs, ConfigurationHistoryResult result) throws SQLException {
        String id = JdbcUtility.getID(rs, SystemHistoryColumn.ID.getView());
        String eventId = JdbcUtility.getID(rs, SystemHistoryColumn.EVENT_ID.getView());
        ConfigurationHistorySource source = ConfigurationHistorySource.systemHistory;
        ConfigurationHistoryRecord historyRecord = new ConfigurationHistoryRecord(id, eventId, source);
        historyRecord.setDeleted(JdbcUtility.getBoolean(rs, SystemHistoryColumn.DELETED.getView()));
        historyRecord.setLastModified(rs.getTimestamp(SystemHistoryColumn.LAST_MODIFIED.getView()));
        historyRecord.setDetails(JdbcUtility.getString(rs, SystemHistoryColumn.DETAILS.getView()));
        historyRecord.setVersionComment(JdbcUtility.getString(rs, SystemHistoryColumn.VERSION_COMMENT.getView()));
        String operatorId = JdbcUtility.getString(rs, SystemHistoryColumn.OPERATOR_ID.getView());
        // Values not in ID format, such as an empty column, leave the operator unset and add no
        // user entry.
        if (IdGenerator.isIDFormat(operatorId)) {
            if (!result.getUsers().containsKey(operatorId)) {
                UserDTO operator = loadUser(rs, "U_");
                result.getUsers().put(operatorId, operator);
            }
            historyRecord.setOperator(operatorId);
        }

        String delegatorId = JdbcUtility.getString(rs, SystemHistoryColumn.DELEGATOR_ID.getView());
        if (IdGenerator.isIDFormat(delegatorId)) {
            if (!result.getUsers().containsKey(delegatorId)) {
                UserDTO delegator = loadUser(rs, "DEL_");
                result.getUsers().put(delegatorId, delegator);
            }
            historyRecord.setDelegator(delegatorId);
        }
        String objectId = JdbcUtility.getString(rs, SystemHistoryColumn.OBJECT_ID.getView());
        historyRecord.setObjectId(objectId);
        // The owner reference depends on the event: an unknown event id, or an event with no
        // entity type, adds no owner.
        Events.getByID(eventId)
                .flatMap(Events::getEntityType)
                .ifPresent(type -> {
                    String newID = getNewID(type, eventId, objectId);
                    if (IdGenerator.isIDFormat(newID)) {
                        historyRecord.addOwner(new IdReference(type, newID));
                    }
                });
        result.addRecord(historyRecord);
    }

    /**
     * For GLOBAL_PREFERENCES events the object id is not used as the owner. The event is mapped
     * back to the fixed id of GENERAL_PREFERENCES or DOC_TYPES. This mirrors createEntityMap,
     * which filters those references by the preference's event id. All other cases return objectID
     * unchanged.
     */
    private String getNewID(EntityType type, String eventId, String objectID) {
        if (type.equals(EntityType.GLOBAL_PREFERENCES)) {
            if (eventId.equals(GlobalPreferenceType.GENERAL_PREFERENCES.getEvent())) {
                return GlobalPreferenceType.GENERAL_PREFERENCES.getId();
            }
            if (eventId.equals(GlobalPreferenceType.DOC_TYPES.getEvent())) {
                return GlobalPreferenceType.DOC_TYPES.getId();
            }
        }
        return objectID;
    }

    /**
     * Maps the current row into a project-history record; details come from New_Value. The object
     * id is always the project column, even when it is not in ID format. Owners are added for the
     * project, document version, task and, from Extra_Info, the project status, each only when its
     * value is in ID format. So a record carries from zero to four owners.
     */
    private void loadProjectHistoryRecords(ResultSet rs, ConfigurationHistoryResult result) throws SQLException {
        String id = JdbcUtility.getID(rs, ProjectHistoryColumn.ID.getView());
        String eventId = JdbcUtility.getID(rs, ProjectHistoryColumn.EVENT_ID.getView());
        ConfigurationHistorySource source = ConfigurationHistorySource.projectHistory;
        ConfigurationHistoryRecord historyRecord = new ConfigurationHistoryRecord(id, eventId, source);
        historyRecord.setDeleted(JdbcUtility.getBoolean(rs, ProjectHistoryColumn.DELETED.getView()));
        historyRecord.setLastModified(rs.getTimestamp(ProjectHistoryColumn.LAST_MODIFIED.getView()));
        historyRecord.setDetails(JdbcUtility.getString(rs, ProjectHistoryColumn.NEW_VALUE.getView()));

        String operatorId = JdbcUtility.getString(rs, ProjectHistoryColumn.OPERATOR_ID.getView());
        if (IdGenerator.isIDFormat(operatorId)) {
            if (!result.getUsers().containsKey(operatorId)) {
                UserDTO operator = loadUser(rs, "U_");
                result.getUsers().put(operatorId, operator);
            }
            historyRecord.setOperator(operatorId);
        }

        String delegatorId = JdbcUtility.getString(rs, ProjectHistoryColumn.DELEGATOR_ID.getView());
        if (IdGenerator.isIDFormat(delegatorId)) {
            if (!result.getUsers().containsKey(delegatorId)) {
                UserDTO delegator = loadUser(rs, "DEL_");
                result.getUsers().put(delegatorId, delegator);
            }
            historyRecord.setDelegator(delegatorId);
        }

        String projectId = JdbcUtility.getString(rs, ProjectHistoryColumn.PROJECT_ID.getView());
        historyRecord.setObjectId(projectId);
        if (IdGenerator.isIDFormat(projectId)) {
            historyRecord.addOwner(new IdReference(EntityType.PROJECT, projectId));
        }

        String docVersionId = JdbcUtility.getString(rs, ProjectHistoryColumn.DOCVERSION_ID.getView());
        String taskId = JdbcUtility.getString(rs, ProjectHistoryColumn.TASK_ID.getView());
        String projectStatusId = JdbcUtility.getString(rs, ProjectHistoryColumn.EXTRA_INFO.getView());

        if (IdGenerator.isIDFormat(docVersionId)) {
            historyRecord.addOwner(new IdReference(EntityType.DOCUMENT_VERSION, docVersionId));
        }

        if (IdGenerator.isIDFormat(taskId)) {
            historyRecord.addOwner(new IdReference(EntityType.TASK, taskId));
        }

        if (IdGenerator.isIDFormat(projectStatusId)) {
            historyRecord.addOwner(new IdReference(EntityType.PROJECT_STATUS, projectStatusId));
        }
        result.addRecord(historyRecord);
    }

    /**
     * Returns null when system history is not requested or when no event type survives
     * createEntityMap, and the caller then skips this source. The page always starts at offset 0,
     * because later pages are reached through the id bound from addPageStart rather than through
     * offsets.
     */
    public String createSystemHistoryQuery(SqlSelectFormatter formatter, ConfigurationHistoryRequest request) {
        if (!request.isQuerySystemHistory()) return null;

        Map<Integer, List<String>> entityMap = createEntityMap(request);
        if (entityMap.isEmpty()) return null;

        formatter.clear();
        SystemHistoryColumn.setUpView(formatter);
        HistoryUtil.setupUserFields(formatter, "System_History");

        addPageStart(formatter, request, request.getLastSystemRecordId(), SystemHistoryColumn.ID.getColumn());
        setupSystemHistoryWhereStatement(entityMap, formatter, request);
        addSortField(formatter, request, SystemHistoryColumn.ID.getView());
        return formatter.getPagedStatement(0, request.getPageSize());
    }

    /**
     * Maps each event type number to the values its rows must match. A GLOBAL_PREFERENCES
     * reference adds the event id of the preference type named by its key; valueOf throws
     * IllegalArgumentException for an unknown key. Any other reference adds its own id under each
     * event type its handler lists. Requested event types then narrow the map. Example: references
     * give {3:[a], 7:[b]}; a request for types [7, 9] leaves {7:[b]}, while types [9] leave an
     * empty map and no query.
     */
    private Map<Integer, List<String>> createEntityMap(ConfigurationHistoryRequest request) {
        Map<Integer, List<String>> entityMap = new HashMap<>();
        request.getReferences().forEach(ref -> {
            EntityTypeHandler<?> handler = EntityTypes.getHandler(ref.getType());
            if (ref.getType().equals(EntityType.GLOBAL_PREFERENCES)) {
                handler.getEventTypes().forEach(eventType -> entityMap.computeIfAbsent(eventType, k -> new ArrayList<>())
                        .add(GlobalPreferenceType.valueOf(ref.getKey()).getEvent()));
            } else {
                handler.getEventTypes().forEach(eventType -> entityMap.computeIfAbsent(eventType, k -> new ArrayList<>()).add(ref.getId()));
            }
        });
        if (entityMap.isEmpty()) return entityMap;

        Set<Integer> filteredEventTypes;
        if (!request.getEventTypes().isEmpty()) {
            filteredEventTypes = Sets.newHashSet(request.getEventTypes());
            filteredEventTypes.retainAll(entityMap.keySet());
        } else {
            filteredEventTypes = Sets.newHashSet(entityMap.keySet());
        }
        // Returns a new immutable empty map rather than trimming entityMap, and callers treat
        // empty as "skip this source".
        if (filteredEventTypes.isEmpty()) return Collections.emptyMap();
        entityMap.keySet().retainAll(filteredEventTypes);
        return entityMap;
    }

    /**
     * Used by both the page query and the count query, so both filter the same rows. The wc_Events
     * join is always added, because each per-type condition tests wc_Events.Event_Type. Ids are
     * split into batches of up to 500 per event type, so each id set stays at most 500 long. For
     * example, 1200 ids of one type produce three type-and-id pairs of 500, 500 and 200.
     */
    private void setupSystemHistoryWhereStatement(Map<Integer, List<String>> entityMap, SqlSelectFormatter formatter,
            ConfigurationHistoryRequest request) {
        formatter.addJoin("wc_Events", "wc_Events", SystemHistoryColumn.EVENT_ID.getColumn(), "wc_Events.ID", (short) 0);
        Optional<String[]> eventIDs = request.getEventIDs();
        if (eventIDs.isPresent()) {
            formatter.addIdSetWhereField(Arrays.asList(eventIDs.get()), SystemHistoryColumn.EVENT_ID.getColumn());
        }

        setupGenericWhereFields(formatter, request, SystemHistoryColumn.LAST_MODIFIED.getColumn(), "U_.LastName", "DEL_.LastName");

        // This opening grouping call and the closing one after the loop bracket all per-type
        // conditions, so the two must stay paired.
        formatter.addGroupingWhereField((short) 1, 1);

        for (Map.Entry<Integer, List<String>> typeEntry : entityMap.entrySet()) {
            for (List<String> batch : CollectionUtils.batch(typeEntry.getValue(), 500)) {
                formatter.addIntWhereField(typeEntry.getKey(), "wc_Events.Event_Type", (short) 1, (short) -1,
                        1, (short) 1);

                // event type 13 refers to the event itself rather than an object
                String fieldName = (typeEntry.getKey() == 13) ? "Event_ID" : "Object_ID";
                formatter.addIdSetWhereField(batch, "System_History." + fieldName, 2, (short) 2);
            }
        }

        formatter.addGroupingWhereField((short) 2, 1);
    }

    /**
     * Adds the keyset bound on the id column only when the request carries a cursor; the first
     * page has none. DATE_ASC and every other sort pass different operator codes, so the bound
     * follows the direction set by addSortField.
     */
    private void addPageStart(SqlSelectFormatter formatter, ConfigurationHistoryRequest request, Optional<String> lastRecord, String idColumn) {
        if (lastRecord.isPresent()) {
            if (request.getSort() != SortOrderOption.DATE_ASC) {
                formatter.addStringWhereField(lastRecord.get(), idColumn, (short) 5, (short) -1);
            } else {
                formatter.addStringWhereField(lastRecord.get(), idColumn, (short) 6, (short) -1);
            }
        }
    }

    /**
     * Orders by the id alias, which matches the id bound from addPageStart. DATE_ASC uses the
     * plain overload, and any other sort uses the overload with extra arguments.
     */
    private void addSortField(SqlSelectFormatter formatter, ConfigurationHistoryRequest request, String idView) {
        if (request.getSort() != SortOrderOption.DATE_ASC) {
            formatter.addOrderByField(idView, (short) -1, (short) 1);
        } else {
            formatter.addOrderByField(idView);
        }
    }

    /**
     * Returns null when project history is not requested or when no PROJECT or TEMPLATE reference
     * exists. Task and document references only add conditions inside the where statement and
     * cannot start a query by themselves.
     */
    public String createProjectHistoryQuery(SqlSelectFormatter formatter, ConfigurationHistoryRequest request) {
        if (!request.isQueryProjectHistory()) return null;
        Set<String> projects = getProjectIdentifiers(request);
        if (projects.isEmpty()) return null;
        formatter.clear();
        ProjectHistoryColumn.setUpView(formatter);
        HistoryUtil.setupUserFields(formatter, "Project_History");
        addPageStart(formatter, request, request.getLastProjectRecordId(), ProjectHistoryColumn.ID.getColumn());
        setupProjectHistoryWhereStatement(projects, formatter, request);
        addSortField(formatter, request, ProjectHistoryColumn.ID.getView());
        return formatter.getPagedStatement(0, request.getPageSize());
    }

    /**
     * Explicit event IDs take precedence over event types. The wc_Events join is added only in the
     * event-type branch, because only that branch filters on wc_Events.Event_Type. The conditions
     * are then laid out as blocks: one block for the project id set together with null checks on
     * the task and document-version columns, and then one block per 500-id batch of tasks and of
     * documents. Each block carries the same New_Value string condition.
     */
    private void setupProjectHistoryWhereStatement(Set<String> projects, SqlSelectFormatter formatter, ConfigurationHistoryRequest request) {
        Set<String> tasks = getTaskIdentifiers(request);
        Set<String> documents = getDocumentIdentifiers(request);

        Optional<String[]> eventIDs = request.getEventIDs();
        if (eventIDs.isPresent()) {
            formatter.addIdSetWhereField(Arrays.asList(eventIDs.get()), ProjectHistoryColumn.EVENT_ID.getColumn());
        } else if (!request.getEventTypes().isEmpty()) {
            formatter.addJoin("wc_Events", "wc_Events", ProjectHistoryColumn.EVENT_ID.getColumn(), "wc_Events.ID",
                    (short) 0);
            formatter.addIntSetWhereField(request.getEventTypes(), "wc_Events.Event_Type", 1, (short) 0);
        }

        setupGenericWhereFields(formatter, request, ProjectHistoryColumn.LAST_MODIFIED.getColumn(), "U_.LastName", "DEL_.LastName");

        // The two opening grouping calls here pair with the closing arguments further down; when a
        // block is added or moved, the openings and closings must be kept in step.
        formatter.addGroupingWhereField((short) 1, 0);
        formatter.addGroupingWhereField((short) 1, 0);

        formatter.addStringWhereField("(cont", ProjectHistoryColumn.NEW_VALUE.getColumn(), (short) 16, (short) -1);
        formatter.addIdSetWhereField(projects, ProjectHistoryColumn.PROJECT_ID.getColumn(), 1, (short) -1);
        formatter.addIsNullWhereField(ProjectHistoryColumn.TASK_ID.getColumn(), 15, (short) -1);
        formatter.addIsNullWhereField(ProjectHistoryColumn.DOCVERSION_ID.getColumn(), 2, (short) 2);

        // An empty task or document set yields no batches and adds no block.
        for (List<String> batch : CollectionUtils.batch(tasks, 500)) {
            formatter.addGroupingWhereField((short) 1, 0);
            formatter.addStringWhereField("(cont", ProjectHistoryColumn.NEW_VALUE.getColumn(), (short) 16, (short) -1);
            formatter.addIdSetWhereField(batch, ProjectHistoryColumn.TASK_ID.getColumn(), 2, (short) -1);
            formatter.addGroupingWhereField((short) 2, 2);
        }
        for (List<String> batch : CollectionUtils.batch(documents, 500)) {
            formatter.addGroupingWhereField((short) 1, 0);
            formatter.addStringWhereField("(cont", ProjectHistoryColumn.NEW_VALUE.getColumn(), (short) 16, (short) -1);
            formatter.addIdSetWhereField(batch, ProjectHistoryColumn.DOCVERSION_ID.getColumn(), 2, (short) -1);
            formatter.addGroupingWhereField((short) 2, 2);
        }

        formatter.addGroupingWhereField((short) 2, 0);
    }

    /**
     * Reuses the page query's where statement, so the total counts the same rows, but adds no
     * cursor and no ordering. User tables are joined without selecting their columns, so the
     * U_.LastName and DEL_.LastName filters still resolve. It is reached only after the page query
     * was built, so the isQueryProjectHistory check is not repeated here.
     */
    public String createProjectHistoryCountQuery(SqlSelectFormatter formatter, ConfigurationHistoryRequest request) {
        Set<String> projects = getProjectIdentifiers(request);
        if (projects.isEmpty()) return null;
        formatter.clear();
        formatter.setView("Project_History");
        formatter.addResultField(ProjectHistoryColumn.ID.getColumn(), (short) 9);
        HistoryUtil.setupUserFieldJoins(formatter, "Project_History");
        setupProjectHistoryWhereStatement(projects, formatter, request);
        return formatter.getStatement();
    }

    /**
     * The system counterpart. It rebuilds the entity map, returning null when it is empty, and
     * shares setupSystemHistoryWhereStatement with the page query.
     */
    public String createSystemHistoryCountQuery(SqlSelectFormatter formatter, ConfigurationHistoryRequest request) {
        Map<Integer, List<String>> entityMap = createEntityMap(request);
        if (entityMap.isEmpty()) return null;

        formatter.clear();
        formatter.setView("System_History");
        formatter.addResultField(SystemHistoryColumn.ID.getColumn(), (short) 9);
        HistoryUtil.setupUserFieldJoins(formatter, "System_History");
        setupSystemHistoryWhereStatement(entityMap, formatter, request);

        return formatter.getStatement();
    }

    /**
     * Collects both PROJECT and TEMPLATE ids. The LinkedHashSet drops duplicates and keeps
     * first-seen order, which sets the order of ids in the project id set.
     */
    private static Set<String> getProjectIdentifiers(ConfigurationHistoryRequest request) {
        return request.getReferences().stream()
                .filter(r -> r.getType() == EntityType.PROJECT || (r.getType() == EntityType.TEMPLATE))
                .map(EntityReference::getId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Task ids go into their own 500-id batches in setupProjectHistoryWhereStatement; duplicates
     * are dropped.
     */
    private static Set<String> getTaskIdentifiers(ConfigurationHistoryRequest request) {
        return request.getReferences().stream()
                .filter(r -> r.getType() == EntityType.TASK)
                .map(EntityReference::getId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Document-version ids, deduplicated in first-seen order and batched in the same way as task
     * ids.
     */
    private static Set<String> getDocumentIdentifiers(ConfigurationHistoryRequest request) {
        return request.getReferences().stream()
                .filter(r -> r.getType() == EntityType.DOCUMENT_VERSION)
                .map(EntityReference::getId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Reads one user from the current row by column names built from the prefix. The loaders pass
     * "U_" for the operator and "DEL_" for the delegator, so the query must select user columns
     * under both prefixes. For example, prefix "U_" reads U_ID, U_UserName and U_Active_Until.
     */
    private UserDTO loadUser(ResultSet rs, String prefix) throws SQLException {
        UserDTO user = new UserDTO();
        user.setDeleted(JdbcUtility.getBoolean(rs, prefix + "Deleted"));
        user.setId(JdbcUtility.getID(rs, prefix + "ID"));
        user.setName(JdbcUtility.getString(rs, prefix + "UserName", true));
        user.setFirstName(JdbcUtility.getString(rs, prefix + "FirstName", true));
        user.setLastName(JdbcUtility.getString(rs, prefix + "LastName", true));
        user.setEmail(JdbcUtility.getString(rs, prefix + "Email", true));
        user.setActiveUntil(rs.getTimestamp(prefix + "Active_Until"));
        user.setRegistered(JdbcUtility.getBoolean(rs, prefix + "Registered_User"));
        return user;
    }
}
