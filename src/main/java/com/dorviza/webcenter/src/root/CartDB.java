/*
 * Stores carts, each a named record owned by a user, in the Cart table. Insert and update write
 * their own prepared SQL rather than using setupData, which is empty, while load still goes
 * through the base class and loadData. Names must be unique per user among non-deleted carts:
 * insert checks with existByName, update checks with checkNameOnUpdate, and either one throws
 * NameConflictException on a clash. Soft deleting a cart first soft deletes its Cart_Item rows.
 * loadDataFromView reads a cart from the C_-prefixed columns of the cart and cart-item view.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class CartDB extends BaseObjectDB<Cart> implements IDestroy {

    public static final String TABLENAME = "Cart";
	public static final String VIEWNAME = "cart_cartitems_viewQ";

	/**
	 * Column names of the Cart table; DELETED and LAST_MODIFIED are used in queries and in the
	 * update, although loadData reads only NAME and USER_ID.
	 */
	public class Columns
	{
	    public static final String NAME = "Name";
	    public static final String USER_ID = "User_Id";
	    public static final String DELETED = "Deleted";
		public static final String LAST_MODIFIED = "Last_Modified";
	}

    /**
     * C_-prefixed names of the cart's fields in VIEWNAME, read by loadDataFromView.
     */
    public class ViewColumns
    {
        public static final String ID = "C_Id";
        public static final String Deleted = "C_Deleted";
        public static final String Last_Modified = "C_Last_Modified";
        public static final String Name = "C_Name";
        public static final String User_ID = "C_User_Id";
    }

	@Override
	protected boolean loadData(ResultSet rs, Cart cart) throws SQLException
	{
		// Name and owner are read only after the base class accepted the row; otherwise false is
		// returned and the cart is left as the base left it.
		if (super.loadData(rs, cart))
		{
			cart.setName(JdbcUtility.getString(rs, Columns.NAME));
			cart.setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
			return true;
		}
		return false;
	}

	/**
	 * Load record from DB with assigned id
	 * @param base - Cart object to load
	 * @param Id - id of object to load.
	 * @throws SQLException
	 */
	public boolean load(AppContext ctx, String Id, Cart base) throws SQLException, Exception
	{
        return (super.load(ctx, TABLENAME, Id, base));
	}

	/**
     * Update Cart record
	 * 
	 * @param base - Cart object to update
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public void update(AppContext ctx, Cart base)
		throws SQLException, Exception
	{
		// The name check runs before any write, so a clash leaves the stored cart unchanged.
		if (checkNameOnUpdate(ctx, TABLENAME, Columns.NAME, base.getName(), base.getObjectID(), base.getUserID()))
		{
			throw new NameConflictException("Name is in use.");
		}
		else
		{
            // Sets name, owner and a fresh last-modified time; the Deleted column is not touched,
            // so an update does not restore a deleted cart.
            String statementString = "UPDATE "+TABLENAME+" SET "+
            		Columns.NAME+"= ?, "+Columns.USER_ID+"= ?," +
					Columns.LAST_MODIFIED+"= ? WHERE ID = ?";
            try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
			{
				pstmt.setString(1, base.getName());
                pstmt.setString(2, base.getUserID());
				// The timestamp comes from the application clock at update time, not from the cart
				// object.
				pstmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
                pstmt.setString(4, base.getObjectID());
				pstmt.executeUpdate();
			}
		}
	}

	/**
     * Insert Cart record
	 * Check if name is already in use and insert record in database
	 * @param cart Cart to insert
	 * @throws SQLException 
	 * @throws Exception 
	 */
	@Override
    public void insert(AppContext ctx, String id, Cart cart)
		throws SQLException, Exception
	{
		// Name uniqueness is checked only among the same user's non-deleted carts, so two users
		// may each have a cart called, say, "Default".
		if (existByName(ctx, TABLENAME, Columns.NAME, cart.getName(), cart.getUserID()))
		{
			throw new NameConflictException("Name is in use.");
		}
		else
		{
			// Only id, name and owner are written; Deleted and Last_Modified take whatever the
			// table supplies for omitted columns.
			String statementString = "INSERT INTO " + TABLENAME +
				"(id, " + Columns.NAME + ", " + Columns.USER_ID +
				")" + " VALUES (?, ?, ?)";

            try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
			{
                pstmt.setString(1, id);
				pstmt.setString(2, cart.getName());
                pstmt.setString(3, cart.getUserID());
                pstmt.executeUpdate();
                // The object ID is set only after executeUpdate returns, so a failed insert leaves
                // the cart without the new ID.
                cart.setObjectID(id);
			}
		}
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
		// nothing
	}
	

	@Override
    protected void setupData(SqlUpdateFormatter formatter, Cart object)
	{
		// nothing
	}
	
	@Override
    protected void saveSubitems(AppContext ctx, Cart object) throws SQLException, Exception
	{
		// nothing
	}

	/**
	 * mark Cart as deleted
	 * @throws Exception
	 * @throws SQLForeignKeyException
	 */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException
	{
        // The map pairs a CartItem column with the value it must match, here every item whose
        // Cart_Id is this cart.
        Map<String, String> foreignKeyTable = new HashMap<String, String>();
	    foreignKeyTable.put(CartItemDB.Columns.CART_ID, Id); 
	
	    // Items are soft deleted first; if this call throws, the cart itself is not marked.
	    super.markAsDeletedByForeignKey(ctx, foreignKeyTable, CartItemDB.TABLENAME, null, false);

        markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}
	
	/**
	 * Remove Cart record from database
	 * @throws Exception
	 * 
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{	
        destroy(ctx, Id, TABLENAME);
	}

    /**
     * Builds the same query as existByName plus a where condition on the ID column with the
     * record's own ID. It returns true when a row comes back whose first column is above zero, and
     * false when no row comes back.
     */
    protected boolean checkNameOnUpdate(AppContext ctx, final String tableName, final String columnName,
            final String name, final String ID, String userID) throws SQLException, Exception
	{
		boolean nameIsUsed = false;

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

		formatter.setView(tableName);
        formatter.addResultField("ID", (short) 9);
        // The name is matched with the formatter codes 1 and 4, the same pair used in existByName
        // and findCartByNameForUser, so all three match names the same way.
        formatter.addStringWhereField(name, columnName, (short) 1,
				(short) 4);
		formatter.addIdWhereField(ID, "ID",
            (short) 11);
		// Ignore removed records!!!
		formatter.addBooleanWhereField(false, Columns.DELETED);
        // Limiting the query to userID makes a name unique per owner, not across all carts.
        formatter.addIdWhereField(userID, Columns.USER_ID, (short) 1);

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            if (rs.next()) {
                int count = JdbcUtility.getInt(rs, 1);  // The COUNT() SQL result is always in column 1
				if (count > 0) {
					nameIsUsed = true;
				}
            }
		}
		return nameIsUsed;
	}

    /**
     * True when the first column of the query is above zero for the given name and owner among
     * non-deleted carts; a query that returns no row gives false.
     */
    protected boolean existByName(AppContext ctx, final String tableName, final String columnName,
            final String name, String userID) throws SQLException, Exception
	{
		boolean nameIsUsed = false;

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

		formatter.setView(tableName);
        formatter.addResultField("ID", (short) 9);
        formatter.addStringWhereField(name, columnName, (short) 1,
				(short) 4);
		// Ignore removed records!!!
		formatter.addBooleanWhereField(false, Columns.DELETED);
        formatter.addIdWhereField(userID, Columns.USER_ID, (short) 1);

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            if (rs.next()) {
                int count = JdbcUtility.getInt(rs, 1);  // The COUNT() SQL result is always in column 1
				if (count > 0) {
					nameIsUsed = true;
				}
            }
		}
		return nameIsUsed;
	}

    public boolean findCartByNameForUser(AppContext ctx, final String cartName, String userID, Cart base)
			throws SQLException, Exception
	{
		boolean result = false;
		// base is cleared first, so on a miss the caller gets an empty cart and false.
		base.clear();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

		formatter.setView(TABLENAME);
        formatter.addStringWhereField(cartName, Columns.NAME, (short) 1, (short) 4);
        formatter.addIdWhereField(userID, Columns.USER_ID, (short) 1);
        formatter.addBooleanWhereField(false, Columns.DELETED);

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            // The break means only the first matching row is read; if several non-deleted carts of
            // the user share the name, the row order of the query decides which one is returned.
            while (rs.next()) {
                if (loadData(rs, base)) {
                    base.successfulUpdate();    // The loadData() method requires that all beans be marked as updated to avoid spurious DB updates
					result = true;
				}
                break;
            }
		}
		return result;
	}

    /**
     * Binds the base updateRecordTimestamp to the Cart table.
     */
    protected void updateRecordTimestamp(AppContext ctx, final String Id, Timestamp ts) throws SQLException, Exception
	{
        updateRecordTimestamp(ctx, TABLENAME, Id, ts);
	}
    /**
     * Reads a cart from one row of VIEWNAME, where the C_ prefix keeps cart fields apart from the
     * cart-item columns in the same row. Unlike loadData it does not call the base class, so it
     * sets ID, deleted flag and timestamp itself and marks the cart as updated.
     */
    public void loadDataFromView(ResultSet rs, Cart cart) throws SQLException {
        cart.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
        cart.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
        cart.setModTimeStamp(rs.getTimestamp(ViewColumns.Last_Modified));
        cart.setName(JdbcUtility.getString(rs, ViewColumns.Name));
        cart.setUserID(JdbcUtility.getString(rs, ViewColumns.User_ID));
        cart.successfulUpdate(); // The loadData() method requires that all beans be marked as updated to avoid spurious DB updates
    }
}
