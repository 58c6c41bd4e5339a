/*
 * Describes the Registration_Options table as a QIdTable subclass. Each instance builds its column
 * fields through the inherited builders. The site counter column comes from QSitesTable, and the
 * only relation is a hard link from the document type column to QDocTypesTable. No default rows or
 * extra indices are declared, and the static TABLE instance serves callers that need no alias.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QRegistrationOptionsTable extends QIdTable<QRegistrationOptionsTable> {

  private static final long serialVersionUID = 1L;

  public static final String TABLE_NAME = "Registration_Options";

  /**
   * Shared instance built with the no-alias constructor; callers that need a distinct alias
   * construct their own through the String constructor.
   */
  public static final QRegistrationOptionsTable TABLE = new QRegistrationOptionsTable();

  public final StringColumn name = stringColumn("Name").size(200).build();

  /**
   * Nullable, so a registration option may have no document type even though the column carries a
   * hard link.
   */
  public final ObjectIDColumn docTypeId = objectIDColumn("Doc_Type_Id").nullable().build();

  public final StringColumn extensions = stringColumn("Extensions").size(1024).nullable().build();

  public final StringColumn metadata = stringColumn("Metadata").size(1024).build();

  public final ShortColumn priority = shortColumn("Priority").build();

  @Override
  protected IntColumn getSiteIndex(final QSitesTable sites) {
    return sites.lastRegistrationOptionIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    // A fresh unaliased QDocTypesTable is built on every call instead of reusing
    // QDocTypesTable.TABLE.
    final QDocTypesTable docTypes = new QDocTypesTable();
    return List.of(QLink.hardLink(docTypeId, docTypes)
        .build());
  }

  @Override
  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  @Override
  public List<QIndex> indices() {
    return Collections.emptyList();
  }

  public QRegistrationOptionsTable(final String alias) {
    super(QRegistrationOptionsTable.class, alias, TABLE_NAME);
  }

  public QRegistrationOptionsTable() {
    super(QRegistrationOptionsTable.class, TABLE_NAME);
  }
}
