/*
 * Turns report parameters and attribute values into the row data a Jasper template reads, as a
 * base for concrete attribute-category reports. processReportParameters must run first: it stores
 * the ReportBean, resolves the document's latest version, the project and the attribute category,
 * and parses the display-columns JSON into sections. fillAllData then walks those sections and
 * sends each one to a filler chosen by its key or type. Fillers query the search index with the
 * section's columns, render each cell through the shared renderers map, and put a list of row maps
 * into data under the section key. Typed document-reference and text sections record their doc
 * types in requestedDocTypesList, so the "others" section, run last, can report the remaining
 * references.
 */
package com.dorviza.webcenter.src.reports;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestream.DocThumbStreamerBean;
import com.dorviza.webcenter.filestream.ProjectThumbStreamerBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.reports.bean.ReportBean;
import com.dorviza.webcenter.reports.bean.ReportParameter;
import com.dorviza.webcenter.reports.jasper.WCJRConstant;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.renderfw.jasper.JasperTextRenderUtils;
import com.dorviza.webcenter.renderfw.jasper.JasperTextRenderer;
import com.dorviza.webcenter.renderfw.jasper.JasperTextRendererApprovalStatus;
import com.dorviza.webcenter.renderfw.jasper.JasperTextRendererCompanyLocation;
import com.dorviza.webcenter.renderfw.jasper.JasperTextRendererDefault;
import com.dorviza.webcenter.renderfw.jasper.JasperTextRendererDocRef;
import com.dorviza.webcenter.renderfw.jasper.JasperTextRendererPlainText;
import com.dorviza.webcenter.renderfw.jasper.JasperTextRendererRichText;
import com.dorviza.webcenter.renderfw.jasper.JasperTextRendererUser;
import com.dorviza.webcenter.renderfw.fields.SearchPagesInfoCollectionApp;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchDisplayColumns;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.search12.IndexMgrTMBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryTMBean;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JRAbstractAttributeCategory{
    private final static Logger _logger = LogMgr.getLogger(JRAbstractAttributeCategory.class);
    /**
     * Set by processReportParameters; docVersionId, or projectId when there is no version, is also
     * the scope of every index query made by the fillers.
     */
    String attributeCategoryName, docVersionId, docId, categoryId, projectId, displayColumns;
    ReportBean reportBean;
    ArrayList<ReportParameter> reportParams;
    /**
     * Default languages for text sections, replaced when the report supplies a languageList
     * parameter.
     */
    String[] languageList = {"en-US", "fr-FR"};
    /**
     * Parsed displayColumns; stays null when no such parameter is given, and getReportInputData
     * then yields no sections.
     */
    JSONObject displayColumnsJson;
    Project project;
    /**
     * Resolved from the document version when there is one, otherwise from the project.
     */
    Category category;
    
    /**
     * Looked up once by the constructor and shared by the fillers.
     */
    ProjectTMBean projectMgrTM;
    DocumentMgrTMBean documentMgrTMBean;
    IndexMgrTMBean indexMgrTMBean;
    CategoryTMBean categoryTMBean;
    ContentLanguagesTMBean contentLanguagesTMBean;
    
    /**
     * Typed doc reference and text sections add their doc type ids here, and the "others" section
     * reads it as its exclusion list. Each instance has its own list, cleared by fillAllData.
     */
    private final List<String>  requestedDocTypesList = new ArrayList<String>();
    /**
     * Shared by every instance and keyed by a search field's Excel display type; filled once by
     * the static block at the end of the class.
     */
    public static Map<SearchFieldExcelType, JasperTextRenderer> renderers = new HashMap<SearchFieldExcelType, JasperTextRenderer>();
    
    /**
     * [{"L1 Product1": {"attr.name":"Materials","attr.val":"Bootlace Ends"}
     */
    public abstract void getAttributeCategoryData(String userIdentity, Map<String, List<Map<String, Object>>> data) throws JSONException;
    
    /**
     * Starts with no JSON, project or category and looks up five manager beans once, so the
     * fillers can reuse them.
     */
    public JRAbstractAttributeCategory(){
        displayColumnsJson = null;
        project = null;
        category = null;
        projectMgrTM = LocalBeanFinder.find(ProjectTMBean.class);
        documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
        indexMgrTMBean = LocalBeanFinder.find(IndexMgrTMBean.class);
        categoryTMBean = LocalBeanFinder.find(CategoryTMBean.class);
        contentLanguagesTMBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);
    }
    

    /**
     * Reads the report parameters into fields and resolves the category. It must run before
     * fillAllData, because the fillers read reportBean for the app context and timezone and use
     * docVersionId or projectId as search scope. Parameters are read in list order, so a repeated
     * name overwrites the earlier value.
     */
    protected void processReportParameters(String userIdentity, ReportBean reportBean) throws SQLException {
        this.reportBean = reportBean;
        reportParams = (ArrayList<ReportParameter>) reportBean.getParameters();
        for(ReportParameter param : reportParams){
            if("documentId".equals(param.getName())){
                docId = (String) param.getValue();
                // An empty documentId leaves docVersionId unset, so the category then comes from
                // the project.
                if(StringUtils.checkForValue(docId)){
                    // Only the latest version of the document is reported on, and its id becomes
                    // the scope of later searches.
                    docVersionId = documentMgrTMBean.loadLatestVersion(userIdentity, docId).getObjectID();
                }
            }else if("projectId".equals(param.getName())){
                projectId = (String) param.getValue();
            }else if("languageList".equals(param.getName())){
            	if(param.getValue()!=null) {
            		String languages = (String) param.getValue();
            		// Pattern.quote is needed because split takes a regex and a bare | would match
            		// the empty string; "en-US|de-DE" gives two languages.
            		if(languages!=null)
            			languageList = languages.split(Pattern.quote("|"));
            	}
            }else if(WCJRConstant.PARAM_DISPLAY_COLUMNS.equals(param.getName())){
                // Falls back to the parameter's default value when none was supplied.
                displayColumns = param.getValue() == null ? (String)param.getDefaultValue() : (String) param.getValue();
                /**displayColumns 
                 * {"doc_related":
                 *     {"columns":"show_contentset_name,  doc_related.cbp_reports_docwhiteview.available_date",
                 *      "type": "cbp_doc_to_jrxml"}
                 *   "L1 Product1":
                 *     {"columns": "doc.orig.height, doc.gen.desktop_proj_id", "type":"L1 Product"},
                 *   "L@ Product":
                 *      {"columns": "doc.orig.height, show_barcode_number", "type": "L2 Product"}
                 * }                         
                 **/
                try{
                    if (displayColumns != null) {
                        displayColumnsJson = new JSONObject(displayColumns);
                    }
                }catch(JSONException jsonex){
                    // Malformed JSON stops the report with an illegal-argument error instead of
                    // running with no sections.
                    _logger.log(Level.SEVERE, "JSON Exception", jsonex);
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, jsonex);
                }
            }
        }
        if(StringUtils.checkForValue(projectId)){
            project = projectMgrTM.findById(userIdentity, projectId);
        }
        // A document's category wins over the project's; the project category is used only when no
        // document version was resolved.
        if(StringUtils.checkForValue(docVersionId)){
            DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);
            categoryId = docVersion.getAttributeCategoryID();
            category = categoryTMBean.findById(userIdentity, categoryId);
        }else{
            if(project != null){
                categoryId = project.getCategoryID();
                category = categoryTMBean.findById(userIdentity, categoryId);
            }
        }
        // With no category found, attributeCategoryName keeps its prior value, null on a fresh
        // instance, and that is what the template receives.
        if(category != null){
            attributeCategoryName = category.getName();
        }
        // Added after the loop so the template receives categoryName alongside the report's own
        // parameters.
        ReportParameter param = new ReportParameter("categoryName", "java.lang.String", null, attributeCategoryName);
        //add param to pass categoryName to JR template
        reportParams.add(param);
    }

    /**
     * Builds every report section into data, keyed by section key, in the order getReportInputData
     * returns them. The named keys DOCUMENT_DETAILS, PROJECT_DETAILS and the two TEXT_DOCREF keys
     * are matched before the section type, and any type not listed here is treated as a search
     * page name for typed document references.
     */
    protected void fillAllData(String userIdentity, List<Attribute> basicAttrList, List<Attribute> docRefAttrList, HashMap<String,AttributeValueView> attrMap, Map<String, List<Map<String, Object>>> data) throws JSONException {
        // Cleared first so doc types recorded by an earlier run cannot drop references from this
        // run's others section.
        requestedDocTypesList.clear();
        boolean isRemainingDocTypeFound = false;
        WCJasperReportInputDataCollector reportInputDataForRemaingDocs = null;
        /**displayColumns 
         * {"doc_related":
         *     {"columns":"show_contentset_name,  doc_related.cbp_reports_docwhiteview.available_date",
         *      "type": "cbp_doc_to_jrxml"}
         *   "L1 Product1":
         *     {"columns": "doc.orig.height, doc.gen.desktop_proj_id", "type":"L1 Product"},
         *   "L@ Product":
         *      {"columns": "doc.orig.height, show_barcode_number", "type": "L2 Product"}
         * }                         
         **/
        List<WCJasperReportInputDataCollector> wcJasperReportInputDataList = getReportInputData();
        for(WCJasperReportInputDataCollector reportInputData : wcJasperReportInputDataList){
            // Trimmed here because getReportInputData keeps keys exactly as written in the JSON.
            String key = reportInputData.getKey().trim();
            if("DOCUMENT_DETAILS".equals(key)){
                fillDocumentDetails(userIdentity,reportInputData, data);
                
            }else if("PROJECT_DETAILS".equals(key)){
                fillProjectDetails(userIdentity,reportInputData, data);
                
            }else if("TEXT_DOCREF_LANGGRP".equals(key)){
                // false groups text rows by language, one search per language.
                fillTextDocReferences(userIdentity,reportInputData,languageList,docRefAttrList,attrMap,data,false);
            }else if("TEXT_DOCREF_DOCGRP".equals(key)){
                // true puts all languages of a document into one row from a single search.
                fillTextDocReferences(userIdentity,reportInputData,languageList,docRefAttrList,attrMap,data,true);
            }else if("attributes".equals(reportInputData.getType().trim())){
                // An empty basic attribute list adds no section at all.
                if(!basicAttrList.isEmpty()){
                    fillBasicAttributes(basicAttrList,reportInputData, attrMap, data);
                }
                
            }else if("text".equals(reportInputData.getType().trim()) && !"TEXT_DOCREF_LANGGRP".equals(key) && !"TEXT_DOCREF_DOCGRP".equals(key)){
                fillTextDocReferences(userIdentity,reportInputData,languageList,docRefAttrList,attrMap,data,false);
                
            }else if("others".equals(reportInputData.getType().trim())){
                // The others section is only remembered here; filling it waits until every typed
                // section has added its doc types.
                isRemainingDocTypeFound = true;
                reportInputDataForRemaingDocs = reportInputData;
                
            }else{
                fillDocReferencesData(userIdentity,reportInputData,docRefAttrList,attrMap,data);
            }
        }
        // Deferred so the exclusion list is complete whatever order the JSON keys come in; if
        // several others sections exist, only the last one seen is filled.
        if(isRemainingDocTypeFound && reportInputDataForRemaingDocs != null){
            fillDocReferencesDataForRemainingDocs(userIdentity,reportInputDataForRemaingDocs,docRefAttrList,attrMap,data);
        }
    }

    /**
     * Fills the others section from the alldoc search page with references whose doc type is not
     * in requestedDocTypesList; when that list is empty, every reference is kept.
     */
    protected void fillDocReferencesDataForRemainingDocs(String userIdentity, WCJasperReportInputDataCollector reportInputData, List<Attribute> docRefAttrList, HashMap<String,AttributeValueView> attrMap, Map<String, List<Map<String, Object>>> data) throws JSONException {
        SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(reportBean.getAppcontext()).getSearchInformationProviderByBasePageName("alldoc");
        fillDocReferencesDataImpl(userIdentity,reportInputData,docRefAttrList,attrMap,data,info, requestedDocTypesList,false);
    }

    protected void fillDocReferencesData(String userIdentity, WCJasperReportInputDataCollector reportInputData, List<Attribute> docRefAttrList, HashMap<String,AttributeValueView> attrMap, Map<String, List<Map<String, Object>>> data) throws JSONException {
        // Doc type ids for this page are added to this instance's requestedDocTypesList before filling,
        // so the "others" section can later exclude them.
        String searchType = reportInputData.getType().trim(); //Display name from applic_pref.xml to get all the document types information. e.g. L1 Product, Preproduction, Postproduction, etc.
        // The section type names the search page whose fields and configuration drive this
        // section.
        SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(reportBean.getAppcontext()).getSearchInformationProviderByBasePageName(searchType);
        // Doc type ids configured for this page; they both filter the references and are recorded
        // for the others section.
        String [] docTypesIds = info.getConfigApi().getDocTypeIdsFromBasePageName(searchType);
        List<String> doctypeIdList = Arrays.asList(docTypesIds);
        requestedDocTypesList.addAll(doctypeIdList);
        fillDocReferencesDataImpl(userIdentity,reportInputData,docRefAttrList,attrMap,data,info,doctypeIdList,true);
    }

    /**
     * Collects the document references, flattens them to typed doc-version ids and runs one search
     * for all of them. isMatchingDocTypeListNeeded chooses between keeping references of the
     * listed doc types (true) and keeping the others (false).
     */
    protected void fillDocReferencesDataImpl(String userIdentity, WCJasperReportInputDataCollector reportInputData, List<Attribute> docRefAttrList, HashMap<String,AttributeValueView> attrMap, Map<String, List<Map<String, Object>>> data, SearchInformationProvider info, List<String> doctypeIdList, boolean isMatchingDocTypeListNeeded) throws JSONException {
        Map<String, TreeMap<Integer, String>> docReferencesMap = getDocRefAttributes(userIdentity,docRefAttrList,attrMap,doctypeIdList,isMatchingDocTypeListNeeded);
        SortedMap<String, String> docRefNameMap = new TreeMap<String, String>();
        List<String> docVerionIdList = new ArrayList<String>();
        for(Map.Entry<String, TreeMap<Integer, String>> entry : docReferencesMap.entrySet()){
            String docRefName = entry.getKey();
            for(Map.Entry<Integer, String> docEntry : entry.getValue().entrySet()){
                docRefNameMap.put(docEntry.getValue(), docRefName);
                // Converted to typed ids because the search and its row lookup key rows that way.
                docVerionIdList.add(RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docEntry.getValue()));
            }
        }
        getSearchResultsAndFillData(userIdentity,info,reportInputData,docReferencesMap,docVerionIdList,data);
    }

    /**
     * Runs one index search for ids with the section's columns and hands the results on;
     * docReferencesMap is null for the document and project details sections.
     */
    private void getSearchResultsAndFillData(String userIdentity, SearchInformationProvider info, WCJasperReportInputDataCollector reportInputData, Map<String, TreeMap<Integer, String>> docReferencesMap, List<String> ids, Map<String, List<Map<String, Object>>> data) throws JSONException {
        IndexMgrTMBean indexMgrTMBean = LocalBeanFinder.find(IndexMgrTMBean.class);
        
        String publicFieldIds = reportInputData.getColumns();
        // Maps local field ids to the public ids the template uses; public ids with no local field
        // are dropped here.
        Map<String,String> localPublicFieldIdsMap = makeLocalPublicFieldIdsMap(publicFieldIds,info);
        SearchDisplayColumns reportDisplayColumns = getDisplayColumnsForPublicKeys(localPublicFieldIdsMap);
        // Ignoring db_name display column
        SearchDisplayColumns displayColumns = new SearchDisplayColumns();
        for (SearchDisplayColumn column : reportDisplayColumns.getList()) {
        	if(!column.getFieldId().equals("db_name")){
        		displayColumns.getList().add(column);
        	}
		}
        // Scope is the document version when one was resolved, otherwise the project; the last
        // argument tells the index which of the two it got.
        SearchResultsData searchResultsData = indexMgrTMBean.getResults(userIdentity, info.getTypeID(), displayColumns,
        	new Vector<String>(ids), false, (docVersionId != null ? docVersionId : projectId), docVersionId != null);
        
        fillResultData(docReferencesMap,searchResultsData,reportDisplayColumns,info,data, localPublicFieldIdsMap, reportInputData, publicFieldIds);
    }

    /**
     * Turns search results into row maps. For details sections rows follow the search result ids;
     * for reference sections they follow attribute name, then reference order number, so a
     * document referenced by two attributes yields two rows.
     */
    private void fillResultData(Map<String, TreeMap<Integer, String>> docReferencesMap, SearchResultsData searchResultsData, SearchDisplayColumns reportDisplayColumns, SearchInformationProvider info, Map<String, List<Map<String, Object>>> data, Map<String, String> localPublicFieldIdsMap, WCJasperReportInputDataCollector reportInputData, String publicFieldIds) {
        JasperTextRenderUtils utils = new JasperTextRenderUtils();
        try {
            utils.loadPreferences();
            utils.setUserTimezone(reportBean.getTimezone());
        } catch (IOException ex) {
            _logger.log(Level.SEVERE, "IOException", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, ex);
        }
        List<Map<String, Object>> resultDataList = new ArrayList<Map<String, Object>>();
        // Every section list starts with this placeholder row holding a single empty key; a
        // section is published only when at least one real row follows, which the size check at
        // the end tests.
        Map<String, Object> firstRowEmpty = new HashMap<String, Object>();
        firstRowEmpty.put("", "");
        resultDataList.add(firstRowEmpty);
        if(docReferencesMap == null){
            for(String id:searchResultsData.getSearchResults().getTypedResultIds()){
                fillResultForEachRow(searchResultsData,reportDisplayColumns,publicFieldIds,info,localPublicFieldIdsMap,utils,resultDataList,id,null);
            }
        }else if(CollectionUtils.checkForValue(docReferencesMap)){
            for(Map.Entry<String, TreeMap<Integer, String>> entry : docReferencesMap.entrySet()){
                String docRefName = entry.getKey();
                for(Map.Entry<Integer, String> docEntry : entry.getValue().entrySet()){
                    String id = RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docEntry.getValue());
                    fillResultForEachRow(searchResultsData,reportDisplayColumns,publicFieldIds,info,localPublicFieldIdsMap,utils,resultDataList,id,docRefName);
                }
            }
        }
        if(resultDataList.size()>1) 
            data.put(reportInputData.getKey().trim(),resultDataList);
    }

    private void fillResultForEachRow(SearchResultsData searchResultsData, SearchDisplayColumns reportDisplayColumns, String publicFieldIds, SearchInformationProvider info, Map<String, String> localPublicFieldIdsMap, JasperTextRenderUtils utils, List<Map<String, Object>> resultDataList, String id, String docRefName) {
        // Ids the search did not return produce no row.
        RFDataRow rowData = searchResultsData.getRowDisplayInformationList().get(id);
        if(rowData!=null){
            Map<String, Object> rowMap = new HashMap<String, Object>();
            // A substring test on the raw columns string; details rows never get attr.name because
            // docRefName is null for them.
            if(publicFieldIds.contains("attr.name") && StringUtils.checkForValue(docRefName)){
                rowMap.put("attr.name",docRefName);
            }
            for(SearchDisplayColumn column:reportDisplayColumns.getList()){
                String fieldId = column.getFieldId();
                SearchField searchField = info.getFields().findFieldInformationByFieldId(fieldId);
                if(searchField != null){
                    // The renderer is chosen by the field's Excel display type and turns the cell
                    // into the value the template prints.
                    JasperTextRenderer jasperTextRenders = renderers.get(searchField.getCellDisplayTypeExcel());
                    Object value = jasperTextRenders.render(utils, searchField, rowData);
                    // Stored under the public id the template asked for; columns whose field id is
                    // not in the map are skipped.
                    if(localPublicFieldIdsMap.containsKey(fieldId)){
                        rowMap.put(localPublicFieldIdsMap.get(fieldId), value);
                    }
                }
            }
            // Thumbnail entries are set after the columns, so they replace any column stored under
            // doc.thumbnail or proj.thumbnail.
            processThumbnail(publicFieldIds, rowMap, rowData);
            resultDataList.add(rowMap);
        }
    }

    /**
     * Builds one row per basic attribute holding attr.name and attr.val, in list order; each
     * attribute must have an entry in attrMap. Date attributes, held as epoch milliseconds, are
     * formatted by getDateInStringFormat.
     */
    protected void fillBasicAttributes(List<Attribute> otherAttrList, WCJasperReportInputDataCollector reportInputData, HashMap<String, AttributeValueView> attrMap, Map<String, List<Map<String, Object>>> data) throws JSONException {
        List<Map<String, Object>> attributesDataList = new ArrayList<Map<String, Object>>();
        Map<String, Object> firstRowEmpty = new HashMap<String, Object>();
        firstRowEmpty.put("", "");
        attributesDataList.add(firstRowEmpty);
        for(Attribute attribute : otherAttrList){
            final AttributeValueView attrValueView = attrMap.get(attribute.getObjectID());
            Map<String, Object> attrRowMap = new HashMap<String, Object>();
            attrRowMap.put("attr.name", attrValueView.getAttribute().getName());
            if(attrValueView.getAttribute().isDateAttributeType()){
                attrRowMap.put("attr.val", getDateInStringFormat(attrValueView.getValue().getValueAsString()));
            }else{
                attrRowMap.put("attr.val", attrValueView.getValue().getValueAsString());
            }
            attributesDataList.add(attrRowMap);
        }
        if(attributesDataList.size()>1)
            data.put(reportInputData.getKey().trim(),attributesDataList);
    }

    /**
     * Fills a text section: keeps references whose doc type belongs to the section's search page,
     * then searches the fixed text_doc_type_search type with one textcontent column per language.
     * isDocPerRow true gives one row per document with all languages; false runs one search per
     * language and gives one row per document and language.
     */
    protected void fillTextDocReferences(String userIdentity, WCJasperReportInputDataCollector reportInputData, String [] languages, List<Attribute> docRefAttrList, HashMap<String, AttributeValueView> attrMap, Map<String, List<Map<String, Object>>> data, boolean isDocPerRow) throws JSONException {
        String key = reportInputData.getKey().trim();
        String searchType = reportInputData.getType().trim(); 
        String publicFieldIds = reportInputData.getColumns();
       
        SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(reportBean.getAppcontext()).getSearchInformationProviderByBasePageName(searchType);
        String [] docTypesIds = info.getConfigApi().getDocTypeIdsFromBasePageName(searchType);
        List<String> doctypeIdList = Arrays.asList(docTypesIds);
        requestedDocTypesList.addAll(doctypeIdList);
        // true keeps only references of this page's doc types, which were also recorded just above
        // for the others section.
        Map<String, TreeMap<Integer, String>> textDocReferencesMap = getDocRefAttributes(userIdentity, docRefAttrList, attrMap, doctypeIdList,true);
        Map<String,String> localPublicFieldIdsMap = makeLocalPublicFieldIdsMap(publicFieldIds,info);
        SearchDisplayColumns searchDisplayColumns = getDisplayColumnsForPublicKeys(localPublicFieldIdsMap);
        // Maps raw doc-version id to attribute name; a version referenced by two attributes keeps
        // the name that comes later in sorted order.
        Map<String, String> docRefNameMap = new HashMap<String, String>();
        List<String> docVerionIdList = new ArrayList<String>();
        for(Map.Entry<String, TreeMap<Integer, String>> entry : textDocReferencesMap.entrySet()){
            String docRefName = entry.getKey();
            for(Map.Entry<Integer, String> docEntry : entry.getValue().entrySet()){
                docRefNameMap.put(docEntry.getValue(), docRefName);
                docVerionIdList.add(RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docEntry.getValue()));
            }
        }
        JasperTextRenderUtils utils = new JasperTextRenderUtils();
        try {
            utils.loadPreferences();
            utils.setUserTimezone(reportBean.getTimezone());
        } catch (IOException ex) {
            _logger.log(Level.SEVERE, "IOException", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, ex);
        }
        List<Map<String, Object>> textDocRefDatalist = new ArrayList<Map<String, Object>>();
        Map<String, Object> firstRowEmpty = new HashMap<String, Object>();
        firstRowEmpty.put("", "");
        textDocRefDatalist.add(firstRowEmpty);
        // Language columns are numbered after the base columns: with three base columns and two
        // languages they get 4 and 5, and in language-per-row mode the count keeps rising across
        // the separate searches.
        int i = searchDisplayColumns.getList().size();
        if(isDocPerRow){
        	SearchDisplayColumns textDisplayColumns = new SearchDisplayColumns();
            textDisplayColumns.getList().addAll(searchDisplayColumns.getList());
            // This branch reads the languageList field, not the languages argument.
            for(String lang: languageList){
        		// Hyphens are removed and the code lowercased, so en-US becomes
        		// textcontent_enus_Any.
        		String langKey = "textcontent_" + lang.replace("-","").toLowerCase() +
        						"_Any";
				SearchDisplayColumn columnLanguage = new SearchDisplayColumn(langKey, true, ++i, false);
				textDisplayColumns.getList().add(columnLanguage);
        	}
            searchAndProcessTextDocPerRow(userIdentity,textDisplayColumns,docVerionIdList,publicFieldIds,docRefNameMap, info, utils,textDocRefDatalist,localPublicFieldIdsMap);
        }else{
        	// Each language gets its own column list holding the base columns plus only that
        	// language's column.
        	for(String lang: languages){
				String langKey = "textcontent_" + lang.replace("-","").toLowerCase() + 
								"_Any";
				SearchDisplayColumn columnLanguage = new SearchDisplayColumn(langKey, true, ++i, false);
				SearchDisplayColumns textDisplayColumns = new SearchDisplayColumns();
				textDisplayColumns.getList().addAll(searchDisplayColumns.getList());
				textDisplayColumns.getList().add(columnLanguage);
				searchAndProcessTextLangPerRow(userIdentity,textDisplayColumns,docVerionIdList,publicFieldIds,docRefNameMap, info, utils,textDocRefDatalist,localPublicFieldIdsMap, lang);
			}
	    }
        if(textDocRefDatalist.size()>1)
            data.put(key, textDocRefDatalist);
    }

	/**
	 * Runs the text search for one language and adds a row per result, putting the rendered text
	 * under doc.content.textcontent.text and, when requested, the language label under
	 * doc.content.textcontent.language.
	 */
	private void searchAndProcessTextLangPerRow(String userIdentity,
			SearchDisplayColumns textDisplayColumns, List<String> docVerionIdList, String publicFieldIds, 
			Map<String, String> docRefNameMap, SearchInformationProvider info,
			JasperTextRenderUtils utils, List<Map<String, Object>> textDocRefDatalist, Map<String, String> localPublicFieldIdsMap, String lang) {
    	TextContentLanguage textContentLanguage = null;
        try{
        	// A language the content-language list rejects with an illegal-argument tag is logged
        	// and skipped; with any other tag the exception is swallowed and the label falls back
        	// to the raw code.
        	textContentLanguage = contentLanguagesTMBean.getAllLanguages().findLanguage(lang);
        }catch(WebCenterRemoteException ex ){
        	if(ex.getTag().equals(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG)){
        		_logger.log(Level.WARNING, ex.getMessage());
        		return;
        	}
        }
		String langKey = "textcontent_" + lang.replace("-","").toLowerCase() + 
								"_Any";
		SearchResultsData searchResultsData = indexMgrTMBean.getResults(
		        userIdentity,
		        "text_doc_type_search",
		        textDisplayColumns,
		        new Vector<String>(docVerionIdList),
		        false,
		        (docVersionId != null ? docVersionId : projectId),
		        docVersionId != null);
		for(Pair<RFDataObjectTypeEnum, String> result : searchResultsData.getSearchResults().getResults()){
			String id = result.getRight();
			// Rows are looked up by typed id while docRefNameMap is keyed by the raw id, so both
			// forms are taken from the result pair.
			RFDataRow rowData = searchResultsData.getRowDisplayInformationList().get(result.getLeft().toTypedId(id));
			Map<String, Object> rowMap = new HashMap<String, Object>();
			if(publicFieldIds.contains("attr.name")){
				rowMap.put("attr.name",docRefNameMap.get(id));
			}
			if(publicFieldIds.contains("doc.content.textcontent.language")){
				rowMap.put("doc.content.textcontent.language", (textContentLanguage!=null ? textContentLanguage.getDescriptor() : lang));
			}
			for(SearchDisplayColumn column:textDisplayColumns.getList()){
				String fieldId = column.getFieldId();
				SearchField searchField = info.getFields().findFieldInformationByFieldId(fieldId);
				if(searchField != null){
					JasperTextRenderer jasperTextRenders = renderers.get(searchField.getCellDisplayTypeExcel());
					Object value = jasperTextRenders.render(utils, searchField, rowData);
					// The language column's value goes under the fixed text key instead of a
					// public id.
					if(fieldId.equals(langKey)){
						rowMap.put("doc.content.textcontent.text", value);
					}else{
						// ElementType codes are replaced by their readable name from
						// TextContentMgrTMBean.
						if(fieldId.equals("ElementType") && null != value){
							value = getElementTypeHumanReadable((String)value);
						}
						if(localPublicFieldIdsMap.containsKey(fieldId)){
							rowMap.put(localPublicFieldIdsMap.get(fieldId), value);
						}
					}
				}
			}
			processThumbnail(publicFieldIds, rowMap, rowData);
			textDocRefDatalist.add(rowMap);
		}
	}

	/**
	 * One search covers all language columns; each result becomes a single row with one statements
	 * entry per language, for example doc.content.textcontent.statements[en-US;any].
	 */
	private void searchAndProcessTextDocPerRow(String userIdentity,
			SearchDisplayColumns textDisplayColumns, List<String> docVerionIdList, 
			String publicFieldIds, Map<String, String> docRefNameMap, SearchInformationProvider info,
			JasperTextRenderUtils utils, List<Map<String, Object>> textDocRefDatalist,
			Map<String, String> localPublicFieldIdsMap) {
		Vector<String> docVersionIdVector = new Vector<String>();
		docVersionIdVector.addAll(docVerionIdList);
		SearchResultsData searchResultsData = indexMgrTMBean.getResults(
		        userIdentity,
		        "text_doc_type_search",
		        textDisplayColumns,
		        docVersionIdVector,
		        false,
		        (docVersionId != null ? docVersionId : projectId),
		        docVersionId != null);
		for(Pair<RFDataObjectTypeEnum, String> result : searchResultsData.getSearchResults().getResults()){
			String id = result.getRight();
			RFDataRow rowData = searchResultsData.getRowDisplayInformationList().get(result.getLeft().toTypedId(id));
			Map<String, Object> rowMap = new HashMap<String, Object>();
			if(publicFieldIds.contains("attr.name")){
				rowMap.put("attr.name",docRefNameMap.get(id));
			}
			// Non-text columns are rendered once per language and rewritten under the same key, so
			// the last pass decides their value.
			for(String langkey:languageList){
				String searchLangKey = "textcontent_" + langkey.replace("-","").toLowerCase() + "_Any";
				for(SearchDisplayColumn column:textDisplayColumns.getList()){
					String fieldId = column.getFieldId();
					SearchField searchField = info.getFields().findFieldInformationByFieldId(fieldId);
					if(searchField != null){
						JasperTextRenderer jasperTextRenders = renderers.get(searchField.getCellDisplayTypeExcel());
						Object value = jasperTextRenders.render(utils, searchField, rowData);
						if(fieldId.equals(searchLangKey)){
							rowMap.put("doc.content.textcontent.statements[" + langkey + ";any]", value);
						}else{
							if(fieldId.equals("ElementType") && null != value){
								value = getElementTypeHumanReadable((String)value);
							}
							if(localPublicFieldIdsMap.containsKey(fieldId)){
								rowMap.put(localPublicFieldIdsMap.get(fieldId), value);
							}
						}
					}
				}
			}
			processThumbnail(publicFieldIds, rowMap, rowData);
			textDocRefDatalist.add(rowMap);
		}
	}

    /**
     * Builds the single-row document section from the resolved latest version; without a document
     * it adds nothing.
     */
    private void fillDocumentDetails(String userIdentity, WCJasperReportInputDataCollector reportInputData, Map<String, List<Map<String, Object>>> data) throws JSONException {
        if(null != docVersionId){
            String searchType = reportInputData.getType().trim(); //Display name for cbp_doc_to_jrxml. e.g. L1 Product, Preproduction, Postproduction, etc.
            SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(reportBean.getAppcontext()).getSearchInformationProviderByBasePageName(searchType);
            List<String> ids = new ArrayList<String>();
            ids.add(RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVersionId));
            getSearchResultsAndFillData(userIdentity,info,reportInputData,null,ids,data);
        }
    }

    /**
     * Same as fillDocumentDetails but for the project, queried by its typed project id.
     */
    private void fillProjectDetails(String userIdentity, WCJasperReportInputDataCollector reportInputData, Map<String, List<Map<String, Object>>> data) throws JSONException {
        if(null != projectId){
            String searchType = reportInputData.getType().trim(); //Display name for cbp_proj_to_jrxml. e.g. L1 Product, Preproduction, Postproduction, etc.
            SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(reportBean.getAppcontext()).getSearchInformationProviderByBasePageName(searchType);
            List<String> ids = new ArrayList<String>();
            ids.add(RFDataObjectTypeEnum.PROJECTS.toTypedId(projectId));
            getSearchResultsAndFillData(userIdentity,info,reportInputData,null,ids,data);
        }
    }

    /**
     * Returns, per document-reference attribute name in sorted order, the referenced doc-version
     * ids keyed by their order number. An empty docTypeIdList keeps every reference; otherwise the
     * flag keeps references whose doc type is in the list (true) or not in it (false).
     */
    protected SortedMap<String, TreeMap<Integer, String>> getDocRefAttributes(String userIdentity, List<Attribute> docRefAttrList, HashMap<String, AttributeValueView> attrMap, List<String> docTypeIdList, boolean isMatchingDocTypeListNeeded) {
        SortedMap<String, TreeMap<Integer, String>> docReferencesMap = new TreeMap<String, TreeMap<Integer, String>>();
        for( Attribute attribute : docRefAttrList){
            //get AttributeValueView for document reference
            Vector<DocumentReferenceAttributeView> views = attrMap.get(attribute.getObjectID()).getValue().getDocReferences();
            if(views != null){
                TreeMap<Integer, String> docRefMap = new TreeMap<Integer, String>();
                for(DocumentReferenceAttributeView view :  views){
                    //get DocVersion for document reference
                    final String docRefID = view.getDocVersionID();
                    final int orderNo = view.getOrder();
                    try{
                        // The version is loaded to read its doc type, which also surfaces
                        // references the user may not read.
                        DocVersion docVersion_ref = documentMgrTMBean.findDocVersionById(userIdentity, docRefID); //get doctype_ID from docVersion_ref
                        if(docTypeIdList.isEmpty()){
                            // Two references with the same order number keep only the later one.
                            docRefMap.put(orderNo, docRefID);
                        }else{
                            if(isMatchingDocTypeListNeeded){
                                if(docTypeIdList.contains(docVersion_ref.getDocTypeID()))
                                    docRefMap.put(orderNo, docRefID);
                            }else{
                                if(!docTypeIdList.contains(docVersion_ref.getDocTypeID()))
                                    docRefMap.put(orderNo, docRefID);
                            }
                        }
                    }catch(WebCenterRemoteException ex){
                        // References the user may not read are skipped; any other failure aborts
                        // the whole report.
                        if(ex.getTag().equals(GeneralErrorTags.PERMISSION_DENIED)){
                            continue;
                        }else
                            throw ex;
                    }
                }
                // An attribute whose references were all filtered out still gets an empty map,
                // which adds no rows.
                docReferencesMap.put(attribute.getName(),docRefMap);
            }
        }
        return docReferencesMap;
    }

    /**
     * Sequence numbers start at 1 and follow the map's iteration order, which for a HashMap is not
     * the order of the columns in the JSON.
     */
    private SearchDisplayColumns getDisplayColumnsForPublicKeys(Map<String, String> localPublicFieldIdsMap) throws JSONException {
        SearchDisplayColumns displayColumns = new SearchDisplayColumns();
        int sequence = 0;
        for(Map.Entry<String,String> entry:localPublicFieldIdsMap.entrySet()){
            SearchDisplayColumn displayColumn = new SearchDisplayColumn(entry.getKey(), true, ++sequence, false);
            displayColumns.getList().add(displayColumn);
        }
        return displayColumns;
    }

    /**
     * Parses the comma-separated public ids and maps each local field id to its full public id; if
     * two public ids resolve to one local field, the later one wins.
     */
    private Map<String, String> makeLocalPublicFieldIdsMap(String publicFieldIds, SearchInformationProvider info) {
        Map<String,String> localPublicFieldIdsMap = new HashMap<String, String>();
        List<PublicFieldIdEncoding.ParsedPublicSearchId> publicFieldIdsList = PublicFieldIdEncoding.splitCommaSeparatedPublicFieldIds(publicFieldIds);
        for(PublicFieldIdEncoding.ParsedPublicSearchId parsedPublicField : publicFieldIdsList){
            String localfieldId = info.getFields().lookupFieldIdByPublicFieldId(parsedPublicField);
            if(null != localfieldId)
                localPublicFieldIdsMap.put(localfieldId, parsedPublicField.fullid);
        }
        return localPublicFieldIdsMap;
    }

    /**
     * Turns each JSON key whose value is an object with both type and columns into one section,
     * trimming the type; other keys are ignored and section order follows JSONObject key
     * iteration.
     */
    private List<WCJasperReportInputDataCollector> getReportInputData() throws JSONException {
        List<WCJasperReportInputDataCollector> reportInputDataList = new ArrayList<WCJasperReportInputDataCollector>();
        if(displayColumnsJson != null){
            Iterator<?> keys = displayColumnsJson.keys();
            while(keys.hasNext()){
                String key = (String) keys.next();
                WCJasperReportInputDataCollector reportInputData = new WCJasperReportInputDataCollector();
                reportInputData.setKey(key);
                if(displayColumnsJson.get(key) instanceof JSONObject){
                    JSONObject subSection = (JSONObject)displayColumnsJson.get(key);
                    if(null != subSection && subSection.has("type") && subSection.has("columns")){
                        String type = (String) subSection.get("type");
                        String columns = (String) subSection.get("columns");
                        reportInputData.setType(type.trim());
                        reportInputData.setColumns(columns);
                        reportInputDataList.add(reportInputData);
                    }
                }
            }
        }
        return reportInputDataList;
    }

    private void processThumbnail(String publicFieldIds, Map<String, Object> rowMap, RFDataRow rowData) {
        // Thumbnail keys are added only when requested; a missing thumbnail still stores the key
        // with null so the template field is present.
        if (publicFieldIds.contains("doc.thumbnail")) {
            byte[] thumbnailData = getDocumentThumbnailUrl(rowData);
            if (thumbnailData != null) {
                // The bytes reach the template as an input stream.
                rowMap.put("doc.thumbnail", new ByteArrayInputStream(thumbnailData));
            } else {
                rowMap.put("doc.thumbnail", thumbnailData);
            }
        }
        if (publicFieldIds.contains("proj.thumbnail")) {
            byte[] thumbnailData = getProjectThumbnailUrl(rowData);
            if (thumbnailData != null) {
                rowMap.put("proj.thumbnail", new ByteArrayInputStream(thumbnailData));
            } else {
                rowMap.put("proj.thumbnail", thumbnailData);
            }
        }
    }

    /**
     * Reads the document id from the first value of the row's docversioninfo cell and loads its
     * thumbnail bytes; any failure, such as a row without that cell, returns null.
     */
    private byte[] getDocumentThumbnailUrl(RFDataRow rowData) {
        DocThumbStreamerBean thumbStreamer = LocalBeanFinder.find(DocThumbStreamerBean.class);
        String docId;
        byte[] thumbnailData = null;
        try{
            docId = rowData.getDataCell("docversioninfo").getValues().get(0).getString("document_id");
            thumbnailData = thumbStreamer.getDataLocal(docId);
        }catch(Exception e){
            thumbnailData = null;
        }
        return thumbnailData;
    }

    /**
     * Reads the project id from the first value of the row's projectinfo cell and loads its
     * thumbnail; any failure returns null.
     */
    private byte[] getProjectThumbnailUrl(RFDataRow rowData) {
        ProjectThumbStreamerBean projectThumbStreamerBean = LocalBeanFinder.find(ProjectThumbStreamerBean.class);
        String projectId;
        byte[] thumbnailData = null;
        try {
            projectId = rowData.getDataCell("projectinfo").getValues().get(0).getString("id");
            thumbnailData = projectThumbStreamerBean.getDataLocal(projectId);
        } catch (Exception e) {
            thumbnailData = null;
        }
        return thumbnailData;
    }

    /**
     * Returns null for a null code; the bean is looked up on every call.
     */
    private String getElementTypeHumanReadable(String elementTypeCode) {
        TextContentMgrTMBean textContentMgrTMBean = LocalBeanFinder.find(TextContentMgrTMBean.class);
        String humanReadbleElementType = null;
        if(null != elementTypeCode){            
            humanReadbleElementType = textContentMgrTMBean.getElementTypeHumanReadable(elementTypeCode);
        }
        return humanReadbleElementType;
    }

    /**dateValue - 1443160403207**/
    private String getDateInStringFormat(String dateValue) {
        // Formats epoch milliseconds as MMM dd, yyyy HH:mm in the JVM default time zone and
        // locale; empty input is returned unchanged and a non-numeric string throws
        // NumberFormatException.
        if(StringUtils.checkForValue(dateValue)){
            SimpleDateFormat month = new SimpleDateFormat("MMM");
            SimpleDateFormat day = new SimpleDateFormat("dd");
            SimpleDateFormat year = new SimpleDateFormat("yyyy");
            SimpleDateFormat time = new SimpleDateFormat("HH:mm");
            Date dateobj = new Timestamp(Long.parseLong(dateValue));
            String dateValueAsString = month.format(dateobj) +" " + day.format(dateobj) +", "+ year.format(dateobj)+" "+ time.format(dateobj);
            /** ex. date format Sep 24, 2015 05:23**/
            return dateValueAsString;
        }
        return dateValue;
    }
    
    static {
        // Registered once when the class loads; only these seven Excel display types have
        // renderers in the shared map.
        renderers.put(SearchFieldExcelType.DEFAULT, new JasperTextRendererDefault());
        renderers.put(SearchFieldExcelType.HTMLASRICHTEXT, new JasperTextRendererRichText());
        renderers.put(SearchFieldExcelType.HTMLASPLAINTEXT, new JasperTextRendererPlainText());
        renderers.put(SearchFieldExcelType.COMPANYLOCATION, new JasperTextRendererCompanyLocation());
        renderers.put(SearchFieldExcelType.USER, new JasperTextRendererUser());
        renderers.put(SearchFieldExcelType.DOCREF, new JasperTextRendererDocRef());
        renderers.put(SearchFieldExcelType.APPROVALSTATUS, new JasperTextRendererApprovalStatus());
    }
}
