package com.dorviza.webcenter.src.reports;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.reports.bean.ReportBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.CategoryTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.view.AttributeValueView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

/**
 * Gathers one document version's attribute values and splits its category's attributes into
 * reference and basic lists for fillAllData.
 */
public class JRDocumentAttributeCategory extends JRAbstractAttributeCategory
{
	DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
	
	public JRDocumentAttributeCategory(String userIdentity, ReportBean reportBean) throws SQLException
	{
		processReportParameters(userIdentity, reportBean);
	}

	@Override
	public void getAttributeCategoryData(String userIdentity, Map<String, List<Map<String, Object>>> data)
            throws JSONException
	{
        HashMap<String, AttributeValueView> attrMap = new HashMap<String, AttributeValueView>();
        List<Attribute> basicAttrList = new ArrayList<Attribute>();
        List<Attribute> docRefAttrList = new ArrayList<Attribute>();
        
        extractDataFromAttributeCategory(userIdentity, basicAttrList, docRefAttrList, attrMap);

		fillAllData(userIdentity, basicAttrList, docRefAttrList, attrMap, data);
		
	}
	
	/**
	 * Get the UnitType of the attribute
	 * Set doc/proj attributes in the Map.
	 * If docRef -> docRefAttrList
	 * Else docBasicAttrList
	 */
    private void extractDataFromAttributeCategory(String userIdentity, List<Attribute> basicAttrList,
      List<Attribute> docRefAttrList, HashMap<String, AttributeValueView> attrMap)
	{
      // Extract all data for the document attributes
      CategoryTMBean categoryTMBean = LocalBeanFinder.find(CategoryTMBean.class);
      // If no version is found, the map and both lists stay empty.
      DocVersion docVersion =
          documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);

      // Get the attribute Category ID
      if (null != docVersion)
      {
        String docCategoryID = docVersion.getAttributeCategoryID();
        String documentID = docVersion.getDocumentID();

        Vector<AttributeValueView> docAttributeValueList =
            documentMgrTMBean.loadAttributeViewByCategory(userIdentity, documentID, docVersionId, null);

        // Both values and a category ID are required; otherwise all outputs stay empty.
        if (((null != docAttributeValueList) && (!docAttributeValueList.isEmpty())) && (docCategoryID != null))
        {
          for (int i = 0; i < docAttributeValueList.size(); i++)
          {
            AttributeValueView attValue = docAttributeValueList.get(i);
            if (null != attValue)
            {
              // Values are keyed by attribute object ID, so a later value with the same ID
              // replaces the earlier one.
              attrMap.put(attValue.getAttribute().getObjectID(), attValue);
            }
          }

          // Get the list of attributes in the category
          Vector<Attribute> attributes = categoryTMBean.loadAttributeList(userIdentity, docCategoryID);

          // Make two lists of attributes, with and without Documents by reference,
          if (attributes != null)
          {
            for (int i = 0; i < attributes.size(); i++)
            {
              Attribute attribute = attributes.elementAt(i);

              // Only attributes that have a value and this unit type go to the reference list.
              // Reference-typed attributes without a value fall to the basic list. Comparing from
              // the literal keeps a null unit type ID from throwing.
              if (attrMap.get(attribute.getObjectID()) != null
                  && "00001_0000000022".equals(attribute.getUnitTypeID()))
              {
                // If the attribute is by Document Reference, it is added to the list to process it separately
                docRefAttrList.add(attribute);
              }
              else
              {
                // All Non-reference attributes are directly added to the list to display the values
                basicAttrList.add(attribute);
              }
            }
          }
        }
      }
	}
}
