/*
 * Maps the Managers_Group_VisibilityQ view into the query layer as eleven typed columns at
 * positions 1 to 11. It also provides a shared TABLE instance and an alias constructor for a query
 * that uses the view more than once. Unlike the other views here, its column names carry no table
 * prefix.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QManagersGroupVisibilityQView is a Querydsl query type for the Managers_Group_VisibilityQ view.
 */
public class QManagersGroupVisibilityQView extends WRelationalPath<QManagersGroupVisibilityQView> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Managers_Group_VisibilityQ";
    public static final QManagersGroupVisibilityQView TABLE = new QManagersGroupVisibilityQView();

    public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("id").withIndex(1));

    public final BooleanColumn deleted = createBooleanColumn(ColumnMetadata.named("deleted").withIndex(2));

    /**
     * The metadata string must match the view's column name exactly. Here it is Last_Modified,
     * while neighbours such as deleted are lower case, and the Java field name has no effect on
     * the SQL.
     */
    public final TimestampColumn lastModified = createTimestampColumn(ColumnMetadata.named("Last_Modified").withIndex(3));

    public final StringColumn username = createStringColumn(ColumnMetadata.named("username").withIndex(4));

    public final StringColumn lastname = createStringColumn(ColumnMetadata.named("lastname").withIndex(5));

    public final StringColumn firstname = createStringColumn(ColumnMetadata.named("firstname").withIndex(6));

    public final StringColumn groupname = createStringColumn(ColumnMetadata.named("groupname").withIndex(7));

    /**
     * A smallint column read back as Short, while isRole next to it is Boolean.
     */
    public final ShortColumn visType = createSmallIntColumn(ColumnMetadata.named("visType").withIndex(8));

    public final BooleanColumn isRole = createBooleanColumn(ColumnMetadata.named("isRole").withIndex(9));

    public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("User_ID").withIndex(10));

    public final ObjectIDColumn groupID = createObjectIDColumn(ColumnMetadata.named("Group_ID").withIndex(11));

    /**
     * Passes the alias to the superclass before the column fields are initialized, so the alias is
     * in place before any column is created.
     */
    public QManagersGroupVisibilityQView(String alias) {
        super(QManagersGroupVisibilityQView.class, alias, TABLE_NAME);
    }

    /**
     * Used by TABLE, and passes no alias.
     */
    public QManagersGroupVisibilityQView() {
        super(QManagersGroupVisibilityQView.class, TABLE_NAME);
    }

}
