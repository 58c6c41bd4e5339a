/*
 * Describes the Role_Definitions table of named roles, each with an optional description and an
 * optional company. The company column uses softLink against the shared QCompaniesTable.TABLE,
 * unlike the hard links built from fresh instances in neighbouring tables. A unique index named
 * defname spans the name and the company. The counter column taken from QSitesTable is
 * lastRoleDefIndex.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QRoleDefinitionsTable extends QIdTable<QRoleDefinitionsTable> {

  private static final long serialVersionUID = 1L;

  public static final String TABLE_NAME = "Role_Definitions";

  public static final QRoleDefinitionsTable TABLE = new QRoleDefinitionsTable();

  public final StringColumn defName = stringColumn("DefName").size(50).build();

  public final StringColumn description = stringColumn("Description").size(256).nullable().build();

  /**
   * Nullable, and part of the unique defname index together with defName.
   */
  public final ObjectIDColumn companyId = objectIDColumn("Company_Id").nullable().build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastRoleDefIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    // Uses the shared QCompaniesTable.TABLE instance rather than a newly constructed one.
    return List.of(QLink.softLink(companyId, QCompaniesTable.TABLE)
        .build());
  }

  @Override
  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  @Override
  public List<QIndex> indices() {
    // Pairs the role name with the company, so the same DefName can appear once per company id.
    return List.of(QIndex.builder("defname")
        .columns(defName, companyId)
        .unique()
        .build());
  }

  public QRoleDefinitionsTable(String alias) {
    super(QRoleDefinitionsTable.class, alias, TABLE_NAME);
  }

  public QRoleDefinitionsTable() {
    super(QRoleDefinitionsTable.class, TABLE_NAME);
  }
}
