/*
 * Static helpers behind the document viewer. Graphic metadata XML is read through XPath into
 * Properties of sizes, margins, page counts and CAD registration values. CAD registration is
 * converted between coordinate conventions and stored as properties on the first reference of a
 * CAD reference attribute. The attribute definitions involved are cached in static fields by
 * hasCadReferenceAttributes, which must have returned true before getCadRegistrationFromAttributes
 * or the private save path is used. Further helpers build the page-list XML for a selection of
 * documents and assemble reference file, VDP, video and permission data for the viewer.
 */
package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VideoUtils;
import com.dorviza.wcr.sso.mgmt.SSOWebUtilCrossWebApps;
import com.dorviza.webcenter.cache.AttributeCache;
import com.dorviza.webcenter.cache.LicenseCache;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.filestore.VideoViewData;
import com.dorviza.webcenter.filestore.ViewerReference;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryTM;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrTM;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.OptimizedDocWriter;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.VDPTM;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.vdp.VDPInfo;
import com.dorviza.webcenter.vdp.VDPUtils;
import com.dorviza.webcenter.viewer.ReferenceFileInfo;
import com.dorviza.webcenter.viewer.ViewServerTMProxy;
import com.dorviza.webcenter.viewer.Workspace;
import com.dorviza.webcenter.viewer.WorkspaceMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.naming.ConfigurationException;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class ViewerUtils
{
    // fields of the xmp file
    public static final String HSCALE = "hscale";
    public static final String VSCALE = "vscale";
    public static final String HDIST = "hdist";
    public static final String VDIST = "vdist";
    public static final String HSIZE = "hsize";
    public static final String VSIZE = "vsize";
    public static final String MARGLEFT = "margleft";
    public static final String MARGRIGHT = "margright";
    public static final String MARGBOT = "margbot";
    public static final String MARGTOP = "margtop";

    /**
     * Warnings from number parsing, failed lookups and swallowed exceptions all go to this logger,
     * so it is often the only trace when a helper returns null or a default.
     */
    private static final Logger _logger = LogMgr.getLogger(ViewerUtils.class);

    /**
     * One factory shared by the class; getSimpleElementValue asks it for a fresh XPath object on
     * every lookup instead of keeping one around.
     */
    private static final XPathFactory _xPathFactory = XPathFactory.newInstance();

    //attributes for cad registration
    private static Attribute _cadRefAttr = null;
    private static Attribute _cadOrgXAttr = null;
    private static Attribute _cadOrgYAttr = null;
    private static Attribute _cadOrientationAttr = null;

    private static Attribute _cadPrintablePartAttr = null;
    private static Attribute _cadPrintablePartSideAttr = null;
    private static Attribute _cadFinishingProfileAttr = null;
    /**
     * Optional companion to the cache above: it may stay null even after a successful lookup, and
     * getCadRegistrationFromAttributes checks it for null before use.
     */
    private static Attribute _studioFinishingProfileReference = null;

    public static final String VIEWER_MODE_ATTR = "VIEWER_MODE";
    public static final String VIEWER_MODE_STANDARD_ON_OPEN = "Standard on Open";
    public static final String VIEWER_MODE_STANDARD_ONLY = "Standard Only";
    public static final String VIEWER_MODE_DEEP_ZOOM_ON_OPEN = "Deep Zoom on Open";
    public static final String VIEWER_MODE_DEEP_ZOOM_ONLY = "Deep Zoom Only";
    /**
     * Attribute name that getReferenceFileInfo searches for in a document's category; the
     * attribute must also be of document-reference type to count.
     */
    public static final String REFERENCE_FILES_ATTR = "REFERENCE_FILES";

    /**
     * Resolves a design by name within a project to its version ID. The name arrives URL-encoded
     * and is decoded as UTF-8 first, so '+' becomes a space and %xx sequences are expanded.
     * Returns null when the project has no document of that name, when validateDocument refuses
     * the user, or when anything throws, including a malformed encoding; callers cannot tell these
     * cases apart.
     */
    public static String GetDesignFileIDInProject(String userIdentity, String DesignName, String ProjectID, DocumentMgrTM documentMgrTM)
    {
        boolean user_has_permissions;

        try
        {
            DesignName = URLDecoder.decode(DesignName, "UTF-8");
            ProjectDoc projDoc = documentMgrTM.getProjectDocument(userIdentity, ProjectID, DesignName);
            if (projDoc == null)
            {
                return null;
            }
            // view permission on the document
            user_has_permissions = documentMgrTM.validateDocument(userIdentity, projDoc.getDocumentID(), (short) 1);
            if (!user_has_permissions)
            {
                return null;
            }
            // The version ID of the project document is returned, not its document ID, which was
            // only needed for the permission check.
            return projDoc.getVersionID();
        }
        catch (Exception e)
        {
            _logger.warning(e.toString());
            return null;
        }
    }

    /**
     * Reads the graphic's dimensions for one page index into Properties. Every key is always
     * present: sizes fall back to "0", while distances and scales fall back to "1", so callers can
     * parse and multiply without null checks. With no document at all, only the two size keys are
     * set, so VDIST, HDIST, VSCALE and HSCALE are absent in that case.
     */
    public static Properties getSizesFromXMP(Document xmlDoc, int pageIndex) throws XPathExpressionException
    {
        Properties p = new Properties();

        if (xmlDoc == null)
        {
            p.setProperty(VSIZE, "0");
            p.setProperty(HSIZE, "0");
            return p;
        }

        // graphic height may be at top level or per page-range
        String height = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_height");
        // XPath evaluation of a missing node yields an empty string, not null; that is why the
        // fallback test and the length checks below work without null handling.
        if (!StringUtils.checkForValue(height))
        {
            // The page-range lookup matches on the index child element, so pageIndex 0 selects the
            // pagerange whose index element equals 0, not the first pagerange by position.
            height = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_height");
        }

        // graphic width may be at top level or per page-range
        String width = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_width");
        if (!StringUtils.checkForValue(width))
        {
            width = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_width");
        }

        // Distances and scales are read only at the top level; unlike height and width, they have
        // no per-page-range fallback.
        String vdist = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/vdist");
        String hdist = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/hdist");

        String vscale = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/vscale");
        String hscale = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/hscale");

        // A value is copied only when it is non-empty and parses as a double; something like
        // "12mm" is logged by isWellFormattedNumber and replaced by the default. The original text
        // is kept as it was, so "210" stays "210" rather than becoming "210.0".
        if ((height.length() > 0) && isWellFormattedNumber(height, false))
        {
            p.setProperty(VSIZE, height);
        }
        else
        {
            p.setProperty(VSIZE, "0");
        }

        if ((width.length() > 0) && isWellFormattedNumber(width, false))
        {
            p.setProperty(HSIZE, width);
        }
        else
        {
            p.setProperty(HSIZE, "0");
        }

        if ((vdist.length() > 0) && isWellFormattedNumber(vdist, false))
        {
            p.setProperty(VDIST, vdist);
        }
        else
        {
            p.setProperty(VDIST, "1");
        }

        if ((hdist.length() > 0) && isWellFormattedNumber(hdist, false))
        {
            p.setProperty(HDIST, hdist);
        }
        else
        {
            p.setProperty(HDIST, "1");
        }

        if ((vscale.length() > 0) && isWellFormattedNumber(vscale, false))
        {
            p.setProperty(VSCALE, vscale);
        }
        else
        {
            p.setProperty(VSCALE, "1");
        }

        if ((hscale.length() > 0) && isWellFormattedNumber(hscale, false))
        {
            p.setProperty(HSCALE, hscale);
        }
        else
        {
            p.setProperty(HSCALE, "1");
        }

        return p;
    }

    /**
     * Returns the start page as raw text; it is empty when the element is absent, and no numeric
     * check is made.
     */
    public static String getStartLogPageFromXMP(Document xmlDoc) throws XPathExpressionException
    {
        return getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_startlogpage");
    }

    /**
     * Defaults to one page when the element is missing or empty. The path has no leading slash,
     * but evaluated against the Document node it still selects the root's child, so it matches the
     * same node as the absolute paths used elsewhere. A non-integer value such as "3.0" makes
     * Integer.parseInt throw NumberFormatException out of this method.
     */
    public static int getPageCountFromXMP(Document xmlDoc) throws XPathExpressionException
    {
        int pagecount = 1;
        String pages = getSimpleElementValue(xmlDoc, "webcenter_graphic_data/graphic_nrpages");

        if (StringUtils.checkForValue(pages))
        {
            pagecount = Integer.parseInt(pages);
        }

        return pagecount;

    }

    /**
     * Reads the four page margins for one page index. Each margin is taken from the top level
     * first, then from the pagerange whose index element matches. Any missing or non-numeric
     * margin becomes "0", and a null document yields all four keys as "0", so every key is always
     * present in the result.
     */
    public static Properties getMargingsFromXMP(Document xmlDoc, int pageIndex) throws XPathExpressionException
    {
        Properties p = new Properties();
        if (xmlDoc == null)
        {
            p.setProperty(MARGTOP, "0");
            p.setProperty(MARGBOT, "0");
            p.setProperty(MARGRIGHT, "0");
            p.setProperty(MARGLEFT, "0");
            return p;
        }

        // marginTop may be at top level or per page-range
        String marginTop = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_margintop");
        if (!StringUtils.checkForValue(marginTop))
        {
            marginTop = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_margintop");
        }

        // marginBottom may be at top level or per page-range
        String marginBottom = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_marginbottom");
        if (!StringUtils.checkForValue(marginBottom))
        {
            marginBottom = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_marginbottom");
        }

        // marginRight may be at top level or per page-range
        String marginRight = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_marginright");
        if (!StringUtils.checkForValue(marginRight))
        {
            marginRight = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_marginright");
        }

        // marginLeft may be at top level or per page-range
        String marginLeft = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_marginleft");
        if (!StringUtils.checkForValue(marginLeft))
        {
            marginLeft = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_marginleft");
        }

        if ((marginTop.length() > 0) && isWellFormattedNumber(marginTop, false))
        {
            p.setProperty(MARGTOP, marginTop);
        }
        else
        {
            p.setProperty(MARGTOP, "0");
        }

        if ((marginBottom.length() > 0) && isWellFormattedNumber(marginBottom, false))
        {
            p.setProperty(MARGBOT, marginBottom);
        }
        else
        {
            p.setProperty(MARGBOT, "0");
        }

        if ((marginRight.length() > 0) && isWellFormattedNumber(marginRight, false))
        {
            p.setProperty(MARGRIGHT, marginRight);
        }
        else
        {
            p.setProperty(MARGRIGHT, "0");
        }

        if ((marginLeft.length() > 0) && isWellFormattedNumber(marginLeft, false))
        {
            p.setProperty(MARGLEFT, marginLeft);
        }
        else
        {
            p.setProperty(MARGLEFT, "0");
        }

        return p;

    }

    /**
     * Fetches the stored ROMD text for a document version and passes it through
     * CheckinUtils.CreateROMDString together with the document type ID. Both FINE log lines
     * measure from the same start time, so the second shows the total time, not the time of the
     * second step alone. An empty ROMD and any exception both yield null.
     */
    public static String getROMDFile(HttpServletResponse response,
            HttpServletRequest request, String doc_version_ID, String docTypeID)
    {
        try
        {
            long start = System.currentTimeMillis();
            String romdData = DocStreamMgr.getDocVersionROMDString(response,
                    request.getSession(), doc_version_ID, null);
            _logger.log(Level.FINE, "getROMDFile 1: (" + (System.currentTimeMillis() - start) + " ms)"); //$NON-NLS-1$ //$NON-NLS-2$

            if (!StringUtils.checkForValue(romdData))
            {
                return null;
            }

            String res = CheckinUtils.CreateROMDString(request, null, romdData, docTypeID);
            _logger.log(Level.FINE, "getROMDFile 2: (" + (System.currentTimeMillis() - start) + " ms)"); //$NON-NLS-1$ //$NON-NLS-2$
            return res;
        }
        catch (Exception e)
        {
            _logger.warning(e.toString());
            return null;
        }
    }

    /**
     * Returns true once every required CAD attribute definition is known. The first successful
     * call scans the attribute map from AttributeCache and stores the matches in the static
     * fields; later calls return at once from the cache. If any of the seven is missing, nothing
     * is cached and the scan runs again on the next call.
     */
    public static boolean hasCadReferenceAttributes(HttpServletResponse response, HttpSession session) throws IOException, InvalidFilterParameter
    {
        // The fast path tests only the seven required fields, so a
        // STUDIO_FINISHING_PROFILE_REFERENCE attribute added after the cache was filled is not
        // picked up.
        if (_cadRefAttr != null && _cadOrgXAttr != null && _cadOrgYAttr != null && _cadOrientationAttr != null && _cadPrintablePartAttr != null && _cadPrintablePartSideAttr != null
                && _cadFinishingProfileAttr != null)
        {
            return true;
        }
        else
        {
            Hashtable<String, Attribute> attrList = AttributeCache.getAttributesMap(response, session, 12);

            Attribute cadRefAttr = null;
            Attribute cadOrgXAttr = null;
            Attribute cadOrgYAttr = null;
            Attribute cadOrientationAttr = null;

            Attribute cadPrintablePartAttr = null;
            Attribute cadPrintablePartSideAttr = null;
            Attribute cadFinishingProfileAttr = null;
            Attribute studioFinishingProfileReference = null;

            // When several attributes share a name, the last one met in the map's iteration order
            // wins, and that order is not defined for a Hashtable. CAD_REFERENCE alone must also
            // be of document-reference type to match.
            for (Attribute attr : attrList.values())
            {
                if (attr.getName().equals("CAD_REFERENCE") && attr.isDocReferenceType())
                {
                    cadRefAttr = attr;
                }
                if (attr.getName().equals("CAD_OFFSET_X"))
                {
                    cadOrgXAttr = attr;
                }
                if (attr.getName().equals("CAD_OFFSET_Y"))
                {
                    cadOrgYAttr = attr;
                }
                if (attr.getName().equals("CAD_ORIENTATION"))
                {
                    cadOrientationAttr = attr;
                }
                if (attr.getName().equals("CAD_PRINTABLE_PART"))
                {
                    cadPrintablePartAttr = attr;
                }
                if (attr.getName().equals("CAD_PRINTABLE_PART_SIDE"))
                {
                    cadPrintablePartSideAttr = attr;
                }
                if (attr.getName().equals("CAD_FINISHING_PROFILE"))
                {
                    cadFinishingProfileAttr = attr;
                }
                if (attr.getName().equals("STUDIO_FINISHING_PROFILE_REFERENCE"))
                {
                    studioFinishingProfileReference = attr;
                }
            }
            // Only the seven required attributes decide success; the studio finishing profile
            // reference is copied along even when it is null.
            if (cadRefAttr != null && cadOrgXAttr != null && cadOrgYAttr != null && cadOrientationAttr != null && cadPrintablePartAttr != null && cadPrintablePartSideAttr != null
                    && cadFinishingProfileAttr != null)
            {
                _cadRefAttr = cadRefAttr;
                _cadOrgXAttr = cadOrgXAttr;
                _cadOrgYAttr = cadOrgYAttr;
                _cadOrientationAttr = cadOrientationAttr;
                _cadPrintablePartAttr = cadPrintablePartAttr;
                _cadPrintablePartSideAttr = cadPrintablePartSideAttr;
                _cadFinishingProfileAttr = cadFinishingProfileAttr;
                _studioFinishingProfileReference = studioFinishingProfileReference;
                return true;
            }
            return false;

        }
    }

    /**
     * Returns defVal for a null or empty string, the parsed value otherwise. A malformed string is
     * logged and the NumberFormatException rethrown, so one bad input aborts the whole save. The
     * log text names saveCadRegistrationInAttributes because this is its only caller.
     */
    private static double parseDouble(String dString, double defVal, String dText) throws NumberFormatException
    {
        double d = defVal;
        if (StringUtils.checkForValue(dString))
        {
            try
            {
                d = Double.parseDouble(dString);
            }
            catch (NumberFormatException ex)
            {
                _logger.warning("saveCadRegistrationInAttributes: illegal number format for " + dText + ": " + dString);
                throw ex;
            }
        }
        return d;
    }

    /**
     * Integer counterpart of parseDouble with the same rules: empty means defVal, malformed is
     * logged and rethrown. A value such as "1.0" is therefore rejected, though the stored
     * orientation is later read back with a double parse.
     */
    private static int parseInt(String iString, int defVal, String iText) throws NumberFormatException
    {
        int i = defVal;
        if (StringUtils.checkForValue(iString))
        {
            try
            {
                i = Integer.parseInt(iString);
            }
            catch (NumberFormatException ex)
            {
                _logger.warning("saveCadRegistrationInAttributes: illegal number format for " + iText + ": " + iString);
                throw ex;
            }
        }
        return i;
    }

    /**
     * Entry point for saving a CAD registration sent by the viewer. The numeric strings are
     * parsed, empty ones counting as 0. The origin is converted from viewer coordinates into the
     * stored convention using the graphic size and margins, and the result is written to the
     * document version's CAD reference attribute. Returns false only when the DocumentMgrTM bean
     * cannot be found; otherwise it returns whether anything in the attribute actually changed.
     */
    public static boolean saveCadRegistrationInAttributes(HttpServletResponse response, HttpSession session,
            String loginID, String docVerID, String cadDocVerID, String orgXString,
            String orgYString, String orientationString, String printablePart,
            String printablePartSide, String finishingProfile,
            String hSizeString, String vSizeString, String margLeftString,
            String margTopString, String margRightString, String margBottomString)
            throws IOException, InvalidFilterParameter, ConfigurationException
    {
        // Confirming the definitions first also fills the static cache that the private overload
        // dereferences without checks.
        if (!hasCadReferenceAttributes(response, session))
        {
            throw new ConfigurationException("CAD Reference Attributes not defined");
        }

        double orgX = parseDouble(orgXString, 0.0, "orgX");
        double orgY = parseDouble(orgYString, 0.0, "orgY");
        int orientation = parseInt(orientationString, 0, "orientation");

        double hSize = parseDouble(hSizeString, 0.0, "hSize");
        double vSize = parseDouble(vSizeString, 0.0, "vSize");
        double margLeft = parseDouble(margLeftString, 0.0, "margLeft");
        double margTop = parseDouble(margTopString, 0.0, "margTop");
        double margRight = parseDouble(margRightString, 0.0, "margRight");
        double margBottom = parseDouble(margBottomString, 0.0, "margBottom");

        // Each case moves the origin from viewer space into the stored convention. For example,
        // orientation 0 with orgX 10, orgY 5, margLeft 2 and margTop 3 stores orgX = -2 - 10 = -12
        // and orgY = 5 - 3 = 2. Any value outside 0 to 7 throws InvalidParameterException, which
        // this method does not declare and so must be unchecked.
        switch (orientation)
        {
            case 0:
            {
                orgX = -margLeft - orgX;
                orgY = orgY - margTop;
                break;
            }
            // Odd orientations are stored swapped, 1 with 3 and 5 with 7, and flipRotation swaps
            // them back on reading. Example: orgX 10, orgY 5, margLeft 2, margBottom 1, vSize 100
            // gives orgX = 5 - 2 = 3, orgY = 10 + 1 + 100 = 111, and orientation 3 is stored.
            case 1:
            {
                orientation = 3;
                double temp = orgX;
                orgX = orgY - margLeft;
                orgY = temp + margBottom + vSize;
                break;
            }
            // For 2 the origin is mirrored on both axes. With orgX 4, orgY 6, hSize 200, vSize
            // 100, margRight 5 and margBottom 1, the result is orgX = 209 and orgY = 95.
            case 2:
            {
                orgX = orgX + hSize + margRight;
                orgY = vSize - orgY + margBottom;
                break;
            }
            case 3:
            {
                orientation = 1;
                double temp = orgX;
                orgX = hSize - orgY + margRight;
                orgY = -temp - margTop;
                break;
            }
            case 4:
            {
                orgX = hSize + orgX + margRight;
                orgY = orgY - margTop;
                break;
            }
            case 5:
            {
                orientation = 7;
                double temp = orgX;
                orgX = orgY - margLeft;
                orgY = -margTop - temp;
                break;
            }
            case 6:
            {
                orgX = -margLeft - orgX;
                orgY = vSize - orgY + margBottom;
                break;
            }
            case 7:
            {
                orientation = 5;
                double temp = orgX;
                orgX = hSize - orgY + margRight;
                orgY = temp + vSize + margBottom;
                break;
            }
            default:
            {
                _logger.severe("Orientation value " + orientation + " is not supported");
                throw new InvalidParameterException("Orientation value " + orientation + " is not supported");
            }
        }

        DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
        if (documentMgrTM == null)
        {
            return false;
        }

        // The version is looked up with the caller's login ID and handed on without a null check;
        // the overload below reads its document and object IDs straight away.
        DocVersion docVersion = documentMgrTM.findDocVersionById(loginID, docVerID);

        return saveCadRegistrationInAttributes(documentMgrTM, loginID, docVersion, cadDocVerID, orgX, orgY, orientation, printablePart, printablePartSide, finishingProfile);
    }

    // Stores the CAD registration on the first CAD reference attribute of the version; returns whether anything changed
    @SuppressWarnings(
    {
            "rawtypes"
    })
    private static boolean saveCadRegistrationInAttributes(DocumentMgrTM documentMgrTM, String loginID, DocVersion docVersion,
            String cadDocVerID, double orgX, double orgY, int orientation, String printablePart,
            String printablePartSide, String finishingProfile)
    {
        String docID = docVersion.getDocumentID();
        String docVerID = docVersion.getObjectID();

        boolean changed = false;
        Vector<AttributeValueView> docAttrValueViewList = null;

        try
        {
            // A null view list leaves changed false, which also guards the rebuild loop below from
            // iterating over null.
            docAttrValueViewList = documentMgrTM.loadAttributeViewByCategory(loginID, docID, docVerID);
            if (docAttrValueViewList != null)
            {
                for (AttributeValueView avv : docAttrValueViewList)
                {
                    if (!_cadRefAttr.getObjectID().equals(avv.getAttribute().getObjectID()))
                        continue;

                    Vector<DocumentReferenceAttributeView> drefs = null;
                    DocumentReferenceAttributeView dref = null;

                    // Properties are written only when a CAD version ID is given. With an empty ID
                    // this block is skipped and dref stays null, so only the reference removal at
                    // the end can apply.
                    if (StringUtils.checkForValue(cadDocVerID))
                    {
                        if (avv.getValue().hasDocReferences())
                        {
                            drefs = avv.getValue().getDocReferences();
                            // Only the first reference counts; any further references on the value
                            // are left as they are.
                            dref = drefs.get(0);
                        }
                        else
                        {
                            drefs = new Vector<DocumentReferenceAttributeView>();
                            dref = new DocumentReferenceAttributeView();
                            drefs.add(dref);
                            avv.getValue().setDocReferences(drefs);
                        }

                        Vector<DocumentRefAttrProperty> docRefProps = dref.getDocRefProperties();

                        DocumentRefAttrProperty docRefPropOrgX = null;
                        DocumentRefAttrProperty docRefPropOrgY = null;
                        DocumentRefAttrProperty docRefPropOrientation = null;

                        DocumentRefAttrProperty docRefPropPrintablePart = null;
                        DocumentRefAttrProperty docRefPropPrintablePartSide = null;
                        DocumentRefAttrProperty docRefPropFinishingProfile = null;

                        // A missing property vector counts as a change by itself, because a new
                        // vector will be set on the reference even if every property then matches.
                        if (docRefProps == null)
                        {
                            docRefProps = new Vector<DocumentRefAttrProperty>();
                            changed = true;
                        }
                        else
                        {
                            // Properties whose attribute ID matches none of the cached definitions
                            // are kept in the vector untouched; only the six known ones are
                            // located.
                            for (DocumentRefAttrProperty docRefProp : docRefProps)
                            {
                                if (_cadOrgXAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                {
                                    docRefPropOrgX = docRefProp;
                                }
                                else if (_cadOrgYAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                {
                                    docRefPropOrgY = docRefProp;
                                }
                                else if (_cadOrientationAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                {
                                    docRefPropOrientation = docRefProp;
                                }
                                else if (_cadPrintablePartAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                {
                                    docRefPropPrintablePart = docRefProp;
                                }
                                else if (_cadPrintablePartSideAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                {
                                    docRefPropPrintablePartSide = docRefProp;
                                }
                                else if (_cadFinishingProfileAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                {
                                    docRefPropFinishingProfile = docRefProp;
                                }
                            }
                        }
                        // unchanged is reset before each property, so a match on one property
                        // never carries over to the next. A newly created property always counts
                        // as changed and receives the value.
                        boolean unchanged = false;
                        if (docRefPropOrgX == null)
                        {
                            docRefPropOrgX = new DocumentRefAttrProperty();
                            docRefProps.add(docRefPropOrgX);
                            docRefPropOrgX.setAttributeID(_cadOrgXAttr.getObjectID());
                        }
                        else
                        {
                            String val = docRefPropOrgX.getValueAsString();
                            // A stored value that does not parse is logged and treated as
                            // different, so it is overwritten with the new number rather than
                            // aborting the save.
                            try
                            {
                                double d = Double.valueOf(val).doubleValue();
                                if (d == orgX)
                                {
                                    unchanged = true;
                                }
                            }
                            catch (NumberFormatException ex)
                            {
                                _logger.warning("saveCadRegistrationInAttributes: illegal number format for " + _cadOrgXAttr.getName() + ": " + val);
                            }
                        }
                        if (!unchanged)
                        {
                            // The number is stored as Double.toString text, so an origin of 3 is
                            // written as "3.0".
                            docRefPropOrgX.setStringValue(Double.toString(orgX));
                            changed = true;
                        }

                        unchanged = false;
                        if (docRefPropOrgY == null)
                        {
                            docRefPropOrgY = new DocumentRefAttrProperty();
                            docRefProps.add(docRefPropOrgY);
                            docRefPropOrgY.setAttributeID(_cadOrgYAttr.getObjectID());
                        }
                        else
                        {
                            String val = docRefPropOrgY.getValueAsString();
                            try
                            {
                                double d = Double.valueOf(val).doubleValue();
                                if (d == orgY)
                                {
                                    unchanged = true;
                                }
                            }
                            catch (NumberFormatException ex)
                            {
                                _logger.warning("saveCadRegistrationInAttributes: illegal number format for " + _cadOrgYAttr.getName() + ": " + val);
                            }
                        }
                        if (!unchanged)
                        {
                            docRefPropOrgY.setStringValue(Double.toString(orgY));
                            changed = true;
                        }

                        unchanged = false;
                        if (docRefPropOrientation == null)
                        {
                            docRefPropOrientation = new DocumentRefAttrProperty();
                            docRefProps.add(docRefPropOrientation);
                            docRefPropOrientation.setAttributeID(_cadOrientationAttr.getObjectID());
                        }
                        else
                        {
                            String val = docRefPropOrientation.getValueAsString();
                            try
                            {
                                // Orientation is compared after parsing as a double and rounding,
                                // so a stored "3.0" counts as equal to 3 and is not rewritten.
                                int d = (int) Math.round(Double.valueOf(val).doubleValue());
                                if (d == orientation)
                                {
                                    unchanged = true;
                                }
                            }
                            catch (NumberFormatException ex)
                            {
                                _logger.warning("saveCadRegistrationInAttributes: illegal number format for " + _cadOrientationAttr.getName() + ": " + val);
                            }
                        }
                        if (!unchanged)
                        {
                            docRefPropOrientation.setStringValue(Integer.toString(orientation));
                            changed = true;
                        }

                        unchanged = false;
                        if (docRefPropPrintablePart == null)
                        {
                            docRefPropPrintablePart = new DocumentRefAttrProperty();
                            docRefProps.add(docRefPropPrintablePart);
                            docRefPropPrintablePart.setAttributeID(_cadPrintablePartAttr.getObjectID());
                        }
                        else
                        {
                            String val = docRefPropPrintablePart.getValueAsString();
                            // Objects.equals treats null and null as equal, so a stored null next
                            // to a null argument counts as no change; null and an empty string do
                            // not match.
                            unchanged = Objects.equals(val, printablePart);
                        }

                        if (!unchanged)
                        {
                            docRefPropPrintablePart.setStringValue(printablePart);
                            changed = true;
                        }

                        unchanged = false;
                        if (docRefPropPrintablePartSide == null)
                        {
                            docRefPropPrintablePartSide = new DocumentRefAttrProperty();
                            docRefProps.add(docRefPropPrintablePartSide);
                            docRefPropPrintablePartSide.setAttributeID(_cadPrintablePartSideAttr.getObjectID());
                        }
                        else
                        {
                            String val = docRefPropPrintablePartSide.getValueAsString();
                            unchanged = Objects.equals(val, printablePartSide);
                        }
                        if (!unchanged)
                        {
                            docRefPropPrintablePartSide.setStringValue(printablePartSide);
                            changed = true;
                        }

                        unchanged = false;
                        if (docRefPropFinishingProfile == null)
                        {
                            docRefPropFinishingProfile = new DocumentRefAttrProperty();
                            docRefProps.add(docRefPropFinishingProfile);
                            docRefPropFinishingProfile.setAttributeID(_cadFinishingProfileAttr.getObjectID());
                        }
                        else
                        {
                            String val = docRefPropFinishingProfile.getValueAsString();
                            unchanged = Objects.equals(val, finishingProfile);
                        }
                        if (!unchanged)
                        {
                            docRefPropFinishingProfile.setStringValue(finishingProfile);
                            changed = true;
                        }

                        // The vector is set back on the reference so that a vector created above,
                        // when the reference had none, actually gets attached.
                        dref.setDocRefProperties(docRefProps);
                    }
                    // Reconciles the reference target itself. It counts as a change when having
                    // references disagrees with having a CAD ID, or when the first reference
                    // points at another version. With an ID, the reference is repointed; without
                    // one, every reference is removed from the value, and with it any stored
                    // registration.
                    if (avv.getValue().hasDocReferences() != StringUtils.checkForValue(cadDocVerID) || (dref != null && !StringUtils.compare(cadDocVerID, dref.getDocVersionID())))
                    {
                        changed = true;
                        if (StringUtils.checkForValue(cadDocVerID))
                        {
                            dref.setDocVersionID(cadDocVerID);
                        }
                        else
                        {
                            avv.getValue().setDocReferences(null);
                        }
                    }
                    break;
                }
            }
        }
        catch (WebCenterRemoteException ex)
        {
            _logger.log(Level.SEVERE, "saveCadRegistrationInAttributes -> DocumentMgrTM.loadAttributeViewByCategory", ex); //$NON-NLS-1$
            throw ex;
        }

        if (changed)
        {
            try
            {
                // The version's attribute list is replaced with the values of every loaded view,
                // not just the CAD one, so the save writes the complete set held in
                // docAttrValueViewList.
                docVersion.getAttributeList().clear();
                for (AttributeValueView avv : docAttrValueViewList)
                {
                    docVersion.getAttributeList().add((DocVerAttrValue) avv.getValue());
                }
                documentMgrTM.save(loginID, docVersion);
            }
            catch (WebCenterRemoteException ex)
            {
                _logger.log(Level.SEVERE, "saveCadRegistrationInAttributes -> documentMgrTM.save: failed saving document reference attribute for doc version: " + docVersion.getObjectID(), ex); //$NON-NLS-1$
                throw ex;
            }
            try
            {
                // These deletions run only after a successful save and only when something
                // changed. Each failure is logged with the version ID and rethrown, like the save
                // failure before it.
                documentMgrTM.deletePerspective(loginID, "3DVIEWCOLLADA", docVersion.getObjectID());
                documentMgrTM.deletePerspective(loginID, "3DVIEWCOLLADA_CBOR", docVersion.getObjectID());
                documentMgrTM.deletePerspective(loginID, "3DVIEW_TEXTURES_", docVersion.getObjectID());
            }
            catch (WebCenterRemoteException ex)
            {
                _logger.log(Level.SEVERE, "saveCadRegistrationInAttributes -> documentMgrTM.deletePerspective: failed deleting 3D perspective for doc version: " + docVersion.getObjectID(), ex); //$NON-NLS-1$
                throw ex;
            }
        }

        return changed;
    }

    /**
     * Inverse of the swap done when storing: 1 and 3 trade places, as do 5 and 7, and every other
     * value passes through. Applying it twice gives the original value back.
     */
    private static int flipRotation(int orientation)
    {
        switch (orientation)
        {
            case 1:
                return 3;
            case 3:
                return 1;
            case 5:
                return 7;
            case 7:
                return 5;
            default:
                return orientation;
        }
    }

    /**
     * Reads the stored CAD registration back into viewer-ready Properties. It relies on the static
     * definitions, so hasCadReferenceAttributes must have succeeded earlier. Values that are
     * missing or do not parse keep their defaults of "0" or empty. Orientation is flipped back
     * with flipRotation. CAD_defIncomplete is added when the reference category lacks any of the
     * six property attributes. The result is empty when the version has no CAD reference
     * attribute, and remote failures are logged and rethrown.
     */
    public static Properties getCadRegistrationFromAttributes(String loginID, String docID, String docVerID, DocumentMgrTM documentMgrTM, CategoryTM categoryTM)
    {
        String CAD_instanceID = "";
        String CAD_instanceDocVerID = "";
        String CAD_orgX = "0";
        String CAD_orgY = "0";
        String CAD_orientation = "0";
        String CAD_printablePart = "";
        String CAD_printablePartSide = "";
        String CAD_finishingProfile = "";
        String CAD_stationname = "";
        String CAD_renditionClass = "";

        try
        {
            Vector<AttributeValueView> docAttrValueViewList = documentMgrTM.loadAttributeViewByCategory(loginID, docID, docVerID);
            Properties p = new Properties();
            for (AttributeValueView avv : docAttrValueViewList)
            {
                if (_cadRefAttr.getObjectID().equals(avv.getAttribute().getObjectID()))
                {
                    // The reference category ID must look like a generated ID; otherwise this
                    // attribute view adds no keys at all, not even defaults.
                    if (IdGenerator.isIDFormat(avv.getAttribute().getReferenceCategoryID()))
                    {
                        Vector<DocumentReferenceAttributeView> drefs = avv.getValue().getDocReferences();
                        if (drefs != null && drefs.size() > 0)
                        {
                            DocumentReferenceAttributeView dref = drefs.get(0);
                            String cadDocVerID = dref.getDocVersionID();
                            if (StringUtils.checkForValue(cadDocVerID))
                            {
                                CAD_instanceDocVerID = cadDocVerID;
                                Vector<DocumentRefAttrProperty> docRefProps = dref.getDocRefProperties();
                                if (docRefProps != null)
                                {
                                    for (DocumentRefAttrProperty docRefProp : docRefProps)
                                    {
                                        if (_cadOrgXAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                        {
                                            String val = docRefProp.getValueAsString();
                                            try
                                            {
                                                // The parsed double is thrown away; the parse only
                                                // checks the text, and the stored string goes out
                                                // unchanged, so "12" stays "12".
                                                Double.valueOf(val);
                                                CAD_orgX = val;
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                                _logger.warning("getCadRegistrationFromAttributes: illegal number format for " + _cadOrgXAttr.getName() + ": " + val);
                                            }
                                        }
                                        else if (_cadOrgYAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                        {
                                            String val = docRefProp.getValueAsString();
                                            try
                                            {
                                                Double.valueOf(val);
                                                CAD_orgY = val;
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                                _logger.warning("getCadRegistrationFromAttributes: illegal number format for " + _cadOrgYAttr.getName() + ": " + val);
                                            }
                                        }
                                        else if (_cadOrientationAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                        {
                                            String val = docRefProp.getValueAsString();
                                            try
                                            {
                                                // Stored orientation is rounded from a double before
                                                // flipping, so "3.0" reads as 3 and is returned as
                                                // 1.
                                                int orientation = flipRotation((int) Math.round(Double.valueOf(val).doubleValue()));
                                                CAD_orientation = Integer.toString(orientation);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                                _logger.warning("saveCadRegistrationInAttributes: illegal number format for " + _cadOrientationAttr.getName() + ": " + val);
                                            }
                                        }
                                        else if (_cadPrintablePartAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                        {
                                            CAD_printablePart = docRefProp.getValueAsString();
                                        }
                                        else if (_cadPrintablePartSideAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                        {
                                            CAD_printablePartSide = docRefProp.getValueAsString();
                                        }
                                        else if (_cadFinishingProfileAttr.getObjectID().equals(docRefProp.getAttributeID()))
                                        {
                                            if (StringUtils.checkForValue(docRefProp.getValueAsString()))
                                            {
                                                CAD_finishingProfile = docRefProp.getValueAsString();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // These keys are set even when the attribute has no usable reference, in
                        // which case the default values and an empty CAD_instanceDocVerID go out.
                        p.setProperty("CAD_instanceID", "");
                        p.setProperty("CAD_instanceDocVerID", CAD_instanceDocVerID);
                        p.setProperty("CAD_renditionClass", "");
                        p.setProperty("CAD_stationname", "");
                        p.setProperty("CAD_orientation", CAD_orientation);
                        p.setProperty("CAD_orgX", CAD_orgX);
                        p.setProperty("CAD_orgY", CAD_orgY);
                        p.setProperty("CAD_printablePart", CAD_printablePart);
                        p.setProperty("CAD_printablePartSide", CAD_printablePartSide);
                        // An empty CAD profile must not overwrite one already taken from the
                        // studio finishing profile reference. Because the views may come in either
                        // order, the key is written here only when the value is non-empty or
                        // nothing is there yet.
                        if (StringUtils.checkForValue(CAD_finishingProfile) || !p.containsKey("CAD_finishingProfile"))
                        {
                            p.setProperty("CAD_finishingProfile", CAD_finishingProfile);
                        }

                        // Counts down one for each of the six cached property attributes found in
                        // the reference category. If the category defines only the X, Y and
                        // orientation attributes, three remain and the definition is flagged as
                        // incomplete.
                        int remainingProperties = 6;
                        Vector<Attribute> docRefProps = categoryTM.loadAttributeList(loginID, avv.getAttribute().getReferenceCategoryID());
                        if (docRefProps != null)
                        {
                            for (Attribute docRefProp : docRefProps)
                            {
                                if (_cadOrgXAttr.getObjectID().equals(docRefProp.getObjectID()))
                                {
                                    remainingProperties--;
                                }
                                else if (_cadOrgYAttr.getObjectID().equals(docRefProp.getObjectID()))
                                {
                                    remainingProperties--;
                                }
                                else if (_cadOrientationAttr.getObjectID().equals(docRefProp.getObjectID()))
                                {
                                    remainingProperties--;
                                }
                                else if (_cadPrintablePartAttr.getObjectID().equals(docRefProp.getObjectID()))
                                {
                                    remainingProperties--;
                                }
                                else if (_cadPrintablePartSideAttr.getObjectID().equals(docRefProp.getObjectID()))
                                {
                                    remainingProperties--;
                                }
                                else if (_cadFinishingProfileAttr.getObjectID().equals(docRefProp.getObjectID()))
                                {
                                    remainingProperties--;
                                }
                            }
                        }
                        if (remainingProperties > 0)
                        {
                            p.setProperty("CAD_defIncomplete", "true");
                        }
                    }
                }
                else if (_studioFinishingProfileReference != null && _studioFinishingProfileReference.getObjectID().equals(avv.getAttribute().getObjectID()))
                {
                    if (avv.getValue().hasDocReferences())
                    {
                        DocumentReferenceAttributeView ref = avv.getValue().getDocReferences().get(0);
                        if (!StringUtils.checkForValue(p.getProperty("CAD_finishingProfile")))
                        {
                            p.setProperty("CAD_finishingProfile", ref.getDocVersionID());
                        }
                    }
                }
            }
            return p;
        }
        catch (WebCenterRemoteException ex)
        {
            _logger.log(Level.SEVERE, "getCadRegistrationFromAttributes -> DocumentMgrTM.loadAttributeViewByCategory", ex); //$NON-NLS-1$
            throw ex;
        }
    }

    /**
     * Converts a stored registration origin into viewer coordinates using the margins and graphic
     * size of page index 0 from the XMP document. The Properties object passed in is changed in
     * place and also returned; null in gives null out. Orientation is written back unchanged, and
     * only orgX and orgY are recomputed.
     */
    public static Properties transformCadFromRomdToViewer(Document xmlDoc, Properties p) throws NumberFormatException, InvalidParameterException, XPathExpressionException
    {
        if (p == null)
        {
            return null;
        }

        String CAD_orientation = p.getProperty("CAD_orientation");

        String CAD_orgX = p.getProperty("CAD_orgX");
        String CAD_orgY = p.getProperty("CAD_orgY");

        int pageIndex = 0;

        Properties margings = getMargingsFromXMP(xmlDoc, pageIndex);

        Properties sizes = getSizesFromXMP(xmlDoc, pageIndex);

        String marginTopString = margings.getProperty(ViewerUtils.MARGTOP);
        String marginBottomString = margings.getProperty(ViewerUtils.MARGBOT);
        String marginRightString = margings.getProperty(ViewerUtils.MARGRIGHT);
        String marginLeftString = margings.getProperty(ViewerUtils.MARGLEFT);

        String graphic_widthString = sizes.getProperty(ViewerUtils.HSIZE);
        String graphic_heightString = sizes.getProperty(ViewerUtils.VSIZE);

        // The size and margin helpers always fill these keys with numeric text, so these parses
        // cannot fail. A null xmlDoc makes every margin and size 0, which reduces case 0 to
        // negating orgX.
        double marginTop = Double.parseDouble(marginTopString);
        double marginBottom = Double.parseDouble(marginBottomString);
        double marginLeft = Double.parseDouble(marginLeftString);
        double marginRight = Double.parseDouble(marginRightString);
        double graphic_width = Double.parseDouble(graphic_widthString);
        double graphic_height = Double.parseDouble(graphic_heightString);

        double orgX = Double.parseDouble(CAD_orgX);
        double orgY = Double.parseDouble(CAD_orgY);
        int orientation = Integer.parseInt(CAD_orientation);

        // Example for orientation 2: orgX 50, orgY 20, width 200, height 100, marginRight 5 and
        // marginBottom 4 give orgX = 50 - 200 - 5 = -155 and orgY = 100 - 20 + 4 = 84. An
        // unsupported value throws InvalidParameterException naming the original text.
        switch (orientation)
        {
            case 0:
            {
                orgX = -(marginLeft + orgX);
                orgY = marginTop + orgY;
                break;
            }
            case 1:
            {
                // Rotated cases swap axes and keep the old orgX in temp. With orgX 10, orgY 30,
                // height 100, marginBottom 2 and marginLeft 3, the result is orgX = -2 - 70 = -72
                // and orgY = 13.
                double temp = orgX;
                orgX = -marginBottom - (graphic_height - orgY);
                orgY = temp + marginLeft;
                break;
            }
            case 2:
            {
                orgX = orgX - graphic_width - marginRight;
                orgY = graphic_height - orgY + marginBottom;
                break;
            }
            case 3:
            {
                double temp = orgX;
                orgX = -orgY - marginTop;
                orgY = graphic_width - temp + marginRight;
                break;
            }
            case 4:
            {
                orgX = -(graphic_width - orgX + marginRight);
                orgY = marginTop + orgY;
                break;
            }
            case 5:
            {
                double temp = orgX;
                orgX = -(marginTop + orgY);
                orgY = temp + marginLeft;
                break;
            }
            case 6:
            {
                orgX = -(marginLeft + orgX);
                orgY = graphic_height - orgY + marginBottom;
                break;
            }
            case 7:
            {
                double temp = orgX;
                orgX = -(graphic_height - orgY + marginBottom);
                orgY = graphic_width - temp + marginRight;
                break;
            }
            default:
            {
                _logger.severe("Orientation value " + CAD_orientation + " is not supported");
                throw new InvalidParameterException("Orientation value " + CAD_orientation + " is not supported");
            }
        }

        p.setProperty("CAD_orientation", Integer.toString(orientation));
        p.setProperty("CAD_orgX", Double.toString(orgX));
        p.setProperty("CAD_orgY", Double.toString(orgY));

        return p;
    }

    /**
     * Builds CAD registration Properties straight from graphic XML. Returns null when the document
     * is null or has no CAD_instanceID. The origin and orientation values are required: an empty
     * or non-numeric one throws NumberFormatException. The numbers come back normalised, so an
     * orgX of "5" is returned as "5.0".
     */
    public static Properties getCadRegistrationFromXML(Document xmlDoc) throws NumberFormatException, XPathExpressionException
    {
        if (xmlDoc == null)
        {
            return null;
        }

        String CAD_instanceID = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_instanceID");

        if (!StringUtils.checkForValue(CAD_instanceID))
        {
            return null;
        }

        String CAD_renditionClass = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_renditionClass");
        String CAD_stationname = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_stationname");
        String CAD_orientation = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_orientation");
        String CAD_orgX = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_orgX");
        String CAD_orgY = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_orgY");
        double orgX = Double.parseDouble(CAD_orgX);
        double orgY = Double.parseDouble(CAD_orgY);
        int orientation = Integer.parseInt(CAD_orientation);

        Properties p = new Properties();
        p.setProperty("CAD_instanceID", CAD_instanceID);
        p.setProperty("CAD_renditionClass", CAD_renditionClass);
        p.setProperty("CAD_stationname", CAD_stationname);
        p.setProperty("CAD_orientation", Integer.toString(orientation));
        p.setProperty("CAD_orgX", Double.toString(orgX));
        p.setProperty("CAD_orgY", Double.toString(orgY));

        return p;
    }

    /**
     * Checks that a string parses, logging a warning for each rejection. Double.parseDouble also
     * accepts forms such as "NaN", "Infinity" and surrounding whitespace, so those pass the check
     * too.
     */
    private static boolean isWellFormattedNumber(String numberString, boolean isInteger)
    {
        try
        {
            if (isInteger)
            {
                Integer.parseInt(numberString);
            }
            else
            {
                Double.parseDouble(numberString);
            }
            return true;
        }
        catch (NumberFormatException e)
        {
            _logger.warning("numberString: " + numberString + "; " + e.toString());
            return false;
        }
    }

    /**
     * Moves a finishing profile that is stored as a version ID on to the latest version of the
     * same document. The value is left as it was when no latest version is found, and a value that
     * is not ID-shaped is not touched at all.
     */
    public static void updateCadInformation(String loginId, Properties cad_information, DocumentMgrTM documentMgrTM)
    {
        String finishingProfile = cad_information.getProperty("CAD_finishingProfile");
        if (IdGenerator.isIDFormat(finishingProfile))
        {
            String newFinishingProfile = finishingProfile;
            DocVersion latest = documentMgrTM.getLatestForDocVersionId(loginId, finishingProfile);
            if (latest != null)
            {
                newFinishingProfile = latest.getObjectID();
            }
            cad_information.setProperty("CAD_finishingProfile", newFinishingProfile);
        }
    }

    /**
     * Evaluates the path as a string, so a missing node gives an empty string rather than null. A
     * new XPath object is created for every call and not cached.
     */
    private static String getSimpleElementValue(Document xmlDoc, String xpath) throws XPathExpressionException
    {
        XPath xPath = _xPathFactory.newXPath();
        return xPath.compile(xpath).evaluate(xmlDoc);
    }

    /**
     * Shortest overload: extended page info is off, and ROMD info follows include_view_info
     * through the next overload.
     */
    public static String getDocumentXML(String LoginID, String docVersionID, String DocID, String DiffVersionNumber, String pageNumber, ViewServerTMProxy viewServerProxy,
            OptimizedDocWriter optimizedDocWriterBean, DocumentMgrTM documentMgrTM, ProjectTM projectTM, HttpServletRequest request,
            HttpServletResponse response, boolean include_view_info, Set<String> workspaces)
    {
        return getDocumentXML(LoginID, docVersionID, DocID, DiffVersionNumber, pageNumber, viewServerProxy, optimizedDocWriterBean, documentMgrTM, projectTM, request, response,
                include_view_info, false, workspaces);
    }

    /**
     * Passes include_view_info a second time as include_romd_info, so callers of this overload get
     * ROMD info exactly when they ask for view info.
     */
    public static String getDocumentXML(String LoginID, String docVersionID, String DocID, String DiffVersionNumber, String pageNumber, ViewServerTMProxy viewServerProxy,
            OptimizedDocWriter optimizedDocWriterBean, DocumentMgrTM documentMgrTM, ProjectTM projectTM, HttpServletRequest request,
            HttpServletResponse response, boolean include_view_info, boolean extentedPageInfo, Set<String> workspaces)
    {
        return getDocumentXML(LoginID, docVersionID, DocID, DiffVersionNumber, pageNumber, viewServerProxy, optimizedDocWriterBean, documentMgrTM, projectTM, request, response,
                include_view_info, extentedPageInfo, include_view_info, workspaces);
    }

    /**
     * All three overloads end here. The work is done by one ViewerDocumentXMLGenerator created for
     * each call, and the workspaces set is handed to it unchanged.
     */
    public static String getDocumentXML(String LoginID, String docVersionID, String DocID, String DiffVersionNumber, String pageNumber, ViewServerTMProxy viewServerProxy, OptimizedDocWriter optimizedDocWriterBean, DocumentMgrTM documentMgrTM, ProjectTM projectTM, HttpServletRequest request,
            HttpServletResponse response, boolean include_view_info, boolean extendedPageInfo, boolean include_romd_info, Set<String> workspaces)
    {
        ViewerDocumentXMLGenerator generator = new ViewerDocumentXMLGenerator(LoginID, docVersionID, DocID, DiffVersionNumber, pageNumber, viewServerProxy, optimizedDocWriterBean, documentMgrTM,
                projectTM, request, response, include_view_info, extendedPageInfo, include_romd_info, workspaces);

        return generator.getDocumentXML();
    }

    /**
     * Assembles the VDP data for a document version, or returns null when there is no VDP license
     * or the category has no dataset reference attribute. The download URL is built from the
     * project and version IDs. A font file name is set only when a font library version is found.
     * Edit permission and upload info are then added. Failures in the font lookup are wrapped as
     * WebCenterRemoteException.
     */
    public static VDPInfo getVdpInfo(String projectId, DocVersion docVersion, String loginID, HttpSession session, HttpServletResponse response, Category category) throws IOException
    {
        if (!LicenseCache.hasVDPLicense())
            return null;

        if (category == null
                || category.getAttributeList().stream().noneMatch(VDPUtils::isVDPDatasetReferenceAttribute))
            return null;

        VDPInfo info = new VDPInfo();
        VDPTM vdpTM = DBTMUtils.findBean(response, session, VDPTM.class);
        info.setResourceURL(String.format("/api/vdp/download/%s/%s", projectId, docVersion.getObjectID()));
        try
        {
            String fontVersionId = vdpTM.findFontLibraryDocumentVersionId(loginID, projectId, docVersion.getObjectID());
            if (fontVersionId != null)
                info.setFontFilename("fonts.zip");
        } catch (Exception e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to load font info", e);
        }
        info.setCurrentUserCanEditDataset(canUserEditVdpDataset(loginID, response, session, docVersion));
        info.setUploadInfo(vdpTM.getUploadInfo(loginID, docVersion.getObjectID(), projectId));
        return info;
    }

    /**
     * Lists the files referenced by the version's REFERENCE_FILES attribute, each marked with
     * whether the user may open it, and records whether the user may save. A version without a
     * category, or whose category lacks that attribute, gets noAttributeResult.
     */
    public static ReferenceFileInfo getReferenceFileInfo(DocVersion docVersion, String loginID, HttpSession session, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        Category category = null;
        String categoryId = docVersion.getAttributeCategoryID();
        if (categoryId != null)
        {
            CategoryTM categoryTM = DBTMUtils.findBean(response, session, CategoryTM.class);
            category = categoryTM.findByIdWithAttributes(loginID, categoryId);
        }

        if (category == null)
        {
            return ReferenceFileInfo.noAttributeResult();
        }

        Optional<Attribute> refFilesAttr = category.getAttributeList().stream()
                .filter(f -> f != null && REFERENCE_FILES_ATTR.equals(f.getName()) && f.isDocReferenceType())
                .findFirst();

        if (!refFilesAttr.isPresent())
        {
            return ReferenceFileInfo.noAttributeResult();
        }

        DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
        Vector<AttributeValueView> attributeValueViews = documentMgrTM.loadAttributeByAttributeIDs(loginID, docVersion.getObjectID(), Collections.singletonList(refFilesAttr.get().getObjectID()));
        // Only the first returned attribute view is used; with none, an empty vector makes the
        // result an empty file list.
        Vector<DocumentReferenceAttributeView> documentReferences = attributeValueViews.stream().findFirst().map(m -> m.getValue().getDocReferences()).orElse(new Vector<>());
        // The stream is lazy, so the versions are loaded during the forEach below. References
        // whose version cannot be loaded are dropped silently.
        Stream<DocVersionView> docVersionStream = documentReferences.stream()
                .map(r -> documentMgrTM.loadDocVersionViewById(loginID, r.getDocVersionID(), false))
                .filter(Objects::nonNull);
        ReferenceFileInfo referenceFileInfo = new ReferenceFileInfo();
        docVersionStream.forEach(d -> referenceFileInfo.addFile(mapReferenceFile(d, session, documentMgrTM, request, response)));
        // Saving depends on permission code 3 on the version that holds the attribute, not on
        // permissions for the referenced files.
        boolean canChangeProperties = SecurityUtils.checkEffectiveDocVersionSecurity(session, (short) 3,
                docVersion.getObjectID(), documentMgrTM);
        referenceFileInfo.setUserCanSave(canChangeProperties);
        return referenceFileInfo;
    }

    /**
     * Wraps the IOException as WebCenterRemoteException because this runs inside a forEach lambda,
     * which cannot throw checked exceptions.
     */
    private static ReferenceFileInfo.ReferenceFile mapReferenceFile(DocVersionView docRefView, HttpSession session, DocumentMgrTM documentMgrTM, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            // we need to figure out if the user can open the file in the viewer
            boolean userCanView = canUserViewReferenceFile(docRefView, session, documentMgrTM, request, response);
            return new ReferenceFileInfo.ReferenceFile(docRefView.getDocVersion().getObjectID(), docRefView.getDoc().getName(), docRefView.getDoc().getObjectID(), userCanView);
        } catch (IOException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * The file must pass the same permission code 1 that GetDesignFileIDInProject checks, and then
     * DocumentUtils.canOpenViewer; the second check is skipped when the first fails.
     */
    private static boolean canUserViewReferenceFile(DocVersionView docRefView, HttpSession session, DocumentMgrTM documentMgrTM, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        boolean userHasPermissions = SecurityUtils.checkEffectiveDocVersionSecurity(session, (short) 1,
                docRefView.getDocVersion().getObjectID(), documentMgrTM);
        if (!userHasPermissions)
            return false;
        return DocumentUtils.canOpenViewer(request, response, session, docRefView.getDocVersion(), false);
    }

    /**
     * Every listed permission must hold for the method to return true. Without a dataset, the
     * artwork version needs codes 1, 7, 3, 2 and 5. With a dataset, it needs 1, 7 and 3, and the
     * dataset's version needs 1, 2, 7 and 5. Any exception, including one from a permission check,
     * is wrapped as WebCenterRemoteException.
     */
    private static boolean canUserEditVdpDataset(String loginID, HttpServletResponse response, HttpSession session, DocVersion artworkVersion) throws IOException
    {
        VDPTM vdpTM = DBTMUtils.findBean(response, session, VDPTM.class);
        DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
        try
        {
            DocumentReferenceAttributeView datasetAttribute = vdpTM.findDatasetAttribute(loginID, artworkVersion.getObjectID());
            boolean hasDataset = datasetAttribute != null;

            // The list is copied into a LinkedList because Arrays.asList has a fixed size and add
            // would throw.
            List<Short> requiredArtworkPermissions = new LinkedList<>(Arrays.asList((short) 1, (short) 7, (short) 3));
            if (!hasDataset)
            {
                requiredArtworkPermissions.add((short) 2);
                requiredArtworkPermissions.add((short) 5);
            }

            for (Short artworkPermission : requiredArtworkPermissions)
            {
                boolean allowed = SecurityUtils.checkEffectiveDocVersionSecurity(session, artworkPermission, artworkVersion.getObjectID(), documentMgrTM);
                if (!allowed)
                {
                    return false;
                }
            }

            if (hasDataset)
            {
                short[] requiredDatasetPermissions = new short[]{1, 2, 7, 5};
                String datasetDocumentVersionId = datasetAttribute.getDocVersionID();
                for (short permission : requiredDatasetPermissions)
                {
                    boolean allowed = SecurityUtils.checkEffectiveDocVersionSecurity(session, permission, datasetDocumentVersionId, documentMgrTM);
                    if (!allowed)
                    {
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to check edit permission", e);
        }
    }

    /**
     * Returns the first viewer_mode found, or Standard on Open when there is none. The page key
     * may hold one object or an array, so both shapes are tried. A single page object without
     * viewer_mode also ends in the default, because optJSONArray returns null for an object.
     */
    public static String extractViewerModeFromPageJSON(JSONObject pageJson)
    {
        JSONObject pageList = pageJson.optJSONObject("pagelist");
        if (pageList == null)
            return VIEWER_MODE_STANDARD_ON_OPEN;

        JSONObject singlePage = pageList.optJSONObject("page");
        if (singlePage != null && singlePage.has("viewer_mode"))
            return singlePage.optString("viewer_mode");

        JSONArray pages = pageList.optJSONArray("page");
        if (pages == null)
            return VIEWER_MODE_STANDARD_ON_OPEN;
        for (Object page : pages)
        {
            if (page instanceof JSONObject && ((JSONObject) page).has("viewer_mode"))
                return ((JSONObject) page).optString("viewer_mode");
        }

        return VIEWER_MODE_STANDARD_ON_OPEN;
    }

    /**
     * Fills in the video ROMD template. The VIDEO_TRANSCODING_URL placeholder gets the transcoding
     * URL, and an empty pages element is replaced by frame entries. A file: URI or a missing URI
     * is swapped for a stream URL built from the relative path. If neither is available, the
     * placeholder stays in the text.
     */
    public static String updateVideoData(String videoRomd, DocVersion docVersion, HttpSession session, VideoViewData videoViewData) throws IOException
    {
        String transcodingURL = Optional.ofNullable(videoViewData.getTranscoding()).map(ViewerReference::getViewFileURI).orElse(null);
        if (transcodingURL == null || transcodingURL.startsWith("file:"))
        {
            String transcodingPath = Optional.ofNullable(videoViewData.getTranscoding()).map(ViewerReference::getRelativePath).orElse(null);
            if (transcodingPath != null)
            {
                transcodingURL = ThumbnailMgr.getVideoTranscodingStreamURL(session, docVersion.getObjectID(), transcodingPath, false);
            }
        }
        if (transcodingURL != null)
        {
            // URLs are XML-encoded before substitution because the ROMD is XML text; a raw '&' in
            // a query string would make it invalid.
            videoRomd = videoRomd.replace("VIDEO_TRANSCODING_URL", XMLUtils.encodeXml(transcodingURL));
        }

        List<ViewerReference> frames = videoViewData.getFrames();
        List<String> frameURLs = new ArrayList<>();
        frames.forEach(frame ->
        {
            String frameURL = frame.getViewFileURI();
            // Only the frame file name is passed to the stream URL, not its directory. An
            // IOException is rethrown as RuntimeException because the lambda cannot throw checked
            // exceptions.
            if (frameURL.startsWith("file:"))
            {
                try
                {
                    frameURL = ThumbnailMgr.getVideoFrameStreamURL(session, docVersion.getObjectID(), new File(frame.getRelativePath()).getName());
                } catch (IOException e)
                {
                    throw new RuntimeException(e);
                }
            }

            frameURLs.add(XMLUtils.encodeXml(frameURL));
        });
        if (!frameURLs.isEmpty())
        {
            // The frame interval is read from the ROMD itself before its pages element is
            // replaced. With no frames, the empty element is left in place.
            videoRomd = videoRomd.replace("<pages></pages>", VideoUtils.getFrames(frameURLs, VideoUtils.getFrameInterval(videoRomd)));
        }
        return videoRomd;
    }

    /**
     * Finds the version whose counter equals docVersionCounter exactly, by a linear scan. A
     * counter of 0 or less, a null vector or no match gives null.
     */
    public static DocVersion getPreviousDocumentVersion(Vector<DocVersion> docVersion_vector, int docVersionCounter)
    {
        if (docVersionCounter > 0) // precheck on the search
        {
            if (docVersion_vector != null)
            {
                int nr_versions = docVersion_vector.size();
                for (int i = 0; i < nr_versions; i++)
                {
                    DocVersion _docVersion = docVersion_vector.get(i);
                    if (_docVersion.getVersionCounter() == docVersionCounter)
                    {
                        return _docVersion;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks counters downward from one below docVersionCounter and returns the first version that
     * has a view data URL. For counter 4 it tries 3, 2 and 1. For counter 1 the loop runs once
     * with 0, finds nothing and returns null. Any exception is logged and also yields null.
     */
    public static DocVersion getPreviousDocumentVersionWithViewFiles(Vector<DocVersion> docVersions, int docVersionCounter, ViewServerTMProxy viewServerProxy)
    {
        try
        {
            if (docVersionCounter > 0) // precheck on the search
            {
                int docVersionLowerCounter = docVersionCounter - 1;
                do
                {
                    DocVersion docVersion = ViewerUtils.getPreviousDocumentVersion(docVersions, docVersionLowerCounter);
                    if (docVersion != null)
                    {
                        // check if there is a view file
                        String viewFile = viewServerProxy.getSingleRelativeViewDataURL(docVersion.getObjectID());
                        if (StringUtils.checkForValue(viewFile))
                        {
                            return docVersion;
                        }
                    }
                    --docVersionLowerCounter;
                }
                while (docVersionLowerCounter > 0);
            }
            return null;
        }
        catch (Exception e)
        {
            _logger.warning(e.toString());
            return null;
        }
    }

    /**
     * Returns the text after the last '/' of the host URL, so "a/b/c" gives "c". Text without a
     * slash comes back whole, and a trailing slash gives an empty string.
     */
    public static String getInstanceName(HttpServletRequest request)
    {
        String hostURLtmp = getHostName(request);
        int clipPos = hostURLtmp.lastIndexOf('/');
        int len = hostURLtmp.length();
        String hostURL = hostURLtmp.substring(clipPos + 1, len);
        return hostURL;
    }

    public static String getHostName(HttpServletRequest request)
    {
        return SSOWebUtilCrossWebApps.getHostUrl(request);
    }

    // Builds the page list XML for the selected documents; returns an empty page list on failure.
    public static String GetProjectPageXMLString(String LoginID, String ProjectID, ProjectTM projectTM, OptimizedDocWriter optimizedDocWriter,
            String[] selectedDocs, DocumentMgrTM documentMgrTM, HttpServletRequest request, HttpServletResponse response, String startPageIndex)
    {
        // A null selection is only logged; the call still goes ahead and produces a page list with
        // no entries.
        if (selectedDocs == null)
        {
            _logger.warning("No documents are selected to be opened in the viewer (selectedDocs is null)"); //$NON-NLS-1$
        }

        try
        {
            return GetDocumentListXMLString(LoginID, optimizedDocWriter, selectedDocs, documentMgrTM, projectTM, request, response, startPageIndex);
        }
        catch (WebCenterRemoteException e)
        {
            _logger.warning("No documents are selected to be opened in the viewer (selectedDocs is null): " + e.toString()); //$NON-NLS-1$
            return "<pagelist/>";
        }
        catch (Exception x)
        {
            return "<pagelist/>";
        }
    }

    /*
     * description: this function will get the xml for a listing of documents given pairs of project docs and doc versions
     */
    private static String GetDocumentListXMLString(String LoginID, OptimizedDocWriter optimizedDocWriter,
            String[] selectedDocs, DocumentMgrTM documentMgrTM, ProjectTM projectTM, HttpServletRequest request, HttpServletResponse response, String startPageIndex)
    {
        // Builds one pagelist: a reload flag, an optional start page index, the XML of every
        // document that could be rendered, then one workspaces field per workspace gathered along
        // the way. Each entry is handled on its own, so a failing document is logged at FINE and
        // skipped without stopping the others.
        StringBuffer ProjectXMLString = new StringBuffer();
        ProjectXMLString.append("<pagelist>");

        if (selectedDocs != null)
        {
            // reload_always is a local constant, so the reload element is always written when a
            // selection is given.
            boolean reload_always = true;

            if (reload_always)
            {
                ProjectXMLString.append("<reload>1</reload>");
            }

            if (startPageIndex != null)
            {
                ProjectXMLString.append("<startpageindex>" + XMLUtils.encodeXml(startPageIndex) + "</startpageindex>");
            }
            Set<String> availableWorkspaces = new HashSet<>();
            boolean loadViewInfo = true;
            // availableWorkspaces is shared across all getDocumentXML calls and used afterwards to
            // load the workspaces for the output.
            for (String selectedDoc : selectedDocs)
            {
                try
                {
                    // the entry will have the form docversionID,docID or docversionID:viewerkeyword or docversionID,docID:viewerkeyword
                    // or docversionID:viewerkeyword1,viewerkeyword2
                    // or docversionID,viewerkeyword2,viewerkeyword2

                    // Viewer keywords are not supported
                    //	we select the docversionID, then the docID and finally the viewerkeyword
                    int index1 = selectedDoc.indexOf(",");
                    // Entries are split on commas. "V" yields version V with a null document ID,
                    // "V,D" yields V and D, and "V,D,X" also yields V and D, ignoring the rest.
                    // The ':' forms in the comment above are not split here.
                    int index2 = 0;
                    if (index1 > 0)
                    {
                        index2 = selectedDoc.indexOf(",", index1 + 1);
                    }

                    String doc_version_ID = "";
                    String doc_ID = "";

                    if (index1 == -1)
                    {
                        // no docID
                        doc_version_ID = selectedDoc;
                        doc_ID = null;
                    }
                    else if (index2 > 0 && index1 > 0 && index1 < index2)
                    {
                        doc_version_ID = selectedDoc.substring(0, index1);
                        doc_ID = selectedDoc.substring(index1 + 1, index2);
                    }
                    else
                    {
                        doc_version_ID = selectedDoc.substring(0, index1);
                        doc_ID = selectedDoc.substring(index1 + 1);
                    }

                    String resultXML = getDocumentXML(LoginID, doc_version_ID, doc_ID, null, null, new ViewServerTMProxy(response, request.getSession()),
                            optimizedDocWriter, documentMgrTM, projectTM, request, response, loadViewInfo, availableWorkspaces);
                    // Results that start with the -1 status are left out. loadViewInfo is turned
                    // off only after the first accepted document, so only that one is asked for
                    // view info.
                    if (!resultXML.startsWith("<status><value>-1</value>"))
                    {
                        // The first docom array that is not empty will be used as reference.  In this way we ignore documents with for which we
                        // can't create any romd or documents that are still being prepared.
                        ProjectXMLString.append(resultXML);
                        loadViewInfo = false;
                    }
                }
                catch (Exception e)
                {
                    _logger.log(Level.FINE, "Exception occured when getting the XML string " + e.toString());
                }
            }

            try
            {
                // The bean is looked up with a null response. An IOException here is logged, and
                // the pagelist is still closed and returned without workspaces.
                WorkspaceMgr workspaceMgr = DBTMUtils.findBean(null, request.getSession(), WorkspaceMgr.class);
                List<Workspace> workspaces = workspaceMgr.loadWorkspacesByIds(LoginID, availableWorkspaces);
                for (Workspace workspace : workspaces)
                {
                    ProjectXMLString.append(Xml.getFieldXml("workspaces", workspace.toJSON().toString()));
                }
            }
            catch (IOException e)
            {
                _logger.log(Level.SEVERE, "Error occurred while fetching needed workspaces", e);
            }
        }

        ProjectXMLString.append("</pagelist>");
        return ProjectXMLString.toString();
    }

    /**
     * Two checks in sequence: general edit rights on the version, and then, only if granted,
     * DocumentUtils.canChangeApprovedDocumentAttributes.
     */
    public static boolean canEditPropertiesOfDocumentVersion(HttpServletResponse response, HttpSession session, ServletContext application, Project project, DocVersion docVersion)
            throws WebCenterRemoteException, IOException, InvalidFilterParameter
    {
        boolean canEdit = DocumentUtils.canEditDocumentVersion(response, session, docVersion.getObjectID(), project);

        if (canEdit)
        {
            // verify whether the Approved attribute value is non-empty and does not match with any of the possible approved status values
            canEdit = DocumentUtils.canChangeApprovedDocumentAttributes(application, docVersion);
        }

        return canEdit;
    }

    /**
     * True only when at least one selected version has a task and every task found is waiting.
     * Entries whose first 16 characters are not ID-shaped, or that have no task, are skipped. For
     * example, one waiting task plus one entry without a task gives true, while entries with no
     * tasks at all give false.
     */
    public static boolean isStillProcessing(HttpServletResponse response, HttpSession session, String loginID, String[] selDocVerDocIDs) throws IOException
    {
        boolean allDocVersionsWaiting = false;

        if (selDocVerDocIDs == null)
        {
            return false;
        }

        DocTaskMgrTM docTaskMgr = DBTMUtils.findBean(response, session, DocTaskMgrTM.class);

        for (int i = 0; i < selDocVerDocIDs.length; i++)
        {
            String temp_string = selDocVerDocIDs[i];

            // the entry will have the form docversionID,docID or docversionID,docID:viewerkeyword or docversionID:viewerkeyword
            // or docversionID:viewerkeyword1,viewerkeyword2
            // or docversionID,viewerkeyword2,viewerkeyword2

            // we select the docversionID and then the docID, finally the viewerkeyword

            String docVersionID = temp_string.substring(0, 16);

            if (IdGenerator.isIDFormat(docVersionID))
            {
                DocTask docTask = docTaskMgr.loadDocVersionTaskStatus(loginID, docVersionID);

                if (docTask != null)
                {
                    allDocVersionsWaiting = docTask.taskWaiting();
                    // Any task that is not waiting ends the scan at once with false, whatever the
                    // rest of the list holds.
                    if (!docTask.taskWaiting())
                    {
                        return false;
                    }
                }
            }
        }
        return allDocVersionsWaiting;
    }

    /**
     * Maps the quality preference without regard to case: "bestperformance" gives "0" and
     * "bestquality" gives "1". Any other value, or no preference, gives null.
     */
    public static String getViewQuality(HttpSession session)
    {
        String viewQuality = null;
        //Set the Quality Option (give priority to the App setting)
        String viewQualityPref = LoginMgr.getLoginMgr(session).getViewerQuality(session);
        if (viewQualityPref != null)
        {
            switch (viewQualityPref.toLowerCase())
            {
                case "bestperformance":
                    viewQuality = "0";
                    break;
                case "bestquality":
                    viewQuality = "1";
                    break;
                default:
                    break;
            }
        }
        return viewQuality;
    }
}
