/*
 * Describes the S2Applications table, which lists applications by id and URL with optional
 * extensions, translation key and icon. It stands alone, with no links, no default rows and no
 * indices, so neither Application_Id nor URL is declared unique here. The counter column taken
 * from QSitesTable is lastS2ApplicationsIndex.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QS2ApplicationsTable extends QIdTable<QS2ApplicationsTable> {

  private static final long serialVersionUID = 1L;

  public static final String TABLE_NAME = "S2Applications";

  /**
   * Shared instance built with the no-alias constructor.
   */
  public static final QS2ApplicationsTable TABLE = new QS2ApplicationsTable();

  /**
   * ID of the application.
   */
  public final StringColumn applicationId = stringColumn("Application_Id").size(128).build();

  /**
   * URL of the application.
   */
  public final StringColumn url = stringColumn("URL").size(512).build();

  /**
   * File extensions the application handles.
   */
  public final StringColumn extensions = stringColumn("Extensions").size(256).nullable().build();

  /**
   * Application name translation key.
   */
  public final StringColumn translationKey = stringColumn("Translation_Key").size(128).nullable().build();

  /**
   * Location of an icon.
   */
  public final StringColumn icon = stringColumn("Icon").size(128).nullable().build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastS2ApplicationsIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    // Empty because none of the columns reference another table.
    return Collections.emptyList();
  }

  @Override
  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  @Override
  public List<QIndex> indices() {
    // No index is declared, so lookups by Application_Id get no declared index from this class.
    return Collections.emptyList();
  }

  /**
   * Takes an alias but keeps the same class and table name as the no-alias form.
   */
  public QS2ApplicationsTable(final String alias) {
    super(QS2ApplicationsTable.class, alias, TABLE_NAME);
  }

  public QS2ApplicationsTable() {
    super(QS2ApplicationsTable.class, TABLE_NAME);
  }
}
