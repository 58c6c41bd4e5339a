/*
 * Maps the three columns of the all_project_memberIDsQ view, two object-ID columns and one string
 * column, as QueryDSL paths with a shared TABLE instance.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QAllProjectMemberIDsQView is a Querydsl query type for the all_project_memberIDsQ view.
 */
public class QAllProjectMemberIDsQView extends WRelationalPath<QAllProjectMemberIDsQView> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "all_project_memberIDsQ";
    public static final QAllProjectMemberIDsQView TABLE = new QAllProjectMemberIDsQView();

    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(1));

    /**
     * The metadata name is written "P_id" with a lower-case d, unlike "U_Id" at position 1.
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_id").withIndex(2));

    /**
     * Typed as a string column, so filters compare text values rather than booleans.
     */
    public final StringColumn invitedDirectly = createStringColumn(ColumnMetadata.named("invited_directly").withIndex(3));

    public QAllProjectMemberIDsQView(String alias) {
        super(QAllProjectMemberIDsQView.class, alias, TABLE_NAME);
    }

    public QAllProjectMemberIDsQView() {
        super(QAllProjectMemberIDsQView.class, TABLE_NAME);
    }

}
