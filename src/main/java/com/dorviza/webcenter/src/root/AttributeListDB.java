/*
 * Reads attribute definitions and derived attribute data from the database. The loadList overloads
 * all funnel into one query on the "Attributes" view that excludes deleted rows, can leave out one
 * unit type, applies caller criteria and orders by AttributeName; the Vector overloads copy that
 * result into the caller's vector. loadListModifiedSince builds its SQL by appending a bound
 * timestamp filter and an ORDER BY to the formatter's text. cleanup runs the inherited per-table
 * cleanup over four tables while a running flag stays set. convertUFsToAttributes turns user field
 * values into stored document version attribute values, and loadUsedAttributesForConfigs groups
 * cached attributes by cascading list config.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.doctypes.UserfieldValue;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public class AttributeListDB extends BaseMgr
{

    private static final Logger _logger = LogMgr.getLogger(AttributeListDB.class);

    /**
     * Passes includeDocRef as true, so no unit type is excluded.
     */
    public List<Attribute> loadList(AppContext ctx, @Nullable List<Criteria> filterList) throws SQLException, Exception
    {
      return this.loadList(ctx, filterList , true);
    }

    /**
     * Fills list with the attributes loadList(ctx, filterList) gives; true when there is any.
     */
    public boolean loadList(AppContext ctx, Vector<Attribute> list, @Nullable List<Criteria> filterList) throws SQLException, Exception
    {
      return loadList(ctx, list, filterList, true);
    }

    /**
     * Fills list with the attributes loadList(ctx, filterList, includeDocRef) gives; true when
     * there is any.
     */
    public boolean loadList(AppContext ctx, Vector<Attribute> list, @Nullable List<Criteria> filterList, boolean includeDocRef) throws SQLException, Exception
    {
      // The list is cleared before the query runs, so earlier contents are gone even when the
      // query returns nothing or throws.
      list.clear();
      list.addAll(loadList(ctx, filterList, includeDocRef));
      return !list.isEmpty();
    }

	//TypeList Attribute List DB méthode Not Deleted et ordonnées par AttributeName
	
  public List<Attribute> loadList(AppContext ctx, @Nullable List<Criteria> filterList, boolean includeDocRef) throws SQLException, Exception
  {
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

    formatter.clear();

    AttributeDB attributeDB = new AttributeDB();
    formatter.setView("Attributes");
    attributeDB.setupResultFields(formatter);
	
    formatter.addBooleanWhereField(false, "Deleted");

    // Only applied when includeDocRef is false; the shorter overloads always pass true and never
    // reach it.
    if (!includeDocRef) {
      //this Id is DOCUMENT_REFERENCE
      formatter.addIdWhereField("00001_0000000022", "Unit_Type_id", (short) 11);
    }

    // A null or empty filterList adds no criteria.
    if (filterList != null && filterList.size() > 0) {
      Filter filter = new Filter();
      filter.buildWhereClause(formatter, filterList);
    }

    formatter.addOrderByField("AttributeName", (short) 4);

    try (Statement s = ctx.getConnection().createStatement();
         ResultSet rs = s.executeQuery(formatter.getStatement())) {
      //create List
      List<Attribute> attributes = new ArrayList<>();
      while (rs.next()) {
        Attribute object = new Attribute();

        // Rows that loadData rejects are dropped; each kept attribute has successfulUpdate called
        // before it is returned.
        boolean retval = attributeDB.loadData(rs, object);
        if (retval) {
          object.successfulUpdate();
          attributes.add(object);
        }
      }
      return attributes;
    }
    catch (SQLException ex) {
      _logger.log(Level.SEVERE, "AttributeListDB::loadList", ex);
      throw ex;
    }
    catch (Exception ex) {
      _logger.log(Level.SEVERE, "AttributeListDB::loadList", ex);
      throw ex;
    }
  }

  //TypeList Attribute List Mgr DB méthode triées par AttributeName
  public Vector<Attribute> loadListModifiedSince(AppContext ctx, long modifiedSince) throws SQLException, Exception
  {
    String statementString = "";
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    boolean retval = false;

    Vector<Attribute> objectList = new Vector<>();

    try {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      formatter.setView("Attributes");
      AttributeDB attributeDB = new AttributeDB();
      attributeDB.setupResultFields(formatter);

      // WHERE and ORDER BY are appended to this text, so the statement relies on the formatter
      // adding neither clause, as only the view and result fields were set.
      statementString = formatter.getStatement();

      // With zero or less no placeholder is added and all attributes are read.
      if (modifiedSince > 0) {
        statementString += " WHERE last_modified >= ? ";
      }

      statementString += " ORDER BY UPPER(" + "AttributeName" + ")";

      pstmt = ctx.getConnection().prepareStatement(statementString);

      // Called whether or not a placeholder was added; handling of a non-positive modifiedSince is
      // left to this method.
      BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSince, "AttributeListDB");

      rs = pstmt.executeQuery();
      AttributeDB objectDB = new AttributeDB();
      Attribute object = null;

      while (rs.next()) {
        object = new Attribute();

        retval = objectDB.loadData(rs, object);
        if (retval) {
          object.successfulUpdate();
          objectList.addElement(object);
        }
      }

      retval = true;
    }
    catch (SQLException ex) {
      _logger.log(Level.SEVERE, "AttributeListDB::loadListModifiedSince", ex);
      throw ex;
    }
    catch (Exception ex) {
      _logger.log(Level.SEVERE, "AttributeListDB::loadListModifiedSince", ex);
      throw ex;
    }
    finally {
      // Close failures are ignored so they neither hide an exception from the query nor block
      // returning the list.
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
      }
      catch (SQLException ex) {
        // nothing
      }
    }

    return objectList;
  }

  /**
   * Mapping and value tables go before "Attributes"; running is checked before each later table,
   * so clearing it skips the tables not yet started.
   */
  public void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
  {
    cleanup(ctx, age, running, "Attribute_Category_Map", new AttributeCategoryDB());

    if (running.get()) {
      cleanup(ctx, age, running, "Doc_Attributes", new DocVerAttrValueDB());
    }

    if (running.get()) {
      cleanup(ctx, age, running, "Doc_Subversion_Attributes", new DocSubVersionAttrValueDB());
    }

    if (running.get()) {
      cleanup(ctx, age, running, "Attributes", new AttributeDB());
    }
  }

  /**
   * this method converts a vector of user field values to attributes
   *
   * @param ctx
   * @param locationId
   * @param docVer
   * @param userfieldValueList
   * @param attributeOption
   * @throws SQLException
   * @throws Exception
   */
  public void convertUFsToAttributes(AppContext ctx, String locationId, DocVersion docVer, Vector<UserfieldValue> userfieldValueList, short attributeOption) throws SQLException, Exception
  {
    String attributeId;
    String userfieldValue;
    Attribute attribute;
    DocVerAttrValue newDocAttribute = null;
    String docTypeId;
    Integer intVal;
    Double doubleVal;
    String rsetId;
    boolean isText;

    // A null or empty list returns before any mapping lookup or insert.
    if (userfieldValueList == null || userfieldValueList.size() == 0) {
      return;
    }

    docTypeId = docVer.getDocTypeID();

    UserfieldAttributeMapDB userfieldAttributeMapDB = new UserfieldAttributeMapDB();
    try {
      DocVerAttrValueDB docVerAttrValuDB = new DocVerAttrValueDB();

      for (int i = 0; i < userfieldValueList.size(); i++) {
        UserfieldValue value = userfieldValueList.elementAt(i);
        int userfieldId = value.getID();
        userfieldValue = value.getValue();

        // User fields with no mapped attribute for this document type and location, or whose
        // attribute getAttribute cannot return, are skipped.
        attributeId = userfieldAttributeMapDB.findAttributeId(ctx, userfieldId, docTypeId, locationId);
        if (attributeId == null || attributeId.length() <= 0) {
          continue;
        }

        attribute = AttributeDB.getAttribute(attributeId);
        if (attribute == null) {
          continue;
        }

        newDocAttribute = new DocVerAttrValue();
        newDocAttribute.setDocumentVersionID(docVer.getObjectID());
        newDocAttribute.setDocumentID(docVer.getDocumentID());
        newDocAttribute.setAttributeID(attributeId);

        // For this unit type the value is normalised to integer text: "12" stays "12", while
        // "12.7" fails Integer parsing, is read as a Double and truncated to "12". Text that
        // parses as neither leaves the method through the logged, rethrown exception.
        if (attribute.getUnitTypeID().equalsIgnoreCase("00001_0000000002")) {
          try {
            intVal = new Integer(userfieldValue);
            userfieldValue = intVal.toString();
          }
          catch (NumberFormatException ex) {
            doubleVal = new Double(userfieldValue);
            intVal = doubleVal.intValue();
            userfieldValue = intVal.toString();
          }
        }
        
        rsetId = attribute.getRestrictedSetID();
        // When the user field's unit is this id, the value keeps its own text; otherwise an
        // attribute with a restricted set stores matchRSetNumericValue's result in its place.
        isText = value.getUnitID().equalsIgnoreCase("00001_0000000001");
        if (rsetId != null && rsetId.length() > 0 && !isText) {
          userfieldValue = RestrictedSetDB.matchRSetNumericValue(ctx, rsetId, userfieldValue);
        }

        newDocAttribute.setStringValue(userfieldValue);

        boolean insertIt = true;
        // attributeOption decides overwrites: zero or less always inserts; 1 skips only when a
        // non-empty current value exists and the new value is empty; 2 skips whenever a non-empty
        // current value exists; other positive values insert. A missing or empty current value
        // inserts for every option.
        if (attributeOption > 0) {
          DocVerAttrValue curDocVersionAttrValue = docVerAttrValuDB.findDocAttributeValue(ctx, docVer.getDocumentID(), docVer.getObjectID(), attributeId, true);
          if (curDocVersionAttrValue != null) {
            // a current value exists
            String curValue = curDocVersionAttrValue.getValueAsString();
            if (curValue != null && curValue.isEmpty() == false) {
              // we have an existing value
              if (attributeOption == 1) {
                // don't overwrite a current value with an empty one
                if (userfieldValue == null || userfieldValue.isEmpty()) {
                  insertIt = false;
                }
              }
              else if (attributeOption == 2) {
                insertIt = false;
              }
            }
          }
        }

        if (insertIt) {
          docVerAttrValuDB.insert(ctx, newDocAttribute);
        }
      }
    }
    catch (SQLException ex) {
      _logger.log(Level.SEVERE, "AttributeListDB::convertUFsToAttributes", ex);
      throw ex;
    }
    catch (Exception ex) {
      _logger.log(Level.SEVERE, "AttributeListDB::convertUFsToAttributes", ex);
      throw ex;
    }   
  }

  /**
   * The query is skipped and an empty map returned when CollectionUtils.checkForValue rejects the
   * id set.
   */
  public Map<String, List<Attribute>> loadUsedAttributesForConfigs(AppContext ctx, Set<String> cascadingListconfigIDs) throws SQLException
  {
    Map<String, List<Attribute>> resultMap = new HashMap<>();

    if (!CollectionUtils.checkForValue(cascadingListconfigIDs)) {
      return resultMap;
    }

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();

    formatter.setView("List_Cascading_Columns");
    formatter.addResultField("Attribute_ID");
    formatter.addResultField("Cascading_ID");

    formatter.addIdSetWhereField(cascadingListconfigIDs, "Cascading_ID");
    formatter.addNotDeletedWhereField();

    String statementString = formatter.getStatement();

    try (Statement s = ctx.getConnection().createStatement();
         ResultSet rs = s.executeQuery(statementString)) {

      while (rs.next()) {
        String attributeId = JdbcUtility.getID(rs, "Attribute_ID");
        // Attributes come from AttributeDB.getAttribute; rows it returns null for are dropped, so
        // a config whose attributes all miss gets no key, and duplicate rows add the same
        // attribute twice.
        Attribute attr = AttributeDB.getAttribute(attributeId);
        if (attr != null) {
          resultMap.computeIfAbsent(JdbcUtility.getID(rs, "Cascading_ID"), k -> new ArrayList<>()).add(attr);
        }
      }
    }
    catch (SQLException e) {
      _logger.log(Level.SEVERE, "AttributeListDB::loadUsedAttributesForConfigs", e);
      throw e;
    }

    return resultMap;
  }

}
