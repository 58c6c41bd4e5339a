/*
 * Describes the database view find_User_In_Group as typed column objects, so queries built on the
 * WRelationalPath base can refer to its user, group and membership fields with their Java types.
 * Callers use the shared TABLE instance, or build an aliased instance when the view appears more
 * than once in a query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QFindUserInGroupView extends WRelationalPath<QFindUserInGroupView> {

    private static final long serialVersionUID = 1L;
    
	/**
	 * Both constructors pass this to the base class, so it is the one place the view's name is
	 * set.
	 */
	public static final String TABLE_NAME = "find_User_In_Group";
	
	/**
	 * Default instance without an alias; TABLE_NAME is a compile-time constant, so it is already
	 * set when this is built during class initialization.
	 */
	public static final QFindUserInGroupView TABLE =  new QFindUserInGroupView();

    /**
     * Each column pairs its name in the view with a 1-based position; the positions run from 1 to
     * 18 in declaration order, so a new column would take index 19.
     */
    public final ObjectIDColumn id= createObjectIDColumn(ColumnMetadata.named("id").withIndex(1));
    public final BooleanColumn deleted= createBooleanColumn(ColumnMetadata.named("deleted").withIndex(2));
    /**
     * The string is the column name exactly as spelled in the database, mixed case included; the
     * Java field name can differ from it.
     */
    public final TimestampColumn lastModified= createTimestampColumn(ColumnMetadata.named("Last_Modified").withIndex(3));
    public final StringColumn username= createStringColumn(ColumnMetadata.named("username").withIndex(4));
    public final StringColumn lastname= createStringColumn(ColumnMetadata.named("lastname").withIndex(5));
    public final StringColumn firstname= createStringColumn(ColumnMetadata.named("firstname").withIndex(6));
    public final StringColumn email= createStringColumn(ColumnMetadata.named("email").withIndex(7));
    public final TimestampColumn uActiveUntil= createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(8));
    public final BooleanColumn uRegisteredUser= createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(9));
    public final StringColumn uAvatarFilename= createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(10));
    public final ObjectIDColumn uAvatarID= createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(11));
    public final ObjectIDColumn uOwnerID= createObjectIDColumn(ColumnMetadata.named("U_Owner_Id").withIndex(12));
    public final StringColumn uTimezoneID= createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(13));
    public final TimestampColumn uCreationDate= createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(14));
    public final StringColumn groupname= createStringColumn(ColumnMetadata.named("groupname").withIndex(15));
    public final ObjectIDColumn userID= createObjectIDColumn(ColumnMetadata.named("user_id").withIndex(16));
    public final ObjectIDColumn groupID= createObjectIDColumn(ColumnMetadata.named("group_id").withIndex(17));
    public final IntColumn groupManager= createIntColumn(ColumnMetadata.named("group_manager").withIndex(18));

	/**
	 * The alias lets two instances in one query, as in a self-join, have distinct names.
	 */
	public QFindUserInGroupView(String alias) {
		super(QFindUserInGroupView.class, alias, TABLE_NAME);
	}

	/**
	 * Builds the instance without an alias; TABLE uses this constructor.
	 */
	public QFindUserInGroupView() {
		super(QFindUserInGroupView.class, TABLE_NAME);
	}
	
}
