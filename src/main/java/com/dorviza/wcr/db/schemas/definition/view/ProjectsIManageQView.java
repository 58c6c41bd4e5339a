/*
 * Defines a view of the projects each user manages, as one row per manager and project. getQuery
 * unions two selects. The first covers projects whose manager is a single user. The second covers
 * projects managed by a group, where each non-deleted member of that group counts as a manager and
 * gets its own row. Both selects skip deleted and template projects, so pIsTemplate can only come
 * out false, and both inner-join the project status for its active flag.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectsIManageQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectsIManageQView extends QView {
    @Override
    public QProjectsIManageQView getTable() {
        // Shared static target that both selects fill.
        return QProjectsIManageQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // managerID and pManagerID hold the same value in the direct select. In the group select,
        // managerID is the group member while pManagerID stays the group's id.
        QProjectsIManageQView q = getTable();
        
        // Handles for the user-managed select. Its user join is inner, so a project whose managing
        // user is missing or deleted drops out rather than showing a null name.
        QProjectsTable projects = new QProjectsTable("PROJECTS");
        QProjectStatusesTable status = new QProjectStatusesTable("STATUS");
        QUsersTable user = new QUsersTable("USR");
        
        
        // Column order must match groupSelection position by position for the union. gGroupName is
        // null here and uLastName is null in the group select, so each row takes its manager name
        // from one side only.
        QList directSelection = list()
                .add(projects.managerId, q.managerID)
                .add(projects.id, q.projectID)
                .add(projects.id, q.pID)
                .add(projects.projectName, q.pProjectName)
                .add(projects.lastModified, q.pLastModified)
                .add(projects.managerId, q.pManagerID)
                .add(projects.description, q.pDescription)
                .add(projects.modifiedDate, q.pModifiedDate)
                .add(projects.createdDate, q.pCreatedDate)
                .add(projects.creatorId, q.pCreatorID)
                .add(projects.creatorDelegateId, q.pCreatorDelegateID)
                .add(projects.statusId, q.pStatusID)
                .add(projects.dueDate, q.pDueDate)
                .add(projects.dueDateAttributeID, q.pDueDateAttributeID)
                .add(projects.dueDateOffset, q.pDueDateOffset)
                .add(projects.groupPM, q.pGroupPM)
                .add(projects.thumbnailUrl, q.pThumbnailUrl)
                .add(projects.thumbnailFPID, q.pThumbnailFPID)
                .add(projects.isTemplate, q.pIsTemplate)
                .add(projects.projectPriority, q.pProjectPriority)
                .add(status.isActiveFlag, q.pIsProjectStatusActive)
                .addNull(q.gGroupName)
                .add(user.lastName, q.uLastName)
                .build();              
      
        // Projects managed directly by a user
        WCRQuery<?> directQuery = query()
                .select(directSelection)
                .from(projects)
                .join(status)
                  .on( 
                          status.id.eq(projects.statusId)
                          )
                .join(user)
                  .on( 
                          user.id.eq(projects.managerId)
                          )
                .where( 
                        projects.deleted.isFalse()
                        .and(projects.isTemplate.isFalse())
                        .and(projects.groupPM.isFalse())
                        .and(projects.groupPM.isFalse())
                        .and(user.deleted.isFalse())
                        );
        
        // Group-select handles: status2 is a fresh instance under the STATUS alias, and projects
        // is reused from the direct select.
        QUsersInGroupTable usersInGroup = new QUsersInGroupTable("UIG");
        QProjectStatusesTable status2 = new QProjectStatusesTable("STATUS");
        QGroupsTable group = new QGroupsTable("GRP");
        
        // managerID takes each group member's userId. For example, a project managed by a group
        // with three non-deleted members yields three rows, all sharing pManagerID, which is the
        // group's id, and gGroupName.
        QList groupSelection = list()
                .add(usersInGroup.userId, q.managerID)
                .add(projects.id, q.projectID)
                .add(projects.id, q.pID)
                .add(projects.projectName, q.pProjectName)
                .add(projects.lastModified, q.pLastModified)
                .add(projects.managerId, q.pManagerID)
                .add(projects.description, q.pDescription)
                .add(projects.modifiedDate, q.pModifiedDate)
                .add(projects.createdDate, q.pCreatedDate)
                .add(projects.creatorId, q.pCreatorID)
                .add(projects.creatorDelegateId, q.pCreatorDelegateID)
                .add(projects.statusId, q.pStatusID)
                .add(projects.dueDate, q.pDueDate)
                .add(projects.dueDateAttributeID, q.pDueDateAttributeID)
                .add(projects.dueDateOffset, q.pDueDateOffset)
                .add(projects.groupPM, q.pGroupPM)
                .add(projects.thumbnailUrl, q.pThumbnailUrl)
                .add(projects.thumbnailFPID, q.pThumbnailFPID)
                .add(projects.isTemplate, q.pIsTemplate)
                .add(projects.projectPriority, q.pProjectPriority)
                .add(status2.isActiveFlag, q.pIsProjectStatusActive)
                .add(group.groupName, q.gGroupName)
                .addNull(q.uLastName)
                .build();              
      
        // Projects managed by a group, one row per user in that group
        WCRQuery<?> groupQuery = query()
                .select(groupSelection)
                .from(projects)
                .join(usersInGroup)
                  .on( 
                          projects.managerId.eq(usersInGroup.groupId)
                          .and(projects.groupPM.isTrue())
                          .and(usersInGroup.deleted.isFalse())
                          .and(projects.deleted.isFalse())
                          .and(projects.isTemplate.isFalse())
                          )
                .join(status2)
                  .on( 
                          status2.id.eq(projects.statusId)
                          )
                .join(group)
                  .on( 
                          group.id.eq(projects.managerId)
                          .and(group.deleted.isFalse())
                          );
       
        
        // The group join is inner and requires the group not to be deleted, while the direct
        // select requires groupPM false. A project managed by a deleted group therefore appears in
        // neither half.
        return directQuery.union(groupQuery);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // The five tables joined across the two selects; keep it in step with getQuery.
        return List.of(
                TableSpecification.PROJECT_STATUSES,
                        TableSpecification.USERS_IN_GROUP,
                        TableSpecification.USERS,
                        TableSpecification.GROUPS,
                        TableSpecification.PROJECTS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
