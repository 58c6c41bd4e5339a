/*
 * Reads project history rows for paged, filtered listings with a matching total count, for
 * streaming events older than a cutoff, and for checking whether archived history exists for
 * projects, tasks or documents. The static mapping links columns to ProjectHistory accessors, and
 * the operator and delegator columns share one Operator object through the helper methods.
 * loadProjectHistory and loadProjectHistoryCount share appendFilter, so the count covers exactly
 * the rows the pages draw from. Rows whose new value starts with "(cont" are left out of listings
 * and are read only through getContinued.
 */
package com.dorviza.webcenter.dal.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.config.WCRQueryFactory;
import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QPROJECTWCTasksTable;
import com.dorviza.webcenter.generated.QProjectDocsTable;
import com.dorviza.webcenter.generated.QProjectHistoryTable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.mysema.commons.lang.CloseableIterator;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.Expressions;

import jakarta.annotation.Nullable;

import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;

public class ProjectHistoryDB extends ABaseObjectDB<ProjectHistory, QProjectHistoryTable> {

  private static final Logger logger = LogMgr.getLogger(ProjectHistoryDB.class);

  private static final QProjectHistoryTable TABLE = QProjectHistoryTable.TABLE;

  /**
   * With no operator yet, a blank id (as StringUtils.checkForValue judges it) changes nothing, and
   * any other id creates an Operator with a null delegator. An existing operator whose id already
   * matches is kept. Otherwise it is replaced by a new Operator that keeps the old delegator id,
   * so the two columns can be read in either order.
   */
  private static void setOperatorId(ProjectHistory history, String id) {
    Operator op = history.getOperator();
    if (op == null) {
      if (!StringUtils.checkForValue(id)) {
        return;
      }
      op = new Operator(id, null);
      history.setOperator(op);
    } else if (Objects.equals(id, op.getOperatorId())) {
      return;
    }
    if (Objects.equals(id, op.getOperatorId())) {
      return;
    }
    op = new Operator(id, op.getDelegatorId());
    history.setOperator(op);
  }

  /**
   * Mirrors setOperatorId: the delegator id is swapped in a new Operator that keeps the current
   * operator id, and a blank id with no operator is ignored.
   */
  private static void setDelegatorId(ProjectHistory history, String id) {
    Operator op = history.getOperator();
    if (op == null) {
      if (!StringUtils.checkForValue(id)) {
        return;
      }
      op = new Operator(null, id);
      history.setOperator(op);
    } else if (Objects.equals(id, op.getDelegatorId())) {
      return;
    }
    if (Objects.equals(id, op.getDelegatorId())) {
      return;
    }
    op = new Operator(op.getOperatorId(), id);
    history.setOperator(op);
  }

  /**
   * Null when the history has no operator, so the column is written as null.
   */
  @Nullable
  private static String getOperatorId(ProjectHistory history) {
    Operator op = history.getOperator();
    return op == null ? null : op.getOperatorId();
  }

  @Nullable
  private static String getDelegatorId(ProjectHistory history) {
    Operator op = history.getOperator();
    return op == null ? null : op.getDelegatorId();
  }

  /**
   * The operator and delegator columns go through the static helpers, not through direct
   * accessors, because both values live in one Operator object.
   */
  private static final MappingDefinition<ProjectHistory> tableDefinition = MappingDefinition.builder(
          ProjectHistory.class,TABLE)
      .add(TABLE.projectId
          .link(ProjectHistory::getProjectID, ProjectHistory::setProjectID))
      .add(TABLE.eventId
          .link(HistoryRecord::getEventID, HistoryRecord::setEventID))
      .add(TABLE.operatorId
          .link(ProjectHistoryDB::getOperatorId, ProjectHistoryDB::setOperatorId))
      .add(TABLE.eventDate
          .link(HistoryRecord::getEventDate, HistoryRecord::setEventDate))
      .add(TABLE.oldValue
          .link(HistoryRecord::getOldValue, HistoryRecord::setOldValue))
      .add(TABLE.newValue
          .link(HistoryRecord::getNewValue, HistoryRecord::setNewValue))
      .add(TABLE.extraInfo
          .link(ProjectHistory::getExtraInfo, ProjectHistory::setExtraInfo))
      .add(TABLE.delegatorId
          .link(ProjectHistoryDB::getDelegatorId, ProjectHistoryDB::setDelegatorId))
      .add(TABLE.docVersionID
          .link(ProjectHistory::getDocVersionID, ProjectHistory::setDocVersionID))
      .add(TABLE.taskID
          .link(ProjectHistory::getTaskID, ProjectHistory::setTaskID))
      .build();

  protected ProjectHistoryDB() {
    super(TABLE);
  }

  @Override
  protected MappingDefinition<ProjectHistory> tableDefinition() {
    return tableDefinition;
  }

  @Override
  protected String getIndexName() {
    return "LastProjHistoryIndex";
  }

  /**
   * The events older than the cutoff. Ordering by date and then id fixes the order of events that
   * share a timestamp. The caller must close the returned iterator.
   */
  public CloseableIterator<ProjectHistory> getEventsToArchive(Timestamp cutoff) {
    // The cutoff is exclusive, so an event stamped exactly at the cutoff is not returned.
    return wcrQuery
        .selectLarge(query -> query
            .select(tableDefinition())
            .from(TABLE)
            .where(TABLE.eventDate.lt(cutoff))
            .orderBy(TABLE.eventDate.asc(),TABLE.id.asc()));
  }

  /**
   * Filter conditions are added first, then ordering, then limit and offset, and the clause
   * returned from paging is what gets run.
   */
  public List<ProjectHistory> loadProjectHistory(ProjectHistoryArchiveFilter filter) {
    return wcrQuery.select(query-> {
      WCRSelectClause<ProjectHistory> clause = query.select(tableDefinition())
          .from(TABLE);
      appendFilter(clause,filter);
      appendSorting(clause,filter);
      return appendPaging(clause,filter);

    });
  }
  /**
   * Uses the same filter without sorting or paging, so the result is the total across all pages.
   */
  public long loadProjectHistoryCount(ProjectHistoryArchiveFilter filter){
      return wcrQuery.count(query -> {
        WCRSelectClause<ProjectHistory> clause = query.select(tableDefinition())
            .from(TABLE);
        return appendFilter(clause, filter);
      });

  }
  private WCRSelectClause<ProjectHistory> appendPaging(WCRSelectClause<ProjectHistory> clause, ProjectHistoryArchiveFilter filter){
    // The offset is computed in long so large page numbers cannot overflow int. For example, page
    // 2 with size 50 gives offset 100 and returns rows 101 to 150 of the sorted result.
    return clause.limit(filter.getPageSize()).offset((long) filter.getPageNumber() * filter.getPageSize());
  }

  /**
   * Row id is always added as a second key so rows with equal dates or event ids keep a stable
   * order across pages. It ascends only for DATE_ASC and descends for EVENT and DATE_DESC.
   */
  private WCRSelectClause<ProjectHistory> appendSorting(WCRSelectClause<ProjectHistory> clause,
      ProjectHistoryArchiveFilter filter){
    OrderSpecifier<?> order;
    boolean ascendingIDSort = false;
    switch (filter.getSort()){
      case EVENT:
        order = TABLE.eventId.asc();
        break;
      case DATE_ASC:
        order = TABLE.eventDate.asc();
        ascendingIDSort = true;
        break;
      case DATE_DESC:
        order = TABLE.eventDate.desc();
        break;
      default:
        // Any other sort value is reported as an invalid parameter, not silently given a default
        // order.
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
            "Unknown sort order %s".formatted(filter.getSort()));
    }
    clause.orderBy(order,ascendingIDSort ? TABLE.id.asc() : TABLE.id.desc());
    return clause;
  }

  /**
   * Each criterion that is present adds its own where condition, and absent optionals or empty
   * lists add none.
   */
  private WCRSelectClause<ProjectHistory> appendFilter(
      WCRSelectClause<ProjectHistory> select, ProjectHistoryArchiveFilter filter){
    filter
        .getProjectID()
        .ifPresent(v -> select.where(TABLE.projectId.eq(filter.getProjectID().get())));
    filter
        .getTaskID()
        .ifPresent(v -> select.where(TABLE.taskID.eq(filter.getTaskID().get())));
    if(!filter.getDocumentVersionIDs().isEmpty()){
      select.where(TABLE.docVersionID.in(filter.getDocumentVersionIDs()));
    }

    if (!filter.getEventIDs().isEmpty()) {
      select.where(TABLE.eventId.in(filter.getEventIDs()));
    }
    filter
        .getDateFrom()
        .ifPresent(v -> select.where(TABLE.eventDate.gte(filter.getDateFrom().get())));
    filter
        .getDateTo()
        .ifPresent(v -> select.where(TABLE.eventDate.lte(filter.getDateTo().get())));
    if (!filter.getOperatorIDs().isEmpty()) {
      // Operator ids match either column, so a row shows up whether the person acted directly or
      // as a delegator.
      select.where(
          TABLE.operatorId
              .in(filter.getOperatorIDs())
              .or(TABLE.delegatorId.in(filter.getOperatorIDs())));
    }
    // Continuation rows are always excluded here, so listings and counts include only first rows.
    select.where(TABLE.newValue.startsWith("(cont").not());
    return select;
  }

  /**
   * Matches rows that share every identifying column with the given first row and whose new value
   * starts with "(cont". They are ordered by ascending id. The first row must have an operator.
   */
  public List<ProjectHistory> getContinued(ProjectHistory first) {
    return wcrQuery.select(query -> query.select(tableDefinition())
        .from(TABLE)
        .where(TABLE.projectId.eq(first.getProjectID())
            .and(TABLE.eventId.eq(first.getEventID()))
            .and(TABLE.eventDate.eq(first.getEventDate()))
            .and(TABLE.docVersionID.eq(first.getDocVersionID()))
            .and(TABLE.taskID.eq(first.getTaskID()))
            .and(TABLE.operatorId.eq(first.getOperator().getRealOperatorId()))
            .and(TABLE.delegatorId.eq(first.getOperator().getDelegatorId()))
            .and(TABLE.newValue.startsWith("(cont"))).orderBy(TABLE.id.asc()));
  }

  public boolean hasArchivedHistoryForProject(List<String> projectIDs){
    Optional<Integer> result = wcrQuery.selectFirst(query -> {
      WCRSelectClause<Integer> clause = getBaseQueryForHasArchived(query);
      // A null or empty list adds no project condition, so the check covers all projects.
      if(CollectionUtils.checkForValue(projectIDs)){
        clause = clause.where(TABLE.projectId.in(projectIDs));
      }
      return clause;
      }
    );
    return result.isPresent();
  }

  /**
   * Restricts the check to the project that owns the task, found through a subquery on the tasks
   * table.
   */
  public boolean hasArchivedHistoryForTask(String taskID) {
    Optional<Integer> result = wcrQuery.selectFirst(
        query -> getBaseQueryForHasArchived(query)
            .where(TABLE.projectId.in(
                query.select(QPROJECTWCTasksTable.TABLE.projectID)
                    .from(QPROJECTWCTasksTable.TABLE)
                    .where(QPROJECTWCTasksTable.TABLE.id.eq(taskID))
            )));
    return result.isPresent();
  }

  /**
   * Restricts the check to projects linked to the document through the project documents table.
   */
  public boolean hasArchivedHistoryForDocument(String documentID) {
    Optional<Integer> result = wcrQuery.selectFirst(
        query -> getBaseQueryForHasArchived(query)
            .where(TABLE.projectId.in(
                query.select(QProjectDocsTable.TABLE.projectId)
                    .from(QProjectDocsTable.TABLE)
                    .where(QProjectDocsTable.TABLE.docId.eq(documentID))
            )));
    return result.isPresent();
  }

  private WCRSelectClause<Integer> getBaseQueryForHasArchived(
      WCRQueryFactory query) {
    // Only one row is needed to tell whether archived history exists.
    return query.select(Expressions.constant(1))
        .from(TABLE)
        .where(TABLE.eventId.eq("00001_0000000266"));
  }
}
