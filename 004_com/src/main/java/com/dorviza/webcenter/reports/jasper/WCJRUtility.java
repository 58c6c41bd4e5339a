/*
 * Static helpers that load, compile and query JasperReports designs and export filled reports to
 * files. Compiling starts at compileReport(File), which rewrites a .jasper only when it is missing
 * or older than its .jrxml. It then walks every band of the design for subreport elements and
 * recurses into each subreport design found under a subreports folder beside the main report.
 * Parameter discovery loads a design from a stream and turns each prompted, non-system parameter,
 * plus two named ones, into a ReportParameter. Export takes filled JasperPrint objects and a
 * ReportBean and writes one temp file per requested format. It also attaches PDF previews of the
 * bean's table content documents, either merged into the PDF itself or written to a separate PDF
 * that is added to the result map.
 */
package com.dorviza.webcenter.reports.jasper;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.exceptions.WCReportErrorTag;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.reports.ReportBean;
import com.dorviza.webcenter.reports.ReportParameter;
import com.dorviza.webcenter.reports.ReportUtil.FileFormat;
import com.dorviza.webcenter.reports.jasperjbeans.JasperDataSourceProvider;
import com.dorviza.webcenter.search.jasper.JRSearchDataBeanProvider;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import groovy.lang.GroovyShell;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignSubreport;
import net.sf.jasperreports.engine.design.JRValidationFault;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.FileHtmlResourceHandler;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.export.ExporterOutput;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleHtmlReportConfiguration;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleReportExportConfiguration;
import net.sf.jasperreports.export.SimpleTextReportConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.export.SimpleXlsReportConfiguration;
import net.sf.jasperreports.export.SimpleXlsxReportConfiguration;
import net.sf.jasperreports.export.SimpleXmlExporterOutput;

import org.apache.pdfbox.multipdf.PDFMergerUtility;

/**
 * The Class WCJRUtility.
 * 
 */
public class WCJRUtility
{
    /**
     * Shared logger; the compile helpers write their trace at FINER, so it shows only when that
     * level is enabled for this class.
     */
    static Logger log = LogMgr.getLogger(WCJRUtility.class);

    /**
     * Builds the exception's stack trace as a string by printing it through a PrintWriter over an
     * in-memory StringWriter; the text is captured before the writers are closed.
     */
    public static String getStackTrace(final Exception ex)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String stackTrace = sw.toString();

        // StringWriter.close is declared to throw IOException, so closing is wrapped; the trace
        // was already taken and is returned either way.
        try
        {
            pw.close();
            sw.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return stackTrace;
    }

    /**
     * Recursively compiles any sub reports.
     *
     * @param jasperDesign the jasper design
     * @param reportRootDir the report root dir
     * @throws JRException the jR exception
     */
    public static void compileSubReports(JasperDesign jasperDesign, File reportRootDir)
            throws JRException
    {
        log.log(Level.FINER, "Compile Sub Reports");
        // getAllBands gathers the bands of every section of the design, so subreports placed in
        // any section are found.
        JRBand[] allBands = jasperDesign.getAllBands();

        if (allBands != null)
        {
            for (int i = 0; i < allBands.length; i++)
            {
                // Each band is scanned by the overload below, which skips null bands.
                compileSubReports(allBands[i], reportRootDir);
            }
        }
    }

    /**
     * Compile sub reports.
     *
     * @param jrBand the jr band
     * @param reportRootDir the report root dir
     * @throws JRException the jR exception
     */
    public static void compileSubReports(JRBand jrBand, File reportRootDir) throws JRException
    {
        log.log(Level.FINER, "Compile Sub Reports");

        if (jrBand != null)
        {
            // The cast expects design-time bands, as produced by loading a .jrxml; a band of
            // another implementation would raise ClassCastException here.
            JRDesignBand jrDesignBand = (JRDesignBand) jrBand;
            JRElement[] jrElements = jrDesignBand.getElements();

            for (JRElement jrElement : jrElements)
            {
                if (jrElement instanceof JRDesignSubreport)
                {
                    JRDesignSubreport subReportDesign = (JRDesignSubreport) jrElement;
                    JRExpression jrExpression = subReportDesign.getExpression();
                    // The file name is taken from the expression's second chunk with plus signs
                    // and quotes stripped. For an expression $P{SUBREPORT_DIR} + "sales.jasper",
                    // chunk 1 is + "sales.jasper", which becomes sales.jasper. The expression must
                    // have at least two chunks.
                    String jasperFileName = jrExpression.getChunks()[1].getText()
                            .replace("+", "").replaceAll("\"", "").trim();
                    // Subreport sources are looked up in a subreports directory directly under the
                    // report root, and the 7-character .jasper suffix is swapped for .jrxml, so
                    // sales.jasper maps to subreports/sales.jrxml.
                    File subReportPath = new File(reportRootDir, "subreports");
                    //use the jrxml instead of the .jasper name
                    File file = new File(subReportPath, jasperFileName.substring(0,
                            jasperFileName.length() - 7) + ".jrxml");
                    log.log(Level.FINER, "Compiling sub report file: " + file);

                    // Only subreports that are stale or were never compiled are written to
                    // .jasper, so repeated runs skip unchanged files.
                    if (needsCompilation(file))
                    {
                        JasperCompileManager.compileReportToFile(file.getAbsolutePath());
                    }

                    // Recurses into the subreport's own design with the same root, so nested
                    // subreports at any depth are compiled. The .jrxml must exist, or loading
                    // throws JRException.
                    compileSubReports(getJasperDesign(file), reportRootDir);
                }
            }
        }
    }

    /**
     * Decides whether a .jrxml must be recompiled by comparing it with the .jasper of the same
     * base name in the same directory.
     */
    private static boolean needsCompilation(File jrxmlFile)
    {
        String fileName = jrxmlFile.getName();
        // Drops the 6-character .jrxml suffix, so sales.jrxml becomes sales.jasper; the name is
        // expected to end in that suffix.
        String compiledFilename = fileName.substring(0, fileName.length() - 6) + ".jasper";
        File compiledFile = new File(jrxmlFile.getParent(), compiledFilename);

        // A missing compiled file always forces compilation.
        if (!compiledFile.exists())
        {
            return true;
        }

        // Recompiles only when the source was modified after the compiled file; equal timestamps
        // count as up to date.
        if (jrxmlFile.lastModified() > compiledFile.lastModified())
        {
            return true;
        }

        return false;
    }

    /**
     * Return compiled report if there are no compile errors.
     *
     * @param jrxmlFile the jrxml file
     * @return the jasper report
     * @throws ReportException the report exception
     */
    public static JasperReport compileReport(File jrxmlFile) throws ReportException
    {
        log.log(Level.FINER, "Compile Report");

        try
        {
            log.log(Level.FINER, "Compiling report file: " + jrxmlFile);

            // Writes the .jasper beside the source only when it is stale; the JasperReport
            // returned below is compiled again in memory either way.
            if (needsCompilation(jrxmlFile))
            {
                JasperCompileManager.compileReportToFile(jrxmlFile.getAbsolutePath());
            }

            // This loaded design feeds the in-memory compile and the verification. Subreports are
            // resolved against the directory holding the main .jrxml, that is, its subreports
            // folder.
            JasperDesign jasperDesign = getJasperDesign(jrxmlFile);
            // Compile any sub reports
            compileSubReports(getJasperDesign(jrxmlFile), jrxmlFile.getParentFile());

            JasperReport report = JasperCompileManager.compileReport(jasperDesign);
            // Design faults come back as a collection; any fault becomes a ReportException whose
            // message has one fault per line, so faults A and B give "A\nB\n".
            Collection<JRValidationFault> problems = JasperCompileManager.verifyDesign(jasperDesign);

            if (problems != null && !problems.isEmpty())
            {
                String errorDisplay = "";

                for (JRValidationFault res : problems)
                {
                    errorDisplay = errorDisplay + res.getMessage() + "\n";
                }

                throw new ReportException(errorDisplay);
            }

            return report;
        }
        catch (JRException jrEx)
        {
            // JasperReports failures from loading, compiling or verifying are wrapped in
            // ReportException, so callers handle one exception type.
            throw new ReportException(jrEx);
        }
    }

    /**
     * Joins the strings with no separator, so [a, b] gives "ab"; null or empty input yields an
     * empty string.
     */
    public static String getCollectionAsString(final Collection<String> colObj)
    {
        StringBuilder sBuf = new StringBuilder();

        if ((colObj != null) && (colObj.size() > 0))
        {
            for (String str : colObj)
            {
                sBuf.append(str);
            }
        }

        return sBuf.toString();
    }

    /**
     * Gets the report list.
     * 
     * Returns only the file names without the file extension.
     *
     * @param path the path
     * @return the report list
     */
    public static List<String> getReportList(String path)
    {
        File file = new File(path);
        // Lists only the directory entries accepted by JasperFileFilter.
        String[] fileArray = file.list(new JasperFileFilter());
        List<String> retList = new ArrayList<>();

        // Keeps the text before the last dot, so report.v2.jrxml becomes report.v2.
        for (String fileName : fileArray)
        {
            // get rid of file extension
            retList.add(fileName.substring(0, fileName.lastIndexOf(".")));
        }

        return retList;
    }

    /**
     * Jasper report export method.
     */
    public static void doExport(JRAbstractExporter<SimpleReportExportConfiguration, ?,
            SimpleWriterExporterOutput, ?> exporter, List<JasperPrint> jasperPrintList)
            throws JRException
    {
        // All prints go in as one input, so the exporter writes them one after another into the
        // single output it was given.
        exporter.setExporterInput(SimpleExporterInput.getInstance(jasperPrintList));
        exporter.exportReport();
    }

    /**
     * Jasper export method.
     * 
     * @param jasperPrintList
     *            The jasper print objects.
     * @param rptBean
     *            ReportBean
     */
    public static Map<String, TempFile> doExport(List<JasperPrint> jasperPrintList,
            final ReportBean rptBean)
            throws WebCenterRemoteException, JRException, IOException, FileDoesNotExistException
    {
        // Maps each format's name to its written temp file. A separate PDF of previews may also be
        // stored under the PDF format's name.
        Map<String, TempFile> fileMap = new HashMap<>();
        JRAbstractExporter exporter = null;
        // Export properties come from the first print only, so the list must not be empty; they
        // feed the XLS defaults below.
        JRPropertiesMap propertiesMap = jasperPrintList.get(0).getPropertiesMap();

        for (FileFormat format : rptBean.getFormats())
        {
            // Each requested format gets its own temp file, named from the bean's base name plus
            // the format's extension.
            TempFile outFile = rptBean.getAppcontext().fileAPI().createTempDocVersionFile(
                    FileUtils.safeExtensionConCat(rptBean.getOutputBaseFileName(), format.getExtension()));

            // The stream is closed when the format is done. On any exception the temp file is
            // deleted and the exception is rethrown, so a failed export leaves no output file
            // behind.
            try (OutputStream output = outFile.openOutputStream())
            {

                ExporterOutput exporterOutput = null;

                // Picks an exporter and a matching output wrapper: PDF, XLS(X) and DOCX write to
                // the raw stream, while CSV, text and RTF go through a writer over it.
                if (FileFormat.PDF == format)
                {
                    exporter = new JRPdfExporter();
                    exporterOutput = new SimpleOutputStreamExporterOutput(output);
                }
                else if (FileFormat.CSV == format)
                {
                    exporterOutput = new SimpleWriterExporterOutput(output);
                    exporter = new JRCsvExporter();
                }
                else if (FileFormat.HTML == format || FileFormat.XHTML == format)
                {
                    exporter = new HtmlExporter();
                    SimpleHtmlReportConfiguration htmlReportConfiguration = new SimpleHtmlReportConfiguration();
                    exporter.setConfiguration(htmlReportConfiguration);
                    SimpleHtmlExporterOutput htmlExporter = new SimpleHtmlExporterOutput(output);
                    // HTML images are written into the temp file's directory and linked through
                    // the image streamer URL. The exporter fills {0} with each image's name, and
                    // the dir argument is that directory's name.
                    String imageURL = rptBean.getContextPath()
                            + "/TempImageStreamer.wcr?dir=" + outFile.getTempDir().getName()
                            + "&image={0}";
                    htmlExporter.setImageHandler(
                            new FileHtmlResourceHandler(outFile.getTempDir(), imageURL));
                    // Other HTML resources go into a resources subfolder and are linked relative
                    // to the page.
                    htmlExporter.setResourceHandler(new FileHtmlResourceHandler(
                            new File(outFile.getTempDir(), "resources"), "resources/{0}"));
                    exporterOutput = htmlExporter;
                }
                else if (FileFormat.TEXT == format)
                {
                    exporter = new JRTextExporter();

                    // The text grid is sized from the first print's page height and width; both
                    // character cell dimensions are set to 11.
                    Integer pageHeight = new Integer(jasperPrintList.get(0).getPageHeight());
                    Integer pageWidth = new Integer(jasperPrintList.get(0).getPageWidth());
                    SimpleTextReportConfiguration textReportConfig = new SimpleTextReportConfiguration();
                    textReportConfig.setCharHeight(new Float(11));
                    textReportConfig.setCharWidth(new Float(11));
                    textReportConfig.setPageWidthInChars(pageWidth);
                    textReportConfig.setPageHeightInChars(pageHeight);
                    exporter.setConfiguration(textReportConfig);
                    exporterOutput = new SimpleWriterExporterOutput(output);
                }
                else if (FileFormat.XML == format)
                {
                    exporter = new JRXmlExporter();
                    exporterOutput = new SimpleXmlExporterOutput(output);
                }
                else if (FileFormat.RTF == format)
                {
                    exporter = new JRRtfExporter();
                    exporterOutput = new SimpleWriterExporterOutput(output);
                }
                else if (FileFormat.XLSX == format || FileFormat.XLS == format)
                {
                    // XLS and XLSX both produce an XLSX workbook. Defaults from
                    // setXlsReportProperties apply only where the report does not set the property
                    // itself.
                    exporter = new JRXlsxExporter();
                    SimpleXlsxReportConfiguration xlsxReportConfig = new SimpleXlsxReportConfiguration();
                    exporter.setConfiguration(setXlsReportProperties(xlsxReportConfig, propertiesMap));
                    exporterOutput = new SimpleOutputStreamExporterOutput(output);
                }
                else if (FileFormat.DOCX == format)
                {
                    exporter = new JRDocxExporter();
                    exporterOutput = new SimpleOutputStreamExporterOutput(output);
                }

                // Exporting, attaching previews and recording the file in the map happen only once
                // an exporter is set.
                if (exporter != null)
                {
                    exporter.setExporterOutput(exporterOutput);

                    doExport(exporter, jasperPrintList);
                    
                    Integer pageHeight = null;
                    Integer pageWidth = null;
                    // Previews are sized to the report page only for PDF; other formats pass null
                    // width and height.
                    if (FileFormat.PDF == format)
                    {

                        //To convert the report page size from Pts to pixels
                        pageHeight = (new Integer(jasperPrintList.get(0).getPageHeight()) * 96) /72;
                        // Worked example: an A4 page of 842 by 595 points gives 842*96/72 = 1122
                        // and 595*96/72 = 793 in integer arithmetic.
                        pageWidth = (new Integer(jasperPrintList.get(0).getPageWidth()) * 96) /72;
                    }
                    // Previews are generated again on each pass of the format loop, and each set
                    // is deleted once it has been used.
                    List<TempFile> tableContentPreviewFiles = generateTableContentPreviewReports(
                            rptBean.getTableContentDocIds(), pageWidth, pageHeight);

                    if (tableContentPreviewFiles.size() > 0)
                    {
                        try
                        {
                            if (FileFormat.PDF == format)
                            {
                                // Flushes buffered PDF bytes to disk before reading the file back,
                                // because the stream is still open.
                                output.flush();
                                // The report is read into memory first because the merge writes
                                // its result over the same path. The report goes in as the first
                                // source, followed by each preview in list order.
                                byte[] reportPdf = Files.readAllBytes(outFile.getFile().toPath());
                                PDFMergerUtility PDFmerger = new PDFMergerUtility();
                                PDFmerger.setDestinationFileName(outFile.getAbsolutePath());
                                PDFmerger.addSource(new ByteArrayInputStream(reportPdf));
                                for (TempFile tableContentPreviewFile : tableContentPreviewFiles)
                                {
                                    PDFmerger.addSource(tableContentPreviewFile.getFile());
                                }
                                // A null memory setting leaves PDFBox to use its default handling
                                // while merging.
                                PDFmerger.mergeDocuments(null);
                            }
                            else
                            {
                                // For non-PDF formats, the previews are merged into a separate PDF
                                // created beside the output and stored under the PDF format's
                                // name; that file is deleted if the merge fails.
                                TempFile pdfOutputFile = outFile.createTempFile(
                                        FileUtils.safeExtensionConCat(rptBean.getOutputBaseFileName(),
                                                FileFormat.PDF.getExtension()));
                                try
                                {
                                    mergePDFs(tableContentPreviewFiles, pdfOutputFile);
                                    fileMap.put(FileFormat.PDF.getName(), pdfOutputFile);
                                }
                                catch (Exception ex)
                                {
                                    pdfOutputFile.delete();
                                    throw ex;
                                }
                            }
                        }
                        finally
                        {
                            // Preview temp files are removed whether the merge succeeded or
                            // failed.
                            for (TempFile temp : tableContentPreviewFiles)
                            {
                                temp.delete();
                            }
                        }
                    }

                    // The main output is recorded under its own format name, after any preview
                    // PDF.
                    fileMap.put(format.getName(), outFile);
                }

            }
            catch (Exception ex)
            {
                outFile.delete();
                throw ex;
            }
        }

        return fileMap;
    }

    /**
     * Generate PDF previews for the table content documents
     */
    public static List<TempFile> generateTableContentPreviewReports(List<String> tableContentDocs, Integer pageWidth, Integer pageHeight)
            throws WebCenterRemoteException
    {

        // Collects the preview files for each document version id, in list order.
        List<TempFile> tableContentPreviewFileStrings = new ArrayList<TempFile>();
        ContentMgrTMBean contentMgrTMBean = LocalBeanFinder.find(ContentMgrTMBean.class);

        // Throwing from this lambda compiles because WebCenterRemoteException is unchecked; a
        // throw stops the loop and the exception propagates to the caller.
        tableContentDocs.forEach(docVerId -> {

            Pair<List<TempFile>, String> outputFileList = contentMgrTMBean
                    .downloadTablePreviewLocal(docVerId, null, pageWidth, pageHeight , null, false, null);

            // A non-null error string means the document produced no files. A missing preview
            // template or missing master language skips that document silently; any other error
            // aborts the whole generation.
            if (outputFileList.getRight() != null)
            {
                String errorMsg = outputFileList.getRight();
                if (!errorMsg.equals(ContentErrorTags.PREVIEW_TEMPLATE_NOT_FOUND.getDefaultMessage())
                        && !errorMsg.equals(ContentErrorTags.MASTER_LANGUAGE_NOT_FOUND.getDefaultMessage()))
                {
                    throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_TAG, errorMsg);
                }
            }
            else
            {
                for (TempFile output : outputFileList.getLeft())
                {
                    tableContentPreviewFileStrings.add(output);
                }
            }
        });

        return tableContentPreviewFileStrings;
    }

    /**
     * Merge multiple PDFs
     */
    public static void mergePDFs(List<TempFile> tableContentPreviewFileNames, TempFile mergedFile)
            throws IOException, FileDoesNotExistException
    {
        // Merges the previews in list order into mergedFile; the destination file is written by
        // mergeDocuments.
        PDFMergerUtility PDFmerger = new PDFMergerUtility();
        PDFmerger.setDestinationFileName(mergedFile.getAbsolutePath());

        for (TempFile tableContentPreviewFileName : tableContentPreviewFileNames)
        {
            PDFmerger.addSource(tableContentPreviewFileName.getFile());
        }

        PDFmerger.mergeDocuments(null);
    }

    /**
     * Setting defaults for xls exporter report properties
     */
    private static SimpleXlsReportConfiguration setXlsReportProperties(
            SimpleXlsReportConfiguration xlsReportConfig, JRPropertiesMap propertiesMap)
    {
        // Each default is applied only when the first print's properties don't already name the
        // setting, so a report's own property takes precedence.
        if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.one.page.per.sheet"))
        {
            xlsReportConfig.setOnePagePerSheet(Boolean.FALSE);
        }

        if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.collapse.row.span"))
        {
            xlsReportConfig.setCollapseRowSpan(Boolean.TRUE);
        }

        if (!propertiesMap
                .containsProperty("net.sf.jasperreports.export.xls.white.page.background"))
        {
            xlsReportConfig.setWhitePageBackground(Boolean.FALSE);
        }

        if (!propertiesMap
                .containsProperty("net.sf.jasperreports.export.xls.ignore.cell.background"))
        {
            xlsReportConfig.setIgnoreCellBackground(Boolean.FALSE);
        }

        if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.ignore.cell.border"))
        {
            xlsReportConfig.setIgnoreCellBorder(Boolean.FALSE);
        }

        if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.detect.cell.type"))
        {
            xlsReportConfig.setDetectCellType(Boolean.FALSE);
        }

        if (!propertiesMap
                .containsProperty("net.sf.jasperreports.export.xls.remove.empty.space.between.rows"))
        {
            xlsReportConfig.setRemoveEmptySpaceBetweenRows(Boolean.TRUE);
        }

        if (!propertiesMap.containsProperty(
                "net.sf.jasperreports.export.xls.remove.empty.space.between.columns"))
        {
            xlsReportConfig.setRemoveEmptySpaceBetweenColumns(Boolean.TRUE);
        }

        if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.shrink.to.fit"))
        {
            xlsReportConfig.setShrinkToFit(Boolean.TRUE);
        }

        // Unlike the others, this default is written into the print's own properties map rather
        // than the exporter configuration. The JasperPrint itself changes and keeps the value for
        // later exports.
        if (!propertiesMap.containsProperty("net.sf.jasperreports.print.keep.full.text"))
        {
            propertiesMap.setProperty("net.sf.jasperreports.print.keep.full.text", "true");
        }

        return xlsReportConfig;
    }

    /**
     * Return report design from file.
     *
     * @param jrxmlFile
     *            the file containing the report design
     * @return the report design
     * @throws JRException
     *             if the design is invalid
     */
    public static JasperDesign getJasperDesign(File jrxmlFile) throws JRException
    {
        return JRXmlLoader.load(jrxmlFile);
    }

    /**
     * Return the resource bundle specified in the report design.
     *
     * @param jrxmlFile
     *            the file containing the report design
     * @return the resource bundle name
     * @throws ReportException
     *             if the design cannot be read
     */
    public static String getResourceBundle(WCRFile jrxmlFile) throws ReportException
    {
        // Any failure, including I/O and parse errors, becomes a ReportException; the stream is
        // closed either way.
        try (final InputStream input = jrxmlFile.openInputStream())
        {
            // Use the JasperDesign object
            JasperDesign jasperDesign = JRXmlLoader.load(input);
            return jasperDesign.getResourceBundle();
        }
        catch (Exception ex)
        {
            throw new ReportException(ex);
        }
    }

    public static List<ReportParameter> getReportParameters(WCRFile jrxmlFile)
            throws ReportException
    {
        // Delegates to the stream overload; a ReportException from it is wrapped again, because
        // the catch takes every exception.
        try (InputStream inputStream = jrxmlFile.openInputStream())
        {
            return getReportParameters(inputStream);
        }
        catch (Exception e)
        {
            throw new ReportException(e);
        }
    }

    /**
     * Copies a JasperReports parameter into a ReportParameter. The default value comes from
     * evaluating the expression text, and the UI hints come from the parameter's properties.
     */
    private static ReportParameter getReportParameter(JRParameter jrParam)
    {
        ReportParameter rptParam = new ReportParameter();
        rptParam.setName(jrParam.getName());

        String type = jrParam.getValueClassName();
        rptParam.setType(type);

        String nestedType = jrParam.getNestedTypeName();
        rptParam.setNestedTypeName(nestedType);

        String description = jrParam.getDescription();

        // Double quotes are stripped, so "Start date" in quotes becomes Start date.
        if (description != null && description.length() > 0)
        {
            description = description.replace("\"", "");
        }

        rptParam.setDescription(description);

        if (jrParam.getDefaultValueExpression() != null)
        {
            String expression = jrParam.getDefaultValueExpression().getText();
            Object defaultValue = null;

            try
            {
                // The default expression text is run as a Groovy script, so the text 5 yields
                // Integer 5. An expression Groovy cannot evaluate, such as one referring to report
                // parameters, leaves the default null.
                defaultValue = new GroovyShell().evaluate(expression);
            }
            catch (Exception e)
            {
                // Ignore.
            }

            rptParam.setDefaultValue(defaultValue);
        }

        JRPropertiesMap propMap = jrParam.getPropertiesMap();

        // Boolean.parseBoolean is lenient: only "true", in any case, gives true, and any other
        // value gives false. When the property is absent, the ReportParameter keeps its own
        // default.
        if (propMap.containsProperty("isRequired"))
        {
            String value = propMap.getProperty("isRequired");
            rptParam.setRequired(Boolean.parseBoolean(value));
        }

        if (propMap.containsProperty("uiTypeID"))
        {
            String uiTypeId = propMap.getProperty("uiTypeID");

            // Blank uiTypeID values are ignored, so whitespace never replaces the default.
            if (uiTypeId != null && uiTypeId.trim().length() > 0)
            {
                rptParam.setUiTypeId(uiTypeId);
            }
        }

        if (propMap.containsProperty("uiTypeAttrName"))
        {
            String value = propMap.getProperty("uiTypeAttrName");
            rptParam.setUiTypeAttrName(value);
        }

        if (propMap.containsProperty("uiTypeAttrID"))
        {
            String value = propMap.getProperty("uiTypeAttrID");
            rptParam.setUiTypeAttrId(value);
        }

        return rptParam;
    }

    /**
     * Compile the report and return true if there are no compile errors.
     *
     * @param rptStream the rpt stream
     * @return true, if successful
     * @throws ReportException the report exception
     */
    public static boolean compileReport(InputStream rptStream) throws ReportException
    {
        // Checks a design from a stream without keeping the compiled result; it returns true or
        // throws, never false.
        log.log(Level.FINER, "Compile Report");

        try
        {
            JasperDesign jasperDesign = JRXmlLoader.load(rptStream);
            // Compiling first raises expression errors as JRException; only a design that compiles
            // reaches the fault check.
            JasperCompileManager.compileReport(jasperDesign);
            Collection<JRValidationFault> problems = JasperCompileManager.verifyDesign(jasperDesign);

            if (problems != null && !problems.isEmpty())
            {
                String errorDisplay = "";

                for (JRValidationFault res : problems)
                {
                    errorDisplay = errorDisplay + res.getMessage() + "\n";
                }

                throw new ReportException(errorDisplay);
            }

            return true;
        }
        catch (JRException jrEx)
        {
            throw new ReportException(jrEx);
        }
    }

    /**
     * Return report parameters interrogated from jasper report stream.
     *
     * @param rptStream the rpt stream
     * @return the report parameters
     * @throws ReportException the report exception
     */
    public static List<ReportParameter> getReportParameters(InputStream rptStream)
            throws ReportException
    {
        List<ReportParameter> rptParameters = new ArrayList<>();
        JasperDesign jasperDesign = null;

        try
        {
            jasperDesign = JRXmlLoader.load(rptStream);
        }
        catch (JRException e)
        {
            throw new ReportException(e);
        }

        List<JRParameter> jrParameters = jasperDesign.getParametersList();

        for (JRParameter jrParam : jrParameters)
        {
            // Keeps parameters the user is prompted for, plus two names kept even when not
            // prompted: JR_BEAN_CLASS, which getJRDataSourceData looks for, and the
            // display-columns parameter.
            if ((!jrParam.isSystemDefined() && jrParam.isForPrompting())
                    || jrParam.getName().equals("JR_BEAN_CLASS")
                    || jrParam.getName().equals(WCJRConstant.PARAM_DISPLAY_COLUMNS))
            {
                ReportParameter rptParam = getReportParameter(jrParam);
                rptParameters.add(rptParam);
            }
        }

        return rptParameters;
    }

    /**
     * When the parameters include JR_BEAN_CLASS, fetches search data through
     * JRSearchDataBeanProvider and appends it as a DATABEAN map parameter along with the report
     * name; otherwise the list is left unchanged.
     */
    public static void getJRDataSourceData(String userIdentity, ReportBean rptBean)
            throws ClassNotFoundException, NoSuchMethodException, SecurityException,
            InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException
    {
        List<ReportParameter> reportParameters = rptBean.getParameters();
        boolean foundJRDataSourceClass = false;

        ListIterator<ReportParameter> it = reportParameters.listIterator();

        while (it.hasNext())
        {
            ReportParameter reportParam = it.next();

            // Stops at the first match, so a duplicate JR_BEAN_CLASS entry still triggers only one
            // fetch.
            if (reportParam.getName().equals("JR_BEAN_CLASS"))
            {
                foundJRDataSourceClass = true;
                break;
            }
        }

        if (foundJRDataSourceClass)
        {
            JasperDataSourceProvider jrBeanProvider;
            jrBeanProvider = new JRSearchDataBeanProvider(userIdentity, rptBean);

            Map<String, List<Map<String, Object>>> dataBeanMap = jrBeanProvider.getData();

            ReportParameter reportParamDataBean = new ReportParameter("DATABEAN",
                    "java.util.Map", null, dataBeanMap);
            // Appends to the list returned by rptBean.getParameters; calling this twice adds
            // DATABEAN and reportName twice.
            reportParameters.add(reportParamDataBean);
            ReportParameter param = new ReportParameter("reportName",
                    "java.lang.String", null, rptBean.getReportName());
            reportParameters.add(param);
        }
    }
}
