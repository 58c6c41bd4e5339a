/*
 * Checks SavedSearchDB and SavedSearchListDB directly against an in-memory H2 database built from
 * the schema script for each test. setUp inserts four searches with fixed ids, one personal and
 * one global for each of two users, and tearDown drops all objects and closes the connection, so
 * the next test starts from the schema alone. The context needs both a select and an update
 * formatter because the tests insert, mark deleted and query.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The saved-search rules the saved-search manager rests on, on the H2 stand-in with the shipped
 * schema: a user's list holds only that user's searches (the user criterion), the global lists
 * only the global ones, and a name is refused while it is in use.
 */
class SavedSearchListDBTest {
	/**
	 * User ids that own the seeded searches; no user rows are inserted for them.
	 */
	private static final String ADMIN = "00001_0000000001";
	private static final String CADX = "00001_0000000002";

	private Connection con;
	private AppContext ctx;
	private final SavedSearchDB db = new SavedSearchDB();
	private final SavedSearchListDB listDb = new SavedSearchListDB();

	@BeforeEach
	void setUp() throws Exception {
		// MSSQLServer mode matches the SQL Server formatters set on the context;
		// NON_KEYWORDS=VALUE lets VALUE be used as an identifier.
		con = DriverManager.getConnection("jdbc:h2:mem:savedsearch;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
		con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
		ctx = new AppContext(con, 1);
		ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(""));
		ctx.setSqlUpdateFormatter(new SqlServerSqlUpdateFormatter(""));
		// ADMIN owns "mine" (personal) and "global b"; CADX owns "theirs" (personal) and "global
		// a".
		save("00001_0000000901", ADMIN, "mine", SavedSearch.SCOPE_PERSONAL);
		save("00001_0000000902", CADX, "theirs", SavedSearch.SCOPE_PERSONAL);
		save("00001_0000000903", ADMIN, "global b", SavedSearch.SCOPE_GLOBAL);
		save("00001_0000000904", CADX, "global a", SavedSearch.SCOPE_GLOBAL);
	}

	@AfterEach
	void tearDown() throws Exception {
		con.createStatement().execute("DROP ALL OBJECTS");
		con.close();
	}

	/**
	 * Inserts under an explicit id; insert is where a name in use is refused, which the last test
	 * relies on.
	 */
	private void save(String id, String user, String name, int scope) throws Exception {
		SavedSearch search = new SavedSearch();
		search.setUserID(user);
		search.setName(name);
		search.setScopeType(scope);
		search.setXmlCriteria("<search_criteria/>");
		db.insert(ctx, id, search);
	}

	private static List<String> names(List<SavedSearch> searches) {
		return searches.stream().map(SavedSearch::getName).collect(Collectors.toList());
	}

	@Test
	void theUserCriterionKeepsOtherUsersSearchesOut() throws Exception {
		// With the user criterion set to ADMIN the list holds ADMIN's personal and global searches
		// in this order, and neither of CADX's.
		Criteria user = new Criteria();
		user.setCategory(18);
		user.setField(3);
		user.setFromValue(ADMIN);
		Vector<SavedSearch> list = new Vector<>();
		listDb.loadList(ctx, list, new Vector<>(List.of(user)));
		assertEquals(List.of("global b", "mine"), names(list));

		Criteria unknown = new Criteria();
		unknown.setCategory(18);
		// An unknown field number is refused as soon as it is set, before any query runs.
		assertThrows(InvalidFilterParameter.class, () -> unknown.setField(99));
	}

	@Test
	void globalListsHoldOnlyGlobalSearchesByNameAndLeaveDeletedOnesOut() throws Exception {
		Vector<SavedSearch> globals = new Vector<>();
		// Both global searches come back whoever owns them, "global a" before "global b".
		listDb.loadGlobalList(ctx, globals, true);
		assertEquals(List.of("global a", "global b"), names(globals));

		// Marking "global a" deleted leaves the by-name query only "global b": "mine" is personal
		// and "global a" is deleted.
		db.markAsDeleted(ctx, "00001_0000000904");
		Vector<SavedSearch> byName = new Vector<>();
		listDb.loadGlobalsListByNames(ctx, byName, List.of("global a", "global b", "mine"));
		assertEquals(List.of("global b"), names(byName));
		// The since-time query from 0 still counts both global searches, the deleted one included.
		assertEquals(2, listDb.loadGlobalListModifiedSince(ctx, 0).size(), "changes since a time include the deleted one");
	}

	@Test
	void aNameInUseIsRefused() throws Exception {
		// ADMIN's personal name is refused for ADMIN again, and a global name is refused even for
		// another user; CADX may still use "mine" as a personal name.
		assertThrows(NameConflictException.class, () -> save("00001_0000000905", ADMIN, "mine", SavedSearch.SCOPE_PERSONAL));
		assertThrows(NameConflictException.class, () -> save("00001_0000000906", CADX, "global b", SavedSearch.SCOPE_GLOBAL));
		// another user's personal name is free
		save("00001_0000000907", CADX, "mine", SavedSearch.SCOPE_PERSONAL);
	}
}
