/*
 * Describes the Cart_CartItems_ViewQ view as a typed query path, with a shared TABLE instance and
 * eleven column fields built by WRelationalPath's factory methods from column names and indexes.
 * The C group (indexes 1 to 5) and the CI group (6 to 11) each open with an ID, a deleted flag and
 * a last-modified timestamp.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * Defines the BD passed in a database view.
 * 
 * View: Cart_CartItems_ViewQ
 */
public class QCartCartItemsViewQView extends WRelationalPath<QCartCartItemsViewQView> {

	private static final long serialVersionUID = 1L;

	/**
	 * The database table / view name that this class represents.
	 */
	public static final String TABLE_NAME = "Cart_CartItems_ViewQ";

	/**
	 * The default instance of the view associated with this class
	 */
	public static final QCartCartItemsViewQView TABLE = new QCartCartItemsViewQView();

	public final ObjectIDColumn cID = createObjectIDColumn(ColumnMetadata.named("C_Id").withIndex(1));
	public final BooleanColumn cDeleted = createBooleanColumn(ColumnMetadata.named("C_Deleted").withIndex(2));
	public final TimestampColumn cLastModified = createTimestampColumn(ColumnMetadata.named("C_Last_Modified").withIndex(3));
	public final StringColumn cName = createStringColumn(ColumnMetadata.named("C_Name").withIndex(4));
	public final ObjectIDColumn cUserID = createObjectIDColumn(ColumnMetadata.named("C_User_ID").withIndex(5));
	public final ObjectIDColumn ciID = createObjectIDColumn(ColumnMetadata.named("CI_Id").withIndex(6));
	public final BooleanColumn ciDeleted = createBooleanColumn(ColumnMetadata.named("CI_Deleted").withIndex(7));
	public final TimestampColumn ciLastModified = createTimestampColumn(ColumnMetadata.named("CI_Last_Modified").withIndex(8));
	/**
	 * CI_Cart_ID is an ObjectID column of the same type as C_Id at index 1.
	 */
	public final ObjectIDColumn ciCartID = createObjectIDColumn(ColumnMetadata.named("CI_Cart_ID").withIndex(9));
	public final ObjectIDColumn ciProjectID = createObjectIDColumn(ColumnMetadata.named("CI_Project_ID").withIndex(10));
	/**
	 * CI_Project_ID and CI_Doc_Version_ID close the CI group as ObjectID columns.
	 */
	public final ObjectIDColumn ciDocVersionID = createObjectIDColumn(ColumnMetadata.named("CI_Doc_Version_ID").withIndex(11));

	/**
	 * Passes the variable, this class and TABLE_NAME to the superclass; the field initializers
	 * then create the eleven columns on that path.
	 */
	public QCartCartItemsViewQView(String variable) {
		super(QCartCartItemsViewQView.class, variable, TABLE_NAME);
	}

	public QCartCartItemsViewQView() {
		super(QCartCartItemsViewQView.class, TABLE_NAME);
	}
}
