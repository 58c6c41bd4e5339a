/*
 * Declares the schema of the Userfield_Attribute_Map table as a QIdTable with four ID columns,
 * three required and Location_Id nullable. Its site index is the sites table's
 * lastUserfieldAttributeMapIndex. foreignKeys hard-links the doc type and attribute columns to
 * their tables and soft-links the userfield column. No default rows or indexes are declared.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

@Deprecated
public class QUserfieldAttributeMapTable extends QIdTable<QUserfieldAttributeMapTable> {
  private static final long serialVersionUID = 1L;
  public static final String TABLE_NAME = "Userfield_Attribute_Map";

  public static final QUserfieldAttributeMapTable TABLE = new QUserfieldAttributeMapTable();

  public final ObjectIDColumn userfieldId = objectIDColumn("Userfield_Id").build();

  public final ObjectIDColumn docTypeId = objectIDColumn("Doc_Type_Id").build();

  /**
   * Location_Id is the only optional column, and no foreign key is declared for it.
   */
  public final ObjectIDColumn locationId = objectIDColumn("Location_Id").nullable().build();

  public final ObjectIDColumn attributeId = objectIDColumn("Attribute_Id").build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastUserfieldAttributeMapIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    QDocTypesTable docTypes = new QDocTypesTable();
    QAttributesTable attributes = new QAttributesTable();
    // Userfield_Id points at only the Id part of the composite (Doc_Type_Id, Id) key of
    // QUserfieldsTable, through its shared TABLE instance, and is the one soft link here.
    return List.of(
        QLink.hardLink(docTypeId, docTypes).build(),
        QLink.hardLink(attributeId, attributes).build(),
        QLink.softLink(userfieldId, QUserfieldsTable.TABLE.id).build()
    );
  }

  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  public List<QIndex> indices() {
    // No indexes, not even on Userfield_Id, so lookups by userfield scan the table.
    return Collections.emptyList();
  }

  public QUserfieldAttributeMapTable(String alias) {
    super(QUserfieldAttributeMapTable.class, alias, TABLE_NAME);
  }

  public QUserfieldAttributeMapTable() {
    super(QUserfieldAttributeMapTable.class, TABLE_NAME);
  }
}
