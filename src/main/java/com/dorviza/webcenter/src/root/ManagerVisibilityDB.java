package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * Reads and writes the rows that let a manager see something (a location, a group); lists come
 * from the table's view with the names of both sides.
 */
public abstract class ManagerVisibilityDB<T extends BaseObject> extends BaseObjectDB<T> implements IDestroy
{
	/** Reads the columns of a view row that are not those of every row (id, deleted, last modified). */
	protected interface RowReader<V>
	{
		void read(ResultSet rs, V vis) throws SQLException;
	}

	private final String tableName;
	private final String viewName;

	protected ManagerVisibilityDB(String tableName, String viewName)
	{
		this.tableName = tableName;
		this.viewName = viewName;
	}

	@Override
	protected String tableName()
	{
		return tableName;
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, tableName);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, tableName);
	}

	/**
	 * Replaces the content of list with the undeleted view rows whose column holds id, that match
	 * filterList, by order.
	 */
	protected <V extends BaseObject> boolean loadView(AppContext ctx, String column, String id, Vector<V> list, List filterList,
			String order, Supplier<V> make, RowReader<V> reader) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(viewName);
		formatter.addBooleanWhereField(false, "deleted");
		formatter.addIdWhereField(id, column);
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addOrderByField(order);
		list.removeAllElements();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement());
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				V vis = make.get();
				vis.setObjectID(JdbcUtility.getID(rs, "id"));
				vis.setDeleted(JdbcUtility.getBoolean(rs, "deleted"));
				vis.setModTimeStamp(rs.getTimestamp("Last_Modified"));
				reader.read(rs, vis);
				vis.successfulUpdate();
				list.addElement(vis);
			}
		}
		return true;
	}
}
