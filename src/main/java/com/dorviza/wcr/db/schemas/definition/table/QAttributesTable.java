/*
 * Defines the Attributes table. Each attribute has a unique name and a required unit type from
 * Attrib_units. It can also carry an optional restricted set, reference category, default
 * expression and language settings. foreignKeys ties the three id columns to their tables, and
 * indices enforces name uniqueness. There is no seed data.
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

import java.util.List;
import java.util.Optional;

public class QAttributesTable extends QIdTable<QAttributesTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Attributes";
    public static final QAttributesTable TABLE = new QAttributesTable();

    public final StringColumn attributeName = stringColumn("AttributeName").size(128).build();

    public final StringColumn description = stringColumn("Description").size(250).nullable().build();

    /**
     * Not nullable, so every attribute must point at an Attrib_units row, such as one of the units
     * that table seeds.
     */
    public final ObjectIDColumn unitTypeId = objectIDColumn("Unit_Type_id").build();

    public final ObjectIDColumn rSetId = objectIDColumn("RSet_Id").nullable().build();

    /**
     * Defaults to 0, and unlike docReferenceMode no value constraint is declared.
     */
    public final ShortColumn attrType = shortColumn("Attr_Type").defaultValue(0).build();

    public final StringColumn defExp = stringColumn("defExp").size(255).nullable().build();

    /**
     * Nullable; when set, the constraint docrefmode_check allows only 0, 1 or 2.
     */
    public final ShortColumn docReferenceMode = shortColumn("Doc_Reference_Mode").restrictValues("docrefmode_check",0,1,2).nullable().build();

    /**
     * Nullable link to the categories table, declared in foreignKeys.
     */
    public final ObjectIDColumn referenceCategoryId = objectIDColumn("Reference_Category_Id").nullable().build();

    public final StringColumn languageTag = stringColumn("languageTag").size(250).nullable().build();

    /**
     * Stored as a short that defaults to 0, not as a boolean column.
     */
    public final ShortColumn rightToLeft = shortColumn("RightToLeft").defaultValue(0).build();


    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastAttributeIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QAttribUnitsTable attribUnits= new QAttribUnitsTable();
        QRestrictedSetsTable restrictedSets= new QRestrictedSetsTable();
        QCategoriesTable categories= new QCategoriesTable();
        return List.of(
                QLink.hardLink(unitTypeId, attribUnits).build(),
                QLink.hardLink(rSetId, restrictedSets).build(),
                QLink.hardLink(referenceCategoryId, categories).build()
                );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // Unique on attributeName, up to 128 characters, so two attributes may not share a name.
        return List.of(
                QIndex.builder("attributename").columns(attributeName).unique().build()
        );
    }

    public QAttributesTable(String alias) {
        super(QAttributesTable.class, alias, TABLE_NAME);
    }

    public QAttributesTable() {
        super(QAttributesTable.class, TABLE_NAME);
    }
}
