/*
 * Builds the search results output for one request. It checks the licence for text document
 * searches, prepares the section context and saves the criteria in the working caches. It then
 * resolves smart names, builds a paged SearchConfiguration and runs the search. Output is either
 * XML transformed by an XSL template into the JSP writer, or JSON text wrapped in an XML element
 * and written straight to the servlet response. Subclasses fill a SearchRunConfig and pass it to
 * generateSearchResultsPage; the constructor sets the servlet objects and the provider factory
 * once for every later step. Failures in smart-name resolution or the search do not stop output:
 * they set a message that takes the place of the results data.
 */
package com.dorviza.webcenter.search;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.PCMLicenseCache;
import com.dorviza.webcenter.jsp.DocDetailsPageHelper;
import com.dorviza.webcenter.jsp.JSPDocXMLWriter;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.ProjDetailsPageHelper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.io.SearchModelFrontEndData;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlDomWriter;
import com.dorviza.webcenter.src.util.XmlException;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;
import javax.xml.transform.TransformerException;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * <p>Handles Search Results generation for HTML and JSON (internal only) based on SearchSetupInformation objects
 *    and SearchExecutionContext contexts</p>
 * 
 * <p>Generate and run SearchResultsPages using subclasses</p>
 */

public abstract class SearchResultsPage {

	  protected Logger logger = LogMgr.getLogger(SearchResultsPage.class);
	  
      // standard static jsp objects needed in many places
	  protected HttpSession session;
	  protected ServletContext application;
      protected HttpServletRequest request;
      protected HttpServletResponse response;      
      protected JspWriter out;

	  /**
	   * Resolved in the constructor from the response and session. It is passed both to
	   * SearchConfiguration.make and to SearchModelFrontEndData, so setup building and output
	   * rendering use the same provider collection.
	   */
	  protected SearchInformationProviderFactory factory;
	  
	  /**
	   * One timer set per page instance. Each phase starts and stops a named timer, and the set is
	   * also handed to the search call.
	   */
	  protected SearchTimingInfo timings = new SearchTimingInfo();
	  
	  /**
	   * Section id used in place of the context's own id when remembering criteria for dashboard
	   * contexts, so every dashboard context stores its remembered criteria under this one key.
	   */
	  protected final String DASHBOARDHPSECTIONID = "dash";
	  
	  /**
	   * Keeps the request-scoped objects as given, so an instance belongs to a single request and
	   * response.
	   */
	  public SearchResultsPage(HttpSession session,
          ServletContext application,
          HttpServletRequest request,
          HttpServletResponse response,
          JspWriter out){
		    this.session = session;
		    this.application = application;
	        this.request = request;
	        this.response = response;
	        this.out = out;
	        this.factory = SearchPagesInfoCollection.getInstance(response, session);
	  }
	  
      /**
       * Subclass entry point for producing the page; the shared pipeline available to it is
       * generateSearchResultsPage.
       */
      public abstract void generate() throws IOException, XmlException, TransformerException;   
	  
	/**
	 * Picks the header path and template. PROJECT_DETAILS and DOCUMENT_DETAILS use their page
	 * helpers and prefixed templates, IFRAME adds a simplePage flag, and RERUN leaves out the
	 * custom level-5 menu entry.
	 */
	protected enum PageGeneration {
		RERUN, DEFAULT, IFRAME, PROJECT_DETAILS, DOCUMENT_DETAILS
	}

	/**
	 * HTML runs an XSL transform into the JspWriter. INTERNALJSON writes a results or error
	 * element directly to the response writer without XSL.
	 */
	protected enum PageFormat {
		HTML, INTERNALJSON
	}

	/**
	 * All information used to generate the search results page 
	 * by the generateSearchResultsPage method.
	 *
	 */
	protected class SearchRunConfig {
		/**
		 * Information about the search
		 */
		public SearchInformationProvider info = null;
		/**
		 * When refreshSmartNames is true, generateSearchResultsPage replaces this with the
		 * resolved setup, and later steps read the replaced value.
		 */
		public SearchSetupInformation searchSetup = null;
		/**
		 * Also receives updates during generation: search type, selection requirement, controlled
		 * height, start index, page size and results style subtype.
		 */
		public SectionContext context = null;

		// options

		public PageGeneration pageMode = null;
		
		/**
		 * Used unless the layout options enable a custom title that resolves to a value. When it
		 * stays null, no saved_search_name_title element is written and the details helpers get an
		 * empty title.
		 */
		public String defaultPageTitle = null;
		/**
		 * Read only on the default header path, where it falls back to the XSL template name when
		 * null.
		 */
		public String menuXmlPageName = null;
		
		/**
		 * Appended as a menu5 entry, XML-encoded, only on the default header path and only when
		 * the mode is not RERUN.
		 */
		public String customLevel5Menu = null;
	        
		/**
		 * When false, the setup is searched as given, without resolving smart names.
		 */
		public boolean refreshSmartNames = true;

	}
	
	
	/**
	 * Runs the fixed sequence: licence check, context setup, cache updates, configuration, search,
	 * then output in the requested format. It returns early, with only an error tag shown, when
	 * the licence is missing or the section id has illegal characters. It also returns early when
	 * a details helper's initialize or startXml returns false.
	 */
	protected void generateSearchResultsPage(SearchRunConfig config, PageFormat format) throws IOException, XmlException, TransformerException {
		
		timings.startTimer("LicenseChecks");
		
		// check pcm license
        if(config.info.getTypeID().equals("text_doc_type_search")) {
            // The licence check applies only to the text_doc_type_search provider; every other
            // type skips it.
            boolean hasPCMLicense = PCMLicenseCache.hasPCMLicense(response, session);
            if(hasPCMLicense == false) {
                JSPUtils.showErrorTag(response, session, "NO_PCM_LICENSE");
                timings.stopTimer("LicenseChecks");
                return;
            }
        }
        
        timings.stopTimer("LicenseChecks");
        
        // The section id is checked for allowed characters before it is used as a cache key or
        // written into the output.
        if(!JSPUtils.validateCharsInString(config.context.getHpSectionID())) {
            JSPUtils.showErrorTag(response, session, "ILLEGALARGUMENTEXCEPTION_TAG");
            return;
        }
		
		// initialize context
		
		if (config.context == null) {
			throw new IllegalArgumentException("Cannot generate the search results page without knowing the context the results are shown in...");
		}
		// Stores the provider's type id so that later consumers of the context know which search
		// produced it.
		config.context.setSearchType(config.info.getTypeID());
		
		// if a search results table block has a data source connected, a selection is required
		try {
			// The first block with hasDataSourceConnected set turns on the selection requirement.
			// An exception anywhere along this chain leaves the requirement unchanged.
			List<JSONObject> searchResultsTableBlock = config.searchSetup.getDashboardConfiguration().getDashboard().getBlocksOfType("component/searchresults/dashboard/blocks/SearchResultsTableBlock");
			for(JSONObject block : searchResultsTableBlock) {
				if(block.optBoolean("hasDataSourceConnected")) {
					config.context.setExternalRequireSelection(true);
					break;
				}
			}
		} catch (Exception e) {
		}
		// check if the dashboard is ok with counting objects for display height
		if (!config.searchSetup.getDashboardConfiguration().hasDashboard() || !config.searchSetup.getDashboardConfiguration().getDashboard().isScrollableColumnsDashboard()) {
			// Controlled height stays on only for a dashboard that has scrollable columns; a
			// missing dashboard also turns it off.
			config.context.setControlledHeight(false);
		}
		
		// update working search criteria cache
		timings.startTimer("SearchResultsPage.updateCaches");
		// The setup-page criteria are updated only for a default context that is tied neither to a
		// document version nor to a project.
		if (config.context.getContextType() == SectionContext.ContextType.DEFAULT
				&& config.context.getExecutionContext().getContextInfo(SearchExecutionContext.ContextType.docVerID) == null 
				&& config.context.getExecutionContext().getContextInfo(SearchExecutionContext.ContextType.projectID) == null) {
			WorkingSearchCriteriaCache.setSearchForSearchSetupPage(response, session, config.info.getBasePageName(), config.searchSetup);
		}
		// Default and MYWORK contexts remember criteria under their own section id, and dashboards
		// under the shared constant. Any other context type updates no remembered criteria.
		if (config.context.getContextType() == SectionContext.ContextType.DEFAULT || config.context.getContextType() == SectionContext.ContextType.MYWORK) {
			WorkingSearchCriteriaCache.setSearchForUserRememberedCriteria(response, session, config.info.getBasePageName(), config.context.getHpSectionID(), config.searchSetup.getSourceSavedSearch(), config.searchSetup);
		} else if (config.context.getContextType() == SectionContext.ContextType.DASHBOARD) {
			WorkingSearchCriteriaCache.setSearchForUserRememberedCriteria(response, session, config.info.getBasePageName(), DASHBOARDHPSECTIONID, config.searchSetup.getSourceSavedSearch(), config.searchSetup);
		}
		timings.stopTimer("SearchResultsPage.updateCaches"); 
		
		timings.startTimer("SearchResultsPage.generatePage");
		
		// An empty section id marks the main results page. Only then are the configuration and
		// results stored in session attributes.
		boolean affectMainResultsSession = config.context.getHpSectionID().length() == 0;
		
		// Units are converted to the user's preference before the configuration is built from the
		// setup.
		SearchModelUtils.converUnitsToUserPreference(response, session, config.info, config.searchSetup);

		// process title
		String pageTitle = config.defaultPageTitle;
		// The custom title is resolved for the session's language key. An empty result keeps the
		// default title.
		if (config.searchSetup.getLayoutOptions().getBooleanOption(SearchLayoutOptions.Setting.SEARCHTITLE_USE)) {
			String langKey = LoginMgr.getLoginMgr(session).getLangKey(session);
			String customizedPageTitle = LanguageMgr.resolveCustomizableLabel(langKey, config.searchSetup.getLayoutOptions().getStringOption(SearchLayoutOptions.Setting.SEARCHTITLE_TITLE));
			if (StringUtils.checkForValue(customizedPageTitle)) {
				pageTitle = customizedPageTitle;
			}
		}
		
		// do smartname resolution
		boolean fatalErrorOccured = false;
		String fatalErrorMessage = "";
		SearchResultsData searchResultsReturnData = null;
		if(config.refreshSmartNames) {
			timings.startTimer("resolve SmartNames");
			try{
				// A failure here marks the run as fatal, which skips the search and outputs the
				// message in place of results.
				config.searchSetup = SearchUtils.resolveSmartNames(session, request, response, config.searchSetup, config.context.getExecutionContext());
			}catch (IOException e){
				fatalErrorOccured = true;
				fatalErrorMessage = "Parser exception while doing search...";
				logger.log(Level.SEVERE, "Parser exception while doing search...", e);
			}catch (WebCenterRemoteException e){
				fatalErrorOccured = true;
				fatalErrorMessage = errortagToString(e.getTag());
				// A not-initialised search is still fatal but is not logged as severe.
				if (!e.getTag().equals(SearchErrorTags.SEARCHNOTINITIALIZED)) {
					logger.log(Level.SEVERE, "An error occured while generating search results.", e);
				}
			}
			timings.stopTimer("resolve SmartNames");
		}

		timings.startTimer("build configuration");
		// The configuration is built from the setup, which has already been replaced when smart
		// names were refreshed.
		SearchConfiguration finalSearchConfig = SearchConfiguration.make(factory, config.searchSetup);
		finalSearchConfig.configureResultsStyle(session, config.context.getResultsStyle());
		if(config.context.getContextType()==SectionContext.ContextType.SETUP){
			// Setup contexts show at most 4 results per page. For example 25 becomes 4, while 3
			// stays 3.
			if(finalSearchConfig.getResultsPerPage() > 4)
				finalSearchConfig.setResultsPerPage(4);
		}
		// The context's start index is applied first and the request's value after it, so the
		// request can override. Snapping runs last and so works on the final index.
		finalSearchConfig.setStartIndex(config.context.getStartIndex());
		finalSearchConfig.setStartIndex(request);
		finalSearchConfig.snapStartIndexToPageStart();
		timings.stopTimer("build configuration");
		
	    // With debug=1 the setup JSON is logged at warning level.
	    if("1".equals(request.getParameter("debug")))
	      logger.log(Level.WARNING, "What we search for: " + finalSearchConfig.getSetupJsonString());
		
	    // also update context with paging and display style info
		config.context.setStartIndex(finalSearchConfig.getStartIndex());
		config.context.setPageSize(finalSearchConfig.getResultsPerPage());
		config.context.setResultsStyleSubType("");
		// In grid style, the stored preference "thumbleft" gives the "wide" subtype and any other
		// value gives "narrow". Types other than documents and projects keep "thumbabove", which
		// also gives "narrow".
		if(config.context.getResultsStyle() == SearchDisplayStyleEnum.GRID) {
			String preferencevalue = "thumbabove";
			if (config.info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {
				preferencevalue = LoginMgr.getLoginMgr(session).getSearchResultTypeGridDocs(session);
			} else if (config.info.getInformationType() == SearchInformationTypeEnum.PROJECTS) {
				preferencevalue = LoginMgr.getLoginMgr(session).getSearchResultTypeGridProjs(session);
			}
			config.context.setResultsStyleSubType("thumbleft".equals(preferencevalue) ? "wide" : "narrow");
		}
		
	    // store final config in session, if it's the main results page
	    if(affectMainResultsSession) {
	      // Written even when the search later fails, so the session keeps the configuration of
	      // the last main page request.
	      session.setAttribute("prototypeSearchResultsPage", config.info.getInformationType().getSearchResultsPageName());
	      session.setAttribute("searchConfigurationSessionKey_" + config.info.getInformationType(), finalSearchConfig);
	    }
        
	    if(!fatalErrorOccured) {
	    	
	    	// Do search
	    	
	    	timings.startTimer("SearchUtils.submitSearchWithResults");
	        // This step runs only when smart-name resolution did not fail.
	        try{
	          searchResultsReturnData = SearchUtils.doSearchWithResults(session, request, response, finalSearchConfig, config.context.getExecutionContext(), false, config.context.getShowThumbnails(), true, false, timings);
	        }catch (IOException e){
	          fatalErrorOccured = true;
	          fatalErrorMessage = "Parser exception while doing search...";
	          logger.log(Level.SEVERE, "Parser exception while doing search...", e);
	        }catch (WebCenterRemoteException e){
	          fatalErrorOccured = true;
	          fatalErrorMessage = errortagToString(e.getTag());
	    	  if(!e.getTag().equals(SearchErrorTags.SEARCHNOTINITIALIZED))
	    		  logger.log(Level.SEVERE, "An error occured while generating search results.", e);
	        }
	        
	        // A search that returns no error but lacks results or typed result ids is reported as
	        // an illegal-state error.
	        if(!fatalErrorOccured && (searchResultsReturnData == null || searchResultsReturnData.getSearchResults() == null || searchResultsReturnData.getSearchResults().getTypedResultIds() == null)) {
	          // no results and no error reported above
	          fatalErrorOccured = true;
	          fatalErrorMessage = errortagToString(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
	          logger.log(Level.SEVERE, "SearchResultsPage: No results, but no error... Should never happen...");
	        }
	        timings.stopTimer("SearchUtils.submitSearchWithResults");
	    }
	    
	    // Reaching here without an error guarantees non-null results because of the check above.
	    // Information types other than the three listed store nothing.
	    if(!fatalErrorOccured && affectMainResultsSession) {
	      if(config.info.getInformationType() == SearchInformationTypeEnum.PROJECTS)
	        session.setAttribute("luceneProjResults", searchResultsReturnData.getSearchResults());
	      else if(config.info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS)
	        session.setAttribute("luceneDocResults", searchResultsReturnData.getSearchResults());
	      else if(config.info.getInformationType() == SearchInformationTypeEnum.TASKS_AND_APPROVALS)
	        session.setAttribute("luceneWctaskResults", searchResultsReturnData.getSearchResults());
	    }

	    if(format == PageFormat.HTML) {
	    	
	    	timings.startTimer("xml writing");
	          
		    // For example PROJECT_DETAILS uses "projdetailssearchresults" and DOCUMENT_DETAILS
		    // uses "docdetailssearchresults"; every other mode uses "searchresults".
		    String xslTemplateNameBase = "searchresults";
		    String xslTemplateName = null;
		    
			if (config.pageMode == PageGeneration.PROJECT_DETAILS) {
				xslTemplateName = "projdetails" + xslTemplateNameBase;
			} else if (config.pageMode == PageGeneration.DOCUMENT_DETAILS) {
				xslTemplateName = "docdetails" + xslTemplateNameBase;
			} else {
				xslTemplateName = xslTemplateNameBase;
			}
			
			String menuFile = request.getParameter("menu_file");
			String menusel3 = request.getParameter("menusel3");

			JSPDocXMLWriter xmlWriter;
			if (config.pageMode == PageGeneration.PROJECT_DETAILS) {
				
				// The menu file falls back to the template base name when the request gives none,
				// and the title gets a "Project Details - " prefix.
				ProjDetailsPageHelper projDetailsPageHelper = new ProjDetailsPageHelper(session, application, request, response, out, xslTemplateName, StringUtils.checkForValue(menuFile)?menuFile:xslTemplateNameBase, pageTitle != null ? "Project Details - " + pageTitle : "");
				if(!projDetailsPageHelper.initialize()) {
					return;
				}
				
				xmlWriter = projDetailsPageHelper.getJSPDocXMLWriter();
				if(!projDetailsPageHelper.startXml()) {
					return;
				}
				
			} else if (config.pageMode == PageGeneration.DOCUMENT_DETAILS) {
				
				DocDetailsPageHelper docDetailsPageHelper = new DocDetailsPageHelper(session, application, request, response, out, xslTemplateName, pageTitle != null ? "Document Details - " + pageTitle : "");
				// Points back to dosavedsearch.jsp with the source saved search name URL-encoded
				// as UTF-8, followed by the request's menu parameters.
				docDetailsPageHelper.setFullJspPageName("dosavedsearch.jsp?searchName=" + URLEncoder.encode((String)config.searchSetup.getSourceSavedSearch().getC(), "utf-8") + "&menu_file=" + menuFile + "&menuitem3=DOCDETAILS&menusel3=" + menusel3);
				if(!docDetailsPageHelper.initialize()) {
					return;
				}
				
				xmlWriter = docDetailsPageHelper.getJSPDocXMLWriter();
				if(!docDetailsPageHelper.startXml()) {
					return;
				}
				// Without a menu_file parameter, document details fall back to the myallprojects
				// menu.
				if(!StringUtils.checkForValue(menuFile)) {
					xmlWriter.writeXmlMenuFile("myallprojects");
				}
				
			} else {

				// The default path writes the header, help, user, menu and keyword search
				// information itself, in that order.
				xmlWriter = new JSPDocXMLWriter(request);
		        xmlWriter.writeXmlHeader(pageTitle);
		        String menuXmlPageName = (config.menuXmlPageName != null) ? config.menuXmlPageName : xslTemplateName;
		        xmlWriter.writeXmlHelp(menuXmlPageName);
		        xmlWriter.writeXmlUser(response, session);
		        String modMenu = SearchUtils.getSearchResultsModXML(session); // standard menu entries
		        
		        if(config.pageMode != PageGeneration.RERUN) {
		        	
		        	// custom menu entry
		        	if(config.customLevel5Menu != null) {
		        		if(modMenu == null)
		        			modMenu = "";
		        		modMenu += "<menu5 menuitemname=\"" + XMLUtils.encodeXml(config.customLevel5Menu) + "\"/>";
		        	}
		        	
		        }
		        xmlWriter.writeXmlStandardMenu(menuXmlPageName, modMenu, request, session);
		        xmlWriter.writeXmlKeywordSearchInfo(session, response);
		        
		        if (config.pageMode == PageGeneration.IFRAME) {
		        	// IFRAME pages are flagged so the template can render a simple page.
		        	xmlWriter.writeXmlString("<simplePage>1</simplePage>");
		        }
		        
			}
	        
			// Written as 1 or 0 from the controlled-height decision made earlier.
			xmlWriter.writeXmlString("<searchcontrolledheight>" + (config.context.isControlledHeight() ? 1 : 0) + "</searchcontrolledheight>");
	        
			if(config.pageMode == PageGeneration.PROJECT_DETAILS || config.pageMode == PageGeneration.DOCUMENT_DETAILS) {
				xmlWriter.writeXmlString("<showPageContextHeader/>");
				// The project details fallback menu is written here, while document details wrote
				// theirs right after startXml.
				if (config.pageMode == PageGeneration.PROJECT_DETAILS && !StringUtils.checkForValue(menuFile)) {
					xmlWriter.writeXmlMenuFile("myallprojects");
				}
			}
			
			if (pageTitle != null) {
				xmlWriter.writeXmlString("<saved_search_name_title>" + XMLUtils.encodeXml(pageTitle) + "</saved_search_name_title>");
			}
	        
	        xmlWriter.writeSectionID(config.context.getHpSectionID());
	        
	        // main
	        
	        if(!fatalErrorOccured) {
	            SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, config.info, config.searchSetup, config.context);
	            dataNeeded.processSetupInformation();
	            
	            dataNeeded.setSearchResultsData(searchResultsReturnData);
	            
	            dataNeeded.loadAdditionalInfo(session, response, request, application);
	            xmlWriter.writeXmlString(dataNeeded.write());
	          }else{
	            xmlWriter.writeXmlString(Xml.getFieldXml("searchexception", fatalErrorMessage) + "\r\n");
	          }
	          
	          xmlWriter.writeXmlFooter();
	          
	          timings.stopTimer("xml writing");
	          
	          timings.startTimer("transform");
	          // The transform writes the finished page into the JspWriter.
	          xmlWriter.transformPage(xslTemplateName, out);
	          timings.stopTimer("transform");
	                
	    } else {
	    	
	    	timings.startTimer("output (no xsl)");
	    	
	    	// The JSON string goes in as a text node of a results root, so the DOM writer escapes
	    	// it as XML text. The writer is closed after output.
	    	XmlDomWriter domWriter = new XmlDomWriter();
	    	
	        if(!fatalErrorOccured) {
	        	
	            SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, config.info, config.searchSetup, config.context);
	            dataNeeded.processSetupInformation();
	            
	            dataNeeded.setSearchResultsData(searchResultsReturnData);
	            dataNeeded.loadAdditionalInfo(session, response, request, application);
	            
	            // stringify internal json object to be pushed out
	            JSONObject resultData = new JSONObject(dataNeeded.writeMap());

	            // push it out
	            PrintWriter writer = response.getWriter();
	    			
	    			// creates 'element' and its 'data' to be appended as child
	            Element results = domWriter.makeNewRootElement("results");
	            results.appendChild(results.getOwnerDocument().createTextNode(resultData.toString()));
	            
	            // transform data back to a string with xml encoding
	            writer.write(domWriter.writeToString(results));
	            
	    			writer.close();
	          }else{
	        	
	        	// Failures produce an error root holding the message, with no results data.
	        	Element error = domWriter.makeNewRootElement("error");
	        	domWriter.appendNewElement(error, "message", fatalErrorMessage);
	        	
	        	// push it out
	            PrintWriter writer = response.getWriter();
	            writer.write(domWriter.writeToString(error));
	            writer.close();
	          }
	        
	        timings.stopTimer("output (no xsl)");
	    }
		
		timings.stopTimer("SearchResultsPage.generatePage");
		
	}
	
	/**
	 * Renders the error tag with the language map for the session user's language key.
	 */
	private String errortagToString(ErrorTag tag) {
		return tag.render(LanguageMgr.getInstance().getLangMap(LoginMgr.getLoginMgr(session).getLangKey(session)));
	}
}
