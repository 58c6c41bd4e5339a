/*
 * Describes the deprecated Role_Task_Permissions table, keyed by an integer task id and a role
 * reference, with six boolean columns named by one or two letters. The role column is hard-linked
 * to QRoleDefinitionsTable. No default rows or indices are declared.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * This table is not currently in use.
 *
 * REMARK: Asking for its site index throws UnsupportedOperationException.
 */
@Deprecated
public class QRoleTaskPermissionsTable extends QIdTable<QRoleTaskPermissionsTable> {

  private static final long serialVersionUID = 1L;

  public static final String TABLE_NAME = "Role_Task_Permissions";

  public static final QRoleTaskPermissionsTable TABLE = new QRoleTaskPermissionsTable();

  /**
   * A plain int rather than an ObjectIDColumn, and declared without any foreign key.
   */
  public final IntColumn taskId = intColumn("Task_Id").build();

  public final ObjectIDColumn roleId = objectIDColumn("Role_Id").build();

  /**
   * The default is recorded only as description text; no defaultValue call is made, unlike
   * RightToLeft in the restricted sets table.
   */
  public final BooleanColumn v = booleanColumn("V").description("Default value: '1'").build();

  public final BooleanColumn a = booleanColumn("A").build();

  public final BooleanColumn u = booleanColumn("U").build();

  public final BooleanColumn d = booleanColumn("D").build();

  public final BooleanColumn cH = booleanColumn("CH").build();

  public final BooleanColumn dL = booleanColumn("DL").build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    // The sites argument is ignored.
    throw new UnsupportedOperationException("Table no longer in use.");
  }

  @Override
  public List<QLink> foreignKeys() {
    // Links the role column to the role definitions table through a fresh unaliased instance.
    final QRoleDefinitionsTable roleDefinitions = new QRoleDefinitionsTable();
    return List.of(QLink.hardLink(roleId, roleDefinitions).build());
  }

  @Override
  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  @Override
  public List<QIndex> indices() {
    return Collections.emptyList();
  }

  public QRoleTaskPermissionsTable(final String alias) {
    super(QRoleTaskPermissionsTable.class, alias, TABLE_NAME);
  }

  public QRoleTaskPermissionsTable() {
    super(QRoleTaskPermissionsTable.class, TABLE_NAME);
  }
}
