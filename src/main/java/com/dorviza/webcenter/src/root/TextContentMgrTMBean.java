package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;
import com.dorviza.webcenter.contentmapping.ContentMappingTMBean;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.textcontent.service.BarcodeBuilder;
import com.dorviza.webcenter.src.root.textcontent.service.GS1BuildContext;
import com.dorviza.webcenter.src.root.textcontent.service.GraphicsFlow;
import com.dorviza.webcenter.src.root.textcontent.service.impl.GS1BuilderService;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.BarcodeComponent;
import com.dorviza.webcenter.textcontent.BarcodeElementGS1Detail;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.ExportGS1Format;
import com.dorviza.webcenter.textcontent.GS1BarcodeFormat;
import com.dorviza.webcenter.textcontent.GraphicElementGS1Detail;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableContentGS1Detail;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentConstants;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.dorviza.webcenter.textcontent.TextContentWrapper;
import com.dorviza.webcenter.textcontent.TextDataNormal;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.dorviza.webcenter.textcontent.util.TextContentDocRefPropFilter;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;
import jakarta.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.commons.collections.BidiMap;
import org.jooq.tools.csv.CSVReader;
import org.json.JSONObject;

/**
 * StateLess, BMT bean TextContentMgrTMBean for managing textcontent
 * 
 */
@Stateless(mappedName = "webcenter/ejb/TextContentMgrTM")
@LocalBean
@Remote(TextContentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class TextContentMgrTMBean implements TextContentMgrTM {

  private static final Logger _logger = LogMgr.getLogger(TextContentMgrTMBean.class);

  @EJB
  protected ProfileDefaultTM _profileDefaultTM = null;
  @EJB
  protected DocumentMgrTMBean _documentMgrTMBean = null;
  @EJB
  protected ProjectTMBean _projectTMBean = null;
  @EJB
  protected UserTMBean _userTMBean = null;
  @EJB
  protected GroupTMBean _groupTMBean = null;
  @EJB
  protected ListManagerTMBean _listmgrTm = null;
  @EJB
  protected RomdReaderBean _romdReaderBean = null;
  @EJB
  protected CategoryTMBean _categoryTMBean = null;
  @EJB
  protected ContentMgrTMBean _contentMgrTMBean = null;
  @EJB
  protected ContentLanguagesTMBean _contentLanguagesTMBean = null;
  @EJB
  private ContentMappingTMBean contentMappingTMBean;
  @Inject
  private GS1BuilderService gs1BuilderService;
  @Inject
  private BarcodeBuilder barcodeBuilder;

  /**
   * These static fields are shared by every bean instance in the JVM, not held per instance.
   */
  private static Vector<Properties> elementTypeListCache = null;
  private static java.util.Date _elementTypeListLastLoadTime = null;
  private static final String GS1_INSTANCE_SEQUENCE_REF_ATTRIBUTE = "INSTANCE_SEQUENCE";
  private static volatile List<GS1BarcodeFormat> barcodeCsvData = new ArrayList<GS1BarcodeFormat>();

  public static final String TRUE = "true";
  public static final String FALSE = "false";
  private static String SITE_HOST_URL = null;

  @PostConstruct
  public void ejbCreate() throws CreateException {
    try {
      _setupUtil.setupEnvironment();
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "Error EJB Setup", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
  }

  public String getUniqueDocName(String projectID, String docName, String ext) throws WebCenterRemoteException {
    try {
      // check document already exists in current project with ext
      ProjectDocMgrDB docDB = new ProjectDocMgrDB();
      ProjectDoc projdoc = new ProjectDoc();
      String docNameNoExt = docName;
      // The extension is stripped at its last occurrence for numbering, and appended when missing.
      // "Label" with ".xml" tries "Label.xml", then "Label_1.xml", "Label_2.xml", and so on.
      if (docName.endsWith(ext)) {
        docNameNoExt = docName.substring(0, docName.lastIndexOf(ext));
      } else {
        docName = docName + ext;
      }
      this._setupUtil.setupWebCenterContext();

      boolean docNameExists = docDB.findProjectIdAndDocName(_setupUtil.getWebCenterContext(), projectID, docName, projdoc, true);
      if (!docNameExists) {
        return docName;
      } else {
        // Recurses once per name already taken, opening and releasing connections on each level.
        return getUniqueDocName(projectID, nextNumber(docNameNoExt), ext);
      }
    } catch (Exception ex) {
      // Connections are released in both catch and finally, so releaseConnections must tolerate a
      // second call.
      this._setupUtil.releaseConnections();
      _logger.log(Level.WARNING, "Error creating unique name for document", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    } finally {
      this._setupUtil.releaseConnections();
    }
  }

  /*
   * Returns the "next" name in a collection of names by keeping all parts of the name, except for the last part, which is assumed to be a number and
   * increments this number. For instance: textcontent_1 would be textcontent_2
   */
  private String nextNumber(String name) {
    String[] split = name.split("_");
    if (split.length != 1) {
      StringBuffer firstpartofname = new StringBuffer();
      for (int i = 0; i < split.length - 1; i++) {
        firstpartofname.append(split[i]);
        firstpartofname.append("_");
      }
      String numberString = split[split.length - 1];
      try {
        int number = Integer.parseInt(numberString);
        return firstpartofname.toString() + (number + 1);
      } catch (NumberFormatException ex) {
        return name + "_1";
      }
    } else {
      return name + "_1";
    }
  }

  /**
   * Checks whether the document already exists in the project
   * 
   * @param projectID
   *          Project ID
   * @param docName
   *          Document Name
   * @param fileExtension
   *          - File extension of Document
   * @return docId of the already exists document , else null
   */
  @Override
  public String isDocAlreadyExists(String projectID, String docName, String fileExtension) throws WebCenterRemoteException {
    ProjectDocMgrDB docDB = new ProjectDocMgrDB();
    ProjectDoc projdoc = new ProjectDoc();
    String docId = null;
    // Returns the existing document id, or null when no document of that name, with the extension
    // added if missing, is in the project.
    if (!docName.endsWith(fileExtension)) {
      docName = docName + fileExtension;
    }
    try {
      // check document already exists in current project with extension
      this._setupUtil.setupWebCenterContext();

      boolean docNameExists = docDB.findProjectIdAndDocName(_setupUtil.getWebCenterContext(), projectID, docName, projdoc, true);
      if (docNameExists && null != projdoc && null != projdoc.getDocumentID()) {
        docId = projdoc.getDocumentID();
      }

      return docId;
    } catch (Exception ex) {
      this._setupUtil.releaseConnections();
      _logger.log(Level.WARNING, "Error creating EJB/finding docname", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      this._setupUtil.releaseConnections();
    }
  }

  /**
   * To check whether the document exists in current project
   * 
   * @param projectID
   * @param docId
   *          Document Id
   * @return true document exists in current project else false
   * @throws Exception
   */
  public boolean isDocExistsCurrentProject(String projectID, String docId) throws Exception {
    // check document exists in current project
    ProjectDocMgrDB docDB = new ProjectDocMgrDB();
    ProjectDoc projdoc = new ProjectDoc();
    boolean docNameExists = false;
    try {

      docNameExists = docDB.findProjectIdAndDocId(this._setupUtil.getWebCenterContext(), projectID, docId, projdoc, true);
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, ex.getMessage());
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    } finally {
      this._setupUtil.releaseConnections();
    }
    return docNameExists;
  }

  public String getElementTypeHumanReadable(String elementTypeCode) {

    // A blank code returns null without touching the cache.
    if (!StringUtils.checkForValue(elementTypeCode)) {
      return null;
    }

    String elementTypeReadable = null;

    // A reload failure is only logged. If it happened after the cache was cleared, the lookup
    // finds nothing and returns null.
    try {
      reloadElementTypeList();
    } catch (WebCenterRemoteException ex) {
      _logger
          .log(Level.SEVERE, "TextContentMgrTMBean - getElementTypeHumanReadable - Error while loading ElementType list [ELEMENT_TYPES] \n", ex);
    }

    Vector<Properties> cache = elementTypeListCache;
    if (null != cache) {

      Iterator rowIterator = cache.iterator();

      while (rowIterator.hasNext()) {
        Properties rowData = (Properties) rowIterator.next();

        if (elementTypeCode.trim().equalsIgnoreCase(rowData.getProperty("ELEMENT_TYPES"))) {
          elementTypeReadable = rowData.getProperty("HUMAN_READABLE_FORM");

          break;
        }
      }
    }

    return elementTypeReadable;
  }

  public String getElementTypeColumn(String elementTypeCode, String colName) {
    String columnValue = null;

    try {
      reloadElementTypeList();
    } catch (WebCenterRemoteException ex) {
      _logger
          .log(Level.SEVERE, "TextContentMgrTMBean - getElementTypeColumn - Error while loading ElementType list [ELEMENT_TYPES] \n", ex);
    }

    Vector<Properties> cache = elementTypeListCache;
    if (null != cache) {

      Iterator rowIterator = cache.iterator();

      while (rowIterator.hasNext()) {
        Properties rowData = (Properties) rowIterator.next();

        if (elementTypeCode.trim().equalsIgnoreCase(rowData.getProperty("ELEMENT_TYPES").trim())) {
          columnValue = rowData.getProperty(colName);
          break;
        }
      }
    }

    return columnValue;
  }

  public Vector<Properties> getElementTypesList(String userIdentity) {

    if (!StringUtils.checkForValue(userIdentity)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity ID parameter");
    }

    try {
      EjbSetup.validateUser(userIdentity);

      // The returned Vector is the shared cache itself once loaded, so callers must not modify it.
      return getElementTypesListLocal();
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
    }

  }

  public Vector<Properties> getElementTypesListLocal() {
    Vector<Properties> returnList = new Vector<Properties>();

    try {
      reloadElementTypeList();
      Vector<Properties> cache = elementTypeListCache;
      if (cache != null) {
        returnList = cache;
      }

      return returnList;
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
    }
  }

  /**
   * Reloads when nothing has been loaded, when the cache is null, or when the list changed after
   * the last load. The cache is cleared first, so a failed load leaves it null and the next call
   * retries.
   */
  private void reloadElementTypeList() throws WebCenterRemoteException {
    if (isElementTypeListReloadRequired() || null == elementTypeListCache) {
      elementTypeListCache = null;

      // The load time is stamped before fetching, so a list change made during the fetch is newer
      // and triggers another reload.
      _elementTypeListLastLoadTime = new Date();

      Vector<String> columns = new Vector<String>();
      columns.addElement("ELEMENT_TYPES");
      columns.addElement("HUMAN_READABLE_FORM");
      columns.addElement("ELEMENT_CATEGORY");

      Vector<Properties> values = new Vector<Properties>();
      Pair<Integer, Vector<Properties>> elementTypeListData = _listmgrTm.getListDataByLocal("ELEMENT_TYPES", columns,
          values, null, TextContentConstants.ELEMLIST_MAX_ROWS);

      // Values are trimmed once here. Lookups then only need to trim and case-fold the requested
      // code.
      for (Properties elementTypeData : elementTypeListData.getRight()) {
        elementTypeData.setProperty("ELEMENT_TYPES",
            elementTypeData.getProperty("ELEMENT_TYPES").trim());
        elementTypeData.setProperty("HUMAN_READABLE_FORM",
            elementTypeData.getProperty("HUMAN_READABLE_FORM").trim());
        elementTypeData.setProperty("ELEMENT_CATEGORY",
            elementTypeData.getProperty("ELEMENT_CATEGORY").trim());

      }

      elementTypeListCache = elementTypeListData.getRight();
    }
  }

  /**
   * Queries the list's modification timestamp on every call, so each element type lookup costs one
   * list read even when the cache is current.
   */
  private final boolean isElementTypeListReloadRequired() throws WebCenterRemoteException {

    if (_elementTypeListLastLoadTime == null) {
      return true;
    }

    Timestamp elementTypeListModifyTimestamp = _listmgrTm.getListByNameLocal("ELEMENT_TYPES").getModTimeStamp();
    long elementTypeListModifyTime = elementTypeListModifyTimestamp.getTime();

    if (_elementTypeListLastLoadTime.getTime() < elementTypeListModifyTime) {
      return true;
    }

    return false;
  }

  /**
   * Creates new empty {@link TextContentElement} for specified content and language.
   * 
   * @param textContent
   *          the textContent to add the new TextContentElement
   * @param newLanguage
   *          for the new element
   * @param master
   *          the master language of the element
   * @param elementStatus
   *          the Status for the element
   */
  @Override
  public void createNewEmptyContent(TextContent textContent, String newLanguage, boolean master, ContentState elementStatus) {
    // The new element is appended to the content's element list.
    TextContentElement elementNew = getNewTextContentElement(textContent, newLanguage, master, elementStatus);
    textContent.getElements().add(elementNew);
  }

  /**
   * get new TextContentElement
   * 
   * @param textContent
   *          the textContent to add the new TextContentElement
   * @param newLanguage
   *          for the new element
   * @param master
   *          the master language of the element
   * @param elementStatus
   *          the Status for the element
   * @return new empty textcontent element
   */
  private TextContentElement getNewTextContentElement(TextContent textContent, String newLanguage, boolean master, ContentState elementStatus) {
    java.util.Date currentDateTime = new java.util.Date();

    TextContentElement elementNew = new TextContentElement(textContent);
    elementNew.setCreated(currentDateTime);
    elementNew.setLanguage(newLanguage);
    elementNew.setState(elementStatus);
    elementNew.setUpdated(currentDateTime);
    elementNew.setMaster(master);

    // Smart name content gets smart name text data; every other type gets normal text data.
    if (ContentTextType.SMARTNAME == textContent.getType()) {
      elementNew.setTextData(new TextDataSmartName());
    } else {
      elementNew.setTextData(new TextDataNormal());
    }
    return elementNew;
  }

  /**
   * Checks whether master element of text content sign-off or not
   * 
   * @param textContent
   * @return true if master element is signed off else false
   */
  public boolean isMasterElementSignedOff(TextContent textContent) {
    boolean isMasterSignedoff = false;

    List<TextContentElement> elements = textContent.getElements();

    for (TextContentElement element : elements) {
      // Signed off means the master element is in the APPROVED state. Approved translations do not
      // count.
      if (element.isMaster() && ContentState.APPROVED == element.getState()) {
        isMasterSignedoff = true;
        break;
      }
    }
    return isMasterSignedoff;
  }

  /**
   * Copy Template permissions and approval type to document
   * 
   * @param templateTextContent
   *          TextContentTemplate to copy the permissions from
   * @param document
   *          text content which is created from template, to copy the permissions to
   * @return the updated document
   * @throws WebCenterRemoteException
   */
  public TextContent copyTemplatePermissionsAndApprovalType(TextContent templateTextContent, TextContent document) throws WebCenterRemoteException {
    try {

      document.setApprovalType(templateTextContent.getApprovalType());
      // The document's existing permissions are replaced, not merged. The template's permission
      // objects themselves are added, not copies.
      List<TextContentPermission> permissionsList = document.getPermission();
      permissionsList.clear();

      for (TextContentPermission permission : templateTextContent.getPermission()) {
        document.getPermission().add(permission);
      }

      return document;

    } catch (Exception error) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, error);
    }

  }

  /**
   * get the latest version of the document depending on the specified document version
   * 
   * @param docVerID
   *          the document version ID
   * @return the latest version of a textcontent document
   * @throws WebCenterRemoteException
   */
  public TextContent getLatestTextContentLocal(String docVerID) throws WebCenterRemoteException {

    TextContent textContentLatest = null;
    // Returns null when the id is not in ID format, the version is unknown, or no latest version
    // exists.
    if (IdGenerator.isIDFormat(docVerID)) {

      DocVersion docVersion = this._documentMgrTMBean.findDocVersionByIdLocal(docVerID);

      if (docVersion != null) {

        DocVersion latestDocVersion = this._documentMgrTMBean.loadLatestVersionLocal(docVersion.getDocumentID());
        if (latestDocVersion == null) {
          return textContentLatest;
        }
        String docVerIDLatest = latestDocVersion.getObjectID();

        DocReaderBean _docReaderBean = new DocReaderBean();
        // The content is read under this fixed id, not the caller's, and the whole stream is read
        // at once.
        _docReaderBean.openLocal("SYSTEM_000000001", docVerIDLatest);

        try {

          byte[] textContentBytes = _docReaderBean.read(_docReaderBean.getFileStreamSize());
          TextContentWrapper textContentWrapper = new TextContentWrapper(new ByteArrayInputStream(textContentBytes));
          textContentLatest = textContentWrapper.getTextContent();
          // The result carries the latest version's id, which can differ from the id passed in.
          textContentLatest.setDocVersionId(docVerIDLatest);

        } catch (Exception ex) {
          throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
      }
    }

    return textContentLatest;
  }

  /**
   * Generates the GS1 format file for the Text Content Document and references Graphics Document present in the POA document.
   * 
   * @param userIdentity
   *          is the identity Code of user
   * @param docVersionID
   *          is the document version id of the document for which GS1 file is to be generated
   * @param languageMap
   *          containing language locale and the corresponding descriptions
   * @param gs1FileName
   *          with which GS1 file is to be exported
   * @param projectID
   *          is the id of the Project where the GS1 file is to be exported
   * @return byte array of the Generated GS1 file
   */
  @Override
  public byte[] generateGS1ForPOADocument(String userIdentity, String docVersionID, BidiMap languageMap, String gs1FileName, String projectID)
      throws WebCenterRemoteException, IOException, JAXBException, DatatypeConfigurationException, SQLException {

    UserIdUtils.userIdCheck(userIdentity);
    List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList = null;
    byte[] gs1Bytes = null;
    _logger.info("Fetching the TextContents associated with the PieceOfArt [" + docVersionID + "]");
    docVersionIdsRefPairList = getTextContentDocumentsForDocReference(docVersionID);
    removeDocumentsWithoutViewPermission(userIdentity, projectID, docVersionIdsRefPairList);

    // The reference lookup itself throws when nothing is referenced, so this warning fires when
    // permission filtering removed every document. A GS1 file is still generated, only without
    // content.
    if (docVersionIdsRefPairList.isEmpty()) {
      _logger.log(Level.WARNING, "The selected document [" + docVersionID + "] do not have any textcontent or is invalid");
    }

    gs1Bytes = generateGS1ForWccDocuments(userIdentity, docVersionIdsRefPairList, languageMap, gs1FileName, projectID);

    return gs1Bytes;
  }

  /**
   * The GS1 file of a POA document for the public SDK: with PCM the contents it references (less
   * those in folders the user may not view), with content mapping the values the mappings resolve
   * for the version in the project; empty elements only with includeEmptyElement. No option of
   * options is read (the SDK passes none).
   */
  public byte[] generateGS1ForPOADocumentSDK2(String userIdentity, String docVersionID,
      MultiKeyedDualHashBidiMap<String, TextContentLanguage> languageMap, String gs1FileName, String projectID,
      Map<Object, Object> options, boolean includeEmptyElement, boolean pcmLicensed, boolean isContentMappingEnabled)
      throws DatatypeConfigurationException, JAXBException, SQLException, IOException {
    String userID = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
    GS1BuildContext context = new GS1BuildContext(userID, languageMap, includeEmptyElement);
    if (pcmLicensed) {
      List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList = getTextContentDocumentsForDocReference(docVersionID);
      removeDocumentsWithoutViewPermission(userIdentity, projectID, docVersionIdsRefPairList);
      gs1BuilderService.setReferencedDataInGS1Context(context, docVersionIdsRefPairList, GraphicsFlow.DEFAULT);
    }
    List<IResolvedType<?>> resolvedValues = new ArrayList<IResolvedType<?>>();
    if (isContentMappingEnabled) {
      resolvedValues = contentMappingTMBean.resolve(docVersionID, projectID);
      gs1BuilderService.setContentMappingResolvedDataInGS1Context(context, resolvedValues, docVersionID, projectID);
    }
    return new ExportGS1Format().generateGS1(context.getAllTextContentGS1List(), context.getAllTableGS1List(),
        context.getAllGraphicGS1List(), context.getAllBarcodeGS1List(), gs1FileName, projectID, languageMap, getSiteHostUrl(), null,
        resolvedValues);
  }

  /**
   * Generates the GS1 format file for the Text Content Document and references Graphics Document present in the POA document.
   * 
   * @param userID
   *          is the id of the user
   * @param docVersionID
   *          is the document version id of the document for which GS1 file is to be generated
   * @param languageMap
   *          containing language locale and the corresponding descriptions
   * @param gs1FileName
   *          with which GS1 file is to be exported
   * @param projectID
   *          is the id of the Project where the GS1 file is to be exported
   * @return byte array of the Generated GS1 file
   */
  @Override
  public byte[] generateGS1ForDocumentLocal(String userID, String docVersionID, BidiMap languageMap, String gs1FileName, String projectID)
      throws WebCenterRemoteException, IOException, JAXBException, DatatypeConfigurationException, SQLException {

    List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList = null;
    byte[] gs1Bytes = null;
    _logger.info("Fetching the TextContents associated with the PieceOfArt [" + docVersionID + "]");
    docVersionIdsRefPairList = getTextContentDocumentsForDocReference(docVersionID);

    if (docVersionIdsRefPairList.isEmpty()) {
      _logger.log(Level.WARNING, "The selected document [" + docVersionID + "] do not have any textcontent or is invalid");
    }

    gs1Bytes = generateGS1ForWccDocumentsLocal(userID, docVersionIdsRefPairList, languageMap, gs1FileName, projectID);

    return gs1Bytes;
  }

  /**
   * Generates the GS1 format file for the Text Content Document and references Graphics Document present in the POA document.
   * 
   * @param userIdentity
   *          is the identity Code of user
   * @param docVersionIdsRefPairList
   *          are the documentIds of the Textcontents associated with the PieceOfArt document
   * @param languageMap
   *          containing language locale and the corresponding descriptions
   * @param gs1FileName
   *          with which GS1 file is to be exported
   * @param projectID
   *          is the id of the Project where the GS1 file is to be exported
   * @return byte array of the Generated GS1 file
   */
  @Override
  public byte[] generateGS1ForWccDocuments(String userIdentity, List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList, BidiMap languageMap,
      String gs1FileName, String projectID) throws JAXBException, DatatypeConfigurationException, IOException, SQLException {

    // Resolves the identity code to a user id before delegating. The Local variant takes the user
    // id directly.
    AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
    String userID = aco.getUserId();
    return generateGS1ForWccDocumentsImpl(userID, docVersionIdsRefPairList, languageMap, gs1FileName, projectID);
  }

  /**
   * Generates the GS1 format file for the Text Content Document and references Graphics Document present in the POA document.
   * 
   * @param userID
   *          is the id of the user
   * @param docVersionIdsRefPairList
   *          are the documentIds of the Textcontents associated with the PieceOfArt document
   * @param languageMap
   *          containing language locale and the corresponding descriptions
   * @param gs1FileName
   *          with which GS1 file is to be exported
   * @param projectID
   *          is the id of the Project where the GS1 file is to be exported
   * @return byte array of the Generated GS1 file
   */
  @Override
  public byte[] generateGS1ForWccDocumentsLocal(String userID, List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList, BidiMap languageMap,
      String gs1FileName, String projectID) throws JAXBException, DatatypeConfigurationException, IOException, SQLException {

    return generateGS1ForWccDocumentsImpl(userID, docVersionIdsRefPairList, languageMap, gs1FileName, projectID);
  }

  /**
   * Generates the GS1 format file for the Text Content Document and references Graphics Document present in the POA document.
   * 
   * @param userID
   *          is the id of the user
   * @param docVersionIdsRefPairList
   *          are the documentIds of the Textcontents associated with the PieceOfArt document
   * @param languageMap
   *          containing language locale and the corresponding descriptions
   * @param gs1FileName
   *          with which GS1 file is to be exported
   * @param projectID
   *          is the id of the Project where the GS1 file is to be exported
   * @return byte array of the Generated GS1 file
   */
  private byte[] generateGS1ForWccDocumentsImpl(String userID, List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList, BidiMap languageMap,
      String gs1FileName, String projectID) throws UnsupportedEncodingException, WebCenterRemoteException, DatatypeConfigurationException,
      JAXBException, SQLException {
    byte[] gs1Bytes = null;

    List<DynElemRefAttribute> allTextContentGS1List = new ArrayList<DynElemRefAttribute>();
    List<TableContentGS1Detail> allTableGS1List = new ArrayList<TableContentGS1Detail>();
    List<GraphicElementGS1Detail> allGraphicGS1List = new ArrayList<GraphicElementGS1Detail>();
    List<BarcodeElementGS1Detail> allBarcodeGS1List = new ArrayList<BarcodeElementGS1Detail>();

    if (!docVersionIdsRefPairList.isEmpty()) {
      for (Pair<String, DynElemRefAttribute> docVersionIdsRefPair : docVersionIdsRefPairList) {
        String docVersionId = docVersionIdsRefPair.getLeft();
        DynElemRefAttribute textContentRefAttribute = docVersionIdsRefPair.getRight();
        DocVersion docVersion = this._documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
        if (docVersion == null) {
          _logger.log(Level.SEVERE, "Document with version ID : " + docVersionId + "not found");
          continue;
        }

        String docID = docVersion.getDocumentID();

        // Barcode Document
        _logger.info("Fetching the Content for Document with version ID : " + docVersionId);
        BarcodeElementGS1Detail barcodeElement = createBarcodeElement(docVersion);
        if (barcodeElement != null) {
          // The instance sequence stays null when the reference carried no INSTANCE_SEQUENCE
          // property.
          barcodeElement.setInstanceSequence(textContentRefAttribute.getInstanceSequence());
          barcodeElement.setContentApproved(docVersion.isApproved());
          barcodeElement.setDocID(docID);
          barcodeElement.setDocVersionID(docVersionId);
          allBarcodeGS1List.add(barcodeElement);
          continue;
        }

        // Graphic Document
        if (docVersion.isGraphicDocument()) {

          GraphicElementGS1Detail graphicElementGS1Detail = new GraphicElementGS1Detail();

          graphicElementGS1Detail.setInstanceSequence(textContentRefAttribute.getInstanceSequence());
          allGraphicGS1List.add(graphicElementGS1Detail);

          graphicElementGS1Detail.setDocID(docID);
          graphicElementGS1Detail.setDocVersionID(docVersionId);
          graphicElementGS1Detail.setContentApproved(docVersion.isApproved());

          Vector<DocVerAttrValue> attrList = this._documentMgrTMBean.loadAttributeValuesLocal(docID, docVersionId);
          boolean nameORLocationFound = false;

          // Whichever of SYMBOL_NAME or EXTERNAL_IMAGE_PATH comes first in the attribute list
          // wins, and the loop stops there.
          for (DocVerAttrValue docVerAttrValue : attrList) {
            if (docVerAttrValue.getAttribute().getName().equalsIgnoreCase("SYMBOL_NAME")) {
              String symbolName = docVerAttrValue.getValueAsString();
              // Only a slash after the first character splits the value, and only at the first
              // slash. "Lib/Logo" gives source "Lib" and name "Logo". "A/B/C" gives "A" and "B/C".
              // "/Logo" is kept whole as the name.
              if (symbolName.indexOf("/") > 0) {
                String symbolSource = symbolName.substring(0, symbolName.indexOf("/")).trim();
                symbolName = symbolName.substring(symbolName.indexOf("/") + 1).trim();
                graphicElementGS1Detail.setSourceName(symbolSource);
              }
              graphicElementGS1Detail.setSymbolName(symbolName);
              nameORLocationFound = true;
              _logger.info("Referenced Graphics Document is a Symbol: " + docVersionId);
              break;
            }

            if (docVerAttrValue.getAttribute().getName().equalsIgnoreCase("EXTERNAL_IMAGE_PATH")) {
              graphicElementGS1Detail.setGraphicLocation(docVerAttrValue.getValueAsString());
              nameORLocationFound = true;
              _logger.info("Referenced Graphics Document is an Image: " + docVersionId);
              break;
            }
          }

          // A graphic with neither attribute is referenced through a WebCenter repository URI,
          // with source "WEBCENTER".
          if (!nameORLocationFound) {
            _logger.info("Referenced Graphics Document is a Non-proxy Image: " + docVersionId);
            String docURI = constructProjectDocumentURIForWCRConnector(docVersion);
            graphicElementGS1Detail.setGraphicLocation(docURI);
            graphicElementGS1Detail.setSourceName("WEBCENTER");
          }

        }
        // Text Content Document
        else if ("00001_0000000019".equals(docVersion.getDocTypeID())) {
          ContentRequest contentRequest = new ContentRequest(docVersionId);

          Content content = this._contentMgrTMBean.getContentLocal(userID, contentRequest);
          if (null == content) {
            continue;
          }
          if (content instanceof TextContent) {
            TextContent textContent = (TextContent) content;
            List<DynElemRefAttribute> textContentGS1Details = createTextContentDetailsForGS1(textContent, languageMap,
                textContentRefAttribute.getInstanceSequence(), docID, docVersionId);
            allTextContentGS1List.addAll(textContentGS1Details);
          } else if (content instanceof TableContent) {

            TableContent tableContent = (TableContent) content;

            TableContentGS1Detail tableGS1Detail = new TableContentGS1Detail();
            allTableGS1List.add(tableGS1Detail);
            tableGS1Detail.setElementType(tableContent.getElementType());
            tableGS1Detail.setInstanceSequence(textContentRefAttribute.getInstanceSequence());
            tableGS1Detail.setDocID(docID);
            tableGS1Detail.setDocVersionID(docVersionId);
            List<DynElemRefAttribute> allTableTextContentGS1List = new ArrayList<DynElemRefAttribute>();

            // Table cells are sequenced by each cell's own instance id, not by the instance
            // sequence of the reference to the table. Content that is neither TextContent nor
            // TableContent is ignored.
            for (TextContent textContent : tableContent.getTextContents()) {
              List<DynElemRefAttribute> singleTableTextContentGS1List = createTextContentDetailsForGS1(textContent, languageMap,
                  BigInteger.valueOf(textContent.getInstanceId()), docID, docVersionId);
              allTableTextContentGS1List.addAll(singleTableTextContentGS1List);
            }
            tableGS1Detail.setTextContentRefAttributes(allTableTextContentGS1List);
          }
        }
      }
    } else {
      _logger.info("There is no Text Contents files to Export GS1 format");
    }

    ExportGS1Format exportGS1Format = new ExportGS1Format();
    gs1Bytes = exportGS1Format.generateGS1(allTextContentGS1List, allTableGS1List, allGraphicGS1List, allBarcodeGS1List, gs1FileName, projectID,
        languageMap, getSiteHostUrl());
    return gs1Bytes;

  }

  /**
   * Returns null for any document without a BARCODE_TYPE attribute. The GS1 export relies on that
   * null to go on to its graphic and text content checks.
   */
  private BarcodeElementGS1Detail createBarcodeElement(DocVersion docVersion) throws WebCenterRemoteException {
    BarcodeElementGS1Detail barcodeElementGS1Detail = new BarcodeElementGS1Detail();

    Vector<DocVerAttrValue> attrList = this._documentMgrTMBean.loadAttributeValuesLocal(docVersion.getDocumentID(), docVersion.getObjectID());
    boolean isBarcodeDoc = false;
    String barcodeType = "";

    // The type is collected in a separate first pass so the content attributes can be parsed with
    // the right type whatever their order. If BARCODE_TYPE occurs more than once, the last value
    // wins.
    for (DocVerAttrValue docVerAttrValue : attrList) {
      String attrName = docVerAttrValue.getAttribute().getName();
      if (attrName.equalsIgnoreCase("BARCODE_TYPE")) {
        barcodeType = docVerAttrValue.getValueAsString().trim();
        barcodeElementGS1Detail.setBarcodeType(barcodeType);
        isBarcodeDoc = true;
      }
    }

    if (isBarcodeDoc) {
      for (DocVerAttrValue docVerAttrValue : attrList) {
        String attrName = docVerAttrValue.getAttribute().getName();
        if (attrName.equalsIgnoreCase("BARCODE_BASECODE")) {
          String barcodeContent1 = docVerAttrValue.getValueAsString().trim();
          List<BarcodeComponent> barcodeLinearComponentList = getBarcodeComponentList(barcodeType, barcodeContent1);
          barcodeElementGS1Detail.setBarcodeLinearComponentList(barcodeLinearComponentList);
        } else if (attrName.equalsIgnoreCase("BARCODE_COMPOSITE_COMPONENT")) {
          String barcodeContent2 = docVerAttrValue.getValueAsString().trim();
          List<BarcodeComponent> twoDBarcodeComponentList = getBarcodeComponentList(barcodeType, barcodeContent2);
          barcodeElementGS1Detail.setBarcode2DCompositeComponentList(twoDBarcodeComponentList);
        }
      }

      return barcodeElementGS1Detail;
    }

    return null;
  }

  private List<BarcodeComponent> getBarcodeComponentList(String barcodeType, String barcodeContent) throws WebCenterRemoteException {
    List<BarcodeComponent> barcodeLinearComponentList = new ArrayList<BarcodeComponent>();
    // "GS1_US_Coupon_Interim" (any case) and every type not starting with the case-sensitive
    // "GS1_" prefix stay as a single component holding the raw content, with no identifier
    // parsing.
    if ((barcodeType.equalsIgnoreCase("GS1_US_Coupon_Interim") || !barcodeType.startsWith("GS1_"))) {
      BarcodeComponent barcodeComponent = new BarcodeComponent();
      barcodeComponent.setDataCarrierContent(barcodeContent);
      barcodeLinearComponentList.add(barcodeComponent);
    } else {
      // Turns the human-readable form into FNC1-separated form. "(01)12345678901231(10)ABC"
      // becomes "[F1]0112345678901231[F1]10ABC". Every ")" is removed, not only those closing an
      // identifier. Content without "(" passes through unchanged.
      if (barcodeContent.contains("(")) {
        barcodeContent = barcodeContent.replaceAll("\\(", "[F1]");
        barcodeContent = barcodeContent.replaceAll("\\)", "");
      }
      barcodeLinearComponentList = createBarcodeComponentsInGS1Format(barcodeContent);
    }
    return barcodeLinearComponentList;
  }

  private String constructProjectDocumentURIForWCRConnector(DocVersion docVersion) {
    String docID = docVersion.getDocumentID();
    short versionCounter = docVersion.getVersionCounter();
    String docURI = "";
    String projectName = "";
    String docName = "";
    String folderName = "";

    try {
      Document doc = this._documentMgrTMBean.findByIdLocal(docID);
      if (doc == null) {
        _logger.log(Level.SEVERE, "Document cannot be found for documentID=" + docID);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);

      }
      docName = doc.getName();
      this._setupUtil.setupWebCenterContext();
      Vector<ProjectDoc> projectDocList = new Vector<ProjectDoc>();
      ProjectDocMgrDB projectDocMgrdb = new ProjectDocMgrDB();
      projectDocMgrdb.loadByDocumentId(this._setupUtil.getWebCenterContext(), docID, projectDocList);
      if (projectDocList == null || projectDocList.isEmpty()) {
        _logger.log(Level.SEVERE, "Project document cannot be loaded for documentID=" + docID);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
      }

      // Only the first project link is used when the document belongs to several projects.
      ProjectDoc projectDoc = projectDocList.get(0);

      Project project = this._projectTMBean.findByIdLocal(projectDoc.getProjectID());
      if (project == null) {
        _logger.log(Level.SEVERE, "Project cannot be found for documentID=" + docID);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
      }

      projectName = project.getName();

      if (StringUtils.checkForValue(projectDoc.getFolderID())) {
        Folder folder = new Folder();
        FolderDB folderDB = new FolderDB();
        if (folderDB.load(this._setupUtil.getWebCenterContext(), projectDoc.getFolderID(), folder)) {
          folderName = folder.getName();
        }
      }

    } catch (WebCenterRemoteException e) {
      throw e;
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "Project document cannot be loaded for documentID=" + docID);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
    } finally {
      this._setupUtil.releaseConnections();
    }

    String wcrURL = getSiteHostUrl();
    // getSiteHostUrl always ends with "/", so exactly that slash is removed here. Then a leading
    // "http:" or "https:" is dropped, leaving the host part starting with "//".
    wcrURL = wcrURL.substring(0, wcrURL.length() - 1);

    if (wcrURL.startsWith("http:")) {
      wcrURL = wcrURL.substring(5);
    } else if (wcrURL.startsWith("https:")) {
      wcrURL = wcrURL.substring(6);
    }
    // Example: version counter 3, project "P", folder "F" and document "a.pdf" give "wcr:" + host
    // part + "@P:F/3:a.pdf". Without a folder the part before the slash is empty, as in
    // "@P:/3:a.pdf".
    docURI = "wcr:" + wcrURL + "@" + projectName + ":" + folderName + "/" + versionCounter + ":" + docName;

    return docURI;
  }

  /**
   * The GS1 details of the text content's elements, each carrying the reference's expected
   * number of occurrences and attribute name. Elements without text are left out unless
   * includeEmptyElement is set.
   */
  public List<DynElemRefAttribute> createTextContentDetailsForGS1(TextContent textContent, BidiMap languageMap, BigInteger instanceSequence,
      Map<String, String> expectedNumberOfOccurrences, String docID, String docVersionId, boolean includeEmptyElement, String attributeName) {
    List<DynElemRefAttribute> details = createTextContentDetailsForGS1(textContent, languageMap, instanceSequence, docID, docVersionId);
    if (!includeEmptyElement) {
      details.removeIf(detail -> !StringUtils.checkForValue(detail.getContent()));
    }
    for (DynElemRefAttribute detail : details) {
      detail.setExpectedNumberOfOccurrences(expectedNumberOfOccurrences);
      detail.setAttributeName(attributeName);
    }
    return details;
  }

  /**
   * Creating List of DynElemRefAttribute from TextContentElements
   * 
   * @param textContent
   * @param languageMap
   * @return List of DynElemRefAttribute
   */
  private List<DynElemRefAttribute> createTextContentDetailsForGS1(TextContent textContent, BidiMap languageMap, BigInteger instanceSequence,
      String docID, String docVersionId) {

    // Content without a type is exported as rich text and goes through the rich text cleanup.
    ContentTextType textType = (null == textContent.getType()) ? ContentTextType.RICHTEXT : textContent.getType();

    List<DynElemRefAttribute> textContentRefAttributeList = new ArrayList<DynElemRefAttribute>();

    for (TextContentElement element : textContent.getElements()) {

      if (null == element) {
        continue;
      }
      TextContentLanguage textContentLanguage = new TextContentLanguage();
      textContentLanguage.setLanguageCode(element.getLanguage());

      // if textcontent is not in invariant mode, ignore languages that are not
      // in language map
      if (!textContent.isInvariant()) {
        if (languageMap.containsValue(textContentLanguage)) {
          DynElemRefAttribute textContentRef = createTextContentRefListForGS1(instanceSequence, element, languageMap, textContent, textType, docID,
              docVersionId);
          textContentRefAttributeList.add(textContentRef);
        }
      } else if (element.isMaster() && languageMap.containsValue(textContentLanguage)) {
        // if textcontent is in invariant mode, only add master language
        DynElemRefAttribute textContentRef = createTextContentRefListForGS1(instanceSequence, element, languageMap, textContent, textType, docID,
            docVersionId);
        textContentRefAttributeList.add(textContentRef);
        break;
      }
    }
    return textContentRefAttributeList;

  }

  /**
   * create a TextContentRefAttribute from a TextContentElement
   * 
   * @param element
   * @param textContent
   * @param textType
   * @return the reference attribute for the element
   */
  private DynElemRefAttribute createTextContentRefListForGS1(BigInteger instanceSequence, TextContentElement element, BidiMap languageMap,
      TextContent textContent, ContentTextType textType, String docID, String docVersionId) {

    DynElemRefAttribute textContentRefPieceOfArt = new DynElemRefAttribute();
    textContentRefPieceOfArt.setInstanceSequence(instanceSequence);
    textContentRefPieceOfArt.setElementType(textContent.getElementType());

    String textData = element.getTextData().getTextDataString();

    // Only rich text and smart name data are cleaned of markup; other types are exported exactly
    // as stored.
    if (textType == ContentTextType.RICHTEXT || textType == ContentTextType.SMARTNAME) {

      textData = PCMRichTextFormatter.cleanTextDataString(textData, false, false);
      textData = PCMRichTextFormatter.removeExtraLineBreakOnEmptyParaTag(textData);
    }

    textContentRefPieceOfArt.setContent(textData);
    textContentRefPieceOfArt.setLanguageCode(element.getLanguage());

    TextContentLanguage textContentLanguage = new TextContentLanguage();
    textContentLanguage.setLanguageCode(element.getLanguage());
    // The reverse lookup gives the locale key for the language. Callers reach this only for
    // languages found among the map's values.
    textContentRefPieceOfArt.setLocaleId((String) languageMap.getKey(textContentLanguage));

    textContentRefPieceOfArt.setTextType(textType);
    textContentRefPieceOfArt.setDocID(docID);
    textContentRefPieceOfArt.setDocVersionID(docVersionId);
    textContentRefPieceOfArt.setContentUpdated(element.getUpdated());

    // The element must have a state; a null state fails here.
    textContentRefPieceOfArt.setElementStatus(element.getState().toString());

    return textContentRefPieceOfArt;
  }

  /**
   * Returns document version ID's, which are associated to this document
   * 
   * @param docVerID
   * @return list of document version ID's
   * @throws Exception
   */
  private List<Pair<String, DynElemRefAttribute>> getTextContentDocumentsForDocReference(String docVerID)
      throws IOException, WebCenterRemoteException, SQLException {
    String docCategoryID = null;
    String documentID = null;
    List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList = new ArrayList<Pair<String, DynElemRefAttribute>>();
    try {
      this._setupUtil.setupWebCenterContext();
      DocVersion docVersion = this._documentMgrTMBean.findDocVersionByIdLocal(docVerID);
      docCategoryID = docVersion.getAttributeCategoryID();
      documentID = docVersion.getDocumentID();

      Vector<AttributeValueView> docAttributeValueList = this._documentMgrTMBean.loadAttributeViewByCategoryLocal(documentID, docVerID, null);
      // Never returns an empty list. Missing attributes or missing references raise content error
      // tags instead.
      if (docAttributeValueList == null || docAttributeValueList.isEmpty()) {
        _logger.log(Level.WARNING, "No Attributes exist for document");
        throw new WebCenterRemoteException(ContentErrorTags.CONTENT_NO_ATTR_EXIST);
      }
      docVersionIdsRefPairList = getTextContentAttributeRef(docCategoryID, docAttributeValueList);
      if (null == docVersionIdsRefPairList || docVersionIdsRefPairList.isEmpty()) {
        _logger.log(Level.WARNING, "No document having specified Attribute exists");
        throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_NO_DOC_HAVING_ATTR_EXIST);
      }
    } finally {
      this._setupUtil.releaseConnections();
    }
    return docVersionIdsRefPairList;
  }

  /**
   * Returns document version ID and associated attributes of referenced textcontent document
   * 
   * @param docCategoryID
   * @param docAttributeValueList
   * @return list of pair <DocVersionId,DynElemRefAttribute>
   */
  private List<Pair<String, DynElemRefAttribute>> getTextContentAttributeRef(String docCategoryID,
      Vector<AttributeValueView> docAttributeValueList) {
    Pair<String, DynElemRefAttribute> docVersionIdsRefpair = null;
    List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList = new ArrayList<Pair<String, DynElemRefAttribute>>();
    DynElemRefAttribute textContentRefAttribute = null;
    // A document without an attribute category yields an empty list, which the caller turns into
    // an error.
    if (docCategoryID != null) {
      HashMap<String, AttributeValueView> attrMap = new HashMap<String, AttributeValueView>();
      for (int i = 0; i < docAttributeValueList.size(); i++) {
        AttributeValueView attValue = docAttributeValueList.get(i);

        attrMap.put(attValue.getAttribute().getObjectID(), attValue);
      }

      for (int i = 0; i < docAttributeValueList.size(); i++) {
        Attribute attribute = docAttributeValueList.get(i).getAttribute();

        if (attrMap.get(attribute.getObjectID()) != null && "00001_0000000022".equals(attribute.getUnitTypeID())) {
          Vector<DocumentReferenceAttributeView> views = attrMap.get(attribute.getObjectID()).getValue().getDocReferences();
          if (views != null) {
            // Every referenced document version is returned here whatever its type. The GS1 export
            // sorts them into barcode, graphic and text content afterwards.
            for (DocumentReferenceAttributeView view : views) {
              String docRefID = view.getDocVersionID();

              DocVersion docVersion_ref = this._documentMgrTMBean.findDocVersionByIdLocal(docRefID);
              textContentRefAttribute = new DynElemRefAttribute();

              // look for the INSTANCE_SEQUENCE attribute in Document Attribute Reference

              Vector<DocumentRefAttrProperty> docRefProperties = view.getDocRefProperties();
              if (docRefProperties != null && !docRefProperties.isEmpty()) {
                for (DocumentRefAttrProperty docRefProperty : docRefProperties) {
                  if (docRefProperty.getAttribute().getName().equalsIgnoreCase(GS1_INSTANCE_SEQUENCE_REF_ATTRIBUTE)) {
                    // The first reference property named INSTANCE_SEQUENCE (any case) sets the
                    // sequence. Its value must parse as an int, so non-numeric text or values
                    // outside the int range throw NumberFormatException.
                    textContentRefAttribute.setInstanceSequence(BigInteger.valueOf(Integer.parseInt(docRefProperty.getValueAsString())));
                    break;
                  }
                }
              }
              docVersionIdsRefpair = new Pair<String, DynElemRefAttribute>(docVersion_ref.getObjectID(), textContentRefAttribute);
              docVersionIdsRefPairList.add(docVersionIdsRefpair);
            }
          }
        }
      }
    }
    return docVersionIdsRefPairList;
  }

  /**
   * The referenced content an InDesign artwork shows, for the referenced documents of
   * docVersionIdsRefPairList: the elements of the text contents (in the languages of
   * languageMap, empty ones with includeEmptyElement) and the barcodes. Graphics are resolved by
   * their document version id with useDocVersionIdForGraphics, else through their attributes; they
   * are placed from their documents, so they are not returned. With filterNonMatchingBarcodes only
   * the barcodes that barcodeElements hold are kept; with shouldGenerateBarcodes they are generated
   * (listed in resultMap) and returned instead of their references.
   */
  public List<DynElemRefAttribute> getReferencedTextContents(AppContext ctx, String userID,
      List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList, MultiKeyedDualHashBidiMap<String, TextContentLanguage> languageMap,
      boolean includeEmptyElement, List<Map<String, JSONObject>> barcodeElements, boolean isCloudServiceAllowed,
      boolean filterNonMatchingBarcodes, Map<String, List<BarcodeItem>> resultMap, boolean shouldGenerateBarcodes,
      boolean useDocVersionIdForGraphics) {
    GS1BuildContext context = new GS1BuildContext(userID, languageMap, includeEmptyElement);
    gs1BuilderService.setReferencedDataInGS1Context(context, docVersionIdsRefPairList,
        useDocVersionIdForGraphics ? GraphicsFlow.DOC_VERSION_ID : GraphicsFlow.DEFAULT);

    List<DynElemRefAttribute> referencedTextContents = new ArrayList<DynElemRefAttribute>(context.getAllTextContentGS1List());
    List<DynElemRefAttribute> referencedBarcodeContents = new ArrayList<DynElemRefAttribute>(context.getAllBarcodeGS1List());
    if (filterNonMatchingBarcodes) {
      barcodeBuilder.filterNonMatchingBarcodeContent(barcodeElements, referencedBarcodeContents);
    }
    barcodeBuilder.addBarcodesToReferencedTextContents(ctx, barcodeElements, isCloudServiceAllowed, resultMap, shouldGenerateBarcodes,
        referencedTextContents, referencedBarcodeContents);
    return referencedTextContents;
  }

  /**
   * The content documents the document references of a document version point at, those the
   * filter takes (see ContentMgrTMBean.getContentDocumentsForDocReference), less those in folders
   * of the project the user may not view.
   */
  public List<Pair<String, DynElemRefAttribute>> getDocVersionIdsRefPairList(String userIdentity, String docVersionId, String projectID,
      TextContentDocRefPropFilter filter) {
    List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList = _contentMgrTMBean.getContentDocumentsForDocReference(docVersionId, filter);
    try {
      removeDocumentsWithoutViewPermission(userIdentity, projectID, docVersionIdsRefPairList);
    } catch (SQLException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    }
    return docVersionIdsRefPairList;
  }

  private void removeDocumentsWithoutViewPermission(String userIdentity, String projectID,
      List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList) throws SQLException {
    boolean isViewPermission = true;
    try {
      // check the user permission for the folders associated with Textcontent Documents.
      ProjectDoc projectDoc = new ProjectDoc();
      ProjectDocDB projectDocDB = new ProjectDocDB();
      this._setupUtil.setupWebCenterContext();

      // Drops, in place, every referenced document whose project folder the user fails
      // validateProjectFolder on. The iterator's remove is used so the list can shrink during the
      // loop. The single ProjectDoc is refilled by each load.
      if (!docVersionIdsRefPairList.isEmpty()) {
        Iterator<Pair<String, DynElemRefAttribute>> docRefPairListIterator = docVersionIdsRefPairList.iterator();
        while (docRefPairListIterator.hasNext()) {
          Pair<String, DynElemRefAttribute> docVersionIdsRefPair = docRefPairListIterator.next();
          String docVersionId = docVersionIdsRefPair.getLeft();
          String docID = this._documentMgrTMBean.findDocVersionByIdLocal(docVersionId).getDocumentID();
          projectDocDB.load(this._setupUtil.getWebCenterContext(), projectID, docID, projectDoc);
          String folderId = projectDoc.getFolderID();
          isViewPermission = this._projectTMBean.validateProjectFolder(userIdentity, projectID, folderId, (short) 1);

          if (!isViewPermission) {
            docRefPairListIterator.remove();
          }
        }
      }
    } finally {
      this._setupUtil.releaseConnections();
    }
  }

  /**
   * Returns set of all available languages
   * 
   * @return language codes
   */
  @Deprecated
  public Set<String> getAllLangCodes() {
    Set<String> codes = new HashSet<String>();
    // Codes shared by several languages collapse into one entry.
    for (TextContentLanguage lang : getAllLanguages()) {
      codes.add(lang.getLanguageCode());
    }
    return codes;
  }

  /**
   * Returns list of all available languages
   * 
   * @return TextContent languages
   */
  @Deprecated
  public Collection<TextContentLanguage> getAllLanguages() {
    return _contentLanguagesTMBean.getAllLanguages().asList();

  }

  /**
   * Returns list of all available master languages
   * 
   * @return a list of all master languages
   */
  @Deprecated
  public Vector<TextContentLanguage> getAllMasterLanguages() {
    return new Vector<TextContentLanguage>(_contentLanguagesTMBean.getAllLanguages().getMasterLanguages());
  }

  /**
   * Returns Vector of all available translation languages
   * 
   * @return a vector of all translation languages
   */
  @Deprecated
  public List<TextContentLanguage> getAllTranslationLanguages() throws WebCenterRemoteException {
    return new Vector<TextContentLanguage>(_contentLanguagesTMBean.getAllLanguages().getTranslationLanguages());
  }

  /**
   * Returns List of TextContentLanguage translation languages enabled for the project
   * 
   * @param projectID
   *          project id
   * @return list of project languages
   * @throws WebCenterRemoteException
   */
  @Deprecated
  public List<TextContentLanguage> getProjectTranslationLanguages(String projectID) throws WebCenterRemoteException {
    return this._contentLanguagesTMBean.getProjectLanguages(projectID).getTranslationLanguages();
  }

  /**
   * Returns List of TextContentLanguage master languages enabled for the project
   * 
   * @param projectID
   *          project id
   * @return the master languages for the project
   * @throws WebCenterRemoteException
   */
  @Deprecated
  public List<TextContentLanguage> getProjectMasterLanguages(String projectID) throws WebCenterRemoteException {
    return this._contentLanguagesTMBean.getProjectLanguages(projectID).getMasterLanguages();
  }

  @Deprecated
  public Map<String, TextContentLanguage> getLanguagesAsKeyMap(boolean useLangCodeAsKey, boolean needMaster, boolean needTranslation) {
    Vector<TextContentLanguage> allLanguages = new Vector<TextContentLanguage>();
    if (needMaster)
      allLanguages.addAll(getAllMasterLanguages());
    if (needTranslation)
      allLanguages.addAll(getAllTranslationLanguages());
    Map<String, TextContentLanguage> tcLangMap = new HashMap<String, TextContentLanguage>();

    // Later entries overwrite earlier ones with the same key. Translation languages are added
    // after master languages, so they win on a clash.
    for (TextContentLanguage tcLang : allLanguages) {
      if (useLangCodeAsKey)
        tcLangMap.put(tcLang.getLanguageCode(), tcLang);
      else
        tcLangMap.put(tcLang.getDescriptor(), tcLang);
    }
    return tcLangMap;
  }

  /**
   * The host URL is read once and kept in a static field for the life of the class, so a later
   * change to WC_HOST_URL is not seen. After a failed load the field stays null and the next call
   * tries again.
   */
  public String getSiteHostUrl() throws WebCenterRemoteException {
    if (SITE_HOST_URL == null) {
      ProfileDefaultDB pdb = new ProfileDefaultDB();

      try {
        this._setupUtil.setupWebCenterContext();
        SITE_HOST_URL = pdb.loadKey(this._setupUtil.getWebCenterContext(), "WC_HOST_URL");
      } catch (SQLException ex) {
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
        throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      } finally {
        this._setupUtil.releaseConnections();
      }

      // Guarantees a trailing slash; constructProjectDocumentURIForWCRConnector relies on it when
      // it removes the last character.
      if (!SITE_HOST_URL.endsWith("/")) {
        SITE_HOST_URL = SITE_HOST_URL + "/";
      }
    }
    return SITE_HOST_URL;
  }

  /**
   * Checking whether the Project is having a custom status and checking whether that status to be active or not.
   * 
   * @param userIdentity
   * @param projectID
   *          - project id
   * @return true if the project status is Active else false
   */
  @Override
  public boolean isProjectStatusActive(String userIdentity, String projectID) {

    boolean projectStatus = false;
    ProjectView projectView = null;

    // Returns false for a blank project id or a project view that cannot be loaded.
    if (StringUtils.checkForValue(projectID)) {
      projectView = this._projectTMBean.loadProjectView(userIdentity, projectID);
      if (null != projectView) {

        try {
          this._setupUtil.setupWebCenterContext();
          ProjectStatusesDB projectStatusDB = new ProjectStatusesDB();
          Map<String, CustomProjectStatus> customProjectStatuses = projectStatusDB.getCustomProjectStatuses(this._setupUtil.getWebCenterContext());
          projectStatus = ProjectStatusesDB.isStatusActive(this._setupUtil.getWebCenterContext(), customProjectStatuses, projectID);
        } catch (Exception ex) {
          throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
          this._setupUtil.releaseConnections();
        }
      }
    }

    return projectStatus;
  }

  public Map<String, Vector<DocumentRefAttrProperty>> getTextContentDocumentsForDocumentLocal(String docVerID) throws WebCenterRemoteException {
    return getTextContentDocumentsForDocumentImpl(docVerID);
  }

  /**
   * Returns document version ID's, which are associated to this document
   * 
   * @param docVerID
   *          the id of the document version
   * @return map of document version ID and TextContent document reference properties associated with the document
   * @throws WebCenterRemoteException
   */
  private Map<String, Vector<DocumentRefAttrProperty>> getTextContentDocumentsForDocumentImpl(String docVerID) throws WebCenterRemoteException {
    try {
      this._setupUtil.setupWebCenterContext();
      String docCategoryID = null;
      String documentID = null;
      Map<String, Vector<DocumentRefAttrProperty>> docVersionIds = new HashMap<String, Vector<DocumentRefAttrProperty>>();

      DocVersion docVersion = this._documentMgrTMBean.findDocVersionByIdLocal(docVerID);
      docCategoryID = docVersion.getAttributeCategoryID();
      documentID = docVersion.getDocumentID();

      Vector<AttributeValueView> docAttributeValueList = this._documentMgrTMBean.loadAttributeViewByCategoryLocal(documentID, docVerID, null);

      if (docAttributeValueList == null || docAttributeValueList.isEmpty()) {
        _logger.log(Level.WARNING, "No Attributes exist for document");
        throw new WebCenterRemoteException(ContentErrorTags.CONTENT_NO_ATTR_EXIST);
      }

      if (docCategoryID != null) {
        // creating map with key as ObjectID and value as AttributeValueView Object
        HashMap<String, AttributeValueView> attrMap = new HashMap<String, AttributeValueView>();
        for (int i = 0; i < docAttributeValueList.size(); i++) {
          AttributeValueView attValue = docAttributeValueList.get(i);
          attrMap.put(attValue.getAttribute().getObjectID(), attValue);
        }
        // Unlike getTextContentAttributeRef, this walks the category's attribute definitions and
        // keeps only references whose document type matches the text content type id.
        Vector<Attribute> attributes = this._categoryTMBean.loadAttributeListLocal(docCategoryID);
        if (attributes != null) {
          for (int i = 0; i < attributes.size(); i++) {
            Attribute attribute = attributes.elementAt(i);
            if (attrMap.get(attribute.getObjectID()) != null && "00001_0000000022".equals(attribute.getUnitTypeID())) {
              Vector<DocumentReferenceAttributeView> views = attrMap.get(attribute.getObjectID()).getValue().getDocReferences();
              if (views != null) {
                for (DocumentReferenceAttributeView view : views) {
                  String docRefID = view.getDocVersionID();
                  try {
                    DocVersion docVersion_ref = this._documentMgrTMBean.findDocVersionByIdLocal(docRefID);
                    if ("00001_0000000019".equals(docVersion_ref.getDocTypeID())) {
                      Vector<DocumentRefAttrProperty> docRefProperties = view.getDocRefProperties();
                      // The map is keyed by document version id. When the same version is
                      // referenced twice, the reference properties of the last view win.
                      docVersionIds.put(docVersion_ref.getObjectID(), docRefProperties);
                    }
                  } catch (WebCenterRemoteException ex) {
                    // A referenced document the user may not see is recognised by this message
                    // text and skipped with a warning. Any other failure aborts the whole lookup.
                    if (ex.getTag().getDefaultMessage().indexOf("You do not have permission") >= 0) {
                      _logger.log(Level.WARNING, "User do not have permissions on document " + docRefID);
                    } else {
                      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                  }
                }
              }
            }
          }
        }
      }

      return docVersionIds;
    } catch (SQLException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
    } finally {
      this._setupUtil.releaseConnections();
    }
  }

  private List<BarcodeComponent> createBarcodeComponentsInGS1Format(String barcodeContent) throws WebCenterRemoteException {
    List<BarcodeComponent> barcodeComponentList = new ArrayList<BarcodeComponent>();

    CSVReader csvReader = null;
    try {

      // The identifier table is parsed on first use into a static list shared by every bean instance.
      // Later calls reuse it for as long as it is non-empty.
      List<GS1BarcodeFormat> csvData = barcodeCsvData;
      if (csvData.isEmpty()) {
        InputStream csvInStream = TextContentMgrTMBean.class.getResourceAsStream("GS1_ApplicationIdentifiers.txt");

        csvReader = new CSVReader(new InputStreamReader(csvInStream));

        List<String[]> allElements = new ArrayList<String[]>();
        allElements = csvReader.readAll();

        // The first CSV row is a header and is discarded before parsing.
        allElements.remove(0); // removing the header
        Iterator<String[]> itr = allElements.iterator();
        List<GS1BarcodeFormat> loadedData = new ArrayList<GS1BarcodeFormat>();

        while (itr.hasNext()) {
          String[] dataRow = itr.next();

          GS1BarcodeFormat barcodeFormatObj = new GS1BarcodeFormat();
          // Each row needs at least four columns: identifier, identifier size, minimum size and
          // maximum size. A shorter row aborts the load.
          if (dataRow.length < 4) {
            _logger.log(Level.SEVERE, "CSV file format is incorrect");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
          }

          String appID = dataRow[0];
          // Curly braces are stripped so that the identifier is a plain prefix for startsWith
          // matching.
          appID = appID.replaceAll("\\{", "").trim();

          barcodeFormatObj.setApplicationIdentifier(appID);
          barcodeFormatObj.setApplicationIdentifierSize(Integer.parseInt(dataRow[1].trim()));
          barcodeFormatObj.setMinSize(Integer.parseInt(dataRow[2].trim()));
          barcodeFormatObj.setMaxSize(Integer.parseInt(dataRow[3].trim()));

          loadedData.add(barcodeFormatObj);
        }
        // findBarcodeCompoment takes the first prefix match in list order, so this ordering
        // decides which identifier wins when several prefix the same content.
        Collections.sort(loadedData, Collections.reverseOrder());
        barcodeCsvData = loadedData;
        csvData = loadedData;
      }

      // Splitting on the FNC1 marker leaves an empty first segment when the content starts with
      // "[F1]". findBarcodeCompoment returns on empty input, so that segment adds nothing.
      String[] barcodeContentList = barcodeContent.split("\\[F1\\]");
      for (String barcode : barcodeContentList) {
        findBarcodeCompoment(barcode, csvData, barcodeComponentList);
      }

    } catch (FileNotFoundException e) {
      _logger.log(Level.SEVERE, "CSV file not found", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    } catch (IOException e) {
      _logger.log(Level.SEVERE, "Error in reading csv file", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    } finally {
      if (csvReader != null) {
        try {
          csvReader.close();
        } catch (IOException e) {
          _logger.log(Level.SEVERE, "Error in reading csv file", e);
          throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
      }
    }
    return barcodeComponentList;
  }

  /**
   * Splits one FNC1-free segment into GS1 components. The first table entry whose identifier
   * prefixes the segment wins. The component takes identifier-size characters as the identifier,
   * then at most max-size characters as data, and the rest is parsed again. Example with
   * identifier "01", size 2, max 14 and segment "011234567890123110ABC": this gives
   * "01"/"12345678901231", then "10ABC" is parsed again. A remainder that matches no identifier is
   * dropped without a component.
   */
  private void findBarcodeCompoment(String barcodeContent, List<GS1BarcodeFormat> barcodeCsvData, List<BarcodeComponent> barcodeComponentList) {

    if (barcodeContent.isEmpty()) {
      return;
    }

    Iterator<GS1BarcodeFormat> itr = barcodeCsvData.iterator(); // sorted list from csv file
    while (itr.hasNext()) {
      GS1BarcodeFormat barcodeFormatObj = itr.next();
      if (barcodeContent.startsWith(barcodeFormatObj.getApplicationIdentifier())) {
        int appIdentifierLength = barcodeFormatObj.getApplicationIdentifierSize();
        int dataContentLength = barcodeFormatObj.getMaxSize();
        dataContentLength += appIdentifierLength;
        // Clamps to the segment length, so a short variable-length field ending the segment is
        // taken whole rather than overrunning substring.
        dataContentLength = (barcodeContent.length() > dataContentLength) ? dataContentLength : barcodeContent.length();
        BarcodeComponent barcodeObj = new BarcodeComponent();
        barcodeObj.setApplicationIdentifier(barcodeContent.substring(0, appIdentifierLength));
        barcodeObj.setDataCarrierContent(barcodeContent.substring(appIdentifierLength, dataContentLength));
        barcodeComponentList.add(barcodeObj);
        barcodeContent = barcodeContent.substring(dataContentLength);
        findBarcodeCompoment(barcodeContent, barcodeCsvData, barcodeComponentList);
        return;
      }
    }

  }

  /**
   * Each bean instance has its own setup helper. Methods pair setupWebCenterContext with
   * releaseConnections in a finally block.
   */
  protected EjbSetup _setupUtil = new EjbSetup();
}
