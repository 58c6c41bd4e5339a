/*
 * Maps the view wcrTablesQ, with a string column Name and a boolean column Is_View, to a QueryDSL
 * relational path for typed queries.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QWCRTablesQView extends WRelationalPath<QWCRTablesQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "wcrTablesQ";
	public static final QWCRTablesQView TABLE = new QWCRTablesQView();
	
	
	
	/**
	 * The string passed to named is the column name written into generated SQL, while the field
	 * name is only the Java handle for it.
	 */
	public final StringColumn name = createStringColumn(ColumnMetadata.named("Name").withIndex(1));

    public final BooleanColumn isView = createBooleanColumn(ColumnMetadata.named("Is_View").withIndex(2));



	
	public QWCRTablesQView(String alias) {
		super(QWCRTablesQView.class, alias, TABLE_NAME);       
	}
	
	public QWCRTablesQView() {
		super(QWCRTablesQView.class, TABLE_NAME);        
	}
	
	
}
