/*
 * Loads categories from the "Categories" view, filtered on last_modified only when a positive time
 * is given and ordered by ID, then attaches to each category its attribute-category mappings from
 * a second query run in batches of 500 category ids. It also offers a bulk fetcher that takes
 * document reference attribute ids and loads their non-deleted reference properties that carry a
 * restricting attribute, grouped by attribute id; single-id requests reach it through a
 * FetchHandler. Every query reuses the context's SqlSelectFormatter, which is cleared and rebuilt
 * before each statement.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AttributeCategoryMgrDB extends AttributeCategoryDB
{
  private final static Logger log = LogMgr.getLogger(AttributeCategoryMgrDB.class);

  public AttributeCategoryMgrDB()
  {
  }

  /**
   * Builds the result in two stages: first every matching category in ID order, then the mapping
   * rows appended to each category's own attribute category list. A modifiedSinceLong of zero or
   * less adds no time filter, so all categories load.
   */
  public Vector<Category> loadListModifiedSince(AppContext ctx, long modifiedSinceLong) throws SQLException, Exception
  {
    //TypeList Categories Mgr DB méthode ordonnées par ID
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView("Categories");

    if (modifiedSinceLong > 0) {
      formatter.addTimestampWhereField(new Timestamp(modifiedSinceLong), "last_modified", (short) 4);
    }

    formatter.addOrderByField("ID");

    try (Statement s = ctx.getConnection().createStatement();
        ResultSet rs = s.executeQuery(formatter.getStatement())) {

      Vector<Category> attrCategoryList = new Vector<>();
      // Keyed by object ID so each mapping row in the second stage can find its category; the
      // Vector keeps the ID order for the caller.
      Map<String, Category> categoryMap = new HashMap<>(); // <ID, Cat>
      CategoryDB catDB = new CategoryDB();
      while (rs.next()) {
        Category cat = new Category();
        catDB.loadData(rs, cat);
        categoryMap.put(cat.getObjectID(), cat);
        attrCategoryList.add(cat);
      }
      AttributeCategoryDB attCatDB = new AttributeCategoryDB();

      if (CollectionUtils.checkForValue(categoryMap))
      {
        // Batching bounds the id-set clause: 1200 categories give three queries of 500, 500 and
        // 200 ids.
        for (List<String> catIDs : CollectionUtils.batch(categoryMap.keySet(), 500)) //Lots de 500 ids pour la SQL In_Id_set
        {
          // The outer query's text was already handed to executeQuery, so the shared formatter can
          // be cleared while the outer result set stays open.
          formatter.clear();
          formatter.setView("Attribute_Category_Map");
          formatter.addIdSetWhereField(catIDs, "Category_Id");

          try (Statement subQuery = ctx.getConnection().createStatement();
              ResultSet subRS = subQuery.executeQuery(formatter.getStatement())) {
            while (subRS.next()) {
              AttributeCategory attCat = new AttributeCategory();
              attCatDB.loadData(subRS, attCat);
              // Each row comes from a query filtered on Category_Id with the batch ids, so the
              // lookup relies on that id matching a key in the map.
              categoryMap.get(attCat.getCategoryID()).getAttributeCategoryList().add(attCat);
            }
          }
        }
      }

      return attrCategoryList;
    }
    catch (SQLException e) {
      log.log(Level.SEVERE, "AttributeCategoryMgrDB::loadListModifiedSince", e);
      throw e;
    }
    catch (Exception e) {
      log.log(Level.SEVERE, "AttributeCategoryMgrDB::loadListModifiedSince", e);
      throw e;
    }
  }

  /**
   * One result row: the document reference attribute, one of its reference properties, and the
   * attribute that restricts that property.
   */
  public class ReferencePropertyRestrictedByParentAttribute
  {
    public String documentReferenceId;
    public String referencePropertyId;
    public String restrictingAttribute;
  }

  private class ReferencePropertyWithRestrictingAttributeFetcher
    implements Fetcher<AppContext, String, List<ReferencePropertyRestrictedByParentAttribute>>
  {
    @Override
    public String getBulkIdentifier()
    {
      // Returns the class name, so every instance of this fetcher reports the same identifier.
      return this.getClass().getName();
    }

    /**
     * Runs one query over all requested ids; an id with no matching rows gets no key in the
     * returned map.
     */
    @Override
    public Map<String, List<ReferencePropertyRestrictedByParentAttribute>> load(AppContext ctx, List<String> documentReferenceAttributes) throws Exception
    {
      Map<String, List<ReferencePropertyRestrictedByParentAttribute>> result = new HashMap<String, List<ReferencePropertyRestrictedByParentAttribute>>();
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

      formatter.clear();

      formatter.setView("referencePropertiesQ");
      AttributeDB.setupViewResultFields(formatter);
      AttributeCategoryDB.setupReferencePropertiesViewResultFields(formatter);

      formatter.addBooleanWhereField(false, "ATTR_Deleted");
      formatter.addIsNotNullWhereField("REFPROP_Ref_Prop_Restricted_Attr_Id");
      formatter.addIdSetWhereField(documentReferenceAttributes, "ATTR_ID");

      String statementString = formatter.getStatement();
      try (Statement s = ctx.getConnection().createStatement();
          ResultSet rs = s.executeQuery(statementString)) {

        while (rs.next()) {
          ReferencePropertyRestrictedByParentAttribute returnObj =
            new ReferencePropertyRestrictedByParentAttribute();
          returnObj.documentReferenceId = JdbcUtility.getString(rs, "ATTR_ID");
          returnObj.referencePropertyId = JdbcUtility.getString(rs, "REFPROP_Attr_Id");
          returnObj.restrictingAttribute = JdbcUtility.getString(rs, "REFPROP_Ref_Prop_Restricted_Attr_Id");
          // Groups rows by ATTR_ID, since one attribute can have several restricted reference
          // properties.
          if (!result.containsKey(returnObj.documentReferenceId)) {
            result.put(returnObj.documentReferenceId, new ArrayList<>());
          }
          result.get(returnObj.documentReferenceId).add(returnObj);
        }
      }
      catch (SQLException ex) {
        log.log(Level.SEVERE, "AttributeCategoryMgrDB::ReferencePropertyWithRestrictingAttributeFetcher:load", ex);
        throw ex;
      }

      return result;
    }
  }

  /**
   * Hands the single id and a new fetcher to the FetchHandler; when and how the load runs is
   * decided by the handler.
   */
  public FetchResult<List<ReferencePropertyRestrictedByParentAttribute>> loadReferencePropertiesWithRestrictingAttribute(FetchHandler fh, AppContext ctx, String documentReferenceAttribute)
  {
    return fh.requestItem(ctx, documentReferenceAttribute, new ReferencePropertyWithRestrictingAttributeFetcher());
  }
}
