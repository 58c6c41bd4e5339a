package com.dorviza.webcenter.delegation;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes delegations (table Delegations). A delegation is active on the days from its
 * start date to its end date (0: no end).
 */
public class DelegationDB extends BaseObjectDB<Delegation> {

	public static final String TABLENAME = "Delegations";
	static final String ID_INDEX = "LastDelegationIndex";

	public static class Columns {
		public static final String USER_ID = "User_Id";
		public static final String DELEGATE_ID = "Delegate_Id";
		public static final String START_DATE = "Start_Date";
		public static final String END_DATE = "End_Date";
		public static final String DESCRIPTION = "Description";
		public static final String NOTIFY_DELEGATE = "Notify_Delegate";
	}

	/** Kept delegations that have not ended before the day given as the parameter. */
	static final String NOT_ENDED = "(" + Columns.END_DATE + " is null or " + Columns.END_DATE + " = 0 or "
			+ Columns.END_DATE + " >= ?)";
	/** Kept delegations running on the day given as the two parameters. */
	static final String ACTIVE = Columns.START_DATE + " <= ? and " + NOT_ENDED;

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected Delegation makeItem() {
		return new Delegation();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, Delegation delegation) {
		formatter.addIdField(Columns.USER_ID, delegation.getUserId());
		formatter.addIdField(Columns.DELEGATE_ID, delegation.getDelegateId());
		formatter.addIntField(Columns.START_DATE, delegation.getStartDate());
		formatter.addIntField(Columns.END_DATE, delegation.getEndDate());
		formatter.addStringField(Columns.DESCRIPTION, delegation.getDescription(), false);
		formatter.addBooleanField(Columns.NOTIFY_DELEGATE, delegation.isNotifyDelegate());
	}

	@Override
	protected boolean loadData(ResultSet rs, Delegation delegation) throws SQLException {
		boolean loaded = super.loadData(rs, delegation);
		if (loaded) {
			delegation.setUserId(JdbcUtility.getID(rs, Columns.USER_ID));
			delegation.setDelegateId(JdbcUtility.getID(rs, Columns.DELEGATE_ID));
			delegation.setStartDate(JdbcUtility.getInt(rs, Columns.START_DATE));
			delegation.setEndDate(JdbcUtility.getInt(rs, Columns.END_DATE));
			delegation.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
			delegation.setNotifyDelegate(JdbcUtility.getBoolean(rs, Columns.NOTIFY_DELEGATE));
			delegation.successfulUpdate();
		}
		return loaded;
	}

	/**
	 * Makes the delegator's delegations that have not ended those of the list: an entry with the id
	 * of a stored one changes it (a changed delegate counts as removing it and adding a new one),
	 * other entries are added, stored ones not in the list are removed.
	 */
	public SavedDelegations save(AppContext ctx, String delegatorID, List<Delegation> delegations) throws SQLException, Exception {
		Map<String, Delegation> stored = new LinkedHashMap<>();
		for (Delegation delegation : loadDelegations(ctx, Columns.USER_ID + " = ? and " + NOT_ENDED, delegatorID,
				DelegationUtils.today())) {
			stored.put(delegation.getObjectID(), delegation);
		}
		SavedDelegations saved = new SavedDelegations();
		for (Delegation delegation : delegations) {
			delegation.setUserId(delegatorID);
			Delegation old = stored.remove(delegation.getObjectID());
			if (old != null && old.getDelegateId().equals(delegation.getDelegateId())) {
				if (!old.sameSetup(delegation)) {
					update(ctx, delegation);
					saved.addModified(old, delegation);
				}
				continue;
			}
			if (old != null) {
				markAsDeleted(ctx, old.getObjectID(), TABLENAME);
				saved.getRemovedDelegations().add(old);
			}
			insert(ctx, IdGenerator.buildId(ctx.getSiteID(), ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), ID_INDEX)),
					delegation);
			saved.getNewDelegations().add(delegation);
		}
		for (Delegation old : stored.values()) {
			markAsDeleted(ctx, old.getObjectID(), TABLENAME);
			saved.getRemovedDelegations().add(old);
		}
		return saved;
	}

	/** The users delegating work to the delegate today. */
	public Set<String> loadActiveDelegatorIds(AppContext ctx, String delegateId) throws SQLException {
		Set<String> ids = new HashSet<>();
		for (Delegation delegation : loadDelegations(ctx, Columns.DELEGATE_ID + " = ? and " + ACTIVE, delegateId,
				DelegationUtils.today(), DelegationUtils.today())) {
			ids.add(delegation.getUserId());
		}
		return ids;
	}

	/** The number of users delegating work to the delegate today. */
	public int loadAmountOfDelegatorUsers(AppContext ctx, String delegateId) throws SQLException {
		return loadActiveDelegatorIds(ctx, delegateId).size();
	}

	/** The delegator's delegations to the delegate that run today. */
	public List<Delegation> loadActiveDelegationsByDelegatorAndDelegate(AppContext ctx, String delegatorID, String delegateID)
			throws SQLException {
		return loadDelegations(ctx, Columns.USER_ID + " = ? and " + Columns.DELEGATE_ID + " = ? and " + ACTIVE, delegatorID,
				delegateID, DelegationUtils.today(), DelegationUtils.today());
	}

	/** The kept delegations matching the condition, by start date; values are Strings or Integers. */
	protected List<Delegation> loadDelegations(AppContext ctx, String where, Object... values) throws SQLException {
		String sql = "select * from " + TABLENAME + " where " + DELETED + " = 0 and " + where + " order by "
				+ Columns.START_DATE + ", " + ID;
		List<Delegation> list = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				pstmt.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					Delegation delegation = new Delegation();
					if (loadData(rs, delegation)) {
						list.add(delegation);
					}
				}
			}
		}
		return list;
	}
}
