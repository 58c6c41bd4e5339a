/*
 * Turns one project task, looked up by ID, into a Lucene document for the task search index, and
 * lists the task IDs to crawl in full or for a modified-time range. loadDocumentData drives the
 * work: it loads the task, rejects deleted tasks and tasks of deleted or template projects, then
 * calls the store* methods in a fixed order, each adding searchable, sortable or facet fields to
 * one IndexDocumentBuilder. Name lookups for task types, statuses, users and groups are memoised
 * in instance maps, and per-project viewer sets in a bounded LRU cache, so many tasks of one
 * project cost few database loads. clearCaches empties all of these so later crawls read fresh
 * names.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchInformationTypeEnum;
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
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.LRUMap;
import org.apache.lucene.document.Document;

/**
 * Task-specific crawler: the base manager is told at construction that it indexes
 * SearchInformationTypeEnum.TASKS and reaches this class through the overridden load, listing and
 * cache-clearing hooks.
 */
class IndexCrawlTaskMgr extends IndexCrawlBaseMgr
{
    private static final Logger log = LogMgr.getLogger(IndexCrawlTaskMgr.class);

    // Caching related stuff to speedup crawling of tasks
    private final HashMap<String,String> _taskTypeNames = new HashMap<>();
    /**
     * Each lookup map goes from an ID to a display string and lives as long as this manager, until
     * clearCaches. Plain HashMaps are used here, unlike the synchronized project cache below.
     */
    private final HashMap<String,String> _taskStatusNames = new HashMap<>();
    private final HashMap<String,String> _taskTypeDescription = new HashMap<>();
    private final HashMap<String,String> _taskUserNames = new HashMap<>();
    private final HashMap<String,String> _taskGroupNames = new HashMap<>();

    /**
     * Per-project cache entry holding the loaded Project and the user and group ID sets allowed to
     * view its tasks, so later tasks of the same project skip the member queries.
     */
    private class CachedProjectInfo
    {
        private Project _project;
        private HashSet<String> _cachedViewPermissionsUsers = null;
        private HashSet<String> _cachedViewPermissionsGroups = null;

        /**
         * Keeps the given sets as they are; callers that reuse them only iterate them.
         */
        public CachedProjectInfo(Project project, HashSet<String> lUniqueUserList, HashSet<String> lUniqueGroupList)
        {
            _project = project;
            _cachedViewPermissionsUsers = lUniqueUserList;
            _cachedViewPermissionsGroups = lUniqueGroupList;
        }

        public HashSet<String> getUserViewPermisssion()
        {
            return _cachedViewPermissionsUsers;
        }

        public HashSet<String> getGroupViewPermisssion()
        {
            return _cachedViewPermissionsGroups;
        }

        public Project getProject()
        {
            return _project;
        }
    }
    /**
     * Upper bound for projectInfoCache; once 100 projects are held, storing another evicts the
     * least recently used entry.
     */
    private final int PROJECTCACHESIZE = 100;
    /**
     * Keyed by project object ID; entries are added only in storeUsersWithViewPermission. Because
     * that runs after the deleted and template checks, a project reaches the cache only after
     * passing them.
     */
    private Map <String, CachedProjectInfo> projectInfoCache = Collections.synchronizedMap(new LRUMap(PROJECTCACHESIZE));

    // for timings
    private long task_load_duration = 0;
    /**
     * Each timing field sums milliseconds over every loadDocumentData call on this instance;
     * printTimings writes them to standard output.
     */
    private long task_projectload_duration = 0;
    private long task_owner_duration = 0;
    private long task_doc_duration = 0;
    private long task_spec_duration = 0;
    private long task_userview_duration = 0;
    private long total_duration = 0;

    /**
     * The name is passed to the base manager along with the TASKS information type.
     */
    public IndexCrawlTaskMgr(String name) throws Exception
    {
        super(name, SearchInformationTypeEnum.TASKS);
    }

    int index = 0;

    /**
     * Writes the timing totals to standard output, not to the logger.
     */
    protected void printTimings()
    {
        System.out.println("Current index for Task  "+index);
        System.out.println("total_duration : " + total_duration);
        System.out.println("task_load_duration : " + task_load_duration);
        System.out.println("task_projectload_duration : " + task_projectload_duration);
        System.out.println("task_owner_duration : " + task_owner_duration);
        System.out.println("task_doc_duration : " + task_doc_duration);
        System.out.println("task_spec_duration : " + task_spec_duration);
        System.out.println("task_userview_duration : " + task_userview_duration);
    }

    /**
     * Reads the workflow-task switch from the current crawl configuration on each call, so a
     * configuration change takes effect on the next call without rebuilding this manager.
     */
    public static boolean getDoIndexWorkflowTasks()
    {
        CrawlSingleton crawlSingleton = LocalBeanFinder.find(CrawlSingleton.class);
        IndexCrawlConfig crawlConfig = crawlSingleton.getCurrentSetting();
        return crawlConfig.isIndexWorkflowTasks();
    }

    // Override of IndexCrawlBaseMgr
    @Override
    protected Document loadDocumentData(AppContext ctx, String id) throws IOException, Exception
    {
        // for timings
        long start = System.currentTimeMillis();

        // Load ProjectWcTask
        ProjectWcTaskDB taskDb = new ProjectWcTaskDB();
        // The empty task is filled in place by taskDb.load, which returns whether the load worked.
        ProjectWcTask task = new ProjectWcTask();
        // Holds exactly one project once either branch below runs; later steps read it with
        // elementAt(0).
        final Vector<Project> projects = new Vector<Project>();

        // loading the task and checking if the task exists and if it is deleted
        long task_load_begin = System.currentTimeMillis();
        // A missing task and a deleted task both fall through to the else branch, which logs and
        // returns null.
        if (taskDb.load(ctx, id, task) && !task.isDeleted())
        {
            // Only successful loads count toward task_load_duration, because this line runs inside
            // the success branch.
            task_load_duration += System.currentTimeMillis() - task_load_begin;

            // if the task is a workflow task and we need to ignore those
            // don't index them
            if (task.isWorkflowTask() && !getDoIndexWorkflowTasks())
                return null;

            /*
             * Check if the project is a deleted or a template project; such projects are not indexed.
             */
            CachedProjectInfo cpi = projectInfoCache.get(task.getProjectID());
            // On a cache hit the deleted and template checks are skipped; the cache holds only
            // projects that passed them when they were stored.
            if (cpi != null)
            {
                // project already cached, reuse it
                projects.add(cpi.getProject());
            }
            else
            {
                // The return value of projectDB.load is not checked here; the deleted and template
                // flags are read from whatever the load left in the Project object.
                long task_projectload_begin = System.currentTimeMillis();
                ProjectDB projectDB = new ProjectDB();
                Project project = new Project();
                projectDB.load(ctx, task.getProjectID(), project);

                // Returning null tells the base manager that no document is produced for this ID.
                if (project.isDeleted())
                {
                    log.log(Level.INFO, "addDocument IGNORED, deleted project " + task.getProjectID());
                    return null;
                }
                if (project.isTemplate())
                {
                    log.logp(Level.INFO, "IndexCrawlTaskMgr", "addDocumentToIndex", "addDocument IGNORED template " + task.getProjectID());
                    return null;
                }
                // task_projectload_duration is added only when the project is kept, so skipped
                // deleted or template projects don't count.
                projects.add(project);
                task_projectload_duration += System.currentTimeMillis() - task_projectload_begin;
            }

            // Initialize the lucene document
            IndexDocumentBuilder doc = new IndexDocumentBuilder(false);

            // Store the object ID
            doc.setID(task.getObjectID());

            // cpi is passed on so the permission step can tell a cache hit from a miss; on a miss
            // it also fills the cache for the next task.
            long task_userview_begin = System.currentTimeMillis();
            storeUsersWithViewPermission(doc, task, ctx, projects, cpi);
            task_userview_duration += System.currentTimeMillis() - task_userview_begin;

            // The store steps run in this order; storeTaskTypeName must come before
            // storeTaskTypeDesc, because it fills the description cache on a miss and so saves a
            // second task-type load.
            storeObjectName(doc,task);
            storeObjectDescription(doc, task, ctx);
            storeTaskTypeName(doc, task, ctx);
            storeTaskTypeDesc(doc, task, ctx);
            storeTaskStatus(doc, task, ctx);
            storeEstimatedDate(doc, task);
            storeDueDate(doc, task);
            storeStartDate(doc, task);
            storeCompletionDate(doc, task);
            storeModifiedDate(doc, task);
            storeCreationDate(doc, task);
            storeCreator(doc, task, ctx);

            // Each costly step is wrapped in its own timer so printTimings can show where crawl
            // time goes.
            long task_owner_begin = System.currentTimeMillis();
            storeOwner(doc, task, ctx);
            task_owner_duration += System.currentTimeMillis() - task_owner_begin;

            long task_spec_begin = System.currentTimeMillis();
            storeAttributes(doc, task, ctx);
            task_spec_duration += System.currentTimeMillis() - task_spec_begin;

            // Project name and ID come from the project chosen above, cached or freshly loaded,
            // not from a new load.
            storeProjectInfo(doc, task, projects.elementAt(0), ctx);

            long task_doc_begin = System.currentTimeMillis();
            storeDocumentNames(doc, task, ctx);
            task_doc_duration += System.currentTimeMillis() - task_doc_begin;

            // for timings
            long duration = System.currentTimeMillis() - start;
            // total_duration covers only tasks that produced a document, since the early returns
            // above leave it unchanged.
            total_duration += duration;
            log.logp(Level.FINEST, "IndexCrawlTaskMgr", "addDocumentToIndex", "addDocument() " + id + " ("+duration+" ms)");

            // Return the constructed document
            return doc.generateLuceneDocument();
        }
        else
            log.log(Level.INFO, "task failed to load (or it has been deleted) " + id);

        // no document was returned
        return null;
    }

    /**
     * Lists the task IDs for a full crawl. Failures are logged at SEVERE and rethrown so the
     * caller sees the crawl fail.
     */
    @Override
    protected Collection<String> retrieveIndexDocuments(AppContext ctx) throws Exception
    {
        try
        {
            // The switch is read again here, so the listing matches what loadDocumentData will
            // accept for workflow tasks.
            if (getDoIndexWorkflowTasks())
                return new ProjectWcTaskDB().listNonDeletedIDs(ctx, false);
            else
                return new ProjectWcTaskDB().listNonDeletedWorkflowTaskIDs(ctx, false, false, 0, 0, false);
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "", e);
            throw e;
        }
    }

    /**
     * Same choice as the full listing, but limited to the modified-time window;
     * modifiedIncludeDeleted is passed through so deletions in that window can be returned too.
     */
    @Override
    protected Collection<String> retrieveIndexDocumentsModified(AppContext ctx, long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception
    {
        try
        {
            // With workflow tasks off, the same listing method as the full crawl is used, but with
            // its third argument true and the real range instead of zeros.
            if (getDoIndexWorkflowTasks())
                return new ProjectWcTaskDB().listIDsForIndexRebuild(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
            else
                return new ProjectWcTaskDB().listNonDeletedWorkflowTaskIDs(ctx, false, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "", e);
            throw e;
        }
    }

    /**
     * Writes the IDs of users, groups and a project-manager group that may view the task, as
     * non-tokenized fields for exact matching. On a cache miss it builds and caches the project's
     * user and group sets; on a hit it reuses them and only works out the manager group again.
     */
    protected void storeUsersWithViewPermission(IndexDocumentBuilder doc, BaseObject object, AppContext ctx, Vector<Project> projects, CachedProjectInfo cpi) throws Exception
    {
        try
        {
            // Reads the first entry only; loadDocumentData always adds exactly one project before
            // calling here.
            Project project = projects.elementAt(0);
            HashSet<String> lUniqueUserList = new HashSet<>();
            HashSet<String> lUniqueGroupList = new HashSet<>();
            String lProjMgrGroup = null;

            // On a cache hit the sets already hold the manager when the manager is a user, so only
            // a group manager still needs its own value.
            if (cpi != null)
            {
                lUniqueUserList = cpi.getUserViewPermisssion();
                lUniqueGroupList = cpi.getGroupViewPermisssion();

                if (project.isGroupPM() && StringUtils.checkForValue(project.getManagerID()))
                {
                    lProjMgrGroup = project.getManagerID();
                }
            }
            else
            {
                // This fixed ID is added to the viewer set of every project built here, ahead of
                // the manager and members.
                lUniqueUserList.add("00001_0000000001");

                // The manager ID is a user or a group depending on isGroupPM; a group manager goes
                // into its own field below, not into the group set.
                boolean lIsPMGroup = project.isGroupPM();
                String lProjMgrID = project.getManagerID(); // can be a group or user id

                if (StringUtils.checkForValue(lProjMgrID))
                {
                    if (lIsPMGroup)
                        lProjMgrGroup = lProjMgrID;
                    else
                        lUniqueUserList.add(lProjMgrID);
                }

                // Duplicates in the member lists are harmless because the HashSet keeps each ID
                // once.
                Vector<User> lList = new Vector<>();
                ProjectDB lProjectDB = new ProjectDB();
                lProjectDB.loadUniqueProjectMemberUsers(ctx, project.getObjectID(), lList, null, false);

                for (User user : lList)
                    lUniqueUserList.add(user.getObjectID());

                Vector<Group> lGroupList = new Vector<>();
                lProjectDB.loadUniqueProjectMemberGroups(ctx, project.getObjectID(), lGroupList, null, false);

                for (Group group : lGroupList)
                {
                    // Member groups that are roles are left out of the group viewer set.
                    if (!group.isRole())
                        lUniqueGroupList.add(group.getObjectID());
                }
                // adding the information to the cache
                projectInfoCache.put(project.getObjectID(), new CachedProjectInfo(project, lUniqueUserList, lUniqueGroupList));
            }

            // One field value is written per viewer ID; for example a project with three member
            // users plus the fixed ID gives up to four db_viewable_user values.
            for (String id : lUniqueUserList)
                doc.putSearchingInformationNonTokenized("db_viewable_user", id);

            for (String id : lUniqueGroupList)
                doc.putSearchingInformationNonTokenized("db_viewable_group", id);

            // Written only when the project manager is a group with a non-empty ID.
            if (StringUtils.checkForValue(lProjMgrGroup))
                doc.putSearchingInformationNonTokenized("db_viewable_pmgroup", lProjMgrGroup);
        }
        catch (Exception ex)
        {
            log.logp(Level.SEVERE, "IndexCrawlTaskMgr", "storeUsersWithViewPermission", "", ex);
            throw ex;
        }
    }

    /**
     * Casts to ProjectWcTask, so any other BaseObject fails with ClassCastException. A null or
     * empty name adds no fields; otherwise the name goes into the shared keyword field, an
     * exact-match field, a sort field, plus the task ID.
     */
    protected void storeObjectName(IndexDocumentBuilder doc, BaseObject task)
    {
        String name = ((ProjectWcTask) task).getName();

        if (null != name && name.length() > 0)
        {
            doc.putSearchingInformationTokenized("db_keyword", name);
            doc.putSearchingInformationNonTokenized("db_name_id", task.getObjectID());
            doc.putSearchingInformationNonTokenized("db_name", name);
            doc.putSortingInformationString("db_name_sort", name);
        }
    }

    /**
     * Same pattern as the name: an empty description adds nothing; otherwise it is tokenized both
     * into db_keyword and its own field, with a sort copy.
     */
    protected void storeObjectDescription(IndexDocumentBuilder doc, BaseObject task, AppContext ctx) throws Exception
    {
        try
        {
            String desc = ((ProjectWcTask) task).getDescription();

            if (null != desc && desc.length() > 0)
            {
                doc.putSearchingInformationTokenized("db_keyword", desc);
                doc.putSearchingInformationTokenized("db_description", desc);
                doc.putSortingInformationString("db_description_sort", desc);
            }
        }
        catch (Exception ex)
        {
            log.logp(Level.SEVERE, "IndexCrawlTaskMgr", "storeObjectDescription", "", ex);
            throw ex;
        }
    }

    /**
     * Looks the type name up in the cache first; on a miss it loads the task type once and caches
     * both its name and description. A failed load caches nothing, so the next task of that type
     * loads it again.
     */
    protected void storeTaskTypeName(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx) throws Exception
    {
        try
        {
            String name = _taskTypeNames.get(task.getTaskTypeID());

            if (name == null)
            {
                WcTaskTypeDB ttDb = new WcTaskTypeDB();
                WcTaskType tt = new WcTaskType();

                if (ttDb.load(ctx, task.getTaskTypeID(), tt))
                {
                    name = tt.getTaskTypeName();
                    _taskTypeNames.put(task.getTaskTypeID(), name);
                    String desc = tt.getDescription();
                    _taskTypeDescription.put(task.getTaskTypeID(), desc);
                }
            }

            // The facet uses the type ID while the search and sort fields use the name, so facet
            // counts group by type even if two types share a name.
            if (name != null && name.length() > 0)
            {
                doc.putSearchingInformationTokenized("db_keyword", name);
                doc.putSearchingInformationNonTokenized("db_taskType", name);
                doc.putSortingInformationString("db_taskType_sort", name);
                doc.putFacetInformationString("db_taskType", task.getTaskTypeID());
                doc.putSearchingInformationNonTokenized("db_taskType_id", task.getTaskTypeID());
            }
        }
        catch (Exception ex)
        {
            log.logp(Level.SEVERE, "IndexCrawlTaskMgr", "storeTaskTypeName", "", ex);
            throw ex;
        }
    }

    /**
     * Usually finds the description put in the cache by storeTaskTypeName; it loads the task type
     * itself only when the cache holds no description.
     */
    protected void storeTaskTypeDesc(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx) throws Exception
    {
        try
        {
            String desc = _taskTypeDescription.get(task.getTaskTypeID());

            if (desc == null)
            {
                WcTaskTypeDB ttDb = new WcTaskTypeDB();
                WcTaskType tt = new WcTaskType();

                if (ttDb.load(ctx, task.getTaskTypeID(), tt))
                {
                    desc = tt.getDescription();
                    _taskTypeDescription.put(task.getTaskTypeID(), desc);
                }
            }

            // An empty description adds no fields, same as storeObjectDescription.
            if (desc != null && desc.length() > 0)
            {
                doc.putSearchingInformationTokenized("db_keyword", desc);
                doc.putSearchingInformationTokenized("db_taskType_desc", desc);
                doc.putSortingInformationString("db_taskType_desc_sort", desc);
            }
        }
        catch (Exception ex)
        {
            log.logp(Level.SEVERE, "IndexCrawlTaskMgr", "storeTaskTypeDesc", "", ex);
            throw ex;
        }
    }

    /**
     * Indexes the status ID and, when it can be resolved, the status name. Only non-null names are
     * cached, so an unresolved status is looked up again for every task that has it.
     */
    protected void storeTaskStatus(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx) throws Exception
    {
        try
        {
            String statusID = task.getStatusID();

            if (statusID != null && statusID.length() > 0)
            {
                // The ID is written to db_taskStatus before the name is known, so that field holds
                // the ID even when no name is found.
                doc.putSearchingInformationNonTokenized("db_taskStatus", statusID);
                String statusName = _taskStatusNames.get(statusID);

                // The load result is not checked; the name is read from the status object either
                // way and is used only if non-null.
                if (statusName == null)
                {
                    WcStatusDB statusDB = new WcStatusDB();
                    WcStatus status = new WcStatus();
                    statusDB.load(ctx, statusID, status);
                    statusName = status.getStatusName();
                    if (statusName != null)
                        _taskStatusNames.put(statusID, statusName);
                }
                // The same field then holds both the ID and the name, so an exact search by either
                // matches; the facet uses the ID.
                if (statusName != null)
                {
                    doc.putSearchingInformationNonTokenized("db_taskStatus", statusName);
                    doc.putSortingInformationString("db_taskStatus", statusName);
                    doc.putFacetInformationString("db_taskStatus", statusID);
                }
            }
        }
        catch (Exception ex)
        {
            log.logp(Level.SEVERE, "IndexCrawlTaskMgr", "storeTaskStatus", "", ex);
            throw ex;
        }
    }

    /**
     * Dates are stored as epoch milliseconds, once as a numeric search value and once as a sort
     * value. A null date or one at or before the epoch (getTime() of 0 or less) is skipped.
     */
    protected void storeEstimatedDate(IndexDocumentBuilder doc, ProjectWcTask task)
    {
        Timestamp date = task.getEstimatedDate();

        if (null != date && date.getTime() > 0)
        {
            doc.putSearchInformationNumericLong("db_estimatedDate", date.getTime());
            doc.putSortingInformationDateTimeLong("db_estimatedDate", date.getTime());
        }
    }

    /**
     * Same rule as the estimated date: for example a due date with getTime() == 0 adds no
     * db_dueDate field.
     */
    protected void storeDueDate(IndexDocumentBuilder doc, ProjectWcTask task)
    {
        Timestamp date = task.getDueDate();

        if (null != date && date.getTime() > 0)
        {
            doc.putSearchInformationNumericLong("db_dueDate", date.getTime());
            doc.putSortingInformationDateTimeLong("db_dueDate", date.getTime());
        }
    }

    /**
     * Indexes the task's started date under db_startDate by the same null and positive-time rule.
     */
    protected void storeStartDate(IndexDocumentBuilder doc, ProjectWcTask task)
    {
        Timestamp date = task.getStartedDate();

        if (null != date && date.getTime() > 0)
        {
            doc.putSearchInformationNumericLong("db_startDate", date.getTime());
            doc.putSortingInformationDateTimeLong("db_startDate", date.getTime());
        }
    }

    /**
     * Indexes the actual completion date under db_completedDate; unfinished tasks with no date add
     * nothing.
     */
    protected void storeCompletionDate(IndexDocumentBuilder doc, ProjectWcTask task)
    {
        Timestamp date = task.getActualCompletedDate();

        if (null != date && date.getTime() > 0)
        {
            doc.putSearchInformationNumericLong("db_completedDate", date.getTime());
            doc.putSortingInformationDateTimeLong("db_completedDate", date.getTime());
        }
    }

    /**
     * Uses the row's modification timestamp under db_modDate, by the same rule as the other dates.
     */
    protected void storeModifiedDate(IndexDocumentBuilder doc, ProjectWcTask task)
    {
        Timestamp date = task.getModTimeStamp();

        if (null != date && date.getTime() > 0)
        {
            doc.putSearchInformationNumericLong("db_modDate", date.getTime());
            doc.putSortingInformationDateTimeLong("db_modDate", date.getTime());
        }
    }

    /**
     * Indexes the creation date under db_createDate, by the same rule.
     */
    protected void storeCreationDate(IndexDocumentBuilder doc, ProjectWcTask task)
    {
        Timestamp date = task.getCreatedDate();

        if (null != date && date.getTime() > 0)
        {
            doc.putSearchInformationNumericLong("db_createDate", date.getTime());
            doc.putSortingInformationDateTimeLong("db_createDate", date.getTime());
        }
    }

    /**
     * Resolves the creator's full name through the user cache and getUser. The name is tokenized
     * so parts of it match, and the creator ID is the facet value.
     */
    protected void storeCreator(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx) throws Exception
    {
        try
        {
            String fullName = _taskUserNames.get(task.getCreatorID());

            if (fullName == null)
            {
                fullName = getUser(task.getCreatorID(), ctx);

                // An empty name is cached as well, since only null is excluded, but the check
                // below keeps it out of the document.
                if (fullName != null)
                    _taskUserNames.put(task.getCreatorID(), fullName);
            }
            if (null != fullName && fullName.length() > 0)
            {
                doc.putSearchingInformationTokenized("db_creator", fullName);
                doc.putSortingInformationString("db_creator_sort", fullName);
                doc.putFacetInformationString("db_creator", task.getCreatorID());
            }
        }
        catch (Exception ex)
        {
            log.logp(Level.SEVERE, "IndexCrawlTaskMgr", "storeCreator", "", ex);
            throw ex;
        }
    }

    /**
     * Indexes who owns the task. A user owner gets a name, a user facet and a location; a group
     * owner gets a group field and facet; a role owner is expanded to the users and groups
     * assigned to that role in this task's project.
     */
    protected void storeOwner(IndexDocumentBuilder doc, ProjectWcTask task, AppContext ctx) throws Exception
    {
        try
        {
            // if the task owner is a group (or role), store the group; for a role, resolve its members and store them
            boolean isTaskOwnerGroup = task.isOwnerGroup();
            // The group name is looked up before the role check because it is also used for
            // sorting after either branch.
            if (isTaskOwnerGroup)
            {
                String groupName = _taskGroupNames.get(task.getOwnerID());

                if(groupName == null)
                {
                    groupName = getGroup(task.getOwnerID(), ctx);

                    if (groupName != null)
                        _taskGroupNames.put(task.getOwnerID(), groupName);
                }
                if (isRole(task.getOwnerID(), ctx))
                {
                    // Members are loaded for this task's project, so the same role can give
                    // different owners in different projects.
                    Vector<String> memberIds = new ProjectMgrDB().loadMemberIDsAssignedToProjectRole(ctx, task.getProjectID(), task.getOwnerID());

                    // Example of the prefix rule below: "U123" gives user "123", "X_UA456" gives
                    // user "456", and "G789" gives group "789". The "U" test comes first, so
                    // "U_UA5" gives "_UA5".
                    for (String uid : memberIds)
                    {
                        // member ids are prefixed: "U" or "..._UA" for users, anything else for groups
                        boolean isUser = true;
                        if(uid.startsWith("U"))
                            uid = uid.substring(1);
                        else if(uid.contains("_UA"))
                            uid = uid.substring(uid.indexOf("_UA")+3);
                        else
                        {
                            uid = uid.substring(1);
                            isUser = false;
                        }

                        // Facets are written even when no name is found, so the owner can still be
                        // filtered by ID.
                        if(isUser)
                        {
                            String fullName = _taskUserNames.get(uid);

                            if (fullName == null)
                            {
                                fullName = getUser(uid, ctx);
                                if (fullName != null)
                                    _taskUserNames.put(uid, fullName);
                            }
                            if (StringUtils.checkForValue(fullName))
                                doc.putSearchingInformationTokenized("db_owner", fullName);
                            // Each role member adds a separate value to db_owner, so one task can
                            // match several owners.
                            doc.putFacetInformationUserOrGroup_User("db_owner", uid);
                        }
                        else
                        {
                            String roleGroupName = _taskGroupNames.get(uid);

                            if(roleGroupName == null)
                            {
                                roleGroupName = getGroup(uid, ctx);
                                if (roleGroupName != null)
                                    _taskGroupNames.put(uid, roleGroupName);
                            }
                            if (StringUtils.checkForValue(roleGroupName))
                                doc.putSearchingInformationNonTokenized("db_ownerGroup", roleGroupName);
                            doc.putFacetInformationUserOrGroup_Group("db_owner", uid);
                        }
                    }
                }
                else
                {
                    // A plain group owner: name for exact search, ID for the group facet.
                    if (StringUtils.checkForValue(groupName))
                        doc.putSearchingInformationNonTokenized("db_ownerGroup", groupName);
                    doc.putFacetInformationUserOrGroup_Group("db_owner", task.getOwnerID());
                }
                // Sorting uses the group or role name, not the names of the role's members.
                if(StringUtils.checkForValue(groupName))
                    doc.putSortingInformationString("db_owner_sort", groupName);
            }
            else // task owner is a user so store him in db_owner field and his name in db_owner_sort
            {
                // A user owner's name is resolved through the same user cache as the creator, so
                // one lookup serves both.
                String fullName = _taskUserNames.get(task.getOwnerID());

                if(fullName == null)
                {
                    fullName = getUser(task.getOwnerID(), ctx);

                    if (fullName != null)
                        _taskUserNames.put(task.getOwnerID(), fullName);
                }
                if (StringUtils.checkForValue(fullName))
                {
                    // The searchable name is lowercased while the sort value keeps its case.
                    doc.putSearchingInformationTokenized("db_owner",  fullName.toLowerCase());
                    doc.putSortingInformationString("db_owner_sort", fullName);
                }
                // putUserLocation fills db_owner_location from the owner's user ID.
                doc.putFacetInformationUserOrGroup_User("db_owner", task.getOwnerID());
                putUserLocation(doc, "db_owner_location", task.getOwnerID(), ctx);
            }
        }
        catch (Exception ex)
        {
            log.logp(Level.SEVERE, "IndexCrawlTaskMgr", "storeOwner", "", ex);
            throw ex;
        }
    }

    /**
     * Adds the project name as a keyword, a search field and a sort field, and the project ID for
     * exact matching. Nothing is added when the project is null or not loaded.
     */
    protected void storeProjectInfo(IndexDocumentBuilder doc, ProjectWcTask task, Project proj, AppContext ctx) throws Exception
    {
        try
        {
            // A project taken from the cache passes the loaded check if it was loaded when first
            // stored.
            if(proj != null && proj.isLoaded())
            {
                doc.putSearchingInformationTokenized("db_keyword", proj.getName());
                doc.putSearchingInformationTokenized("db_projects", proj.getName());
                doc.putSortingInformationString("db_projects_sort", proj.getName());

                doc.putSearchingInformationNonTokenized("db_project_id", proj.getObjectID());
            }
        }
        catch(Exception ex)
        {
            log.logp(Level.SEVERE, "IndexCrawlTaskMgr", "storeProjectName", "", ex);
            throw ex;
        }
    }

    /**
     * Loads the attribute values defined for this task's type and passes each one to the
     * storeAttributes overload that takes a single value, which writes the fields.
     */
    protected void storeAttributes(IndexDocumentBuilder doc, BaseObject object, AppContext ctx) throws Exception
    {
        try
        {
            // retrieve the attributes related to the task based on the tasktypeID
            // and store each attribute value
            ProjectWcTask task = (ProjectWcTask) object;

            // Only load the attributes of this task and task type.
            ProjectWcTaskSpecificationMgrDB taskDB = new ProjectWcTaskSpecificationMgrDB();
            // The query is narrowed by project, task and task type so only this task's attributes
            // come back.
            Vector<AttributeValueView> attView = taskDB.loadAttributesViewByTask(ctx, task.getProjectID(), task.getObjectID(), task.getTaskTypeID(), null);

            for (AttributeValueView attributeValueView : attView)
                storeAttributes(doc, attributeValueView.getValue(), ctx);
        }
        catch(Exception ex)
        {
            log.logp(Level.SEVERE, "IndexCrawlTaskMgr", "storeAttributes", "", ex);
            throw ex;
        }
    }


    /**
     * Indexes the names of all documents attached to the task, plus each attached version's ID,
     * one value per document.
     */
    protected void storeDocumentNames(IndexDocumentBuilder doc, BaseObject object, AppContext ctx) throws Exception
    {
        try
        {
            ProjectWcTask task = (ProjectWcTask) object;
            ProjectWcTaskMgrDB taskMgrDb = new ProjectWcTaskMgrDB();
            Vector<ProjectWcTaskDocVersionView> list = new Vector<>();
            // The list is filled in place; a task with no documents leaves it empty and adds no
            // fields.
            taskMgrDb.loadTaskDocuments(ctx, task.getProjectID(), task.getObjectID(), list, null);
            // For example two attached documents give two db_docNames values, two version IDs and
            // two sort values.
            for (int i = 0; i < list.size(); i++)
            {
                ProjectWcTaskDocVersionView dv = list.elementAt(i);
                String docName = dv.getDoc().getName();
                doc.putSearchingInformationTokenized("db_docNames", docName);
                doc.putSearchingInformationNonTokenized("db_docNames_id", dv.getDocVersion().getObjectID());
                doc.putSortingInformationString("db_docNames_sort", docName);
            }
        }
        catch(Exception ex)
        {
            log.logp(Level.SEVERE, "IndexCrawlTaskMgr", "storeDocumentNames", "", ex);
            throw ex;
        }
    }

    /**
     * Empties every lookup cache so that names, types, statuses and project viewer sets are read
     * again from the database on the next documents.
     */
    @Override
    protected void clearCaches()
    {
        _taskTypeNames.clear();
        _taskStatusNames.clear();
        _taskTypeDescription.clear();
        _taskUserNames.clear();
        _taskGroupNames.clear();
        // The attribute type cache is cleared along with the task caches so attribute values are
        // indexed with fresh type data.
        clearAttributeTypeCache();
        projectInfoCache.clear();
    }
}
