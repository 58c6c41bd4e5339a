/*
 * Declares the Userfields table schema on plain QTable instead of QIdTable, so it defines its own
 * int Id column and supplies a composite primary key. It declares no site index method.
 * foreignKeys hard-links the unit and predefined IDs; there is no foreign key for Doc_Type_Id.
 * There are no default rows and one index on the name.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

@Deprecated
public class QUserfieldsTable extends QTable<QUserfieldsTable> {
  private static final long serialVersionUID = 1L;
  public static final String TABLE_NAME = "Userfields";

  public static final QUserfieldsTable TABLE = new QUserfieldsTable();

  /**
   * An int rather than an ObjectID, and unique only in combination with docTypeId.
   */
  public final IntColumn id = intColumn("Id").build();

  public final StringColumn userfieldName = stringColumn("UserfieldName").size(50).build();

  public final StringColumn description = stringColumn("Description").size(256).nullable().build();

  public final ObjectIDColumn unitId = objectIDColumn("Unit_Id").build();

  public final ObjectIDColumn predefinedId = objectIDColumn("Predefined_id").nullable().build();

  public final StringColumn fieldDefExp = stringColumn("FieldDefExp").size(256).nullable().build();

  /**
   * Defaults to 1 but still accepts null.
   */
  public final ShortColumn standard = shortColumn("Standard").defaultValue(1).nullable().build();

  public final ObjectIDColumn docTypeId = objectIDColumn("Doc_Type_Id").build();

  /**
   * Doc_Type_Id comes first, so the same Id may appear once per doc type;
   * QUserfieldAttributeMapTable links to Id alone.
   */
  public List<IColumn<?, ?>> primaryKey() {
    return List.of(docTypeId, id);
  }

  @Override
  public List<QLink> foreignKeys() {
    QAttribUnitsTable attribUnits = new QAttribUnitsTable();
    QPREDEFINEDUSERFIELDSTable pREDEFINEDUSERFIELDS = new QPREDEFINEDUSERFIELDSTable();
    // Unit_Id links to the table as a whole, while Predefined_id names the target id column
    // explicitly.
    return List.of(
        QLink.hardLink(unitId, attribUnits).build(),
        QLink.hardLink(predefinedId, pREDEFINEDUSERFIELDS.id).build()
    );
  }

  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  public List<QIndex> indices() {
    // The index is not unique, so duplicate names are allowed, including within one doc type.
    return List.of(
        QIndex.builder("userfieldname").columns(userfieldName).build()
    );
  }

  public QUserfieldsTable(String alias) {
    super(QUserfieldsTable.class, alias, TABLE_NAME);
  }

  public QUserfieldsTable() {
    super(QUserfieldsTable.class, TABLE_NAME);
  }
}
