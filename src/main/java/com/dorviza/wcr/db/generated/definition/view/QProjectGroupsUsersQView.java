/*
 * Describes the view Project_Groups_UsersQ, which has three identifier columns, P_ID, U_ID and
 * G_ID, at positions 1 to 3, as a typed query path with a shared TABLE instance and an alias
 * constructor.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * 
 * Auto generated class for View Project_Groups_UsersQ
 * Don't manually modify!
 * 
 */
public class QProjectGroupsUsersQView extends WRelationalPath<QProjectGroupsUsersQView> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_Groups_UsersQ";
    public static final QProjectGroupsUsersQView TABLE = new QProjectGroupsUsersQView();
    
    /**
     * These names use a fully upper-case ID suffix, unlike the P_Id, U_Id and G_Id columns of the
     * neighbouring views. Copying a string from those views would name a column spelled
     * differently.
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_ID").withIndex(1));		// P_ID
	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_ID").withIndex(2));		// U_ID
	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_ID").withIndex(3));		// G_ID

    // default instance
    public QProjectGroupsUsersQView() {
        super(QProjectGroupsUsersQView.class, TABLE_NAME);
    }

    public QProjectGroupsUsersQView(String alias) {
        super(QProjectGroupsUsersQView.class, alias, TABLE_NAME);
    }

}
