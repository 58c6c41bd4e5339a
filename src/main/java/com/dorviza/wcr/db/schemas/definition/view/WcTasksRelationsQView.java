/*
 * Defines a reporting view over task predecessor links. Each non-deleted relation row is joined
 * twice to the project tasks table, once for the dependent task and once for its predecessor. Both
 * tasks' columns are laid side by side, with status names resolved by GET_WCSTATUS_NAME. getQuery
 * builds the select list and the query against the generated view path from getTable, and the
 * dependency methods name the two tables and the one function that query uses.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcTasksRelationsQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QWcTasksRelationsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class WcTasksRelationsQView extends QView{

    @Override
    public QWcTasksRelationsQView getTable() {
        return QWcTasksRelationsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QWcTasksRelationsQView q = this.getTable();

        // Explicit aliases are needed because the same tasks table is joined twice. Alias a holds
        // the task named by wcTaskId and alias b the task named by predecessorId. Each selected
        // column must take its value from the right alias, or the task and predecessor halves
        // would be mixed.
        QWcTasksRelationsTable r = new QWcTasksRelationsTable("r");
        QProjectWCTasksTable a = new QProjectWCTasksTable("a");
        QProjectWCTasksTable b = new QProjectWCTasksTable("b");

        // Columns are grouped by prefix: r for the relation, wct for task a and pred for
        // predecessor b. The predecessor block repeats the task block in the same order, except
        // that linkPredecessorsDocs is selected only for the task. Each status id is paired with a
        // name produced by GET_WCSTATUS_NAME from that same id.
        QList selection = this.list()
                .add(r.id                       , q.rID                             )
                .add(r.deleted                  , q.rDeleted                        )
                .add(r.lastModified             , q.rLastModified                   )
                .add(a.id                       , q.wctID                           )
                .add(a.deleted                  , q.wctDeleted                      )
                .add(a.lastModified             , q.wctLastModified                 )
                .add(a.projectID                , q.wctProjectID                    )
                .add(a.taskTypeID               , q.wctTaskTypeID                   )
                .add(a.taskName                 , q.wctTaskName                     )
                .add(a.taskDescription          , q.wctTaskDescription              )
                .add(a.taskStatusID             , q.wctTaskStatusID                 )
                .add(stringFunction(ProcedureSpecification.GET_WCSTATUS_NAME, a.taskStatusID)
                                                , q.wctTaskStatusName               )
                .add(a.taskOwnerID              , q.wctTaskOwnerID                  )
                .add(a.delegateId               , q.wctTaskDelegateID               )
                .add(a.groupOwner               , q.wctGroupOwner                   )
                .add(a.taskCreatorID            , q.wctTaskCreatorID                )
                .add(a.creatorDelegateId        , q.wctTaskCreatorDelegateID        )
                .add(a.prevOwnerId              , q.wctPrevOwnerID                  )
                .add(a.previousOwnerGroup       , q.wctPreviousOwnerGroup           )
                .add(a.dueDate                  , q.wctDueDate                      )
                .add(a.dueDateAttributeID       , q.wctDueDateAttributeID           )
                .add(a.dueDateOffset            , q.wctDueDateOffset                )
                .add(a.startedDate              , q.wctStartedDate                  )
                .add(a.estimatedDAte            , q.wctEstimatedDate                )
                .add(a.completedDAte            , q.wctCompletedDate                )
                .add(a.createdDate              , q.wctCreatedDate                  )
                .add(a.overDueNotificationSent  , q.wctOverDueNotificationSent      )
                .add(a.overDueNotificationSentAt, q.wctODueNotificationSentAt       )
                .add(a.leadTime                 , q.wctLeadTime                     )
                .add(a.linkPredecessorsDocs     , q.wctLinkPredecessorsDocs         )
                .add(a.startTaskCondition       , q.wctStartTaskCondition           )
                .add(a.allowManualStart         , q.wctAllowManualStart             )
                .add(a.newProjectStatusID       , q.wctNewProjectStatusID           )
                .add(a.signedTask               , q.wctSignedTask                   )
                .add(b.id                       , q.predID                          )
                .add(b.deleted                  , q.predDeleted                     )
                .add(b.lastModified             , q.predLastModified                )
                .add(b.projectID                , q.predProjectID                   )
                .add(b.taskTypeID               , q.predTaskTypeID                  )
                .add(b.taskName                 , q.predTaskName                    )
                .add(b.taskDescription          , q.predTaskDescription             )
                .add(b.taskStatusID             , q.predTaskStatusID                )
                .add(stringFunction(ProcedureSpecification.GET_WCSTATUS_NAME, b.taskStatusID)
                                                , q.predTaskStatusName              )
                .add(b.taskOwnerID              , q.predTaskOwnerID                 )
                .add(b.delegateId               , q.predTaskDelegateID              )
                .add(b.groupOwner               , q.predGroupOwner                  )
                .add(b.taskCreatorID            , q.predTaskCreatorID               )
                .add(b.creatorDelegateId        , q.predTaskCreatorDelegateID       )
                .add(b.prevOwnerId              , q.predPrevOwnerID                 )
                .add(b.previousOwnerGroup       , q.predPreviousOwnerGroup          )
                .add(b.dueDate                  , q.predDueDate                     )
                .add(b.dueDateAttributeID       , q.predDueDateAttributeID          )
                .add(b.dueDateOffset            , q.predDueDateOffset               )
                .add(b.startedDate              , q.predStartedDate                 )
                .add(b.estimatedDAte            , q.predEstimatedDate               )
                .add(b.completedDAte            , q.predCompletedDate               )
                .add(b.createdDate              , q.predCreatedDate                 )
                .add(b.overDueNotificationSent  , q.predOverDueNotificationSent     )
                .add(b.overDueNotificationSentAt, q.predODueNotificationSentAt      )
                .add(b.leadTime                 , q.predLeadTime                    )
                .add(b.startTaskCondition       , q.predStartTaskCondition          )
                .add(b.allowManualStart         , q.predAllowManualStart            )
                .add(b.newProjectStatusID       , q.predNewProjectStatusID          )
                .add(b.signedTask               , q.predSignedTask                  )
                .build();


        // Both joins are inner joins and all three deleted flags are checked, so a relation shows
        // up only when it and both of its tasks are live. For example, relation 5 linking task 10
        // to predecessor 3 disappears if task 3 is marked deleted. A task with several
        // predecessors yields one row per relation.
        return this.query()
                .select(selection)
                .from(r)
                .join(a).on(r.wcTaskId.eq(a.id))
                .join(b).on(r.predecessorId.eq(b.id))
                .where(
                        r.deleted.isFalse()
                            .and(a.deleted.isFalse())
                            .and(b.deleted.isFalse())
                )
            ;
    }


    @Override
    public List<TableSpecification> tableDependencies() {
        // PROJECT_TASKS is listed once, although it is joined under two aliases.
        return List.of(
                TableSpecification.WCTASKS_RELATIONS,
                TableSpecification.PROJECT_TASKS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // No other view is read by the query.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // GET_WCSTATUS_NAME is called for both the task status and the predecessor status.
        return List.of(
                ProcedureSpecification.GET_WCSTATUS_NAME
        );
    }
}
