/*
 * Tests DelegationDB on the H2 schema through the ctx inherited from SchemaDB. save() takes a
 * delegator's whole list. It returns what was new, changed (with the prior version) and removed,
 * plus whether a delegate must be notified. Active delegators are then read per delegate by date
 * number. DelegationUtils supplies today's date number and converts calendars, so start and end
 * are compared as whole days.
 */
package com.dorviza.webcenter.delegation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.SchemaDB;
import com.dorviza.webcenter.shared.util.Triplet;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Saving a delegator's delegations and reading the active ones, on the H2 stand-in with the shipped schema. */
class DelegationDBTest extends SchemaDB {
	private static final String ADMIN = "00001_0000000001";
	private static final String CADX = "00001_0000000002";
	private static final String CLEANUP = "00001_0000000003";

	private final DelegationDB db = new DelegationDB();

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
		// Empty ids mark both entries as new; they come back in list order. One entry has notify
		// set, so mustNotify is true.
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
		// Split per delegate, CLEANUP's removal keeps its notify flag, while CADX's change has
		// none.
		Map<String, SavedDelegations> split = second.splitByDelegateId();
		assertTrue(split.get(CLEANUP).mustNotify());
		assertFalse(split.get(CADX).mustNotify());

		// Saving the identical list again modifies nothing.
		assertEquals(0, db.save(ctx, ADMIN, List.of(delegation(cadxId, CADX, today, today + 1, false)))
				.getModifiedDelegations().size());
		assertEquals(Set.of(ADMIN), db.loadActiveDelegatorIds(ctx, CADX));
		assertEquals(Set.of(), db.loadActiveDelegatorIds(ctx, CLEANUP));
	}

	@Test
	void delegationsNotYetStartedOrEndedAreNotActive() throws Exception {
		int today = DelegationUtils.today();
		// Anonymous GregorianCalendar subclasses shift the current day in an instance initializer
		// before conversion.
		int yesterday = DelegationUtils.toDateNumber(new java.util.GregorianCalendar() {{ add(DAY_OF_MONTH, -1); }});
		int tomorrow = DelegationUtils.toDateNumber(new java.util.GregorianCalendar() {{ add(DAY_OF_MONTH, 1); }});
		// ADMIN→CADX starts tomorrow and ADMIN→CLEANUP ended yesterday, while CLEANUP→CADX runs
		// today only.
		db.save(ctx, ADMIN, List.of(delegation("", CADX, tomorrow, 0, false), delegation("", CLEANUP, yesterday, yesterday, false)));
		db.save(ctx, CLEANUP, List.of(delegation("", CADX, today, today, false)));

		// A delegation starting and ending today counts as active, but one that ended yesterday or
		// starts tomorrow does not.
		assertEquals(Set.of(CLEANUP), db.loadActiveDelegatorIds(ctx, CADX));
		assertEquals(0, db.loadActiveDelegationsByDelegatorAndDelegate(ctx, ADMIN, CLEANUP).size());
	}

	@Test
	void upwardsDelegationIsHandingOnRightsTheDelegateLacks() {
		Triplet<Boolean, Boolean, Boolean> admin = new Triplet<>(true, false, true);
		Triplet<Boolean, Boolean, Boolean> manager = new Triplet<>(false, true, true);
		Triplet<Boolean, Boolean, Boolean> adminManager = new Triplet<>(true, true, true);

		// The result is true where the first triplet lacks a flag the second has, or where the
		// first is null. It is false where the first already has every flag of the second, or
		// where the second is null.
		assertTrue(DelegationUtils.checkUpwardsDelegation(manager, admin));
		assertTrue(DelegationUtils.checkUpwardsDelegation(null, manager));
		assertFalse(DelegationUtils.checkUpwardsDelegation(adminManager, admin));
		assertFalse(DelegationUtils.checkUpwardsDelegation(admin, null));
	}
}
