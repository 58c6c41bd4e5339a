/*
 * Stores cart items in the Cart_Item table, each linking a cart ID to a project ID and a document
 * version ID. Insert and update use their own prepared SQL, load goes through the base class with
 * loadData, and loadDataFromView reads the CI_-prefixed columns of a combined view. The find
 * methods look up the first non-deleted item of a cart with a given project or document version,
 * and checkIfDocVersionUsed reports which document versions in a list appear in any non-deleted
 * item. CartDB.markAsDeleted soft deletes items by CART_ID before it marks the cart itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class CartItemDB extends BaseObjectDB<CartItem> implements IDestroy {

    public static final String TABLENAME = "Cart_Item";

	/**
	 * Column names of the Cart_Item table; CART_ID is also used by CartDB to find a cart's items
	 * when the cart is deleted.
	 */
	public class Columns
	{
	    public static final String CART_ID = "Cart_Id";
	    public static final String PROJECT_ID = "Project_Id";
	    public static final String DOC_VERSION_ID = "Doc_Version_Id";
	    public static final String DELETED = "Deleted";
		public static final String LAST_MODIFIED = "Last_Modified";
	}

    /**
     * CI_-prefixed names of the same fields in a combined view, read by loadDataFromView.
     */
    public class ViewColumns {
        public static final String ID = "CI_Id";
        public static final String Deleted = "CI_Deleted";
        public static final String Last_Modified = "CI_Last_Modified";
        public static final String Cart_ID = "CI_Cart_Id";
        public static final String Project_ID = "CI_Project_Id";
        public static final String Doc_Version_ID = "CI_Doc_Version_Id";
    }

	@Override
	protected boolean loadData(ResultSet rs, CartItem cartItem) throws SQLException
	{
		// The link IDs are read only after the base class accepted the row; on false the item is
		// left as the base left it.
		if (super.loadData(rs, cartItem))
		{
			cartItem.setCartID(JdbcUtility.getString(rs, Columns.CART_ID));
			cartItem.setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
			cartItem.setDocVersionID(JdbcUtility.getString(rs, Columns.DOC_VERSION_ID));
			return true;
		}
		return false;
	}

	/**
	 * Load record from DB with assigned id
	 * @param base - CartItem object to load
	 * @param Id - id of object to load.
	 * @throws SQLException
	 */
	public boolean load(AppContext ctx, String Id, CartItem base) throws SQLException, Exception
	{
		return (super.load(ctx, TABLENAME, Id, base));
	}

	/**
     * Update CartItem record
	 * 
	 * @param base - CartItem object to update
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public void update(AppContext ctx, CartItem base)
		throws SQLException, Exception
	{
        // Rewrites all three links and stamps Last_Modified with the current time, leaving Deleted
        // as stored. No uniqueness check is made, so two items may link the same cart and project.
        final String statementString = "UPDATE " + TABLENAME + " SET " + Columns.CART_ID + "= ?, " +
        		Columns.PROJECT_ID + "= ?," + Columns.DOC_VERSION_ID + "= ?," +
				Columns.LAST_MODIFIED + "= ? WHERE ID = ?";
        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
		{
			pstmt.setString(1, base.getCartID());
			pstmt.setString(2, base.getProjectID());
			pstmt.setString(3, base.getDocVersionID());
			pstmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
			pstmt.setString(5, base.getObjectID());
			pstmt.executeUpdate();
		}
	}

	/**
     * Insert CartItem record
	 * @param cartItem CartItem to insert
	 * @throws SQLException 
	 * @throws Exception 
	 */
	@Override
    public void insert(AppContext ctx, String id, CartItem cartItem)
		throws SQLException, Exception
	{
		// Insert writes the id and the three links; Deleted and Last_Modified are left to the
		// table.
		final String statementString =
			"INSERT INTO " + TABLENAME +
			"(id, " + Columns.CART_ID + ", " + Columns.PROJECT_ID + ", " +
			Columns.DOC_VERSION_ID + ")" + " VALUES (?, ?, ?, ?)";

        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
		{
            pstmt.setString(1, id);
			pstmt.setString(2, cartItem.getCartID());
			// Insert writes the ForDB forms of the project and document version IDs.
			pstmt.setString(3, cartItem.getProjectIDForDB());
			pstmt.setString(4, cartItem.getDocVersionIDForDB());
            pstmt.executeUpdate();

            // The ID is set only after executeUpdate returns, so a failed insert does not give the
            // item an ID.
            cartItem.setObjectID(id);
		}
	}

	/**
	 * Reads one item from a combined-view row without calling the base class, so it sets ID,
	 * deleted flag and timestamp itself and marks the item as updated.
	 */
	public void loadDataFromView(ResultSet rs, CartItem cartItem) throws SQLException {
        cartItem.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
        cartItem.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
        cartItem.setModTimeStamp(rs.getTimestamp(ViewColumns.Last_Modified));
        cartItem.setCartID(JdbcUtility.getString(rs, ViewColumns.Cart_ID));
        cartItem.setProjectID(JdbcUtility.getString(rs, ViewColumns.Project_ID));
        cartItem.setDocVersionID(JdbcUtility.getString(rs, ViewColumns.Doc_Version_ID));
        cartItem.successfulUpdate(); // The loadData() method requires that all beans be marked as updated to avoid spurious DB updates
    }

    /**
     * Clears base, then loads the first non-deleted item that has both the given cart and the
     * given project, returning false with base cleared when none matches. The break means only one
     * row is read, so with duplicates the row order of the query decides which item is returned.
     */
    public boolean findByCartIdAndProjectId(AppContext ctx, final String cartId, final String projectId,
			CartItem base) throws SQLException
	{
		boolean result = false;
		base.clear();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

		formatter.setView(TABLENAME);
        formatter.addIdWhereField(cartId, Columns.CART_ID, (short) 1);
        formatter.addIdWhereField(projectId, Columns.PROJECT_ID, (short) 1);
		formatter.addBooleanWhereField(false, Columns.DELETED);

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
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
	 * Same lookup as findByCartIdAndProjectId, but it matches the document version instead of the
	 * project.
	 */
	public boolean findByCartIdAndDocVersionId(AppContext ctx, final String cartId, final String docVersionId,
			CartItem base) throws SQLException
	{
		boolean result = false;
		base.clear();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

		formatter.setView(TABLENAME);
        formatter.addIdWhereField(cartId, Columns.CART_ID, (short) 1);
        formatter.addIdWhereField(docVersionId, Columns.DOC_VERSION_ID, (short) 1);
		formatter.addBooleanWhereField(false, Columns.DELETED);

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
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

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
		// nothing
	}
	

	@Override
    protected void setupData(SqlUpdateFormatter formatter, CartItem object)
	{
		// nothing
	}
	
	@Override
    protected void saveSubitems(AppContext ctx, CartItem object) throws SQLException, Exception
	{
		// nothing
	}

	/**
	 * mark CartItem as deleted
	 * @throws Exception
	 * @throws SQLForeignKeyException
	 */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException
	{
        // Marks only this item, with no in-use check.
        markAsDeleted(ctx, Id, TABLENAME, null, false);
	}
	
	/**
	 * Remove CartItem record from database
	 * @throws Exception
	 * 
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{	
        // Removes the row without checking for dependents.
        destroy(ctx, Id, TABLENAME);
	}

    protected void updateRecordTimestamp(AppContext ctx, final String Id, Timestamp ts) throws SQLException, Exception
	{
        updateRecordTimestamp(ctx, TABLENAME, Id, ts);
	}

    /**
     * Returns the IDs from docVersions that appear in at least one non-deleted cart item, each ID
     * at most once because the select is distinct; IDs that are in no item are left out. For
     * example, with docVersions [A, B, C] and only B in a live item, the result is [B]. The order
     * is the order in which the query returns rows.
     */
    public List<String> checkIfDocVersionUsed(AppContext ctx, List<String> docVersions) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setDistinct(true);
		formatter.setView(TABLENAME);
        formatter.addResultField(Columns.DOC_VERSION_ID);
        formatter.addBooleanWhereField(false, Columns.DELETED);
        formatter.addIdSetWhereField(docVersions, Columns.DOC_VERSION_ID);

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            List<String> result = new ArrayList<>();
            while (rs.next()) {
                result.add(JdbcUtility.getID(rs, Columns.DOC_VERSION_ID));
            }
            return result;
        } catch (SQLException e) {
            // SQLException is wrapped in WebCenterRemoteException with the unknown-SQL-exception
            // tag; since the method declares no checked exceptions, that wrapper must be
            // unchecked.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
