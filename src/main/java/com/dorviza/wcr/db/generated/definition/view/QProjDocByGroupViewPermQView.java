/*
 * Maps the view "ProjDoc_ByGroupViewPermQ" to a typed QueryDSL path with four columns. Each row
 * pairs a projdoc id with a group id, a boolean isRole column and an integer view_Permission. The
 * column names are case-sensitive strings and must match the view exactly.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjDocByGroupViewPermQView extends WRelationalPath<QProjDocByGroupViewPermQView> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "ProjDoc_ByGroupViewPermQ";
    public static final QProjDocByGroupViewPermQView TABLE = new QProjDocByGroupViewPermQView();

    public final ObjectIDColumn projdocID = createObjectIDColumn(ColumnMetadata.named("projdoc_Id").withIndex(1));
    public final ObjectIDColumn groupID = createObjectIDColumn(ColumnMetadata.named("group_Id").withIndex(2));
    public final BooleanColumn isRole = createBooleanColumn(ColumnMetadata.named("isRole").withIndex(3));
    /**
     * Typed as IntColumn rather than boolean, so predicates on it take integer values; the code
     * here places no limit on what range those values may take.
     */
    public final IntColumn viewPermission = createIntColumn(ColumnMetadata.named("view_Permission").withIndex(4));

    public QProjDocByGroupViewPermQView(String variable) {
        super(QProjDocByGroupViewPermQView.class, variable, TABLE_NAME);
    }

    public QProjDocByGroupViewPermQView(){
        super(QProjDocByGroupViewPermQView.class, TABLE_NAME);
    }
}
