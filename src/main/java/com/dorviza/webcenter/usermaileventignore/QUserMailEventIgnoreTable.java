/*
 * Describes the User_Mail_Event_Ignore table as QueryDSL paths, which queries use for its three
 * columns: userID, event and lastModified. Every constructor passes a variable name, schema and
 * table to RelationalPathBase, then calls addMetadata to register each column. The schema defaults
 * to "webcenter" and the table name defaults to "User_Mail_Event_Ignore" unless the caller passes
 * its own. The static UserMailEventIgnore instance is the shared path that queries use.
 */
package com.dorviza.webcenter.usermaileventignore;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Timestamp;

public class QUserMailEventIgnoreTable extends RelationalPathBase<QUserMailEventIgnoreTable> {
    private static final long serialVersionUID = 1630493969;

    public static final QUserMailEventIgnoreTable UserMailEventIgnore = new QUserMailEventIgnoreTable("User_Mail_Event_Ignore");

    public final StringPath event = createString("event");
    public final DateTimePath<Timestamp> lastModified = createDateTime("lastModified", Timestamp.class);
    public final StringPath userID = createString("userID");

    public QUserMailEventIgnoreTable(String variable) {
        super(QUserMailEventIgnoreTable.class, PathMetadataFactory.forVariable(variable), "webcenter", "User_Mail_Event_Ignore");
        addMetadata();
    }

    public QUserMailEventIgnoreTable(String variable, String schema, String table) {
        super(QUserMailEventIgnoreTable.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QUserMailEventIgnoreTable(String variable, String schema) {
        super(QUserMailEventIgnoreTable.class, PathMetadataFactory.forVariable(variable), schema, "User_Mail_Event_Ignore");
        addMetadata();
    }

    /**
     * Takes type and metadata from an existing path, but always uses the default schema and table
     * name.
     */
    public QUserMailEventIgnoreTable(Path<? extends QUserMailEventIgnoreTable> path) {
        super(path.getType(), path.getMetadata(), "webcenter", "User_Mail_Event_Ignore");
        addMetadata();
    }

    public QUserMailEventIgnoreTable(PathMetadata metadata) {
        super(QUserMailEventIgnoreTable.class, metadata, "webcenter", "User_Mail_Event_Ignore");
        addMetadata();
    }

    /**
     * Binds each Java path to its real column name. The SQL uses "UserID", "Event" and
     * "Last_Modified", not the path names. The withIndex values set the column order: UserID is
     * first, Event second and Last_Modified third, whatever order they are registered in here. All
     * three columns are marked notNull.
     */
    public void addMetadata() {
        addMetadata(this.event, ColumnMetadata.named("Event").withIndex(2).ofType(-9).withSize(16).notNull());
        addMetadata(this.lastModified, ColumnMetadata.named("Last_Modified").withIndex(3).ofType(93).withSize(23).withDigits(3).notNull());
        addMetadata(this.userID, ColumnMetadata.named("UserID").withIndex(1).ofType(-9).withSize(16).notNull());
    }
}
