package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class AttributeUnitMgrDB
{
    public static final String COMBINED_VIEWNAME = "attributeUnits_ConversionsQ";

	private void setupResultFields(SqlSelectFormatter formatter)
	{
	}
 
	/**
	 * Load list of AttributeUnit records from DB.
	 * @return true if the list was loaded
	 */
    public boolean loadList(final AppContext ctx, final List<AttributeUnit> objectList) throws SQLException
	{
        return loadList(ctx, objectList, null);
	}

	/**
	 * As loadList(ctx, objectList), only the units matching filterList unless it is null or empty.
	 */
    public boolean loadList(final AppContext ctx, final List<AttributeUnit> objectList, final List<Criteria> filterList) throws SQLException
	{
        return WebCenterRemoteException.wrap(() -> {
			// The formatter comes from the context; clear() drops anything left from an earlier
			// query before this one is built.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(AttributeUnitDB.TABLENAME);
			setupResultFields(formatter);
            formatter.addBooleanWhereField(false, "Deleted");  // Only load "not deleted" units
            if (filterList != null && !filterList.isEmpty())
                new Filter().buildWhereClause(formatter, filterList);
            formatter.addOrderByField(AttributeUnitDB.Columns.Name);

            try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
                AttributeUnitDB objectDB = new AttributeUnitDB();
                AttributeUnit object = null;
                // The list is emptied only after the query has run, so a failing query leaves the
                // caller's list as it was.
                objectList.clear();
                while (rs.next()) {
                    object = new AttributeUnit();
                    if (objectDB.loadData(rs, object)) {
                        object.successfulUpdate();  // The loadData() method requires that all beans be marked as updated to avoid spurious DB updates
                        objectList.add(object);
                    }
                }
            }
            return true;
        });
	}

    /**
     * The view returns one row per unit and conversion pair. Rows for the same unit are folded
     * into one AttributeUnit, and each row's conversion is added to that unit's list.
     */
    public boolean loadListWithConversions(AppContext ctx, List<AttributeUnit> objectList) throws SQLException, Exception
    {
        return loadListWithConversions(ctx, objectList, null);
    }

    /**
     * As loadListWithConversions(ctx, objectList), only the units matching filterList unless it is
     * null or empty.
     */
    public boolean loadListWithConversions(AppContext ctx, List<AttributeUnit> objectList, List<Criteria> filterList) throws SQLException, Exception
    {
        return WebCenterRemoteException.wrap(() -> {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(COMBINED_VIEWNAME);
			setupResultFields(formatter);
            formatter.addBooleanWhereField(false, AttributeUnitDB.ViewColumns.Deleted);
            formatter.addBooleanWhereField(false, "CONV_Deleted");
            if (filterList != null && !filterList.isEmpty())
                new Filter().buildWhereClause(formatter, filterList);
            formatter.addOrderByField(AttributeUnitDB.ViewColumns.Name, (short) 4);

            // Load each attribute unit, with a list of associated conversions, if any.
            AttributeUnitDB objectDB = new AttributeUnitDB();
            AttributeUnit object = null;
            String prevId = "";
            ConversionDB convDB = new ConversionDB();
			// Unlike loadList, the list is emptied before the query runs.
			objectList.clear();

			try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
                while (rs.next()) {
                    // Load an AttributeUnit, if this is its first occurrence.
                    String nextId = JdbcUtility.getID(rs, AttributeUnitDB.ViewColumns.ID);
                    // IDs compare case-insensitively. A unit's rows must arrive one after another,
                    // or the unit is added to the list again.
                    if (0 != nextId.compareToIgnoreCase(prevId)) {
                        object = new AttributeUnit();
                        if (objectDB.loadViewData(rs, object)) {
                            object.successfulUpdate();  // The loadData() method requires that all beans be marked as updated to avoid spurious DB updates
                            objectList.add(object);
                            prevId = nextId;
                        }
                    }

                    // Add any associated conversions to the AttributeUnit.
                    Conversion conv = new Conversion();
                    if (convDB.loadViewData(rs, conv)) {
                        conv.successfulUpdate();  // The loadData() method requires that all beans be marked as updated to avoid spurious DB updates
                        // The conversion goes to the unit most recently started, which is this
                        // row's unit when rows are grouped.
                        object.getConversionList().add(conv);
                    }
                }
            }
            return true;
        });
    }
}
