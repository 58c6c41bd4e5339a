package com.dorviza.webcenter.usagetracking;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The stored usage tracking events of table Usage_Tracking_Data, read page by page in the order
 * they were stored (their ids grow) and removed once submitted.
 */
public class UsageTrackingDB extends BaseObjectDB<UsageTrackingData> {

	public static final String TABLENAME = "Usage_Tracking_Data";
	public static final String EVENT_DATA = "Event_Data";
	/** The Sites counter the ids of this table are taken from. */
	private static final String SITE_INDEX = "LastUsageTrackingDataIndex";

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected UsageTrackingData makeItem() {
		return new UsageTrackingData();
	}

	/**
	 * Stores the event under a new id of the site; the id argument is not used, as events have no
	 * parent.
	 */
	@Override
	public void insert(AppContext ctx, String id, UsageTrackingData data) throws SQLException, Exception {
		super.insert(ctx, TABLENAME, IdGenerator.buildId(ctx.getSiteID(),
				ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), SITE_INDEX)), data);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, UsageTrackingData data) {
		formatter.addStringField(EVENT_DATA, data.getEventData(), false);
	}

	@Override
	protected boolean loadData(ResultSet rs, UsageTrackingData data) throws SQLException {
		boolean loaded = super.loadData(rs, data);
		if (loaded) {
			data.setEventData(JdbcUtility.getString(rs, EVENT_DATA));
			data.successfulUpdate();
		}
		return loaded;
	}

	/** The number of stored events. */
	public long getRowCount(AppContext ctx) throws SQLException {
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement("SELECT COUNT(*) FROM " + TABLENAME);
				ResultSet rs = pstmt.executeQuery()) {
			return rs.next() ? rs.getLong(1) : 0L;
		}
	}

	/** Page number page (from 0) of pageSize stored events, oldest first. */
	public List<UsageTrackingData> loadPage(AppContext ctx, int page, int pageSize) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addOrderByField(ID);
		List<UsageTrackingData> events = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(formatter.getPagedStatement(page, pageSize));
				ResultSet rs = pstmt.executeQuery()) {
			while (rs.next()) {
				UsageTrackingData data = new UsageTrackingData();
				if (loadData(rs, data)) {
					events.add(data);
				}
			}
		}
		return events;
	}

	/** Removes the stored events with the given ids; returns the ids that were stored. */
	public Collection<String> destroyBulk(AppContext ctx, Collection<String> ids) throws SQLException {
		return super.destroyBulk(ctx, ids, TABLENAME);
	}
}
