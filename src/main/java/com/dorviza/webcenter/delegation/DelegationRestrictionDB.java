/*
 * Stores and reads each user's custom possible delegates, one row per delegate user or group, with
 * the delegate kind kept as its short value. loadRestrictions gives the stored rows, and
 * getCustomDelegates joins them with the User or Group each one names and filters them.
 * saveRestrictionsForUser replaces a delegator's whole set by deleting his rows and inserting new
 * ones, and copyCustomPossibleDelegates reads one user's set and passes it to that save.
 */
package com.dorviza.webcenter.delegation;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Reads and writes the custom possible delegates of users (table Delegation_Restrictions).
 */
public class DelegationRestrictionDB extends BaseObjectDB<DelegationRestriction> {

	public static final String TABLENAME = "Delegation_Restrictions";
	/**
	 * Name of the counter that saveRestrictionsForUser asks the id generator for, so each inserted
	 * row gets the next index for this site.
	 */
	private static final String ID_INDEX = "LastDelegationRestrictionIndex";
	private static final String DELEGATOR_ID = "Delegator_Id";
	private static final String DELEGATE_ID = "Delegate_Id";
	private static final String DELEGATE_TYPE = "Delegate_Type";

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected DelegationRestriction makeItem() {
		return new DelegationRestriction();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DelegationRestriction restriction) {
		formatter.addIdField(DELEGATOR_ID, restriction.getDelegatorId());
		formatter.addIdField(DELEGATE_ID, restriction.getDelegateId());
		// Stored as the enum's short value, 0 for USER and 1 for GROUP; loadData maps it back with
		// fromValue.
		formatter.addShortField(DELEGATE_TYPE, restriction.getDelegateType().getValue());
	}

	@Override
	protected boolean loadData(ResultSet rs, DelegationRestriction restriction) throws SQLException {
		boolean loaded = super.loadData(rs, restriction);
		if (loaded) {
			restriction.setDelegatorId(JdbcUtility.getID(rs, DELEGATOR_ID));
			restriction.setDelegateId(JdbcUtility.getID(rs, DELEGATE_ID));
			// fromValue throws IllegalArgumentException for a stored value other than 0 or 1, and
			// that exception ends the whole load.
			restriction.setDelegateType(DelegationRestriction.DelegateType.fromValue(JdbcUtility.getShort(rs, DELEGATE_TYPE)));
			restriction.successfulUpdate();
		}
		return loaded;
	}

	/** The delegator's custom possible delegates as stored. */
	public List<DelegationRestriction> loadRestrictions(AppContext ctx, String delegatorID) throws SQLException {
		String sql = "select * from " + TABLENAME + " where " + DELETED + " = 0 and " + DELEGATOR_ID + " = ? order by " + ID;
		List<DelegationRestriction> list = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, delegatorID);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DelegationRestriction restriction = new DelegationRestriction();
					if (loadData(rs, restriction)) {
						list.add(restriction);
					}
				}
			}
		}
		return list;
	}

	/**
	 * The delegator's custom possible delegates with their users and groups.
	 *
	 * @param filterList user criteria the delegate users must match; null or empty: all
	 * @param keptOnly leave out delegates that are deleted or missing
	 * @param usersByFilterOnly with a filter, leave out the groups too (the filter names users)
	 */
	public List<DelegationRestrictionView> getCustomDelegates(AppContext ctx, String delegatorID, Vector<Criteria> filterList,
			boolean keptOnly, boolean usersByFilterOnly) throws SQLException, InvalidFilterParameter {
		// A null or empty filter means no filtering; matchingUserIds then stays null and is only
		// read when filtered is true.
		boolean filtered = filterList != null && !filterList.isEmpty();
		Set<String> matchingUserIds = null;
		if (filtered) {
			Vector<User> users = new Vector<>();
			try {
				new UserMgrDB().loadListOfUsers(ctx, users, filterList);
			} catch (SQLException | InvalidFilterParameter e) {
				throw e;
			} catch (Exception e) {
				throw new SQLException(e);
			}
			matchingUserIds = new HashSet<>();
			for (User user : users) {
				matchingUserIds.add(user.getObjectID());
			}
		}
		UserDB userDB = new UserDB();
		GroupDB groupDB = new GroupDB();
		List<DelegationRestrictionView> views = new ArrayList<>();
		for (DelegationRestriction restriction : loadRestrictions(ctx, delegatorID)) {
			DelegationRestrictionView view = new DelegationRestrictionView(restriction);
			boolean found;
			boolean deleted;
			if (restriction.getDelegateType() == DelegationRestriction.DelegateType.USER) {
				// The filter is checked before the user is loaded, so users outside the filter
				// cost no lookup.
				if (filtered && !matchingUserIds.contains(restriction.getDelegateId())) {
					continue;
				}
				User user = new User();
				found = userDB.load(ctx, restriction.getDelegateId(), user);
				deleted = user.isDeleted();
				view.setDelegateUser(user);
			} else {
				// Groups pass any filter unless usersByFilterOnly is set. Example: a filter
				// matching U1 with restrictions U1, U2 and G1 gives U1 and G1, or only U1 with
				// usersByFilterOnly.
				if (filtered && usersByFilterOnly) {
					continue;
				}
				Group group = new Group();
				found = groupDB.load(ctx, restriction.getDelegateId(), group);
				deleted = group.isDeleted();
				view.setDelegateGroup(group);
			}
			// keptOnly drops delegates that are missing or marked deleted; without it they stay in
			// the list.
			if (keptOnly && (!found || deleted)) {
				continue;
			}
			views.add(view);
		}
		return views;
	}

	/** Gives the user toID the custom possible delegates of the user fromID, in place of his own. */
	public void copyCustomPossibleDelegates(AppContext ctx, String fromID, String toID) throws SQLException, Exception {
		// Only the delegate id and kind are copied, and saveRestrictionsForUser sets the delegator
		// id and a new object id. The source list is fully read before that save deletes anything,
		// so fromID equal to toID keeps the same delegates under new ids.
		List<DelegationRestriction> copies = new ArrayList<>();
		for (DelegationRestriction restriction : loadRestrictions(ctx, fromID)) {
			DelegationRestriction copy = new DelegationRestriction();
			copy.setDelegateId(restriction.getDelegateId());
			copy.setDelegateType(restriction.getDelegateType());
			copies.add(copy);
		}
		saveRestrictionsForUser(ctx, toID, copies);
	}

	/** Replaces the delegator's custom possible delegates with the given ones. */
	public void saveRestrictionsForUser(AppContext ctx, String delegatorID, List<DelegationRestriction> restrictions)
			throws SQLException, Exception {
		// All the delegator's rows are removed first, so an empty list leaves him with none. Each
		// given restriction is then changed to name this delegator and inserted under a newly
		// built id.
		destroyByForeignKey(ctx, DELEGATOR_ID, delegatorID, TABLENAME);
		for (DelegationRestriction restriction : restrictions) {
			restriction.setDelegatorId(delegatorID);
			insert(ctx, IdGenerator.buildId(ctx.getSiteID(), ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), ID_INDEX)),
					restriction);
		}
	}
}
