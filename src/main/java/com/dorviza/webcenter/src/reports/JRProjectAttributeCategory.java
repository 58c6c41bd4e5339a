/*
 * Gathers a project's attribute values for a report. The constructor runs the inherited
 * processReportParameters. getAttributeCategoryData then loads the attribute views for projectId,
 * indexes them by attribute object ID and splits their attributes into basic and
 * document-reference lists. It hands the lists and the map to the inherited fillAllData, which
 * writes into data.
 */
package com.dorviza.webcenter.src.reports;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.reports.bean.ReportBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.view.AttributeValueView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

public class JRProjectAttributeCategory extends JRAbstractAttributeCategory
{
	/**
	 * Looked up through LocalBeanFinder when the instance is created; field initializers run
	 * before the constructor body, so the bean is available to processReportParameters.
	 */
	ProjectTMBean projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);
	
	public JRProjectAttributeCategory(String userIdentity, ReportBean reportBean) throws SQLException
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
		
		// Must run first, because fillAllData only reads the lists and map that this call fills.
		extractDataFromAttributeCategory( userIdentity, basicAttrList, docRefAttrList, attrMap);
		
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
	    // When projectId has no value by checkForValue, the lists and map stay empty, and
	    // fillAllData is still called with them.
	    if (StringUtils.checkForValue(projectId))
	    {
	       Vector<AttributeValueView> attributeValueViewList =
	                projectTMBean.loadAttributeViewByCategory(userIdentity, projectId, null);
	       
	        if(null != attributeValueViewList)
	        {
	          for (int i = 0; i < attributeValueViewList.size(); i++)
	          {
	            AttributeValueView attValue = attributeValueViewList.get(i);

	            // If two views share an attribute ID, the later one replaces the earlier in the
	            // map, but the loop below still adds both attributes to a list.
	            attrMap.put(attValue.getAttribute().getObjectID(), attValue);
	          }
	          
	          // Make two lists of attributes, with and without Documents by reference,
	          for (int i = 0; i < attributeValueViewList.size(); i++)
	          {
	            AttributeValueView attributeValueView = attributeValueViewList.elementAt(i);
	            Attribute attribute = attributeValueView.getAttribute();

	            // Attributes whose unit type ID equals this constant go to docRefAttrList and all
	            // others go to basicAttrList, each list in load order.
	            if (attrMap.get(attribute.getObjectID()) != null
	                && attribute.getUnitTypeID().equals("00001_0000000022"))
	            {
	              docRefAttrList.add(attribute);
	            }
	            else
	            {
	              basicAttrList.add(attribute);
	            }
	          }
	        }
	    } 
	}
}
