/*
 * Describes the Restricted_Sets table: each set has a name, a manual-entry flag, a unit type
 * reference and a RightToLeft short that defaults to 0. The unit type column is hard-linked to
 * QAttribUnitsTable, and QRestrictedSetValuesTable links back here for the values. A unique index
 * named rsetname ties the name to the unit type. The counter column used from QSitesTable is
 * lastRSetIndex.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * List of predefined values from which User can choose values to some fields.
 */
public class QRestrictedSetsTable extends QIdTable<QRestrictedSetsTable> {

  private static final long serialVersionUID = 1L;

  public static final String TABLE_NAME = "Restricted_Sets";

  public static final QRestrictedSetsTable TABLE = new QRestrictedSetsTable();

  /**
   * Required and limited to 40 characters; duplicates are judged together with the unit type by
   * the index below.
   */
  public final StringColumn rSetName = stringColumn("RSetName").size(40).build();

  public final BooleanColumn allowManual = booleanColumn("AllowManual").build();

  public final ObjectIDColumn unitTypeId = objectIDColumn("Unit_Type_id").build();

  /**
   * A short rather than a boolean, with a declared default of 0 for inserts that omit it.
   */
  public final ShortColumn rightToLeft = shortColumn("RightToLeft").defaultValue(0).build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastRSetIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    final QAttribUnitsTable attribUnits = new QAttribUnitsTable();
    return List.of(QLink.hardLink(unitTypeId, attribUnits).build());
  }

  @Override
  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  @Override
  public List<QIndex> indices() {
    // Uniqueness covers the pair, not the name alone: sets named Colors under unit types 1 and 2
    // may coexist, but a second Colors under unit type 1 would break the index.
    return List.of(
        QIndex.builder("rsetname")
            .columns(rSetName, unitTypeId)
            .unique()
            .build()
    );
  }

  public QRestrictedSetsTable(String alias) {
    super(QRestrictedSetsTable.class, alias, TABLE_NAME);
  }

  public QRestrictedSetsTable() {
    super(QRestrictedSetsTable.class, TABLE_NAME);
  }
}
