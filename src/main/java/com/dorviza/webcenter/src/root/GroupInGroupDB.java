package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.GroupOwnsApprovalException;
import com.dorviza.webcenter.exceptions.GroupOwnsProjectException;
import com.dorviza.webcenter.exceptions.GroupOwnsTasksException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

/**
 * A GroupInGroupDB object manages the nested group in group membership information 
 *  database table.
 * 
 * @deprecated
 */
@Deprecated
public class GroupInGroupDB extends BaseObjectDB
{
    
    /**
     * The GroupInGroup table name. 
     */
    public static final String TABLENAME = "Groups_In_Group";
    
    public static final String VIEWNAME = "Inner_Groups_In_GroupsQ";
    
    
    /**
     * The GroupInGroup table column names.
     */
    public class Columns
    {
        public static final String GROUP_ID = "Group_Id";
        public static final String INNER_GROUP_ID = "Inner_Group_Id";
    }
    
    //column names to use in the inner groups in group view
    public class ViewColumns
    {
        public static final String Group_ID = "G_Id";
        public static final String InnderGroup_ID = "IG_Id";
        public static final String InnerGroupName = "IG_Name";
        public static final String InnerGroupVisibilityType = "IG_Visibility_Type";
        public static final String InnerGroupMembershipDeleted = "IGM_Deleted";
        public static final String InnerGroupMembershipLastModified = "IGM_Last_Modified";
    }
    

    /**
     * Creates a new instance of a Group-In-Group Management Database Interface
     *   object. */
    public GroupInGroupDB()
    {
    }//end GroupInGroupDB
    
    

    /**
     * Add DB member variables to the result set field list. 
     * 
     * @param formatter The formatter containing the Result/Select field list.
     * @see         com.dorviza.webcenter.src.root.BaseObjectDB#setupResultFields 
     */
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
        //no additional fields from the parent class, just use the object id (id field in parent class is actually the object id)
    }//end setupResultFields
    
    
    protected boolean loadData(ResultSet rs, BaseObject groupInGroup)
        throws SQLException
    {
        boolean retval = false;
        
        // The relation columns are read only when the base fields loaded successfully. Otherwise
        // false is returned and these two IDs are not set.
        retval = super.loadData(rs, groupInGroup);
        if (retval)
        {
            try
            {
                ((GroupInGroup)groupInGroup).setGroupID(JdbcUtility.getString(rs, Columns.GROUP_ID));
                ((GroupInGroup)groupInGroup).setInnerGroupID(JdbcUtility.getString(rs, Columns.INNER_GROUP_ID));
                retval = true;
            }
            catch (SQLException ex)
            {
                // Failures are logged and then rethrown unchanged, so callers still receive the
                // original exception.
                LogMgr.getLogger().logp(Level.SEVERE, "GroupInGroupDB", "load", ex.getMessage()); 
                throw ex;
            }
            catch (RuntimeException ex)
            {
                LogMgr.getLogger().logp(Level.SEVERE, "GroupInGroupDB", "load", ex.getMessage());  
                throw ex;
            }
        }//end if retval
        
        return retval;
    }//end loadData

    
    /**
     * Load the BaseObject data with the result data values
     * specific to the inner groups in group view records
     * 
     * @param rs            The result data set.
     * @param groupInGroup  The GroupInGroup object to load.
     *      
     * @return              True if the load was successful.       
     * @exception SQLException
     */
    protected boolean loadDataFromView(ResultSet rs, BaseObject groupInGroup)
        throws SQLException
    {
        boolean retval = false;
              
        try
        {
            ((GroupInGroup)groupInGroup).setGroupID(JdbcUtility.getString(rs, ViewColumns.Group_ID));
            ((GroupInGroup)groupInGroup).setInnerGroupID(JdbcUtility.getString(rs, ViewColumns.InnderGroup_ID));
            ((GroupInGroup)groupInGroup).setInnerGroupName(JdbcUtility.getString(rs, ViewColumns.InnerGroupName));
            ((GroupInGroup)groupInGroup).setInnerGroupVisibilityType(JdbcUtility.getString(rs, ViewColumns.InnerGroupVisibilityType));
            retval = true;
        }
        catch (RuntimeException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "GroupInGroupDB", "loadDataFromView", ex.getMessage());
            throw ex;
        }
              
        return retval;
    }//end loadDataFromView
   
    
    /**
     * Load a GroupInGroup record from the GroupInGroup table, given the group id.
     *
     * @param ctx        The application context.
     * @param Id         The GroupInGroup's id.
     * @param base       The GroupInGroup object to load.
     * @return           True if the load was successful.
     * @exception SQLException
     */
    public boolean load(AppContext ctx, String Id, BaseObject base)
        throws SQLException
    {
        // The object is loaded by its record ID from the relation table, not by group ID.
        return super.load(ctx, TABLENAME, Id, base);
    }//end load


    
    /**
     * Retrieve an inner GroupInGroup record from the GroupInGroup table for specified outer group id
     * 
     * @param ctx               The application context
     * @param groupId           The outer group id   
     * @param nestedGroupId     The inner group id
     * @param applyDeletedFlag  whether to apply deleted="false" flag in DB query
     * @return                  The found GroupInGroup, or null if no record exists
     */
    public GroupInGroup findInnerGroupInGroup(AppContext ctx, String groupId, String nestedGroupId, boolean applyDeletedFlag)
         throws SQLException
    {
        GroupInGroup groupInGroup = null;
        String statementString = "";
        
        ResultSet rs = null;
        Statement s = null;
        
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            // Both IDs must match. When applyDeletedFlag is false, active and deleted records both
            // qualify.
            formatter.addIdWhereField(groupId, Columns.GROUP_ID, (short) 1);
            formatter.addIdWhereField(nestedGroupId, Columns.INNER_GROUP_ID, (short) 1);
            if (applyDeletedFlag)
            {
                formatter.addBooleanWhereField(false, "Deleted");
            }
            statementString = formatter.getStatement();
            
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            
            // Only the first matching row is read; any further rows for the same pair are ignored.
            // If no row matches, null is returned.
            if (rs.next())
            {
                groupInGroup = new GroupInGroup();
                
                // When loadData fails, the new object is still returned, just not marked as
                // loaded. Callers have to check isLoaded themselves.
                if (loadData(rs, groupInGroup) == true)
                {
                    groupInGroup.setLoaded(true);
                    groupInGroup.setModified(false);
                }
            }
        }
        catch (SQLException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "UserInGroupDB", "findUserInGroup", statementString, ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "UserInGroupDB", "findUserInGroup", statementString, ex);
            throw ex;
        }
        finally
        {
            // Errors raised while closing are ignored, so they cannot replace the result or the
            // exception thrown earlier.
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            }
            catch (SQLException x)
            {
            }
        }//end finally
     
        return groupInGroup;
    }//end findInnerGroupInGroup

    
    
    /**
     * Load a Group-In-Group List from the DB for the specified Group ID.
     *
     * @param ctx         The application context.
     * @param groupId     The Group's ID.
     * @param groupList   The list to load.
     * @param filterList  Optional filter criteria.
     * @return            True if the Group-In-Group List has records.
     * @exception SQLException
     */
    public boolean loadByGroupID(AppContext ctx, String groupId
            , Vector<GroupInGroup> groupList
            , Vector<Criteria> filterList
            )
        throws SQLException
    {
        boolean retval = false;

        Statement s = null;
        ResultSet rs = null;
        String statementString = "";

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            // load the group's inner groups
            formatter.setView(VIEWNAME);  
                       
            // add passed filter fields 
            if ((filterList != null) && (filterList.size() > 0))
            {
                // load inner groups by the filter parameters 
                Filter filter = new Filter();
                
                filter.buildWhereClause(formatter, filterList);
            }
            
            // The group ID and deleted conditions are added after the optional filter criteria.
            // They therefore apply to every query, whether filtered or not.
            formatter.addIdWhereField(groupId, ViewColumns.Group_ID, (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");                
                        
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // add the retrieved records to the Group-In-Group list
            GroupInGroup element = null;
            // Rows are appended to groupList. The list is never cleared first.
            while (rs.next())
            {
                element = new GroupInGroup();            
                // loadDataFromView reads only the four view columns and does not call
                // super.loadData. Base fields such as the object ID are therefore not set from the
                // view.
                if (true == loadDataFromView(rs, element))
                {
                    element.successfulUpdate();
                    groupList.addElement(element);
                }
            }//end while rs

            // The size test also counts elements that were already in groupList before the call. A
            // non-empty list passed in makes this return true even when no rows match. groupList
            // must not be null.
            if (groupList.size() > 0)
            {
                // successful load
                retval = true;
            }
        }
        catch (SQLException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "GroupInGroupDB", "loadByGroupID", statementString, ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "GroupInGroupDB", "loadByGroupID", statementString, ex);
            throw ex;
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            }
            catch (SQLException x)
            {
            }
        }//end finally

        return retval;
    }//end loadByGroupID


    /**
     * Add the field values to the field value list.
     *
     * @param sql    The formatter containing the Create/Update field list.
     * @param object The BaseObject object to retrieve data from.
     * @see          com.dorviza.webcenter.src.root.BaseObjectDB#setupData
     */
    protected void setupData(SqlUpdateFormatter sql, BaseObject object)
    {
        // Both IDs and the Deleted flag are always written from the object. An update therefore
        // stores whatever isDeleted currently reports.
        sql.addIdField(Columns.GROUP_ID, ((GroupInGroup)object).getGroupID());
        sql.addIdField(Columns.INNER_GROUP_ID, ((GroupInGroup)object).getInnerGroupID());
        sql.addBooleanField("Deleted", ((GroupInGroup)object).isDeleted());
    }//end setupData

    /**
     * Update the Group Membership information record in the DB.
     *
     * @param ctx    The application context.
     * @param base   The GroupInGroup object to use for the update.
     * @exception SQLException
     * @exception Exception
     */
    public void update(AppContext ctx, BaseObject base )
        throws SQLException, Exception 
    { 
        super.update(ctx, TABLENAME, base);
    }//end update

    
    /**
     * Insert a record into the Group Membership information table.
     * If the relationship record already exists in DB as "Deleted", set Deleted flag to "false".
     *
     * @param ctx    The application context.
     * @param id     The Group's id.
     * @param base  The GroupInGroup object to use for the create.
     * @see          com.dorviza.webcenter.src.root.BaseObjectDB#insert
     * @exception SQLException
     * @exception Exception
     */
    public void insert(AppContext ctx, String id, BaseObject base)
        throws SQLException, Exception
    {
        // Check for the presence of the group ID which already exists as nested group for the same outer group
        // DB update does not validate uniqueness of the combination of both group IDs
        // in the record, which may result into unintentional duplicate 
        // nested group records for the same outer group.
        String groupId = ((GroupInGroup)base).getGroupID();
        String innerGroupId = ((GroupInGroup)base).getInnerGroupID();
        // Deleted records are included in this lookup on purpose. A previously removed relation
        // for the same pair is revived instead of gaining a second row.
        GroupInGroup existingGroupInGroup = findInnerGroupInGroup(ctx, groupId, innerGroupId, false);
        
        // If an active relation already exists for the pair, insert throws. If a deleted one
        // exists, it is unmarked and loaded into base instead of being inserted again.
        if (existingGroupInGroup != null)
        {
            // there is existing relationship DB record between outer/inner group, not attempt to insert another.
            // check Deleted flag
            if (existingGroupInGroup.isDeleted() == false)
            {
                // record exists and is not flagged "Deleted", report error
                throw new Exception("Group ID " + innerGroupId + " is already a member of the group ID " + groupId);
            }
            else //deleted == true
            {
                //not need to insert but to unmark the existing record as deleted
                //use existing record ID as object ID
                //NOTE: in this case the record content and deleted flag is NOT modified
                //      therefore need to use unmarkAsDeleted method, instead of plain forceUpdate
                unmarkAsDeleted(ctx, existingGroupInGroup.getObjectID(), TABLENAME);
                
                //! load existing GroupInGroup into [base] object
                id = existingGroupInGroup.getObjectID();
                ((GroupInGroup)base).clear();
                // Base is cleared and then reloaded from the revived record, so any field values
                // the caller had set on base are replaced. The reassigned id is local only; the
                // caller's argument stays unchanged.
                load(ctx, id, base);
            }
        }
        else
        {
            // record does NOT exist in DB, insert a new one
            super.insert(ctx, TABLENAME, id, base);
        }//end else no existing record in DB
    } //end insert
    

    /**
     * Mark a Group-In-Group object with the specified identifier 
     * as being deleted in its corresponding information record.
     * If this action results in the parent group becoming empty, i.e. without users,
     *  an exception is thrown when the parent group is assignee of incomplete tasks, approver of an ongoing
     *  approval cycle or owner of projects. Nested group users who would get uninvited from a project of the
     *  parent group while being approvers or document checkout owners there are invited directly.
     * 
     * @param ctx                   The application context.
     * @param parentGroupID         The outer group (parent group in Group-in-Group relationship) ID.
     * @param nestedGroupID         The inner group (nested group in Group-in-Group relationship) ID.
     * @exception SQLException
     * @exception Exception
     */
    public void markAsDeleted(AppContext ctx, String parentGroupID, String nestedGroupID)
        throws SQLException, Exception
    {
        // Deleted relations are excluded from this lookup. Removing a relation that is already
        // removed therefore ends in the "Cannot load" exception at the end of the method.
        GroupInGroup groupInGroup = findInnerGroupInGroup(ctx, parentGroupID, nestedGroupID, true);
        
        //check if the relationship record was found
        NestedGroupRemovalVD VDcontainer = new NestedGroupRemovalVD();
        // The isLoaded test is needed because findInnerGroupInGroup returns a non-null object even
        // when loadData reported failure.
        if ((groupInGroup != null) && (groupInGroup.isLoaded()))
        {
            //PREPROCESS - check if the group to be emptied is PM/approval coordinator/task assignee (Virtual dependencies)
            //if so, either generate the corresponding error/info, or invite the group directly (depending on its effective user membership in other memberships)
            boolean nestedGroupIsEmpty = false;
            
            //check if the nested group to be deleted has user members
            GroupMgrDB groupDB = new GroupMgrDB();
            Vector<String> nestedGroupUserMemberIDs = new Vector<String>();
            // If no users are found in the nested group, the removal is treated as emptying
            // nothing. All dependency checks and project scans are then skipped, and the relation
            // is deleted straight away.
            if (groupDB.getListOfNestedUsers(ctx, nestedGroupID, nestedGroupUserMemberIDs, false) == false)
            {
                nestedGroupIsEmpty = true;
            }
            
            if (nestedGroupIsEmpty == false)
            {
                //check if parent group is going to get emptied as a result of removing the nested group
                boolean parentGroupHasOtherMembers = false;

                Vector<String> parentGroupUserMemberIDs = new Vector<String>();
                if (groupDB.getListOfNestedUsers(ctx, parentGroupID, parentGroupUserMemberIDs, false) == true)
                {
                    // Only the counts are compared here, not the user IDs themselves. With 5 users
                    // found for the parent and 3 for the nested group, the parent is taken to keep
                    // other members. With 3 and 3 it is taken to become empty, and the task,
                    // approval and project owner checks below run.
                    if (parentGroupUserMemberIDs.size() > nestedGroupUserMemberIDs.size())
                    {
                        //parent group will still have other members besides the nested group's core users
                        parentGroupHasOtherMembers = true;
                    }
                }

                // These three checks run in this order, and the first one that matches throws.
                // That happens before any project is scanned or any user is invited, so nothing
                // has been changed yet.
                if (parentGroupHasOtherMembers == false)
                {
                    //check if parent group is task assignee of a task that is not complete
                    // is Owner of an incomplete task in a project
                    ProjectWcTaskMgrDB taskDB = new ProjectWcTaskMgrDB();
                    Vector<ProjectWcTaskView> projectTaskList = new Vector<ProjectWcTaskView>();
                    if ((taskDB.loadTasksByGroupOwner(ctx, parentGroupID, projectTaskList, true) == true) && (VectorUtils.isEmptyOrNull(projectTaskList) == false))
                    {
                        throw new GroupOwnsTasksException("Group which would get emptied is an assignee to incompleted tasks.");
                    }

                    Vector<DocVersionView> ongoingDocApprovals = new Vector<DocVersionView>();
                    groupDB.loadDocVersionsWithOngoingAppCycleForGroup(ctx, parentGroupID, ongoingDocApprovals);
                    if (VectorUtils.isEmptyOrNull(ongoingDocApprovals) == false)
                    {
                        throw new GroupOwnsApprovalException("Group which would get emptied is an approver of an ongoing approval cycle.");
                    }

                    //check if parent group is PM of any project
                    Vector<Project> projectList = new Vector<Project>();     
                    ProjectMgrDB projectDB = new ProjectMgrDB();
                    if (projectDB.loadProjectsByPM(ctx, parentGroupID, true, projectList) == true)
                    {
                        //the parent group is a PM of active project(s)
                        throw new GroupOwnsProjectException("Group which would get emptied is an owner of project(s).");
                    }
                }//end if parentGroupHasOtherMembers == false

                //load the projects the parent group is a member of
                //!! in order to avoid calculating project memberships twice, 
                //  calculate projects in project membership once (here), then perform the processing of the nested and parent group
                //  together in the user processing below
                Vector<ProjectView> parentGroupProjectList = new Vector<ProjectView>();
                ProjectGroupMemberMgrDB projGroupDB = new ProjectGroupMemberMgrDB();
                projGroupDB.getProjectsByMember(ctx, parentGroupID, parentGroupProjectList, null, 1);

                if (VectorUtils.isEmptyOrNull(parentGroupProjectList) == false)
                {
                    boolean groupExistsInProjectOtherwise = false;
                    Iterator<ProjectView> projIterator = parentGroupProjectList.iterator();
                    while (projIterator.hasNext())
                    {
                        // to determine if the nested group is existing in the project otherwise,
                        //load the local list of group members and exclude (filter out) the nested group in question

                        //get the project ID
                        ProjectView curProjectView = projIterator.next();
                        String curProjectID = curProjectView.getProject().getObjectID();

                        //load group list for the project, excluding the parent-nested group member
                        Vector<String> filteredProjectGroupMembers = groupDB.loadAllGroupsInProjectWithoutSpecifiedNestedGroup(ctx,
                                curProjectID, groupInGroup);

                        //check if removed nested group is existing in this list
                        // NOTE: if nested group exists in the filteredProjectGroupMembers list, this means that 
                        //  it is still in the project membership otherwise (it exists also as a member directly, or as a 
                        //  nested group in other nested-parent group relationships)
                        groupExistsInProjectOtherwise = isGroupMemberOfProjectBesidesMembershipInParentGroup(groupInGroup, filteredProjectGroupMembers);

                        // Users are examined only in projects that the nested group does not also
                        // reach some other way, either directly or through another parent group.
                        if (groupExistsInProjectOtherwise == false)
                        {
                            //check which users would effectively get uninvited to that project as a result of the parent group becoming an empty group as a result of the group removal
                            //get the nested group users, excluding subgroup users
                            nestedGroupUserMemberIDs.clear();
                            if (groupDB.getListOfNestedUsers(ctx, groupInGroup.getInnerGroupID(), nestedGroupUserMemberIDs) == true)
                            {
                                Vector<String> userIDsToBeRemoved = getProjectUserMembersThatWouldGetUninvited(ctx, groupDB, 
                                            curProjectView, nestedGroupUserMemberIDs, filteredProjectGroupMembers);
                                if (VectorUtils.isEmptyOrNull(userIDsToBeRemoved) == false)
                                {
                                    Iterator<String> sensitiveUserMembersIterator = userIDsToBeRemoved.iterator();
                                    while (sensitiveUserMembersIterator.hasNext())
                                    {
                                        String curUserMemberID = sensitiveUserMembersIterator.next();

                                        //check if the user is an approver of an ongoing appcycle in project
                                        if (isUserApproverOfOngoingCyclesInProject(ctx, curUserMemberID, curProjectID) == true)
                                        {
                                            // The same user and project can be added to both the
                                            // approver map and the checkout map. Each map is then
                                            // processed separately.
                                            VDcontainer.addApproverVDData(curProjectID, curUserMemberID);      
                                        }

                                        //check if the user is document checkout owner in project
                                        if (hasUserDocumentCheckouts(ctx, curUserMemberID, curProjectID) == true)
                                        {
                                            VDcontainer.addDocCheckoutOwnerVDData(curProjectID, curUserMemberID);      
                                        }
                                    }//end while sensitiveUserMembersIterator.hasNext()
                                }
                                //nothing in the else (for an empty list of users to be removed)
                            }//end if getListOfNestedUsers(ctx, nestedGroupID, nestedGroupUserMemberIDs) == true
                        }//end if groupExistsInProjectOtherwise == false
                    }//end while projIterator.hasNext() - project loop
                }//end if parentGroupProjectList is not empty
            }//end if nestedGroupIsEmpty == false
            
            ///-------------------------------------------------------------------------------------------------------------//                        
            //PROCESSING -  invite the group directly where needed (due to lack/absence of group in other project-group memberships)
            processVirtualDependencies(ctx,  parentGroupID, nestedGroupID, VDcontainer);
            
            // remove the Group-in-Group relation in database
            forceMarkAsDeleted(ctx, groupInGroup.getObjectID());    
        }
        else
        {
            //cannot load the data - and therefore, is cannot be removed
            throw new Exception("Cannot load GroupInGroup object (for Parent Group > " + parentGroupID +  " and Nested Group > " + nestedGroupID + ") from the DB.");
        }
    }//end markAsDeleted
    
    
    /**
     * Remove a group in group relationship
     *
     * @param ctx                   The application context.
     * @param groupInGroupID        The Group-in-Group relationship record ID.
     * @exception SQLException
     * @exception Exception
     */    
    public void forceMarkAsDeleted (AppContext ctx, String groupInGroupID)
        throws SQLException, Exception
    {
        // This goes straight to the base deletion. It skips the emptiness checks and direct
        // invitations that markAsDeleted(ctx, parentGroupID, nestedGroupID) performs.
        super.markAsDeleted(ctx, groupInGroupID, TABLENAME, null, false);
    }//end forceMarkAsDeleted

    
    /**
     * Invite an emptied nested group user members directly to the projects, where 
     * * the parent group is approval coordinator and where the nested group is part of the approval workflow
     * * the parent group is a task assignee and where the nested group has ongoing tasks
     * * the nested group user-members have own document checkouts, which would be orphaned after the group removal
     * 
     * The users identified to be directly invited are filtered and this method should be called when such a user list exists
     * 
     * @param VDcontainer   a container for the various lists of users to be invited, sorted by project IDs
     */
    private void processVirtualDependencies(AppContext ctx, String parentGroupID, String nestedGroupID, NestedGroupRemovalVD VDcontainer) 
            throws SQLException, Exception
    {
        // Without at least one entry in the three maps, nothing is invited and the method returns
        // at once.
        if (VDcontainer.hasItems() == true)
        {
            //Project workflow approvers preprocessing
            HashMap<String, Vector<String>> approverVDList = VDcontainer.getApproverVDList();
            if (approverVDList.isEmpty() == false)
            {
                // HashMap iteration order is not defined, so projects are visited in no fixed
                // order.
                Iterator<String> approverProjectIDListIterator = approverVDList.keySet().iterator();
                while (approverProjectIDListIterator.hasNext())
                { 
                    String curProjectID = approverProjectIDListIterator.next();
                    Vector<String> curProjectApproverUserIDs = approverVDList.get(curProjectID);
                    // Each call receives the whole container along with the user list for one
                    // project.
                    DependencyHandler.inviteNestedGroupUserMembersDirectly(ctx,
                            curProjectID,
                            parentGroupID,
                            curProjectApproverUserIDs,
                            VDcontainer);
                }//end while approverProjectIDListIterator.hasNext()
            }
            
            //Project task assignees preprocessing
            HashMap<String, Vector<String>> taskAssigneeVDList = VDcontainer.getTaskAssigneeVDList();
            // markAsDeleted fills only the approver and checkout maps, so when called from there
            // this block finds nothing to do.
            if (taskAssigneeVDList.isEmpty() == false)
            {
                Iterator<String> taskAssigneeProjectIDListIterator = taskAssigneeVDList.keySet().iterator();
                while (taskAssigneeProjectIDListIterator.hasNext())
                { 
                    String curApproverProjectID = taskAssigneeProjectIDListIterator.next();
                    Vector<String> curProjectTaskAssigneeUserIDs = taskAssigneeVDList.get(curApproverProjectID);
                    DependencyHandler.inviteNestedGroupUserMembersDirectly(ctx,
                            curApproverProjectID,
                            parentGroupID,
                            curProjectTaskAssigneeUserIDs,
                            VDcontainer);
                }//end while taskAssigneeProjectIDListIterator.hasNext()
            }
            
            //Project document checkout owners preprocessing
            HashMap<String, Vector<String>> checkoutOwnerVDList = VDcontainer.getDocCheckoutOwnerVDList();
            if (checkoutOwnerVDList.isEmpty() == false)
            {
                Iterator<String> checkoutOwnerProjectIDListIterator = checkoutOwnerVDList.keySet().iterator();
                while (checkoutOwnerProjectIDListIterator.hasNext())
                { 
                    String curCheckoutOwnerProjectID = checkoutOwnerProjectIDListIterator.next();
                    Vector<String> curProjectCheckoutOwnerUserIDs = checkoutOwnerVDList.get(curCheckoutOwnerProjectID);
                    DependencyHandler.inviteNestedGroupUserMembersDirectly(ctx,
                            curCheckoutOwnerProjectID,
                            parentGroupID,
                            curProjectCheckoutOwnerUserIDs,
                            VDcontainer);
                }//end while checkoutOwnerProjectIDListIterator.hasNext()
            }
        }//end if VDcontainer.hasItems()
    }//end processVirtualDependencies
    
    
    /**
     * Determine the nested group users who would no longer be members of the project
     * after the nested group removal.
     * 
     * @param ctx
     * @param groupDB                       group manager reference
     * @param projectView                   project under scrutiny
     * @param nestedGroupUserMemberIDs      aggregated Vector of the user members of the removed/to-be-removed nested group
     * @param filteredProjectGroupMembers   Vector of the group members of the project, without the removed nested group relation
     * @return                              the IDs of the users who would get uninvited
     */
    private Vector<String> getProjectUserMembersThatWouldGetUninvited(AppContext ctx, GroupMgrDB groupDB, 
            ProjectView projectView, 
            Vector<String> nestedGroupUserMemberIDs,
            Vector<String> filteredProjectGroupMembers)
            throws SQLException, Exception
    {
        Vector<String> userIDsToBeRemoved = new Vector<String>();
        
        //now, check whether the project user members are complete in respect to the nested group's members
        Vector<String> filteredProjectMemberIDs = new Vector<String>();
        // Only users reached through the project's group members are collected. Users invited to
        // the project directly are not included in this list.
        groupDB.loadUserMemberIDsForGroupsList(ctx, filteredProjectGroupMembers, filteredProjectMemberIDs, false);
        // Worked example: nested users {u1, u2, u3} and remaining project members {u2, x} give
        // {u1, u3}. When every nested user is still a member, the returned list is empty.
        if (filteredProjectMemberIDs.containsAll(nestedGroupUserMemberIDs) == false)
        {
            //generate a list of the users who would no longer be a member of the project in the scenario about to take place (pending action approval)
            userIDsToBeRemoved = new Vector<String>(nestedGroupUserMemberIDs);
            // removeAll drops every occurrence of a matching ID, so duplicate entries of a
            // remaining member are all removed.
            userIDsToBeRemoved.removeAll(filteredProjectMemberIDs);
        }

        return userIDsToBeRemoved;
    }//end getProjectUserMembersThatWouldGetUninvited
    
        
    /**
     * Check if the nested group is to be found as any group membership in the project membership lists
     */
    private boolean isGroupMemberOfProjectBesidesMembershipInParentGroup(GroupInGroup groupInGroup, 
            Vector<String> filteredGroupMembers)
            throws SQLException
    {
        //check if removed nested group is existing in this list
        if ((VectorUtils.isEmptyOrNull(filteredGroupMembers) == false) && (filteredGroupMembers.contains(groupInGroup.getInnerGroupID()) == true))
        {
            // A null or empty member list always yields false.
            return true;
        }
        else
        {
            return false;
        }
    }//end isGroupMemberOfProjectBesidesMembershipInParentGroup
    
    
    /**
     * Checks whether the user has to-do items in the project
     * If so, the user is an approver of an ongoing appcycle in project 
     */
    private boolean isUserApproverOfOngoingCyclesInProject(AppContext ctx, String userID, String projectID)
        throws SQLException, Exception
    {
        UserToDoMgrDB userToDoMgrDB = new UserToDoMgrDB();
        Vector<UserToDoView> userToDoList = new Vector<UserToDoView>();
        userToDoMgrDB.loadUserToDoList(ctx, userID, projectID, userToDoList);                    
        // Any to-do entry the user has in the project counts here, whatever its kind.
        if (VectorUtils.isEmptyOrNull(userToDoList) == true)
        {
          //no approvals to perform for the user in the current project
          return false;
        }
        else
        {    
            //the user is an approver, we have to invite him/her
            return true;
        }
    }//end isUserApproverOfOngoingCyclesInProject
    
    
    /**
     * Checks whether the user has ownership of any checkouts in this project
     * If so, the user is document checkout owner 
     */
    private boolean hasUserDocumentCheckouts(AppContext ctx, String userID, String projectID)
        throws SQLException, Exception
    {
        DocumentMgrDB docMgrDB = new DocumentMgrDB();
        Vector<DocVersionCheckoutView> docCheckoutsList = new Vector<DocVersionCheckoutView>();
        docMgrDB.getUserCheckoutsDocListInProject(ctx, userID, projectID, docCheckoutsList);
        // Any checkout owned by the user in the project counts here, regardless of how many there
        // are.
        if (VectorUtils.isEmptyOrNull(docCheckoutsList) == true)
        {
            //no doc checkout to perform by the user in the current project
           return false;
        }
        else
        {    
           //the user is a checkout owner, we have to invite him/her
           return true;
        }
    }//end hasUserDocumentCheckouts
   


    /**
     * Remove the GroupInGroup information record from the specified table.
     *
     * @param ctx    The application context.
     * @param id     The GroupInGroup's id.
     *
     */
    public void destroy(AppContext ctx, String id )
        throws SQLException
    {
        // Deletes the row by record ID, in contrast to the flag-based removal done by
        // markAsDeleted.
        destroy(ctx, id, TABLENAME);
    }//end destroy

    
    /**
     * Relation rows have no dependent rows, so there is nothing further to save.
     */
    protected void saveSubitems(AppContext ctx, BaseObject object)
        throws SQLException, Exception
    {
        //no subtables
    }//end saveSubitems

    
    /**
     * Inner container class for keeping aggregated data for nested group removal virtual dependencies (VDs) 
     * Data is structured in lists based on the project owning the VDs (key = projectID, list = list of user IDs)
     * 
     */
    public class NestedGroupRemovalVD
    {
        //private inner lists with corresponding processing methods
        private HashMap<String, Vector<String>> approvalNestedUsersVD = new HashMap<>();
        private HashMap<String, Vector<String>> taskNestedUsersVD = new HashMap<>();
        private HashMap<String, Vector<String>> checkoutNestedUsersVD = new HashMap<>();
        private HashMap<String, Vector<String>> alreadyProcessedUsers = new HashMap<>();
        
        /**
         * Add to the private list for keeping records for user-project pairs for which an immediate reinvitation is needed as a results of PM/approval coordinator virtual dependency
         */
        public void addApproverVDData(String projectID, String userID)
        {
            // A project's list is created on first use. After that a user ID is added only once
            // per project, and insertion order is kept.
            if (this.approvalNestedUsersVD.containsKey(projectID) == false)
            {
                //project/approvers records for the project do not exist, create them first
                Vector<String> newUserIDsList = new Vector<String>();
                newUserIDsList.add(userID);
                this.approvalNestedUsersVD.put(projectID, newUserIDsList);
            }
            else
            {
                Vector<String> projectUserIDsList = approvalNestedUsersVD.get(projectID);
                if (projectUserIDsList.contains(userID) == false)
                {                
                    //add only user records which do not already exist for the project
                    // (the outer loop may encounter the same users [for example, approvers], before or after the checkout owners check
                    projectUserIDsList.add(userID);
                }
            }
        }//addApproverVDData
        

        /**
         * Add to the private list for keeping records for user-project pairs for which an immediate reinvitation is needed as a results of task assignee virtual dependency
         */
        public void addTaskAssigneeVDData(String projectID, String userID)
        {
            // Same rule as the approver map: one list per project, with no duplicate user IDs.
            if (this.taskNestedUsersVD.containsKey(projectID) == false)
            {
                //project/task assignee records for the project do not exist, create them first
                Vector<String> newUserIDsList = new Vector<String>();
                newUserIDsList.add(userID);
                this.taskNestedUsersVD.put(projectID, newUserIDsList);
            }
            else
            {
                Vector<String> projectUserIDsList = taskNestedUsersVD.get(projectID);
                if (projectUserIDsList.contains(userID) == false)
                {                
                    //add only user records which do not already exist for the project
                    // (the outer loop may encounter the same users [for example, approvers], before or after the checkout owners check
                    projectUserIDsList.add(userID);                    
                }
            }
        }//addTaskAssigneeVDData
        
        /**
         * Add to the private list for keeping records for user-project pairs for which an immediate reinvitation is needed as a results of virtual document checkout dependency
         *   (the nested group user is a checkout owner)
         */
        public void addDocCheckoutOwnerVDData(String projectID, String userID)
        {
            // Same rule as the approver map: one list per project, with no duplicate user IDs.
            if (this.checkoutNestedUsersVD.containsKey(projectID) == false)
            {
                //project/checkout owner records for the project do not exist, create them first
                Vector<String> newUserIDsList = new Vector<String>();
                newUserIDsList.add(userID);
                this.checkoutNestedUsersVD.put(projectID, newUserIDsList);
            }
            else
            {
                Vector<String> projectUserIDsList = checkoutNestedUsersVD.get(projectID);
                if (projectUserIDsList.contains(userID) == false)
                {                
                    //add only user records which do not already exist for the project
                    // (the outer loop may encounter the same users [for example, approvers], before or after the checkout owners check
                    projectUserIDsList.add(userID);                
                }
            }
        }//addDocCheckoutOwnerVDData
        
        /**
         * Add an item to the local list of already processed users (in order to avoid multiple evaluations of the same user)
         */
        public void addProcessedUser(String projectID, String userID)
        {
            // The processed set follows the same per-project, duplicate-free rule as the three
            // invitation maps.
            if (this.alreadyProcessedUsers.containsKey(projectID) == false)
            {
                //processed user records for the project do not exist, create them first
                Vector<String> newUserIDsList = new Vector<String>();
                newUserIDsList.add(userID);
                this.alreadyProcessedUsers.put(projectID, newUserIDsList);
            }
            else
            {
                Vector<String> projectUserIDsList = alreadyProcessedUsers.get(projectID);
                if (projectUserIDsList.contains(userID) == false)
                {                
                    //add only user records which do not already exist for the project
                    projectUserIDsList.add(userID);                
                }
            }
        }//addProcessedUser
        
        /**
         * Helper method that checks the local list of already processed users for a project and verifies if a given user is already added
         */
        public boolean isUserProcessedAlready(String projectID, String userID)
        {
            // A project with no entry yet means no user has been processed for it.
            if (this.alreadyProcessedUsers.containsKey(projectID) == false)
            {
                //processed user records for the project do not exist, therefore the user not added
                return false;
            }
            else
            {
                //the project exists in the local VD list, verify if the user also exists
                Vector<String> processedUsersForProject = alreadyProcessedUsers.get(projectID);
                if (processedUsersForProject.contains(userID) == false)
                {                
                    return false;
                }
            }
            
            //if evaluation got to this step, the user is already processed
            return true;
        }//isUserProcessedAlready
        
        
        public HashMap<String, Vector<String>> getApproverVDList()
        {
            // This returns the internal map itself, not a copy, so changes made through it alter
            // the container.
            return this.approvalNestedUsersVD;
        }
        
        public HashMap<String, Vector<String>> getTaskAssigneeVDList()
        {
            // This returns the internal map itself, not a copy.
            return this.taskNestedUsersVD;
        }
        public HashMap<String, Vector<String>> getDocCheckoutOwnerVDList()
        {
            // This returns the internal map itself, not a copy.
            return this.checkoutNestedUsersVD;
        }
        
        public boolean hasItems()
        {
            // Only the three invitation maps are checked here; processed users alone do not count
            // as items.
            if (this.approvalNestedUsersVD.isEmpty() && this.taskNestedUsersVD.isEmpty() && this.checkoutNestedUsersVD.isEmpty())
            {
                return false;
            }
            else
            {
                return true;
            }
        }//end hasItems
    }//end NestedGroupRemovalVD
    
}//end class
