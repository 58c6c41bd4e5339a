/*
 * Defines a view whose rows merge two other views: one row per project a user belongs to and one
 * row per project a user manages. getQuery builds one select over each source view. Each select
 * maps every source column onto the same-named column of this view and pads with null the one
 * identifying column that side lacks. It then unions the two selects. The dependency methods name
 * those two views and no tables or procedures, since the query reads only those views.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectsAllQView;
import com.dorviza.wcr.db.generated.definition.view.QProjectsIAmInQView;
import com.dorviza.wcr.db.generated.definition.view.QProjectsIManageQView;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

/**
 * Subclass of QView whose shape comes from getTable and whose rows come from getQuery.
 */
public class ProjectsAllQView extends QView {

    /**
     * Union of the projects the user is a member of and the projects the user manages.
     */
    @Override
    protected WCRQuery<?> getQuery() {
        // Column handles of this view; in each add, the first argument is the source expression
        // and the second is the column of this view it fills.
        QProjectsAllQView q = getTable();
        
        // Handle on the member-side source view.
        QProjectsIAmInQView vProjectsIAmInQ = new QProjectsIAmInQView();

        // Member-side rows: memberUserID carries the user, while managerID has no source here and
        // goes through addNull. The list must stay column for column in the same order as
        // manageSelection, because the union pairs columns by position, so adding or moving a
        // column means changing both lists alike.
        QList iAmInSelection = list()
                  .addNull(q.managerID)
                  .add(vProjectsIAmInQ.memberUserID, q.memberUserID)
                  .add(vProjectsIAmInQ.pID, q.pID)
                  .add(vProjectsIAmInQ.pProjectName, q.pProjectName)
                  .add(vProjectsIAmInQ.pLastModified, q.pLastModified)
                  .add(vProjectsIAmInQ.pManagerID, q.pManagerID)
                  .add(vProjectsIAmInQ.pDescription, q.pDescription)
                  .add(vProjectsIAmInQ.pModifiedDate, q.pModifiedDate)
                  .add(vProjectsIAmInQ.pCreatedDate, q.pCreatedDate)
                  .add(vProjectsIAmInQ.pCreatorID, q.pCreatorID)
                  .add(vProjectsIAmInQ.pCreatorDelegateID, q.pCreatorDelegateID)
                  .add(vProjectsIAmInQ.pStatusID, q.pStatusID)
                  .add(vProjectsIAmInQ.pDueDate, q.pDueDate)
                  .add(vProjectsIAmInQ.pDueDateAttributeID, q.pDueDateAttributeID)
                  .add(vProjectsIAmInQ.pDueDateOffset, q.pDueDateOffset)
                  .add(vProjectsIAmInQ.pGroupPM, q.pGroupPM)
                  .add(vProjectsIAmInQ.pThumbnailUrl, q.pThumbnailUrl)
                  .add(vProjectsIAmInQ.pThumbnailFPID, q.pThumbnailFPID)
                  .add(vProjectsIAmInQ.pProjectPriority, q.pProjectPriority)
                  .add(vProjectsIAmInQ.pIsProjectStatusActive, q.pIsProjectStatusActive)
                  .add(vProjectsIAmInQ.gGroupName, q.gGroupName)
                  .add(vProjectsIAmInQ.uLastName, q.uLastName)
                  .build();

        // Reads from the member view alone, with no joins or filters; every project filter lives
        // in that view.
        WCRQuery<?> iAmInQuery = query()
                .select(iAmInSelection)
                .from(vProjectsIAmInQ);
        
        QProjectsIManageQView vProjectsIManageQ = new QProjectsIManageQView();
        
        // Mirror image of iAmInSelection: managerID comes from the source and memberUserID is
        // null. A member row therefore has a null managerID and a manager row has a null
        // memberUserID.
        QList manageSelection = list()
                  .add(vProjectsIManageQ.managerID, q.managerID)
                  .addNull(q.memberUserID)
                  .add(vProjectsIManageQ.pID, q.pID)
                  .add(vProjectsIManageQ.pProjectName, q.pProjectName)
                  .add(vProjectsIManageQ.pLastModified, q.pLastModified)
                  .add(vProjectsIManageQ.pManagerID, q.pManagerID)
                  .add(vProjectsIManageQ.pDescription, q.pDescription)
                  .add(vProjectsIManageQ.pModifiedDate, q.pModifiedDate)
                  .add(vProjectsIManageQ.pCreatedDate, q.pCreatedDate)
                  .add(vProjectsIManageQ.pCreatorID, q.pCreatorID)
                  .add(vProjectsIManageQ.pCreatorDelegateID, q.pCreatorDelegateID)
                  .add(vProjectsIManageQ.pStatusID, q.pStatusID)
                  .add(vProjectsIManageQ.pDueDate, q.pDueDate)
                  .add(vProjectsIManageQ.pDueDateAttributeID, q.pDueDateAttributeID)
                  .add(vProjectsIManageQ.pDueDateOffset, q.pDueDateOffset)
                  .add(vProjectsIManageQ.pGroupPM, q.pGroupPM)
                  .add(vProjectsIManageQ.pThumbnailUrl, q.pThumbnailUrl)
                  .add(vProjectsIManageQ.pThumbnailFPID, q.pThumbnailFPID)
                  .add(vProjectsIManageQ.pProjectPriority, q.pProjectPriority)
                  .add(vProjectsIManageQ.pIsProjectStatusActive, q.pIsProjectStatusActive)
                  .add(vProjectsIManageQ.gGroupName, q.gGroupName)
                  .add(vProjectsIManageQ.uLastName, q.uLastName)
                  .build();

        // Reads from the manager view alone, again with no extra filter.
        WCRQuery<?> manageQuery = query()
                .select(manageSelection)
                .from(vProjectsIManageQ);
        
                
        // A user who both belongs to and manages project 7 yields two rows for it, one with
        // memberUserID set and one with managerID set. The differing null columns keep them apart.
        return iAmInQuery.union(manageQuery);
    }

    /**
     * Shared static target whose columns getQuery maps the source views onto.
     */
    @Override
    public QProjectsAllQView getTable() {
        return QProjectsAllQView.TABLE;
    }
    
    @Override
    public List<TableSpecification> tableDependencies() {
        return Collections.emptyList();
    }

    /**
     * Lists exactly the two views that getQuery selects from.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return List.of(ViewSpecification.PROJECTS_IAM_IN_Q, ViewSpecification.PROJECTS_IMANAGE_Q);
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
