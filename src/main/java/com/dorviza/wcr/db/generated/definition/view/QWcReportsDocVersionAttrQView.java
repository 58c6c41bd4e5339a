/*
 * Maps the WcReports_DocVersion_AttrQ view to a typed query path. Each public final field is one
 * column, built by an inherited factory method from its SQL name and its 1-based position. These
 * fields are set after the WRelationalPath constructor returns, in declaration order. Instances
 * come from the shared TABLE or from the alias constructor. The six ObjectIDColumn fields use the
 * same names and type as in QWcReportsDocVersionQView, so the two views can be compared column to
 * column in a join.
 */
package com.dorviza.wcr.db.generated.definition.view;

import static com.querydsl.sql.ColumnMetadata.named;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

public class QWcReportsDocVersionAttrQView extends WRelationalPath<QWcReportsDocVersionAttrQView> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "WcReports_DocVersion_AttrQ";
    /**
     * TABLE_NAME is a compile-time constant, so its value is already in place when this static
     * field runs the no-argument constructor during class initialization.
     */
    public static final QWcReportsDocVersionAttrQView TABLE = new QWcReportsDocVersionAttrQView();

    /**
     * Positions run 1 to 14 in field order with no gaps or repeats; a new column would continue at
     * 15.
     */
    public final ObjectIDColumn docVersionID = createObjectIDColumn(named("DocVersion_Id").withIndex(1));
    public final ObjectIDColumn docVersionAttrCatID = createObjectIDColumn(named("DocVersion_AttrCatId").withIndex(2));
    public final ObjectIDColumn documentID = createObjectIDColumn(named("Document_Id").withIndex(3));
    public final ObjectIDColumn projectID = createObjectIDColumn(named("Project_Id").withIndex(4));
    public final ObjectIDColumn projectFolderID = createObjectIDColumn(named("Project_FolderId").withIndex(5));
    public final ObjectIDColumn docVersionAttrID = createObjectIDColumn(named("DocVersion_AttrId").withIndex(6));
    public final StringColumn docVersionAttrName = createStringColumn(named("DocVersion_AttrName").withIndex(7));
    public final StringColumn docVersionAttrLanguageTag = createStringColumn(named("DocVersion_AttrLanguageTag").withIndex(8));
    public final TextColumn docVersionAttrValue = createTextColumn(named("DocVersion_AttrValue").withIndex(9));
    /**
     * The value is spread over three columns: the text column above, this boolean, and the binary
     * column below. Their types alone don't say which of them a row fills.
     */
    public final BooleanColumn docVersionAttrValueUsesXML = createBooleanColumn(named("DocVersion_AttrValue_UsesXML").withIndex(10));
    public final BinaryColumn docVersionAttrValueXML = createBinaryColumn(named("DocVersion_AttrValue_XML").withIndex(11));
    public final ObjectIDColumn docVersionAttrUnitID = createObjectIDColumn(named("DocVersion_AttrUnitId").withIndex(12));
    public final StringColumn docVersionAttrUnitName = createStringColumn(named("DocVersion_AttrUnitName").withIndex(13));
    /**
     * This smallint column is read through a ShortColumn, so comparisons against it use short
     * values.
     */
    public final ShortColumn docVersionAttrUnitType = createSmallIntColumn(named("DocVersion_AttrUnitType").withIndex(14));

    /**
     * Takes an alias, for queries that name this view more than once, such as a self-join, where
     * each use needs a distinct name.
     */
    public QWcReportsDocVersionAttrQView(String alias) {
        super(QWcReportsDocVersionAttrQView.class, alias, TABLE_NAME);
    }

    public QWcReportsDocVersionAttrQView() {
        super(QWcReportsDocVersionAttrQView.class, TABLE_NAME);
    }
}
