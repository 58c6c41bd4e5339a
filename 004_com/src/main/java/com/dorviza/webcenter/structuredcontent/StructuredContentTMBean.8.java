package com.dorviza.webcenter.structuredcontent;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.docreferences.DocReferenceTMBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Bean-managed transactions, so the container starts no transaction around these methods.
 */
@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {
  private static final Logger log = LogMgr.getLogger( StructuredContentTMBean.class );
  private static boolean debugDitaOT = false; // Set to true to dump the DITA-OT log text and run DITA-OT in debug/verbose mode
  @EJB
  DocReferenceTMBean docReferenceTMBean;
  @EJB
  DocumentMgrTMBean documentMgrTMBean;

  /**
   * Resolves a reference index to a single referenced doc version ID, from the cache or else from
   * the four reference attributes of the referrer.
   */
  private String findDocVersionBySCReference(AppContext ctx, DocVersion referrerDocVersion, String referenceIndex)
  {
    // A cache hit skips all four attribute reads.
    RefIndexCacheManager cacheMgr = RefIndexCacheManager.getInstance();
    String docVersionId = cacheMgr.getDocVerIDByRefIndex(referrerDocVersion.getObjectID(), referenceIndex);
    if (StringUtils.checkForValue(docVersionId)) {
      return docVersionId;
    }

    try {
      DocVerAttrValue docRefAttr = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, referrerDocVersion.getObjectID(),
          referrerDocVersion.getDocumentID(), attributeIdFor("SC_REFERENCE"), false);

      // The first result is appended to below, so findDocRefBySCReference has to return a mutable
      // list.
      List<DocumentReferenceAttributeView> matchingDocRefs = findDocRefBySCReference(docRefAttr, referenceIndex);
      // Each attribute's entries are cached after it is searched, so later lookups for other
      // indexes of the same referrer can hit the cache.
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

      // Exactly one match is required across all four attributes; the same index in two attributes
      // also fails.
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
   * Resolves an href to a doc version: first the version referenced by the referrer or its
   * ancestors, otherwise the latest version of the target document.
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
    // The visited set stops the recursion when parent references form a cycle, and each doc
    // version is searched only once.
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
        // References are in their stored order, so the first one whose SC_REFERENCE_INDEX equals
        // the index wins. The referrer's own references are checked before any parent's.
        for (DocumentReferenceAttributeView possibleMatchingDocRef : possibleMatchingDocRefs) {
          String referenceIndexProp = possibleMatchingDocRef.getDocRefProperties().stream()
              .filter(p -> p.getAttribute().getName().equalsIgnoreCase("SC_REFERENCE_INDEX"))
              .map(DocumentRefAttrProperty::getValueAsString).findAny().orElse("");
          if (referenceIndex.equals(referenceIndexProp)) {
            return possibleMatchingDocRef.getDocVersionID();
          }
        }
      }

      // Parents are searched depth-first in the order returned, and the first non-empty result
      // ends the search.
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
    // Returns "" rather than null when nothing matches, because callers test with checkForValue.
    return "";
  }

  private List<DocumentReferenceAttributeView> findDocRefBySCReference(DocVerAttrValue docRefAttr, String referenceIndex)
  {
    // A missing attribute counts as no matches. A new ArrayList is returned because the caller
    // appends to it.
    if (null == docRefAttr) {
      return new ArrayList<>();
    }

    return ContentMgrTMBean.findMatchingDocumentReferences(docRefAttr, "SC_REFERENCE_INDEX", referenceIndex);
  }

  private UpdateXMLResult updateXMLUponNewVersion(AppContext ctx, String xmlContent, String docName,
      DocVersion docVersion, ReadOnlyFontoEditorState fes)
  {
    try {
      org.w3c.dom.Document xmlDoc = StructuredContentMgr.convertToDOMDocument(xmlContent);

      removeTemporaryTitles(xmlDoc);

      // DocVersionCounter not yet incremented at this point.
      int nextVersionCounter = docVersion.getVersionCounter() + 1;
      String structuredContentID = StructuredContentMgr.generateID(docVersion.getDocumentID(), nextVersionCounter);
      StructuredContentMgr.updateID(ctx, docName, structuredContentID, xmlDoc);

      // ----- rebuild href and conref attribute values of current DITA document -----
      StructuredContentRefIndexHelper refIndexHelper = new StructuredContentRefIndexHelper(ctx, documentMgrTMBean,
          docReferenceTMBean, fes);
      Set<String> referencedDocVersionIdsSC = refIndexHelper.buildUpDataModel("SC_REFERENCE",
          docVersion);
      Set<String> referencedDocVersionIdsImage = refIndexHelper.buildUpDataModel("SC_REFERENCE_IMAGE", docVersion);
      Set<String> referencedDocVersionIdsPCM = refIndexHelper.buildUpDataModel("SC_REFERENCE_STATEMENT", docVersion);
      Set<String> referencedDocVersionIdsSegment = refIndexHelper.buildUpDataModel("SC_REFERENCE_SEGMENT", docVersion);

      StructuredContentMgr.visitXMLHRefs(xmlDoc, element -> {
        Set<String> referencedDocVersionIdsOfType;
        // Image elements resolve against SC_REFERENCE_IMAGE; every other element resolves against
        // SC_REFERENCE.
        if ("image".equals(element.getTagName())) {
          referencedDocVersionIdsOfType = referencedDocVersionIdsImage;
        } else {
          referencedDocVersionIdsOfType = referencedDocVersionIdsSC;
        }

        boolean resolvedDocVersionIdHRef = refIndexHelper.resolveHRefOrConRefForWebCenter(element, docVersion, "href",
            referencedDocVersionIdsOfType);
        boolean resolvedDocVersionIdConref = refIndexHelper.resolveHRefOrConRefForWebCenter(element, docVersion,
            "conref", referencedDocVersionIdsOfType);

        // Both href and conref are tried. The element fails only if neither resolves. The
        // exception is thrown inside the visitor and ends up wrapped by the generic catch below.
        if (!resolvedDocVersionIdHRef && !resolvedDocVersionIdConref) {
          throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_INVALID_REFERENCE,
              "Invalid/unresolved href/conref in XML. href: " + resolvedDocVersionIdHRef + " conref: "
                  + resolvedDocVersionIdConref);
        }

      });

      StructuredContentMgr.visitXMLKeyRefs(xmlDoc, (element, keyrefValue) -> {
        // Text of keyref'd ph elements is cleared before storing.
        if ("ph".equals(element.getTagName())) {
          element.setTextContent("");
        }
      });

      // ------------ handle references to reusable text content -----------
      String topicLanguage = getDocumentLanguage(ctx, docVersion.getObjectID());
      StructuredContentMgr.visitReusableTextContent(xmlDoc, (docElement, inDITAReference, index) -> {
        // remove all reused content elements
        while (docElement.hasChildNodes()) {
          docElement.removeChild(docElement.getFirstChild());
        }

        String fontoDocumentId = inDITAReference.getFontoDocumentId();
        String resolvedDocVersionId = fes.getDocVersionId(fontoDocumentId);

        // Only IDs in WebCenter ID format are turned into SC references; other values skip the
        // reference bookkeeping.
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
      // The specific checked exceptions must stay ahead of the generic catch, or this branch
      // becomes unreachable.
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to load DITA map/topic form DB: docVersionId", e);
    } catch (Exception e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Unable to updateXMLUponNewVersion: " + docVersion.getObjectID(), e);
    }
  }

  private void removeTemporaryTitles(org.w3c.dom.Document xmlDoc)
  {
    NodeList navTitleList = xmlDoc.getElementsByTagName("navtitle");
    if (navTitleList == null)
      return;
    int navTitleListLength = navTitleList.getLength();
    // getElementsByTagName returns a live NodeList. Iterating from the end keeps the remaining
    // indexes valid while nodes are removed.
    for (int i = navTitleListLength - 1; i >= 0; i--) {
      Node navTitleNode = navTitleList.item(i);
      Node idAttr = navTitleNode.getAttributes().getNamedItem("id");
      if (idAttr != null
          && org.apache.commons.lang3.StringUtils.contains(idAttr.getNodeValue(), "wcr-doc-title-for-fonto")) {
        Node topicmeta = navTitleNode.getParentNode();
        // The count includes whitespace text nodes. The parent is removed only when the navtitle
        // is its sole child node, so no empty parent is left behind.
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
    return EjbSetup.withContext((AppContext ctx) -> {

      // STEP 1 . get all the plugins present in plugin directory
      List<String> pluginFolderList = new ArrayList<String>();
      String pluginDirpath = ctx.getStructuredContentPluginDir();
      log.info("Plugin folder name : " + pluginDirpath);
      File pluginDir = new File(pluginDirpath);
      if (pluginDir.exists() && pluginDir.isDirectory()) {
        File[] puginsArr = pluginDir.listFiles();
        for (File plugin : puginsArr) {
          // Every entry except AvailablePlugins is listed, whether it is a file or a directory.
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
    SCPackageParams scpParams = new SCPackageParams();
    scpParams.setProcessOutputClasses(true);
    Path folderPath = null;
    String htmlBodyString = "";
    try {
      String safeDocVerId = IdGenerator.safeObjectId(docVer);
      String inputName = safeDocVerId + ".ditamap";
      String systemTempDir = System.getProperty("java.io.tmpdir");
      Path systemTempPath = Paths.get(systemTempDir);
      log.log(Level.INFO, () -> "Plugin path: " + systemTempPath.toString());
      // Working folder for the flattened map; the finally block deletes it whether or not the
      // conversion succeeds.
      folderPath = Files.createTempDirectory(systemTempPath, safeDocVerId + "_");
      File inputFile = FileUtils.safeConcat(folderPath.toFile(), inputName);
      getSCFilesForTransform(ctx, docVer, folderPath, scpParams);
      log.log(Level.INFO, "Flattened ditamap is downloaded to local file system");

      // Runs after the download because it edits the downloaded root map file.
      addChunkAttributeToRootDitaMap(inputFile);

      // DITA to HTML conversion

      String transformationType = "xhtml";
      String ditaHome = ctx.getStructuredContentPluginDir() + "\\AvailablePlugins\\DITA-OT";
      TempFile resultFile = ctx.fileAPI().createTempDocVersionFile(safeDocVerId + ".html");
      List<String> commandList = getCommandList(ditaHome, inputFile, resultFile, "xhtml");

      DitaPluginExecutionResult execResult = executeDitaPlugin(ditaHome, commandList, inputFile, resultFile, 120 * 1000);

      // Check if the output file is generated and HTML string is returned
      if (resultFile.exists()) {

        htmlBodyString = ditaToHtmlConversion(resultFile.getFile());

      }

      // Read the dita-ot log file
      String logText = execResult.logFile().map(
          p -> {
            // A log that cannot be read is treated as empty text, so no error is logged for that
            // run.
            try (InputStreamReader ir = new InputStreamReader(p.openInputStream(), StandardCharsets.UTF_8);
                BufferedReader br = new BufferedReader(ir)) {
              return br.lines().collect(Collectors.joining("\n"));
            } catch (Exception ex) {
              return "";
            }
          }).orElse("");

      Document doc = documentMgrTMBean.findByIdLocal(docVer.getDocumentID());
      // Errors are detected by a case-sensitive "ERROR" substring in the log.
      if (logText.contains("ERROR")) {
        log.severe(() -> "DITA-OT encountered errors processing " + doc.getName() + "\n" + logText);
      }
      // In debug mode the result temp folder, including the DITA-OT log, is kept for inspection.
      if (debugDitaOT) {
        dumpDitaOTLogText(doc, logText);
      } else {
        resultFile.deleteTempFolderAndFiles();
      }
    } catch (Exception e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to create XHTML for " + docVer.getObjectID() + " - " + e.getMessage(), e);
    } finally {
      // Runs on success and on failure, so temp folders do not pile up.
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
    // Everything after the main class name is passed to DITA-OT, not to the JVM.
    commandList.add("org.dita.dost.invoker.Main");
    commandList.add("-buildfile");
    commandList.add(ditaHome + "\\build.xml");
    ditaCommandList.add("--input=" + inputFile.getAbsolutePath());
    // Output goes to an "out" sibling of the input, inside the working folder that the caller
    // deletes.
    ditaCommandList.add("--output=" + inputFile.toPath().resolveSibling("out").toAbsolutePath().toString());
    ditaCommandList.add("--transtype=" + transformationType);
    // The log is written into the result file's temp folder, so deleteTempFolderAndFiles removes
    // it along with the result.
    ditaCommandList.add("--logfile=" + String.valueOf(resultFile.getTempDir()) + File.separator + "log.txt");
    if (StringUtils.checkForValue(templatePath)) {
      ditaCommandList.add("--dotx.file=" + templatePath);
    }
    if (StringUtils.checkForValue(customPropsPath)) {
      ditaCommandList.add("--propertyfile=" + customPropsPath);
    }
    commandList.addAll(ditaCommandList);
    // Debug flags are appended after all DITA arguments.
    if (debugDitaOT) {
      commandList.add("--debug");
      commandList.add("--verbose");
    }
    return commandList;
  }
}
