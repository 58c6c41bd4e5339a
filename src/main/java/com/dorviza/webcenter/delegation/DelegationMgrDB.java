package com.dorviza.webcenter.delegation;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lists of delegations with the users they name, and the cleanup of ended delegations.
 */
public class DelegationMgrDB extends DelegationDB {

	/**
	 * The delegator's delegations with their delegate users.
	 *
	 * @param keptUsersOnly leave out delegations whose delegate is deleted or missing
	 * @param activeOnly only the delegations running today
	 * @param notEndedOnly only the delegations that have not ended (running or to come)
	 */
	public List<Delegation> loadDelegationsWithDelegateInfo(AppContext ctx, String delegatorID, boolean keptUsersOnly,
			boolean activeOnly, boolean notEndedOnly) throws SQLException {
		List<Delegation> delegations = load(ctx, Columns.USER_ID, delegatorID, activeOnly, notEndedOnly);
		return withUsers(ctx, delegations, keptUsersOnly, false);
	}

	/**
	 * The delegations to the delegate with their delegator users; the flags as in
	 * loadDelegationsWithDelegateInfo.
	 */
	public List<Delegation> loadDelegatorsWithDelegatorInfo(AppContext ctx, String delegateID, boolean keptUsersOnly,
			boolean activeOnly) throws SQLException {
		List<Delegation> delegations = load(ctx, Columns.DELEGATE_ID, delegateID, activeOnly, false);
		return withUsers(ctx, delegations, keptUsersOnly, true);
	}

	/**
	 * Removes the delegations that ended more than age days ago, until running turns false.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException {
		GregorianCalendar limit = new GregorianCalendar();
		limit.add(Calendar.DAY_OF_MONTH, -age);
		DelegationMgrDB db = new DelegationMgrDB();
		List<Delegation> ended = db.loadDelegations(ctx, Columns.END_DATE + " > 0 and " + Columns.END_DATE + " < ?",
				DelegationUtils.toDateNumber(limit));
		String sql = "delete from " + TABLENAME + " where " + ID + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			for (Delegation delegation : ended) {
				if (!running.get()) {
					break;
				}
				pstmt.setString(1, delegation.getObjectID());
				pstmt.executeUpdate();
			}
		}
	}

	private List<Delegation> load(AppContext ctx, String column, String id, boolean activeOnly, boolean notEndedOnly)
			throws SQLException {
		int today = DelegationUtils.today();
		if (activeOnly) {
			return loadDelegations(ctx, column + " = ? and " + ACTIVE, id, today, today);
		}
		if (notEndedOnly) {
			return loadDelegations(ctx, column + " = ? and " + NOT_ENDED, id, today);
		}
		return loadDelegations(ctx, column + " = ?", id);
	}

	private List<Delegation> withUsers(AppContext ctx, List<Delegation> delegations, boolean keptUsersOnly,
			boolean delegators) throws SQLException {
		UserDB userDB = new UserDB();
		List<Delegation> result = new ArrayList<>();
		for (Delegation delegation : delegations) {
			User user = new User();
			boolean found = userDB.load(ctx, delegators ? delegation.getUserId() : delegation.getDelegateId(), user);
			if (keptUsersOnly && (!found || user.isDeleted())) {
				continue;
			}
			if (delegators) {
				delegation.setDelegatorUser(found ? user : null);
			} else {
				delegation.setDelegateUser(found ? user : null);
			}
			result.add(delegation);
		}
		return result;
	}
}
