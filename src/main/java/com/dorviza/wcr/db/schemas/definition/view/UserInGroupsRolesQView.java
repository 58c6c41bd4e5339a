/*
 * Defines a view pairing each user-in-group row with the roles granted to that group. getQuery
 * starts from group membership, joins group roles on the group id and then role definitions on the
 * role id. It keeps only rows whose deleted flag is false in all three tables. A user in several
 * groups, or a group with several roles, yields one row per combination.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QUserInGroupsRolesQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QRoleDefinitionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class UserInGroupsRolesQView extends QView {

  @Override
  public QUserInGroupsRolesQView getTable() {
    return QUserInGroupsRolesQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    QUserInGroupsRolesQView q = getTable();
    QRoleDefinitionsTable roleDefinitions = new QRoleDefinitionsTable();
    QUsersInGroupTable usersInGroup = new QUsersInGroupTable();
    // The selection takes columns from role definitions and group membership only; group roles
    // links the two, so it is created after the selection is built and is used only in the joins
    // and filter.
    QList selection = list()
        .add(roleDefinitions.id, q.rID)
        .add(roleDefinitions.deleted, q.rDeleted)
        .add(roleDefinitions.lastModified, q.rLastModified)
        .add(roleDefinitions.defName, q.rDefName)
        .add(roleDefinitions.description, q.rDescription)
        .add(roleDefinitions.companyId, q.rCompanyID)
        .add(usersInGroup.userId, q.uUserID)
        .add(usersInGroup.groupId, q.gGroupID)
        .build();
    QGroupRolesTable groupRoles = new QGroupRolesTable();
    // Filtering on roleDefinitions.deleted means the selected rDeleted column is false in every
    // returned row.
    return query().select(selection)
        .from(usersInGroup)
        .join(groupRoles).on(usersInGroup.groupId.eq(groupRoles.groupId))
        .join(roleDefinitions).on(groupRoles.roleId.eq(roleDefinitions.id))
        .where(roleDefinitions.deleted.isFalse().and(usersInGroup.deleted.isFalse()).and(groupRoles.deleted.isFalse()));
  }

  /**
   * Matches the three tables the query reads, including group roles, which appears only in the
   * joins and the filter.
   */
  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(TableSpecification.ROLE_DEFINITIONS, TableSpecification.USERS_IN_GROUP, TableSpecification.GROUP_ROLES);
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
