/*
 * Imports one or more ZIP packages of structured content into the repository as a workflow task:
 * DITA topics, DITA maps, keymaps, graphics, and the PCM statements and segments embedded in
 * topics. executeAsync checks the parameters, then runs unzipStructuredContent for every input
 * ZIP, which uploads each entry not already in the library projects and records it in one shared
 * SCImportDataStructure. Only after every ZIP is read does resolveDitaStructure resolve the
 * recorded references, because a reference may name a file that appears later in the package. That
 * resolution runs three passes: rewrite hrefs, conrefs and text-content references to
 * document-ID-plus-index form, then rewrite cross references using the reference hierarchy built
 * by the first pass, then attach image documents to keymaps. Finally the structure's maps become
 * the new-files, existing-files, missing-references and error outputs.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.exceptions.StructuredContentException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.ContentLanguagesTM;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionContentHash;
import com.dorviza.webcenter.src.root.DocVersionContentHashDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.structuredcontent.InDITAReference;
import com.dorviza.webcenter.structuredcontent.PCMInDITAReference;
import com.dorviza.webcenter.structuredcontent.SegmentInDITAReference;
import com.dorviza.webcenter.structuredcontent.StructureContentFactory;
import com.dorviza.webcenter.structuredcontent.StructuredContent;
import com.dorviza.webcenter.structuredcontent.StructuredContentKey;
import com.dorviza.webcenter.structuredcontent.StructuredContentKeyMap;
import com.dorviza.webcenter.structuredcontent.StructuredContentMgr;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.SegmentTextContent;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Element;

/**
 * A workflow task that will:
 * <ul>
 *     <li>unzip the input ZIP file.</li>
 *     <li>check whether each unzipped file already exists in the library projects</li>
 *     <li>sort unzipped files in two groups (if files coming from input ZIP file already exist or not)</li>
 *     <li>for all new files
 *     <ul><li>upload and apply the required metadata</li>
 *     <li>add all uploaded files to <i>new files output</i></li></ul></li>
 *     <li>for all existing files
 *     <ul><li>do not upload/replace them in WebCenter</li>
 *     <li>add all existing to <i>existing output</i></li></ul></li>
 *     <li>for documents whose references could not be resolved add them to <i>missing references output</i></li>
 * </ul>
 */
public class WFEngineImportStructuredContent extends WFEngineContentAbstractTask implements IAsyncNodeTrait {

    /**
     * Every parameter key shares this prefix; getParameterKeys lists them in the same order as the
     * defaults in getParameterClasses and the types in getParameterTypes, so the three arrays must
     * be changed together.
     */
    private final static String IMPORT_SC_CONTENT_PREFIX = "importstructuredcontent.";
    private final static String SC_LIBRARY_NAME = IMPORT_SC_CONTENT_PREFIX + "libraryprojects";
    private final static String SC_FOLDER_NAME = IMPORT_SC_CONTENT_PREFIX + "foldername";
    private final static String SC_PCM_FOLDER_NAME = IMPORT_SC_CONTENT_PREFIX + "pcmfoldername";
    private final static String SC_MASTER_LANGUAGE = IMPORT_SC_CONTENT_PREFIX + "masterlanguage";
    private final static String SC_DEFAULT_LANGUAGE = IMPORT_SC_CONTENT_PREFIX + "defaultlanguage";
    /**
     * Error tag used for every failure in importKeymap that aborts the whole task rather than
     * being reported as a non-blocking issue.
     */
    private static final String ERROR_CANNOT_IMPORT_KEYMAP = "wferror.cannotimportkeymap";

    /**
     * Loader helpers kept on the task instance and reused for every load in all methods below.
     */
    private final DocVersionDB docVersionDB = new DocVersionDB();
    private final DocumentDB documentDB = new DocumentDB();

    /**
     * A topic or map that was uploaded during unzipping but still holds references (href, conref
     * or text-content otherprops values, already XML-unescaped) that could not be mapped to
     * documents yet. resolveDitaStructure revisits each one once every ZIP entry is known.
     * filenameFromZIP is the path-stripped, WCRID-free entry name; resolveReferences uses it to
     * recognise references a file makes to itself, and it is also used to detect duplicate
     * keymaps.
     */
    private static class DocumentWithUnresolvedReferences {
        DocVersion docVersion; // which has unprocessed references
        Set<String> xmlRefs; // with references to be processed -> DBID
        String filenameFromZIP; // filename as found in the ZIP

        public DocumentWithUnresolvedReferences(DocVersion docVersion, Set<String> xmlRefs, String filenameFromZIP) {
            this.docVersion = docVersion;
            this.xmlRefs = xmlRefs;
            this.filenameFromZIP = filenameFromZIP;
        }

        public DocVersion getDocVersion() {
            return docVersion;
        }

        public Set<String> getXMLRefs() {
            return xmlRefs;
        }

        public String getFilenameFromZIP() {
            return filenameFromZIP;
        }
    }

    /**
     * Keymap whose image keys wait for the third pass of resolveDitaStructure. It passes null as
     * xmlRefs, so getXMLRefs returns null on this type; these records live only in
     * keymapsWithUnresolvedReferences, never in documentsWithUnresolvedReferences, and are read
     * only through the key-definition accessors.
     */
    private static class KeymapWithUnresolvedReferences extends DocumentWithUnresolvedReferences {
        private List<StructuredContentKey> keyDefs; // with references to be resolved

        public KeymapWithUnresolvedReferences(DocVersion docVersion, List<StructuredContentKey> keyDefs, String filenameFromZIP) {
            super(docVersion, null, filenameFromZIP);
            this.keyDefs = keyDefs;
        }

        /**
         * Returns the value of every key definition, of every key type, in key order.
         */
        public List<String> getXMLRefsList() {
            return keyDefs.stream().map(StructuredContentKey::getValue).collect(Collectors.toList());
        }

        /**
         * Only image keys are resolved later; segment keys were already turned into segment
         * documents by importKeymap.
         */
        public List<StructuredContentKey> getImageKeyDefs() {
            return keyDefs.stream()
                    .filter(item -> item.isTypeEqualTo(StructuredContentKey.KeyType.IMAGE))
                    .collect(Collectors.toList());
        }
    }

    /**
     * A problem that does not stop the import. executeAsync groups records by document name and
     * emits one error token per document; docVersionID is "" for records raised before the
     * document had a version.
     */
    private static class NonBlockingIssueRecord {
        private String documentName;
        private String docVersionID;
        private String errorMsg;

        NonBlockingIssueRecord(String docName, String docVerID, String msg) {
            this.documentName = docName;
            this.docVersionID = docVerID;
            this.errorMsg = msg;
        }

        public String getDocumentName() {
            return documentName;
        }

        public String getDocVersionID() {
            return docVersionID;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }

    /**
     * Shared state for one executeAsync run, filled by unzipping and consumed by resolution and
     * output building. newDocuments, existingDocuments and unmatchedDocuments are keyed by a
     * document name and become the three file outputs. xmlRefTextWithResolvedDocVersions is the
     * lookup that turns what a DITA file writes into a document: keys are ZIP filenames,
     * otherprops values of inline text contents, and segment document names.
     * docVersionViewsOfStructure is keyed by doc version ID and must contain both ends of any
     * reference before addReferenceToHierarchy is called.
     */
    static class SCImportDataStructure {
        Map<String, DocVersion> existingDocuments = new HashMap<>();
        Map<String, DocVersion> newDocuments = new HashMap<>();
        List<DocumentWithUnresolvedReferences> documentsWithUnresolvedReferences = new ArrayList<>();
        Map<String, DocVersion> unmatchedDocuments = new HashMap<>();
        Map<String, DocVersionView> docVersionViewsOfStructure = new HashMap<>();
        Map<String, DocVersion> xmlRefTextWithResolvedDocVersions = new HashMap<>();
        List<KeymapWithUnresolvedReferences> keymapsWithUnresolvedReferences = new ArrayList<>();

        /**
         * Issues per document name; the lists grow in the order the issues are reported.
         */
        Map<String, List<NonBlockingIssueRecord>> nonBlockingImportIssues = new HashMap<>();

        /**
         * Parent/child edges between doc versions, ordered by the concatenation of parent version
         * ID, child version ID and instance. Because it is a set, an edge whose concatenation
         * equals an existing one is not added again: resolving the same parent/child pair twice
         * while instance is still null yields the single key "<parent><child>null".
         */
        TreeSet<ParentChildReference> referenceHierarchy = new TreeSet<>((o1, o2) -> {
            String o1s = o1.getParentDocVersionID() + o1.getChildDocVersionID() + o1.getInstance();
            String o2s = o2.getParentDocVersionID() + o2.getChildDocVersionID() + o2.getInstance();
            return o1s.compareTo(o2s);
        });

        public Map<String, DocVersion> getExistingDocuments() {
            return existingDocuments;
        }

        public Map<String, DocVersion> getNewDocuments() {
            return newDocuments;
        }

        public Map<String, DocVersion> getUnmatchedDocuments() {
            return unmatchedDocuments;
        }

        public Map<String, DocVersionView> getDocVersionViewsOfStructure() {
            return docVersionViewsOfStructure;
        }

        public List<DocumentWithUnresolvedReferences> getDocumentsWithUnresolvedReferences() {
            return documentsWithUnresolvedReferences;
        }

        /**
         * Case-insensitive match on the ZIP filename, used to skip a keymap that is already
         * waiting for resolution.
         */
        public boolean isAmongDocumentsWithUnresolvedReferences(String fileName) {
            return documentsWithUnresolvedReferences.stream().anyMatch(item -> item.filenameFromZIP.equalsIgnoreCase(fileName));
        }

        public Map<String, DocVersion> getXMLRefTextWithResolvedDocVersions() {
            return xmlRefTextWithResolvedDocVersions;
        }

        public List<KeymapWithUnresolvedReferences> getKeymapsWithUnresolvedReferences() {
            return this.keymapsWithUnresolvedReferences;
        }

        /**
         * The list for a document is created on its first issue; later issues for the same name
         * are appended, and executeAsync joins them into one message.
         */
        public void addNonBlockingImportIssue(String docName, String docVerID, String issueMsg) {
            NonBlockingIssueRecord issueRecord = new NonBlockingIssueRecord(docName, docVerID, issueMsg);
            nonBlockingImportIssues.computeIfAbsent(docName, k -> new ArrayList<>());
            nonBlockingImportIssues.get(docName).add(issueRecord);
        }

        public boolean isAnyNonBlockingImportIssuesReported() {
            return !nonBlockingImportIssues.isEmpty();
        }

        public Map<String, List<NonBlockingIssueRecord>> getNonBlockingImportIssues() {
            return nonBlockingImportIssues;
        }

        /**
         * The first view registered for a version ID is kept and later calls with another Document
         * are ignored; updateDocVersionViewsOfStructure is the method that overwrites a view.
         */
        public void addDocVersionView(DocVersion docVersion, Document document) {
            docVersionViewsOfStructure.computeIfAbsent(docVersion.getObjectID(), k -> {
                DocVersionView dvv = new DocVersionView();
                dvv.setDocVersion(docVersion);
                dvv.setDoc(document);
                return dvv;
            });
        }

        /**
         * A library document is recorded in three places: existingDocuments under its library name
         * (so it reaches the existing-files output), the view map, and the reference lookup under
         * the name used in the ZIP, so that other files in the package referencing it resolve to
         * the library version instead of a new upload.
         */
        public void addExistingDocument(StructuredContentMgr.ExistingDocumentInLibrary existingDocumentInLibrary, String filenameFromZIP) {
            final Document document = existingDocumentInLibrary.getExistingDocument();
            final DocVersion docVersion = existingDocumentInLibrary.getExistingDocVersion();

            existingDocuments.put(document.getName(), docVersion);
            addDocVersionView(docVersion, document);
            xmlRefTextWithResolvedDocVersions.put(filenameFromZIP, docVersion);
            sLogger.log(Level.INFO, () -> "Found document " + filenameFromZIP);
        }

        /**
         * Both version IDs must already have views, otherwise get returns null and getDoc throws;
         * resolveReferences therefore registers the view of the referenced version just before
         * calling this. The edge also stores document IDs so that updateReferenceHierarchy and the
         * cross-reference search can match a child by document regardless of its version. The
         * instance stays null until updateContent assigns an index.
         */
        public void addReferenceToHierarchy(String parentDocVersionID, String childDocVersionID) {
            final DocVersionView parentDVV = docVersionViewsOfStructure.get(parentDocVersionID);
            final DocVersionView childDVV = docVersionViewsOfStructure.get(childDocVersionID);
            referenceHierarchy.add(
                    new ParentChildReference(
                            parentDVV.getDoc().getObjectID(),
                            parentDocVersionID,
                            childDVV.getDoc().getObjectID(),
                            childDocVersionID)
            );
        }

        /**
         * Linear scan over all edges; the result follows the set's ordering.
         */
        public List<ParentChildReference> findReferencesByParent(String parentDocVersionID) {
            return referenceHierarchy.stream()
                    .filter(p -> parentDocVersionID.equals(p.getParentDocVersionID()))
                    .collect(Collectors.<ParentChildReference>toList())
            ;
        }

        /**
         * Sets the index on every edge from this parent version to any version of the child
         * document. updateContent calls it when it gives a newly met document its reference index,
         * which is what the cross-reference pass later searches for.
         */
        public void updateReferenceHierarchy(String parentDocVersionID, String childDocID, Integer instance) {
            referenceHierarchy.stream()
                    .filter(p -> parentDocVersionID.equals(p.getParentDocVersionID()) && childDocID.equals(p.getChildDocID()))
                    .forEach(p -> p.setInstance(instance))
            ;
        }

        /**
         * Depth-first search for the index under which some document in the structure references
         * referencedDocID. It first looks at the direct edges of childDocVersionID for that
         * document with an index set, then descends into its children, then climbs to its parents,
         * whose own search also covers siblings. The visited set means each version is examined at
         * most once, so cycles end; -1 means no index was found. Example: map M references topic
         * T1 at index 0 and topic T2 at index 1, and T1 has an xref to T2; starting at T1 finds no
         * own edges and no children, climbs to M, and M's edge to T2 yields 1.
         */
        public int findReferenceIndexFromParents(String childDocVersionID, String referencedDocID, Set<String> visited) {
            if (!visited.contains(childDocVersionID)) {
                visited.add(childDocVersionID);
                // get all parent-child relation matching the given processed document parent ID
                final List<ParentChildReference> references = findReferencesByParent(childDocVersionID);
                ParentChildReference matchingReference = references.stream()
                        .filter(p -> p.getInstance() != null && referencedDocID.equals(p.getChildDocID()))
                        .findAny().orElse(null);

                if (matchingReference != null) {
                    return matchingReference.getInstance();
                }

                for (ParentChildReference reference : references) {
                    int index = findReferenceIndexFromParents(reference.getChildDocVersionID(), referencedDocID, visited);
                    if (index != -1) {
                        return index;
                    }
                }

                // it's not among children, try with parents...
                final List<String> parentDocVersionIDs = referenceHierarchy.stream()
                        .filter(p -> childDocVersionID.equals(p.getChildDocVersionID()))
                        .map(ParentChildReference::getParentDocVersionID)
                        .collect(Collectors.toList());

                for (String parentDocVersionID : parentDocVersionIDs) {
                    int index = findReferenceIndexFromParents(parentDocVersionID, referencedDocID, visited);
                    if (index != -1) {
                        return index;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * One edge of the reference hierarchy. instance is the index the parent's content uses for the
     * child (the number after "_" in "docID_index"); it is null until updateContent sets it and is
     * the only mutable field.
     */
    static class ParentChildReference {
        private final String parentDocID;
        private final String parentDocVersionID;
        private final String childDocID;
        private final String childDocVersionID;
        private Integer instance = null;

        public ParentChildReference(String parentDocID, String parentDocVersionID, String childDocID, String childDocVersionID) {
            this.parentDocID = parentDocID;
            this.parentDocVersionID = parentDocVersionID;
            this.childDocID = childDocID;
            this.childDocVersionID = childDocVersionID;
        }

        public Integer getInstance() {
            return instance;
        }

        public void setInstance(Integer instance) {
            this.instance = instance;
        }

        public String getParentDocID() {
            return parentDocID;
        }

        public String getParentDocVersionID() {
            return parentDocVersionID;
        }

        public String getChildDocID() {
            return childDocID;
        }

        public String getChildDocVersionID() {
            return childDocVersionID;
        }
    }

    /**
     * Synchronous entry point: runs the same logic as the asynchronous path, passing no trigger,
     * and hands the outputs to the task; executeAsync never reads the trigger argument.
     */
    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        WFExecutionOutput executionOutput = executeAsync(task, null);
        addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
    }

    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        // A new structure per run, so nothing found in one execution carries over to the next.
        WFExecutionOutput executionOutput = new WFExecutionOutput();

        SCImportDataStructure scImportDS = new SCImportDataStructure();

        // Fails before any input is read if required assets are missing.
        StructuredContentMgr.checkRequiredAssets(getWebCenterContext());

        // Each entry is the doc version ID of one ZIP package; unzipStructuredContent loads it.
        final List<String> files = iData.getFiles();

        if (files.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }

        // Library projects are the search domain for documents that already exist and for
        // text-content matching; a missing value, an unresolved template name, or names that map
        // to no project ID all stop the task with the same error.
        final String libraryProjects = (String) getParameter(task, SC_LIBRARY_NAME);

        // step 0: check if at least one valid library project is specified
        if (!StringUtils.checkForValue(libraryProjects) || !T_TName.IsFullyResolved(libraryProjects)) {
            throw new WFEngineNodeExecutionException("wferror.novalidlibraryproject");
        }

        // A non-empty result is also what lets matchTextContentWithInDitaRef safely read the first
        // project ID.
        List<String> libraryProjectIDs = getProjectIDsForNames(libraryProjects);
        if (libraryProjectIDs.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.novalidlibraryproject");
        }

        // Both folders are resolved in the current project: topics, maps and graphics are uploaded
        // to folderID, while PCM statements and segments go to pcmFolderID.
        final String folder = (String) getParameter(task, SC_FOLDER_NAME);
        final String folderID = getUploadFolderId(folder, getCurrentProjectID());
        final String pcmFolder = (String) getParameter(task, SC_PCM_FOLDER_NAME);
        final String pcmFolderID = getUploadFolderId(pcmFolder, getCurrentProjectID());

        final String defaultLanguage = (String) getParameter(task, SC_DEFAULT_LANGUAGE);

        // The package language is required; it becomes SC_LANGUAGE of uploaded graphics and the
        // fallback language of text contents.
        if (!StringUtils.checkForValue(defaultLanguage) || !T_TName.IsFullyResolved(defaultLanguage)) {
            throw new WFEngineNodeExecutionException("wferror.novalidpackagelanguage");
        }

        // Unlike the package language, the master language gets no presence check, only the check
        // that it is fully resolved.
        final String masterLanguage = (String) getParameter(task, SC_MASTER_LANGUAGE);
        if (!T_TName.IsFullyResolved(masterLanguage)) {
            throw new WFEngineNodeExecutionException("wferror.novalidmasterlanguage");
        }

        // step 1: unzip structured content from zip file
        for (String file : files) {
            // All ZIPs fill the same structure in input order, so a file from a later ZIP can
            // resolve a reference made in an earlier one; a ZIP without any recognised entry
            // throws and ends the task.
            unzipStructuredContent(file, libraryProjectIDs, folderID, pcmFolderID, defaultLanguage, masterLanguage, scImportDS);
        }

        // step 2: verify integrity of referenced data in ditamap and resolve references in all unresolved content
        resolveDitaStructure(scImportDS);

        // step 3: add new files to executionOutput
        final Map<String, DocVersion> newDocuments = scImportDS.getNewDocuments();
        // Each output is added only when its map is non-empty; the token lists one file per entry,
        // with the doc version ID and the document name as the key.
        if (!newDocuments.isEmpty()) {
            WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
            newDocuments.forEach((docName, docVersion) -> tokenData.addFile(docVersion.getObjectID(), docName));
            executionOutput.addOutputData(WFEngineConstants.sOutputNewFilesCreated, tokenData);
        }

        // step 4: add existing and unmatched files to executionOutput
        if (!scImportDS.getExistingDocuments().isEmpty()) {
            WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
            scImportDS.getExistingDocuments().forEach((docName, docVersion) -> tokenData.addFile(docVersion.getObjectID(), docName));
            executionOutput.addOutputData(WFEngineConstants.sOutputExistingFiles, tokenData);
        }

        if (!scImportDS.getUnmatchedDocuments().isEmpty()) {
            WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
            scImportDS.getUnmatchedDocuments().forEach((docName, docVersion) -> tokenData.addFile(docVersion.getObjectID(), docName));
            executionOutput.addOutputData(WFEngineConstants.sOutputMissingReferences, tokenData);
        }

        if (scImportDS.isAnyNonBlockingImportIssuesReported()) {

            // One error token per document that has issues. Its file ID comes from the first
            // record, which is "" for keymap and text-content issues, and all messages are joined
            // with "; ": issues "A" and "B" give the error text ": A; B" under code 99.
            scImportDS.getNonBlockingImportIssues()
                .forEach((docName, issueRecords) -> {
                    WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
                    tokenData.setTaskID(iData.getTaskID());
                    tokenData.addFile(issueRecords.get(0).getDocVersionID(), docName);
                    tokenData.addError(99, ": " + issueRecords.stream().map(NonBlockingIssueRecord::getErrorMsg).collect(Collectors.joining("; ")));
                    executionOutput.addOutputData(WFEngineConstants.sOutputError, tokenData);
                });
        }

        return executionOutput;
    }

    /**
     * Keeps only the part after the last "/": "topics/en/intro.dita" gives "intro.dita", a name
     * without "/" is returned unchanged, and a name ending in "/" gives "".
     */
    private String getFilename(String entryName) {
        String filename = entryName;
        int index = entryName.lastIndexOf("/");
        if (index > -1) {
            filename = entryName.substring(index + 1);
        }

        return filename;
    }

    /**
     * Loads the version's attributes of its category, overwrites the string values of non-docref
     * attributes whose names match keyValue case-insensitively, fills the docref attributes from
     * the reference set, then saves the version. Names in keyValue with no matching attribute are
     * ignored, and nothing at all happens when the version has no valid category ID.
     * resolveDitaStructure calls it either with only a key/value map (missing hrefs) or with only
     * a reference set; a null argument skips its step.
     */
    private void setAttributes(DocVersion docVersion, Map<String, String> keyValue, SCReferenceSet scReferenceSet, Map<String, DocVersionView> docVersionViewsOfStructure)
            throws SQLException, ExecutionException {
        final Operator operator = new Operator("00001_0000000004");
        final String attrCategoryID = docVersion.getAttributeCategoryID();
        if (IdGenerator.isIDFormat(attrCategoryID)) {
            DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
            List<DocVerAttrValue> attrsInCategory = docVerAttrMgrDB
                    .loadAttributesByCategory(getWebCenterContext(), docVersion.getDocumentID(), docVersion.getObjectID(), attrCategoryID);

            if (keyValue != null) {
                keyValue.forEach((key, val) ->
                        attrsInCategory.stream().filter(a -> a.getAttribute().getName()
                                .equalsIgnoreCase(key) && !a.getAttribute().isDocReferenceType())
                                .findAny()
                                .ifPresent(a -> a.setStringValue(val))
                );
            }

            if (scReferenceSet != null) {
                // One docref attribute per reference kind; a category lacking one of these
                // attributes simply leaves that kind unset.
                setSCReferenceInDocrefAttribute("SC_REFERENCE", scReferenceSet.getReferences(), docVersionViewsOfStructure, attrsInCategory);
                setSCReferenceInDocrefAttribute("SC_REFERENCE_IMAGE", scReferenceSet.getImageReferences(), docVersionViewsOfStructure, attrsInCategory);
                setSCReferenceInDocrefAttribute("SC_KEYMAP", scReferenceSet.getKeymapReferences(), docVersionViewsOfStructure, attrsInCategory);
                setSCReferenceInDocrefAttribute("SC_REFERENCE_SEGMENT", scReferenceSet.getSegmentReferences(), docVersionViewsOfStructure, attrsInCategory);
                setSCReferenceInDocrefAttribute("SC_REFERENCE_STATEMENT", scReferenceSet.getPcmReferences(), docVersionViewsOfStructure, attrsInCategory);
            }

            // The whole loaded-and-modified list replaces the version's attributes before saving.
            docVersion.setAttributeList(attrsInCategory);
            _documentMgrTMBean.saveLocal(getWebCenterContext(), docVersion, false, operator);
        }
    }

    /**
     * Turns references into docref values of one attribute. Document IDs are mapped to versions
     * through the views; when several views belong to one document, which version wins depends on
     * HashMap iteration order. References whose document has no view are skipped. Each value has
     * order index+1 and an SC_REFERENCE_INDEX property holding index as text, so index 0 gives
     * order 1 and property "0". The missing-attribute exception is raised only when scReferences
     * is non-null.
     */
    private void setSCReferenceInDocrefAttribute(String attributeName, List<SCReference> scReferences, Map<String, DocVersionView> docVersionViewsOfStructure, List<DocVerAttrValue> attrsInCategory) {
        if (scReferences != null) {
            Map<String, DocVersion> docIDToDocVersion = new HashMap<>();
            docVersionViewsOfStructure.forEach((a, b) -> docIDToDocVersion.put(b.getDoc().getObjectID(), b.getDocVersion()));

            final Vector<DocumentReferenceAttributeView> docRefs = new Vector<>();
            final Attribute sequenceProperty = AttributeDB.findAttributeByName("SC_REFERENCE_INDEX");
            if (sequenceProperty == null) {
                throw new StructuredContentException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, "SC_REFERENCE_INDEX cannot be found");
            }
            final Optional<DocVerAttrValue> docAttrValueOpt = attrsInCategory.stream().filter(a -> a.getAttribute().getName()
                    .equalsIgnoreCase(attributeName)).findAny();

            if (docAttrValueOpt.isPresent()) {
                final DocVerAttrValue docAttrValue = docAttrValueOpt.get();
                scReferences.forEach(scReference -> {
                    final String docID = scReference.getDocumentID();
                    int index = scReference.getReferenceIndex();
                    if (docIDToDocVersion.containsKey(docID)) {
                        final DocVersion docVersionReferenced = docIDToDocVersion.get(docID);
                        // The referenced document is loaded once per reference to get its name.
                        final Document documentReferenced = _documentMgrTMBean.findByIdLocal(docID);

                        final DocumentReferenceAttributeView docRefValue = new DocumentReferenceAttributeView();

                        docRefValue.setBasicDocProperties(documentReferenced.getName(), docID, docVersionReferenced.getRevision(), docVersionReferenced.getDocTypeID());
                        docRefValue.setDocVersionID(docVersionReferenced.getObjectID());
                        docRefValue.setOrder(index+1);

                        final Vector<DocumentRefAttrProperty> docRefProperties = new Vector<>();
                        final DocumentRefAttrProperty docRefProp = new DocumentRefAttrProperty();
                        docRefProp.setAttributeID(sequenceProperty.getObjectID());
                        docRefProp.setStringValue(""+index);
                        docRefProperties.add(docRefProp);

                        docRefValue.setDocRefProperties(docRefProperties);

                        docRefs.add(docRefValue);
                    }
                });
                // Replaces any docrefs the attribute had, even with an empty vector when no
                // reference had a view.
                docAttrValue.setDocReferences(docRefs);
            }
        }
    }

    /**
     * Reloads the Document and overwrites the view for this version, so a view refreshed after a
     * content rewrite replaces the one registered at upload time.
     */
    private Pair<DocVersion, Document> updateDocVersionViewsOfStructure(DocVersion docVersion, Map<String, DocVersionView> docVersionViewsOfStructure) throws SQLException {
        final Document document = new Document();
        documentDB.load(getWebCenterContext(), docVersion.getDocumentID(), document);

        final DocVersionView uploadedDocVersionView = new DocVersionView();
        uploadedDocVersionView.setDocVersion(docVersion);
        uploadedDocVersionView.setDoc(document);

        docVersionViewsOfStructure.put(docVersion.getObjectID(), uploadedDocVersionView);
        return new Pair<>(docVersion, document);
    }

    /**
     * Builds the upload attributes: the category is derived from the upload name, the structured
     * content's key/value pairs are copied for attributes that exist and are not docrefs (unknown
     * names are dropped), and when the content carries a valid master ID the master version and
     * document are loaded to fill the SC_MASTER_ID docref.
     */
    private AttrValuesContainer getAttrValuesContainer(String uploadName, StructuredContent structuredContent) throws Exception {
        final AttrValuesContainer attrValuesContainer = new AttrValuesContainer();
        final String attrCategoryID = StructuredContentMgr.getCategoryID(getWebCenterContext(), uploadName);

        attrValuesContainer.putProperty("categoryId", attrCategoryID);
        attrValuesContainer.putProperty("upload_doc_type", "doc_source_new");

        final Map<String, String> keyValue = structuredContent.getValues();

        keyValue.forEach((a, b) -> {
            final Attribute attribute = AttributeDB.findAttributeByName(a);
            if (attribute != null && !attribute.isDocReferenceType()) {
                final BaseAttrValue baseAttrValue = new BaseAttrValue();
                baseAttrValue.setStringValue(b);
                baseAttrValue.setAttribute(attribute);

                attrValuesContainer.setAttrValue(attribute.getObjectID(), baseAttrValue);
            }
        });

        final String masterID = structuredContent.getMasterID();
        if (IdGenerator.isIDFormat(masterID)) {
            final DocVersion masterVersion = new DocVersion();
            final Document masterdocument = new Document();
            docVersionDB.load(getWebCenterContext(), masterID, masterVersion);
            documentDB.load(getWebCenterContext(), masterVersion.getDocumentID(), masterdocument);

            StructuredContentMgr.setDocrefByAttributeName(attrValuesContainer, "SC_MASTER_ID", masterVersion, masterdocument);
        }

        return attrValuesContainer;
    }

    /**
     * Stores the stream under a random UUID plus the original extension, so equal ZIP names never
     * collide in storage, then creates the document under the real upload name. The new Document
     * must load or the upload is treated as failed. The view is registered here, which later lets
     * references to this version enter the hierarchy.
     */
    private Pair<DocVersion, Document> uploadDocument(String folder, String uploadName, InputStream input, String docTypeID,
                                                   StructuredContent structuredContent, SCImportDataStructure scImportDS) throws Exception {
        // create file, add file to structuredContent
        final RemoteFile zipEntry = getWebCenterContext().fileAPI().saveDocumentVersionFile(docTypeID, input,
                UUID.randomUUID().toString() + FileUtils.getFileExtension(uploadName));

        final AttrValuesContainer attrValuesContainer = getAttrValuesContainer(uploadName, structuredContent);

        final DocVersion docVersion = uploadDoc(uploadName, zipEntry, folder, docTypeID, false, attrValuesContainer);

        final Document document = new Document();

        if (!documentDB.load(getWebCenterContext(), docVersion.getDocumentID(), document)) {
            throw new Exception("cannot load doc " + docVersion.getDocumentID());
        }

        scImportDS.addDocVersionView(docVersion, document);
        return new Pair<>(docVersion, document);
    }

    /**
     * Joins non-empty references with " | ": {"a.dita", "b.dita"} gives "a.dita | b.dita" in the
     * set's iteration order.
     */
    private String getMultiValueAttribute(Set<String> unresolvedHrefs) {
        return unresolvedHrefs.stream().filter(StringUtils::checkForValue).collect(Collectors.joining(" | "));
    }

    /**
     * step2: verify integrity of referenced data in ditamap and resolve references in all unresolved content
     */
    private void resolveDitaStructure(SCImportDataStructure scImportDS) throws Exception {
        // Documents whose references all resolved; their content is rewritten only after every
        // pending document has been classified, so the first loop never changes stored files.
        final List<Pair<DocVersionView, ReferencesResolvingResult>> deferredUpdateList = new ArrayList<>();

        // A pending document either resolves completely and is deferred, or keeps at least one
        // unresolved reference, in which case the references are written to SC_MAP_MISSING_HREF,
        // its content is left as uploaded and it goes to the missing-references output. A failed
        // attribute save is only logged.
        scImportDS.getDocumentsWithUnresolvedReferences().forEach(documentWithUnresolvedReferences -> {
            final DocVersion unresolvedDocVersion = documentWithUnresolvedReferences.getDocVersion();
            final DocVersionView docVersionView = scImportDS.getDocVersionViewsOfStructure().get(unresolvedDocVersion.getObjectID());

            if (docVersionView != null) {
                final Document doc = docVersionView.getDoc();
                sLogger.log(Level.INFO, () -> "resolve ditamap " + doc.getName() + " ( " + unresolvedDocVersion.getObjectID() + " ). check whether all referenced documents are known.");
                final ReferencesResolvingResult resolvingResult = resolveReferences(documentWithUnresolvedReferences, scImportDS);
                final Set<String> unresolvedHrefs = resolvingResult.getUnresolvedReferences();
                if (unresolvedHrefs.isEmpty()) {
                    deferredUpdateList.add(new Pair<>(docVersionView, resolvingResult));
                } else {
                    final String multivalueHRef = getMultiValueAttribute(unresolvedHrefs);
                    sLogger.log(Level.WARNING, () -> "resolve ditamap : document " + doc.getName() + " still has unmatched items (" + multivalueHRef + ")");
                    try {
                        setAttributes(unresolvedDocVersion, Collections.singletonMap("SC_MAP_MISSING_HREF", multivalueHRef), null, null);
                    } catch (Exception e) {
                        sLogger.log(Level.SEVERE, e, () -> "resolve ditamap : exception when saving attributes " + e.getMessage());
                    }
                    scImportDS.getUnmatchedDocuments().put(doc.getName(), unresolvedDocVersion);
                }
            } else {
                //doc version not found in topic
                sLogger.log(Level.SEVERE, () -> "resolve ditamap : structure docVersionMap does not contain doc version with id " + unresolvedDocVersion.getObjectID());
            }
        });
        // update the content of the documents whose references are all resolved
        for (final Iterator<Pair<DocVersionView, ReferencesResolvingResult>> iterator = deferredUpdateList.iterator(); iterator.hasNext(); ) {
            final Pair<DocVersionView, ReferencesResolvingResult> deferredUpdate = iterator.next();
            final DocVersion docVersion = deferredUpdate.getLeft().getDocVersion();
            final String docName = deferredUpdate.getLeft().getDoc().getName();
            final ReferencesResolvingResult resolvingResult = deferredUpdate.getRight();

            try {
                sLogger.log(Level.INFO, () -> "resolve ditamap : document " + docName + " will get resolved.");
                // check content to replace simple refs with *{DBID}*
                // update content of doc version
                final SCReferenceSet scReferenceSet = updateContent(scImportDS, docVersion, resolvingResult);
                if (scReferenceSet.getCrossReferences().isEmpty()) {
                    iterator.remove();
                }
                // refresh the doc version view of the document
                final Pair<DocVersion, Document> uploadVersionPairResolved = updateDocVersionViewsOfStructure(deferredUpdate.getLeft().getDocVersion(), scImportDS.getDocVersionViewsOfStructure());

                // set attributes
                setAttributes(uploadVersionPairResolved.getLeft(), null, scReferenceSet, scImportDS.getDocVersionViewsOfStructure());

                // The document becomes a new file only after its content and attributes were
                // saved; any exception moves it to the missing-references output instead.
                scImportDS.getNewDocuments().put(docName, uploadVersionPairResolved.getLeft());
            } catch (Exception e) {
                sLogger.log(Level.SEVERE, e, () -> "Exception occured when resolving references for " + docName);
                scImportDS.getUnmatchedDocuments().put(docName, docVersion);
            }
        }

        // Cross-reference pass: computeIfAbsent keeps a version already recorded by the first
        // pass, and a failure here moves the document from the new-files output to the
        // missing-references output.
        deferredUpdateList.forEach(deferredUpdate -> {
            final DocVersion docVersion = deferredUpdate.getLeft().getDocVersion();
            final String docName = deferredUpdate.getLeft().getDoc().getName();
            final ReferencesResolvingResult resolvingResult = deferredUpdate.getRight();

            try {
                sLogger.log(Level.INFO, () -> "resolve cross references : document " + docName + " will get resolved.");
                // check content to replace simple refs with href *{WCRID}*
                // update content of doc version
                updateXREFContent(scImportDS, docVersion, resolvingResult);

                // the XREF URI have been updated
                scImportDS.getNewDocuments().computeIfAbsent(docName, key -> docVersion);
            } catch (Exception e) {
                sLogger.log(Level.SEVERE, e, () -> "Exception occured when resolving cross references for " + docName);

                scImportDS.getUnmatchedDocuments().put(docName, docVersion);
                scImportDS.getNewDocuments().remove(docName);
            }
        });

        // resolve the image references of the imported keymaps
        final Operator operator = new Operator("00001_0000000004");
        DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
        Attribute keyRefPropertyAttr = findSCAttributeByName("SC_KEY");
        Attribute imgRefAttr = findSCAttributeByName("SC_REFERENCE_IMAGE");
        for (KeymapWithUnresolvedReferences unresolvedKeymap : scImportDS.getKeymapsWithUnresolvedReferences()) {
            DocVersion docVersion = unresolvedKeymap.getDocVersion();
            final List<StructuredContentKey> imageKeyDefs = unresolvedKeymap.getImageKeyDefs();
            final String keymapName = unresolvedKeymap.getFilenameFromZIP();
            String attrCategoryID = docVersion.getAttributeCategoryID();

            if (!IdGenerator.isIDFormat(attrCategoryID)) {
                scImportDS.addNonBlockingImportIssue(keymapName, docVersion.getObjectID(), "No attribute category assingned");
                continue;
            }

            Vector<DocVerAttrValue> attrsInCategory = docVerAttrMgrDB.loadAttributesByCategory
                    (getWebCenterContext(), docVersion.getDocumentID(), docVersion.getObjectID(), attrCategoryID);

            DocVerAttrValue imgRefAttrValue = attrsInCategory.stream()
                    .filter(a -> a.getAttribute().getObjectID().equals(imgRefAttr.getObjectID()))
                    .findAny().orElse(null);

            if (imgRefAttrValue == null) {
                throw new StructuredContentException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, "SC_REFERENCE_IMAGE cannot be found");
            }

            Vector<DocumentReferenceAttributeView> imgReferences = new Vector<>();
            // Counts only resolved images: keys k1 to a.png (found), k2 to b.png (missing) and k3
            // to c.png (found) give orders 1 and 2 for a.png and c.png and one issue for b.png.
            int orderIndex = 1;
            for (StructuredContentKey keyDef : imageKeyDefs) {
                String keyName = keyDef.getKeyName();
                String keyHref = keyDef.getValue();

                // The key's href is URL-decoded, stripped of its path and of the WCRID part before
                // lookup: "images/My%20Logo.png" becomes "My Logo.png".
                DocVersion keyDocVersion = scImportDS.getXMLRefTextWithResolvedDocVersions().get(StructuredContentMgr.removeWCRID(getFilename(decodeXMLRef(keyHref))));
                if (keyDocVersion == null) {
                    scImportDS.getUnmatchedDocuments().put(keymapName, docVersion);
                    scImportDS.addNonBlockingImportIssue(keymapName, docVersion.getObjectID(), "Image " + keyHref + " referenced by key " + keyName + " is missing");
                    continue;
                }
                String keyDocVersionID = keyDocVersion.getObjectID();

                Vector<DocumentRefAttrProperty> keyProperties = new Vector<>(1);
                DocumentRefAttrProperty keyProp = new DocumentRefAttrProperty();
                keyProp.setAttribute(keyRefPropertyAttr);
                keyProp.setStringValue(keyName);
                keyProperties.add(keyProp);

                DocumentReferenceAttributeView imgDocRefValue = new DocumentReferenceAttributeView();
                imgDocRefValue.setProperties(keyDocVersionID, orderIndex, keyProperties, imgRefAttr.getObjectID(), 1);
                Document imageDocumentReferenced = _documentMgrTMBean.findByIdLocal(keyDocVersion.getDocumentID());

                imgDocRefValue.setBasicDocProperties(imageDocumentReferenced.getName(), keyDocVersion.getDocumentID(),
                        keyDocVersion.getRevision(), keyDocVersion.getDocTypeID());
                imgDocRefValue.setDocRefProperties(keyProperties);
                imgReferences.add(imgDocRefValue);

                orderIndex++;
            }
            imgRefAttrValue.setDocReferences(imgReferences);
            docVersion.setAttributeList(attrsInCategory);
            _documentMgrTMBean.saveLocal(getWebCenterContext(), docVersion, false, operator);
        }
    }

    /**
     * Classifies every reference of a pending document. Text-content references (PCM or segment
     * otherprops) are looked up by their exact text; keymap references by decoded keymap filename;
     * other hrefs and conrefs by decoded, WCRID-free filename. Each resolved reference to another
     * document registers its view and a hierarchy edge from the pending version. An exception
     * while loading leaves that reference in neither set, so it does not block the document.
     */
    private ReferencesResolvingResult resolveReferences(DocumentWithUnresolvedReferences documentWithUnresolvedReferences, SCImportDataStructure scImportDS) {
        AppContext ctx = getWebCenterContext();
        ReferencesResolvingResult resolvingResult = new ReferencesResolvingResult();
        documentWithUnresolvedReferences.getXMLRefs().forEach(xmlRefText -> {
            if (PCMInDITAReference.isMyOtherprops(xmlRefText) || SegmentInDITAReference.isMyOtherprops(xmlRefText)) {
                if (scImportDS.getXMLRefTextWithResolvedDocVersions().containsKey(xmlRefText)) {
                    final DocVersion docVersion = scImportDS.getXMLRefTextWithResolvedDocVersions().get(xmlRefText);
                    try {
                        resolvingResult.addResolvedReference(xmlRefText, docVersion.getDocumentID());

                        final Document doc = new Document();
                        documentDB.load(ctx, docVersion.getDocumentID(), doc);
                        scImportDS.addDocVersionView(docVersion, doc);
                        scImportDS.addReferenceToHierarchy(documentWithUnresolvedReferences.getDocVersion().getObjectID(), docVersion.getObjectID());

                    } catch (Exception e) {
                        sLogger.log(Level.SEVERE, e, () -> "resolveContent " + xmlRefText + " " + e.getMessage());
                    }
                } else {
                    // keep the unresolved reference; one text content can be referenced multiple times
                    resolvingResult.addUnresolvedEntry(xmlRefText);
                }
            } else if (StructuredContentMgr.isDitaKeyMap(xmlRefText)) {
                // keymap references are resolved by the keymap filename
                final String filenameInHRef = StructuredContentMgr.removeWCRID(decodeXMLRef(StructuredContentMgr.getDocumentName(xmlRefText)));
                final DocVersion keymapDocVersion = scImportDS.getXMLRefTextWithResolvedDocVersions().get(filenameInHRef);
                if (keymapDocVersion == null) {
                    resolvingResult.addUnresolvedEntry(xmlRefText);
                    return;
                }
                try {
                    resolvingResult.addResolvedReference(filenameInHRef, keymapDocVersion.getDocumentID());

                    final Document keymapDocument = new Document();
                    documentDB.load(ctx, keymapDocVersion.getDocumentID(), keymapDocument);
                    scImportDS.addDocVersionView(keymapDocVersion, keymapDocument);
                    scImportDS.addReferenceToHierarchy(documentWithUnresolvedReferences.getDocVersion().getObjectID(), keymapDocVersion.getObjectID());
                } catch (Exception e) {
                    sLogger.log(Level.SEVERE, e, () -> "resolveContent " + xmlRefText + " " + e.getMessage());
                }
            } else {
                // Example: "other.dita#topic1/p2" gives "other.dita"; if that file is known the
                // resolved value is "<docID>#topic1/p2".
                final String filenameInHRef = StructuredContentMgr.removeWCRID(decodeXMLRef(StructuredContentMgr.getDocumentName(xmlRefText)));
                // References naming the document's own file are handled below, not as references
                // to another document.
                if (StringUtils.checkForValue(filenameInHRef) && !filenameInHRef.equals(documentWithUnresolvedReferences.getFilenameFromZIP())) {
                    final Document existingDocument = new Document();
                    try {
                        if (scImportDS.getXMLRefTextWithResolvedDocVersions().containsKey(filenameInHRef)) {
                            final DocVersion docVersion = scImportDS.getXMLRefTextWithResolvedDocVersions().get(filenameInHRef);
                            String documentIDWithConrefParts = docVersion.getDocumentID();
                            // keep the element ID part (#...) of the reference after the document ID
                            if (xmlRefText.contains("#")) {
                                documentIDWithConrefParts = documentIDWithConrefParts + xmlRefText.substring(xmlRefText.indexOf("#"));
                            }
                            resolvingResult.addResolvedReference(xmlRefText, documentIDWithConrefParts);
                            // The hierarchy edge points at the latest version of the referenced
                            // document, not necessarily the version stored in the lookup.
                            DocVersion latestVersion = new DocVersion();
                            documentDB.loadLatestVersion(ctx, docVersion.getDocumentID(), latestVersion);
                            documentDB.load(ctx, docVersion.getDocumentID(), existingDocument);
                            scImportDS.addDocVersionView(latestVersion, existingDocument);
                            scImportDS.addReferenceToHierarchy(documentWithUnresolvedReferences.getDocVersion().getObjectID(), latestVersion.getObjectID());
                        } else {
                            // keep the unresolved reference; one document can be referenced multiple times
                            resolvingResult.addUnresolvedEntry(xmlRefText);
                        }
                    } catch (Exception e) {
                        sLogger.log(Level.SEVERE, e, () -> "resolveReferences " + filenameInHRef + " " + e.getMessage());
                    }
                } else if (xmlRefText.startsWith("#")) {
                    // conref that references another part in the same file
                    resolvingResult.addResolvedReference(xmlRefText, xmlRefText);
                } else if (filenameInHRef.equals(documentWithUnresolvedReferences.getFilenameFromZIP())) {
                    // A reference written with the file's own name: only a part beginning with "#"
                    // resolves, becoming a same-file reference.
                    final String conrefText = StructuredContentTMBean.extractContentReference(xmlRefText);
                    if (StringUtils.checkForValue(conrefText) && conrefText.startsWith("#")) {
                        // conref that references another part in the same file
                        resolvingResult.addResolvedReference(xmlRefText, conrefText);
                    } else {
                        sLogger.log(Level.SEVERE, () -> "resolveReferences key resolved in empty file, key " + xmlRefText);
                    }
                } else {
                    sLogger.log(Level.SEVERE, () -> "resolveReferences key resolved in empty file, key " + xmlRefText);
                }
            }
        });
        return resolvingResult;
    }

    /**
     * resolvedReferences maps reference text (or a keymap filename) to a document ID, optionally
     * followed by "#" and an element ID, or to a bare "#..." value for references inside the same
     * file; unresolvedReferences keeps the texts that matched nothing.
     */
    private static class ReferencesResolvingResult {
        Map<String, String> resolvedReferences = new HashMap<>();
        Set<String> unresolvedReferences = new HashSet<>();

        public void addUnresolvedEntry(String hrefText) {
            unresolvedReferences.add(hrefText);
        }

        public void addResolvedReference(String hrefText, String documentIDWithConrefParts) {
            resolvedReferences.put(hrefText, documentIDWithConrefParts);
        }

        public Set<String> getUnresolvedReferences() {
            return unresolvedReferences;
        }

        public Map<String, String> getResolvedReferences() {
            return resolvedReferences;
        }
    }

    // Reference to another WebCenter document: the document ID of the referenced document and the index of the reference
    private static class SCReference {
        String documentID;
        /**
         * Position of the referenced document in the referencing file's numbering; cross
         * references are recorded with -1 because their index is found later from the hierarchy.
         */
        int referenceIndex;

        public SCReference(String documentID, int referenceIndex) {
            this.documentID = documentID;
            this.referenceIndex = referenceIndex;
        }

        public String getDocumentID() {
            return documentID;
        }

        public int getReferenceIndex() {
            return referenceIndex;
        }
    }

    /**
     * All references collected from one document, one list per docref attribute, plus the cross
     * references that only decide whether the document needs the cross-reference pass.
     */
    private static class SCReferenceSet {

        private final List<SCReference> references;
        private final List<SCReference> imageReferences;
        private final List<SCReference> keymapReferences;
        private final List<SCReference> pcmReferences;
        private final List<SCReference> segmentReferences;
        private final List<SCReference> crossReferences;

        public SCReferenceSet(List<SCReference> references, List<SCReference> imageReferences,
                              List<SCReference> keymapReferences, List<SCReference> pcmReferences, List<SCReference> segmentReferences,
                              List<SCReference> crossReferences) {
            this.references = references;
            this.keymapReferences = keymapReferences;
            this.imageReferences = imageReferences;
            this.pcmReferences = pcmReferences;
            this.segmentReferences = segmentReferences;
            this.crossReferences = crossReferences;
        }

        public List<SCReference> getReferences() {
            return references;
        }

        public List<SCReference> getImageReferences() {
            return imageReferences;
        }

        public List<SCReference> getKeymapReferences() {
            return keymapReferences;
        }

        public List<SCReference> getPcmReferences() {
            return pcmReferences;
        }

        public List<SCReference> getSegmentReferences() {
            return segmentReferences;
        }

        public List<SCReference> getCrossReferences() {
            return crossReferences;
        }

        /**
         * Counts every kind except cross references, so text-content indices continue after topic,
         * image and keymap indices: 2 topic refs, 1 image, no keymap, 1 PCM and no segment give 4.
         */
        public int getNextIndex() {
            return references.size() + imageReferences.size() + keymapReferences.size() + pcmReferences.size() + segmentReferences.size();
        }
    }

    /**
     * Parses the stored file, rewrites its references, writes it back in place and returns the
     * references found. Each distinct referenced document gets one index and every reference to it
     * reuses "docID_index", so the first visitor's numbering and the text-content numbering
     * together give unique indices within the file.
     */
    private SCReferenceSet updateContent(SCImportDataStructure scImportDS, DocVersion docVersion, ReferencesResolvingResult resolvingResult) throws Exception {
        Map<String, String> resolvedReferences = resolvingResult.getResolvedReferences();
        List<SCReference> scReferences = new ArrayList<>();
        List<SCReference> scImageReferences = new ArrayList<>();
        List<SCReference> scKeymapReferences = new ArrayList<>();
        List<SCReference> scPCMReferences = new ArrayList<>();
        List<SCReference> scSegmentReferences = new ArrayList<>();
        List<SCReference> scCrossReferences = new ArrayList<>();
        AppContext ctx = getWebCenterContext();

        final RemoteFile docVersionFile = ctx.fileAPI().getDocVersionFile(docVersion);

        try (final InputStream in = docVersionFile.openInputStream()) {
            org.w3c.dom.Document xmlDoc = StructureContentFactory.convertToDOMDocument(in);

            StructuredContentMgr.mutableVisitXMLHRefs(xmlDoc, element -> {
                final String href = StructuredContentMgr.removeWCRIDFromDitaURI(StringEscapeUtils.unescapeXml(element.getAttribute("href")));

                // Counts topic, image and keymap references met so far; text-content references
                // are not included because they are numbered later. After a.dita got 0 and
                // logo.png got 1, the next new reference gets 2.
                final int referenceIndex = scReferences.size() + scImageReferences.size() + scKeymapReferences.size();
                // A resolved keymap reference is recorded and its element removed from the
                // document; true is returned only in this branch, after the removal. An unresolved
                // keymap is logged and its element kept.
                if (StructuredContentMgr.isDitaKeyMap(href) && StructuredContentMgr.isKeyMapHref(element)) {
                    if (!resolvedReferences.containsKey(href)) {
                        sLogger.log(Level.SEVERE, () -> "updateContent(): Keymap " + href + " is not resolved!");
                        return false;
                    }
                    scKeymapReferences.add(new SCReference(resolvedReferences.get(href), referenceIndex));
                    // remove the keymap reference element
                    element.getParentNode().removeChild(element);
                    return true;
                }
                // cross references are only collected here, their URI is updated in updateXREFContent
                if (StructuredContentMgr.isXref(element)) {
                    String docIDWithDitaRef = resolvedReferences.get(href);
                    String ditaURI = null;
                    if (StringUtils.checkForValue(docIDWithDitaRef)) {
                        if (docIDWithDitaRef.startsWith("#")) {
                            ditaURI = docIDWithDitaRef;
                            element.setAttribute("href", ditaURI); // link anchor corrected
                        } else {
                            String[] docIDWithDitaRefParts = docIDWithDitaRef.split("#");
                            String referencedDocID = docIDWithDitaRefParts[0];
                            scCrossReferences.add(new SCReference(referencedDocID, -1));
                        }
                    }
                    return false;
                }

                boolean isHref = StringUtils.checkForValue(href);

                String docIDWithDitaRef = resolvedReferences.get(href);
                // A non-empty conref replaces the href for resolution; the rewritten value goes to
                // href when the element has one, otherwise to conref.
                final String conRef = StructuredContentMgr.removeWCRIDFromDitaURI(StringEscapeUtils.unescapeXml(element.getAttribute("conref")));
                if (StringUtils.checkForValue(conRef)) {
                    docIDWithDitaRef = resolvedReferences.get(conRef);
                }

                String ditaURI = null;
                if (StringUtils.checkForValue(docIDWithDitaRef)) {
                    if (docIDWithDitaRef.startsWith("#")) {
                        ditaURI = docIDWithDitaRef;
                    } else {
                        String[] docIDWithDitaRefParts = docIDWithDitaRef.split("#");
                        String referencedDocID = docIDWithDitaRefParts[0];
                        // Reuse check by document ID, topic references first and image references
                        // second, so a document referenced twice keeps one index, for example
                        // "X_3" in both places.
                        final SCReference knownReference = scReferences.stream()
                                .filter(scReference -> referencedDocID.equals(scReference.getDocumentID()))
                                .findAny()
                                .orElse(null);
                        if (knownReference != null) {
                            ditaURI = knownReference.getDocumentID() + "_" + knownReference.getReferenceIndex();
                        } else {
                            final SCReference knownImageReference = scImageReferences.stream()
                                    .filter(scImageReference -> referencedDocID.equals(scImageReference.getDocumentID()))
                                    .findAny()
                                    .orElse(null);

                            if (knownImageReference != null) {
                                ditaURI = knownImageReference.getDocumentID() + "_" + knownImageReference.getReferenceIndex();
                            } else {
                                // A new document takes the current index; "image" elements go to
                                // the image list, all others to the topic list, and the hierarchy
                                // edge gets the same index for the cross-reference search.
                                ditaURI = docIDWithDitaRefParts[0] + "_" + referenceIndex;
                                if ("image".equals(element.getTagName())) { // image
                                    scImageReferences.add(new SCReference(referencedDocID, referenceIndex));
                                } else { // other topicrefs
                                    scReferences.add(new SCReference(referencedDocID, referenceIndex));
                                }
                                scImportDS.updateReferenceHierarchy(docVersion.getObjectID(), referencedDocID, referenceIndex);
                            }
                        }

                        // append the element ID part of the reference, like #TableExample
                        if (docIDWithDitaRefParts.length > 1) {
                            ditaURI = ditaURI + "#" + docIDWithDitaRefParts[1];
                        }
                    }
                    if (isHref) {
                        element.setAttribute("href", ditaURI);
                    }
                    else {
                        element.setAttribute("conref", ditaURI);
                    }
                }
                return false;
            });

            // Shares the live lists, so getNextIndex also counts text contents added by the
            // visitor below.
            final SCReferenceSet tmpRefSet = new SCReferenceSet(scReferences, scImageReferences, scKeymapReferences, scPCMReferences, scSegmentReferences, scCrossReferences);
            String filenameFromZIP = "";
            // Finds the ZIP filename under which this version was recorded; "" remains when no
            // lookup entry compares equal.
            for (Map.Entry<String, DocVersion> entry : scImportDS.getXMLRefTextWithResolvedDocVersions().entrySet()) {
                if (entry.getValue().compareTo(docVersion)) {
                    filenameFromZIP = entry.getKey();
                    break;
                }
            }
            // replace the content of PCM statements and segments with references to their WebCenter documents
            StructuredContentMgr.visitReusableTextContent(xmlDoc, filenameFromZIP, (docElement, inDITAReference, index) -> {
                String referencedDocumentID = resolvedReferences.get(inDITAReference.getOtherprops());
                String structuredContentReference = null;
                List<SCReference> knownReferences = inDITAReference.isSegment() ? scSegmentReferences : scPCMReferences;
                final Optional<SCReference> knownReference = knownReferences.stream()
                        .filter(scReference -> referencedDocumentID.equals(scReference.getDocumentID()))
                        .findAny();
                if (knownReference.isPresent()) {
                    structuredContentReference = knownReference.get().getDocumentID()
                            + "_" + knownReference.get().getReferenceIndex();
                } else { // statement / segment not previously encountered
                    int referenceIndex = tmpRefSet.getNextIndex();
                    structuredContentReference = referencedDocumentID + "_" + referenceIndex;
                    knownReferences.add(
                            new SCReference(referencedDocumentID, referenceIndex)
                    );
                }
                // remove contained text (PCM or Segment)
                while(docElement.hasChildNodes()) {
                    docElement.removeChild(docElement.getFirstChild());
                }
                inDITAReference.setScReferenceId(structuredContentReference);
                boolean includeLanguage = StringUtils.checkForValue(inDITAReference.getLanguage());
                docElement.setAttribute("otherprops", inDITAReference.getOtherpropsForStoringInWebCenter(includeLanguage));
            });

            StructuredContentMgr.DocumentTypeEnum docType = StructuredContentMgr.getTypeFromExtension(ctx, filenameFromZIP);
            StructuredContentMgr.TopicTypeEnum topicType = StructuredContentMgr.getTopicType(ctx, docVersion);

            // The rewritten DITA overwrites the content of this same stored version.
            try (OutputStream resultOut = docVersionFile.openOutputStream()) {
                StructuredContentMgr.writeDITA(xmlDoc, resultOut, docType, topicType);
            }

            return new SCReferenceSet(scReferences, scImageReferences, scKeymapReferences, scPCMReferences, scSegmentReferences, scCrossReferences);
        }
    }

    /**
     * Re-reads the file written by updateContent and rewrites each cross reference to another
     * document as "docID_index", using the index found by searching the hierarchy from this
     * version. A reference without an index throws, and resolveDitaStructure then moves the
     * document to the missing-references output.
     */
    private void updateXREFContent(SCImportDataStructure scImportDS, DocVersion docVersion,
                                     ReferencesResolvingResult resolvingResult) throws Exception {
        Map<String, String> resolvedReferences = resolvingResult.getResolvedReferences();
        AppContext ctx = getWebCenterContext();

        final RemoteFile docVersionFile = ctx.fileAPI().getDocVersionFile(docVersion);

        try (final InputStream in = docVersionFile.openInputStream()) {
            org.w3c.dom.Document xmlDoc = StructureContentFactory.convertToDOMDocument(in);

            StructuredContentMgr.mutableVisitXMLHRefs(xmlDoc, element -> {

                // point cross references to the reference index found in the reference hierarchy
                if (StructuredContentMgr.isXref(element)) {
                    final String href = StructuredContentMgr.removeWCRIDFromDitaURI(StringEscapeUtils.unescapeXml(element.getAttribute("href")));
                    String docIDWithDitaRef = resolvedReferences.get(href);

                    if (StringUtils.checkForValue(docIDWithDitaRef) && !docIDWithDitaRef.startsWith("#")) {
                        String[] docIDWithDitaRefParts = docIDWithDitaRef.split("#");
                        String referencedDocID = docIDWithDitaRefParts[0];
                        final int referenceIndex = scImportDS.findReferenceIndexFromParents(docVersion.getObjectID(), referencedDocID, new HashSet<>());
                        if (referenceIndex == -1) {
                            throw new IllegalStateException("Cross reference " + href + " cannot be resolved");
                        }
                        String ditaURI = docIDWithDitaRefParts[0] + "_" + referenceIndex;
                        // append the element ID part of the reference, like #TableExample
                        if (docIDWithDitaRefParts.length > 1) {
                            ditaURI = ditaURI + "#" + docIDWithDitaRefParts[1];
                        }
                        element.setAttribute("href", ditaURI); // link anchor corrected
                    }
                }
                return false;
            });

            // The type comes from the version's original file name, not from the ZIP lookup used
            // by updateContent.
            StructuredContentMgr.DocumentTypeEnum docType = StructuredContentMgr.getTypeFromExtension(ctx, docVersion.getOrigFileName());
            StructuredContentMgr.TopicTypeEnum topicType = StructuredContentMgr.getTopicType(ctx, docVersion);

            try (OutputStream resultOut = docVersionFile.openOutputStream()) {
                StructuredContentMgr.writeDITA(xmlDoc, resultOut, docType, topicType);
            }
        }
    }

    /**
     * Upload graphics, keymaps and initial versions of DITA topics and maps to WebCenter.
     *
     * @param pcmFolderID                 the id of the folder where text contents (PCM statements and PCM segments)
     *                                    would be imported
     */
    private void unzipStructuredContent(
            String zipFileDocVersionID,
            List<String> libraryProjectIDs,
            String folderID,
            String pcmFolderID,
            String packageLanguage,
            String masterLanguage,
            SCImportDataStructure scImportDS
    ) throws Exception {

        // The document manager bean is assigned here and used later by setAttributes, the
        // reference helpers and updateTextContent, so unzipping must run before them.
        _documentMgrTMBean = getDocumentMgrTMBean();
        AppContext ctx = getWebCenterContext();

        final DocVersion zipFile = new DocVersion();
        docVersionDB.load(ctx, zipFileDocVersionID, zipFile);

        RemoteFile dataFile = ctx.fileAPI().getDocVersionFile(zipFile);
        boolean validZip = false;

        try (ZipInputStream zipInputStream = new ZipInputStream(dataFile.openInputStream())) {
            ZipEntry entry = null;

            // Entries under "__MACOSX" and entries of unrecognised type are skipped; a ZIP counts
            // as valid once one recognised entry is seen.
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String zipEntryName = entry.getName();
                if (zipEntryName.contains("__MACOSX")) {
                    continue;
                }

                DocVersion docVersion = new DocVersion();
                Document document = new Document();

                final StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, zipEntryName);
                if (type == null) {
                    continue;
                } else {
                    validZip = true;
                }

                // Path-stripped, WCRID-free name: the key under which other files' references find
                // this entry.
                final String filenameFromZIP = StructuredContentMgr.removeWCRID(getFilename(zipEntryName));

                // A graphic is reused when the library already has one for this ID and language;
                // otherwise it is uploaded straight from the ZIP stream with SC_LANGUAGE, SC_TYPE,
                // SC_FILENAME and SC_ID set.
                if (type == StructuredContentMgr.DocumentTypeEnum.GRAPHIC) {
                    // ID as used in ditamap
                    StructuredContent structuredContent = new StructuredContent(packageLanguage, masterLanguage);
                    structuredContent.setID(filenameFromZIP);

                    StructuredContentMgr.ExistingDocumentInLibrary existingDocumentInLibrary = StructuredContentMgr.getExistingDocumentOfLanguage(ctx, libraryProjectIDs, structuredContent);
                    if (existingDocumentInLibrary != null) {
                        // an existing document of the same language is reused
                        scImportDS.addExistingDocument(existingDocumentInLibrary, filenameFromZIP);
                    } else {
                        // create structuredContent keys, then upload document
                        structuredContent.setKeyValue("SC_LANGUAGE", packageLanguage);
                        structuredContent.setKeyValue("SC_TYPE", type.name());
                        structuredContent.setKeyValue("SC_FILENAME", filenameFromZIP);
                        structuredContent.setKeyValue("SC_ID", filenameFromZIP);

                        Pair<DocVersion, Document> uploadVersionPair = uploadDocument(folderID, filenameFromZIP, zipInputStream, "00001_0000000004", structuredContent, scImportDS);
                        scImportDS.getXMLRefTextWithResolvedDocVersions().put(filenameFromZIP, uploadVersionPair.getLeft());
                        scImportDS.getNewDocuments().put(filenameFromZIP, uploadVersionPair.getLeft());
                        sLogger.log(Level.INFO, () -> "New document " + filenameFromZIP);
                    }
                } else { // other types, i.e. DITA, DITAMAP
                    // Other entries are copied to a temp file because the content is read once for
                    // parsing and then replaced by the minified version before upload.
                    final TempFile temp = ctx.fileAPI().createTempDocVersionFile("tmp");

                    try {
                        temp.copyFrom(zipInputStream);
                        try (InputStream input = temp.openInputStream()) {
                            org.w3c.dom.Document topicDoc = StructureContentFactory.convertToDOMDocument(input);
                            StructuredContent structuredContent = StructureContentFactory.parseDocument(topicDoc, type, filenameFromZIP,
                                    packageLanguage, masterLanguage);

                            // Inline text contents of a topic are matched or created before the
                            // topic itself, so their otherprops values are already in the lookup
                            // when the topic's references are resolved.
                            if (type == StructuredContentMgr.DocumentTypeEnum.DITA) {
                                importDitaWithTextContent(topicDoc, filenameFromZIP, pcmFolderID, libraryProjectIDs,
                                        structuredContent, scImportDS);
                            } else if (type == StructuredContentMgr.DocumentTypeEnum.DITAMAP) {
                                // A keymap already imported or pending under the same filename is
                                // skipped. Keymaps never reach the generic upload below:
                                // importKeymap uploads its own document, and its image keys are
                                // resolved in the third pass.
                                if (StructuredContentMgr.isDitaKeyMap(filenameFromZIP)) { //keymap
                                    if (scImportDS.getXMLRefTextWithResolvedDocVersions().containsKey(filenameFromZIP)
                                            || scImportDS.isAmongDocumentsWithUnresolvedReferences(filenameFromZIP)) {
                                        // Keymap already imported (or in progress)
                                        sLogger.log(Level.INFO, () -> "Duplicate keymap " + filenameFromZIP + " found. It will be skipped!");
                                        continue;
                                    }
                                    importKeymap(filenameFromZIP, pcmFolderID, libraryProjectIDs, structuredContent, scImportDS);
                                    // image keys of the keymap are resolved after all documents have been imported
                                    continue;
                                } else { //regular ditamap
                                    importDitaWithTextContent(topicDoc, filenameFromZIP, pcmFolderID, libraryProjectIDs,
                                            structuredContent, scImportDS);
                                }
                            }

                            // The existing-document check runs after inline text contents were
                            // handled, so those are matched or created even when the topic itself
                            // is then reused from the library.
                            StructuredContentMgr.ExistingDocumentInLibrary existingAsset = StructuredContentMgr.getExistingDocumentOfLanguage(ctx, libraryProjectIDs, structuredContent);
                            if (existingAsset != null) {
                                scImportDS.addExistingDocument(existingAsset, filenameFromZIP);
                            } else {
                                Set<String> xmlRefs = structuredContent.getXMLRefs();
                                xmlRefs = xmlRefs.stream().map(StringEscapeUtils::unescapeXml).collect(Collectors.toSet());
                                // write minified content to the temp file
                                try (OutputStream minifyOutput = temp.openOutputStream()) {
                                    StructuredContentMgr.writeMinifiedDITA(topicDoc, minifyOutput, structuredContent.getType(),
                                            structuredContent.getTopicType());
                                }

                                try (InputStream input2 = temp.openInputStream()) {
                                    Pair<DocVersion, Document> uploadVersionPair = uploadDocument(folderID, filenameFromZIP, input2,
                                            "00001_0000000022", structuredContent, scImportDS);
                                    docVersion = uploadVersionPair.getLeft();
                                    scImportDS.getXMLRefTextWithResolvedDocVersions().put(filenameFromZIP, docVersion);

                                    // A file without references is final at once; otherwise it
                                    // waits for resolveDitaStructure with its unescaped reference
                                    // set.
                                    if (structuredContent.getXMLRefs().isEmpty()) { // no references were found
                                        sLogger.log(Level.INFO, () -> "New document " + filenameFromZIP);
                                        scImportDS.getNewDocuments().put(uploadVersionPair.getRight().getName(), uploadVersionPair.getLeft());
                                    } else {
                                        documentDB.load(ctx, docVersion.getDocumentID(), document);
                                        final DocumentWithUnresolvedReferences unresolvedDoc = new DocumentWithUnresolvedReferences(docVersion, xmlRefs, filenameFromZIP);
                                        sLogger.log(Level.WARNING, () -> "unmatched document " + document.getName());
                                        scImportDS.getDocumentsWithUnresolvedReferences().add(unresolvedDoc);
                                    }
                                }
                            }
                        }
                    } finally {
                        // The temp file is deleted even if parsing or uploading fails.
                        temp.delete();
                    }
                }
            }
        }

        // Checked only after the whole ZIP is read: a ZIP whose entries are all skipped fails the
        // task.
        if (!validZip) {
            throw new WFEngineNodeExecutionException("wferror.nooremptyzipprovided");
        }
    }

    /**
     * Returns the version IDs in the library projects whose SC_ID equals scID and whose
     * SC_LANGUAGE equals languageCode ignoring case; versions without a language are left out, and
     * the list is empty when nothing matches.
     */
    private List<String> findDocumentsWithSameSCIDandLang(String scID, String languageCode, List<String> libProjectIDs) throws StructuredContentException, SQLException {
        List<String> docVersionIDList = new ArrayList<>();

        Attribute keymapIDAttr = AttributeDB.findAttributeByName("SC_ID");
        if (keymapIDAttr == null) {
            throw new StructuredContentException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, "SC_ID cannot be found");
        }
        DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
        List<DocVerAttrValue> docsWithSameSCID = docVerAttrValueDB.loadDocsWithAttValue(getWebCenterContext(), keymapIDAttr.getObjectID(),
                scID, libProjectIDs);

        if (!docsWithSameSCID.isEmpty()) {
            // There are documents with the same SC_ID in a library project(s).
            // Check if import language is the same!
            List<String> tmpDocVerIDs = docsWithSameSCID.stream()
                    .map(DocVerAttrValue::getDocumentVersionID)
                    .collect(Collectors.toList());
            Attribute scLanguageAttr = AttributeDB.findAttributeByName("SC_LANGUAGE");
            if (scLanguageAttr == null) {
                throw new StructuredContentException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, "SC_LANGUAGE cannot be found");
            }
            Map<String, String> docLangsMap = docVerAttrValueDB.findAttrValueForDocVerIDs(getWebCenterContext(),
                    tmpDocVerIDs, scLanguageAttr.getObjectID());
            docVersionIDList = docsWithSameSCID.stream()
                    .filter(item -> {
                        String langCode = docLangsMap.get(item.getDocumentVersionID());
                        return StringUtils.checkForValue(langCode) && langCode.equalsIgnoreCase(languageCode);
                    })
                    .map(DocVerAttrValue::getDocumentVersionID)
                    .collect(Collectors.toList());
        }

        return docVersionIDList;
    }

    /**
     * Imports one keymap. Without key definitions it returns and nothing is registered, so
     * references to it stay unresolved. More than one library keymap with the same ID and language
     * is a non-blocking issue. Exactly one is reused only if its content matches, otherwise an
     * issue is raised; both cases return. With none, segment keys become new segment documents,
     * image keys are kept for later, and an empty keymap file is uploaded whose data lives in its
     * attributes.
     */
    private void importKeymap(String keymapName, String pcmFolderID, List<String> projectIDs,
                              StructuredContent structuredContent, SCImportDataStructure scImportDS) throws WFEngineNodeExecutionException {

        boolean canBeImported = true;
        List<StructuredContentKey> keyDefs = structuredContent.getKeyDefs();
        if (keyDefs.isEmpty()) {
            return;
        }

        String keymapCategoryID = "";
        try {
            keymapCategoryID = StructuredContentMgr.getCategoryID(getWebCenterContext(), StructuredContentMgr.DocumentTypeEnum.KEYMAP);
            if (!IdGenerator.isIDFormat(keymapCategoryID)) {
                throw new Exception("Keymap attribute category not found.");
            }
        } catch (Exception ex) {
            sLogger.log(Level.SEVERE, "Keymap import failed. Default attribute category for keymaps cannot be loaded.", ex);
            throw new WFEngineNodeExecutionException(ERROR_CANNOT_IMPORT_KEYMAP);
        }
        Attribute keyRefPropertyAttr = AttributeDB.findAttributeByName("SC_KEY");
        if (keyRefPropertyAttr == null) {
            throw new StructuredContentException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, "SC_KEY cannot be found");
        }
        Attribute stmtRefsDocRefAttr = AttributeDB.findAttributeByName("SC_REFERENCE_STATEMENT");
        if (stmtRefsDocRefAttr == null) {
            throw new StructuredContentException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, "SC_REFERENCE_STATEMENT cannot be found");
        }
        Attribute imgRefsDocRefAttr = AttributeDB.findAttributeByName("SC_REFERENCE_IMAGE");
        if (imgRefsDocRefAttr == null) {
            throw new StructuredContentException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, "SC_REFERENCE_IMAGE cannot be found");
        }
        final Vector<DocumentReferenceAttributeView> keysDocReferences = new Vector<>(keyDefs.size());
        String language = structuredContent.getLanguage();
        String wcrKeymapName = FileUtils.getFileShortName(keymapName) + ".keymap";

        StructuredContentKeyMap newKeymap = new StructuredContentKeyMap(null, keymapCategoryID);
        newKeymap.setKeymapFileName(keymapName);
        newKeymap.setKeymapIDName(structuredContent.getID());
        newKeymap.setKeymapLanguageCode(language);
        newKeymap.setWebCenterKeymapName(wcrKeymapName);
        try {
            List<String> existingKeymapDocVerIDs = findDocumentsWithSameSCIDandLang(newKeymap.getKeymapIDName(), newKeymap.getKeymapLanguageCode(), projectIDs);

            // Example: two matching library keymaps give "There are already 2 keymaps with the
            // same name and language in library project(s).".
            if (existingKeymapDocVerIDs.size() > 1) {
                String errMsg = "There are already " + existingKeymapDocVerIDs.size() +
                        " keymaps with the same name and language in library project(s).";
                scImportDS.addNonBlockingImportIssue(keymapName, "", errMsg);
                return;
            } else if (existingKeymapDocVerIDs.size() == 1) {
                // keymap with the same content should be accepted, in any other case report an error

                for (StructuredContentKey key : keyDefs) {
                    newKeymap.addKeyDefinition(key);
                }

                final DocVersion keymapDocVersion = new DocVersion();
                docVersionDB.load(getWebCenterContext(), existingKeymapDocVerIDs.get(0), keymapDocVersion);
                StructuredContentKeyMap existingKeymap = getStructuredContentTMBean().loadKeymapDataFromSystem(getWebCenterContext(),
                        keymapDocVersion, keymapCategoryID, scImportDS.getXMLRefTextWithResolvedDocVersions().keySet());

                // If keymap data has failed to load for any reason it cannot be imported.
                if (existingKeymap == null) {
                    scImportDS.addNonBlockingImportIssue(keymapName, "", "Keymap cannot be loaded.");
                    return;
                }

                if (newKeymap.hasSameContent(existingKeymap)) {
                    final Document keymapDoc = new Document();
                    documentDB.load(getWebCenterContext(), keymapDocVersion.getDocumentID(), keymapDoc);
                    scImportDS.addExistingDocument(
                            new StructuredContentMgr.ExistingDocumentInLibrary(keymapDocVersion, keymapDoc),
                            keymapName);

                    // register the segments of the existing keymap as existing documents
                    for (StructuredContentKey segmentKey : existingKeymap.getStatementKeys()) {
                        final DocVersion segmentDocVersion = new DocVersion();
                        docVersionDB.load(getWebCenterContext(), segmentKey.getKeyDocVersionID(), segmentDocVersion);

                        final Document segmentDoc = new Document();
                        documentDB.load(getWebCenterContext(), segmentDocVersion.getDocumentID(), segmentDoc);
                        scImportDS.getExistingDocuments().put(segmentDoc.getName(), segmentDocVersion);
                    }

                    sLogger.log(Level.INFO, () -> "Skipping import of keymap " + keymapName + " as it's already in a library project.");
                    return;
                } else {
                    scImportDS.addNonBlockingImportIssue(keymapName, "",
                            "The same keymap with different content found in library project(s)");
                    return;
                }
            }
        } catch (Exception ex) {
            sLogger.log(Level.SEVERE, ex, () -> "Keymap " + keymapName + " cannot be imported.");
            throw new WFEngineNodeExecutionException(ERROR_CANNOT_IMPORT_KEYMAP);
        }

        // Counts only created segments: segment s1, image i1, segment s2 give orders 1 and 2 to s1
        // and s2.
        int orderIndex = 1;
        for (StructuredContentKey key : keyDefs) {
            String keyName = key.getKeyName();
            try {
                if (key.isTypeEqualTo(StructuredContentKey.KeyType.SEGMENT)) {
                    String pcmText = key.getValue();

                    // Keys with a blank value are left out of the new keymap.
                    if (pcmText != null && !pcmText.trim().isEmpty()) {
                        // create Segment
                        String segmentDocVersionID = null;
                        DocVersion segmentDocVersion = null;
                        Document segmentDoc = new Document();
                        List<String> errorMsgs = new ArrayList<>();
                        // Named from the keymap's short file name and the key name, joined by "_"
                        // and ending in ".wcc".
                        String segmentName = FileUtils.getFileShortName(newKeymap.getKeymapFileName()) + "_"
                                + key.getKeyName() + ".wcc";
                        segmentDocVersion = createSegment(segmentName, newKeymap.getKeymapLanguageCode(), key.getValue(), pcmFolderID, errorMsgs);
                        // A failed segment blocks the keymap upload, but the loop continues so the
                        // remaining segments are still created and their failures reported.
                        if (!errorMsgs.isEmpty()) {
                            errorMsgs.forEach(msg -> scImportDS.addNonBlockingImportIssue(keymapName, "", msg));
                            canBeImported = false;
                            continue;
                        }
                        segmentDocVersionID = segmentDocVersion.getObjectID();

                        documentDB.load(getWebCenterContext(), segmentDocVersion.getDocumentID(), segmentDoc);
                        scImportDS.getNewDocuments().put(segmentDoc.getName(), segmentDocVersion);
                        // Registered under its document name so references naming the segment
                        // resolve in resolveReferences.
                        scImportDS.getXMLRefTextWithResolvedDocVersions().put(segmentDoc.getName(), segmentDocVersion);

                        updateDocVersionViewsOfStructure(segmentDocVersion, scImportDS.getDocVersionViewsOfStructure());

                        StructuredContentKey newKey = new StructuredContentKey(keyName, pcmText, StructuredContentKey.KeyType.SEGMENT);
                        newKey.setKeyDocVersionID(segmentDocVersionID);
                        newKeymap.addKeyDefinition(newKey);

                        Vector<DocumentRefAttrProperty> keyProperties = new Vector<>(1);
                        DocumentRefAttrProperty keyProp = new DocumentRefAttrProperty();
                        keyProp.setAttribute(keyRefPropertyAttr);
                        keyProp.setStringValue(keyName);
                        keyProperties.add(keyProp);
                        DocumentReferenceAttributeView keyDocRefValue = new DocumentReferenceAttributeView();
                        keyDocRefValue.setProperties(segmentDocVersionID, orderIndex, keyProperties, stmtRefsDocRefAttr.getObjectID(), 1);
                        keyDocRefValue.setBasicDocProperties(segmentDoc.getName(), segmentDocVersion.getDocumentID(),
                                segmentDocVersion.getVersionCounter(), segmentDocVersion.getDocTypeID());
                        keysDocReferences.add(keyDocRefValue);
                        orderIndex++;
                    }
                } else {
                    String imgHref = key.getValue();
                    if (imgHref != null && !imgHref.trim().isEmpty()) {
                        StructuredContentKey newKey = new StructuredContentKey(keyName, imgHref, StructuredContentKey.KeyType.IMAGE);
                        newKeymap.addKeyDefinition(newKey);
                    }
                }
            } catch (WFEngineNodeExecutionException ex) {
                throw ex;
            } catch (Exception ex) {
                sLogger.log(Level.SEVERE, ex, () -> "Keymap " + keymapName + " cannot be imported.");
                throw new WFEngineNodeExecutionException("wferror.cannotcreatekey");
            }
        }

        // Upload Keymap
        if (newKeymap.numberOfKeys() > 0 && canBeImported) {
            TempFile emptyFile = null;
            DocVersion keymapDocVersion = new DocVersion();
            try {
                AttrValuesContainer attrValuesContainer = new AttrValuesContainer();
                String masterLanguageDescriptor = getMasterLangForSegments(language);

                StructuredContentMgr.addKeymapDataToAttrValuesContainer(structuredContent, keysDocReferences,
                        keymapCategoryID, masterLanguageDescriptor, keymapName, attrValuesContainer);

                // create empty temp file
                emptyFile = getWebCenterContext().fileAPI().createTempDocVersionFile(UUID.randomUUID().toString() + ".keymap");
                OutputStream os = emptyFile.openOutputStream();
                if (os != null) {
                    os.close();
                }

                keymapDocVersion = uploadDoc(wcrKeymapName, emptyFile, "", "00001_0000000021", false, attrValuesContainer);
                Document newKeymapDoc = new Document();
                documentDB.load(getWebCenterContext(), keymapDocVersion.getDocumentID(), newKeymapDoc);

                scImportDS.getNewDocuments().put(wcrKeymapName, keymapDocVersion);
                scImportDS.addDocVersionView(keymapDocVersion, newKeymapDoc);
                // newDocuments uses the stored ".keymap" name, while the lookup uses the ZIP
                // filename that maps reference.
                scImportDS.getXMLRefTextWithResolvedDocVersions().put(keymapName, keymapDocVersion);

                // Image keys are resolved only after all graphics are known, by the third pass of
                // resolveDitaStructure.
                if (!newKeymap.getUnresolvedImageKeys().isEmpty()) {
                    KeymapWithUnresolvedReferences unresolvedKeymap = new KeymapWithUnresolvedReferences(keymapDocVersion, keyDefs, keymapName);
                    sLogger.log(Level.INFO, () -> "Keymap " + wcrKeymapName + " waiting for images (keys) to be resolved.");
                    scImportDS.getKeymapsWithUnresolvedReferences().add(unresolvedKeymap);
                }
            } catch (WFEngineNodeExecutionException ex) {
                throw ex;
            } catch (Exception ex) {
                sLogger.log(Level.SEVERE, ex, () -> "Keymap " + keymapName + " cannot be imported.");
                throw new WFEngineNodeExecutionException(ERROR_CANNOT_IMPORT_KEYMAP);
            } finally {
                if (emptyFile != null && emptyFile.exists()) {
                    emptyFile.delete();
                }
            }
        }
    }

    /**
     * Builds a segment with a single master element in langCode whose text is converted from rich
     * to simple text, marked DRAFT, and uploads it. On failure a message is added and the version
     * may be null or invalid, so callers must check errorMsgs before using the result.
     */
    private DocVersion createSegment(String segmentName, String langCode, String segmentValue, String folderID, List<String> errorMsgs) {
        String pcmSimpleText = ContentUtil.convertRichToSimpleText(segmentValue);
        SegmentTextContent segment = SegmentTextContent.create();
        segment.setElementType("SEGMENT");
        segment.setDocName(segmentName);
        TextContentElement element = new TextContentElement(segment);
        element.setLanguage(langCode);
        element.setCreated(new Date());
        element.setUpdated(new Date());
        element.setMaster(true);
        element.setInheritContentFrom("None");
        segment.addElement(element);
        TextData textData = TextData.createEmptyPlainTextData();
        element.setTextData(textData);
        String textValue = pcmSimpleText;
        textData.setTextDataString(textValue);
        element.setState(ContentState.DRAFT);
        textData.setUser("WORKFLOW");
        textData.setUpdated(new Date());
        DocVersion segmentDocVersion = uploadTextContent(segment, folderID, null);
        if (segmentDocVersion == null || !IdGenerator.isIDFormat(segmentDocVersion.getObjectID())) {
            errorMsgs.add("Segment " + segmentName + " cannot be created");
        }
        return segmentDocVersion;
    }

    /**
     * Returns the descriptor of the language found for this code, falling back to the first master
     * language when the code is unknown, and to "Master" when the languages bean cannot be found.
     */
    private String getMasterLangForSegments(String language) {
        ContentLanguagesTM pcmLanguagesBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);
        String masterLanguageDescriptor;
        if (pcmLanguagesBean != null) {
            TextContentLanguage masterLangForKeymapLang = pcmLanguagesBean.getAllLanguages().findLanguage(language);
            if (masterLangForKeymapLang == null) {
                masterLangForKeymapLang = pcmLanguagesBean.getAllLanguages().getMasterLanguages().get(0);
            }
            masterLanguageDescriptor = masterLangForKeymapLang.getDescriptor();
        } else {
            masterLanguageDescriptor = "Master";
        }
        return masterLanguageDescriptor;
    }

    /**
     * @param filenameFromZIP a unique filename used in the ZIP package
     * @param pcmFolderID     PCM folder to receive newly created text contents (PCM statements and PCM segments)
     * @param projectIDs      the id(s) of the project(s) to be used as search domain
     */
    private void importDitaWithTextContent(org.w3c.dom.Document topicDoc, String filenameFromZIP, String pcmFolderID, List<String> projectIDs,
                                           StructuredContent structuredContent, SCImportDataStructure scImportDS) {

        StructuredContentMgr.visitReusableTextContent(topicDoc, filenameFromZIP,
                new ImportDITATextContentVisitor(filenameFromZIP, pcmFolderID, projectIDs, structuredContent, scImportDS));
    }

    /**
     * Appends a new element to the stored content and uploads it as a new version of the same
     * document; textContent only owns the new element, since updateTextContent reloads the current
     * content.
     */
    private DocVersion createAndUpdateTextContent(String projectID, DocVersion docVersion, String language,
                                                  String trimmedTextVal, TextContent textContent, boolean isMaster) {

        TextContentElement newTextContentElement = createTextContentElement(textContent, language, isMaster, trimmedTextVal);
        docVersion = updateTextContent(docVersion, newTextContentElement, projectID);
        return docVersion;
    }

    /**
     * Builds a DRAFT rich-text element whose text is cleaned by RCKFormatter before being stored.
     */
    private TextContentElement createTextContentElement(TextContent textContent, String language, boolean isMaster, String pcmTrimmedText) {
        TextContentElement element = new TextContentElement(textContent);
        element.setLanguage(language);
        element.setCreated(new Date());
        element.setUpdated(new Date());
        element.setMaster(isMaster);
        element.setInheritContentFrom("None");
        element.setState(ContentState.DRAFT);
        TextData textData = TextData.createEmptyRichTextData();
        element.setTextData(textData);
        String textValue = RCKFormatter.clean(pcmTrimmedText);
        textData.setTextDataString(textValue);
        textData.setUser("WORKFLOW");
        textData.setUpdated(new Date());
        return element;
    }

    /**
     * A master content gets one master element with the text. Otherwise an empty master element in
     * masterLanguage is added, followed by a non-master element holding the text: language "de"
     * with master "en" gives elements en (master, empty) and de (text).
     */
    private TextContent prepareNewTextContent(String pcmFolderID, String language, String trimmedTextVal, TextContent textContent,
                                              boolean isMaster, String masterLanguage) {
        textContent.addElement(createTextContentElement(textContent, isMaster ? language : masterLanguage, true, isMaster ? trimmedTextVal : ""));
        if (!isMaster) {
            textContent.addElement(createTextContentElement(textContent, language, false, trimmedTextVal));
        }
        return textContent;
    }

    /**
     * Marshals the content into a temp file named after the content's document name, or
     * "textContent_" when that is empty, and uploads it. Returns null when the upload yields no
     * loaded version; any exception becomes a task error. The temp file is always deleted.
     */
    private DocVersion uploadTextContent(TextContent textContent, String folderID, AttrValuesContainer attrValuesContainer) throws WFEngineNodeExecutionException {
        AppContext ctx = getWebCenterContext();
        DocVersion newPCMDocVersion = null;

        String tcFilename = StringUtils.checkForValue(textContent.getDocName()) ? textContent.getDocName() : "textContent_";

        final TempFile contentFile = ctx.fileAPI().createTempDocVersionFile(tcFilename);
        final ContentWrapper contentWrapper = new ContentWrapper(textContent);
        try (ByteArrayOutputStream baos = contentWrapper.marshallContentObj(); OutputStream fos = contentFile.openOutputStream()) {
            baos.writeTo(fos);
            fos.flush();
            newPCMDocVersion = uploadDoc(tcFilename, contentFile, folderID, "00001_0000000019", false, attrValuesContainer);
            if (newPCMDocVersion != null && newPCMDocVersion.isLoaded()) {
                return newPCMDocVersion;
            }
        } catch (Exception ex) {
            sLogger.log(Level.WARNING, ex, () -> "Cannot create new Text Content document " + tcFilename + "\nDetails: ");
            throw new WFEngineNodeExecutionException("wferror.cannotcreatetextstatement");
        } finally {
            contentFile.delete();
        }

        return null;
    }

    // update text content to target document
    private DocVersion updateTextContent(DocVersion documentToUpdate, TextContentElement newTextContent, String projectID) throws WFEngineNodeExecutionException {
        DocVersion docVersion = null;
        AppContext ctx = getWebCenterContext();

        Document documentReferenced = _documentMgrTMBean.findByIdLocal(documentToUpdate.getDocumentID());
        String documentName = documentReferenced.getName();

        String tcFilename = StringUtils.checkForValue(documentName) ? documentName : "textContent_";

        ContentMgrTMBean contentMgrTMBean = getContentMgrTMBean();

        TextContent textContentToUpdate = (TextContent) contentMgrTMBean
                    .getContentLocal("00001_0000000004", ContentRequest.onlyForBackend(documentToUpdate.getObjectID()));
        textContentToUpdate.addElement(newTextContent);

        final ContentWrapper contentWrapper = new ContentWrapper(textContentToUpdate);

        final TempFile contentFile = ctx.fileAPI().createTempDocVersionFile(documentName);

        try (ByteArrayOutputStream baos = contentWrapper.marshallContentObj(); OutputStream fos = contentFile.openOutputStream()) {
            baos.writeTo(fos);
            fos.flush();
            docVersion = uploadVersion(documentName, contentFile, documentToUpdate, projectID);
        } catch (Exception ex) {
            sLogger.log(Level.WARNING, ex, () -> "Cannot update Text Content document " + tcFilename + "\nDetails: ");
            throw new WFEngineNodeExecutionException("wferror.cannotupdatetextstatement");
        } finally {
            contentFile.delete();
        }
        return docVersion;
    }

    /**
     * Looks for existing text contents with exactly this text: a hash of text, rich-text type and
     * language is searched in the library projects plus the current project. Stale hash rows are
     * skipped, a document of another type is only logged and still checked, and results are
     * filtered by element type. Without findAll the first match is returned.
     */
    private List<DocVersion> matchTextContentWithExistingStatements(
            String pcmText, String language, String elementType, List<String> projectIDs, boolean findAll) throws Exception {

        AppContext ctx = getWebCenterContext();
        // perfect match - hash code + content type + language identifier
        List<DocVersionContentHash> foundStatements = new ArrayList<>();
        int hashCode = ContentUtil.hashCodeForString(pcmText, ContentTextType.RICHTEXT, language);
        final DocVersionContentHashDB docVerHashDB = new DocVersionContentHashDB();
        List<String> libsAndCurrentProjIDs = new ArrayList<>(projectIDs);
        libsAndCurrentProjIDs.add(getCurrentProjectID());
        List<DocVersionContentHash> docVerRichContHash = docVerHashDB.findByTypeHashCodeProjIds(ctx, hashCode, "textcontent_" + language, libsAndCurrentProjIDs);
        foundStatements.addAll(docVerRichContHash);

        List<DocVersion> result = new ArrayList<>();
        for (DocVersionContentHash dvContentHash : foundStatements) {
            String docVerID = dvContentHash.getDocVersionId();
            final DocVersion docVersion = new DocVersion();
            docVersionDB.load(ctx, docVerID, docVersion);

            if (!docVersion.isLoaded()) {
                sLogger.log(Level.WARNING, () -> "DocVersionContentHash DB table contains document version " + docVerID + " that no longer exists!");
                // not loaded -> document is no longer in database
                continue;
            }

            if (!"00001_0000000019".equals(docVersion.getDocTypeID())) {
                sLogger.log(Level.WARNING, "DocVersionContentHash DB table contains document version that is not of Document Type Text Content!");
            }

            ContentMgrTMBean contentMgrTMBean = new ContentMgrTMBean();
            Content content = contentMgrTMBean.getContentLocal("00001_0000000004", ContentRequest.onlyForBackend(docVerID));

            // now we have Content object. Filter by elementType
            if (elementType.equalsIgnoreCase(content.getElementType())) {
                result.add(docVersion);
                if (!findAll) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * URL-decodes a reference with UTF-8, so "a%20b+c.dita" becomes "a b c.dita"; the only failure
     * path becomes a task error.
     */
    private static String decodeXMLRef(String xmlRef) {
        try {
            return URLDecoder.decode(xmlRef, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            sLogger.log(Level.SEVERE, e, () -> "Error occurred while decoding XMLRef " + xmlRef);
            throw new WFEngineNodeExecutionException("wferror.cannotdecodehrefindita");
        }
    }

    /**
     * Finds a required attribute by name or throws the missing-assets exception.
     */
    private static Attribute findSCAttributeByName(String name) {
        Attribute attribute = AttributeDB.findAttributeByName(name);
        if (attribute == null) {
            throw new StructuredContentException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, name + " cannot be found");
        }

        return attribute;
    }

    /**
     * Non-static so it can call the task's upload and lookup helpers. For each inline text content
     * it tries the ID embedded in the reference, then an exact content match, then creates a new
     * document, and always records the result in the lookup under the reference's otherprops value
     * so resolveReferences can find it.
     */
    private class ImportDITATextContentVisitor implements StructuredContentMgr.ReusableTextContentVisitor {
        private final String filenameFromZIP;
        private final String pcmFolderID;
        private final List<String> projectIDs;
        private final StructuredContent structuredContent;
        private final SCImportDataStructure scImportDS;

        public ImportDITATextContentVisitor(String filenameFromZIP, String pcmFolderID, List<String> projectIDs,
                                            StructuredContent structuredContent, SCImportDataStructure scImportDS) {
            this.filenameFromZIP = filenameFromZIP;
            this.pcmFolderID = pcmFolderID;
            this.projectIDs = projectIDs;
            this.structuredContent = structuredContent;
            this.scImportDS = scImportDS;
        }

        @Override
        public void visit(Element docElement, InDITAReference inDITAReference, int index) {
            // in some ditamap file external references could be inline;
            // we only care about Segments in maps...
            if (structuredContent.getType() == StructuredContentMgr.DocumentTypeEnum.DITAMAP && !inDITAReference.isSegment()) {
                return;
            }

            try {
                String pcmType = inDITAReference.isSegment() ? "Segment" : "Statement";
                String language = getLangWithFallback(inDITAReference);
                String richTextVal = convertRichText(docElement);
                String elementType = inDITAReference.getElementType();

                List<NonBlockingIssueRecord> nonBlockingIssues = new ArrayList<>();

                // Issues raised while matching by ID are reported only if a new document is
                // created; if the content match succeeds they are dropped.
                DocVersion textContentDocVer = matchTextContentWithInDitaRef(docElement, inDITAReference, nonBlockingIssues);
                if (textContentDocVer == null) {
                    // fall back to matching by content
                    List<DocVersion> matchedDocVersions = matchTextContentWithExistingStatements(
                            richTextVal, language, elementType, projectIDs, false);
                    textContentDocVer = matchedDocVersions.stream().findFirst().orElse(null);
                }

                DocVersion newTextContentDocVer = null;

                if (textContentDocVer == null) { // matched neither by ID nor by content
                    // Built from the ZIP file's short name, the element type and the 1-based
                    // position, so the element at index 2 of type "note" ends in "_note_3.wcc".
                    String docName = FileUtils.getFileShortName(filenameFromZIP) + "_" + elementType + "_" + (index + 1) + ".wcc";
                    newTextContentDocVer = createAnAmazingNewSegmentOrStatement(inDITAReference, language, richTextVal, docName);
                    scImportDS.getNewDocuments().put(docName, newTextContentDocVer);
                    for (NonBlockingIssueRecord nonBlockingIssue : nonBlockingIssues) {
                        scImportDS.addNonBlockingImportIssue(nonBlockingIssue.getDocumentName(), nonBlockingIssue.getDocVersionID(), nonBlockingIssue.getErrorMsg());
                    }
                }

                String uniqueRefInXML = inDITAReference.getOtherprops(); // otherprops value uniquely identifies the reference in the DITA file

                // A new document gets a lookup entry and a view; a matched one goes through
                // addExistingDocument, which also lists it in the existing-files output under its
                // library name.
                if (newTextContentDocVer != null) {
                    Document newTextContentDoc = getDocumentMgrTMBean().findByIdLocal(newTextContentDocVer.getDocumentID());

                    scImportDS.getXMLRefTextWithResolvedDocVersions().put(uniqueRefInXML, newTextContentDocVer);
                    scImportDS.addDocVersionView(newTextContentDocVer, newTextContentDoc);
                } else if (textContentDocVer != null) {
                    Document textContentDoc = getDocumentMgrTMBean().findByIdLocal(textContentDocVer.getDocumentID());
                    scImportDS.addExistingDocument(
                            new StructuredContentMgr.ExistingDocumentInLibrary(textContentDocVer, textContentDoc),
                            uniqueRefInXML);
                } else {
                    // Reached when creation returned no version.
                    String errorMsg = pcmType + " cannot be imported.  Mandatory info is probably missing in DITA document or the " + pcmType + " is empty!";
                    scImportDS.addNonBlockingImportIssue(filenameFromZIP, "", errorMsg);
                    sLogger.log(Level.WARNING, errorMsg);
                }
            } catch (WFEngineNodeExecutionException ex) {
                throw ex;
            } catch (Exception ex) {
                if (inDITAReference != null) {
                    if (inDITAReference.isSegment()) {
                        sLogger.log(Level.SEVERE, "Segment(s) cannot be imported.", ex);
                        throw new WFEngineNodeExecutionException("wferror.cannotresolvesegmentindita");
                    } else {
                        sLogger.log(Level.SEVERE, "PCM statement(s) cannot be imported.", ex);
                        throw new WFEngineNodeExecutionException("wferror.cannotresolvepcmindita");
                    }
                } else {
                    sLogger.log(Level.SEVERE, "PCM statement(s) / Segment(s) cannot be imported.", ex);
                    throw new WFEngineNodeExecutionException("wferror.cannotresolveditaelement");
                }
            }
        }

        /**
         * Segments are created through createSegment, whose errors are fatal here; PCM statements
         * become a rich-text single content with one master element in the reference's language;
         * any other element type is fatal.
         */
        private DocVersion createAnAmazingNewSegmentOrStatement(InDITAReference inDITAReference, String language,
                                                                String richTextVal, String docName) {
            DocVersion newTextContentDocVer = null;
            if (inDITAReference.isSegment()) {
                List<String> errorMsgs = new ArrayList<>();
                newTextContentDocVer = createSegment(docName, language, richTextVal, pcmFolderID, errorMsgs);
                if (!errorMsgs.isEmpty()) {
                    String allErrors = errorMsgs.stream().collect(Collectors.joining("; "));
                    sLogger.log(Level.SEVERE, () -> "Segment " + docName + " cannot be imported. Details: " + allErrors);
                    throw new WFEngineNodeExecutionException("wferror.cannotresolvesegmentindita");
                }
            } else if (inDITAReference.isPCMStatement()) {
                TextContent dummyTextContent = SingleTextContent.create();
                dummyTextContent.setVersionCompatible("16.2");
                dummyTextContent.setElementType(inDITAReference.getElementType());
                dummyTextContent.setInvariant(false);
                dummyTextContent.setApprovalType(ContentApprovalType.DEFAULT);
                dummyTextContent.setType(ContentTextType.RICHTEXT);
                dummyTextContent.setDocName(docName);
                // isMaster is true, so only the master element is created and the master-language
                // argument is not used for it.
                TextContent newTextContent = prepareNewTextContent(pcmFolderID, language, richTextVal, dummyTextContent, true,
                        getMasterLangWithFallback(inDITAReference));
                newTextContentDocVer = uploadTextContent(newTextContent, pcmFolderID, null);
            } else { // neither a PCM statement nor a segment
                sLogger.log(Level.SEVERE, "Not supported type of DITA element (not a PCM statement nor Segment).");
                throw new WFEngineNodeExecutionException("wferror.cannotresolveditaelement");
            }
            return newTextContentDocVer;
        }

        /**
         * Matches through the doc version ID written in the reference. An invalid, deleted or
         * non-text-content ID only logs a warning. A different element type or different text adds
         * an issue and returns null. When the latest content has an element for the language, the
         * latest version is returned; otherwise a statement gets the language added as a new
         * version in the first library project, and a segment returns the version named by the ID.
         */
        private DocVersion matchTextContentWithInDitaRef(Element docElement, InDITAReference inDITAReference,
                                                         List<NonBlockingIssueRecord> nonBlockingIssues) throws Exception {
            String docVersionID = inDITAReference.getDocVersionId();
            String pcmType = inDITAReference.isSegment() ? "Segment" : "Statement";
            DocVersion docVersion = null;
            if (IdGenerator.isIDFormat(docVersionID)) {
                docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionID);
                if (docVersion != null && (docVersion.isDeleted() || !docVersion.isTextContentDocument())) {
                    docVersion = null;
                }
            }
            if (docVersion == null) {
                String errorMsg = "The ID: " + docVersionID + " does not correspond to an existing PCM " + pcmType + ". A new " + pcmType + " with a different ID will be created.";
                sLogger.log(Level.WARNING, errorMsg);
                return null;
            }

            DocVersion latestDocVersion = getDocumentMgrTMBean().loadLatestVersionLocal(docVersion.getDocumentID());
            TextContent textContent = getTextContentMgrTMBean().getLatestTextContentLocal(latestDocVersion.getObjectID());

            if (!StringUtils.compare(textContent.getElementType(), inDITAReference.getElementType())) {
                String errorMsg = "The ID: " + docVersionID + " refers to a PCM " + pcmType + " of type " + textContent.getElementType()
                        + " but the reference is " + inDITAReference.getElementType() + ". A new " + pcmType + " with a different ID will be created.";
                nonBlockingIssues.add(new NonBlockingIssueRecord(filenameFromZIP, "", errorMsg));
                return null;
            }

            String language = getLangWithFallback(inDITAReference);
            TextContentElement textContentElement = textContent.getElementForLanguage(language);
            String richTextVal = convertRichText(docElement);
            if (textContentElement != null) {
                // compare type does not matter as IDs are used - just check the text content
                if (!ContentUtil.compareRichText(
                        richTextVal, textContentElement.getTextData().getTextDataString(), false, true)) {
                    String errorMsg = "The ID: " + docVersionID + " refers to a PCM " + pcmType
                            + " of with mis-matched content. A new " + pcmType + " with a different ID will be created.";
                    nonBlockingIssues.add(new NonBlockingIssueRecord(filenameFromZIP, "", errorMsg));
                    return null;
                }
                return latestDocVersion;
            }

            if (inDITAReference.isPCMStatement()) {
                // add the missing language as a new non-master element of the existing statement
                return createAndUpdateTextContent(projectIDs.get(0), latestDocVersion, language, richTextVal, textContent, false);
            } else {
                return docVersion; // it is a Segment
            }
        }

        /**
         * Language order: the reference's own language, then the parsed content's language, then
         * "en".
         */
        private String getLangWithFallback(InDITAReference inDITAReference) {
            if (StringUtils.checkForValue(inDITAReference.getLanguage())) {
                return inDITAReference.getLanguage();
            } else {
                return StringUtils.checkForValue(structuredContent.getLanguage()) ? structuredContent.getLanguage() : "en";
            }
        }

        /**
         * Master-language order: the reference's own language, then the parsed content's master
         * language, then the same fallback as getLangWithFallback.
         */
        private String getMasterLangWithFallback(InDITAReference inDITAReference) {
            if (StringUtils.checkForValue(inDITAReference.getLanguage())) {
                return inDITAReference.getLanguage();
            } else {
                return StringUtils.checkForValue(structuredContent.getMasterLanguage()) ? structuredContent.getMasterLanguage() : getLangWithFallback(inDITAReference);
            }
        }

        /**
         * Trims the element text (empty when absent), unescapes XML entities and converts the
         * result to rich text, so matching and creation use the same form.
         */
        private String convertRichText(Element element) {
            return ContentUtil.convertSimpleToRichText(StringEscapeUtils.unescapeXml(
                    StringUtils.trimValue(element.getTextContent()).orElse("")));
        }
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/topic/re_wc_ImportStructuredContentNode";
    }

    @Override
    public String getType() {
        return "importstructuredcontent";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Import-Dita.png";
    }

    @Override
    public boolean isEnabled() {
        // The node is offered only when the structured content license is present.
        return StructuredContentLicense.hasLicense();
    }

    @Override
    public String[] getParameterKeys() {
        return new String[]{SC_LIBRARY_NAME, SC_FOLDER_NAME, SC_PCM_FOLDER_NAME, SC_DEFAULT_LANGUAGE, SC_MASTER_LANGUAGE};
    }

    @Override
    public Object[] getParameterClasses() {
        // Defaults follow getParameterKeys order: library projects default to "<projname/>" and
        // the default language to "en".
        return new Object[]{"<projname/>", "", "", "en", ""};
    }

    @Override
    public String[] getParameterTypes() {
        return new String[]{"String", "String", "String", "String", "String"};
    }

    @Override
    public Object[] getWorkflowOutputs() {
        // Declares the four outputs that executeAsync fills: existing files, new files, missing
        // references and errors.
        return new Object[]{
                new Object[]{WFEngineConstants.sOutputExistingFiles, 0},
                new Object[]{WFEngineConstants.sOutputNewFilesCreated, 0},
                new Object[]{WFEngineConstants.sOutputMissingReferences, 2},
                new Object[]{WFEngineConstants.sOutputError, 2}};
    }
}
