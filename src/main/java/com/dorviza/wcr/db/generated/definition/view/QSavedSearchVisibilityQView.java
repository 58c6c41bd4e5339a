/*
 * Maps the Saved_Search_VisibilityQ view into a typed Querydsl path with eight columns. After
 * SSV_ID and SS_ID, the G_, C_ and L_ groups each give an ID column followed by its name column.
 * The static TABLE instance is shared, and the alias constructor gives separate instances for
 * queries that reference the view more than once.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QSavedSearchVisibilityQView extends WRelationalPath<QSavedSearchVisibilityQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Saved_Search_VisibilityQ";

	public static final QSavedSearchVisibilityQView TABLE = new QSavedSearchVisibilityQView();

	/**
	 * Positions run 1 to 8 in declaration order. A new column takes 9, or the columns after its
	 * insertion point must be renumbered. The quoted names must match the view's spelling exactly.
	 */
	public final ObjectIDColumn ssvID = this.createObjectIDColumn(ColumnMetadata.named("SSV_ID").withIndex(1));
	public final ObjectIDColumn ssID = this.createObjectIDColumn(ColumnMetadata.named("SS_ID").withIndex(2));
	public final ObjectIDColumn gID = this.createObjectIDColumn(ColumnMetadata.named("G_ID").withIndex(3));
	public final StringColumn gGroupName = this.createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(4));
	public final ObjectIDColumn cID = this.createObjectIDColumn(ColumnMetadata.named("C_ID").withIndex(5));
	public final StringColumn cCompanyName = this.createStringColumn(ColumnMetadata.named("C_CompanyName").withIndex(6));
	public final ObjectIDColumn lID = this.createObjectIDColumn(ColumnMetadata.named("L_ID").withIndex(7));
	public final StringColumn lLocationName = this.createStringColumn(ColumnMetadata.named("L_LocationName").withIndex(8));

	public QSavedSearchVisibilityQView(String alias) {
		super(QSavedSearchVisibilityQView.class, alias, TABLE_NAME);
	}

	public QSavedSearchVisibilityQView() {
		super(QSavedSearchVisibilityQView.class, TABLE_NAME);
	}

}
