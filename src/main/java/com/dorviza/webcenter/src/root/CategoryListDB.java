package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * class for database access for the category list and its helper functions
 */
public class CategoryListDB
    extends BaseMgr
{
    /** name of view for categories with attributes */
    private static final String VIEWNAME = "category_AttributesQ";

    /**
     * load a list of Category objects
     * 
     * @param ctx the application context
     * @param objectList the list object to fill
     * @param filterList an optional filter list
     * @return whether load was successful
     * @throws SQLException DB error occurs
     */
    public boolean loadList(AppContext ctx, List<Category> objectList,
        List<Criteria> filterList) throws SQLException
    {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and may carry an earlier query, so it is cleared
        // first.
        formatter.clear();

        CategoryDB objectDB = new CategoryDB();
        formatter.setView("Categories");
        objectDB.setupResultFields(formatter, false);

        /*
         * if available build a where clause from the filter criteria list
         */
        if (filterList != null && filterList.size() > 0)
        {
            Filter filter = new Filter();
            // Filter criteria are added before the Deleted condition, and both restrict the same
            // query.
            filter.buildWhereClause(formatter, filterList);
        }

        // Default filter: Of course deleted categories shouldn't be visible in
        // lists...:
        formatter.addBooleanWhereField(false, "Deleted");

        formatter.addOrderByField("CategoryName", (short) 4);

        // The list is cleared only after the query is built. An SQLException during the read can
        // leave it partly filled.
        objectList.clear();

        try (Statement st = ctx.getConnection().createStatement();
            ResultSet rset = st.executeQuery(formatter.getStatement());)
        {
            // Get records..
            while (rset.next())
            {
                Category object = new Category();

                // Rows that loadData rejects are skipped silently.
                if (objectDB.loadData(rset, object, false))
                {
                    object.successfulUpdate();
                    objectList.add(object);
                }
            }
        }

        // This always returns true. Database errors surface only as SQLException.
        return true;
    }

    /**
     * load all attributes from a category
     * 
     * @param ctx the application context
     * @param categoryId the id of category to be read
     * @param attributeList the list for placing found attributes
     * @return whether load was successful
     * @throws SQLException if DB error occurs
     */
    public boolean loadMemberAttributes(AppContext ctx, String categoryId,
        List<Attribute> attributeList) throws SQLException
    {
        // This overload does not look up restricted set names.
        return loadMemberAttributes(ctx, categoryId, attributeList, false);
    }

    /**
     * load all attributes from a category
     * 
     * @param ctx the application context
     * @param categoryId the id of category to be read
     * @param attributeList the list for placing found attributes
     * @param loadRSetName load names for restricted sets?
     * @return whether load was successful
     * @throws SQLException if DB error occurs
     */
    public boolean loadMemberAttributes(AppContext ctx, String categoryId,
        List<Attribute> attributeList, boolean loadRSetName) throws SQLException
    {
        // Passing null for the category list skips the category columns and that list entirely.
        return loadMemberAttributes(ctx, categoryId, attributeList, null,
            loadRSetName);
    }

    /**
     * load all attributes from a category
     * 
     * @param ctx the application context
     * @param categoryId the id of category to be read
     * @param attributeList the list for placing found attributes
     * @param attributeCategoryList the list of corresponding attribute
     *            categories
     * @param loadRSetName load names for restricted sets?
     * @return whether load was successful
     * @throws SQLException if DB error occurs
     */
    public boolean loadMemberAttributes(AppContext ctx, String categoryId,
        List<Attribute> attributeList,
        List<AttributeCategory> attributeCategoryList, boolean loadRSetName)
        throws SQLException
    {
        SqlSelectFormatter sqlFmt;

        sqlFmt = ctx.getSqlSelectFormatter();

        sqlFmt.clear();
        sqlFmt.setView(VIEWNAME);

        AttributeDB.setupViewResultFields(sqlFmt);
        // Category columns are selected only when the caller wants categories, because the
        // category loadViewData below reads them from the same row.
        if(attributeCategoryList != null)
        {
            AttributeCategoryDB.setupViewResultFields(sqlFmt);
        }

        // Attributes are selected through the category mapping view by category id. Deleted
        // mappings and deleted attributes are excluded.
        sqlFmt.addIdWhereField(categoryId,
            "ATTRCAT_Category_Id",
            (short) 1);
        sqlFmt.addBooleanWhereField(false, "ATTRCAT_Deleted");
        sqlFmt.addBooleanWhereField(false, "ATTR_Deleted");

        sqlFmt.addOrderByField("ATTRCAT_ORDER_FIELD");

        AttributeDB attributeDB = new AttributeDB();
        AttributeCategoryDB attributeCategoryDB = new AttributeCategoryDB();
        Attribute attribute = null;

        attributeList.clear();
        // Both output lists are emptied before the query runs, so an SQLException leaves them
        // empty rather than holding stale entries.
        if(attributeCategoryList != null)
        {
            attributeCategoryList.clear();
        }

        // Get records..
        try (Statement st = ctx.getConnection().createStatement();
            ResultSet rs = st.executeQuery(sqlFmt.getStatement());)
        {
            while (rs.next())
            {
                attribute = new Attribute();

                if (attributeDB.loadViewData(rs, attribute))
                {
                    attribute.successfulUpdate();
                    attributeList.add(attribute);
                }

                // Each row feeds both lists. The lists stay index-aligned only while both
                // loadViewData calls succeed for every row.
                if(attributeCategoryList != null)
                {
                    AttributeCategory attrCategory = new AttributeCategory();
                    if (attributeCategoryDB.loadViewData(rs, attrCategory))
                    {
                        attrCategory.successfulUpdate();
                        attributeCategoryList.add(attrCategory);
                    }
                }
            }
        }
        
        if (loadRSetName)
        {
            // look up the names of the restricted sets
            for (Attribute att: attributeList)
            {
                String rSetId = att.getRestrictedSetID();
                // Only values that pass isIDFormat are looked up. Any other restricted set value
                // leaves the name unset.
                if (IdGenerator.isIDFormat(rSetId))
                {
                    // This runs one extra load per attribute that has a restricted set, after the
                    // main result set is closed.
                    RestrictedSetDB restrictedSetDB = new RestrictedSetDB();
                    RestrictedSet restrictedSet = new RestrictedSet();
                    restrictedSetDB.load(ctx, rSetId, restrictedSet);
                    // If the restricted set is not found, the attribute keeps no restricted set
                    // name.
                    if (restrictedSet.isLoaded())
                    {
                        att.setRestrictedSetName(restrictedSet.getName());
                    }
                }
            }
        }

        return true;
    }

    /**
     * clean up old entries of database table Attribute_Category_Map
     * 
     * @param ctx the application context
     * @param age the minimum age in hours
     * @param running running flag
     * @throws SQLException
     * @throws Exception
     */
    public static void cleanupAttributeCategoryMap(AppContext ctx, int age,
        AtomicBoolean running) throws SQLException, Exception
    {
        // The mapping table is cleaned with the same age threshold as the categories.
        BaseMgr.cleanup(ctx, age, running, "Attribute_Category_Map",
            new AttributeCategoryDB());
    }

    /**
     * clean up old deleted entries of database tables Categories and
     * Attribute_Category_Map
     * 
     * @param ctx the application context
     * @param age the minimum age in hours
     * @param running running flag
     * @throws SQLException
     * @throws Exception
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running)
        throws SQLException, Exception
    {
        // cleanup mapping table attributes to categories
        cleanupAttributeCategoryMap(ctx, age, running);

        // move age from hours to milliseconds
        long oldAge = 3600000L * age;

        // Get 'now' timestamp
        Timestamp now = new Timestamp(System.currentTimeMillis());

        // subtract the object's age
        oldAge = now.getTime() - oldAge;
        // This is the cutoff: deleted categories last modified before it are candidates. For
        // example, age 24 gives 86,400,000 ms, so the cutoff is one day before now.
        Timestamp oldTS = new Timestamp(oldAge);
        CategoryDB catDB = new CategoryDB();
        SqlSelectFormatter formatter;

        formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Categories");
        // only one field is necessary
        formatter.addResultField("ID");
        formatter.addBooleanWhereField(true, "Deleted");
        formatter.addTimestampWhereField(oldTS, "last_modified",
            (short) 5);

        try (Statement st = ctx.getConnection().createStatement();
            ResultSet rs = st.executeQuery(formatter.getStatement());)
        {
            while (rs.next())
            {
                String id = JdbcUtility.getID(rs, "ID");

                // Categories still in use are kept even when flagged deleted and old enough.
                if ((null != id) && !catDB.isInUse(ctx, id))
                {
                    // A failing destroy is swallowed, so one bad row does not stop the sweep of
                    // the remaining ones.
                    try
                    {
                        catDB.destroy(ctx, id);
                    }
                    catch (Exception e)
                    { // ignore, continue with next
                    }
                }
            }
        }
    }

    /**
     * load all attributes from a category
     * 
     * @param ctx the application context
     * @param categoryName the name of category to be read
     * @return map of the found attributes by object id
     * @throws SQLException if DB error occurs
     */
    public Map<String, Attribute> loadMemberAttributes(AppContext ctx,
        String categoryName) throws SQLException
    {
        Map<String, Attribute> resTable = new HashMap<>();
        SqlSelectFormatter sqlFmt;

        sqlFmt = ctx.getSqlSelectFormatter();

        sqlFmt.clear();
        sqlFmt.setView(VIEWNAME);

        AttributeDB.setupViewResultFields(sqlFmt);

        // This matches by category name instead of id.
        sqlFmt.addStringWhereField(categoryName, "CAT_CategoryName");
        sqlFmt.addBooleanWhereField(false, "ATTRCAT_Deleted");
        sqlFmt.addBooleanWhereField(false, "ATTR_Deleted");

        sqlFmt.addOrderByField("ATTRCAT_ORDER_FIELD");

        AttributeDB objectDB = new AttributeDB();
        Attribute object = null;

        // Get records..
        try (Statement st = ctx.getConnection().createStatement();
            ResultSet rs = st.executeQuery(sqlFmt.getStatement());)
        {
            while (rs.next())
            {
                object = new Attribute();

                if (objectDB.loadViewData(rs, object))
                {
                    object.successfulUpdate();
                    // Rows are keyed by object id in a HashMap, so the ATTRCAT_ORDER_FIELD
                    // ordering is lost, and a repeated id keeps only the last row read.
                    resTable.put(object.getObjectID(), object);
                }
            }
        }

        return resTable;
    }

    /**
     * load a list of attributes from category
     * 
     * @param ctx the application context
     * @param categoryId the id of category to be read
     * @param attributeList the list object to fill
     * @param filterList an optional filter list
     * @return whether load was successful
     * @throws SQLException DB error occurs
     */
    public boolean loadMemberAttributes(
        AppContext ctx, String categoryId, 
        List<Attribute> attributeList, 
        List<Criteria> filterList) throws SQLException
    {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView(VIEWNAME);
        AttributeDB.setupViewResultFields(formatter);
        
        // The category id restriction comes before any caller filter, so filters can only narrow
        // the attributes of this category.
        formatter.addIdWhereField(categoryId,
            "ATTRCAT_Category_Id",
            (short) 1);

        /*
         * if available build a where clause from the filter criteria list
         */
        if (filterList != null && filterList.size() > 0)
        {
            Filter filter = new Filter();
            filter.buildWhereClause(formatter, filterList);
        }

        formatter.addBooleanWhereField(false, "ATTRCAT_Deleted");
        formatter.addBooleanWhereField(false, "ATTR_Deleted");
        formatter.addOrderByField("ATTRCAT_ORDER_FIELD");

        AttributeDB objectDB = new AttributeDB();
        Attribute object = null;

        // The list is cleared just before reading, after the query text is complete.
        attributeList.clear();

        // Get records..
        try (Statement st = ctx.getConnection().createStatement();
            ResultSet rs = st.executeQuery(formatter.getStatement());)
        {
            while (rs.next())
            {
                object = new Attribute();

                if (objectDB.loadViewData(rs, object))
                {
                    object.successfulUpdate();
                    attributeList.add(object);
                }
            }
        }

        return true;
    }

    /**
     * load the attributes of a document version's category, in display order, each as an
     * AttributeValueView without a value
     * 
     * @param ctx the application context
     * @param docId the id of the document
     * @param versionId the id of the document version whose category is read
     * @param attributeList the list for placing the attribute views; it is cleared first
     * @return whether any attribute was found
     * @throws SQLException if DB error occurs
     */
    public boolean loadAttributesCategoryView(AppContext ctx, String docId,
        String versionId, Vector<AttributeValueView> attributeList) throws SQLException
    {
        attributeList.clear();
        DocVersion docVersion = new DocVersion();
        new DocVersionDB().load(ctx, versionId, docVersion);
        String categoryId = docVersion.getAttributeCategoryID();
        if (!IdGenerator.isIDFormat(categoryId))
        {
            return false;
        }
        List<Attribute> attributes = new ArrayList<Attribute>();
        loadMemberAttributes(ctx, categoryId, attributes);
        for (Attribute attribute : attributes)
        {
            AttributeValueView view = new AttributeValueView();
            view.setAttribute(attribute);
            attributeList.add(view);
        }
        return !attributeList.isEmpty();
    }
}
