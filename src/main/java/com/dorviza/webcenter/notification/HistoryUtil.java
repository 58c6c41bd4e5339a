/*
 * Writes a history record's new value to the database as one or more rows, cutting long values
 * into pieces that fit a per-database limit and prefixing each later piece with "(cont n) ", and
 * joins those pieces back together when a page of history rows is read. chunkHistoryRecord chooses
 * between character-count and UTF-8 byte splitting, and every piece goes through
 * writeHistoryRecord, which reuses the same HistoryRecord with an ID from generateID for each
 * piece. The query helpers add result columns, user joins, filter conditions and ordering to a
 * SqlSelectFormatter. The user columns they label with the GENERAL_ALIAS prefixes are the ones
 * loadHistoryView reads back. The remaining helpers build the text of field-change and due-date
 * messages.
 */
package com.dorviza.webcenter.notification;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.filter.SortOrderOption;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.HistoryRecordView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 *
 * Helpers for splitting history records into database-sized chunks and for building history queries.
 *
 */
public class HistoryUtil {

    /**
     * Pattern that formatDate passes to TimestampUtility; the quoted 'at' is literal text, not a
     * pattern letter.
     */
    public static final String DATEFORMAT = "MMM dd, yyyy 'at' h:mm a";

    /**
     * Piece size for every database type other than Oracle, counted in characters by
     * chunkHistoryRecord.
     */
    protected static int DBLIMIT_SQLSERVER = 256; //number of "bytes" allowed in non-UTF fields.
    /**
     * Oracle piece size: counted in characters when each char encodes to one byte, and in UTF-8
     * bytes otherwise.
     */
    protected static int DBLIMIT_ORACLE = 500; //number of bytes allowed in non-UTF fields for Oracle

    /**
     * Entry point for writing: a null or empty new value writes nothing, and any database type
     * other than Oracle uses DBLIMIT_SQLSERVER.
     */
    public static void chunkHistoryRecord(AppContext ctx, BaseObjectDB targetDB, HistoryRecord historyRecord) throws UnsupportedEncodingException, SQLException, Exception {
        String newValue = historyRecord.getNewValue();
        // The event date is stamped once, before splitting, so every piece written for this value
        // carries the same timestamp.
        historyRecord.setEventDate(new Timestamp(System.currentTimeMillis()));
        if (newValue != null && newValue.length() > 0) {
            if (ctx.getDbtype() == DBType.ORACLE) {

                //If the value contains multi-byte UTF-8 characters, split it by its UTF-8 byte length,
                //otherwise by its character count.
                if (newValue.getBytes("UTF-8").length == newValue.length()) {
                    // Equal byte and char lengths mean each char encoded to one byte, so a
                    // character limit is also a byte limit here.
                    chunkHistoryRecord(ctx, targetDB, newValue, historyRecord, DBLIMIT_ORACLE);
                } else {
                    chunkHistoryRecordUtf8(ctx, targetDB, newValue, historyRecord, DBLIMIT_ORACLE);
                }

            } else {
                chunkHistoryRecord(ctx, targetDB, newValue, historyRecord, DBLIMIT_SQLSERVER);
            }
        }
    }

    /**
     *
     * Writes a historyRecord to the database.
     *
     * If the string is longer than dbLimit characters, the string is split
     * and continuations added
     *
     * @param targetDB -- the historyRecord db to write to
     * @param newValue -- new value to be written
     * @param history -- the history object.  Each written record holds at most dbLimit characters
     * @throws SQLException -- if there is a problem writing to database
     */
    private static void chunkHistoryRecord(AppContext ctx, BaseObjectDB targetDB, String newValue, HistoryRecord history, int dbLimit) throws SQLException, Exception {
        // counter numbers the continuation prefixes, and the first piece has none. Example with
        // dbLimit 256 and a 600-char value: piece one is chars 0-255, the rest becomes "(cont 1) "
        // plus 344 chars (353), piece two takes 256 of those, and the rest becomes "(cont 2) "
        // plus 97 chars (106), which is written as the third piece.
        int counter = 1;
        while (newValue.length() > 0) {

            String historySubString = newValue;

            if (newValue.length() > dbLimit) {
                historySubString = newValue.substring(0, dbLimit);
                String subString = newValue.substring(dbLimit);

                // The prefix becomes part of the remaining text, so it counts toward the next
                // piece's dbLimit; a remainder that fails StringUtils.checkForValue is dropped
                // rather than written as a prefixed piece.
                if (StringUtils.checkForValue(subString)) {
                    newValue = "(cont " + counter + ") " + subString;

                } else {
                    newValue = "";
                }

                counter++;

            } else {
                newValue = "";
            }

            // One insert per loop pass, made before the next piece is computed.
            writeHistoryRecord(ctx, targetDB, historySubString, history);

        }
    }

    /**
     *
     * Splits the value so that the UTF-8 encoding of each written part does not exceed dbLimit bytes,
     * without splitting a character.
     *
     * @param ctx
     * @param targetDB
     * @param newValue
     * @param history
     * @throws SQLException
     * @throws Exception
     */
    private static void chunkHistoryRecordUtf8(AppContext ctx, BaseObjectDB targetDB, String newValue, HistoryRecord history, int dbLimit) throws SQLException, Exception {

        int counter = 1;

        //trim the new value
        newValue = newValue.trim();

        while (newValue.length() > 0) {

            String historySubString = newValue;
            byte[] historySubStringArr = newValue.getBytes("UTF-8");
            if (historySubStringArr.length > dbLimit) {

                //Remove characters from the end one by one until the encoded length fits the limit.
                //The start value never exceeds the string length.
                int lenCt = (dbLimit > newValue.length()) ? newValue.length() + 1 : dbLimit + 1;
                while (historySubStringArr.length > dbLimit) {
                    lenCt--;
                    // Stepping back once more when the last kept char is a high surrogate keeps a
                    // surrogate pair together, so a four-byte character is never cut in half.
                    if (lenCt > 0 && Character.isHighSurrogate(newValue.charAt(lenCt - 1))) {
                        lenCt--;
                    }
                    historySubStringArr = newValue.substring(0, lenCt).getBytes("UTF-8");
                }

                historySubString = newValue.substring(0, lenCt);
                // The remainder always gets its prefix and is measured again on the next pass, so
                // the prefix bytes count toward the limit.
                newValue = "(cont " + counter + ") " + newValue.substring(lenCt);
                counter++;

            } else {
                newValue = "";
            }

            writeHistoryRecord(ctx, targetDB, historySubString, history);

        }

    }

    /**
     * Stores the piece in the shared HistoryRecord, then inserts it under the ID from generateID;
     * if that ID is not in ID format, the piece is skipped without an error.
     */
    private static void writeHistoryRecord(AppContext ctx, BaseObjectDB targetDB, String newValue, HistoryRecord history) throws SQLException, Exception {
        history.setNewValue(newValue);
        String id = history.generateID(ctx);
        if (IdGenerator.isIDFormat(id)) {
            targetDB.insert(ctx, id, history);
        }
    }

    /**
     * Appends a continuation chunk written by chunkHistoryRecord to sb, without its "(cont n) "
     * prefix.
     */
    public static void appendChunk(StringBuilder sb, String chunk) {
        if (chunk != null) {
            // Only a prefix at the very start is removed, e.g. "(cont 2) abc" appends "abc"; a
            // first piece without a prefix is appended unchanged, and a null chunk appends
            // nothing.
            sb.append(chunk.replaceFirst("^\\(cont \\d+\\) ", ""));
        }
    }

    public static String formatDate(Date d) {
        // A null date gives an empty string instead of an exception.
        if (d != null) {
            return TimestampUtility.getFormattedDateTimeWithTimeZone(d, DATEFORMAT);
        } else {
            return "";
        }
    }

    public static String getAttributeDueDateString(String attributeName, long offset) {
        // Gives e.g. Due Date was set to follow attribute "Start" with offset +2 days 0 hours.
        StringBuilder sb = new StringBuilder("Due Date was set to follow attribute ").append(getAttributeDateString(attributeName, offset, true));
        return sb.toString();
    }

    public static String getAttributeDateString(String attributeName, long offset, boolean quotedAttributeName) {
        StringBuilder sb = new StringBuilder();
        if (quotedAttributeName) {
            sb.append("\"");
        }
        sb.append(attributeName);
        if (quotedAttributeName) {
            sb.append("\"");
        }
        sb.append(" with offset ");
        if (offset < 0) {
            sb.append("-");
        } else {
            sb.append("+");
        }
        long actualOffset = Math.abs(offset);
        // The offset is in milliseconds and minutes are dropped: -90000000 gives 1 day (86400000)
        // with 3600000 left over, so the text is "-1 days 1 hours". The 60L keeps the subtraction
        // below in long arithmetic.
        int days = (int) (actualOffset / (60 * 60 * 24 * 1000));
        int hours = (int) ((actualOffset - (days * 60L * 60 * 24 * 1000)) / (60 * 60 * 1000));
        sb.append(days).append(" days ").append(hours).append(" hours");
        return sb.toString();
    }

    public static String getGenericFieldChangeString(String label, Supplier<String> oldValue, Supplier<String> newValue, boolean multiple) {
        // Both suppliers are called, old before new, even when the values turn out equal.
        String oldString = oldValue.get();
        String newString = newValue.get();
        return getGenericFieldChangeString(label, oldString, newString, multiple);
    }

    public static String getGenericFieldChangeString(String label, String oldString, String newString, boolean multiple) {
        // Values that fail StringUtils.checkForValue print as <empty>; e.g. label Status, old
        // null, new Open gives: Status was changed from: <empty> to "Open". multiple only switches
        // "was" to "were".
        StringBuilder sb = new StringBuilder(label).append(" ").append((multiple) ? "were" : "was").append(" changed from: ");
        if (StringUtils.checkForValue(oldString)) {
            sb.append("\"").append(oldString).append("\"");
        } else {
            sb.append("<empty>");
        }
        sb.append(" to ");
        if (StringUtils.checkForValue(newString)) {
            sb.append("\"").append(newString).append("\"");
        } else {
            sb.append("<empty>");
        }
        return sb.toString();
    }

    public static String getGenericFieldChangeString(String label, Supplier<String> oldValue, Supplier<String> newValue) {
        return getGenericFieldChangeString(label, oldValue, newValue, false);
    }

    public static String getAttributeDueDateString(String oldAttributeID, String newAttributeID, long oldOffset, long newOffset, boolean addNewLine) {
        StringBuilder sb = new StringBuilder();
        // Returns an empty string when neither the attribute nor the offset changed, or when the
        // new attribute ID is not in ID format; only the new attribute, looked up through
        // AttributeDB, and the new offset are described.
        if (!Objects.equals(oldAttributeID, newAttributeID) || oldOffset != newOffset) {
            if (IdGenerator.isIDFormat(newAttributeID)) {
                if (addNewLine) {
                    sb.append("<br/>");
                }
                Attribute attribute = AttributeDB.getAttribute(newAttributeID);
                sb.append(getAttributeDueDateString(attribute.getName(), newOffset));
            }
        }
        return sb.toString();
    }

    /**
     * Selects every column of tableName plus the labelled operator and delegator columns and their
     * joins, and returns the same formatter for chaining.
     */
    public static SqlSelectFormatter setupResultFields(SqlSelectFormatter formatter, String tableName) {
        formatter.setView(tableName);
        formatter.addResultField(tableName + ".*");

        setupUserFields(formatter, tableName);
        return formatter;
    }

    public static void setupUserFields(SqlSelectFormatter formatter, String tableName) {
        String operatorAlias = GENERAL_ALIAS.OPERATOR;
        String delegatorAlias = GENERAL_ALIAS.DELEGATOR;

        // Each user column is labelled with its alias prefix, e.g. U_.LastName as U_LastName;
        // these are the labels loadHistoryView reads with loadSimpleUserInfo and the Deleted
        // lookups.
        formatter.addResultField(operatorAlias + "." + "ID", operatorAlias + "ID");
        formatter.addResultField(operatorAlias + "." + "Deleted", operatorAlias + "Deleted");
        formatter.addResultField(operatorAlias + "." + "UserName", operatorAlias + "UserName");
        formatter.addResultField(operatorAlias + "." + "LastName", operatorAlias + "LastName");
        formatter.addResultField(operatorAlias + "." + "FirstName", operatorAlias + "FirstName");
        formatter.addResultField(operatorAlias + "." + "Email", operatorAlias + "Email");
        formatter.addResultField(operatorAlias + "." + "Active_Until", operatorAlias + "Active_Until");
        formatter.addResultField(operatorAlias + "." + "Registered_User", operatorAlias + "Registered_User");

        formatter.addResultField(delegatorAlias + "." + "ID", delegatorAlias + "ID");
        formatter.addResultField(delegatorAlias + "." + "Deleted", delegatorAlias + "Deleted");
        formatter.addResultField(delegatorAlias + "." + "UserName", delegatorAlias + "UserName");
        formatter.addResultField(delegatorAlias + "." + "LastName", delegatorAlias + "LastName");
        formatter.addResultField(delegatorAlias + "." + "FirstName", delegatorAlias + "FirstName");
        formatter.addResultField(delegatorAlias + "." + "Email", delegatorAlias + "Email");
        formatter.addResultField(delegatorAlias + "." + "Active_Until", delegatorAlias + "Active_Until");
        formatter.addResultField(delegatorAlias + "." + "Registered_User", delegatorAlias + "Registered_User");
        setupUserFieldJoins(formatter, tableName);
    }

    public static void setupUserFieldJoins(SqlSelectFormatter formatter, String tableName) {
        String operatorAlias = GENERAL_ALIAS.OPERATOR;
        String delegatorAlias = GENERAL_ALIAS.DELEGATOR;

        // Both aliases join the Users table on the record's Operator_id and Delegator_id columns,
        // so tableName must have both columns.
        formatter.addJoin("Users", operatorAlias, tableName + "." + GENERAL_COLUMNS.OPERATOR_ID, operatorAlias + "." + "ID", (short) 0);
        formatter.addJoin("Users", delegatorAlias, tableName + "." + GENERAL_COLUMNS.DELEGATOR_ID, delegatorAlias + "." + "ID", (short) 1);
    }

    public static SqlSelectFormatter setupGenericWhereFields(SqlSelectFormatter formatter, HistoryFilter filter, String eventIDColumn, String eventDateColumn, String operatorLastNameColumn, String delegatorLastNameColumn) {
        Optional<String[]> eventIDs = filter.getEventIDs();
        // Explicit event IDs take precedence; the event type filter is used only without them, and
        // it needs the wc_Events join to reach Event_Type.
        if (eventIDs.isPresent()) {
            formatter.addIdSetWhereField(Arrays.asList(eventIDs.get()), eventIDColumn);
        } else if (!filter.getEventTypes().isEmpty()) {
            formatter.addJoin("wc_Events", "wc_Events", eventIDColumn, "wc_Events" + "." + "ID", (short) 0);
            formatter.addIntSetWhereField(filter.getEventTypes(), "wc_Events" + "." + "Event_Type", 1, (short) 0);
        }
        // Each date bound is added on its own, so either, both or neither can be set.
        filter.getEventDateFrom().ifPresent(d -> formatter.addTimestampWhereField(d, eventDateColumn, (short) 4));
        filter.getEventDateTo().ifPresent(d -> formatter.addTimestampWhereField(d, eventDateColumn, (short) 5));
        filter.getOperatorLastName().ifPresent(n -> {
            // The same last name is matched against both the operator and the delegator last-name
            // column.
            formatter.addStringWhereField(n, operatorLastNameColumn, (short) 1, (short) -1, 2, (short) 1);
            formatter.addStringWhereField(n, delegatorLastNameColumn, (short) 1, (short) -1, 1, (short) 2);

        });
        return formatter;
    }

    public static SqlSelectFormatter setupGenericWhereFields(SqlSelectFormatter formatter, HistoryFilter filter, String eventView, String dateColumnName) {
        // Builds column names from the view name and the user aliases, e.g. eventView W gives
        // W.Event_id, W.<dateColumnName>, U_.LastName and DEL_.LastName.
        return setupGenericWhereFields(formatter, filter, eventView + "." + GENERAL_COLUMNS.EVENT_ID, eventView + "." + dateColumnName, GENERAL_ALIAS.OPERATOR + "." + "LastName", GENERAL_ALIAS.DELEGATOR + "." + "LastName");
    }

    public static SqlSelectFormatter setupGenericWhereFields(SqlSelectFormatter formatter, HistoryFilter filter, String eventView) {
        return setupGenericWhereFields(formatter, filter, eventView, GENERAL_COLUMNS.EVENT_DATE);
    }

    public static SqlSelectFormatter setupGenericOrder(SqlSelectFormatter formatter, SortOrderOption sort, String eventIDColumn, String operatorLastNameColumn, String eventDateColumn) {
        // For EVENT and OPERATOR the date column is added after the chosen key as a tiebreaker,
        // DATE_ASC orders by the date column alone, and DATE_DESC adds only the trailing date
        // ordering; any other value throws WebCenterRemoteException.
        boolean addDateDescOrder = true;
        switch (sort) {
            case EVENT:
                formatter.addOrderByField(eventIDColumn);
                break;
            case OPERATOR:
                formatter.addOrderByField(operatorLastNameColumn);
                break;
            case DATE_ASC:
                formatter.addOrderByField(eventDateColumn);
                addDateDescOrder = false;
                break;
            case DATE_DESC:
                break;
            default:
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unknown sort code");
        }
        if (addDateDescOrder) {
            formatter.addOrderByField(eventDateColumn, (short) -1, (short) 1);
        }
        return formatter;
    }

    public static SqlSelectFormatter setupGenericOrder(SqlSelectFormatter formatter, HistoryFilter filter, String eventIDColumn, String operatorLastNameColumn, String eventDateColumn) {
        return setupGenericOrder(formatter, filter.getSort(), eventIDColumn, operatorLastNameColumn, eventDateColumn);
    }

    public static SqlSelectFormatter setupGenericOrder(SqlSelectFormatter formatter, HistoryFilter filter, String eventView, String dateColumnName) {
        return setupGenericOrder(formatter, filter, GENERAL_COLUMNS.EVENT_ID, GENERAL_ALIAS.OPERATOR + "LastName", dateColumnName);
    }

    public static SqlSelectFormatter setupGenericOrder(SqlSelectFormatter formatter, HistoryFilter filter, String eventView) {
        // Uses Event_Date as the date column.
        return setupGenericOrder(formatter, filter, eventView, GENERAL_COLUMNS.EVENT_DATE);
    }

    public static class GENERAL_COLUMNS {

        /**
         * Column names shared by the history tables these helpers query.
         */
        public static final String EVENT_ID = "Event_id";
        public static final String OPERATOR_ID = "Operator_id";
        public static final String DELEGATOR_ID = "Delegator_id";
        public static final String EVENT_DATE = "Event_Date";
        public static final String OLD_VALUE = "Old_Value";
        public static final String NEW_VALUE = "New_Value";
    }

    public static class GENERAL_ALIAS {

        /**
         * Aliases for the two Users joins, also used as prefixes of the result column labels.
         */
        public static final String DELEGATOR = "DEL_";
        public static final String OPERATOR = "U_";

    }

    /**
     * Fills historyList with one page of records and merges continuation rows into the record they
     * extend. Pages count from zero: pageNumber 0 starts loading at once, and pageSize 0 makes the
     * start test true and never reaches the page-end break, so every row is loaded.
     */
    public static <T extends HistoryRecordView> void loadHistoryView(ResultSet rs, List<T> historyList, int pageNumber, int pageSize, Supplier<T> historyRecordViewConstructor, Function<ResultSet, HistoryRecord> historyRecordConstructor) throws SQLException {
        UserDB userDB = new UserDB();
        int currentRecord = 0;
        boolean loadStarted = (currentRecord == pageSize * pageNumber);
        while (rs.next()) {
            T historyView = historyRecordViewConstructor.get();
            HistoryRecord history = historyRecordConstructor.apply(rs);
            //Rows whose value starts with "(cont n)" continue the value of the previous record.
            boolean isContinuation = history.getNewValue().matches("\\(cont \\d+\\)(.|\\s)*");
            // Only rows that are not continuations count toward the skipped pages. Example with
            // pageSize 10 and pageNumber 2: the row that brings the count to 20 is the last one of
            // page 1, so it is skipped and loading starts with the next row.
            if (!isContinuation && !loadStarted) {
                currentRecord++;

                if (currentRecord == pageNumber * pageSize) {
                    loadStarted = true;
                    continue;
                }
            }
            if (!loadStarted) {
                continue;
            }
            // Any value starting with "(cont n)" counts as a continuation, so the prefix format
            // written by the chunking methods must be kept.
            if (isContinuation) {
                // Continuation rows of the last skipped record arrive while the list is still
                // empty and are dropped here.
                if (historyList.isEmpty()) {
                    continue;
                }
                historyView = historyList.get(historyList.size() - 1);
                String extraValue = history.getNewValue();
                // Cuts after the first ")" and the space that follows it; a row holding only the
                // prefix adds nothing.
                int lastIndex = extraValue.indexOf(")");
                if (lastIndex + 2 < extraValue.length()) {
                    extraValue = extraValue.substring(lastIndex + 2);
                    historyView.getHistory().setNewValue(historyView.getHistory().getNewValue() + extraValue);
                    historyView.getHistory().successfulUpdate();
                }
                continue;
            } else if (pageSize > 0 && historyList.size() == pageSize) {
                break;
            }
            User operator = userDB.loadSimpleUserInfo(rs, GENERAL_ALIAS.OPERATOR);

            operator.setDeleted(JdbcUtility.getBoolean(rs, GENERAL_ALIAS.OPERATOR + "Deleted"));
            operator.successfulUpdate();

            User delegator = null;
            // A delegator is built only when the record's operator has a delegator ID in ID
            // format; otherwise the view's delegator is null.
            if (IdGenerator.isIDFormat(history.getOperator().getDelegatorId())) {
                delegator = userDB.loadSimpleUserInfo(rs, GENERAL_ALIAS.DELEGATOR);
                delegator.setDeleted(JdbcUtility.getBoolean(rs, GENERAL_ALIAS.DELEGATOR + "Deleted"));
                delegator.successfulUpdate();
            }

            historyView.setHistory(history);
            historyView.setOperator(operator);
            historyView.setDelegator(delegator);
            historyView.getHistory().successfulUpdate();

            historyList.add(historyView);
        }
    }
}
