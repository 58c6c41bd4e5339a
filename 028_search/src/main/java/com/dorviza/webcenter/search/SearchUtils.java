package com.dorviza.webcenter.search;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.cache.CategoryListCache;
import com.dorviza.webcenter.cache.DocTypeCache;
import com.dorviza.webcenter.cache.ProjectStatusesCache;
import com.dorviza.webcenter.cache.WcStatusCache;
import com.dorviza.webcenter.cache.WcTaskLicenseCache;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.DateUtils;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LogUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.ProfileMgr;
import com.dorviza.webcenter.jsp.SDKUtils;
import com.dorviza.webcenter.jsp.ThumbnailMgr;
import com.dorviza.webcenter.jsp.XSLUtils;
import com.dorviza.webcenter.jsp.wizard.StatusImage;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.editing.EditFormSubmit;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.translationsearching.SearchTranslationCriterionVisitor;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldInstancingType;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.fields.types.TaskSearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueAttributeCategoryName;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueCheckTaskStatusIcon;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueImageMetadata;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueUserAvatar;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.servlets.AvatarStreamer;
import com.dorviza.webcenter.servlets.DocVersionThumbnailStreamer;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.StaticSmartNameXmlParser;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchMgrTM;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.search.IndexMgrTM;
import com.dorviza.webcenter.src.search.UninitializedSearcherRemoteException;
import com.dorviza.webcenter.src.util.AvatarType;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.SavedSearchListXml;
import com.dorviza.webcenter.src.xml.SavedSearchXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Objects;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Static helpers for the search pages: session-cached saved search XML, running searches and
 * completing their results with web-server data, and storing and laying out saved searches.
 */
public class SearchUtils implements SearchConstants, IndexConstants {

    /**
     * Relative path of the folder that contains the custom attribute value images.
     */
    public final static String CUSTOMATTRIBUTEIMAGESPATH = "custom/AttributeValueImages";

    /**
     * Image file extensions that are looked up for attribute value images.
     */
    public final static List<String> ALLOWEDIMAGEEXTENSIONS = Arrays.asList("svg", "png", "jpg", "jpeg", "gif");
    
    /**
     * log and _logger are the same logger for this class.
     */
    private final static Logger log = LogMgr.getLogger(SearchUtils.class);
    private final static Logger _logger = LogMgr.getLogger(SearchUtils.class);

    /**
     * Holds the cached XML of all saved searches; the dashboard marker uses this name plus
     * "_hasDashboardFlag".
     */
    private static final String ALLSAVEDSEARCHESSESSIONVAR = "savedSearchesXML";
    private static final String GLOBALSAVEDSEARCHESSESSIONVAR = "globalSavedSearchesXML";


	/**
	 * @return the savedSearchesXML attribute in XML format, including the
	 *         SmartName attribute
	 */
	public static String getGlobalSavedSearchesWithSmartNamesXML(
			HttpSession session, HttpServletResponse response) {
		
		// Any failure returns this empty string, which callers cannot tell apart from an empty
		// list.
		String savedSearchesXML = "";	//default value		

		try {
			//retrieve all global saved searches from server
			savedSearchesXML = buildSavedSearchesXML(session, 
													 response, 
													 true, //global
													 true,  //add SmartName
													 null, //type string
													 true, // add Dashboard Flag
													 false // Conditional Formatting Only
													 );	
		} catch (IOException e) {
		} catch (XmlException e) {
		} catch (InvalidParameterException e) {
			// don't care
		}

		return savedSearchesXML;
	}

	/**
	 * Collect and return ALL saved searches (global and personal) of a
	 * specific target type
	 * 
	 * @param globalOnly
	 *            - True if only global saved searches are to be returned
	 * @return the savedSearchesXML attribute in XML format
	 */
	public static String getSavedSearchesOfTypeXML(HttpSession session,
			HttpServletResponse response, boolean globalOnly,
			SearchInformationTypeEnum type) {

		String savedSearchesXML = "";	//default value		

		try {	
			savedSearchesXML = buildSavedSearchesXML(session, 
													 response, 
													 globalOnly, 
													 false,//not required 
													 type, 
													 true, //dashboard flag is needed
													 false // Conditional Formatting Only
													 );	
		} catch (IOException e) {
		} catch (XmlException e) {
		} catch (InvalidParameterException e) {
			// don't care
		}

		return savedSearchesXML;
	
	}
	
    /**
	 * Collect and return ALL saved searches (global and personal) which have names compliant to 
	 * the passed specified array of names
	 * 
	 * @param globalOnly
	 *            - True if only global saved searches are to be returned
	 * @param names - Names of saved searches to be loaded
	 * @return the savedSearchesXML attribute in XML format
	 */
    public static String getSavedSearchesByNames(HttpSession session, 
                                                 HttpServletResponse response, 
                                                 boolean globalOnly, 
                                                 String[] names) {

		String savedSearchesXML = "";
		try {

			savedSearchesXML = buildSavedSearchesXML(session, 
													 response, 
													 names,
													 globalOnly,
													 false,// not required
													 null, // No Type required for right now
													 true, // Dashboard flag is needed
													 false// Conditional Formatting Only
													 );	
		} catch (IOException e) {
		} catch (XmlException e) {
		} catch (InvalidParameterException e) {
			// don't care
		}

		return savedSearchesXML;
	}	
    
	

	/**
	 * Collect and return ALL saved searches (global and personal); if XML is not loaded or is NULL will go and load fresh XML
	 */
	public static String getSavedSearchesXML(HttpSession session,
			HttpServletResponse response) {
		// Without the dashboard property; the cached XML is returned if present.
		return getSavedSearchesXML(session, response, false);	// Don't include dashboard property by default
	}

	/**
	 * Collect and return all saved searches (global and personal), including
	 * Dashboard property; behavior depends on "includeDashboardFlag" param
	 */
	public static String getSavedSearchesXML(HttpSession session,
			HttpServletResponse response, boolean includeDashboardFlag) {
		return getSavedSearchesXMLImpl(session, response, false, includeDashboardFlag);
	}

	/**
	 * Collect and return all GLOBAL saved searches; if XML is not loaded or is NULL will go and load fresh XML
	 */
	public static String getGlobalSavedSearchesXML(HttpSession session,
			HttpServletResponse response) {
		// Global only, cached under a separate session attribute.
		return getSavedSearchesXMLImpl(session, response, true, false);
	}
	
	/**
	 * Not cached: both personal and global searches are reloaded and filtered on every call.
	 */
	public static String getSavedSearchesWithConditionalFormatting(HttpSession session,
			HttpServletResponse response) {
		String savedSearchesXML;
		try {
			savedSearchesXML = buildSavedSearchesXML(session, 
					 response, 
					 false, 
					 false,//not required 
					 null, 
					 false, // dashboard flag is not needed
					 true // Conditional Formatting Only
					 );	
		} catch (InvalidParameterException | IOException | XmlException e) {
			savedSearchesXML = "";
		}
		return savedSearchesXML;
	}

	
	/**
	 * Returns the saved searches XML cached in the session, building and caching it first if needed.
	 */
	private static String getSavedSearchesXMLImpl(HttpSession session,
			HttpServletResponse response, boolean globalOnly,
			boolean includeDashboardFlag) {

		// Get saved searches XML from session variable or null
		String targetSavedSearchesXML;
		String sessionVarName = globalOnly ? GLOBALSAVEDSEARCHESSESSIONVAR : ALLSAVEDSEARCHESSESSIONVAR;
		// storeSavedSearchCriteria clears these same attribute names to null, which forces a
		// rebuild here on the next call.
		targetSavedSearchesXML = (String) session.getAttribute(sessionVarName);

		
		// check if the session variable is null or lacks the dashboard flag
		if ((null == targetSavedSearchesXML) // Is Saved Searches XML in session?
				|| ((includeDashboardFlag == true) && (null == session.getAttribute(sessionVarName + "_hasDashboardFlag")))) {
			// No -> Load saved searches list from app server
			session.removeAttribute(sessionVarName + "_hasDashboardFlag");

			try {
				targetSavedSearchesXML = buildSavedSearchesXML(session,
																	response, 
																	globalOnly, 
																	false,//doesn't need smartname
																	null, // no search type
																	includeDashboardFlag,
																	false // Conditional Formatting Only not needed
																	);

				// A non-empty XML is cached together with the dashboard marker if it was
				// requested.
				if (StringUtils.checkForValue(targetSavedSearchesXML)) {	// is Saved Searches XML valid ?
					// Once the marker is set, later calls without the flag also get this XML,
					// which includes the dashboard property.
					session.setAttribute(sessionVarName, targetSavedSearchesXML);															// to session variable
					if(includeDashboardFlag)
						session.setAttribute(sessionVarName + "_hasDashboardFlag", "1");
				} else { // otherwise: just to be sure there's no NULL in the
							// session variable
					session.setAttribute(sessionVarName, "");
					// An empty result is cached as "". Plain requests then stop reloading until
					// the attribute is cleared, but dashboard requests still reload each time
					// because the marker stays unset.
					targetSavedSearchesXML = "";
				}
			} catch (IOException e) {
				// Every failure also caches "", so a failing load is not retried by plain requests
				// in the same session.
				session.setAttribute(sessionVarName, "");
				targetSavedSearchesXML = "";
			} catch (XmlException e) {
				session.setAttribute(sessionVarName, "");
				targetSavedSearchesXML = "";
			} catch (InvalidParameterException e) {
				session.setAttribute(sessionVarName, "");
				targetSavedSearchesXML = "";
			}
		}

		// Return result
		return (targetSavedSearchesXML);
	}

	       
    /**
     * Method to generate XML output for SavedSearches based on filter criteria
     * 
     * @param session session object
     * @param response http servlet response
     * @param globalOnly boolean flag to indicate if only global searches should
     * be included
     * @param type optional search type
     * @param addSmartNames if true, the SmartNames of global document searches are added
     * @return String containing the xml representation of personal/global saved searches
     * @throws IOException
     * @throws XmlException
     * @throws InvalidParameterException
     */
	private static String buildSavedSearchesXML(HttpSession session, 
												HttpServletResponse response, 
												boolean globalOnly, 
												boolean addSmartNames,
												SearchInformationTypeEnum type,
												boolean includeDashboardFlag,
												boolean conditionalFormattingOnly) 
																		throws IOException, InvalidParameterException, XmlException {
		
		// null means no name filter, so both personal and global searches are loaded.
		return buildSavedSearchesXML(session, 
									 response, 
									 null, // no name filter
									 globalOnly,
									 addSmartNames,
									 type, 
									 includeDashboardFlag, 
									 conditionalFormattingOnly);
	}
	
    /**
     * Method to generate XML output for SavedSearches based on filter criteria
     * 
     * @param session session object
     * @param response http servlet response
     * @param names optional names of the saved searches to load; if given, only global saved searches are loaded
     * @param globalOnly boolean flag to indicate if only global searches should
     * be included
     * @param type optional search type
     * @param addSmartNames if true, the SmartNames of global document searches are added
     * @return String containing the xml representation of personal/global saved searches
     * @throws IOException
     * @throws XmlException
     * @throws InvalidParameterException
     */
    private static String buildSavedSearchesXML(HttpSession session, 
                                                HttpServletResponse response, 
                                                String[] names,
                                                boolean globalOnly, 
                                                boolean addSmartNames,
                                                SearchInformationTypeEnum type,
                                                boolean includeDashboardFlag,
                                                boolean conditionalFormattingOnly) 
                                                                        throws IOException, InvalidParameterException, XmlException {
        String savedSearchesXML = new String();		

        // loadGlobalsList loads the criteria only when they are needed, i.e. for SmartNames or the
        // dashboard flag.
        boolean loadCriteriaXML = addSmartNames || includeDashboardFlag;	// the criteria XML is needed both for
                                                                            // the dashboard flag and for the SmartNames

        SavedSearchMgrTM savedSearchMgrTM = (SavedSearchMgrTM) DBTMUtils.findBean(response,session,SavedSearchMgrTM.class);
        // Without the bean the result is the empty string, which callers treat like an empty list.
        if (savedSearchMgrTM != null) {
            StringBuffer savedSearchesStringBuffer = new StringBuffer();

            Vector<SavedSearch> savedSearchesList = new Vector<SavedSearch>();
            Vector<SavedSearch> globalSavedSearchesList = new Vector<SavedSearch>();
            Vector<SavedSearch> savedSearchesListFinal = null;
            Vector<SavedSearch> globalSavedSearchesListFinal = null;

            String loginID = LoginMgr.getLoginMgr(session).getLoginID();
            // A null login id also yields the empty string.
            if (loginID != null) {	            //NOT necessary ("" is a valid login id), but just in case... 
                SavedSearchListXml listXml = new SavedSearchListXml();

                String personalSearchesXML = "";
                String globalSearchesXML = "";
                // Checked once per call and applied to both the personal and the global list.
                boolean includeTaskSeacrhes = WcTaskLicenseCache.hasTaskManagementLicense(response, session);
            	
                //load personal saved searches
	            if (!globalOnly && names == null) {
	                // Personal searches are loaded only without a name filter; a name lookup
	                // always returns global searches alone.
	                savedSearchesList = savedSearchMgrTM.loadList(loginID, null);
	                
	                //remove all personal searches of type task search if there is no task management license
	                if (VectorUtils.isEmptyOrNull(savedSearchesList) == false && !includeTaskSeacrhes) {
		                Vector<SavedSearch> savedSearchesListTemp = new Vector<SavedSearch>(savedSearchesList.size());
		                for (SavedSearch curPersonalSS : savedSearchesList) {
		                    String curSSTypeString = curPersonalSS.getType();
		                    // The task search type is compared case-insensitively, so
		                    // "WCTASK_SEARCH" is removed as well.
		                    if (!curSSTypeString.equalsIgnoreCase("wctask_search")) {
		                       savedSearchesListTemp.add(curPersonalSS);
		                    }
		                }
		                savedSearchesList = savedSearchesListTemp;
	                }
	
	                //filter out all the results at the type level
	                if (type != null) {
	                    savedSearchesListFinal = filterByType(session, response, savedSearchesList, type);	                        
	                } 
	                else {
	                    savedSearchesListFinal = savedSearchesList;	                         
	                }
	                
	                if (conditionalFormattingOnly) {
	                    savedSearchesListFinal = filterConditionalFormattingOnly(savedSearchesListFinal);
	                }
	
	                //convert to xml                
	                if (!VectorUtils.isEmptyOrNull(savedSearchesListFinal)) {
	                    personalSearchesXML = listXml.getInXml(savedSearchesListFinal);
	                    savedSearchesStringBuffer.append(personalSearchesXML);
	                }
	            }
	        
                //load global saved searches
                if(names != null) {
                    // The name lookup does not take the criteria flag.
                    globalSavedSearchesList = savedSearchMgrTM.loadGlobalListByNames(loginID, VectorUtils.createStringVector(names));
                    
                } else {
                    globalSavedSearchesList = savedSearchMgrTM.loadGlobalsList(loginID, loadCriteriaXML);
                }
                
                //remove all global searches of type task search if there is no task management license
                if (VectorUtils.isEmptyOrNull(globalSavedSearchesList) == false && !includeTaskSeacrhes) {
                    Vector<SavedSearch> globalSavedSearchesListTemp = new Vector<SavedSearch>(globalSavedSearchesList.size());
                    for (SavedSearch curGlobalSS : globalSavedSearchesList) {
                        String curSSTypeString = curGlobalSS.getType();
                        if (!curSSTypeString.equalsIgnoreCase("wctask_search")) {
                             globalSavedSearchesListTemp.add(curGlobalSS);
                        }
                    }
                    globalSavedSearchesList = globalSavedSearchesListTemp;
                }
                
                //filter visibility
                if (!LoginMgr.getLoginMgr(session).isAdmin()) {
                    // Admins see every global search; everyone else only those visible to them.
                    globalSavedSearchesList = savedSearchMgrTM.filterGlobalSavedSearchesByVisibility(loginID, globalSavedSearchesList);
                }

                //filter out all the results at the type level
                if (type != null) {
                    // The filters run in this order: license, visibility, type, conditional
                    // formatting. Each works on the output of the one before.
                    globalSavedSearchesListFinal = filterByType(session, response, globalSavedSearchesList, type);	                        
                } 
                else {
                    globalSavedSearchesListFinal = globalSavedSearchesList;	                         
                }
                
                if (conditionalFormattingOnly) {
                    globalSavedSearchesListFinal = filterConditionalFormattingOnly(globalSavedSearchesListFinal);
                }
                
                StringBuffer buf = new StringBuffer();
                SavedSearchXml savedSearchXml = new SavedSearchXml();
                // The root tag depends on addSmartNames. Callers that parse the XML must expect
                // "saved_search_list" only for the SmartName variant.
                String xmlTag = (addSmartNames) ? "saved_search_list" : "global_saved_search_list";
				buf.append(Xml.getBeginTag(xmlTag) + "\r\n");                

                for (SavedSearch savedSearch : globalSavedSearchesListFinal) {

                    try  {

	                    // An unresolvable search type throws here and is caught below, so one
	                    // broken saved search cannot break the whole list.
	                    SearchInformationProvider info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProvider(savedSearch.getType());
	                    // With SmartNames requested, only global document searches are emitted;
	                    // searches of any other information type are left out entirely.
	                    if (addSmartNames) {
	                        if( info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {
	                            // Needs the criteria XML, which is why loadCriteriaXML is true
	                            // whenever SmartNames are requested.
	                            SearchSetupInformation searchSetup = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(info, savedSearch.getXmlCriteria());
	                            //Get all SmartNames
	                            Set<String> smartnames = SearchModelUtils.collectAllSmartNamesInSearch(searchSetup);
	                            
	                            //Add to the result
	                            buf.append(savedSearchXml.getInXmlWithSmartNames(savedSearch, smartnames));
	                        }
	                    }
	                    else {
	                        // Without SmartNames, every global search is written with its
	                        // information type.
	                        buf.append(savedSearchXml.getInXml(savedSearch, info.getInformationType()));
	                    }
	                    
	                    
                    } catch (Exception e) {
                        // the search page of this saved search can no longer be resolved,
                    	// so the saved search is skipped
                    	
                    	_logger.log(Level.WARNING,"System contains a saved search which can no longer be opened: " + savedSearch.getName());
                    } 

                 
                }
                
				buf.append(Xml.getEndTag(xmlTag) + "\r\n");
				globalSearchesXML = buf.toString();
                
                // The result is the personal list XML, if any, followed by the global list
                // element, not one single root element.
                savedSearchesStringBuffer.append(globalSearchesXML);

                //compose final string
                savedSearchesXML = savedSearchesStringBuffer.toString();
            }

        }

        return savedSearchesXML;
	 } 
    

    /**
     * Method to filter the resultset to contain only saved searches for a specific search type
     * 
     * @param session http session
     * @param response servlet response (for dbtm)
     * @param savedSearchesList vector of {@link SavedSearch}
     * @param type the type of the saved search to filter
     * @return an input vector potentially shrinked to only include the saved search objects with the requested type
     */
    private static Vector<SavedSearch> filterByType(HttpSession session, HttpServletResponse response, Vector<SavedSearch> savedSearchesList, SearchInformationTypeEnum type) {
        
        // Builds a new vector; the input is not modified.
        Vector<SavedSearch> savedSearchesListFiltered = new Vector<SavedSearch>(savedSearchesList.size());
        
        for (SavedSearch savedSearch : savedSearchesList) {            
            
            // Assumes every saved search type resolves to an information provider.
            SearchInformationProvider info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProvider(savedSearch.getType());            
            if (info.getInformationType() == type) {
                savedSearchesListFiltered.add(savedSearch);
            }                    
        }
        
        return savedSearchesListFiltered;
    }


    private static Vector<SavedSearch> filterConditionalFormattingOnly(
			Vector<SavedSearch> savedSearchesList) {
        Vector<SavedSearch> filteredSavedSearchesList = new Vector<SavedSearch>();
        
        for (SavedSearch savedSearch : savedSearchesList) {            
            if (savedSearch.hasConditionalFormatting()) {
            	filteredSavedSearchesList.add(savedSearch);
            }                    
        }		
        
        return filteredSavedSearchesList;
	}

	/**
	 * Returns the search results menu item XML if any search results are stored in the session.
	 */
	public static String getSearchResultsModXML(HttpSession session) {
		// Any of the three stored result sets enables the search results menu item.
		if ((session.getAttribute("luceneProjResults") != null)
				|| (session.getAttribute("luceneDocResults") != null)
				|| (session.getAttribute(LuceneWcTaskConfigurationSessionParameter) != null)) {
			return ("<moitem menuitemname=\"SEARCHRESULTS\"  show=\"TRUE\"/>");
		} else {
			return ("");
		}

	}

	/**
	 * Get session value of the parameter named 'parmName'... always returns a
	 * non-null, non-zero-length string! Specifically used to get expanded
	 * settings
	 */
	public static String getExpanded(HttpSession session, String parmName) {
		// "0" when the attribute is missing or empty; any other value is returned as its string
		// form.
		String expanded = "0";
		Object obj = session.getAttribute(parmName);
		if ((obj != null) && (!obj.toString().equals("")))
			expanded = obj.toString();
		return expanded;
	}


    /**
     * method to substitute online from data into additional collected data of facet info elements
     * (the "db_facet" data: labels, translations and colors of the facet values).
     * 
     * @param session http session
     * @param response http servlet response
     * @param resultsData results data rows
     * @param info target search information provider
     */
    private static void fillFacetDataGaps(
            HttpSession session, 
            HttpServletResponse response, 
            SearchResultsData resultsData,
            SearchInformationProvider info) {

        String userLang = LoginMgr.getLoginMgr(session).getLangKey(session);

        //
        // Prefill caches
        //

        // the status caches are loaded lazily
        Hashtable<String,CustomProjectStatus> statusesMap = null;
        // Both status caches start as null and are fetched on the first value that needs them, so
        // result sets without such facets never load them.
        Vector<WcStatus> taskStatuses = null;

        // get the required data for the date facets... 
        int timezoneOffset = LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis();
        // The offset in milliseconds as a string, in the form DateUtils.HumanReadableDate takes.
        String timezoneOffsetString = "" + timezoneOffset;
        // The zone only carries the user's raw offset set below, so date labels use a fixed offset
        // without daylight saving rules.
        TimeZone timezone = TimeZone.getTimeZone("");
        timezone.setRawOffset(timezoneOffset);
        ProfileDefault profileDef = ProfileMgr.getInstance().getProfileDefault(session.getServletContext());
        Calendar calendar = new GregorianCalendar(timezone);
        // These two profile settings make facet week numbers match the week numbering configured
        // for the site.
        calendar.setFirstDayOfWeek(profileDef.getWeekNumbersFirstDayOfWeek());
        calendar.setMinimalDaysInFirstWeek(profileDef.getWeekNumbersMinDaysFirstWeek());

        //
        // Data-Facets
        //
        
        // Are there any data facets to complete??? 
        if (resultsData.getAdditionalFieldDataMap().containsKey("db_facet")) {

            // the facet data is carried by an RFDataValue with one sub list of values per facet id
            RFDataValue allFacetData = (RFDataValue)resultsData.getAdditionalFieldDataMap().get("db_facet");

            // One sub list per facet id, each holding that facet's display values.
            Set<String> facetedIDs = allFacetData.getKeysOfSubLists();

            for (String facetID : facetedIDs) {

                // A facet id may carry more than the field id, so it is split before the field
                // lookup.
                FacetIdData facetIdData = info.getFields().splitFacetIdString(facetID);
                String fieldId = facetIdData.getActualFieldId();

                SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);
                // Facets whose field is unknown, or has no facet info, are left as delivered by
                // the search.
                if (null != facetedField && facetedField.hasFacetInfo()) {

                    SearchFieldFacetConfig.FacetValueFormat valueFormat = facetedField.getFacetInfo().getFacetValueType();


                    // ... and for each of the facet display values in the list
                    List<RFDataValue> facetVals = allFacetData.getSubList(facetID);
                    if (facetVals != null) {


                        if (SearchFieldFacetConfig.FacetValueFormat.PROJECT_STATUS == valueFormat) {

                            for (RFDataValue curFacetVal : facetVals) {

                                if (curFacetVal.getString("id") != null) {

                                    if (statusesMap == null) {
                                        try {
                                            // An IOException here aborts the whole fill with an
                                            // unknown-exception error, while a failure on a single
                                            // value is only logged.
                                            statusesMap = ProjectStatusesCache.getInstance().getDBObjectsMapCache(response, session, true);
                                        } catch (IOException e) {
                                            // abort if we can not even get this reference data!
                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                        }
                                    }


                                    try {
                                        // An id missing from the map leaves the value without
                                        // translation or color, and no error is logged.
                                        CustomProjectStatus facetProjStatusObj = statusesMap.get(curFacetVal.getString("id"));
                                        if (facetProjStatusObj != null) {

                                            String translationtag = facetProjStatusObj.getTranslationTag();
                                            // Falls back to the plain status name when the tag has
                                            // no translation in the user's language.
                                            String translation = LanguageMgr.getStrFallback(userLang, translationtag, facetProjStatusObj.getStatusName());
                                            String colorrgb = facetProjStatusObj.getColorRGB();

                                            curFacetVal.setValue("translation", translation);
                                            curFacetVal.setValue("color_rgb", colorrgb);
                                        }
                                        // an unknown status is not considered an error
                    
                                    } catch (RuntimeException ex) {
                                        log.log(Level.SEVERE, "SearchUtils failed to generate data facet label - project status for id " + "\"" + curFacetVal.getString("id") + "\"" , ex);
                                    }
                                }
                            }

                        } else if (SearchFieldFacetConfig.FacetValueFormat.TASK_STATUS == valueFormat) {

                            for (RFDataValue curFacetVal : facetVals) {

                                if (curFacetVal.getString("id") != null) {

                                    if (taskStatuses == null) {
                                        try {
                                            taskStatuses = WcStatusCache.getInstance().getDBObjectsCache(response, session);
                                        } catch (IOException e) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                        }
                                    }


                                    try {
                                        // Task status ids are looked up by id in the cached
                                        // vector, one linear search per facet value.
                                        WcStatus facetTaskStatusObj = (WcStatus) BaseObject.getObjectByID(taskStatuses, curFacetVal.getString("id"));
                                        if (facetTaskStatusObj != null) {

                                            String translationtag = facetTaskStatusObj.getLanguageTag();
                                            String taskStatusNameTranslated = LanguageMgr.getStrFallback(userLang, translationtag, facetTaskStatusObj.getStatusName());

                                            curFacetVal.setValue("value", facetTaskStatusObj.getStatusName());
                                            curFacetVal.setValue("translation", taskStatusNameTranslated);
                                        } else {
                                            //the id is not the id of one of the default task states, so likely it may be a stage approver state            
                                            String id = curFacetVal.getString("id");
                                            // Ids that are not known task statuses get a
                                            // SearchInputs bundle key "STAGEAPPROVERSTATUS_" plus
                                            // the id. An empty default means no translation was
                                            // found.
                                            String approvalLangStr = LanguageMgr.getStrBundleFallback(userLang, "SearchInputs", "STAGEAPPROVERSTATUS_" + id, "");
                                            // Color is set only together with a found translation;
                                            // an id with neither keeps its original data.
                                            if (StringUtils.checkForValue(approvalLangStr)) {
                                                curFacetVal.setValue("translation", approvalLangStr);
                                                curFacetVal.setValue("color_rgb", TaskSearchInformationProvider.getColorForStageApproverStatus(id));
                                            }
                                        }

                                    } catch (RuntimeException ex) {
                                        log.log(Level.SEVERE, "SearchUtils failed to generate data facet label - task status for id " + "\"" + curFacetVal.getString("id") + "\"" , ex);
                                    }
                                }
                            }                              
                        } else if (SearchFieldFacetConfig.FacetValueFormat.TASK_TYPE == valueFormat) {

                            for (RFDataValue curFacetVal : facetVals) {

                                if (curFacetVal.getString("id") != null) {

                                    // Compares the lowercase form, so only the id "all_approvals"
                                    // gets the shared approval label and skips the task type
                                    // lookup.
                                    if ("ALL_APPROVALS".toLowerCase().equals(curFacetVal.getString("id"))) {
                                        curFacetVal.setValue("translation", LanguageMgr.getStr(userLang, "APPROVAL_TASK"));
                                        continue;
                                    }

                                    try {
                                        // A task type unknown to the config API leaves the value
                                        // untouched.
                                        WcTaskType wcTaskType = info.getConfigApi().getTaskType(curFacetVal.getString("id"));
                                        if (wcTaskType != null) {
                                            String taskTypeName = wcTaskType.getTaskTypeName();
                                            curFacetVal.setValue("translation", taskTypeName);

                                        }
                                    } catch (RuntimeException ex) {
                                        log.log(Level.SEVERE, "SearchUtils failed to generate data facet label - task type for id " + "\"" + curFacetVal.getString("id") + "\"" , ex);
                                    }
                                }
                            }                              
                        } else if (SearchFieldFacetConfig.FacetValueFormat.DOC_TYPE == valueFormat) {

                            for (RFDataValue curFacetVal : facetVals) {

                                // Only the three content document types get a label here; all
                                // other doc type ids keep their original data.
                                String docType = curFacetVal.getString("id");
                                if (docType != null) {
                                    // only the content document types get a label here
                                    if ("text_segment".equals(docType)) {
                                        curFacetVal.setValue("label", LanguageMgr.getStr(userLang, "TEXT_SEGMENT"));

                                    } else if ("text_content".equals(docType)) {
                                        curFacetVal.setValue("label", LanguageMgr.getStr(userLang, "TEXT_CONTENT"));

                                    } else if ("structured_content".equals(docType)) {
                                        curFacetVal.setValue("label", LanguageMgr.getStr(userLang, "STRUCTURED_CONTENT"));
                                        
                                    }
                                }
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.DATE == valueFormat) {

                            //
                            // Label precedence:
                            //     1. relative periods (index -1, 0 or 1) get a translated label like "Last Week"
                            //     2. days are shown as a human readable date in the user's timezone
                            //     3. months and weeks are shown with their translated name / number and the year
                            //
                                                          
                            for (RFDataValue curFacetVal : facetVals) {
    
                                if (curFacetVal.getString("id") != null) { 
                                    try {
                                        
                                        String id = curFacetVal.getString("id");            // the id                                          
                                        // periodmillisstart is parsed as a long below. A missing
                                        // value throws inside the try, and this facet value keeps
                                        // no label.
                                        String millis = curFacetVal.getString("periodmillisstart"); // the absolute time of the period!
                                        // "??" stays when no branch matches, e.g. a period type
                                        // other than day, month or week with an index outside
                                        // -1..1.
                                        String label = "??" ;
                                        
                                        // the id has the form "<periodtype>#<periodindex>"
                                        int splitChar = id.indexOf('#');
                                        // The id has the form "<type>#<index>". "week#-1" gives
                                        // periodType "WEEK" and periodIndex "-1", which selects
                                        // the key "SEARCH_DATE_FACET_LABEL_WEEK_LAST".
                                        String periodIndex = id.substring(splitChar + 1);           // the period index
                                        // Without a '#', indexOf returns -1, so substring(0, -1)
                                        // throws. The catch below logs it, and this value gets no
                                        // label.
                                        String periodType = id.substring(0, splitChar).toUpperCase();   // the period type
                                                                                                
                                        String langKeySuffixWhen = null;                            // relation of the period to "now"
                                        // Only indexes -1, 0 and 1 get a relative label. Any other
                                        // index, e.g. "day#-5", falls through to the absolute
                                        // labels below.
                                        if ("0".equals(periodIndex))
                                            langKeySuffixWhen = "NOW";
                                        else if ("-1".equals(periodIndex))
                                            langKeySuffixWhen = "LAST";
                                        else if ("1".equals(periodIndex))
                                            langKeySuffixWhen = "NEXT";
                                        
                                        // The relative-label key uses the uppercased type, while
                                        // the startsWith checks below need the id in lowercase.
                                        if (langKeySuffixWhen != null)
                                            label = LanguageMgr.getStr(userLang, "SEARCH_DATE_FACET_LABEL_" + periodType + "_" + langKeySuffixWhen);                 
                                        else if (id.startsWith("day#"))
                                            label  = DateUtils.HumanReadableDate(millis, timezoneOffsetString,  userLang);       
                                        else if (id.startsWith("month#")) {
                                            
                                            // The shared calendar is reused for every value; it is
                                            // safe because each branch sets the time before
                                            // reading fields.
                                            calendar.setTimeInMillis(Long.parseLong(millis));
                                            
                                            // Calendar.MONTH is zero-based, so a time in March
                                            // gives 2 + 1 = 3 and the key "MONTH3".
                                            int monthidx = calendar.get(Calendar.MONTH) + 1;
                                            int year = calendar.get(Calendar.YEAR);
                                            
                                            //... create the "January" Strings of the name of the month
                                            label = LanguageMgr.getStr(userLang, "MONTH" + monthidx) + " " + year;            
                                        } else if (id.startsWith("week#")) {
                                            
                                            calendar.setTimeInMillis(Long.parseLong(millis));
        
                                            // The week number depends on the first day of week and
                                            // the minimal days set from the profile above, e.g.
                                            // Monday and 4 give ISO 8601 style numbering.
                                            int weekidx = calendar.get(Calendar.WEEK_OF_YEAR);
                                            int year = calendar.get(Calendar.YEAR); 
                                            label = LanguageMgr.getStr(userLang, "SEARCH_DATE_FACET_LABEL_WEEK_PREFIX") + " " + weekidx + ", " + year;
                                        
                                        }
                                        // Runs for every value with an id, so "??" is written when
                                        // no label was found.
                                        curFacetVal.setValue("label", label);
                                    } catch (RuntimeException ex) {
                                        log.log(Level.SEVERE, "SearchUtils failed to generate data facet label - date for id " + "\"" + curFacetVal.getString("id") + "\"" , ex);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }                
    

    /**
     * method to substitute online from data into additional collected data of search results row data of
     * search output (function values, thumbnails, action tags and project statuses).
     * @param session the http session
     * @param response the http servlet responce 
     * @param application the servlet context of the application 
     * @param info the target search information provider
     * @param searchSetup this is the search setup that delivered the data in parameter resultsData
     * @param resultsData the target results data object
     * @param withThumbnails whether thumbnail urls are to be generated
     *
     */
    private static void fillTableDataGaps(
            HttpSession session, 
            HttpServletResponse response, 
            ServletContext application,
            SearchInformationProvider info,
            SearchSetupInformation searchSetup,
            SearchResultsData resultsData,
            boolean withThumbnails) {
        
        String userLang = LoginMgr.getLoginMgr(session).getLangKey(session);

        // Get all the Category names for all attribute Category ids
        Hashtable<String, Category> categoriesHashtable = null;
        Set<String> needsToLoadAttributeCategories = new HashSet<String>();
        // This first pass only collects category ids, so the category cache is fetched once and
        // only when a row needs it.
        resultsData.resolve(FunctionValueAttributeCategoryName.class, (owner, key, funcval) -> {
            needsToLoadAttributeCategories.add(funcval.attributeCategoryId);
        });
        if (needsToLoadAttributeCategories.size() > 0) {
            try {
                categoriesHashtable = CategoryListCache.getCategoriesHashtable(response, session);
            } catch (IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }
        // The lambdas below need an effectively final reference.
        final Hashtable<String, Category> categoriesHashtableFinal = categoriesHashtable; // required by lambdas

        // Get all the WcStatus for all task statuses that are required for task approve icons
        Set<String> usedStatuses = new HashSet<String>();
        // Status names are collected first so that status images are built only for the statuses
        // actually shown.
        resultsData.resolve(FunctionValueCheckTaskStatusIcon.class, (owner, key, funcval) -> {
            usedStatuses.add(funcval.taskStatusName);
        });
        Map<String, StatusImage> statusImageMap = new HashMap<String, StatusImage>();
        if (usedStatuses.size() > 0) {
            WcStatusCache wcstatusCache = WcStatusCache.getInstance();
            Vector<WcStatus> allWcStatuses = null;
            try {
                allWcStatuses = wcstatusCache.getDBObjectsCache(response, session);
            } catch (IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
            Vector<WcStatus> selectedWcStatuses = new Vector<>();
            for (WcStatus wcStatus : allWcStatuses) {
                if (usedStatuses.contains(wcStatus.getStatusName())) selectedWcStatuses.add(wcStatus);
            }
            Vector<StatusImage> statusImageList;
            try {
                // Status images are built only for the used statuses, and the map below is keyed
                // by status name.
                statusImageList = StatusImage.convertWcStatusListIntoImageList(application, selectedWcStatuses);
            } catch (IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
            for (StatusImage statusImage : statusImageList) {
                statusImageMap.put(statusImage.getName(), statusImage);
            }
        }

        // Translate all translatable table category data values (into the user's preferred language)
        resultsData.resolve(FunctionValueTranslated.class, (owner, key, funcval) -> {
            // Labels are resolved in the user's language taken at the start of the call.
            owner.setValue(key, LanguageMgr.resolveCustomizableLabel(userLang, funcval.labelentries));
        });

        // Load the metadata (image URL, width, and height) for all image name based functions
        Set<String> imagesToBeLoaded = new HashSet<String>();
        resultsData.resolve(FunctionValueImageMetadata.class, (owner, key, funcval) -> {
            if (StringUtils.checkForValue(funcval.imgName)) {
                imagesToBeLoaded.add(funcval.imgName);
            }
        });
        if (!imagesToBeLoaded.isEmpty()) {
            // The file lookup runs once for the whole result set, not per row.
            HashMap<String, Properties> nameImageMetadata = getImageProperties(application, imagesToBeLoaded);
            // Pass all this collected data into the image metadata
            resultsData.resolve(FunctionValueImageMetadata.class, (owner, key, funcval) -> {
                Properties imgProps = nameImageMetadata.get(funcval.imgName);
                if (imgProps != null) {
                    // Writes three keys per value: the url under key, plus key_width and
                    // key_height.
                    owner.setValue(key, imgProps.getProperty("url"));
                    owner.setValue(key + "_width", imgProps.getProperty("width"));
                    owner.setValue(key + "_height", imgProps.getProperty("height"));
                }
            });
        }

        // Resolve all statuses for approver task icons, as data results
        resultsData.resolve(FunctionValueCheckTaskStatusIcon.class, (owner, key, funcval) -> {
             StatusImage statusImage = statusImageMap.get(funcval.taskStatusName);
             String statusPath = null;
             if (statusImage!=null) {
                 statusPath = statusImage.getPath();
             }
             // "1" only when the status has an image with a non-empty path, otherwise "0".
             owner.setValue(key, StringUtils.checkForValue(statusPath)?"1":"0");
        });

        // Resolve the user avatar thumbnail images, add the Stream URLs, as data results
        resultsData.resolve(FunctionValueUserAvatar.class, (owner, key, funcval) -> {
            // Reset first so that entries without a stream URL end up with null.
            owner.setValue("user_avatar_url", (String)null);
            AvatarStreamer.getStreamURLByAvatarId(session, AvatarType.USER, funcval.filename)
                .ifPresent(streamUrl -> owner.setValue("user_avatar_url", streamUrl));
         });

        // Resolve all category names (based on attributeCategoryId) for SearchDisplayInfo Columns with category field config
        resultsData.resolve(FunctionValueAttributeCategoryName.class, (owner, key, funcval) -> {
            // Every id collected in the first pass is looked up in the same cached category table.
            Category category = categoriesHashtableFinal.get(funcval.attributeCategoryId);
            owner.setValue(key, category.getName());
        });

        Set<Map.Entry<String,RFDataRow>> rowEntries = resultsData.getRowDisplayInformationList().entrySet();
        List<SearchDisplayColumn> displayColumns = searchSetup.getDisplayColumns().getList();

        ProjectStatusesCache statusesCache = ProjectStatusesCache.getInstance();
        Hashtable<String,CustomProjectStatus> statusesMap = new Hashtable<String,CustomProjectStatus>();

        try {
            // A failure to load the project statuses aborts the whole fill.
            statusesMap = statusesCache.getDBObjectsMapCache(response, session, true);
        } catch (IOException e) {
            // abort if we can not even get this reference data!
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }

        // Stays null unless a row actually needs an AutoCAD view JSP.
        Map<String, DocType> docTypesMap = null; // !!! heavy map of all doctypes !!! so use it only when absolutely needed!!!

        for (Map.Entry<String,RFDataRow> entry : rowEntries) {

            RFDataRow rowData = entry.getValue();

            //
            // Updating thumbnail info
            // ------------------------------------
            //

            List<RFDataValue> docVersionInfoList = rowData.getDataCell("docversioninfo").getValues();
            if (docVersionInfoList != null) {
                for (RFDataValue columnentry : docVersionInfoList) {

                    try {

                        // An external thumbnail url is used as it is, even when thumbnails are not
                        // requested.
                        boolean isExternalThumbnail = "1".equals(columnentry.getString("is_external_thumbnail"));

                        // an external thumbnail is used as it is,
                        // otherwise the thumbnail urls are generated
                        if (isExternalThumbnail) {
                            columnentry.setValue("thumbnail_url", columnentry.getString("doc_encoded_thumb_url"));
                        } else if (withThumbnails && info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {

                            // Document thumbnails are generated only for document searches with
                            // thumbnails enabled.
                            generateDocumentThumbnailURLs(
                                    session, 
                                    columnentry.getString("document_id"), 
                                    columnentry.getString("thumbnail_docversion_id"),
                                    columnentry.getString("document_name"), 
                                    columnentry.getString("doctype_id"), 
                                    Objects.equal(columnentry.getString("document_is_url"),"1"),
                                    columnentry.getString("doc_encoded_thumb_url"), 
                                    Objects.equal(columnentry.getString("doc_task_successful"),"1"),
                                    Objects.equal(columnentry.getString("islatest"),"1"),
                                    columnentry,
                                    "thumbnail_url");
                        }
                    } catch (RuntimeException ex) {
                        // A failure affects only this entry; the remaining entries and rows are
                        // still processed.
                        log.log(Level.SEVERE, "SearchUtils failed to generate table data - doc thumbnail for id " + "\"" + (columnentry != null ? columnentry.getString("document_id","unknown") : "unknown") + "\"", ex);
                    }
                }
            }

            //
            // Collect active status info (also a per project information) to be able to filter project actions
            // -------------------------------------------------------------------------------------------------
            //

            List<RFDataValue> projectInfoList = rowData.getDataCell("projectinfo").getValues();
            if (projectInfoList != null) {
                for (RFDataValue columnentry : projectInfoList) {
                    try {

                        String projStatus = columnentry.getString("status_id");
                        CustomProjectStatus customProjectStatus = statusesMap.get(projStatus);
                        if (customProjectStatus != null) {
                            columnentry.setValue("is_active", customProjectStatus.isIsActive() ? "1" : "0");
                        }
                        // Project thumbnails are generated only for project searches with
                        // thumbnails enabled.
                        if (withThumbnails && info.getInformationType() == SearchInformationTypeEnum.PROJECTS) {
                            // project thumbnails
                            Project tempThumbProj = new Project();
                            tempThumbProj.setName(columnentry.getString("name"));
                            tempThumbProj.setEncodedThumbnailUrl(columnentry.getString("proj_encoded_thumb_url"));
                            tempThumbProj.setObjectID(columnentry.getString("proj_thumb_project_id"));
                            // The project is a temporary object built from row data and marked as
                            // loaded, so ThumbnailMgr can work without loading the project.
                            tempThumbProj.setLoaded(true);
                            String thumbUrl = "";
                            try {
                                // On IOException the url stays empty and is still written below.
                                thumbUrl = ThumbnailMgr.getProjectThumbnail(session, tempThumbProj);
                            } catch (IOException e) {
                                log.log(Level.SEVERE, "Could not load document thumbnail for search results.", e);
                            }
                            columnentry.setValue("thumbnail_url", thumbUrl);
                        }
                    } catch (RuntimeException ex) {
                        log.log(Level.SEVERE, "SearchUtils failed to generate table data - proj active status / thumbnail for id " + "\"" + (columnentry != null ? columnentry.getString("id","unknown") : "unknown") + "\"", ex);
                    }
                }
            }

            //
            // Updating data for tasks approvals
            // ---------------------------------
            //

            List<RFDataValue> approvalTaskThumbnailList = rowData.getDataCell("thumbnail").getValues();
            if (approvalTaskThumbnailList != null) {
                for (RFDataValue columnentry : approvalTaskThumbnailList) {
                    try {

                        String docId = columnentry.getString("docid");
                        // Requires a document id; approval rows without one keep their data
                        // unchanged.
                        if (withThumbnails && info.getInformationType() == SearchInformationTypeEnum.TASKS_AND_APPROVALS
                                        && StringUtils.checkForValue(docId)) {

                            generateDocumentThumbnailURLs(
                                    session, 
                                    docId, 
                                    columnentry.getString("id"),
                                    columnentry.getString("name"), 
                                    columnentry.getString("doctype"), 
                                    columnentry.getString("isurl").equals("1"),
                                    columnentry.getString("encodedurl"), 
                                    columnentry.getString("doc_task_sucessful").equals("1"),
                                    columnentry.getString("islatest").equals("1"),
                                    columnentry,
                                    "thumbnail_url");
                        }                                                                                   
                    } catch (RuntimeException ex) {
                        log.log(Level.SEVERE, "SearchUtils failed to generate table data - task approval docversion thumbnail for docversionid " + "\"" + (columnentry != null ? columnentry.getString("id","unknown") : "unknown") + "\"", ex);
                    }
                }
            }

            //
            // Updating actions cell information
            // ----------------------------------
            //

            // the available actions are controlled by tags

            List<RFDataValue> actionData = rowData.getDataCell("actionsdata").getValues();
            if (actionData != null) {
                for (RFDataValue valueData : actionData) {

                    String tagsStr = valueData.getString("tags");
                    // Copied into an ArrayList because the list from Arrays.asList has a fixed
                    // size and tags are appended below.
                    List<String> tags = new ArrayList<String>(Arrays.asList(tagsStr.split(";")));

                    // Only document and stage approver rows get the AutoCAD and document
                    // permission tags.
                    if (tags.contains("type_doc") || tags.contains("type_stageapprover")) {

                        String acadOpenModeVal = XSLUtils.getACADOpenModeVal(valueData.getString("doctype_id"), "1", LoginMgr.getLoginMgr(session).getACADOpenType(session));
                        // Any open mode other than "None" adds the tag and passes the mode on to
                        // the row.
                        if (!"None".equals(acadOpenModeVal)) {

                            tags.add("doc_hasArtiosCADOpenType");
                            valueData.setValue("acad_openmode", acadOpenModeVal);

                            // The full doc type map is built at most once per call, and only when
                            // a row needs the view JSP.
                            if (docTypesMap==null) {
                                try {
                                    docTypesMap = new HashMap<>();
                                    Vector<DocType> docTypes = DocTypeCache.getInstance().getDBObjectsCache(response, session);

                                    for (int i=0; i < docTypes.size(); i++) {
                                        DocType docType = docTypes.elementAt(i);
                                        docTypesMap.put(docType.getObjectID(), docType);
                                    }

                                } catch (IOException e) {
                                  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);                
                                }
                            }

                            // The view JSP always comes from the doc type with this fixed id, not
                            // from the row's doctype_id.
                            DocType docType = docTypesMap.get("00001_0000000005");
                            valueData.setValue("acad_viewjsp", docType.getViewJSP());
                        }
                    }

                    // Relies on the projectinfo loop above having already set is_active for this
                    // row, so that loop must run first. A status missing from the map leaves
                    // is_active unset, which reads as inactive.
                    if ((tags.contains("type_doc") || tags.contains("type_stageapprover")) && (projectInfoList!=null) && (projectInfoList.size()>0)) {

                        // Only the first project entry of the row decides whether the project
                        // counts as active.
                        boolean projIsActive = "1".equals(projectInfoList.get(0).getString("is_active"));

                        // is doc_canUpload allowed?
                        if (LoginMgr.getLoginMgr(session).isAdmin() || tags.contains("doc_mgrInOneOfProjects") || projIsActive) {
                            // Upload is offered to admins, to managers in one of the document's
                            // projects, and for documents in an active project.
                            tags.add("proj_projectCanUpload");
                        }
                        
                        // A document locked by the current user counts as not locked for that
                        // user.
                        if (tags.contains("doc_notLocked") || valueData.getString("doc_lockedby").equals(LoginMgr.getLoginMgr(session).getLoginUserID())) {
                            tags.add("doc_notLockedByCurrentUser");
                        }

                        // is doc_canDelete allowed?
                        if (LoginMgr.getLoginMgr(session).isAdmin() || projIsActive || !"1".equals(ProfileMgr.getInstance().getDefPharmaNoDocumentOperationsInactiveProj(application))) {
                            // Delete is offered to admins or in an active project. In an inactive
                            // project it is blocked only when the profile setting is "1".
                            tags.add("doc_canDelete");
                        }

                    }
                    // Tags are always written back joined with ";", so added tags reach the
                    // rendering even when nothing else changed.
                    valueData.setValue("tags", org.apache.commons.lang3.StringUtils.join(tags, ";"));


                }
            }

            //
            // Updating status names
            // ---------------------
            //

            for (SearchDisplayColumn column : displayColumns) {
                SearchField field =
                        info.getFields().findFieldInformationByFieldId(column.getFieldId());

                // field instances have to be resolved to the local field id here
                Pair<String, Integer> instanceIdSplit =
                        info.getFields().splitFieldInstanceIdString(field.getFieldId());
                // For this instancing type, a column holding an instance number is mapped back to
                // its base field before the local field id is read.
                if (instanceIdSplit.getRight() != null
                        && field.getInstancingType() == SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION) {
                    // sigh ... have to do a repeated lookup
                    field = info.getFields().findFieldInformationByFieldId(instanceIdSplit.getLeft());
                }
                String localfieldid = field.getSectionSpecificFieldId();

                String columnid = field.getFieldId();

                // Only project status columns are rewritten here; all other columns keep the
                // values from the search.
                if (localfieldid.equals("db_status")) {

                    List<RFDataValue> columnentries = rowData.getDataCell(columnid).getValues();

                    if (columnentries != null) {

                        for (RFDataValue columnentry : columnentries) {

                            try {
                                String statusId = columnentry.getString("id");

                                String translationtag = "";
                                String translation = "";
                                String statusname = "";
                                String iconurl = "";
                                String colorrgb = "";

                                CustomProjectStatus status = null;

                                // An unknown status id leaves every value empty, so the entry is
                                // overwritten with empty strings rather than kept.
                                if (statusesMap.containsKey(statusId)) {
                                    status = statusesMap.get(statusId);

                                    translationtag = status.getTranslationTag();
                                    translation = LanguageMgr.getStrFallback(userLang, translationtag, status.getStatusName());
                                    statusname = status.getStatusName();
                                    iconurl = status.getIconURL();
                                    colorrgb = status.getColorRGB();
                                }

                                // in case of an unknown status all values are empty
                                columnentry.setValue("translation_tag", translationtag);
                                columnentry.setValue("translation", translation);
                                columnentry.setValue("status_name", statusname);
                                // value gets the plain status name, the same as status_name.
                                columnentry.setValue("value", statusname);
                                columnentry.setValue("icon_url", iconurl);
                                columnentry.setValue("color_rgb", colorrgb);
                            } catch (RuntimeException ex) {
                                log.log(Level.SEVERE, "SearchUtils failed to generate table data - proj status " + "\"" + (columnentry != null ? columnentry.getString("id","unknown") : "unknown") + "\"", ex);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Find image names that match file names located in the store and get image sizes 
     * Note! if no image file with the expected image name is found (resolved by the name without extension), 
     * the image name is left out of the result.
     * @param application the servlet context of the application 
     * @param imagesToBeLoaded a Collection of image names to be loaded
     * @return map of image name to its properties (url, width, height)
     */
    public static HashMap<String, Properties> getImageProperties(ServletContext application, Collection<String> imagesToBeLoaded) {
        
        // The real file system path of the attribute value image folder inside the deployed
        // application.
        String realImagesPath = application.getRealPath(CUSTOMATTRIBUTEIMAGESPATH);
        
        HashMap<String, List<File>> imgFilesByExt = new HashMap<String, List<File>>();
        // The folder is scanned once per extension before any name is matched, so the cost does
        // not grow with the number of names.
        for (String fileExt : ALLOWEDIMAGEEXTENSIONS) {
            List<File> imgFiles = FileUtils.locateAllFilesWithExtension(new File(realImagesPath), fileExt);
            imgFilesByExt.put(fileExt, imgFiles);
        }          

        // Sized for the case where every requested name is found.
        HashMap<String, Properties> nameImageMetadata = new HashMap<>(imagesToBeLoaded.size());
        imageNamesLoop: for (String imgName : imagesToBeLoaded) {
                                   
            // Extensions are tried in ALLOWEDIMAGEEXTENSIONS order, which sets precedence: with
            // both "logo.svg" and "logo.png" present, "logo" resolves to the svg file.
            for (String fileExt : ALLOWEDIMAGEEXTENSIONS) {
                for (File imgFile : imgFilesByExt.get(fileExt)) {
                    // The name must equal the file name without its extension, case-sensitive.
                    // isFile skips directories that happen to carry an image extension.
                    if (imgName.equals(FileUtils.getFileShortName(imgFile.getName())) && imgFile.isFile()) {
                        // Find a corresponding image pair (name + extension) in the FS
                        int width = 50;
                        // 50x50 is kept when ImageIO has no reader for the file and it is not an
                        // svg, since ImageIO.read then returns null.
                        int height = 50;
                        try {
                            // Reads the whole image just to get its dimensions; this runs for
                            // every matched name on every call.
                            BufferedImage image = ImageIO.read(imgFile);
                            if (image != null) {
                                width = image.getWidth();
                                height = image.getHeight();
                            } else {
                                // For SVG file it returns null
                                if(fileExt.equalsIgnoreCase("svg")) {
                                    // ImageIO returns null for svg, so its size comes from the XML
                                    // attributes instead.
                                    Pair<Integer, Integer> imgSize = getSVGImageSize(imgFile);
                                    width = imgSize.getLeft();
                                    height = imgSize.getRight();
                                }
                            }
                        } catch (IOException ex) {
                            // the image can not be read -> continue with the next extension
                            log.log(Level.INFO, "Cannot process image with URL: " + CUSTOMATTRIBUTEIMAGESPATH + "/" + imgFile.getName(), ex);
                            // Leaves only the file list of this extension; the next extension is
                            // still tried, e.g. an unreadable "logo.png" still lets "logo.jpg"
                            // match.
                            break;
                        }
                        Properties imgProps  = new Properties();
                        // The url is relative to the web application root, the same folder used
                        // for the lookup.
                        imgProps.setProperty("url", CUSTOMATTRIBUTEIMAGESPATH + "/" + imgFile.getName());
                        imgProps.setProperty("width", String.valueOf(width));
                        imgProps.setProperty("height", String.valueOf(height));                        
                        
                        // At most one entry per name, because the labelled continue below stops
                        // searching after the first readable match.
                        nameImageMetadata.put(imgName, imgProps);
                        
                        // Moves on to the next image name without looking at the remaining
                        // extensions.
                        continue imageNamesLoop;
                    }
                }
            }
        }      
        
        // Names without a matching readable file are absent from the map, so callers must expect
        // get() to return null.
        return nameImageMetadata;
    }

    
    /**
     * Gets image width and height from SVG file
     * @param imgFile Image file
     * @return key-value pair of image width and height
     * @throws IOException Throws in case when processing the image file was failed
     */
    private static Pair<Integer, Integer> getSVGImageSize(File imgFile) throws IOException {
        
        // -1 marks a dimension not found yet. The finally block turns a width still at -1 into
        // 50x50, so every path that does not throw returns a size.
        int width = -1; // -1 means dimension could not be found
        int height = -1;
                                                                   
        try {
            // Get document
            Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(imgFile);
            
            // First try to get width and height from an attributes
            String widthAttr = doc.getDocumentElement().getAttribute("width");
            if (StringUtils.checkForValue(widthAttr)) {
                // A value with a unit or a fraction, such as "24px" or "24.5", throws
                // NumberFormatException. The catch below swallows it, and with width still -1 the
                // result becomes 50x50.
                width = Integer.parseInt(widthAttr);
                // With only a width attribute the image is taken as square, e.g. width "30" and no
                // height give 30x30.
                height = width; // set to default
            }
            String heightAttr = doc.getDocumentElement().getAttribute("height");
            if (StringUtils.checkForValue(heightAttr)){
                // If this parse fails, height keeps the copy of the width, e.g. width "30" and
                // height "2em" give 30x30.
                height = Integer.parseInt(heightAttr);                
                // With only a height attribute the width copies it, e.g. height "40" alone gives
                // 40x40.
                if (width == -1) {
                    width = height; // set to default                     
                }
            }
            
            // If there is no width and height than check the viewBox attribute
            if (width == -1) { 
                // viewBox is read only when neither width nor height gave a number.
                String viewBox =  doc.getDocumentElement().getAttribute("viewBox");
                if (StringUtils.checkForValue(viewBox)){
                  // Splits on single spaces only. "0 0 24 16" gives 24x16, while "0,0,24,16" is
                  // one token and falls back to 50x50.
                  String[] viewBoxValues = viewBox.split(" ");
                  // At least four values are needed; the third is the width and the fourth the
                  // height.
                  if (viewBoxValues.length > 3) {
                      width = Integer.parseInt(viewBoxValues[2]);
                      height = Integer.parseInt(viewBoxValues[3]);
                  }
                }                
            }
            
        } catch (NumberFormatException e) {
            
        } catch (SAXException | ParserConfigurationException ex) {
                // Parser failures surface as IOException, so getImageProperties logs them and
                // moves on to the next extension.
                throw new IOException(ex);
        }  finally {
        // a wrong SVG image falls back to the default size (allows processing the other images)
            if(width == -1) {
                // force defaults
                height = width = 50;
            }
        }
                                                                
        // The pair holds width on the left and height on the right.
        return new Pair<>(width, height);
    }
    
    
    /**
     * generate thumbnail urls for specific documents.<br/>
     * The method will set the data row values in the RFDataValue. 
     * 
     * @param session the http session object
     * @param documentId the id of documnent for which thumbnail is to be created
     * @param docVersionId the id of the specific document version of the document for which thunmbnail is to be created
     * @param documentName the name of the document
     * @param docType the id of the document type
     * @param isUrl flag for if the main document is an online document
     * @param encodedThumbnailUrl the encoded (url safe) thumbnail url of the main document or null (!)
     * @param isDocTaskSuccessful indicates successful termination of the document / doctask work.
     * @param isLatestVersion flag for if the document is on latest version
     * @param columnEntry the actual column entry. this object will be overwritten with the thumbnail values for
     *                      the thumbnail key and it's subentries.
     * @param thumbnailKey the key under which the thumbnail urls are stored
     */
    private static void generateDocumentThumbnailURLs(
                HttpSession session, 
                String documentId , 
                String docVersionId, 
                String documentName,
                String docType , 
                boolean isUrl, 
                String encodedThumbnailUrl , 
                boolean isDocTaskSuccessful,
                boolean isLatestVersion, 
                RFDataValue columnEntry,
                String thumbnailKey) {

        // the default thumbnail url is always generated; if the document task was successful,
        // the size specific variants (standard, max dimension and auto) are added as well

        com.dorviza.webcenter.src.root.Document tempThumbDoc = new com.dorviza.webcenter.src.root.Document();
        // A temporary document built from row data, used only to derive the thumbnail url.
        tempThumbDoc.setIsUrl(isUrl);
        tempThumbDoc.setName(documentName);
        tempThumbDoc.setEncodedThumbnailUrl(encodedThumbnailUrl);
        tempThumbDoc.setObjectID(documentId);
        tempThumbDoc.setLoaded(true);

        String thumbUrl = "";
        try {
            // On IOException the url stays empty and is still written, so the key is always
            // present.
            thumbUrl = ThumbnailMgr.getDocumentThumbnail(session, tempThumbDoc, docType);
        } catch (IOException e) {
            log.log(Level.SEVERE, "Could not load document thumbnail for search results.", e);
        }
        columnEntry.setValue(thumbnailKey, thumbUrl);

        // Size-specific urls exist only when the document task succeeded; otherwise only the
        // default url is set.
        if (isDocTaskSuccessful) {
            // add the size specific 50, 100, 200 and 500 urls

            final String[] sizes = {"50", "100", "200", "500"};            
            for (String size : sizes) {
    
                // generate URL...
                String type = "THUMBNAIL_50".replace("50", size);
                // For size "200" the type becomes "THUMBNAIL_200", stored under
                // "thumbnail_url_THUMBNAIL_200" when thumbnailKey is "thumbnail_url".
                String thumbUrlSpecificSize =
                        DocVersionThumbnailStreamer.docVersionThumbnailStreamURL(session, docVersionId, type);
                // ... and add to stream
                columnEntry.setValue(thumbnailKey + "_" + type, thumbUrlSpecificSize);



                // generate max stream URL...
                type = "MAXDIM_50".replace("50", size);
                // Same pattern with "MAXDIM_", e.g. "thumbnail_url_MAXDIM_200".
                String maxHeightthumbUrlSpecificSize =
                        DocVersionThumbnailStreamer.docVersionThumbnailStreamURL(session, docVersionId, type);
                // ... and add to stream
                columnEntry.setValue(thumbnailKey + "_" + type, maxHeightthumbUrlSpecificSize);


                // "AUTO" variant: the default thumbnail for the latest version,
                // otherwise the version specific thumbnail
                if (isLatestVersion) {
                    // The latest version uses the default document thumbnail; older versions use
                    // the version-specific url.
                    columnEntry.setValue(thumbnailKey + "_" + "AUTO_" + size, thumbUrl);
                } else {
                    columnEntry.setValue(thumbnailKey + "_" + "AUTO_" + size, thumbUrlSpecificSize);
                }
            }
        }
    }
    


	/**
     * Performs a search and returns the results data, completed with web server side data.
     * 
     * @param session current session object
     * @param response servlet http response
     * @param application servlet context object of the current application
     * @param searchConfiguration search configuration as received from the request
     * @param searchContext the search execution context
     * @param doSdkDump whether this is an SDK search
     * @param isShowThumbnails to decide whether
     * thumbnails need to be fetched while doing a search because
     * the current document search page view is thumb nail view
     *        true means thumbnail view and vice-versa
     * @param loadFacetCounts whether facet counts are to be loaded
     * @param lateSmartNameResolving whether SmartNames are to be resolved before searching
     * @param timings collection of timing markers
     * @return the search results data, or null if the index manager is not available
     */
	public static SearchResultsData doSearchWithResults(HttpSession session,
			HttpServletResponse response, 
			ServletContext application,
			SearchConfiguration searchConfiguration,
			SearchExecutionContext searchContext,
			boolean doSdkDump,
			boolean isShowThumbnails,
			boolean loadFacetCounts,
			boolean lateSmartNameResolving,
			SearchTimingInfo timings) throws IOException,
			WebCenterRemoteException {

		SearchResultsData searchResultsReturnData = null;

		IndexMgrTM indexMgrTM = (IndexMgrTM) DBTMUtils.findBean(
				response, session, IndexMgrTM.class);
		// A missing index manager gives null instead of an exception, so callers must check for
		// null.
		if (indexMgrTM == null) {
			return null;
		}

		
        //decides if in this search the thumbnails should be loaded, depending upon current view mode decided
	    boolean loadThumbnails = isShowThumbnails || searchConfiguration.getResultsDisplayStyle().getModeAlwaysNeedsThumbnails();
        
        
		// Thumbnails are loaded when the thumbnail view is shown or the display style always needs
		// them.
		try {
		    
			searchResultsReturnData = runSearchWithResults(session, 
					                                response, 
					                                application, 
					                                searchConfiguration, 
					                                searchContext,
					                                doSdkDump, 
					                                loadThumbnails, 
					                                loadFacetCounts, 
					                                lateSmartNameResolving, 
					                                indexMgrTM, 
					                                timings);
			return searchResultsReturnData;

		} catch (WebCenterRemoteException ejbEx) {
			// An uninitialized searcher is reported with the SEARCHNOTINITIALIZED tag. All other
			// remote exceptions are rethrown unchanged.
			UninitializedSearcherRemoteException uninitEx = DBTMUtils
					.isUninitializedSearcherRemoteException(ejbEx);
			if (uninitEx != null) {
				throw new WebCenterRemoteException(
						SearchErrorTags.SEARCHNOTINITIALIZED);
			}

			throw ejbEx; //throw if not a uninitialized searcher exception   
		} catch (RuntimeException e) { // catch any other than EJB/wm exceptions
            log.log(Level.SEVERE, "Unknown error occured when searching", e);
			// Runtime failures are wrapped into a remote exception, keeping the cause.
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION,
					"Unknown error occured when searching", e);
		}
	}
    
	   private static SearchResultsData runSearchWithResults(HttpSession session,
	            HttpServletResponse response, 
	            ServletContext application,
	            SearchConfiguration searchConfiguration,
	            SearchExecutionContext  searchContext,
	            boolean SDKSearch,
	            boolean loadThumbnails,
	            boolean loadFacetCounts,
	            boolean lateSmartNameResolving,
	            IndexMgrTM indexMgrTM,
	            SearchTimingInfo timings
	            ) throws IOException, WebCenterRemoteException{
	     
	        // Each startTimer has a matching stopTimer; a failure in between leaves that timer
	        // running.
	        timings.startTimer("SearchInfoProvider");

	        //................................................
            //1. get local access to a search information provider and to the corresponding fields
            //   prepare the fields...
	     
	        SearchInformationProviderFactory factory =
	                SearchPagesInfoCollection.getInstance(response, session);     
            SearchInformationProvider info = factory.getSearchInformationProvider(searchConfiguration.getSavedSearchType());

            timings.stopTimer("SearchInfoProvider");
            timings.startTimer("Read Search xml");


            //................................................
            //2. we use the config API of the info to create an setup information object for searching     	       
            SearchSetupInformation setupInfo = SearchModelReadWriteUtil.readSearchSetupInformationFromConfigObj(factory, searchConfiguration);
            
            timings.stopTimer("Read Search xml");
            
            // the smartname resolving is done on the application server
            if (lateSmartNameResolving) {
                timings.startTimer("SmartName Resolving");
                // SmartNames are resolved before the translation visitor and the search run, so
                // both already work on the resolved criteria.
                setupInfo = indexMgrTM.resolveSmartNames(
                        LoginMgr.getLoginMgr(session).getLoginID(),
                        searchContext,
                        setupInfo, 
                        LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis());
                timings.stopTimer("SmartName Resolving");
            }
            
            // Rewrites translation criteria in setupInfo before it is sent to the search.
            new SearchTranslationCriterionVisitor().apply(session, response, info, setupInfo, timings);
            
            timings.startTimer("to AppServer");
            
            //send the search request to the appserver
            SearchResultsData searchResultsReturnData = indexMgrTM.searchWithResults(
                    LoginMgr.getLoginMgr(session).getLoginID(),
                    setupInfo,
                    searchContext,
                    LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis(), 
                    SDKSearch,
                    searchConfiguration.getStartIndex(),
                    searchConfiguration.getResultsPerPage(),
                    loadFacetCounts);

            
            timings.stopTimer("to AppServer");
            timings.startTimer("access WebServer caches");

            //back on webserver, fill with some canned data ...
            fillTableDataGaps(session, response, application, info, setupInfo, searchResultsReturnData, loadThumbnails);
            // Facet labels are filled only here; runLoadResults fills table data alone.
            fillFacetDataGaps(session, response, searchResultsReturnData, info);

            timings.stopTimer("access WebServer caches");
            
            return searchResultsReturnData;
	   }
	   
       /**
        * Loads specific result ids instead of running a query; facet data is not filled.
        */
       public static SearchResultsData doLoadResults(HttpSession session,
               HttpServletResponse response, 
               ServletContext application,
               SearchConfiguration searchConfiguration,
               Vector<String> ids,
               boolean loadSdkDump,
               boolean loadThumbnails,
               SearchTimingInfo timings) throws IOException,
               WebCenterRemoteException {

           SearchResultsData searchResultsReturnData = null;

           IndexMgrTM indexMgrTM = (IndexMgrTM) DBTMUtils.findBean(
                   response, session, IndexMgrTM.class);
           if (indexMgrTM == null) {
               return null;
           }

           try {
               searchResultsReturnData = runLoadResults(session, 
                                               response, 
                                               application, 
                                               searchConfiguration,
                                               ids,
                                               loadSdkDump, 
                                               loadThumbnails,
                                               indexMgrTM, 
                                               timings);
               return searchResultsReturnData;

           } catch (WebCenterRemoteException ejbEx) {
               UninitializedSearcherRemoteException uninitEx = DBTMUtils.isUninitializedSearcherRemoteException(ejbEx);
               if (uninitEx != null) {
                   throw new WebCenterRemoteException(
                           SearchErrorTags.SEARCHNOTINITIALIZED);
               }

               throw ejbEx; //throw if not a uninitialized searcher exception   
           } catch (RuntimeException e) { // catch any other than EJB/wm exceptions
               log.log(Level.SEVERE, "Unknown error occured when searching", e);
                 // Here the cause is not attached; it appears only in the log line above.
                 throw new WebCenterRemoteException(
                         GeneralErrorTags.UNKNOWN_EXCEPTION,
                         "Unknown error occured when searching");
           }
       }
       
       public static SearchResultsData runLoadResults(HttpSession session,
               HttpServletResponse response, 
               ServletContext application,
               SearchConfiguration searchConfiguration,
               Vector<String> ids,
               boolean loadSdkDump,
               boolean loadThumbnails,
               IndexMgrTM indexMgrTM,
               SearchTimingInfo timings
               ) throws IOException, WebCenterRemoteException{
            
           timings.startTimer("SearchInfoProvider");
           
           //................................................
           //1. get local access to a search information provider and to the corresponding fields
           //   prepare the fields...
            
           SearchInformationProviderFactory factory =
                   SearchPagesInfoCollection.getInstance(response, session);     
           SearchInformationProvider info = factory.getSearchInformationProvider(searchConfiguration.getSavedSearchType());

           timings.stopTimer("SearchInfoProvider");
           timings.startTimer("Read Search xml");

           //................................................
           //2. we use the config API of the info to create an setup information object for searching              
           SearchSetupInformation setupInfo = SearchModelReadWriteUtil.readSearchSetupInformationFromConfigObj(factory, searchConfiguration);
           
           timings.stopTimer("Read Search xml");
           // Results are loaded by id, so no facet counts or start index apply here.
           timings.startTimer("to AppServer");

           //send the search request to the appserver
           SearchResultsData searchResultsReturnData = indexMgrTM.getResults(
                   LoginMgr.getLoginMgr(session).getLoginID(),
                   setupInfo, 
                   ids, 
                   LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis(), 
                   loadSdkDump);
           
           timings.stopTimer("to AppServer");                  
           timings.startTimer("access WebServer caches");

           //back on webserver, fill with some canned data ...
           fillTableDataGaps(session, response, application, info, setupInfo, searchResultsReturnData, loadThumbnails);

           timings.stopTimer("access WebServer caches");

           return searchResultsReturnData;
       }
       
    /**
     * Performs an SDK search; errors are written as SDK error output to the given writer.
     *
     * @param session current session object
     * @param response servlet http response
     * @param application servlet context object of the current application
     * @param searchConfiguration search configuration
     * @param searchContext the search execution context
     * @param out writer for the SDK error output
     * @return the search results data, or null if the search failed or found nothing
     * 
     */
	 public static SearchResultsData submitSearchSDKXmlDump(HttpSession session,
            HttpServletResponse response, 
            ServletContext application,
            SearchConfiguration searchConfiguration,
            SearchExecutionContext searchContext,
            JspWriter out) throws IOException {

        SearchResultsData searchResultsReturnData = null;

        IndexMgrTM indexMgrTM = (IndexMgrTM) DBTMUtils.findBean(
                response, session, IndexMgrTM.class);
        if (indexMgrTM == null) {
            return null;
        }
       
        try {
            // SDK searches never load thumbnails or facet counts, and always resolve SmartNames on
            // the application server.
            searchResultsReturnData = runSearchWithResults(session, 
                                                    response, 
                                                    application, 
                                                    searchConfiguration,
                                                    searchContext,
                                                    true, //SDKSearch 
                                                    false,  //show thumbnails 
                                                    false,  // no facet counts
                                                    true, // late smart name resolving 
                                                    indexMgrTM,
                                                    SearchTimingInfo.NO_TIMINGS);


        } catch (WebCenterRemoteException ejbEx) {
            UninitializedSearcherRemoteException uninitEx = DBTMUtils.isUninitializedSearcherRemoteException(ejbEx);
            if (uninitEx != null) {
                // An uninitialized index is reported as error 511 instead of the generic 521.
                out.write(SDKUtils.ShowError("511", "SEARCHNOTINITIALIZED", session));
                return null;
            }			

            out.write(SDKUtils.ShowError("521", ejbEx)); // some other very wrong behavior
            return null;
        } catch (RuntimeException e) { // catch any other than EJB/wm exceptions
            log.log(Level.SEVERE, "Unknown error occured when searching", e);

            // Only error 000 is written for this case; the search ends here.
            out.write(SDKUtils.ShowError("000", "Unknown error occured when searching"));
            return null;
        } finally {
            // Runs on every path, so "Search completed" is logged even for failed searches.
            LogUtils.LogSDK(LoginMgr.getLoginMgr(session).getUserName(), "SDKSearch", "Search completed");
        }

        if (searchResultsReturnData == null) {
            LogUtils.LogSDK(LoginMgr.getLoginMgr(session).getUserName(), "Document/Project Search", "Search failed");

            out.write(SDKUtils.ShowError("521"));
            return null;
        }

        // Zero hits are reported as error 512 rather than returned as an empty result.
        if (searchResultsReturnData.getSearchResults().getNumHits() == 0) {
            out.write(SDKUtils.ShowError("512", "SEARCHNOITEMSFOUND", session));
            return null;
        }

        // a start index beyond the number of hits is reported as out of range
        if (searchResultsReturnData.getSearchResults().getStartDoc() > searchResultsReturnData.getSearchResults().getNumHits()) {
            // A start index equal to the number of hits passes; only a larger one is out of range.
            out.write(SDKUtils.ShowError("513", "SEARCHIDOUTOFRANGE", session));
            return null;
        }

       return searchResultsReturnData ;
    }

    /**
     * Method to build xml from the List of result ids
     *
     * @param resultIdList list of result ids
     * @return xml representation of list of result ids
     * @throws XmlException
     * @throws InvalidParameterException
    */
    public static String getResultIdListInXml(Vector<String> resultIdList) throws XmlException,InvalidParameterException{
       
    
        // Each id becomes one search_result_id field inside this root element.
        final String XMLTAG = "search_result_id_list";
    
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getBeginTag(XMLTAG)).append("\r\n");
        for (int i = 0; i < resultIdList.size(); i++) {
            xmlBuffer.append(Xml.getFieldXml("search_result_id", resultIdList.elementAt(i)));
        }
        xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
    
        return xmlBuffer.toString();
    }

    /**
     * Renders and inline error box
     * 
     * @param searchConfiguration the search configuration for which this message marker is displayed
     * @param errorLanguageTag the language tag for the error message 
     */
    
    public static void showErrorTag(HttpServletResponse response, HttpSession session, SearchConfiguration searchConfiguration, String errorLanguageTag) throws IOException {
        showErrorTag(response, session, searchConfiguration.getSavedSearchType(), errorLanguageTag);
    }

    /**
     * Delegates to JSPUtils with the saved search type only.
     */
    private static void showErrorTag(HttpServletResponse response, HttpSession session, String savedSearchType, String errorLanguageTag) throws IOException {
        JSPUtils.showSearchErrorTag(response, session, savedSearchType, errorLanguageTag);
    }
        
    
    /**
     * Stores the criteria of the given saved search under the name given in the request
     * Params in request: "searchName", "SelSearchScope" and "ss_source_name"
     * @param session current session object
     * @param request current HttpServletRequest object
     * @param response current HttpServletResponse object
     * @param savedSearch the saved search whose type and criteria are stored
     * @return true if the search criteria resp. search name has been updated; otherwise false
     * @throws IOException 
     * @throws TransformerException 
     * @throws WebCenterRemoteException 
     */
    public static boolean storeSavedSearchCriteria(HttpSession session, HttpServletRequest request, HttpServletResponse response, SavedSearch savedSearch) throws IOException, TransformerException, WebCenterRemoteException{
        boolean result = false;
        
        String searchName = request.getParameter("searchName");
        
        // Without a searchName parameter nothing is stored.
        if (searchName == null)
            return false;
        
        // Scope code 1 stands for personal and 0 for global.
        short scopeCode = 1; // personal
        String searchScope = request.getParameter("SelSearchScope");

        // Only "global", compared case-insensitively, gives a global search; any other or missing
        // value falls back to personal.
        if (!StringUtils.checkForValue(searchScope) || searchScope.equalsIgnoreCase("personal"))
            scopeCode = 1;
        else if (searchScope.equalsIgnoreCase("global"))
            scopeCode = 0;
        else
            scopeCode = 1;
                
        
        SavedSearchTM savedSearchTM = (SavedSearchTM) DBTMUtils.findBean(
                response, session, SavedSearchTM.class);
        if (savedSearchTM == null) {
            return false;
        }

        // Get a saved search object with equal name
        SavedSearch savedSearchSameName = null;
        // The lookup is scope-specific, so a personal and a global search can share a name.
        if (scopeCode == 1)
        	savedSearchSameName = savedSearchTM.findPersonalSavedSearchByName(LoginMgr.getLoginMgr(session).getLoginID(), searchName);
        else if (scopeCode == 0)
        	savedSearchSameName = savedSearchTM.findGlobalSavedSearchByName(LoginMgr.getLoginMgr(session).getLoginID(),searchName);        	
        
        String sourceSavedSearchName = request.getParameter("ss_source_name");
         
        // No match in the chosen scope creates a new saved search owned by the current user.
        if (savedSearchSameName == null){
        	// No saved search with this given name found -> create new one
        	SavedSearch newSavedSearch = new SavedSearch();
        	newSavedSearch.setName(searchName);
        	newSavedSearch.setUserID(LoginMgr.getLoginMgr(session).getLoginUserID());
        	newSavedSearch.setType(savedSearch.getType());
        	newSavedSearch.setXmlCriteria(savedSearch.getXmlCriteria());
        	newSavedSearch.setScopeType(scopeCode);
        	        
        	SearchInformationProvider info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProvider( savedSearch.getType());
            SearchModelReadWriteUtil.updateSavedSearchInfo(info, newSavedSearch);
            
            // A new search is saved with a default history comment; an update below is marked as
            // changed by SDK.
            savedSearchTM.save(LoginMgr.getLoginMgr(session).getLoginID(),newSavedSearch, new HistoryVersionComment(),sourceSavedSearchName);
            
            // invalidate the cached saved searches XML
            session.setAttribute("savedSearchesXML", null);
            // Both names match the session cache constants. Setting them to null makes
            // getSavedSearchesXMLImpl rebuild the XML.
            if (scopeCode == 0){
            	session.setAttribute("globalSavedSearchesXML", null);
            }
            
            result = true;
        }
        else {
        	/*
        	 * On an existing saved search just update the search criteria for it
        	 */    
        	//just make sure that the two saved searches have the same type
        	if (savedSearchSameName.getType().equalsIgnoreCase(savedSearch.getType())){
        		//naming is identical: just update the criteria        	
                savedSearchSameName.setXmlCriteria(savedSearch.getXmlCriteria());
                SearchInformationProvider info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProvider(savedSearch.getType());
                SearchModelReadWriteUtil.updateSavedSearchInfo(info, savedSearchSameName);
                
                savedSearchTM.save(LoginMgr.getLoginMgr(session).getLoginID(),savedSearchSameName, HistoryVersionComment.createChangedBySDK(), sourceSavedSearchName);
                result = true;
        	}
        	else {
        		// a saved search with the same name but a different type is not overwritten
        		result = false;
        	}
            	
        }
        
        return result;
    }
    
    
    /**
     * Creates the visibility objects of a saved search for the given groups, companies and locations
     * @param savedSearchID ID of the saved search object whose visibilities are created 
     * @param groupIDs IDs of all groups selected as visibility targets
     * @param companyAndLocationIDs IDs of all companies and locations (in the form "companyID" or "companyID,locationID" -> to support same locations under multiple companies) selected as visibility targets
     * @return the list of visibility objects
     */
    public static Vector<SavedSearchVisibility> generateSavedSearchVisibilityList(String savedSearchID, Vector<String> groupIDs, Vector<String> companyAndLocationIDs){
    	int finalListSize = 0;
    	if (groupIDs != null)
    		finalListSize += groupIDs.size();
    	if (companyAndLocationIDs != null)
    		finalListSize += companyAndLocationIDs.size();
    	// Capacity for one entry per group and per company or location.
    	Vector<SavedSearchVisibility> result = new Vector<SavedSearchVisibility>(finalListSize);
    	
    	if (groupIDs != null){
    		for (String curGroupID : groupIDs){
    			// A group entry has no company and no location.
    			SavedSearchVisibility newSSVisItem = new SavedSearchVisibility(savedSearchID, curGroupID, null, null); 
    			result.add(newSSVisItem);
    		}
    	}
    		
    	if (companyAndLocationIDs != null){
    		for (String curCompanyAndLocationID : companyAndLocationIDs){
    			String company = null;
    			String location = null;
    			// "A,B" gives company A and location B, and "A" gives company A alone. "A," also
    			// gives company A alone, because split drops trailing empty tokens.
    			String[] companyAndLocationTokens = curCompanyAndLocationID.split(",");
    			// Entries with three or more tokens are skipped without an error.
    			if (companyAndLocationTokens.length == 1){
    				company = companyAndLocationTokens[0];
    			}
    			else if (companyAndLocationTokens.length == 2){
    				company = companyAndLocationTokens[0];
    				location = companyAndLocationTokens[1];
    			}
    			else
    				continue;
    			SavedSearchVisibility newSSVisItem = new SavedSearchVisibility(savedSearchID, null, company, location);
    			result.add(newSSVisItem);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Lets getIndexCrawlFlagXML read any boolean setting, e.g.
     * IndexCrawlConfig::isIndexWorkflowTasks.
     */
    @FunctionalInterface
    public static interface IndexCrawlFlagPicker {
        boolean getValue(IndexCrawlConfig indexCrawlConfig);
    }
    
    /**
     * Get index crawling settings resp. status of a specified flag of the index crawl configuration 
     * in xml format for a given node name  
     * 
     * @param session
     * @param response
     * @param nodeName      XML node name
     * @param flagPicker    A functional interface which picks the flag of the setting to be returned
     * 
     * @return XML output of specified index crawl config setting of a specified node name
     * @throws IOException
     */
    public static String getIndexCrawlFlagXML(HttpSession session, HttpServletResponse response,
                                              String nodeName, IndexCrawlFlagPicker flagPicker) throws IOException {
        
        StringBuilder sb = new StringBuilder();
        
        // nodeName is written unescaped, e.g. "x" gives "<x>true</x>" followed by CRLF.
        sb.append("<" + nodeName + ">");

        // false is reported when the crawl bean or its settings are missing.
        boolean val = false;
        
        CrawlSingletonTM cs =
                (CrawlSingletonTM) DBTMUtils.findBean(response, session, CrawlSingletonTM.class);
        if (cs != null) {
            IndexCrawlConfig currentSettings = cs.getCurrentSetting();
            if (currentSettings != null) {
                if (flagPicker.getValue(currentSettings)) {
                    val = true;
                }
            }
        }
        
        sb.append(val);
        
        sb.append("</" + nodeName + ">" + "\r\n");
        
        return sb.toString();
    }
    
    /**
     * Get index crawling settings status of the "index workflow tasks" flag
     * @param session 
     * @param response
     * @return XML output of the current status of index crawl config flag "Index workflow tasks"
     * @throws IOException
     */
    public static String getIndexWorkflowTasksXML(HttpSession session, HttpServletResponse response) throws IOException {
        
        //getIndexCrawlFlagXML is used as pattern
        
        StringBuilder sb = new StringBuilder();
        
        final String INDEX_WORKFLOW_TASK_NODE_NAME = "search_index_workflows";
        sb.append("<" + INDEX_WORKFLOW_TASK_NODE_NAME + ">");

        // Defaults to true, so tasks count as indexed unless the settings explicitly turn it off.
        boolean val = true; //Has to be true to index the task by default
        
        CrawlSingletonTM cs =
                (CrawlSingletonTM) DBTMUtils.findBean(response, session, CrawlSingletonTM.class);
        if (cs != null) {
            IndexCrawlConfig currentSettings = cs.getCurrentSetting();
            if (currentSettings != null) {
                if (currentSettings.isIndexWorkflowTasks() == false) {
                    val = false;
                }
            }
        }
        
        sb.append(val);
        
        sb.append("</" + INDEX_WORKFLOW_TASK_NODE_NAME + ">" + "\r\n");
        
        return sb.toString();
    }
    
    /**
     * Create a new partial search execution contexte of a current HTTP request exclusively from vital/essential context related parameters values like:<br/>
     * <ul>
     * <li>the project id of a designated project (optional - if given)</li>
     * <li>the document version id of a designated document version (optional - if given) </li>
     * <li>partial smartname information</li>
     * <ul>
     * The partial context is sent to the AppServer, where the smartnames are resolved.
     * 
     * @param session the target http session 
     * @param request the request information
     * @param response the response stream
     * @return an initialized search execution context object, never null!
     */
    public static SearchExecutionContext createSearchContext(HttpSession session, HttpServletRequest request, HttpServletResponse response) {

        // ====================================
        // some search related context variables
        // ====================================

        // 1. the project id of a project that is referenced in the current context
        String projectId = request.getParameter("projectID");
        // An id not in id format becomes null, so only well-formed ids reach the context.
        if (!IdGenerator.isIDFormat(projectId)) {
            projectId = null;
        }

        // 2. the document version id of a document that is referenced in the current context
        String docVersionId = request.getParameter("docVerID");
        if (!IdGenerator.isIDFormat(docVersionId)) {
            docVersionId = null;
        }

        // 3. now let's see if the server may be able to derive a doc version id in addition from a provided document ID...
        String documentId = request.getParameter("documentID");
        if (!IdGenerator.isIDFormat(documentId)) {
            documentId = null;
        }

        // 3.1. no docVersionId provided, but a documentID: use the latest version
        if ((docVersionId == null || docVersionId.length() == 0) && documentId != null && documentId.length() > 0) {
            // The latest version is looked up only when no valid version id was given but a
            // document id was.
            try {

                DocumentMgrTM documentMgrTM = (DocumentMgrTM) DBTMUtils.findBean( response, session, DocumentMgrTM.class);

                // On IOException the failure is logged and docVersionId stays null.
                DocVersion version = documentMgrTM.loadLatestVersion(LoginMgr.getLoginMgr(session).getLoginID(), documentId);
                docVersionId = version.getObjectID();

            } catch (IOException e) {
                Logger.getLogger(SearchUtils.class.getName()).log(Level.SEVERE, "Could not load latest document version", e);
            }

        }

        // 4. static SmartNames, given as request parameter or stored in a session attribute;
        //    the session attribute overwrites the parameter and is removed after use
        Map<String, Collection<String>> fixedSmartNames = new HashMap<String, Collection<String>>();

        String staticSmartNames = request.getParameter("staticSmartNames");
        String staticSmartNamesId = request.getParameter("staticSmartNamesId");
        // A session attribute named by staticSmartNamesId overrides the parameter and is removed
        // after use, so it applies to one request only.
        if (staticSmartNamesId!=null && session.getAttribute(staticSmartNamesId) != null) {
            staticSmartNames = session.getAttribute(staticSmartNamesId).toString();
            session.removeAttribute(staticSmartNamesId);
        }

        if (staticSmartNames != null) {
    
            try {             
                fixedSmartNames = StaticSmartNameXmlParser.parseFromXml(staticSmartNames, new StaticSmartNameXmlParser.CallBack() {

                    @Override
                    public List<String> getServerValue(List<String> clientValues, String conversionType) {

                        // Only the "!username" conversion is replaced by the current user name;
                        // any other conversion type yields an empty list.
                        if ("!username".equals(conversionType)) {
                            List<String> newValues = new ArrayList<String>();
                            newValues.add(LoginMgr.getLoginMgr(session).getUserName());
                            return newValues;
                        } else {
                            return new ArrayList<String>();
                        }
                    }

                });
            } catch (ParserConfigurationException | SAXException | IOException e) {
                // A parse failure leaves the map empty, and the search goes on without static
                // SmartNames.
                Logger.getLogger(SearchUtils.class.getName()).log(Level.SEVERE, "Could not parse static SmartNames", e);
            }
        }
            
        // Always returns a context, even when every value is null or empty.
        return SearchExecutionContext.createPartialSearchExecutionContext(projectId, docVersionId, fixedSmartNames);
    }
    
    private static boolean canRemapFieldBetweenSearches(SearchInformationProvider infoFrom, SearchInformationProvider infoTo, String fieldid) {

        // first make sure the field exists in the target search type
        SearchField fieldInNewSearchType = infoTo.getFields().findFieldInformationByFieldId(fieldid);
        if (fieldInNewSearchType == null) {
            return false;
        }

        // here we care that we are talking about the same namespaced type. otherwise we create an empty column.
        String publicFieldNameFrom = infoFrom.getFields().lookupPublicFieldIdByFieldId(fieldid, SearchPublicFieldIdReverseLookupTypeEnum.NAME);
        // Without a public name in the source, the field counts as mappable whenever the target
        // has it.
        if (publicFieldNameFrom != null) {
            String publicFieldNameTo = infoTo.getFields().lookupPublicFieldIdByFieldId(fieldid, SearchPublicFieldIdReverseLookupTypeEnum.NAME);
            // The public names must match; the same field id meaning something else in the target
            // search type is not mapped.
            if (!publicFieldNameFrom.equals(publicFieldNameTo)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Applies the columns, their sequence and the sorting of another search setup to the given saved search.
     * Columns that can not be mapped to the target search type are replaced by empty columns.
     * 
     * @param info
     * @param savedSearch
     * @return the construcuted layout of saved search
     */
    public static SearchSetupInformation useLayoutFrom(SearchInformationProvider info, SavedSearch savedSearch, final SearchInformationProvider infoFrom, final SearchSetupInformation setupInformationFrom, HttpServletResponse response, HttpSession session) {
        // With no provider given, it is resolved from the saved search type.
        if (info == null) {
            info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProvider(savedSearch.getType());
        }
        SearchSetupInformation savedSearchSetup = SearchModelReadWriteUtil.readSearchSetupInformationFromXml( info, savedSearch.getXmlCriteria());

        // Remove all existing column
        savedSearchSetup.getDisplayColumns().getList().clear();
        List<SearchDisplayColumn> sortedDisplayColumns = new ArrayList<>(setupInformationFrom.getDisplayColumns().getList());
        // The columns should be added based on the sequence, otherwise the sequence id will be changed when adding one by one in savedSearchSetup 
        Collections.sort(sortedDisplayColumns, new Comparator<SearchDisplayColumn>() {
            public int compare(SearchDisplayColumn o1, SearchDisplayColumn o2) {
                // Ascending by sequence; the comparator never returns 0, so columns with equal
                // sequence keep no defined order.
                return o1.getSequence() < o2.getSequence() ? -1 : 1;
            }
        } );
        // Remove the configuration from saved search if any that are no longer used.
        for (String fieldidwithconfig : new HashSet<>(savedSearchSetup.getInstancedFieldConfiguration().getInstancedFieldIDs())) {
             SearchInstanceConfig fieldInstanceConfiguration = savedSearchSetup.getInstancedFieldConfiguration().getFieldInstanceConfiguration(fieldidwithconfig);
             // Only facet configurations and the db_actions configuration survive; the others are
             // removed because the columns are rebuilt below.
             if (!(fieldInstanceConfiguration instanceof FacetSearchInstanceConfig) && !"db_actions".equals(info.getFields().splitFieldInstanceIdString(fieldidwithconfig).getLeft())) {
                 savedSearchSetup.getInstancedFieldConfiguration().removeFieldInstanceConfiguration(fieldidwithconfig);
             } 
        }
        // Placeholder columns are numbered after the highest db_empty instance of the source
        // setup, e.g. max 2 gives "db_empty~3", then "db_empty~4".
        int nextEmptyColumnInstance = setupInformationFrom.getInstancedFieldConfiguration().getMaxInstanceNumber("db_empty") + 1;
        for (SearchDisplayColumn displayColumn : sortedDisplayColumns) {
            // An unmappable column becomes an empty placeholder, so the other columns keep their
            // positions.
            if (canRemapFieldBetweenSearches(infoFrom, info, displayColumn.getFieldId())) {
                // Add columns one by one
                savedSearchSetup.addDisplayColumn(displayColumn.getFieldId());
              
                // Add the instance config for added columns if any 
                SearchInstanceConfig instanceConfig = setupInformationFrom.getInstancedFieldConfiguration().getFieldInstanceConfiguration(displayColumn.getFieldId());
                // A column without instance configuration is added without one.
                if (instanceConfig != null) {
                    savedSearchSetup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(instanceConfig);                    
                }
            } else {
                // If the same columns doesn't exist in target view/layout then keep the space at the same index by filling the empty column
                String newEmptyColumnId = "db_empty~" + nextEmptyColumnInstance;
                nextEmptyColumnInstance++;
                savedSearchSetup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(new BasicSearchInstanceConfig(newEmptyColumnId));
                savedSearchSetup.addDisplayColumn(newEmptyColumnId);
            }
        }
        
        List<SearchSortingCriterion> sortedSortingCriterion = new ArrayList<>(setupInformationFrom.getSortingCriteria().getList());
        // The sorting criterion should be added based on the number, otherwise it will be mixed up
        Collections.sort(sortedSortingCriterion, new Comparator<SearchSortingCriterion>() {
            public int compare(SearchSortingCriterion o1, SearchSortingCriterion o2) {
                // Ascending by number, so criteria are re-added in priority order.
                return o1.getNumber() < o2.getNumber() ? -1 : 1;
            }
        } );
        
        savedSearchSetup.getSortingCriteria().getList().clear();
        for (SearchSortingCriterion sortingCriterion : sortedSortingCriterion) {
            // Unmappable sorting criteria are dropped; unlike columns, they get no placeholder.
            if (canRemapFieldBetweenSearches(infoFrom, info, sortingCriterion.getFieldId())) {
                savedSearchSetup.getSortingCriteria().getList().add(sortingCriterion);
            }
        }
        return savedSearchSetup;
    }
    
    /**
     * Saves the given form through the index manager and returns its {@link SaveFeedback}.
     * 
     * @param session the http session object (current user session)
     * @param request the servlet client request
     * @param response the servlet client response 
     * @param form the form submit object that we want to save
     * @param timings collection of timing markers
     * @return a feedback indicating how the save went
     * 
     * @throws WebCenterRemoteException   if the index manager is not available or the save fails
     * @throws IOException
     */
    public static SaveFeedback saveForm(HttpSession session, HttpServletRequest request, HttpServletResponse response, EditFormSubmit form, SearchTimingInfo timings) throws IOException, WebCenterRemoteException {

        IndexMgrTM indexMgrTM = (IndexMgrTM) DBTMUtils.findBean(response, session,IndexMgrTM.class);
        // Unlike the search methods, a missing index manager throws instead of returning null.
        if (indexMgrTM == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
        }

        try {

            String loginId = LoginMgr.getLoginMgr(session).getLoginID();
            int timeZoneMillis = LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis();

            timings.startTimer("to AppServer");

            SaveFeedback feedback = indexMgrTM.saveForm(loginId,form, timeZoneMillis);
            
            timings.stopTimer("to AppServer");      

            return feedback;

        } catch (WebCenterRemoteException ejbEx) {
            // Remote exceptions pass through unchanged; only runtime failures are wrapped.
            throw ejbEx; 
        } catch (RuntimeException e) { // catch any other than EJB/wm exceptions
            log.log(Level.SEVERE, "Unknown error occured when searching", e);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Unknown error occured when searching");
        }
    }

    /**
     * resolve the all smart names in current search setup.
     * 
     * @param session http session
     * @param request servlet request
     * @param response servlet response
     * @param setupInfo setup info with smartnames to be replaced
     * @param execContext the search execution context
     * @return the search setup with the resolved smart names
     * @throws IOException
     * @throws WebCenterRemoteException
     */
    public static SearchSetupInformation resolveSmartNames(HttpSession session, HttpServletRequest request, HttpServletResponse response, SearchSetupInformation setupInfo, SearchExecutionContext execContext) throws IOException, WebCenterRemoteException {

        // get the index manager
        IndexMgrTM indexMgrTM = (IndexMgrTM) DBTMUtils.findBean(response, session, IndexMgrTM.class);
        // A missing index manager throws the illegal state error.
        if (indexMgrTM == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
        }

        try {

            return indexMgrTM.resolveSmartNames(
                    LoginMgr.getLoginMgr(session).getLoginID(),
                    execContext,
                    setupInfo, 
                    LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis());

        } catch (WebCenterRemoteException ejbEx) {
            throw ejbEx; 
        } catch (RuntimeException e) { // catch any other than EJB/wm exceptions
            // The wrapped error carries the search message and no cause; the cause is only in this
            // log entry.
            log.log(Level.SEVERE, "Unknown error occured when trying to resolve SmartNames", e);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Unknown error occured when searching");
        }
    }
}
