/*
 * Inserts dictionary word requests through DictionarySuggestionsDB on the schema database that
 * SchemaDB provides as ctx, then checks the counts, word lists and single-row lookups the DB class
 * reads back. Every row is built by the request helper, so all rows share one creator and carry an
 * explicit status and creation time. In the second test the creation times decide which row
 * loadRequestedWordInfo returns.
 */
package com.dorviza.webcenter.dictionarysuggestions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.SchemaDB;
import com.dorviza.webcenter.src.root.assistedauthoring.DictionaryMgrTMBean.STATUS;

import java.sql.Timestamp;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The word requests of the dictionary manager as its bean keeps them, on the H2 stand-in with the
 * shipped schema: asked for, answered, cancelled.
 */
class DictionarySuggestionsDBTest extends SchemaDB {
	/**
	 * Used both as the creator of every request and as the approver in the first test.
	 */
	private static final String ADMIN = "00001_0000000001";

	private final DictionarySuggestionsDB db = new DictionarySuggestionsDB();

	/**
	 * Builds one request row and stores it under a fresh id from the context's id generator for
	 * the current site. It returns that id so a test can later look the row up, update it or mark
	 * it deleted.
	 */
	private String request(String word, String language, STATUS status, long created) throws Exception {
		DictionarySuggestions suggestion = new DictionarySuggestions();
		suggestion.setWord(word);
		suggestion.setLanguage(language);
		suggestion.setCreatorId(ADMIN);
		suggestion.setStatus(status.getValue());
		suggestion.setCreatedDate(new Timestamp(created));
		String id = ctx.getIdGenerator().getNextDictionarySuggestionsID(ctx.getSiteID());
		db.insert(ctx, id, suggestion);
		return id;
	}

	@Test
	void pendingRequestsAreCountedAndFoundUntilAnsweredOrCancelled() throws Exception {
		// Three pending rows in three languages and one AUTO_ADDED row. The count of 3 below shows
		// the non-pending row is left out, and the fr_FR row drops out of the word list only by
		// its language.
		String colour = request("colour", "en_US", STATUS.PENDING, 1000);
		String theatre = request("theatre", "all", STATUS.PENDING, 2000);
		request("centre", "fr_FR", STATUS.PENDING, 3000);
		request("grey", "en_US", STATUS.AUTO_ADDED, 4000);

		assertEquals(3, db.getPendingWordRequestCount(ctx, STATUS.PENDING.getValue()));
		// the spell check of en_US marks the words asked for in en_US or in all dictionaries
		assertEquals(Set.of("colour", "theatre"), Set.copyOf(db.loadSuggestedWords(ctx, STATUS.PENDING.getValue(), "en_US", "all")));

		// Approving colour and cancelling theatre both take a row out of pending, leaving only
		// centre: the count falls from 3 to 1 and the en_US/all word list becomes empty.
		DictionarySuggestions answered = db.getRequestedWordInfoById(ctx, colour);
		answered.setStatus(STATUS.APPROVE.getValue());
		answered.setApproverId(ADMIN);
		answered.setApprovalLanguage("en_US");
		db.update(ctx, answered);
		db.markAsDeleted(ctx, theatre);

		assertEquals(1, db.getPendingWordRequestCount(ctx, STATUS.PENDING.getValue()));
		assertEquals(Set.of(), Set.copyOf(db.loadSuggestedWords(ctx, STATUS.PENDING.getValue(), "en_US", "all")));
		assertEquals(ADMIN, db.getRequestedWordInfoById(ctx, colour).getApproverId());
		// a cancelled request is still there by its id, marked deleted
		assertTrue(db.getRequestedWordInfoById(ctx, theatre).isDeleted());
		// An id that was never inserted gives null rather than an exception.
		assertNull(db.getRequestedWordInfoById(ctx, "00001_0000009999"));
	}

	@Test
	void theWordInfoIsTheNewestRowWithOneOfTheStatuses() throws Exception {
		// Same word and language at times 1000, 5000 and 9000. The newest row is PENDING, which is
		// not in the status array, so the expected row is the APPROVE one at 5000, newer than the
		// AUTO_ADDED one at 1000.
		request("grey", "en_US", STATUS.AUTO_ADDED, 1000);
		String again = request("grey", "en_US", STATUS.APPROVE, 5000);
		request("grey", "en_US", STATUS.PENDING, 9000);

		int[] inDictionary = {STATUS.AUTO_ADDED.getValue(), STATUS.APPROVE.getValue()};
		assertEquals(again, db.loadRequestedWordInfo(ctx, inDictionary, "grey", "en_US").getObjectID());
		// The same word with the same statuses has no row in another language, so the lookup gives
		// null.
		assertNull(db.loadRequestedWordInfo(ctx, inDictionary, "grey", "fr_FR"));
	}
}
