/*
 * Exercises the history loader that pages over System_History and Project_History together for one
 * dashboard and one project. Each test gets a fresh in-memory H2 database in SQL Server mode built
 * from the shipped schema and seeded with two rows per table whose modification times interleave.
 * The request carries a page size and, on later pages, the last record id seen in each table; the
 * loader resumes each table after its own id and returns per-table stats (last record, total
 * count, completeness) for the caller to send back.
 */
package com.dorviza.webcenter.audittrail.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.IdReference;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * System and project history of the referenced objects merged into one page by date, each table
 * resuming after its own last record, on the H2 stand-in with the shipped schema.
 */
class ConfigurationHistoryMgrDBTest {
	/**
	 * ADMIN must match a user in the shipped seed, since the result maps it to a user named ADMIN.
	 */
	private static final String ADMIN = "00001_0000000001";
	private static final String DASHBOARD = "00001_0000000700";
	private static final String PROJECT = "00001_0000000800";

	private Connection con;
	private AppContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		// tearDown drops every object, so each setUp runs the schema script on an empty database.
		con = DriverManager.getConnection("jdbc:h2:mem:confighistory;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
		con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
		// The system rows are the oldest and third-newest overall, the project rows the
		// second-oldest and newest, so newest-first order is 202, 102, 201, 101.
		row("INSERT INTO System_History (Id, Last_Modified, Event_ID, Object_ID, Operator_ID, Details) VALUES (?, ?, '00001_0000000120', ?, ?, ?)",
				"00001_0000000101", "2026-01-01 10:00:00", DASHBOARD, ADMIN, "<b>first</b>");
		// The script element in these details is expected to be dropped from the loaded record
		// while the bold markup stays.
		row("INSERT INTO System_History (Id, Last_Modified, Event_ID, Object_ID, Operator_ID, Details) VALUES (?, ?, '00001_0000000120', ?, ?, ?)",
				"00001_0000000102", "2026-01-03 10:00:00", DASHBOARD, ADMIN, "<script>alert(1)</script><b>second</b>");
		row("INSERT INTO Project_History (Id, Last_Modified, Project_id, Event_id, Operator_id, New_Value) VALUES (?, ?, ?, '00001_0000000001', ?, 'status')",
				"00001_0000000201", "2026-01-02 10:00:00", PROJECT, ADMIN);
		row("INSERT INTO Project_History (Id, Last_Modified, Project_id, Event_id, Operator_id, New_Value) VALUES (?, ?, ?, '00001_0000000001', ?, 'status')",
				"00001_0000000202", "2026-01-04 10:00:00", PROJECT, ADMIN);
		ctx = new AppContext(con, 1);
		ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(""));
	}

	@AfterEach
	void tearDown() throws Exception {
		con.createStatement().execute("DROP ALL OBJECTS");
		con.close();
	}

	/**
	 * Binds each value as a string parameter in order; the time texts are converted by the
	 * database.
	 */
	private void row(String sql, String... values) throws Exception {
		try (PreparedStatement st = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				st.setString(i + 1, values[i]);
			}
			st.executeUpdate();
		}
	}

	private static ConfigurationHistoryRequest request() {
		ConfigurationHistoryRequest request = new ConfigurationHistoryRequest();
		request.setReferences(List.of(new EntityReference(null, EntityType.DASHBOARD, DASHBOARD), new EntityReference(null, EntityType.PROJECT, PROJECT)));
		// Three per page with four rows forces a second page; calculateCounts makes the stats
		// carry total counts.
		request.setPageSize(3);
		request.setCalculateCounts(true);
		return request;
	}

	private static List<String> ids(ConfigurationHistoryResult result) {
		return result.getRecords().stream().map(ConfigurationHistoryRecord::getId).collect(Collectors.toList());
	}

	@Test
	void bothTablesAreMergedByDateAndEachResumesAfterItsLastRecord() throws Exception {
		ConfigurationHistoryMgrDB db = new ConfigurationHistoryMgrDB();
		ConfigurationHistoryResult first = db.loadConfigurationHistoryRecords(ctx, request());

		// The three newest rows use both project rows and one system row, so the project table is
		// complete while the system table stops after 102 with one row left.
		assertEquals(List.of("00001_0000000202", "00001_0000000102", "00001_0000000201"), ids(first));
		assertEquals("00001_0000000102", first.getSystemHistoryStats().getLastRecord());
		assertEquals("00001_0000000201", first.getProjectHistoryStats().getLastRecord());
		assertEquals(2, first.getSystemHistoryStats().getTotalCount());
		assertFalse(first.getSystemHistoryStats().isComplete());
		assertTrue(first.getProjectHistoryStats().isComplete());
		ConfigurationHistoryRecord dashboardChange = first.getRecords().get(1);
		assertEquals("<b>second</b>", dashboardChange.getDetails());
		assertEquals(List.of(new IdReference(EntityType.DASHBOARD, DASHBOARD)), dashboardChange.getOwners());
		assertEquals("ADMIN", first.getUsers().get(ADMIN).getName());

		// Each table resumes after its own last id; the project table, already complete, adds
		// nothing and keeps 201 as its last record.
		ConfigurationHistoryRequest next = request();
		next.setPageIndex(1);
		next.setLastSystemRecordId(first.getSystemHistoryStats().getLastRecord());
		next.setLastProjectRecordId(first.getProjectHistoryStats().getLastRecord());
		ConfigurationHistoryResult second = db.loadConfigurationHistoryRecords(ctx, next);

		// Only 101 remains, which completes the system table.
		assertEquals(List.of("00001_0000000101"), ids(second));
		assertTrue(second.getSystemHistoryStats().isComplete());
		assertEquals("00001_0000000201", second.getProjectHistoryStats().getLastRecord());

		// Resuming after 101 leaves nothing in either table, yet the stats still report 101, so an
		// empty page keeps the resume point.
		next.setLastSystemRecordId(second.getSystemHistoryStats().getLastRecord());
		ConfigurationHistoryResult third = db.loadConfigurationHistoryRecords(ctx, next);

		assertEquals(List.of(), ids(third));
		assertTrue(third.getSystemHistoryStats().isComplete());
		assertEquals("00001_0000000101", third.getSystemHistoryStats().getLastRecord());
	}
}
