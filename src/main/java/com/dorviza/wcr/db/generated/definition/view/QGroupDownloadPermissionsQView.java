/*
 * Maps the Group_Download_PermissionsQ view onto 20 typed column paths for queries built on
 * WRelationalPath. Construction builds each column with its exact SQL name and a 1-based index in
 * declaration order. The columns fall into DGPR_ (1 to 7), DF_ (8 to 16) and G_ (17 to 20) groups,
 * and each group opens with Id, Deleted and Last_Modified.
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
 * QGroupDownloadPermissionsQView is a Querydsl query type for the Group_Download_PermissionsQ view.
 */
public class QGroupDownloadPermissionsQView extends WRelationalPath<QGroupDownloadPermissionsQView> {

    /**
     * Java serialization checks this value when reading an instance back, so it stays fixed.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Group_Download_PermissionsQ";
    /**
     * Shared instance from the no-argument constructor. A second reference to the view in one
     * query needs the alias constructor.
     */
    public static final QGroupDownloadPermissionsQView TABLE = new QGroupDownloadPermissionsQView();

    /**
     * The DGPR_ group starts at index 1. DGPR_Format_Id and DGPR_Group_Id are ObjectIDColumn
     * fields, the same column type as DF_Id and G_Id further down.
     */
    public final ObjectIDColumn dgprID = createObjectIDColumn(ColumnMetadata.named("DGPR_Id").withIndex(1));

    public final BooleanColumn dgprDeleted = createBooleanColumn(ColumnMetadata.named("DGPR_Deleted").withIndex(2));

    public final TimestampColumn dgprLastModified = createTimestampColumn(ColumnMetadata.named("DGPR_Last_Modified").withIndex(3));

    public final ObjectIDColumn dgprFormatID = createObjectIDColumn(ColumnMetadata.named("DGPR_Format_Id").withIndex(4));

    public final ObjectIDColumn dgprGroupID = createObjectIDColumn(ColumnMetadata.named("DGPR_Group_Id").withIndex(5));

    public final BooleanColumn dgprGranted = createBooleanColumn(ColumnMetadata.named("DGPR_Granted").withIndex(6));

    /**
     * DGPR_isAdmin is int-typed, unlike DGPR_Granted above it, so filters compare it with int
     * values rather than true or false.
     */
    public final IntColumn dgprIsAdmin = createIntColumn(ColumnMetadata.named("DGPR_isAdmin").withIndex(7));

    /**
     * The DF_ group spans indices 8 to 16.
     */
    public final ObjectIDColumn dfID = createObjectIDColumn(ColumnMetadata.named("DF_Id").withIndex(8));

    public final BooleanColumn dfDeleted = createBooleanColumn(ColumnMetadata.named("DF_Deleted").withIndex(9));

    public final TimestampColumn dfLastModified = createTimestampColumn(ColumnMetadata.named("DF_Last_Modified").withIndex(10));

    public final StringColumn dfFormatName = createStringColumn(ColumnMetadata.named("DF_FormatName").withIndex(11));

    public final StringColumn dfShortName = createStringColumn(ColumnMetadata.named("DF_ShortName").withIndex(12));

    public final ObjectIDColumn dfDocTypeID = createObjectIDColumn(ColumnMetadata.named("DF_Doc_Type_Id").withIndex(13));

    public final BooleanColumn dfEnabled = createBooleanColumn(ColumnMetadata.named("DF_Enabled").withIndex(14));

    /**
     * DF_Caching is a ShortColumn built by createSmallIntColumn.
     */
    public final ShortColumn dfCaching = createSmallIntColumn(ColumnMetadata.named("DF_Caching").withIndex(15));

    public final ObjectIDColumn dfPresetID = createObjectIDColumn(ColumnMetadata.named("DF_Preset_ID").withIndex(16));

    /**
     * The G_ group closes the view at indices 17 to 20.
     */
    public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(17));

    public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(18));

    public final TimestampColumn gLastModified = createTimestampColumn(ColumnMetadata.named("G_Last_Modified").withIndex(19));

    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(20));

    /**
     * Builds an instance under the given alias with its own 20 column fields.
     */
    public QGroupDownloadPermissionsQView(String alias) {
        super(QGroupDownloadPermissionsQView.class, alias, TABLE_NAME);
    }

    /**
     * Passes no alias to WRelationalPath. TABLE is built through this constructor.
     */
    public QGroupDownloadPermissionsQView() {
        super(QGroupDownloadPermissionsQView.class, TABLE_NAME);
    }

}
