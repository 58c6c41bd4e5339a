/*
 * Maps the view Project_Users_Groups_RolesQ as three ID columns, P_Id, U_Id and G_Id, plus the
 * text column Assigned_To_Group, at positions 1 to 4, read through TABLE or an aliased instance.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectUsersGroupsRolesQView extends WRelationalPath<QProjectUsersGroupsRolesQView> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_Users_Groups_RolesQ";
    public static final QProjectUsersGroupsRolesQView TABLE = new QProjectUsersGroupsRolesQView();

    public final ObjectIDColumn pID =
            createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(1));
    public final ObjectIDColumn uID =
            createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(2));
    public final ObjectIDColumn gID =
            createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(3));
    /**
     * This is a StringColumn, so conditions on Assigned_To_Group compare text values, not
     * booleans; it is the only non-ID column in this view.
     */
    public final StringColumn assignedToGroup =
            createStringColumn(ColumnMetadata.named("Assigned_To_Group").withIndex(4));


    /**
     * As in the other views, super runs first and the four column objects are built after it for
     * each instance.
     */
    public QProjectUsersGroupsRolesQView(String alias) {
        super(QProjectUsersGroupsRolesQView.class, alias, TABLE_NAME);
    }

    public QProjectUsersGroupsRolesQView() {
        super(QProjectUsersGroupsRolesQView.class, TABLE_NAME);
    }
}
