/*
 * Describes the Group_Folder_PermissionsQ database view to the query layer: a shared instance, the
 * view's name, and one typed column per view column, so queries select and filter by field instead
 * of by literal name. Both constructors pass the class and view name, and optionally an alias, to
 * WRelationalPath. Only after that call returns do the field initializers build the columns, top
 * to bottom. The columns fall into three prefixed groups, PR_, G_ and F_, at consecutive positions
 * 1 to 29.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QGroupFolderPermissionsQView is a Querydsl query type for the Group_Folder_PermissionsQ view.
 */
public class QGroupFolderPermissionsQView extends WRelationalPath<QGroupFolderPermissionsQView> {

    /**
     * Querydsl paths are serializable, and the fixed value keeps a serialized instance readable
     * after the class is recompiled with the same fields.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Handed to the superclass by both constructors. Because it is a compile-time constant, it is
     * already set when TABLE's constructor runs on the next line.
     */
    public static final String TABLE_NAME = "Group_Folder_PermissionsQ";
    /**
     * Built once at class load with the no-alias constructor and shared by all code that reads it.
     * It suits queries that name the view only once.
     */
    public static final QGroupFolderPermissionsQView TABLE = new QGroupFolderPermissionsQView();

    /**
     * The metadata string, not the field name, is the SQL identifier, so casing such as PR_Id is
     * kept exactly. withIndex records the 1-based position of the column in the view.
     */
    public final ObjectIDColumn prID = createObjectIDColumn(ColumnMetadata.named("PR_Id").withIndex(1));

    public final BooleanColumn prDeleted = createBooleanColumn(ColumnMetadata.named("PR_Deleted").withIndex(2));

    public final TimestampColumn prLastModified = createTimestampColumn(ColumnMetadata.named("PR_Last_Modified").withIndex(3));

    public final ObjectIDColumn prMemberID = createObjectIDColumn(ColumnMetadata.named("PR_Member_Id").withIndex(4));

    public final ObjectIDColumn prProjectID = createObjectIDColumn(ColumnMetadata.named("PR_Project_id").withIndex(5));

    public final ObjectIDColumn prFolderID = createObjectIDColumn(ColumnMetadata.named("PR_Folder_id").withIndex(6));

    public final ObjectIDColumn prGroupID = createObjectIDColumn(ColumnMetadata.named("PR_group_Id").withIndex(7));

    /**
     * PR_V through PR_CB fill positions 8 to 17. Most are Boolean, but PR_SA and PR_CB are
     * smallint columns read back as Short.
     */
    public final BooleanColumn prV = createBooleanColumn(ColumnMetadata.named("PR_V").withIndex(8));

    public final BooleanColumn prA = createBooleanColumn(ColumnMetadata.named("PR_A").withIndex(9));

    public final BooleanColumn prU = createBooleanColumn(ColumnMetadata.named("PR_U").withIndex(10));

    public final BooleanColumn prD = createBooleanColumn(ColumnMetadata.named("PR_D").withIndex(11));

    public final BooleanColumn prCH = createBooleanColumn(ColumnMetadata.named("PR_CH").withIndex(12));

    public final ShortColumn prSA = createSmallIntColumn(ColumnMetadata.named("PR_SA").withIndex(13));

    public final BooleanColumn prDL = createBooleanColumn(ColumnMetadata.named("PR_DL").withIndex(14));

    public final BooleanColumn prT = createBooleanColumn(ColumnMetadata.named("PR_T").withIndex(15));

    public final BooleanColumn prCA = createBooleanColumn(ColumnMetadata.named("PR_CA").withIndex(16));

    public final ShortColumn prCB = createSmallIntColumn(ColumnMetadata.named("PR_CB").withIndex(17));

    /**
     * An int column rather than a Boolean, so comparisons on it take integer values, unlike most
     * of the PR_ columns around it.
     */
    public final IntColumn prIsAdmin = createIntColumn(ColumnMetadata.named("PR_isAdmin").withIndex(18));

    /**
     * The G_ group starts at position 19, directly after the last PR_ column at 18, so the
     * positions have no gaps.
     */
    public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(19));

    public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(20));

    public final TimestampColumn gLastModified = createTimestampColumn(ColumnMetadata.named("G_Last_Modified").withIndex(21));

    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(22));

    /**
     * The F_ group fills positions 23 to 29. PR_Folder_id and F_Folder_ID are separate columns
     * with separate fields.
     */
    public final ObjectIDColumn fFolderID = createObjectIDColumn(ColumnMetadata.named("F_Folder_ID").withIndex(23));

    public final BooleanColumn fDeleted = createBooleanColumn(ColumnMetadata.named("F_Deleted").withIndex(24));

    public final TimestampColumn fLastModified = createTimestampColumn(ColumnMetadata.named("F_Last_Modified").withIndex(25));

    public final StringColumn fFolderName = createStringColumn(ColumnMetadata.named("F_FolderName").withIndex(26));

    public final StringColumn fDescription = createStringColumn(ColumnMetadata.named("F_Description").withIndex(27));

    public final StringColumn fThumbnailUrl = createStringColumn(ColumnMetadata.named("F_Thumbnail_Url").withIndex(28));

    public final ObjectIDColumn fThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("F_Thumbnail_FP_ID").withIndex(29));

    /**
     * Aliased instance for a query that refers to the view more than once. The alias reaches the
     * superclass before any column field is initialized.
     */
    public QGroupFolderPermissionsQView(String alias) {
        super(QGroupFolderPermissionsQView.class, alias, TABLE_NAME);
    }

    /**
     * Used by TABLE, and passes only the class and TABLE_NAME.
     */
    public QGroupFolderPermissionsQView() {
        super(QGroupFolderPermissionsQView.class, TABLE_NAME);
    }

}
