/*
 * Maps the three-column relation WcReports_Project_CharQ for typed queries, with a shared TABLE
 * instance built at class load and a constructor taking a variable for more instances.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QWcReportsProjectCharQView extends WRelationalPath<QWcReportsProjectCharQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "WcReports_Project_CharQ" ;
	public static final QWcReportsProjectCharQView TABLE = new QWcReportsProjectCharQView();
	/**
	 * Uses the same column name, Project_Id, as projectID in every other view in this package.
	 * Positions 1 to 3 follow declaration order.
	 */
	public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_Id").withIndex(1));
	public final ObjectIDColumn projectCharID = createObjectIDColumn(ColumnMetadata.named("Project_CharId").withIndex(2));
	public final StringColumn projectCharName = createStringColumn(ColumnMetadata.named("Project_CharName").withIndex(3));
	
	public QWcReportsProjectCharQView(String variable) {
		super(QWcReportsProjectCharQView.class, variable, TABLE_NAME);
	}

	public QWcReportsProjectCharQView() {
		super(QWcReportsProjectCharQView.class, TABLE_NAME);
	}

	}
