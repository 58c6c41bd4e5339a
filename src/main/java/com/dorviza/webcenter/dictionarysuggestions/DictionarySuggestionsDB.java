/*
 * Maps DictionarySuggestions objects to and from the Dictionary_Suggestions table on top of
 * BaseObjectDB. loadData and setupData translate between the column names in Columns and the
 * object's fields. The query methods build WHERE clauses with placeholders for the base loadRows
 * helper. Inserts, updates and deletion marks go through the private write wrapper, so only
 * SQLException and unchecked exceptions leave them. Status and type codes travel as SQL shorts in
 * both directions.
 */
package com.dorviza.webcenter.dictionarysuggestions;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The rows of Dictionary_Suggestions: words asked for, added to or removed from the spelling
 * dictionaries, with their status codes (DictionaryMgrTMBean.STATUS). Deleted rows are never read
 * by the queries below, only by id.
 */
public class DictionarySuggestionsDB extends BaseObjectDB<DictionarySuggestions> {

	public static final String TABLENAME = "Dictionary_Suggestions";

	/**
	 * Column names shared by loadData, setupData and the hand-written WHERE clauses, so renaming
	 * one here changes all three.
	 */
	public static class Columns {
		public static final String WORD = "Word";
		public static final String LANGUAGE = "Language";
		public static final String CREATED_DATE = "Created_Date";
		public static final String COMMENT = "Suggestion_Comment";
		public static final String CREATOR_ID = "Creator_ID";
		public static final String STATUS = "Status";
		public static final String TYPE = "Type";
		public static final String CONTEXT = "Suggestion_Context";
		public static final String CONTEXT_TYPE = "Context_Type";
		public static final String APPROVER_ID = "Approver_ID";
		public static final String APPROVAL_COMMENT = "Approval_comment";
		public static final String APPROVAL_LANGUAGE = "Approval_Language";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected DictionarySuggestions makeItem() {
		return new DictionarySuggestions();
	}

	@Override
	protected boolean loadData(ResultSet rs, DictionarySuggestions suggestion) throws SQLException {
		// When the base class does not accept the row, nothing of this class is read and the
		// caller gets false.
		if (!super.loadData(rs, suggestion)) {
			return false;
		}
		suggestion.setWord(JdbcUtility.getString(rs, Columns.WORD));
		suggestion.setLanguage(JdbcUtility.getString(rs, Columns.LANGUAGE));
		suggestion.setCreatedDate(rs.getTimestamp(Columns.CREATED_DATE));
		suggestion.setComment(JdbcUtility.getString(rs, Columns.COMMENT));
		suggestion.setCreatorId(JdbcUtility.getID(rs, Columns.CREATOR_ID));
		// Status and type are read as shorts and widened into the int fields.
		suggestion.setStatus(JdbcUtility.getShort(rs, Columns.STATUS));
		suggestion.setType(JdbcUtility.getShort(rs, Columns.TYPE));
		suggestion.setSuggestionContext(JdbcUtility.getString(rs, Columns.CONTEXT));
		suggestion.setContextType(JdbcUtility.getString(rs, Columns.CONTEXT_TYPE));
		suggestion.setApproverId(JdbcUtility.getID(rs, Columns.APPROVER_ID));
		suggestion.setApprovalComment(JdbcUtility.getString(rs, Columns.APPROVAL_COMMENT));
		suggestion.setApprovalLanguage(JdbcUtility.getString(rs, Columns.APPROVAL_LANGUAGE));
		suggestion.setLoaded(true);
		return true;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DictionarySuggestions suggestion) {
		formatter.addStringField(Columns.WORD, suggestion.getWord(), false);
		formatter.addStringField(Columns.LANGUAGE, suggestion.getLanguage(), false);
		formatter.addTimestampField(Columns.CREATED_DATE, suggestion.getCreatedDate());
		formatter.addStringField(Columns.COMMENT, suggestion.getComment(), false);
		formatter.addIdField(Columns.CREATOR_ID, suggestion.getCreatorId());
		// The cast keeps only the low 16 bits, so a code must fit in a short: 70000 would be
		// stored as 4464.
		formatter.addShortField(Columns.STATUS, (short) suggestion.getStatus());
		formatter.addShortField(Columns.TYPE, (short) suggestion.getType());
		formatter.addStringField(Columns.CONTEXT, suggestion.getSuggestionContext(), false);
		formatter.addStringField(Columns.CONTEXT_TYPE, suggestion.getContextType(), false);
		formatter.addIdField(Columns.APPROVER_ID, suggestion.getApproverId());
		formatter.addStringField(Columns.APPROVAL_COMMENT, suggestion.getApprovalComment(), false);
		formatter.addStringField(Columns.APPROVAL_LANGUAGE, suggestion.getApprovalLanguage(), false);
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so a lambda passed to write may call
	 * methods that declare them.
	 */
	private interface Write {
		void run() throws Exception;
	}

	/**
	 * Runs a write of the base class; failures other than SQL ones come as WebCenterRemoteException.
	 */
	private static void write(Write write) throws SQLException {
		// Runtime exceptions pass through as they are, and only checked exceptions other than
		// SQLException get wrapped; the multi-catch must stay before the catch of Exception for
		// that to hold.
		try {
			write.run();
		} catch (SQLException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	@Override
	public void insert(AppContext ctx, String id, DictionarySuggestions suggestion) throws SQLException {
		// Inside the lambda, super still means BaseObjectDB, so this calls the base insert rather
		// than recursing into this override.
		write(() -> super.insert(ctx, id, suggestion));
	}

	@Override
	public void update(AppContext ctx, DictionarySuggestions suggestion) throws SQLException {
		write(() -> super.update(ctx, suggestion));
	}

	/**
	 * The words with the status in the language or in the language for all dictionaries.
	 */
	public List<String> loadSuggestedWords(AppContext ctx, int status, String language, String allLanguage) throws SQLException {
		// The IN list matches both the given language and the all-languages one. A word stored
		// under each appears twice, because the list is not deduplicated.
		return loadRows(ctx, TABLENAME, DictionarySuggestions::new,
				" WHERE " + Columns.STATUS + " = ? AND " + Columns.LANGUAGE + " IN (?, ?)", true, status, language, allLanguage)
				.stream().map(DictionarySuggestions::getWord).collect(Collectors.toList());
	}

	/**
	 * The newest row of the word in the language with one of the statuses; null when there is none.
	 */
	public DictionarySuggestions loadRequestedWordInfo(AppContext ctx, int[] statuses, String word, String language) throws SQLException {
		// Binding order follows the SQL: word, language, then each status. For statuses {1, 3},
		// values holds [word, language, 1, 3] and marks is "?, ?".
		Object[] values = new Object[statuses.length + 2];
		values[0] = word;
		values[1] = language;
		for (int i = 0; i < statuses.length; i++) {
			values[i + 2] = statuses[i];
		}
		String marks = String.join(", ", Collections.nCopies(statuses.length, "?"));
		// Every matching row is loaded and the maximum is picked in Java, not by the query.
		return loadRows(ctx, TABLENAME, DictionarySuggestions::new, " WHERE " + Columns.WORD + " = ? AND " + Columns.LANGUAGE
				+ " = ? AND " + Columns.STATUS + " IN (" + marks + ")", true, values)
				.stream().max(Comparator.comparing(DictionarySuggestions::getCreatedDate)).orElse(null);
	}

	public int getPendingWordRequestCount(AppContext ctx, int status) throws SQLException {
		// Unlike the loadRows queries, this count filters out deleted rows itself through the
		// inherited DELETED column, bound as false.
		String statement = "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + Columns.STATUS + " = ? AND " + DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statement)) {
			pstmt.setInt(1, status);
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	public List<DictionarySuggestions> getAllPendingWordRequest(AppContext ctx, int status) throws SQLException {
		return loadRows(ctx, TABLENAME, DictionarySuggestions::new, " WHERE " + Columns.STATUS + " = ?", true, status);
	}

	/**
	 * The row with the id, deleted or not; null when there is none.
	 */
	public DictionarySuggestions getRequestedWordInfoById(AppContext ctx, String id) throws SQLException {
		DictionarySuggestions suggestion = new DictionarySuggestions();
		return load(ctx, TABLENAME, id, suggestion) ? suggestion : null;
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException {
		// Calls the inherited three-argument overload with the table name, wrapped like insert and
		// update.
		write(() -> markAsDeleted(ctx, id, TABLENAME));
	}
}
