/*
 * Serves a structured-content editor and several export pipelines from one stateless bean. Loading
 * turns stored DITA topics and maps into editor XML by replacing each reference ID (a 16-character
 * document ID, "_" and a reference index) with a per-session editor document ID registered in the
 * FES through fesTM. Saving reverses that rewrite, checks in a new version and repoints the
 * SC_REFERENCE-family document-reference attributes of the document and its parents. Export and
 * the DITA-OT transform share processSCFiles, which resolves the same reference indexes and copies
 * each referenced file into temp files collected in an SCPackageParams. Other parts package
 * InDesign assets and barcodes, run InDesign scripts, store annotations with events and
 * post-process DOCX output.
 */
package com.dorviza.webcenter.structuredcontent;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecurityTMBean;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.docreferences.DocReferenceTMBean;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.indesign.InDesignMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.viewer.ViewServerTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.sql.SQLException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.filewriter.CheckinWriterBean;
import com.dorviza.webcenter.filewriter.WriterBeanUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DefaultEventFactory;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.EventFactory;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.Vector;
import org.json.JSONObject;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import org.w3c.dom.Element;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.external.VM;
import com.dorviza.webcenter.external.process.ProcessExecutionResult;
import com.dorviza.webcenter.external.process.StableProcessWrapper;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.google.common.base.Joiner;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.zip.ZipOutputStream;
import org.apache.commons.lang.math.NumberUtils;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import com.dorviza.webcenter.document.UploadDocumentConstants;
import com.dorviza.webcenter.filereader.DocReaderBean;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.select.Elements;
import org.w3c.dom.DocumentType;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Comparator;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.content.ContentSourceHelper;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileWriter;
import org.json.JSONArray;
import org.jsoup.parser.Parser;
import com.adobe.ns.indesign.soap.Data;
import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.indesign.core.InDesignScriptArgsBuilder;
import com.dorviza.webcenter.src.root.indesign.core.InDesignScriptResponse;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServer;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServerClient;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServerClientFactory;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.valvonex.wc.ejb.ErrorTag;
import java.io.Writer;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.eventbus.event.document.DocumentEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationResolvedEvent;
import java.io.OutputStream;
import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.w3c.dom.NamedNodeMap;
import com.dorviza.webcenter.src.root.AttributeDB;
import java.util.regex.Matcher;
import javax.xml.xpath.XPathExpressionException;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudConvertService;
import com.dorviza.webcenter.textcontent.BarcodeElementGS1Detail;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import java.math.BigInteger;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Random;

@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {

    private static final String MAP_ELEMENT = "map";

    private static final String CHUNK_ELEMENT = "chunk";

    private static final String CHUNK_ELEMENT_VALUE = "to-content";

    /**
     * Default DITA-OT process limit, used by generateStructuredContentOutput when
     * config.properties has no timeout key; getSCDocumentsAsXHTML passes the same amount written
     * as 120 * 1000.
     */
    public static final long TIME_OUT_VALUE = 120000L;

    public static final String HTML_EXT = "html";

    public static final String HTML5_EXT = "html5";

    public static final String XHTML_EXT = "xhtml";

    public static final String DOCX = "docx";

    public static final String DITA_BAT_PATH = "\\bin\\dita.bat";

    private static final String ASSETS = "assets";

    private static final String ATTRIBUTES = "attributes";

    private static final String INDESIGN_LANGUAGE = "indesignLanguages";

    private static final String GRAPHIC_LINK = "GRAPHIC_LINK";

    private static final String FONTS_FOLDER = "document fonts";

    private static final String GRAPHIC = "GRAPHIC";

    private static final String BARCODE = "BARCODE";

    private static final String ICXML = "icxml";

    private static final String ZIP_EXT = ".zip";

    private static final String PDF_EXT = ".pdf";

    private static final String DOC_VERSION_NOT_FOUND_STRING = "The document requested could not be found in the database. Document Version Id - ";

    private static final String IMAGE_RESIZE_LONGEST_EDGE_PIXELS = "image_resize_longest_edge_pixels";

    private static final String ORDERID = "orderID";

    private static final String PATH = "path";

    private static final String INSTANCESEQUENCE = "instanceSequence";

    private static final String LOCALEID = "localeId";

    private static final String ENCODING = "Encoding";

    private static final String VALUE = "Value";

    public static final String NODENAME = "nodeName";

    public static final String BARCODEPROPS = "barcodeProps";

    public static final String INFO = "info";

    /**
     * Finds the locale number in a barcode element name, ignoring case: for Barcode_I3_L12, group
     * 1 is "12".
     */
    private static final Pattern LOCALE_ID_PATTERN = Pattern.compile("_L(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * Extensions without their dot that appendImageKeydefXML turns into format "image" for
     * transforms; it lower-cases the extension first, so "PNG" matches too.
     */
    private static final Set<String> IMAGE_FORMATS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new String[]{"svg",
            "gif", "bmp", "jpg", "tif", "eps", "jpeg", "png", "tiff"})));

    private static final Logger log = LogMgr.getLogger(StructuredContentTMBean.class);

    private static final String OUTPUT_XREF_PREPROCESSING = "preProcessXrefLinks";

    private static final String OUTPUT_POSTPROCESSING = "doPostProcessing";

    private static final String OUTPUT_UPDATE_FIELDS = "doUpdateFields";

    private static final String REFERENCED_PARAGRAPH = "referenced_paragraph";

    private static final String WC_CLOUD_BARCODE_GENERATION = "WC_CLOUD_BARCODE_GENERATION";

    private static final String SC_OUTPUT_IMAGE_ATTRIBUTE = "SC_OUTPUT_IMAGE";

    private static final String INDENT_XSL = "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\" xmlns:redirect=\"http://xml.apache.org/xalan/redirect\" extension-element-prefixes=\"redirect\" xmlns:xalan=\"http://xml.apache.org/xslt\"><xsl:output method=\"xml\" indent=\"yes\" xalan:indent-amount=\"4\"/><xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template></xsl:stylesheet>";

    /**
     * Static, so one flag covers every instance of the bean in the JVM; the enable and disable
     * methods near the end switch it.
     */
    private static boolean debugDitaOT = false;

    /**
     * Gives a per-day file name of the form DitaOT.log.<year-month-day>.log; dumpDitaOTLogText
     * formats it in UTC, so runs of one UTC day append to the same file.
     */
    private static DateTimeFormatter DITA_OT_LOG_NAME_FORMATTER = DateTimeFormatter.ofPattern("'DitaOT.log.'yyyy-MM-dd'.log'");

    /**
     * Supplies the context for project lookups in copyReferenceToShare and copyBarCodesToShare and
     * is handed to the copy-local helper.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * Singleton that saveStructuredContentDocument asks which editor documents a save affects.
     */
    private final FontoEditorStatesMgr fesMgr = FontoEditorStatesMgr.getInstance();

    @EJB
    ContentLanguagesTMBean contentLanguagesTMBean;

    @EJB
    ContentMgrTMBean contentMgrTMBean;

    @EJB
    DocReferenceTMBean docReferenceTMBean;

    @EJB
    DocumentMgrTMBean documentMgrTMBean;

    @EJB
    EventBusBean eventBusBean;

    @EJB
    FontoEditorStatesTMBean fesTM;

    @EJB
    ProfileDefaultTMBean profileDefaultTMBean;

    @EJB
    ProjectTMBean projectTMBean;

    @EJB
    SecurityTMBean securityTMBean;

    @EJB
    StructuredContentRevertTMBean scRevertTMBean;

    @EJB
    StructuredContentVersionManagerTMBean scVersionManagerTM;

    @EJB
    TextContentMgrTMBean textContentMgrTMBean;

    /**
     * Same bean type as profileDefaultTMBean; getICXML reads the cloud barcode flag through this
     * field.
     */
    @EJB
    protected ProfileDefaultTMBean _profileTMBean = null;

    @EJB
    ViewServerTMBean viewServerTMBean;

    @EJB
    InDesignMgrTMBean inDesignMgrTMBean;

    /**
     * Remote entry point for one document: it delegates with loadXMLContent true, so the result
     * carries editor XML and, for a document without parents, the set of session documents that
     * reference it.
     */
    @Override
    @WCRUser
    public StructuredContentDocumentFonto getSCDocumentForFonto(
            String userIdentity,
            String docVersionId,
            String editSessionId) {
        return getSCDocumentForFontoLocal(userIdentity, docVersionId, true, editSessionId);
    }

    /**
     * Builds the editor view of one version. Not-found and not-authorized outcomes come back as
     * error-coded objects rather than exceptions, so a tree walk can leave out a child and go on;
     * a failed login throws. The result also names two "latest" versions: the latest of the
     * document overall and the one the parent's reference entry currently points to.
     */
    private StructuredContentDocumentFonto getSCDocumentForFontoLocal(
            String userIdentity,
            String docVersionId,
            boolean loadXMLContent,
            String editSessionId) {
        return EjbSetup.withContext((ctx, setup) -> {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
                        "User not logged in");
            }

            // An ID not in object-ID format never reaches the database; the error object then
            // carries the literal text "docversionid not resolved" in place of the bad input.
            if (!IdGenerator.isIDFormat(docVersionId)) {
                return new StructuredContentDocumentFonto(
                        "docversionid not resolved",
                        StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND);
            }

            try {
                DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
                if (docVersion == null) {
                    return new StructuredContentDocumentFonto(
                            docVersionId,
                            StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND);
                }

                Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
                if (document == null) {
                    log.log(Level.WARNING, () -> "Document " + docVersion.getDocumentID() + " not found.");
                    return new StructuredContentDocumentFonto(
                            docVersionId,
                            StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND);
                }

                // The session state tells where this version sits in the editor tree; fontoParents
                // is empty for a version with no parent in the session, such as the root.
                ReadOnlyFontoEditorState fes = fesTM.getFESBySessionID(editSessionId);
                List<FontoParent> fontoParents = fes.getParentsOfDocVersionId(docVersionId);
                DocVersion latestVersionOutsideContext = null;
                // A root opened as an older version keeps that version as its own "latest", so a
                // refresh does not jump to a newer one. In every other case the document's real
                // latest version is loaded, and a missing one ends the call as not found.
                if (fontoParents.isEmpty() && fes.isRootDocumentOlderVersion()) {
                    // Refreshing an older version, will keep showing the old version.
                    latestVersionOutsideContext = docVersion;
                } else {
                    latestVersionOutsideContext = documentMgrTMBean.loadLatestVersionLocal(document.getObjectID());
                    if (latestVersionOutsideContext == null) {
                        log.log(Level.WARNING, () -> "Latest version of document " + document
                                .getObjectID() + " not found.");
                        return new StructuredContentDocumentFonto(
                                docVersionId,
                                StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND);
                    }
                }
                // For a child, "latest in context" is what the parent's reference entry for this
                // reference index points to, which may lag behind the document. Example: a child
                // document at version 5 whose parent map still references version 3 gets 3 here
                // and 5 as latestVersionOutsideContext. A root, or a parent entry without a
                // reference index, uses the overall latest.
                String latestVersionInContextDocVerId = null;
                if (fontoParents.isEmpty()) {
                    latestVersionInContextDocVerId = latestVersionOutsideContext.getObjectID();
                } else {
                    // Only the first parent is taken into account here.
                    String parentFontoDocumentId = fontoParents.get(0).getFontoDocumentId();
                    String referenceIndex = fontoParents.get(0).getReferenceIndex();
                    if (referenceIndex == null) {
                        latestVersionInContextDocVerId = latestVersionOutsideContext.getObjectID();
                    } else {
                        String parentDocVersionId = fes.getDocVersionId(parentFontoDocumentId);
                        DocVersion parentDocVersion = documentMgrTMBean.findDocVersionByIdLocal(parentDocVersionId);
                        if (parentDocVersion != null) {
                            // A reference index missing from the parent's attributes makes
                            // findDocVersionBySCReference throw SC_CANNOT_FIND_REFERENCED_DOCUMENT
                            // rather than return null.
                            latestVersionInContextDocVerId = findDocVersionBySCReference(ctx, parentDocVersion, referenceIndex);
                        } else {
                            latestVersionInContextDocVerId = docVersionId;
                            log.log(Level.WARNING, () -> "Could not load docversion (" + parentDocVersionId + ") of parent from documentversion (" + docVersionId + ").");
                        }
                    }
                }

                // Parents are resolved before the view check so that a DOCUMENT_NOT_AUTHORIZED
                // answer still carries the parent list of the blocked document.
                Permission p = setup.getDocVersionPermission(aco, docVersionId);
                List<StructuredContentDocumentFontoParent> parents = getStructuredContentDocumentFontoParentFromFontoParent(ctx, setup, fes, fontoParents, aco);
                if (!p.isView()) {
                    return new StructuredContentDocumentFonto(
                            docVersionId,
                            parents,
                            StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED
                    );
                }

                // Stays empty when loadXMLContent is false, which is how
                // getSCDocumentStateForFonto fetches state without content.
                XMLContentForFonto xmlContentForFonto = new XMLContentForFonto("", null);
                // This hashset contains docversionIds referencing this document in this session
                HashSet<String> documentsWithDisplayStatus = new HashSet<>();

                if (loadXMLContent) {
                    // Only a document without parents in the session collects the IDs of session
                    // documents that reference it; for children documentsWithDisplayStatus stays
                    // empty.
                    if (parents.isEmpty()) {
                        // Only root documents hold information about referencing documents
                        FesHierarchyBuilderHelper fesHierarchyBuilderHelper = new FesHierarchyBuilderHelper(ctx, this.documentMgrTMBean, this.fesTM, fes);
                        fesHierarchyBuilderHelper.addReferencesInFes(docVersionId, documentsWithDisplayStatus);
                    }

                    xmlContentForFonto = getXMLContentForFonto(ctx, setup, aco, docVersion, editSessionId);
                }
                // The version lookup runs first and the document lookup second; the ||
                // short-circuits, so the document lookup runs only when the version lookup returns
                // false. The first project found is used, and an empty project ID stands when
                // there is none; the warning does not stop the call.
                ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
                List<ProjectDoc> projectDocs = new ArrayList<>();
                String projectId = "";
                if (!(projectDocMgrDB.loadByDocVersionId(ctx, docVersion.getObjectID(), projectDocs)
                        || projectDocMgrDB.loadByDocumentId(ctx, docVersion.getDocumentID(), projectDocs))) {
                    log.log(Level.WARNING, () -> "Could not get project of document with ID " + docVersion.getDocumentID());
                }
                if (!projectDocs.isEmpty()) {
                    projectId = projectDocs.get(0).getProjectID();
                }

                String language = getDocumentLanguage(ctx, docVersion.getObjectID());

                return new StructuredContentDocumentFonto(
                        docVersion,
                        latestVersionInContextDocVerId,
                        latestVersionOutsideContext,
                        document,
                        p,
                        parents,
                        xmlContentForFonto.getXmlContent(),
                        xmlContentForFonto.getXmlDocument(), xmlContentForFonto.getDocVersionIdsReferencedFiles(),
                        projectId, language, documentsWithDisplayStatus);
            } catch (InvalidRemoteParameterException e) {
                // A lookup that rejects its parameters is reported as not found, like the other
                // missing-document cases.
                return new StructuredContentDocumentFonto(
                        docVersionId,
                        StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND);
            }
        });
    }
    /**
     * Reloads the version by ID and reads its SC_LANGUAGE value; callers use it as the topic
     * language that text-content references fall back to.
     */
    private String getDocumentLanguage(AppContext ctx, String docVersionId) throws SQLException {
        DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
        String language = DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, "SC_LANGUAGE");
        return language;
    }

    /**
     * Turns session parents into view objects holding the parent version, the child's reference
     * index inside it and the user's permission on the parent, keeping the order. Checked
     * exceptions cannot leave the stream lambda, so they are wrapped as UNKNOWN_EXCEPTION, while a
     * WebCenterRemoteException is rethrown as is to keep its tag.
     */
    private List<StructuredContentDocumentFontoParent> getStructuredContentDocumentFontoParentFromFontoParent(
            AppContext ctx,
            EjbSetup setup,
            ReadOnlyFontoEditorState fes,
            List<FontoParent> fontoParents,
            AccessControlObject aco) {
        return fontoParents.stream().map(parent -> {
            String parentDocVersionID = fes.getDocVersionId(parent.getFontoDocumentId());
            String refIndex = parent.getReferenceIndex();
            Permission parentPermission;
            try {
                parentPermission = setup.getDocVersionPermission(aco, parentDocVersionID);
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
            DocVersion parentDocVersion = documentMgrTMBean.findDocVersionByIdLocal(parentDocVersionID);
            return new StructuredContentDocumentFontoParent(parentDocVersion, refIndex, parentPermission);
        }).collect(Collectors.toList());
    }

    /**
     * Loads a whole tree for the editor in one call: the root and every document reachable through
     * references, keyed by editor document ID. The reference-index cache is enabled for the walk
     * so findDocVersionBySCReference can answer repeated lookups of the same referrer and index
     * from it; the try-with-resources closes the cache manager afterwards.
     */
    @Override
    @WCRUser
    public HashMap<String, StructuredContentDocumentFonto> getSCDocumentsForFonto(
            String userIdentity,
            String rootDocVersionId,
            String editSessionId) {
        return EjbSetup.withContext(ctx -> {
            try (RefIndexCacheManager refIndexCacheMgr = RefIndexCacheManager.getInstance()) {
                refIndexCacheMgr.enable();
                HashMap<String, StructuredContentDocumentFonto> scDocuments = new HashMap<>();
                visitSCStructure(ctx, userIdentity, rootDocVersionId, (document) -> {
                    String docVersionId = document.getDocVersionId();
                    // Errors abort the call only when they concern the root; a missing or
                    // forbidden child is just left out of the result.
                    if (rootDocVersionId.equals(docVersionId) && document.getErrorCode() != null) {
                        if (document.getErrorCode() == StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED) {
                            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
                        }
                        if (document.getErrorCode() == StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND) {
                            throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG);
                        }
                    }
                    // Registration follows visit order, and visitSCDocument visits a document
                    // before its references, so each parent is already in the session when its
                    // children are added.
                    if (IdGenerator.isIDFormat(docVersionId)
                            && document.getDocVersion() != null
                            && document.isValid()) {
                        // only add valid documents to the datastructure
                        updateParentsAndAddToFES(editSessionId, scDocuments, document);
                    }
                }, editSessionId);
                // Some HREFs to Structured Content can not be resolved while serializing the Document to XML string.
                // Process these XREFs now that the complete Fonto editor state is known.
                processUnresolvedXREFs(ctx, scDocuments, editSessionId);
                // Child version lists and master references need the complete map, so they are
                // added only after the walk and the XREF pass.
                ReadOnlyFontoEditorState roFES = fesTM.getFESBySessionID(editSessionId);
                scVersionManagerTM.addChildVersionList(scDocuments, roFES);
                scVersionManagerTM.addMasterDocumentReferences(ctx, scDocuments, roFES);

                // The revert target stays on a document only where scRevertTMBean allows it;
                // otherwise it is cleared on the returned object.
                for (StructuredContentDocumentFonto scDocument : scDocuments.values()) {
                    if (!scRevertTMBean.shouldShowRevertButton(editSessionId, scDocument)) {
                        scDocument.setRevertTo(null);
                    }
                }
                return scDocuments;
            }
        });
    }

    /**
     * Loads a single document on demand and gives it the same post-processing as the batch call
     * (session registration, child version list, master references, revert check), without walking
     * its references or running the XREF pass.
     */
    @WCRUser
    @Override
    public StructuredContentDocumentFonto getSCDocumentForFontoJIT(String userIdentity, String docVersionId, String editSessionId) {
        return EjbSetup.withContext((ctx) -> {
            StructuredContentDocumentFonto scDocument = getSCDocumentForFonto(userIdentity, docVersionId, editSessionId);
            HashMap<String, StructuredContentDocumentFonto> scDocuments = new HashMap<>();
            updateParentsAndAddToFES(editSessionId, scDocuments, scDocument);
            ReadOnlyFontoEditorState roFES = fesTM.getFESBySessionID(editSessionId);
            scVersionManagerTM.addChildVersionList(scDocuments, roFES);
            scVersionManagerTM.addMasterDocumentReferences(ctx, scDocuments, roFES);
            if (!scRevertTMBean.shouldShowRevertButton(editSessionId, scDocument)) {
                scDocument.setRevertTo(null);
            }
            return scDocument;
        });
    }

    /**
     * Collects parent version IDs and reference indexes into two parallel lists where the same
     * position describes the same parent; parents whose version did not load are left out of both.
     * The editor ID returned for the document becomes its key in scDocuments.
     */
    private void updateParentsAndAddToFES(String editSessionId, HashMap<String, StructuredContentDocumentFonto> scDocuments, StructuredContentDocumentFonto document) {
        List<String> parentDocVersionIds = new ArrayList<>();
        List<String> referenceIndexes = new ArrayList<>();
        if (document.getParents() != null) {
            for (StructuredContentDocumentFontoParent parent : document.getParents()) {
                if (parent.getDocVersion() != null) {
                    parentDocVersionIds.add(parent.getDocVersion().getObjectID());
                    referenceIndexes.add(parent.getReferenceIndexChild());
                }
            }
        }
        String fontoDocumentId = fesTM.getOrAddFontoDocumentId(editSessionId, document.getDocVersion(), parentDocVersionIds, referenceIndexes);
        scDocuments.put(fontoDocumentId, document);
    }

    /**
     * Second pass over xrefs. replaceXMLReferenceForFonto leaves an xref unchanged while its
     * target cannot be found in the session, so once all documents are registered this pass
     * retries every xref whose href still has the reference-ID shape. A document with at least one
     * rewritten xref is serialized again once, since updatedDocuments is keyed by version ID.
     */
    private void processUnresolvedXREFs(AppContext ctx, HashMap<String, StructuredContentDocumentFonto> scDocuments, String editSessionId) throws Exception {
        HashSet<String> docVersionIDsHREFs = new HashSet<>();
        HashMap<String, StructuredContentDocumentFonto> updatedDocuments = new HashMap<>();
        for (StructuredContentDocumentFonto scDocument : scDocuments.values()) {
            if (scDocument.getXmlDoc() == null) {
                // Documents without an XML document are skipped.
                continue;
            }
            StructuredContentMgr.visitXMLHRefs(scDocument.getXmlDoc(), element -> {
                if (StructuredContentMgr.isXref(element)) {
                    String hrefValue = element.getAttribute("href");
                    DitaURI ditaURI = new DitaURI(hrefValue);
                    // Only hrefs whose document part has the reference-ID shape are retried.
                    if (isSCReferenceId(ditaURI.getDocument())) {
                        if (replaceXMLReferenceForFonto(ctx, scDocument.getDocVersion(), element, hrefValue, "href", docVersionIDsHREFs, editSessionId)) {
                            updatedDocuments.put(scDocument.getDocVersionId(), scDocument);
                        }
                    }
                }
            });
        }
        for (StructuredContentDocumentFonto updatedDocument : updatedDocuments.values()) {
            // Serializing again needs the document and topic type so convertXMLToString writes the
            // matching doctype.
            StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, updatedDocument.getDocument().getName());
            StructuredContentMgr.TopicTypeEnum topicType = StructuredContentMgr.getTopicType(ctx, updatedDocument.getDocVersion());
            updatedDocument.setXMLContent(StructuredContentMgr.convertXMLToString(updatedDocument.getXmlDoc(), type, topicType));
        }
    }

    /**
     * State-only refresh: each ID goes through the same path with loadXMLContent false, giving one
     * result per input ID in input order, with error-coded objects instead of exceptions for
     * missing or forbidden versions.
     */
    @Override
    public List<StructuredContentDocumentFonto> getSCDocumentStateForFonto(String userIdentity, List<String> docVersionIds, String editSessionId) {
        List<StructuredContentDocumentFonto> result = new ArrayList<>();
        for (String docVersionId : docVersionIds) {
            result.add(getSCDocumentForFontoLocal(userIdentity, docVersionId, false, editSessionId));
        }
        return result;
    }

    /**
     * Saves one editor document: finds its version and parents in the session, saves a new
     * version, updates the session maps and returns a fresh state object whose XML content is set
     * to null, so the response carries state only.
     */
    @Override
    @WCRUser
    public StructuredContentDocumentFonto saveStructuredContentDocument(String userIdentity,
            String editSessionId,
            String fontoDocId,
            String xmlContent,
            String metadata){
        ReadOnlyFontoEditorState fes = fesTM.getFESBySessionID(editSessionId);
        String docVersionId = fes.getDocVersionId(fontoDocId);
        List<FontoParent> parents = fes.getParents(fontoDocId);
        // Each parent becomes "parentVersionId:referenceIndex", e.g. "V7:3" for index 3 under
        // parent version V7; a parent missing from the session contributes ":3".
        // impactedFontoDocIds is computed from this set before the save changes the session.
        Set<String> parentIdentifiers = parents.stream().map(parent -> {
            String parentFontoDocumentId = parent.getFontoDocumentId();
            FontoDocumentInfo parentFontoDocumentInfo = fes.getFontoDocumentInfo(parentFontoDocumentId);
            return (parentFontoDocumentInfo != null ? parentFontoDocumentInfo.getDocVersionId() : "") + ":" + parent.getReferenceIndex();
        }).collect(Collectors.toSet());
        List<String> impactedFontoDocIds = fesMgr.findAllImpactedDocumentsBySave(parentIdentifiers, docVersionId);
        StructuredContentSaveResult saveResult = saveStructuredContentDocumentImpl(userIdentity, docVersionId, parents, xmlContent, metadata, fes);
        // A refused save returns an error object with the unchanged version ID and leaves the
        // session untouched.
        if (saveResult.getErrorCode() != null) {
            return new StructuredContentDocumentFonto(saveResult.getDocVersionId(), saveResult.getErrorCode());
        }

        // After this call the editor ID refers to the new version; the impacted IDs found before
        // the save are handed over for the same update.
        fesTM.updateFESMapOnDocumentSave(editSessionId, fontoDocId, saveResult, impactedFontoDocIds);
        String newDocVersionId = saveResult.getDocVersionId();
        StructuredContentDocumentFonto updatedDocument = getSCDocumentForFonto(userIdentity, newDocVersionId, editSessionId);
        updatedDocument.setXMLContent(null);
        return updatedDocument;
    }

    /**
     * Performs the save: checks login and permissions, refuses non-latest versions, converts
     * editor XML back to stored form, checks in a new version, sets its SC_ID, repoints the
     * parents' reference entries, updates the four reference attributes of the new version and
     * applies master metadata. Permission problems return error-coded results, while structural
     * problems throw.
     */
    private StructuredContentSaveResult saveStructuredContentDocumentImpl(String userIdentity, String docVersionId, List<FontoParent> fontoParents, String xmlContent, String metadata, ReadOnlyFontoEditorState readonlyFES)
    {
        return EjbSetup.withContext(((ctx, setup) ->
        {
            if (!IdGenerator.isIDFormat(docVersionId))
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "docVersionId " + docVersionId + " not valid");

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

            if (aco == null)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }
            Operator operator = AccessControlMgr.getInstance().getOperator(aco);
            // Profile option read with default 0; only the value 1 turns escalation on.
            boolean parentMapPermissionEscalation = profileDefaultTMBean.loadOptionalLocal("WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION", 0) == 1;

            List<StructuredContentDocumentFontoParent> parents = getStructuredContentDocumentFontoParentFromFontoParent(ctx, setup, readonlyFES, fontoParents, aco);


            EventFactory eventFactory = DefaultEventFactory.instance();

            // Without rights on every parent map the save is refused, unless escalation is on;
            // then the save goes ahead and the parent attribute events are built by
            // ElevatedEventFactory. The event for the document's own SC_ID keeps using
            // DefaultEventFactory.
            if (!doesUserHavePermissionsOnParentMap(ctx, parents))
            {
                if (!parentMapPermissionEscalation)
                    return new StructuredContentSaveResult(docVersionId, StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED);
                else
                    eventFactory = ElevatedEventFactory.instance();
            }

            Permission p = setup.getDocVersionPermission(aco, docVersionId);

            // Saving needs both view and check-in rights on the version being replaced.
            if (!p.isView() || !p.isCheckin())
            {
                log.info(() -> "No checkout permissions on document version id " + docVersionId);
                return new StructuredContentSaveResult(docVersionId, StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED);
            }

            DocVersion docVersion = DocVersionMgrDB.getDocVersionByID(ctx, docVersionId);
            if (!docVersion.isLoaded())
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Docversion with id " + docVersionId + " not found");
            Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
            if (document == null)
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document with id " + docVersion.getDocumentID() + " not found");
            int versionIndex = docVersion.getVersionCounter();
            int lastVersionIndex = document.getLastVersionIndex();
            // Only the latest version may be edited. Example: an editor holding version counter 3
            // while the document's last version index is 4 gets an exception, so the save cannot
            // put older content on top of a newer version.
            if (lastVersionIndex != versionIndex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "You cannot make modifications to a non-latest version " + docVersionId);
            }

            // Throws when the document is in no project; the IDs go to the check-in and give one
            // event per project.
            List<String> projectIDs = getProjectsIDs(userIdentity, docVersionId);

            // Turns editor IDs back into reference IDs, writes the SC ID computed for the next
            // version counter and reports which reference entries must be added, repointed or
            // deleted.
            UpdateXMLResult updatedXMLReturn = updateXMLUponNewVersion(ctx, xmlContent, document.getName(), docVersion, readonlyFES);
            String updatedXML = updatedXMLReturn.getXMLContent();
            Set<Pair<String, String>> docRefDocVersionIDsToUpdate = updatedXMLReturn.getdocRefDocVersionIDsToUpdate();
            Set<Pair<String, String>> docRefDocVersionIDsToDelete = updatedXMLReturn.getDocRefDocVersionIDsToDelete();
            // Changing reference attributes needs the Update right as well; lacking it is reported
            // as SAVING_INVALID_CONTENT rather than as not authorized.
            if (!docRefDocVersionIDsToUpdate.isEmpty() || !docRefDocVersionIDsToDelete.isEmpty())
            {
                if (!p.isUpdate())
                {
                    log.info(() -> "No Change Properties permissions on document version id " + docVersionId);
                    return new StructuredContentSaveResult(docVersionId, StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.SAVING_INVALID_CONTENT);
                }
            }
            String newTmpDocVersionID = null;
            // The check-in writer is opened for the document, given the file name, fed the UTF-8
            // bytes of the rewritten XML, and getResult returns the new version ID;
            // try-with-resources closes the writer even when a step fails.
            try (CheckinWriterBean checkinWriterBean = LocalBeanFinder.find(CheckinWriterBean.class))
            {
                checkinWriterBean.open(userIdentity, document.getObjectID(), "Saved in the Structured Content Editor", projectIDs, false, false, false, null);
                UploadDocProperties docProperties = new UploadDocProperties(document.getName(), document.getName());
                checkinWriterBean.setDocProperties(userIdentity, docProperties);
                WriterBeanUtil.bufferedWriteToBean(updatedXML.getBytes(StandardCharsets.UTF_8), checkinWriterBean);
                newTmpDocVersionID = checkinWriterBean.getResult(null);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Unsupported encoding UTF-8", e);
            }
            String newDocVersionId = newTmpDocVersionID;
            DocVersion newDocVersion = DocVersionMgrDB.getDocVersionByID(ctx, newDocVersionId);
            if (!newDocVersion.isLoaded())
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Docversion with id " + newDocVersionId + " not found");
            // updateXMLUponNewVersion wrote an SC ID computed for counter + 1. If the new version
            // got another counter, a different check-in came in between and the written ID does
            // not fit this version, so the save fails. Example: read at counter 4, expected 5, got
            // 6.
            if (newDocVersion.getVersionCounter() != updatedXMLReturn.getVersionCounter())
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The id is not inline with the version counter, this means that another version has been uploaded in the meantime");
            String assetID = updatedXMLReturn.getID();
            DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
            Vector<DocVerAttrValue> attr = docVerAttrMgrDB.loadAttributesByCategory(ctx, docVersion.getDocumentID(), newDocVersionId, docVersion.getAttributeCategoryID());
            // The SC_ID attribute of the new version is set to the generated ID; the copy taken
            // before the change gives the event both old and new values.
            Optional<DocVerAttrValue> docAttrValueOptional = attr.stream().filter(a -> a.getAttribute().getName().equalsIgnoreCase("SC_ID")).findAny();
            if (docAttrValueOptional.isPresent())
            {
                DocVerAttrValue docVerAttrValue = docAttrValueOptional.get();

                var docVerAttrValueOriginal = new DocVerAttrValue();
                docVerAttrValueOriginal.copy(docVerAttrValue);

                docVerAttrValue.setStringValue(assetID);
                docVerAttrMgrDB.update(ctx, docVerAttrValue);

                List<DocVerAttrValue> oldAttributes = Collections.singletonList(docVerAttrValueOriginal);
                List<DocVerAttrValue> newAttributes = Collections.singletonList(docVerAttrValue);

                // First save edited document base SCID
                logDocAttributesChangedEventForProjects(ctx, operator, projectIDs, document, newDocVersionId, oldAttributes, newAttributes, DefaultEventFactory.instance());

            }
            // Each parent map in the session holds a reference entry for this child under its
            // reference index; that entry is repointed to the new version, with counter and type
            // refreshed, so the parent follows the new child version without a new parent version.
            // Parents without a valid version ID or reference index are skipped with an info log.
            for (StructuredContentDocumentFontoParent parent : parents)
            {
                String docVersionIdParent = parent.getDocVersionID();
                String referenceIndex = parent.getReferenceIndexChild();
                if (!IdGenerator.isIDFormat(docVersionIdParent) || referenceIndex == null)
                {
                    log.info(() -> "saveStructuredContentDocument: No parent docversionid provided when saving: " + docVersionId);
                    continue;
                }
                DocVersion docVersionParent = parent.getDocVersion();
                DocVerAttrValue docRefAttrValue = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVersionParent.getObjectID(),
                        docVersionParent.getDocumentID(), attributeIdFor("SC_REFERENCE"), true);
                List<DocumentReferenceAttributeView> matchingDocRef = findDocRefBySCReference(docRefAttrValue, referenceIndex);
                // An empty match list, which findDocRefBySCReference also returns for a missing
                // attribute, ends the save with SC_CANNOT_FIND_REFERENCED_DOCUMENT; otherwise the
                // first match is repointed.
                if (matchingDocRef != null)
                {
                    if (matchingDocRef.isEmpty())
                    {
                        throw new WebCenterRemoteException(
                                StructuredContentErrorTags.SC_CANNOT_FIND_REFERENCED_DOCUMENT,
                                "Unable to find referenced document in SC_REFERENCE attribute of document (" + docVersionParent.getObjectID() + ") for SC_REFERENCE_INDEX: " + referenceIndex
                        );
                    }
                    DocumentReferenceAttributeView docref = matchingDocRef.get(0);
                    // Copied before the change so the parent event can show old and new attribute
                    // values.
                    var originalDocRefAttrValue = new DocVerAttrValue();
                    originalDocRefAttrValue.copy(docRefAttrValue);
                    docref.setDocVersionID(newDocVersionId);
                    docref.setBasicDocProperties(docref.getDocumentName(), docref.getDocumentId(), newDocVersion.getVersionCounter(), newDocVersion.getDocTypeID());
                    docVerAttrMgrDB.update(ctx, docRefAttrValue);
                    // Parent events go to the parent's own projects, which can differ from the
                    // child's.
                    List<String> parentProjectIDs = getProjectsIDs(userIdentity, docVersionIdParent);

                    List<DocVerAttrValue> oldParentAttributes = Collections.singletonList(originalDocRefAttrValue);
                    List<DocVerAttrValue> newParentAttributes = Collections.singletonList(docRefAttrValue);

                    Document parentDocument = documentMgrTMBean.findByIdLocal(docVersionParent.getDocumentID());
                    if (parentDocument == null)
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document with id " + docVersionParent.getDocumentID() + " not found");
                    logDocAttributesChangedEventForProjects(ctx, operator, parentProjectIDs, parentDocument, docVersionIdParent, oldParentAttributes, newParentAttributes, eventFactory);
                }
            }

            // The view supplies the project list and document the events need; it is loaded for
            // the new version so the four attribute updates below land on that version.
            DocVersionView docVerView = documentMgrTMBean.loadDocVersionViewById(userIdentity, newDocVersion.getObjectID(), true);
            if (docVerView == null)
            {
                throw new NullPointerException("saveStructuredContentDocument: error updating docrefs, doc with id " + newDocVersion.getObjectID() + " not found.");
            }
            // The four reference types are updated one by one; each call only adds or repoints
            // entries whose target is among the IDs found for its type in the XML, so one update
            // set serves all four.
            updateDocumentReferenceAttributeOfType("SC_REFERENCE", ctx, userIdentity, operator, docVerView, updatedXMLReturn.getReferencedDocVersionIdsSC(), docRefDocVersionIDsToUpdate, docRefDocVersionIDsToDelete);
            updateDocumentReferenceAttributeOfType("SC_REFERENCE_IMAGE", ctx, userIdentity, operator, docVerView, updatedXMLReturn.getReferencedDocVersionIdsImage(), docRefDocVersionIDsToUpdate, docRefDocVersionIDsToDelete);
            updateDocumentReferenceAttributeOfType("SC_REFERENCE_STATEMENT", ctx, userIdentity, operator, docVerView, updatedXMLReturn.getReferencedDocVersionIdsPCM(), docRefDocVersionIDsToUpdate, docRefDocVersionIDsToDelete);
            updateDocumentReferenceAttributeOfType("SC_REFERENCE_SEGMENT", ctx, userIdentity, operator, docVerView, updatedXMLReturn.getReferencedDocVersionIdsSegment(), docRefDocVersionIDsToUpdate, docRefDocVersionIDsToDelete);

            // Optional JSON such as {"masterLanguage":{"syncMaster":"<versionId>"}} repoints
            // SC_MASTER_ID; masterVariant and revertTo do the same for SC_MASTER_VARIANT and
            // SC_REVERT_TO. optString gives "" for a missing syncMaster, which updateMasterDocRef
            // ignores.
            if (StringUtils.checkForValue(metadata))
            {
                var metajson = new JSONObject(metadata);

                var masterLanguage = metajson.optJSONObject("masterLanguage");

                if (masterLanguage != null)
                    updateMasterDocRef(ctx, userIdentity, operator, newDocVersion, masterLanguage.optString("syncMaster"), "SC_MASTER_ID");

                var masterVariant = metajson.optJSONObject("masterVariant");

                if (masterVariant != null)
                    updateMasterDocRef(ctx, userIdentity, operator, newDocVersion, masterVariant.optString("syncMaster"), "SC_MASTER_VARIANT");

                var revertTo = metajson.optJSONObject("revertTo");

                if (revertTo != null)
                    updateMasterDocRef(ctx, userIdentity, operator, newDocVersion, revertTo.optString("syncMaster"), "SC_REVERT_TO");
            }

            // The result carries the new version ID and the update pairs, which go on to the
            // session update.
            return new StructuredContentSaveResult(newDocVersionId, docRefDocVersionIDsToUpdate);
        }));
    }

    /**
     * Every parent must pass two checks: attributes of an approved parent version must be
     * changeable, and the user needs view and update rights on it. An empty parent list passes.
     */
    private boolean doesUserHavePermissionsOnParentMap(AppContext ctx, List<StructuredContentDocumentFontoParent> parents) throws SQLException
    {
        for (StructuredContentDocumentFontoParent parent : parents)
        {
            if (!EJBSecurityUtils.canChangeDocAtttributesOnApprovedDocVersion(ctx, parent.getDocVersion()))
            {
                log.info(() -> "Cannot change attributes of approved parent document with version id " + parent.getDocVersionID());
                return false;
            }
            Permission p = parent.getPermission();
            if (!p.isView() || !p.isUpdate())
            {
                log.info(() -> "No update permissions on parent document with version id " + parent.getDocVersionID());
                return false;
            }
        }
        return true;
    }

    /**
     * Sends one attribute-changed event per project, built by the given factory so callers choose
     * default or elevated events.
     */
    private void logDocAttributesChangedEventForProjects(AppContext ctx, Operator operator, List<String> projectIDs, Document document, String newDocVersionId, List<DocVerAttrValue> oldAttributes, List<DocVerAttrValue> newAttributes, EventFactory eventFactory)
    {
        projectIDs.forEach(
                projectId -> eventBusBean.submitEvent(
                        eventFactory.createDocumentAttributesChangedEvent(ctx, operator, projectId, document, newDocVersionId, oldAttributes, newAttributes)
                )
        );
    }

    /**
     * Brings one reference attribute of the new version in line with the saved XML. Pairs are
     * (target version ID, reference index); only pairs whose target is in
     * referencedDocVersionIdsOfType belong to this attribute. Without a stored value a new one is
     * inserted; otherwise entries are renumbered, marked deleted or repointed and the value
     * updated. Both paths send one attribute-changed event per project.
     */
    private void updateDocumentReferenceAttributeOfType(String attributeName, AppContext ctx, String userIdentity, Operator operator, DocVersionView docVerView, Set<String> referencedDocVersionIdsOfType, Set<Pair<String, String>> docRefDocVersionIDsToUpdate, Set<Pair<String, String>> docRefDocVersionIDsToDelete) throws Exception
    {
        Attribute attribute = findAttributeByName(attributeName);
        Attribute sequenceProperty = findAttributeByName("SC_REFERENCE_INDEX");
        DocVerAttrValue docRefAttrValue = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVerView.getDocVersion().getObjectID(), docVerView.getDocVersion().getDocumentID(), attribute.getObjectID(), true);
        DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();

        if (docRefAttrValue == null)
        {
            // A new attribute value is created only when there is something to update; with an
            // empty update set the type stays without a value.
            if (!docRefDocVersionIDsToUpdate.isEmpty())
            {

                DocVerAttrValue newDocRefAttrValue = new DocVerAttrValue();
                newDocRefAttrValue.setAttributeID(attribute.getObjectID());
                newDocRefAttrValue.setDocumentID(docVerView.getDocVersion().getDocumentID());
                newDocRefAttrValue.setDocumentVersionID(docVerView.getDocVersion().getObjectID());
                docRefDocVersionIDsToUpdate.forEach(p ->
                {
                    String docVersionIdToUpdate = p.getLeft();
                    String referenceIndex = p.getRight();
                    if (referencedDocVersionIdsOfType.contains(docVersionIdToUpdate))
                    {
                        addNewStructuredContentReference(userIdentity, newDocRefAttrValue, docVersionIdToUpdate, sequenceProperty.getObjectID(), referenceIndex);
                    }
                });
                docVerAttrMgrDB.insert(ctx, newDocRefAttrValue);
                List<DocVerAttrValue> originalAttributes = new ArrayList<>();

                List<DocVerAttrValue> updatedAttributes = Collections.singletonList(newDocRefAttrValue);

                docVerView.getProjectList().forEach(
                        project -> eventBusBean.submitEvent(
                                new DocumentAttributesChangedEvent(ctx, operator, project.getObjectID(), docVerView.getDoc(), docVerView.getDocVersion().getObjectID(), originalAttributes, updatedAttributes)
                        )
                );
            }
        }
        else
        {
            // Copied before the changes below, for the event's old value.
            DocVerAttrValue originalDocVerAttrValue = new DocVerAttrValue();
            originalDocVerAttrValue.copy(docRefAttrValue);

            List<DocumentReferenceAttributeView> docReferences = docRefAttrValue.getDocReferencesSortedByOrder();
            // Orders are reset to 0..n-1 following the current sort, closing gaps. An entry is
            // marked deleted when its (version ID, reference index) pair is in the delete set, the
            // index being read from its SC_REFERENCE_INDEX property.
            for (int i = 0; i < docReferences.size(); i++)
            {
                DocumentReferenceAttributeView docRefView = docReferences.get(i);
                docRefView.setOrder(i);
                docRefView.getDocRefProperties().stream().filter(p -> p.getAttribute().getObjectID().equals(sequenceProperty.getObjectID())).findAny().ifPresent(p ->
                {
                    if (docRefDocVersionIDsToDelete.contains(new Pair<>(docRefView.getDocVersionID(), p.getValueAsString())))
                        docRefView.setDeleted(true);
                });
            }
            // For each update pair of this type the entry with the same reference index is looked
            // up: with no match a new entry is appended, otherwise the first match is repointed
            // and its counter and type refreshed from the loaded version.
            docRefDocVersionIDsToUpdate.forEach(p ->
            {
                String docVersionIdToUpdate = p.getLeft();
                String referenceIndex = p.getRight();
                if (referencedDocVersionIdsOfType.contains(docVersionIdToUpdate))
                {
                    List<DocumentReferenceAttributeView> matchingDocRef = findDocRefBySCReference(docRefAttrValue, referenceIndex);
                    if (matchingDocRef != null)
                    {
                        if (matchingDocRef.isEmpty())
                        {
                            addNewStructuredContentReference(userIdentity, docRefAttrValue, docVersionIdToUpdate, sequenceProperty.getObjectID(), referenceIndex);
                        }
                        else
                        {
                            DocumentReferenceAttributeView docref = matchingDocRef.get(0);
                            docref.setDocVersionID(docVersionIdToUpdate);
                            DocVersion docVersionToUpdate;
                            try
                            {
                                docVersionToUpdate = DocVersionMgrDB.getDocVersionByID(ctx, docVersionIdToUpdate);
                            }
                            catch (SQLException e)
                            {
                                // The lambda cannot throw SQLException, so it is wrapped.
                                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "SQLException while loading docversion with id " + docVersionIdToUpdate, e);
                            }

                            if (!docVersionToUpdate.isLoaded())
                                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Docversion with id " + docVersionIdToUpdate + " not found");
                            docref.setBasicDocProperties(docref.getDocumentName(), docref.getDocumentId(),
                                    docVersionToUpdate.getVersionCounter(), docVersionToUpdate.getDocTypeID());
                        }
                    }
                }
            });
            docVerAttrMgrDB.update(ctx, docRefAttrValue);

            List<DocVerAttrValue> originalAttributes = Collections.singletonList(originalDocVerAttrValue);

            List<DocVerAttrValue> updatedAttributes = Collections.singletonList(docRefAttrValue);
            docVerView.getProjectList().forEach(
                    project -> eventBusBean.submitEvent(
                            new DocumentAttributesChangedEvent(ctx, operator, project.getObjectID(), docVerView.getDoc(), docVerView.getDocVersion().getObjectID(), originalAttributes, updatedAttributes)
                    )
            );
        }
    }

	/**
	 * Looks up the version's projects with the flag true first and falls back to false when that
	 * gives none; no project at all is an error, since check-in and events need project IDs.
	 */
	private List<String> getProjectsIDs(String userIdentity, String docVersionID) {
		Vector<Project> projectList = documentMgrTMBean.getDocVersionProjectList(userIdentity, docVersionID, true);
		if (projectList == null || projectList.isEmpty()) {
			projectList = documentMgrTMBean.getDocVersionProjectList(userIdentity, docVersionID, false);
		}
		if (projectList == null || projectList.isEmpty()) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
			    "Document with version ID " + docVersionID + " is not in a project");
		}
		List<String> projectIDs = projectList.stream().map(project -> project.getObjectID()).collect(Collectors.toList());
		return projectIDs;
	}

	/**
	 * Appends a new reference entry to target. Its order is the current entry count, so it lands
	 * last: with three entries it gets order 3. The entry holds the referenced document's name,
	 * ID, version counter and type, plus one property with the reference index under
	 * referencePropertyID.
	 */
	private void addNewStructuredContentReference(String userIdentity, DocVerAttrValue target, String docVersionIDToAdd,
	    String referencePropertyID, String referencePropertyValue) {
		DocumentReferenceAttributeView docRefValue = new DocumentReferenceAttributeView();
		docRefValue.setDocVersionID(docVersionIDToAdd);
		int order = target.getDocReferences() == null ? 0 : target.getDocReferences().size();
		docRefValue.setOrder(order);
		
		// We need the document attributes such that the UI can keep track of everything
		DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionIDToAdd);
		if (docVersion == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
			    "Document with version ID " + docVersionIDToAdd + " not found");
		}

		Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
		if (document == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document with ID " + docVersion.getDocumentID() + " not found");
		}

		docRefValue.setBasicDocProperties(document.getName(), document.getObjectID(), docVersion.getVersionCounter(), docVersion.getDocTypeID());

		Vector<DocumentRefAttrProperty> docRefProperties = new Vector<>();
		DocumentRefAttrProperty docRefProp = new DocumentRefAttrProperty();
		docRefProp.setAttributeID(referencePropertyID);
		docRefProp.setStringValue(referencePropertyValue);

		docRefProperties.add(docRefProp);
		docRefValue.setDocRefProperties(docRefProperties);

		target.addDocReference(docRefValue);
	}

	/**
	 * Copies a template document into the project of a map and returns the new version ID. The
	 * target folder is the one getTargetFolderIDWithSameName finds in that project, or else the
	 * map's own folder.
	 */
	@Override
	@WCRUser
	public String createStructuredContentDocumentByDeepCopy(String userIdentity, String srcTemplateDocVersionID, String mapDocVersionID) {
		return EjbSetup.withContext(ctx -> {

			// Resolve source document version 
			DocVersion srcTemplateDocVersion = documentMgrTMBean.findDocVersionById(userIdentity, srcTemplateDocVersionID);

			// Resolve map document version
			documentMgrTMBean.findDocVersionById(userIdentity, mapDocVersionID);

			ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
			Vector<ProjectDoc> mapProjects = new Vector<ProjectDoc>();
			projectDocMgrDB.loadByDocVersionId(ctx, mapDocVersionID, mapProjects);
			// The map must sit in a project; the first project entry decides the target project
			// and fallback folder.
			if (mapProjects.isEmpty()) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
				    "Map with docVersionID " + mapDocVersionID + " does not sit in a project");
			}

			// Make a copy inside the map's project
			ProjectDoc mapProjectDoc = mapProjects.get(0);

			StructuredContentBranchMgr mgr = new StructuredContentBranchMgr(ctx, srcTemplateDocVersion);
			Optional<String> optionalTargetFolderID = mgr.getTargetFolderIDWithSameName(ctx, mapProjectDoc.getProjectID());

			String targetFolderID;
			if (optionalTargetFolderID.isPresent()) {
				targetFolderID = optionalTargetFolderID.get();
			} else {
				// If we do not find a folder with the same name use the map's folder as 
				// default target folder
				targetFolderID = mapProjectDoc.getFolderID();
			}

			DocVersionPair dvp = documentMgrTMBean.copyDocToProject(userIdentity, mapProjectDoc.getProjectID(), targetFolderID,
			    srcTemplateDocVersion.getDocumentID(), srcTemplateDocVersion.getObjectID(), null, null, new AttrValuesContainer(), false, true);

			return dvp.getVersionID();
		});
	}

	/**
	 * Checks the document out when lock is true and undoes the checkout otherwise, then returns
	 * the document name; a missing version or document throws before anything changes.
	 */
	@Override
	@WCRUser
	public String lockStructuredContentDocument(String userIdentity, String docVersionId, boolean lock) {
	return	EjbSetup.withContext(ctx -> {
			DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);
			if (docVersion == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
				    "Document with version ID " + docVersionId + " not found");
			}

			String documentId = docVersion.getDocumentID();
	
			Document document = documentMgrTMBean.findById(userIdentity, documentId);
			if (document == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document with ID " + documentId + " not found");
			}

			if (lock) {
				documentMgrTMBean.checkout(userIdentity, documentId);
			} else {
				documentMgrTMBean.undoCheckout(userIdentity, documentId);
			}

			// We return the document name
			return document.getName();
		});
	}

	/**
	 * Walks the reference tree from the root. Followed edges are recorded as
	 * "parentVersionId:childVersionId", so a cycle A→B→A stops once each edge was followed, while
	 * a child shared by two parents is visited once per parent. Example: A references B and C,
	 * both reference D; D is visited twice, via "B:D" and "C:D".
	 */
	private void visitSCStructure(AppContext ctx, String userIdentity, String rootDocVersionId, SCStructureVisitor visitor, String editSessionId) {
		HashSet<String> checkedReferences = new HashSet<>();
		visitSCDocument(ctx, userIdentity, rootDocVersionId, checkedReferences, visitor, editSessionId);
	}

	/**
	 * Pre-order walk: the visitor sees a document before its references, and the references come
	 * from the IDs its loaded XML mentioned.
	 */
	private void visitSCDocument(AppContext ctx, String userIdentity, String docVersionId, HashSet<String> checkedReferences,
	    SCStructureVisitor visitor, String editSessionId) {

		StructuredContentDocumentFonto document = getSCDocumentForFonto(userIdentity, docVersionId, editSessionId);

		visitor.visit(document);

		if (document.getDocVersionIdsReferences() != null) {
			for (String docVersionIdReference : document.getDocVersionIdsReferences()) {
				String docVersionIdAndRef = docVersionId + ":" + docVersionIdReference;
				if (!checkedReferences.contains(docVersionIdAndRef)) {
					checkedReferences.add(docVersionIdAndRef);
					visitSCDocument(ctx, userIdentity, docVersionIdReference, checkedReferences, visitor, editSessionId);
				}
			}
		}
	}

	/**
	 * Produces editor XML for one version. DITA topics and maps are parsed, their references
	 * rewritten to editor IDs and serialized again, with the parsed DOM kept on the result;
	 * text-content documents are wrapped into a minimal topic; other formats give an empty string.
	 * Any failure, including a WebCenterRemoteException with its own tag, surfaces as
	 * UNKNOWN_EXCEPTION.
	 */
	private XMLContentForFonto getXMLContentForFonto(AppContext ctx, EjbSetup setup, AccessControlObject aco, DocVersion docVersion, String editSessionId) {
		StringBuilder sb = new StringBuilder();
		HashSet<String> docVersionIdsReferencedFiles = null;
		org.w3c.dom.Document xmlDoc = null;
		try {
			StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, docVersion.getOrigFileName());

			if (type != StructuredContentMgr.DocumentTypeEnum.DITA && type != StructuredContentMgr.DocumentTypeEnum.DITAMAP) {
				if (docVersion.isTextContentDocument()) {
					// The statement is registered in the session first, because its language and
					// segment flag are read from that registration.
					String fontoDocumentIdPCMStatement = fesTM.getOrAddFontoDocumentId(editSessionId, docVersion);

					FontoDocumentInfo fdi = fesTM.getFESBySessionID(editSessionId).getFontoDocumentInfo(fontoDocumentIdPCMStatement);

					// We add the text of the text content.
					String content = getDITACompatibleTextContentXMLStringForFontoLocal(docVersion.getObjectID(), fdi.getLanguage(), fontoDocumentIdPCMStatement,
					        fdi.isSegment(), fontoDocumentIdPCMStatement);

					// Minimal topic wrapper with an empty title, so the text content arrives
					// inside a complete DITA topic.
					sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE topic PUBLIC \"-//OASIS//DTD DITA Topic//EN\" \"topic.dtd\"><topic><title></title><body>");
					sb.append(content);
					sb.append("</body></topic>");
				}
				// If it is not text content - it is another format and we do not do anything (let the editor deal with it...)
			} else {

				xmlDoc = getDomDocument(ctx, docVersion);

				docVersionIdsReferencedFiles = replaceXMLReferencesForFonto(ctx, setup, aco, xmlDoc, docVersion, editSessionId);

				// TODO: Can we avoid looking up the topic type as we might alread have parsed the file before and would have detected it then? 
				StructuredContentMgr.TopicTypeEnum topicType = StructuredContentMgr.getTopicType(ctx, docVersion);

				String content = StructuredContentMgr.convertXMLToString(xmlDoc, type, topicType);

				sb.append(content);
			}
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		XMLContentForFonto xmlContentForFonto = new XMLContentForFonto(sb.toString(), docVersionIdsReferencedFiles);
		if (xmlDoc != null) {
			xmlContentForFonto.setXmlDocument(xmlDoc);
		}
		return xmlContentForFonto;
	}

	/**
	 * Rewrites a parsed document for the editor in three passes: hrefs and conrefs first, which
	 * register referenced documents in the session, then keyrefs, then reusable text content. Only
	 * the first pass contributes to the returned set of referenced version IDs.
	 */
	private HashSet<String> replaceXMLReferencesForFonto(AppContext ctx, EjbSetup setup, AccessControlObject aco, org.w3c.dom.Document xmlDoc,
	    DocVersion docVersion, String editSessionId) throws SQLException {
		HashSet<String> docVersionIdsReferencedFiles = new HashSet<>();

		if (docVersion != null) {
			// The document is loaded in memory - we can resolve references
			if (docVersion.isLoaded()) {
				Set<String> docVersionIdsHRefs = replaceXMLHRefsForFonto(ctx, xmlDoc, docVersion, editSessionId);
				docVersionIdsReferencedFiles.addAll(docVersionIdsHRefs);

				replaceKeyRefsForFonto(ctx, xmlDoc, docVersion, fesTM.getFESBySessionID(editSessionId), setup, aco);

				replaceReusableTextContentForFonto(ctx, xmlDoc, docVersion, editSessionId, setup, aco);
			} else {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load referred document version.");
			}
		} else {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Invalid map docversion.");
		}
		return docVersionIdsReferencedFiles;

	}

	// href and conref are attributes on different type of tags and the only way to distinguish them is by parsing the XML
	// So, we gather all the attributes that are href or conref
	private Set<String> replaceXMLHRefsForFonto(AppContext ctx, org.w3c.dom.Document xmlDoc, DocVersion docVersion, String editSessionId) {
		// Both attributes are tried on each element the visitor hands over. An attribute that is
		// empty, or holds neither a self reference nor a reference ID, counts as unresolved; when
		// both count so, loading fails with STRUCTURED_CONTENT_INVALID_REFERENCE.
		Set<String> docVersionIdsHRefs = new HashSet<>();
		StructuredContentMgr.visitXMLHRefs(xmlDoc, element -> {
			String hrefValue = element.getAttribute("href");
			String conrefValue = element.getAttribute("conref");
			boolean hrefResolved = replaceXMLReferenceForFonto(ctx, docVersion, element, hrefValue, "href", docVersionIdsHRefs, editSessionId);
			boolean conRefResolved = replaceXMLReferenceForFonto(ctx, docVersion, element, conrefValue, "conref", docVersionIdsHRefs, editSessionId);

			// Neither the href nor the conref could be resolved: the reference is invalid
			if (!hrefResolved && !conRefResolved) {
				throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_INVALID_REFERENCE, "Invalid/unresolved"
				    + (StringUtils.checkForValue(hrefValue) ? " href: " + hrefValue : "") + (StringUtils.checkForValue(conrefValue) ? " conref: " + conrefValue : "")
				    + " value in XML.");
			}
		});

		return docVersionIdsHRefs;
	}

	/**
	 * Keyrefs are resolved through the key maps visible from this topic: a ph gets the key's text,
	 * or "[keyName]" when the key is unknown; an image or fig gets the resolved href, or a JSON
	 * marker {"docVersionId":"KEYREF_NOT_RESOLVED","keyName":...} that marks the key as
	 * unresolved. Elements with other tags keep their keyref untouched.
	 */
	private void replaceKeyRefsForFonto(AppContext ctx, org.w3c.dom.Document xmlDoc, DocVersion docVersion, ReadOnlyFontoEditorState fes, EjbSetup setup,
	    AccessControlObject aco) {
		StructuredContentKeyMapMgr keymapMgr = new StructuredContentKeyMapMgr(ctx, setup, aco, fes);

		StructuredContentMgr.visitXMLKeyRefs(xmlDoc, (element, keyrefValue) -> {
			String docVersionIdTopic = docVersion.getObjectID();
			if ("ph".equals(element.getTagName())) {
				String resolvedKeyRefText = keymapMgr.getResolvedKeyrefText(keyrefValue, docVersionIdTopic, Optional.of(StructuredContentKey.KeyType.SEGMENT));
				if (resolvedKeyRefText == null) {
					//we use [key name] (non-existent ref) pattern to show that the key ref was not resolved
					element.setTextContent("[" + keyrefValue + "]");
				} else {
					element.setTextContent(resolvedKeyRefText);
				}
			} else if ("image".equals(element.getTagName())
			    || ("fig".equals(element.getTagName()))) {
				String resolvedKeyRefText = keymapMgr.getResolvedKeyrefText(keyrefValue, docVersionIdTopic, Optional.of(StructuredContentKey.KeyType.IMAGE));
				if (resolvedKeyRefText == null) {
					//we add fake href to image based on key def ref - we treat it as non-existent reference
					JSONObject imageObj = new JSONObject();
					imageObj.put("docVersionId", "KEYREF_NOT_RESOLVED");
					imageObj.put("keyName", keyrefValue);
					element.setAttribute("href", imageObj.toString());
				} else {
					element.setAttribute("href", resolvedKeyRefText);
				}
			}

		});
	}

	/**
	 * Replaces the children of each reusable text-content element with the referenced text and
	 * writes otherprops for the editor.
	 */
	private void replaceReusableTextContentForFonto(AppContext ctx, org.w3c.dom.Document xmlDoc, DocVersion docVersion, String editSessionId,
	    EjbSetup setup, AccessControlObject aco) throws SQLException {
		String topicLanguage = getDocumentLanguage(ctx, docVersion.getObjectID());
		StructuredContentMgr.visitReusableTextContent(xmlDoc, (docElement, inDITAReference, index) -> {
			String scReferenceId = inDITAReference.getScReferenceId();

			String languageOfReference = inDITAReference.getLanguage();
			String languageToResolve = null;

			// Only PCM statements get a language: the reference's own, else the topic language, so
			// the initial "en" is always overwritten. Segments keep null and later take their text
			// from the first available language.
			if (inDITAReference.isPCMStatement()) {
				languageToResolve = "en";
				if (StringUtils.checkForValue(languageOfReference)) {
					languageToResolve = languageOfReference;
				} else {
					languageToResolve = topicLanguage;
				}
			}

			// Only references in reference-ID form are resolved; other elements are left
			// unchanged.
			if (isSCReferenceId(scReferenceId)) {
				IDCombo idCombo = resolveDocVersionIdAndAddToFES(ctx, docVersion, scReferenceId, editSessionId);

				String docVersionIdReference = idCombo.getDocVersionIdReference();
				String fontoDocumentId = idCombo.getFontoDocumentId();

				// We keep the fonto document id on the reference
				inDITAReference.setFontoDocumentId(fontoDocumentId);

				// When a newer version exists it is registered as a second editor document linked
				// to the referenced one, with the same segment and language flags, and otherprops
				// carries the latest version's ID and counter.
				DocVersion latestDocVersion = getLatestDocVersion(ctx, docVersionIdReference);
				String latestDocVersionId = latestDocVersion != null ? latestDocVersion.getObjectID() : docVersionIdReference;

				String fontoDocumentIdLatestVersion = null;

				fesTM.updateIsSegmentAt(editSessionId, fontoDocumentId, inDITAReference.isSegment());
				fesTM.updateLanguageAt(editSessionId, fontoDocumentId, languageToResolve);

				if (IdGenerator.isIDFormat(latestDocVersionId) && !docVersionIdReference.equals(latestDocVersionId)) {
					fontoDocumentIdLatestVersion = fesTM.getOrAddFontoDocumentIdWithExtraParents(editSessionId, latestDocVersion, fontoDocumentId);
					fesTM.updateIsSegmentAt(editSessionId, fontoDocumentIdLatestVersion, inDITAReference.isSegment());
					fesTM.updateLanguageAt(editSessionId, fontoDocumentIdLatestVersion, languageToResolve);
				}

				// And we need to set the otherprops for Fonto, including the latest version info.
				String latestDocVersionNumber = String.valueOf(documentMgrTMBean.findDocVersionByIdLocal(latestDocVersionId).getVersionCounter());
				String otherprops = inDITAReference.getOtherpropsForFonto(fontoDocumentIdLatestVersion, latestDocVersionId, latestDocVersionNumber);
				docElement.setAttribute("otherprops", otherprops);

				// Old children are removed before embedding, so repeated loads do not stack
				// content.
				while (docElement.hasChildNodes()) {
					docElement.removeChild(docElement.getFirstChild());
				}

				// Text is embedded only with view rights on the referenced version; otherwise a
				// fixed error text takes its place.
				DITACompatibleTextContentInfo ditaCompatibleTextContentInfo = getDITACompatibleTextContentInfo(docVersionIdReference, languageToResolve);
				Permission p;
				try {
					p = setup.getDocVersionPermission(aco, docVersionIdReference);
					if (p.isView()) {
						ditaCompatibleTextContentInfo.embedTextContentInfo(xmlDoc, docElement);
					} else {
						ditaCompatibleTextContentInfo.embedErrorText(xmlDoc, docElement, "<no permission to view this content>");
					}
				} catch (SQLException ex) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
				}
			}

		});
	}

	/**
	 * Rewrites one href or conref for the editor and returns whether the attribute was handled.
	 * True covers self references such as "#t1", resolved references, and references deliberately
	 * left unchanged: an xref whose target is not yet in the session, or a reference index missing
	 * from the attributes. False means the value is empty or not a reference ID.
	 */
	private boolean replaceXMLReferenceForFonto(AppContext ctx, DocVersion docVersion, Element element, String scReferenceId, String xmlKey,
	    Set<String> docVersionIdsReferencedFiles, String editSessionId) {
		// First we skip a self-reference like href="#xyz" - not much to do here so we simply skip this
		if (isSelfReference(scReferenceId)) {
			return true;
		}

		// scReferenceId is the reference ID we find in XML. It is NOT the doc version ID.
		if (isSCReferenceId(scReferenceId)) {

			IDCombo idCombo = null;
			ReadOnlyFontoEditorState roFES = fesTM.getFESBySessionID(editSessionId);
			// Xrefs are resolved by searching the session tree instead of the referrer's own
			// attributes, so their target can be any version of the referenced document already
			// loaded.
			if (StructuredContentMgr.isXref(element)) {
				idCombo = resolveDocVersionIDForXref(docVersion, scReferenceId, roFES);

				if (idCombo == null) {
					// we do nothing when we couldn't resolve xref
					log.warning(() -> "Unable to resolve XREF " + scReferenceId +
					    " on doc version " + docVersion.getObjectID());
					return true;
				}
			} else {
				idCombo = resolveDocVersionIdAndAddToFES(ctx, docVersion, scReferenceId, editSessionId);
			}

			if (idCombo == null) {
				return true;
			}
			String docVersionIdReference = idCombo.getDocVersionIdReference();
			String fontoDocumentId = idCombo.getFontoDocumentId();

			docVersionIdsReferencedFiles.add(docVersionIdReference);

			// Images get a JSON href such as {"fontoDocumentId":"F12","latestVersion":"F19"}, the
			// second key only when a newer version exists; other elements get the editor ID plus
			// the original fragment, e.g. "<docId>_4#t1/p2" becomes "F12#t1/p2".
			if ("image".equals(element.getTagName())) {
				JSONObject hrefObject = new JSONObject();
				hrefObject.put("fontoDocumentId", fontoDocumentId);

				DocVersion latestDocVersion = getLatestDocVersion(ctx, docVersionIdReference);
				if (latestDocVersion != null) {
					String latestDocVersionId = latestDocVersion.getObjectID();
					if (IdGenerator.isIDFormat(latestDocVersionId) && !docVersionIdReference.equals(latestDocVersionId)) {
						String fontoDocumentIdLatestVersion = fesTM.getOrAddFontoDocumentIdWithExtraParents(editSessionId, latestDocVersion, fontoDocumentId);
						hrefObject.put("latestVersion", fontoDocumentIdLatestVersion);
					}
				}
				element.setAttribute(xmlKey, hrefObject.toString());
			} else {
				String contentReference = extractContentReference(scReferenceId);
				element.setAttribute(xmlKey, fontoDocumentId + contentReference);

				// If this is a topicref to a whole file we add a temporary title until we
				// have loaded the actual title.
				if (!StringUtils.checkForValue(contentReference) && StringUtils.equals(element.getNodeName(), "topicref")) {
					addTemporaryTitle(ctx, element, docVersionIdReference, editSessionId);
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Pairs a stored version ID with the editor document ID registered for it; methods returning
	 * it use null for "could not resolve".
	 */
	class IDCombo {
		String docVersionIdReference;

		public IDCombo(String docVersionIdReference, String fontoDocumentId) {
			super();
			this.docVersionIdReference = docVersionIdReference;
			this.fontoDocumentId = fontoDocumentId;
		}

		public String getDocVersionIdReference() {
			return docVersionIdReference;
		}

		public String getFontoDocumentId() {
			return fontoDocumentId;
		}

		String fontoDocumentId;
	}

	/**
	 * Callback for visitSCStructure, called once per visit with the loaded document, error objects
	 * included.
	 */
	public interface SCStructureVisitor {
		void visit(StructuredContentDocumentFonto documentFontoContent);
	}

    /**
     * Gives a topicref to a whole DITA topic a navtitle copied from the topic's first title,
     * unless its topicmeta already has one; a missing topicmeta is created as first child. Conrefs
     * and segments in the copy are resolved for the editor. Its ID starts with
     * "wcr-doc-title-for-fonto-", which removeTemporaryTitles looks for to strip it again before
     * check-in.
     */
    private void addTemporaryTitle(AppContext ctx, Element element, String docVersionIdReference, String editSessionId) {
        DocVersion docVersionReference = documentMgrTMBean.findDocVersionByIdLocal(docVersionIdReference);
        org.w3c.dom.Document xmlDoc = element.getOwnerDocument();
        try {
            StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, docVersionReference.getOrigFileName());
            if (type == StructuredContentMgr.DocumentTypeEnum.DITA) {
                org.w3c.dom.Document referencedDoc = getDomDocument(ctx, docVersionReference);
                NodeList titles = referencedDoc.getElementsByTagName("title");
                if (titles != null && titles.getLength() > 0) {
                    Node existingTopicmeta = element.getElementsByTagName("topicmeta").item(0);
                    Element topicmeta = (existingTopicmeta != null) ? (Element) existingTopicmeta : (Element) insertOnTop(element, xmlDoc.createElement("topicmeta"));
                    if (topicmeta.getElementsByTagName("navtitle").getLength() == 0) {
                        Element title = (Element) titles.item(0);
                        Element navTitle = cloneNavTitleElement(xmlDoc, title);
                        replaceWcrIdWithFontoIdInTitle(ctx, navTitle, editSessionId, docVersionReference);
                        resolveSegmentTextInElement(ctx, docVersionReference,editSessionId,navTitle);
                        insertOnTop(topicmeta, navTitle);
                    }
                }
            }
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }
    /**
     * Fills each descendant whose otherprops starts with "SEGMENT:" with the segment's text in any
     * language, then removes otherprops, also for segments that could not be resolved.
     * setTextContent replaces the content on each call, so an element ends up with the text of the
     * last resolved node.
     */
    protected void resolveSegmentTextInElement(AppContext ctx,DocVersion docVersion,String editSessionId, Element navTitleElement){
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = "./descendant::*[starts-with(@otherprops,'SEGMENT:')]";
            NodeList segmentNodes = (NodeList) xpath.compile(expression).evaluate(navTitleElement, XPathConstants.NODESET);
            for (int i = 0; i < segmentNodes.getLength(); i++) {
                Element segmentElement = (Element) segmentNodes.item(i);
                SegmentInDITAReference segInDITAReference=new SegmentInDITAReference((segmentElement.getAttribute("otherprops")));
                String scReferenceId=segInDITAReference.getScReferenceId();
                if (isSCReferenceId(scReferenceId)) {
                    IDCombo idCombo = resolveDocVersionIdAndAddToFES(ctx, docVersion, scReferenceId, editSessionId);
                    if (idCombo != null) {
                    String docVersionIdReference = idCombo.getDocVersionIdReference();
                    while (segmentElement.hasChildNodes()) {
                        segmentElement.removeChild(segmentElement.getFirstChild());
                    }
                    DITACompatibleTextContentInfo ditaCompatibleTextContentInfo=getDITACompatibleTextContentInfo(docVersionIdReference,null);
                    ditaCompatibleTextContentInfo.getResolvedContentNodes().forEach(resolvedContentNode->segmentElement.setTextContent(resolvedContentNode.getTextContent()));
                    }
                }
                segmentElement.removeAttribute("otherprops");
            }
        }catch (Exception ex){
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to resolve segments in the Document.", ex);
        }
    }
    /**
     * Turns a copy of a title into plain navtitle content: images are dropped, tm becomes its text
     * followed by ®, ℠ or ™ by tmtype, and q becomes its text between single quotes, so <q>Go</q>
     * becomes 'Go'. The clone is adopted into the target document and gets a random unique ID.
     */
    protected Element cloneNavTitleElement(org.w3c.dom.Document xmlDoc, Element title) {
        Element navtitle = (Element) xmlDoc.adoptNode(title.cloneNode(true));
        xmlDoc.renameNode(navtitle, null, "navtitle");
        visitSubElements(navtitle, "image", image -> {
            image.getParentNode().removeChild(image);
        });
        visitSubElements(navtitle, "tm", tm -> {
            NodeList children = tm.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                tm.getParentNode().insertBefore(child.cloneNode(true), tm);
            }
            String tmType = tm.getAttribute("tmtype");
            if (StringUtils.equals(tmType, "reg")) {
                tm.getParentNode().insertBefore(xmlDoc.createTextNode("\u00AE"), tm); //char reg
            } else if (StringUtils.equals(tmType, "service")) {
                tm.getParentNode().insertBefore(xmlDoc.createTextNode("\u2120"), tm); //char service
            } else {
                tm.getParentNode().insertBefore(xmlDoc.createTextNode("\u2122"), tm); //char tm
            }
            tm.getParentNode().removeChild(tm);
        });
        visitSubElements(navtitle, "q", q -> {
            q.getParentNode().insertBefore(xmlDoc.createTextNode("'"), q);
            NodeList children = q.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                q.getParentNode().insertBefore(child.cloneNode(true), q);
            }
            q.getParentNode().insertBefore(xmlDoc.createTextNode("'"), q);
            q.getParentNode().removeChild(q);
        });
        navtitle.removeAttribute("outputclass");
        navtitle.setAttribute("id", "wcr-doc-title-for-fonto-" + UUID.randomUUID());
        return navtitle;
    }

    /**
     * getElementsByTagName returns a live list; walking it backwards keeps indexes valid while the
     * visitor removes or replaces the visited element.
     */
    private void visitSubElements(Element element, String tag, ElementVisitor visitor) {
        NodeList subElements = element.getElementsByTagName(tag);
        if (subElements.getLength() > 0) {
            for (int i = subElements.getLength() - 1; i >= 0; i--) {
                visitor.visit((Element) subElements.item(i));
            }
        }
    }

    private interface ElementVisitor {
        void visit(Element element);
    }

    /**
     * The stream is closed by try-with-resources once parsing returns.
     */
    private org.w3c.dom.Document getDomDocument(AppContext ctx, DocVersion docVersion) throws FileDoesNotExistException, IOException, ParserConfigurationException, SAXException {
        RemoteFile file = ctx.fileAPI().getDocVersionFile(docVersion);
        try (InputStream in = file.openInputStream()) {
            return StructureContentFactory.convertToDOMDocument(in);
        }
    }

    /**
     * Prepends to an element, or appends when it has no children yet, and returns the inserted
     * node.
     */
    private Node insertOnTop(Element element, Element elementToInsert) {
        Node firstChild = element.getFirstChild();
        Node insertedNode = null;
        if (firstChild != null) {
            insertedNode = element.insertBefore(elementToInsert, firstChild);
        } else {
            insertedNode = element.appendChild(elementToInsert);
        }
        return insertedNode;
    }
    /**
     * Conrefs in a copied title are relative to the referenced topic. A conref with a document
     * part is resolved by its reference index against referrerDocVersion; a self reference such as
     * "#t/p" points at referrerDocVersion itself. In both cases the document part becomes that
     * version's editor ID; other conrefs are left unchanged.
     */
    protected void replaceWcrIdWithFontoIdInTitle(AppContext ctx, Element titleNode, String editSessionId, DocVersion referrerDocVersion) {

        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = "./descendant::*[(@conref)]";
            NodeList conrefNodes = (NodeList) xpath.compile(expression).evaluate(titleNode, XPathConstants.NODESET);
            for (int i = 0; i < conrefNodes.getLength(); i++) {
                Element element = (Element) conrefNodes.item(i);
                String conrefAttrVal = element.getAttribute("conref");
                DitaURI ditaURI = new DitaURI(conrefAttrVal);
                String scReferenceId = ditaURI.getDocument();
                DocVersion docVersionReference = null;
                if (StringUtils.checkForValue(scReferenceId)) {
                    String referenceIndex = extractReferenceIndex(scReferenceId);
                    String docVersionId = findDocVersionBySCReference(ctx, referrerDocVersion, referenceIndex);
                    docVersionReference = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
                } else if (isSelfReference(conrefAttrVal)) {
                    docVersionReference = referrerDocVersion;
                }
                if (docVersionReference != null) {
                    String fontoDocumentId = fesTM.getOrAddFontoDocumentId(editSessionId, docVersionReference);
                    ditaURI.setDocument(fontoDocumentId);
                    element.setAttribute("conref", ditaURI.toString());
                }
            }
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to resolve and replace conref references in the title.", e);
        }
    }

    /**
     * Resolves a reference ID found in docVersion and registers the target in the session as its
     * child under that reference index. A reference index missing from the attributes gives null;
     * other errors propagate.
     */
    private IDCombo resolveDocVersionIdAndAddToFES(AppContext ctx, DocVersion docVersion, String scReferenceId, String editSessionId) {
    try {
    String referenceIndex=extractReferenceIndex(scReferenceId);
    String docVersionIdReference=findDocVersionBySCReference(ctx,docVersion,referenceIndex);
    List<String> parentDocVersionIds=new ArrayList<>();
    parentDocVersionIds.add(docVersion.getObjectID());
    List<String> referenceIndexes=new ArrayList<>();
    referenceIndexes.add(referenceIndex);
    DocVersion docVersionReference=documentMgrTMBean.findDocVersionByIdLocal(docVersionIdReference);
    String fontoDocumentId=fesTM.getOrAddFontoDocumentId(editSessionId, docVersionReference,parentDocVersionIds,referenceIndexes);
    return new IDCombo(docVersionIdReference,fontoDocumentId);
    }catch (WebCenterRemoteException ex){
    if(StructuredContentErrorTags.SC_CANNOT_FIND_REFERENCED_DOCUMENT.equals(ex.getTag())){
    return null;
    }
    else{
        throw  ex;
    }
    }
    }

    /**
     * Xref targets name a document, not a version: every version of that document already
     * registered in the session is a candidate, and the search starts at the referrer's own editor
     * node.
     */
    private IDCombo resolveDocVersionIDForXref(DocVersion docVersion, String scReferenceId, ReadOnlyFontoEditorState fes) {
        String referenceIndex = extractReferenceIndex(scReferenceId);
        String scReferenceDocId = extractDocumentId(scReferenceId);
        String fontoDocId = fes.getFontoDocumentId(docVersion.getObjectID());
        List<DocVersion> scReferenceDocVersions = documentMgrTMBean.loadVersionListLocal(scReferenceDocId);
        Set<String> scReferenceFontoDocIds = scReferenceDocVersions.stream()
                .map(p -> fes.getFontoDocumentId(p.getObjectID()))
                .filter(StringUtils::checkForValue)
                .collect(Collectors.toCollection(HashSet::new));

        final String searchedDocId = fontoDocId;
        Pair<String, String> matchingChild = findClosestMatchingChild(searchedDocId, scReferenceFontoDocIds, referenceIndex, fes, new HashSet<>());
        return (matchingChild == null) ? null : new IDCombo(fes.getDocVersionId(matchingChild.getLeft()), matchingChild.getLeft());
    }

    // Looks at the direct children first, then searches recursively through the children and the parents.
    private Pair<String, String> findClosestMatchingChild(String fontoDocId, Set<String> referenceFontoDocIds, String referenceIndex, ReadOnlyFontoEditorState fes, Set<String> visited) {
        // Among candidate direct children, one with the same reference index wins, else the first.
        // visited stops loops, so the upward search through parents cannot come back down a branch
        // already searched. Example: a topic whose own children hold no candidate still finds one
        // under a sibling through its parent map. Returns (editor ID, reference index) or null.
        if (visited.contains(fontoDocId)) {
            return null;
        }
        visited.add(fontoDocId);
        List<Pair<String, String>> children = fes.getChildren(fontoDocId);
        List<Pair<String, String>> matchingChildren = children.stream()
                .filter(p -> referenceFontoDocIds.contains(p.getLeft()))
                .collect(Collectors.toList());

        Pair<String, String> matchingChild = null;
        if (!matchingChildren.isEmpty()) {
            matchingChild = matchingChildren.stream().filter(p -> referenceIndex.equals(p.getRight())).findAny().orElse(matchingChildren.get(0));
        }
        if (matchingChild == null) {
            for (Pair<String, String> child : children) {
                matchingChild = findClosestMatchingChild(child.getLeft(), referenceFontoDocIds, referenceIndex, fes, visited);
                if (matchingChild != null) {
                    break;
                }
            }
        }
        if (matchingChild == null) {
            List<FontoParent> parents = fes.getParents(fontoDocId);
            for (FontoParent parent : parents) {
                matchingChild = findClosestMatchingChild(parent.getFontoDocumentId(), referenceFontoDocIds, referenceIndex, fes, visited);
                if (matchingChild != null) {
                    break;
                }
            }
        }
        return matchingChild;
    }

    /**
     * Returns null instead of throwing when the latest version is missing, has a malformed ID or
     * the query fails; callers then keep the referenced version.
     */
    private DocVersion getLatestDocVersion(AppContext ctx, String docVersionId) {
        try {
            DocVersion latestVersion = documentMgrTMBean.getLatestForDocVersionIdLocal(ctx, docVersionId);
            if (latestVersion == null || !IdGenerator.isIDFormat(latestVersion.getObjectID())) {
                log.log(Level.WARNING, "Latest version of document with docversionid " + docVersionId + " not found.");
            } else {
                return latestVersion;
            }
        } catch (SQLException e) {
            log.log(Level.WARNING, "Latest version of document with docversionid " + docVersionId + " not found.");
        }
        return null;
    }

    /**
     * After a copy, makes the copied document refer to copies. The language comes from the passed
     * attributes, else from the database, and is required. When references are copied too, each
     * child the branch manager lists is mapped to a version: one already copied in this run, an
     * existing same-name document in the project unless newversionifexists, or a fresh copy.
     * updateDocumentAfterCopy then rewrites the copy using these old-to-new mappings.
     */
    public void postCopyActions(AppContext ctx,
                                Operator operator, String sourceVersionId,
                                String projectId,  String folderId,  DocVersion copiedDocVersion,  String documentDescription,
                                 AttrValuesContainer attributes,  HashMap<String, String> copiedDocument,
                                boolean copyReferencedDocuments, boolean newversionifexists) throws SQLException, Exception {
        Map<String,DocVersion> copiedDocuments=new HashMap<>();
        ProjectDocDB projectDocDB=new ProjectDocDB();
        DocVersionMgrDB docVersionMgrDB=new DocVersionMgrDB();
        String language=null;
        BaseAttrValue languageAttributeValue=attributes.getAttributeValue(attributeIdFor("SC_LANGUAGE"));
        language=(languageAttributeValue!=null)?languageAttributeValue.getValueAsString():null;
        if(! StringUtils.checkForValue(language)) {
            // if can't find in attributes then search in database
            language = DocVerAttrMgrDB.getDocVersionAttValue(ctx, copiedDocVersion, "SC_LANGUAGE");
            if(! StringUtils.checkForValue(language)) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "StructuredContentMgr.updateDocumentAfterCopy : the language is not specified. ");
            }
        }
        if(copyReferencedDocuments) {
            StructuredContentBranchMgr branchMgr = new StructuredContentBranchMgr(ctx, sourceVersionId);
            Set<String> docVersionIDs = branchMgr.getChildLocalDocumentsToCopy(ctx, copiedDocVersion.getObjectID());
            for (String toCopyDocVersionID : docVersionIDs) {
                DocVersionView toCopyDocVersionView = docVersionMgrDB.loadDocVersionViewById(ctx, toCopyDocVersionID);
                String newDocVersionID;
                // copiedDocument records copies made earlier in this run, so a child shared by
                // several documents is copied once.
                if (copiedDocument.containsKey(toCopyDocVersionID)) {
                    newDocVersionID = copiedDocument.get(toCopyDocVersionID);
                } else {
                    ProjectDoc targetProjectDoc = new ProjectDoc();
                    projectDocDB.loadByProjectIdAndName(ctx, projectId, toCopyDocVersionView.getDoc().getName(), targetProjectDoc);
                    if (targetProjectDoc.isLoaded() && !newversionifexists) {
                        newDocVersionID = targetProjectDoc.getVersionID();
                    } else {
                        StructuredContentBranchMgr childBranchMgr = new StructuredContentBranchMgr(ctx, toCopyDocVersionView.getDocVersion());
                        Optional<String> optionalTargetFolderID = childBranchMgr.getTargetFolderIDWithSameName(ctx, projectId);
                        String targetFolderID;
                        if (optionalTargetFolderID.isPresent()) {
                            targetFolderID = optionalTargetFolderID.get();
                        } else {
                            targetFolderID = folderId;
                        }
                        AttrValuesContainer attContainerForCopy=attributes.cloneForCopy(toCopyDocVersionID);
                        // Each copied child gets the same SC_LANGUAGE value that was passed in.
                        attContainerForCopy.setAttrValue(languageAttributeValue);
                        DocVersionPair dvp = documentMgrTMBean.copyDocToProject(ctx, operator, projectId, targetFolderID, toCopyDocVersionView.getDocVersion().getDocumentID(), toCopyDocVersionID, toCopyDocVersionView.getDoc().getName(),
                                documentDescription, attContainerForCopy, false, newversionifexists, false, true, "", copiedDocument);
                        newDocVersionID=dvp.getVersionID();
                    }
                }
                DocVersion newDocVersion=DocVersionMgrDB.getDocVersionByID(ctx,newDocVersionID);
                copiedDocuments.put(toCopyDocVersionID, newDocVersion);
            }

        }
        StructuredContentMgr.updateDocumentAfterCopy(ctx,copiedDocVersion,language,copiedDocuments);
    }

	/**
	 * Runs a DITA-OT transform of a ditamap: reads the plugin folder's config.properties, gathers
	 * the map and all referenced files into a fresh temp folder, runs DITA-OT as a process and
	 * returns a result with the status, output and log files and the images that could not be
	 * processed. Status 0 is success, 2 a reported DITA-OT error and 3 a timeout; deleteTempFiles
	 * removes what the result still holds.
	 */
	public DitaPluginExecutionResult generateStructuredContentOutput(AppContext ctx, DocVersion docVersion, String pluginFolderName)
        throws Exception {
        SCPackageParams scpParams = new SCPackageParams();
        log.log(Level.INFO, "Started generating the structured content output");
        if (!docVersion.getOrigFileName().endsWith("ditamap"))
            throw new WebCenterRemoteException(StructuredContentErrorTags.SC_ERROR_INVALID_DOCUMENT_TYPE);

        final String pluginFolderPath = ctx.getStructuredContentPluginDir();
        if (!StringUtils.checkForValue(pluginFolderPath))
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION,
                "Structured Content Plugin directory is not defined in the configuration");

        // The plugin folder name selects the configuration file <plugin
        // dir>/<pluginFolderName>/config.properties.
        Properties properties = readConfigFiles(pluginFolderName, pluginFolderPath);

        // optional pre-processing of xref links
        if (StringUtils.checkForValue(properties.getProperty("preProcessXrefLinks"))
            && properties.getProperty("preProcessXrefLinks").equals("true")) {
            scpParams.setXREFProcessingRequired(true);
        }

        // output_type becomes the DITA-OT transtype and also sets the result file's extension.
        String outputType = properties.getProperty("output_type");
        if (!StringUtils.checkForValue(outputType))
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                "output type is not specified in the config.properties file");

        String templatePath = null;
        // A docx output needs custom_style_template pointing at an existing file, which is passed
        // as the --dotx.file argument.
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
        String safeDocVersionId = IdGenerator.safeObjectId(docVersion.getObjectID());
        String inputName = safeDocVersionId + ".ditamap";

        // Temporary input folder in java.io.tmpdir
        Path pluginPath = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile().toPath();
        log.info(() -> "Plugin path: " + pluginPath.toString());
        // The folder name starts with the safe version ID and "_", and createTempDirectory adds a
        // unique suffix, so parallel runs for the same version do not collide.
        Path folderPath = Files.createTempDirectory(pluginPath, safeDocVersionId + "_");
        File inputFile = FileUtils.safeConcat(folderPath.toFile(), inputName);
        TempFile resultFile = null;
        // html5 and xhtml both give a .html result file; any other type uses its own name as
        // extension, e.g. pdf gives "<id>.pdf".
        if (outputType.equals("html5") || outputType.equals("xhtml")) {
            resultFile = ctx.fileAPI().createTempDocVersionFile(safeDocVersionId + ".html");
        } else {
            resultFile = ctx.fileAPI().createTempDocVersionFile(safeDocVersionId + "." + outputType);
        }

        // processing of images
        String imageResizeProperty = properties.getProperty("image_resize_longest_edge_pixels");
        int imageResizeLongestEdgePixels = 0;
        // Only plain digits are accepted: "800" resizes the longest edge to 800 pixels, "800px" or
        // "-1" is rejected, and an absent value or 0 leaves resizing off.
        if (StringUtils.checkForValue(imageResizeProperty)) {
            if (!NumberUtils.isDigits(imageResizeProperty))
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Longest Edge should be a proper number.");
            imageResizeLongestEdgePixels = Integer.valueOf(imageResizeProperty);
        }
        scpParams.setImageResizer(Optional.ofNullable(imageResizeLongestEdgePixels > 0 ? new ResizeImageProcessor(imageResizeLongestEdgePixels, ctx) : null));
        // A fresh SCPackageParams has isDownload false, so on this path the viewable-image
        // processor is set.
        if (!scpParams.isDownload()) {
            scpParams.setViewableProcessor(new ViewableImageProcessor(ctx, viewServerTMBean));
        }

        // Writes the flattened map and every referenced file into folderPath, named by version ID.
        getSCFilesForTransform(ctx, docVersion, folderPath, scpParams);

        String workDir = properties.getProperty("working_dir");

        File pluginFolderDirectory = new File(new File(pluginFolderPath), pluginFolderName);
        File customProperties = new File(pluginFolderDirectory, "custom.properties");

        //prepare command to pass to bat file
        List<String> commandList = getCommandList(workDir, inputFile, resultFile, outputType, templatePath,
            customProperties.exists() ? customProperties.getAbsolutePath() : null);
        log.log(Level.INFO, "Flattened ditamap is downloaded to local file system");

        // A timeout value must parse as a long, otherwise NumberFormatException ends the call;
        // without the key TIME_OUT_VALUE applies.
        long timeoutValue = properties.getProperty("timeout") != null ? Long.parseLong(properties.getProperty("timeout")) : TIME_OUT_VALUE;
        DitaPluginExecutionResult ditaExecution = executeDitaPlugin(workDir, commandList, inputFile, resultFile, timeoutValue);
        // After success only the input folder is deleted, since result and log live in the result
        // file's own temp folder.
        if (0 == ditaExecution.statusCode) {
            // Delete the temporary input folder with its subfolders and files.
            FileUtils.deleteDirectory(folderPath.toFile());
        } else if (3 == ditaExecution.statusCode) {
            // A timeout returns no file to delete later, so its output folder goes now.
            resultFile.deleteTempFolderAndFiles();
        }
        // Images that failed in either processor are merged into one map on the result.
        scpParams.getImageResizer().ifPresent(ir -> {
            ditaExecution.mergeFailedImageMap(ir.getFailedImageMap());
        });
        scpParams.getViewableProcessor().ifPresent(vp -> {
            ditaExecution.mergeFailedImageMap(vp.getFailedImageMap());
        });

        return ditaExecution;
    }

    /**
     * Pairs with generateStructuredContentOutput; call it once the output has been used or the log
     * read.
     */
    public void deleteTempFiles(DitaPluginExecutionResult ditaExecution) {
        // A successful run holds the result file and a failed one (status 2) only the log; both
        // lie in the same temporary folder. Status 3 carries no file.
        if (ditaExecution.statusCode == 0 && ditaExecution.resultFile != null) {
            ditaExecution.resultFile.deleteTempFolderAndFiles();
        } else if (ditaExecution.logFile != null) {
            ditaExecution.logFile.deleteTempFolderAndFiles();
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
        // The outcome follows the tag of the exception that reaches the catch:
        // DITA_PROCESS_EXECUTION_EXCEPTION from the output check gives status 2 with the log,
        // DITA_PROCESS_TIMEOUT gives status 3 without files, any other tag is rethrown under the
        // same tag, and no exception gives status 0 with output and log.
        try {
            if (!StringUtils.checkForValue(pluginLocation))
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Working directory is not set in config.properties file");
            else {
                // The working directory must hold DITA-OT's Windows launcher at bin\dita.bat; the
                // path is built with backslashes.
                File batchFile = new File(pluginLocation + "\\bin\\dita.bat");
                if (!batchFile.exists())
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                        "Working directory selected does not have a valid DITA-OT-plugin");
            }
            File program = new File(pluginLocation).getAbsoluteFile();
            log.log(Level.INFO, () -> "DITA Command Line " + Joiner.on(" ").join(commandList));
            // The two callbacks handle completion and timeout, and both report problems by
            // throwing.
            final StableProcessWrapper ditaCMD = new StableProcessWrapper(
                Arrays.asList(VM.X64.argsToCMDArray(commandList.toArray(new String[0]))), timeoutValue,
                (ProcessExecutionResult result) -> {
                    checkDitaProcessOutput(logFile, inputFile, outputFile, result);
                }, (ProcessExecutionResult result) -> {
                    throwDitaProcessTimeout(result);
                });
            try {
                log.log(Level.INFO, "Working Dir path: " + program.getAbsolutePath());
                ditaCMD.setWorkingDirectory(program);
                ditaCMD.start();
            } catch (IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "DITA::start of conversion ", e);
            }
        } catch (WebCenterRemoteException e) {
            if (e.getTag().equals(StructuredContentErrorTags.DITA_PROCESS_EXECUTION_EXCEPTION)) {
                return new DitaPluginExecutionResult(2, null, logFile);
            } else if (e.getTag().equals(StructuredContentErrorTags.DITA_PROCESS_TIMEOUT)) {
                return new DitaPluginExecutionResult(3, null, null);
            } else {
                throw new WebCenterRemoteException(e.getTag(), e);
            }
        }
        return new DitaPluginExecutionResult(0, outputFile, logFile);
    }

    /**
     * Loads <pluginFolderPath>/<pluginFolderName>/config.properties. A missing plugin folder is
     * reported as an invalid output format, a missing file and read errors with their own
     * messages, all tagged UNKNOWN_EXCEPTION.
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
     * Builds the readable export file name: the document name with invalid characters replaced,
     * the version ID appended before the extension, and a trailing "_keys" kept last. Example:
     * "Intro.dita" at version V1 gives "Intro_V1.dita", and "Brand_keys.ditamap" gives
     * "Brand_V1_keys.ditamap". The version ID keeps names of same-named documents apart.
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

    /**
     * Reads one attribute value as a string for export; a database error becomes
     * UNKNOWNSQLEXCEPTION_TAG.
     */
    private String getAttributeForDownload(AppContext ctx, DocVersion docVer, String attributeName) {
        try {
            return DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVer, attributeName, false);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

	/**
	 * Builds the export package: processSCFiles gathers the document and everything it references
	 * into temp files and parsed DOMs, each DOM is written back into its temp file, and
	 * processZipFile zips the files. ditaDocList and allFileList are paired by index, which relies
	 * on each DITA or DITAMAP file being added to both in the same processSCFiles call.
	 */
	public void downloadSCPackage(String userIdentity, AppContext ctx, DocVersion docVer, boolean isDownload, ZipOutputStream zipStream,
        EjbSetup setup) throws FileDoesNotExistException, WebCenterRemoteException {

        SCPackageParams scpParams = new SCPackageParams();
        Set<TempFile> tempFileSet = new HashSet<>();
        scpParams.setDownload(isDownload);

        processSCFiles(userIdentity, ctx, docVer, tempFileSet, setup, scpParams);
        // Generate the Dita document
        List<org.w3c.dom.Document> xmlDocList = scpParams.getDitaDocList();
        List<TempFile> currentFileList = scpParams.getAllFileList();
        for (int i = 0; i < xmlDocList.size(); i++) {
            org.w3c.dom.Document xmlDocItem = xmlDocList.get(i);
            TempFile currentFile = currentFileList.get(i);
            transformDocToDita(xmlDocItem, currentFile, scpParams.isDownload());
        }
        processZipFile(tempFileSet, zipStream, docVer);
    }

    /**
     * Adds each temp file to the zip once per name and deletes it afterwards, also when adding
     * fails. With a null zip stream nothing is added and the files stay in place.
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
     * Prepares transform input: files are gathered without a user, so no download checks apply;
     * paragraphs targeted by xrefs are marked; every DOM is written back; and each temp file is
     * moved into folderPath unless a file of that name is already there.
     */
    private void getSCFilesForTransform(AppContext ctx, DocVersion docVer, Path folderPath, SCPackageParams scpParams)
        throws FileDoesNotExistException, WebCenterRemoteException {
        Set<TempFile> tempFileSet = new HashSet<>();
        processSCFiles(null, ctx, docVer, tempFileSet, null, scpParams);
        if (scpParams.getDitaDocList() != null && scpParams.getXrefParaIDList() != null) {
            for (int i = 0; i < scpParams.getDitaDocList().size(); i++) {
                org.w3c.dom.Document xmlDocItem = scpParams.getDitaDocList().get(i);
                // A p whose id is the last "/" segment of some xref href gets the class
                // referenced_paragraph, appended to an existing outputclass. Example: an href
                // ending "#t1/para7" marks <p id="para7">, and outputclass="note" becomes "note
                // referenced_paragraph"; a class already containing the marker is left alone.
                NodeList xrefInfo = xmlDocItem.getElementsByTagName("p");
                for (int j = 0; j < xrefInfo.getLength(); j++) {
                    Element docElement = (Element) xrefInfo.item(j);
                    final String paragraphId = docElement.getAttribute("id");
                    final String existingOutputClass = docElement.getAttribute("outputclass");
                    final boolean isParagraphIdMatched = scpParams.getXrefParaIDList().contains(paragraphId);
                    final boolean hasExistingOutputClass = StringUtils.checkForValue(existingOutputClass);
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
     * Keeps export names unique ignoring case: with "Logo.png" present, "logo.PNG" is refused with
     * a warning. Returns whether the file was added.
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
     * Core of export and transform, recursive over references. The file is copied to a temp file
     * named readably for downloads or by version ID for transforms and, with a DITA or DITAMAP
     * extension, recorded in allFileList. Structured-content files are parsed, added to
     * ditaDocList and rewritten: language, href and conref targets (recursing into each target),
     * self references, metadata, key maps for ditamaps, and embedded text content.
     */
    private void processSCFiles(String userIdentity, AppContext ctx, DocVersion docVer, Set<TempFile> tempFileSet, EjbSetup setup,
        SCPackageParams scpParams) throws FileDoesNotExistException, WebCenterRemoteException {
        TempFile currentFile = null;
        String fileName = null;
        RemoteFile file = ctx.fileAPI().getDocVersionFile(docVer);
        if (scpParams.isDownload()) {
            fileName = getFileNameOfDocument(docVer, ctx);
        } else {
            fileName = FileUtils.safeExtensionConCat(docVer.getObjectID(), FileUtils.getFileExtension(docVer.getOrigFileName()));
        }
        currentFile = file.copyAsTempFile(fileName);
        try {
            StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, currentFile.getFileName());
            if (type == StructuredContentMgr.DocumentTypeEnum.DITA || type == StructuredContentMgr.DocumentTypeEnum.DITAMAP) {
                scpParams.addAllFileList(currentFile);
            }
        } catch (Exception e1) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to read dita and ditamap extensions from the file", e1);
        }
        try (InputStream input = currentFile.openInputStream()){
            addUniqueFilenameToExportPackage(tempFileSet, currentFile);
            if (docVer.isStructuredContentDocument()) {
                org.w3c.dom.Document xmlDoc = StructureContentFactory.convertToDOMDocument(input);
                // Do the updation to the XML
                final String langAttrOfDoc = getAttributeForDownload(ctx, docVer, "SC_LANGUAGE");
                // The DOM is added before its references are processed, so ditaDocList gets
                // documents in the same pre-order as allFileList.
                if (scpParams.getDitaDocList() != null) {
                    scpParams.addDitaDocList(xmlDoc);
                }
                // Structure content xrefs Pre-Processing
                if (scpParams.isXREFProcessingRequired() && scpParams.getXrefParaIDList() != null && xmlDoc != null) {
                    // With XREF pre-processing on, the last "/" segment of every xref href is kept
                    // as a paragraph ID; getSCFilesForTransform marks the matching paragraphs
                    // later.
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
                        String[] tempParaID = hrefDataList.get(i).split("/");
                        scpParams.addXrefParaIDList(tempParaID[tempParaID.length - 1]);
                    }
                }
                StructuredContentMgr.updateLanguage(ctx, fileName, langAttrOfDoc, xmlDoc);
                // Only values in reference-ID form are followed; self references are rewritten
                // below by replaceTopicWithSCIDForSelfReferences.
                StructuredContentMgr.visitXMLHRefs(xmlDoc, element -> {
                    String href = element.getAttribute("href");
                    if (StringUtils.checkForValue(href) && isSCReferenceId(href)) {
                        processHref(userIdentity, ctx, docVer, tempFileSet, setup, element, scpParams);
                    }
                    String conref = element.getAttribute("conref");
                    if (StringUtils.checkForValue(conref) && isSCReferenceId(conref) && !isSelfReference(conref)) {
                        processConRef(userIdentity, ctx, docVer, tempFileSet, setup, element, scpParams);
                    }
                });
                replaceTopicWithSCIDForSelfReferences(ctx, docVer, xmlDoc);
                StructuredContentMgr.updateOtherMetaSourceId(ctx, docVer, xmlDoc);
                StructuredContentMgr.updateOtherMetaAndProdInfo(ctx, docVer, xmlDoc);
                if (scpParams.shouldWrapOutputClasses()) {
                    OutputClassMgr.wrapOutputClasses(xmlDoc);
                }
                // Key maps are embedded only for documents in the ditamap attribute category.
                String ditamapCategoryID = StructuredContentMgr.getCategoryID(ctx, StructuredContentMgr.DocumentTypeEnum.DITAMAP);
                if (StringUtils.checkForValue(ditamapCategoryID) && ditamapCategoryID.equals(docVer.getAttributeCategoryID())) {
                    processDitaMap(ctx, docVer, xmlDoc, tempFileSet, scpParams);
                }
                // resolve and embed text content
                resolveAndEmbedTextContent(ctx, xmlDoc, langAttrOfDoc, docVer);
            }
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
	
	/**
	 * Rewrites one href to its exported file name and pulls the target into the package. Xrefs are
	 * resolved by searching versions of the target document, other elements by reference index.
	 * With a user the target must pass a DOWNLOAD check; without one, as in transforms, the lookup
	 * is local and unchecked. A resized or viewable image replaces the reference; otherwise the
	 * href becomes the encoded target name plus fragment and the target is processed recursively
	 * unless already packaged.
	 */
	private void processHref(String userIdentity, AppContext ctx, DocVersion docVer, Set<TempFile> tempFileSet,
			EjbSetup setup, Element element, SCPackageParams scpParams) {
		String href = element.getAttribute("href");
		String referenceIndex = extractReferenceIndex(href);
		String refDocVerID = StructuredContentMgr.isXref(element)
				? findDocVersionByXReference(ctx, docVer, href)
				: findDocVersionBySCReference(ctx, docVer, referenceIndex);
		if (StringUtils.checkForValue(refDocVerID) && IdGenerator.isIDFormat(refDocVerID)) {
			DocVersion refDocVer;
			if (userIdentity != null) {
				refDocVer = documentMgrTMBean.findDocVersionById(userIdentity, refDocVerID);
				if (refDocVer != null) {
					try {
						setup.validateDocVersionCombined(userIdentity, refDocVer.getObjectID(), Permission.DOWNLOAD);
					} catch (WebCenterRemoteException e) {
						// A database failure during the check is reported as an invalid document,
						// any other failure as a security error.
						if (e.getTag().equals(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG)) {
							log.severe(() ->  "The document requested could not be found in the database. Document Version Id - " + refDocVer.getObjectID());
							throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG, e);
						} else {
							log.severe(
									() ->  "Unable to validate download permission for documentVersion object with ID: "
									+ refDocVer.getObjectID());
							throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, e);
						}
					} catch (SQLException e) {
						log.severe(() ->  "The document requested could not be found in the database. Document Version Id - " + refDocVer.getObjectID());
						throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG, e);
					}
				}
			} else {
				refDocVer = documentMgrTMBean.findDocVersionByIdLocal(refDocVerID);
			}
			if (refDocVer == null) {
				log.severe(() ->  "The document requested could not be found in the database. Document Version Id - " + refDocVerID);
				throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
			}
			TempFile resizedTempFile = null;
			// Resizing applies to transforms only; when it yields nothing the viewable processor
			// may still produce a file, and either result replaces the href with its own file
			// name.
			if (!scpParams.isDownload() && scpParams.getImageResizer().isPresent()) {
				resizedTempFile = scpParams.getImageResizer().get().resizeImage(refDocVer);
			}
			if (resizedTempFile == null) {
				resizedTempFile = scpParams.getViewableProcessor().map(vp ->  vp.processImage(refDocVer)).orElse(null);
			}
			if (resizedTempFile != null) {
				element.setAttribute("href", resizedTempFile.getFileName());
				addUniqueFilenameToExportPackage(tempFileSet, resizedTempFile);
			}
			if (resizedTempFile == null) {
				String content = extractContentReference(href);
				String refFileName;
				if (scpParams.isDownload()) {
					refFileName = getFileNameOfDocument(refDocVer, ctx);
				} else {
					Document refDoc = documentMgrTMBean.findByIdLocal(refDocVer.getDocumentID());
					refFileName = FileUtils.safeExtensionConCat(refDocVerID,
							FileUtils.getFileExtension(refDoc.getName()));
				}
				String ditaURI = getEncodedFilename(refFileName) + content;

				element.setAttribute("href", ditaURI);
				// now we gotta change the topic @ID to match that of
				// scID
				if (StringUtils.checkForValue(content)) {
					replaceTopicWithSCID(element, getAttributeForDownload(ctx, refDocVer, "SC_ID"));
				}
				try {
					// The package check by name stops the recursion for targets already exported,
					// which also ends cycles between documents.
					if (!isFileAlreadyAddedToExportPackage(tempFileSet, refFileName)) {
						processSCFiles(userIdentity, ctx, refDocVer, tempFileSet, setup, scpParams);
					}
				} catch (FileDoesNotExistException e) {
					log.severe(() ->  "The TempFile cannot be found in the specified location for docVersion- " + refDocVer);
					throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG);
				}
			}
		}
	}
	
	/**
	 * Counterpart of processHref for conrefs, without permission checks or image handling: the
	 * conref becomes the target's file name plus fragment, URL-encoded only for downloads, and the
	 * target is processed unless already packaged.
	 */
	private void processConRef(String userIdentity, AppContext ctx, DocVersion docVer, Set<TempFile> tempFileSet,
			EjbSetup setup, Element element, SCPackageParams scpParams) {
		String conref = element.getAttribute("conref");
		String referenceIndex = extractReferenceIndex(conref);
		String refDocVerID = findDocVersionBySCReference(ctx, docVer, referenceIndex);

		if (StringUtils.checkForValue(refDocVerID) && IdGenerator.isIDFormat(refDocVerID)) {
			DocVersion refDocVer = documentMgrTMBean.findDocVersionByIdLocal(refDocVerID);

			if (refDocVer == null) {
				log.severe(() ->  "The document requested could not be found in the database. Document Version Id - " + refDocVerID);
				throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
			}

			try {
				Document refDoc = documentMgrTMBean.findByIdLocal(refDocVer.getDocumentID());
				String refFileName = null;
				if (scpParams.isDownload()) {
					// For a download, the encoded name is used in the attribute and the plain name
					// for the package check below.
					refFileName = getFileNameOfDocument(refDocVer, ctx);
				} else {
					refFileName = FileUtils.safeExtensionConCat(refDocVerID,
							FileUtils.getFileExtension(refDoc.getName()));
				}

				String content = extractContentReference(conref);

				element.setAttribute("conref", (scpParams.isDownload() ? getEncodedFilename(refFileName) : refFileName) + content);

				if (StringUtils.checkForValue(content)) {
					String attrValue = getAttributeForDownload(ctx, refDocVer, "SC_ID");
					replaceTopicWithSCID(element, attrValue);
				}

				if (!isFileAlreadyAddedToExportPackage(tempFileSet, refFileName)) {
					processSCFiles(userIdentity, ctx, refDocVer, tempFileSet, setup, scpParams);
				}
			} catch (FileDoesNotExistException e) {
				log.severe(() ->  "The document requested could not be found in the database. Document Version Id - " + refDocVer.getObjectID());
				throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
			}
		}
	}

	/**
	 * For each document referenced by the map's SC_KEYMAP attribute a key map file is generated
	 * and a <mapref href="..."/> appended to the first map element; key maps already exported give
	 * no href and are skipped.
	 */
	private void processDitaMap(AppContext ctx, DocVersion docVer, org.w3c.dom.Document xmlDoc, Set<TempFile> tempFileSet, SCPackageParams scpParams)
			throws SQLException, ExecutionException {
		DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
		List<DocVerAttrValue> ditamapAttrValues = docVerAttrMgrDB.loadAttributesByCategory(ctx,
				docVer.getDocumentID(), docVer.getObjectID(), docVer.getAttributeCategoryID());

		for (DocVerAttrValue attrValue : ditamapAttrValues) {
			if ("SC_KEYMAP"
					.equalsIgnoreCase(attrValue.getAttribute().getName()) && attrValue.getDocReferences() != null) {
				NodeList mapNodeList = xmlDoc.getElementsByTagName("map");
				Node mapNode = mapNodeList.getLength() > 0 ? mapNodeList.item(0) : null;

				for (DocumentReferenceAttributeView docRefView : attrValue.getDocReferencesSortedByOrder()) {
					String keymapHref = recreateAndEmbedKeymap(ctx, docRefView.getDocVersionID(), scpParams.isDownload(), tempFileSet, scpParams.getImageResizer());
					if (StringUtils.checkForValue(keymapHref)) {
						Element maprefElem = xmlDoc.createElement("mapref");
						maprefElem.setAttribute("href", keymapHref);
						mapNode.appendChild(maprefElem);
					} else {
						log.info(() ->  "Skipping export of " + docRefView.getDocumentName() + " as it was already exported...");
					}
				}
			}
		}
	}
	
	/**
	 * Turns form encoding into percent-encoding fit for hrefs: "+" becomes "%20", "*" becomes
	 * "%2A" and "%7E" turns back into "~". Example: "My File*.dita" becomes "My%20File%2A.dita".
	 */
	private String getEncodedFilename(String filename) {
		String encodedFileName = null;
		try {
			encodedFileName = URLEncoder.encode(filename, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException ex) {
			log.severe(() ->  "Unable to do proper encoding for document with name: " + filename);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, ex);
		}
		return encodedFileName;
	}

	/**
	 * Builds the in-memory key map of a keymap document. Its file name is the short readable
	 * export name with "_keys" ensured at the end plus ".ditamap"; if that name was already
	 * processed, null is returned. Statement keys come from SC_REFERENCE_STATEMENT entries, named
	 * by their SC_KEY property and valued by the statement's first text element; statements
	 * without text are skipped. Image keys come from SC_REFERENCE_IMAGE, valued by document name.
	 * A reference without SC_KEY fails the whole build.
	 */
	public StructuredContentKeyMap loadKeymapDataFromSystem(AppContext ctx, DocVersion docVersion, String categoryID,
			Set<String> alreadyProcessedKeymapNames) throws WebCenterRemoteException {
		StructuredContentKeyMap keymap = new StructuredContentKeyMap(docVersion, categoryID);

		try {
			DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
			Vector<DocVerAttrValue> keymapAttrValues = docVerAttrMgrDB.loadAttributesByCategory(ctx,
					docVersion.getDocumentID(), docVersion.getObjectID(), categoryID);

			DocumentDB documentDB = new DocumentDB();
			Document keymapDoc = new Document();
			documentDB.load(ctx, docVersion.getDocumentID(), keymapDoc);
			keymap.setWebCenterKeymapName(keymapDoc.getName());

			String docNameWithoutEx = FileUtils.getFileShortName(getFileNameOfDocument(docVersion, ctx));
			if(!docNameWithoutEx.toLowerCase().endsWith("_keys")) {
				docNameWithoutEx += "_keys";
			}
			String keymapFileName = docNameWithoutEx + ".ditamap";
			keymap.setKeymapFileName(keymapFileName);
			
			if(alreadyProcessedKeymapNames != null && StringUtils.checkForValue(keymapFileName) && alreadyProcessedKeymapNames.contains(keymapFileName)) {
				//already exported, no need to add it again
				return null;
			}
			
			for (DocVerAttrValue attrValue : keymapAttrValues) {
				if ("SC_ID".equalsIgnoreCase(attrValue.getAttribute().getName())) {
					keymap.setKeymapIDName(attrValue.getValueAsString());
				} else if ("SC_LANGUAGE".equalsIgnoreCase(attrValue.getAttribute().getName())) {
					keymap.setKeymapLanguageCode(attrValue.getValueAsString());
				} else if ("SC_REFERENCE_STATEMENT".equalsIgnoreCase(attrValue.getAttribute().getName())
						&& attrValue.getDocReferences() != null) {
					for (DocumentReferenceAttributeView docRefView : attrValue.getDocReferencesSortedByOrder()) {
						DocumentRefAttrProperty refProp = docRefView.getDocRefProperties().stream().filter(rp ->  "SC_KEY".equalsIgnoreCase(rp.getAttribute().getName())).findAny().orElse(null);
						if(refProp == null) {
							throw new Exception("Required reference property SC_KEY is missing!");
						}
						String keyName = refProp.getValueAsString();

						String keyDocVersionID = docRefView.getDocVersionID();
						Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", ContentRequest.onlyForBackend(keyDocVersionID));
						Optional<String> keyValue = getTextContentAnyLanguage(content);
						if(keyValue.isPresent()) {
							StructuredContentKey keyDef = new StructuredContentKey(keyName, keyValue.get(), StructuredContentKey.KeyType.SEGMENT);
							keyDef.setKeyDocVersionID(keyDocVersionID);
							keymap.addKeyDefinition(keyDef);
						}
					}

				} else if ("SC_REFERENCE_IMAGE".equalsIgnoreCase(attrValue.getAttribute().getName())
						&& attrValue.getDocReferences() != null) {
					for (DocumentReferenceAttributeView docRefView : attrValue.getDocReferencesSortedByOrder()) {
						DocumentRefAttrProperty refProp = docRefView.getDocRefProperties().stream().filter(rp ->  "SC_KEY".equalsIgnoreCase(rp.getAttribute().getName())).findAny().orElse(null);
						if(refProp == null) {
							throw new Exception("Required reference property SC_KEY is missing!");
						}
						String keyName = refProp.getValueAsString();

						String imgHref = docRefView.getDocumentName();
						if(!StringUtils.checkForValue(imgHref)) {
							throw new Exception("Href of image key is empty!");
						}
						
						StructuredContentKey keyDef = new StructuredContentKey(keyName, imgHref, StructuredContentKey.KeyType.IMAGE);
						keyDef.setKeyDocVersionID(docRefView.getDocVersionID());
						keymap.addKeyDefinition(keyDef);
					}
				}
			}

			return keymap;
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to create Keymap document", e);
		}
	
	}
	
	/**
	 * Generates a key map file for one referenced version and returns its file name for the
	 * mapref, or null when the version is missing, is outside the keymap category, or its key map
	 * was already exported. Image files the keys name are added to the package too, resized for
	 * transforms when a resizer is set.
	 */
	private String recreateAndEmbedKeymap(AppContext ctx, String docVersionID, boolean isDownload, Set<TempFile> tempFileSet, Optional<ResizeImageProcessor> imageResizer) throws WebCenterRemoteException {
		String keymapHref = null;

		try {
			DocVersion docVer = documentMgrTMBean.findDocVersionByIdLocal(docVersionID);
			if(docVer == null) {
				return null;
			}
			String keymapCategoryID = StructuredContentMgr.getCategoryID(ctx, StructuredContentMgr.DocumentTypeEnum.KEYMAP);
			if(!IdGenerator.isIDFormat(keymapCategoryID) || !keymapCategoryID.equals(docVer.getAttributeCategoryID())) {//not a keymap document existing in Webcenter
				return null;
			}
			Set<String> alreadyProcessedKeymapNames = tempFileSet.stream().map(item ->  item.getFileName()).collect(Collectors.toSet());
			StructuredContentKeyMap keymap = loadKeymapDataFromSystem(ctx, docVer, keymapCategoryID, alreadyProcessedKeymapNames);
			if(keymap == null) {
				return null;
			}
			
			List<StructuredContentKey> imgKeydefs = keymap.getImageKeys();
			if(imgKeydefs != null) {
				for(StructuredContentKey keyDef : imgKeydefs) {
					DocVersion imgDocVersion = documentMgrTMBean.findDocVersionByIdLocal(keyDef.getKeyDocVersionID());
					if (imgDocVersion != null) {
						RemoteFile imgFile = ctx.fileAPI().getDocVersionFile(imgDocVersion);

						TempFile imgFileToExport = null;
						if(!isDownload && imageResizer.isPresent()) {
							imgFileToExport = imageResizer.get().resizeImage(imgDocVersion);
							if(imgFileToExport != null) {
								// A resized image has its own file name, so the key's value is
								// changed to match it.
								keyDef.setValue(imgFileToExport.getFileName());
							}
						}
						
						if(imgFileToExport == null) {
							// Without resizing, the image is copied under the name the key will
							// point at: its value for downloads, its transform value otherwise.
							imgFileToExport = imgFile.copyAsTempFile(isDownload ? keyDef.getValue() : keyDef.getValueForTransform());
						}
						addUniqueFilenameToExportPackage(tempFileSet, imgFileToExport);
					}
				}
			}
			
			String keymapXMLStr = generateKeymapXMLString(keymap, isDownload);
			org.w3c.dom.Document keymapDoc = StructureContentFactory.convertToDOMDocument(
					new ByteArrayInputStream(keymapXMLStr.getBytes(StandardCharsets.UTF_8)));

			// The generated XML is parsed and written through transformDocToDita so key maps get
			// the same doctype handling and indentation as other exported files.
			TempFile keymapFile = ctx.fileAPI().createTempDocVersionFile(keymap.getKeymapFileName());
			transformDocToDita(keymapDoc, keymapFile, isDownload);

			addUniqueFilenameToExportPackage(tempFileSet, keymapFile);
			keymapHref = keymapFile.getFileName();

		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to create Keymap document", e);
		}

		return keymapHref;
	}
	
	/**
	 * Builds key map XML by hand. Values are escaped first and trademark signs replaced
	 * afterwards, so the inserted <tm> tags stay markup. Example: key text "Brand®" becomes
	 * <keyword>Brand<tm tmtype="reg"/></keyword>.
	 */
	private String generateKeymapXMLString(StructuredContentKeyMap keymap, boolean isDownload) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE map PUBLIC \"-//OASIS//DTD DITA Map//EN\" \"map.dtd\">");
		sb.append("<map id=\"").append(escapeXml(keymap.getKeymapIDName())).append("\" xml:lang=\"").append(escapeXml(keymap.getKeymapLanguageCode())).append("\">");
		sb.append("<title>").append(escapeXml(keymap.getKeymapIDName())).append("</title>");
		
		List<StructuredContentKey> stmtKeydefs = keymap.getStatementKeys();
		if(stmtKeydefs != null && stmtKeydefs.size() > 0) {
			stmtKeydefs.forEach(keydef -> {
				String keyValue = escapeXml(keydef.getValue());
				//replace trademark symbols with DITA tm elements
				keyValue = keyValue.replaceAll("®", "<tm tmtype=\"reg\"/>");
				keyValue = keyValue.replaceAll("™", "<tm tmtype=\"tm\"/>");
				keyValue = keyValue.replaceAll("℠", "<tm tmtype=\"service\"/>");
				
				appendStatementKeydefXML(sb, keydef.getKeyName(), keyValue);
			});
		}
		
		List<StructuredContentKey> imgKeydefs = keymap.getImageKeys();
		if(imgKeydefs != null && imgKeydefs.size() > 0) {
			imgKeydefs.forEach(keydef -> appendImageKeydefXML(sb, keydef, isDownload));
		}
		sb.append("</map>");
		return sb.toString();
	}
	
	/**
	 * keyValue arrives escaped and may hold <tm> markup, so it is appended as is; only the key
	 * name is escaped here.
	 */
	private void appendStatementKeydefXML(StringBuilder sb, String keyName, String keyValue) {
		sb.append("<keydef keys=\"").append(escapeXml(keyName)).append("\" processing-role=\"normal\">");
		sb.append("<topicmeta><keywords><keyword>").append(keyValue).append("</keyword></keywords></topicmeta>");
		sb.append("</keydef>");
	}
	
	/**
	 * The format is the extension without its dot; for transforms, known image extensions become
	 * "image". Example: "logo.PNG" gives format "image" in a transform and "PNG" in a download.
	 */
	private void appendImageKeydefXML(StringBuilder sb, StructuredContentKey keyDef, boolean isDownload) {
		String keyName = keyDef.getKeyName();
		String href = isDownload ? keyDef.getValue() : keyDef.getValueForTransform();
		String ext = FileUtils.getFileExtension(href);
		if (ext.length() > 0) {
			ext = ext.substring(1);
		}
		if(!isDownload && IMAGE_FORMATS.contains(ext.toLowerCase())) {
			ext = "image";
		}
		
		sb.append("<keydef keys=\"").append(escapeXml(keyName)).append("\" format=\"").append(escapeXml(ext)).append("\" href=\"").append(escapeXml(href)).append("\"/>");
	}

	/**
	 * & is replaced first so the entities produced by the later replacements are not escaped
	 * twice. null passes through, and StringBuilder.append then writes the text "null".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Clears each reusable text content element of the DITA document and embeds its resolved text content.
	 * Uses the visitor of StructuredContentMgr for the references.
	 * Determines the target language, resolves the document version and sets the otherprops attribute.
	 */
	private void resolveAndEmbedTextContent(AppContext ctx, org.w3c.dom.Document ditaDoc, String topicLanguage, DocVersion docVersion) {
		StructuredContentMgr.visitReusableTextContent(ditaDoc, (docElement, inDITAReference, index) -> {
			while (docElement.hasChildNodes()) {
				docElement.removeChild(docElement.getFirstChild());
			}
			String docVersionId = inDITAReference.getDocVersionId();
			// A reference without a stored version ID is resolved by its reference index against
			// the referring version; the reference's own language wins over the topic language.
			if (!IdGenerator.isIDFormat(docVersionId)) {
				String scReferenceId = inDITAReference.getScReferenceId();
				if (StructuredContentMgr.isSCReferenceId(scReferenceId)) {
					String referenceIndex = extractReferenceIndex(scReferenceId);
					docVersionId = findDocVersionBySCReference(ctx, docVersion, referenceIndex);
				}
			}
			String languageOfReference = inDITAReference.getLanguage();
			String languageToResolveTo = StringUtils.checkForValue(languageOfReference) ? languageOfReference : topicLanguage;
			DITACompatibleTextContentInfo ditaCompatibleTextContentInfo = getDITACompatibleTextContentInfo(docVersionId, languageToResolveTo);
			String otherprops;
			// Segments and statements encode otherprops differently; statements also record their
			// element type.
			if (inDITAReference.isSegment()) {
				otherprops = SegmentInDITAReference.generateOtherpropsForOutput(docVersionId, topicLanguage, languageOfReference);
			} else {
				otherprops = PCMInDITAReference.generateOtherpropsForOutput(docVersionId, ditaCompatibleTextContentInfo.getTextContent().getElementType(), topicLanguage, languageOfReference);
			}
			docElement.setAttribute("otherprops", otherprops);
			ditaCompatibleTextContentInfo.embedTextContentInfo(ditaDoc, docElement);
		});
	}

	/**
	 * Downloads a document version's file to a local file.
	 * Uses DocReaderBean to stream the file data to disk in chunks.
	 */
	private void downloadDocumentToFolder(final String docVersionID, final File docFile) {
		// Streams a version's file into docFile in BUFFER_SIZE chunks until the reader returns
		// null; reader and output are closed by try-with-resources. Failures other than
		// WebCenterRemoteException are reported under the SQL error tag.
		try {
			try (DocReaderBean docReaderBean = LocalBeanFinder.find(DocReaderBean.class);
				 BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(docFile))) {
				docReaderBean.openLocal("00001_0000000004", docVersionID);
				byte[] byteBuff;
				while((byteBuff = docReaderBean.read(UploadDocumentConstants.BUFFER_SIZE)) != null) {
					fos.write(byteBuff);
				}
			}
		} catch (WebCenterRemoteException webCenterRemoteException) {
			throw webCenterRemoteException;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to download Structured Content Document to folder", e);
		}
	}

	/**
	 * Authenticates the user and returns the text content as a DITA XML string for Fonto.
	 * Without a given language, a non-segment falls back to the language of the parent document.
	 */
	public String getDITACompatibleTextContentXMLStringForFonto(String userIdentity,
																String docVersionIdPCMStatement,
																String language,
																String docVersionIdParent,
																String fontoDocumentIdPCMStatement,
																boolean isSegment) {
		// View rights on the statement are required. A non-segment without a language takes the
		// parent document's language, while a segment keeps none and is resolved in any language.
		return EjbSetup.withContext((ctx, setup) -> {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
			}
			if (!setup.getDocVersionPermission(aco, docVersionIdPCMStatement).isView()) {
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Currently logged in user cannot see the text content");
			}
			String languageToFetch = language;
			if (!StringUtils.checkForValue(language) && !isSegment) {
				languageToFetch = getDocumentLanguage(ctx, docVersionIdParent);
			}
			return getDITACompatibleTextContentXMLStringForFontoLocal(docVersionIdPCMStatement, languageToFetch, fontoDocumentIdPCMStatement, isSegment, null);
		});
	}

	/**
	 * Creates DITA-compatible XML with embedded text content and proper otherprops attribute.
	 * Wraps resolved nodes in a div or ph element depending on whether it's a segment.
	 * Returns the complete XML structure as a string.
	 */
	public String getDITACompatibleTextContentXMLStringForFontoLocal(String docVersionIdPCMStatement, String language, String fontoDocumentIdPCMStatement, boolean isSegment, String elementId) throws TransformerException, ParserConfigurationException {
		// getXMLContentForFonto passes the statement's editor ID as elementId, so the wrapper
		// carries it as id; the remote entry passes null.
		DITACompatibleTextContentInfo ditaCompatibleTextContentInfo = getDITACompatibleTextContentInfo(docVersionIdPCMStatement, language);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		org.w3c.dom.Document doc = builder.newDocument();
		Element divElement = doc.createElement(isSegment ? "ph" : "div");
		String otherProps = "";
		if (isSegment) {
			otherProps = SegmentInDITAReference.generateOtherpropsForFonto(fontoDocumentIdPCMStatement, language, null, null);
		} else {
			otherProps = PCMInDITAReference.generateOtherpropsForFonto(fontoDocumentIdPCMStatement, language, null, null);
		}
		divElement.setAttribute("otherprops", otherProps);
		if (elementId != null) {
			divElement.setAttribute("id", elementId);
		}
		ditaCompatibleTextContentInfo.embedTextContentInfo(doc, divElement);
		return convertNodeToString(divElement);
	}

	/**
	 * Serializes a DOM node to an XML string representation.
	 * Removes XML declaration and uses secure transformer configuration.
	 */
	private String convertNodeToString(Node node) throws TransformerException {
		// Serializes without an XML declaration so the string can be embedded into a larger
		// document.
		StringWriter writer = new StringWriter();
		Properties outputParams = new Properties();
		outputParams.put(OutputKeys.OMIT_XML_DECLARATION, "yes");
		SecureXmlProcessingFactoryProvider.transformXMLSource(new DOMSource(node), new StreamResult(writer), outputParams);
		return writer.toString();
	}

	/**
	 * Retrieves and processes text content for DITA compatibility.
	 * Fetches content for a specific language or any available language.
	 * Performs text conversions and cleanup for DITA compatibility.
	 * Without text, no nodes are returned with the content.
	 */
	public DITACompatibleTextContentInfo getDITACompatibleTextContentInfo(final String docVersionId, final String language) {
		List<Node> resolvedNodes = new ArrayList<>();
		Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", ContentRequest.onlyForBackend(docVersionId));
		Optional<String> text;
		if (StringUtils.checkForValue(language)) {
			text = getTextContentForLanguage(language, content);
		} else {
			text = getTextContentAnyLanguage(content);
		}

		if (!text.isPresent()){
			return new DITACompatibleTextContentInfo(null, content);
		}

		String textValue = text.get();

		// SIMPLE text of a non-segment is converted to rich text first, so the HTML steps below
		// apply to it.
		if (!Boolean.TRUE.equals(content.isSegment()) && content.getType() == ContentTextType.SIMPLE) {
			textValue = ContentUtil.convertSimpleToRichText(textValue);
		}

		textValue = RCKFormatter.cleanTextDataString(textValue, false, false);

		Node bodyElement = null;
		Node interNode = null;
		org.w3c.dom.Document w3cDoc = null;
		W3CDom w3cDom = new W3CDom();
		org.jsoup.nodes.Document jsoupDoc = null;

		if (StringUtils.checkForValue(textValue)) {
			jsoupDoc = Jsoup.parse(textValue);
			Elements breakElements = jsoupDoc.getElementsByTag("br");
			// A br outside a p is dropped; when its p has no text, the p's content, br included,
			// is replaced by a single space.
			for(org.jsoup.nodes.Element element : breakElements) {
				if (!(element.parent().tagName().equals("p"))) {
					element.remove();
				}
				else if(element.parent().text().equals("")) {
					element.parent().text(" ");
				}
			}

			textValue = jsoupDoc.toString();
			// Remaining breaks split paragraphs: "<p>a<br>b</p>" becomes "<p>a </p><p> b</p>".
			textValue = textValue.replace("<br>", " </p><p> ");
			textValue = textValue.replace("<br/>", " </p><p> ");

			// List items get an inner p, so "<li>x</li>" becomes "<li><p>x</p></li>"; for segments
			// every p then becomes the inline ph.
			textValue = textValue.replace("<li>", "<li><p>");
			textValue = textValue.replace("</li>", "</p></li>");

			if (Boolean.TRUE.equals(content.isSegment())) {
				textValue = textValue.replace("<p>", "<ph>").replace("</p>", "</ph>");
			}

			// The edited string is parsed again and converted to a W3C DOM; after empty-node
			// cleanup the body's children are the resolved nodes.
			jsoupDoc = Jsoup.parse(textValue);

			w3cDoc = w3cDom.fromJsoup(jsoupDoc);
			bodyElement = w3cDoc.getElementsByTagName("body").item(0);

			processEmptyNodes(bodyElement);
			NodeList nodeList = bodyElement.getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++) {
				interNode = nodeList.item(j);
				resolvedNodes.add(interNode);
			}
		}

		return new DITACompatibleTextContentInfo(resolvedNodes, content);
	}

	/**
	 * Recursively removes cursor nodes and whitespace-only text nodes from a DOM tree.
	 */
	public void processEmptyNodes(Node finalNode) {
		// Removes cursor elements and whitespace-only text nodes, recursing into elements with
		// children. The list is live, so i steps back after each removal to avoid skipping the
		// next node. An empty element other than cursor, such as <p/>, is kept.
		NodeList childNodeList = finalNode.getChildNodes();
		Node interNode;
		for (int i = 0; i < childNodeList.getLength(); i++) {
			interNode = childNodeList.item(i);
			if(interNode.hasChildNodes() && !interNode.getNodeName().equalsIgnoreCase("#text")) {
				processEmptyNodes(interNode);
			}
			else {
				String nodeName = interNode.getNodeName();
				String textContent = interNode.getTextContent().trim();
				if(nodeName.equalsIgnoreCase("cursor") || (nodeName.equalsIgnoreCase("#text") && textContent.equals(""))) {
					finalNode.removeChild(interNode);
					i--;
				}
			}
		}
	}

	/**
	 * Transforms a DOM document to XML and writes it to a file.
	 * For a download, the output is indented.
	 */
	private void transformDocToDita(org.w3c.dom.Document ditaDoc, TempFile file, boolean isDownload) {
		// Writes a DOM to the temp file in UTF-8 with the doctype of the parsed document, so the
		// DTD declaration survives. Downloads go through the indenting identity stylesheet with a
		// four-space indent; other output is written without it.
		try {
			try (OutputStreamWriter fstream = new OutputStreamWriter(file.openOutputStream(), StandardCharsets.UTF_8)) {
				DocumentType doctype = ditaDoc.getDoctype();
				Properties outputParams = new Properties();
				outputParams.put(OutputKeys.ENCODING, StandardCharsets.UTF_8.toString());
				outputParams.put(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
				outputParams.put(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());

				StreamSource indentXSL = null;
				if (isDownload) {
					outputParams.put(OutputKeys.INDENT, "yes");
					outputParams.put("{http://xml.apache.org/xalan}indent-amount", "4");

					// identity stylesheet that copies the document with indented output
					String xslt =
							"<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\" "
									+ "xmlns:redirect=\"http://xml.apache.org/xalan/redirect\" "
									+ "extension-element-prefixes=\"redirect\" "
									+ "xmlns:xalan=\"http://xml.apache.org/xslt\">"
									+ "<xsl:output method=\"xml\" indent=\"yes\" xalan:indent-amount=\"4\"/>"
									+ "<xsl:template match=\"@*|node()\">"
									+ "<xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy>"
									+ "</xsl:template></xsl:stylesheet>";

					indentXSL = new StreamSource(new StringReader(xslt));
				}
				Transformer transformer = indentXSL == null ? SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer() : SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer(indentXSL);
				transformer.setOutputProperties(outputParams);
				transformer.transform(new DOMSource(ditaDoc), new StreamResult(fstream));
			}
		} catch (TransformerConfigurationException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,"Exception when configuring transformer for transforming dita document", e);
		} catch (TransformerException | IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Exception when transforming dita document", e);
		}
	}

	/**
	 * Finds and returns text content for a specific language from a Content object.
	 * Searches through all text elements to match the requested language code and returns an Optional text value.
	 */
	public Optional<String> getTextContentForLanguage(final String langAttr, final Content content) {
		// Matches the element's language code ignoring case; the first match wins and empty is
		// returned when none matches.
		List<TextContentElement> textContentArray = content.getElements();
		TextData textValue = null;
		for (TextContentElement textContent : textContentArray) {
			if (textContent.getLanguage().equalsIgnoreCase(langAttr)) {
				textValue = textContent.getTextData();
				break;
			}
		}

		if (textValue != null) {
			return Optional.of(textValue.getTextDataString());
		}

		return Optional.empty();
	}

	/**
	 * Extracts text content from the first available content element.
	 * Returns an Optional text value regardless of language.
	 */
	public Optional<String> getTextContentAnyLanguage(final Content content) {
		// Takes the first element only; a null or empty list or missing text data gives empty.
		List<TextContentElement> textContentArray = content.getElements();
		TextData textValue;
		TextContentElement textContent;
		if (textContentArray != null && !textContentArray.isEmpty()) {
			textContent = textContentArray.get(0);
			if (textContent != null) {
				textValue = textContent.getTextData();
				if (textValue != null) {
					return Optional.of(textValue.getTextDataString());
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Adds a file to a ZIP archive.
	 * Opens the file, creates a zip entry with the specified name, and copies the content to the zip stream.
	 */
	private static void addFileToZipfile(ZipOutputStream zipStream, String name, TempFile file)
			throws IOException, FileDoesNotExistException {
		// putNextEntry closes any previous entry, so entries can follow one another; the file
		// stream is closed here, the zip stream is not.
		ZipEntry zipEntry = null;
		try (InputStream fileInputStream = file.openInputStream()) {
			zipEntry = new ZipEntry(name);
			zipStream.putNextEntry(zipEntry);
			IOUtils.copyLarge(fileInputStream, zipStream);
		}
	}

	/**
	 * Recursively collects all document version IDs referenced via StructuredContent attributes.
	 * Examines SC_REFERENCE, SC_REFERENCE_IMAGE, and SC_KEYMAP attributes to identify referenced documents.
	 */
	public void getSCReferenceDocVerIDs(final DocVersion docVer, final AppContext ctx, final Set<String> docVerIDSet) {
		// Collects the ID of a version and, transitively, of everything its SC_REFERENCE,
		// SC_REFERENCE_IMAGE and SC_KEYMAP attributes reference. A version is added before its
		// references are followed, which stops cycles. Versions that are neither
		// structured-content nor component documents, such as images, are added but not expanded.
		// A null set does nothing.
		if (docVerIDSet == null || docVerIDSet.contains(docVer.getObjectID())) {
			return;
		}

		docVerIDSet.add(docVer.getObjectID());

		if (!docVer.isStructuredContentDocument() && !docVer.isComponentDocument()) {
			return;
		}

		List<DocVerAttrValue> attrs = documentMgrTMBean.loadAttributeValuesLocal(docVer.getDocumentID(), docVer.getObjectID());
		for (DocVerAttrValue attr : attrs) {
			final String attrName = attr.getAttribute().getName();
			if (!"SC_REFERENCE".equals(attrName) && !"SC_REFERENCE_IMAGE".equals(attrName) && !"SC_KEYMAP".equals(attrName)) {
				continue;
			}
			if (!attr.hasDocReferences()) {
				continue;
			}

			for (DocumentReferenceAttributeView docRefAttr : attr.getDocReferencesSortedByOrder()) {
				if (docRefAttr.isDocumentReference()) {
					String referencedDocVerionId = docRefAttr.getDocVersionID();
					if (IdGenerator.isIDFormat(referencedDocVerionId)) {
						DocVersion refDocVer = documentMgrTMBean.findDocVersionByIdLocal(referencedDocVerionId);
						if (refDocVer != null) {
							getSCReferenceDocVerIDs(refDocVer, ctx, docVerIDSet);
						}
					}
				}
			}
		}
	}

	/**
	 * Finds the output image document version ID for a structured content document.
	 * Looks for the SC_OUTPUT_IMAGE attribute reference in the document's attributes.
	 * Returns an Optional containing the image document version ID if found, otherwise Optional.empty().
	 */
	public Optional<String> findOutputImageDocVersionIdLocal(DocVersion docVersion) throws SQLException {
		// Returns the first reference of the first SC_OUTPUT_IMAGE attribute of document-reference
		// type; a version without category, attribute or reference gives empty.
		String categoryId = docVersion.getAttributeCategoryID();
		if (!StringUtils.checkForValue(categoryId)) {
			return Optional.empty();
		}

		Vector<DocVerAttrValue> attrValues = documentMgrTMBean.loadAttributeByCategoryLocal(docVersion.getDocumentID(),
				docVersion.getObjectID());

		return attrValues.stream()
				.filter(attrValue -> {
					Attribute attribute = attrValue.getAttribute();
					return "SC_OUTPUT_IMAGE".equals(attribute.getName()) && attribute.isDocReferenceType();
				}).findFirst()
				.map(BaseAttrValue::getDocReferences)
				.filter(docRefs -> docRefs != null && !docRefs.isEmpty())
				.map(docRefs -> docRefs.get(0).getDocVersionID());
	}

	/**
	 * A structured content reference id is a 16-character object id followed by '_' and the reference index.
	 */
	private boolean isSCReferenceId(String id) {
		// Example: "<16-char id>_12#t1" passes, while "#t1", "topic.dita" and "" fail.
		return StringUtils.checkForValue(id) && id.length() > 16 && id.charAt(16) == '_' && IdGenerator.isIDFormat(id.substring(0, 16));
	}

	private boolean isSelfReference(String ref) {
		return StringUtils.checkForValue(ref) && ref.startsWith("#");
	}


	/**
	 * Drops the fragment and the first 17 characters, 16 for the document ID and one for "_".
	 * Example: "<id>_12#t1/p" gives "12". The value must have passed isSCReferenceId, since one
	 * shorter than 17 characters throws StringIndexOutOfBoundsException.
	 */
	private String extractReferenceIndex(String ditaReferenceId) {
		return ditaReferenceId.split("#")[0].substring(17);
	}

	/**
	 * The first 16 characters, before the "_" and reference index.
	 */
	private String extractDocumentId(String ditaReferenceId) {
		return ditaReferenceId.split("#")[0].substring(0, 16);
	}

	/**
	 * Extracts the content reference part from a DITA reference ID.
	 * Returns "#" followed by the part after the # character if present, otherwise an empty string.
	 */
	public static String extractContentReference(String ditaReferenceId) {
		// Example: "x_1#t/p" gives "#t/p"; "a#b#c" gives "#b", since later "#" parts are dropped
		// by the split.
		if (ditaReferenceId.contains("#")) {
			return "#" + ditaReferenceId.split("#")[1];
		}
		return "";
	}

  /**
   * Resolves a referrer's reference index to the version it points at. The cache is consulted
   * first; on a miss all four reference attributes of the referrer are searched and added to the
   * cache. Exactly one match across them is required: none or several throw
   * SC_CANNOT_FIND_REFERENCED_DOCUMENT, so reference indexes must be unique across SC_REFERENCE,
   * SC_REFERENCE_IMAGE, SC_REFERENCE_STATEMENT and SC_REFERENCE_SEGMENT.
   */
  private String findDocVersionBySCReference(AppContext ctx, DocVersion referrerDocVersion, String referenceIndex)
  {
    RefIndexCacheManager cacheMgr = RefIndexCacheManager.getInstance();
    String docVersionId = cacheMgr.getDocVerIDByRefIndex(referrerDocVersion.getObjectID(), referenceIndex);
    if (StringUtils.checkForValue(docVersionId)) {
      return docVersionId;
    }

    try {
      DocVerAttrValue docRefAttr = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, referrerDocVersion.getObjectID(),
          referrerDocVersion.getDocumentID(), attributeIdFor("SC_REFERENCE"), false);

      List<DocumentReferenceAttributeView> matchingDocRefs = findDocRefBySCReference(docRefAttr, referenceIndex);
      cacheMgr.addEntries(referrerDocVersion.getObjectID(), docRefAttr);

      docRefAttr = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, referrerDocVersion.getObjectID(),
          referrerDocVersion.getDocumentID(), attributeIdFor("SC_REFERENCE_IMAGE"), false);
      matchingDocRefs.addAll(findDocRefBySCReference(docRefAttr, referenceIndex));
      cacheMgr.addEntries(referrerDocVersion.getObjectID(), docRefAttr);

      docRefAttr = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, referrerDocVersion.getObjectID(),
          referrerDocVersion.getDocumentID(), attributeIdFor("SC_REFERENCE_STATEMENT"), false);
      matchingDocRefs.addAll(findDocRefBySCReference(docRefAttr, referenceIndex));
      cacheMgr.addEntries(referrerDocVersion.getObjectID(), docRefAttr);

      docRefAttr = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, referrerDocVersion.getObjectID(),
          referrerDocVersion.getDocumentID(), attributeIdFor("SC_REFERENCE_SEGMENT"), false);
      matchingDocRefs.addAll(findDocRefBySCReference(docRefAttr, referenceIndex));
      cacheMgr.addEntries(referrerDocVersion.getObjectID(), docRefAttr);

      if (matchingDocRefs.isEmpty()) {
        throw new WebCenterRemoteException(StructuredContentErrorTags.SC_CANNOT_FIND_REFERENCED_DOCUMENT,
            "Unable to find referenced document in SC_REFERENCE attribute of document"
                + " (" + referrerDocVersion.getObjectID() + ") for SC_REFERENCE_INDEX: " + referenceIndex);
      }
      if (matchingDocRefs.size() > 1) {
        throw new WebCenterRemoteException(StructuredContentErrorTags.SC_CANNOT_FIND_REFERENCED_DOCUMENT,
            "Found more than one referenced document in SC_REFERENCE attribute of document"
                + " (" + referrerDocVersion.getObjectID() + ") for SC_REFERENCE_INDEX: " + referenceIndex);
      }

      DocumentReferenceAttributeView docRefView = matchingDocRefs.get(0);
      if (docRefView == null) {
        throw new WebCenterRemoteException(StructuredContentErrorTags.SC_CANNOT_FIND_REFERENCED_DOCUMENT,
            "Unable to find referenced document in SC_REFERENCE attribute of document"
                + " (" + referrerDocVersion.getObjectID() + ") for SC_REFERENCE_INDEX: " + referenceIndex);
      }

      return docRefView.getDocVersionID();
    } catch (SQLException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
          "Unable to load attributes for category: " + referrerDocVersion.getAttributeCategoryID(), e);
    }
  }

  /**
   * Resolves an xref href by document: all versions of the target document are candidates, and the
   * referrer's SC_REFERENCE attribute, then its ancestors', are searched for a candidate with the
   * same reference index. Without a match the version with the highest version number is used, and
   * "" when the document has no versions.
   */
  private String findDocVersionByXReference(AppContext ctx, DocVersion referrerDocVersion, String href)
  {
    try {
      String referenceIndex = extractReferenceIndex(href);
      String referenceDocId = extractDocumentId(href);
      List<DocVersion> referenceDocVersions = documentMgrTMBean.loadVersionListLocal(referenceDocId);
      Set<String> referenceDocVerIds = referenceDocVersions.stream().map(DocVersion::getObjectID)
          .collect(Collectors.toCollection(HashSet::new));

      String closestMatchingDocVerId = findClosestMatchingDocRefVersion(ctx, referrerDocVersion,
          referenceDocVerIds, referenceIndex, new HashSet<>());
      if (StringUtils.checkForValue(closestMatchingDocVerId)) {
        return closestMatchingDocVerId;
      } else {
        // Find latest doc version of reference doc
        return referenceDocVersions.stream().max(Comparator.comparing(DocVersion::getDocumentVersionNumber))
            .map(DocVersion::getObjectID).orElse("");
      }
    } catch (SQLException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
          "Unable to load resolve XREF using category: " + referrerDocVersion.getAttributeCategoryID(), e);
    }

  }

  // Search the SC_REFERENCE attribute of the referrer and, recursively, of its parents for a matching reference index
  private String findClosestMatchingDocRefVersion(AppContext ctx, DocVersion referrerDocVersion,
      Set<String> referenceDocVerIds, String referenceIndex, Set<String> visited) throws SQLException
  {
    // A candidate matches only when its version is one of the target document's versions and its
    // SC_REFERENCE_INDEX equals referenceIndex; "" means no match in this branch, and visited
    // stops loops between parents.
    if (!visited.contains(referrerDocVersion.getObjectID())) {
      visited.add(referrerDocVersion.getObjectID());
      DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
      Attribute referenceAttribute = findAttributeByName("SC_REFERENCE");
      DocVerAttrValue referenceAttrValue = docVerAttrValueDB.findDocAttributeValue(ctx,
          referrerDocVersion.getDocumentID(), referrerDocVersion.getObjectID(), referenceAttribute.getObjectID(), true);
      if (referenceAttrValue != null) {
        List<DocumentReferenceAttributeView> docReferences = referenceAttrValue.getDocReferencesSortedByOrder();
        List<DocumentReferenceAttributeView> possibleMatchingDocRefs = docReferences.stream()
            .filter(drav -> referenceDocVerIds.contains(drav.getDocVersionID()))
            .collect(Collectors.toList());
        for (DocumentReferenceAttributeView possibleMatchingDocRef : possibleMatchingDocRefs) {
          String referenceIndexProp = possibleMatchingDocRef.getDocRefProperties().stream()
              .filter(p -> p.getAttribute().getName().equalsIgnoreCase("SC_REFERENCE_INDEX"))
              .map(DocumentRefAttrProperty::getValueAsString).findAny().orElse("");
          if (referenceIndex.equals(referenceIndexProp)) {
            return possibleMatchingDocRef.getDocVersionID();
          }
        }
      }

      List<DocVersionPairView> parentReferences = docReferenceTMBean.getParentDocumentsLocal(referrerDocVersion,
          referenceAttribute, new Project());
      for (DocVersionPairView parentReference : parentReferences) {
        DocVersion parentDocVer = documentMgrTMBean.findDocVersionByIdLocal(parentReference.getDocVersionID());
        String matchingDocVerId = findClosestMatchingDocRefVersion(ctx, parentDocVer, referenceDocVerIds,
            referenceIndex, visited);
        if (StringUtils.checkForValue(matchingDocVerId)) {
          return matchingDocVerId;
        }
      }
    }
    return "";
  }

  /**
   * A missing attribute gives a new empty ArrayList, which callers may add to.
   */
  private List<DocumentReferenceAttributeView> findDocRefBySCReference(DocVerAttrValue docRefAttr, String referenceIndex)
  {
    if (null == docRefAttr) {
      return new ArrayList<>();
    }

    return ContentMgrTMBean.findMatchingDocumentReferences(docRefAttr, "SC_REFERENCE_INDEX", referenceIndex);
  }

  /**
   * Reverses the editor rewrite before check-in: temporary titles are removed, the SC ID for the
   * next version counter is written, hrefs and conrefs are turned back into reference IDs while
   * the helper records which entries to add, repoint or delete, keyref phrases are emptied, and
   * reusable content is cleared and described in otherprops. The result bundles XML, ID, expected
   * counter and reference sets.
   */
  private UpdateXMLResult updateXMLUponNewVersion(AppContext ctx, String xmlContent, String docName,
      DocVersion docVersion, ReadOnlyFontoEditorState fes)
  {
    try {
      org.w3c.dom.Document xmlDoc = StructuredContentMgr.convertToDOMDocument(xmlContent);

      removeTemporaryTitles(xmlDoc);

      // DocVersionCounter not yet incremented at this point.
      int nextVersionCounter = docVersion.getVersionCounter() + 1;
      // Example: saving from counter 4 writes the ID for counter 5, and the save later checks that
      // the checked-in version really got counter 5.
      String structuredContentID = StructuredContentMgr.generateID(docVersion.getDocumentID(), nextVersionCounter);
      StructuredContentMgr.updateID(ctx, docName, structuredContentID, xmlDoc);

      // ----- rebuild href and conref attribute values of current DITA document -----
      StructuredContentRefIndexHelper refIndexHelper = new StructuredContentRefIndexHelper(ctx, documentMgrTMBean,
          docReferenceTMBean, fes);
      // One set per reference attribute, built for this version by the helper; images are resolved
      // against the image set, other hrefs and conrefs against SC_REFERENCE.
      Set<String> referencedDocVersionIdsSC = refIndexHelper.buildUpDataModel("SC_REFERENCE",
          docVersion);
      Set<String> referencedDocVersionIdsImage = refIndexHelper.buildUpDataModel("SC_REFERENCE_IMAGE", docVersion);
      Set<String> referencedDocVersionIdsPCM = refIndexHelper.buildUpDataModel("SC_REFERENCE_STATEMENT", docVersion);
      Set<String> referencedDocVersionIdsSegment = refIndexHelper.buildUpDataModel("SC_REFERENCE_SEGMENT", docVersion);

      StructuredContentMgr.visitXMLHRefs(xmlDoc, element -> {
        Set<String> referencedDocVersionIdsOfType;
        if ("image".equals(element.getTagName())) {
          referencedDocVersionIdsOfType = referencedDocVersionIdsImage;
        } else {
          referencedDocVersionIdsOfType = referencedDocVersionIdsSC;
        }

        boolean resolvedDocVersionIdHRef = refIndexHelper.resolveHRefOrConRefForWebCenter(element, docVersion, "href",
            referencedDocVersionIdsOfType);
        boolean resolvedDocVersionIdConref = refIndexHelper.resolveHRefOrConRefForWebCenter(element, docVersion,
            "conref", referencedDocVersionIdsOfType);

        // Neither attribute resolved means the element points at nothing the helper could map, and
        // the save fails with STRUCTURED_CONTENT_INVALID_REFERENCE.
        if (!resolvedDocVersionIdHRef && !resolvedDocVersionIdConref) {
          throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_INVALID_REFERENCE,
              "Invalid/unresolved href/conref in XML. href: " + resolvedDocVersionIdHRef + " conref: "
                  + resolvedDocVersionIdConref);
        }

      });

      // Key phrases are stored empty, since loading fills their text in again from the key maps.
      StructuredContentMgr.visitXMLKeyRefs(xmlDoc, (element, keyrefValue) -> {
        if ("ph".equals(element.getTagName())) {
          element.setTextContent("");
        }
      });

      // ------------ handle references to reusable text content -----------
      String topicLanguage = getDocumentLanguage(ctx, docVersion.getObjectID());
      // Embedded text is not stored: each element is emptied and only its reference is kept in
      // otherprops, resolved from the editor ID through the session.
      StructuredContentMgr.visitReusableTextContent(xmlDoc, (docElement, inDITAReference, index) -> {
        // remove all reused content elements
        while (docElement.hasChildNodes()) {
          docElement.removeChild(docElement.getFirstChild());
        }

        String fontoDocumentId = inDITAReference.getFontoDocumentId();
        String resolvedDocVersionId = fes.getDocVersionId(fontoDocumentId);

        if (IdGenerator.isIDFormat(resolvedDocVersionId)) {
          String scReferenceId;
          if (inDITAReference.isSegment()) {
            scReferenceId = refIndexHelper.getSCReferenceIdAndUpdateDataStructure(resolvedDocVersionId, "",
                referencedDocVersionIdsSegment);
          } else {
            scReferenceId = refIndexHelper.getSCReferenceIdAndUpdateDataStructure(resolvedDocVersionId, "",
                referencedDocVersionIdsPCM);
          }
          inDITAReference.setScReferenceId(scReferenceId);

          // Include language only if it differs from the topic language
          boolean includeLanguage = StringUtils.checkForValue(inDITAReference.getLanguage())
              && !inDITAReference.getLanguage().equals(topicLanguage);
          // Example: with topic language "en", a reference in "de" stores its language while one
          // in "en" does not.
          docElement.setAttribute("otherprops", inDITAReference.getOtherpropsForStoringInWebCenter(includeLanguage));
        }
        // If the DITA reference has an unknown ID, its attributes are left untouched
      });

      String newXMLContent = StructuredContentMgr.convertXMLToString(xmlDoc,
          StructuredContentMgr.getTypeFromExtension(ctx, docName), StructuredContentMgr.getTopicType(ctx, docVersion));
      return new UpdateXMLResult(newXMLContent, structuredContentID, nextVersionCounter,
          refIndexHelper.getDocReferencesToUpdate(), refIndexHelper.getDocReferencesToDelete(),
          referencedDocVersionIdsSC, referencedDocVersionIdsImage, referencedDocVersionIdsPCM,
          referencedDocVersionIdsSegment);
    } catch (SQLException | ParserConfigurationException | SAXException | IOException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to load DITA map/topic form DB: docVersionId", e);
    } catch (Exception e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Unable to updateXMLUponNewVersion: " + docVersion.getObjectID(), e);
    }
  }

  /**
   * Removes navtitles whose id contains the marker cloneNavTitleElement adds, walking the live
   * list backwards. When the navtitle is the only child of its topicmeta, the topicmeta goes too,
   * undoing what addTemporaryTitle created; the child count includes text nodes.
   */
  private void removeTemporaryTitles(org.w3c.dom.Document xmlDoc)
  {
    NodeList navTitleList = xmlDoc.getElementsByTagName("navtitle");
    if (navTitleList == null)
      return;
    int navTitleListLength = navTitleList.getLength();
    for (int i = navTitleListLength - 1; i >= 0; i--) {
      Node navTitleNode = navTitleList.item(i);
      Node idAttr = navTitleNode.getAttributes().getNamedItem("id");
      if (idAttr != null
          && org.apache.commons.lang3.StringUtils.contains(idAttr.getNodeValue(), "wcr-doc-title-for-fonto")) {
        Node topicmeta = navTitleNode.getParentNode();
        if (topicmeta.getChildNodes().getLength() > 1) {
          topicmeta.removeChild(navTitleNode);
        } else {
          topicmeta.getParentNode().removeChild(topicmeta);
        }
      }
    }
  }

  /**
   * This method loads the names of the structured content plugin folders from the plugin directory,
   * skipping the AvailablePlugins folder
   */
  @WCRUser
  public List<String> loadStructuredContentCPluginFolders(String userIdentity)
  {
    // listFiles returns files as well as folders, so every entry except AvailablePlugins is
    // listed; a missing or non-directory path gives an empty list.
    return EjbSetup.withContext((AppContext ctx) -> {

      // STEP 1 . get all the plugins present in plugin directory
      List<String> pluginFolderList = new ArrayList<String>();
      String pluginDirpath = ctx.getStructuredContentPluginDir();
      log.info("Plugin folder name : " + pluginDirpath);
      File pluginDir = new File(pluginDirpath);
      if (pluginDir.exists() && pluginDir.isDirectory()) {
        File[] puginsArr = pluginDir.listFiles();
        for (File plugin : puginsArr) {
          if (!plugin.getName().equals("AvailablePlugins")) {
            pluginFolderList.add(plugin.getName());
            log.info("Plugin folder name : " + plugin.getName());
          }
        }

      }
      return pluginFolderList;
    });
  }

  // Export document to XHTML format
  public String getSCDocumentsAsXHTML(AppContext ctx, DocVersion docVer)
  {
    // Converts a map and its references to an XHTML body string: files are gathered into a temp
    // folder with output classes wrapped, the root map is set to chunk "to-content" so DITA-OT
    // writes one file, and the xhtml transform of the DITA-OT under AvailablePlugins runs with a
    // limit of 120 * 1000. The HTML is post-processed by ditaToHtmlConversion and the log scanned
    // for "ERROR". The input folder is deleted in finally.
    SCPackageParams scpParams = new SCPackageParams();
    scpParams.setProcessOutputClasses(true);
    Path folderPath = null;
    String htmlBodyString = "";
    try {
      String safeDocVerId = IdGenerator.safeObjectId(docVer.getObjectID());
      String inputName = safeDocVerId + ".ditamap";
      String systemTempDir = System.getProperty("java.io.tmpdir");
      Path systemTempPath = Paths.get(systemTempDir);
      log.log(Level.INFO, () -> "Plugin path: " + systemTempPath.toString());
      folderPath = Files.createTempDirectory(systemTempPath, safeDocVerId + "_");
      File inputFile = FileUtils.safeConcat(folderPath.toFile(), inputName);
      getSCFilesForTransform(ctx, docVer, folderPath, scpParams);
      log.log(Level.INFO, "Flattened ditamap is downloaded to local file system");

      // Has to run after the files are written, since it rewrites the root map file in place.
      addChunkAttributeToRootDitaMap(inputFile);

      // DITA to HTML conversion

      String transformationType = "xhtml";
      String ditaHome = ctx.getStructuredContentPluginDir() + "\\AvailablePlugins\\DITA-OT";
      TempFile resultFile = ctx.fileAPI().createTempDocVersionFile(safeDocVerId + ".html");
      List<String> commandList = getCommandList(ditaHome, inputFile, resultFile, "xhtml");

      DitaPluginExecutionResult execResult = executeDitaPlugin(ditaHome, commandList, inputFile, resultFile, 120 * 1000);

      // Check if the output file is generated and HTML string is returned
      if (resultFile.exists()) {

        // A missing result file leaves the body string empty rather than failing.
        htmlBodyString = ditaToHtmlConversion(resultFile.getFile());

      }

      // Read the dita-ot log file
      String logText = execResult.logFile().map(
          p -> {
            try (InputStreamReader ir = new InputStreamReader(p.openInputStream(), StandardCharsets.UTF_8);
                BufferedReader br = new BufferedReader(ir)) {
              return br.lines().collect(Collectors.joining("\n"));
            } catch (Exception ex) {
              return "";
            }
          }).orElse("");

      Document doc = documentMgrTMBean.findByIdLocal(docVer.getDocumentID());
      if (logText.contains("ERROR")) {
        log.severe(() -> "DITA-OT encountered errors processing " + doc.getName() + "\n" + logText);
      }
      // With debugging on, the log is appended to the daily DitaOT log and the result folder is
      // kept; otherwise that folder is removed.
      if (debugDitaOT) {
        dumpDitaOTLogText(doc, logText);
      } else {
        resultFile.deleteTempFolderAndFiles();
      }
    } catch (Exception e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to create XHTML for " + docVer.getObjectID() + " - " + e.getMessage(), e);
    } finally {
      if (folderPath != null) {
        FileUtils.deleteDirectory(folderPath.toFile());
      }
    }

    return htmlBodyString;
  }

  // Build list of parameters for DITA-OT command line execution

  private List<String> getCommandList(String ditaHome, File inputFile, TempFile resultFile, String transformationType,
      String templatePath, String customPropsPath)
  {
    // Builds a Java invocation of DITA-OT: dita.dir, a classpath of the lib folders of DITA-OT and
    // its plugins joined with ";", the invoker main class and build.xml, then input, an "out"
    // folder beside the input, transtype, and log.txt in the result file's temp folder, where
    // executeDitaPlugin's log TempFile lives. Template, property file and debug flags are added
    // when given.
    List<String> commandList = new ArrayList<>();
    List<String> ditaCommandList = new ArrayList<>();
    String pluginsPath = ditaHome + File.separator + "plugins" + File.separator;
    String libSuffix = File.separator + "lib" + File.separator + "*;";
    commandList.add("-Ddita.dir=" + ditaHome);
    commandList.add("-cp");
    commandList.add(ditaHome + libSuffix + pluginsPath + "org.dita.pdf2" + libSuffix + pluginsPath
        + "com.elovirta.ooxml" + libSuffix + pluginsPath + "org.dita.eclipsehelp" + libSuffix + pluginsPath
        + "org.dita.htmlhelp" + libSuffix + pluginsPath + "org.dita.index" + libSuffix + pluginsPath
        + "org.dita.pdf2.axf" + libSuffix + pluginsPath + "org.dita.pdf2.fop" + libSuffix + pluginsPath
        + "org.dita.pdf2.xep" + libSuffix + pluginsPath + "org.lwdita" + libSuffix);
    commandList.add("org.dita.dost.invoker.Main");
    commandList.add("-buildfile");
    commandList.add(ditaHome + "\\build.xml");
    ditaCommandList.add("--input=" + inputFile.getAbsolutePath());
    // Example: input "C:\tmp\V1_x\V1.ditamap" writes output to "C:\tmp\V1_x\out", which
    // checkDitaProcessOutput copies into the result folder.
    ditaCommandList.add("--output=" + inputFile.toPath().resolveSibling("out").toAbsolutePath().toString());
    ditaCommandList.add("--transtype=" + transformationType);
    ditaCommandList.add("--logfile=" + String.valueOf(resultFile.getTempDir()) + File.separator + "log.txt");
    if (StringUtils.checkForValue(templatePath)) {
      ditaCommandList.add("--dotx.file=" + templatePath);
    }
    if (StringUtils.checkForValue(customPropsPath)) {
      ditaCommandList.add("--propertyfile=" + customPropsPath);
    }
    commandList.addAll(ditaCommandList);
    if (debugDitaOT) {
      commandList.add("--debug");
      commandList.add("--verbose");
    }
    return commandList;
  }

    /**
     * Variant without template and property file, used for the XHTML conversion.
     */
    private List<String> getCommandList(String ditaHome, File inputFile, TempFile resultFile, String transformationType) {
        return getCommandList(ditaHome, inputFile, resultFile, transformationType, null, null);
    }

    /**
     * Sets chunk="to-content" on the first map element and writes the file back in place without
     * indentation; a file without a map element is left alone.
     */
    private void addChunkAttributeToRootDitaMap(File docFile) throws IOException, ParserConfigurationException, SAXException {
        try (InputStream input = new FileInputStream(docFile)) {
            org.w3c.dom.Document ditaDoc = StructureContentFactory.convertToDOMDocument(input);
            Element docElement = (Element) ditaDoc.getElementsByTagName("map").item(0);
            if (docElement != null) {
                docElement.setAttribute("chunk", "to-content");
                transformDocToDita(ditaDoc, TempFile.getTempFile(docFile), false);
            }
        }
    }

    /**
     * Post-processes DITA-OT HTML. In transform mode files are named by version ID, so each img
     * src's short name is looked up to add document name, version ID and document ID; images
     * inside inline parents or p or title classes get data-inline. Output classes are unwrapped,
     * empty topic titles and figure labels removed, and the body HTML returned with
     * non-breaking-space entities replaced.
     */
    private String ditaToHtmlConversion(File file) {
        String htmlBodyString = "";
        try {

            String htmlFile = FileUtils.readFileAsString(file);
            org.jsoup.nodes.Document document = Jsoup.parse("<" + htmlFile + "/>", "", Parser.xmlParser());
            Elements imageElementList = document.body().getElementsByTag("img");
            for (org.jsoup.nodes.Element imageElement : imageElementList) {
                String srcValue = imageElement.attr("src");
                String docVerId = FileUtils.getFileShortName(srcValue);
                DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVerId);
                Document doc = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
                imageElement.attr("name", doc.getName());
                imageElement.attr("docversionid", docVersion.getObjectID());
                imageElement.attr("docid", doc.getObjectID());
                imageElement.outerHtml();
                org.jsoup.nodes.Element imageParent = imageElement.parent();
                if (imageParent != null
                        && (!imageParent.isBlock() || imageParent.hasClass("p") || imageParent.hasClass("title")))
                    imageElement.attr("data-inline", "true");
            }

            OutputClassMgr.convertWrappedClasses(document);
            OutputClassMgr.shiftBodyOutputClassToFirstTopic(document);
            ColGroupStyleExtractor.redistributeColStyles(document);
            Elements titleElements = document.select("[class*=topictitle]");
            for (org.jsoup.nodes.Element titleElement : titleElements) {
                if (!StringUtils.checkForValue(titleElement.text())) {
                    titleElement.remove();
                }
            }
            document.select("span.fig--title-label").remove();
            Elements body = document.body().getElementsByTag("body");
            htmlBodyString = body.toString();
            // Both entity spellings of the non-breaking space become the U+00A0 character in the
            // string.
            htmlBodyString = htmlBodyString.replaceAll("&nbsp;", "\u00A0");
            htmlBodyString = htmlBodyString.replaceAll("&#160;", "\u00A0");
            return htmlBodyString;
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Returns the editor XML of one version, or "" when the ID is malformed, the version is
     * missing or the user lacks view rights; only a failed login throws.
     */
    public String getContentOfSCDocumentRevByDocVerId(final String userIdentity, final String docVersionId, final String editSessionId) {
        return EjbSetup.withContext((ctx, setup) -> {
            XMLContentForFonto xmlContentForFonto = new XMLContentForFonto("", null);
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }
            if (IdGenerator.isIDFormat(docVersionId)) {
                DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
                if (docVersion != null) {
                    Permission p = setup.getDocVersionPermission(aco, docVersionId);
                    if (p.isView()) {
                        xmlContentForFonto = getXMLContentForFonto(ctx, setup, aco, docVersion, editSessionId);
                    }
                }
            }
            return xmlContentForFonto.getXmlContent();
        });
    }

    /**
     * Batch form keyed by input ID: each entry carries the XML or an error tag (not found,
     * permission denied, illegal argument, or the tag of a caught WebCenterRemoteException).
     * Duplicate IDs overwrite. getXMLContentForFonto reports its own failures as
     * UNKNOWN_EXCEPTION, so that is the tag seen for them.
     */
    public Map<String, XMLContentForFonto> getContentOfSCDocumentRevsByDocVerIds(final String userIdentity, final List<String> docVersionIds, final String editSessionId) {
        return EjbSetup.withContext((ctx, setup) -> {
            Map<String, XMLContentForFonto> result = new HashMap<>();
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }
            if (docVersionIds != null && !docVersionIds.isEmpty()) {
                XMLContentForFonto xmlContentForFonto = null;
                for (String docVersionId : docVersionIds) {
                    if (IdGenerator.isIDFormat(docVersionId)) {
                        try {
                            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);

                            if (docVersion == null) {
                                xmlContentForFonto = new XMLContentForFonto(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG);
                            } else {
                                Permission p = setup.getDocVersionPermission(aco, docVersionId);
                                if (p.isView()) {
                                    xmlContentForFonto = getXMLContentForFonto(ctx, setup, aco, docVersion, editSessionId);
                                } else {
                                    xmlContentForFonto = new XMLContentForFonto(GeneralErrorTags.PERMISSION_DENIED);
                                }
                            }
                        } catch (WebCenterRemoteException remEx) {
                            xmlContentForFonto = new XMLContentForFonto(remEx.getTag());
                        }
                    } else {
                        xmlContentForFonto = new XMLContentForFonto(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG);
                    }

                    result.put(docVersionId, xmlContentForFonto);
                }
                return result;
            } else {
                return result;
            }
        });
    }

    /**
     * Creates folderName under parentDir if needed and, when fileName is given, downloads the
     * version into it under a valid file name and returns its absolute path. Without a file name
     * it only creates the folder and returns null, which is how the "assets" folder is made.
     */
    private String copyFileToShare(String fileName, String folderName, String docVersionId, File parentDir) {
        String fullFilePath = null;
        File folder = null;
        if (StringUtils.checkForValue(folderName)) {
            folder = FileUtils.safeConcat(parentDir, FileUtils.convertToValidFileName(folderName));
            if (!folder.exists()) {
                folder.mkdir();
            }
            if (StringUtils.checkForValue(fileName)) {
                File doc = FileUtils.safeConcat(folder, FileUtils.convertToValidFileName(fileName));
                downloadDocumentToFolder(docVersionId, doc);
                fullFilePath = doc.getAbsolutePath();
            }
        }

        return fullFilePath;
    }

    private void copyReferenceToShare(DocVersion docVersion, File parentDir, JSONArray assets, String assetType, Map<String, String> otherProps) throws SQLException {
        copyReferenceToShare(docVersion, docVersion.getObjectID(), parentDir, assets, assetType, otherProps);
    }

    /**
     * Copies one referenced document into a folder named after its first project's ID, or
     * "<versionId> (no project)", and adds its JSON entry. docVersionOverrideId chooses whose file
     * is copied, while name, IDs and project come from docVersion; copyGraphicsToShare uses this
     * to ship an output image under the graphic's identity.
     */
    private void copyReferenceToShare(DocVersion docVersion, String docVersionOverrideId, File parentDir, JSONArray assets, String assetType, Map<String, String> otherProps) throws SQLException {
        ProjectMgrDB projectMgrDB = new ProjectMgrDB();
        List<Project> projectList = new ArrayList<>();
        projectMgrDB.loadProjectsUsingDocVersion(_setupUtil.getWebCenterContext(), docVersion.getObjectID(), projectList);
        boolean isProjectListEmpty = projectList.isEmpty();
        String folderName = isProjectListEmpty ? docVersion.getObjectID() + " (no project)" : projectList.get(0).getObjectID();
        String projectName = isProjectListEmpty ? "" : projectList.get(0).getName();
        String projectID = isProjectListEmpty ? "" : projectList.get(0).getObjectID();
        String docName = docNameForInDesign(docVersion);
        String assetFilePath = copyFileToShare(docName, folderName, docVersionOverrideId, parentDir);
        JSONObject jsonObject = assetJsonFileMapping(docName, docVersion, projectName, projectID, assetFilePath, assetType, otherProps);
        assets.put(jsonObject);
    }


    public String copyLinkedAssetsToShare(DocVersion docVersion, File parentDir, AppContext ctx, List<BarcodeItem> barcodeList) throws SQLException {
        return this.copyLinkedAssetsToShare(null, docVersion, parentDir, ctx, barcodeList, true);
    }

    /**
     * Builds the asset folder of an InDesign package under parentDir and writes filemapping.json,
     * whose path is returned. Linked assets are copied as GRAPHIC_LINK, fonts into "document
     * fonts" without JSON entries, other references through copyGraphicsToShare, and barcodes
     * last. The JSON also holds the content-source attributes and an InDesign language per locale_
     * attribute. A version in several sets is handled once per set.
     */
    public String copyLinkedAssetsToShare(String userIdentity, DocVersion docVersion, File parentDir, AppContext ctx, List<BarcodeItem> barcodeList, boolean bypassDownloadCheck) throws SQLException {

        JSONObject parentObject = new JSONObject();
        JSONArray assets = new JSONArray();

        copyFileToShare(null, "assets", null, parentDir);

        File assetDir = FileUtils.safeConcat(parentDir, "assets");

        ContentSourceHelper contentSourceHelper = new ContentSourceHelper(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), documentMgrTMBean);
        Set<String> linkedAssetDocVerIds = contentSourceHelper.getLinkedAssetDocVerIds();
        Set<String> fontDocVerIds = contentSourceHelper.getFontDocVerIds();
        Set<String> otherDocVerIds = contentSourceHelper.getOtherDocVerIds();

        Set<String> referencedDocVersionIds = new HashSet<>();
        referencedDocVersionIds.addAll(linkedAssetDocVerIds);
        referencedDocVersionIds.addAll(fontDocVerIds);
        referencedDocVersionIds.addAll(otherDocVerIds);

        JSONObject attributes = new JSONObject(contentSourceHelper.getAttributeMap());

        Vector<DocVersionView> referencedDocVersions = new Vector<>();
        new ProjectDocMgrDB().loadProjectDocVersionViewListByIds(ctx, new Vector(referencedDocVersionIds), referencedDocVersions);

        List<DocVersion> otherDocVersionList = new ArrayList<>();

        for (DocVersionView docVerView : referencedDocVersions) {
            DocVersion docVer = docVerView.getDocVersion();
            String docVerId = docVer.getObjectID();
            // With bypassDownloadCheck false, versions the user may not download are skipped with
            // a fine-level log instead of failing the package.
            if (!bypassDownloadCheck && !documentMgrTMBean.validateDocumentVersion(userIdentity, docVerId, Permission.DOWNLOAD)) {
                log.fine("Cannot download document version " + docVerId + " to assets folder");
                continue;
            }

            if (linkedAssetDocVerIds.contains(docVerId)) {
                copyReferenceToShare(docVer, assetDir, assets, "GRAPHIC_LINK", null);
            }
            if (fontDocVerIds.contains(docVerId)) {
                Document doc = documentMgrTMBean.findByIdLocal(docVer.getDocumentID());
                copyFileToShare(doc.getName(), "document fonts", docVerId, parentDir);
            }
            if (otherDocVerIds.contains(docVerId)) {
                otherDocVersionList.add(docVer);
            }
        }

        copyGraphicsToShare(ctx, assets, assetDir, otherDocVersionList);
        copyBarCodesToShare(docVersion, barcodeList, assets, assetDir, userIdentity, bypassDownloadCheck);

        JSONObject indesignLanguages = mapLocalesToIndesignLanguages(contentSourceHelper.getAttributeMap());

        parentObject.put("assets", assets);
        parentObject.put("attributes", attributes);
        parentObject.put("indesignLanguages", indesignLanguages);

        return writeJsonObjectToFile(parentDir, parentObject);
    }

    /**
     * Images and symbols are copied directly as GRAPHIC. For documents of the listed type, all
     * documents they reference transitively are collected and each graphic among them copied,
     * using its SC_OUTPUT_IMAGE file when it has one.
     */
    private void copyGraphicsToShare(AppContext ctx, JSONArray assets, File assetDir, List<DocVersion> docVersionList) throws SQLException {
        for (DocVersion docVerRef : docVersionList) {
            String docType = contentMgrTMBean.getContentTypeLocal(docVerRef);
            if ("images".equals(docType) || "symbols".equals(docType)) {
                copyReferenceToShare(docVerRef, assetDir, assets, "GRAPHIC", null);
                continue;
            }
            // for documents of this type, copy the graphics they reference instead
            if ("00001_0000000022".equals(docVerRef.getDocTypeID())) {
                Set<String> docVerIDSet = new HashSet<>();
                getSCReferenceDocVerIDs(docVerRef, ctx, docVerIDSet);
                for (String docVerID : docVerIDSet) {
                    DocVersion docVer = documentMgrTMBean.findDocVersionByIdLocal(docVerID);
                    if (docVer.isGraphicDocument()) {
                        String overrideDocVersionId = findOutputImageDocVersionIdLocal(docVer).orElse(docVer.getObjectID());
                        copyReferenceToShare(docVer, overrideDocVersionId, assetDir, assets, "GRAPHIC", null);
                    }
                }
            }
        }
    }

    /**
     * Adds one JSON entry per barcode item. A generated PDF is copied into the asset folder as
     * "<name>.pdf" and its temp file deleted; otherwise the item's referenced document is copied
     * like an asset, after a download check unless bypassed. Items with neither are skipped. name,
     * type and orderId are set last and override the entry's earlier values.
     */
    private void copyBarCodesToShare(DocVersion docVersion, List<BarcodeItem> barcodeList, JSONArray assets, File assetDir, String userIdentity, boolean bypassDownloadCheck) throws SQLException {
        if (barcodeList != null) {
            for (BarcodeItem item : barcodeList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", "");
                TempFile barcodePdf = item.getFile();
                if (barcodePdf != null && barcodePdf.exists() && assetDir.isDirectory()) {
                    File targetFile = FileUtils.safeConcat(assetDir, item.getName() + ".pdf");
                    try (BufferedInputStream inputStream = new BufferedInputStream(barcodePdf.openInputStream());
                         BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile))) {
                        IOUtils.copy(inputStream, outputStream);
                        jsonObject.put("path", targetFile.getAbsolutePath());
                    } catch (IOException | FileDoesNotExistException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG);
                    } finally {
                        barcodePdf.delete();
                    }
                } else {
                    String docVerID = item.getDocVersionID();
                    if (!StringUtils.checkForValue(docVerID)) {
                        continue;
                    }
                    Document doc = documentMgrTMBean.findByIdLocal(item.getDocID());
                    DocVersion docVerRef = documentMgrTMBean.findDocVersionByIdLocal(docVerID);
                    if (!bypassDownloadCheck && !documentMgrTMBean.validateDocumentVersion(userIdentity, docVerID, Permission.DOWNLOAD)) {
                        log.fine("Cannot download document version " + docVerID + " to assets folder");
                        continue;
                    }
                    String docName = doc.getName();
                    List<Project> projectList = new ArrayList<>();
                    ProjectMgrDB projectMgrDB = new ProjectMgrDB();
                    projectMgrDB.loadProjectsUsingDocVersion(_setupUtil.getWebCenterContext(), docVerRef.getObjectID(), projectList);
                    boolean isProjectListEmpty = projectList.isEmpty();
                    String folderName = isProjectListEmpty ? docVersion.getObjectID() + " (no project)" : projectList.get(0).getObjectID();
                    String projectName = isProjectListEmpty ? "" : projectList.get(0).getName();
                    String projectID = isProjectListEmpty ? "" : projectList.get(0).getObjectID();
                    String assetFilePath = copyFileToShare(docName, folderName, docVerRef.getObjectID(), assetDir);
                    jsonObject = assetJsonFileMapping(docName, docVerRef, projectName, projectID, assetFilePath, "BARCODE", null);
                    jsonObject.put("path", assetFilePath);
                }
                jsonObject.put("name", item.getName());
                jsonObject.put("type", "BARCODE");
                jsonObject.put("orderId", item.getOrderId());
                assets.put(jsonObject);
            }
        }
    }


    /**
     * Example: "Label.pdf" at version number 3 becomes "Label_v3.pdf".
     */
    private String docNameForInDesign(DocVersion docVer) {
        Document doc = documentMgrTMBean.findByIdLocal(docVer.getDocumentID());
        String docName = doc.getName();
        return FileUtils.getFileShortName(docName) + "_v" + docVer.getDocumentVersionNumber() + FileUtils.getFileExtension(docName);
    }

    /**
     * Maps each attribute whose key starts with "locale_" in any case to its InDesign language;
     * org.json drops a key put with a null value, so locales without a mapping are left out.
     */
    private JSONObject mapLocalesToIndesignLanguages(Map<String, String> attributeMap) {
        JSONObject indesignLanguages = new JSONObject();
        TextContentLanguageSet allLanguages = contentLanguagesTMBean.getAllLanguages();
        if (allLanguages == null) {
            return indesignLanguages;
        }

        for (Map.Entry<String, String> entry : attributeMap.entrySet()) {
            String key = entry.getKey();
            if (key.toLowerCase().startsWith("locale_")) {
                String localeValue = entry.getValue();
                String indesignLanguage = allLanguages.getIndesignLanguage(localeValue);
                indesignLanguages.put(key, indesignLanguage);
            }
        }

        return indesignLanguages;
    }

    /**
     * Writes filemapping.json into parentDir and returns its absolute path.
     */
    private String writeJsonObjectToFile(File parentDir, JSONObject parentObject) {
        File fileMapping = FileUtils.safeConcat(parentDir, "filemapping.json");

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileMapping))) {
            writer.write(parentObject.toString());
            return fileMapping.getAbsolutePath();
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

	/**
	 * Carries the InDesign script error number; runInDesignScript uses -1 for a connection reset.
	 */
	private static class InDesignScriptException extends Exception {
		private static final long serialVersionUID = -3717071414591787835L;

		private final int errorCode;

		public InDesignScriptException(int errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}

		public InDesignScriptException(int errorCode, String message, Throwable cause) {
			super(message, cause);
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}

	/**
	 * Runs one InDesign script operation on a template. Output goes to an "output" folder beside
	 * the template. PDF exports, optionally applying content first, return the PDF; EXTRACT_XML
	 * returns the first path the script reports; APPLY_CONTENT returns the template output and the
	 * version IDs to update. A script error is recorded on the result instead of thrown and forces
	 * debug capture: the script text and the whole work folder zipped into output/script_info.zip.
	 */
	public InDesignUpdateResult constructArgsAndRunIndesignScript(String inDesignServerURL, TempFile inputINDDFile, TempFile icxmlFile, String fileMappingPath, String scriptText, InDesignOperation operation, String pdfPresetSettings, boolean alwaysWriteDebugInfo, boolean applyRule) {

		InDesignScriptArgsBuilder scriptArgs = new InDesignScriptArgsBuilder();
		File outputFolder = new File(inputINDDFile.getTempDir(), "output");
		if (!outputFolder.exists()) {
			outputFolder.mkdir();
		}

		TempFile outputFile = TempFile.getTempFile(
				FileUtils.safeConcat(outputFolder, new String[]{inputINDDFile.getFileName()}));
		String outputFilePath = outputFile.getAbsolutePath();

		scriptArgs.templatePath(inputINDDFile.getAbsolutePath());
		scriptArgs.fileMappingPath(fileMappingPath);
		if (icxmlFile != null) {
			scriptArgs.icXmlPath(icxmlFile.getAbsolutePath());
		}

		InDesignUpdateResult result = new InDesignUpdateResult();

		boolean shouldWriteDebugInfo = alwaysWriteDebugInfo;
		InDesignScriptException caughtInDesignScriptException = null;

		try {
			if (InDesignOperation.EXPORT_PDF == operation || InDesignOperation.APPLY_CONTENT_EXPORT_PDF == operation) {
				String inputINDDFileName = inputINDDFile.getFileName();
				TempFile pdfDoc = TempFile.getTempFile(
						FileUtils.safeConcat(outputFolder, new String[]{FileUtils.getFileShortName(
								inputINDDFileName) + ".pdf"}));

				scriptArgs.pdfOutputPath(pdfDoc.getAbsolutePath());
				scriptArgs.pdfPresetSettings(pdfPresetSettings);
				scriptArgs.outputPath(outputFilePath);

				if (alwaysWriteDebugInfo) {
					scriptArgs.debug(true);
				}

				if (InDesignOperation.APPLY_CONTENT_EXPORT_PDF == operation) {
					scriptArgs.applyContent(true);
					scriptArgs.applyRule(applyRule);
				}
				runInDesignScript(inDesignServerURL, scriptText, scriptArgs);
				result.setResultFile(pdfDoc);

			} else {
				if (InDesignOperation.EXTRACT_XML == operation) {
					scriptArgs.getXML(true);
					scriptArgs.outputPath(outputFolder.getAbsolutePath());

					List<String> templateXmlPath = runInDesignScript(inDesignServerURL, scriptText, scriptArgs);

					// Without a returned path the result keeps the template-named output file.
					if (!templateXmlPath.isEmpty()) {
						outputFile = TempFile.getTempFile(new File(templateXmlPath.get(0)));
					}

					result.setResultFile(outputFile);

				} else if (InDesignOperation.APPLY_CONTENT == operation) {

					scriptArgs.applyContent(true);
					scriptArgs.applyRule(applyRule);
					scriptArgs.outputPath(outputFilePath);

					List<String> docVerIdsToUpdate = runInDesignScript(inDesignServerURL, scriptText, scriptArgs);

					if (!docVerIdsToUpdate.isEmpty()) {
						result.setDocVerIdsToUpdate(docVerIdsToUpdate);
					}

					result.setResultFile(outputFile);
				}
			}
		} catch (InDesignScriptException ex) {
			result.setErrorCode(ex.getErrorCode());
			result.setErrorMessage(ex.getMessage());
			shouldWriteDebugInfo = true;
			caughtInDesignScriptException = ex;
		}

		// The zip is built in the system temp folder and moved afterwards, so the archive is not
		// written into the folder being archived.
		if (shouldWriteDebugInfo) {
			try {
				File scriptFolder = new File(inputINDDFile.getTempDir(), "scripts");
				scriptFolder.mkdir();
				File script = new File(scriptFolder, "script.jsx");
				try (Writer fileWriter = new FileWriter(script)) {
					IOUtils.write(scriptText, fileWriter);
				}

				File workFolder = outputFolder.getParentFile();

				File tempZip = File.createTempFile("temp", "zip");
				try (FileOutputStream fos = new FileOutputStream(tempZip);
						ZipOutputStream zos = new ZipOutputStream(fos, StandardCharsets.UTF_8)) {
					for (File workItem : workFolder.listFiles()) {
						addFolderOrFileToZip(workItem, workItem.getName(), zos);
					}
				}
				File debugInfo = new File(outputFolder, "script_info.zip");
				Files.move(tempZip.toPath(), debugInfo.toPath());

				result.setDebugFile(TempFile.getTempFile(debugInfo));

			} catch (FileDoesNotExistException | IOException ioEx) {
				log.log(Level.SEVERE, ioEx, () -> "Unexpected exception while capturing script debug info");

				// A failed debug capture is fatal only when a script error was also caught;
				// otherwise it is logged and the result returned.
				if (caughtInDesignScriptException != null) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
							caughtInDesignScriptException);
				}
			}
		}
		return result;
	}

	/**
	 * Adds files recursively under relative names such as "output/" and "output/a.pdf"; folders
	 * get their own entries ending in "/", and hidden files and folders are skipped.
	 */
	private static void addFolderOrFileToZip(File file, String filename, ZipOutputStream zos)
			throws FileDoesNotExistException, IOException {
		if (!file.isHidden()) {
			if (file.isDirectory()) {
				if (!filename.endsWith("/")) {
					filename += "/";
				}

				zos.putNextEntry(new ZipEntry(filename));
				zos.closeEntry();
				File[] children = file.listFiles();
				for (File child : children) {
					addFolderOrFileToZip(child, filename + child.getName(), zos);
				}

			} else {
				addFileToZipfile(zos, filename, TempFile.getTempFile(file));
			}
		}
	}

	/**
	 * Replaces the LINKED_ASSETS references of a version: each existing entry is marked deleted
	 * and one new entry appended per ID, with orders continuing after the current count, so two
	 * existing entries and two IDs give orders 2 and 3. The attribute list is saved on the
	 * version; a missing or non-reference LINKED_ASSETS attribute throws.
	 */
	public void resetLinkedAsset(AppContext ctx, List<String> docVerIdsToUpdate, DocVersion docVersion)
			throws SQLException, ExecutionException {
		if (docVerIdsToUpdate != null && !docVerIdsToUpdate.isEmpty()) {

			DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
			Vector<DocVerAttrValue> attList = docVerAttrMgrDB.loadAttributesByCategory(ctx,
					docVersion.getDocumentID(),
					docVersion.getObjectID(), docVersion.getAttributeCategoryID());
			DocVerAttrValue attr = null;
			for (DocVerAttrValue attValue : attList) {
				if (attValue.getAttribute().getName().equals("LINKED_ASSETS")) {
					attr = attValue;
					break;
				}
			}

			if (attr != null && attr.getAttribute().isDocReferenceType()) {
				List<DocumentReferenceAttributeView> attdocRefs = attr.getDocReferencesSortedByOrder();
				if (attdocRefs != null) {
					for (DocumentReferenceAttributeView drView : attdocRefs) {
						drView.setDeleted(true);
					}
				}
				boolean isUpdated = false;
				for (String docVersionIdToUpdate : docVerIdsToUpdate) {
					DocumentReferenceAttributeView docRefValue = new DocumentReferenceAttributeView();
					docRefValue.setDocVersionID(docVersionIdToUpdate);
					int order = attr.getDocReferences() == null ? 0 : attr.getDocReferences().size();
					docRefValue.setOrder(order);
					attr.addDocReference(docRefValue);
					isUpdated = true;
				}

				if (isUpdated && docVersion.isLoaded()) {
					docVersion.setAttributeList(attList);
					documentMgrTMBean.saveLocal(ctx, docVersion, false, new Operator("00001_0000000001"));
				}
			} else {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"LINKED_ASSETS is either not available or not a Document Reference type attribute.");
			}

		}
	}

	/**
	 * Runs a script and returns its data as strings: one path string for XML extraction, the items
	 * of the returned list otherwise, and an empty list without data. A non-zero error number
	 * becomes InDesignScriptException. A connection reset also becomes InDesignScriptException,
	 * with code -1, so the caller records it; a refused connection and other remote errors throw
	 * WebCenterRemoteException with a matching message.
	 */
	private List<String> runInDesignScript(String hostURL, String scriptText, InDesignScriptArgsBuilder arguments)
			throws InDesignScriptException {
		try (InDesignServerClient client = InDesignServerClientFactory.createClient(hostURL)) {
			InDesignScriptResponse response = client.runScript(scriptText, arguments);
			if (response.getErrorNumber() != 0) {
				String message = "Error number: " + response.getErrorNumber() + ". ";
				if (response.getErrorString() != null) {
					message += response.getErrorString();
				}
				throw new InDesignScriptException(response.getErrorNumber(), message);
			}
			log.log(Level.INFO, "Script success");
			if (response.getData() != null) {
				List<String> dataList = new ArrayList<>();

				if (arguments.getXML()) {
					dataList.add((String) response.getData());
				} else {
					com.adobe.ns.indesign.soap.List resultsList = (com.adobe.ns.indesign.soap.List) response.getData();
					Data[] resultsArray = resultsList.getItem();
					if (resultsArray != null) {
						for (int i = 0; i < resultsArray.length; i++) {
							if (resultsArray[i].getData() != null) {
								dataList.add(resultsArray[i].getData().toString());
							}
						}
					}
				}
				log.info(() -> "(" + response.getData().getClass().getName() + "): " + response.getData());
				return dataList;
			}

			log.log(Level.INFO, "Script reported no errors");

		} catch (MalformedURLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Bad Host URL " + hostURL, e);
		} catch (RemoteException e) {
			String addonMsg = "Error while running script on " + hostURL;
			ErrorTag errorTag = InDesignServer.errorTagFor(e);

			if (InDesignServerErrorTag.CONNECTION_RESET.equals(errorTag)) {
				addonMsg = "Unable to complete operation. InDesign Server (" + hostURL + ") has stopped.";
				throw new InDesignScriptException(-1, addonMsg, e);

			} else if (InDesignServerErrorTag.CONNECTION_REFUSED.equals(errorTag)) {
				addonMsg = "Unable to connect. InDesign Server (" + hostURL + ") may be down or unavailable.";
			}
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, addonMsg, e);

		} catch (IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

		return Collections.emptyList();
	}

	/**
	 * Generates the InDesign content XML for the version with the given languages and barcode data
	 * and writes it as icxml.xml into parentDir; resultMap is filled with barcode items along the
	 * way.
	 */
	public TempFile createInDesignContentXMLForPOA(AppContext ctx, DocVersion docVersion, File parentDir,
			MultiKeyedDualHashBidiMap<String, TextContentLanguage> languageMap,
			List<Map<String, JSONObject>> barcodeElements, boolean includeEmptyElement, boolean isCloudServiceAllowed,
			Map<String, List<BarcodeItem>> resultMap, boolean isViewer) throws Exception {

		byte[] icxmlBytes = contentMgrTMBean.createInDesignForArtworkLocal(ctx, "00001_0000000001",
				docVersion, languageMap, "icxml", includeEmptyElement, barcodeElements,
				isCloudServiceAllowed, resultMap, isViewer);

		return createTempFile(ctx, icxmlBytes, "icxml.xml", parentDir);

	}

	/**
	 * Writes content into a file named docName in parentDir, or into a new temp file when
	 * parentDir is null; null content leaves the file unwritten.
	 */
	private TempFile createTempFile(AppContext ctx, byte[] content, String docName, File parentDir)
			throws IOException {
		TempFile result = null;

		if (parentDir != null) {
			result = TempFile.getTempFile(FileUtils.safeConcat(parentDir, new String[]{docName}));
		} else {
			result = ctx.fileAPI().createTempDocVersionFile(docName);
		}

		if (content != null) {
			try (InputStream input = new ByteArrayInputStream(content)) {
				result.copyFrom(input);
			}
		}

		return result;
	}

	/**
	 * otherProps are applied last, so they can override any of the standard keys.
	 */
	private JSONObject assetJsonFileMapping(String docName, DocVersion docVersion, String projectName,
			String projectID, String assetPath, String type, Map<String, String> otherProps) {

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("name", docName);
		jsonObject.put("type", type);
		jsonObject.put("docVersionId", (docVersion).getObjectID());
		jsonObject.put("projectId", projectID);
		jsonObject.put("projectName", projectName);
		jsonObject.put("path", assetPath);
		jsonObject.put("docId", docVersion.getDocumentID());

		if ((otherProps != null) && !otherProps.isEmpty()) {
			otherProps.forEach(jsonObject::put);
		}

		return jsonObject;

	}

	/**
	 * Returns the annotation of a revision when it loaded, names a well-formed version and the
	 * user may view that version; otherwise null. The editor document ID is filled in from the
	 * session.
	 */
	public FontoAnnotation loadFontoAnnotationByRevisionId(String userIdentity, String annotRevisionId,
			ReadOnlyFontoEditorState fes) {

		return EjbSetup.withContext(ctx -> {

			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
			}

			FontoAnnotationDB annotDB = new FontoAnnotationDB();
			FontoAnnotation annotObj = new FontoAnnotation();
			annotDB.loadFontoAnnotationByRevisionID(ctx, annotRevisionId, annotObj);

			if (annotObj.isLoaded() && IdGenerator.isIDFormat(annotObj.getDocVersionId())
					&& aco.authorizeDocVersionCombined(annotObj.getDocVersionId(), Permission.VIEW)) {
				annotObj.updateFontoDocId(fes);
				return annotObj;
			} else {
				return null;
			}
		});
	}

	/**
	 * A version that cannot be loaded throws, while missing view rights or a missing annotation
	 * give null.
	 */
	public FontoAnnotation loadAnnotationByIdOfDocTillVersion(String userIdentity, String annotId, String docVersionId,
			ReadOnlyFontoEditorState fes) {

		return EjbSetup.withContext(ctx -> {

			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
			}

			FontoAnnotationDB annotDB = new FontoAnnotationDB();
			DocVersionDB docVersionDB = new DocVersionDB();
			DocVersion docVersion = new DocVersion();

			// Try to load the document version, that must be there
			if (!docVersionDB.load(ctx, docVersionId, docVersion)) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"Document version with ID: " + docVersionId + " cannot be loaded.");
			}

			if (!aco.authorizeDocVersionCombined(docVersion.getObjectID(), Permission.VIEW)) {
				return null;
			}

			List<FontoAnnotation> annotList = new ArrayList<>(1);
			annotDB.loadAnnotationByIDOfDocTillVersion(ctx, annotId, docVersion, annotList);

			if (annotList.size() > 0) {
				FontoAnnotation annotObj = annotList.get(0);
				if (annotObj.isLoaded()) {
					annotObj.updateFontoDocId(fes);
					return annotObj;
				}
			}

			return null;

		});
	}

	/**
	 * Missing view rights give null, no annotations an empty list; each returned annotation gets
	 * its editor document ID from the session.
	 */
	public List<FontoAnnotation> loadAllAnnotationsOfDocTillVersion(String userIdentity, DocVersion docVersion,
			ReadOnlyFontoEditorState fes) {

		return EjbSetup.withContext(ctx -> {

			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
			}

			if (!aco.authorizeDocVersionCombined(docVersion.getObjectID(), Permission.VIEW)) {
				return null;
			}

			FontoAnnotationDB annotDB = new FontoAnnotationDB();

			List<FontoAnnotation> annotList = new ArrayList<>();
			annotDB.loadAllAnnotationsOfDocTillVersion(ctx, docVersion, annotList);

			// A first entry that did not load is treated as no annotations.
			if (annotList.size() > 0 && !annotList.get(0).isLoaded()) {
				return new ArrayList<>();
			}

			for (FontoAnnotation annot : annotList) {
				annot.updateFontoDocId(fes);
			}

			return annotList;
		});
	}

	// This method will return the index of the next annotation
	private int getNextAnnotationIndex(String userIdentity, String docVersionId) {

		// Returns one more than the highest index among the loaded latest annotations: indexes 1,
		// 4 and 2 give 5, none gives 1.
		return (int) EjbSetup.withContext(ctx -> {

			FontoAnnotationDB annotDB = new FontoAnnotationDB();
			DocVersionDB docVersionDB = new DocVersionDB();
			DocVersion docVersion = new DocVersion();

			// Try to load the document version, that must be there
			if (!docVersionDB.load(ctx, docVersionId, docVersion)) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"Document version with ID: " + docVersionId + " cannot be loaded.");
			}

			List<FontoAnnotation> annotList = new ArrayList<>(1);
			annotDB.loadLatestAnnotationsOfDoc(ctx, docVersion, annotList);

			int maxAnnotIndex = 0;

			for (FontoAnnotation annot : annotList) {
				if (annot.isLoaded() && annot.getIndex() > maxAnnotIndex) {
					maxAnnotIndex = annot.getIndex();
				}
			}

			return maxAnnotIndex + 1;
		});
	}

	public FontoAnnotation saveFontoAnnotation(String userIdentity, FontoAnnotation annot) {
		return saveFontoAnnotation(userIdentity, annot, true);
	}

    /**
     * Creates or updates an annotation. Without an object ID it gets the next index and a new ID,
     * is inserted and an Added event sent. Otherwise the stored annotation must exist and share
     * creation version and author; revision and index are kept, values overwritten, and one event
     * sent for the first change found: newly archived gives Deleted, newly resolved Resolved,
     * other user changes Changed. doPermissionCheck false skips the view check.
     */
    public FontoAnnotation saveFontoAnnotation(String userIdentity, FontoAnnotation annot, boolean doPermissionCheck) {
        return EjbSetup.withContext(ctx -> {
            String docVersionId = annot != null ? annot.getDocVersionId() : null;
            if (annot == null || !IdGenerator.isIDFormat(docVersionId)) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "FontoAnnotation object or version ID of document this annotation is added to is not valid");
            }

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if(aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }

            Operator operator = AccessControlMgr.getInstance().getOperator(aco);

            ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();
            DocVersionView docVerView = projDocMgrDB.loadProjectDocVersionViewById(ctx, docVersionId);
            if (docVerView == null || !docVerView.getDocVersion().isLoaded()) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Docversion with id " + docVersionId + " not found");
            }
            DocVersion docVersion = docVerView.getDocVersion();
            if (doPermissionCheck && !aco.authorizeDocVersionCombined(docVersion.getObjectID(), Permission.VIEW)) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Currently logged in user cannot see the document and thus also create/update its annotations");
            }

            // Events name the first project of the version, or "" when it is in none.
            String projectID = "";
            List<Project> projectList = docVerView.getProjectList();
            if (CollectionUtils.checkForValue(projectList) && projectList.get(0) != null) {
                projectID = projectList.get(0).getObjectID();
            }

            FontoAnnotationDB annotDB = new FontoAnnotationDB();
            if (!IdGenerator.isIDFormat(annot.getObjectID())) {
                // must be new annotation: assign next annotation index, create new objectID - annotationID - and write to DB
                int nextAnnotIndex = getNextAnnotationIndex(userIdentity, docVersionId);
                annot.setIndex(nextAnnotIndex);
                String annotId = ctx.getIdGenerator().getNextSCAnnotationID(ctx.getSiteID());
                annotDB.insert(ctx, annotId, annot);

                eventBusBean.submitEvent(new StructuredContentAnnotationAddedEvent(ctx, operator, projectID, docVerView, annot));
            } else {
                // we have to check if there's already an existing annotation with the given annotationID
                List<FontoAnnotation> annotList = new ArrayList<FontoAnnotation>();
                annotDB.loadAnnotationByIDOfDocTillVersion(ctx, annot.getObjectID(), docVersion, annotList);
                if (annotList.size() == 0) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot find annotation to be updated");
                }
                FontoAnnotation annotToUpdate = annotList.get(0);
                if (annotToUpdate.getCreatedInDocVersionId().equalsIgnoreCase(annot.getCreatedInDocVersionId()) && annotToUpdate.getAuthor().getId().equalsIgnoreCase(annot.getAuthor().getId())) {
                    // we just update an existing annotation (by simply overwriting the values of the previous one)
                    annot.setRevisionId(annotToUpdate.getRevisionId());
                    annot.setIndex(annotToUpdate.getIndex());
                    annotDB.update(ctx, annot);

                    // event must be triggered only for certain actions during updating the annotation (e.g.: annotation was deleted)
                    DocumentEvent docEvent = null;
                    if (annot.isArchived() && !annotToUpdate.isArchived()) {        // annotation was deleted
                        docEvent = new StructuredContentAnnotationDeletedEvent(ctx, operator, projectID, docVerView, annot);
                    } else if (annot.isResolved() && !annotToUpdate.isResolved()) { // annotation was resolved
                        docEvent = new StructuredContentAnnotationResolvedEvent(ctx, operator, projectID, docVerView, annot);
                    } else if (annot.isChangedByUserComparedTo(annotToUpdate)) {
                        docEvent = new StructuredContentAnnotationChangedEvent(ctx, operator, projectID, docVerView, annotToUpdate, annot);
                    }
                    if (docEvent != null) {
                        eventBusBean.submitEvent(docEvent);
                    }
                } else {
                    // problem: the attempt to update the document annotation has a different 'Created_In_DocVer_ID' and/or 'Author_ID'!
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Attempt to update document annotation with different 'Created_In_DocVer_ID' and/or 'Author_ID'!");
                }
            }
            return annot;
        });
    }

    /**
     * One more than the highest reply index, so replies 1 and 2 give 3; a null or unloaded
     * annotation gives 0.
     */
    private int getNextAnnotationReplyIndex(FontoAnnotation annot) {
        int maxReplyIndex = 0;
        if (annot == null || !annot.isLoaded()) {
            return maxReplyIndex;
        }
        for (FontoAnnotationReply reply : annot.getReplies()) {
            if (reply.getIndex() > maxReplyIndex) {
                maxReplyIndex = reply.getIndex();
            }
        }
        return maxReplyIndex + 1; // next index should follow the highest existing index
    }

    /**
     * Adds or changes one reply by writing a new annotation version: the current revision is
     * marked deleted, the reply merged in and the whole annotation inserted under a new version
     * ID. A new reply gets the next reply index and the new version ID as object ID. Events
     * compare with the copy taken before the merge: newly archived gives ReplyDeleted, other
     * changes ReplyChanged, a new reply ReplyAdded. Returns null when the annotation does not
     * exist for that version.
     */
    public Pair<FontoAnnotation, FontoAnnotationReply> saveFontoAnnotationReply(String userIdentity, String annotID,
                                                                                String docVersionId, FontoAnnotationReply reply) {
        return EjbSetup.withContext(ctx -> {
            if (!IdGenerator.isIDFormat(annotID) || !IdGenerator.isIDFormat(docVersionId)) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "FontoAnnotation object or version ID of document this annotation is added to is not valid");
            }

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if(aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }

            Operator operator = AccessControlMgr.getInstance().getOperator(aco);

            ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();
            DocVersionView docVerView = projDocMgrDB.loadProjectDocVersionViewById(ctx, docVersionId);
            if (docVerView == null || !docVerView.getDocVersion().isLoaded()) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Docversion with id " + docVersionId + " not found");
            }
            DocVersion docVersion = docVerView.getDocVersion();
            if (!aco.authorizeDocVersionCombined(docVersion.getObjectID(), Permission.VIEW)) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Currently logged in user cannot see the document and thus also create/update its annotations");
            }

            FontoAnnotationDB annotDB = new FontoAnnotationDB();
            FontoAnnotationVersionDB annotVerDB = new FontoAnnotationVersionDB();

            FontoAnnotation annotToUpdate = new FontoAnnotation();
            annotDB.loadAnnotationByIDForDocVersion(ctx, annotID, docVersionId, annotToUpdate);
            if (annotToUpdate.isLoaded()) {

                // we need the original annotation (before changing replies) for event handling
                FontoAnnotation origAnnotation = annotToUpdate.copy();
                Optional<FontoAnnotationReply> optReply = origAnnotation.findReplyByID(reply.getObjectID());

                // mark the former annotation content as deleted
                String annotVerId = annotToUpdate.getRevisionId();
                annotVerDB.markAsDeleted(ctx, annotVerId);

                // only one reply was sent to be either added or changed
                Pair<FontoAnnotationReply, Boolean> updatedReplyPair = annotToUpdate.updateReplies(reply);
                FontoAnnotationReply updatedReply = updatedReplyPair.getLeft();
                boolean isNewReply = updatedReplyPair.getRight();
                if (isNewReply) {
                    int nextReplyIndex = getNextAnnotationReplyIndex(annotToUpdate);
                    updatedReply.setIndex(nextReplyIndex);
                }

                // insert annotation version into DB under a new annotation version ID
                String newAnnotVerId = ctx.getIdGenerator().getNextSCAnnotationVersionID(ctx.getSiteID());
                if (!IdGenerator.isIDFormat(updatedReply.getObjectID())) {
                    // must be new annotation reply: it gets the new annotation version ID as objectID
                    updatedReply.setObjectID(newAnnotVerId);
                }
                annotVerDB.insert(ctx, newAnnotVerId, annotToUpdate);

                String projectID = "";
                List<Project> projectList = docVerView.getProjectList();
                if (CollectionUtils.checkForValue(projectList) && projectList.get(0) != null) {
                    projectID = projectList.get(0).getObjectID();
                }

                // send different events for new, deleted and/or modified replies
                if (!isNewReply && optReply.isPresent()) {
                    if (updatedReply.isArchived() && !optReply.get().isArchived()) {
                        // annotation reply was deleted
                        eventBusBean.submitEvent(new StructuredContentAnnotationReplyDeletedEvent(ctx, operator, projectID, docVerView, origAnnotation, updatedReply));
                    } else {
                        eventBusBean.submitEvent(new StructuredContentAnnotationReplyChangedEvent(ctx, operator, projectID, docVerView, origAnnotation, optReply.get(), updatedReply));
                    }
                } else {
                    // new annotation reply
                    eventBusBean.submitEvent(new StructuredContentAnnotationReplyAddedEvent(ctx, operator, projectID, docVerView, origAnnotation, updatedReply));
                }
                return new Pair<>(annotToUpdate, updatedReply);
            } else {
                return null;
            }
        });
    }

    /**
     * Delegates to StructuredContentCopyLocalHelper and returns its result map.
     */
    public Map<String, String> copyLocal(String userIdentity, List<String> fontoDocumentIdsToCopyLocal, ReadOnlyFontoEditorState fes,
                                         StructuredContentMgr.CopyLocalIntent intent) {
        return EjbSetup.withContext(ctx -> {
            StructuredContentCopyLocalHelper structuredContentDocOperationsTMBean = new StructuredContentCopyLocalHelper(userIdentity, fontoDocumentIdsToCopyLocal, fes, intent, ctx, _setupUtil);
            return structuredContentDocOperationsTMBean.copyLocal();
        });
    }

    /**
     * Exports the package for a user as a zip temp file. The try-with-resources closes the zip
     * stream before the value is returned, so the file is complete when the caller gets it.
     */
    public TempFile exportStructuredContent(String userIdentity, DocVersion docVersion) throws IOException {
        return EjbSetup.withContext((ctx, setup) -> {
            UserIdUtils.userIdCheck(userIdentity);
            TempFile zipFile = ctx.fileAPI().createTempDocVersionFile(docVersion.getObjectID(), ".zip");
            try (ZipOutputStream zipStream = new ZipOutputStream(zipFile.openOutputStream(), StandardCharsets.UTF_8)) {
                downloadSCPackage(userIdentity, ctx, docVersion, true, zipStream, setup);
                return zipFile;
            }
        });
    }

    /**
     * Same as exportStructuredContent without a user: references are looked up locally and no
     * download checks apply.
     */
    public TempFile exportStructuredContentLocal(DocVersion docVersion) throws IOException {
        return EjbSetup.withContext((ctx, setup) -> {
            TempFile zipFile = ctx.fileAPI().createTempDocVersionFile(docVersion.getObjectID(), ".zip");
            try (ZipOutputStream zipStream = new ZipOutputStream(zipFile.openOutputStream(), StandardCharsets.UTF_8)) {
                downloadSCPackage(null, ctx, docVersion, true, zipStream, null);
                return zipFile;
            }
        });
    }

    /**
     * The returned set includes docVer itself.
     */
    public Set<String> getDocVerIdsForHistory(DocVersion docVer) {
        Set<String> docVerIDSet = new HashSet<String>();
        return EjbSetup.withContext(ctx -> {
            getSCReferenceDocVerIDs(docVer, ctx, docVerIDSet);
            return docVerIDSet;
        });
    }

    /**
     * Login is checked before the context opens; the editor document is mapped to its version
     * through the given session state.
     */
    public List<StructuredContentKey> getPossibleKeys(String userIdentity,
                                                      String fontoDocumentId,
                                                      ReadOnlyFontoEditorState readOnlyFES) {

        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if(aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
        }

        return EjbSetup.withContext((ctx, setup) -> {
            String docVersionID = readOnlyFES.getDocVersionId(fontoDocumentId);
            return StructuredContentKeyMapMgr.getAllKeys(ctx, setup, aco, docVersionID, readOnlyFES);
        });
    }

    // This method will read the corresponding property from the configuration files to check if the given properties should be
    // overwritten after the transformation to DOCX from the DITA format
    public void doPostProcessingForOutput(TempFile generatedOutput, DocVersion docVersion, AppContext ctx, String outputFormat) throws WebCenterRemoteException {
        // Replaces "[name]" placeholders in the default header and footer of the generated DOCX
        // with metadata of the source DITA file: prodname and each othermeta name/content pair.
        // Runs only when doPostProcessing is "true" in the config of the plugin folder named by
        // outputFormat, and then overwrites the DOCX. Failures are reported as
        // DITA_POST_PROCESSING_ERROR.
        try {
            Properties properties = readConfigFiles(outputFormat, ctx.getStructuredContentPluginDir());

            List<XWPFParagraph> headerParagraphs = new ArrayList<XWPFParagraph>();
            List<XWPFParagraph> footerParagraphs = new ArrayList<XWPFParagraph>();

            if (StringUtils.checkForValue(properties.getProperty("doPostProcessing")) && properties.getProperty("doPostProcessing").equals("true")) {
                try (InputStream inStream = generatedOutput.openInputStream()) {
                    org.w3c.dom.Document xmlDoc = null;
                    RemoteFile ditaFile = ctx.fileAPI().getDocVersionFile(docVersion);
                    try (InputStream in = ditaFile.openInputStream()) {
                        xmlDoc = StructureContentFactory.convertToDOMDocument(in);
                    }
                    if (xmlDoc != null) {
                        try(XWPFDocument docx = new XWPFDocument(inStream)) {

                            XWPFHeaderFooterPolicy headerFooterPolicy = docx.getHeaderFooterPolicy();
                            if (headerFooterPolicy.getDefaultHeader() != null) {
                                headerParagraphs = docx.getHeaderFooterPolicy().getDefaultHeader().getListParagraph();
                            }
                            Map<String, String> metaDataMap = new HashMap<String, String>();
                            if (headerFooterPolicy.getDefaultFooter() != null) {
                                footerParagraphs = docx.getHeaderFooterPolicy().getDefaultFooter().getListParagraph();
                            }

                            NodeList prodInfo = xmlDoc.getElementsByTagName("prodname");
                            if (prodInfo != null && prodInfo.getLength() > 0) {
                                metaDataMap.put("prodname", prodInfo.item(0).getTextContent());
                            }
                            NodeList otherMetaNodes = xmlDoc.getElementsByTagName("othermeta");
                            if (otherMetaNodes != null) {
                                for (int i = 0; i < otherMetaNodes.getLength(); i++) {
                                    Node currentNode = otherMetaNodes.item(i);
                                    NamedNodeMap attributeList = currentNode.getAttributes();
                                    // An othermeta without name or content fails here, which turns
                                    // into DITA_POST_PROCESSING_ERROR.
                                    String metaDataName = attributeList.getNamedItem("name").getTextContent();
                                    String metaDataValue = attributeList.getNamedItem("content").getTextContent();
                                    metaDataMap.put(metaDataName, metaDataValue);
                                }

                                for (XWPFParagraph currentParagraph : headerParagraphs) {
                                    updateHeaderWithMetadata(currentParagraph, metaDataMap);
                                }

                                for (XWPFParagraph currentFooterParagraph : footerParagraphs) {
                                    updateHeaderWithMetadata(currentFooterParagraph, metaDataMap);
                                }
                                try (OutputStream output = generatedOutput.openOutputStream()) {
                                    docx.write(output);
                                }
                            }
                        } catch (Exception e) {
                            throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_POST_PROCESSING_ERROR, "Check for missing images, unresolved keys, etc.");
                        }
                    }
                }
            }
        } catch (WebCenterRemoteException wrer) {
            throw wrer;
        } catch (Exception e) {
            throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_POST_PROCESSING_ERROR);
        }
    }

    // Enforces a field update in the generated DOCX output when the configuration asks for it
    public void doUpdateFieldsForOutput(TempFile generatedOutput, DocVersion docVersion, AppContext ctx, String outputFormat) throws WebCenterRemoteException {
        // Marks the DOCX so its fields are refreshed when it is next opened, when doUpdateFields
        // is "true" in the output format's config. The source DITA file is parsed first, and the
        // update is skipped if that yields no document.
        try {
            Properties properties = readConfigFiles(outputFormat, ctx.getStructuredContentPluginDir());
            if (StringUtils.checkForValue(properties.getProperty("doUpdateFields")) && properties.getProperty("doUpdateFields").equals("true")) {
                try (InputStream inStream = generatedOutput.openInputStream()) {
                    org.w3c.dom.Document xmlDoc = null;
                    RemoteFile ditaFile = ctx.fileAPI().getDocVersionFile(docVersion);
                    try (InputStream in = ditaFile.openInputStream()) {
                        xmlDoc = StructureContentFactory.convertToDOMDocument(in);
                    }
                    if (xmlDoc != null) {
                        try(XWPFDocument docx = new XWPFDocument(inStream)) {
                            docx.enforceUpdateFields();
                            try (OutputStream output = generatedOutput.openOutputStream()) {
                                docx.write(output);
                            }
                        } catch (Exception e) {
                            throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_UPDATE_FIELDS_ERROR);
                        }
                    }
                }
            }
        } catch (WebCenterRemoteException wrer) {
            throw wrer;
        } catch (Exception e) {
            throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_UPDATE_FIELDS_ERROR);
        }
    }

    /**
     * Handles two run layouts: "[prodname]" inside one run is replaced in place; a run holding
     * exactly "prodname" between a run ending in "[" and one starting with "]" gets the value, and
     * the brackets are trimmed from its neighbours. Example: runs "Product: [", "prodname", "]"
     * become "Product: ", "<value>", "". In the split layout a placeholder in the first or last
     * run stays as it is.
     */
    private void updateHeaderWithMetadata(XWPFParagraph currentParagraph, Map<String, String> metaDataMap) {

        List<XWPFRun> runList = currentParagraph.getRuns();
        for (int i = 0; i < runList.size(); i++) {
            XWPFRun currentRun = runList.get(i);
            String currentRunText = currentRun.getText(0);
            if (StringUtils.checkForValue(currentRunText)) {
                for (String metaDataName : metaDataMap.keySet()) {
                    if (currentRunText.contains(metaDataName)) {
                        String metaContent = metaDataMap.get(metaDataName);

                        if (currentRunText.contains("[" + metaDataName + "]")) {
                            currentRunText = currentRunText.replace("[" + metaDataName + "]", metaContent);
                            currentRun.setText(currentRunText, 0);
                        } else {
                            if (i>0 && i + 1 < runList.size() && currentRunText.equals(metaDataName)) {
                                XWPFRun previousRun = runList.get( i - 1 );
                                XWPFRun nextRun = runList.get( i + 1 );
                                String prevRunText  = previousRun.getText( 0 );
                                String nextRunText  = nextRun.getText( 0 );
                                if (prevRunText.endsWith("[") && nextRunText.startsWith("]")) {
                                    previousRun.setText(prevRunText.substring(0, prevRunText.length()-1), 0);
                                    nextRun.setText(nextRunText.substring(1, nextRunText.length()), 0);
                                    currentRun.setText(metaContent, 0);

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Self references are rewritten only when there are any, so SC_ID is loaded at most once per
     * document.
     */
    private void replaceTopicWithSCIDForSelfReferences(AppContext ctx, DocVersion docVersion, org.w3c.dom.Document xmlDoc) {
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = "//*[starts-with(@href, '#')]|//*[starts-with(@conref, '#')]";
            NodeList nodes = (NodeList) xpath.compile(expression).evaluate(xmlDoc, XPathConstants.NODESET);
            if (nodes.getLength() > 0) {
                String scId = getAttributeForDownload(ctx, docVersion, "SC_ID");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element element = (Element) nodes.item(i);
                    replaceTopicWithSCID(element, scId);
                }
            }
        } catch (XPathExpressionException xpe) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Uable to replace self references with SC_ID", xpe);
        }
    }

    /**
     * conref is preferred; without it href is used, except on elements with format "ditamap". Only
     * values with a fragment change, and a topic part of "." is kept.
     */
    protected void replaceTopicWithSCID(Element element, String scIDValue) {
        /* Fetch the appropriate attribute value from the given element */
        String attributeToUpdate = "conref";
        String ditaURI = element.getAttribute(attributeToUpdate);
        if (!StringUtils.checkForValue(ditaURI)) {
            attributeToUpdate = "href";
            ditaURI = element.getAttribute(attributeToUpdate);
            /* References to ditamaps are left unchanged */
            if (StringUtils.compare("ditamap", element.getAttribute("format")))
                return;
        }
        if (ditaURI.contains("#")) {
            DitaURI parsedURI = new DitaURI(ditaURI);
            if (!StringUtils.compare(".", parsedURI.getTopic())) { /* If topic is not currently set to ".", update it to SC_ID value */
                parsedURI.setTopic(scIDValue);
                element.setAttribute(attributeToUpdate, parsedURI.toString());
            }
        }
    }

    /**
     * A missing attribute definition is reported as STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS,
     * naming the attribute.
     */
    private Attribute findAttributeByName(String attributeName) {
        Attribute attribute = AttributeDB.findAttributeByName(attributeName);
        if (attribute == null)
            throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, attributeName + " cannot be found");
        return attribute;
    }

    private String attributeIdFor(String attributeName) {
        return findAttributeByName(attributeName).getObjectID();
    }

    /**
     * Returns the version ID of the first reference of the named attribute, or null when the
     * version, attribute or references are missing.
     */
    @WCRUser
    public String getUniqueDocRefAttribute(String userIdentity, String docVersionId, String attributeName) {

        return EjbSetup.withContext((ctx, setup) -> {
            DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);

            if (docVersion != null) {
                DocVerAttrValue attributeValue = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVersionId, docVersion.getDocumentID(), attributeIdFor(attributeName), false);

                if (attributeValue != null) {
                    Vector<DocumentReferenceAttributeView> docRefValues = attributeValue.getDocReferences();
                    if (docRefValues != null && !docRefValues.isEmpty()) {
                        return docRefValues.get(0).getDocVersionID();
                    }
                }
            }

            return null;
        });
    }

    /**
     * Repoints the first reference of a master attribute to newMasterDocVerId and sends one
     * attribute-changed event per project. An empty ID does nothing; a missing attribute,
     * reference or master version fails. The entry keeps its old document name while ID, counter
     * and type come from the new master. Every failure, tagged ones included, is wrapped as
     * UNKNOWN_EXCEPTION.
     */
    private void updateMasterDocRef(AppContext ctx, String userIdentity, Operator operator, DocVersion docVersion, String newMasterDocVerId, String masterAttrName) {

        if (!StringUtils.checkForValue(newMasterDocVerId))
            return;

        try {
            // Find the master attribute, update to new DocVerID, should be only one doc reference
            DocVerAttrValue docVerAttrVal = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVersion.getObjectID(), docVersion.getDocumentID(), attributeIdFor(masterAttrName), true);

            if (docVerAttrVal == null || !docVerAttrVal.hasDocReferences()) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Document reference " + masterAttrName + " could not be found for " + docVersion.getObjectID());
            }

            // Keep copy of old docVerAttrVal.
            DocVerAttrValue originalDocVerAttrVal = new DocVerAttrValue();
            originalDocVerAttrVal.copy(docVerAttrVal);

            DocVersion newMasterDocVer = DocVersionMgrDB.getDocVersionByID(ctx, newMasterDocVerId);

            if (!newMasterDocVer.isLoaded())
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document master version with id " + newMasterDocVerId + " not found");

            DocumentReferenceAttributeView docRefAttrView = docVerAttrVal.getDocReferences().get(0);

            docRefAttrView.setDocVersionID(newMasterDocVerId);
            docRefAttrView.setBasicDocProperties(docRefAttrView.getDocumentName(), newMasterDocVer.getDocumentID(), newMasterDocVer.getVersionCounter(), newMasterDocVer.getDocTypeID());

            new DocVerAttrMgrDB().update(ctx, docVerAttrVal);
            List<String> projectIds = getProjectsIDs(userIdentity, docVersion.getObjectID());
            List<DocVerAttrValue> oldAttributes = Collections.singletonList(originalDocVerAttrVal);
            List<DocVerAttrValue> newAttributes = Collections.singletonList(docVerAttrVal);
            Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
            if (document == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document with id " + docVersion.getDocumentID() + " not found");
            }
            projectIds.forEach(projectId -> eventBusBean.submitEvent(new DocumentAttributesChangedEvent(ctx, operator, projectId, document, docVersion.getObjectID(), oldAttributes, newAttributes)));
        }
        catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unexpected exception when updating "+masterAttrName+" for " + docVersion.getObjectID(), ex);
        }
    }

    /**
     * Adds the doctype matching the document version's file type and topic type to the given XML.
     *
     * @param xml          the XML content; returned unchanged when empty
     * @param docVersionId Document Version ID
     * @return the XML serialized with its doctype
     */
    public String addDocTypeToXML(String xml, String docVersionId) {

        return EjbSetup.withContext(ctx -> {

            try {

                if (!StringUtils.checkForValue(xml))
                    return xml;

                org.w3c.dom.Document domDoc = StructuredContentMgr.convertToDOMDocument(xml);
                DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
                StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, docVersion.getOrigFileName());
                StructuredContentMgr.TopicTypeEnum topicType = StructuredContentMgr.getTopicType(ctx, docVersion);
                return StructuredContentMgr.convertXMLToString(domDoc, type, topicType);

            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        });
    }

    /**
     * Points the master document reference attribute of a document version to a new master version.
     *
     * @param docVersionId          : documentVersionID
     * @param newMasterDocVersionId : documentVersionID of the new master; nothing is updated when empty
     * @param masterAttrName: Attribute that references the master
     */
    @WCRUser
    public void updateMasterSource(String userIdentity, String docVersionId, String newMasterDocVersionId, String masterAttrName) {

        // The version is looked up before login is checked; updateMasterDocRef does the rest.
        EjbSetup.withContextNoReturn(ctx -> {

            DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);
            if (docVersion == null)
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Can't find Document with given Id : " + docVersionId);

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null)
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");

            Operator operator = AccessControlMgr.getInstance().getOperator(aco);

            updateMasterDocRef(ctx, userIdentity, operator, docVersion, newMasterDocVersionId, masterAttrName);
        });
    }

    /**
     * Builds the InDesign content XML package of an InDesign document or content sheet and returns it zipped.
     *
     * @param docVersionId     The Document version
     * @param bs               XML holding the barcode elements, may be empty
     * @param localeMapping    locale mapping to use; the document's own mapping is used when empty
     * @param failedBarcodeDoc receives the barcodes that failed
     * @param inddJSON         InDesign content to compare against, may be empty
     * @throws Exception Exception
     */
    public byte[] getICXML(String userIdentity, String docVersionId, byte[] bs, Map<String, String> localeMapping, List<String> failedBarcodeDoc,
                           String inddJSON) throws Exception {

        return EjbSetup.withContext(ctx -> {
            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
            Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
            String docName = document.getName();
            // Only names ending in .indd, .wpc or .idml are accepted; others fail with
            // UNKNOWNIOEXCEPTION_TAG.
            if (docName.endsWith(".indd") || docName.endsWith(".wpc") || docName.endsWith(".idml")) {
                /* Flag to enable/Disable cloud barcode generation */
                boolean isCloudServiceAllowed = _profileTMBean.loadOptionalLocal("WC_CLOUD_BARCODE_GENERATION", 0) == 1;
                List<Map<String, JSONObject>> barcodeElements = null;
                if (bs != null && bs.length > 0)
                    barcodeElements = getBarcodeParams(bs);
                // Projects and templates are pooled and the first entry supplies the project for
                // the locale mapping; neither is an error.
                Vector<Project> projects = documentMgrTMBean.getDocumentProjectList(userIdentity, docVersion.getDocumentID());
                Vector<Project> templates = documentMgrTMBean.getDocumentTemplateList(userIdentity, docVersion.getDocumentID());
                projects.addAll(templates);
                String projectID;
                if (projects.size() == 0)
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The passed text content object is not contained in any project!");
                else
                    projectID = projects.elementAt(0).getObjectID();
                Map<String, String> docLocaleMap = null;
                MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap = null;
                // A given locale mapping wins over the document's own mapping from the content
                // manager.
                if (localeMapping != null && !localeMapping.isEmpty()) {
                    langCodeMap = getLanguageCodeMap(localeMapping);
                } else {
                    docLocaleMap = contentMgrTMBean.getLocaleMapping(userIdentity, projectID,
                            docVersion.getDocumentID(), docVersionId, true);
                    langCodeMap = getLanguageCodeMap(docLocaleMap);
                }
                RemoteFile inputFile = ctx.fileAPI().getDocVersionFile(docVersion);
                // The log temp file serves to create a working folder; all package files go into
                // that folder, which is zipped at the end.
                TempFile inputLogFile = inputFile.createTempFile("log", ".log");
                File parentDir = inputLogFile.getTempDir();
                Map<String, List<BarcodeItem>> resultMap = new HashMap<>();
                TempFile icxmlFile = createInDesignContentXMLForPOA(ctx, docVersion, parentDir, langCodeMap, barcodeElements, true, isCloudServiceAllowed, resultMap, false);
                if (inddJSON != null && inddJSON.length() > 0)
                    inDesignMgrTMBean.compareContent(ctx, inddJSON, icxmlFile.getAbsolutePath(), parentDir);

                // Assets are copied with download checks, together with the barcode items the
                // content XML step produced.
                copyLinkedAssetsToShare(userIdentity, docVersion, parentDir, ctx, resultMap.get("barcode"), false);
                // Each failed barcode is reported to the caller as "name status".
                if (resultMap.containsKey("failedBarcodes")) {
                    for (BarcodeItem item : resultMap.get("failedBarcodes"))
                        failedBarcodeDoc.add(item.getName() + " " + item.getStatus());

                }
                File workFolder = inputLogFile.getTempDir();
                File tempZipFile = File.createTempFile(docVersionId, ".zip");
                try {
                    try (FileOutputStream fos = new FileOutputStream(tempZipFile);
                         ZipOutputStream zos = new ZipOutputStream(fos, StandardCharsets.UTF_8)) {
                        for (File workItem : workFolder.listFiles()) {
                            addFolderOrFileToZip(workItem, workItem.getName(), zos);
                        }


                    }

                    // The zip bytes are read into memory and the temp zip deleted in finally.
                    return Files.readAllBytes(tempZipFile.toPath());
                } finally {
                    Files.deleteIfExists(tempZipFile.toPath());
                }


            } else
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Incoming document is not an InDesign document/Content Sheet");
        });
    }


    /**
     * Collects barcode placeholders from the given XML: elements named Barcode_I<n> with an
     * optional _L<m>, in any case, in document order. Each gets "info" with nodeName, orderID (its
     * occurrence number among elements of the same exact name), instanceSequence n and localeId m,
     * plus "barcodeProps" parsed from its barcode-props attribute. Example: Barcode_I1,
     * Barcode_I1_L2, Barcode_I1 give orderIDs 1, 1 and 2; the second has localeId 2.
     */
    public List<Map<String, JSONObject>> getBarcodeParams(byte[] bs) {
        List<Map<String, JSONObject>> barcodeElements = new ArrayList<>();
        try {
            org.w3c.dom.Document document = SecureXmlProcessingFactoryProvider.parseXMLDocument(new ByteArrayInputStream(bs));
            String nodeNamePattern = "(?i)Barcode_I\\d+(?:_L\\d+)?";
            Map<String, Integer> orderIds = new HashMap<>();
            NodeList elements = document.getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                Map<String, JSONObject> elementData = new HashMap<>();
                JSONObject elementInfoMap = new JSONObject();

                if (element.getNodeName().matches(nodeNamePattern)) {
                    for (int j = 0; j < element.getAttributes().getLength(); j++) {

                        String barcodeKey = element.getAttributes().item(j).getNodeName();

                        if (barcodeKey.equals("barcode-props")) {
                            String barcodePropsXML = element.getAttributes().item(j).getNodeValue();
                            elementData.put("barcodeProps", convertXMLtoJson(barcodePropsXML));
                        }
                    }

                    String barcodePattern = element.getNodeName();
                    int orderId = orderIds.getOrDefault(barcodePattern, 0) + 1;
                    orderIds.put(barcodePattern, orderId);
                    elementInfoMap.put("orderID", Integer.toString(orderId));
                    elementInfoMap.put("nodeName", element.getNodeName());
                    Pattern pattern = Pattern.compile("Barcode_I(\\d+)", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(barcodePattern);
                    if (matcher.find()) {
                        String instanceNumber = matcher.group(1);
                        elementInfoMap.put("instanceSequence", instanceNumber);
                    } else {
                        elementInfoMap.put("instanceSequence", "0");
                    }
                    Matcher localeMatcher = LOCALE_ID_PATTERN.matcher(barcodePattern);
                    if (localeMatcher.find()) {
                        String localeNumber = localeMatcher.group(1);
                        elementInfoMap.put("localeId", localeNumber);
                    }
                    elementData.put("info", elementInfoMap);
                    barcodeElements.add(elementData);
                }
            }
        } catch (SAXException | IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        return barcodeElements;
    }

    /**
     * Parses barcode-properties XML into JSON; getBytes uses the platform default charset.
     */
    public static JSONObject convertXMLtoJson(String xmlString) throws ParserConfigurationException, SAXException, IOException {

        // Parse the XML string securely
        ByteArrayInputStream input = new ByteArrayInputStream(xmlString.getBytes());
        org.w3c.dom.Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(input);
        Element root = doc.getDocumentElement();

        // Recursively parse the root element and return the resulting JSONObject
        return parseElement(root);
    }

    /**
     * Turns child elements into JSON keys: one with a single text child becomes a value typed by
     * its type attribute, one with other content a nested object; empty elements and direct text
     * are ignored. Example: <Height type="float">1.5</Height> gives "Height":1.5, and <Rows
     * type="array" arrayType="number">1, 2</Rows> gives [1,2]; a missing or unknown type keeps the
     * string. A later same-named element overwrites. Parse errors throw
     * ILLEGALARGUMENTEXCEPTION_TAG.
     */
    private static JSONObject parseElement(Element element) {
        JSONObject jsonObject = new JSONObject();

        // Loop through child nodes of the element
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);

            // If the child node is an element with children
            if (node instanceof Element childElement && childElement.hasChildNodes()) {

                // If the child element has only one text node, parse it as a leaf node
                if (childElement.getChildNodes().getLength() == 1 && childElement.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                    String type = childElement.getAttribute("type").toLowerCase();
                    String content = childElement.getTextContent().trim();

                    try {
                        switch (type) {
                            case "number":
                                jsonObject.put(childElement.getNodeName(), Long.parseLong(content));
                                break;
                            case "float":
                                jsonObject.put(childElement.getNodeName(), Double.parseDouble(content));
                                break;
                            case "string":
                                jsonObject.put(childElement.getNodeName(), content);
                                break;
                            case "array":
                                String[] arrayValues = content.split(",");
                                JSONArray jsonArray = new JSONArray();
                                String arrayType = childElement.getAttribute("arrayType").toLowerCase();

                                for (String value : arrayValues) {
                                    value = value.trim();
                                    if ("number".equals(arrayType)) {
                                        jsonArray.put(Long.parseLong(value));
                                    } else if ("float".equals(arrayType)) {
                                        jsonArray.put(Double.parseDouble(value));
                                    } else
                                        jsonArray.put(value);
                                }
                                jsonObject.put(childElement.getNodeName(), jsonArray);

                                break;
                            case "boolean":
                                jsonObject.put(childElement.getNodeName(), Boolean.valueOf(content));
                                break;
                            default:
                                jsonObject.put(childElement.getNodeName(), content);
                        }
                    } catch (Exception e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
                    }

                } else {
                    // If the child element has multiple child nodes or is not a text node, parse it recursively
                    jsonObject.put(childElement.getNodeName(), parseElement(childElement));
                }
            }
        }
        return jsonObject;
    }

    /**
     * Generates unique barcode items from the language input elements. If cloud
     * services are allowed, it creates barcode files using those services.
     * Otherwise, it associates each element with its referenced barcode document.
     *
     * @param ctx
     *            the application context
     * @param barcodeElements
     *            the list of language input elements to process
     * @param isCloudServiceAllowed
     *            whether cloud services are allowed for barcode generation
     * @param resultMap
     *            the map to store the results into
     */
    public static void generateUniqueBarcodes(AppContext ctx, List<Map<String, JSONObject>> barcodeElements,
            boolean isCloudServiceAllowed, Map<String, List<BarcodeItem>> resultMap) {
        // Initialize lists to store processed barcode items and failed items
        List<BarcodeItem> uniqueBarcodeItems = new ArrayList<>();
        Map<Integer, TempFile> processedBarcodes = new HashMap<>();
        List<BarcodeItem> failedBarcodeDoc = new ArrayList<>();

        // Iterate over each language input element
        for (Map<String, JSONObject> barcodeElement : barcodeElements) {

            JSONObject info = barcodeElement.get("info");

            // orderID and instanceSequence must be present; localeId is optional and "" when
            // missing.
            String nodeName = info.getString("nodeName");
            int orderId = Integer.parseInt(info.getString("orderID"));
            BigInteger instanceSequence = new BigInteger(info.getString("instanceSequence"));
            String localeId = info.optString("localeId");

            // Retrieve barcode properties from the element
            JSONObject barcodeProps = barcodeElement.get("barcodeProps");

            boolean hasBarcodeAttr = barcodeProps != null && !barcodeProps.isEmpty();

            // Create a BarcodeItem
            BarcodeItem barcodeItem = new BarcodeItem();
            // A random number below 1000000 is appended to the tag so items of the same tag get
            // different names, e.g. "Barcode_I1" followed by "48213".
            barcodeItem.setName(nodeName + new Random().nextInt(1000000));
            barcodeItem.setTag(nodeName);
            barcodeItem.setOrderId(orderId);
            barcodeItem.setInstanceSequence(instanceSequence);
            barcodeItem.setLocaleId(localeId);

            if (isCloudServiceAllowed) {
                // In cloud mode an element without a non-empty Value is skipped entirely and
                // appears in neither result list.
                if (hasBarcodeAttr && barcodeProps.has("Value")
                        && StringUtils.checkForValue(barcodeProps.getString("Value"))) {
                    // Check if the barcode has already been processed
                    TempFile barcodePDF = processedBarcodes.get(barcodeProps.hashCode());

                    // Conversions are remembered by barcodeProps.hashCode(), so a hash already
                    // converted in this call sends no new request.
                    if (barcodePDF == null) {
                        try {
                            // Request barcode conversion
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("parameters", barcodeProps);
                            TempFile tempFile = new EskoCloudConvertService().barcodeConversionRequest(ctx, jsonObject,
                                    barcodeItem.getName());

                            if (tempFile.exists()) {
                                processedBarcodes.put(barcodeProps.hashCode(), tempFile); // Store the result
                                barcodeItem.setHasBarcode(true);
                                barcodeItem.setFile(tempFile);
                            } else {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG);
                            }
                        } catch (Exception e) {
                            // If there's an exception, mark the barcode item as failed
                            barcodeItem.setHasBarcode(false);
                            // The status text includes the exception, and the item goes only to
                            // the failed list.
                            barcodeItem.setStatus("Failed: " + e); // Add error message here
                            failedBarcodeDoc.add(barcodeItem);
                            continue;
                        }
                    }
                } else {
                    // Skip elements without a barcode value
                    continue;
                }
            } else {
                // Check if a replacing document is available
                if (info.has("docVersionID")) {
                    // Without cloud generation the barcode comes from the document that
                    // updateBarcodeProps stored in info.
                    barcodeItem.setHasBarcode(true);
                    barcodeItem.setDocVersionID(info.getString("docVersionID"));
                    barcodeItem.setDocID(info.getString("docID"));
                    barcodeItem.setName(info.getString("docName"));
                } else {
                    barcodeItem.setHasBarcode(false);
                }
            }

            // Set the barcode type if available
            if (hasBarcodeAttr) {
                barcodeItem.setType(barcodeProps.getString("Encoding"));
            }

            // Add to the unique barcode items list
            uniqueBarcodeItems.add(barcodeItem);
        }

        // Add the processed items to the result map
        resultMap.put("barcode", uniqueBarcodeItems);

        // If any barcode generation failed, add those items to the result map
        if (!failedBarcodeDoc.isEmpty()) {
            // The failedBarcodes key is set only when something failed, which getICXML checks with
            // containsKey.
            resultMap.put("failedBarcodes", failedBarcodeDoc);
        }
    }

    /**
     * Updates barcode properties for structured content based on a referenced
     * dynamic element.
     *
     * @param scElements
     *            the list of structured content elements to update
     * @param refItem
     *            the referenced dynamic element containing barcode attributes
     * @param tag
     *            the tag name to match for updating specific elements
     * @param docName
     *            the document name stored with the referenced document
     * @param isCloudServiceAllowed
     *            whether cloud services are allowed for barcode generation
     */
    public static void updateBarcodeProps(List<Map<String, JSONObject>> scElements, DynElemRefAttribute refItem,
            String tag, String docName, boolean isCloudServiceAllowed) {

        // Check if the referenced item is a barcode detail object
        if (!(refItem instanceof BarcodeElementGS1Detail)) {
            // Only GS1 barcode details carry barcode attributes; other references leave the
            // elements unchanged.
            return;
        }

        // Retrieve barcode attributes from the referenced item
        Map<String, String> barcodeAttr = ((BarcodeElementGS1Detail) refItem).getBarcodeAttributes();

        // Iterate over each structured content element
        for (Map<String, JSONObject> scElement : scElements) {
            JSONObject barcodeProps = scElement.get("barcodeProps");
            JSONObject info = scElement.get("info");

            String nodeName = info.getString("nodeName");

            // Only elements matching the tag are updated
            if (tag.equalsIgnoreCase(nodeName)) {
                if (isCloudServiceAllowed) {
                    // Retrieve barcode attributes for type, basecode, and composite component
                    String basecode = barcodeAttr.get("BARCODE_BASECODE");
                    String compositeCompound = barcodeAttr.get("BARCODE_COMPOSITE_COMPONENT");
                    String type = barcodeAttr.get("BARCODE_TYPE");

                    // If neither basecode nor composite component exists, set barcode value to
                    // empty
                    if (!StringUtils.checkForValue(basecode) && !StringUtils.checkForValue(compositeCompound)) {
                        // With neither basecode nor composite the element gets an empty Value,
                        // which generateUniqueBarcodes then skips.
                        if (barcodeProps != null) {
                            barcodeProps.put("Value", "");
                        }
                        continue;
                    }

                    // If barcode properties exist, update the barcode value based on the match
                    if (barcodeProps != null) {
                        String barcodeType = barcodeProps.getString("Encoding");

                        // The value is basecode followed by composite when the element's Encoding
                        // equals BARCODE_TYPE ignoring case, so "A" and "B" give "AB"; a different
                        // encoding empties the value.
                        if (StringUtils.checkForValue(barcodeType) && barcodeType.equalsIgnoreCase(type)) {
                            // If type matches, concatenate basecode and composite component
                            barcodeProps.put("Value", basecode + compositeCompound);
                        } else {
                            // If type doesn't match, set the value to empty
                            barcodeProps.put("Value", "");
                        }
                    } else {
                        // If no barcode properties exist, create new properties and set barcode
                        // attributes
                        createBarcodeProps(scElement, type, basecode, compositeCompound);
                    }
                } else {
                    // If cloud services are not allowed, update the docVersionID and docID in the
                    // JSON object
                    info.put("docVersionID", refItem.getDocVersionID());
                    // These info keys are what generateUniqueBarcodes reads when cloud generation
                    // is off.
                    info.put("docID", refItem.getDocID());
                    info.put("docName", docName);
                }
            }
        }
    }

    /**
     * Creates and assigns new barcode properties to the structured content element.
     *
     * @param scElement
     *            the structured content element to which barcode properties are to
     *            be added
     * @param type
     *            the type of the barcode, defining the barcode encoding
     * @param basecode
     *            the base code component of the barcode
     * @param compositeCompound
     *            the composite component of the barcode
     */
    private static void createBarcodeProps(Map<String, JSONObject> scElement, String type, String basecode,
            String compositeCompound) {
        // Create new barcode properties JSONObject
        JSONObject barcodeProps = new JSONObject();

        // Set the barcode encoding and value based on its composition
        barcodeProps.put("Encoding", type);
        // Keys match what generateUniqueBarcodes reads: Value for the conversion and Encoding for
        // the barcode type.
        barcodeProps.put("Value", basecode + compositeCompound);

        // Add the barcode properties to the element
        scElement.put("barcodeProps", barcodeProps);
    }

    /**
     * Returns a BiMap containing the key as the map input and the value as
     * TextContentLanguage from langMap.
     *
     * @param langMap
     *            a map containing key-value pairs where keys are identifiers and
     *            values are language descriptions or codes.
     * @return MultiKeyedDualHashBidiMap containing index-key to language mapping
     * @throws WFEngineNodeExecutionException
     *             if a language cannot be mapped to a valid TextContentLanguage
     */
    public MultiKeyedDualHashBidiMap<String, TextContentLanguage> getLanguageCodeMap(Map<String, String> langMap) {
        MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap = new MultiKeyedDualHashBidiMap<>();

        ContentLanguagesTMBean contentLangTMBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);

        Map<String, TextContentLanguage> allLangsDescKey = contentLangTMBean.getLanguagesAsKeyMap(false, true, true);
        Map<String, TextContentLanguage> allLangsCodeKey = contentLangTMBean.getLanguagesAsKeyMap(true, true, true);

        // Iterate over langMap entries and map keys to languages
        for (Map.Entry<String, String> entry : langMap.entrySet()) {
            String description = entry.getValue();
            String index = entry.getKey();
            // Each value is looked up as a language description first and as a language code
            // second; an empty value is skipped, while a non-empty value matching neither throws.
            TextContentLanguage lang = allLangsDescKey.get(description);

            // Add the language to the map if found by description
            if (lang != null) {
                langCodeMap.put(index, lang);
            } else if (StringUtils.checkForValue(description)) {
                // If not found by description and description is not empty, try by code
                lang = allLangsCodeKey.get(description);
                if (lang != null) {
                    langCodeMap.put(index, lang);
                } else {
                    // Throw exception if neither description nor code mapping is found
                    throw new WFEngineNodeExecutionException("wferror.invalidLangConfiguration");
                }
            }
        }

        return langCodeMap;
    }

    /**
     * Static switch for the whole JVM: while on, DITA-OT runs get --debug and --verbose, and
     * getSCDocumentsAsXHTML dumps the log and keeps the result folder.
     */
    public static void enableDitaOTDebug() {
        debugDitaOT = true;
    }

    public static void disableDitaOTDebug() {
        debugDitaOT = false;
    }

    public static boolean isDitaOTDebugEnabled() {
        return debugDitaOT;
    }

    /**
     * Appends the log between banner lines centred in 80 '=' characters to the per-UTC-day file in
     * the folder named by the jboss.server.log.dir property; without that property the log goes to
     * the application log as warnings.
     */
    private static void dumpDitaOTLogText(Document doc, String logText) {
        String jbossLoggingFolder = System.getProperty("jboss.server.log.dir");
        if (StringUtils.checkForValue(jbossLoggingFolder)) {
            File ditaOTSysLog = Paths
                    .get(jbossLoggingFolder,
                            Instant.now().atOffset(ZoneOffset.UTC).format(DITA_OT_LOG_NAME_FORMATTER))
                    .toFile();

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(ditaOTSysLog, true))) {
                writer.write(org.apache.commons.lang3.StringUtils.center(" Log Start " + doc.getName() + " ", 80, '='));
                writer.newLine();

                // Dump the Dita log to the file
                writer.write(logText);
                writer.newLine();
                writer.write(org.apache.commons.lang3.StringUtils.center(" Log End " + doc.getName() + " ", 80, '='));
            } catch (IOException ex) {
                log.log(Level.SEVERE, ex, () -> "Unexpected exception writing ");
            }
        } else {
            // If the log folder cannot be found, write to the system log as a fallback
            log.warning(() -> "Unable to determine system log folder!! Dumping Dita-OT log text for " + doc.getName()
                    + " to system log");
            log.warning(logText);
        }
    }

    /**
     * Throwing this tag makes executeDitaPlugin return status 3.
     */
    private static void throwDitaProcessTimeout(ProcessExecutionResult result) {
        throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_PROCESS_TIMEOUT,
                "Execution of Process timed out");
    }

    /**
     * Judges a finished DITA-OT run. Text on stderr fails at once. Otherwise the log file is
     * scanned: "[FATAL]" lines take precedence over "[ERROR]" lines, either becoming
     * DITA_PROCESS_EXECUTION_EXCEPTION with the lines as message, which executeDitaPlugin turns
     * into status 2. A non-zero exit code fails too. On success the "out" folder beside the input
     * is copied into the output file's temp folder, where the result file is read.
     */
    private static void checkDitaProcessOutput(TempFile logFile, File inputFile, TempFile outputFile,
            ProcessExecutionResult result) {
        List<String> consoleOutput;
        List<String> errorArrayList;
        List<String> fatalArrayList;
        // checking for error message
        if (!StringUtils.checkForValue(result.getErr())) {

            try (BufferedInputStream bis = new BufferedInputStream(logFile.openInputStream())) {
                // Initialise the error arraylists
                consoleOutput = null;
                errorArrayList = new ArrayList<>();
                fatalArrayList = new ArrayList<>();

                consoleOutput = IOUtils.readLines(bis, StandardCharsets.UTF_8);

                if (consoleOutput != null) {
                    // Filtering out [FATAL] and [ERROR] lines from the logs
                    fatalArrayList = consoleOutput.stream().filter(outputLine -> outputLine.contains("[FATAL]"))
                            .collect(Collectors.toList());
                    errorArrayList = consoleOutput.stream().filter(outputLine -> outputLine.contains("[ERROR]"))
                            .collect(Collectors.toList());
                }
                // checking for DITA-OT command exit code
                int exitCodeTransorm = result.getExitCode();

                if (!fatalArrayList.isEmpty()) {
                    throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_PROCESS_EXECUTION_EXCEPTION,
                            fatalArrayList.toString());

                } else if (!errorArrayList.isEmpty()) {
                    throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_PROCESS_EXECUTION_EXCEPTION,
                            errorArrayList.toString());
                } else if (exitCodeTransorm != 0) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                            "Execution of Dita command failed. Error message is:->" + result.getErr());

                }
                // copy the generated output into the output file's folder
                log.log(Level.INFO, "Command executed sucessfully");
                FileUtils.copyDirectory(inputFile.toPath().resolveSibling("out").toFile(), outputFile.getTempDir(), null,
                        true);

            } catch (IOException | FileDoesNotExistException e1) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                        "Log file not generated during command execution", e1);
            }
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, result.getErr());
        }
    }

    /**
     * Mutable state of one export or transform run, shared by the recursive processSCFiles calls.
     * ditaDocList and allFileList are read pairwise by index; xrefParaList collects paragraph IDs
     * for the referenced_paragraph marking; resizer and viewable processor stay empty unless set;
     * wrapOutputClasses is set for the XHTML conversion.
     */
    private class SCPackageParams {
        private List<org.w3c.dom.Document> ditaDocList = new ArrayList<>();
        private List<String> xrefParaList = new ArrayList<>();
        private List<TempFile> allFileList = new ArrayList<>();
        private Optional<ResizeImageProcessor> imageResizer = Optional.empty();
        private Optional<ViewableImageProcessor> viewableProcessor = Optional.empty();
        private boolean isXREFProcessingRequired;
        private boolean isDownload;
        private boolean wrapOutputClasses = false;

        public List<String> getXrefParaIDList() {
            return this.xrefParaList;
        }

        public void addXrefParaIDList(String paraID) {
            this.xrefParaList.add(paraID);
        }

        public List<org.w3c.dom.Document> getDitaDocList() {
            return this.ditaDocList;
        }

        public void addDitaDocList(org.w3c.dom.Document ditaDoc) {
            this.ditaDocList.add(ditaDoc);
        }

        public List<TempFile> getAllFileList() {
            return this.allFileList;
        }

        public void addAllFileList(TempFile currentFile) {
            this.allFileList.add(currentFile);
        }

        public boolean isDownload() {
            return isDownload;
        }

        public void setDownload(boolean isDownload) {
            this.isDownload = isDownload;
        }

        public boolean isXREFProcessingRequired() {
            return isXREFProcessingRequired;
        }

        public void setXREFProcessingRequired(boolean isXREFProcessingRequired) {
            this.isXREFProcessingRequired = isXREFProcessingRequired;
        }

        public Optional<ResizeImageProcessor> getImageResizer() {
            return imageResizer;
        }

        public void setImageResizer(Optional<ResizeImageProcessor> imageResizer) {
            this.imageResizer = imageResizer;
        }

        public Optional<ViewableImageProcessor> getViewableProcessor() {
            return viewableProcessor;
        }

        public void setViewableProcessor(ViewableImageProcessor viewableProcessor) {
            this.viewableProcessor = Optional.ofNullable(viewableProcessor);
        }

        public boolean shouldWrapOutputClasses() {
            return this.wrapOutputClasses;
        }

        public void setProcessOutputClasses(boolean wrapOutputClasses) {
            this.wrapOutputClasses = wrapOutputClasses;
        }
    }

    /**
     * Result of updateXMLUponNewVersion. Update and delete pairs are (target version ID, reference
     * index); the four sets hold target version IDs per reference attribute type, and
     * versionCounter is the counter the checked-in version must get.
     */
    private class UpdateXMLResult {
        private final String xmlContent;
        private final String ID;
        private final int versionCounter;
        private final Set<Pair<String, String>> docRefDocVersionIDsToUpdate;
        private final Set<Pair<String, String>> docRefDocVersionIDsToDelete;
        private final Set<String> referencedDocVersionIdsSC;
        private final Set<String> referencedDocVersionIdsImage;
        private final Set<String> referencedDocVersionIdsPCM;
        private final Set<String> referencedDocVersionIdsSegment;

        UpdateXMLResult(String xmlContentString, String idString, int counter,
                Set<Pair<String, String>> docRefDocVersionIDsToUpdate,
                Set<Pair<String, String>> docRefDocVersionIDsToDelete, Set<String> referencedDocVersionIdsSC,
                Set<String> referencedDocVersionIdsImage, Set<String> referencedDocVersionIdsPCM,
                Set<String> referencedDocVersionIdsSegment) {
            xmlContent = xmlContentString;
            ID = idString;
            versionCounter = counter;
            this.docRefDocVersionIDsToUpdate = docRefDocVersionIDsToUpdate;
            this.docRefDocVersionIDsToDelete = docRefDocVersionIDsToDelete;
            this.referencedDocVersionIdsSC = referencedDocVersionIdsSC;
            this.referencedDocVersionIdsImage = referencedDocVersionIdsImage;
            this.referencedDocVersionIdsPCM = referencedDocVersionIdsPCM;
            this.referencedDocVersionIdsSegment = referencedDocVersionIdsSegment;

        }

        public String getXMLContent() {
            return xmlContent;
        }

        public String getID() {
            return ID;
        }

        public int getVersionCounter() {
            return versionCounter;
        }

        public Set<Pair<String, String>> getdocRefDocVersionIDsToUpdate() {
            return docRefDocVersionIDsToUpdate;
        }

        public Set<Pair<String, String>> getDocRefDocVersionIDsToDelete() {
            return docRefDocVersionIDsToDelete;
        }

        public Set<String> getReferencedDocVersionIdsSC() {
            return referencedDocVersionIdsSC;
        }

        public Set<String> getReferencedDocVersionIdsImage() {
            return referencedDocVersionIdsImage;
        }

        public Set<String> getReferencedDocVersionIdsPCM() {
            return referencedDocVersionIdsPCM;
        }

        public Set<String> getReferencedDocVersionIdsSegment() {
            return referencedDocVersionIdsSegment;
        }
    }

    /**
     * Status 0 is success, 2 a DITA-OT error with a log, 3 a timeout without files; the outer
     * class reads the private fields directly. mergeFailedImageMap creates the map even for a null
     * argument, so after any merge getFailedImageMap is present, possibly empty.
     */
    public class DitaPluginExecutionResult {
        private final int statusCode;
        private final TempFile resultFile;
        private final TempFile logFile;
        private Map<String, String> failedImageMap;

        public DitaPluginExecutionResult(int statusCode, TempFile resultFile, TempFile logFile) {
            this.statusCode = statusCode;
            this.resultFile = resultFile;
            this.logFile = logFile;
        }

        public int statusCode() {
            return statusCode;
        }

        public Optional<TempFile> resultFile() {
            return Optional.ofNullable(resultFile);
        }

        public Optional<TempFile> logFile() {
            return Optional.ofNullable(logFile);
        }

        public Optional<Map<String, String>> getFailedImageMap() {
            return Optional.ofNullable(failedImageMap);
        }

        public void mergeFailedImageMap(Map<String, String> failedImageMap) {
            if (this.failedImageMap == null) {
                this.failedImageMap = new HashMap<>();
            }

            if (failedImageMap != null) {
                this.failedImageMap.putAll(failedImageMap);
            }
        }
    }

    /**
     * Filled by the outer class through private setters. An errorCode of 0 means no script error
     * was recorded, and debugFile is set when debug capture ran.
     */
    public static class InDesignUpdateResult {
        private TempFile resultFile;
        private List<String> docVerIdsToUpdate;
        private int errorCode;
        private String errorMessage;
        private TempFile debugFile;

        private InDesignUpdateResult() {
        }

        public TempFile getResultFile() {
            return resultFile;
        }

        private void setResultFile(TempFile resultFile) {
            this.resultFile = resultFile;
        }

        public List<String> getDocVerIdsToUpdate() {
            return docVerIdsToUpdate;
        }

        private void setDocVerIdsToUpdate(List<String> docVerIdsToUpdate) {
            this.docVerIdsToUpdate = docVerIdsToUpdate;
        }

        public int getErrorCode() {
            return errorCode;
        }

        private void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        private void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public TempFile getDebugFile() {
            return debugFile;
        }

        public void setDebugFile(TempFile debugFile) {
            this.debugFile = debugFile;
        }
    }
}
