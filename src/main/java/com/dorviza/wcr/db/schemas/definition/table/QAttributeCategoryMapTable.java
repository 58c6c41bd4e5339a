/*
 * Declares the Attribute_Category_Map table, which pairs a category with an attribute. For each
 * pair it stores a display order, a required flag and an optional restricting attribute.
 * foreignKeys links three columns, two of them to the attributes table. indices adds a lookup
 * index led by the inherited deleted column. There are no seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QAttributeCategoryMapTable extends QIdTable<QAttributeCategoryMapTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Attribute_Category_Map";

    public final ObjectIDColumn categoryId = objectIDColumn("Category_Id").build();

    public final ObjectIDColumn attrId = objectIDColumn("Attr_Id").build();

    /**
     * Defaults to 0 and is not nullable, so rows inserted without an order all share position 0.
     */
    public final ShortColumn displayOrder = shortColumn("display_order").defaultValue(0).build();

    /**
     * Nullable int rather than a short, unlike displayOrder.
     */
    public final IntColumn isRequired = intColumn("isRequired").nullable().build();

    /**
     * Nullable second reference to the attributes table, separate from attrId.
     */
    public final ObjectIDColumn refPropRestrictedAttrId = objectIDColumn("Ref_Prop_Restricted_Attr_Id").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastAttrCatMapIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QCategoriesTable categories = new QCategoriesTable();
        // One QAttributesTable instance is the target of both attrId and refPropRestrictedAttrId.
        QAttributesTable attributes = new QAttributesTable();

        return List.of(
                QLink.hardLink(categoryId, categories).build(),
                QLink.hardLink(attrId, attributes).build(),
                QLink.hardLink(refPropRestrictedAttrId, attributes).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // Non-unique index with deleted first and attrId second. deleted is not declared in this
        // class, so it comes from the QIdTable hierarchy.
        return List.of(
                QIndex.builder("IX_ATTCATMAP_DELETEDATTRID").columns(deleted,attrId).build()
        );
    }

    public QAttributeCategoryMapTable(String alias) {
        super(QAttributeCategoryMapTable.class, alias, TABLE_NAME);
    }

    public QAttributeCategoryMapTable() {
        super(QAttributeCategoryMapTable.class, TABLE_NAME);
    }
}
