/*
 * Describes the SC_AnnotationQ database view as a typed Querydsl path, so queries can refer to its
 * columns through Java fields. A shared static instance serves ordinary queries, and the alias
 * constructor creates further instances. Each public column field is built by a WRelationalPath
 * factory from the column's exact view name and its 1-based position. Those factories run after
 * the superclass constructor has bound the view name.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QSCAnnotationQView extends WRelationalPath<QSCAnnotationQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "SC_AnnotationQ";
	
	/**
	 * Shared instance for queries that use the view once. When the same view appears twice in one
	 * query, build another instance with the alias constructor so the two references carry
	 * different names.
	 */
	public static final QSCAnnotationQView TABLE = new QSCAnnotationQView();
	
	/**
	 * Field initializers run after super(...) returns, so each factory call sees a path already
	 * bound to TABLE_NAME. The quoted name must match the view's column exactly, while the Java
	 * field name can change freely. Positions run 1 to 14 without gaps, grouped by the A_, AV_,
	 * DV_ and U_ prefixes.
	 */
	public final ObjectIDColumn aID = this.createObjectIDColumn(ColumnMetadata.named("A_ID").withIndex(1));
	public final TimestampColumn aLastModified = this.createTimestampColumn(ColumnMetadata.named("A_Last_Modified").withIndex(2));
	public final ObjectIDColumn aCreatedInDocVerID = this.createObjectIDColumn(ColumnMetadata.named("A_Created_In_DocVer_ID").withIndex(3));
	public final ObjectIDColumn aAuthorID = this.createObjectIDColumn(ColumnMetadata.named("A_Author_ID").withIndex(4));
	/**
	 * SMALLINT maps to a 16-bit short, so the column can only hold values from -32768 to 32767.
	 */
	public final ShortColumn aStatus = this.createSmallIntColumn(ColumnMetadata.named("A_Status").withIndex(5));

	public final ObjectIDColumn avVersionID = this.createObjectIDColumn(ColumnMetadata.named("AV_Version_ID").withIndex(6));
	public final ObjectIDColumn avDocVersionID = this.createObjectIDColumn(ColumnMetadata.named("AV_DocVersion_ID").withIndex(7));
	/**
	 * Built as a binary column despite the JSON in its name, so reads yield bytes rather than
	 * text; this class does no JSON conversion.
	 */
	public final BinaryColumn avJSONData = this.createBinaryColumn(ColumnMetadata.named("AV_JSON_data").withIndex(8));
	
	public final ShortColumn dvVersionCounter = this.createSmallIntColumn(ColumnMetadata.named("DV_Version_Counter").withIndex(9));
	public final ObjectIDColumn dvDocumentID = this.createObjectIDColumn(ColumnMetadata.named("DV_Document_ID").withIndex(10));

	public final StringColumn uUserName = this.createStringColumn(ColumnMetadata.named("U_UserName").withIndex(11));
	public final StringColumn uLastName = this.createStringColumn(ColumnMetadata.named("U_LastName").withIndex(12));
	public final StringColumn uFirstName = this.createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(13));
	public final StringColumn uEmail = this.createStringColumn(ColumnMetadata.named("U_Email").withIndex(14));
	
	public QSCAnnotationQView(String alias) {
		super(QSCAnnotationQView.class, alias, TABLE_NAME);
	}

	public QSCAnnotationQView() {
		super(QSCAnnotationQView.class, TABLE_NAME);
	}

}
