/*
 * Declares typed QueryDSL column fields for the view UserInGroupsRolesQ. It has six R_ columns at
 * positions 1 to 6, followed by U_User_Id and G_Group_Id at 7 and 8. The shared TABLE instance
 * covers plain queries, and the alias constructor supports referring to the view more than once.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings("serial")
public class QUserInGroupsRolesQView extends WRelationalPath<QUserInGroupsRolesQView> {

    private static final long serialVersionUID = 1L;

    /**
     * This compile-time constant is passed by both constructors, so renaming the view only needs
     * this one change.
     */
    public static final String TABLE_NAME = "UserInGroupsRolesQ";

    public static final QUserInGroupsRolesQView TABLE = new QUserInGroupsRolesQView();

    /**
     * The lower-case "id" in R_id is kept exactly as written, because the string becomes the
     * column identifier in the built SQL.
     */
    public final ObjectIDColumn rID = createObjectIDColumn(ColumnMetadata.named("R_id").withIndex(1));
    public final BooleanColumn rDeleted = createBooleanColumn(ColumnMetadata.named("R_Deleted").withIndex(2));
    public final TimestampColumn rLastModified = createTimestampColumn(ColumnMetadata.named("R_Last_Modified").withIndex(3));
    public final StringColumn rDefName = createStringColumn(ColumnMetadata.named("R_DefName").withIndex(4));
    public final StringColumn rDescription = createStringColumn(ColumnMetadata.named("R_Description").withIndex(5));
    public final ObjectIDColumn rCompanyID = createObjectIDColumn(ColumnMetadata.named("R_Company_Id").withIndex(6));
    /**
     * Positions 7 and 8 hold only IDs for the user and the group; no other user or group columns
     * are exposed here.
     */
    public final ObjectIDColumn uUserID = createObjectIDColumn(ColumnMetadata.named("U_User_Id").withIndex(7));
    public final ObjectIDColumn gGroupID = createObjectIDColumn(ColumnMetadata.named("G_Group_Id").withIndex(8));

    /**
     * Each aliased instance has its own final column fields, separate from those of TABLE.
     */
    public QUserInGroupsRolesQView(String alias) {
        super(QUserInGroupsRolesQView.class, alias, TABLE_NAME);
    }

    public QUserInGroupsRolesQView() {
        super(QUserInGroupsRolesQView.class, TABLE_NAME);
    }

}
