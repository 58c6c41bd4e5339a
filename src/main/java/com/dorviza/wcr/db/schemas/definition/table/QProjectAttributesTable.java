/*
 * Declares the Project_Attributes table, where each row stores one attribute value for one
 * project. The value can be held as text in attrValue or as binary in attrValueXML, and both are
 * nullable beside a required boolean usesXMLValue. foreignKeys ties projectId to projects and
 * attrId to attributes, and indices makes each project and attribute pair unique and adds a lookup
 * led by the deleted flag. No default rows are supplied.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectAttributesTable extends QIdTable<QProjectAttributesTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_Attributes";
    /**
     * TABLE_NAME is a compile-time constant, so it is already set when this static instance's
     * constructor reads it.
     */
    public static final QProjectAttributesTable TABLE = new QProjectAttributesTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();

    public final ObjectIDColumn attrId = objectIDColumn("Attr_Id").build();

    public final TextColumn attrValue = textColumn("Attr_Value").nullable().build();

    public final BinaryColumn attrValueXML = binaryColumn("Attr_Value_XML").nullable().build();

    /**
     * Declared without nullable(), so every row needs a value; the description text is kept with
     * the column definition and records the source column type as bit.
     */
    public final BooleanColumn usesXMLValue = booleanColumn("Uses_XML_Value")
                .description("Unexpected database column type: bit").build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastProjAttrIndex;
    }

    /**
     * Passes each whole target table to hardLink rather than a named column, and builds fresh
     * target instances on every call.
     */
    @Override
    public List<QLink> foreignKeys() {
        final QProjectsTable projects = new QProjectsTable();
        final QAttributesTable attributes = new QAttributesTable();
        return List.of(
                QLink.hardLink(projectId, projects).build(),
                QLink.hardLink(attrId, attributes).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * deleted is inherited from the base table. The unique projattr index lets a project hold each
     * attribute once, so a second row with projectId 7 and attrId 3 would be rejected.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("projattributesdeletedidindex").columns(deleted, projectId).build(),
                QIndex.builder("projattr").columns(projectId, attrId).unique().build());
    }

    public QProjectAttributesTable(final String alias) {
        super(QProjectAttributesTable.class, alias, TABLE_NAME);
    }

    public QProjectAttributesTable() {
        super(QProjectAttributesTable.class, TABLE_NAME);
    }

}
