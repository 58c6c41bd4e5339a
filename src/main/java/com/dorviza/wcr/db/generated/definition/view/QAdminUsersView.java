/*
 * Exposes the single U_Id column of the ADMIN_USERS view as an object-ID path. It offers a shared
 * TABLE instance and an alias constructor for further references in the same query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QAdminUsersView is a Querydsl query type for the ADMIN_USERS view.
 */
public class QAdminUsersView extends WRelationalPath<QAdminUsersView> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "ADMIN_USERS";
    public static final QAdminUsersView TABLE = new QAdminUsersView();

    /**
     * The only column this type maps.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(1));

    public QAdminUsersView(String alias) {
        super(QAdminUsersView.class, alias, TABLE_NAME);
    }

    public QAdminUsersView() {
        super(QAdminUsersView.class, TABLE_NAME);
    }

}
