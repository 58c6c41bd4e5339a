/*
 * Describes the doc_characteristicQ view to the query layer as typed column paths: one shared
 * TABLE instance plus ten public final columns, each built by an inherited factory method from
 * QueryDSL column metadata. The first four columns carry DCHR_ names and the last six carry CH_
 * names, so one row holds both sets. Queries select and filter on these fields, so each name
 * string and index must match the view.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings({ "java:S116", "checkstyle:com\\.puppycrawl\\.tools\\.checkstyle\\.checks\\.naming\\.MemberNameCheck" })
public class QDocCharacteristicQView extends WRelationalPath<QDocCharacteristicQView> {

  // serialVersionUID
  private static final long serialVersionUID = 1L;

  // Name of the DB table
  public static final String TABLE_NAME = "doc_characteristicQ";

  // Static instance of QDocCharacteristicQView
  public static final QDocCharacteristicQView TABLE = new QDocCharacteristicQView();

  // Fields
  public final ObjectIDColumn dchrID = createObjectIDColumn(ColumnMetadata.named("DCHR_Id").withIndex(1));
  // Each withIndex value is the column's 1-based position, running 1 to 10 in declaration order,
  // so inserting a column means renumbering every later one.
  public final BooleanColumn dchrDeleted = createBooleanColumn(ColumnMetadata.named("DCHR_Deleted").withIndex(2));
  public final TimestampColumn dchrLastModified = createTimestampColumn(ColumnMetadata.named("DCHR_Last_Modified")
      .withIndex(3));
  public final ObjectIDColumn dchrDocID = createObjectIDColumn(ColumnMetadata.named("DCHR_Doc_Id").withIndex(4));
  public final ObjectIDColumn chID = createObjectIDColumn(ColumnMetadata.named("CH_Id").withIndex(5));
  public final BooleanColumn chDeleted = createBooleanColumn(ColumnMetadata.named("CH_Deleted").withIndex(6));
  public final TimestampColumn chLastModified = createTimestampColumn(ColumnMetadata.named("CH_Last_Modified")
      .withIndex(7));
  public final StringColumn chName = createStringColumn(ColumnMetadata.named("CH_Name").withIndex(8));
  public final StringColumn chFullPath = createStringColumn(ColumnMetadata.named("CH_FullPath").withIndex(9));
  public final StringColumn chFullPathExt = createStringColumn(ColumnMetadata.named("CH_FullPathExt").withIndex(10));

  // Constructor
  public QDocCharacteristicQView(final String variable) {
    // Passes the caller's variable name to the superclass along with this class and TABLE_NAME;
    // the column fields are created only after this call returns, as Java runs instance
    // initializers after super.
    super(QDocCharacteristicQView.class, variable, TABLE_NAME);
  }

  // Constructor
  public QDocCharacteristicQView() {
    // Same as above without a variable; the static TABLE instance is built through this form.
    super(QDocCharacteristicQView.class, TABLE_NAME);
  }
}
