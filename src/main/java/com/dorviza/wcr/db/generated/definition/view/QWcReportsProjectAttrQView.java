/*
 * Describes the relation WcReports_Project_AttrQ as a typed path of eleven columns, so queries can
 * refer to them without raw SQL strings. TABLE is the one instance built when the class loads, and
 * the string constructor builds more instances. Each column comes from an inherited factory
 * method. That method is fed a QueryDSL ColumnMetadata that carries the column name and its
 * 1-based position.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QWcReportsProjectAttrQView extends WRelationalPath<QWcReportsProjectAttrQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "WcReports_Project_AttrQ" ;
	/**
	 * Built during class initialization. TABLE_NAME is a compile-time constant, so it already
	 * holds its value here. If the name were ever computed instead, it would have to be declared
	 * above this line, or the constructor would receive null.
	 */
	public static final QWcReportsProjectAttrQView TABLE = new QWcReportsProjectAttrQView();
	/**
	 * Instance initializers run after the superclass constructor returns, so each instance, TABLE
	 * included, gets its own column objects. Positions run from 1 to 11 in declaration order, and
	 * a new column takes index 12.
	 */
	public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_Id").withIndex(1));
	public final ObjectIDColumn projectAttrCatID = createObjectIDColumn(ColumnMetadata.named("Project_AttrCatId").withIndex(2));
	public final ObjectIDColumn projectAttrID = createObjectIDColumn(ColumnMetadata.named("Project_AttrId").withIndex(3));
	public final StringColumn projectAttrName = createStringColumn(ColumnMetadata.named("Project_AttrName").withIndex(4));
	public final StringColumn projectAttrLanguageTag = createStringColumn(ColumnMetadata.named("Project_AttrLanguageTag").withIndex(5));
	/**
	 * The attribute value is spread over three columns: text here, a boolean at 7 and binary at 8.
	 * This class maps each one on its own and does not link them.
	 */
	public final TextColumn projectAttrValue = createTextColumn(ColumnMetadata.named("Project_AttrValue").withIndex(6));
	public final BooleanColumn projectAttrValueUsesXML = createBooleanColumn(ColumnMetadata.named("Project_AttrValue_UsesXML").withIndex(7));
	public final BinaryColumn projectAttrValueXML = createBinaryColumn(ColumnMetadata.named("Project_AttrValue_XML").withIndex(8));
	public final ObjectIDColumn projectAttrUnitID = createObjectIDColumn(ColumnMetadata.named("Project_AttrUnitId").withIndex(9));
	public final StringColumn projectAttrUnitName = createStringColumn(ColumnMetadata.named("Project_AttrUnitName").withIndex(10));
	public final ShortColumn projectAttrUnitType = createSmallIntColumn(ColumnMetadata.named("Project_AttrUnitType").withIndex(11));
	
	public QWcReportsProjectAttrQView(String variable) {
		super(QWcReportsProjectAttrQView.class, variable, TABLE_NAME);
	}

	public QWcReportsProjectAttrQView() {
		super(QWcReportsProjectAttrQView.class, TABLE_NAME);
	}

	}
