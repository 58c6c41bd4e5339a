/*
 * Tests the bill-of-materials data access on an in-memory H2 database in SQL Server mode built
 * from the shipped schema. Entries point at a project and document that are never inserted, so
 * referential checks are switched off. Each test inserts entries through entry, marks one deleted
 * through update, then checks that list loads, counts and the details lookup leave it out.
 */
package com.dorviza.webcenter.bom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The BOM lists the bill of materials bean works on, on the H2 stand-in with the shipped schema. */
class ProjectDocBOMMgrDBTest {
	private static final String PROJECT = "00001_0000000100";
	private static final String DOC = "00001_0000000200";

	private Connection con;
	private AppContext ctx;
	private final ProjectDocBOMMgrDB db = new ProjectDocBOMMgrDB();

	@BeforeEach
	void setUp() throws Exception {
		con = DriverManager.getConnection("jdbc:h2:mem:bom;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
		con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
		// Without this, the entries' project and document references would be checked against rows
		// that do not exist.
		con.createStatement().execute("SET REFERENTIAL_INTEGRITY FALSE");
		ctx = new AppContext(con, 1);
		ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(""));
		ctx.setSqlUpdateFormatter(new SqlServerSqlUpdateFormatter(""));
	}

	@AfterEach
	void tearDown() throws Exception {
		con.createStatement().execute("DROP ALL OBJECTS");
		con.close();
	}

	/**
	 * Inserts under the given id with fixed project and document and a fractional count; the
	 * returned object is what later update calls change.
	 */
	private ProjectDocBOM entry(String id, int order, String details) throws Exception {
		ProjectDocBOM bom = new ProjectDocBOM();
		bom.setProjectID(PROJECT);
		bom.setDocumentID(DOC);
		bom.setDocOrder(order);
		bom.setCount(2.5);
		bom.setDetailsXml(details);
		db.insert(ctx, id, bom);
		return bom;
	}

	@Test
	void listsKeepTheDocOrderAndLeaveDeletedEntriesOut() throws Exception {
		// Inserted out of doc order, so the sorted result shows the list follows doc order rather
		// than insertion order.
		entry("00001_0000000003", 3, "");
		entry("00001_0000000001", 1, "<d/>");
		ProjectDocBOM removed = entry("00001_0000000002", 2, "");
		removed.setDeleted(true);
		db.update(ctx, removed);

		List<ProjectDocBOM> list = new ArrayList<>();
		db.loadByDocumentAndProject(ctx, PROJECT, DOC, list);
		assertEquals(List.of("00001_0000000001", "00001_0000000003"), list.stream().map(ProjectDocBOM::getObjectID).toList());
		assertEquals(2.5, list.get(0).getCount());
		// The total counts only the two entries not deleted.
		assertEquals(2, db.getTotalNrOfDocumentsInBOM(ctx, PROJECT));
		assertTrue(db.projectHasDeliverables(ctx, PROJECT));
		// DOC is used as a project id that has no entries, which must give false.
		assertFalse(db.projectHasDeliverables(ctx, DOC));
	}

	@Test
	void detailsLookupPrefersTheKeptEntry() throws Exception {
		ProjectDocBOM removed = entry("00001_0000000001", 1, "");
		removed.setDeleted(true);
		db.update(ctx, removed);
		entry("00001_0000000002", 2, "");
		entry("00001_0000000003", 3, "<d/>");

		ProjectDocBOM found = new ProjectDocBOM();
		// With empty details two rows match, the deleted 001 and the kept 002, and the kept one is
		// returned; found is reused and overwritten by each successful lookup.
		assertTrue(db.loadByProjectDocumentDetails(ctx, PROJECT, DOC, "", found));
		assertEquals("00001_0000000002", found.getObjectID());
		assertTrue(db.loadByProjectDocumentDetails(ctx, PROJECT, DOC, "<d/>", found));
		assertEquals(3, found.getDocOrder());
		// No entry has these details, so the lookup reports false.
		assertFalse(db.loadByProjectDocumentDetails(ctx, PROJECT, DOC, "<e/>", found));
	}
}
