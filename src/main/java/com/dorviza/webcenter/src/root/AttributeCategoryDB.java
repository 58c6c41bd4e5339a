package com.dorviza.webcenter.src.root;

import java.sql.PreparedStatement;
import com.dorviza.webcenter.attributecategory.AttributeCategoryRestrictedAttribute;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Stores AttributeCategory mappings in Attribute_Category_Map. Rows are deleted by a flag, and
 * insert revives a deleted mapping for the same attribute and category instead of adding a second
 * row.
 */
public class AttributeCategoryDB extends BaseObjectDB implements IDestroy {
	public static final String TABLENAME = "Attribute_Category_Map";
	public static final String VIEWNAME = "category_AttributesQ";

	/**
	 * These are the column names of the table itself. The view exposes the same data under the
	 * ATTRCAT_ prefixed names in ViewColumns.
	 */
	public class Columns {
		public static final String CATEGORY_ID = "Category_Id";
		public static final String ATTRIBUTE_ID = "Attr_Id";
		public static final String DIPLAY_ORDER = "display_order";
	}

	public class ViewColumns {
		public static final String ID = "ATTRCAT_ID";
		public static final String Deleted = "ATTRCAT_Deleted";
		public static final String LastModified = "ATTRCAT_last_modified";
		public static final String CATEGORY_ID = "ATTRCAT_Category_Id";
		public static final String ATTRIBUTE_ID = "ATTRCAT_Attr_Id";
		public static final String DISPLAY_ORDER = "ATTRCAT_ORDER_FIELD";
	}

	/**
	 * category must be an AttributeCategory. Any other BaseObject fails the cast, which is logged
	 * and rethrown.
	 */
	protected boolean loadData(ResultSet rs, BaseObject category) throws SQLException {
		boolean retval = false;

		retval = super.loadData(rs, category);
		if (retval) {
			// The object is flagged loaded and unmodified after all setters have run, so values
			// read from the row do not count as pending changes.
			try {
				((AttributeCategory) category).setAttributeID(JdbcUtility.getString(rs, Columns.ATTRIBUTE_ID));
				((AttributeCategory) category).setCategoryID(JdbcUtility.getString(rs, Columns.CATEGORY_ID));
				((AttributeCategory) category).setDisplayOrder(JdbcUtility.getInt(rs, Columns.DIPLAY_ORDER));

				((AttributeCategory) category).setLoaded(true);
				((AttributeCategory) category).setModified((false));
				retval = true;
			}

			catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB", "loadData", ex.getMessage());
				throw ex;
			}

		}
		return retval;
	}

	/**
	 * Provide static information about fields to be loaded in a view.
	 * 
	 * @param formatter
	 *            The formatter to which the result fields are added.
	 */
	static public void setupViewResultFields(SqlSelectFormatter formatter) {
		formatter.addResultField(ViewColumns.ID);
		formatter.addResultField(ViewColumns.Deleted);
		formatter.addResultField(ViewColumns.LastModified);
		formatter.addResultField(ViewColumns.CATEGORY_ID);
		formatter.addResultField(ViewColumns.ATTRIBUTE_ID);
		formatter.addResultField(ViewColumns.DISPLAY_ORDER);
	}

	/**
	 * Adds the attribute category fields of the reference properties view (referencePropertiesQ),
	 * where they carry the REFPROP_ prefix, to the result fields.
	 * 
	 * @param formatter
	 *            The formatter to which the result fields are added.
	 */
	static public void setupReferencePropertiesViewResultFields(SqlSelectFormatter formatter) {
		formatter.addResultField("REFPROP_Id");
		formatter.addResultField("REFPROP_Deleted");
		formatter.addResultField("REFPROP_Last_Modified");
		formatter.addResultField("REFPROP_Category_Id");
		formatter.addResultField("REFPROP_Attr_Id");
		formatter.addResultField("REFPROP_ORDER_FIELD");
		formatter.addResultField("REFPROP_Ref_Prop_Restricted_Attr_Id");
	}

	/**
	 * Loads the data identified by the view related fields of this class from a
	 * cursor to the member variables of the specified object.
	 * 
	 * @param rs
	 *            The cursor containing the database entry.
	 * @param attrCategory
	 *            The object to which the data should be loaded
	 * @return Always true;
	 * @throws SQLException
	 * 
	 */
	protected boolean loadViewData(ResultSet rs, AttributeCategory attrCategory) throws SQLException {
		// Reads the prefixed view columns, so the query must select the fields added by
		// setupViewResultFields.
		boolean retval = false;
		try {
			attrCategory.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			attrCategory.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
			attrCategory.setModTimeStamp(rs.getTimestamp(ViewColumns.LastModified));

			attrCategory.setAttributeID(JdbcUtility.getString(rs, ViewColumns.ATTRIBUTE_ID));
			attrCategory.setCategoryID(JdbcUtility.getString(rs, ViewColumns.CATEGORY_ID));
			attrCategory.setDisplayOrder(JdbcUtility.getInt(rs, ViewColumns.DISPLAY_ORDER));

			attrCategory.setLoaded(true);
			attrCategory.setModified(false);
			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB", "loadViewData", ex.getMessage());
			throw ex;
		}

		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}

	public AttributeCategory findAttributeCategory(AppContext ctx, String attrId, String categoryId,
			boolean applyDeletedFlag) throws SQLException, Exception {
		AttributeCategory object = null;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try {
			// The formatter comes from the context and is cleared first, so state left by an
			// earlier statement does not enter this query.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView(TABLENAME);

			formatter.addStringWhereField(attrId, Columns.ATTRIBUTE_ID, (short) 1, (short) -1);
			formatter.addStringWhereField(categoryId, Columns.CATEGORY_ID, (short) 1, (short) -1);
			// With applyDeletedFlag false, deleted rows are matched too. insert depends on this to
			// find a mapping it can revive.
			if (applyDeletedFlag) {
				formatter.addBooleanWhereField(false, "Deleted");
			}
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);
			// Only the first matching row is used. Null is returned when no row matches.
			if (rs.next()) {

				object = new AttributeCategory();
				loadData(rs, object);
				object.setLoaded(true);
				object.setModified(false);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB", "findAttributeCategory", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB", "findAttributeCategory", statementString, ex);
			throw ex;
		} finally {
			try {
				// Close ResultSet
				if (rs != null) {
					rs.close();
				}
				// Close Statement
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
				// close failures are ignored
			}

		}
		return object;
	}

	/**
	 * The (not deleted) attribute mappings of a category in display order, through the
	 * FetchHandler; a category without attributes gets an empty list.
	 */
	public FetchResult<List<AttributeCategory>> getAttributeCategoryList(FetchHandler fh, AppContext ctx, String categoryId) {
		return fh.requestItem(ctx, categoryId, new Fetcher<AppContext, String, List<AttributeCategory>>() {
			@Override
			public String getBulkIdentifier() {
				return AttributeCategoryDB.class.getName() + ":" + Columns.CATEGORY_ID;
			}

			@Override
			public Map<String, List<AttributeCategory>> load(AppContext ctx, List<String> categoryIds) throws Exception {
				Map<String, List<AttributeCategory>> result = new HashMap<>();
				categoryIds.forEach(id -> result.put(id, new ArrayList<>()));
				SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
				formatter.clear();
				formatter.setView(TABLENAME);
				formatter.addIdSetWhereField(categoryIds, Columns.CATEGORY_ID);
				formatter.addBooleanWhereField(false, "Deleted");
				formatter.addOrderByField(Columns.DIPLAY_ORDER);
				String statementString = formatter.getStatement();
				try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
					while (rs.next()) {
						AttributeCategory attrCategory = new AttributeCategory();
						if (loadData(rs, attrCategory)) {
							result.computeIfAbsent(attrCategory.getCategoryID(), k -> new ArrayList<>()).add(attrCategory);
						}
					}
				} catch (SQLException ex) {
					LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB", "getAttributeCategoryList", statementString, ex);
					throw ex;
				}
				return result;
			}
		});
	}

	/**
	 * Whether the attribute belongs to the category, through the FetchHandler.
	 */
	public FetchResult<Boolean> isAttributePartOfAttributeCategory(FetchHandler fh, AppContext ctx, String categoryId, String attributeId) {
		FetchResult<Boolean> result = new FetchResult<>();
		getAttributeCategoryList(fh, ctx, categoryId).errorsBubbleTo(result)
				.consume(list -> result.resolve(list.stream().anyMatch(ac -> attributeId.equals(ac.getAttributeID()))));
		return result;
	}

	/**
	 * Update an existing entry for an object in the database.
	 * 
	 * @param ctx
	 *            Global Application Context for an database access.
	 * @param base
	 *            The corresponding object to be store in the database.
	 */
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;

		// Only a locally modified object produces an UPDATE, but subitems are saved in either
		// case.
		try {
			// If object was marked as modified
			if (base.isLocalModified()) {
				// Create UPDATE statement
				SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
				formatter.clear();
				formatter.setView(TABLENAME);
				formatter.addTimestampField("last_modified");
				setupData(formatter, base);
				// The row is matched on both its ID and its category ID. A mapping whose category
				// ID was changed in memory therefore matches no row.
				formatter.addIdWhereField(base.getObjectID(), "ID", (short) 1);
				formatter.addIdWhereField(((AttributeCategory) base).getCategoryID(), Columns.CATEGORY_ID,
						(short) 1);
				statementString = formatter.getUpdateStatement();

				// Execute statement
				s = ctx.getConnection().createStatement();
				s.executeUpdate(statementString);
			}

			// Update subitems
			saveSubitems(ctx, base);
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB", "update", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB", "update", statementString, ex);
			throw ex;
		} finally {
			try {
				// Close Statement
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
				// close failures are ignored
			}

		}

	}

	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {

		String attrId = ((AttributeCategory) base).getAttributeID();
		String categoryId = ((AttributeCategory) base).getCategoryID();

		AttributeCategory existObject = new AttributeCategory();
		// Deleted rows are included so that an earlier mapping for this pair can be reused.
		existObject = findAttributeCategory(ctx, attrId, categoryId, false);

		if (existObject != null) {

			// An active mapping for the same attribute and category is a duplicate and is rejected
			// with an exception.
			if (!existObject.isDeleted())
				throw (new Exception(
						"Attribute ID " + attrId + " is already in the category ID " + categoryId));
			else {
				// save new values
				unmarkAsDeleted(ctx, existObject.getObjectID(), TABLENAME);
				// setupData writes the Deleted column from the object, so the flag is cleared here
				// as well. Otherwise the update would store the row as deleted again.
				existObject.setDeleted(false);
				existObject.setDisplayOrder(((AttributeCategory) base).getDisplayOrder());
				update(ctx, existObject);
				// reload the stored entry into base
				Id = existObject.getObjectID();
				((AttributeCategory) base).clear();
				// base is cleared and reloaded from the revived row, so the caller sees that row's
				// ID and stored values. The Id passed in is not used on this path.
				load(ctx, Id, base);
			}

		}

		else {
			super.insert(ctx, TABLENAME, Id, base);
		}

	}

	/**
	 * No result fields are set up for this object.
	 * 
	 * @param formatter
	 *            The reference to the formatter.
	 */
	protected void setupResultFields(SqlSelectFormatter formatter) {

	}

	/**
	 * Setup the formatter for the data to be stored in an insert or update
	 * statement.
	 * 
	 * @param formatter
	 *            The reference to the formatter which may be used to build up
	 *            the update statement.
	 * @param object
	 *            Is the corresponding object which contains the updated value.
	 */

	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {

		// Failures are logged and not rethrown, so the formatter may hold only the fields added
		// before the error.
		try {
			formatter.addIdField(Columns.ATTRIBUTE_ID, ((AttributeCategory) object).getAttributeID());
			formatter.addIdField(Columns.CATEGORY_ID, ((AttributeCategory) object).getCategoryID());
			formatter.addIntField(Columns.DIPLAY_ORDER, ((AttributeCategory) object).getDisplayOrder());
			formatter.addBooleanField("Deleted", object.isDeleted());

		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB", "setupData", ex.getMessage());
		}

	}

	/**
	 * This object has no subitems to save.
	 * 
	 * @param ctx
	 *            Global Application Context for an database access.
	 * @param object
	 *            The corresponding object to be store in the database.
	 */
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {

	}

	/**
	 * Makes the attribute list of the category: the attributes of oldAttributeIds that
	 * newAttributeIds lacks are unmapped, those of newAttributeIds are mapped in that order, and
	 * the restricting attribute of each attribute the category maps is set from
	 * restrictedAttributes (cleared where it names none).
	 */
	public void updateAttributeCategoryAttributeList(AppContext ctx, String categoryId, List<String> oldAttributeIds,
			List<String> newAttributeIds, Map<String, AttributeCategoryRestrictedAttribute> restrictedAttributes)
			throws SQLException, Exception {
		for (String attributeId : oldAttributeIds) {
			AttributeCategory mapping = findAttributeCategory(ctx, attributeId, categoryId, true);
			if (mapping != null && !newAttributeIds.contains(attributeId))
				markAsDeleted(ctx, mapping.getObjectID());
		}
		for (int order = 0; order < newAttributeIds.size(); order++) {
			AttributeCategory mapping = findAttributeCategory(ctx, newAttributeIds.get(order), categoryId, true);
			if (mapping == null) {
				mapping = new AttributeCategory();
				mapping.setAttributeID(newAttributeIds.get(order));
				mapping.setCategoryID(categoryId);
				mapping.setDisplayOrder(order);
				insert(ctx, ctx.getIdGenerator().getNextAttributeCategoryID(ctx.getSiteID()), mapping);
			} else if (mapping.getDisplayOrder() != order) {
				mapping.setDisplayOrder(order);
				update(ctx, mapping);
			}
		}
		String column = "Ref_Prop_Restricted_Attr_Id";
		try (PreparedStatement clear = ctx.getConnection().prepareStatement(
				"UPDATE " + TABLENAME + " SET " + column + " = NULL WHERE " + Columns.CATEGORY_ID + " = ?")) {
			clear.setString(1, categoryId);
			clear.executeUpdate();
		}
		try (PreparedStatement set = ctx.getConnection().prepareStatement("UPDATE " + TABLENAME + " SET " + column + " = ? WHERE "
				+ Columns.CATEGORY_ID + " = ? AND " + Columns.ATTRIBUTE_ID + " = ? AND " + DELETED + " = ?")) {
			for (AttributeCategoryRestrictedAttribute restricted : restrictedAttributes.values()) {
				set.setString(1, restricted.restrictingAttributeId);
				set.setString(2, categoryId);
				set.setString(3, restricted.attributeId);
				set.setBoolean(4, false);
				set.executeUpdate();
			}
		}
	}

	/**
	 * Delegates to the base class, using this table's name.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {
		markAsDeleted(ctx, Id, TABLENAME);
	}

	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		destroy(ctx, Id, TABLENAME);
	}
}
