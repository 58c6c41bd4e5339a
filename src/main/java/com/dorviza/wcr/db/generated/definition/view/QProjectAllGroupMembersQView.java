/*
 * Maps the view "Project_all_group_membersQ" to a three-column QueryDSL path: a project id, a
 * boolean template column and a group id. The static TABLE serves single-use queries, and the
 * alias constructor serves self-joins.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectAllGroupMembersQView extends WRelationalPath<QProjectAllGroupMembersQView> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_all_group_membersQ";
    public static final QProjectAllGroupMembersQView TABLE = new QProjectAllGroupMembersQView();

    /**
     * Field names keep the one-letter prefixes of the database columns, P_ and G_, rather than
     * expanding them.
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(1));
    public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(2));
    public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(3));

    public QProjectAllGroupMembersQView(String variable) {
        super(QProjectAllGroupMembersQView.class, variable, TABLE_NAME);
    }

    public QProjectAllGroupMembersQView(){
        super(QProjectAllGroupMembersQView.class, TABLE_NAME);
    }
}
