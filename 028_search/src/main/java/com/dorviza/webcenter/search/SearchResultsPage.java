/*
 * Builds a search results page for a servlet request. Subclasses fill a SearchRunConfig and call
 * generateSearchResultsPage, which checks the license and the section ID, updates context, cache
 * and session state, resolves smart names, builds a SearchConfiguration and runs the search.
 * Failures after the early checks are collected into one error flag and message instead of being
 * thrown, so a page is still produced. The outcome is written either as XML transformed through an
 * XSL template into the JSP writer, or as a small XML wrapper written straight to the response.
 * Named timers in one shared timing object bracket each stage.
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
 * Holds the request, response, session, application and JSP writer of one page request. Subclasses
 * implement generate() and reach the shared logic through generateSearchResultsPage.
 */
public abstract class SearchResultsPage {
  
  protected Logger logger = LogMgr.getLogger(SearchResultsPage.class);
  
  protected HttpSession session;
  protected ServletContext application;
  protected HttpServletRequest request;
  protected HttpServletResponse response;
  protected JspWriter out;
  protected SearchInformationProviderFactory factory;
  /**
   * Stages are timed by name, and each startTimer has a stopTimer with the same name, including
   * before the early return on a missing license.
   */
  protected SearchTimingInfo timings = new SearchTimingInfo();
  
  /**
   * Used as the section key for remembered criteria in DASHBOARD contexts, in place of the
   * context's own section ID.
   */
  protected final String DASHBOARDHPSECTIONID = "dash";
  
  public SearchResultsPage(HttpSession session, ServletContext application, HttpServletRequest request, HttpServletResponse response, JspWriter out)
  {
    this.session = session;
    this.application = application;
    this.request = request;
    this.response = response;
    this.out = out;
    // The factory comes from the response and session and is later handed to
    // SearchConfiguration.make and SearchModelFrontEndData.
    this.factory = SearchPagesInfoCollection.getInstance(response, session);
  }
  
  public abstract void generate() throws IOException, XmlException, TransformerException;
  
  /**
   * In HTML output this picks the XSL template and the page header path. RERUN suppresses the
   * custom level-5 menu, and IFRAME adds a simplePage flag.
   */
  protected enum PageGeneration {
    RERUN,
    DEFAULT,
    IFRAME,
    PROJECT_DETAILS,
    DOCUMENT_DETAILS
  }
  
  /**
   * HTML goes through an XML document and an XSL transform into the JSP writer. Any other format
   * writes XML that carries JSON text directly to the response writer.
   */
  protected enum PageFormat {
    HTML,
    INTERNALJSON
  }
  
  
  /**
   * info, searchSetup and context must be set before the call, because each is dereferenced
   * without a null check except context. When refreshSmartNames is true, searchSetup is replaced
   * with the resolved setup.
   */
  protected class SearchRunConfig {
    public SearchInformationProvider info = null;
    public SearchSetupInformation searchSetup = null; 
    public SectionContext context = null; 
    public PageGeneration pageMode = null;
    public String defaultPageTitle = null;
    public String menuXmlPageName = null;
    public String customLevel5Menu = null;
    public boolean refreshSmartNames = true;
  }
  
  /**
   * Returns early, writing only an error tag, when the PCM license or the section ID check fails.
   * A context of null throws instead, but only after info has already been read for the license
   * check.
   */
  protected void generateSearchResultsPage(SearchRunConfig config, PageFormat format) throws IOException, XmlException, TransformerException {
    timings.startTimer("LicenseChecks");
    // Only the text document type search needs the PCM license. Every other type skips straight to
    // the section checks.
    if(config.info.getTypeID().equals("text_doc_type_search"))
    {
      boolean hasPCMLicense = PCMLicenseCache.hasPCMLicense(response, session);
      if(!hasPCMLicense)
      {
        JSPUtils.showErrorTag(response, session, "NO_PCM_LICENSE");
        timings.stopTimer("LicenseChecks");
        return;
      }
    }
    timings.stopTimer("LicenseChecks");
    
    if (config.context == null) throw new IllegalArgumentException("Cannot generate the search results page without knowing the context the results are shown in...");

    // A section ID with disallowed characters ends the call with an error tag before any context,
    // cache or session state is changed.
    if (!JSPUtils.validateCharsInString(config.context.getHpSectionID()))
    {
      JSPUtils.showErrorTag(response, session,
          "ILLEGALARGUMENTEXCEPTION_TAG");
      return;
    }
    
    config.context.setSearchType(config.info.getTypeID());
    
    // Require an external selection when any results table block on the dashboard has a data source connected.
    try {
      List<JSONObject> searchResultsTableBlock = config.searchSetup.getDashboardConfiguration().getDashboard().getBlocksOfType("component/searchresults/dashboard/blocks/SearchResultsTableBlock");
      for(JSONObject block : searchResultsTableBlock)
      {
        // A block without the key counts as not connected, and the scan goes on to the next block.
        if(block.optBoolean("hasDataSourceConnected")){
          config.context.setExternalRequireSelection(true);
          break;
        }
      }
    } catch(Exception e) {
      // ignored
    }
    
    // Controlled height stays as set only for a scrollable columns dashboard. The short-circuit
    // keeps getDashboard from being called when the setup has no dashboard.
    if(!config.searchSetup.getDashboardConfiguration().hasDashboard() || !config.searchSetup.getDashboardConfiguration().getDashboard().isScrollableColumnsDashboard()){
      config.context.setControlledHeight(false);
    }
    
    // Save the working search if this is the user's normal search main search pane
    timings.startTimer("SearchResultsPage.updateCaches");    
    // Only a default-context search that is not scoped to a document version or a project is saved
    // as the working search.
    if(config.context.getContextType() == SectionContext.ContextType.DEFAULT && config.context.getExecutionContext().getContextInfo(SearchExecutionContext.ContextType.docVerID) == null && config.context.getExecutionContext().getContextInfo(SearchExecutionContext.ContextType.projectID) == null)
    {      
      WorkingSearchCriteriaCache.setSearchForSearchSetupPage(response, session, config.info.getBasePageName(), config.searchSetup);
    }
    
    // Remembered criteria are keyed by the context's section ID for DEFAULT and MYWORK, by the
    // fixed dashboard ID for DASHBOARD, and not stored for any other context type.
    if (config.context.getContextType() == SectionContext.ContextType.DEFAULT || config.context.getContextType() == SectionContext.ContextType.MYWORK) {
      WorkingSearchCriteriaCache.setSearchForUserRememberedCriteria(response, session, config.info.getBasePageName(), config.context.getHpSectionID(), config.searchSetup.getSourceSavedSearch(), config.searchSetup);
    } else if(config.context.getContextType() == SectionContext.ContextType.DASHBOARD) {
      WorkingSearchCriteriaCache.setSearchForUserRememberedCriteria(response,
          session, config.info.getBasePageName(), DASHBOARDHPSECTIONID,
          config.searchSetup.getSourceSavedSearch(), config.searchSetup);
    }
    timings.stopTimer("SearchResultsPage.updateCaches");
    
    timings.startTimer("SearchResultsPage.generatePage");
    
    // An empty section ID marks the main results pane, for example "" gives true and "dash" gives
    // false. Only then are the configuration and results stored in the session below.
    boolean affectMainResultsSession = config.context.getHpSectionID().length() == 0; 
   
    SearchModelUtils.converUnitsToUserPreference(response, session, config.info, config.searchSetup);
    
    String pageTitle = config.defaultPageTitle;

    String browserPageTitle = pageTitle;

    // With a custom title the page title takes the resolved label even if it is empty, while the
    // browser title keeps the default unless the label has a value. A resolved "" therefore writes
    // an empty saved_search_name_title under the default browser title.
    if (config.searchSetup.getLayoutOptions().getBooleanOption(SearchLayoutOptions.Setting.SEARCHTITLE_USE))
    {
      final String langKey = LoginMgr.getLoginMgr(session).getLangKey(session);
      final String customizedPageTitle =
          LanguageMgr.resolveCustomizableLabel(langKey, config.searchSetup.getLayoutOptions().getStringOption(
            SearchLayoutOptions.Setting.SEARCHTITLE_TITLE));

      pageTitle = customizedPageTitle;

      if (StringUtils.checkForValue(customizedPageTitle))
      {
        browserPageTitle = customizedPageTitle;
      }
    }

    
    
    // Once set, the flag skips the search, and the message replaces the results in either output
    // format.
    boolean fatalErrorOccured = false;
    String fatalErrorMessage = "";
    
    SearchResultsData searchResultsReturnData = null;
    
    // On failure searchSetup keeps its unresolved value and the configuration below is still built
    // from it. IOException gives a fixed message, a remote exception gives its localized tag, and
    // SEARCHNOTINITIALIZED is not logged.
    if(config.refreshSmartNames)
    {
      timings.startTimer("resolve SmartNames");
      try {
        config.searchSetup = SearchUtils.resolveSmartNames(session, request, response, config.searchSetup, config.context.getExecutionContext());
      } catch (IOException e) {
        fatalErrorOccured = true;
        fatalErrorMessage = "Parser exception while doing search...";
        logger.log(Level.SEVERE, "Parser exception while doing search...", e);
      } catch (WebCenterRemoteException e) {
        fatalErrorOccured = true;
        fatalErrorMessage = errortagToString(e.getTag());
        if(!e.getTag().equals(SearchErrorTags.SEARCHNOTINITIALIZED)) logger.log(Level.SEVERE, "An error occured while generating search results.", e);
      }
      timings.stopTimer("resolve SmartNames");
    }
    
    timings.startTimer("build configuration");
    SearchConfiguration finalSearchConfig = SearchConfiguration.make(factory, config.searchSetup);
    finalSearchConfig.configureResultsStyle(session, config.context.getResultsStyle());
    
    // Setup contexts show at most four results per page, for example 25 becomes 4 while 3 stays 3.
    if(config.context.getContextType() == SectionContext.ContextType.SETUP && finalSearchConfig.getResultsPerPage() > 4) finalSearchConfig.setResultsPerPage(4);
    
    // The start index comes first from the context and then from the request, so the request is
    // applied last. Snapping to the page start runs after both.
    finalSearchConfig.setStartIndex(config.context.getStartIndex());
    finalSearchConfig.setStartIndex(request);
    finalSearchConfig.snapStartIndexToPageStart();
    
    timings.stopTimer("build configuration");
    
    
    if("1".equals(request.getParameter("debug"))) this.logger.log(Level.WARNING, "What we search for: " + finalSearchConfig.getSetupJsonString());
    
    // The context receives the final start index and page size, so the output shows the capped and
    // snapped values rather than the requested ones.
    config.context.setStartIndex(finalSearchConfig.getStartIndex());
    config.context.setPageSize(finalSearchConfig.getResultsPerPage());
    config.context.setResultsStyleSubType("");
    
    if(config.context.getResultsStyle() == SearchDisplayStyleEnum.GRID)
    {
      // Grid sub type: documents and projects read the user's grid preference, and "thumbleft"
      // gives "wide". Every other value, including the default "thumbabove" kept for other
      // information types, gives "narrow".
      String preferencevalue = "thumbabove";
      if(config.info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS){ 
        preferencevalue = LoginMgr.getLoginMgr(session).getSearchResultTypeGridDocs(session);
      } else if(config.info.getInformationType() == SearchInformationTypeEnum.PROJECTS) {
        preferencevalue = LoginMgr.getLoginMgr(session).getSearchResultTypeGridProjs(session);
      }
      
      config.context.setResultsStyleSubType("thumbleft".equals(preferencevalue) ? "wide" : "narrow");
      
    }
    
    // This is written before the search runs, so the configuration is stored even when the search
    // later fails.
    if(affectMainResultsSession) {
      session.setAttribute("prototypeSearchResultsPage",config.info.getInformationType().getSearchResultsPageName());
      session.setAttribute("searchConfigurationSessionKey_"+config.info.getInformationType(), finalSearchConfig);
    }

    if (fatalErrorOccured == false) {
      timings.startTimer("SearchUtils.submitSearchWithResults");
      try {
        searchResultsReturnData = SearchUtils.doSearchWithResults(session, response, request.getServletContext(), finalSearchConfig, config.context.getExecutionContext(), false, config.context.getShowThumbnails(), true, false, timings);
      } catch(IOException ex){
        fatalErrorOccured = true;
        fatalErrorMessage = "Parser exception while doing search...";
        logger.log(Level.SEVERE, "Parser exception while doing search...", ex);
      } catch(WebCenterRemoteException ex)
      {
        fatalErrorOccured = true;
        fatalErrorMessage = errortagToString(ex.getTag());
        if(!ex.getTag().equals(SearchErrorTags.SEARCHNOTINITIALIZED)) logger.log(Level.SEVERE, "An error occured while generating search results.", ex);
      }

      // A reply without results or typed result IDs is treated as an illegal state error, so the
      // session storage and output below never read missing results.
      if(fatalErrorOccured == false && (
          searchResultsReturnData == null || searchResultsReturnData.getSearchResults() == null || searchResultsReturnData.getSearchResults().getTypedResultIds() == null)) {
        fatalErrorOccured = true;
        fatalErrorMessage = errortagToString(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
        
        logger.log(Level.SEVERE, "SearchResultsPage: No results, but no error... Should never happen...");
      }
      
      timings.stopTimer("SearchUtils.submitSearchWithResults");
    }
    
    // Results are kept in the session under one attribute per information type. Other types are
    // not stored.
    if(!fatalErrorOccured && affectMainResultsSession)
    {
      if(config.info.getInformationType() == SearchInformationTypeEnum.PROJECTS) {
        session.setAttribute("luceneProjResults", searchResultsReturnData.getSearchResults());
      } else if(config.info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {
        session.setAttribute("luceneDocResults", searchResultsReturnData.getSearchResults());
      } else if(config.info.getInformationType() == SearchInformationTypeEnum.TASKS_AND_APPROVALS) {
        session.setAttribute("luceneWctaskResults", searchResultsReturnData.getSearchResults());
      }
    }

    if(format == PageFormat.HTML)
    {
      timings.startTimer("xml writing");
      // Write the XML document...
      String xslTemplateNameBase = "searchresults";
      String xslTemplateName = null;
      // The mode prefixes the base name, so PROJECT_DETAILS gives "projdetailssearchresults",
      // DOCUMENT_DETAILS gives "docdetailssearchresults", and all other modes use "searchresults".
      if (config.pageMode == PageGeneration.PROJECT_DETAILS) {
        xslTemplateName = "projdetails" + xslTemplateNameBase;
      } else if (config.pageMode == PageGeneration.DOCUMENT_DETAILS) {
        xslTemplateName = "docdetails" + xslTemplateNameBase;
      } else {
        xslTemplateName = xslTemplateNameBase;
      }
      
      final String menuFile = request.getParameter("menu_file");
      final String menusel3 = request.getParameter("menusel3"); 

      JSPDocXMLWriter xmlWriter = null;
      if (config.pageMode == PageGeneration.PROJECT_DETAILS) {
        // The menu file is the menu_file parameter when it has a value, otherwise the base
        // template name. If initialize or startXml fails, the method returns without writing
        // anything further.
        ProjDetailsPageHelper projDetailsPageHelper = new ProjDetailsPageHelper(session, application, request, response, out, xslTemplateName, StringUtils.checkForValue(menuFile) ? menuFile : xslTemplateNameBase, browserPageTitle != null ? "Project Details - " + browserPageTitle : "");
        if (!projDetailsPageHelper.initialize()) return;
        xmlWriter = projDetailsPageHelper.getJSPDocXMLWriter();
        if (!projDetailsPageHelper.startXml()) return;
            
      } else if (config.pageMode == PageGeneration.DOCUMENT_DETAILS) {
        DocDetailsPageHelper docDetailsPageHelper = new DocDetailsPageHelper(session, application, request, response, out, xslTemplateName, browserPageTitle != null ? "Document Details - " + browserPageTitle : "");
        // The saved search value is URL-encoded as UTF-8 before it is placed into the page link.
        docDetailsPageHelper.setFullJspPageName("dosavedsearch.jsp?searchName="+URLEncoder.encode((String) config.searchSetup.getSourceSavedSearch().getC(), "utf-8")+"&menu_file="+menuFile+"&menuitem3=DOCDETAILS&menusel3="+menusel3);
        if (!docDetailsPageHelper.initialize()) return;
        xmlWriter = docDetailsPageHelper.getJSPDocXMLWriter();
        if (!docDetailsPageHelper.startXml()) return;
        // Document details set the fallback menu file right after the header, while project
        // details set it further down after the context header element.
        if(!StringUtils.checkForValue(menuFile)) xmlWriter.writeXmlMenuFile("myallprojects");
      } else {
        
        // Outside the details pages the header, help, user, menu and keyword search sections are
        // written here directly, in this order.
        xmlWriter = new JSPDocXMLWriter(request);
        xmlWriter.writeXmlHeader(browserPageTitle);    
   
        String menuXmlPageName = config.menuXmlPageName != null ? config.menuXmlPageName : xslTemplateName;
        xmlWriter.writeXmlHelp(menuXmlPageName);
        xmlWriter.writeXmlUser(response, session);
        String modMenu = SearchUtils.getSearchResultsModXML(session);
        // A custom level-5 menu is appended to any module menu XML, or to "" when there is none,
        // except on a rerun.
        if(config.pageMode != PageGeneration.RERUN && config.customLevel5Menu != null)
        {
          if(modMenu == null) modMenu = "";
          modMenu += "<menu5 menuitemname=\"" + XMLUtils.encodeXml(config.customLevel5Menu) + "\"/>";
        }
        xmlWriter.writeXmlStandardMenu(menuXmlPageName, modMenu, request, session);
        xmlWriter.writeXmlKeywordSearchInfo(session, response);
        if(config.pageMode == PageGeneration.IFRAME) xmlWriter.writeXmlString("<simplePage>1</simplePage>");
      }
      
      
      xmlWriter.writeXmlString("<searchcontrolledheight>" + (config.context.isControlledHeight() ? 1 : 0) + "</searchcontrolledheight>");
      
      if (config.pageMode == PageGeneration.PROJECT_DETAILS || config.pageMode == PageGeneration.DOCUMENT_DETAILS)
      {
        xmlWriter.writeXmlString("<showPageContextHeader/>");
        if(config.pageMode == PageGeneration.PROJECT_DETAILS && !StringUtils.checkForValue(menuFile)) xmlWriter.writeXmlMenuFile("myallprojects");
      }
      
      // Written only when the page title is not null, so a custom title that resolves to null
      // leaves the element out.
      if(pageTitle != null) xmlWriter.writeXmlString("<saved_search_name_title>" + XMLUtils.encodeXml(pageTitle) + "</saved_search_name_title>");
      
      xmlWriter.writeSectionID(config.context.getHpSectionID());

      if (fatalErrorOccured == false) {
        // Both output formats build the front-end data through the same steps: process the setup,
        // attach the results, load additional info, then write.
        SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, config.info, config.searchSetup, config.context);
        dataNeeded.processSetupInformation();
        dataNeeded.setSearchResultsData(searchResultsReturnData);
        dataNeeded.loadAdditionalInfo(session, response, request, application);
        xmlWriter.writeXmlString(dataNeeded.write());
      } else {
        // On failure only the searchexception field follows the section ID, and the footer and
        // transform still run.
        xmlWriter.writeXmlString(Xml.getFieldXml("searchexception", fatalErrorMessage) + "\r\n");
      }
      
      xmlWriter.writeXmlFooter();
      
      timings.stopTimer("xml writing");
      timings.startTimer("transform");
      
      // The template chosen above must match the document built here, because the details helpers
      // were also given that same name.
      xmlWriter.transformPage(xslTemplateName, out);
      
      timings.stopTimer("transform");
      
    } else {
      timings.startTimer("output (no xsl)");
      // Non-HTML output goes to the response writer, not the JSP writer, and the writer is closed
      // in both branches.
      XmlDomWriter domWriter = new XmlDomWriter();
      if(fatalErrorOccured == false)
      {
        SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, config.info, config.searchSetup, config.context);
        dataNeeded.processSetupInformation();
        dataNeeded.setSearchResultsData(searchResultsReturnData);
        dataNeeded.loadAdditionalInfo(session, response, request, application);
        final JSONObject resultData = new JSONObject(dataNeeded.writeMap());
        final PrintWriter writer = response.getWriter();
        Element results = domWriter.makeNewRootElement("results");
        // The JSON is stored as escaped text inside a single results root element, not as XML
        // structure.
        results.appendChild(results.getOwnerDocument().createTextNode(resultData.toString()));
        writer.write(domWriter.writeToString(results));
        writer.close();
      } else {
        Element error = domWriter.makeNewRootElement("error");
        domWriter.appendNewElement(error, "message", fatalErrorMessage);
        final PrintWriter writer = response.getWriter();
        writer.write(domWriter.writeToString(error));
        writer.close();
      }
      
      timings.stopTimer("output (no xsl)");
    }
   
    
    timings.stopTimer("SearchResultsPage.generatePage");
  }
  
  /**
   * Renders the error tag using the language map for the session user's language key.
   */
  private String errortagToString(ErrorTag tag)
  {
    return tag.render(LanguageMgr.getInstance().getLangMap(LoginMgr.getLoginMgr(session).getLangKey(session)));
  }
}
