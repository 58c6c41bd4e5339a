package com.dorviza.webcenter.delegation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;
import com.dorviza.webcenter.task.migration.basic.db.SitesIdGenerator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Saving a delegator's delegations and reading the active ones, on the H2 stand-in with the shipped schema. */
class DelegationDBTest {
	private static final String ADMIN = "00001_0000000001";
	private static final String CADX = "00001_0000000002";
	private static final String CLEANUP = "00001_0000000003";

	private Connection con;
	private AppContext ctx;
	private final DelegationDB db = new DelegationDB();

	@BeforeEach
	void setUp() throws Exception {
		con = DriverManager.getConnection("jdbc:h2:mem:delegation;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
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

	private static Delegation delegation(String id, String delegate, int start, int end, boolean notify) {
		Delegation d = new Delegation();
		d.setObjectID(id);
		d.setDelegateId(delegate);
		d.setStartDate(start);
		d.setEndDate(end);
		d.setNotifyDelegate(notify);
		return d;
	}

	@Test
	void savingSortsTheEntriesIntoAddedChangedAndRemoved() throws Exception {
		int today = DelegationUtils.today();
		SavedDelegations first = db.save(ctx, ADMIN, List.of(delegation("", CADX, today, 0, false),
				delegation("", CLEANUP, today, 0, true)));
		assertEquals(2, first.getNewDelegations().size());
		assertTrue(first.mustNotify());
		String cadxId = first.getNewDelegations().get(0).getObjectID();
		String cleanupId = first.getNewDelegations().get(1).getObjectID();

		// CADX gets an end date, CLEANUP's entry is dropped, an unchanged list entry writes nothing.
		SavedDelegations second = db.save(ctx, ADMIN, List.of(delegation(cadxId, CADX, today, today + 1, false)));
		assertEquals(0, second.getNewDelegations().size());
		assertEquals(cleanupId, second.getRemovedDelegations().get(0).getObjectID());
		assertEquals(0, second.getOldDelegations().get(0).getEndDate());
		assertEquals(today + 1, second.getModifiedDelegations().get(0).getEndDate());
		Map<String, SavedDelegations> split = second.splitByDelegateId();
		assertTrue(split.get(CLEANUP).mustNotify());
		assertFalse(split.get(CADX).mustNotify());

		assertEquals(0, db.save(ctx, ADMIN, List.of(delegation(cadxId, CADX, today, today + 1, false)))
				.getModifiedDelegations().size());
		assertEquals(Set.of(ADMIN), db.loadActiveDelegatorIds(ctx, CADX));
		assertEquals(Set.of(), db.loadActiveDelegatorIds(ctx, CLEANUP));
	}

	@Test
	void delegationsNotYetStartedOrEndedAreNotActive() throws Exception {
		int today = DelegationUtils.today();
		int yesterday = DelegationUtils.toDateNumber(new java.util.GregorianCalendar() {{ add(DAY_OF_MONTH, -1); }});
		int tomorrow = DelegationUtils.toDateNumber(new java.util.GregorianCalendar() {{ add(DAY_OF_MONTH, 1); }});
		db.save(ctx, ADMIN, List.of(delegation("", CADX, tomorrow, 0, false), delegation("", CLEANUP, yesterday, yesterday, false)));
		db.save(ctx, CLEANUP, List.of(delegation("", CADX, today, today, false)));

		assertEquals(Set.of(CLEANUP), db.loadActiveDelegatorIds(ctx, CADX));
		assertEquals(0, db.loadActiveDelegationsByDelegatorAndDelegate(ctx, ADMIN, CLEANUP).size());
	}

	@Test
	void upwardsDelegationIsHandingOnRightsTheDelegateLacks() {
		Triplet<Boolean, Boolean, Boolean> admin = new Triplet<>(true, false, true);
		Triplet<Boolean, Boolean, Boolean> manager = new Triplet<>(false, true, true);
		Triplet<Boolean, Boolean, Boolean> adminManager = new Triplet<>(true, true, true);

		assertTrue(DelegationUtils.checkUpwardsDelegation(manager, admin));
		assertTrue(DelegationUtils.checkUpwardsDelegation(null, manager));
		assertFalse(DelegationUtils.checkUpwardsDelegation(adminManager, admin));
		assertFalse(DelegationUtils.checkUpwardsDelegation(admin, null));
	}
}
