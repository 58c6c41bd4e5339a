/*
 * Maps the doc_subversion_charQ view onto 12 typed QueryDSL column paths, each built from a
 * ColumnMetadata holding its exact name and 1-based index. The class has no logic beyond that.
 * Queries use the shared TABLE instance, or build an aliased instance for a second reference in
 * the same query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QDocSubversionCharQView extends WRelationalPath<QDocSubversionCharQView> {

	private static final long serialVersionUID = 1L;
	/**
	 * The lowercase name is passed as written, so whether it matches the view regardless of case
	 * depends on the database.
	 */
	public static final String TABLE_NAME = "doc_subversion_charQ";
	public static final QDocSubversionCharQView TABLE = new QDocSubversionCharQView();

    /**
     * Indexes 1 to 6 are the DSVCHR columns and 7 to 12 are the CH columns, in declaration order.
     */
    public final ObjectIDColumn dsvchrID = createObjectIDColumn(ColumnMetadata.named("DSVCHR_Id").withIndex(1));
    public final BooleanColumn dsvchrDeleted = createBooleanColumn(ColumnMetadata.named("DSVCHR_Deleted").withIndex(2));
    public final TimestampColumn dsvchrLastModified = createTimestampColumn(ColumnMetadata.named("DSVCHR_Last_Modified").withIndex(3));
    public final ObjectIDColumn dsvchrVersionID = createObjectIDColumn(ColumnMetadata.named("DSVCHR_Version_Id").withIndex(4));
    public final ObjectIDColumn dsvchrCharID = createObjectIDColumn(ColumnMetadata.named("DSVCHR_Char_Id").withIndex(5));
    /**
     * The name string spells "Owner_id" with a lowercase "id", unlike its neighbours, and must
     * keep the spelling the view uses.
     */
    public final ObjectIDColumn dsvchrOwnerID = createObjectIDColumn(ColumnMetadata.named("DSVCHR_Owner_id").withIndex(6));
    public final ObjectIDColumn chID = createObjectIDColumn(ColumnMetadata.named("CH_Id").withIndex(7));
    public final BooleanColumn chDeleted = createBooleanColumn(ColumnMetadata.named("CH_Deleted").withIndex(8));
    public final TimestampColumn chLastModified = createTimestampColumn(ColumnMetadata.named("CH_Last_Modified").withIndex(9));
    public final StringColumn chName = createStringColumn(ColumnMetadata.named("CH_Name").withIndex(10));
    /**
     * The path columns use StringColumn, not TextColumn.
     */
    public final StringColumn chFullPath = createStringColumn(ColumnMetadata.named("CH_FullPath").withIndex(11));
    public final StringColumn chFullPathExt = createStringColumn(ColumnMetadata.named("CH_FullPathExt").withIndex(12));

    /**
     * Aliased instance, needed when the view appears twice in one query.
     */
    public QDocSubversionCharQView( String alias ) {
        super( QDocSubversionCharQView.class, alias, TABLE_NAME );
    }

    /**
     * Unaliased instance, which TABLE uses.
     */
    public QDocSubversionCharQView() {
        super( QDocSubversionCharQView.class, TABLE_NAME );
    }

}
