/*
 * Defines a view of the projects each user is a member of, as one row per user and project. Each
 * row carries the project's fields, the active flag of its status, and the name of its manager.
 * getQuery unions two selects: one through direct user membership, and one through membership of a
 * group that is itself listed as a project member. Both selects drop templates and deleted
 * projects and memberships, inner-join the status, and left-join either the managing group or the
 * managing user, chosen by the project's groupPM flag. tableDependencies names the seven tables
 * those joins read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectsIAmInQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectsIAmInQView extends QView {
    @Override
    public QProjectsIAmInQView getTable() {
        // Shared static target that both selects fill.
        return QProjectsIAmInQView.TABLE;
    }
    
    @Override
    protected WCRQuery<?> getQuery() {
        // Target columns; projectID and pID both receive projects.id.
        QProjectsIAmInQView q = getTable();
        
        // Handles for the direct-membership select, each built with its own alias string.
        QProjectUserMembersTable userMembers = new QProjectUserMembersTable("UM");
        QProjectsTable projects = new QProjectsTable("PROJECTS");
        QProjectStatusesTable status = new QProjectStatusesTable("STATUS");
        QGroupsTable group = new QGroupsTable("GRP");
        QUsersTable user = new QUsersTable("USR");
        
        // The manager joins in the direct select are left joins gated on groupPM. With groupPM
        // true only the group join can match, so gGroupName is set and uLastName is null; with
        // groupPM false the reverse holds. If the manager row is deleted, both names are null but
        // the project row stays. The column order must match groupSelection, since the union pairs
        // columns by position.
        QList directSelection = list()
                  .add(userMembers.userId, q.memberUserID)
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
                  .add(projects.projectPriority, q.pProjectPriority)
                  .add(status.isActiveFlag, q.pIsProjectStatusActive)
                  .add(group.groupName, q.gGroupName)
                  .add(user.lastName, q.uLastName)
                  .build();              
      
        // Projects the user is a direct member of
        WCRQuery<?> directQuery = query()
                .select(directSelection)
                .from(projects)
                .join(userMembers)
                  .on( 
                          projects.id.eq(userMembers.projectId)
                          .and(projects.isTemplate.isFalse())
                          .and(projects.deleted.isFalse())
                          .and(userMembers.deleted.isFalse())
                          )
                .join(status)
                  .on( 
                          status.id.eq(projects.statusId)
                          )
                .leftJoin(group)
                  .on( 
                          group.id.eq(projects.managerId)
                          .and(projects.groupPM.isTrue())
                          .and(group.deleted.isFalse())
                          )
                .leftJoin(user)
                  .on( 
                          user.id.eq(projects.managerId)
                          .and(projects.groupPM.isFalse())
                          .and(user.deleted.isFalse())
                          );
        
        // Handles for the group-membership select: status, group and user get fresh instances with
        // the same alias strings as the direct select, while projects and q are reused.
        QUsersInGroupTable usersInGroup = new QUsersInGroupTable("UIG");
        QProjectStatusesTable status2 = new QProjectStatusesTable("STATUS");
        QGroupsTable group2 = new QGroupsTable("GRP");
        QUsersTable user2 = new QUsersTable("USR");
        
        // Same columns and order as directSelection; only memberUserID differs, taken from
        // usersInGroup. This select yields one row for each member group that the user belongs to.
        QList groupSelection = list()
               .add(usersInGroup.userId, q.memberUserID)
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
               .add(projects.projectPriority, q.pProjectPriority)
               .add(status2.isActiveFlag, q.pIsProjectStatusActive)
               .add(group2.groupName, q.gGroupName)
               .add(user2.lastName, q.uLastName)
               .build();
            
        // Links a project to the groups that are its members.
        QProjectGroupMembersTable groupMembers = new QProjectGroupMembersTable("GM");
               
        // Projects the user is a member of through a member group
        WCRQuery<?> groupQuery = query()
                .select(groupSelection)
                .from(projects) 
                .join(groupMembers)
                  .on( 
                          projects.id.eq(groupMembers.projectId)
                          )
                .join(usersInGroup)
                  .on( 
                          usersInGroup.groupId.eq(groupMembers.groupId)
                          .and(projects.isTemplate.isFalse())
                          .and(projects.deleted.isFalse())
                          .and(groupMembers.deleted.isFalse())
                          .and(usersInGroup.deleted.isFalse())
                          )
                .join(status2)
                  .on( 
                          status2.id.eq(projects.statusId)
                          )
                .leftJoin(group2)
                  .on( 
                          group2.id.eq(projects.managerId)
                          .and(projects.groupPM.isTrue())
                          .and(group2.deleted.isFalse())
                          )
                .leftJoin(user2)
                  .on( 
                          user2.id.eq(projects.managerId)
                          .and(projects.groupPM.isFalse())
                          .and(user2.deleted.isFalse())
                          );
        
        // A user listed on project 7 both directly and through a group gets a row from each
        // select, and those two rows carry the same values in every column.
        return directQuery.union(groupQuery);

    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // The seven tables joined across the two selects; keep it in step with getQuery when a
        // join is added or removed.
        return List.of(
                TableSpecification.PROJECT_STATUSES,
                TableSpecification.PROJECT_GROUP_MEMBERS,
                TableSpecification.USERS_IN_GROUP,
                TableSpecification.PROJECT_USER_MEMBERS,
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
