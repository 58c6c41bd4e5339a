/*
 * Maps the view "ProjDoc_ByUserViewPermQ" to a QueryDSL path of four columns. It follows the group
 * variant but keys each row by user_Id and carries a role_Id. Positions 1 and 4 share names with
 * that view, so joins between the two can match on them.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjDocByUserViewPermQView extends WRelationalPath<QProjDocByUserViewPermQView> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "ProjDoc_ByUserViewPermQ";
    public static final QProjDocByUserViewPermQView TABLE = new QProjDocByUserViewPermQView();

    public final ObjectIDColumn projdocId = createObjectIDColumn(ColumnMetadata.named("projdoc_Id").withIndex(1));
    public final ObjectIDColumn userId = createObjectIDColumn(ColumnMetadata.named("user_Id").withIndex(2));
    /**
     * Unlike the group view, where isRole is a boolean, this view holds a role identifier, so the
     * rows of the two views are not the same shape.
     */
    public final ObjectIDColumn roleId = createObjectIDColumn(ColumnMetadata.named("role_Id").withIndex(3));
    public final IntColumn viewPermission = createIntColumn(ColumnMetadata.named("view_Permission").withIndex(4));

    public QProjDocByUserViewPermQView(String variable) {
        super(QProjDocByUserViewPermQView.class, variable, TABLE_NAME);
    }

    public QProjDocByUserViewPermQView(){
        super(QProjDocByUserViewPermQView.class, TABLE_NAME);
    }
}
