/*
 * Maps the Doc_Folder_User_PermQ view to typed column paths: one shared TABLE instance and fifteen
 * public final columns created by inherited factory methods from QueryDSL column metadata. Indexes
 * 1 to 4 hold the PFDV_ project, folder, doc and version IDs; indexes 5 to 15 hold the PR_
 * project, folder, user and user-member IDs followed by the permission columns. It has one more
 * column than the folder group view, the PR_User_Member_Id at 8, which shifts every later
 * permission index up by one.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings({ "java:S116", "checkstyle:com\\.puppycrawl\\.tools\\.checkstyle\\.checks\\.naming\\.MemberNameCheck" })
public class QDocFolderUserPermQView extends WRelationalPath<QDocFolderUserPermQView> {

  // serialVersionUID
  private static final long serialVersionUID = 1L;

  // Name of the DB table
  public static final String TABLE_NAME = "Doc_Folder_User_PermQ";

  // Static instance of QDocFolderUserPermQView
  public static final QDocFolderUserPermQView TABLE = new QDocFolderUserPermQView();

  // Indexes run 1 to 15 in declaration order across both column groups, so adding or removing one
  // means renumbering the rest.
  public final ObjectIDColumn pfdvProjectID = createObjectIDColumn(ColumnMetadata.named("PFDV_Project_Id")
      .withIndex(1));
  public final ObjectIDColumn pfdvFolderID = createObjectIDColumn(ColumnMetadata.named("PFDV_Folder_Id").withIndex(2));
  public final ObjectIDColumn pfdvDocID = createObjectIDColumn(ColumnMetadata.named("PFDV_Doc_Id").withIndex(3));
  public final ObjectIDColumn pfdvVersionID = createObjectIDColumn(ColumnMetadata.named("PFDV_Version_Id")
      .withIndex(4));

  public final ObjectIDColumn prProjectID = createObjectIDColumn(ColumnMetadata.named("PR_Project_id").withIndex(5));
  public final ObjectIDColumn prFolderID = createObjectIDColumn(ColumnMetadata.named("PR_Folder_id").withIndex(6));
  public final ObjectIDColumn prUserID = createObjectIDColumn(ColumnMetadata.named("PR_User_Id").withIndex(7));
  // PR_User_Member_Id at 8 pushes PR_V to 9, where the group view has it at 8.
  public final ObjectIDColumn prUserMemberID = createObjectIDColumn(ColumnMetadata.named("PR_User_Member_Id")
      .withIndex(8));
  public final BooleanColumn prV = createBooleanColumn(ColumnMetadata.named("PR_V").withIndex(9));
  public final BooleanColumn prA = createBooleanColumn(ColumnMetadata.named("PR_A").withIndex(10));
  public final BooleanColumn prU = createBooleanColumn(ColumnMetadata.named("PR_U").withIndex(11));
  public final BooleanColumn prD = createBooleanColumn(ColumnMetadata.named("PR_D").withIndex(12));
  public final BooleanColumn prCH = createBooleanColumn(ColumnMetadata.named("PR_CH").withIndex(13));
  // PR_SA is the single non-boolean permission column, a ShortColumn from the small-int factory.
  public final ShortColumn prSA = createSmallIntColumn(ColumnMetadata.named("PR_SA").withIndex(14));
  // The field for PR_DL is named pRDL in this class, so code written against the other permission
  // views' prDL field needs this name here.
  public final BooleanColumn pRDL = createBooleanColumn(ColumnMetadata.named("PR_DL").withIndex(15));

  // Constructor
  public QDocFolderUserPermQView(final String variable) {
    // Gives the superclass the caller's variable name with this class and TABLE_NAME; the column
    // fields are built after it returns.
    super(QDocFolderUserPermQView.class, variable, TABLE_NAME);
  }

  // Constructor
  public QDocFolderUserPermQView() {
    // Form without a variable, used for the static TABLE instance.
    super(QDocFolderUserPermQView.class, TABLE_NAME);
  }

}
