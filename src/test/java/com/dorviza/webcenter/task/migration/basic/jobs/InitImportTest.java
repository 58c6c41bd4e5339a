/*
 * Runs legacy import jobs against an in-memory H2 database that emulates SQL Server and has the
 * program's schema loaded. A generated config file points each job at that same database and at
 * the test export folder. Each job reads the config and then the export, and the tests count the
 * rows that land in the tables. The database and connection are shared by all tests and never
 * cleared.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The legacy import jobs, each run as its command runs it: the migration config is read, then the
 * export in src/test/resources/migration/export is imported into the H2 stand-in.
 */
class InitImportTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the jobs,
	 * which connect through the config's Server entry naming the same mem:migration database, see
	 * the tables this class created.
	 */
	private static final String DB = "jdbc:h2:mem:migration;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1";
	private static Connection db;
	private static String config;

	@BeforeAll
	static void createDatabase(@TempDir Path dir) throws Exception {
		// This connection stays open for the whole class; tests run in any order on one database,
		// so a job run by several tests must not add rows twice, as usersAreImportedOnce checks
		// for users.
		db = DriverManager.getConnection(DB, "sa", "sa");
		try (FileReader schema = new FileReader("src/main/resources/schema/webcenter.sql")) {
			RunScript.execute(db, schema);
		}
		try (Statement st = db.createStatement()) {
			// MERGE keyed on Id inserts site 1 or updates it, so setup does not fail if the row
			// already exists; the config's SiteID of 1 refers to this row.
			st.execute("MERGE INTO Sites (Id, SiteName, LastUserIndex) KEY (Id) VALUES (1, 'test', 4)");
		}
		Path file = dir.resolve("config.xml");
		// The import folder is made absolute against the test's working directory before it goes
		// into the config.
		Files.writeString(file, "<MigrationConfig><SiteID value=\"1\"/>"
				+ "<ImportDir value=\"" + Path.of("src/test/resources/migration/export").toAbsolutePath() + "\"/>"
				+ "<DBUser name=\"sa\" password=\"sa\"/><WebCenterdb name=\"wc\" type=\"SQLSERVER\"/>"
				+ "<Server name=\"mem:migration;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1;SCHEMA=webcenter\" port=\"\"/>"
				+ "<Driver name=\"org.h2.Driver\" type=\"4\" connector=\"jdbc:h2:\" setCatalog=\"yes\" provider=\"H2\"/>"
				+ "</MigrationConfig>");
		config = file.toString();
	}

	/**
	 * The config must be read before readExportFile, which uses the site, folder and database
	 * named there.
	 */
	private static void run(BasicImportMgr mgr) throws Exception {
		mgr.readMigrationConfig(config);
		mgr.readExportFile();
	}

	/**
	 * Returns column 1 of the first row, meant for single-value COUNT(*) queries.
	 */
	private static int count(String sql) throws Exception {
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void usersAreImportedOnce() throws Exception {
		run(new UserImportMgr());
		// Counting only the two expected user names keeps users added by other jobs out of the
		// result; the second run must leave the count at 2.
		assertEquals(2, count("SELECT COUNT(*) FROM Users WHERE UserName IN ('jdoe', 'asmith') AND Deleted = 0"));
		run(new UserImportMgr());
		assertEquals(2, count("SELECT COUNT(*) FROM Users WHERE UserName IN ('jdoe', 'asmith') AND Deleted = 0"));
	}

	@Test
	void groupsAndMembershipsAreImported() throws Exception {
		// Groups and users are imported before the membership job runs.
		run(new GroupImportMgr());
		run(new UserImportMgr());
		run(new UserInGroupImportMgr());
		// ADMINS is left out of the count, so only the other groups are counted.
		assertEquals(1, count("SELECT COUNT(*) FROM Groups WHERE Deleted = 0 AND GroupName <> 'ADMINS'"));
		assertEquals(1, count("SELECT COUNT(*) FROM Users_in_Group WHERE Deleted = 0"));
	}

	@Test
	void userProfilesAreImported() throws Exception {
		run(new UserImportMgr());
		run(new UserProfileImportMgr());
		assertEquals(1, count("SELECT COUNT(*) FROM user_profile"));
	}

	@Test
	void everyCompanyIsImportedWithItsLocations() throws Exception {
		run(new CompanyImportMgr());
		assertEquals(2, count("SELECT COUNT(*) FROM Companies WHERE Deleted = 0"));
		assertEquals(3, count("SELECT COUNT(*) FROM Locations WHERE Deleted = 0"));
	}

	@Test
	void designCharacteristicsAreImported() throws Exception {
		run(new CharacteristicImportMgr());
		assertEquals(2, count("SELECT COUNT(*) FROM design_Characteristics"));
	}

	@Test
	void boardsLandInTheirFolders() throws Exception {
		run(new BoardImportMgr());
		assertEquals(2, count("SELECT COUNT(*) FROM Board"));
		assertEquals(1, count("SELECT COUNT(*) FROM Board_Folder"));
		assertEquals(3, count("SELECT COUNT(*) FROM Hierarchical_Boards"));
	}

	@Test
	void predefinedUserfieldsAndUserfieldsAreImported() throws Exception {
		run(new PredefiendUFImportMgr());
		run(new UserfieldImportMgr());
		assertEquals(1, count("SELECT COUNT(*) FROM PREDEFINED_USERFIELDS"));
		assertEquals(2, count("SELECT COUNT(*) FROM PREDEFINED_USERFIELD_Values"));
		assertEquals(1, count("SELECT COUNT(*) FROM Userfields"));
	}
}
