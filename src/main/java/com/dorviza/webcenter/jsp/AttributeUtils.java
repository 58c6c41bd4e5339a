package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.cache.AttributeCache;
import com.dorviza.webcenter.cache.AttributeUnitCache;
import com.dorviza.webcenter.cache.CategoryObjectCache;
import com.dorviza.webcenter.cache.ConversionCache;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.jsp.docreference.AttributeValueHandler;
import com.dorviza.webcenter.jsp.docreference.AttributeValuesHandler;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.sdk.SDKException;
import com.dorviza.webcenter.security.HTMLSanitizer;
import com.dorviza.webcenter.src.documentreference.DocRefHierarchyDataHelper;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeMgrTM;
import com.dorviza.webcenter.src.root.AttributeTM;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryMgrTM;
import com.dorviza.webcenter.src.root.CategoryTM;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetMgrTM;
import com.dorviza.webcenter.src.root.RestrictedSetTM;
import com.dorviza.webcenter.src.root.WCProject;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.AttributeListXml;
import com.dorviza.webcenter.src.xml.AttributeValueViewXml;
import com.dorviza.webcenter.src.xml.AttributeXml;
import com.dorviza.webcenter.src.xml.CategoryListXml;
import com.dorviza.webcenter.src.xml.CategoryXml;
import com.dorviza.webcenter.src.xml.RestrictedSetListXml;
import com.dorviza.webcenter.src.xml.RestrictedSetXml;
import com.dorviza.webcenter.src.xml.WcTaskTypeViewXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers for JSP pages: they build attribute, restricted-set and category XML, handle the
 * attribute create and edit forms, convert and save attribute values, and export them as XML or
 * JDF.
 */
public class AttributeUtils
{
	private static final Logger _logger = LogMgr.getLogger(AttributeUtils.class);
	/** XML tag for document attributes list. */
	  private static final String XMLDOCATTRSTAG = "Document_Attributes";
	  /** XML tag for project category. */
	  private static final String XMLCATEGORYTAG = "category";
	  /** XML tag for project attributes list. */
	  private static final String XMLPROJATTRSTAG = "Project_Attributes";
	/**
	 * Write the XML for the restricted sets used by the given attributes.
	 * 
	 * @param response  HTTP Servlet response.
	 * @param session   HTTP Servlet session.
	 * @param xmlWriter 
	 * @param attributeValueViewList
	 * @throws IOException
	 */
	public static void generateRestrictedSetXml(HttpServletResponse response,
                                                HttpSession session,
                                                JSPDocXMLWriter xmlWriter,
                                                Vector<AttributeValueView> attributeValueViewList) throws IOException,InvalidParameterException
	{
		// IDs of the restricted sets used by the given views; views with a blank ID add nothing.
		Vector<String> restrictedSetIdList = new Vector<String>();
		// List of restricted ID
		if (attributeValueViewList != null)
		{
			for (int i = 0; i < attributeValueViewList.size(); i++)
			{
				AttributeValueView attributeValueView = attributeValueViewList.elementAt(i);
				String restrictedSetId = attributeValueView.getAttribute().getRestrictedSetID();
				if ((restrictedSetId != null) && (restrictedSetId.length() > 0))
				{
					VectorUtils.addIDToList(restrictedSetIdList, restrictedSetId);
				}
			}
		}
		Vector<RestrictedSet> restrictedSetList = null;
		// With no IDs the list stays null and nothing is written. With IDs whose sets are all
		// missing or deleted, an empty list element is still written.
		if (restrictedSetIdList.size() > 0)
		{
			RestrictedSetTM restrictedSetTM = DBTMUtils.findBean(response, session,
					RestrictedSetTM.class);
			if (restrictedSetTM == null)
			{
				return;
			}
			try
			{
				restrictedSetList = new Vector<RestrictedSet>();
				for (int i = 0; i < restrictedSetIdList.size(); i++)
				{
					RestrictedSet restrictedSet = restrictedSetTM.loadRestrictedSetWithValues(LoginMgr
							.getLoginMgr(session).getLoginID(), restrictedSetIdList.elementAt(i));
					// Missing and deleted sets are dropped silently.
					if ((restrictedSet != null) && (!restrictedSet.isDeleted()))
					{
						restrictedSetList.add(restrictedSet);
					}
				}
			}
			catch (WebCenterRemoteException remEx)
			{
				DBTMUtils.processRemoteException(response, session, remEx,
						"RestrictedSetTM.loadRestrictedSetWithValues");
				return;
			}
		}
		if (restrictedSetList != null)
		{
			try
			{
				RestrictedSetListXml restrictedSetListXml = new RestrictedSetListXml();
				restrictedSetListXml.getInXml(restrictedSetList, xmlWriter.getXmlWriterStream());
			}
			catch (XmlException xmlEx)
			{
				JSPUtils.processXMLException(response, session, xmlEx,
						"RestrictedSetListXml.getInXml");
				return;
			}
		}
	}
	  /**
	   * Get the layout information of the category object
	   * 
	   * @param response  HTTP Servlet response.
	   * @param session   HTTP Servlet session.
	   * @param xmlWriter response document sitemanager xml
	   * @param categoryId
	   * @throws IOException 
	   */
	  public static void writeCategoryXmlInfo(HttpServletResponse response, HttpSession session, JSPDocXMLWriter xmlWriter,
	    String categoryId)
	    throws IOException {
	    // A category ID not in ID format writes nothing and reports no error.
	    if (!IdGenerator.isIDFormat(categoryId)) {
	      return;
	    }
	    CategoryTM categoryTM = DBTMUtils.findBean(response, session, CategoryTM.class);
	    if (categoryTM == null) {
	      return;
	    }
	    try {
	      String loginID = LoginMgr.getLoginMgr(session).getLoginID();
	      // The modification time comes from the bean and the category from the cache, so the two
	      // come from separate reads.
	      Timestamp modTime = categoryTM.getModifiedTimeStamp(loginID, categoryId);
	      Category category = CategoryObjectCache.get(loginID, categoryId, categoryTM);
	      // The layout counts as empty when its XML is null or zero bytes long.
	      boolean layoutIsEmpty = category.getCategoryXML() == null || category.getCategoryXML().length == 0;
	      xmlWriter.writeXmlString(CategoryXml.writeLayoutInfo(XMLCATEGORYTAG, categoryId, category.getName(), modTime, layoutIsEmpty));
	    }
	    catch (ExecutionException e) {
	      JSPUtils.processGenericException(response, session, e, "CategoryObjectCache.get");
	      return;
	    }
	    catch (WebCenterRemoteException remEx) {
	      DBTMUtils.processRemoteException(response, session, remEx, "CategoryTM.findById");
	      return;
	    }
	  }
	 
	/**
	 * Write the XML for the list of attribute units.
	 * 
	 * @param response  HTTP Servlet response.
	 * @param session   HTTP Servlet session.
	 * @param xmlWriter
	 * @throws IOException
	 */
	public static void generateAttributeUnitsXml(HttpServletResponse response, HttpSession session, JSPDocXMLWriter xmlWriter)
	throws IOException,InvalidParameterException
	{
		String attributeUnitsXmlStr = AttributeUnitCache.getInstance().getXmlCache(response, session);
		// A null from the unit cache means nothing is written.
		if (attributeUnitsXmlStr == null)
		{
			return;
		}
		xmlWriter.writeXmlString(attributeUnitsXmlStr);
	}
	//
	//  =========================================================================
	//                     A T T R I B U T E M A N A G E M E N T
	// =========================================================================
	//    
	/**
	 * XML for attribute management pages
	 * 
	 * @param response
	 * @param request
	 * @param session
	 * @param xmlWriter
	 * @param out
	 * @param pageName
	 * @param header
	 * @throws IOException
	 * @throws Exception
	 */
	public static void generateAttributeMgmntPage(HttpServletResponse response,
	                                              HttpServletRequest request,
	                                              HttpSession session, 
	                                              JSPDocXMLWriter xmlWriter,
	                                              JspWriter out, 
	                                              String pageName,
	                                              String header,
	                                              String attType,
	                                              String attrFilterName,
	                                              boolean taskSpecificationPage) throws IOException, Exception
	{
		Vector<Attribute> attributeList = new Vector<Attribute>();
		
		// The last name filter is kept in the session under the key the caller passes, so each
		// management page keeps its own filter.
		String lastAttributeFilter = (String) session.getAttribute(attrFilterName);
		// attribute list
		AttributeMgrTM attributeListTM = DBTMUtils.findBean(response,
				session, AttributeMgrTM.class);

		if (attributeListTM == null)
		{
			return;
		}
		try
		{
			Vector<Criteria> filterList = new Vector<Criteria>();
			Criteria criteriaOne = new Criteria();
			// The first criterion always restricts the list by attType. A name criterion is added
			// only when the session holds a non-empty filter.
			criteriaOne.setCategory(7);			criteriaOne.setField(3);			criteriaOne.setFromValue(String.valueOf(attType));
			filterList.addElement(criteriaOne);
			if ((lastAttributeFilter != null) && (lastAttributeFilter.length() > 0))
			{
				Criteria criteriaName = new Criteria();
				criteriaName.setCategory(7);
				criteriaName.setField(2);
				criteriaName.setFromValue(lastAttributeFilter);
				filterList.addElement(criteriaName);
			}
			attributeList = attributeListTM.loadList(LoginMgr.getLoginMgr(session).getLoginID(), filterList);
		}
		catch (WebCenterRemoteException ejbEx)
		{
			DBTMUtils.processRemoteException(response, session, ejbEx, "AttributeMgrTM.loadList");
			return;
		}

		// limit maximum size of list
		String showAllValue = request.getParameter("showAll");
		boolean showAll = false;
		// Only a showAll of "1" lifts the size limit.
		if ((showAllValue != null) && (showAllValue.equalsIgnoreCase("1")))
		{
			showAll = true;
		}
		// limit maximum size of list
		
		int maxListCnt = ConfigurationMgr.getInstance().getFilteredListMaxCount();		int fullCnt = 0;		boolean clipped = false;
		
		if (attributeList != null)
		{
			// fullCnt keeps the unclipped size for writeFilterData. Example: 250 attributes with a
			// limit of 100 clip to 100, with fullCnt 250 and clipped true.
			fullCnt = attributeList.size();			if (fullCnt > maxListCnt && (!showAll))
			{
				VectorUtils.clipVector(attributeList, maxListCnt);				clipped = true;			}

		}
		// limit maximum size of list

		String attributeUnitsXmlStr = AttributeUnitCache.getInstance().getXmlCache(response, session);
		// Everything is loaded before writeXmlHeader, so each early return leaves no partial page
		// in xmlWriter.
		if (attributeUnitsXmlStr == null)
		{
			return;
		}

		xmlWriter.writeXmlHeader(header);
		
		// The help topic is set only for these two page names.
		if (pageName.equals("attributemgr"))
		{
			xmlWriter.setPageTopic("common/wc/concept/co_wc_ProjectandDocumentAttributes");
		}
		else if (pageName.equals("specificationsmgmnt"))
		{
			xmlWriter.setPageTopic("common/wc/task/ta_wc_CreatingandEditingSpecifications");
		}
		xmlWriter.writeXmlUser(response, session);
		
		xmlWriter.writeXmlMenu(pageName, session);
		String thisPageURL = pageName + ".jsp";
		xmlWriter.writeXmlString("<page_url>" + thisPageURL + "</page_url>");
		xmlWriter.writeXmlString(Xml.getFieldXml("taskspecification_page", taskSpecificationPage));		xmlWriter.writeXmlString(attributeUnitsXmlStr);

		try
		{
			// generate XML of foundlist
			if (attributeList != null)
			{
				AttributeListXml attributeListXml = new AttributeListXml();
				attributeListXml.getInXml(attributeList, xmlWriter.getXmlWriterStream());
			}

			xmlWriter.writeFilterData("attribute_filter", lastAttributeFilter, maxListCnt, fullCnt,
					clipped);		}
		catch (XmlException xmlEx)
		{
			JSPUtils.processXMLException(response, session, xmlEx, "AttributeListXml.getInXml");
			return;
		}

		xmlWriter.writeXmlKeywordSearchInfo(session, response);		xmlWriter.writeXmlNotification(session);

		xmlWriter.writeChangeCommentEnabled();		
		xmlWriter.writeXmlFooter();

		// transform to HTML
		xmlWriter.transformPage(pageName, out);
	}
	public static void generateRestrictedSetMgmntPage(HttpServletResponse response,
	                                                  HttpServletRequest request, 
	                                                  HttpSession session, 
	                                                  JSPDocXMLWriter xmlWriter, 
	                                                  JspWriter out, 
	                                                  String pageName, 
	                                                  String header, 
	                                                  String filterName) throws IOException, Exception
	{
		Vector<RestrictedSet> restricedSetList = null;
		
		String lastRestrictedSetFilter = (String) session.getAttribute(filterName);
		RestrictedSetMgrTM restrictedSetMgrTM = 
			DBTMUtils.findBean(response, session, RestrictedSetMgrTM.class);

		if (restrictedSetMgrTM == null)
		{
			return;
		}
		try
		{
			restricedSetList = new Vector<RestrictedSet>();

			// An empty filter loads every restricted set (null criteria).
			if ((lastRestrictedSetFilter != null) && (lastRestrictedSetFilter.length() != 0))
			{
				Criteria criteria = new Criteria();
				criteria.setCategory(8);				criteria.setField(2);				criteria.setFromValue(lastRestrictedSetFilter);
				Vector<Criteria> filterList = new Vector<Criteria>();
				filterList.addElement(criteria);

				restricedSetList = restrictedSetMgrTM.loadList(LoginMgr.getLoginMgr(session).getLoginID(),
						filterList);
			}
			else
			{
				restricedSetList = restrictedSetMgrTM.loadList(LoginMgr.getLoginMgr(session).getLoginID(), null);
			}
		}
		catch (WebCenterRemoteException ejbEx)
		{
			DBTMUtils.processRemoteException(response, session, ejbEx, "RestrictedSetMgrTM.loadList");
			return;
		}
		// limit maximum size of list
		String showAllValue = request.getParameter("showAll");
		boolean showAll = false;
		if ((showAllValue != null) && (showAllValue.equalsIgnoreCase("1")))
		{
			showAll = true;
		}
		// limit maximum size of list
		
		int maxListCnt = ConfigurationMgr.getInstance().getFilteredListMaxCount();		int fullCnt = 0;		boolean clipped = false;
		
		if (restricedSetList != null)
		{
			// Here clipped is computed first, and fullCnt is replaced by the value clipVector
			// returns.
			fullCnt = restricedSetList.size();			clipped = ((fullCnt > maxListCnt) && (!showAll));			if (clipped)
			{
				fullCnt = VectorUtils.clipVector(restricedSetList, maxListCnt);			}

		}
		// limit maximum size of list
		

		String attributeUnitsXmlStr = AttributeUnitCache.getInstance().getXmlCache(response, session);
		if (attributeUnitsXmlStr == null)
		{
			return;
		}

		xmlWriter.writeXmlHeader(header);
		xmlWriter.setPageTopic("common/wc/task/ta_wc_CreateaRestrictedSet");
		xmlWriter.writeXmlUser(response, session);
		
		xmlWriter.writeXmlMenu(pageName, session);
		xmlWriter.writeChangeCommentEnabled();
		xmlWriter.writeFilterData("restricted_set_filter", lastRestrictedSetFilter, maxListCnt,
				fullCnt, clipped);		if (restricedSetList != null)
		{
			try
			{
				RestrictedSetListXml restrictedSetListXml = new RestrictedSetListXml();
				restrictedSetListXml.getInXml(restricedSetList, xmlWriter.getXmlWriterStream());
			}
			catch (XmlException xmlEx)
			{
				JSPUtils.processXMLException(response, session, xmlEx,
						"RestrictedSetListXml.getInXml");
				return;
			}
		}
		xmlWriter.writeXmlString(attributeUnitsXmlStr);
		xmlWriter.writeXmlFooter();

		// transform to HTML
		xmlWriter.transformPage(pageName, out);
	}
	public static void generateRestrictedSetNewPage(HttpServletResponse response,
	                                                HttpServletRequest request, 
	                                                HttpSession session, 
	                                                JSPDocXMLWriter xmlWriter, 
	                                                JspWriter out, 
	                                                String pageName, 
	                                                String header, 
	                                                String editPageName) throws IOException, Exception
	{
		// attribute unit list
		Vector<AttributeUnit> allAttUnits = 
			AttributeUnitCache.getInstance().getDBObjectsCache(response, session);
		//	do not add Reference category
		Vector<AttributeUnit> attUnits = new Vector<AttributeUnit>();
		// The document reference unit is left out, so a new restricted set cannot use it.
		for (AttributeUnit unit : allAttUnits)
		{
			if (!unit.getObjectID().equals("00001_0000000022"))
			{
				attUnits.add(unit);		
			}
		}
		
		String attrUnitXML =
				AttributeUnitCache.getInstance().generateXML(response, session, attUnits);

		xmlWriter.writeXmlHeader(header);
		xmlWriter.writeXmlHelp(pageName);
		xmlWriter.writeXmlUser(response, session);
		xmlWriter.writeXmlUserUnits(LoginMgr.getLoginMgr(session).getUserUnits(session));
		xmlWriter.writeXmlMenu(pageName, session);
		xmlWriter.writeXmlString(attrUnitXML);
		RestrictedSet lastNewRestrictedSet = 
			(RestrictedSet) session.getAttribute("lastNewRestrictedSet");
		// The last created set is shown once, then removed from the session.
		if (lastNewRestrictedSet != null)
		{
			xmlWriter.writeLastNewItem(lastNewRestrictedSet.getName(),
					lastNewRestrictedSet.getObjectID(), "restrictedSetID", editPageName);
			session.removeAttribute("lastNewRestrictedSet");
		}

		xmlWriter.writeXmlFooter();

		// transform to HTML
		xmlWriter.transformPage(pageName, out);
	}
	public static void generateRestrictedSetEditPage(HttpServletResponse response,
	                                                 HttpServletRequest request, 
	                                                 HttpSession session, 
	                                                 JSPDocXMLWriter xmlWriter, 
	                                                 JspWriter out, 
	                                                 String pageName, 
	                                                 String header) throws IOException, Exception
	{
		// The ID comes from the request, else from the session. It is stored back so later
		// requests without the parameter reopen the same set. With neither, the user is sent to
		// the list page.
		String restrictedSetID = request.getParameter("restrictedSetID");
		if (restrictedSetID == null)
		{
			restrictedSetID = (String) session.getAttribute("editRestricedSetID");
		}
		if (restrictedSetID == null)
		{
			response.sendRedirect("restrictedsetmgr.jsp");
			return;
		}
		session.setAttribute("editRestricedSetID", restrictedSetID);
		RestrictedSetTM restrictedSetTM = DBTMUtils.findBean(response, session, 
				RestrictedSetTM.class);
		if (restrictedSetTM == null)
		{
			return;
		}
		String restrictedSetXmlStr = "";
		try
		{
			RestrictedSet restrictedSet = restrictedSetTM.loadRestrictedSetWithValues(LoginMgr
					.getLoginMgr(session).getLoginID(), restrictedSetID);
			if (restrictedSet == null)
			{
				DBUtils.processDBError(response, session, "DBERR_RESTRICTED_SET_NOT_FOUND",
						"Unable to find restricted set by ID", restrictedSetID);
				return;
			}
			RestrictedSetXml restrictedSetXml = new RestrictedSetXml();
			restrictedSetXmlStr = restrictedSetXml.getInXml(restrictedSet);
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(response, session, remEx,
					"RestrictedSetTM.loadRestrictedSetWithValues");
			return;
		}
		catch (XmlException xmlEx)
		{
			JSPUtils.processXMLException(response, session, xmlEx,
					"RestrictedSetXml.getInXml/FolderGroupPermissionViewListXml.getInXml");
			return;
		}

		String attributeUnitsXmlStr = AttributeUnitCache.getInstance().getXmlCache(response, session);
		if (attributeUnitsXmlStr == null)
		{
			return;
		}

		xmlWriter.writeXmlHeader(header);
		xmlWriter.writeXmlHelp(pageName);
		xmlWriter.writeXmlUser(response, session);
		xmlWriter.writeXmlUserUnits(LoginMgr.getLoginMgr(session).getUserUnits(session));
		xmlWriter.writeXmlMenu(pageName, session);
		xmlWriter.writeChangeCommentEnabled();
		xmlWriter.writeXmlNotification(session);
		xmlWriter.writeXmlString(restrictedSetXmlStr);
		xmlWriter.writeXmlString(attributeUnitsXmlStr);
		xmlWriter.writeXmlFooter();

		// transform to HTML
		xmlWriter.transformPage(pageName, out);
	}
	public static void generateAttributeNewPage(HttpServletResponse response,
	                                            HttpServletRequest request, 
	                                            HttpSession session, 
	                                            JSPDocXMLWriter xmlWriter, 
	                                            JspWriter out, 
	                                            String pageName, 
	                                            String header,
	                                            boolean taskSpecificationPage) throws IOException, Exception
	{
		//  Attribute units
		String attributeUnitsXmlStr = AttributeUnitCache.getInstance().getXmlCache(response, session);
		if (attributeUnitsXmlStr == null)
		{
			return;
		}
		//  Restricted sets
		RestrictedSetMgrTM restrictedSetMgrTM = 
			DBTMUtils.findBean(response, session, RestrictedSetMgrTM.class);
		if (restrictedSetMgrTM == null)
		{
			return;
		}
		Vector<RestrictedSet> restrictedSetList = null;
		
		try
		{
			restrictedSetList = restrictedSetMgrTM.loadList(LoginMgr.getLoginMgr(session).getLoginID(),
					null);
		}
		catch (WebCenterRemoteException ejbEx)
		{
			DBTMUtils.processRemoteException(response, session, ejbEx, "RestrictedSetMgrTM.loadList");
			return;
		}

		// List of categories
		CategoryMgrTM categroyListTM = DBTMUtils.findBean(response, session, 
				CategoryMgrTM.class);

		if (categroyListTM == null)
		{
			return;
		}
		Vector<Category> categoryList = null;
		
		try
		{
			categoryList = categroyListTM.loadList(LoginMgr.getLoginMgr(session).getLoginID(), null);
			
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(response, session, remEx, "CategoryMgrTM.load");
			return;
		}

		xmlWriter.writeXmlHeader(header);
		
		if (taskSpecificationPage == true)
		{
			xmlWriter.setPageTopic("common/wc/task/ta_wc_CreateaNewSpecification");
		}
		else
		{
			xmlWriter.setPageTopic("common/wc/task/ta_wc_CreateanAttribute");
		}
		xmlWriter.writeXmlUser(response, session);
		
		xmlWriter.writeXmlMenu(pageName, session);
		xmlWriter.writeXmlString(attributeUnitsXmlStr);

		// generate XML of foundlist
		if (restrictedSetList != null)
		{
			try
			{
				RestrictedSetListXml restrictedSetListXml = new RestrictedSetListXml();
				restrictedSetListXml.getInXml(restrictedSetList, xmlWriter.getXmlWriterStream());
			}
			catch (XmlException xmlEx)
			{
				JSPUtils.processXMLException(response, session, xmlEx,
						"RestrictedSetListXml.getInXml");
				return;
			}
		}
		if (categoryList != null)
		{
			CategoryListXml categoryListXml = new CategoryListXml();
			xmlWriter.writeXmlString(categoryListXml.getInXml(categoryList));
		}
		
		// The last created attribute is shown once; the session entry is then cleared.
		Attribute lastNewAttribute = 
			(Attribute) session.getAttribute("lastNewAttribute");
		if (lastNewAttribute != null)
		{
			xmlWriter.writeLastNewItem(lastNewAttribute.getName(), lastNewAttribute.getObjectID(),
					"attributeID", "attributemgredit.jsp");
			session.setAttribute("lastNewAttribute", null);
		}
		
		xmlWriter.writeXmlString(Xml.getFieldXml("taskspecification_page", taskSpecificationPage));		xmlWriter.writeXmlFooter();
		// transform to HTML
		xmlWriter.transformPage(pageName, out);
	}

	public static void generateAttributeMgmntEditPage(HttpServletResponse response,
	                                            HttpServletRequest request, 
	                                            HttpSession session, 
	                                            JSPDocXMLWriter xmlWriter, 
	                                            JspWriter out, 
	                                            String pageName, 
	                                            String header,
	                                            String mgmntPageName,
	                                            boolean taskSpecificationPage) throws IOException, Exception
	{
		// Same lookup order as for restricted sets; with no ID anywhere the user goes back to
		// mgmntPageName.
		String attributeID = request.getParameter("attributeID");
		if (attributeID == null)
		{
			attributeID = (String) session.getAttribute("editAttributeID");
		}
		if (attributeID == null)
		{
			response.sendRedirect(mgmntPageName);
			return;
		}
		session.setAttribute("editAttributeID", attributeID);
		AttributeTM attributeTM = DBTMUtils.findBean(response, session, 
				AttributeTM.class);
		if (attributeTM == null)
		{
			return;
		}
		String attributeXmlStr = "";
		try
		{
			Attribute attribute = attributeTM.findById(LoginMgr.getLoginMgr(session).getLoginID(), attributeID);
			if (attribute == null)
			{
				DBUtils.processDBError(response, session, "DBERR_ATTRIBUTE_NOT_FOUND",
						"Unable to find attribute by ID", attributeID);
				return;
			}

			// A deleted attribute gets the same not-found error as a missing one.
			if (attribute.isDeleted())
			{
				DBUtils.processDBError(response, session, "DBERR_ATTRIBUTE_NOT_FOUND",
						"Unable to find attribute by ID (deleted)", attributeID);
				return;
			}
			AttributeXml attributeXml = new AttributeXml();
			attributeXmlStr = attributeXml.getInXml(attribute, false, null);
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(response, session, remEx, "AttributeTM.findById");
			return;
		}
		catch (XmlException xmlEx)
		{
			JSPUtils.processXMLException(response, session, xmlEx, "AttributeXml.getInXml ");
			return;
		}

		String attributeUnitsXmlStr = AttributeUnitCache.getInstance().getXmlCache(response, session);
		if (attributeUnitsXmlStr == null)
		{
			return;
		}

		// List of restricted sets
		RestrictedSetMgrTM restrictedSetMgrTM = 
		DBTMUtils.findBean(response, session, RestrictedSetMgrTM.class);
		if (restrictedSetMgrTM == null)
		{
			return;
		}
		Vector<RestrictedSet> restricedSetList = null;
		
		try
		{
			restricedSetList = restrictedSetMgrTM.loadList(LoginMgr.getLoginMgr(session).getLoginID(), null);
		}
		catch (WebCenterRemoteException ejbEx)
		{
			DBTMUtils.processRemoteException(response, session, ejbEx, "RestrictedSetMgrTM.loadList");
			return;
		}
		// List of categories
		CategoryMgrTM categroyListTM = 
			DBTMUtils.findBean(response, session, CategoryMgrTM.class);
		if (categroyListTM == null)
		{
			return;
		}
		CategoryTM categroyTM = DBTMUtils.findBean(response, session, 
				CategoryTM.class);
		if (categroyTM == null)
		{
			return;
		}
		
		ProjectWcTaskMgrTM projectWcTaskMgrTM = DBTMUtils.findBean(response, session, 
				ProjectWcTaskMgrTM.class);
		if (projectWcTaskMgrTM == null)
		{
			return;
		}
		
		Vector<Category> categoryList = null;
		Vector<Category> categoriesHavingAttr = null;
		Vector<WcTaskType> taskTypesHavingAttr = null;
		try
		{
			categoryList = categroyListTM.loadList(LoginMgr.getLoginMgr(session).getLoginID(), null);
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(response, session, remEx, "CategoryMgrTM.load");
			return;
		}
		try
		{
			// The categories and task types that already use this attribute are written as
			// separate named lists.
			categoriesHavingAttr = categroyTM.findByAttributeId(LoginMgr.getLoginMgr(session).getLoginID(),
					attributeID);
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(response, session, remEx, "categroyTM.findByAttributeId");
			return;
		}
		try
		{
			taskTypesHavingAttr = projectWcTaskMgrTM.findBySpecificationId(LoginMgr.getLoginMgr(session).getLoginID(),
					attributeID);
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(response, session, remEx, "categroyTM.findByAttributeId");
			return;
		}
		xmlWriter.writeXmlHeader(header);
		xmlWriter.writeXmlHelp(pageName);
		xmlWriter.writeXmlUser(response, session);		xmlWriter.writeXmlMenu(pageName, session);
		xmlWriter.writeXmlNotification(session);
		xmlWriter.writeXmlString(attributeXmlStr);
		xmlWriter.writeXmlString(attributeUnitsXmlStr);
		// generate XML of foundlist
		if (restricedSetList != null)
		{
			try
			{
				RestrictedSetListXml restrictedSetListXml = new RestrictedSetListXml();
				restrictedSetListXml.getInXml(restricedSetList, xmlWriter.getXmlWriterStream());
			}
			catch (XmlException xmlEx)
			{
				JSPUtils.processXMLException(response, session, xmlEx,
						"RestrictedSetListXml.getInXml");
				return;
			}
		}
		if (categoryList != null)
		{
			CategoryListXml categoryListXml = new CategoryListXml();
			xmlWriter.writeXmlString(categoryListXml.getInXml(categoryList));
		}
		if (categoriesHavingAttr != null)
		{
			CategoryListXml categoryListXml = new CategoryListXml();
			xmlWriter.writeXmlString(categoryListXml.getInXml(categoriesHavingAttr, 
					"categories_having_attributes"));
		}
		if (taskTypesHavingAttr != null)
		{
			WcTaskTypeViewXml wcTaskTypeViewXml = new WcTaskTypeViewXml();
			xmlWriter.writeXmlString(wcTaskTypeViewXml.getInXml(taskTypesHavingAttr,
					"tasktypes_having_specifications"));
		}
		
		xmlWriter.writeXmlString("<taskspecification_page>" + 
					(taskSpecificationPage ? "1":"0") + "</taskspecification_page>");
		xmlWriter.writeChangeCommentEnabled();

		xmlWriter.writeXmlFooter();

		// transform to HTML
		xmlWriter.transformPage(pageName, out);
	}
	/**
	 * Processes user-initiated actions (via HTML Form) in "select new name" page for new attributes
	 * 
	 * @param response
	 * @param request
	 * @param session
	 * @throws IOException
	 */
	public static void doCreateNewAttributeAction(
		HttpServletResponse response,
		HttpServletRequest request,
		HttpSession session,
		String pageBackName,
		boolean isTaskSpec) throws IOException
	{
		// Rights are checked before any parameter is read, so a user without them changes nothing.
		if (!LoginMgr.getLoginMgr(session).isAdminForRight(FlexibleAdminRight.ATTRIBUTES))
		{
			if (isTaskSpec)
				JSPUtils.showError(response, "User does not have permissions to create a new specification.");
			else
				JSPUtils.showError(response, "User does not have permissions to create a new attribute.");
			return;
		}
 
		String attributeName = request.getParameter("attributeName");
		String attributeDesc = request.getParameter("attributeDesc");
		String attributeLangTag = request.getParameter("attributeLang");
		// unitType is "unitID" or "unitID,RTL". "X,RTL" gives unit X, right-to-left; "X" or
		// "X,LTR" gives left-to-right.
		String[] unitTypeOption = request.getParameter("unitType").split( "," );
		String attributeUnitID = unitTypeOption[0];
		boolean rightToLeft = unitTypeOption.length > 1 && "RTL".equals( unitTypeOption[1] );

		String valueType = request.getParameter("valueType"); //fixed||restricted||calculated
		final String restrictedID;
		final String defExpression;

		//Only one of "restrictedID" and "defExpression" can be valued,
		//depending on the value of valueType
		if (valueType.equalsIgnoreCase("RESTRICTED")) {
			restrictedID = request.getParameter("selectedRSetID");
			defExpression = null;
		}
		else if (valueType.equalsIgnoreCase("CALCULATED")) {
			defExpression = request.getParameter("defexpression");
			restrictedID = null;
		}
		else {
			defExpression = null;
			restrictedID = null;
		}

		String isSpecificationString = request.getParameter("isspecification");

		AttributeTM attributeTM;

		Attribute newAttribute = new Attribute();
		newAttribute.setName(attributeName);
		newAttribute.setDescription(attributeDesc);
		newAttribute.setLanguageTag(attributeLangTag);
		newAttribute.setUnitTypeID(attributeUnitID);
		newAttribute.setRightToLeft( rightToLeft );

		// Task specifications always get type 16. Otherwise type 28 is set only when the checkbox
		// sends "on"; else the Attribute default stays.
		if (isTaskSpec) {
			newAttribute.setType(16);
		} else {
			if (isSpecificationString != null) {
				if (isSpecificationString.equalsIgnoreCase("on")) {
					newAttribute.setType(28);
				}
			}
		}

		
		// For the document reference unit a mode is required and parsed as a short, so a
		// non-numeric mode throws NumberFormatException. The reference category is kept only when
		// ID-shaped. Restricted set and default expression are ignored.
		if (attributeUnitID.equalsIgnoreCase("00001_0000000022")){
			String docRefModeString = request.getParameter("docReferenceMode");
			String refCategoryID = request.getParameter("refCategoryID");
			if (docRefModeString != null){
				newAttribute.setDocReferenceMode(Short.parseShort(docRefModeString));
			}else {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid document reference mode.");
			}
			
			if (IdGenerator.isIDFormat(refCategoryID))
			{
				newAttribute.setReferenceCategoryID(refCategoryID);
			}
			else 
			{
				newAttribute.setReferenceCategoryID(null);
			}
			
		}else{
			if ((restrictedID != null) && (restrictedID.length() > 0))
			{
				newAttribute.setRestrictedSetID(restrictedID);
			}
			if ((defExpression != null) && (defExpression.length() > 0))
			{
				newAttribute.setDefaultExpression(defExpression);
			}
		}

		attributeTM = DBTMUtils.findBean(response, session, AttributeTM.class);
		if (attributeTM == null)
		{
			return;
		}
		try
		{
			newAttribute = attributeTM.save(LoginMgr.getLoginMgr(session).getLoginID(), newAttribute,new HistoryVersionComment(),null);
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(response, session, remEx, "AttributeTM.save");
			return;
		}
		// The cache is cleared after a successful save so pages built from AttributeCache see the
		// new attribute.
		AttributeCache.clearCache();
		// Read back once by the new-attribute page, which then clears it.
		session.setAttribute("lastNewAttribute", newAttribute);
			
		if (isTaskSpec)
			session.setAttribute("NotificationTag", "CREATESPECSUCCESS");
		else
			session.setAttribute("NotificationTag", "CREATEATTRSUCCESS");

		response.sendRedirect(pageBackName);
	}


	/**
	 * Processes user-initiated actions (via HTML Form) in attribute edit page.
	 * 
	 * @param response  HTTP Servlet response.
	 * @param request   HTTP Servlet request.
	 * @param session   HTTP Servlet session.
	 * @throws IOException
	 * @throws Exception
	 */
	public static void doSaveEditAttributeAction(HttpServletResponse response,
	                                             HttpServletRequest request, 
	                                             HttpSession session,
	                                             String pageBackName) throws IOException, Exception
	{
		String attributeID = request.getParameter("attributeID");
		if (attributeID == null)
		{
			response.sendRedirect(pageBackName);
			return;
		}
		String attributeName = request.getParameter("attributeName");
		String attributeDesc = request.getParameter("attributeDesc");
		String attributeLangTag = request.getParameter("attributeLang");
		String valueType = request.getParameter("valueType"); //fixed||restricted||calculated
		final String restrictedID;
		final String defExpression;

		//Only one of "restrictedID" and "defExpression" can be valued,
		//depending on the value of valueType
		if (valueType.equalsIgnoreCase("RESTRICTED")) {
			restrictedID = request.getParameter("selectedRSetID");
			defExpression = null;
		}
		else if (valueType.equalsIgnoreCase("CALCULATED")) {
			defExpression = request.getParameter("defexpression");
			restrictedID = null;
		}
		else {
			defExpression = null;
			restrictedID = null;
		}

		String isSpecificationString = request.getParameter("isspecification");
		boolean isSpecification = false;

		if (isSpecificationString != null) {
			if (isSpecificationString.equalsIgnoreCase("on")) {
				isSpecification = true;
			}
		}

		try
		{
			AttributeTM attributeTM = DBTMUtils.findBean(response, session, 
					AttributeTM.class);
			// A missing bean is raised as WebCenterRemoteException so it takes the same error path
			// as a failed save.
			if (attributeTM == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to find attributeTM");
			}
			// A place holder carries the changed fields; the attribute type is updated according to makeTaskSpec
			Attribute attributePlaceHolder = new Attribute();

			attributePlaceHolder.setObjectID(attributeID);
			attributePlaceHolder.setName(attributeName);
			attributePlaceHolder.setDescription(attributeDesc);
			attributePlaceHolder.setLanguageTag(attributeLangTag);

			String docRefModeString = request.getParameter("docReferenceMode");
			String refCategoryID = request.getParameter("refCategoryID");

			// The mode is set only when the parameter has a value; otherwise the placeholder
			// leaves it unset.
			if (StringUtils.checkForValue(docRefModeString))
			{
				attributePlaceHolder.setDocReferenceMode(Short.parseShort(docRefModeString));
			}
			if (IdGenerator.isIDFormat(refCategoryID))
			{
				attributePlaceHolder.setReferenceCategoryID(refCategoryID);
			}
			else 
			{
				//When getting empty String from client, we apply null to remove referenceCategory
				attributePlaceHolder.setReferenceCategoryID(null);
			}

			// When no valid ID arrives, an empty string is sent for the restricted set. The same
			// goes for a blank default expression, while the reference category above uses null.
			if (IdGenerator.isIDFormat(restrictedID))
			{
				attributePlaceHolder.setRestrictedSetID(restrictedID);
			}
			else
			{
				attributePlaceHolder.setRestrictedSetID("");
			}
			if (StringUtils.checkForValue(defExpression))
			{
				attributePlaceHolder.setDefaultExpression(defExpression);
			}
			else
			{
				attributePlaceHolder.setDefaultExpression("");
			}

			Boolean makeTaskSpec = null;
			// On the specifications edit page null is passed; on other pages the checkbox state is
			// passed as a Boolean.
			if (pageBackName.equalsIgnoreCase("specificationsmgmntedit.jsp"))
			{
				makeTaskSpec = null;
			}
			else
			{
				makeTaskSpec = isSpecification;
			}

			attributePlaceHolder = attributeTM.save(LoginMgr.getLoginMgr(session).getLoginID(), attributePlaceHolder,new HistoryVersionComment(request.getParameter("versioncomment")),makeTaskSpec);
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(response, session, remEx,
					"AttributeTM.findById/save");
			return;
		}
		// Cleared only after a successful save; a failed save returns before this.
		AttributeCache.clearCache();
		session.setAttribute("NotificationTag", "SETTINGSCHANGESUCCESS");
		response.sendRedirect(pageBackName);
	}
	// -------------------------------------------------------------------------
	//  U T I L I T Y M E T H O D S
	// -------------------------------------------------------------------------
	/**
	 * Get a new attribute value.
	 * The value is converted to the application units (the values are stored in the application units).
	 * Numbers are converted to US format (eg. '2.5', not '2,5').
	 * 
	 * @param request
	 * @param session
	 * @param prefix
	 * @param attrID
	 * @param attributeUnit
	 * @param attrValue
	 * @return The converted new attribute value.
	 * @throws IOException
	 */
	public static String getNewAttributeValue(HttpServletRequest request, HttpSession session,
	                                          UploadMgr uploadMgr, String prefix, String attrID, 
	                                          AttributeUnit attributeUnit,
	                                          String attrValue, boolean isRestrictedSet,
											  boolean convertUnits) throws IOException
	{

		// Document reference, rich text and date units skip all conversion and come back exactly
		// as given.
		String unitId = attributeUnit.getObjectID();
		// document reference, rich text and date values are returned unchanged
		if (unitId.compareToIgnoreCase("00001_0000000022")==0)
		{
			return attrValue;
		}

		if (unitId.compareToIgnoreCase("00001_0000000021")==0)
		{
			return attrValue;
		}
		if (unitId.compareToIgnoreCase("00001_0000000020")==0)
		{
			return attrValue;
		}
		// Only units with a decimal point get commas turned into points: "2,5" becomes "2.5".
		// Other units keep commas as typed.
		String newValue = attributeUnit.supportDecimalPoint() ? attrValue.replace(',','.') : attrValue;
		//-- convert to application units
		if (convertUnits) {
			// Converted from the user's unit setting into system units, and only when the caller
			// asks for it.
			newValue = JSPUtils.convertAttrToSysUnits(newValue, attributeUnit, 
					LoginMgr.getLoginMgr(session).getUserUnits(session));
		}
		return newValue;
	}
	/**
	 * Get all new project attribute values from the request.
	 *
	 * @param response  HTTP Servlet response.
	 * @param request   HTTP Servlet request.
	 * @param session   HTTP Servlet session.
	 * @param prefix    Prefix for attribute names in the request.
	 * @return List of new attributes for a project.
	 * @throws IOException 
	 */
	public static AttrValuesContainer getNewAttributeValuesByName(HttpServletResponse response, HttpServletRequest request, HttpSession session, UploadMgr uploadMgr, Vector<ProjectAttribute> attrList, String prefix, ServletContext application) throws IOException
	{
		AttrValuesContainer newAttributes = null;
		AttributeValuesHandler attrValuesHandler = 
			new AttributeValuesHandler(response, request, session, uploadMgr, application);
		// If parsing fails the container is empty but still carries the timezone offset; the
		// method never returns null.
		if (attrValuesHandler.parseStringParameters(attrList, prefix))
		{
			newAttributes = attrValuesHandler.getAllNewAttributesValuesByName();
		}
		if (newAttributes == null) newAttributes = new AttrValuesContainer();		
		int timezoneOffsetMillis = LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis();
		newAttributes.setTimezoneOffset(timezoneOffsetMillis);
		return newAttributes;
	}

	/**
	 * Get all new document attribute values from the request by ID (like "Attribute:00001_sADF").
	 *
	 * @param response  HTTP Servlet response.
	 * @param request   HTTP Servlet request.
	 * @param session   HTTP Servlet session.
	 * @return List of new attributes for a project.
	 * @throws IOException 
	 */
	public static AttrValuesContainer getAllNewAttributeValuesById(HttpServletResponse response, HttpServletRequest request, HttpSession session, UploadMgr uploadMgr, String prefix, ServletContext application, String projectID) throws IOException
	{
		return getAllNewAttributeValuesById(response, request, session, uploadMgr, prefix, application, projectID, null);
	}
	/**
	 * Get all new document attribute values from the request by ID (like "Attribute:00001_sADF").
	 *
	 * @param response  HTTP Servlet response.
	 * @param request   HTTP Servlet request.
	 * @param session   HTTP Servlet session.
	 * @param template  DocVersion object.
	 * @param prefix    Prefix string for attributes
	 * 
	 * @return List of new attributes for a project.
	 * @throws IOException 
	 */
	public static AttrValuesContainer getAllNewAttributeValuesById(HttpServletResponse response, HttpServletRequest request, HttpSession session, UploadMgr uploadMgr, String prefix, ServletContext application, String projectID, DocVersion template) throws IOException
	{
		AttrValuesContainer newAttributes = null;
		AttributeValuesHandler attrValuesHandler = 
			uploadMgr.getDocAttrValuesHandler(response, request, session, application, prefix, projectID);
		// With no handler, or no values parsed, an empty container is used, so the method never
		// returns null.
		if (attrValuesHandler != null)
		{
			newAttributes = attrValuesHandler.getAllNewAttributesValuesById();
		}
		if (newAttributes == null) newAttributes = new AttrValuesContainer();		
		// The timezone offset is set before template values are added. Template values are set
		// after the request's, under their attribute IDs.
		int timezoneOffsetMillis = LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis();
		newAttributes.setTimezoneOffset(timezoneOffsetMillis);
		// template properties are added to the attributes list
		loadTemplateAttributes(response, session, projectID, template, newAttributes);

		return newAttributes;
	}
	/**
	 * Load the attributes linked to a template. 
	 * These are added to the given attributes.
	 * 
	 * @param response
	 * @param session
	 * @param projectID
	 * @param template
	 * @param attributes
	 * @throws IOException 
	 */
	public static void loadTemplateAttributes(HttpServletResponse response, 
												HttpSession session, 
												String projectID, 
												DocVersion template, 
												AttrValuesContainer attributes) throws IOException
	{

		// A null template adds nothing and looks up no bean.
		if (template!=null){
			DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
			Vector<DocVerAttrValue> templateAttributes = documentMgrTM.loadDocumentTemplateAttributeValues(
					LoginMgr.getLoginMgr(session).getLoginID(),
					projectID, template.getDocumentID(), template.getObjectID());
			
			if (templateAttributes != null)
			{
				for (DocVerAttrValue docattr : templateAttributes)
				{
					String attId = docattr.getAttributeID();
					attributes.setAttrValue(attId, docattr);
				}
			}
		}
	}
	/**
	 * Merge two attributelist 
	 *  
	 * 
	 * @param loginID
	 * @param projectTM
	 * @param projectID
	 * @param sourceAttributeProjectID
	 * @return Vector<ProjectAttribute>
	 */
	public static Vector<ProjectAttribute> mergeAttributeValues(String loginID, ProjectTM projectTM,
		String projectID, String sourceAttributeProjectID)
	{

		Vector<ProjectAttribute> projectAttributeList = new Vector<ProjectAttribute>();
		Project project = projectTM.findById(loginID, projectID);

		// copy known attribute values from source project
		Vector<ProjectAttribute> sourceProjectAttributeList = projectTM.loadAttributeByCategory(
			loginID, sourceAttributeProjectID, project.getCategoryID());
		HashSet<String> existingAttrs = new HashSet<String>();
		if (!VectorUtils.isEmptyOrNull(sourceProjectAttributeList))
		{
			for (ProjectAttribute projAttr : sourceProjectAttributeList)
			{
				if (!projAttr.isEmptyValue(true))
				{
					projectAttributeList.add(projAttr);
					existingAttrs.add(projAttr.getAttributeID());
				}
			}
		}
		// copy (still) unknown attributes from target project (this is required because target project might have been started with a different category, hence we need to copy the category attributes too)
		Vector<ProjectAttribute> attributeList = projectTM.loadAttributeByCategory(loginID, projectID,
			null);
		// Target attributes of any category fill in every ID the source did not supply, including
		// empty target values. Example: source A="1", B empty; target A, B, C. The result is A
		// from the source and B and C from the target.
		if (!VectorUtils.isEmptyOrNull(attributeList))
		{
			for (ProjectAttribute projectAttr : attributeList)
			{
				if (!existingAttrs.contains(projectAttr.getAttributeID()))
				{
					projectAttributeList.add(projectAttr);
				}
			}
		}
		return projectAttributeList;
	}
	/**
	 * Get attribute values from the DB for the specified project.
	 * Attribute name (or ID) is used as the property name.
	 * 
	 * @param response			 HTTP Servlet response.
	 * @param request			 HTTP Servlet request.
	 * @param session			HTTP Servlet session.
	 * @param projectAttributeList
	 * @return					  Properties containing attribute name/value pairs for project attributes.
	 * @throws InvalidParameterException 
	 * @throws IOException 
	 * @throws InvalidFilterParameter 
	 * @throws WebCenterRemoteException 
	 */
	public static Properties getDataBaseProjectAttributeValues(HttpServletResponse response, HttpServletRequest request, HttpSession session, 
	                                                           Vector<ProjectAttribute> projectAttributeList,
															   boolean byname) throws IOException, InvalidParameterException, WebCenterRemoteException, InvalidFilterParameter
	{
		return getDataBaseProjectAttributeValues(response, request, session, projectAttributeList, byname, null);

	}
	public static Properties getDataBaseProjectAttributeValues(HttpServletResponse response, HttpServletRequest request, HttpSession session, 
	                                                           Vector<ProjectAttribute> projectAttributeList,
															   boolean byname,
															   Boolean forceImperialUnits) throws IOException, InvalidParameterException, WebCenterRemoteException, InvalidFilterParameter
	{
		// Null or empty input gives an empty Properties, with no cache or session lookups.
		if (VectorUtils.isEmptyOrNull(projectAttributeList))
		{
			return new Properties();
		}

		// Fetch the server timezone, the required attribute units, and attribute list.
		int timezoneOffset = LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis();
		String userUnits   = LoginMgr.getLoginMgr(session).getUserUnits(session);
		// A null forceImperialUnits keeps the user's setting. TRUE forces "imperial" and FALSE
		// forces "metric".
		if (forceImperialUnits != null && forceImperialUnits  == true)
			userUnits = "imperial";
		else if (forceImperialUnits != null && forceImperialUnits == false)
			userUnits = "metric";
		
		Properties newAttributes = new Properties();

		Hashtable<String, Attribute> attributeMap = 
            AttributeCache.getAttributesMap(response, session, 4);
		AttributeUnitCache attributeUnitCache = AttributeUnitCache.getInstance();
		ConversionCache conversionCache = ConversionCache.getInstance();

		AttributeUtil attributeUtil = new AttributeUtil(conversionCache.getHashMap(
					response, session));
		// get all category attributes
		for (ProjectAttribute projAttribute : projectAttributeList)
		{
			// Each project attribute's ID is expected to be in this cached map; the definition is
			// used without a check.
			Attribute attribute = attributeMap.get(projAttribute.getAttributeID());
			String attName = attribute.getName();
			AttributeUnit attributeUnit;
			attributeUnit = attributeUnitCache.findAttributeUnit(
					response, session, attribute.getUnitTypeID());
			// Document reference attributes never appear in the result.
			if ("00001_0000000022".equals(attribute.getUnitTypeID())){
				continue;
			}
			String newValue = attributeUtil.convertAttributeValueToUserSettings(
					projAttribute.getValueAsString(false), 
					userUnits, 
					timezoneOffset, 
					attributeUnit);
			// get project attributes
			if ((newValue != null) && (attribute.getUnitTypeID() != null))
			{
				// By name, the key is prefixed and lowercased. "Width" becomes "attribute:width"
				// and a date "Due" becomes "attributedate:due". Names differing only in case share
				// a key, and the later entry wins. By ID, the object ID is used unchanged.
				if(byname)
				{
					//date attributes are named AttributeDate:<name>, others Attribute:<name>
					if ("00001_0000000020".equals(attribute.getUnitTypeID()))
					{
						attName = "AttributeDate" + ":" + attName;	
						newAttributes.put(attName.toLowerCase(), newValue);
						
					}
					else
					{
						attName = "Attribute" + ":" + attName;
						newAttributes.put(attName.toLowerCase(), newValue);
					
					}
					
				}
				else
				{
					newAttributes.put(attribute.getObjectID(), newValue);
				}
			}
		}
		return newAttributes;
	}
	
	
	// -------------------------------------------------------------------------
	//  E X P O R T A T T R I B U T E S M E T H O D S
	// -------------------------------------------------------------------------
	//    
	/**
	 * XML format for displaying two different mappings in Access (e.g. database views).
	 * Exports all existing attributes (document and project) to an XML file.
	 * 
	 * <dataroot xmlns:xsi="http://www.w3.org/2000/10/XMLSchema-instance"
	 *           xsi:noNamespaceSchemaLocation="WebCenter_Attributes.xsd"
	 *           xmlns:od="urn:schemas-microsoft-com:officedata">
	 *    <Document_Attributes>
	 *       <Name>
	 *       <Value>
	 *    </Document_Attributes>
	 *    <Project_Attributes>
	 *       <Name>
	 *       <Value>
	 *    </Project_Attributes>
	 * </dataroot>
	 * 
	 * @param projAttrValueViewList      A Vector of regular project attribute views.
	 * @param docAttrValueViewList       A Vector of document attribute views.
	 * @return XML string for XML file for attribute mappings.
	 * @throws InvalidParameterException
	 * @throws XmlException
	 * @throws IOException
	 */
	public static String exportAttrsToXML(Vector<AttributeValueView> projAttrValueViewList, 
	                                      Vector<AttributeValueView> docAttrValueViewList)
	                                      throws InvalidParameterException, XmlException, IOException
	{
		StringBuffer xmlBuf = new StringBuffer();
		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<dataroot " +
		                "xmlns:od=\"urn:schemas-microsoft-com:officedata\" " +
		                 "xmlns:xsi=\"http://www.w3.org/2000/10/XMLSchema-instance\" " +
		                 "xsi:noNamespaceSchemaLocation=\"WebCenter_Attributes.xsd\">";
		xmlBuf.append(header + "\r\n");

		// The two buffers are reused for every entry; fillAttributeNameAndValue empties them each
		// time.
		StringBuffer attrName = new StringBuffer();
		StringBuffer attrValue = new StringBuffer();

		// Write doc attr list
		xmlBuf.append(Xml.getStartOfElement(XMLDOCATTRSTAG) +
		              Xml.getAttributeXml(XMLCATEGORYTAG, "category01") +
		              ">" + "\r\n");
		// Both sections, with the document section's category attribute, are written even when a
		// list is null, so the file always has both elements.
		if (docAttrValueViewList != null)
		{
			for (int i = 0; i < docAttrValueViewList.size(); i++)
			{
				fillAttributeNameAndValue(docAttrValueViewList.elementAt(i), attrName, attrValue);
				// The encoded attribute name is passed as the field name and the encoded value as
				// its content.
				xmlBuf.append(Xml.getFieldXml(attrName.toString(), attrValue.toString()));
			}
		}
		xmlBuf.append(Xml.getEndTag(XMLDOCATTRSTAG) + "\r\n");

		// Write proj attr list
		xmlBuf.append(Xml.getBeginTag(XMLPROJATTRSTAG) + "\r\n");
		if (projAttrValueViewList != null)
		{
			for (int i = 0; i < projAttrValueViewList.size(); i++)
			{
				fillAttributeNameAndValue(projAttrValueViewList.elementAt(i), attrName, attrValue);
				xmlBuf.append(Xml.getFieldXml(attrName.toString(), attrValue.toString()));
			}
		}
		xmlBuf.append(Xml.getEndTag(XMLPROJATTRSTAG) + "\r\n");
		xmlBuf.append("</dataroot>");
		return xmlBuf.toString();
	}
	/**
	 * Export all project attributes to JDF format.
	 * <p><pre>
	 * <?xml version="1.0" encoding="UTF-8" ?> 
	 * <JDF DescriptiveName="The project name" ID="The project ID" JobID="WCR_Project_ProjID" JobPartID="WCR_Project_part_ProjID" 
	 *      Status="Waiting" Type="Product" Version="1.2" ...> 
	 *        <!-- textual description of the job --> 
	 *        <Comment Name="JobDescription">The project name</Comment> 
	 *        <Comment Name="Description">The project description</Comment> 
	 *        <!-- Due date --> 
	 *        <NodeInfo LastEnd="date"/>
	 *        <!-- Customer info --> 
	 *        <CustomerInfo CustomerID="The customer company name"> 
	 *          <Contact ContactTypes="Customer"> 
	 *             <Company OrganizationName="The customer company location name"/> 
	 *          </Contact> 
	 *        </CustomerInfo> 
	 *        <!-- Job attributes --> 
	 *        <ResourcePool> 
	 *          <Component Class="Quantity" ComponentType="FinalProduct" ID="FinalProductID" Status="Unavailable"/> 
	 *          <eg:SmartNames Class="Parameter" ID="SMNameID" Status="Available"> 
	 *            <eg:SmartName Name="The attribute name" Value="The attribute value"/> 
	 *          </eg:SmartNames> 
	 *        </ResourcePool> 
	 *        <ResourceLinkPool> 
	 *          <eg:SmartNamesLink Usage="Input" rRef ="SMNameID"/> 
	 *          <ComponentLink Usage="Output" rRef="FinalProductID"/> 
	 *        </ResourceLinkPool> 
	 *    </JDF>
	 * </pre><p>
	 * 
	 * @param response			HTTP Servlet response.
	 * @param request			HTTP Servlet request.
	 * @param session			HTTP Servlet session.
	 * @param attrValueViewList  All attributes (document and regular project) in a Vector.
	 * @param curProject         Current project to export.
	 *
	 * @return XML string in JDF format for the current project's data.
	 * @throws InvalidParameterException
	 * @throws XmlException
	 * @throws IOException
	 */
	public static String exportAttrsToJDF(HttpServletResponse response, HttpServletRequest request, 
	                                      HttpSession session,
	                                      Vector<AttributeValueView> attrValueViewList, 
	                                      WCProject curProject)
	                                      throws InvalidParameterException, XmlException, IOException
	{
		// Locate the customer company and location information to write in the XML output.
		if ((curProject.getCustomerID().length() > 0) && (curProject.getCustomer() == null))
		{
			// The customer is fetched only when an ID is set and none is loaded yet. It is stored
			// on curProject, so later exports of the same object reuse it. A failed lookup throws.
			Company customer = DBUtils.getCompany(response, session, curProject.getCustomerID());
			if (customer == null)
			{
				throw new InvalidParameterException("Error: Can't obtain customer information.");
			}
			curProject.setCustomer(customer);
		}
		if ((curProject.getLocationID().length() > 0) && (curProject.getCustomerLocation() == null))
		{
			// Same rule as the customer, for the customer location.
			Location location = DBUtils.getLocation(response, session, curProject.getLocationID());
			if (location == null)
			{
				throw new InvalidParameterException("Error: Can't obtain customer company information.");
			}
			curProject.setCustomerLocation(location);
		}
		// Set all JDF output data
		String descriptiveName = curProject.getName();
		String id = curProject.getObjectID(); // Project ID
		// Job IDs derive from the project ID: "P1" gives JobID "WCR_Project_P1" and JobPartID
		// "WCR_Project_part_P1".
		String jobID = "WCR_Project_" + curProject.getObjectID();
		String jobPartID = "WCR_Project_part_" + curProject.getObjectID();
		String status = "Waiting";
		String jobDescription = curProject.getName();
		String description = curProject.getDescription();
		Timestamp timestamp = curProject.getNormalizedDueDate();
		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff". No due date gives an empty
		// LastEnd.
		String dueDate = (timestamp == null) ? "" : timestamp.toString();
		String customerName = (curProject.getCustomer() == null) ? "" : 
		                      curProject.getCustomer().getName();
		String customerLocation =(curProject.getCustomerLocation() == null) ? "" : 
		                          curProject.getCustomerLocation().getName();
		// XML tag definitions
		String XMLheader = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		String contentDef = "Type=\"Product\" Version=\"1.2\" xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" " +
		                    "xmlns:eg=\"http://www.esko-graphics.com/EGschema1_0\" " +
		                     "xmlns:egBarc=\"http://ns.esko-graphics.com/barcode/1.0\"";
		String componentDef = "<Component Class=\"Quantity\" ComponentType=\"FinalProduct\" ID=\"FinalProductID\" Status=\"Unavailable\"/>";
		// "SMNameID" and "FinalProductID" here must match the rRef values in resLinkPool, which
		// links these resources.
		String smartNamesDef = "<eg:SmartNames Class=\"Parameter\" ID=\"SMNameID\" Status=\"Available\">";
		String resLinkPool = "<ResourceLinkPool>\r\n<eg:SmartNamesLink Usage=\"Input\" rRef=\"SMNameID\"/>\r\n" +
		                      "<ComponentLink Usage=\"Output\" rRef=\"FinalProductID\"/>\r\n</ResourceLinkPool>";
		// Writes a basic JDF document with the current project data
		StringBuffer xmlBuf = new StringBuffer();
		xmlBuf.append(XMLheader + "\r\n");
		xmlBuf.append("<JDF ");
		// Free-text fields are XML-encoded. The IDs and fixed values are written as they are.
		xmlBuf.append(Xml.getAttributeXml("DescriptiveName", XMLUtils.encodeXml(descriptiveName)) + " ");
		xmlBuf.append(Xml.getAttributeXml("ID", id) + " ");
		xmlBuf.append(Xml.getAttributeXml("JobID", jobID) + " ");
		xmlBuf.append(Xml.getAttributeXml("JobPartID", jobPartID) + " ");
		xmlBuf.append(Xml.getAttributeXml("Status", status) + " ");
		xmlBuf.append(contentDef + ">" + "\r\n");
		xmlBuf.append("<!-- Textual description of the job -->" + "\r\n");
		xmlBuf.append("<Comment " + Xml.getAttributeXml("Name", "JobDescription") + ">");
		xmlBuf.append(XMLUtils.encodeXml(jobDescription) + "</Comment>" + "\r\n");
		xmlBuf.append("<Comment " + Xml.getAttributeXml("Name", "Description") + ">");
		xmlBuf.append(XMLUtils.encodeXml(description) + "</Comment>" + "\r\n");
		xmlBuf.append("<!-- Due date -->" + "\r\n");
		xmlBuf.append("<NodeInfo " + Xml.getAttributeXml("LastEnd", dueDate) + "/>" + "\r\n");
		xmlBuf.append("<!-- Customer info -->" + "\r\n");
		xmlBuf.append("<CustomerInfo " + Xml.getAttributeXml("CustomerID", XMLUtils.encodeXml(customerName)) + ">" + "\r\n");
		xmlBuf.append("<Contact " + Xml.getAttributeXml("ContactTypes", "Customer") + ">" + "\r\n");
		xmlBuf.append("<Company " + Xml.getAttributeXml("OrganizationName", XMLUtils.encodeXml(customerLocation)) + "/>" + "\r\n");
		xmlBuf.append("</Contact>" + "\r\n");
		xmlBuf.append("</CustomerInfo>" + "\r\n");
		xmlBuf.append("<!-- Job attributes -->" + "\r\n");
		xmlBuf.append("<ResourcePool>" + "\r\n");
		xmlBuf.append(componentDef + "\r\n");
		xmlBuf.append(smartNamesDef + "\r\n");
		// With a null list the SmartNames element is still written, empty.
		if (attrValueViewList != null)
		{
			StringBuffer attrName = new StringBuffer();
			StringBuffer attrValue = new StringBuffer();
			for (int i = 0; i < attrValueViewList.size(); i++)
			{
				fillAttributeNameAndValue(attrValueViewList.elementAt(i), attrName, attrValue);
				xmlBuf.append("<eg:SmartName " + Xml.getAttributeXml("Name", attrName.toString()) + " ");
				xmlBuf.append(Xml.getAttributeXml("Value", attrValue.toString()) + "/>" + "\r\n");
			}
		}
		xmlBuf.append("</eg:SmartNames>" + "\r\n");
		xmlBuf.append("</ResourcePool>" + "\r\n");
		xmlBuf.append(resLinkPool + "\r\n");
		xmlBuf.append("</JDF>");
		return xmlBuf.toString();
	}
	/**
	 * Fill the passed-in attribute name and value with the attribute name and value from the  attribute value view object.
	 * @param attrView
	 * @param name
	 * @param value
	 */
	private static void fillAttributeNameAndValue(AttributeValueView attrView, 
	                                              StringBuffer name, StringBuffer value)
	{
		// Both buffers are reset first. A missing name or value leaves them empty instead of
		// holding the previous entry's text.
		name.setLength(0);
		value.setLength(0);
		Attribute attr = attrView.getAttribute();
		BaseAttrValue attrValue = attrView.getValue();
		if (attr.getName() != null)
		{
			name.append(XMLUtils.encodeXml(attr.getName()));
		}
		if (attrValue != null)
		{
			// The value is taken with getValueAsString(true) and XML-encoded, as the name is.
			value.append(XMLUtils.encodeXml(attrValue.getValueAsString(true)));
		}
	}
	
	// -------------------------------------------------------------------------
	//  U T I L I T Y M E T H O D S
	// -------------------------------------------------------------------------
	//    
	/**
	 * Get project and document attributes for a project.
	 * <p>
	 * You can use this for all attributes or just some though (this also means that 
	 * you can do two different calls (so one for the document attributes and one for 
	 * the project attributes).
	 * 
	 * See parameter details how to initiate the call.
	 * 
	 * @param response				 HTTP Servlet response.
	 * @param session				  HTTP Servlet session.
	 * @param docVersionView		   Document version view.
	 * @param projAttrs			    Project attributes (if null no project attributes are loaded).
	 * @param docAttrs			     Document attributes (if null no document attributes are loaded).
	 */
	public static void getDocumentAttributes(HttpServletResponse response,
											 HttpSession session,
	                                         DocVersionView docVersionView, 
	                                         Vector<AttributeValueView> projAttrs,
	                                         Vector<AttributeValueView> docAttrs) throws IOException
	{
		// needed to get project and document attributes
		ProjectTM projectTM = DBTMUtils.findBean(response, session, ProjectTM.class);
		if (projectTM == null)
		{
			return;
		}
		DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session,
				DocumentMgrTM.class);
		if (documentMgrTM == null)
		{
			return;
		}
		// -- Get project attributes
		if (projAttrs != null)
		{
			projAttrs.clear();
			// Get project ID
			String projectID = docVersionView.getDocVersionApproval().getProjectID();
			if ((projectID == null) || (projectID.length() == 0))
			{
				DocumentInfoMgr docInfo = new DocumentInfoMgr();
				Vector ProjectIDs = docInfo.getProjectIDs(response, session, LoginMgr
						.getLoginMgr(session).getLoginID(), docVersionView.getDocVersion().getObjectID());
				if ((ProjectIDs == null) || (ProjectIDs.size() <= 0))
				{
					DBUtils.processDBError(response, session, "DBERR_DOCVERSION_NOT_FOUND",
							"Unable to find doc version set by ID", 
							docVersionView.getDocVersion().getObjectID());
					return;
				}
				projectID = (String) ProjectIDs.elementAt(0);
			}
			Vector<AttributeValueView> projAttrValueViewList = null;
			
			try
			{
				projAttrValueViewList = projectTM.loadAttributeViewByCategory(LoginMgr
						.getLoginMgr(session).getLoginID(),projectID);

			}
			catch (WebCenterRemoteException ex)
			{
				DBTMUtils.processRemoteException(response, session, ex,
						"projectTM.loadAttributeViewByCategory");
				return;
			}
			if (projAttrValueViewList != null)
			{
				projAttrs.addAll(projAttrValueViewList);
			}
		}
		// -- Get document attribute
		if (docAttrs != null)
		{
			docAttrs.clear();
			Vector<AttributeValueView> docAttrValueViewList = null;
			
			try
			{
				docAttrValueViewList = documentMgrTM.loadAttributeViewByCategory(LoginMgr
						.getLoginMgr(session).getLoginID(), docVersionView.getDoc().getObjectID(),
						docVersionView.getDocVersion().getObjectID());
				
			}
			catch (WebCenterRemoteException ex)
			{
				DBTMUtils.processRemoteException(response, session, ex,
						"DocumentMgrTM.loadAttributeViewByCategory");
				return;
			}
			if (docAttrValueViewList != null)
			{
				docAttrs.addAll(docAttrValueViewList);
			}
		}
	}
	// -------------------------------------------------------------------------
	//  U T I L I T Y M E T H O D S
	// -------------------------------------------------------------------------
	//    
	/**
	 * Save the project attribute changes.
	 * 
	 * @param response					HTTP Servlet response.
	 * @param session					 HTTP Servlet session.
	 * @param changedAttrsView		    Vector of AttributeValueView items (containing all changed attributes).
	 * @param allowRedirect		      If true, an error message is returned when an attribute cannot be found.
	 * @return True if the changes were saved.
	 * @throws WebCenterRemoteException 
	 * @throws SDKException 
	 */
	public static boolean saveProjAttrChanges(HttpServletResponse response, HttpServletRequest request, HttpSession session,
	                                          UploadMgr uploadMgr,
	                                          Vector<AttributeValueView> changedAttrsView, 
	                                          boolean allowRedirect, boolean convertUnits) 
	                                      	throws WebCenterRemoteException, SDKException, IOException
	{
		return saveProjAttrChanges(response, request, session, uploadMgr, changedAttrsView, allowRedirect, convertUnits, false, false, 0);
	}
	/**
	 * Save the project attribute changes.
	 * 
	 * @param response					HTTP Servlet response.
	 * @param session					 HTTP Servlet session.
	 * @param changedAttrsView		    Vector of AttributeValueView items (containing all changed attributes).
	 * @param allowRedirect		      If true, an error message is returned when an attribute cannot be found.
	 * @param merge		if true we merge the docref values instead of overwriting them
	 * @param strictCompare If true then we strict compare for both the docVerId and name of 
	 * 		either an existing docref which needs to be overwritten or an incoming docref which 
	 * 		has to be appended instead of placed on top of an already existing docvertion
	 * @param mergeProperties Bitmask which allows us to control which fields of the docref should be set, the functionality is basically the same
	 * 		as described in {@link DocumentReferenceAttributeView#overwriteProperties(DocumentReferenceAttributeView, int)}
	 * @return True if the changes were saved.
	 * @throws WebCenterRemoteException 
	 * @throws SDKException 
	 */
	public static boolean saveProjAttrChanges(HttpServletResponse response, HttpServletRequest request, HttpSession session,
	                                          UploadMgr uploadMgr,
	                                          Vector<AttributeValueView> changedAttrsView, 
	                                          boolean allowRedirect, boolean convertUnits,
	                                          boolean merge, boolean strictCompare, int mergeProperties) 
	                                      	throws WebCenterRemoteException, SDKException, IOException
	{
		if ((changedAttrsView == null) || (changedAttrsView.size() == 0))
		{
			return true;
		}
		String loginID=LoginMgr.getLoginMgr(session).getLoginID();
		
		DocumentMgrTM documentMgrTM = 
			DBTMUtils.findBean(response, session, DocumentMgrTM.class);

		ProjectTM projectTM = 
			DBTMUtils.findBean(response, session, ProjectTM.class);

		AttributeTM attributeTM = 
			DBTMUtils.findBean(response, session, AttributeTM.class);

		
		
		if ((documentMgrTM == null) || (projectTM == null) || (attributeTM == null))
		{
			return false;
		}
		
		// The project comes from the first entry, and its attribute list is loaded once for the
		// project's current category. An entry of another project or category is not found there
		// and aborts the save.
		String projectID = ((ProjectAttribute) changedAttrsView.elementAt(0).getValue()).getProjectID();
		Project project = projectTM.findById(loginID, projectID);
		Vector<ProjectAttribute> projAttrList = null;
		try
		{
			projAttrList = projectTM.loadAttributeByCategory(loginID, projectID, project.getCategoryID());
		}
		catch (WebCenterRemoteException remEx)
		{
			// With allowRedirect the error is written to the response and false is returned.
			// Without it, an SDKException with code "041" is thrown.
			if (allowRedirect)
			{
				DBTMUtils.processRemoteException(response, session, remEx,
						"projectTM.loadAttributeByCategory");
				return false;
			}
			throw new SDKException(remEx.getMessage(), "041");
		}
		
		Vector<AttributeUnit> attributeUnitsList = AttributeUnitCache.getInstance()
		.getDBObjectsCache(response, session);
		if (VectorUtils.isEmptyOrNull(attributeUnitsList))
		{
			// With no attribute units available nothing is converted or saved, and false is
			// returned.
			return false;
		}
		
		ProjectAttribute projAttrVal = null;
		Attribute attr = null;
		HashMap<String, String> attributeValueMap = new HashMap<String, String>();
		
		boolean attributesModified = false;
		for (int attrIdx = 0; attrIdx < changedAttrsView.size(); attrIdx++)
		{
			AttributeValueView attrView = changedAttrsView.elementAt(attrIdx);
			attr = attrView.getAttribute();
			projAttrVal = (ProjectAttribute) attrView.getValue();
			
			if (projectID == null) projectID = projAttrVal.getProjectID();
			String convValue=null;
			
			String unitID = attr.getUnitTypeID();
			if (unitID != null)
			{
				try
				{
					ProjectAttribute projAttribute = (ProjectAttribute) 
								getAttribute(projAttrVal.getAttributeID(), projAttrList);
					// A missing attribute aborts the whole loop. Values already set on earlier
					// entries are never saved.
					if (projAttribute == null)
					{
						String exDetails = "Given attribute (ID: " + projAttrVal.getAttributeID()+") "
								+ "can't be found. Its value was not changed!";
						if (allowRedirect)
						{
							JSPUtils.showError(response, exDetails);
							return false;
						}
						throw new SDKException(exDetails, "041");
					}
					if(attr.isDocReferenceType()){
						projAttribute.updateDocReferencesByDocVerID(projAttrVal.getDocReferences(), merge, strictCompare, mergeProperties);
						
					}else{
						String prefix = "";
						AttributeUnit attributeUnit =
							(AttributeUnit) VectorUtils.findObjectInList(
								attributeUnitsList, attr.getUnitTypeID());
						// The unit is found by the attribute's unit type ID. The value is
						// converted first and then sanitized, so sanitizing compares against the
						// converted form.
						convValue = AttributeUtils.getNewAttributeValue(request, session, uploadMgr, 
								prefix, attr.getObjectID(), attributeUnit, projAttrVal.getValueAsString(false), 
								attr.isRS(), convertUnits);
						//Security injection protection. Sanitize the rich text if changed.
						convValue = sanitizeRichTextValueIfChanged(attr,projAttribute,convValue);
						projAttribute.setStringValue(convValue);
						String curAttributeName = attr.getName();
						if (StringUtils.checkForValue(curAttributeName) &&convValue != null)
						{
							attributeValueMap.put(curAttributeName, convValue);
						}
					}
					// The project is saved only if at least one value actually changed; otherwise
					// true is returned with no database write.
					if (projAttribute.isModified()) attributesModified = true;
				}
				catch (InvalidParameterException ex)
				{
					if (allowRedirect)
					{
						JSPUtils.showError(response, 
								"AttributeUtils.getNewAttributeValue " + ex.getMessage());
						return false;
					}
					throw new SDKException(ex.getMessage(), "041");
				}
			}
			else
			{
				String exDetails = "attr.getUnitTypeID() failed!";
				if (allowRedirect)
				{
					JSPUtils.showError(response, exDetails);
					return false;
				}
				throw new SDKException(exDetails, "041");
			}
		}
		// store changes
		if (!attributesModified) return true;
		try
		{
			// The whole category list, with the changed entries in it, replaces the project's
			// attribute list before the save.
			project.setAttributeList(projAttrList);
			projectTM.save(loginID, project);
		}
		catch (WebCenterRemoteException remEx)
		{
			if (allowRedirect)
			{
				DBTMUtils.processRemoteException(response, session, remEx, "ProjectTM.save");
				return false;
			}
			// Rethrown unwrapped, unlike load and lookup failures, which become SDKException.
			throw remEx;
		}
		
		return true;
	}
	
	// -------------------------------------------------------------------------
	//  U T I L I T Y M E T H O D S
	// -------------------------------------------------------------------------
	//    
	/**
	 * Save the document attribute changes.
	 * 
	 * @param response					HTTP Servlet response.
	 * @param session					 HTTP Servlet session.
	 * @param changedAttrsView		    Vector of AttributeValueView items (containing all changed attributes).
	 * @param allowRedirect		      If true, an error message is returned when an attribute cannot be found.
	 * @return True if the changes were saved.
	 * @throws WebCenterRemoteException 
	 * @throws SDKException 
	 */
	public static boolean saveDocAttrChanges(HttpServletResponse response, HttpServletRequest request, HttpSession session,
	                                          UploadMgr uploadMgr,
	                                          Vector<AttributeValueView> changedAttrsView, 
	                                          boolean allowRedirect, boolean convertUnits) 
	                                      	throws IOException, SDKException, WebCenterRemoteException
	{
		return saveDocAttrChanges(response, request, session, uploadMgr, changedAttrsView, allowRedirect, convertUnits, false, false, 0);
	}
	public static boolean saveDocAttrChanges(HttpServletResponse response, HttpServletRequest request, HttpSession session,
	                                          UploadMgr uploadMgr,
	                                          Vector<AttributeValueView> changedAttrsView, 
	                                          boolean allowRedirect, boolean convertUnits,
	                                          boolean merge, boolean strictCompare, int mergeProperties) 
	                                      throws IOException, SDKException, WebCenterRemoteException
	{
		if ((changedAttrsView == null) || (changedAttrsView.size() == 0))
		{
			return true;
		}

		String loginID=LoginMgr.getLoginMgr(session).getLoginID();
		
		DocumentMgrTM documentMgrTM = 
			DBTMUtils.findBean(response, session, DocumentMgrTM.class);

		ProjectTM projectTM = 
			DBTMUtils.findBean(response, session, ProjectTM.class);

		AttributeTM attributeTM = 
			DBTMUtils.findBean(response, session, AttributeTM.class);
		
		if ((documentMgrTM == null) || (projectTM == null) || (attributeTM == null))
		{
			return false;
		}
		
		DocVerAttrValue docAttrVal = null;
		Attribute attr = null;
		
		// Document and version come from the first entry only, and the attribute list is loaded
		// once for that version. All entries are expected to belong to that same document version.
		String docVerID = ((DocVerAttrValue) changedAttrsView.elementAt(0).getValue()).getDocumentVersionID();
		String documentID = ((DocVerAttrValue) changedAttrsView.elementAt(0).getValue()).getDocumentID();
		Vector<DocVerAttrValue> docAttrList = null;
		try
		{
			if (docAttrList == null)
			{
				docAttrList = documentMgrTM.loadAttributeByCategory(loginID, documentID, docVerID);
				
			}
		}
		catch (WebCenterRemoteException remEx)
		{
			if (allowRedirect)
			{
				DBTMUtils.processRemoteException(response, session, remEx,
						"documentMgrTM.loadAttributeByCategory");
				return false;
			}
			// Without redirect, a load failure becomes an SDKException with code "041", while the
			// other failures in this method use "000".
			throw new SDKException(remEx.getMessage(), "041");
		}
		
		Vector<AttributeUnit> attributeUnitsList = AttributeUnitCache.getInstance()
		.getDBObjectsCache(response, session);

		if (VectorUtils.isEmptyOrNull(attributeUnitsList))
		{
			return false;
		}
		
		boolean attributesModified = false;
		for (int attrIdx = 0; attrIdx < changedAttrsView.size(); attrIdx++)
		{
			AttributeValueView attrView = changedAttrsView.elementAt(attrIdx);
			attr = attrView.getAttribute();
			docAttrVal = (DocVerAttrValue) attrView.getValue();
			
			if (docVerID == null) docVerID = docAttrVal.getDocumentVersionID();
			String convValue=null;
			
			String unitID = attr.getUnitTypeID();
			if (unitID != null)
			{
				try
				{					
					DocVerAttrValue docVersionAttribute = (DocVerAttrValue) 
								getAttribute(docAttrVal.getAttributeID(), docAttrList);

					// An attribute not in the version's category list aborts the whole save.
					// Changes already applied to earlier entries stay in memory only.
					if (docVersionAttribute == null)
					{
						String errDetails = "Given attribute (ID: " + docAttrVal.getAttributeID()+") "
								+ "can't be found. Its value was not changed!";
						if (allowRedirect)
						{
							JSPUtils.showError(response, errDetails);
							return false;
						}
						throw new SDKException(errDetails, "000");
					}
					String prefix = "";

					// Document references are updated in place from the incoming ones, under
					// merge, strictCompare and mergeProperties. All other types go through unit
					// conversion and sanitizing.
					if(attr.isDocReferenceType()){
						docVersionAttribute.updateDocReferencesByDocVerID(docAttrVal.getDocReferences(), merge, strictCompare, mergeProperties);
					}else{
					
						
						AttributeUnit attributeUnit =
							(AttributeUnit) VectorUtils.findObjectInList(
								attributeUnitsList, attr.getUnitTypeID());
						convValue = AttributeUtils.getNewAttributeValue(request, session, 
								uploadMgr, prefix, attr.getObjectID(), attributeUnit, 
								docAttrVal.getValueAsString(false), attr.isRS(), convertUnits);
						//Security injection protection. Sanitize the rich text if changed.
						convValue = sanitizeRichTextValueIfChanged(attr,docVersionAttribute,convValue);
						docVersionAttribute.setStringValue(convValue);
					}
					
					if (docVersionAttribute.isModified()) attributesModified = true;
				}
				catch (InvalidParameterException ex)
				{
					String details = "AttributeUtils.getNewAttributeValue " + ex.getMessage();
					if (allowRedirect)
					{
						JSPUtils.showError(response, details);
						return false;
					}
					throw new SDKException(details, "000");
				}
			}
			else
			{
				if (allowRedirect)
				{
					JSPUtils.showError(response, "attr.getUnitTypeID() failed!");
					return false;
				}
				throw new SDKException("attr.getUnitTypeID() failed!", "000");
			}
		}
		
		// store changes
		if (!attributesModified) return true;
		try
		{
			// The version reloaded here is that of the last entry processed, which under the
			// single-version rule above is the same as the first.
			DocVersionView docVerView = DocDetailsUtils.getDoc(response, session,
					documentMgrTM, false, docAttrVal.getDocumentVersionID());
			
			DocVersion docVersion = docVerView.getDocVersion();
			// The loaded attributes, now holding the new values, are appended to the reloaded
			// version's list before the save.
			docVersion.getAttributeList().addAll(docAttrList);

			documentMgrTM.save(loginID, docVersion);
		}
		catch (WebCenterRemoteException remEx)
		{
			if (allowRedirect)
			{
				DBTMUtils.processRemoteException(response, session, remEx, "documentMgrTM.save");
				return false;
			}
			// Save failures are rethrown unwrapped, unlike load failures, which become
			// SDKException.
			throw remEx;
		}
		
		return true;
	}	
	// -------------------------------------------------------------------------
	//  U T I L I T Y M E T H O D S
	// -------------------------------------------------------------------------
	//    
	// For restricted date attributes the value is also added as a date element.
	/**
	 * Get the attribute value views XML string (that is, a list)
	 *  <pre>
	 *  <attribute_value_view_list>
	 *     <attribute_value_view>
	 *        <attribute></attribute>
	 *        <value></value>
	 *        <has_value></has_value>
	 *     </attribute_value_view>
	 * </attribute_value_view_list>
	 * </pre>
	 *
	 * @param list  Vector full of AttributeValueView objects.
	 * @return If list is NULL then an empty string is returned; otherwise the XML string 	 *     
	 * @throws XmlException
	 * @throws InvalidParameterException
	 */
	public static String generateAttributeValuesXml(HttpSession session, Vector<AttributeValueView> list) throws XmlException,InvalidParameterException
	{
		if (list == null)
		{
			return "";
		}
		StringBuffer xmlBuffer = new StringBuffer();
		AttributeValueViewXml attrValViewXml = new AttributeValueViewXml();
		xmlBuffer.append(Xml.getBeginTag("attribute_value_view_list")).append("\r\n");
		for (int i = 0; i < list.size(); i++)
		{
			AttributeValueView attributeValueView = list.elementAt(i);
			
			String dateDetails = null;
	   		// Only restricted-set date attributes get an extra <date> element. Their stored value
	   		// is read as epoch milliseconds.
	   		if (attributeValueView.getAttribute().getRestrictedSetID() != null 
	   				&& attributeValueView.getAttribute().getUnitTypeID().equals("00001_0000000020")){
	   			BaseAttrValue value = attributeValueView.getValue();
	   			String valueString = value.getValueAsString(false);
	   			if (valueString != null && valueString.length() > 0)
	   			{
					try
					{
					Timestamp ts = new Timestamp(new Long(valueString).longValue());
					dateDetails = "<date>"+ DateUtils.getDateXml(session, ts) +"</date>";
					}
					catch (NumberFormatException ex)
					{
						// A non-numeric date value is logged, and the view is still written, just
						// without the <date> element.
						_logger.log(Level.SEVERE, "generateAttributeValuesXml: NumberFormatException while converting: " + valueString, ex);
					}
	   			} 
	   		}
			xmlBuffer.append(attrValViewXml.getInXml(attributeValueView,dateDetails));
		}
		xmlBuffer.append(Xml.getEndTag("attribute_value_view_list")).append("\r\n");
		return xmlBuffer.toString();
	}
	/**
	 * Get an attribute in a list of attributes.
	 * 
	 * @param attrID	  Attribute ID.
	 * @param attrList   List of attributes to search in.
	 * @return Returns the BaseAttrValue attribute if found; otherwise null.
	 */
	private static BaseAttrValue getAttribute(String attrID, Vector<?> attrList)
	{
		if (attrList != null)
		{
			for (int i = 0; i < attrList.size(); i++)
			{
				// Every element must be a BaseAttrValue. IDs compare case-insensitively, and the
				// first match wins.
				BaseAttrValue attrValue = (BaseAttrValue)attrList.elementAt(i);
				if (attrID.equalsIgnoreCase(attrValue.getAttributeID()))
				{
					return attrValue;
				}
			}
		}
		return null;
	}
	/**
	 * Sanitize the Rich Text attribute value if it changed
	 * @param attr
	 * @param existingAttribute
	 * @param newValue
	 * @return
	 */
	public static String sanitizeRichTextValueIfChanged(Attribute attr,BaseAttrValue existingAttribute,String newValue) {
		// Only rich-text units with a non-null value are sanitized, and only while the feature
		// flag does not disable it. All other values pass through untouched.
		if (attr != null && newValue != null &&
				"00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID()) &&
				!ProfileDefaultFeatureFlags.WC_DISABLE_RICH_TEXT_SANITIZATION.value()) {
			if (existingAttribute != null) {
				String currentValue = existingAttribute.getValueAsString(false);
				// An unchanged value is returned exactly as stored, so saving a form without
				// editing the rich text does not run the stored content through the sanitizer
				// again.
				if (Objects.equals(currentValue,newValue)) {
					return newValue;
				}
			}
			return HTMLSanitizer.sanitizeHTMLForRichTextAttribute(newValue);
		}
		return newValue;
	}
	
	/**
	 * Add the URL for the document thumbnails in case of docref attributes
	 * @param response 
	 * @param session
	 * @param documentMgrTM
	 * @param attr
	 * @throws IOException
	 */
	public static void addDocRefThumbnailURLs(HttpServletResponse response, HttpSession session, DocumentMgrTM documentMgrTM, BaseAttrValue attr) throws IOException{
		Vector<DocumentReferenceAttributeView> docRefList = attr.getDocReferences();
		if (docRefList != null){
			DocVersionView docVersionView;
			for (DocumentReferenceAttributeView docRef : docRefList)
			{
				// No response is passed. A reference whose version cannot be loaded keeps its
				// current thumbnail URL.
				docVersionView = DBUtils.getDocVersionView(null, session, documentMgrTM, docRef.getDocVersionID());
				if (docVersionView != null){
					String thumbnailURL = ThumbnailMgr.getDocumentThumbnail(session, docVersionView.getDoc(), docVersionView.getDocVersion().getDocTypeID());
					docRef.setThumbnailURL(thumbnailURL);
				}
			}
		}
	}

	
	/**
	 * Load the ObjectID which is missed in the XML from client
	 * @param newAttrValue
	 * @param response
	 * @param request
	 * @param session
	 * @param baseAttrValue
	 * @param xmlFormat
	 * @throws InvalidParameterException
	 * @throws IOException
	 */
	public static void setDocRefAttributes(String newAttrValue, HttpServletResponse response, HttpServletRequest request,
			HttpSession session, BaseAttrValue baseAttrValue, boolean xmlFormat)
			throws InvalidParameterException, IOException
		{
			//Clean the list of docReferences to avoid key conflict
			baseAttrValue.setDocReferences(null);
			// The references were cleared on the line above. If parsing throws, the value is left
			// with no references, not with the old ones.
			Vector<DocumentReferenceAttributeView> newDocRefs = getDocRefAttributes(newAttrValue, response, request, session, baseAttrValue.getAttribute(), xmlFormat);
			// A null result (blank input, or an XML value that parses as empty) leaves the
			// references cleared.
			if(newDocRefs!=null){
				baseAttrValue.setDocReferences(newDocRefs);
			}
		}

		public static Vector<DocumentReferenceAttributeView> getDocRefAttributes(String newAttrValue, HttpServletResponse response,
			HttpServletRequest request, HttpSession session, Attribute attr, boolean xmlFormat)
		throws InvalidParameterException, IOException
	{
		Vector<DocumentReferenceAttributeView> docRefs = null;
		
		// Blank or null input returns null without touching the database.
		if (StringUtils.checkForValue(newAttrValue)){
			//Parse the String value to extract the doc version id
			AttributeValueHandler attrValueHandler = new AttributeValueHandler();
			
			try{
				if (xmlFormat){
					//xml format
					if (!attrValueHandler.parseValue(newAttrValue, response, request, session, null, attr, null, true)){
						_logger.severe("Error while parsing the attribute value " + newAttrValue);
						throw new InvalidParameterException ("Error while parsing attribute value");
					}
					BaseAttrValue attrValue = attrValueHandler.getAttrValue();
 					// An XML value that counts as empty gives null, not an empty vector.
 					if(!attrValue.isEmptyValue(true)){
 						docRefs = attrValueHandler.getAttrValue().getDocReferences();
 					}
				} else {
					//Value is after |, docVerID0|docVerID1|
					String[] docVersionIDs = newAttrValue.split("\\|");
					if (docVersionIDs != null) {
						docRefs = new Vector<DocumentReferenceAttributeView> ();
						String docRefVersionID;
						// Each piece is trimmed and must be in ID format. String.split drops
						// trailing empty pieces, so "A|B|" gives two references. A leading "|" or
						// "A||B" leaves an empty piece, which fails. Order is 1-based: "A|B" gives
						// A order 1 and B order 2.
						for (int j=0; j< docVersionIDs.length; j++) {
							docRefVersionID = docVersionIDs[j].trim();
							if(!IdGenerator.isIDFormat(docRefVersionID)){
								_logger.severe("Error while parsing the attribute value " + newAttrValue + 
										". The value needs to be a list of document version IDs."); 
								throw new InvalidParameterException ("Error while parsing attribute value. Invalid document version ID."); 
							}							
							DocumentReferenceAttributeView docRefValue = new DocumentReferenceAttributeView();
							docRefValue.setDocVersionID(docRefVersionID);
							docRefValue.setOrder(j+1);
							docRefs.add(docRefValue);
						}
					}
				}
				
				// Each reference is checked against the database. The version must exist and not
				// be deleted, and its document must exist. The document name, document ID, version
				// counter and type are then copied onto the reference.
				if (docRefs!=null){
					String docRefVersionID;
					for (DocumentReferenceAttributeView docRef:docRefs){
						docRefVersionID = docRef.getDocVersionID();
						DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, 
							DocumentMgrTM.class);
						// A missing bean is raised as IOException, which is not caught below, so
						// it reaches the caller without the generic message.
						if (documentMgrTM == null) throw new IOException();
							
						DocVersion docVersion = documentMgrTM.findDocVersionById(LoginMgr.getLoginMgr(session).getLoginID(), docRefVersionID);			
						if (docVersion == null){
							_logger.severe("Cannot load document version with docRefVersionID " + docRefVersionID);
							throw new InvalidParameterException ("Cannot load document version with docRefVersionID " + docRefVersionID);
						}else if (docVersion.isDeleted()){
							_logger.severe("You cannot specify a document version which is marked as deleted ");
							throw new InvalidParameterException ("Document Version ID correspond with a deleted document version.");
						}
			
						Document document = documentMgrTM.findById(LoginMgr.getLoginMgr(session).getLoginID(), docVersion.getDocumentID());
						if (document == null){
							_logger.severe("Cannot load document with ID " + docVersion.getDocumentID());
							throw new InvalidParameterException ("Cannot load document with ID " + docVersion.getDocumentID());
						}
			
						docRef.setBasicDocProperties(document.getName(), document.getObjectID(), docVersion.getVersionCounter(), docVersion.getDocTypeID());
		 			}
				}
			}catch(InvalidParameterException e){
				// Every InvalidParameterException from above, however specific, is replaced by one
				// message that depends only on the input form. The detail is kept only in the log.
				_logger.severe("InvalidParameterException: " + e.getMessage());
				String errMsg = xmlFormat? 
					"When setting the value of a document reference attribute, you need to specify a valid XML string.":
					"When setting the value of a document reference attribute, you need to specify a valid (list of) document version ID.";
				throw new InvalidParameterException (errMsg);
			}
		}
		return docRefs;
	}
	
	public static void getReferencedDocuments(String loginID,
			BaseAttrValue attrValue,
			DocRefHierarchyDataHelper referencedDocuments,
			int depth
			) throws WebCenterRemoteException, IOException {

		// Callers pass every attribute of a document here, so a value that is not a document
		// reference is logged and ignored rather than thrown.
		if (attrValue == null || !attrValue.isDocRefValueType() || referencedDocuments == null) {
			_logger.severe("getReferencedDocuments: Wrong format and/or value of parameter(s)!");
			return; // nothing to do!
		}
		// goDeeper decides the cut-off; the starting depth is whatever the first caller passes.
		if (!referencedDocuments.goDeeper(depth)) {
			return;
		}

		// A set, so a version referenced twice by the same value is walked once. Set order is
		// unspecified, so versions are not added to referencedDocuments in reference order.
		Set<String> refDocVerIDs = new HashSet<String>();
		if (attrValue.getDocReferences() == null) {
			return;
		}
		for (DocumentReferenceAttributeView refAttrView : attrValue.getDocReferences()) {
			refDocVerIDs.add(refAttrView.getDocVersionID());
		}

		// The bean is looked up with no response or session.
		DocumentMgrTM documentMgrTM = DBTMUtils.findBean(null, null, DocumentMgrTM.class);
		for (String docVerID : refDocVerIDs) {
			Vector<DocVerAttrValue> attrValues;
			try {
				if (referencedDocuments.containsDocVerID(docVerID)) {
					continue;
				}

				DocVersion docVersion = documentMgrTM.findDocVersionById(loginID, docVerID);
				if (docVersion == null) {
					_logger.warning("getReferencedDocuments: Cannot load document with version id " + docVerID);
					continue;
				}
				attrValues = documentMgrTM.loadAttributeByCategory(loginID, docVersion.getDocumentID(),
					docVerID);
				docVersion.setAttributeList(attrValues);
				// The version is registered before its own attributes are walked, so a child that
				// points back to it is skipped by the containsDocVerID check above instead of
				// recursing forever.
				referencedDocuments.add(docVerID, docVersion);
				// look for other references inside the current document
				for (DocVerAttrValue childAttrValue : attrValues) {
					// Every attribute of the referenced version is passed down, not only document
					// references. Non-reference values stop at the guard at the top. The depth
					// grows by one per level so goDeeper can end the walk.
					getReferencedDocuments(loginID, childAttrValue, referencedDocuments, depth + 1);
				}
			}
			catch (WebCenterRemoteException ex) {
				// A version that fails to load is logged and skipped; the other referenced
				// versions are still walked.
				_logger.warning("getReferencedDocuments: Cannot load document with version id " + docVerID);
			}
		}

	}
	
	
		
	public static AttrValuesContainer getDocumentAttributesByCategory(
		HttpServletResponse response, HttpSession session,
		String docVersionId) throws IOException
	{
		// Returns null for an input not in ID format, an unknown version, or a null attribute
		// list. The category ID is stored as the "categoryId" property.
		if (!IdGenerator.isIDFormat(docVersionId))
		{
			return null;
		}
		String userIdentity = LoginMgr.getLoginMgr(session).getLoginID();
		DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
		DocVersion documentVersion = documentMgrTM.findDocVersionById(userIdentity, docVersionId);

		if (documentVersion == null){
				return null;
			}
		
		AttrValuesContainer attributes = new AttrValuesContainer();
		attributes.putProperty("categoryId", documentVersion.getAttributeCategoryID());
		Vector<DocVerAttrValue> documentAttributes =  documentMgrTM.loadAttributeByCategory(userIdentity, documentVersion.getDocumentID(), documentVersion.getObjectID());
		
		if (documentAttributes == null)
		{
			return null;
		}
		for (DocVerAttrValue docattr : documentAttributes)
		{
			String attId = docattr.getAttributeID();
			attributes.setAttrValue(attId, docattr);
		}
		return attributes;
	}	

}
