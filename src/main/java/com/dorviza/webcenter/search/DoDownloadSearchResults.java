/*
 * Exports search results to an Excel workbook, either written straight into the HTTP response or
 * built on a background thread and saved under a temp folder for a later download. doIt dispatches
 * on the request: a "ProduceIdentifier" call stores a fresh ExportExcelProgress in the session
 * under a UUID key, then the client starts the export with that id, polls with "CheckProgress" and
 * may cancel with "StopProgress". Both executeInRequest and executeInThread hand off to
 * executeImpl, which picks a template and workbook kind, writes a header row and one row per
 * result through a renderer chosen by each field's Excel type, and passes the finished workbook to
 * an ExportOutputHandler. The session progress object is the shared state: the worker writes
 * percent, download URL or error into it, polls refresh its timestamp, and when polls stop for a
 * minute the worker abandons the export.
 */
package com.dorviza.webcenter.search;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.json.JSONResponses;
import com.dorviza.webcenter.jsp.ConfigurationMgr;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.NonTimeOutRequestUtil;
import com.dorviza.webcenter.jsp.TempFileMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.context.io.SectionContextJsonIO;
import com.dorviza.webcenter.search.excel.ExcelCellRenderer;
import com.dorviza.webcenter.search.excel.ExcelCellRendererApprovalStatus;
import com.dorviza.webcenter.search.excel.ExcelCellRendererCompanyLocation;
import com.dorviza.webcenter.search.excel.ExcelCellRendererContentType;
import com.dorviza.webcenter.search.excel.ExcelCellRendererDefault;
import com.dorviza.webcenter.search.excel.ExcelCellRendererDocRef;
import com.dorviza.webcenter.search.excel.ExcelCellRendererPlainText;
import com.dorviza.webcenter.search.excel.ExcelCellRendererRichText;
import com.dorviza.webcenter.search.excel.ExcelCellRendererTaskStatus;
import com.dorviza.webcenter.search.excel.ExcelCellRendererTaskType;
import com.dorviza.webcenter.search.excel.ExcelCellRendererUser;
import com.dorviza.webcenter.search.excel.ExcelCellRendererVersionUsedIn;
import com.dorviza.webcenter.search.excel.ExcelRenderUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.source.ResultsSource;
import com.dorviza.webcenter.search.source.ResultsSourceSearching;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;

public class DoDownloadSearchResults {
    /**
     * Folder under the web root where threaded exports are written; the same segment is used in
     * the download URL, so the URL points at the folder the file was written to.
     */
    private final static String fileParentDir = "/tempfiles/";

    /**
     * One renderer instance per Excel cell type, filled once at class load and shared by all
     * exports. NONE has no entry because executeImpl drops such columns before any lookup.
     */
    private static Map<SearchFieldExcelType, ExcelCellRenderer> renderers = new HashMap<SearchFieldExcelType, ExcelCellRenderer>();
    static {
        renderers.put(SearchFieldExcelType.DEFAULT, new ExcelCellRendererDefault());
        renderers.put(SearchFieldExcelType.HTMLASRICHTEXT, new ExcelCellRendererRichText());
        renderers.put(SearchFieldExcelType.HTMLASPLAINTEXT, new ExcelCellRendererPlainText());
        renderers.put(SearchFieldExcelType.COMPANYLOCATION, new ExcelCellRendererCompanyLocation());
        renderers.put(SearchFieldExcelType.USER, new ExcelCellRendererUser());
        renderers.put(SearchFieldExcelType.DOCREF, new ExcelCellRendererDocRef());
        renderers.put(SearchFieldExcelType.APPROVALSTATUS, new ExcelCellRendererApprovalStatus());
        renderers.put(SearchFieldExcelType.CONTENTTYPE, new ExcelCellRendererContentType());
        renderers.put(SearchFieldExcelType.TASKTYPE, new ExcelCellRendererTaskType());
        renderers.put(SearchFieldExcelType.TASKSTATUS, new ExcelCellRendererTaskStatus());
        renderers.put(SearchFieldExcelType.VERSIONUSEDIN, new ExcelCellRendererVersionUsedIn());

    }

    /**
     * In a template, an existing sheet with this name is removed and the new results sheet takes
     * its position.
     */
    final String SEARCH_RESULT_SHEET = "Search Results";
    final String EXCEL_SUFFIX = ".xls";
    /**
     * Default output suffix; the .xls suffix is used only when the lookup in executeImpl matches a
     * legacy .xls template.
     */
    final String EXCEL_SUFFIX_EXTENDED = ".xlsx";

    public void doIt(HttpServletRequest request, HttpServletResponse response) throws IOException {
    	HttpSession session = request.getSession();
        // Any actionVal other than the three handled here, including none, falls through and
        // starts an export.
        String progressAction = request.getParameter( "actionVal" );
        if( "ProduceIdentifier".equals( progressAction ) ) {
        	// A random UUID per export keeps several exports in one session from sharing a
        	// progress object.
        	UUID id = UUID.randomUUID();
        	session.setAttribute( PROGRESSVARSESSIONPREFIX + id.toString(), new ExportExcelProgress() );
        	response.getWriter().write( "<id>" + id.toString() + "</id>" );
        	return;
        }
        
        String progressId = request.getParameter( "progressid" );
        if( "CheckProgress".equals( progressAction ) ) {
        	// Null means the id was never produced or the worker removed the entry after polling
        	// stopped, so the client is told the export was canceled automatically.
        	ExportExcelProgress progress = (ExportExcelProgress) session.getAttribute( PROGRESSVARSESSIONPREFIX + progressId );
        	JSONObject output = new JSONObject();
            if( progress == null ) {
            	output.put( "error", LanguageMgr.getStr( LoginMgr.getLoginMgr( session ).getLangKey( session ), "EXPORT_SEARCHRESULTS_AUTOCANCELED" ) );
            } else {
            	// Each poll refreshes the keep-alive time; without polls the worker stops after 60
            	// seconds.
            	progress.keepAlive();
            	// Error wins over a finished file, which wins over the percentage, so each
            	// response carries exactly one of the three keys.
            	if( StringUtils.checkForValue( progress.errorMsg ) ) {
            		output.put( "error", progress.errorMsg );
            	} else if( StringUtils.checkForValue( progress.outputFile ) ) {
            		output.put( "downloadUrl", progress.outputFile );
            	} else {
            		output.put( "progress", progress.percentComplete );
            	}
            }
        	JSONResponses.writeJSON( request, response, output );
        	return;
        } else if( "StopProgress".equals( progressAction ) ) {
        	ExportExcelProgress progress = (ExportExcelProgress) session.getAttribute( PROGRESSVARSESSIONPREFIX + progressId );
        	if( progress != null ) {
        		// kill only marks the progress object dead; the worker notices at its next row and
        		// stops. Nothing is written to the response.
        		progress.kill();
        	}
        	return;
        }
        
        try {        
            String serializedSearchContext = request.getParameter("searchContextModel");
            // The context JSON supplies the search type used below and the execution context
            // handed to the results source.
            SectionContext context = SectionContextJsonIO.read( serializedSearchContext );
            String searchType = context.getSearchType();
            
            SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);
            SearchInformationProvider info = factory.getSearchInformationProvider(searchType);
            
            SearchSetupInformation searchSetup = SearchModelReadWriteUtil.readSearchSetupInformationFromRequest( request, factory );
            
            String savedSearchName = null;
            // -1 stands for no saved search; only a scope of 0 turns on template use further down.
            short searchScope = -1;
            if( searchSetup.getSourceSavedSearch() != null ) {
	            savedSearchName = searchSetup.getSourceSavedSearch().getC();
	            searchScope = searchSetup.getSourceSavedSearch().getB();
	            if (StringUtils.checkForValue(savedSearchName)) {
	            	LogMgr.getLogger(DoDownloadSearchResults.class).log(Level.INFO, "savedSearchName: " + savedSearchName);
	    	        LogMgr.getLogger(DoDownloadSearchResults.class).log(Level.INFO, "searchScope: " + searchScope);
	            }
            }
            
            // "system" keeps the fields' own Excel order, applied later in executeImpl; any other
            // setting sorts the display columns before the visible columns are derived from them.
            boolean useFixedOrder = "system".equals( searchSetup.getLayoutOptions().getStringOption( SearchLayoutOptions.Setting.OPTION_EXCELORDERTYPE ) );
            if( !useFixedOrder ) {
            	searchSetup.getDisplayColumns().sortList();
            }
            VisibleColumns columns = VisibleColumns.withoutAvailableColumnsSupport( searchSetup );
            ResultsSourceSearching searching = new ResultsSourceSearching( request.getServletContext(), session, null, factory, searchSetup, context.getExecutionContext(), columns, false );
            
            // The saved search name serves as both template name and export name. This call only
            // starts the worker and returns; the client learns the result by polling with
            // progressId.
            executeInThread(request, info, searchSetup, columns, searching, (searchScope == 0), savedSearchName, savedSearchName, useFixedOrder, progressId );
            
            
        } catch (WebCenterRemoteException excp) {

            // A search that is not initialized gets its own message; every other remote error goes
            // through the generic handler.
            if (excp.getTag().equals(SearchErrorTags.SEARCHNOTINITIALIZED)) {
                JSPUtils.showMessageTag(response, request.getSession(), "SEARCHNOTINITIALIZED", "searcherror");
            } else {
                DBTMUtils.processRemoteException(response, request.getSession(), excp, "IndexMgrTM.searchWithResults");
            }
        } catch (Exception e) {
            JSPUtils.processGenericException(response, request.getSession(), e, "Unknown exception while doing search...");
        }
    }

    /**
     * Synchronous variant: passes no progress id, so there is no progress tracking or cancel, and
     * the workbook is streamed to the response as an attachment.
     */
    public void executeInRequest(HttpServletRequest request, final HttpServletResponse response, SearchInformationProvider info, SearchSetupInformation searchSetup, VisibleColumns columns, ResultsSource source, boolean applyTemplate, String templateName, String exportName, boolean useFixedOrder ) throws IOException, WebCenterRemoteException {
    	HttpSession session = request.getSession();
    	
    	// Disk root and context path are resolved here because executeImpl only receives the
    	// session and these strings.
    	String webInstDiskRootPath = request.getServletContext().getRealPath("/");
        String webInstHttpRootPath = request.getContextPath();
        
    	executeImpl(session, webInstDiskRootPath, webInstHttpRootPath, info, searchSetup, columns, source, applyTemplate, templateName, exportName, useFixedOrder, null, (workbook,resultsFileName) -> {
            response.setContentType("application/ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename=\"" + resultsFileName + "\"");
            workbook.write(response.getOutputStream());
    	});
    }
    
    public void executeInThread(HttpServletRequest request, SearchInformationProvider info, SearchSetupInformation searchSetup, VisibleColumns columns, ResultsSource source, boolean applyTemplate, String templateName, String exportName, boolean useFixedOrder, String progressId ) {
    	
    	HttpSession session = request.getSession();
    	
    	// Captured before the thread starts so the worker needs only the session and these
    	// strings, not the request.
    	String webInstDiskRootPath = request.getServletContext().getRealPath("/");
        String webInstHttpRootPath = request.getContextPath();
        
    	
    	// A plain thread per export, named after the template; its outcome reaches the client only
    	// through the session progress object.
    	new Thread( () -> {
    		try {
		    	executeImpl(session, webInstDiskRootPath, webInstHttpRootPath, info, searchSetup, columns, source, applyTemplate, templateName, exportName, useFixedOrder, progressId, (workbook,resultsFileName) -> {
		    		// Render it to the temporary folder
		            String uniqueDir = UUID.randomUUID().toString() + "/";
		            // URLEncoder turns spaces into "+", which a URL path reads literally, so they
		            // become %20; "My results.xlsx" gives "My%20results.xlsx".
		            String redirectURL = webInstHttpRootPath + fileParentDir + uniqueDir + URLEncoder.encode(resultsFileName, "UTF-8").replace("+", "%20");	
		        	            
		            TempFileMgr tmpFileMgr = TempFileMgr.getTempFileMgr(session);
		            String realPath = webInstDiskRootPath;
		            // Each export gets its own random folder, so two exports with the same file
		            // name do not overwrite each other.
		            new File(realPath + fileParentDir + "/" + uniqueDir).mkdirs();
		            try (FileOutputStream fileOutputStream = new FileOutputStream(realPath + fileParentDir + "/" + uniqueDir + resultsFileName)) {
		            	workbook.write(fileOutputStream);
		            }
		            // The folder, not the file, is registered with the session's TempFileMgr.
		            tmpFileMgr.addTempFile( realPath + fileParentDir + "/" + uniqueDir );
		            // The URL is published only after the stream is closed, so a poll never
		            // receives a link to a half-written file.
		            ExportExcelProgress progress = (ExportExcelProgress) session.getAttribute( PROGRESSVARSESSIONPREFIX + progressId );
		            if( progress != null ) {
		            	progress.outputFile = redirectURL;
		            }
		    	});
			} catch( Exception e ) {
                // Any failure, from executeImpl or the file writing, is logged and copied into
                // errorMsg; toString is the fallback when the exception has no message.
                LogMgr.getLogger(DoDownloadSearchResults.class).log(Level.SEVERE, "An unexpected error occured when writing search results to Excel", e);
	            ExportExcelProgress progress = (ExportExcelProgress) session.getAttribute( PROGRESSVARSESSIONPREFIX + progressId );
	            if( progress != null ) {
	            	progress.errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
	            }
			}
    	}, "ExcelExport-" + templateName ).start();
    	
    }
    
    private void executeImpl(HttpSession session, String webInstDiskRootPath, String webInstHttpRootPath, SearchInformationProvider info, SearchSetupInformation searchSetup, VisibleColumns columns, ResultsSource source, boolean applyTemplate, String templateName, String exportName, boolean useFixedOrder, String progressId, ExportOutputHandler withOutput ) throws IOException, WebCenterRemoteException {
    	// Paired with exit in the outer finally, so every path out of this method leaves the
    	// non-timeout section.
    	NonTimeOutRequestUtil.enter(session);
        try {
            // A fixed-offset zone built from the user's offset in milliseconds; it carries no
            // daylight-saving rules.
            TimeZone timezone = new SimpleTimeZone(LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis(), "");
            
            String template = null;
            File templateFile = null;
            String outputFileSuffix = EXCEL_SUFFIX_EXTENDED;
            // Lookup order: raw name + .xlsx, URL-decoded name + .xlsx, then raw name + .xls. For
            // "Q1%20plan" that tries "Q1%20plan.xlsx", "Q1 plan.xlsx", "Q1%20plan.xls". getName
            // keeps only the last path segment, so "a/b" resolves to "b.xlsx".
            if (StringUtils.checkForValue(templateName) && applyTemplate) {
                String tempPath = ConfigurationMgr.getInstance().getSaveSearchTemplatesPath();
                template = webInstDiskRootPath + "/" + tempPath + "/" + FilenameUtils.getName(templateName + EXCEL_SUFFIX_EXTENDED);
                try {
                    templateFile = new File(template);
                    if (!templateFile.exists()) {
                        template = webInstDiskRootPath + "/" + tempPath + "/" + FilenameUtils.getName(URLDecoder.decode(templateName, "utf-8") + EXCEL_SUFFIX_EXTENDED);
                        templateFile = new File(template);

                        if (!templateFile.exists()) {
                            template = webInstDiskRootPath + "/" + tempPath + "/" + FilenameUtils.getName(templateName + EXCEL_SUFFIX);
                            templateFile = new File(template);

                            if (templateFile.exists()) {
                                // Only a match on the .xls name switches the output to .xls.
                                outputFileSuffix = EXCEL_SUFFIX;
                            } else {
                                // With no match the export goes on without a template as a new
                                // .xlsx workbook.
                                templateFile = null;
                            }
                        }
                    }
                    LogMgr.getLogger(DoDownloadSearchResults.class).log(Level.INFO, "templateFile: " + template);
                } catch (Exception ioex) {
                    // Any failure during lookup, such as decoding, drops the template instead of
                    // failing the export.
                    templateFile = null;
                    ioex.printStackTrace();
                    LogMgr.getLogger(DoDownloadSearchResults.class).log(Level.INFO, "print ex " + ioex.getMessage());
                }
            }

            String specifiedOutputFileName = null;
            if (StringUtils.checkForValue(exportName)) {
                // "Sales" becomes "Sales_results.xlsx". The regex then turns each run of
                // characters outside Basic Latin and Latin-1 Supplement into one space, so a
                // Cyrillic name yields " _results.xlsx".
                specifiedOutputFileName = exportName + "_results" + outputFileSuffix;
                specifiedOutputFileName = com.dorviza.util.FileUtils.replaceInvalidCharacters(specifiedOutputFileName);
                specifiedOutputFileName = specifiedOutputFileName.replaceAll("[\\P{InBasic_Latin}&&\\P{InLatin-1Supplement}]+", " ");
            }

            FileInputStream inputStream = null;
            Workbook workbook = null;
            try {
                // Map search fields
                List<SearchField> columnsToDisplay = new ArrayList<>();
                // The columns whose data the source loads, in their order.
                for( String columnFieldId : columns.getColumnsVisibleFieldIds() ) {
                	// Fields with Excel type NONE are skipped, so sheet column i need not match
                	// the i-th visible column.
                	SearchField displayedField = info.getFields().findFieldInformationByFieldId( columnFieldId );
                	if( displayedField.getCellDisplayTypeExcel() == SearchFieldExcelType.NONE ) {
                		continue;
                	}
                	columnsToDisplay.add( displayedField );
                }
                
                // Order the columns
                if( useFixedOrder ) {
	                // Fixed order sorts by the fields' Excel display order; otherwise the
	                // visible-column order is kept.
	                Collections.sort(columnsToDisplay, new Comparator<SearchField>() {
						@Override
						public int compare(SearchField o1, SearchField o2) {
							return o1.compareExcelDisplayOrderTo( o2 );
						}
					});
                }
                
                // If we have richtext as output format we need an XLSX workbook, otherwise we can use a more memory efficient variant
                boolean doRichText = false;
                // One rich-text column is enough to require the in-memory XSSF workbook; SXSSF
                // streams rows to temp files and cannot hold rich text.
                for( SearchField column : columnsToDisplay ) {
                	if( column.getCellDisplayTypeExcel() == SearchFieldExcelType.HTMLASRICHTEXT ) {
                		doRichText = true;
                		break;
                	}
                }
                // Above the configured row count rich text is dropped, so large exports always
                // stream.
                if( source.getResultsCount() > ConfigurationMgr.getInstance().getSearchMaxRichTextRowCount() ) {
                	doRichText = false;
                }
                
                int sheetIndex = 0;
                if(templateFile == null) {
                    if (doRichText)
                        workbook = new XSSFWorkbook();
                    else
                        workbook = new SXSSFWorkbook();
                } else {
                    ///// if the template is specified
                    File file = TempFileMgr.getTempFileMgr(session).createTempFile(templateFile.getName());
                    // The template is copied into a session temp file and opened from the copy,
                    // leaving the file in the template folder unopened.
                    FileUtils.copyFile(templateFile.getAbsolutePath(), file.getCanonicalPath());
                    inputStream = new FileInputStream(file);
                    
                    // xls no need to worry about richtext problem
                    // xlsx join the opposite part. if there is richtext, use old xlsx
                    if( template.endsWith(".xls")) {
                        // HSSF is used for .xls with POI's preserve-nodes option on; .xls output
                        // never uses rich text.
                        workbook = new HSSFWorkbook( inputStream, true );
                        doRichText = false;
                    } else {
                        if (doRichText)
                            workbook = new XSSFWorkbook(inputStream);
                        else
                            workbook = new SXSSFWorkbook(new XSSFWorkbook(inputStream));
                    }
                    
                    // getSheetIndex returns -1 when the template has no results sheet; then the
                    // new sheet goes first.
                    sheetIndex = workbook.getSheetIndex(SEARCH_RESULT_SHEET);
                    if(sheetIndex >=0) {
                        workbook.removeSheetAt(sheetIndex);
                    } else {
                        sheetIndex = 0;
                    }
                }

                
                // Create the results sheet
                Sheet firstSheet = workbook.createSheet(SEARCH_RESULT_SHEET);
                // createSheet appends at the end, so the sheet is moved to the chosen index and
                // made active.
                workbook.setSheetOrder(SEARCH_RESULT_SHEET, sheetIndex);
                workbook.setActiveSheet(sheetIndex);

                firstSheet.setDefaultColumnWidth(CELL_WIDTH);
                
                Font boldFont = workbook.createFont();
                boldFont.setBold(true);
                
                CellStyle titleCellStyle = workbook.createCellStyle();
                titleCellStyle.setFont(boldFont);

                ExcelRenderUtils utils = new ExcelRenderUtils();
                // Only the .xls template path turns the XLSX flag off.
                utils.setXSLXDocument(outputFileSuffix.equals(EXCEL_SUFFIX_EXTENDED));
                utils.setSupportsRichText(doRichText);
                utils.initStyles(workbook);
                utils.setUserLangKey( LoginMgr.getLoginMgr(session).getLangKey( session ) );
                utils.setUserTimezone(timezone);
                utils.setUserUnitsConfiguration(searchSetup.getLayoutOptions().getStringOption( SearchLayoutOptions.Setting.SELECT_SAVEEXCELUNITS ) );
                utils.setInstanceConfig( searchSetup.getInstancedFieldConfiguration() );
                utils.loadPreferences( session, null );
                
                Row rowTitle = firstSheet.createRow(0);
                for (int i = 0; i < columnsToDisplay.size(); i++) {
                    SearchField column = columnsToDisplay.get(i);
                    String label = SearchModelUtils.getTranslatedLabelFor( utils.getUserLang(), column );
                    label = LanguageMgr.resolveCustomizableLabel(utils.getUserLang(), searchSetup.getLabelItems().getCustomizedLabel( column.getFieldId(), label) );
                    // With no translation the fallback is the unit key itself, so "Weight" with
                    // key "kg" becomes "Weight [kg]".
                    if( column.getUnits() != null ) {
                    	String unitKey = column.getUnits().getUnit( utils.getActualUnitsToUse() );
                    	String translatedUnit = LanguageMgr.getStrBundleFallback( utils.getUserLang(), "SearchInputs", "SEARCHFIELD_UNIT_" + unitKey, unitKey );
                    	label = label + " [" + translatedUnit + "]";
                    }
                    Cell cellTitle = rowTitle.createCell(i);
                    cellTitle.setCellValue(utils.getRichTextString(label));
                    cellTitle.setCellStyle(titleCellStyle);
                }

                int rowIndex = 1; // Skip the header row
                
                while( source.hasNext() ) {
                	// Only the display data of each pair is used; the left value is ignored here.
                	Pair<String, RFDataRow> row = source.next();
                	RFDataRow displayDataForRow = row.getRight();
                	Row rowData = firstSheet.createRow( rowIndex );
                	rowIndex++;
                	
                	for( int i = 0; i < columnsToDisplay.size(); i++ ) {
                		SearchField field = columnsToDisplay.get(i);
                		Cell cell = rowData.createCell(i);
                		SearchFieldExcelType cellDisplayTypeExcel = field.getCellDisplayTypeExcel();
                        // The renderer comes from the field's Excel type and writes the value and
                        // style into the cell.
                        ExcelCellRenderer excelCellRenderer = renderers.get( cellDisplayTypeExcel );
                        excelCellRenderer.render( utils, field, displayDataForRow, cell );
                        
                	}
                	
                	// rowIndex is checked after the increment, so streaming sheets flush when it
                	// reaches 200, 400 and so on; XSSF sheets used for rich text never flush.
                	if (rowIndex % 200 == 0 && firstSheet instanceof SXSSFSheet) {
                        SXSSFSheet streamingSheet = (SXSSFSheet) firstSheet;
                        streamingSheet.flushRows();
                    }
                	
                	// Looked up every row because polls may kill the progress object at any time;
                	// with the synchronous path's null id the key ends in "null" and normally
                	// finds nothing.
                	ExportExcelProgress progress = (ExportExcelProgress) session.getAttribute( PROGRESSVARSESSIONPREFIX + progressId );
                    if( progress != null ) {
                    	if( !progress.isAlive() ) {
                    		// Setting null removes the entry, so the next CheckProgress reports an
                    		// automatic cancel. Returning skips withOutput, but both finally
                    		// blocks still run.
                    		session.setAttribute( PROGRESSVARSESSIONPREFIX + progressId, null );
                    		return;
                    	}
                    	
                    	// A fraction from 0 to 1: after 50 of 200 rows rowIndex is 51, giving
                    	// 50/200 = 0.25. With no results the loop never runs, so the count never
                    	// divides.
                    	progress.percentComplete = (rowIndex-1) * 1.0f / source.getResultsCount();
                    }
                }

                if (specifiedOutputFileName == null) {
                    // The default name comes from the search information type when no export name
                    // was given.
                    specifiedOutputFileName = info.getInformationType().getDefaultExcelFileName() + outputFileSuffix;
                }
                LogMgr.getLogger(DoDownloadSearchResults.class).log(Level.INFO, "resultsFileName: " + specifiedOutputFileName);
                
                // The handler either streams to the response or writes the temp file and publishes
                // its URL.
                withOutput.accept(workbook, specifiedOutputFileName);
            } finally {
                try {
                	// Set to 1.0 even on failure; CheckProgress reports an error or file before
                	// the percentage, so this matters only until one of those is set.
                	ExportExcelProgress progress = (ExportExcelProgress) session.getAttribute( PROGRESSVARSESSIONPREFIX + progressId );
                    if( progress != null && progress.isAlive()) {
                    	progress.percentComplete = 1.0f;
                    }
                } catch( Exception e ) {
                    // Ignore
                }
                try {
                    if( inputStream != null ) {
                        inputStream.close();
                    }
                } catch( IOException e ) {
                    // Ignore
                }
                // dispose deletes the temp files SXSSF wrote; HSSF and XSSF workbooks hold none.
                if( workbook != null && workbook instanceof SXSSFWorkbook ) {
                    // clear generated temporary files.
                    ((SXSSFWorkbook)workbook).dispose();
                }
            }
        } finally {
            // exit always runs, even after a cancel return or an exception.
            NonTimeOutRequestUtil.exit(session, false);
        }
    	
    }

    
    
    /**
     * Lets executeImpl build the workbook once while callers decide where it goes: the response or
     * a file on disk.
     */
    private interface ExportOutputHandler {
    	void accept( Workbook workbook, String resultsFileName ) throws IOException, WebCenterRemoteException;
    }
    
    
    /**
     * Session attribute keys are this prefix plus the export's UUID.
     */
    final String PROGRESSVARSESSIONPREFIX = "exceldownloadprogress_";
    /**
     * Default column width of the results sheet, in characters as POI counts them.
     */
    final int CELL_WIDTH = 20;
    
    /**
     * Written by the worker thread and read by polling requests through the session; outputFile
     * and errorMsg stay null until the export ends.
     */
    private static class ExportExcelProgress {
    	public float percentComplete = 0;
    	public long lastKeepAlive = System.currentTimeMillis();
    	public String outputFile, errorMsg;
    	
    	public ExportExcelProgress() {
    	}
    	
    	/**
    	 * Once kill has zeroed the time it stays zero, so a later poll cannot revive a canceled
    	 * export.
    	 */
    	public void keepAlive() {
    		if( this.lastKeepAlive != 0 ) {
    			this.lastKeepAlive = System.currentTimeMillis();
    		}
    	}
    	
    	/**
    	 * Alive means a poll within the last 60,000 ms; after kill the time is 0, so the
    	 * difference is always far larger and this returns false.
    	 */
    	public boolean isAlive() {
    		return System.currentTimeMillis() - this.lastKeepAlive < 60 * 1000;
    	}
    	
    	public void kill() {
    		this.lastKeepAlive = 0;
    	}
    }
}
