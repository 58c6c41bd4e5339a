/*
 * Maps the Doc_Project_User_PermQ view to typed column paths: a shared TABLE instance and thirteen
 * public final columns built by inherited factory methods from QueryDSL column metadata. Indexes 1
 * to 4 hold the PFDV_ project, folder, doc and version IDs; the PR_ group has a project ID and a
 * user ID, then the permission columns up to 13. Its layout matches the project group view index
 * for index, with PR_User_Id at 6 where that view has PR_group_Id.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings({ "java:S116", "checkstyle:com\\.puppycrawl\\.tools\\.checkstyle\\.checks\\.naming\\.MemberNameCheck" })
public class QDocProjectUserPermQView extends WRelationalPath<QDocProjectUserPermQView> {

  // serialVersionUID
  private static final long serialVersionUID = 1L;

  // Name of the DB table
  public static final String TABLE_NAME = "Doc_Project_User_PermQ";

  // Static instance of QDocProjectUserPermQView
  public static final QDocProjectUserPermQView TABLE = new QDocProjectUserPermQView();

  // Each index is the 1-based position in declaration order, continuing across the PFDV_ and PR_
  // groups.
  public final ObjectIDColumn pfdvProjectID = createObjectIDColumn(ColumnMetadata.named("PFDV_Project_Id")
      .withIndex(1));
  public final ObjectIDColumn pfdvFolderID = createObjectIDColumn(ColumnMetadata.named("PFDV_Folder_Id").withIndex(2));
  public final ObjectIDColumn pfdvDocID = createObjectIDColumn(ColumnMetadata.named("PFDV_Doc_Id").withIndex(3));
  public final ObjectIDColumn pfdvVersionID = createObjectIDColumn(ColumnMetadata.named("PFDV_Version_Id")
      .withIndex(4));

  public final ObjectIDColumn prProjectID = createObjectIDColumn(ColumnMetadata.named("PR_Project_id").withIndex(5));
  // Unlike the folder user view, no user-member column follows, so PR_V sits at 7 rather than 9.
  public final ObjectIDColumn prUserID = createObjectIDColumn(ColumnMetadata.named("PR_User_Id").withIndex(6));
  public final BooleanColumn prV = createBooleanColumn(ColumnMetadata.named("PR_V").withIndex(7));
  public final BooleanColumn prA = createBooleanColumn(ColumnMetadata.named("PR_A").withIndex(8));
  public final BooleanColumn prU = createBooleanColumn(ColumnMetadata.named("PR_U").withIndex(9));
  public final BooleanColumn prD = createBooleanColumn(ColumnMetadata.named("PR_D").withIndex(10));
  public final BooleanColumn prCH = createBooleanColumn(ColumnMetadata.named("PR_CH").withIndex(11));
  // PR_SA is a ShortColumn from the small-int factory, the one permission column that is not
  // boolean.
  public final ShortColumn prSA = createSmallIntColumn(ColumnMetadata.named("PR_SA").withIndex(12));
  public final BooleanColumn prDL = createBooleanColumn(ColumnMetadata.named("PR_DL").withIndex(13));

  // Constructor
  public QDocProjectUserPermQView(final String variable) {
    // Hands the caller's variable name, this class and TABLE_NAME to the superclass; the column
    // fields are initialized afterwards.
    super(QDocProjectUserPermQView.class, variable, TABLE_NAME);
  }

  // Constructor
  public QDocProjectUserPermQView() {
    // Variant without a variable, used for the static TABLE instance.
    super(QDocProjectUserPermQView.class, TABLE_NAME);
  }

}
