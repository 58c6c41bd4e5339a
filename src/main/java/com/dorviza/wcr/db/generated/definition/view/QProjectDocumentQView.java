/*
 * Describes the 20 columns of the ProjectDocumentQ relation as typed column fields for queries
 * built on WRelationalPath. Each column comes from Querydsl ColumnMetadata holding its exact SQL
 * name and a 1-based position, numbered 1 to 20 without gaps. The shared TABLE instance uses the
 * no-alias constructor. The alias constructor gives another instance with its own fields.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * WARNING! This class is generated. Do not modify.
 *
 */
public class QProjectDocumentQView extends WRelationalPath<QProjectDocumentQView> {

    /**
     * Fixed Java serialization stream version. Changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "ProjectDocumentQ";

    /**
     * Shared instance built once during class initialization. TABLE_NAME is a compile-time
     * constant, so it is available when this runs.
     */
    public static final QProjectDocumentQView TABLE = new QProjectDocumentQView();

    /**
     * The pd_ group, written with a lowercase prefix, takes positions 1–7.
     */
    public final ObjectIDColumn pdID = createObjectIDColumn(ColumnMetadata.named("pd_Id").withIndex(1));
    public final BooleanColumn pdDeleted = createBooleanColumn(ColumnMetadata.named("pd_Deleted").withIndex(2));
    public final TimestampColumn pdLastModified = createTimestampColumn(ColumnMetadata.named("pd_Last_Modified").withIndex(3));
    public final ObjectIDColumn pdProjectID = createObjectIDColumn(ColumnMetadata.named("pd_Project_Id").withIndex(4));
    public final ObjectIDColumn pdFolderID = createObjectIDColumn(ColumnMetadata.named("pd_Folder_Id").withIndex(5));
    public final ObjectIDColumn pdDocID = createObjectIDColumn(ColumnMetadata.named("pd_Doc_Id").withIndex(6));
    public final ObjectIDColumn pdVersionID = createObjectIDColumn(ColumnMetadata.named("pd_Version_Id").withIndex(7));
    /**
     * D_ columns start at 8. Their names and field names match the D_ columns of the version view
     * class in this package, but these fields bind to this relation.
     */
    public final ObjectIDColumn dID = createObjectIDColumn(ColumnMetadata.named("D_Id").withIndex(8));
    public final BooleanColumn dDeleted = createBooleanColumn(ColumnMetadata.named("D_Deleted").withIndex(9));
    public final TimestampColumn dLastModified = createTimestampColumn(ColumnMetadata.named("D_Last_Modified").withIndex(10));
    public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(11));
    public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("D_Description").withIndex(12));
    public final ObjectIDColumn dCheckedOwnerID = createObjectIDColumn(ColumnMetadata.named("D_Checked_Owner_Id").withIndex(13));
    public final TimestampColumn dCheckedTS = createTimestampColumn(ColumnMetadata.named("D_Checked_TS").withIndex(14));
    public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(15));
    public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(16));
    /**
     * V_Doc_Type_Id sits at 17 among the D_ columns, which splits that group into 8–16 and 18–20.
     */
    public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Type_Id").withIndex(17));
    public final ShortColumn dLastVersionIndex = createSmallIntColumn(ColumnMetadata.named("D_Last_Version_Index").withIndex(18));
    public final BooleanColumn dIsUrl = createBooleanColumn(ColumnMetadata.named("D_IsUrl").withIndex(19));
    public final StringColumn dURLName = createStringColumn(ColumnMetadata.named("D_URLName").withIndex(20));

    /**
     * Passes the class, the alias and TABLE_NAME to the superclass. The field initializers for the
     * columns run after that call returns.
     */
    public QProjectDocumentQView(String alias) {
        super(QProjectDocumentQView.class, alias, TABLE_NAME);
    }

    /**
     * No-alias constructor, which TABLE uses.
     */
    public QProjectDocumentQView() {
        super(QProjectDocumentQView.class, TABLE_NAME);
    }

}
