/*
 * Turns one stored task into one search-index document and supplies the lists of task IDs to
 * index, either all of them or those in a modification range. loadDocumentData loads the task and
 * its project, drops the cases that must not be indexed, then runs the store methods in a fixed
 * order, each adding fields to a shared IndexDocumentBuilder. The first of these methods decides
 * which users and groups may see the task. Lookups of names, types, statuses and per-project
 * permission sets are kept in caches on the bean instance and reused across calls until
 * clearCaches empties them. Time spent in each phase is added to counters on the instance.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.task;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.IndexDocumentBuilder;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.TimestampUtility;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.LRUMap;

/**
 * 
 * Crawler/Loader plugin for Tasks.
 * 
 */
@LocalBean
@Stateful
@StatefulTimeout(value = 1, unit = TimeUnit.DAYS)
@TransactionManagement(TransactionManagementType.BEAN)
public class DPTaskCrawlLoader extends DPBaseCrawlLoader {
    /**
     * Shared by every instance; only loadDocumentData writes to it in the shown code, at INFO for
     * skipped tasks and FINEST for timings.
     */
    private static final Logger log = LogMgr.getLogger(DPTaskCrawlLoader.class);
    /**
     * Task type ID to type name, filled by storeTaskTypeName. None of these six plain maps evicts
     * entries, so they grow until clearCaches runs.
     */
    private final HashMap<String, String> _taskTypeNames = new HashMap<String, String>();
    /**
     * Task type ID to the marker ALL_WORKFLOW_TASKS or ALL_MANUAL_TASKS. The marker is worked out
     * from the first task seen with that type ID, and later tasks of that type reuse it.
     */
    private final HashMap<String, String> _taskTypeTypes = new HashMap<String, String>();
    /**
     * Status ID to status name. storeTaskStatus adds an entry only when the loaded name is
     * non-null.
     */
    private final HashMap<String, String> _taskStatusNames = new HashMap<String, String>();
    /**
     * Task type ID to description. storeTaskTypeName fills it as a side effect, which lets
     * storeTaskTypeDesc skip a second load. A null description may also be stored.
     */
    private final HashMap<String, String> _taskTypeDescription = new HashMap<String, String>();
    /**
     * User ID to full name, shared by the creator, completed-by and owner lookups, so each user is
     * resolved at most once until the caches are cleared.
     */
    private final HashMap<String, String> _taskUserNames = new HashMap<String, String>();
    /**
     * Group ID to group name, used for group owners and for groups found among role members.
     */
    private final HashMap<String, String> _taskGroupNames = new HashMap<String, String>();

    /**
     * One cached project together with the user and group ID sets that may view its tasks, so that
     * tasks of the same project skip the membership queries.
     */
    private class CachedProjectInfo {
        private Project _project;
        private HashSet<String> _cachedViewPermissionsUsers = null;
        private HashSet<String> _cachedViewPermissionsGroups = null;

        /**
         * The two sets are stored as given, not copied. storeUsersWithViewPermission passes in the
         * same sets that it then writes into the document.
         */
        public CachedProjectInfo(Project project, HashSet<String> lUniqueUserList, HashSet<String> lUniqueGroupList) {
            super();
            _project = project;
            _cachedViewPermissionsUsers = lUniqueUserList;
            _cachedViewPermissionsGroups = lUniqueGroupList;
        }

        /**
         * Returns the live cached set. A caller that changes it also changes what every later task
         * of this project gets indexed with.
         */
        public HashSet<String> getUserViewPermisssion() {
            return _cachedViewPermissionsUsers;
        }

        /**
         * Returns the live cached group set, with the same sharing rule as the user set.
         */
        public HashSet<String> getGroupViewPermisssion() {
            return _cachedViewPermissionsGroups;
        }

        /**
         * The project as it was when cached. A cache hit skips the deleted, template and archived
         * checks, because the entry was only stored after they had passed.
         */
        public Project getProject() {
            return _project;
        }
    };

    /**
     * Upper bound on cached projects. Past 100 entries the LRUMap drops the least recently used
     * project.
     */
    private final int PROJECTCACHESIZE = 100;
    /**
     * Keyed by project object ID. The map is wrapped as synchronized, which the plain name maps
     * above are not.
     */
    private Map<String, CachedProjectInfo> projectInfoCache = Collections.synchronizedMap(new LRUMap(PROJECTCACHESIZE));

    /**
     * Builds the index document for task id and returns it as a single-element array. It returns
     * null when the task does not load or is deleted, when it is a workflow task and workflow
     * indexing is off, and when its project is deleted or a template. The type argument is not
     * read here. The document is always typed as TASKS.
     */
    @Override
    public IndexableItem[] loadDocumentData(RFDataObjectTypeEnum type, AppContext ctx,
            String id) throws IOException, Exception {
        // Start time for the whole call, used to add to total_duration and for the FINEST log line
        // at the end.
        long start = System.currentTimeMillis();
        ProjectWcTaskDB taskDb = new ProjectWcTaskDB();
        ProjectWcTask task = new ProjectWcTask();
        Vector<Project> projects = new Vector<Project>();
        long task_load_begin = System.currentTimeMillis();
        // A failed load and a deleted task are treated alike, and a deleted task is never indexed
        // even when the ID lists asked for deleted ones.
        if (!taskDb.load(ctx, id, task) || task.isDeleted()) {
            log.log(Level.INFO, "task failed to load (or it has been deleted) " + id);
            return null;
        }
        // Counts only successful loads. The early return above leaves the counter unchanged.
        task_load_duration = task_load_duration + (System.currentTimeMillis() - task_load_begin);
        // When the crawl configuration excludes workflow tasks, they are dropped here no matter
        // which ID list supplied them.
        if (task.isWorkflowTask() && !indexCrawlConfig.isIndexWorkflowTasks())
            return null;

        // A cache hit means this project's permissions were already computed, so the project is
        // not loaded again. cpi stays non-null and tells storeUsersWithViewPermission to reuse the
        // cached sets.
        CachedProjectInfo cpi = projectInfoCache.get(task.getProjectID());
        if (cpi != null) {
            projects.add(cpi.getProject());
        } else {
            long task_projectload_begin = System.currentTimeMillis();
            ProjectDB projectDB = new ProjectDB();
            Project project = new Project();
            // The boolean result of load is not checked. A project that did not load is judged
            // only by isDeleted and isTemplate here, and later by isLoaded in storeProjectInfo.
            projectDB.load(ctx, task.getProjectID(), project);
            // Skipping deleted projects keeps tasks of removed projects out of the index.
            if (project.isDeleted()) {
                log.log(Level.INFO, "addDocument IGNORED, deleted project " + task.getProjectID());
                return null;
            }
            // Tasks that belong to template projects are not indexed.
            if (project.isTemplate()) {
                log.logp(Level.INFO, "CrawlLoaderTask", "addDocumentToIndex",
                        "addDocument IGNORED template " + task.getProjectID());
                return null;
            }
            // projects always holds exactly one element by the time the store methods run, and
            // later code reads index 0.
            projects.add(project); // add at pos 0 -> its the only project
            task_projectload_duration = task_projectload_duration
                    + (System.currentTimeMillis() - task_projectload_begin);
        }

        // The builder collects every field written by the store methods below, and
        // generateLuceneDocument turns them into the returned item.
        IndexDocumentBuilder doc = new IndexDocumentBuilder(false);
        // The ID is the task object ID typed as TASKS, the same form that storeObjectName writes
        // into db_name_id.
        doc.setID(RFDataObjectTypeEnum.TASKS.toTypedId(task.getObjectID()));

        long task_userview_begin = System.currentTimeMillis();
        // Runs before the other fields because, on a cache miss, it is what fills projectInfoCache
        // for later tasks of the same project.
        this.storeUsersWithViewPermission(doc, task, ctx, projects, cpi);
        task_userview_duration = task_userview_duration + (System.currentTimeMillis() - task_userview_begin);

        this.storeObjectName(doc, task);
        this.storeObjectDescription(doc, task, ctx);
        // Has to run before storeTaskTypeDesc, because it caches the description that
        // storeTaskTypeDesc then reads without a second load.
        this.storeTaskTypeName(doc, task, ctx);
        this.storeTaskTypeDesc(doc, task, ctx);
        this.storeTaskStatus(doc, task, ctx);
        this.storeEstimatedDate(doc, task);
        this.storeLeadTime(doc, task);
        this.storeDueDate(doc, task);
        this.storeStartDate(doc, task);
        this.storeCompletionDate(doc, task);
        this.storeDuration(doc, task);
        this.storeModifiedDate(doc, task);
        this.storeCreationDate(doc, task);
        this.storeCreator(doc, task, ctx);
        this.storeCompletedBy(doc, task, ctx);

        long task_owner_begin = System.currentTimeMillis();
        // Only the owner, attribute, document and view-permission phases get their own timers. The
        // other store calls count only toward total_duration.
        this.storeOwner(doc, task, ctx);
        task_owner_duration = task_owner_duration + (System.currentTimeMillis() - task_owner_begin);

        long task_spec_begin = System.currentTimeMillis();
        this.storeAttributes(doc, task, ctx);
        task_spec_duration = task_spec_duration + (System.currentTimeMillis() - task_spec_begin);

        // Uses the project from the cache or the one just loaded.
        this.storeProjectInfo(doc, task, projects.elementAt(0), ctx);
        long task_doc_begin = System.currentTimeMillis();
        this.storeDocumentNames(doc, task, ctx);
        task_doc_duration = task_doc_duration + (System.currentTimeMillis() - task_doc_begin);
        long duration = System.currentTimeMillis() - start;
        total_duration = total_duration + duration;
        log.logp(Level.FINEST, "CrawlLoaderTask", "addDocumentToIndex", "addDocument() " + id + " (" + duration + " ms)");
        // Exactly one document is produced per task.
        return new IndexableItem[] { doc.generateLuceneDocument() };
    }

    /**
     * Supplies the IDs for a full reindex. The query chosen depends on whether workflow tasks are
     * indexed. The type argument is not used.
     */
    @Override
    public Collection<String> getIdsToReindex(RFDataObjectTypeEnum type, AppContext ctx)
            throws Exception {
        if (indexCrawlConfig.isIndexWorkflowTasks()) {
            // With workflow tasks included, every non-deleted task ID is listed.
            return new ProjectWcTaskDB().listNonDeletedIDs(ctx, false);
        } else {
            // Otherwise a different query with fixed flags and a zero range is used. Any workflow
            // task ID it still returns is rejected in loadDocumentData.
            return new ProjectWcTaskDB().listNonDeletedWorkflowTaskIDs(ctx, false, false, 0, 0, false);
        }
    }

    /**
     * Supplies the IDs for an incremental reindex between modifiedFrom and modifiedTo. When
     * modifiedIncludeDeleted is set, deleted tasks may be listed, and loadDocumentData then
     * returns null for them.
     */
    @Override
    public Collection<String> getIdsToReindexModified(RFDataObjectTypeEnum type, AppContext ctx,
            long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception {
        if (indexCrawlConfig.isIndexWorkflowTasks()) {
            // The range and the deleted flag are passed through unchanged to the rebuild query.
            return new ProjectWcTaskDB().listIDsForIndexRebuild(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
        } else {
            // The same query as the full reindex, but with a different flag and the real range and
            // deleted flag in place of the zeros.
            return new ProjectWcTaskDB().listNonDeletedWorkflowTaskIDs(ctx, false, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
        }
    }

    /**
     * All the users that have a view permission on the task (this is used in the
     * search filter
     */
    protected void storeUsersWithViewPermission(IndexDocumentBuilder doc, BaseObject object,
            AppContext ctx, Vector<Project> projects, CachedProjectInfo cpi) throws Exception {
        // Writes db_viewable_user, db_viewable_group and, when present, db_viewable_pmgroup. With
        // no cache entry it builds the sets from the fixed user, the project manager and the
        // project members, and caches them. With an entry it reuses the cached sets. When archived
        // projects are hidden and this project is archived, only the fixed user is written and
        // nothing is cached, so the next task of that project repeats the archive check.
        try {
            Project project = projects.elementAt(0);
            HashSet<String> lUniqueUserList = new HashSet<String>();
            HashSet<String> lUniqueGroupList = new HashSet<String>();
            String lProjMgrGroup = null;
            // The cached sets already contain the fixed user, a manager who is a user, and the
            // members. Only a group manager is not stored in them, so it is worked out again
            // below.
            if (cpi != null) {
                lUniqueUserList = cpi.getUserViewPermisssion();
                lUniqueGroupList = cpi.getGroupViewPermisssion();
                // Only a group-type manager with a non-empty ID becomes lProjMgrGroup. A user
                // manager is already in the cached user set.
                if (project.isGroupPM()
                        && StringUtils.checkForValue((project.getManagerID()))) {
                    lProjMgrGroup = project.getManagerID();
                }
            } else {
                // this user always gets view permission
                lUniqueUserList.add("00001_0000000001");
                // members are only added if archived projects are visible or the project is not archived
                if (isArchivedProjectVisibleToNonAdmins() || !isProjectInArchivedStatus(ctx, project)) {

                    // project manager
                    boolean lIsPMGroup = project.isGroupPM();
                    // The manager ID goes either into the user set or into lProjMgrGroup,
                    // depending on isGroupPM, and never into both.
                    String lProjMgrID = project.getManagerID();
                    if (StringUtils.checkForValue(lProjMgrID)) {
                        if (lIsPMGroup) {
                            // project is assigned to group need to put against group id.
                            lProjMgrGroup = lProjMgrID;
                        } else {
                            lUniqueUserList.add(lProjMgrID);
                        }
                    }

                    // Load project members
                    Vector<User> lList = new Vector<User>();
                    ProjectDB lProjectDB = new ProjectDB();
                    // Adds every unique member user of the project. Sets remove duplicates, so a
                    // manager who is also a member appears only once.
                    lProjectDB.loadUniqueProjectMemberUsers(ctx, project.getObjectID(), lList, null, false);
                    for (User user : lList) {
                        lUniqueUserList.add(user.getObjectID());
                    }

                    Vector<Group> lGroupList = new Vector<Group>();
                    lProjectDB.loadUniqueProjectMemberGroups(ctx, project.getObjectID(), lGroupList, null, false);
                    for (Group group : lGroupList) {
                        // Groups flagged as roles are left out of the viewable groups. Only the
                        // remaining member groups are cached and indexed. The put below stores
                        // these same set objects in projectInfoCache.
                        if (!group.isRole()) {
                            lUniqueGroupList.add(group.getObjectID());
                        }
                    }
                    // cache the lists for this project
                    projectInfoCache.put(project.getObjectID(), new CachedProjectInfo(project, lUniqueUserList, lUniqueGroupList));
                }
            }
            // Every ID is written untokenized, so search filters must match the exact user or
            // group ID.
            for (String id : lUniqueUserList) {
                doc.putSearchingInformationNonTokenized("db_viewable_user", id);
            }
            for (String id : lUniqueGroupList) {
                doc.putSearchingInformationNonTokenized("db_viewable_group", id);
            }
            // The manager group goes into its own field rather than db_viewable_group.
            if (StringUtils.checkForValue(lProjMgrGroup)) {
                doc.putSearchingInformationNonTokenized("db_viewable_pmgroup", lProjMgrGroup);
            }
        } catch (Exception ex) {
            // Rethrows unchanged, so any failure aborts the whole document in loadDocumentData.
            throw (ex);
        }
    }

    /**
     * Indexes a non-empty task name four times: as tokenized keyword text, as the typed task ID in
     * db_name_id, as an exact-match value, and as a sort key. A null or empty name adds none of
     * these fields.
     */
    protected void storeObjectName(IndexDocumentBuilder doc, BaseObject task) {
        String name = ((ProjectWcTask) task).getName();
        if (null != name && name.length() > 0) {
            doc.putSearchingInformationTokenized("db_keyword", name);

            // For sorting on name.
            doc.putSearchingInformationNonTokenized("db_name_id", RFDataObjectTypeEnum.TASKS
                    .toTypedId(task.getObjectID()));
            // Stored untokenized so that filters match the whole name, while db_keyword above
            // allows word search.
            doc.putSearchingInformationNonTokenized("db_name", name);
            doc.putSortingInformationString("db_name_sort", name);
        }
    }

    /**
     * Adds a non-empty description to the general keyword field and to its own tokenized field,
     * plus a sort key. A null or empty description adds nothing. ctx is not used.
     */
    protected void storeObjectDescription(IndexDocumentBuilder doc, BaseObject task,
            AppContext ctx) throws Exception {
        try {
            String desc = ((ProjectWcTask) task).getDescription();
            // Both the null case and the empty case are skipped, so no empty sort key is written.
            if (null != desc && desc.length() > 0) {
                doc.putSearchingInformationTokenized("db_keyword", desc);
                doc.putSearchingInformationTokenized("db_description", desc);

                // For sorting on desc.
                doc.putSortingInformationString("db_description_sort", desc);

            }

        } catch (Exception ex) {
            throw (ex);
        }
    }

    /**
     * Indexes the task type name, its manual or workflow marker, and its ID. A cache miss loads
     * the type once and also caches its description. When the type fails to load, nothing is
     * cached or indexed, and the next task with that type tries the load again.
     */
    protected void storeTaskTypeName(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx)
            throws Exception {
        try {
            // Name and marker are looked up separately, but both are always written together, so a
            // hit on the name implies a hit on the marker.
            String name = _taskTypeNames.get(task.getTaskTypeID());
            String type = _taskTypeTypes.get(task.getTaskTypeID());
            // Only a missing name triggers the load. A type whose name loads as null is never
            // cached and is reloaded every time.
            if (name == null) {
                WcTaskTypeDB ttDb = new WcTaskTypeDB();
                WcTaskType tt = new WcTaskType();
                if (ttDb.load(ctx, task.getTaskTypeID(), tt)) {
                    name = tt.getTaskTypeName();
                    // Example: the first task seen for a given type ID is a workflow task, so
                    // ALL_WORKFLOW_TASKS is cached for that ID and written for all later tasks of
                    // that type.
                    type = task.isWorkflowTask() ? "ALL_WORKFLOW_TASKS"
                            : "ALL_MANUAL_TASKS";
                    _taskTypeNames.put(task.getTaskTypeID(), name);
                    _taskTypeTypes.put(task.getTaskTypeID(), type);
                    String desc = tt.getDescription();
                    _taskTypeDescription.put(task.getTaskTypeID(), desc);
                }
            }
            // A name that loaded as empty is cached but produces no fields.
            if (name != null && name.length() > 0) {
                doc.putSearchingInformationTokenized("db_keyword", name);
                // db_taskType receives both the name and the marker, so a filter on either value
                // matches. Sorting uses the name, and faceting and db_taskType_id use the type ID.
                doc.putSearchingInformationNonTokenized("db_taskType", name);

                // For sorting on task type.
                doc.putSearchingInformationNonTokenized("db_taskType", type);
                doc.putSortingInformationString("db_taskType_sort", name);

                // For faceting
                doc.putFacetInformationString("db_taskType", task.getTaskTypeID());
                doc.putSearchingInformationNonTokenized("db_taskType_id", task.getTaskTypeID());
            }
        } catch (Exception ex) {
            throw (ex);
        }
    }

    /**
     * Indexes the task type description, which is normally already cached by storeTaskTypeName. A
     * cached null value counts as a miss and causes a fresh load.
     */
    protected void storeTaskTypeDesc(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx)
            throws Exception {
        try {
            String desc = _taskTypeDescription.get(task.getTaskTypeID());
            // If the load fails, desc stays null and nothing is written or cached.
            if (desc == null) {
                WcTaskTypeDB ttDb = new WcTaskTypeDB();
                WcTaskType tt = new WcTaskType();
                if (ttDb.load(ctx, task.getTaskTypeID(), tt)) {
                    desc = tt.getDescription();
                    _taskTypeDescription.put(task.getTaskTypeID(), desc);
                }
            }
            if (desc != null && desc.length() > 0) {
                doc.putSearchingInformationTokenized("db_keyword", desc);
                doc.putSearchingInformationTokenized("db_taskType_desc", desc);

                // For sorting on task desc.
                doc.putSortingInformationString("db_taskType_desc_sort", desc);
            }
        } catch (Exception ex) {
            throw (ex);
        }
    }

    /**
     * Writes the raw status ID into db_taskStatus along with group markers, then the status name
     * for search and sort, and the status ID as a facet. A null or empty status ID writes nothing
     * at all.
     */
    protected void storeTaskStatus(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx)
            throws Exception {
        try {
            /*
             * Index the status ID, the status group markers and the status name
             * of the task
             */
            String statusID = task.getStatusID();
            // The markers below are all written to the same db_taskStatus field as the ID, so one
            // filter field covers both exact status and status group.
            if (statusID != null && statusID.length() > 0) {
                doc.putSearchingInformationNonTokenized("db_taskStatus", statusID);
                // Exactly one of ALL_COMPLETED or NOTCOMPLETEDSTATUS is always written.
                if (statusID.equals("00001_0000000003") || statusID.equals("00001_0000000005")) {
                    doc.putSearchingInformationNonTokenized("db_taskStatus", "ALL_COMPLETED");
                } else {
                    doc.putSearchingInformationNonTokenized("db_taskStatus", "NOTCOMPLETEDSTATUS");
                }
                // Traced: ID ...0002 gives NOTCOMPLETEDSTATUS and ALL_PENDING_INPROGRESS. ID
                // ...0001 gives NOTCOMPLETEDSTATUS and ALL_NOTSTARTED. IDs ...0003 and ...0005
                // give only ALL_COMPLETED.
                if (statusID.equals("00001_0000000002")) {
                    doc.putSearchingInformationNonTokenized("db_taskStatus", "ALL_PENDING_INPROGRESS");
                } else if (statusID.equals("00001_0000000001")) {
                    doc.putSearchingInformationNonTokenized("db_taskStatus", "ALL_NOTSTARTED");
                } else if ("00001_0000000003".equals(statusID) || statusID.equals("00001_0000000005")) {
                    // Do nothing
                } else {
                    // Any status ID not listed above also gets ALL_PENDING_INPROGRESS together
                    // with NOTCOMPLETEDSTATUS.
                    doc.putSearchingInformationNonTokenized("db_taskStatus", "ALL_PENDING_INPROGRESS");
                }

                // A name is only cached when it is non-null, so a status with no name is loaded
                // again for every task that uses it.
                String statusName = _taskStatusNames.get(statusID);
                if (statusName == null) {
                    WcStatusDB statusDB = new WcStatusDB();
                    WcStatus status = new WcStatus();
                    // The boolean result of the load is not checked. The name read afterwards
                    // decides what happens.
                    statusDB.load(ctx, statusID, status);
                    statusName = status.getStatusName();
                    if (statusName != null) {
                        _taskStatusNames.put(statusID, statusName);
                    }
                }
                // Both the name field and the facet depend on the name being present. A status
                // with no name keeps only the ID and marker values written above.
                if (statusName != null) {
                    // For sorting on status name.
                    doc.putSearchAndSortingNonTokenizedString("db_taskStatus", statusName);

                    // For faceting
                    doc.putFacetInformationString("db_taskStatus", statusID);
                }
            }
        } catch (Exception ex) {
            throw (ex);
        }
    }

    /**
     * Index for sorting and searching numeric or range-filtering (in days)
     */
    protected void storeLeadTime(IndexDocumentBuilder doc, ProjectWcTask task) {
        // Divides milliseconds by 86,400,000 in float arithmetic. Example: 129,600,000 ms gives
        // 1.5 days, which is stored as a double for range filters and sorting.
        float leadTimeInFractionalDays = task.getLeadTime() / (1000F * 3600F * 24F);
        doc.putSearchAndSortingInformationNumericDouble("db_leadTime", leadTimeInFractionalDays);
    }

    /**
     * Index for filtering, sorting
     */
    protected void storeEstimatedDate(IndexDocumentBuilder doc, ProjectWcTask task) {
        // A null date and any time at or before the epoch (value 0 or less) are skipped, so unset
        // dates never appear as 1970. The same rule applies to the other date fields below.
        Timestamp date = task.getEstimatedDate();
        if (null != date && date.getTime() > 0) {
            doc.putSearchAndSortingInformationNumericLong("db_estimatedDate", date.getTime());
        }
    }

    /**
     * Index for filtering, sorting
     */
    protected void storeDueDate(IndexDocumentBuilder doc, ProjectWcTask task) {
        // Stores the due date as epoch milliseconds, so range filters compare plain numbers.
        Timestamp date = task.getDueDate();
        if (null != date && date.getTime() > 0) {
            doc.putSearchAndSortingInformationNumericLong("db_dueDate", date.getTime());
        }
    }

    /**
     * Index for filtering, sorting
     */
    protected void storeStartDate(IndexDocumentBuilder doc, ProjectWcTask task) {
        // Reads the started date. The field is named db_startDate, not after the getter.
        Timestamp date = task.getStartedDate();
        if (null != date && date.getTime() > 0) {
            doc.putSearchAndSortingInformationNumericLong("db_startDate", date.getTime());
        }
    }

    /**
     * Index for filtering, sorting
     */
    protected void storeCompletionDate(IndexDocumentBuilder doc, ProjectWcTask task) {
        // Reads the actual completion date and stores it as db_completedDate.
        Timestamp date = task.getActualCompletedDate();
        if (null != date && date.getTime() > 0) {
            doc.putSearchAndSortingInformationNumericLong("db_completedDate", date.getTime());
        }
    }

    /**
     * Adds two durations through the base class: started to completed, and due to completed for
     * overdue time. Each is added only when its start date passes TimestampUtility.isValidDate.
     * The completed date is passed as it is, and the Duration decides how to handle it.
     */
    protected void storeDuration(IndexDocumentBuilder doc, ProjectWcTask task) {
        // store the duration
        if (TimestampUtility.isValidDate(task.getStartedDate())) {
            // The Duration is keyed by the task object ID and the OVERALL_DURATION kind, then
            // given its two end dates before it is stored.
            Duration duration = new Duration(task.getObjectID(), Duration.OVERALL_DURATION);
            duration.setDates(task.getStartedDate(), task.getActualCompletedDate());
            this.storeObjectDuration("", doc, Optional.of(duration), false);
        }
        // This check is separate from the one above, so a task with a due date but no start date
        // still gets the overdue duration.
        if (TimestampUtility.isValidDate(task.getDueDate())) {
            Duration overdueDuration = new Duration(task.getObjectID(), Duration.OVERALL_DURATION_OVERDUE);
            overdueDuration.setDates(task.getDueDate(), task.getActualCompletedDate());
            this.storeObjectDurationOverdue("", doc, Optional.of(overdueDuration), false);
        }
    }

    /**
     * Index for filtering, sorting
     */
    protected void storeModifiedDate(IndexDocumentBuilder doc, ProjectWcTask task) {
        // Stores the last-modified timestamp under the same null-and-positive rule as the other
        // dates.
        Timestamp date = task.getModTimeStamp();
        if (null != date && date.getTime() > 0) {
            doc.putSearchAndSortingInformationNumericLong("db_modDate", date.getTime());
        }
    }

    /**
     * Index for filtering, sorting
     */
    protected void storeCreationDate(IndexDocumentBuilder doc, ProjectWcTask task) {
        // Stores the creation timestamp in epoch milliseconds.
        Timestamp date = task.getCreatedDate();
        if (null != date && date.getTime() > 0) {
            doc.putSearchAndSortingInformationNumericLong("db_createDate", date.getTime());
        }
    }

    /**
     * Indexes the creator full name for search and sort, and the creator ID for facets and exact
     * filtering. The name comes from the shared user-name cache, or from getUser on a miss.
     */
    protected void storeCreator(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx)
            throws Exception {
        try {
            // A user whose name resolves to null is not cached, so the lookup is repeated for each
            // task that user created.
            String fullName = _taskUserNames.get(task.getCreatorID());
            if (fullName == null) {
                fullName = this.getUser(task.getCreatorID(), ctx);
                if (fullName != null) {
                    _taskUserNames.put(task.getCreatorID(), fullName);
                }
            }
            if (null != fullName && fullName.length() > 0) {
                doc.putSearchingInformationTokenized("db_creator", fullName);

                // For sorting on creator.
                doc.putSortingInformationString("db_creator_sort", fullName);

                // For faceting
                doc.putFacetInformationString("db_creator", task.getCreatorID());
                doc.putSearchingInformationNonTokenized("db_creator_id", task.getCreatorID());
            }
        } catch (Exception ex) {
            throw (ex);
        }
    }

    /**
     * Indexes the owner as the completer, using the owner name and ID. This happens only when the
     * status ID equals ...0003 and the owner is a user. Any other status, and a group owner, add
     * no completed-by fields.
     */
    protected void storeCompletedBy(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx)
            throws Exception {
        // Compares against the literal ID, so the status ID must be non-null when this runs.
        if (task.getStatusID().equals("00001_0000000003")) {
            // Group owners are skipped, because the name lookup below only resolves users.
            if (!task.isOwnerGroup()) {
                try {
                    String fullName = _taskUserNames.get(task.getOwnerID());
                    if (fullName == null) {
                        fullName = this.getUser(task.getOwnerID(), ctx);
                        if (fullName != null) {
                            _taskUserNames.put(task.getOwnerID(), fullName);
                        }
                    }
                    if (null != fullName && fullName.length() > 0) {
                        doc.putSearchingInformationTokenized("db_completedBy", fullName);

                        // For sorting on completedBy.
                        doc.putSortingInformationString("db_completedBy_sort", fullName);

                        // For faceting
                        doc.putFacetInformationString("db_completedBy", task.getOwnerID());
                        doc.putSearchingInformationNonTokenized("db_completedBy_id",
                                task.getOwnerID());
                    }
                } catch (Exception ex) {
                    throw (ex);
                }
            }
        }
    }

    /**
     * Indexes the task owner. A user owner gets a lowercased name, a sort key, a user facet and
     * location facets. A group owner gets its group name and a group facet. A group that is a role
     * is expanded into its members for this project, while the sort key stays the role group's own
     * name.
     */
    protected void storeOwner(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx)
            throws Exception {
        try {
            boolean isTaskOwnerGroup = task.isOwnerGroup();

            // This is the owner group. So we need to index owner group
            // individually.
            if (isTaskOwnerGroup) {
                String groupName = _taskGroupNames.get(task.getOwnerID());
                if (groupName == null) {
                    groupName = this.getGroup(task.getOwnerID(), ctx);
                    if (groupName != null) {
                        _taskGroupNames.put(task.getOwnerID(), groupName);
                    }
                }
                // Role members are looked up against the task's project, so the same role can
                // expand to different people in different projects.
                if (isRole(task.getOwnerID(), ctx)) {
                    // Each returned entry carries a type prefix that the branches below strip off
                    // to get the bare user or group ID.
                    Vector<String> memberIds = new ProjectMgrDB().loadMemberIDsAssignedToProjectRole(ctx, task.getProjectID(), task.getOwnerID());
                    for (String uidwithgroupid : memberIds) {
                        String uid = uidwithgroupid;
                        String fullName = null;
                        boolean isUser = true;
                        // The checks run in order. An entry starting with U loses one character.
                        // An entry containing _UA keeps what follows it. Anything else loses one
                        // character and is treated as a group. Example: Uab12 becomes ab12 (user),
                        // x_UAcd34 becomes cd34 (user), Gef56 becomes ef56 (group).
                        if (uidwithgroupid.startsWith("U")) {
                            uid = uid.substring("U".length());
                        } else if (uidwithgroupid.contains("_UA")) {
                            // Takes the text after the first occurrence of _UA.
                            uid = uid.substring(uid.indexOf("_UA") + "_UA".length());
                        } else { // should be G
                            // This branch assumes a one-character prefix, so an entry with any
                            // other first character also loses that character.
                            uid = uid.substring("G".length());
                            isUser = false;
                        }
                        if (isUser) {
                            fullName = _taskUserNames.get(uid);
                            if (fullName == null) {
                                fullName = this.getUser(uid, ctx);
                                if (fullName != null) {
                                    _taskUserNames.put(uid, fullName);
                                }
                            }
                            // The name goes into the search field only when it is non-empty, but
                            // the facet below is written for every member user, even one with no
                            // name.
                            if (StringUtils.checkForValue(fullName)) {
                                // User can be null. So adding check here.
                                doc.putSearchingInformationTokenized("db_owner", fullName);
                            }
                            // Member users and member groups share the db_owner facet and are told
                            // apart by the two facet methods.
                            doc.putFacetInformationUserOrGroup_User("db_owner", uid);
                        } else {
                            fullName = _taskGroupNames.get(uid);
                            if (fullName == null) {
                                fullName = this.getGroup(uid, ctx);
                                if (fullName != null) {
                                    _taskGroupNames.put(uid, fullName);
                                }
                            }
                            if (StringUtils.checkForValue(fullName)) {
                                // group name check
                                doc.putSearchingInformationNonTokenized("db_ownerGroup", fullName);
                            }
                            doc.putFacetInformationUserOrGroup_Group("db_owner", uid);
                        }
                    }
                } else {
                    // A non-role group owner adds its name only when the name is non-empty, but
                    // the group facet is always written.
                    if (StringUtils.checkForValue(groupName))
                        doc.putSearchingInformationNonTokenized("db_ownerGroup", groupName);
                    doc.putFacetInformationUserOrGroup_Group("db_owner", task.getOwnerID());
                }
                // For sorting on task owner.
                if (StringUtils.checkForValue(groupName))
                    doc.putSortingInformationString("db_owner_sort", groupName);
            }

            // This is a user. So index the owner name.
            else {
                // User owners share the same name cache as creators and completers.
                String fullName = _taskUserNames.get(task.getOwnerID());
                if (fullName == null) {
                    fullName = this.getUser(task.getOwnerID(), ctx);
                    if (fullName != null) {
                        _taskUserNames.put(task.getOwnerID(), fullName);
                    }
                }
                if (StringUtils.checkForValue(fullName)) {
                    // The search value is lowercased, but the sort key keeps the original case.
                    doc.putSearchingInformationTokenized("db_owner", fullName.toLowerCase());
                    // For sorting on task owner.
                    doc.putSortingInformationString("db_owner_sort", fullName);
                }
                // The user facet is written even when no name resolved, so faceting still works
                // for users without a name.
                doc.putFacetInformationUserOrGroup_User("db_owner", task.getOwnerID());
                // Facets for user location
                this.putUserLocation(doc, "db_owner_location", task.getOwnerID(), ctx);
            }
        } catch (Exception ex) {
            throw (ex);
        }
    }

    /**
     * Writes the project name as keyword text, searchable text and sort key, and the typed project
     * ID. Nothing is written when the project is null or not loaded, which covers a project load
     * that failed earlier. ctx and task are not used.
     */
    protected void storeProjectInfo(IndexDocumentBuilder doc, ProjectWcTask task, Project proj,
            AppContext ctx) throws Exception {
        try {
            // isLoaded catches a project whose load in loadDocumentData failed without being
            // marked deleted.
            if (proj != null && proj.isLoaded()) {

                // Project name is indexed
                doc.putSearchingInformationTokenized("db_keyword", proj.getName());
                doc.putSearchingInformationTokenized("db_projects", proj.getName());

                // For sorting on project name.
                doc.putSortingInformationString("db_projects_sort", proj.getName());
                // For returning the project ID
                doc.putSearchingInformationNonTokenized("db_project_id", RFDataObjectTypeEnum.PROJECTS
                        .toTypedId(proj.getObjectID()));
            }

        } catch (Exception ex) {
            throw (ex);
        }
    }

    /**
     * Index the attribute values of the task
     */
    protected void storeAttributes(IndexDocumentBuilder doc, BaseObject object, AppContext ctx)
            throws Exception {
        try {
            // The cast means this method needs a ProjectWcTask even though the parameter type is
            // broader.
            ProjectWcTask task = (ProjectWcTask) object;
            ProjectWcTaskSpecificationMgrDB taskDB = new ProjectWcTaskSpecificationMgrDB();

            // Attributes are selected by project, task and task type together. The final argument
            // is passed as null.
            Vector<AttributeValueView> attView = taskDB.loadAttributesViewByTask(ctx,
                    task.getProjectID(), task.getObjectID(), task.getTaskTypeID(), null);

            // Each attribute value is passed to the storeAttributes overload that matches the
            // value's type.
            for (AttributeValueView attributeValueView : attView) {
                storeAttributes(doc, attributeValueView.getValue(), ctx);
            }

        } catch (Exception ex) {
            throw (ex);
        }

    }

    /**
     * All the document names belongs to task (for filter)
     */
    protected void storeDocumentNames(IndexDocumentBuilder doc, BaseObject object, AppContext ctx)
            throws Exception {
        try {
            // The cast requires a ProjectWcTask, as in storeAttributes.
            ProjectWcTask task = (ProjectWcTask) object;
            ProjectWcTaskMgrDB taskMgrDb = new ProjectWcTaskMgrDB();

            // Get document version view objects of the task
            Vector<ProjectWcTaskDocVersionView> list = new Vector<ProjectWcTaskDocVersionView>();
            // Fills list with the version views of every document attached to the task in its
            // project.
            taskMgrDb.loadTaskDocuments(ctx, task.getProjectID(), task.getObjectID(), list, null);
            // Every document adds a name, a typed doc-version ID and a sort key, so a task with
            // several documents gets several values in each of the three fields.
            for (int i = 0; i < list.size(); i++) {
                ProjectWcTaskDocVersionView dv = list.elementAt(i);

                // Get document
                String docName = dv.getDoc().getName();

                // index doc names
                doc.putSearchingInformationTokenized("db_docNames", docName);

                // and their ids
                doc.putSearchingInformationNonTokenized("db_docNames_id",
                        RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(dv.getDocVersion().getObjectID()));

                // For sorting on doc names
                doc.putSortingInformationString("db_docNames_sort", docName);
            }

        } catch (Exception ex) {
            throw (ex);
        }
    }

    /**
     * Empties all six name caches, the base attribute type cache and the project cache, so the
     * next loads read fresh names, types, statuses and permissions. The timing counters are not
     * reset here.
     */
    @Override
    public void clearCaches() {
        _taskTypeNames.clear();
        _taskTypeTypes.clear();
        _taskStatusNames.clear();
        _taskTypeDescription.clear();
        _taskUserNames.clear();
        _taskGroupNames.clear();
        // The attribute type cache belongs to the base class and is cleared together with the
        // caches here.
        this.clearAttributeTypeCache();
        // Clearing the project cache also drops the stored permission sets, so view permissions
        // are rebuilt from the project members on the next task.
        projectInfoCache.clear();
    }

    @Override
    @Remove
    public void release() {

    }

    int index = 0;
    /**
     * Milliseconds spent loading tasks, summed over all loadDocumentData calls on this instance.
     * It and the counters below are only ever added to in the shown code.
     */
    private long task_load_duration = 0;
    private long task_projectload_duration = 0;
    private long task_owner_duration = 0;
    private long task_doc_duration = 0;
    private long task_spec_duration = 0;
    private long task_userview_duration = 0;
    private long total_duration = 0;
}
