/*
 * Maps a ten-column database view to a typed query path. The columns hold a row ID, a deleted
 * flag, a last-modified timestamp, name and location strings, and three object-ID columns that
 * point to other records. Callers filter or join through these column objects on the shared TABLE
 * instance, or on a separately named instance made with the String constructor.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QManagersCompanyVisibilityQView extends WRelationalPath<QManagersCompanyVisibilityQView> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Managers_Company_VisibilityQ";

	public static final QManagersCompanyVisibilityQView TABLE = new QManagersCompanyVisibilityQView();

	/**
	 * Lowercase names such as "id" and mixed-case names such as "Last_Modified" are both kept
	 * exactly as given to named. Changing their case changes the column name the query refers to.
	 */
	public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("id").withIndex(1));

	/**
	 * A boolean column, so queries can filter on it directly as a condition without comparing
	 * against a number.
	 */
	public final BooleanColumn deleted = createBooleanColumn(ColumnMetadata.named("deleted").withIndex(2));

	public final TimestampColumn lastModified = createTimestampColumn(ColumnMetadata.named("Last_Modified").withIndex(3));

	public final StringColumn username = createStringColumn(ColumnMetadata.named("username").withIndex(4));

	public final StringColumn lastname = createStringColumn(ColumnMetadata.named("lastname").withIndex(5));

	public final StringColumn firstname = createStringColumn(ColumnMetadata.named("firstname").withIndex(6));

	public final StringColumn locationname = createStringColumn(ColumnMetadata.named("locationname").withIndex(7));

	/**
	 * Positions 8 to 10 are the object-ID columns. They are declared last, so their indexes follow
	 * the seven columns above. The order of declarations and indexes must stay in step when
	 * columns are added.
	 */
	public final ObjectIDColumn companyID = createObjectIDColumn(ColumnMetadata.named("company_id").withIndex(8));

	public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("user_id").withIndex(9));

	public final ObjectIDColumn locationID = createObjectIDColumn(ColumnMetadata.named("location_id").withIndex(10));

	public QManagersCompanyVisibilityQView(String variable) {
		super(QManagersCompanyVisibilityQView.class, variable, TABLE_NAME);
	}

	public QManagersCompanyVisibilityQView() {
		super(QManagersCompanyVisibilityQView.class, TABLE_NAME);
	}
}
