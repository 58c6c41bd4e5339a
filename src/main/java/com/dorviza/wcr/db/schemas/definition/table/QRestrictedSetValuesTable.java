/*
 * Describes the Restricted_Set_Values table, whose rows hang off a restricted set through the
 * RSet_Id column, hard-linked to QRestrictedSetsTable. Columns are built when the instance is
 * constructed. The site counter is lastRSetValueIndex from QSitesTable, and no default data or
 * indices are declared.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Values of fields of selected type.
 */
public class QRestrictedSetValuesTable extends QIdTable<QRestrictedSetValuesTable> {

  private static final long serialVersionUID = 1L;

  public static final String TABLE_NAME = "Restricted_Set_Values";

  public static final QRestrictedSetValuesTable TABLE = new QRestrictedSetValuesTable();

  /**
   * Required reference to the owning set, while the value text beside it may be null.
   */
  public final ObjectIDColumn rSetId = objectIDColumn("RSet_Id").build();

  /**
   * Possible field value.
   */
  public final StringColumn value = stringColumn("Value").size(256).nullable().build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastRSetValueIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    // A new instance per call, so the returned link targets an unaliased QRestrictedSetsTable.
    final QRestrictedSetsTable restrictedSets = new QRestrictedSetsTable();
    return List.of(QLink.hardLink(rSetId, restrictedSets).build());
  }

  @Override
  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  @Override
  public List<QIndex> indices() {
    return Collections.emptyList();
  }

  /**
   * Passes the same class and table name as the no-alias constructor, so both describe the same
   * physical table.
   */
  public QRestrictedSetValuesTable(String alias) {
    super(QRestrictedSetValuesTable.class, alias, TABLE_NAME);
  }

  public QRestrictedSetValuesTable() {
    super(QRestrictedSetValuesTable.class, TABLE_NAME);
  }
}
