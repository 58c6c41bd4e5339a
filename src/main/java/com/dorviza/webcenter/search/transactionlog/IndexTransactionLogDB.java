/*
 * Keeps a table of encoded typed ids with a last-modified timestamp so changed items can be picked
 * up by the next crawl. updateOrInsert first runs batched timestamp updates, collects the ids
 * whose update touched no row, and then inserts only those. loadItemsToRecrawl reads back the ids
 * of one object type, filtered against a crawl timestamp, and decodes them. A sentinel REBUILD_ALL
 * row is upserted the same way to flag a full rebuild and is skipped when loading.
 */
package com.dorviza.webcenter.search.transactionlog;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class IndexTransactionLogDB {

    /**
     * Read from a system property and defaults to 100. Each batch gets its own Statement and a
     * single executeBatch call.
     */
    private static final int BATCH_SIZE = Integer.getInteger("com.dorviza.webcenter.indextransactionlog.batchsize", 100);
    /**
     * Sentinel TYPED_ID value. It is stored as an ordinary row but is not an encoded id, so
     * loadItemsToRecrawl drops it.
     */
    private static final String REBUILD_ALL = "REBUILD_ALL";

    public static class Columns {
        public static final String TYPED_ID = "TYPED_ID";
        public static final String LAST_MODIFIED = "LAST_MODIFIED";
    }

    public static final String TABLENAME="INDEX_TRANSACTION_LOG";

    /***
     * Updates the encodedTypedIds already contained in the DB to retrigger crawling and inserts the missing ones.
     */
    public void updateOrInsert(AppContext ctx, Collection<String> encodedTypedIds ) throws SQLException {
        // The order matters: update returns only the ids that had no row. Inserting the whole
        // input instead would add a second row for ids that already exist.
        Set<String> toInsert = update(ctx, encodedTypedIds);
        insert(ctx, toInsert);
    }

    private Set<String> update(AppContext ctx, Collection<String> typedIDs) throws SQLException {
        // A set, so an id given twice that is missing from the table is inserted only once.
        Set<String> missingItems = new HashSet<>();
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        for(List<String> batch: CollectionUtils.batch(typedIDs, BATCH_SIZE)) {
            try(Statement s = ctx.getConnection().createStatement()) {
                for(String typedID: batch){
                    // The formatter is reused across the loop, so it must be cleared each time.
                    // Otherwise the fields and where clauses from earlier ids would pile up.
                    formatter.clear();
                    formatter.setView(TABLENAME);
                    formatter.addTimestampField(Columns.LAST_MODIFIED);
                    formatter.addStringWhereField(typedID, Columns.TYPED_ID);
                    s.addBatch(formatter.getUpdateStatement());
                }
                // executeBatch gives one update count per added statement, in the same order, so
                // result[i] belongs to batch.get(i). For example, batch [a, b] with counts [1, 0]
                // puts only b into missingItems.
                int[] result = s.executeBatch();
                for (int i = 0; i < result.length; i++) {
                    if(result[i]==0){
                        missingItems.add(batch.get(i));
                    }
                }
            }
        }
        return missingItems;
    }
    private void insert(AppContext ctx, Collection<String> typedIDs) throws SQLException {
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        for (List<String> batch : CollectionUtils.batch(typedIDs, BATCH_SIZE)) {
            try(Statement s = ctx.getConnection().createStatement()) {
                for(String typedID: batch){
                    formatter.clear();
                    formatter.setView(TABLENAME);
                    // Only TYPED_ID is set here; this statement does not write LAST_MODIFIED.
                    formatter.addStringField(Columns.TYPED_ID, typedID, false);
                    s.addBatch(formatter.getInsertStatement());
                }
                s.executeBatch();
            }
        }
    }


    public Collection<String> loadItemsToRecrawl(AppContext ctx, RFDataObjectTypeEnum type, long latestFinishedCrawlTimeStamp) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField(Columns.TYPED_ID);
        formatter.setView(TABLENAME);
        // Narrows the rows by the type's identifying characters. Each row is still checked by
        // extractIfResultOfType below.
        formatter.addStringWhereField(type.getIdentifyingChars() , Columns.TYPED_ID, (short) 2, (short) -1);
        formatter.addTimestampWhereField(new Timestamp(latestFinishedCrawlTimeStamp), Columns.LAST_MODIFIED, (short) 4);

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement());
        ) {
            List<String> idsToRecrawl = new ArrayList<>();
            while(rs.next()) {
                String typedID = JdbcUtility.getString(rs, 1);
                if(!Objects.equals(typedID, REBUILD_ALL)) {
                    // Rows whose id does not decode as the requested type are dropped. The list
                    // holds the extracted values, not the stored encoded strings.
                    TypedIdEncoding.extractIfResultOfType(type, typedID).ifPresent(idsToRecrawl::add);
                }
            }
            return idsToRecrawl;
        }
    }

    public void updateOrInsertFullRebuild(AppContext ctx) throws SQLException {
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addStringField(Columns.TYPED_ID, REBUILD_ALL, false);
        formatter.addTimestampField(Columns.LAST_MODIFIED);
        formatter.addStringWhereField( REBUILD_ALL, Columns.TYPED_ID);
        try(Statement s = ctx.getConnection().createStatement()) {
            // Upsert: the update refreshes the timestamp of an existing REBUILD_ALL row. Only when
            // it changes zero rows is a new row inserted.
            if (0 == s.executeUpdate(formatter.getUpdateStatement())) {
                formatter.clear();
                formatter.setView(TABLENAME);
                formatter.addStringField(Columns.TYPED_ID, REBUILD_ALL, false);
                s.executeUpdate(formatter.getInsertStatement());
            }
        }
    }

}
