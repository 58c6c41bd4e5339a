/*
 * Reads and writes per-project event settings (write history, send mail, sync with workflow,
 * notify at, notify people), falling back to the site-level WcEvent when a project has no row of
 * its own. Queries are built with the context's SqlSelectFormatter, run on the context connection,
 * and mapped to ProjectWcEvent through ProjectWcEventDB. changeProjectEvents writes edited
 * settings back row by row, then reloads the project's type 1 definitions to set the notification
 * option of the project's complex approval rule. getFireHistoryProjectsForEvent answers the
 * history question for many projects with one parameterised query.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The only field is the logger, so the instance methods hold no state between calls and a fresh
 * instance per call works the same as a shared one.
 */
public class ProjectWcEventMgrDB
{
    private static final Logger _logger = LogMgr.getLogger( ProjectWcEventMgrDB.class );

    public static boolean loadProjectWcEventDefinitions(AppContext ctx, final Vector<ProjectWcEvent> list, final String projectID, final boolean applyDeletedFlag, final boolean noTaskEvents) throws SQLException, Exception
    {
        // Zero fails the 1..9 range check further down, so this overload adds no event-type
        // condition and loads definitions of every type.
        final int eventType = 0;
        return loadProjectWcEventDefinitions(ctx, list, projectID, applyDeletedFlag, noTaskEvents, eventType);
    }

    public static boolean loadFolderWcEventDefinitions(AppContext ctx, final Vector<ProjectWcEvent> list, final String projectID, final String folderID, final boolean applyDeletedFlag, final boolean noTaskEvents, final int eventType) throws SQLException, Exception
    {
        // A missing folder ID returns false without querying, because falling through would load
        // project-level rows instead of folder rows.
        if (!StringUtils.checkForValue(folderID)) return false;
        return loadProjectOrFolderWcEventDefinitions(ctx, list, projectID, folderID, applyDeletedFlag, noTaskEvents, eventType);
    }

    public static boolean loadProjectWcEventDefinitions(AppContext ctx, final Vector<ProjectWcEvent> list, final String projectID, final boolean applyDeletedFlag, final boolean noTaskEvents, final int eventType) throws SQLException, Exception
    {
        return loadProjectOrFolderWcEventDefinitions(ctx, list, projectID, null, applyDeletedFlag, noTaskEvents, eventType);
    }

    public static boolean loadProjectOrFolderWcEventDefinitions(final AppContext ctx, final Vector<ProjectWcEvent> list,
                                                                 final String projectID, final String folderID,
                                                                 final boolean applyDeletedFlag, final boolean noTaskEvents,
                                                                 final int eventType) throws SQLException, Exception
    {
        ResultSet rs = null;
        String statementString = "";
        Statement s = null;
        boolean retval = false;
        ProjectWcEvent event;

        // Without a project ID the method returns false and leaves the caller's list untouched.
        if (!StringUtils.checkForValue(projectID)) return retval;

        try
        {
            final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // Clears any conditions left on the formatter taken from the context before this query
            // adds its own.
            formatter.clear();
            formatter.setView("Project_Wc_EventQ");
            formatter.addIdWhereField(projectID, "PE_Project_Id", (short) (1));
            if (StringUtils.checkForValue(folderID))
            {
                formatter.addStringWhereField(folderID, "PE_Folder_Id", (short) (1), (short) (-1));
            }
            else
            {
                // With no folder ID the folder condition is still added with a null value, so
                // these calls select project-level rows rather than rows for every folder.
                formatter.addStringWhereField(null, "PE_Folder_Id", (short) (1), (short) (-1));
            }
            if (applyDeletedFlag)
            {
                formatter.addBooleanWhereField(false, "PE_Deleted");
            }
            if (noTaskEvents)
            {
                formatter.addIntWhereField(3, "E_event_Type", (short) (6), (short) (-1));
            }
            // Only types 1 through 9 add a filter; for example, 0 or 10 leaves the type
            // unrestricted.
            if (eventType > 0 && eventType <= 9)
            {
                formatter.addIntWhereField(eventType, "E_event_Type", (short) (1), (short) (-1));
            }
            // Rows come back ordered by event type and then display order, and the list keeps that
            // order because rows are appended as read.
            formatter.addOrderByField("E_event_Type", (short) (-1));
            formatter.addOrderByField("E_Display_Order");

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectWcEventDB eventDB = new ProjectWcEventDB();
            event = null;

            // The list is cleared only after the query has run, so a failing query leaves the
            // caller's previous contents in place.
            list.removeAllElements();
            while (rs.next())
            {
                event = new ProjectWcEvent();
                // retval takes the result of each row's load, so the method returns false when the
                // query matched no rows, even though the list was cleared.
                if (retval = eventDB.loadViewData(rs, event))
                    list.addElement(event);
            }
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "loadProjectOrFolderWcEventDefinitions", ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "loadProjectOrFolderWcEventDefinitions", ex);
            throw ex;
        }
        finally
        {
            // An exception while closing is discarded, so it can neither replace an exception
            // already thrown nor change the returned value.
            try
            {
                if (null != rs)
                {
                    rs.close();
                }
                if (null != s)
                {
                    s.close();
                }
            }
            catch (SQLException e)
            {
            }
        }
        return retval;
    }

    // Inherit project event definitions from site defaults
    public static boolean inheritProjectEventDefinitionsFromSiteDefault(final AppContext ctx, final Vector<ProjectWcEvent> list, final String projectID, final int eventType, final boolean noTaskEvents) throws SQLException, InvalidParameterException, Exception
    {
        boolean result = false;
        final Vector<WcEvent> defEvents = new Vector<WcEvent>();
        final WcEventMgrDB wcEventMgrDB = new WcEventMgrDB();
        // Returns true only when the site defaults loaded and at least one was found; the
        // converted events are placed in the caller's list by WcEvent.transformIntoProjectEvents.
        if (wcEventMgrDB.loadEventDefaultsByType(ctx, defEvents, eventType, noTaskEvents) && !VectorUtils.isEmptyOrNull(defEvents))
        {
            WcEvent.transformIntoProjectEvents(defEvents, projectID, list);
            result = true;
        }
        return result;
    }

    public Vector<ProjectWcEvent> loadProjectsWcEventDefinition(AppContext ctx,
                                                                Vector<String> projectIDList, String eventID) throws SQLException, Exception
    {
        ResultSet rs = null;
        String statementString = "";
        Statement s = null;
        ProjectWcEventDB eventDB;
        ProjectWcEvent event;
        Vector<ProjectWcEvent> ret = new Vector<ProjectWcEvent>();

        try
        {
            final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("project_wc_event");
            // Unlike the static loaders, this reads the project_wc_event table directly and maps
            // rows with loadData instead of loadViewData, matching every project in projectIDList
            // for the single eventID.
            formatter.addIdSetWhereField(projectIDList, "Project_Id", 1, (short) 0);
            formatter.addIdWhereField(eventID, "Event_Id", (short) (1));
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            eventDB = new ProjectWcEventDB();
            event = null;

            // Rows that loadData rejects are skipped, so the result holds only mapped events and
            // is empty, not null, when nothing matched.
            while (rs.next())
            {
                event = new ProjectWcEvent();
                if (eventDB.loadData(rs, event))
                    ret.addElement(event);
            }
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "loadProjectsWcEventDefinition", ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "loadProjectsWcEventDefinition", ex);
            throw ex;
        }
        finally
        {
            try
            {
                if (null != rs)
                {
                    rs.close();
                }
                if (null != s)
                {
                    s.close();
                }
            }
            catch (SQLException e)
            {
            }
        }
        return ret;
    }

    public boolean isFireProjectEvent(AppContext ctx,
                                      String projectID, String eventID, int eventType) throws SQLException, Exception
    {
        // A null folder makes the lookup match only the project-level row for the event.
        return isFireProjectEvent(ctx, projectID, null, eventID, eventType);
    }

    public boolean isFireProjectEvent(AppContext ctx,
                                      String projectID, String folderID, String eventID, int eventType) throws SQLException, Exception
    {
        ResultSet rs = null;
        String statementString = "";
        Statement s = null;
        boolean res = false;
        ProjectWcEventDB eventDB;
        ProjectWcEvent event;

        try
        {
            final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("project_wc_event");
            formatter.addIdWhereField(projectID, "Project_Id", (short) (1));
            formatter.addIdWhereField(eventID, "Event_Id", (short) (1));
            // A null folder is matched with a null-valued string condition, and a given folder
            // with an ID condition, so project-level and folder-level rows are never mixed.
            if (folderID == null)
            {
                formatter.addStringWhereField(null, "Folder_Id", (short) 1, (short) (-1));
            }
            else
            {
                formatter.addIdWhereField(folderID, "Folder_Id", (short) (1));
            }
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            eventDB = new ProjectWcEventDB();
            event = null;

            boolean existRecord = false;
            // Only the first matching row is used. If loadData rejects that row, the result stays
            // false and the site fallback is skipped, because a row did exist.
            if (rs.next())
            {
                existRecord = true;
                event = new ProjectWcEvent();
                if (eventDB.loadData(rs, event))
                {
                    // eventType picks the flag: 1 is history, 2 is mail, 3 is workflow sync, and
                    // any other value leaves the result false.
                    if (1 == eventType)
                    {
                        res = event.isFireHistoryEvent();
                    }
                    else if (2 == eventType)
                    {
                        res = event.isFireMailEvent();
                    }
                    else if (3 == eventType)
                    {
                        res = event.isSyncWithWorkflow();
                    }
                }
            }

            // This event is not defined at project level, use site settings.
            if (!existRecord)
            {
                WcEventDB wcEventDB = new WcEventDB();
                WcEvent wcEvent = new WcEvent();
                if (wcEventDB.load(ctx, eventID, wcEvent))
                {
                    if (1 == eventType)
                    {
                        res = wcEvent.isFireHistoryEvent();
                    }
                    else if (2 == eventType)
                    {
                        res = wcEvent.isFireMailEvent();
                    }
                    else if (3 == eventType)
                    {
                        res = wcEvent.isSyncWithWorkflow();
                    }
                }
            }
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "isFireProjectEvent", ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "isFireProjectEvent", ex);
            throw ex;
        }
        finally
        {
            try
            {
                if (null != rs)
                {
                    rs.close();
                }
                if (null != s)
                {
                    s.close();
                }
            }
            catch (SQLException e)
            {
            }
        }
        return res;
    }

    public int notifyAtProjectEvent(AppContext ctx, String projectID, String eventID) throws SQLException, Exception
    {
        ResultSet rs = null;
        String statementString = "";
        Statement s = null;
        // -1 is returned when neither a project-level row nor a loadable site event exists.
        int notifyAt = -1;

        try
        {
            final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("project_wc_event");
            formatter.addIdWhereField(projectID, "Project_Id", (short) (1));
            formatter.addIdWhereField(eventID, "Event_Id", (short) (1));
            // Only the project-level row is read, because this method has no folder parameter.
            formatter.addStringWhereField(null, "Folder_Id", (short) 1, (short) (-1));
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            boolean existRecord = false;
            if (rs.next())
            {
                existRecord = true;
                // NotifyAt is read straight from the result set rather than through
                // ProjectWcEventDB, since it is the only column needed.
                notifyAt = JdbcUtility.getInt(rs, "NotifyAt");
            }

            if (!existRecord)
            {
                WcEventDB wcEventDB = new WcEventDB();
                WcEvent wcEvent = new WcEvent();
                if (wcEventDB.load(ctx, eventID, wcEvent))
                {
                    notifyAt = wcEvent.getNotifyAt();
                }
            }
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "notifyAtProjectEvent", ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "notifyAtProjectEvent", ex);
            throw ex;
        }
        finally
        {
            try
            {
                if (null != rs)
                {
                    rs.close();
                }
                if (null != s)
                {
                    s.close();
                }
            }
            catch (SQLException e)
            {
            }
        }
        return notifyAt;
    }

    public static void changeProjectEvents(final AppContext ctx, final Vector<String> ids,
                                           final Vector<ProjectWcEvent> objectList,
                                           final Vector<ProjectWcEvent> existingProjEventList,
                                           final String projectID) throws Exception
    {
        ProjectWcEventDB projEventDB = new ProjectWcEventDB();
        // Existing events are keyed by event ID so each edited event finds its row in one lookup.
        // If the same ID appears twice, the later entry wins.
        Hashtable<String, ProjectWcEvent> existingProjEventTable = new Hashtable<String, ProjectWcEvent>();

        ProjectWcEvent projevent;

        // A null existing list means every entry in objectList is inserted as a new row.
        if (existingProjEventList != null)
        {
            for (int j = 0; j < existingProjEventList.size(); j++)
            {
                projevent = existingProjEventList.get(j);
                existingProjEventTable.put(projevent.getEventID(), projevent);
            }
        }

        for (int index = 0; index < objectList.size(); index++)
        {
            projevent = objectList.get(index);
            String eventID = projevent.getEventID();
            boolean newFireHistory = projevent.isFireHistoryEvent();
            boolean newFireMail = projevent.isFireMailEvent();
            boolean newSync = projevent.isSyncWithWorkflow();
            int nofityAt = projevent.getNotifyAt();

            ProjectWcEvent existingProjevent = existingProjEventTable.get(eventID);
            if (existingProjevent != null)
            {
                existingProjevent.setFireHistoryEvent(newFireHistory);
                existingProjevent.setFireMailEvent(newFireMail);
                existingProjevent.setSyncWithWorkflow(newSync);
                existingProjevent.setNotifyAt(nofityAt);

                // Reusing a soft-deleted row restores it, so the update leaves one live row per
                // event instead of a second insert.
                if (existingProjevent.isDeleted())
                {
                    existingProjevent.setDeleted(false);
                }
                projEventDB.update(ctx, existingProjevent);
            }
            else
            {
                existingProjevent = new ProjectWcEvent();
                existingProjevent.setProjectID(projectID);
                existingProjevent.setEventID(eventID);
                existingProjevent.setFireHistoryEvent(newFireHistory);
                existingProjevent.setFireMailEvent(newFireMail);
                existingProjevent.setSyncWithWorkflow(newSync);
                existingProjevent.setNotifyAt(nofityAt);

                // ids must run parallel to objectList: the insert uses the ID at the same index.
                // ids.get throws if ids is shorter than the index reached.
                String curID = ids.get(index);

                projEventDB.insert(ctx, curID, existingProjevent);
            }
        }


        Vector<ProjectWcEvent> events = new Vector<ProjectWcEvent>();
        // Reloads the project's non-deleted type 1 definitions after the writes, so the
        // notification check below sees the values just saved.
        loadProjectWcEventDefinitions(ctx, events, projectID, true, false, 1);

        boolean noNotification = noNotification(events);

        final ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
        final ComplexApprovalRule complexApprovalRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, null, null, null);

        if (complexApprovalRule != null)
        {
            // Option 1 is set when no reloaded event notifies anyone, and option 2 when at least
            // one does.
            if (noNotification)
            {
                complexApprovalRule.setNotificationOption(1);
            }
            else
            {
                complexApprovalRule.setNotificationOption(2);
            }
            // The rule is saved only when isModified reports a change, so repeated calls with the
            // same result skip the write.
            if (complexApprovalRule.isModified()) complexApprovalRuleDB.saveComplexAppRule(ctx, complexApprovalRule);
        }
    }
    public static boolean noNotification(final Vector<ProjectWcEvent> events)
    {
        // A null or empty list counts as no notification. One event that notifies the manager,
        // involved people or members makes the answer false. Elements must be non-null.
        if (events == null) return true;
        for (int i = 0; i < events.size(); i++)
        {
            final ProjectWcEvent event = events.elementAt(i);
            if (event.notifyManager() || event.notifyInvolvedPeople() || event.notifyMembers())
                return false;
        }
        return true;
    }


    /**
     * The projects among projectIDs that write history for the event: the project-level row of a
     * project decides, and projects without one follow the site-level event definition.
     */
    public Set<String> getFireHistoryProjectsForEvent(final AppContext ctx, final Set<String> projectIDs,
                                                      final String eventID) throws SQLException
    {
        final Set<String> fireHistory = new HashSet<String>();
        // An empty set returns at once, which also avoids building an IN clause with no
        // placeholders.
        if (projectIDs.isEmpty())
        {
            return fireHistory;
        }
        // Starts with every project and removes each one that has a row, leaving only the projects
        // that follow the site setting.
        final Set<String> withoutRow = new HashSet<String>(projectIDs);
        // The SQL has one placeholder for the event ID and one per project, so the binding loop
        // below must bind the event first and then every project.
        final String sql = "SELECT " + ProjectWcEventDB.Columns.PROJECT_ID + ", " + ProjectWcEventDB.Columns.FIRE_HISTORY_EVENT
                + " FROM " + ProjectWcEventDB.TABLENAME + " WHERE " + ProjectWcEventDB.Columns.EVENT_ID + " = ? AND Folder_id IS NULL AND "
                + BaseObjectDB.DELETED + " = 0 AND " + ProjectWcEventDB.Columns.PROJECT_ID + " IN ("
                + String.join(", ", Collections.nCopies(projectIDs.size(), "?")) + ")";
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
        {
            int index = 1;
            ps.setString(index++, eventID);
            for (final String projectID : projectIDs)
            {
                ps.setString(index++, projectID);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    final String projectID = JdbcUtility.getID(rs, ProjectWcEventDB.Columns.PROJECT_ID);
                    // A row removes its project from withoutRow even when its history flag is
                    // false, so an explicit false at project level overrides the site setting.
                    withoutRow.remove(projectID);
                    if (JdbcUtility.getBoolean(rs, ProjectWcEventDB.Columns.FIRE_HISTORY_EVENT))
                    {
                        fireHistory.add(projectID);
                    }
                }
            }
        }
        final WcEvent wcEvent = new WcEvent();
        // Example: projects A, B and C, with rows A=true and B=false, give fireHistory {A} and
        // withoutRow {C}. If the site event fires history, the result is {A, C}. The site event is
        // loaded only when some project lacks a row.
        if (!withoutRow.isEmpty() && new WcEventDB().load(ctx, eventID, wcEvent) && wcEvent.isFireHistoryEvent())
        {
            fireHistory.addAll(withoutRow);
        }
        return fireHistory;
    }
}
