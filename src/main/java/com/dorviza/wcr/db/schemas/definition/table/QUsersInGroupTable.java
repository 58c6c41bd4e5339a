package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * Join table between users and groups, with one row per membership.
 */
public class QUsersInGroupTable extends QIdTable<QUsersInGroupTable> {
  private static final long serialVersionUID = 1L;
  public static final String TABLE_NAME = "Users_in_Group";
  public static final QUsersInGroupTable TABLE = new QUsersInGroupTable();

  /**
   * Defines the id of the user part of the group. User´s id is in the table USERS
   */
  public final ObjectIDColumn userId = objectIDColumn("User_Id").build();

  /**
   * Defines the id of the groupname. Groupname is defined in the table GROUPS
   */
  public final ObjectIDColumn groupId = objectIDColumn("Group_Id").build();

  /**
   * If column==1 then that user is Group Manager (or user manager) in that particular group
   */
  public final IntColumn groupManager = intColumn("Group_Manager").defaultValue(0).build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastUsersInGroupIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    QUsersTable users = new QUsersTable();
    QGroupsTable groups = new QGroupsTable();
    return List.of(
        QLink.hardLink(userId, users).build(),
        QLink.hardLink(groupId, groups).build()
    );
  }

  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  public List<QIndex> indices() {
    // The unique key is (userId, groupId), and deleted is only an included column. A row marked
    // deleted therefore still blocks a new row for the same user and group, so re-adding a user
    // must reuse or remove the old row.
    return List.of(
        QIndex.builder("index_102_00_00").columns(groupId).build(),
        QIndex.builder("usersingroupdeletedindex").columns(deleted).build(),
        QIndex.builder("index_102_00_01").columns(deleted, groupId).build(),
        QIndex.builder("ui_userid_21_11").columns(userId, groupId).includes(deleted).unique().build()
    );
  }

  /**
   * Aliased variant, for referencing the table twice in one query.
   */
  public QUsersInGroupTable(String alias) {
    super(QUsersInGroupTable.class, alias, TABLE_NAME);
  }

  public QUsersInGroupTable() {
    super(QUsersInGroupTable.class, TABLE_NAME);
  }
}
