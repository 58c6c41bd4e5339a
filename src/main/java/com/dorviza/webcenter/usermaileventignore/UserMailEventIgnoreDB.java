/*
 * Reads and writes the rows that record which mail events a user ignores. Each method passes a
 * builder lambda to the query helper from ctx.query(), which runs it and returns rows or affected
 * counts. Selects use one shared constructor projection.
 */
package com.dorviza.webcenter.usermaileventignore;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.util.AppContext;
import com.querydsl.core.types.ConstructorExpression;
import com.querydsl.core.types.Projections;
import com.querydsl.sql.dml.SQLInsertClause;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserMailEventIgnoreDB {

    private static final QUserMailEventIgnoreTable table = QUserMailEventIgnoreTable.UserMailEventIgnore;
    /**
     * Passes userID, event and lastModified in that order, so UserMailEventIgnore needs a
     * constructor that takes those three values in this order.
     */
    private static final ConstructorExpression<UserMailEventIgnore> projection = Projections.constructor(UserMailEventIgnore.class, table.userID, table.event, table.lastModified);

    public List<UserMailEventIgnore> findByUserID(AppContext ctx, String userID) {
        return ctx.query().select(query -> query.select(projection).from(table).where(table.userID.eq(userID)));
    }

    public List<UserMailEventIgnore> findByEvent(AppContext ctx, String event) {
        return ctx.query().select(query -> query.select(projection).from(table).where(table.event.eq(event)));
    }

    /**
     * Returns 0 without touching the database when checkForValue rejects the set. Otherwise, every
     * entity becomes one batch entry. populate copies the entity's properties into the matching
     * columns, and the single execute returns the affected row count.
     */
    public long batchInsert(AppContext ctx, Set<UserMailEventIgnore> entities) {
        if (!CollectionUtils.checkForValue(entities)) {
            return 0;
        }

        return ctx.query().insert(query -> {
            SQLInsertClause insert = query.insert(table);
            for (UserMailEventIgnore entity : entities) {
                insert.populate(entity).addBatch();
            }
            return insert;
        });
    }

    public long deleteForUserID(AppContext ctx, String userID) {
        return ctx.query().delete(query -> query.delete(table).where(table.userID.eq(userID)));
    }

    /**
     * Returns which of the given users ignore the event. The HashSet removes duplicate user IDs
     * that come back from the select.
     */
    public Set<String> findUsersWithEventIgnored(AppContext ctx, String event, Set<String> user) {
        return new HashSet<>(
                ctx.query().select(query -> query.select(table.userID).from(table).where(table.event.eq(event).and(table.userID.in(user))))
        );
    }
}
