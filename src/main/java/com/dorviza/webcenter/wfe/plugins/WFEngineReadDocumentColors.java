/*
 * Runs a workflow task that reads the inks recorded in each input graphic document's ROMD XML
 * metadata and matches each ink to a color document in the color library. It then writes the
 * matched color version IDs into a chosen document reference attribute and saves the document
 * version. Execute resolves the task parameters and the policy for unmatched inks once, then calls
 * getInkPropertiesFromROMD and getColorsFromLibrary for each file. Matching tries specification
 * colors first, then the preferred books in order, then the ink's own book, and finally, unless
 * both name and book must match, the name alone. An unmatched ink either fails the task, is logged
 * and skipped, or is looked up and otherwise created in a target project through
 * getColorInLocation and createColor. getColorInLocation calls getColorsFromLibrary again, with
 * specifications off and the ignore policy.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CloudColorLicense;
import com.dorviza.webcenter.color.ColorMgrBean;
import com.dorviza.webcenter.color.ColorMgrUtil;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentReferenceAttributeMgrDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.FolderTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no instance fields of its own; everything a run needs is read from task parameters and the
 * inherited iData, and the settings come from the two menus built in parameters.
 */
public class WFEngineReadDocumentColors extends WFEngineColorAbstractTask
    implements IAsyncNodeTrait,
        IWIPNodeTrait {
  /**
   * Node type key returned by getType.
   */
  public static final String NODE_TYPE = "readdoccolors";
  private static final Logger log = LogMgr.getLogger(WFEngineReadDocumentColors.class);
  // Menu
  private static final String OUTPUT = "rcd.tab.output";
  private static final String SPECIFICATIONS = "rcd.tab.spec";

  /**
   * Parameter keys; the first three are handed together to getColorSpecifications, and the rest
   * are read by Execute and getColorsFromLibrary.
   */
  private static final String sDirectcolorSpec = "rcd.colorSpec";
  private static final String spaletteSpec = "rcd.paletteSpec";
  private static final String spaletteColor = "rcd.paletteColor";
  private static final String spreferredBook = "rcd.preferredBook";
  private static final String sMatchColorAndBook = "rcd.matchColorAndBook";
  private static final String sDocRefAttribute = "rcd.refattribute";
  private static final String sProjectName = "rcd.projectname";
  private static final String sFolderName = "rcd.foldername";
  /**
   * Option keys of the radio parameter sSelect; the chosen key is compared with these in Execute
   * and hasTargetProject.
   */
  private static final String sCreateNotExist = "rcd.createifnotexist";
  private static final String sFailNotExist = "rcd.failtaskifnotexist";
  private static final String sIgnoreNotExist = "rcd.ignoretaskifnotexist";
  private static final String sSelect = "rcd.choice";

  /**
   * Policy codes chosen in Execute from the radio choice and compared in getColorsFromLibrary when
   * an ink has no match.
   */
  private class optionColorNotExist {

    public static final int CREATE_COLOR_NOT_EXISTS = 0;
    public static final int IGNORE_COLOR_NOT_EXISTS = 1;
    public static final int FAIL_COLOR_NOT_EXISTS = 2;
  }

  /**
   * Assumes the radio choice parameter is set, since it is compared with equals directly. Nothing
   * is saved for a document until all of its inks are resolved, and the first error in any
   * document stops the loop.
   */
  @Override
  public void Execute(WF_TTaskExecution task) throws Exception {
    List<String> files = iData.getFiles();
    String docReferenceAttributeID =
        (String) getParameter(task, WFEngineReadDocumentColors.sDocRefAttribute);
    String prefBook = (String) getParameter(task, WFEngineReadDocumentColors.spreferredBook);
    String choice = (String) getParameter(task, WFEngineReadDocumentColors.sSelect);
    boolean matchOnColorAndBookName =
        Boolean.parseBoolean(
            (String) getParameter(task, WFEngineReadDocumentColors.sMatchColorAndBook));

    int colorNotExists = 0;
    // These three stay null unless the create option is chosen; they are only used on the creation
    // path of getColorsFromLibrary.
    Project targetProject = null;
    ProjectDoc colorDocumentTemplate = null;
    String colorThumbnailSVG = null;

    // Create mode resolves the target project, the color document template and the thumbnail SVG
    // once, before any input is checked, so a missing project fails the task before any document
    // is touched.
    if (choice.equals(WFEngineReadDocumentColors.sCreateNotExist)) {
      colorNotExists = optionColorNotExist.CREATE_COLOR_NOT_EXISTS;

      Optional<Project> optProject =
          loadProjectFromParameter(task, WFEngineReadDocumentColors.sProjectName);
      if (!optProject.isPresent()) {
        throw new WFEngineNodeExecutionException("wferror.colorCannotGetProject");
      }
      targetProject = optProject.get();
      // Get the template project and ensure that the template color document exist
      Project templateProject = ColorMgrUtil.getColorTemplate(getWebCenterContext());

      colorDocumentTemplate =
          ColorMgrUtil.getColorDocumentTemplate(
              getWebCenterContext(), templateProject.getObjectID());

      colorThumbnailSVG =
          ColorMgrUtil.initColorThumbnail(getWebCenterContext(), templateProject.getObjectID());

    } else if (choice.equals(WFEngineReadDocumentColors.sFailNotExist)) {
      colorNotExists = optionColorNotExist.FAIL_COLOR_NOT_EXISTS;
    } else {
      colorNotExists = optionColorNotExist.IGNORE_COLOR_NOT_EXISTS;
    }

    // at least one input document is required
    if (files.isEmpty()) {
      throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
    }
    // The attribute ID comes from the parameter value stored by checkParameterStringValue, which
    // keeps the attribute value rather than a path.
    Attribute targetColorLocationAttributes = AttributeDB.getAttribute(docReferenceAttributeID);

    if (targetColorLocationAttributes == null) {
      throw new WFEngineNodeExecutionException("wferror.noAttributeForColorReference");
    }

    Project colorLibrary = ColorMgrUtil.getColorLibrary(getWebCenterContext());

    // Both color attributes must exist by these exact names, or the task fails before any document
    // is read.
    Attribute inkNameAttr = AttributeDB.findAttributeByName("#COLOR NAME");
    Attribute inkBookAttr = AttributeDB.findAttributeByName("#COLOR BOOK");

    if (inkNameAttr == null || inkBookAttr == null) {
      throw new WFEngineNodeExecutionException("wferror.noColorAttributes");
    }

    DocumentMgrTMBean docMgrTMBean = getDocumentMgrTMBean();
    // Non-graphic documents only log a warning and are skipped, while a graphic document without
    // ROMD metadata ends the task with an error.
    for (String docVersionID : files) {

      DocVersion docVersion = docMgrTMBean.findDocVersionByIdLocal(docVersionID);
      if (docVersion.isGraphicDocument()) {
        if (StringUtils.checkForValue(docVersion.getROMD())) {
          // read and parse the colors and then add the colorVersionIDs as document reference
          // attribute
          List<DocVerAttrValue> targetDocVerAttrValues =
              getDocumentMgrTMBean()
                  .loadAttributeByCategoryLocal(
                      docVersion.getDocumentID(), docVersion.getObjectID());

          // The reference attribute is found by name, ignoring case, and the first matching value
          // wins; a version without it fails the task.
          Optional<DocVerAttrValue> docRefAttr =
              targetDocVerAttrValues
                  .stream()
                  .filter(docAttr -> docAttr.getAttribute().getName().equalsIgnoreCase(targetColorLocationAttributes.getName()))
                  .findFirst();

          if (!docRefAttr.isPresent()) {
            log.log(
                Level.SEVERE,
                "The attribute you specified does not exist on the document version ID {0}",
                docVersion.getObjectID());
            throw new WFEngineNodeExecutionException("wferror.noColorReferenceAttribute");
          }

          DocVerAttrValue referenceValue = docRefAttr.get();

          RemoteFile romdFile = getWebCenterContext().fileAPI().getDocVersionROMDFile(docVersion);
          // One Properties per unmasked ink, in ROMD order.
          List<Properties> inksFromROMD = getInkPropertiesFromROMD(romdFile);

          // Specifications are checked here, while the recursive lookup from getColorInLocation
          // turns them off.
          List<String> colorVersionIDs =
              getColorsFromLibrary(
                  inksFromROMD,
                  colorLibrary,
                  colorNotExists,
                  targetProject,
                  colorDocumentTemplate,
                  colorThumbnailSVG,
                  task,
                  true,
                  prefBook,
                  matchOnColorAndBookName);

          // referenceValue is an element of targetDocVerAttrValues, so the list set on the version
          // below is the one carrying the new references when it is saved under the workflow
          // operator.
          DocumentReferenceAttributeMgrDB.addDocumentReferenceValues(
              getWebCenterContext(), referenceValue, colorVersionIDs);
          docVersion.setAttributeList(targetDocVerAttrValues);

          // save it. This is our attribute value
          getDocumentMgrTMBean()
              .saveLocal(
                  getWebCenterContext(),
                  docVersion,
                  false,
                  com.dorviza.webcenter.notification.Operator.getWorkflowOperator());

        } else {
          log.log(
              Level.SEVERE,
              "The document with version id {0} does not have color meta-data",
              docVersion.getObjectID());
          throw new WFEngineNodeExecutionException("wferror.colorNoMetaData");
        }
      } else {
        log.log(
            Level.WARNING,
            "This document {0} is not a graphic document and hence the colors will not get extracted",
            docVersion.getObjectID());
      }
    }
  }

  /**
   * Returns one version ID per ink that was matched or created, in ink order; inks that are
   * ignored add nothing, so the list can be shorter than the input. It throws when an ink has no
   * name, has more than one match, has no match under the fail policy, or cannot be created.
   */
  private List<String> getColorsFromLibrary(
      List<Properties> colorProperties,
      Project colorLibrary,
      int optionNotExists,
      Project targetProject,
      ProjectDoc colorDocumentTemplate,
      String colorThumbnailSVG,
      WF_TTaskExecution task,
      boolean checkSpecifications,
      String preferredBook,
      boolean matchOnColorAndBookName)
      throws WFEngineNodeExecutionException, Exception {
    List<String> colorVersionIDs = new ArrayList<>();
    String folderName = (String) getParameter(task, WFEngineReadDocumentColors.sFolderName);
    // Resolved lazily on the first color that needs creating and reused for later inks in the same
    // call.
    Folder targetFolder = null;
    Map<String, Properties> colorProps = null;
    // The keys of colorProps are taken as color version IDs when a specification color matches
    // below.
    if (checkSpecifications) {
      // get all the specifications pairing of palette color name -> color name
      Set<String> specificationsColorsSet =
          getColorSpecifications(
              task,
              WFEngineReadDocumentColors.sDirectcolorSpec,
              WFEngineReadDocumentColors.spaletteSpec,
              WFEngineReadDocumentColors.spaletteColor,
              false);
      colorProps = ColorMgrUtil.getColorsProperties(getWebCenterContext(), specificationsColorsSet);
    }
    for (Properties properties : colorProperties) {
      boolean colorFound = false;
      // Both keys are filled by getInkPropertiesFromROMD, which falls back to egInk:name and
      // egInk:type when they are absent.
      String colorBook = properties.getProperty("egInk:book");
      String colorName = properties.getProperty("egInk:egname");
      if (!StringUtils.checkForValue(colorName)) {
        log.log(Level.SEVERE, "Cannot get a color name for a color in the document");
        throw new WFEngineNodeExecutionException("wferror.nocolorname");
      }
      List<String> matchingColors = new ArrayList<>();

      if (checkSpecifications) {
        for (Map.Entry<String, Properties> entry : colorProps.entrySet()) {
          // Only the first specification color whose #COLOR NAME equals the ink name, ignoring
          // case, is taken, so a specification match always yields exactly one ID.
          if (colorName.equalsIgnoreCase(entry.getValue().getProperty("#COLOR NAME"))) {
            matchingColors.add(entry.getKey());
            colorFound = true;
            break;
          }
        }
      }
      // Library candidates with the same color name; the book filters below narrow this list.
      List<DocVerAttrValue> docAttrValues =
          ColorMgrUtil.findColorsByColorNameAttValue(getWebCenterContext(), colorLibrary, colorName);

      if (!colorFound && StringUtils.checkForValue(preferredBook)) {
        // Preferred books are separated by a pipe, trimmed and tried in order, and the first book
        // with any match wins; for "BookA | BookB" the code tries "BookA", then "BookB". If none
        // match, matchingColors is left as the empty result of the last book.
        String[] preferredBooks = preferredBook.split("\\|");
        for (String book : preferredBooks) {
          String trimmedBook = book.trim();
          matchingColors =
              ColorMgrUtil.findColors(getWebCenterContext(), docAttrValues, trimmedBook, null);
          if (!matchingColors.isEmpty()) {
            colorFound = true;
            break;
          }
        }
      }

      // Example: an ink named Red in book X, with the library holding Red only in book Y, is
      // matched to Y when matchOnColorAndBookName is false, and is unmatched when it is true.
      if (!colorFound) {
        matchingColors =
            ColorMgrUtil.findColors(getWebCenterContext(), docAttrValues, colorBook, null);

        if (matchingColors.isEmpty() && !matchOnColorAndBookName) {
          // not only color name is matched but also searched for any color name without book
          matchingColors =
              ColorMgrUtil.findColors(getWebCenterContext(), docAttrValues, null, null);
        }
      }

      // at this point we have a set of colors if the colorname is the same in different book
      if (matchingColors.size() == 1) {
        // yay . only one color match.
        colorVersionIDs.add(matchingColors.get(0));
      } else if (matchingColors.size() > 1) {
        // we have a number of colors with this name. NOW we dont have a single color we can match
        // to
        // we need to fail out with a message that one/more color name/book in the doc have
        // multiple matches. We cannot proceed.
        log.log(
            Level.SEVERE,
            "There is a color in the document that have multiple matching colors: "
                + colorName
                + " in inkbook "
                + colorBook
                + " in project "
                + colorLibrary.getName());
        throw new WFEngineNodeExecutionException("wferror.colorMoreColorsMatch");
      } else if (matchingColors.isEmpty()) {
        // we have no color by that name and book combination. We have to either fail out of the
        // task
        // or ignore/create color
        if (optionNotExists == optionColorNotExist.FAIL_COLOR_NOT_EXISTS) {
          log.log(
              Level.SEVERE,
              "There is a color in the document that does not have a matching color in the library "
                  + colorName
                  + " in inkbook "
                  + colorBook);
          throw new WFEngineNodeExecutionException("wferror.colorInDocumentNotInColorLibrary");
        } else if (optionNotExists == optionColorNotExist.IGNORE_COLOR_NOT_EXISTS) {
          log.log(
              Level.WARNING,
              "There is a color in the document that does not have a matching color in the library "
                  + colorName
                  + " in inkbook "
                  + colorBook);
        } else if (optionNotExists == optionColorNotExist.CREATE_COLOR_NOT_EXISTS) {
          log.log(
              Level.WARNING,
              "There is a color in the document that does not have a matching color in the library "
                  + colorName
                  + " in inkbook "
                  + colorBook
                  + ". The color will be created in project "
                  + targetProject.getName());

          // Searches the target project first through a recursive lookup with the ignore policy,
          // so that lookup never creates a color or recurses further; any result in ID format is
          // reused instead of creating a duplicate.
          String colorVersionID =
              getColorInLocation(targetProject, properties, matchOnColorAndBookName);
          if (IdGenerator.isIDFormat(colorVersionID)) {
            colorVersionIDs.add(colorVersionID);
          } else {
            // need to create it
            // get the folder. This will create the folder if nonexistent
            if (targetFolder == null
                && folderName != null
                && !folderName.equalsIgnoreCase("[ROOT]")) {
              targetFolder = getFolderInLocation(targetProject, folderName);
            }

            DocVersionPair color =
                createColor(
                    targetProject,
                    targetFolder,
                    properties,
                    colorDocumentTemplate,
                    colorThumbnailSVG);

            // A null result or a version ID not in ID format counts as failed creation and stops
            // the task.
            if (color == null || !IdGenerator.isIDFormat(color.getVersionID())) {
              throw new WFEngineNodeExecutionException("wferror.colorCreationFailed");
            } else {
              colorVersionIDs.add(color.getVersionID());
            }
          }
        }
      }
    }
    return colorVersionIDs;
  }

  /**
   * Builds the color name properties, with the sRGB hex from the ink's r, g and b values, and a
   * book properties set. It then asks the color manager to create the document from the template
   * and thumbnail, in the given folder or with no folder ID when folder is null.
   */
  private DocVersionPair createColor(
      Project targetProject,
      Folder folder,
      Properties colorProperties,
      ProjectDoc colorDocumentTemplate,
      String colorThumbnailSVG)
      throws WFEngineNodeExecutionException, Exception {
    String colorBook = colorProperties.getProperty("egInk:book");
    String colorName = colorProperties.getProperty("egInk:egname");
    Map<String, String> colorAttrs = ColorMgrUtil.getColorAttributes();

    // compute the sRGB hex value for the color document
    String r, g, b;
    r = colorProperties.getProperty("egInk:r");
    g = colorProperties.getProperty("egInk:g");
    b = colorProperties.getProperty("egInk:b");
    String rgbString = ColorMgrUtil.getRGBHex(r, g, b);

    Properties propertiesForColorCreation = new Properties();
    propertiesForColorCreation.setProperty("name", colorName);
    propertiesForColorCreation.setProperty("guiName", colorName);
    propertiesForColorCreation.setProperty("origin", "Missing Color");

    propertiesForColorCreation.setProperty("sRGB", rgbString);
    // TODO ADD MORE TO THE color metadata such as the CMYK and LAB. Need to compute CMYK and
    // LAB?

    String folderID = (folder != null) ? folder.getObjectID() : null;

    Properties bookProperties = new Properties();
    bookProperties.setProperty("name", colorBook);
    bookProperties.setProperty("guiName", colorBook);

    // since the color doc does not exist. We need to create it.
    ColorMgrBean colorBean = getColorMgrBean();
    // Runs under a fixed operator ID, the same one getFolderInLocation uses when creating a
    // folder.
    return colorBean.createColorDocument(
        getWebCenterContext(),
        new com.dorviza.webcenter.notification.Operator("00001_0000000004"),
        targetProject.getObjectID(),
        folderID,
        bookProperties,
        propertiesForColorCreation,
        colorDocumentTemplate,
        colorAttrs,
        colorThumbnailSVG,
        null,
        null);
  }

  /**
   * Returns the project's folder with this name, creating it through getOrCreateFolder when the
   * lookup finds none; a blank name returns null.
   */
  private Folder getFolderInLocation(Project project, String folderName)
      throws NamingException, Exception {
    Folder folder;
    if (StringUtils.checkForValue(folderName)) {
      FolderDB folderDB = new FolderDB();
      folder =
          folderDB
              .loadByFolderNameAndProject(getWebCenterContext(), folderName, project.getObjectID())
              .orElse(null);

      if (folder == null) {
        FolderTMBean folderTMBean = getFolderTMBean();
        folder = new Folder();
        folder.setProjectID(project.getObjectID());
        folder.setName(folderName);
        folder =
            folderTMBean.getOrCreateFolder(
                new com.dorviza.webcenter.notification.Operator("00001_0000000004"),
                folder);
      }
    } else {
      folder = null;
    }
    return folder;
  }

  /**
   * Wraps the single ink in a list and reuses the library matcher against the given project. It
   * returns the first ID or null; with one ink and the ignore policy there is at most one ID,
   * since several matches throw.
   */
  private String getColorInLocation(Project project, Properties colorProperties, boolean matchOnColorName)
      throws WFEngineNodeExecutionException, Exception {
    List<Properties> inkProperties = new ArrayList<>();
    inkProperties.add(colorProperties);
    List<String> colors =
        getColorsFromLibrary(
            inkProperties,
            project,
            optionColorNotExist.IGNORE_COLOR_NOT_EXISTS,
            null,
            null,
            null,
            null,
            false,
            null,
            matchOnColorName);
    String versionID;
    if (!colors.isEmpty()) {
      versionID = colors.get(0);
    } else {
      versionID = null;
    }
    return versionID;
  }

  /**
   * Uses the node name as key and its text content as value, both trimmed; blank keys or values,
   * such as whitespace text nodes, are skipped, and a repeated key overwrites the earlier value.
   */
  private void addInkProperty(Node n, Properties inkProps) {
    String key = n.getNodeName();
    String value = n.getTextContent();
    if (StringUtils.checkForValue(key) && StringUtils.checkForValue(value)) {
      inkProps.setProperty(key.trim(), value.trim());
    }
  }

  /**
   * Reads only the first egGr:inks element. Each rdf:li found under one of its children becomes
   * one Properties, built from the li's children and, for an rdf:Description child, from that
   * element's children one level down.
   */
  private List<Properties> getInkPropertiesFromROMD(WCRFile romdFile)
      throws ParserConfigurationException, SAXException, IOException, FileDoesNotExistException {
    List<Properties> inksFromROMD = new ArrayList<>();
    XMLDomParser xmlDomParser = new XMLDomParser();
    // parse the ROMD XML and collect the properties of every ink
    try (InputStream input = romdFile.openInputStream()) {
      Document xmlDocument = xmlDomParser.getDocument(input);

      NodeList inks = xmlDocument.getElementsByTagName("egGr:inks");
      if (inks != null && inks.getLength() > 0) {
        Node inkSeq = inks.item(0);
        NodeList nodeList = inkSeq.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
          Node ink = nodeList.item(i);
          NodeList props = ink.getChildNodes();
          for (int j = 0; j < props.getLength(); j++) {
            Node inkNode = props.item(j);
            // Only rdf:li children describe an ink; whitespace and other nodes at this level are
            // ignored.
            if (inkNode.getNodeName().equals("rdf:li")) {
              Properties inkProps = new Properties();
              NodeList inkProperties = inkNode.getChildNodes();
              for (int k = 0; k < inkProperties.getLength(); k++) {
                Node nk = inkProperties.item(k);

                if (nk.getNodeName().equals("rdf:Description")) {
                  NodeList inkProperties2 = nk.getChildNodes();

                  for (int l = 0; l < inkProperties2.getLength(); l++) {
                    addInkProperty(inkProperties2.item(l), inkProps);
                  }
                } else {
                  addInkProperty(nk, inkProps);
                }
              }
              // Masked inks are dropped entirely; the kept ones get egInk:egname and egInk:book
              // filled from egInk:name and egInk:type when missing, which getColorsFromLibrary
              // relies on.
              if (!skipInk(inkProps)) {
                if (!(inkProps.containsKey("egInk:egname")) && inkProps.containsKey("egInk:name")) {
                  inkProps.setProperty("egInk:egname", inkProps.getProperty("egInk:name"));
                }
                if (!(inkProps.containsKey("egInk:book")) && inkProps.containsKey("egInk:type")) {
                  inkProps.setProperty("egInk:book", inkProps.getProperty("egInk:type"));
                }
                inksFromROMD.add(inkProps);
              }
            }
          }
        }
      }
    }
    return inksFromROMD;
  }

  /**
   * An ink is skipped only when egInk:omask is present and equals "true" in any letter case.
   */
  private boolean skipInk(Properties inkProps) {
    // we skip if this ink is one that is masked
    return inkProps.containsKey("egInk:omask")
        && inkProps.get("egInk:omask").toString().equalsIgnoreCase("True");
  }

  @Override
  public String getHelpTopic() {
    return "common/wc/reference/re_wc_ReadDocumentColor";
  }

  @Override
  public String getType() {
    return WFEngineReadDocumentColors.NODE_TYPE;
  }

  @Override
  public String getIcon() {
    return "/workflow/images/AutomaticTask-Read-Document-Colors.png";
  }

  @Override
  public boolean isEnabled() {
    // The node is available only while a basic cloud color license is present.
    return CloudColorLicense.hasBasicLicense();
  }

  @Override
  public String[] getMenus() {
    return new String[] {OUTPUT, SPECIFICATIONS};
  }

  /**
   * Builds the settings per menu tab; an unknown menu gets an empty list. The create option
   * carries its own project and folder parameters, with "*" and "[root]" as defaults, and the
   * match checkbox defaults to false.
   */
  @Override
  protected List<Parameter<?>> parameters(String menu) {

    List<Parameter<?>> list;
    switch (menu) {
      case OUTPUT:
        list =
            Parameter.toList(
                Parameter.defaultDocRefAttribute(
                    WFEngineReadDocumentColors.sDocRefAttribute, ""),
                Parameter.radio(
                    WFEngineReadDocumentColors.sSelect,
                    opt -> {
                        opt.addOptionWithParameters(
                            WFEngineReadDocumentColors.sCreateNotExist,
                            Parameter.string(WFEngineReadDocumentColors.sProjectName, "*"),
                            Parameter.string(WFEngineReadDocumentColors.sFolderName, "[root]"));
                        opt.addEmptyOption(WFEngineReadDocumentColors.sIgnoreNotExist);
                        opt.addEmptyOption(WFEngineReadDocumentColors.sFailNotExist);
                    }));
        break;
      case SPECIFICATIONS:
        list =
            Parameter.toList(
                Parameter.string(WFEngineReadDocumentColors.sDirectcolorSpec, ""),
                Parameter.string(WFEngineReadDocumentColors.spaletteSpec, ""),
                Parameter.defaultDocRefAttribute(WFEngineReadDocumentColors.spaletteColor, ""),
                Parameter.string(WFEngineReadDocumentColors.spreferredBook, ""),
                Parameter.checkbox(WFEngineReadDocumentColors.sMatchColorAndBook, false));
        break;
      default:
        list = Collections.emptyList();
    }
    return list;
  }

  // for the reference attribute we do not want the web dav path but the attribute value
  @Override
  protected void checkParameterStringValue(
      Map<String, Object> nodeParameters,
      String name,
      String value,
      WF_TIteratorLogger logger) {

    // Only the document reference attribute is resolved to its bare value with the "docrefatt."
    // prefix; every other parameter goes through the inherited check.
    if (name.equals(WFEngineReadDocumentColors.sDocRefAttribute)) {
      resolveAndSetParameterValueOnly(
          nodeParameters, name, value, "docrefatt.", logger);
    } else {
      super.checkParameterStringValue(nodeParameters, name, value, logger);
    }
  }

  /**
   * Resolves the project name parameter to its object ID. A missing project and an
   * IllegalArgumentException are both reported as an illegal-argument WebCenterRemoteException,
   * while SQL errors are reported with the SQL tag.
   */
  @Override
  public String calculateTargetProjectID(WF_TTaskExecution taskExec) {

    try {
      return loadProjectFromParameter(taskExec, WFEngineReadDocumentColors.sProjectName)
          .orElseThrow(
              () ->
                  new WebCenterRemoteException(
                      GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unknown project name"))
          .getObjectID();
    } catch (IllegalArgumentException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
    } catch (SQLException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    }
  }

  @Override
  public boolean hasTargetProject(WF_TTaskExecution taskExec) {

    // Only the create option has a target project, since that is the only option carrying a
    // project name.
    String choice = (String) getParameter(taskExec, WFEngineReadDocumentColors.sSelect);
    return (choice.equals(WFEngineReadDocumentColors.sCreateNotExist));
  }
}
