/*
 * Maps the view project_user_group_IDsQ as three typed ID columns, U_id, P_id and G_Id at
 * positions 1 to 3, for joins and conditions through TABLE or an aliased instance.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectUserGroupIDsQView extends WRelationalPath<QProjectUserGroupIDsQView> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "project_user_group_IDsQ";
    public static final QProjectUserGroupIDsQView TABLE = new QProjectUserGroupIDsQView();

    /**
     * The column names keep the view's casing as written: lowercase id in U_id and P_id, but G_Id.
     */
    public final ObjectIDColumn uID =
            createObjectIDColumn(ColumnMetadata.named("U_id").withIndex(1));
    public final ObjectIDColumn pID =
            createObjectIDColumn(ColumnMetadata.named("P_id").withIndex(2));
    public final ObjectIDColumn gID =
            createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(3));

    public QProjectUserGroupIDsQView(String alias) {
        super(QProjectUserGroupIDsQView.class, alias, TABLE_NAME);
    }

    public QProjectUserGroupIDsQView() {
        super(QProjectUserGroupIDsQView.class, TABLE_NAME);
    }
}
