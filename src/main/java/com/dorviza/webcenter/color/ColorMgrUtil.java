/*
 * Finds the color library and color template projects, the template's two named documents and the
 * fifteen color attributes, then uses them to search colors and build SVG thumbnails. Color search
 * is two-step: documents in the library whose color-name attribute equals a name are filtered by
 * book, status and company, giving document version IDs. Those IDs can be expanded into Properties
 * keyed by attribute name. Thumbnails come from the template's SVG text, with placeholders
 * replaced by values that are looked up through the attribute-ID map from getColorAttributes. The
 * DB helper objects are static and shared by every call.
 */
package com.dorviza.webcenter.color;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.exceptions.ColorErrorTags;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

/**
 * The ColorMgrUtil class contains common ColorXplorer functions and constants.
 * 
 */
public class ColorMgrUtil
{
  // ColorXplorer objects
  private static final Logger _logger = Logger.getLogger (ColorMgrUtil.class.getName());
  /**
   * Project name looked up by getColorLibrary; the project found must not be flagged as a
   * template.
   */
  public static final String ESKO_COLOR_LIBRARY               = "#COLOR LIBRARY";
  /**
   * The template project and its template document share this name; the project is told apart by
   * its template flag, and the document is searched only inside that project.
   */
  private static final String ESKO_COLOR_TEMPLATE_PROJECT     = "#COLOR TEMPLATE";
  private static final String ESKO_COLOR_TEMPLATE_DOCUMENT    = "#COLOR TEMPLATE";
  /**
   * Name of the document, inside the template project, whose file content is the SVG thumbnail
   * template.
   */
  private static final String ESKO_COLOR_THUMBNAIL            = "#COLOR THUMBNAIL";
  /**
   * Attribute names, fifteen in all, from COMPANY GUID through PRIMARY ECA; getColorAttributes and
   * checkColorAttributesInCategory both require every one of them.
   */
  public static final String ESKO_COLOR_ATTR_COMPANY_ID       = "#COLOR COMPANY GUID";
  public static final String ESKO_COLOR_ATTR_COMPANY_CODE     = "#COLOR COMPANY CODE";
  public static final String ESKO_COLOR_ATTR_COMPANY_NAME     = "#COLOR COMPANY";
  public static final String ESKO_COLOR_ATTR_BOOK_ID          = "#COLOR BOOK GUID";
  public static final String ESKO_COLOR_ATTR_BOOK_NAME        = "#COLOR BOOK";
  public static final String ESKO_COLOR_ATTR_BOOK_GUI_NAME    = "#COLOR GUI BOOK";
  public static final String ESKO_COLOR_ATTR_COLOR_ID         = "#COLOR GUID";
  public static final String ESKO_COLOR_ATTR_COLOR_NAME       = "#COLOR NAME";
  public static final String ESKO_COLOR_ATTR_COLOR_GUI_NAME   = "#COLOR GUI NAME";
  public static final String ESKO_COLOR_ATTR_COLOR_LAB        = "#COLOR LAB";
  public static final String ESKO_COLOR_ATTR_COLOR_RGB        = "#COLOR RGB";
  public static final String ESKO_COLOR_ATTR_COLOR_ORIGIN     = "#COLOR ORIGIN";
  public static final String ESKO_COLOR_ATTR_COLOR_STATUS     = "#COLOR STATUS";
  public static final String ESKO_COLOR_ATTR_COLOR_MASTER     = "#COLOR MASTER/DEPENDENT";
  public static final String ESKO_COLOR_ATTR_COLOR_PRIMARY_ECA     = "#COLOR PRIMARY ECA";
  /**
   * Status values; findColors drops a color only when its status string equals Obsolete exactly,
   * so a different case does not drop it.
   */
  public static final String ESKO_COLOR_STATUS_ACTIVE         = "Active";
  public static final String ESKO_COLOR_STATUS_OBSOLETE       = "Obsolete";
  public static final String ESKO_COLOR_FOLDER_OBSOLETE       = "_Obsolete";
  public static final String ESKO_COLOR_FOLDER_PANTONE        = "_PantoneLIVE";
  /**
   * One instance of each DB helper is created when the class loads and is reused by all static
   * methods.
   */
  private static ProjectDB _projectDB                         = new ProjectDB();
  private static ProjectDocDB _projDocDB                      = new ProjectDocDB();
  private static DocVersionDB _docVersionDB                   = new DocVersionDB();
  private static DocVerAttrValueDB _docVerAttrValueDB         = new DocVerAttrValueDB();
  private static DocVerAttrMgrDB _docVerAttrMgrDB             = new DocVerAttrMgrDB();
  private static DocumentDB _documentDB                       = new DocumentDB();


  // ColorXplorer RomDocument Metadata constants
  public static final String ESKO_ROMD_INKBOOK      = "egInk:book";
  public static final String ESKO_ROMD_INKTYPE      = "egInk:type";
  public static final String ESKO_ROMD_INKBOOKNAME  = "egInk:bookname";
  public static final String ESKO_ROMD_INKNAME_EG   = "egInk:egname";
  public static final String ESKO_ROMD_INKNAME      = "egInk:name";
  public static final String ESKO_ROMD_INKS         = "egGr:inks";
  public static final String ESKO_ROMD_LI           = "rdf:li";
  public static final String ESKO_ROMD_DESC         = "rdf:Description";
  public static final String ESKO_ROMD_R            = "egInk:r";
  public static final String ESKO_ROMD_G            = "egInk:g";
  public static final String ESKO_ROMD_B            = "egInk:b";
  public static final String ESKO_ROMD_OMASK        = "egInk:omask";

  // Color Thumbnail SVG tags
  public static final String ESKO_COLOR_SVG_BOOK                = "[#COLOR INK BOOK]";
  /**
   * Placeholders are replaced literally, every occurrence, in createColorThumbnailSVG; the closing
   * brackets keep them distinct, so "[#COLOR RGB]" does not match inside "[#COLOR RGB VALUES]",
   * nor "[#COLOR CLOUD]" inside "[#COLOR NO CLOUD]".
   */
  public static final String ESKO_COLOR_SVG_NAME                = "[#COLOR INK NAME]";
  public static final String ESKO_COLOR_SVG_RGB_VALUES          = "[#COLOR RGB VALUES]";
  public static final String ESKO_COLOR_SVG_CLOUD               = "[#COLOR CLOUD]";
  public static final String ESKO_COLOR_SVG_NO_CLOUD            = "[#COLOR NO CLOUD]";
  public static final String ESKO_COLOR_SVG_PANTONE_LIVE        = "[#COLOR PANTONE LIVE]";
  public static final String ESKO_COLOR_SVG_MEASURED            = "[#COLOR MEASURED]";
  public static final String ESKO_COLOR_SVG_RGB                 = "[#COLOR RGB]";
  public static final String ESKO_COLOR_SVG_LAB                 = "[#COLOR LAB]";
  public static final String ESKO_COLOR_SVG_SPEC                = "[#COLOR SPEC]";
  /**
   * The only two values substituted for the show/hide placeholders; BOOK, NAME and RGB VALUES take
   * XML-encoded text instead.
   */
  public static final String ESKO_COLOR_SVG_VISIBLE             = "visible";
  public static final String ESKO_COLOR_SVG_HIDDEN              = "hidden";

  /**
   * Gets the Color Library project.
   * 
   * @param ctx
   *          ApplicationContext object.
   * @return Color Library project.
   * @throws WebCenterRemoteException
   *           WebCenterRemoteException object.
   */
  public static Project getColorLibrary (AppContext ctx) throws WebCenterRemoteException, SQLException
  {
    Project project = new Project();
    // findByName fills the passed object and reports whether a match exists; a match that is a
    // template is rejected the same way as no match.
    if (!_projectDB.findByName (ctx, ESKO_COLOR_LIBRARY, project) || project.isTemplate())
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORLIBRARY, ESKO_COLOR_LIBRARY);
    return project;
  } // getColorLibrary

  /**
   * Gets the Color Template project.
   * 
   * @param ctx
   *          ApplicationContext object.
   * @return Color Template.
   * @throws WebCenterRemoteException
   *           WebCenterRemoteException object.
   */
  public static Project getColorTemplate (AppContext ctx) throws WebCenterRemoteException, SQLException
  {
    Project project = new Project();
    // Opposite check to getColorLibrary: the project with this name must be a template, or the
    // call throws.
    if (!_projectDB.findByName (ctx, ESKO_COLOR_TEMPLATE_PROJECT, project) || !project.isTemplate())
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORTEMPLATE, ESKO_COLOR_TEMPLATE_PROJECT);
    return project;
  } // getColorTemplate

  /**
   * Gets the Color Library template document in the given project.
   * 
   * @param ctx
   *          ApplicationContext object.
   * @param projectID
   *          Color Template project ID.
   * @return Color Library template document.
   * @throws WebCenterRemoteException
   *           WebCenterRemoteException object.
   * @throws ExecutionException
   * @throws SQLException
   */
  public static ProjectDoc getColorDocumentTemplate (AppContext ctx, String projectID) throws WebCenterRemoteException, SQLException, ExecutionException
  {
    ProjectDoc doc = new ProjectDoc();
    // The document is looked up by name only within the given project, so the template project ID
    // from getColorTemplate must be passed.
    if (!_projDocDB.loadByProjectIdAndName (ctx, projectID, ESKO_COLOR_TEMPLATE_DOCUMENT, doc))
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORDOCTEMPLATE, ESKO_COLOR_TEMPLATE_DOCUMENT);

    DocVersion colorTemplate = new DocVersion ();
    // The version is loaded to reach its attribute category, which decides whether the template is
    // usable.
    _docVersionDB.load (ctx, doc.getVersionID (), colorTemplate);

    // An empty or malformed category ID fails here with a specific message, before any category
    // lookup; a valid ID lacking any required attribute fails on the next check.
    if (IdGenerator.isIDFormat(colorTemplate.getAttributeCategoryID ())) {
      if (checkColorAttributesInCategory (ctx, colorTemplate.getAttributeCategoryID ())) {
        return doc;
      } else
        throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORDOCTEMPLATE, "Mandatory color attribute(s) are missing in the color template document attribute category");
    } else
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORDOCTEMPLATE, "The color template document doesn't have any attribute category assigned.");
  }

  /**
   * Returns true only when the category exists and its text-type attributes include all fifteen
   * color names; a category missing from the cache gives false. Attributes of other types are
   * ignored even if their names match.
   */
  public static boolean checkColorAttributesInCategory (AppContext ctx, String categoryId) throws ExecutionException, SQLException
  {
    boolean attrsOK = false;
    Category category = CategoryCache.get (ctx, categoryId);
    if (category != null) {
      // Collectors.toMap throws IllegalStateException if two text attributes in the category share
      // a name.
      Map<String, String> attributes = category.getAttributeList ().stream ().filter (attr -> attr.isTextAttributeType ()).collect (Collectors.toMap (Attribute::getName, Attribute::getObjectID));
      attrsOK = attributes.containsKey (ESKO_COLOR_ATTR_COMPANY_ID) && attributes.containsKey (ESKO_COLOR_ATTR_COMPANY_CODE) && attributes.containsKey (ESKO_COLOR_ATTR_COMPANY_NAME)
              && attributes.containsKey (ESKO_COLOR_ATTR_BOOK_ID) && attributes.containsKey (ESKO_COLOR_ATTR_BOOK_NAME) && attributes.containsKey (ESKO_COLOR_ATTR_BOOK_GUI_NAME) && attributes.containsKey (ESKO_COLOR_ATTR_COLOR_ID) && attributes.containsKey (ESKO_COLOR_ATTR_COLOR_NAME)
              && attributes.containsKey (ESKO_COLOR_ATTR_COLOR_GUI_NAME) && attributes.containsKey (ESKO_COLOR_ATTR_COLOR_LAB) && attributes.containsKey (ESKO_COLOR_ATTR_COLOR_RGB) && attributes.containsKey (ESKO_COLOR_ATTR_COLOR_ORIGIN)
              && attributes.containsKey (ESKO_COLOR_ATTR_COLOR_STATUS) && attributes.containsKey (ESKO_COLOR_ATTR_COLOR_MASTER) && attributes.containsKey (ESKO_COLOR_ATTR_COLOR_PRIMARY_ECA);
    }

    return attrsOK;
  }

  /**
   * Gets the Color Library thumbnail document in the given project.
   * 
   * @param ctx
   *          ApplicationContext object.
   * @param projectID
   *          Color Template project ID.
   * @return Color Library thumbnail document.
   * @throws WebCenterRemoteException
   *           WebCenterRemoteException object.
   */
  public static ProjectDoc getColorThumbnailTemplate (AppContext ctx, String projectID) throws WebCenterRemoteException, SQLException
  {
    ProjectDoc doc = new ProjectDoc();
    // No further checks are made here; the caller loads the version and its file.
    if (!_projDocDB.loadByProjectIdAndName (ctx, projectID, ESKO_COLOR_THUMBNAIL, doc))
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORDOCTHUMBNAIL, ESKO_COLOR_THUMBNAIL);
    return doc;
  } // getColorThumbnailTemplate

  /**
   * Gets all existing Color attributes.
   * @return A map of attribute name and attribute ID.
   * @throws WebCenterRemoteException
   */
  public static Map<String, String> getColorAttributes () throws WebCenterRemoteException
  {
    // Each name is resolved in a fixed order, and the first one not found throws with that name as
    // detail, so at most one missing attribute is reported per call. The map holds name to object
    // ID; createColorThumbnailSVG uses these IDs as keys into a document's values.
    Map<String, String> attributeMap = new HashMap<> ();
    Attribute attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COMPANY_ID);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COMPANY_ID);
    attributeMap.put (ESKO_COLOR_ATTR_COMPANY_ID, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COMPANY_CODE);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COMPANY_CODE);
    attributeMap.put (ESKO_COLOR_ATTR_COMPANY_CODE, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COMPANY_NAME);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COMPANY_NAME);
    attributeMap.put (ESKO_COLOR_ATTR_COMPANY_NAME, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_BOOK_ID);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_BOOK_ID);
    attributeMap.put (ESKO_COLOR_ATTR_BOOK_ID, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_BOOK_NAME);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_BOOK_NAME);
    attributeMap.put (ESKO_COLOR_ATTR_BOOK_NAME, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_BOOK_GUI_NAME);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_BOOK_GUI_NAME);
    attributeMap.put (ESKO_COLOR_ATTR_BOOK_GUI_NAME, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_ID);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COLOR_ID);
    attributeMap.put (ESKO_COLOR_ATTR_COLOR_ID, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_NAME);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COLOR_NAME);
    attributeMap.put (ESKO_COLOR_ATTR_COLOR_NAME, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_GUI_NAME);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COLOR_GUI_NAME);
    attributeMap.put (ESKO_COLOR_ATTR_COLOR_GUI_NAME, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_LAB);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COLOR_LAB);
    attributeMap.put (ESKO_COLOR_ATTR_COLOR_LAB, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_RGB);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COLOR_RGB);
    attributeMap.put (ESKO_COLOR_ATTR_COLOR_RGB, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_ORIGIN);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COLOR_ORIGIN);
    attributeMap.put (ESKO_COLOR_ATTR_COLOR_ORIGIN, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_STATUS);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COLOR_STATUS);
    attributeMap.put (ESKO_COLOR_ATTR_COLOR_STATUS, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_MASTER);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COLOR_MASTER);
    attributeMap.put (ESKO_COLOR_ATTR_COLOR_MASTER, attr.getObjectID ());
    attr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_PRIMARY_ECA);
    if (attr == null)
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, ESKO_COLOR_ATTR_COLOR_PRIMARY_ECA);
    attributeMap.put (ESKO_COLOR_ATTR_COLOR_PRIMARY_ECA, attr.getObjectID ());

    return attributeMap;
  }

  /**
   * Read Color Thumbnail template
   * @param ctx AppContext
   * @return Content of the thumbnail SVG template
   * @throws WebCenterRemoteException
   * @throws FileNotFoundException
   * @throws SQLException
   */
  public static String initColorThumbnail (AppContext ctx, String projectID) throws WebCenterRemoteException, FileNotFoundException, SQLException
  {
    // Call order matters: the thumbnail document is found in the given project, then its current
    // version is loaded, and only then is its file opened.
    ProjectDoc colorThumbnailTemplate = getColorThumbnailTemplate (ctx, projectID);
    DocVersion colorThumbnailDocVersion = new DocVersion ();
    if (!_docVersionDB.load (ctx, colorThumbnailTemplate.getVersionID (), colorThumbnailDocVersion))
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORDOCTHUMBNAIL, "Cannot load document version");

    // readLine strips line terminators and the lines are appended with no separator, so
    // "<svg>\n<g/>" becomes "<svg><g/>". Any failure while opening or reading, including a missing
    // file, is rethrown as WebCenterRemoteException.
    try (BufferedReader br = new BufferedReader (new InputStreamReader (ctx.fileAPI ().getDocVersionFile (colorThumbnailDocVersion).openInputStream (), StandardCharsets.UTF_8));) {
      String output;

      StringBuilder sb = new StringBuilder ();

      while ((output = br.readLine ()) != null) {
        sb.append (output);
      }

      return sb.toString ();
    } catch (Exception e) {
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORDOCTHUMBNAIL, e);
    }
  }

  /**
   * Convert RGB decimal to RGB Hex
   * @param rValue
   * @param gValue
   * @param bValue
   * @return RGB value as a hex string
   */
  public static String getRGBHex (String rValue, String gValue, String bValue)
  {
    // Each channel is a fraction scaled to 0..255 and rounded half up: "1" gives 255 ("ff"), "0.5"
    // gives 127.5 then 128 ("80"), and "0" gives 0 ("0", padded to "00"), so the result is
    // "#ff8000". Only inputs from 0 to 1 give two digits per channel; 2 gives 510, which is "1fe".
    // A non-numeric input throws NumberFormatException.
    long r = Math.round (Double.parseDouble (rValue) * 255);
    long g = Math.round (Double.parseDouble (gValue) * 255);
    long b = Math.round (Double.parseDouble (bValue) * 255);
    String RGBHex = "#";

    // Values below 16 give one hex digit, so a leading zero is added to keep six digits overall.
    String rHex = Long.toHexString (r);
    if (rHex.length () == 1) {
      RGBHex += "0";
    }
    RGBHex += rHex;

    String gHex = Long.toHexString (g);
    if (gHex.length () == 1) {
      RGBHex += "0";
    }
    RGBHex += gHex;

    String bHex = Long.toHexString (b);
    if (bHex.length () == 1) {
      RGBHex += "0";
    }
    RGBHex += bHex;

    return RGBHex;
  }

  /**
   * Query DocVerAttrValueDB for attribute Values Name = "#COLOR NAME"
   * 
   * @param ctx
   *          AppContext
   * @param colorLibrary
   *          Color Library
   * @param colorName
   * @return List of DocVerAttrValue objects
   * @throws SQLException
   */
  public static List<DocVerAttrValue> findColorsByColorNameAttValue (AppContext ctx, Project colorLibrary, String colorName) throws SQLException
  {
    // Matches documents in the given library whose color-name attribute value equals colorName,
    // scoped by the library's object ID.
    Attribute colorNameAttr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_NAME);
    return _docVerAttrValueDB.loadDocsWithAttValue (ctx, colorNameAttr.getObjectID (), colorName, colorLibrary.getObjectID ());
  }

  /**
   * Query DocVerAttrValueDB for attribute Values Name = "#COLOR NAME"
   * 
   * @param ctx
   *          AppContext
   * @param colorLibrary
   *          Color Library
   * @param colorName
   *          Color Name to look for
   * @param bookName
   *          Color Book Name to match
   * @param compName
   *          Company GUID
   * @return A list of matching DocumentVersion IDs
   * @throws SQLException
   */
  public static List<String> findColors (AppContext ctx, Project colorLibrary, String colorName, String bookName, String compName) throws SQLException
  {
    // Loads candidates by color name, then narrows them with the book, status and company filter
    // of the list overload.
    List<DocVerAttrValue> docAttrValues = findColorsByColorNameAttValue (ctx, colorLibrary, colorName);
    return findColors (ctx, docAttrValues, bookName, compName);
  }

  /**
   * Find matching color from a set of TM Attr Values
   * 
   * @param ctx
   *          AppContext
   * @param docAttrValues
   *          A list of DocVerAttrValue objects
   * @param bookName
   *          Book Name
   * @param compName
   *          Company GUID
   * @return A list of matching DocumentVersion IDs
   */
  public static List<String> findColors (AppContext ctx, List<DocVerAttrValue> docAttrValues, String bookName, String compName)
  {
    // An empty input returns an empty list without looking up any attributes. Otherwise the result
    // holds one version ID per passing input entry, in input order.
    List<String> matchingColors = new ArrayList<> ();
    if (!docAttrValues.isEmpty ()) {
      Attribute colorBookAttr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_BOOK_NAME);
      Attribute colorCompanyAttr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COMPANY_ID);
      Attribute colorStatusAttr = AttributeDB.findAttributeByName (ESKO_COLOR_ATTR_COLOR_STATUS);
      docAttrValues.forEach (docVersionAttr -> {
        try {
          DocVerAttrValue bookAttrValue = _docVerAttrValueDB.findDocAttributeValue (ctx, docVersionAttr.getDocumentID (), docVersionAttr.getDocumentVersionID (), colorBookAttr.getObjectID (), true);
          // The book check passes when the version's book-name value holds bookName, or when
          // checkForValue reports bookName has no value, so an empty book name skips book
          // filtering. A version with no book value passes only in that second case.
          if ((bookAttrValue != null && bookAttrValue.containsStringAsValue (bookName)) || !StringUtils.checkForValue (bookName)) {
            DocVerAttrValue statusAttrValue = _docVerAttrValueDB.findDocAttributeValue (ctx, docVersionAttr.getDocumentID (), docVersionAttr.getDocumentVersionID (), colorStatusAttr.getObjectID (), true);
            // A version with no status value is excluded, as is one whose status is exactly
            // Obsolete; any other status passes.
            if ((statusAttrValue != null && !statusAttrValue.getValueAsString ().equals (ESKO_COLOR_STATUS_OBSOLETE))) {
              // A null compName skips the company check; otherwise the company GUID value must be
              // present and equal compName ignoring case. An empty compName is not null, so it is
              // compared.
              if (compName != null) {
                DocVerAttrValue companyAttrValue = _docVerAttrValueDB.findDocAttributeValue (ctx, docVersionAttr.getDocumentID (), docVersionAttr.getDocumentVersionID (), colorCompanyAttr.getObjectID (), true);
                if (companyAttrValue != null) {
                  if (companyAttrValue.getValueAsString ().equalsIgnoreCase (compName)) {
                    matchingColors.add (docVersionAttr.getDocumentVersionID ());
                  }
                }
              } else {
                // no company to compare ...
                matchingColors.add (docVersionAttr.getDocumentVersionID ());
              }
            }
          }
        } catch (SQLException e) {
          // A failed query for one candidate is logged and that candidate is skipped, and the
          // remaining candidates are still checked.
          _logger.log (Level.SEVERE, "ColorCloud: Error finding color " + docVersionAttr.getValueAsString () + " (" + bookName + ")", e);
        }
      });
    }
    return matchingColors;
  }

  /**
   * Get Color properties
   * 
   * @param ctx
   *          AppContext
   * @param docVerIds
   *          matching color IDs
   * @return A Map of DocVer IDs, Properties
   * @throws SQLException
   */
  public static Map<String, Properties> getColorsProperties (AppContext ctx, Set<String> docVerIds) throws SQLException
  {
    // Bulk loader fills colorProps with version ID to that version's attribute values; only the
    // keys it fills appear in the result.
    Map<String, List<DocVerAttrValue>> colorProps = new HashMap<> ();
    _docVerAttrMgrDB.loadDocAttrValuesByDocVerIds (ctx, docVerIds, colorProps);
    Map<String, Properties> colorInfo = new HashMap<> ();
    colorProps.keySet ().forEach (versionID -> {
      Properties props = new Properties ();
      List<DocVerAttrValue> values = colorProps.get (versionID);

      values.forEach (docAttValue -> {
        // Properties keys are attribute names resolved from each value's attribute ID, so a name
        // that appears twice in a version keeps the value written last.
        props.put (AttributeDB.getAttribute (docAttValue.getAttributeID ()).getName (), docAttValue.getValueAsString ());
      });
      colorInfo.put (versionID, props);
    });
    return colorInfo;
  }

  /**
   * Get color properties
   * 
   * @param ctx
   *          AppContext
   * @param docVerId
   *          Matching Color DocVerIds
   * @return Color Properties
   * @throws SQLException
   */
  public static Properties getColorProperties (AppContext ctx, String docVerId) throws SQLException
  {
    // Single-ID wrapper around the bulk method; Map.get returns null when the loader returned
    // nothing for this ID.
    Set<String> docVerIds = new HashSet<> ();
    docVerIds.add (docVerId);
    Map<String, Properties> colorInfo = getColorsProperties (ctx, docVerIds);
    return colorInfo.get (docVerId);
  }

  /**
   * Create Color Thumbnail for provided document
   * 
   * @param ctx
   *          AppContext
   * @param docVersion
   *          Document Version
   * @return The created thumbnail file, if any
   * @throws WebCenterRemoteException
   * @throws FileNotFoundException
   * @throws SQLException
   */
  public static Optional<RemoteFile> createColorThumbnail (AppContext ctx, DocVersion docVersion) throws WebCenterRemoteException, FileNotFoundException, SQLException
  {
    // Order matters: the attribute-ID map and the SVG template must be ready before substitution,
    // and the thumbnail template is read from the template project found by getColorTemplate.
    Map<String, String> colorAttrs = getColorAttributes ();
    String colorLibraryTemplateID = getColorTemplate (ctx).getObjectID ();
    String colorThumbnailSVG = initColorThumbnail (ctx, colorLibraryTemplateID);

    // Keys are attribute IDs, matching the values of colorAttrs; Collectors.toMap throws
    // IllegalStateException on a repeated attribute ID and NullPointerException on a null value
    // string.
    Map<String, String> docVerAttrs = docVersion.getAttributeList ().stream ().collect (Collectors.toMap (BaseAttrValue::getAttributeID, BaseAttrValue::getValueAsString));
    // markAsDeleted is false, so a valid origin marks the color as managed, either cloud or
    // PantoneLIVE.
    return createColorThumbnailSVG (ctx, docVerAttrs, colorAttrs, colorThumbnailSVG, false);

  }

  /**
   * Does nothing for a null documentID. A missing document and any creation or update failure are
   * logged, not thrown, so callers cannot tell whether the thumbnail changed.
   */
  public static void createAndSaveColorThumbnail (AppContext ctx, String documentID, AttrValuesContainer attributes, Map<String, String> colorAttrs, String colorThumbnailSVG, boolean markAsDeleted)
  {
    if (documentID != null) {
      try {
        Document document = new Document ();
        if (_documentDB.load (ctx, documentID, document)) {
          // create thumbnail
          Map<String, String> docAttrValues = attributes.getStringAttrValuesInMap ();
          Optional<RemoteFile> newThumbnail = createColorThumbnailSVG (ctx, docAttrValues, colorAttrs, colorThumbnailSVG, markAsDeleted);
          // The document is updated only when a file was produced; an empty result leaves the old
          // thumbnail in place.
          if (newThumbnail.isPresent ()) {
            document.setThumbnailFile (newThumbnail.get ());
            _documentDB.update (ctx, document);
          }
        } else
          throw new IOException ("ColorCloud: Cannot get document representing the Color ");
      } catch (Exception ex) {
        _logger.log (Level.SEVERE, "ColorCloud: Error creating Color document thumbnail for document id " + documentID, ex);
      }
    }
  }

  /**
   * Throws if any of the five values needed (RGB, GUI name, GUI book, origin, company GUID) is
   * absent. It returns empty, with no file, when the template is null or the RGB value is empty,
   * or when writing the file fails.
   */
  public static Optional<RemoteFile> createColorThumbnailSVG (AppContext ctx, Map<String, String> docAttrValues, Map<String, String> colorAttrs, String colorThumbnailSVG, boolean markAsDeleted)
          throws WebCenterRemoteException
  {
    // colorAttrs maps attribute name to ID and docAttrValues maps ID to value, so each value takes
    // two lookups.
    String RGBString = docAttrValues.get (colorAttrs.get (ESKO_COLOR_ATTR_COLOR_RGB));
    String colorGUIName = docAttrValues.get (colorAttrs.get (ESKO_COLOR_ATTR_COLOR_GUI_NAME));
    String bookGUIName = docAttrValues.get (colorAttrs.get (ESKO_COLOR_ATTR_BOOK_GUI_NAME));
    String origin = docAttrValues.get (colorAttrs.get (ESKO_COLOR_ATTR_COLOR_ORIGIN));
    String companyID = docAttrValues.get (colorAttrs.get (ESKO_COLOR_ATTR_COMPANY_ID));
    if (RGBString != null && colorGUIName != null && bookGUIName != null && origin != null && companyID != null) {

      // PantoneLIVE is detected from the company GUID value itself, ignoring case.
      boolean isPantoneLive = "PantoneLIVE".equalsIgnoreCase (companyID);

      // The prefix is removed only when it matches case-sensitively with its trailing space:
      // "PANTONE 185 C" becomes "185 C", while "Pantone 185 C" is kept as is.
      String pantonePrefix = "PANTONE ";
      if (colorGUIName.startsWith (pantonePrefix)) {
        colorGUIName = colorGUIName.substring (pantonePrefix.length ());
      }

      // check for thumbnail template
      if (colorThumbnailSVG != null && StringUtils.checkForValue (RGBString)) {
        // Values are XML-encoded before insertion so that characters such as & or < in a name
        // cannot break the SVG markup.
        String colorNameInSVG = XMLUtils.encodeXml (colorGUIName);
        String colorBookInSVG = XMLUtils.encodeXml (bookGUIName);
        String colorRGBInSVG = XMLUtils.encodeXml (RGBString);
        String thumbnailSVG = colorThumbnailSVG;
        thumbnailSVG = thumbnailSVG.replace (ESKO_COLOR_SVG_BOOK, colorBookInSVG);
        thumbnailSVG = thumbnailSVG.replace (ESKO_COLOR_SVG_NAME, colorNameInSVG);
        thumbnailSVG = thumbnailSVG.replace (ESKO_COLOR_SVG_RGB_VALUES, colorRGBInSVG);

        // All three origin flags start hidden; at most one becomes visible below.
        String colorSpecValue = ESKO_COLOR_SVG_HIDDEN;
        String colorLabValue = ESKO_COLOR_SVG_HIDDEN;
        String colorRGBValue = ESKO_COLOR_SVG_HIDDEN;

        // Origin is matched ignoring case against rgb, spec and lab; any other value, such as
        // "Missing Color", leaves all three hidden.
        if (StringUtils.checkForValue (origin)) {
          if (origin.equalsIgnoreCase ("rgb")) {
            colorRGBValue = ESKO_COLOR_SVG_VISIBLE;
          } else if (origin.equalsIgnoreCase ("spec")) {
            colorSpecValue = ESKO_COLOR_SVG_VISIBLE;
          } else if (origin.equalsIgnoreCase ("lab")) {
            colorLabValue = ESKO_COLOR_SVG_VISIBLE;
          }
        }

        thumbnailSVG = thumbnailSVG.replace (ESKO_COLOR_SVG_SPEC, colorSpecValue);
        thumbnailSVG = thumbnailSVG.replace (ESKO_COLOR_SVG_LAB, colorLabValue);
        thumbnailSVG = thumbnailSVG.replace (ESKO_COLOR_SVG_RGB, colorRGBValue);
        // The measured marker has no source value here and is always hidden.
        thumbnailSVG = thumbnailSVG.replace (ESKO_COLOR_SVG_MEASURED, ESKO_COLOR_SVG_HIDDEN);

        String colorCloudValue = ESKO_COLOR_SVG_HIDDEN;
        String colorPantoneLiveValue = ESKO_COLOR_SVG_HIDDEN;
        String colorNotManaged = ESKO_COLOR_SVG_HIDDEN;

        // Exactly one of the three markers becomes visible. A non-empty origin other than "Missing
        // Color", with markAsDeleted false, shows PantoneLIVE or cloud depending on the company;
        // anything else shows not-managed. For example, origin "Lab" with company "pantonelive"
        // shows the lab and PantoneLIVE markers.
        if (StringUtils.checkForValue (origin) && !markAsDeleted && !origin.equalsIgnoreCase ("Missing Color")) {
          if (isPantoneLive)
            colorPantoneLiveValue = ESKO_COLOR_SVG_VISIBLE;
          else
            colorCloudValue = ESKO_COLOR_SVG_VISIBLE;
        } else {
          colorNotManaged = ESKO_COLOR_SVG_VISIBLE;
        }
        thumbnailSVG = thumbnailSVG.replace (ESKO_COLOR_SVG_CLOUD, colorCloudValue);
        thumbnailSVG = thumbnailSVG.replace (ESKO_COLOR_SVG_PANTONE_LIVE, colorPantoneLiveValue);
        thumbnailSVG = thumbnailSVG.replace (ESKO_COLOR_SVG_NO_CLOUD, colorNotManaged);

        // A new blank thumbnail file is created with this prefix and suffix before the content is
        // written.
        RemoteFile newThumbnail = ctx.fileAPI ().createBlankDocumentThumbnail ("dtn_", ".svg");
        try (OutputStream out = newThumbnail.openOutputStream ();) {
          // The SVG text is written as UTF-8, matching the charset used when the template was
          // read. An IOException is logged and execution falls through to the empty result.
          IOUtils.write (thumbnailSVG.getBytes (StandardCharsets.UTF_8), out);
          return Optional.of (newThumbnail);
        } catch (IOException ex) {
          _logger.log (Level.SEVERE, "ColorCloud: Error creating Color document thumbnail file", ex);

        }
      }
    } else {
      throw new WebCenterRemoteException (ColorErrorTags.COLOR_NOASSET_COLORATTRIBUTE, "Document attribute(s) for thumbnail creation.");
    }

    // Reached when the template is null, the RGB value is empty, or the write failed.
    return Optional.empty ();
  }
}
