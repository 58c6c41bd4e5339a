/*
 * Turns a document version's Excel content report into a single PDF returned as bytes. generatePdf
 * builds the Excel workbook file and loads the document version view, its attributes and its first
 * project with attributes. generate then renders each configured sheet into its own temporary PDF,
 * or substitutes a separately generated table preview PDF for table-content sheets outside grid
 * layout. combinePdfDocuments concatenates these PDFs, and applyHeaderFooter stamps the title,
 * subtitle, header fields, logo, footer fields and separator lines on every page. The fields
 * docVersionView, project and the two sheet-name flags are instance state shared by these steps,
 * so generatePdf must set docVersionView and project before generate runs, and generate resets the
 * flags that addSheetNameInFoorter sets and applyHeaderFooter reads.
 */
package com.dorviza.webcenter.src.root;

import com.aspose.cells.AutoFitterOptions;
import com.aspose.cells.PageOrientationType;
import com.aspose.cells.PageSetup;
import com.aspose.cells.PaperSizeType;
import com.aspose.cells.PdfSaveOptions;
import com.aspose.cells.SheetSet;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.pdf.Document;
import com.aspose.pdf.Font;
import com.aspose.pdf.FontRepository;
import com.aspose.pdf.HorizontalAlignment;
import com.aspose.pdf.ImageStamp;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Page;
import com.aspose.pdf.TextStamp;
import com.aspose.pdf.VerticalAlignment;
import com.aspose.pdf.drawing.Graph;
import com.aspose.pdf.drawing.Line;
import com.aspose.pdf.facades.PdfFileEditor;
import com.aspose.pdf.facades.PdfFileInfo;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.report.excel.generator.ExcelReportGenerator;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSheetSetup.ExcelReportSheetSetupType;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTableContentSheetSetup;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportExcelSetup;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportLayoutSetup;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportPDFSetup;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.reports.AsposeLicenseLoader;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ReferencedTableContentDocument;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Stateless EJB with bean-managed transactions, exposed without an interface and through the
 * remote ContentPdfReportTM interface; the injected Excel, document and content beans supply the
 * workbook, the document metadata and the table previews.
 */
@Stateless(name = "ContentPdfReportTM")
@LocalBean
@Remote(ContentPdfReportTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentPdfReportTMBean implements ContentPdfReportTM {
    private static Logger _logger = LogMgr.getLogger(com.dorviza.webcenter.src.root.ContentPdfReportTMBean.class);

    /**
     * Builds the Excel report file and the generator whose referenced table contents decide which
     * worksheets are replaced by table previews.
     */
    @EJB
    private ContentExcelReportTMBean contentExcelReportTMBean;
    @EJB
    private DocumentMgrTMBean documentMgrTMBean;
    /**
     * Loads content and renders table previews for referenced table documents in
     * generateNFTPreviewPdf.
     */
    @EJB
    private ContentMgrTMBean contentMgrTMBean;

    /**
     * Fallback font, used when a font lookup throws and for lines that mix Hebrew or Arabic with
     * other characters.
     */
    private static final String FONT_ARIAL = "Arial";
    private static final String FONT_NOTOSANS = "NotoSans-Regular";
    private static final String FONT_NOTOSANS_HEBREW = "NotoSans-Hebrew";
    private static final String FONT_NOTOSANS_ARABIC = "NotoSans-Arabic";
    /**
     * Chosen for any line containing CJK ideographs; createTextStamp turns word wrap off for
     * stamps in this font.
     */
    private static final String FONT_HELVETICA = "Helvetica-Bold";

    /**
     * Set by generatePdf and read by getHeaderFooterText and the subtitle switch in
     * applyHeaderFooter; it stays null when the version view cannot be loaded.
     */
    private DocVersionView docVersionView;
    /**
     * First project of the document version with its attributes attached, or null when the version
     * has no project; read when resolving project-based header and footer fields.
     */
    private Project project;
    /**
     * Set by addSheetNameInFoorter once a left-footer sheet name has been stamped;
     * applyHeaderFooter then adds no other left footer stamps, so the two texts don't overlap.
     * generate clears it at the start of each run.
     */
    private boolean leftFooterSheetNameAdded = false;
    private boolean rightFooterSheetNameAdded = false;
    /**
     * Footer sheet name stamped on pages that come from a referenced table preview rather than
     * from a worksheet.
     */
    private String table = "TABLE";
    /**
     * Prefix for page-number footers, giving for example "Page 3".
     */
    private String pageString = "Page ";

    /**
     * Matched by valueOf against the header subtitle's type string.
     */
    public static enum PDFReportSubtitleType {
        PROJECT_NAME,
        PROJECT_DESCRIPTION,
        DOCUMENT_NAME,
        DOCUMENT_DESCRIPTION
    }

    /**
     * Matched by name against a header or footer field's type string; PAGE_NUMBER and SHEET_NAME
     * are stamped per page, not resolved once by getHeaderFooterText.
     */
    public static enum PDFReportHeaderFooterType {
        PROJECT_NAME,
        PROJECT_DESCRIPTION,
        PROJECT_ATTRIBUTE,
        DOCUMENT_NAME,
        DOCUMENT_DESCRIPTION,
        DOCUMENT_ATTRIBUTE,
        STATIC,
        DATE,
        PAGE_NUMBER,
        SHEET_NAME
    }

    /**
     * Placement passed to createTextStamp: any horizontal value other than LEFT is treated as
     * right, and any vertical value other than TOP as bottom.
     */
    public static enum Alignment {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    /**
     * Compared through toString with the sheet setup's rescale mode string.
     */
    private static enum RescaleMode {
        FIT_CONTENTS_TO_PAGE,
        FIT_COLUMNS_TO_PAGE,
        FIT_ROWS_TO_PAGE
    }

    /**
     * Script classes that applyFontBasedOnLanguage detects in one stamp line.
     */
    private enum LanguageType {
        ARABIC,
        HEBREW,
        CHINESE,
        OTHER_LANGUAGE
    }


    /**
     * Logs a warning and still continues when either license check fails. A second generator is
     * created for the same inputs only to collect the referenced table contents, and its map's
     * lists are flattened in the map's iteration order into one list that generate pairs index by
     * index with matching worksheets. Returns the final PDF bytes, or null when no sheet produced
     * a page.
     */
    @Override
    public byte[] generatePdf(String userId, String docVersionId,
                              TextContentLanguageSet languageSet, ContentSheetReportLayoutSetup setup) throws
            WebCenterRemoteException {

        if (!AsposeLicenseLoader.getInstance().checkCellsLicense() || !AsposeLicenseLoader.getInstance().checkPdfLicense()) {
            _logger.log(Level.WARNING, "PDF report is generated without aspose license");
        }
        ContentSheetReportExcelSetup excelSetup = setup.getExcelSetup();
        boolean isGridLayout = setup.isGridLayout();
        // Without an Excel setup there is nothing to render, so this fails before any report is
        // built.
        if (excelSetup == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "excel report setup not found");
        }
        TempFile excelFile = contentExcelReportTMBean.getReferencedContentExcelReportFile(docVersionId, languageSet, excelSetup, isGridLayout);
        ExcelReportGenerator excelGenerator = contentExcelReportTMBean.createGenerator(docVersionId, languageSet, excelSetup, isGridLayout);

        Map<String, List<ReferencedTableContentDocument>> referencedTableContents = excelGenerator.getReferencedTableContents();
        List<ReferencedTableContentDocument> referencedTableContentList = new ArrayList<>();
        for (Map.Entry<String, List<ReferencedTableContentDocument>> referencedTableContentEntry : referencedTableContents.entrySet()) {
            referencedTableContentList.addAll(referencedTableContentEntry.getValue());
        }

        // Attribute values are attached to the version so DOCUMENT_ATTRIBUTE header and footer
        // fields can be resolved later.
        docVersionView = documentMgrTMBean.loadDocVersionViewById(userId, docVersionId, false);
        if (docVersionView!=null){
            List<DocVerAttrValue> docAttrValues = documentMgrTMBean.loadAttributeValuesLocal(docVersionView.getDoc().getObjectID(), docVersionId);
            docVersionView.getDocVersion().setAttributeList(docAttrValues);
        }

        // Reset on each call so a project from an earlier call does not carry over into this
        // report.
        project = null;
        if(docVersionView != null && docVersionView.getProjectList().size() > 0){
            project = docVersionView.getProjectList().get(0);
            // Project attributes are loaded inside an EJB context callback into a Vector and
            // attached so PROJECT_ATTRIBUTE fields can find them.
            EjbSetup.withContextNoReturn(ctx -> {
                ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
                Vector<ProjectAttribute> currentAttributesList = new Vector<>();
                projectAttributeMgrDB.loadAttributes(ctx, project.getObjectID(), currentAttributesList);
                project.setAttributeList(currentAttributesList);
            });
        }
        // Any failure while reading the finished PDF is wrapped in a WebCenterRemoteException.
        return generate(userId, excelFile, setup, referencedTableContentList)
            .map(finalPDF -> {
                try (InputStream is = finalPDF.openInputStream()) {
                    return IOUtils.toByteArray(is);
                } catch (Exception e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
                }
            })
            .orElse(null);
    }


    /**
     * Walks the Excel setup's sheets in order and collects one temporary PDF per rendered page
     * source, then merges them. For table-content setups every worksheet whose name contains the
     * setup's sheet name is a candidate; outside grid layout the i-th match is replaced by the
     * preview of the i-th referenced table document, and matches beyond that list fall back to
     * rendering the worksheet itself. For example, three matching sheets and two references give
     * two previews plus one rendered sheet. Returns empty only when nothing was produced; every
     * failure is wrapped in WebCenterRemoteException.
     */
    public Optional<TempFile> generate(String userId, TempFile exelFile, ContentSheetReportLayoutSetup layoutSetup, List<ReferencedTableContentDocument> referencedTableContentList) throws WebCenterRemoteException {
        // Cleared first because addSheetNameInFoorter sets these while pages are generated and
        // applyHeaderFooter reads them afterwards.
        leftFooterSheetNameAdded = false;
        rightFooterSheetNameAdded = false;
        try (InputStream inputStream = exelFile.openInputStream()) {
            Workbook workbook = new Workbook(inputStream);
            List<TempFile> pdfTempFiles = new ArrayList<>();
            for (ExcelReportSheetSetup pdfPageSetup : layoutSetup.getExcelSetup().getSheets()) {
                if (pdfPageSetup instanceof ExcelReportTableContentSheetSetup) {
                    List<Worksheet> worksheetList = getWorksheets(workbook, pdfPageSetup.getSheetName());
                    for (int i = 0; i < worksheetList.size(); i++) {
                        if (Boolean.TRUE.equals(!layoutSetup.isGridLayout() && i < referencedTableContentList.size())) {
                            String referencedTableContentVersionId = referencedTableContentList.get(i).getDocVersionId();
                            // A preview that cannot be produced yields empty here, so that
                            // worksheet contributes no page at all.
                            Optional<TempFile> tableContentPdf = generateNFTPreviewPdf(userId, referencedTableContentVersionId, layoutSetup);
                            tableContentPdf.ifPresent(pdfTempFiles::add);
                        } else {
                            Optional<TempFile> pdfTempFile = generatePDFpage(workbook, pdfPageSetup, exelFile, worksheetList.get(i), layoutSetup);
                            pdfTempFile.ifPresent(pdfTempFiles::add);
                        }
                    }
                } else {
                    // Other sheet types are looked up by exact name; a null result makes
                    // generatePDFpage return empty and the sheet is skipped.
                    Worksheet sheet = workbook.getWorksheets().get(pdfPageSetup.getSheetName());
                    Optional<TempFile> pdfTempFile = generatePDFpage(workbook, pdfPageSetup, exelFile, sheet, layoutSetup);
                    pdfTempFile.ifPresent(pdfTempFiles::add);
                }
            }
            // A combining failure becomes an exception here, so callers see an empty result only
            // when no page was produced.
            if (!pdfTempFiles.isEmpty()) {
                return Optional.of(combinePdfDocuments(pdfTempFiles, exelFile, layoutSetup)
                        .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "PDF report could not be combined")));
            }

            return Optional.empty();
        } catch (FileDoesNotExistException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Temporary Excel file not found", e);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        }
    }

    /**
     * Saves only the given worksheet of the shared workbook into its own temporary PDF named after
     * the sheet, after applying page size, orientation, rescale mode and margins to its page
     * setup. When a footer field has type SHEET_NAME, the sheet name is stamped on that side.
     * Returns empty only for a null worksheet; other failures are wrapped in
     * WebCenterRemoteException.
     */
    private Optional<TempFile> generatePDFpage(Workbook workbook, ExcelReportSheetSetup pdfPageSetup, TempFile excelFile, Worksheet worksheet, ContentSheetReportLayoutSetup reportLayoutSetup) throws WebCenterRemoteException {
        if (worksheet == null) {
            return Optional.empty();
        }
        try {

            PdfSaveOptions pdfSaveOptions = new PdfSaveOptions();

            // FIT_CONTENTS_TO_PAGE puts the whole sheet onto one PDF page; the row and column
            // modes are handled through the fit-to-pages settings in applyPageStyles.
            if (RescaleMode.FIT_CONTENTS_TO_PAGE.toString().equals(pdfPageSetup.getRescaleMode())) {
                pdfSaveOptions.setOnePagePerSheet(true);
            }

            applyPageStyles(pdfPageSetup, worksheet, reportLayoutSetup);

            // Row heights are auto-fitted, merged cells included, and only for TEXT, TABLE and
            // INFO sheets; a failed auto-fit is logged and the sheet is still saved with its
            // current row heights.
            AutoFitterOptions options = new AutoFitterOptions();
            options.setAutoFitMergedCells(true);
            options.setAutoFitMergedCellsType(3);

            if (    ExcelReportSheetSetupType.TEXT.toString().equals(pdfPageSetup.getType().name())
                    || ExcelReportSheetSetupType.TABLE.toString().equals(pdfPageSetup.getType().name())
                    || ExcelReportSheetSetupType.INFO.toString().equals(pdfPageSetup.getType().name())) {
                try {
                    worksheet.autoFitRows(options);
                } catch (Exception e) {
                    _logger.log(Level.WARNING, e.getMessage(), e);
                }

            }

            // Restricting the save to this sheet's index keeps the workbook's other sheets out of
            // this PDF.
            SheetSet sheetSet = new SheetSet(new int[]{worksheet.getIndex()});

            pdfSaveOptions.setSheetSet(sheetSet);
            TempFile pdfTempOutputFile = excelFile.createTempFile(worksheet.getName() + ".pdf");
            try (OutputStream outputStream = pdfTempOutputFile.openOutputStream()) {
                workbook.save(outputStream, pdfSaveOptions);
            }
            // Sheet-name footers are stamped here, once per worksheet PDF, because each page's
            // sheet name is no longer known once the PDFs are concatenated.
            if (reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getLeftFooterField() != null && reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getLeftFooterField().getType().equals(PDFReportHeaderFooterType.SHEET_NAME.name())) {
                addSheetNameInFoorter(pdfTempOutputFile, reportLayoutSetup.getPdfSetup(), worksheet.getName(), false);
            }
            if (reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getRightFooterField() != null && reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getRightFooterField().getType().equals(PDFReportHeaderFooterType.SHEET_NAME.name())) {
                addSheetNameInFoorter(pdfTempOutputFile, reportLayoutSetup.getPdfSetup(), worksheet.getName(), true);
            }
            return Optional.of(pdfTempOutputFile);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, e);
        }
    }

    /**
     * Rewrites the PDF in place with the sheet name stamped at the bottom left or bottom right of
     * each page, using that footer field's font size and the page margins scaled to points. It
     * records which side now carries a sheet name so applyHeaderFooter leaves that side without
     * other footer text. The flag is set before the file is opened, and errors are only logged.
     */
    private void addSheetNameInFoorter(TempFile pdfTempOutputFile, ContentSheetReportPDFSetup reportPDFSetup, String worksheetName, boolean isRightFooterField) {
        List<TextStamp> footerStamps = new ArrayList<>();
        Alignment alignment;
        float fontSize;
        float margin;

        if (isRightFooterField) {
            alignment =  Alignment.RIGHT;
            fontSize = reportPDFSetup.getPdfFooterSetup().getRightFooterField().getFontSize();
            // 28.346 converts the configured centimetre margin to PDF points (72 points per inch
            // divided by 2.54 cm per inch); for example, a margin of 2.0 becomes about 56.7
            // points.
            margin = reportPDFSetup.getPageSetup().getMargin().getRight() * 28.346f;
            rightFooterSheetNameAdded = true;
        } else {
            alignment =  Alignment.LEFT;
            fontSize = reportPDFSetup.getPdfFooterSetup().getLeftFooterField().getFontSize();
            margin = reportPDFSetup.getPageSetup().getMargin().getLeft() * 28.346f;
            leftFooterSheetNameAdded = true;
        }

        try (InputStream inputStream = pdfTempOutputFile.openInputStream()) {
            try (Document pdfDocument = new Document(inputStream)) {
                for (Page page : pdfDocument.getPages()) {
                    // The stamp list is rebuilt for each page from the same inputs, so every page
                    // receives its own stamp objects.
                    footerStamps = createTextStamp( worksheetName, fontSize, alignment, Alignment.BOTTOM, reportPDFSetup.getPageSetup().getMargin().getBottom() * 28.346f, margin);

                    for (TextStamp footerStamp : footerStamps) {
                        if (footerStamp != null) {
                            page.addStamp(footerStamp);
                        }
                    }
                }

                // Saves over the same temporary file that the document was opened from.
                try (OutputStream outputStream = pdfTempOutputFile.openOutputStream()) {
                    pdfDocument.save(outputStream);
                }
            }
            inputStream.close();
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Error while adding Sheet name in footer", e);
        }

    }

    /**
     * Copies the sheet setup's orientation, paper size and rescale mode onto the worksheet's page
     * setup, then sets the margins from the PDF setup. Orientation becomes landscape only for a
     * case-insensitive "landscape"; any other non-null value gives portrait, and null leaves the
     * orientation unchanged.
     */
    private void applyPageStyles(ExcelReportSheetSetup pdfPageSetup, Worksheet worksheet, ContentSheetReportLayoutSetup excelReportSetup) {
        String pageSize = pdfPageSetup.getPageSize();
        String pageOrientation = pdfPageSetup.getPageOrientation();

        PageSetup pageSetup = worksheet.getPageSetup();
        if (pageOrientation != null) {
            pageSetup.setOrientation("landscape".equalsIgnoreCase(pageOrientation) ? PageOrientationType.LANDSCAPE : PageOrientationType.PORTRAIT);
        }

        // Sizes other than A2 to A6 leave the worksheet's current paper size in place.
        switch (pageSize) {
            case "A2":
                pageSetup.setPaperSize(PaperSizeType.PAPER_A_2);
                break;
            case "A4":
                pageSetup.setPaperSize(PaperSizeType.PAPER_A_4);
                break;
            case "A3":
                pageSetup.setPaperSize(PaperSizeType.PAPER_A_3);
                break;
            case "A5":
                pageSetup.setPaperSize(PaperSizeType.PAPER_A_5);
                break;
            case "A6":
                pageSetup.setPaperSize(PaperSizeType.PAPER_A_6);
                break;
            default:
                break;
        }
        // A fit count of zero leaves that direction unconstrained, so FIT_ROWS_TO_PAGE limits only
        // the page count tall and FIT_COLUMNS_TO_PAGE only the page count wide.
        if (RescaleMode.FIT_ROWS_TO_PAGE.toString().equals(pdfPageSetup.getRescaleMode())) {
            pageSetup.setFitToPagesWide(0);
        }else if (RescaleMode.FIT_COLUMNS_TO_PAGE.toString().equals(pdfPageSetup.getRescaleMode())) {
            pageSetup.setFitToPagesTall(0);
        }

        // Header and footer heights are added to the top and bottom margins so the sheet body
        // leaves room for the stamps applied later; for example, a top margin of 1.5 plus a header
        // height of 2 gives a top margin of 3.5. These values go to the sheet unscaled, while the
        // stamping code scales the same numbers by 28.346.
        ContentSheetReportPDFSetup.PageSetup.Margin margin = excelReportSetup.getPdfSetup().getPageSetup().getMargin();
        float marginTop = margin.getTop() + excelReportSetup.getPdfSetup().getPdfHeaderSetup().getHeight();
        float marginBottom = margin.getBottom() + excelReportSetup.getPdfSetup().getPdfFooterSetup().getHeight();
        float marginRight = margin.getRight();
        float marginLeft = margin.getLeft();

        pageSetup.setTopMargin(marginTop);
        pageSetup.setBottomMargin(marginBottom);
        pageSetup.setRightMargin(marginRight);
        pageSetup.setLeftMargin(marginLeft);
    }

    /**
     * Produces the table preview PDF for a referenced document version, used in place of a
     * worksheet page. Returns empty when the version's type ID is not the fixed one checked below,
     * when its content is not TableContent, when the preview call reports an error, or when a
     * WebCenterRemoteException occurs and is logged. Otherwise it takes the first preview file and
     * stamps the table label as the footer sheet name.
     */
    private Optional<TempFile> generateNFTPreviewPdf(
            String userId,
            String inputDocVersionId,
            ContentSheetReportLayoutSetup reportLayoutSetup
    ) {
        TempFile generatedReport = null;

        try {
            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(inputDocVersionId);

            if (!docVersion.getDocTypeID().equals("00001_0000000019")) {
                return Optional.empty();
            }
            ContentRequest contentRequest = new ContentRequest(inputDocVersionId);
            Content content = contentMgrTMBean.getContentLocal(userId, contentRequest);
            if (!(content instanceof TableContent)) {
                return Optional.empty();
            }
            String reportName = "_report";
            Pair<List<TempFile>, String> reports = contentMgrTMBean.downloadTablePreviewLocal(inputDocVersionId, null, null, null,reportName,false, reportLayoutSetup);
            // A non-null right side of the pair carries an error, so no preview is used.
            if (reports.getRight() != null) {
                return Optional.empty();
            }
            // Only the first returned preview file is used; any further files are ignored.
            generatedReport = reports.getLeft().get(0);
            if ( reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getLeftFooterField() != null && reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getLeftFooterField().getType().equals(PDFReportHeaderFooterType.SHEET_NAME.name())) {
                addSheetNameInFoorter(generatedReport, reportLayoutSetup.getPdfSetup(), table, false);
            }
            if (reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getRightFooterField() != null && reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getRightFooterField().getType().equals(PDFReportHeaderFooterType.SHEET_NAME.name())) {
                addSheetNameInFoorter(generatedReport, reportLayoutSetup.getPdfSetup(), table, true);
            }
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        return Optional.ofNullable(generatedReport);
    }


    /**
     * Collects the worksheets whose names contain sheetName, ignoring case, in workbook order; for
     * example, "Table" matches both "TABLE 1" and "My table".
     */
    private static List<Worksheet> getWorksheets(Workbook workbook, String sheetName) {
        List<Worksheet> worksheetList = new ArrayList<>();
        for (int i = 0; i < workbook.getWorksheets().getCount(); i++) {
            Worksheet worksheet = workbook.getWorksheets().get(i);
            if (worksheet.getName().toUpperCase().contains(sheetName.toUpperCase())) {
                worksheetList.add(worksheet);
            }
        }
        return worksheetList;
    }

    /**
     * Opens every page PDF, concatenates them in list order into CombinedPDF.pdf, and returns the
     * stamped copy made by applyHeaderFooter. Input streams are closed in the finally block
     * whether or not concatenation succeeds; errors are logged and give an empty result.
     */
    private Optional<TempFile> combinePdfDocuments(List<TempFile> pdfTempFiles, TempFile excelFile, ContentSheetReportLayoutSetup excelReportSetup) {
        TempFile combinedPdf = excelFile.createTempFile("CombinedPDF.pdf");
        try (OutputStream outputStream = combinedPdf.openOutputStream()) {
            PdfFileEditor pdfFileEditor = new PdfFileEditor();
            List<InputStream> inputStreams = new ArrayList<>();
            try {
                for (TempFile pdfTempFile : pdfTempFiles) {
                    inputStreams.add(pdfTempFile.openInputStream());
                }

                InputStream[] inputStreamArray = inputStreams.toArray(new InputStream[0]);

                pdfFileEditor.concatenate(inputStreamArray, outputStream);

                combinedPdf = applyHeaderFooter(combinedPdf, excelReportSetup);
                return Optional.of(combinedPdf);
            } catch (Exception e) {
                _logger.log(Level.SEVERE, "Error in combining the pdf", e);
            } finally {
                for (InputStream inputStream : inputStreams) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            _logger.log(Level.SEVERE, "Error closing InputStream", e);
                        }
                    }
                }
            }
            return Optional.empty();
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Error opening OutputStream", e);
        }
        return Optional.empty();
    }

    /**
     * Reads the combined PDF and resolves the header title, subtitle, three right-hand header
     * fields and two footer fields to text. Each text becomes wrapped text stamps, which are added
     * with the logo and the separator lines to every page, and the result is saved to a new
     * PdfWithHeaderAndFooter.pdf. Returns null after logging if any step throws.
     */
    private TempFile applyHeaderFooter(TempFile temp, ContentSheetReportLayoutSetup reportLayoutSetup) {
        TempFile pdfTempFile = null;
        try (InputStream inputStream = temp.openInputStream()) {
            try (Document pdfDocument = new Document(inputStream)) {

                ContentSheetReportPDFSetup.PageSetup.Margin margin = reportLayoutSetup.getPdfSetup().getPageSetup().getMargin();
                String base64FooterImage= reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getLogo();

                String title = reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getTitle().getText();
                int titleFontSize = reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getTitle().getFontSize();
                String subTitleType = reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getSubtitle().getType();
                String subTitle = "";
                int subtitleFontSize = reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getSubtitle().getFontSize();

                // Absent fields keep empty text and a font size of zero.
                String field1= "";
                int field1FontSize = 0;
                if(reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getField1() != null){
                    field1 = getHeaderFooterText(reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getField1());
                    field1FontSize = reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getField1().getFontSize();
                }

                String field2= "";
                int field2FontSize = 0;
                if(reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getField2() != null){
                    field2 = getHeaderFooterText(reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getField2());
                    field2FontSize = reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getField2().getFontSize();

                }

                String field3= "";
                int field3FontSize = 0;
                if(reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getField3() != null){
                    field3 = getHeaderFooterText(reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getField3());
                    field3FontSize = reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getField3().getFontSize();
                }

                String leftFooterField= "";
                int leftFooterFieldFontSize = 0;
                if(reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getLeftFooterField() != null) {
                    leftFooterField = getHeaderFooterText(reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getLeftFooterField());
                    leftFooterFieldFontSize = reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getLeftFooterField().getFontSize();

                }
                String rightFooterField= "";
                int rightFooterFieldFontSize = 0;
                if(reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getRightFooterField() != null) {
                    rightFooterField = getHeaderFooterText(reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getRightFooterField());
                    rightFooterFieldFontSize = reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getRightFooterField().getFontSize();
                }

                // valueOf throws for a type string that names no constant; the catch below logs
                // it, and the method then returns null.
                switch (PDFReportSubtitleType.valueOf(subTitleType)) {
                    case PROJECT_NAME:
                        subTitle = project.getName();
                        break;
                    case PROJECT_DESCRIPTION:
                        subTitle = project.getDescription();
                        break;
                    case DOCUMENT_NAME:
                        subTitle = docVersionView.getDoc().getName();
                        break;
                    case DOCUMENT_DESCRIPTION:
                        subTitle = docVersionView.getDoc().getDescription();
                        break;
                    default:
                        subTitle = "";
                        break;
                }

                // Margins are scaled to points here for stamp placement.
                float marginTop = margin.getTop() * 28.346f;
                float marginBottom = margin.getBottom() * 28.346f;
                float marginRight = margin.getRight() * 28.346f;
                float marginLeft = margin.getLeft() *28.346f;

                List<TextStamp> titleStamps = new ArrayList<>();
                List<TextStamp> subtitleStamps = new ArrayList<>();

                List<TextStamp> field1Stamps = new ArrayList<>();
                List<TextStamp> field2Stamps = new ArrayList<>();
                List<TextStamp> field3Stamps = new ArrayList<>();

                List<TextStamp> leftFooterStamps = new ArrayList<>();
                List<TextStamp> rightFooterStamps = new ArrayList<>();

                // Title and subtitle sit at the top left, 50 points in from the left margin,
                // beside the 40-point logo that starts at the margin itself. The subtitle moves
                // down 15 points for each title line, so a two-line title puts it at marginTop +
                // 37.
                if (StringUtils.checkForValue(title)) {
                    titleStamps = createTextStamp(title, titleFontSize, Alignment.LEFT, Alignment.TOP, marginTop + 7, marginLeft + 50);
                }

                if (StringUtils.checkForValue(subTitle)) {
                    subtitleStamps = createTextStamp( subTitle, subtitleFontSize, Alignment.LEFT, Alignment.TOP, marginTop + 7 + titleStamps.size() * 15, marginLeft + 50);
                }

                // Header fields stack on the right, each shifted down 13 points per line of the
                // fields above it; a one-line field1 and a two-line field2 place field3 at
                // marginTop + 7 + 39.
                if (StringUtils.checkForValue(field1)) {
                    field1Stamps = createTextStamp(field1, field1FontSize, Alignment.RIGHT, Alignment.TOP, marginTop + 7, marginRight);
                }

                if (StringUtils.checkForValue(field2)) {
                    field2Stamps = createTextStamp( field2, field2FontSize, Alignment.RIGHT, Alignment.TOP, marginTop + 7 + field1Stamps.size() * 13, marginRight);
                }

                if (StringUtils.checkForValue(field3)) {
                    field3Stamps = createTextStamp(field3, field3FontSize, Alignment.RIGHT, Alignment.TOP, marginTop + 7 + (field1Stamps.size() + field2Stamps.size()) * 13, marginRight);
                }

                // getHeaderFooterText returns empty text for PAGE_NUMBER and SHEET_NAME, so those
                // fields get no stamp here; page numbers are built inside the page loop.
                if (StringUtils.checkForValue(rightFooterField)) {
                    rightFooterStamps = createTextStamp( rightFooterField, rightFooterFieldFontSize, Alignment.RIGHT, Alignment.BOTTOM, marginBottom, marginRight);
                }

                if (StringUtils.checkForValue(leftFooterField)) {
                    leftFooterStamps = createTextStamp( leftFooterField, leftFooterFieldFontSize, Alignment.LEFT, Alignment.BOTTOM, marginBottom, marginLeft);
                }

                // Null when the logo is absent or is not decodable base64 image data, in which
                // case no logo is stamped.
                ImageStamp imageStamp = createImageStamp(base64FooterImage, marginTop, marginLeft);

                // Supplies each page's actual width and height to applyHeaderFooterLine.
                PdfFileInfo info = new PdfFileInfo(pdfDocument);

                // Separator lines are drawn first, then the header stamps, the logo and the footer
                // stamps.
                for (Page page : pdfDocument.getPages()) {
                    applyHeaderFooterLine(page, reportLayoutSetup, info);

                    for (TextStamp titleStamp : titleStamps) {
                        page.addStamp(titleStamp);
                    }

                    for (TextStamp subtitleStamp : subtitleStamps) {
                        page.addStamp(subtitleStamp);
                    }

                    for (TextStamp field1Stamp : field1Stamps) {
                        page.addStamp(field1Stamp);
                    }

                    for (TextStamp field2Stamp : field2Stamps) {
                        page.addStamp(field2Stamp);
                    }

                    for (TextStamp field3Stamp : field3Stamps) {
                        page.addStamp(field3Stamp);
                    }
                    if (imageStamp != null) {
                        page.addStamp(imageStamp);
                    }

                    // A PAGE_NUMBER footer replaces the stamp list on every page with a new one
                    // built from that page's number, such as "Page 4".
                    if (reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getLeftFooterField() != null &&reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getLeftFooterField().getType().equals(PDFReportHeaderFooterType.PAGE_NUMBER.name()) ) {
                        leftFooterStamps = createTextStamp(pageString + page.getNumber(), leftFooterFieldFontSize, Alignment.LEFT, Alignment.BOTTOM, marginBottom, marginLeft);
                    }
                    if (reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getRightFooterField() != null && reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getRightFooterField().getType().equals(PDFReportHeaderFooterType.PAGE_NUMBER.name())) {
                        rightFooterStamps = createTextStamp(pageString + page.getNumber(), rightFooterFieldFontSize, Alignment.RIGHT, Alignment.BOTTOM, marginBottom, marginRight);
                    }
                    // A side that already carries a per-sheet name stamp gets no other footer
                    // text, so the two don't overlap.
                    if(!leftFooterSheetNameAdded) {
                        for (TextStamp leftFooterStamp : leftFooterStamps) {
                            page.addStamp(leftFooterStamp);
                        }
                    }

                    if(!rightFooterSheetNameAdded) {
                        for (TextStamp rightFooterStamp : rightFooterStamps) {
                            page.addStamp(rightFooterStamp);
                        }
                    }


                }


                // Saved to a new temporary file; the combined input file is not rewritten.
                pdfTempFile = temp.createTempFile("PdfWithHeaderAndFooter.pdf");

                try (OutputStream outputStream = pdfTempFile.openOutputStream()) {
                    pdfDocument.save(outputStream);
                }
            }
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Error while adding Header and footer", e);
        }
        return pdfTempFile;
    }


    /**
     * Splits text into lines of at most 40 characters, breaking at the last space at or before
     * index 40, or exactly at 40 when there is none, and makes one stamp per line offset by
     * fontSize + 2 points from the one before. For example, a 50-character text with a space at
     * index 30 gives lines of 30 and 19 characters, and at font size 10 the second line sits 12
     * points further from the page edge. Each line gets its font from its script, with Arial as
     * the fallback when the lookup throws.
     */
    private List<TextStamp> createTextStamp(String text, float fontSize, Alignment hAlign, Alignment vAlign, float topBottomMargin, float leftRightMargin) {
        List<TextStamp> textStamps = new ArrayList<>();
        int maxCharacterLength = 40;
        List<String> lines = new ArrayList<>();

        while (text.length() > maxCharacterLength) {
            int spaceIndex = text.lastIndexOf(' ', maxCharacterLength);
            if (spaceIndex == -1) {
                spaceIndex = maxCharacterLength;
            }
            lines.add(text.substring(0, spaceIndex));
            text = text.substring(spaceIndex).trim();
        }
        lines.add(text);

        float lineSpacing = fontSize + 2;

        for (int i = 0; i < lines.size(); i++) {
            TextStamp textStamp = new TextStamp(lines.get(i));

            String fontStyle;
            Font font;

            try {
                fontStyle = applyFontBasedOnLanguage(lines.get(i));
                font = FontRepository.findFont(fontStyle);
            } catch (Exception e) {
                fontStyle = FONT_ARIAL;
                font = FontRepository.findFont(fontStyle);
            }

            textStamp.getTextState().setFont(font);
            textStamp.getTextState().setFontSize(fontSize);

            // Word wrap is left off only for Helvetica-Bold, the font chosen for CJK text.
            if(!FONT_HELVETICA.equals(fontStyle)) {
                textStamp.setWordWrap(true);
            }

            // The margin is applied from the side the stamp is aligned to.
            if (Alignment.LEFT.equals(hAlign)) {
                textStamp.setHorizontalAlignment(HorizontalAlignment.Left);
                textStamp.setLeftMargin(leftRightMargin);
            } else {
                textStamp.setHorizontalAlignment(HorizontalAlignment.Right);
                textStamp.setRightMargin(leftRightMargin);
            }

            // For top alignment later lines move further down; for bottom alignment the first line
            // is lowest and later lines stack above it.
            if (Alignment.TOP.equals(vAlign)) {
                textStamp.setVerticalAlignment(VerticalAlignment.Top);
                textStamp.setTopMargin(topBottomMargin + (i * lineSpacing));
            } else {
                textStamp.setVerticalAlignment(VerticalAlignment.Bottom);
                textStamp.setBottomMargin(topBottomMargin + (i * lineSpacing));
            }

            textStamps.add(textStamp);
        }

        return textStamps;
    }

    /**
     * Classifies each non-whitespace character by Unicode block and picks a font. Any CJK
     * ideograph gives Helvetica-Bold; Hebrew or Arabic mixed with any other class gives Arial;
     * text that is only Hebrew or only Arabic gets the matching Noto Sans variant; everything
     * else, including a line of only spaces, gets NotoSans-Regular. For example, Hebrew plus
     * digits counts as mixed and gets Arial.
     */
    private String applyFontBasedOnLanguage(String line) {
        Set<LanguageType> charLangSet = new HashSet<>();
        for (char currentChar : line.toCharArray()) {
            if (!Character.isWhitespace(currentChar)) {
                final Character.UnicodeBlock currentBlock = Character.UnicodeBlock.of(currentChar);
                if (currentBlock == Character.UnicodeBlock.HEBREW) {
                    charLangSet.add(LanguageType.HEBREW);
                } else if (currentBlock == Character.UnicodeBlock.ARABIC) {
                    charLangSet.add(LanguageType.ARABIC);
                } else if (currentBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                    charLangSet.add(LanguageType.CHINESE);
                } else {
                    charLangSet.add(LanguageType.OTHER_LANGUAGE);
                }
            }
        }
        if (charLangSet.contains(LanguageType.CHINESE)) {
            return FONT_HELVETICA;
        } else if (charLangSet.size() > 1 && ( charLangSet.contains(LanguageType.HEBREW) || charLangSet.contains(LanguageType.ARABIC)) ) {
            return FONT_ARIAL;
        } else if (charLangSet.contains(LanguageType.HEBREW)) {
            return FONT_NOTOSANS_HEBREW;
        } else if (charLangSet.contains(LanguageType.ARABIC)) {
            return FONT_NOTOSANS_ARABIC;
        } else  {
            return FONT_NOTOSANS;
        }


    }

    /**
     * Decodes the base64 logo into a 40 by 40 point image anchored at the top-left margins, which
     * callers pass in points; it returns null and logs when decoding or image creation fails.
     */
    private ImageStamp createImageStamp(String base64Image, float marginTop, float marginLeft) {
        try {
            byte[] imageBytes = Base64.getDecoder().decode(base64Image);
            ImageStamp imageStamp = new ImageStamp(new ByteArrayInputStream(imageBytes));

            imageStamp.setTopMargin(marginTop);
            imageStamp.setLeftMargin(marginLeft);
            imageStamp.setVerticalAlignment(VerticalAlignment.Top);
            imageStamp.setHorizontalAlignment(HorizontalAlignment.Left);

            imageStamp.setHeight(40);
            imageStamp.setWidth(40);

            return imageStamp;
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Invalid Image base64", e);
        }
        return null;
    }


    /**
     * Draws one horizontal rule above the body and one below it, each 10 points outside the margin
     * plus header or footer height and extending 10 points past the left and right margins. Page
     * margins are set to zero, and the coordinates are computed from the page edges. headerY is
     * measured up from the bottom of the default page height, and footerY adds the difference
     * between the default and actual heights. For example, a height of 842 with top margin 1 and
     * header height 2 gives marginTop ≈ 85.0 and headerY ≈ 767.0.
     */
    private void applyHeaderFooterLine(Page page, ContentSheetReportLayoutSetup reportLayoutSetup, PdfFileInfo info) {

        Graph graph = new Graph((float) page.getPageInfo().getWidth(), (float) page.getPageInfo().getHeight());
        page.getParagraphs().add(graph);

        ContentSheetReportPDFSetup.PageSetup.Margin margin = reportLayoutSetup.getPdfSetup().getPageSetup().getMargin();

        float marginTop = (margin.getTop() * 28.346f) + ( reportLayoutSetup.getPdfSetup().getPdfHeaderSetup().getHeight() * 28.346f);
        float marginBottom = (margin.getBottom() * 28.346f) + ( reportLayoutSetup.getPdfSetup().getPdfFooterSetup().getHeight()* 28.346f);
        float marginRight = margin.getRight() * 28.346f;
        float marginLeft = margin.getLeft() * 28.346f;

        page.getPageInfo().setMargin(new MarginInfo(0, 0, 0, 0));
        float defaultHeight = (float) page.getPageInfo().getHeight();
        float actualHeight = info.getPageHeight(page.getNumber());

        float headerY = defaultHeight - marginTop + 10;
        float footerY = (defaultHeight - actualHeight) + marginBottom - 10;

        float leftX = marginLeft - 10;
        float rightX = info.getPageWidth(page.getNumber()) - marginRight + 10;

        Line headerLine = new Line(new float[] {leftX, headerY, rightX, headerY});
        Line footerLine = new Line(new float[] {leftX, footerY, rightX, footerY});

        graph.getShapes().add(headerLine);
        graph.getShapes().add(footerLine);
        graph.setZIndex(0);
    }

    /**
     * Resolves a field's type to its text: the project or document name or description; the value
     * of the first attribute whose name equals the field's attribute name, or empty if none
     * matches; the field's own text for STATIC; or today's date as two-digit day, two-digit month
     * and four-digit year joined by dashes. PAGE_NUMBER and SHEET_NAME give empty text because
     * they are stamped per page elsewhere, and a type that names no constant makes valueOf throw.
     */
    private String getHeaderFooterText(ContentSheetReportPDFSetup.Field field) {
        switch (PDFReportHeaderFooterType.valueOf(field.getType())) {
            case PROJECT_NAME:
                return project.getName();
            case PROJECT_DESCRIPTION:
                return project.getDescription();
            case PROJECT_ATTRIBUTE:
                for (ProjectAttribute attributeValue : project.getAttributeList()) {
                    if (attributeValue.getAttribute().getName().equals(field.getAttributeName())) {
                        return attributeValue.getValueAsString();
                    }
                }
                return "";
            case DOCUMENT_NAME:
                return docVersionView.getDoc().getName();
            case DOCUMENT_DESCRIPTION:
                return docVersionView.getDoc().getDescription();
            case DOCUMENT_ATTRIBUTE:
                for (DocVerAttrValue attributeValue : docVersionView.getDocVersion().getAttributeList()) {
                    if(attributeValue.getAttribute().getName().equals(field.getAttributeName())) {
                        return attributeValue.getValueAsString();
                    }
                }
                return "";
            case STATIC:
                return field.getText();
            case DATE:
                LocalDate currentDate = LocalDate.now();
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                String formattedDate = currentDate.format(formatter);
                return formattedDate;
            default:
                return "";
        }
    }

}
