/*
 * Maps the UserRolesResolvedQ view to a QueryDSL path of four columns: a user identifier followed
 * by three int-typed columns at positions 2 to 4. The shared TABLE instance and the alias
 * constructor work as in the other view classes.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QUserRolesResolvedQView extends WRelationalPath<QUserRolesResolvedQView> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "UserRolesResolvedQ";
    public static final QUserRolesResolvedQView TABLE = new QUserRolesResolvedQView();

    public QUserRolesResolvedQView(String alias) {
        super(QUserRolesResolvedQView.class, alias, TABLE_NAME);
    }

    public QUserRolesResolvedQView() {
        super(QUserRolesResolvedQView.class, TABLE_NAME);
    }

    /**
     * This is typed as a string, not as the ObjectID column used for U_Id elsewhere, so
     * expressions on it take String values.
     */
    public final StringColumn urrUserID = createStringColumn(ColumnMetadata.named("URR_userID").withIndex(1));
    public final IntColumn urrIsAdmin = createIntColumn(ColumnMetadata.named("URR_isAdmin").withIndex(2));
    public final IntColumn urrIsProjectManager = createIntColumn(ColumnMetadata.named("URR_isProjectManager").withIndex(3));
    public final IntColumn urrIsProjectCreator = createIntColumn(ColumnMetadata.named("URR_isProjectCreator").withIndex(4));
}
