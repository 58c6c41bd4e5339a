/*
 * Describes the database view view_user_profile as a QueryDSL relational path, so queries can
 * refer to its seven columns through typed fields rather than raw SQL names. The shared TABLE
 * instance serves unaliased use, and the alias constructor gives a separate instance when the view
 * has to be referenced more than once in one query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QViewUserProfileView extends WRelationalPath<QViewUserProfileView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "view_user_profile";
	public static final QViewUserProfileView TABLE = new QViewUserProfileView();
	
	
	
	/**
	 * Instance field initializers run after the superclass constructor returns, so each column is
	 * created against a path whose table name and alias are already set. withIndex records the
	 * column's position, which here runs from 1 to 7.
	 */
	public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("id").withIndex(1));

    public final TimestampColumn lastModified = createTimestampColumn(ColumnMetadata.named("last_modified").withIndex(2));

    public final BooleanColumn deleted = createBooleanColumn(ColumnMetadata.named("deleted").withIndex(3));

    public final StringColumn username = createStringColumn(ColumnMetadata.named("username").withIndex(4));

    public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("User_Id").withIndex(5));

    public final StringColumn profileName = createStringColumn(ColumnMetadata.named("Profile_Name").withIndex(6));

    public final StringColumn profileValue = createStringColumn(ColumnMetadata.named("profile_value").withIndex(7));



	
	public QViewUserProfileView(String alias) {
		super(QViewUserProfileView.class, alias, TABLE_NAME);       
	}
	
	public QViewUserProfileView() {
		super(QViewUserProfileView.class, TABLE_NAME);        
	}
	
	
}
