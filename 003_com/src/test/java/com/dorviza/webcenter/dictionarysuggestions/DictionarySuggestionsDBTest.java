package com.dorviza.webcenter.dictionarysuggestions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.assistedauthoring.DictionaryMgrTMBean.STATUS;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;
import com.dorviza.webcenter.task.migration.basic.db.SitesIdGenerator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The word requests of the dictionary manager as its bean keeps them, on the H2 stand-in with the
 * shipped schema: asked for, answered, cancelled.
 */
class DictionarySuggestionsDBTest {
	private static final String ADMIN = "00001_0000000001";

	private Connection con;
	private AppContext ctx;
	private final DictionarySuggestionsDB db = new DictionarySuggestionsDB();

	@BeforeEach
	void setUp() throws Exception {
		con = DriverManager.getConnection("jdbc:h2:mem:dictionary;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
		con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
		ctx = new AppContext(con, 1);
		ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(""));
		ctx.setSqlUpdateFormatter(new SqlServerSqlUpdateFormatter(""));
		ctx.setIdGenerator(new SitesIdGenerator(con));
	}

	@AfterEach
	void tearDown() throws Exception {
		con.createStatement().execute("DROP ALL OBJECTS");
		con.close();
	}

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
		String colour = request("colour", "en_US", STATUS.PENDING, 1000);
		String theatre = request("theatre", "all", STATUS.PENDING, 2000);
		request("centre", "fr_FR", STATUS.PENDING, 3000);
		request("grey", "en_US", STATUS.AUTO_ADDED, 4000);

		assertEquals(3, db.getPendingWordRequestCount(ctx, STATUS.PENDING.getValue()));
		// the spell check of en_US marks the words asked for in en_US or in all dictionaries
		assertEquals(Set.of("colour", "theatre"), Set.copyOf(db.loadSuggestedWords(ctx, STATUS.PENDING.getValue(), "en_US", "all")));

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
		assertNull(db.getRequestedWordInfoById(ctx, "00001_0000009999"));
	}

	@Test
	void theWordInfoIsTheNewestRowWithOneOfTheStatuses() throws Exception {
		request("grey", "en_US", STATUS.AUTO_ADDED, 1000);
		String again = request("grey", "en_US", STATUS.APPROVE, 5000);
		request("grey", "en_US", STATUS.PENDING, 9000);

		int[] inDictionary = {STATUS.AUTO_ADDED.getValue(), STATUS.APPROVE.getValue()};
		assertEquals(again, db.loadRequestedWordInfo(ctx, inDictionary, "grey", "en_US").getObjectID());
		assertNull(db.loadRequestedWordInfo(ctx, inDictionary, "grey", "fr_FR"));
	}
}
