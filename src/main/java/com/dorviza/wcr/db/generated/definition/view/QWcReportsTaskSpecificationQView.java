/*
 * Maps the relation WcReports_Task_SpecificationQ for typed queries. Each of its nine columns is
 * built per instance from a name and a 1-based position, with one shared TABLE instance created at
 * class load.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QWcReportsTaskSpecificationQView extends WRelationalPath<QWcReportsTaskSpecificationQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "WcReports_Task_SpecificationQ" ;
	/**
	 * Built during class initialization, after the constant TABLE_NAME already holds its value.
	 */
	public static final QWcReportsTaskSpecificationQView TABLE = new QWcReportsTaskSpecificationQView();
	/**
	 * Holds both the task id at 1 and the project id at 2. Both column names also appear in
	 * QWcReportsTasksQView, at positions 1 and 33.
	 */
	public final ObjectIDColumn taskID = createObjectIDColumn(ColumnMetadata.named("Task_Id").withIndex(1));
	public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_Id").withIndex(2));
	public final ObjectIDColumn taskSpecID = createObjectIDColumn(ColumnMetadata.named("Task_SpecId").withIndex(3));
	public final StringColumn taskSpecName = createStringColumn(ColumnMetadata.named("Task_SpecName").withIndex(4));
	public final StringColumn taskSpecLanguageTag = createStringColumn(ColumnMetadata.named("Task_SpecLanguageTag").withIndex(5));
	/**
	 * The spec value is text. Its unit is described by an id, a name and a short type at positions
	 * 7 to 9, the same layout as the unit columns in the project attribute view.
	 */
	public final TextColumn taskSpecValue = createTextColumn(ColumnMetadata.named("Task_SpecValue").withIndex(6));
	public final ObjectIDColumn taskSpecUnitID = createObjectIDColumn(ColumnMetadata.named("Task_SpecUnitId").withIndex(7));
	public final StringColumn taskSpecUnitName = createStringColumn(ColumnMetadata.named("Task_SpecUnitName").withIndex(8));
	public final ShortColumn taskSpecUnitType = createSmallIntColumn(ColumnMetadata.named("Task_SpecUnitType").withIndex(9));
	
	/**
	 * Supplies a variable to the superclass for an instance separate from the shared TABLE.
	 */
	public QWcReportsTaskSpecificationQView(String variable) {
		super(QWcReportsTaskSpecificationQView.class, variable, TABLE_NAME);
	}

	public QWcReportsTaskSpecificationQView() {
		super(QWcReportsTaskSpecificationQView.class, TABLE_NAME);
	}

	}
