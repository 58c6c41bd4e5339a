/*
 * Reads project audit history for the generic history base class and for direct callers. The
 * overrides feed the base class's query building: addSpecificSQLClause restricts rows to one
 * project or joins Projects, setupViewResultFields adds the project name column, and
 * loadHistoryRecords runs the statement. buildProjectHistory runs any such statement and turns
 * rows into ProjectHistoryView objects through HistoryUtil, using the shared historyDB field to
 * read each row. Other methods return the raw status change events per project, or a single record
 * whose continuation chunks are joined into one new value.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.GenericProjectHistoryMgrDB;
import com.dorviza.webcenter.history.filter.ProjectHistoryFilter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * manages the history of the Projects.
 */
public class ProjectHistoryMgrDB extends GenericProjectHistoryMgrDB<ProjectHistoryView, ProjectHistoryFilter>
{
  private static final Logger _logger = LogMgr.getLogger(ProjectHistoryMgrDB.class);
  
  /**
   * Alias for Projects.ProjectName in the result. setupViewResultFields adds it and
   * buildProjectHistory reads it back, both only when the filter has no target project, because
   * only then is Projects joined.
   */
  private static final String PROJECTNAMECOLUMN = "Projects_ProjectName";

  @Override
  protected Logger getLogger()
  {
    return _logger;
  }

  /**
   * With a target ID, only that project's history is selected and no join is made. Without one,
   * Projects is joined so its name can be returned, and the rows are matched against the filter's
   * project name only when StringUtils.checkForValue accepts that name.
   */
  @Override
  protected void addSpecificSQLClause(SqlSelectFormatter formatter, ProjectHistoryFilter filter)
  {
    filter.getTargetID().ifPresentOrElse(
        id -> formatter.addIdWhereField(id, "Project_History.Project_id"),
        () -> {
          formatter.addJoin("Projects", "Projects", "Project_History.Project_id",
              "Projects.ID", (short) 0);
          if (StringUtils.checkForValue(filter.getProjectName()))
          {
            formatter.addStringWhereField(filter.getProjectName(), "Projects.ProjectName");
          }
        }
    );
  }

  @Override
  protected List<ProjectHistoryView> loadHistoryRecords(AppContext ctx, String statement, ProjectHistoryFilter filter) throws SQLException
  {
    // The last argument is true exactly when no target project is set, which is the case where
    // setupViewResultFields added the project name column for buildProjectHistory to read.
    return buildProjectHistory(ctx, statement, true, filter.getPageSize(), filter.getTargetID().isEmpty());
  }

  /**
   * Loads the project history of an project. The Event TypeID for the Event which holds
   * all informations (status and so on) is 00001_0000000001.
   *
   * @param projectID the ID from the project which history will be loaded
   * @param objectList the result
   * @param loadOperatorInfo if the name and email information about the operator should be loaded
   * @return true if at least one object was returned.
   * @throws SQLException on sql execution errors
   * @throws Exception unknown
   */
  public boolean loadProjectStatusHistoryView(AppContext ctx, String projectID, Vector<ProjectHistoryView> objectList, boolean loadOperatorInfo) throws SQLException, Exception
  {
    // Selects the given project's records that have the fixed event ID, newest first, and places
    // them into objectList. The method returns whether that list ended up non-empty.
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

    formatter.clear();

    // result
    setupViewResultFields(formatter,null);

    // view
    setupGenericView(formatter, null);

    // where
    formatter.addIdWhereField(projectID, "Project_History.Project_id", (short) 1);
    formatter.addStringWhereField("00001_0000000001", "Project_History.Event_id", (short) 1, (short) -1);
    formatter.addStringWhereField(null, "Project_History.Extra_Info", (short) 11, (short) -1);

    // order by event date
    formatter.addOrderByField("PH_Event_Date", (short) -1);

    String statementString = formatter.getStatement();

    // A null filter was passed to setupViewResultFields, so no project name column exists and
    // allProjectsHistoryPage must be false here.
    List<ProjectHistoryView> historyList = buildProjectHistory(ctx, statementString, loadOperatorInfo, -1, false);

    // transfer the result into the requested vector
    objectList.clear();
    // objectList was cleared just before, so the caller's Vector holds only this result.
    objectList.addAll(historyList);

    return CollectionUtils.checkForValue(objectList);
  }

  /**
   * Loads the history of project projectID matching filterList, continuation chunks left out,
   * ordered by the column sortOrder (descending when isOrderDesc) when one is given, else by
   * event date, newest first.
   */
  public boolean loadProjectHistory(AppContext ctx, String projectID, Vector<ProjectHistoryView> objectList, Vector<Criteria> filterList,
      String sortOrder, boolean isOrderDesc, boolean loadOperatorInfo) throws SQLException, Exception
  {
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    setupViewResultFields(formatter, null);
    setupGenericView(formatter, null);
    formatter.addIdWhereField(projectID, "Project_History.Project_id", (short) 1);
    // The criteria are added only when filterList has values; otherwise only the project and chunk
    // conditions apply.
    if (CollectionUtils.checkForValue(filterList))
      new Filter().buildWhereClause(formatter, filterList);
    formatter.addStringWhereField("(cont", "Project_History.New_Value", (short) 16, (short) -1);
    if (StringUtils.checkForValue(sortOrder))
    {
      if (isOrderDesc)
        formatter.addOrderByField(sortOrder, (short) -1);
      else
        formatter.addOrderByField(sortOrder);
    }
    // Event date is always added last, so it orders rows only among those that tie on sortOrder,
    // or orders them all when no sortOrder is given.
    formatter.addOrderByField("PH_Event_Date", (short) -1);

    objectList.clear();
    objectList.addAll(buildProjectHistory(ctx, formatter.getStatement(), loadOperatorInfo, -1, false));
    return CollectionUtils.checkForValue(objectList);
  }

  /**
   * Reads the plain Project_History table, not the view, for one project's events with the same
   * fixed event ID, leaving out deleted rows and ordering them oldest first. Each row is read by a
   * local ProjectHistoryDB through loadData into a ProjectHistory, not a view object.
   */
  public List<ProjectHistory> loadProjectStatusChangeEvents(AppContext ctx, String projectID) throws SQLException, Exception
  {
    final List<ProjectHistory> projectDurations = new ArrayList<>();
    final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

    formatter.clear();

    // view
    formatter.setView("Project_History");

    // where
    formatter.addIdWhereField(projectID, "Project_id", (short) 1);
    formatter.addIdWhereField("00001_0000000001" , "Event_id", (short) 1);
    formatter.addBooleanWhereField(false , "Deleted");

    // order by event date
    formatter.addOrderByField("Event_Date");

    String query = formatter.getStatement();

    try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query))
    {
      ProjectHistoryDB projectHistoryDB = new ProjectHistoryDB();
      while (rs.next())
      {
        ProjectHistory history = new ProjectHistory();
        projectHistoryDB.loadData(rs, history);
        projectDurations.add(history);
      }
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "loadProjectStatusChangeEvents", e);
      throw e;
    }

    return projectDurations;
  }

  /**
   * Same query for a set of projects, grouped by project ID. Ordering by Project_id then
   * Event_Date keeps each list oldest first. For example, rows (P1, t1), (P1, t2), (P2, t1) give
   * {P1=[t1, t2], P2=[t1]}. A project with no matching rows gets no key.
   */
  public HashMap<String, List<ProjectHistory>> loadProjectStatusChangeEvents(AppContext ctx, Vector<String> projectIDs) throws SQLException, Exception
  {
    final HashMap<String, List<ProjectHistory>> projectDurations = new HashMap<>();
    final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

    formatter.clear();

    // view
    formatter.setView("Project_History");

    // where
    formatter.addIdSetWhereField(projectIDs, "Project_id");
    formatter.addIdWhereField("00001_0000000001" , "Event_id", (short) 1);
    formatter.addBooleanWhereField(false , "Deleted");

    // order by project, then event date
    formatter.addOrderByField("Project_id");
    formatter.addOrderByField("Event_Date");

    String query = formatter.getStatement();

    try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query))
    {
      ProjectHistoryDB projectHistoryDB = new ProjectHistoryDB();
      while (rs.next())
      {
        ProjectHistory history = new ProjectHistory();
        projectHistoryDB.loadData(rs, history);
        List<ProjectHistory> historyList = null;

        if (projectDurations.containsKey(history.getProjectID()))
        {
          historyList = projectDurations.get(history.getProjectID());
        }
        else
        {
          historyList = new ArrayList<>();
        }
        historyList.add(history);
        projectDurations.put(history.getProjectID(), historyList);
      }
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "loadProjectStatusChangeEvents", e);
      throw e;
    }

    return projectDurations;
  }

  /**
   * Runs a finished statement and hands the rows to HistoryUtil.loadHistoryView, with pageSize
   * passed through unchanged. The lambda reads each row into a ProjectHistory through historyDB
   * and adds the project name only for the all-projects page. A SQLException inside the lambda is
   * logged and rethrown as WebCenterRemoteException with the unknown-SQL tag, while one from
   * executing the query is logged and rethrown as is.
   */
  private List<ProjectHistoryView> buildProjectHistory(AppContext ctx, String statementString, boolean loadOperatorInfo, int pageSize, boolean allProjectsHistoryPage)
      throws SQLException
  {
    try (Statement s = ctx.getConnection().createStatement(); ResultSet resultSet = s.executeQuery(statementString))
    {
      List<ProjectHistoryView> projectHistoryList = new ArrayList<>();
      HistoryUtil.loadHistoryView(resultSet, projectHistoryList, 0, pageSize, ProjectHistoryView::new, rs -> {
        try
        {
          ProjectHistory projectHistory = new ProjectHistory();
          historyDB.loadDataFromView(rs, projectHistory);
          if (allProjectsHistoryPage)
          {
            projectHistory.setProjectName(JdbcUtility.getString(rs, PROJECTNAMECOLUMN));
          }
          return projectHistory;
        }
        catch (SQLException e)
        {
          _logger.log(Level.SEVERE, "ProjectHistoryMgrDB:buildProjectHistory", e);
          throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
      });
      return projectHistoryList;
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "buildProjectHistory", ex);
      throw ex;
    }
  }

  /**
   * Rejects an ID that fails IdGenerator.isIDFormat before any query runs. It then selects the
   * record with that ID, passes 1 as the page size to HistoryUtil and throws INVALIDPARAMETER when
   * nothing comes back. Otherwise, it completes the record's new value with
   * loadHistoryRecordDetails. SQL errors leave this method as WebCenterRemoteException, not
   * SQLException.
   */
  public ProjectHistoryView loadProjectHistoryByMinEventID(AppContext ctx, String minEventID) throws SQLException
  {
    if (!IdGenerator.isIDFormat(minEventID))
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The required 'minEventID' parameter missing");
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    setupViewResultFields(formatter, null);
    setupGenericView(formatter, null);
    formatter.addIdWhereField(minEventID,"Project_History.ID");
    try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement()))
    {
      List<ProjectHistoryView> projectHistoryList = new ArrayList<>();
      HistoryUtil.loadHistoryView(rs, projectHistoryList, 0, 1, ProjectHistoryView::new, resultSet -> {
        try
        {
          ProjectHistory projectHistory = new ProjectHistory();
          historyDB.loadDataFromView(resultSet, projectHistory);
          return projectHistory;
        }
        catch (SQLException e)
        {
          _logger.log(Level.SEVERE, "ProjectHistoryMgrDB:loadProjectHistoryByMinEventID", e);
          throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
      });
      if (!CollectionUtils.checkForValue(projectHistoryList))
      {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The provided minEventID does not correspond to an existing audit trail record");
      }
      else
      {
        ProjectHistoryView result = projectHistoryList.get(0);
        loadHistoryRecordDetails(ctx, result);
        return result;
      }
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "ProjectHistoryMgrDB:loadProjectHistoryByMinEventID", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    }
  }

  /**
   * Finds the rows that share this record's event date, event, operator, delegator, project,
   * document version and task, and that carry the continuation marker. Each row's New_Value is
   * appended through HistoryUtil.appendChunk in ID order, and the joined text replaces the
   * record's new value.
   */
  private void loadHistoryRecordDetails(AppContext ctx, ProjectHistoryView phView)
  {
    ProjectHistory ph = phView.getHistory();
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    
    formatter.addResultField("New_Value");
    
    formatter.setView("Project_History");
    formatter.addTimestampWhereField(ph.getEventDate(), "Event_Date", (short) 1);
    formatter.addIdWhereField(ph.getEventID(), "Event_id");
    
    Operator operator = ph.getOperator();
    
    formatter.addIdWhereField(operator.getOperatorId(), "Operator_id");
    formatter.addIdWhereField(operator.getDelegatorId(), "Delegator_Id");
    formatter.addIdWhereField(ph.getProjectID(), "Project_id");
    formatter.addIdWhereField(ph.getDocVersionID(), "DocVersion_ID");
    formatter.addIdWhereField(ph.getTaskID(), "Task_ID");
    // continuation chunks of the same record's new value
    formatter.addStringWhereField("(cont", "New_Value", (short) 2, (short) -1);

    formatter.addOrderByField("ID");
    
    // Starts from the first record's own value, so the chunks are appended after it.
    StringBuilder sb = new StringBuilder(ph.getNewValue());
    try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement()))
    {
      while (rs.next())
      {
        String newValue = JdbcUtility.getString(rs,1);
        HistoryUtil.appendChunk(sb, newValue);
      }
      ph.setNewValue(sb.toString());
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "ProjectHistoryMgrDB:loadHistoryRecordDetails", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    }
  }

  @Override
  protected void setupViewResultFields(SqlSelectFormatter formatter, ProjectHistoryFilter filter)
  {
    super.setupViewResultFields(formatter, filter);

    // A null filter, as the direct loaders pass, adds no project name column; so does a filter
    // with a target project.
    if (filter != null && filter.getTargetID().isEmpty())
    {
      formatter.addResultField("Projects.ProjectName", PROJECTNAMECOLUMN);
    }
  }

  /**
   * Shared reader used by the row mappers in buildProjectHistory and
   * loadProjectHistoryByMinEventID to fill a ProjectHistory from a view row.
   */
  ProjectHistoryDB historyDB = new ProjectHistoryDB();
}
