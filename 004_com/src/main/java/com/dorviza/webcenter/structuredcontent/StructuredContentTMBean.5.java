package com.dorviza.webcenter.structuredcontent;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.external.VM;
import com.dorviza.webcenter.external.process.ProcessExecutionResult;
import com.dorviza.webcenter.external.process.StableProcessWrapper;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.viewer.ViewServerTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Joiner;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipOutputStream;
import org.apache.commons.lang.math.NumberUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stateless bean that turns a ditamap and the structured content it references into an output file
 * through the DITA-OT command line, or packs the files into a zip for download. It manages its own
 * transactions.
 */
@Stateless(name = "StructuredContentTM")
@TransactionManagement(TransactionManagementType.BEAN)
@LocalBean
@Remote(StructuredContentTM.class)
public class StructuredContentTMBean implements StructuredContentTM {

    private static final Logger log = LogMgr.getLogger(StructuredContentTMBean.class);

    @EJB
    ViewServerTMBean viewServerTMBean;

    /**
     * Collects the map and its references into a fresh folder under java.io.tmpdir, then runs the
     * plugin named by pluginFolderName. The input folder is removed only when the run returns
     * status 0. Image failures are merged in whatever the status.
     */
    @Override
	public DitaPluginExecutionResult generateStructuredContentOutput(AppContext ctx, DocVersion docVersion, String pluginFolderName)
        throws Exception {
        SCPackageParams scpParams = new SCPackageParams();
        log.log(Level.INFO, "Started generating the structured content output");
        // The check is case-sensitive and tests only the suffix, so "map.DITAMAP" is rejected.
        if (!docVersion.getOrigFileName().endsWith("ditamap"))
            throw new WebCenterRemoteException(StructuredContentErrorTags.SC_ERROR_INVALID_DOCUMENT_TYPE);

        final String pluginFolderPath = ctx.getStructuredContentPluginDir();
        if (!StringUtils.checkForValue(pluginFolderPath))
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION,
                "Structured Content Plugin directory is not defined in the configuration");

        Properties properties = readConfigFiles(pluginFolderName, pluginFolderPath);

        // optional pre-processing of xref links
        if (StringUtils.checkForValue(properties.getProperty("preProcessXrefLinks"))
            && properties.getProperty("preProcessXrefLinks").equals("true")) {
            scpParams.setXREFProcessingRequired(true);
        }

        String outputType = properties.getProperty("output_type");
        if (!StringUtils.checkForValue(outputType))
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                "output type is not specified in the config.properties file");

        String templatePath = null;
        if (outputType.equals("docx")) {
            templatePath = properties.getProperty("custom_style_template");
            if (!StringUtils.checkForValue(templatePath)) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Style template is not specified in config.properties file for docx output" + templatePath);
            } else if (!Files.exists(Paths.get(templatePath))) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Template file is not present in the specified location: " + templatePath);
            }
        }
        // The command line is given this name inside folderPath, so the collected map file must
        // end up under it.
        String safeDocVersionId = IdGenerator.safeObjectId(docVersion);
        String inputName = safeDocVersionId + ".ditamap";

        // Temporary input folder in java.io.tmpdir
        Path pluginPath = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile().toPath();
        log.info(() -> "Plugin path: " + pluginPath.toString());
        // Each call gets its own folder (prefix "<id>_" plus a random part), so parallel runs for
        // one version do not collide.
        Path folderPath = Files.createTempDirectory(pluginPath, safeDocVersionId + "_");
        File inputFile = FileUtils.safeConcat(folderPath.toFile(), inputName);
        TempFile resultFile = null;
        // html5 and xhtml both give a ".html" file; any other type becomes the extension, e.g.
        // "pdf" gives "<id>.pdf".
        if (outputType.equals("html5") || outputType.equals("xhtml")) {
            resultFile = ctx.fileAPI().createTempDocVersionFile(safeDocVersionId + ".html");
        } else {
            resultFile = ctx.fileAPI().createTempDocVersionFile(safeDocVersionId + "." + outputType);
        }

        // processing of images
        String imageResizeProperty = properties.getProperty("image_resize_longest_edge_pixels");
        // 0 means no resizing; an absent property or "0" leaves the resizer empty.
        int imageResizeLongestEdgePixels = 0;
        if (StringUtils.checkForValue(imageResizeProperty)) {
            // isDigits rejects signs, decimals and spaces, so "-5" or "800px" fail here.
            if (!NumberUtils.isDigits(imageResizeProperty))
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Longest Edge should be a proper number.");
            imageResizeLongestEdgePixels = Integer.valueOf(imageResizeProperty);
        }
        scpParams.setImageResizer(Optional.ofNullable(imageResizeLongestEdgePixels > 0 ? new ResizeImageProcessor(imageResizeLongestEdgePixels, ctx) : null));
        // Viewable image processing is attached only outside download mode.
        if (!scpParams.isDownload()) {
            scpParams.setViewableProcessor(new ViewableImageProcessor(ctx, viewServerTMBean));
        }

        // Must run before the command is built and started, because it fills folderPath with the
        // input files.
        getSCFilesForTransform(ctx, docVersion, folderPath, scpParams);

        String workDir = properties.getProperty("working_dir");

        File pluginFolderDirectory = new File(new File(pluginFolderPath), pluginFolderName);
        File customProperties = new File(pluginFolderDirectory, "custom.properties");

        //prepare command to pass to bat file
        List<String> commandList = getCommandList(workDir, inputFile, resultFile, outputType, templatePath,
            customProperties.exists() ? customProperties.getAbsolutePath() : null);
        log.log(Level.INFO, "Flattened ditamap is downloaded to local file system");

        // 120000 when the property is absent. A non-numeric value throws NumberFormatException.
        long timeoutValue = properties.getProperty("timeout") != null ? Long.parseLong(properties.getProperty("timeout")) : 120000;
        DitaPluginExecutionResult ditaExecution = executeDitaPlugin(workDir, commandList, inputFile, resultFile, timeoutValue);
        // On a nonzero status the input folder stays on disk.
        if (0 == ditaExecution.statusCode) {
            // Delete the temporary input folder with its subfolders and files.
            FileUtils.deleteDirectory(folderPath.toFile());
        }
        scpParams.getImageResizer().ifPresent(ir -> {
            ditaExecution.mergeFailedImageMap(ir.getFailedImageMap());
        });
        scpParams.getViewableProcessor().ifPresent(vp -> {
            ditaExecution.mergeFailedImageMap(vp.getFailedImageMap());
        });

        return ditaExecution;
    }

    public void deleteTempFiles(DitaPluginExecutionResult ditaExecution) {
        // Only a successful run holds a result file. Statuses 2 and 3 carry none, so they are
        // skipped.
        if (ditaExecution.statusCode == 0 && ditaExecution.resultFile != null) {
            ditaExecution.resultFile.deleteTempFolderAndFiles();
        }
    }

    /**
     * Run the DITA-OT command line on the input document
     *
     * @param pluginLocation
     *            command line location of dita plugin
     * @param commandList
     *            dita ot parameters
     * @param inputFile
     *            input document
     * @param outputFile
     *            result document
     * @param timeoutValue
     *            maximum wait time for the process
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "The constructed file path cannot be controlled by the user (read from a config file).")
    private DitaPluginExecutionResult executeDitaPlugin(String pluginLocation, List<String> commandList, File inputFile, TempFile outputFile,
        long timeoutValue) {
        // To create a  log file in the same output folder.
        // The output folder is temporary, so its subfolders and files later may be deleted.
        TempFile logFile = outputFile.createTempFile("log.txt");
        // Only WebCenterRemoteException is mapped to a status below. Any other runtime exception
        // propagates.
        try {
            if (!StringUtils.checkForValue(pluginLocation))
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Working directory is not set in config.properties file");
            else {
                // The path uses backslashes, so the check only passes for a Windows-style DITA-OT
                // layout under working_dir.
                File batchFile = new File(pluginLocation + "\\bin\\dita.bat");
                if (!batchFile.exists())
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                        "Working directory selected does not have a valid DITA-OT-plugin");
            }
            File program = new File(pluginLocation).getAbsoluteFile();
            log.log(Level.INFO, () -> "DITA Command Line " + Joiner.on(" ").join(commandList));
            final StableProcessWrapper ditaCMD = new StableProcessWrapper(
                Arrays.asList(VM.X64.argsToCMDArray(commandList.toArray(new String[0]))), timeoutValue,
                (ProcessExecutionResult result) -> {
                    _lambda$executeDitaPlugin$45(logFile, inputFile, outputFile, result);
                }, (ProcessExecutionResult result) -> {
                    _lambda$executeDitaPlugin$46(result);
                });
            try {
                log.log(Level.INFO, "Working Dir path: " + program.getAbsolutePath());
                ditaCMD.setWorkingDirectory(program);
                ditaCMD.start();
            } catch (IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "DITA::start of conversion ", e);
            }
        } catch (WebCenterRemoteException e) {
            // Status codes: 0 success, 2 execution failure (log kept for the caller), 3 timeout
            // (no files). Other tags are rethrown with the same tag.
            if (e.getTag().equals(StructuredContentErrorTags.DITA_PROCESS_EXECUTION_EXCEPTION)) {
                return new DitaPluginExecutionResult(2, null, logFile);
            } else if (e.getTag().equals(StructuredContentErrorTags.DITA_PROCESS_TIMEOUT)) {
                return new DitaPluginExecutionResult(3, null, null);
            } else {
                throw new WebCenterRemoteException(e.getTag(), e);
            }
        }
        // Status 0 is returned whenever no WebCenterRemoteException escaped the start.
        return new DitaPluginExecutionResult(0, outputFile, logFile);
    }

    /**
     * The plugin folder must exist and contain config.properties. A missing file and a read error
     * get different messages but the same tag.
     */
    private Properties readConfigFiles(String pluginFolderName, String pluginFolderPath) throws Exception {
        Properties properties = new Properties();
        String outputFormatDirectory = pluginFolderPath + File.separator + pluginFolderName;
        if (!new File(outputFormatDirectory).exists())
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                "Output format chosen in the workflow node is invalid");
        String propertyDir = outputFormatDirectory + File.separator + "config.properties";
        try (FileInputStream configReader = new FileInputStream(propertyDir)){
            properties.load(configReader);
        } catch (FileNotFoundException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                "Config file is not present in the specified location", ex);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error while reading config file", e);
        }
        return properties;
    }

    /**
     * Builds a download name from the document name and the version id. "Intro.dita" with id 42
     * gives "Intro_42.dita". For names ending in "_keys" (any case), the id is put before a
     * lowercase "_keys" so that suffix stays last.
     */
    private String getFileNameOfDocument(DocVersion docVer, AppContext ctx) {
        try {
            DocumentDB documentDB = new DocumentDB();
            Document doc = new Document();
            documentDB.load(ctx, docVer.getDocumentID(), doc);
            String docNameWithoutEx = FileUtils.getFileShortName(FileUtils.replaceInvalidCharacters(doc.getName()));
            if (docNameWithoutEx.toLowerCase().endsWith("_keys")) {
                docNameWithoutEx = StructuredContentMgr.KEYS_AT_END_PATTERN.matcher(docNameWithoutEx).replaceAll("");
                docNameWithoutEx = docNameWithoutEx + "_" + docVer.getObjectID() + "_keys";
            } else {
                docNameWithoutEx = docNameWithoutEx + "_" + docVer.getObjectID();
            }
            return FileUtils.safeExtensionConCat(docNameWithoutEx, FileUtils.getFileExtension(doc.getName()));
        } catch (SQLException e) {
            log.severe(() -> "The document requested could not be found in the database. Document Version Id - " + docVer.getObjectID());
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        }
    }

    private String getAttributeForDownload(AppContext ctx, DocVersion docVer, String attributeName) {
        try {
            return DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVer, attributeName, false);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
	public void downloadSCPackage(String userIdentity, AppContext ctx, DocVersion docVer, boolean isDownload, ZipOutputStream zipStream,
        EjbSetup setup) throws FileDoesNotExistException, WebCenterRemoteException {

        SCPackageParams scpParams = new SCPackageParams();
        Set<TempFile> tempFileSet = new HashSet<>();
        scpParams.setDownload(isDownload);

        processSCFiles(userIdentity, ctx, docVer, tempFileSet, setup, scpParams);
        // Generate the Dita document
        List<org.w3c.dom.Document> xmlDocList = scpParams.getDitaDocList();
        List<TempFile> currentFileList = scpParams.getAllFileList();
        // ditaDocList and allFileList are read by the same index, so entry i of both must belong
        // to the same file.
        for (int i = 0; i < xmlDocList.size(); i++) {
            org.w3c.dom.Document xmlDocItem = xmlDocList.get(i);
            TempFile currentFile = currentFileList.get(i);
            transformDocToDita(xmlDocItem, currentFile, scpParams.isDownload());
        }
        processZipFile(tempFileSet, zipStream, docVer);
    }

    /**
     * Adds each temp file once per exact name, then deletes it even when adding failed. With a
     * null zipStream nothing is added or deleted.
     */
    private void processZipFile(Set<TempFile> tempFileSet, ZipOutputStream zipStream, DocVersion docVer) {
        Set<String> namesOfFile = new HashSet<>();
        tempFileSet.forEach(tempFile -> {
            if (null != zipStream && !namesOfFile.contains(tempFile.getFileName())) {
                try {
                    addFileToZipfile(zipStream, tempFile.getFileName(), tempFile);
                    namesOfFile.add(tempFile.getFileName());
                } catch (IOException | FileDoesNotExistException e) {
                    throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG,
                        "The document requested could not be found in the database. Document version id - " + docVer.getObjectID(), e);
                } finally {
                    tempFile.delete();
                }
            }
        });
    }

    /**
     * Collects the map and its references, marks paragraphs that xrefs point to, writes the DITA
     * files and moves everything into folderPath.
     */
    private void getSCFilesForTransform(AppContext ctx, DocVersion docVer, Path folderPath, SCPackageParams scpParams)
        throws FileDoesNotExistException, WebCenterRemoteException {
        Set<TempFile> tempFileSet = new HashSet<>();
        processSCFiles(null, ctx, docVer, tempFileSet, null, scpParams);
        // Marking must happen before the transform loop below, so the written files carry the
        // added outputclass.
        if (scpParams.getDitaDocList() != null && scpParams.getXrefParaIDList() != null) {
            for (int i = 0; i < scpParams.getDitaDocList().size(); i++) {
                org.w3c.dom.Document xmlDocItem = scpParams.getDitaDocList().get(i);
                NodeList xrefInfo = xmlDocItem.getElementsByTagName("p");
                for (int j = 0; j < xrefInfo.getLength(); j++) {
                    Element docElement = (Element) xrefInfo.item(j);
                    final String paragraphId = docElement.getAttribute("id");
                    final String existingOutputClass = docElement.getAttribute("outputclass");
                    final boolean isParagraphIdMatched = scpParams.getXrefParaIDList().contains(paragraphId);
                    final boolean hasExistingOutputClass = StringUtils.checkForValue(existingOutputClass);
                    // The token is appended only once. An outputclass that already contains
                    // "referenced_paragraph", even as part of a longer word, is left unchanged.
                    final boolean isReferencedParagraph = existingOutputClass.contains("referenced_paragraph");
                    if (isParagraphIdMatched && hasExistingOutputClass && !isReferencedParagraph) {
                        final String updatedOutputClass = existingOutputClass + " referenced_paragraph";
                        docElement.setAttribute("outputclass", updatedOutputClass);
                    } else if (isParagraphIdMatched && !hasExistingOutputClass) {
                        docElement.setAttribute("outputclass", "referenced_paragraph");
                    }
                }
            }
        }
        for (int i = 0; i < scpParams.getDitaDocList().size(); i++) {
            org.w3c.dom.Document xmlDocItem = scpParams.getDitaDocList().get(i);
            TempFile currentFile = scpParams.getAllFileList().get(i);
            transformDocToDita(xmlDocItem, currentFile, scpParams.isDownload());
        }
        File folderFile = folderPath.toFile();
        // The first file with a given name wins; a later one whose target exists is neither moved
        // nor deleted here. One failed move stops the loop with an exception.
        tempFileSet.forEach(tempFile -> {
            File targetFile = FileUtils.safeConcat(folderFile, tempFile.getFileName());
            try {
                if (!targetFile.exists()) {
                    Files.move(tempFile.getFile().toPath(), targetFile.toPath());
                    tempFile.delete();
                }
            } catch (Exception e) {
                log.severe(() -> "Exception when transforming dita document. Document version id - " + docVer.getObjectID());
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        });
    }

    /**
     * Returns false and keeps the set unchanged when a file with the same name, ignoring case, is
     * already present.
     */
    private boolean addUniqueFilenameToExportPackage(Set<TempFile> tempFileSet, TempFile fileToAdd) {
        String fileToAddName = fileToAdd.getFileName();
        if (isFileAlreadyAddedToExportPackage(tempFileSet, fileToAddName)) {
            log.warning(() -> "File " + fileToAddName + " not added to the export package as a file with the same name is already there!");
            return false;
        }
        tempFileSet.add(fileToAdd);
        return true;
    }

    private boolean isFileAlreadyAddedToExportPackage(Set<TempFile> tempFileSet, String fileToAddName) {
        return tempFileSet.stream().anyMatch(file -> file.getFileName().equalsIgnoreCase(fileToAddName));
    }

    /**
     * Copies one document version to a temp file and, for structured content, parses it and
     * follows href and conref references. Those calls reach this method again through processHref
     * and processConRef, filling tempFileSet and scpParams for the whole tree.
     */
    private void processSCFiles(String userIdentity, AppContext ctx, DocVersion docVer, Set<TempFile> tempFileSet, EjbSetup setup,
        SCPackageParams scpParams) throws FileDoesNotExistException, WebCenterRemoteException {
        TempFile currentFile = null;
        String fileName = null;
        RemoteFile file = ctx.fileAPI().getDocVersionFile(docVer);
        if (scpParams.isDownload()) {
            fileName = getFileNameOfDocument(docVer, ctx);
        } else {
            // Outside download the name is the version id plus the original extension, e.g.
            // "42.dita".
            fileName = FileUtils.safeExtensionConCat(docVer.getObjectID(), FileUtils.getFileExtension(docVer.getOrigFileName()));
        }
        currentFile = file.copyAsTempFile(fileName);
        try {
            StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, currentFile.getFileName());
            // Only DITA and DITAMAP files are listed. Each of them must also add one DOM to
            // ditaDocList, or the index pairing used by the callers shifts.
            if (type == StructuredContentMgr.DocumentTypeEnum.DITA || type == StructuredContentMgr.DocumentTypeEnum.DITAMAP) {
                scpParams.addAllFileList(currentFile);
            }
        } catch (Exception e1) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to read dita and ditamap extensions from the file", e1);
        }
        try (InputStream input = currentFile.openInputStream()){
            // A duplicate name is only logged. The document is still parsed and its references
            // still followed.
            addUniqueFilenameToExportPackage(tempFileSet, currentFile);
            if (docVer.isStructuredContentDocument()) {
                org.w3c.dom.Document xmlDoc = StructureContentFactory.convertToDOMDocument(input);
                // Do the updation to the XML
                final String langAttrOfDoc = getAttributeForDownload(ctx, docVer, "SC_LANGUAGE");
                // The DOM is kept only when the list exists.
                if (scpParams.getDitaDocList() != null) {
                    scpParams.addDitaDocList(xmlDoc);
                }
                // Structure content xrefs Pre-Processing
                if (scpParams.isXREFProcessingRequired() && scpParams.getXrefParaIDList() != null && xmlDoc != null) {
                    List<String> hrefDataList = new ArrayList<>();
                    NodeList xrefInfo = xmlDoc.getElementsByTagName("xref");
                    if (xrefInfo != null) {
                        for (int i = 0; i < xrefInfo.getLength(); i++) {
                            Element xrefElement = (Element) xrefInfo.item(i);
                            String docAttribute = xrefElement.getAttribute("href");
                            hrefDataList.add(docAttribute);
                        }
                    }
                    for (int i = 0; i < hrefDataList.size(); i++) {
                        // Takes the last "/" segment as the paragraph id, e.g. "topic.dita#t1/p7"
                        // gives "p7". An href without "/" is used whole.
                        String[] tempParaID = hrefDataList.get(i).split("/");
                        scpParams.addXrefParaIDList(tempParaID[tempParaID.length - 1]);
                    }
                }
                StructuredContentMgr.updateLanguage(ctx, fileName, langAttrOfDoc, xmlDoc);
                // Both callbacks run for the same element, so an element with both href and conref
                // gets both processed.
                StructuredContentMgr.visitXMLHRefs(xmlDoc, element -> {
                    String href = element.getAttribute("href");
                    if (StringUtils.checkForValue(href) && isSCReferenceId(href)) {
                        processHref(userIdentity, ctx, docVer, tempFileSet, setup, element, scpParams);
                    }
                    String conref = element.getAttribute("conref");
                    // Self references are left for replaceTopicWithSCIDForSelfReferences below
                    // instead of loading another document.
                    if (StringUtils.checkForValue(conref) && isSCReferenceId(conref) && !isSelfReference(conref)) {
                        processConRef(userIdentity, ctx, docVer, tempFileSet, setup, element, scpParams);
                    }
                });
                // Runs after the visit so that referenced documents are already collected.
                replaceTopicWithSCIDForSelfReferences(ctx, docVer, xmlDoc);
                StructuredContentMgr.updateOtherMetaSourceId(ctx, docVer, xmlDoc);
                StructuredContentMgr.updateOtherMetaAndProdInfo(ctx, docVer, xmlDoc);
                if (scpParams.shouldWrapOutputClasses()) {
                    OutputClassMgr.wrapOutputClasses(xmlDoc);
                }
                String ditamapCategoryID = StructuredContentMgr.getCategoryID(ctx, StructuredContentMgr.DocumentTypeEnum.DITAMAP);
                // Only a version whose attribute category equals the DITAMAP category is treated
                // as a map.
                if (StringUtils.checkForValue(ditamapCategoryID) && ditamapCategoryID.equals(docVer.getAttributeCategoryID())) {
                    processDitaMap(ctx, docVer, xmlDoc, tempFileSet, scpParams);
                }
                // resolve and embed text content
                resolveAndEmbedTextContent(ctx, xmlDoc, langAttrOfDoc, docVer);
            }
        } catch (WebCenterRemoteException e) {
            // Rethrown unchanged so nested calls keep their tag. Any other exception becomes
            // UNKNOWN_EXCEPTION.
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}
