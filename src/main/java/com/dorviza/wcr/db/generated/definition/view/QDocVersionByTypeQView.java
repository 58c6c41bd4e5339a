/*
 * Maps the database view named by TABLE_NAME to five typed QueryDSL columns, indexed 1 to 5, built
 * through the inherited create*Column helpers after the WRelationalPath constructor runs. The
 * aliased constructor lets the view appear more than once in a query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QDocVersionByTypeQView  extends WRelationalPath<QDocVersionByTypeQView> {
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "DocVersion_ByTypeQ";
	public static final QDocVersionByTypeQView TABLE = new QDocVersionByTypeQView();
	
	/**
	 * The SQL names here mix casing styles, and each string must match the view's column name
	 * exactly.
	 */
	public final ObjectIDColumn 	docID  				= createObjectIDColumn(ColumnMetadata.named("doc_Id").withIndex(1));
	public final ObjectIDColumn 	docVerTypeID  		= createObjectIDColumn(ColumnMetadata.named("docVer_typeId").withIndex(2));
	public final BooleanColumn  	docDeleted  		= createBooleanColumn(ColumnMetadata.named("doc_deleted").withIndex(3));
	public final ObjectIDColumn docVerID  		= createObjectIDColumn(ColumnMetadata.named("docVer_Id").withIndex(4));
	public final BooleanColumn  docVerDeleted  = createBooleanColumn(ColumnMetadata.named("docVer_Deleted").withIndex(5));
       
 	/**
	 * Create a DocVersion_ByTypeQ view object with an alias.
	 * 
	 * @param alias the alias for the view.
	 */
	public QDocVersionByTypeQView(String alias) {
		// The alias distinguishes this instance from TABLE when the view is joined with itself.
		super(QDocVersionByTypeQView.class, alias, TABLE_NAME);
	}

	/**
	 * Create a DocVersion_ByTypeQ view object.
	 * 
	 */
	public QDocVersionByTypeQView() {
		super(QDocVersionByTypeQView.class, TABLE_NAME);
	}
}
