/*
 * Describes the Bom_Deliverables_SummaryQ view as a typed query path: a shared TABLE instance and
 * eight column fields created from column names and indexes by WRelationalPath's factory methods.
 * It carries no deleted flag or last-modified timestamp column.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * Defines the BD passed in a database view.
 * 
 * View: Bom_Deliverables_SummaryQ
 */
public class QBomDeliverablesSummaryQView extends WRelationalPath<QBomDeliverablesSummaryQView> {

	private static final long serialVersionUID = 1L;

	/**
	 * The database table / view name that this class represents.
	 */
	public static final String TABLE_NAME = "Bom_Deliverables_SummaryQ";

	/**
	 * The default instance of the view associated with this class
	 */
	public static final QBomDeliverablesSummaryQView TABLE = new QBomDeliverablesSummaryQView();

	/**
	 * Index 1 is the project ID; the A columns follow at indexes 2 to 8.
	 */
	public final ObjectIDColumn pProjectID = createObjectIDColumn(ColumnMetadata.named("P_Project_Id").withIndex(1));
	public final ObjectIDColumn aID = createObjectIDColumn(ColumnMetadata.named("A_Id").withIndex(2));
	public final StringColumn aTypeName = createStringColumn(ColumnMetadata.named("A_Type_Name").withIndex(3));
	public final StringColumn aIcon = createStringColumn(ColumnMetadata.named("A_Icon").withIndex(4));
	/**
	 * A_Display_Order and A_App_Cycle are smallint columns, typed as ShortColumn through
	 * createSmallIntColumn.
	 */
	public final ShortColumn aDisplayOrder = createSmallIntColumn(ColumnMetadata.named("A_Display_Order").withIndex(5));
	public final StringColumn aLabelTag = createStringColumn(ColumnMetadata.named("A_Label_Tag").withIndex(6));
	public final ShortColumn aAppCycle = createSmallIntColumn(ColumnMetadata.named("A_App_Cycle").withIndex(7));
	/**
	 * The only int column in the view, read through IntColumn.
	 */
	public final IntColumn aCount = createIntColumn(ColumnMetadata.named("A_Count").withIndex(8));

	/**
	 * Hands the variable, together with this class and TABLE_NAME, to the superclass; the
	 * no-argument form below builds TABLE.
	 */
	public QBomDeliverablesSummaryQView(String variable) {
		super(QBomDeliverablesSummaryQView.class, variable, TABLE_NAME);
	}

	public QBomDeliverablesSummaryQView() {
		super(QBomDeliverablesSummaryQView.class, TABLE_NAME);
	}
}
