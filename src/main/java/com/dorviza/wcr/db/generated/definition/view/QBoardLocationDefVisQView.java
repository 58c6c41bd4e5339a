/*
 * Describes the board_location_def_visQ view as a typed query path, with a shared TABLE instance
 * and twenty-eight column fields built from column names and indexes by WRelationalPath's factory
 * methods. The columns fall into four prefix groups, C, L, BL and B, each opening with an ID, a
 * deleted flag and a last-modified timestamp. Queries use TABLE's fields, or the fields of an
 * instance made with its own variable name, to address these columns.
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
 * View: board_location_def_visQ
 */
public class QBoardLocationDefVisQView extends WRelationalPath<QBoardLocationDefVisQView> {

	/**
	 * Fixed so the serialized form's version does not change when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The database table / view name that this class represents.
	 */
	public static final String TABLE_NAME = "board_location_def_visQ";

	/**
	 * The default instance of the view associated with this class
	 */
	public static final QBoardLocationDefVisQView TABLE = new QBoardLocationDefVisQView();

	/**
	 * Indexes 1 to 6 belong to the C group. named() gives the SQL column name, so renaming this
	 * field leaves the generated SQL unchanged, but changing the string does not.
	 */
	public final ObjectIDColumn cID = createObjectIDColumn(ColumnMetadata.named("C_Id").withIndex(1));
	public final BooleanColumn cDeleted = createBooleanColumn(ColumnMetadata.named("C_Deleted").withIndex(2));
	public final TimestampColumn cLastModified = createTimestampColumn(ColumnMetadata.named("C_Last_Modified").withIndex(3));
	public final StringColumn cCompanyName = createStringColumn(ColumnMetadata.named("C_CompanyName").withIndex(4));
	public final StringColumn cLegalName = createStringColumn(ColumnMetadata.named("C_LegalName").withIndex(5));
	public final ObjectIDColumn cMenuID = createObjectIDColumn(ColumnMetadata.named("C_Menu_ID").withIndex(6));
	/**
	 * L group, indexes 7 to 20: after its ID, deleted flag and timestamp come the address and
	 * contact strings, with L_Company_ID at index 12 as an ObjectID column like C_Id.
	 */
	public final ObjectIDColumn lID = createObjectIDColumn(ColumnMetadata.named("L_Id").withIndex(7));
	public final BooleanColumn lDeleted = createBooleanColumn(ColumnMetadata.named("L_Deleted").withIndex(8));
	public final TimestampColumn lLastModified = createTimestampColumn(ColumnMetadata.named("L_Last_Modified").withIndex(9));
	public final StringColumn lLocationName = createStringColumn(ColumnMetadata.named("L_LocationName").withIndex(10));
	public final StringColumn lLocationShortName = createStringColumn(ColumnMetadata.named("L_LocationShortName").withIndex(11));
	public final ObjectIDColumn lCompanyID = createObjectIDColumn(ColumnMetadata.named("L_Company_ID").withIndex(12));
	public final StringColumn lAddr1 = createStringColumn(ColumnMetadata.named("L_Addr1").withIndex(13));
	public final StringColumn lAddr2 = createStringColumn(ColumnMetadata.named("L_Addr2").withIndex(14));
	public final StringColumn lCity = createStringColumn(ColumnMetadata.named("L_City").withIndex(15));
	public final StringColumn lLocationState = createStringColumn(ColumnMetadata.named("L_LocationState").withIndex(16));
	public final StringColumn lZip = createStringColumn(ColumnMetadata.named("L_Zip").withIndex(17));
	public final StringColumn lCountry = createStringColumn(ColumnMetadata.named("L_Country").withIndex(18));
	public final StringColumn lPhone = createStringColumn(ColumnMetadata.named("L_Phone").withIndex(19));
	public final StringColumn lFax = createStringColumn(ColumnMetadata.named("L_Fax").withIndex(20));
	/**
	 * BL group, indexes 21 to 23, holds only the standard three columns; its field names mix blID
	 * with bLDeleted and must be spelled as declared.
	 */
	public final ObjectIDColumn blID = createObjectIDColumn(ColumnMetadata.named("BL_id").withIndex(21));
	public final BooleanColumn bLDeleted = createBooleanColumn(ColumnMetadata.named("BL_deleted").withIndex(22));
	public final TimestampColumn bLLastModified = createTimestampColumn(ColumnMetadata.named("BL_Last_Modified").withIndex(23));
	/**
	 * B group, indexes 24 to 28, ends with the B_CODE and B_DESCRIPTION strings.
	 */
	public final ObjectIDColumn bID = createObjectIDColumn(ColumnMetadata.named("B_ID").withIndex(24));
	public final BooleanColumn bDeleted = createBooleanColumn(ColumnMetadata.named("B_Deleted").withIndex(25));
	public final TimestampColumn bLastModified = createTimestampColumn(ColumnMetadata.named("B_Last_Modified").withIndex(26));
	public final StringColumn bCode = createStringColumn(ColumnMetadata.named("B_CODE").withIndex(27));
	public final StringColumn bDescription = createStringColumn(ColumnMetadata.named("B_DESCRIPTION").withIndex(28));

	/**
	 * Passes the caller's variable, this class and TABLE_NAME to the superclass, giving a second
	 * path over the same view under its own name.
	 */
	public QBoardLocationDefVisQView(String variable) {
		super(QBoardLocationDefVisQView.class, variable, TABLE_NAME);
	}

	public QBoardLocationDefVisQView() {
		super(QBoardLocationDefVisQView.class, TABLE_NAME);
	}
}
