/*
 * Describes the Role_To_Role_Assign_Right table, whose rows pair an assigner id with an assignee
 * id. Both columns are hard-linked to QGroupsTable through one instance built in foreignKeys. A
 * unique index stops a pair from repeating, and lastRoleToRoleAssignRightIndex is the counter
 * taken from QSitesTable.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QRoleToRoleAssignRightTable extends QIdTable<QRoleToRoleAssignRightTable> {

  private static final long serialVersionUID = 1L;

  public static final String TABLE_NAME = "Role_To_Role_Assign_Right";

  public static final QRoleToRoleAssignRightTable TABLE = new QRoleToRoleAssignRightTable();

  public final ObjectIDColumn assignerRoleId = objectIDColumn("Assigner_RoleId").build();

  public final ObjectIDColumn assigneeRoleId = objectIDColumn("Assignee_RoleId").build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastRoleToRoleAssignRightIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    // A single instance serves as the target for both links.
    final QGroupsTable groups = new QGroupsTable();
    return List.of(
        QLink.hardLink(assignerRoleId, groups).build(),
        QLink.hardLink(assigneeRoleId, groups).build());
  }

  @Override
  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  @Override
  public List<QIndex> indices() {
    // Order within the pair matters to the index: rows (1, 2) and (2, 1) are distinct, but a
    // second (1, 2) breaks uniqueness.
    return List.of(
        QIndex.builder("Role_to_Role_Assign")
            .columns(assignerRoleId, assigneeRoleId)
            .unique()
            .build()
    );
  }

  public QRoleToRoleAssignRightTable(final String alias) {
    super(QRoleToRoleAssignRightTable.class, alias, TABLE_NAME);
  }

  public QRoleToRoleAssignRightTable() {
    super(QRoleToRoleAssignRightTable.class, TABLE_NAME);
  }
}
