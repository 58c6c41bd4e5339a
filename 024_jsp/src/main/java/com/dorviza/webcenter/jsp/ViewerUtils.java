/*
 * Builds the XML strings a document viewer loads for one or more document versions, and reads and
 * writes the CAD registration (offset and orientation) that links a graphics version to a CAD
 * version. getDocumentXML is the hub: it resolves the backend beans, the version, its document and
 * its project, then builds a CAD page, a page-list page or graphics pages. Graphics pages can also
 * carry margins, sizes and CAD data parsed from the version's ROMD XML. CAD registration is read
 * from document reference attributes first and from the ROMD XML second, then transformed into
 * viewer coordinates; saveCadRegistrationInAttributes applies the reverse mapping before storing.
 * The four static attribute fields are shared by all calls and are filled by
 * hasCadReferenceAttributes, which has to succeed before the attribute-based read and write paths
 * use them.
 */
package com.dorviza.webcenter.jsp;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.AttributeCache;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.jsp.pagelist.PageListUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Approval;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.OptimizedDocWriter;
import com.dorviza.webcenter.src.root.PageListTM;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.ConfigurationException;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ViewerUtils
{
	private static final Logger _logger = LogMgr.getLogger(ViewerUtils.class);
	
	/**
	 * One shared factory; getSimpleElementValue creates a fresh XPath object from it for each
	 * query.
	 */
	private static final XPathFactory _xPathFactory = XPathFactory.newInstance();
	
	/**
	 * Cached CAD attribute definitions, set together by hasCadReferenceAttributes only once all
	 * four are found; until then they stay null and every check queries the attribute cache again.
	 * The attribute read and write methods use them without null checks, so they rely on that
	 * check having returned true first.
	 */
	private static Attribute _cadRefAttr = null;
	private static Attribute _cadOrgXAttr = null;
	private static Attribute _cadOrgYAttr = null;
	private static Attribute _cadOrientationAttr = null;

	/**
	 * 
	 * @param DesignName
	 * @param ProjectID
	 * @return version ID of the project doc that matches. Return NULL otherwise
	 */
	private static String GetDesignFileIDInProject(String userIdentity, String DesignName, String ProjectID, DocumentMgrTM documentMgrTM)
	{
		// in usual cases Design name is encoded, but in some cases it
		// may be not, needs to check here.
		try
		{
			// The name is URL-decoded as UTF-8 before lookup, so part%20A.ext becomes part A.ext;
			// a plain name passes unchanged unless it contains % or +, and a + turns into a space.
			DesignName = URLDecoder.decode(DesignName, "UTF-8");

			ProjectDoc projDoc = documentMgrTM.getProjectDocument(userIdentity, ProjectID, DesignName);

			if (projDoc == null)
			{
				return null;
			}

			// A matching project document counts only if the user passes validateDocument with the
			// permission argument 1; a failed check returns null, exactly like a document that was
			// not found.
			boolean user_has_permissions = documentMgrTM.validateDocument(userIdentity, projDoc.getDocumentID(), (short) 1);
			if (!user_has_permissions)
			{
				return null;
			}
			return projDoc.getVersionID();
		}
		catch (Exception e)
		{
			// Any failure, including a malformed escape sequence in the name, is logged and
			// reported as null, the same result as not found.
			_logger.warning(e.toString());
			return null;
		}
	}

	/**
	 * Get vertical size (vsize) and horizontal size (hsize) from the xmp data
	 * in the romd file
	 * 
	 * @param xmlDoc
	 * @param pageIndex
	 * @return Properties
	 * @throws XPathExpressionException
	 */
	private static Properties getSizesFromXMP(Document xmlDoc, int pageIndex) throws XPathExpressionException
	{
		// Without a document only vsize and hsize are set, both to 0; the dist and scale keys are
		// then absent, unlike the normal path, which always sets all six.
		Properties p = new Properties();
		if (xmlDoc == null)
		{
			p.setProperty("vsize", "0");
			p.setProperty("hsize", "0");
			return p;
		}

		// Document-wide values take precedence; the pagerange entry whose index child equals
		// pageIndex is read only when the top-level element is empty or missing. XPath string
		// evaluation yields an empty string when no node matches, so the length checks below never
		// see null.
		String height = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_height");

		if (!StringUtils.checkForValue(height))
		{
			height = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_height");
		}

		String width = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_width");

		if (!StringUtils.checkForValue(width))
		{
			width = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_width");
		}

		// optional data
		String vdist = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/vdist");
		String hdist = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/hdist");

		// vdist, hdist, vscale and hscale are read only at document level, with no per-page
		// fallback.
		String vscale = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/vscale");
		String hscale = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/hscale");

		// check the sizes and put them in the properties
		if (height.length() > 0 && isWellFormattedNumber(height, false))
			p.setProperty("vsize", height);
		else
			p.setProperty("vsize", "0");
		// Like the height check above, each value is kept only if it is non-empty and parses as a
		// double. Otherwise sizes default to 0 and distances and scales to 1, so a width of abc
		// yields hsize 0 and a logged warning.
		if (width.length() > 0 && isWellFormattedNumber(width, false))
			p.setProperty("hsize", width);
		else
			p.setProperty("hsize", "0");
		if (vdist.length() > 0 && isWellFormattedNumber(vdist, false))
			p.setProperty("vdist", vdist);
		else
			p.setProperty("vdist", "1");
		if (hdist.length() > 0 && isWellFormattedNumber(hdist, false))
			p.setProperty("hdist", hdist);
		else
			p.setProperty("hdist", "1");
		if (vscale.length() > 0 && isWellFormattedNumber(vscale, false))
			p.setProperty("vscale", vscale);
		else
			p.setProperty("vscale", "1");
		if (hscale.length() > 0 && isWellFormattedNumber(hscale, false))
			p.setProperty("hscale", hscale);
		else
			p.setProperty("hscale", "1");

		return p;
	}

	/**
	 * Gets Start log page from the XMP in a romd file. The starting page is the
	 * first of the view pages
	 * 
	 * @param xmlDoc
	 * @return String designating the start of the page number
	 * @throws XPathExpressionException
	 */
	private static String getStartLogPageFromXMP(Document xmlDoc) throws XPathExpressionException
	{
		// Returns the raw text, empty when the element is absent; getDocumentXML subtracts one
		// from it to get the offset it adds to page names.
		return getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_startlogpage");
	}

	/*
	 * Get the margins of an XML document from the XMP data of the Romdfile and
	 * return a Properties object with the different margins
	 */
	private static Properties getMargingsFromXMP(Document xmlDoc, int pageIndex) throws XPathExpressionException
	{
		Properties p = new Properties();

		// Without a document all four margins are 0.
		if (xmlDoc == null)
		{
			p.setProperty("margtop", "0");
			p.setProperty("margbot", "0");
			p.setProperty("margright", "0");
			p.setProperty("margleft", "0");
			return p;
		}

		// Each margin uses the same lookup as getSizesFromXMP: the top-level element first, then
		// the pagerange entry for pageIndex. A missing or non-numeric value becomes 0.
		String marginTop = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_margintop");

		if (!StringUtils.checkForValue(marginTop))
		{
			marginTop = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_margintop");
		}

		String marginBottom = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_marginbottom");

		if (!StringUtils.checkForValue(marginBottom))
		{
			marginBottom = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_marginbottom");
		}

		String marginRight = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_marginright");

		if (!StringUtils.checkForValue(marginRight))
		{
			marginRight = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_marginright");
		}

		String marginLeft = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/graphic_marginleft");

		if (!StringUtils.checkForValue(marginLeft))
		{
			marginLeft = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/pageranges/pagerange[index = " + pageIndex + "]/graphic_marginleft");
		}

		// return margins
		if (marginTop.length() > 0 && isWellFormattedNumber(marginTop, false))
			p.setProperty("margtop", marginTop);
		else
			p.setProperty("margtop", "0");
		if (marginBottom.length() > 0 && isWellFormattedNumber(marginBottom, false))
			p.setProperty("margbot", marginBottom);
		else
			p.setProperty("margbot", "0");
		if (marginRight.length() > 0 && isWellFormattedNumber(marginRight, false))
			p.setProperty("margright", marginRight);
		else
			p.setProperty("margright", "0");
		if (marginLeft.length() > 0 && isWellFormattedNumber(marginLeft, false))
			p.setProperty("margleft", marginLeft);
		else
			p.setProperty("margleft", "0");

		return p;
	}

	private static String getROMDFile(ServletContext application, HttpServletResponse response, HttpSession session, String doc_version_ID, String docTypeID)
	{
		try
		{
			long start = System.currentTimeMillis();			
			// Fetches the stored ROMD text for the version; an empty result ends the method with
			// null before any conversion.
			String romdData = DocStreamMgr.getDocVersionROMDString(response, session, doc_version_ID, null);
			// Elapsed milliseconds since start are printed to standard output after each stage.
			System.out.println("getROMDFile 1: (" + (System.currentTimeMillis()- start) +" ms)");
			if (!StringUtils.checkForValue(romdData))
				return null;
			
			// The raw text is passed through CheckinUtils.CreateROMDString with the document type,
			// and that converted string, not the raw text, is what callers parse as XML.
			String res = CheckinUtils.CreateROMDString(application, session, null, romdData, docTypeID);
			System.out.println("getROMDFile 2: (" + (System.currentTimeMillis()- start) +" ms)");
			return res;
		}
		catch (Exception e)
		{
			// Any exception is logged and turned into null, which getDocumentXML treats like a
			// version without ROMD data.
			_logger.warning(e.toString());
			return null;
		}
	}

	/*
	 * get the xml which contains margins and size of the document version
	 */

	private static String getMarginsSizeXMLDocVersion(Document xmlDoc, int pageIndex, boolean current)
	{
		try
		{
			StringBuffer XMLBuffer = new StringBuffer();
			String key_prefix = "";

			// tags of the compared (previous) version get a "d" prefix
			if (!current)
				key_prefix = "d";

			// Returns an empty string without a document or on any error; callers append whatever
			// comes back followed by a line break.
			if (xmlDoc != null)
			{

				Properties margings = getMargingsFromXMP(xmlDoc, pageIndex);
				Properties sizes = getSizesFromXMP(xmlDoc, pageIndex);

				// Each margin and size property becomes one element named after its key, e.g.
				// margtop 12 gives <margtop>12</margtop>, or <dmargtop>12</dmargtop> for the
				// compared version. Properties is a hash table, so element order within each group
				// is not fixed.
				Set<Object> keySet = margings.keySet();
				Iterator<Object> itr = keySet.iterator();

				while (itr.hasNext())
				{
					String key = (String) itr.next();
					String value = (String) margings.getProperty(key);
					XMLBuffer.append("<").append(key_prefix).append(key).append(">");
					XMLBuffer.append(value);
					XMLBuffer.append("</").append(key_prefix).append(key).append(">");
				}

				keySet = sizes.keySet();
				itr = keySet.iterator();

				while (itr.hasNext())
				{
					String key = (String) itr.next();
					String value = (String) sizes.getProperty(key);
					XMLBuffer.append("<").append(key_prefix).append(key).append(">");
					XMLBuffer.append(value);
					XMLBuffer.append("</").append(key_prefix).append(key).append(">");
				}
				return XMLBuffer.toString();
			}
			return "";
		}
		catch (Exception e)
		{
			_logger.warning(e.toString());
			return "";
		}
	}

	/**
	 * return true if all CAD reference attributes are found in the database;
	 * the found attributes are cached
	 * 
	 * @param response
	 * @param session
	 */
	private static boolean hasCadReferenceAttributes(HttpServletResponse response, HttpSession session) throws IOException, InvalidFilterParameter
	{

		// Fast path once all four attributes are cached; no backend call is made.
		if (_cadRefAttr != null && _cadOrgXAttr != null && _cadOrgYAttr != null && _cadOrientationAttr != null)
			return true;

		// Loads the attribute map with the argument 12 and scans all values by name; when a name
		// occurs more than once, the last match in iteration order wins.
		Hashtable<String, Attribute> attrList = AttributeCache.getAttributesMap(response, session, 12);

		Attribute cadRefAttr = null;
		Attribute cadOrgXAttr = null;
		Attribute cadOrgYAttr = null;
		Attribute cadOrientationAttr = null;

		for (Attribute attr : attrList.values())
		{
			// CAD_REFERENCE counts only if it is of document reference type; the three numeric
			// attributes are matched by name alone.
			if (attr.getName().equals("CAD_REFERENCE") && attr.isDocReferenceType())
				cadRefAttr = attr;

			if (attr.getName().equals("CAD_OFFSET_X"))
				cadOrgXAttr = attr;

			if (attr.getName().equals("CAD_OFFSET_Y"))
				cadOrgYAttr = attr;

			if (attr.getName().equals("CAD_ORIENTATION"))
				cadOrientationAttr = attr;

		}

		// The static fields are written only when all four were found, so a partial set is never
		// cached and the next call searches again.
		if (cadRefAttr != null && cadOrgXAttr != null && cadOrgYAttr != null && cadOrientationAttr != null)
		{
			_cadRefAttr = cadRefAttr;
			_cadOrgXAttr = cadOrgXAttr;
			_cadOrgYAttr = cadOrgYAttr;
			_cadOrientationAttr = cadOrientationAttr;
			return true;
		}
		else
			return false;
	}

	private static double parseDouble(String dString, double defVal, String dText) throws NumberFormatException
	{
		// When StringUtils.checkForValue reports no value, defVal is returned without parsing. A
		// malformed string is logged and the NumberFormatException rethrown, so
		// saveCadRegistrationInAttributes aborts instead of storing a default.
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

	private static int parseInt(String iString, int defVal, String iText) throws NumberFormatException
	{
		// Same contract as parseDouble, for integers: no value gives defVal, and malformed input
		// such as 2.0 is logged and rethrown.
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

	/*
	 * orientationString: orientation code (0..7)
	 * hSizeString: ROMD hsize, vSizeString: ROMD vsize
	 * margLeftString: graphic_marginleft, margTopString: graphic_margintop,
	 * margRightString: graphic_marginright, margBottomString: graphic_marginbottom
	 * 
	 * Save CAD versionId (can be null), origins and orientation into the
	 * document version attributes. Returns true if the attributes were changed
	 * and saved, false otherwise.
	 */
	public static boolean saveCadRegistrationInAttributes(HttpServletResponse response, HttpSession session, String loginID, String docVerID, String cadDocVerID,
			String orgXString, String orgYString, String orientationString, String hSizeString, String vSizeString, String margLeftString, String margTopString,
			String margRightString, String margBottomString) throws IOException, InvalidFilterParameter, ConfigurationException
	{

		// Without all four CAD attribute definitions nothing can be stored, so a
		// ConfigurationException is raised before any input is parsed.
		if (!hasCadReferenceAttributes(response, session))
			throw new ConfigurationException("CAD Reference Attributes not defined");

		// check and parse inputs
		double orgX = parseDouble(orgXString, 0.0, "orgX");
		double orgY = parseDouble(orgYString, 0.0, "orgY");
		// Empty position, size and margin inputs fall back to 0 and malformed ones throw; the
		// orientation must be an integer string, empty gives 0, and a code outside 0..7 is
		// rejected by the switch below.
		int orientation = parseInt(orientationString, 0, "orientation");

		double hSize = parseDouble(hSizeString, 0.0, "hSize");
		double vSize = parseDouble(vSizeString, 0.0, "vSize");
		double margLeft = parseDouble(margLeftString, 0.0, "margLeft");
		double margTop = parseDouble(margTopString, 0.0, "margTop");
		double margRight = parseDouble(margRightString, 0.0, "margRight");
		double margBottom = parseDouble(margBottomString, 0.0, "margBottom");

		double temp;
		// Converts the viewer's offset into the stored form using sizes and margins;
		// transformCadFromRomdToViewer applies the reverse mapping, so with equal sizes and
		// margins a value round-trips. Example for case 0 with margLeft 10, margTop 20, orgX 5 and
		// orgY 30: the stored orgX is -15 and orgY 10, and the viewer transform turns these back
		// into 5 and 30.
		switch (orientation)
		{
		// @formatter:off
		case 0: // case Tpathconstants.norotflipping:
			orgX = -margLeft - orgX; // For case 0 we need to subtract
										// margin !!
			orgY = 0.0f - margTop + orgY;
			break;
		// @formatter:on
		case 2: // case Tpathconstants.rot180:
			// Rotation by 180 measures from the far edges: hsize 100, margRight 4 and orgX 5 store
			// 109; vsize 50, margBottom 2 and orgY 30 store 22.
			orgX = orgX + hSize + margRight;
			orgY = vSize - orgY + margBottom;
			break;
		// @formatter:off
        case 4: //case Tpathconstants.flip:
            // Flip only: x is measured from the right edge (hsize plus margRight), y as in case 0.
            orgX = hSize + orgX + margRight;
            orgY = -margTop + orgY;
            break;
        case 6: //case Tpathconstants.rot180flipping:
            // x is handled as in case 0, y from the bottom edge as in case 2.
            orgX = -margLeft -orgX;
            orgY = vSize - orgY + margBottom;
            break;
        case 1: //case Tpathconstants.rot90:
            // Quarter-turn codes swap the axes and are stored under the paired code: 1 is saved as
            // 3 and 3 as 1, likewise 5 as 7 and 7 as 5; the viewer transform swaps them back.
            orientation = 3;
            temp = orgX;
            // Example: orgX 5, orgY 30, margLeft 10, margBottom 2 and vsize 50 store orgX 20 and
            // orgY 57.
            orgX = orgY - margLeft;
            orgY = temp + margBottom + vSize;
            break;
        case 3: //case Tpathconstants.rot270:
            orientation = 1;
            temp = orgX;
            // Example: hsize 100, margRight 4 and orgY 30 give a stored orgX of 74; orgX 5 with
            // margTop 20 gives a stored orgY of -25.
            orgX = hSize - orgY + margRight;
            orgY = -temp - margTop;
            break;
        case 5: //case Tpathconstants.rot270flipping:
            orientation = 7;
            temp = orgX;
            orgX = orgY - margLeft;	
            orgY = -margTop - temp;
            break;
        case 7: //case Tpathconstants.rot90flipping:
            orientation = 5;
            temp = orgX;
            orgX = hSize - orgY + margRight;
            orgY = temp + vSize + margBottom;
            break;
		// @formatter:on
		default:
			// Any other code is logged and thrown as InvalidParameterException; nothing has been
			// read from or written to the backend at this point.
			_logger.severe("Orientation value " + orientation + " is not supported");
			throw new InvalidParameterException("Orientation value " + orientation + " is not supported");
		}

		// If the document manager bean cannot be found, the call reports no change instead of
		// throwing.
		DocumentMgrTM documentMgrTM = (DocumentMgrTM) DBTMUtils.findBean(response, session, DocumentMgrTM.class);
		if (documentMgrTM == null)
			return false;
		DocVersion docVersion = documentMgrTM.findDocVersionById(loginID, docVerID);

		// The transformed offsets and the possibly swapped orientation code go to the private
		// overload, which compares them with the stored values and persists them.
		return saveCadRegistrationInAttributes(documentMgrTM, loginID, docVersion, cadDocVerID, orgX, orgY, orientation);
	}

	private static boolean saveCadRegistrationInAttributes(DocumentMgrTM documentMgrTM, String loginID, DocVersion docVersion, String cadDocVerID, double orgX,
			double orgY, int orientation)
	{

		String docID = docVersion.getDocumentID();
		String docVerID = docVersion.getObjectID();

		AttributeValueView avv;
		Vector<AttributeValueView> docAttrValueViewList;
		boolean changed = false;

		// loadAttributeViewByCategory returns all assigned doc attributes,
		// including all different ref attrs
		try
		{
			docAttrValueViewList = documentMgrTM.loadAttributeViewByCategory(loginID, docID, docVerID, null);

			// A null list means there are no attribute values to inspect, so changed stays false
			// and nothing is saved.
			if (docAttrValueViewList != null)
			{
				// find AttributeValueView for _cadRefAttr
				for (Iterator iterator = docAttrValueViewList.iterator(); iterator.hasNext();)
				{
					avv = (AttributeValueView) iterator.next();
					// Only the assigned value of the CAD reference attribute is edited; the loop
					// stops after it at the break below.
					if (_cadRefAttr.getObjectID().equals(avv.getAttribute().getObjectID()))
					{
						Vector<DocumentReferenceAttributeView> drefs = null;
						DocumentReferenceAttributeView dref = null;
						// With a CAD version ID the registration is written into the first
						// document reference; when there is none, a reference list holding one new
						// empty reference is attached to the value.
						if (StringUtils.checkForValue(cadDocVerID))
						{
							if (avv.getValue().hasDocReferences())
							{
								drefs = avv.getValue().getDocReferences();
								dref = (DocumentReferenceAttributeView) drefs.get(0);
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
							// Existing properties are matched to the three CAD attributes by
							// attribute ID; any other properties in the list are left as they are.
							if (docRefProps != null)
							{
								for (DocumentRefAttrProperty docRefProp : docRefProps)
								{
									if (_cadOrgXAttr.getObjectID().equals(docRefProp.getAttributeID()))
										docRefPropOrgX = docRefProp;
									else if (_cadOrgYAttr.getObjectID().equals(docRefProp.getAttributeID()))
										docRefPropOrgY = docRefProp;
									else if (_cadOrientationAttr.getObjectID().equals(docRefProp.getAttributeID()))
										docRefPropOrientation = docRefProp;
								}
							}
							else
							{
								// A reference without a property list gets a new one and counts as
								// changed, since the list is assigned back to the reference below.
								docRefProps = new Vector<DocumentRefAttrProperty>();
								changed = true;
							}

							// The three properties follow one pattern: a missing one is created,
							// appended, given its attribute ID and written. An existing one is
							// rewritten only when its stored value differs numerically, so a
							// stored 5 or 5.0 for orgX 5.0 counts as unchanged. An unparseable
							// stored value is logged and overwritten.
							boolean unchanged = false;
							if (docRefPropOrgX == null)
							{
								docRefPropOrgX = new DocumentRefAttrProperty();
								docRefProps.add(docRefPropOrgX);
								docRefPropOrgX.setAttributeID(_cadOrgXAttr.getObjectID());
							}
							else
							{
								// get value and check change:
								String val = docRefPropOrgX.getValueAsString();
								try
								{
									double d = Double.valueOf(val);
									if (d == orgX)
										unchanged = true;
								}
								catch (NumberFormatException ex)
								{
									_logger.warning("saveCadRegistrationInAttributes: illegal number format for " + _cadOrgXAttr.getName() + ": " + val);
								}
							}
							if (!unchanged)
							{
								docRefPropOrgX.setStringValue(Double.toString(orgX));
								changed = true;
							}

							boolean unchanged1 = false;
							if (docRefPropOrgY == null)
							{
								docRefPropOrgY = new DocumentRefAttrProperty();
								docRefProps.add(docRefPropOrgY);
								docRefPropOrgY.setAttributeID(_cadOrgYAttr.getObjectID());
							}
							else
							{
								// get value and check change:
								String val = docRefPropOrgY.getValueAsString();
								try
								{
									double d = Double.valueOf(val);
									if (d == orgY)
										unchanged1 = true;
								}
								catch (NumberFormatException ex)
								{
									_logger.warning("saveCadRegistrationInAttributes: illegal number format for " + _cadOrgYAttr.getName() + ": " + val);
								}
							}
							if (!unchanged1)
							{
								docRefPropOrgY.setStringValue(Double.toString(orgY));
								changed = true;
							}

							boolean unchanged2 = false;
							if (docRefPropOrientation == null)
							{
								docRefPropOrientation = new DocumentRefAttrProperty();
								docRefProps.add(docRefPropOrientation);
								docRefPropOrientation.setAttributeID(_cadOrientationAttr.getObjectID());
							}
							else
							{
								// get value and check change:
								String val = docRefPropOrientation.getValueAsString();
								try
								{
									// The stored orientation is rounded before the comparison, so
									// a stored 3.0 matches code 3.
									int d = (int) Math.round(Double.valueOf(val));
									if (d == orientation)
										unchanged2 = true;
								}
								catch (NumberFormatException ex)
								{
									_logger.warning("saveCadRegistrationInAttributes: illegal number format for " + _cadOrientationAttr.getName() + ": " + val);
								}
							}
							if (!unchanged2)
							{
								docRefPropOrientation.setStringValue(Integer.toString(orientation));
								changed = true;
							}

							// The property list is assigned back to the reference, which covers
							// the case where it was newly created above.
							dref.setDocRefProperties(docRefProps);
						}

						// check change of cadDocVerID:
						// change in info about doc reference
						if (avv.getValue().hasDocReferences() != StringUtils.checkForValue(cadDocVerID)
								|| (dref != null && !StringUtils.compare(cadDocVerID, dref.getDocVersionID())))
						{
							// Either the presence of a reference disagrees with whether a CAD
							// version ID was given, or the referenced version ID differs. A given
							// ID is then written into the first reference, while an empty one
							// clears all references of the attribute.
							changed = true;
							if (StringUtils.checkForValue(cadDocVerID))
								dref.setDocVersionID(cadDocVerID);
							else
								avv.getValue().setDocReferences(null);
						}

						break;
					}
				}
			}
		}
		catch (WebCenterRemoteException ex)
		{
			_logger.log(Level.SEVERE, "saveCadRegistrationInAttributes -> DocumentMgrTM.loadAttributeViewByCategory", ex);
			// Remote failures while loading are logged and rethrown unchanged; nothing has been
			// saved yet.
			throw ex;
		}

		// Saving and perspective deletion happen only when some value changed, so repeating an
		// identical registration does not touch the backend.
		if (changed)
		{
			try
			{
				// The version's attribute list is replaced by the values of all loaded attribute
				// views, not only the CAD one, and then saved; each view value is cast to
				// DocVerAttrValue.
				docVersion.getAttributeList().clear();
				// refill the attribute list of the doc version with the
				// updated values
				for (Iterator iterator = docAttrValueViewList.iterator(); iterator.hasNext();)
				{
					avv = (AttributeValueView) iterator.next();
					docVersion.getAttributeList().add((DocVerAttrValue) avv.getValue());
				}
				// update in order to store updated attributes
				documentMgrTM.save(loginID, docVersion);
			}
			catch (WebCenterRemoteException ex)
			{
				_logger.log(Level.SEVERE, "saveCadRegistrationInAttributes -> documentMgrTM.save: failed saving document reference attribute for doc version: "
						+ docVersion.getObjectID(), ex);
				throw ex;
			}

			// Delete 3D perspectives
			try
			{
				// Both 3D perspectives of the version are deleted after a changed registration; a
				// failure here is rethrown even though the save above has already succeeded.
				documentMgrTM.deletePerspective(loginID, "3DVIEWCOLLADA", docVersion.getObjectID());
				documentMgrTM.deletePerspective(loginID, "3DVIEWCOLLADA_ZIPPED_JSON", docVersion.getObjectID());
			}
			catch (WebCenterRemoteException ex)
			{
				_logger.log(Level.SEVERE, "saveCadRegistrationInAttributes -> documentMgrTM.deletePerspective: failed deleting 3D perspective for doc version: "
						+ docVersion.getObjectID(), ex);
				throw ex;
			}
		}
		return changed;
	}

	/*
	 * Get Document reference attributes and return a Properties object containing the CAD
	 * properties: CAD_instanceDocVerID, CAD_orgX, CAD_orgY, CAD_orientation
	 */
	private static Properties getCadRegistrationFromAttributes(String loginID, String docID, String docVerID, DocumentMgrTM documentMgrTM)
	{

		AttributeValueView avv;
		Vector<AttributeValueView> docAttrValueViewList;
		String CAD_instanceID = ""; // is always empty
		String CAD_instanceDocVerID = "";
		String CAD_orgX = "0";
		String CAD_orgY = "0";
		String CAD_orientation = "0";
		String CAD_stationname = "";
		String CAD_renditionClass = "";
		// Counts how many of the three essential properties are still missing; each parsed orgX,
		// orgY or orientation decrements it, and any value above zero marks the result as
		// incomplete.
		int remainingProperties = 3; // Properties orgX, orgY, orientation are
										// essential

		// loadAttributeViewByCategory returns all assigned doc attributes,
		// including all different ref attrs
		try
		{
			docAttrValueViewList = documentMgrTM.loadAttributeViewByCategory(loginID, docID, docVerID, null);

			// find AttributeValueView for _cadRefAttr
			for (Iterator iterator = docAttrValueViewList.iterator(); iterator.hasNext();)
			{
				avv = (AttributeValueView) iterator.next();
				// Returns at the first value of the CAD reference attribute: empty Properties when
				// there is no usable reference, otherwise the registration keys; null only when
				// that attribute is not assigned to the version.
				if (_cadRefAttr.getObjectID().equals(avv.getAttribute().getObjectID()))
				{
					Properties p = new Properties();
					if (avv.getValue().hasDocReferences()) // Attribute has one
															// or more assigned
															// documents
					{
						// only the first reference is used
						Vector<DocumentReferenceAttributeView> drefs = avv.getValue().getDocReferences();
						DocumentReferenceAttributeView dref = (DocumentReferenceAttributeView) drefs.get(0);
						String cadDocVerID = dref.getDocVersionID();
						// A reference without a version ID is treated like no reference and gives
						// empty Properties.
						if (StringUtils.checkForValue(cadDocVerID))
						{
							CAD_instanceDocVerID = cadDocVerID;

							// get attributes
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
											// The value is parsed only to validate it; the
											// original string is what gets stored, and an
											// unparseable value keeps the default 0 and is not
											// counted as found.
											Double.valueOf(val);
											// if value can be parsed correctly:
											// store it
											CAD_orgX = val;
											remainingProperties--;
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
											// if value can be parsed correctly:
											// store it
											CAD_orgY = val;
											remainingProperties--;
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
											double d = Double.valueOf(val);
											// if value can be parsed correctly:
											// store it, converted to integer
											CAD_orientation = Integer.toString((int) Math.round(d));
											remainingProperties--;
										}
										catch (NumberFormatException ex)
										{
											_logger.warning("saveCadRegistrationInAttributes: illegal number format for " + _cadOrientationAttr.getName()
													+ ": " + val);
										}
									}
								}
							}

							if (StringUtils.checkForValue(CAD_instanceDocVerID))
							{
								p.setProperty("CAD_instanceID", CAD_instanceID);
								p.setProperty("CAD_instanceDocVerID", CAD_instanceDocVerID);
								p.setProperty("CAD_renditionClass", CAD_renditionClass);
								p.setProperty("CAD_stationname", CAD_stationname);
								p.setProperty("CAD_orientation", CAD_orientation);
								p.setProperty("CAD_orgX", CAD_orgX);
								p.setProperty("CAD_orgY", CAD_orgY);
								// Example: if only orgX and orientation parse, one property
								// remains and CAD_defIncomplete is set to true, which
								// getTransformationString reports as saved 0.
								if (remainingProperties > 0) // remaining not set
																// properties
																// orgX, orgY,
																// orientation
								{
									p.setProperty("CAD_defIncomplete", "true");
								}
							}
						}
					}
					return p;
				}
			}
		}
		catch (WebCenterRemoteException ex)
		{
			_logger.log(Level.SEVERE, "getCadRegistrationFromAttributes -> DocumentMgrTM.loadAttributeViewByCategory", ex);
			throw ex;
		}

		return null;
	}

	/**
	 * Convert the CAD registration for the orientation and margins of the view
	 * as seen by the viewer.
	 */
	private static Properties transformCadFromRomdToViewer(Document xmlDoc, Properties p) throws NumberFormatException, InvalidParameterException,
			XPathExpressionException
	{

		// Returns null without input; otherwise CAD_orgX, CAD_orgY and CAD_orientation are
		// rewritten in the given Properties object, and that same object is returned.
		if (xmlDoc == null || p == null)
			return null;

		String CAD_orientation = p.getProperty("CAD_orientation");
		String CAD_orgX = p.getProperty("CAD_orgX");
		String CAD_orgY = p.getProperty("CAD_orgY");

		// Sizes and margins always come from the first page's values, whatever page the viewer
		// shows.
		int pageIndex = 0; // default for first page

		Properties margings = getMargingsFromXMP(xmlDoc, pageIndex);
		Properties sizes = getSizesFromXMP(xmlDoc, pageIndex);

		String marginTopString = (String) margings.getProperty("margtop");
		String marginBottomString = (String) margings.getProperty("margbot");
		String marginRightString = (String) margings.getProperty("margright");
		String marginLeftString = (String) margings.getProperty("margleft");

		String graphic_widthString = (String) sizes.getProperty("hsize");
		String graphic_heightString = (String) sizes.getProperty("vsize");

		// The margin and size strings were already validated with the same parse by the helpers,
		// so they do not fail here; the CAD strings throw NumberFormatException if they are not
		// numeric.
		double marginTop = Double.parseDouble(marginTopString);
		double marginBottom = Double.parseDouble(marginBottomString);

		double marginLeft = Double.parseDouble(marginLeftString);
		double marginRight = Double.parseDouble(marginRightString);

		double graphic_width = Double.parseDouble(graphic_widthString);
		double graphic_height = Double.parseDouble(graphic_heightString);

		double orgX = Double.parseDouble(CAD_orgX);
		double orgY = Double.parseDouble(CAD_orgY);

		int orientation = Integer.parseInt(CAD_orientation);
		double temp;

		// Reverses the mapping of saveCadRegistrationInAttributes. Continuing the case 0 example
		// there, stored orgX -15 with marginLeft 10 gives 5, and stored orgY 10 with marginTop 20
		// gives 30.
		switch (orientation)
		{
		// @formatter:off
		case 0: // case Tpathconstants.norotflipping:
			orgX = -(marginLeft + orgX);
			orgY = marginTop + orgY;
			break;
		// @formatter:on
		case 2: // case Tpathconstants.rot180:
			// Example: stored 109 minus width 100 and marginRight 4 gives 5; height 50 minus 22
			// plus marginBottom 2 gives 30.
			orgX = orgX - graphic_width - marginRight;
			orgY = graphic_height - orgY + marginBottom;
			break;
		// @formatter:off
        case 4: //case Tpathconstants.flip:
            orgX = -(graphic_width - orgX + marginRight);
            orgY = marginTop + orgY;
            break;
        case 6: //case Tpathconstants.rot180flipping:
            orgX = -(marginLeft + orgX);
            orgY = graphic_height - orgY + marginBottom;
            break;
        case 1: //case Tpathconstants.rot90:
            // A stored code 1 was saved from viewer code 3 and is turned back into 3; cases 3, 5
            // and 7 swap the same way.
            orientation = 3;
            temp = orgX;
            orgX = -orgY - marginTop;
            orgY = graphic_width - temp + marginRight;
            break;
        case 3: //case Tpathconstants.rot270:
            orientation = 1;
            temp = orgX;
            // Continuing the case 1 save example, stored orgX 20 and orgY 57 with height 50,
            // marginBottom 2 and marginLeft 10 give back orgX 5 and orgY 30.
            orgX = -marginBottom - (graphic_height - orgY);
            orgY = temp + marginLeft;
            break;
        case 5: //case Tpathconstants.rot270flipping:
            orientation = 7;
            temp = orgX;
            orgX = -(graphic_height - orgY + marginBottom);
            orgY = graphic_width - temp + marginRight;                                   
            break;
        case 7: //case Tpathconstants.rot90flipping:
            orientation = 5;
            temp = orgX;
            orgX = -(marginTop + orgY);
            orgY = temp + marginLeft;            
            break;
		// @formatter:on
		default:
			// Any other stored code is logged and thrown as InvalidParameterException.
			_logger.severe("Orientation value " + CAD_orientation + " is not supported");
			throw new InvalidParameterException("Orientation value " + CAD_orientation + " is not supported");
		}

		// update transformed values
		p.setProperty("CAD_orientation", Integer.toString(orientation));
		p.setProperty("CAD_orgX", Double.toString(orgX));
		p.setProperty("CAD_orgY", Double.toString(orgY));

		return p;
	}

	/*
	 * get CAD registration from XML (if present); if not present, returns NULL.
	 * Any check whether CAD is assigned to the document needs to be done by
	 * the caller.
	 */
	private static Properties getCadRegistrationFromXML(Document xmlDoc) throws NumberFormatException, XPathExpressionException
	{

		if (xmlDoc == null)
			return null;

		String CAD_instanceID = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_instanceID");

		// Without a CAD_instanceID element no registration is read, even when offset elements
		// exist.
		if (!StringUtils.checkForValue(CAD_instanceID))
			return null;

		String CAD_renditionClass = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_renditionClass");
		String CAD_stationname = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_stationname");
		String CAD_orientation = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_orientation");
		String CAD_orgX = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_orgX");
		String CAD_orgY = getSimpleElementValue(xmlDoc, "/webcenter_graphic_data/CAD_orgY");

		// The offsets and the orientation must be present and numeric: an empty element makes the
		// parse throw NumberFormatException, which propagates to the caller. Values are
		// normalized, so an orgX of 5 comes back as 5.0.
		double orgX = Double.parseDouble(CAD_orgX);
		double orgY = Double.parseDouble(CAD_orgY);

		int orientation = Integer.parseInt(CAD_orientation);

		// No CAD_instanceDocVerID is set, so getGraphicsCadXML resolves the CAD file through the
		// instance name instead.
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
	 * Check either integer or double value.
	 * 
	 * @param numberString
	 * @param isInteger
	 * @return true if the string can be parsed
	 */
	private static boolean isWellFormattedNumber(String numberString, boolean isInteger)
	{
		// Returns false and logs a warning when the chosen parse throws NumberFormatException; the
		// parsed value itself is discarded.
		boolean wfn = true;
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
		}
		catch (NumberFormatException e)
		{
			wfn = false;
			_logger.warning("numberString: " + numberString + "; " + e.toString());
		}
		return wfn;
	}

	/**
	 * get the transformation values converted for the current orientation of the
	 * viewer.
	 */
	private static String getTransformationString(Properties cad_information)
	{
		String CAD_orientationString = cad_information.getProperty("CAD_orientation");
		String orgXString = cad_information.getProperty("CAD_orgX");
		String orgYString = cad_information.getProperty("CAD_orgY");
		// saved is 0 when the attribute registration lacked one of its three values and 1
		// otherwise, including registrations read from the ROMD XML, which never carry the
		// incomplete flag.
		boolean incomplete = "true".equals(cad_information.getProperty("CAD_defIncomplete"));

		StringBuffer CadRegistrationBuffer = new StringBuffer();
		// The values are inserted as they are, without XML encoding.
		CadRegistrationBuffer.append("<offsetx>" + orgXString + "</offsetx>");
		CadRegistrationBuffer.append("<offsety>" + orgYString + "</offsety>");
		CadRegistrationBuffer.append("<orientation>" + CAD_orientationString + "</orientation>");
		CadRegistrationBuffer.append("<saved>" + (incomplete ? "0" : "1") + "</saved>");

		return CadRegistrationBuffer.toString();
	}

	/*
	 * Returns: the value of single-text xmlDoc XML document xpath The XPath
	 * expression
	 */
	private static String getSimpleElementValue(Document xmlDoc, String xpath) throws XPathExpressionException
	{
		// The expression is compiled on every call; the string result is the text of the first
		// matching node in document order, or an empty string when none matches.
		XPath xPath = _xPathFactory.newXPath();
		return xPath.compile(xpath).evaluate(xmlDoc);
	}

	/*
	 * get the metadata string for a document. This string is in xml format.
	 * DiffVersionNumber is the version counter of the version to compare with.
	 */

	public static String getDocumentXML(String LoginID, String docVersionID, String DocID, String DiffVersionNumber, String pageNumber,
			OptimizedDocWriter optimizedDocWriter, DocumentMgrTM documentMgrTM, ProjectTM projectTM, ServletContext application, HttpServletResponse response,
			HttpSession session, boolean include_view_info)
	{
		// Delegates with extended page info turned off.
		return getDocumentXML(LoginID, docVersionID, DocID, DiffVersionNumber, pageNumber, optimizedDocWriter, documentMgrTM, projectTM, application, response,
				session, include_view_info, false);
	}

	public static String getDocumentXML(String LoginID, String docVersionID, String DocID, String DiffVersionNumber, String pageNumber,
			OptimizedDocWriter optimizedDocWriter, DocumentMgrTM documentMgrTM, ProjectTM projectTM, ServletContext application, HttpServletResponse response,
			HttpSession session, boolean include_view_info, boolean extentedPageInfo)
	{
		// The ROMD-based margin, size and CAD data is requested exactly when view info is.
		return getDocumentXML(LoginID, docVersionID, DocID, DiffVersionNumber, pageNumber, optimizedDocWriter, documentMgrTM, projectTM, application, response,
				session, include_view_info, extentedPageInfo, include_view_info);
	}

	public static String getDocumentXML(String LoginID, String docVersionID, String DocID, String DiffVersionNumber, String pageNumber,
			OptimizedDocWriter optimizedDocWriter, DocumentMgrTM documentMgrTM, ProjectTM projectTM, ServletContext application, HttpServletResponse response,
			HttpSession session, boolean include_view_info, boolean extentedPageInfo, boolean include_romd_info)
	{
		StringBuffer return_value = new StringBuffer();
		String errStr = "";
		String message = "";
		long start = System.currentTimeMillis();
		
		try
		{
			// Beans not passed in are looked up from the session; if any is still missing, a
			// status XML with value -1 is returned instead of document XML.
			if (optimizedDocWriter == null)
				optimizedDocWriter = (OptimizedDocWriter) DBTMUtils.findBean(response, session, OptimizedDocWriter.class);

			if (documentMgrTM == null)
				documentMgrTM = (DocumentMgrTM) DBTMUtils.findBean(response, session, DocumentMgrTM.class);

			if (projectTM == null)
				projectTM = (ProjectTM) DBTMUtils.findBean(response, session, ProjectTM.class);

			if (projectTM == null || documentMgrTM == null || optimizedDocWriter == null)
			{
				errStr = "Error while creating backend ejbs. Check if the application server is running";
				message = "<status><value>-1</value><message>" + errStr + "</message></status>";
				return message;
			}

			com.dorviza.webcenter.src.root.Document document = null;
			DocVersion docVersion = documentMgrTM.findDocVersionById(LoginID, docVersionID);

			if (docVersion != null)
			{
				// A null DocID is taken from the version itself, so callers may pass only the
				// version ID.
				if (DocID == null)
				{
					// take the Doc ID of the version
					DocID = docVersion.getDocumentID();
				}
				document = documentMgrTM.findById(LoginID, DocID);
			}

			// A missing version or document gives the same -1 status, which
			// GetDocumentListXMLString recognizes by its prefix and leaves out.
			if (docVersion == null || document == null)
			{
				errStr = "Error: this document is not valid anymore, you might not have view permissions on the document";
				message = "<status><value>-1</value><message>" + errStr + "</message></status>";
				return message;
			}

			// a project should be associated with the version
			Vector<Project> ProjectIDs = documentMgrTM.getDocVersionProjectList(LoginID, docVersion.getObjectID(), true);
			if (ProjectIDs == null || ProjectIDs.size() == 0)
			{
				ProjectIDs = documentMgrTM.getDocVersionProjectList(LoginID, docVersion.getObjectID(), false);

				if (ProjectIDs == null || ProjectIDs.size() == 0)
				{
					ProjectIDs = documentMgrTM.getDocumentProjectList(LoginID, DocID);
					if (ProjectIDs == null || ProjectIDs.size() == 0)
					{
						ProjectIDs = documentMgrTM.getDocumentTemplateList(LoginID, DocID);

						if (ProjectIDs == null || ProjectIDs.size() == 0)
						{
							errStr = "Error: cannot load the project of this document version";
							message = "<status><value>-1</value><message>" + errStr + "</message></status>";
							return message;
						}
					}
				}

			}
			// Elapsed-time markers are printed to standard output at numbered stages.
			System.out.println("1: (" + (System.currentTimeMillis() - start) +" ms)");
			// get the first project.
			Project project = ProjectIDs.firstElement();

			if (project == null)
			{
				errStr = "Error: cannot load the project of this document version";
				message = "<status><value>-1</value><message>" + errStr + "</message></status>";
				return message;
			}

			// get info
			String projectID = project.getObjectID();
			String projectName = project.getName();
			String documentName = document.getName();
			String revisionLetter = DocVersion.getRevisionLetter(docVersion.getRevision());
			int docVersionCounter = docVersion.getVersionCounter();
			// Stays -1 unless a version to compare with is found or given; only values above 0
			// lead to a diff.
			int diffVersionCounter = -1;
			String docTypeID = docVersion.getDocTypeID();
			String attributeCategoryID = docVersion.getAttributeCategoryID();

			boolean canEditProperties = canEditPropertiesOfDocumentVersion(response, session, application, project, docVersion);

			boolean has3DPerspective = false;
			boolean canGenerate3D = false;
			// 3D generation is offered for one fixed document type ID, or when the type and the
			// original file's extension are supported. has3DPerspective also requires the zipped
			// JSON 3D perspective to be loaded and not deleted.
			if (docTypeID.equalsIgnoreCase("00001_0000000001") || DocTypeIdUtils.isCadXSupportedGraphicsDocument(docTypeID, FileUtils.getFileExtension(docVersion.getOrigFileName())))
			{
				canGenerate3D = true;				
				
				Perspective JSON3DPerspective = documentMgrTM.getPerspective("3DVIEWCOLLADA_ZIPPED_JSON", docVersion.getObjectID(), LoginID);
				
				if (JSON3DPerspective != null && JSON3DPerspective.isLoaded() && !JSON3DPerspective.isDeleted())
					has3DPerspective = true;
			}

			// If CAD file
			if (DocTypeIdUtils.is2DViewableArtiosCADDocument(docTypeID))
			{
				// CAD documents get a single page from getXMLStringForCadFile with approval info
				// and the full version list; the compare and ROMD logic below is skipped for them.
				Approval approvalEJB = (Approval) DBTMUtils.findBean(response, session, Approval.class);
				DocVersionApprovalInfo docVerInfo = approvalEJB.findDocVersionApprovalInfoByDocVersionId(LoginID, docVersionID);
				Vector<DocVersion> docVersionList = documentMgrTM.loadVersionList(LoginID, DocID);

				String cadXML = getXMLStringForCadFile(response, session, optimizedDocWriter, projectID, projectName, DocID, docVersion, documentName,
						revisionLetter, docVersionCounter, include_view_info, docVerInfo, docVersionList, attributeCategoryID, canEditProperties, has3DPerspective, canGenerate3D);
				return_value.append(cadXML);
			}
			else
			{
				// One fixed document type ID is rendered as a page list by PageListUtils, which
				// receives the login ID of the session's LoginMgr rather than LoginID.
				if (docTypeID.equalsIgnoreCase("00001_0000000014"))
				{
					PageListTM pagelistTM = (PageListTM) DBTMUtils.findBean(response, session, PageListTM.class);
					String pageListXML = PageListUtils.getXMLStringForPageList(response, session, optimizedDocWriter, pagelistTM, LoginMgr.getLoginMgr(session).getLoginID(), projectID, projectName, DocID, docVersionID,
							documentName, docVersionCounter, include_view_info, pageNumber, extentedPageInfo, attributeCategoryID, canEditProperties);
					return_value.append(pageListXML);
				}
				else
				{
					// With no explicit compare version, any version after the first compares with
					// the nearest lower version that has a view file; e.g. current version 5 with
					// no view on version 4 but one on version 3 compares with 3. An explicit
					// number that does not parse leaves no comparison.
					if (!StringUtils.checkForValue(DiffVersionNumber))
					{
						if (docVersionCounter > 1)
						{
							Vector<DocVersion> docVersions = documentMgrTM.loadVersionList(LoginID, DocID);
							// use the nearest lower version that has a view
							DocVersion docversion = getPreviousDocumentVersionWithViewFiles(docVersions, docVersionCounter, optimizedDocWriter);
							if (docversion != null)
								diffVersionCounter = docversion.getVersionCounter();
						}
					}
					else
					{
						try
						{
							diffVersionCounter = Integer.parseInt(DiffVersionNumber);
						}
						catch (NumberFormatException e)
						{
							_logger.warning("get document info page was called with invalid parameter for the diff version counter " + DiffVersionNumber);
						}
					}

					String previous_docVersionID = null;
					// The counter is turned into a version ID by searching the loaded list; a
					// counter with no matching version leaves previous_docVersionID null and no
					// diff is produced.
					if (diffVersionCounter > 0)
					{
						// look up the version to compare with
						Vector<DocVersion> docVersions = documentMgrTM.loadVersionList(LoginID, DocID);
						DocVersion docVersionPrevious = getPreviousDocumentVersion(docVersions, diffVersionCounter);
						if (docVersionPrevious != null)
							previous_docVersionID = docVersionPrevious.getObjectID();
					}
					System.out.println("2: (" + (System.currentTimeMillis() - start) +" ms)");
					// now I have all the IDs I need
					ArrayList<String> docVersionIDs = new ArrayList<String>();
					docVersionIDs.ensureCapacity(2);
					docVersionIDs.clear();

					// Index 0 holds the current version and index 1 the compared one, if any, for
					// the batch view-path lookup.
					docVersionIDs.add(0, docVersionID);
					if (StringUtils.checkForValue(previous_docVersionID))
						docVersionIDs.add(1, previous_docVersionID);

					// gets the paths in format relative to your default view
					// document directory
					Map<String, ArrayList<String>> viewDataURLs = optimizedDocWriter.GetRelativeViewDataURLs(docVersionIDs);
					System.out.println("3: (" + (System.currentTimeMillis() - start) +" ms)");
					// Defaults to one page; set to the number of view files of the current version
					// when it has any.
					int nr_pages = 1;

					ArrayList<String> viewFiles = optimizedDocWriter.GetRelativeViewDataURL(docVersionID);
					System.out.println("4: (" + (System.currentTimeMillis() - start) +" ms)");
					ArrayList<String> viewFilesPreviousVersion = null;

					DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
					// do not resolve external entities of the parsed ROMD data
					try
					{
						builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					}
					catch (ParserConfigurationException e)
					{
						_logger.warning(e.toString());
					}
					// XInclude and entity expansion are also switched off; a feature the parser
					// does not support is only logged and parsing proceeds with the remaining
					// settings.
					builderFactory.setXIncludeAware(false);
					builderFactory.setExpandEntityReferences(false);
					DocumentBuilder builder = null;
					try
					{
						// builder stays null if creation fails; it is used only when ROMD text is
						// parsed below.
						builder = builderFactory.newDocumentBuilder();
					}
					catch (ParserConfigurationException e)
					{
						e.printStackTrace();
					}
					Document currentRomdDocument = null;
					Document previousRomdDocument = null;

					if (viewFiles != null && viewFiles.size() > 0)
					{
						nr_pages = viewFiles.size();
						if (StringUtils.checkForValue(previous_docVersionID))
						{
							viewFilesPreviousVersion = optimizedDocWriter.GetRelativeViewDataURL(previous_docVersionID);
						}
						System.out.println("5: (" + (System.currentTimeMillis() - start) +" ms)");
					}
					// pageno is 1-based; 0 means that no page was given or that the given one did
					// not parse.
					int pageno = 0;
					if (StringUtils.checkForValue(pageNumber))
					{
						try
						{
							pageno = Integer.parseInt(pageNumber);
						}
						catch (NumberFormatException e)
						{
							_logger.warning("pageNumber: " + pageNumber + "; " + e.toString());
							// set to zero on an invalid input parameter
							pageno = 0;
						}
					}

					String view_filespec_current = "";
					String view_filespec_previous = "";

					// Only the first view path of each version is used here; the compared
					// version's path is read only when the map holds two entries.
					if (viewDataURLs != null && viewDataURLs.size() > 0)
					{

						view_filespec_current = viewDataURLs.get(docVersionID).get(0);
						if (viewDataURLs.size() == 2)
						{
							view_filespec_previous = viewDataURLs.get(previous_docVersionID).get(0);
						}

					}
					// incorrect doc states?
					if (include_view_info && !StringUtils.checkForValue(view_filespec_current))
					{
						// When view info is requested, a current version without a view path ends
						// with a not-viewable status.
						errStr = "Error: this document is not viewable";
						message = "<status><value>-1</value><message>" + errStr + "</message></status>";
						return message;
					}

					// Get for current document version
					StringBuffer graphicsXML = new StringBuffer();
					// Page elements are built for multi-page documents and for single-page ones
					// whose current view path is not the bitmap marker, compared
					// case-insensitively; otherwise graphicsXML stays empty and the method returns
					// an empty string.
					if (((view_filespec_current == null) && !include_view_info)
							|| ((view_filespec_current != null) && !view_filespec_current.equalsIgnoreCase("bitmap\\\\")) || (nr_pages > 1))
					{
						// If document is a graphics document, try get additional
						// information
						int startlogPage = 0;
						String cadXML = null;

						// ROMD data, margins, sizes and CAD registration are fetched only when
						// include_romd_info is set.
						if (include_romd_info)
						{
							String ROMDCurrentString = getROMDFile(application, response, session, docVersionID, docVersion.getDocTypeID());
							System.out.println("6: (" + (System.currentTimeMillis()- start) +" ms)");
							if (StringUtils.checkForValue(ROMDCurrentString))
							{
								currentRomdDocument = builder.parse(new InputSource(new StringReader(ROMDCurrentString)));

								if (nr_pages > 1)
								{
									// get the start log page from the XMP data
									String startLogPageStr = getStartLogPageFromXMP(currentRomdDocument);
									if (StringUtils.checkForValue(startLogPageStr))
									{
										try
										{
											// The start log page is kept as an offset: a value of
											// 5 becomes 4, so page 1 is named 5.
											startlogPage = Integer.parseInt(startLogPageStr) - 1;
										}
										catch (NumberFormatException e)
										{
											_logger.warning("startlogPage: " + startLogPageStr + "; " + e.toString());
										}
									}
									System.out.println("7: (" + (System.currentTimeMillis()- start) +" ms)");
								}

								// CAD registration XML comes from the current version only; null
								// means there is nothing to add.
								cadXML = getGraphicsCadXML(response, session, application, currentRomdDocument, LoginID, project, docVersion,  documentMgrTM, canEditProperties);

							}

							// The compared version's ROMD is parsed, using the current version's
							// document type, only when that version has both a view path and an
							// ID.
							if ((!view_filespec_previous.isEmpty() && StringUtils.checkForValue(previous_docVersionID)))
							{
								String ROMDPreviousString = getROMDFile(application, response, session, previous_docVersionID, docVersion.getDocTypeID());
								if (StringUtils.checkForValue(ROMDPreviousString))
								{
									previousRomdDocument = builder.parse(new InputSource(new StringReader(ROMDPreviousString)));
								}
							}
						}

						int noPagesInXML = nr_pages;

						// When a page number is given, exactly one page element is written,
						// describing that page.
						if (pageNumber != null)
						{
							// the amount of cad data is quite large
							// resulting in long XML messages.
							// Hence return only the data for the pageNumber
							// specified
							noPagesInXML = 1;
						}
						// Every page element repeats the document, version, 3D, edit and approval
						// fields; only the page numbers, file paths and per-page margins differ.
						for (int i = 0; i < noPagesInXML; i++)
						{
							graphicsXML.append("\n");
							graphicsXML.append("<page>");
							graphicsXML.append("<projectid>" + projectID + "</projectid>\n");
							graphicsXML.append("<projectname>" + XMLUtils.encodeXml(projectName) + "</projectname>\n");
							graphicsXML.append("<docid>" + DocID + "</docid>\n");
							graphicsXML.append("<docversionid>" + docVersionID + "</docversionid>\n");
							graphicsXML.append("<docname>" + XMLUtils.encodeXml(documentName) + "</docname>\n");
							graphicsXML.append("<docversion>" + docVersionCounter + "</docversion>\n");
							if (StringUtils.checkForValue(revisionLetter))
							{
								graphicsXML.append("<docrevision>" + revisionLetter + "</docrevision>\n");
							}
							graphicsXML.append("<canGenerate3D>");
							graphicsXML.append(canGenerate3D ? "1" : "0");
							graphicsXML.append("</canGenerate3D>");
							
							graphicsXML.append("<has3DPerspective>");
							graphicsXML.append(has3DPerspective ? "1" : "0");
							graphicsXML.append("</has3DPerspective>");
							

							// diffversion is written only when a compare version was determined.
							if (diffVersionCounter > 0)
							{
								graphicsXML.append("<diffversion>" + diffVersionCounter + "</diffversion>\n");
							}
							graphicsXML.append("<attribute_category_id>");
							graphicsXML.append(attributeCategoryID);
							graphicsXML.append("</attribute_category_id>\n");
							graphicsXML.append("<can_edit_attributes>");
							graphicsXML.append(canEditProperties ? "1" : "0");
							graphicsXML.append("</can_edit_attributes>\n");

							graphicsXML.append("<document_approval_cycle_code>" + docVersion.getApprovalCycle() + "</document_approval_cycle_code>\n");
							graphicsXML.append("<document_approval_cycle_status>" + XMLUtils.encodeXml(ApprovalMgr.getCycleName(session, docVersion.getApprovalCycle()))
									+ "</document_approval_cycle_status>\n");
							graphicsXML.append("<document_approval_code>" + docVersion.getApprovalStatus() + "</document_approval_code>\n");
							graphicsXML.append("<document_approval_status>" + XMLUtils.encodeXml(ApprovalMgr.GetTypeName(response, session, docVersion.getApprovalStatus())) + "</document_approval_status>\n");

							// For multi-page documents pageno is the 1-based page and pagename
							// adds the start log page offset: page 3 with start log page 5 is
							// named 7, and without a page number the first loop pass gives pageno
							// 1 and pagename 5.
							if (nr_pages > 1)
							{
								graphicsXML.append("<pagecount>" + nr_pages + "</pagecount>\n");
								if (pageNumber != null)
								{
									graphicsXML.append("<pageno>" + pageNumber + "</pageno>\n");
									graphicsXML.append("<pagename>" + (pageno + startlogPage) + "</pagename>\n");
								}
								else
								{
									graphicsXML.append("<pageno>" + (i + 1) + "</pageno>\n");
									graphicsXML.append("<pagename>" + (i + startlogPage + 1) + "</pagename>\n");
								}
							}
							
							System.out.println("8: (" + (System.currentTimeMillis()- start) +" ms)");
							
							if (include_view_info)
							{
								if (nr_pages > 1)
								{
									if (pageNumber != null)
									{
										// For a single requested page, the version list holds the
										// other versions' paths for that same page, and a diff is
										// added only if the compared version has at least that
										// many pages.
										String versionListXML = ViewerUtils.getVersionListXML(LoginID, DocID, projectID, optimizedDocWriter, documentMgrTM, docVersionCounter, true, pageno);
										if (versionListXML != null)
										{
											graphicsXML.append(versionListXML + "\n");
										}
										graphicsXML.append("< file>" + XMLUtils.encodeXml(viewFiles.get(pageno - 1)) + "< /file>\n");
										if ((viewFilesPreviousVersion != null) && (viewFilesPreviousVersion.size() >= pageno))
										{
											graphicsXML.append("<diff>" + XMLUtils.encodeXml(viewFilesPreviousVersion.get(pageno - 1)) + "</diff>\n");
										}
									}
									else
									{
										// Without a page number, loop pass i uses view file i and
										// the compared version's file i when it has that many
										// files.
										graphicsXML.append("< file>" + XMLUtils.encodeXml(viewFiles.get(i)) + "< /file>\n");
										if ((viewFilesPreviousVersion != null) && (viewFilesPreviousVersion.size() > i))
										{
											graphicsXML.append("<diff>" + XMLUtils.encodeXml(viewFilesPreviousVersion.get(i)) + "</diff>\n");
										}
									}
									System.out.println("9: (" + (System.currentTimeMillis()- start) +" ms)");
								}
								else
								{
									// Single-page documents list every other version that has a
									// view file, then the current file, and a diff unless the
									// compared path is the bitmap marker.
									String versionListXML = ViewerUtils.getVersionListXML(LoginID, DocID, projectID, optimizedDocWriter, documentMgrTM, docVersionCounter, false, 0);

									if (StringUtils.checkForValue(versionListXML))
									{
										graphicsXML.append(versionListXML + "\n");
									}
									graphicsXML.append("< file>" + XMLUtils.encodeXml(view_filespec_current) + "< /file>\n");
									if (!view_filespec_previous.isEmpty() && StringUtils.checkForValue(previous_docVersionID)
											&& !view_filespec_previous.equalsIgnoreCase("bitmap\\\\"))
									{
										graphicsXML.append("<diff>" + XMLUtils.encodeXml(view_filespec_previous) + "</diff>\n");
									}
									System.out.println("10: (" + (System.currentTimeMillis()- start) +" ms)");
								}
								// Margins and sizes are read for the requested page, or for the
								// loop index when none was given; e.g. pageNumber 3 reads the
								// pagerange with index 2.
								int pageIndex = pageno > 0 ? pageno - 1 : i;
								if (currentRomdDocument != null)
								{
									String currentMarginsXML = ViewerUtils.getMarginsSizeXMLDocVersion(currentRomdDocument, pageIndex, true);
									if (currentMarginsXML != null)
									{
										graphicsXML.append(currentMarginsXML + "\n");
									}
								}
								if (previousRomdDocument != null)
								{
									// The compared version's values use d-prefixed tag names so
									// the viewer can tell them apart from the current ones.
									String previousMarginsXML = ViewerUtils.getMarginsSizeXMLDocVersion(previousRomdDocument, pageIndex, false);
									if (previousMarginsXML != null)
									{
										graphicsXML.append(previousMarginsXML + "\n");
									}
								}
	
								if (cadXML != null)
								{
									graphicsXML.append(cadXML + "\n");
								}
								System.out.println("11: (" + (System.currentTimeMillis()- start) +" ms)");
							}			
							graphicsXML.append("</page>\n");
						}
						
					}
					System.out.println("12: (" + (System.currentTimeMillis()- start) +" ms)");
					return_value.append(graphicsXML);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including a ROMD parse failure, replaces the whole result with a -1
			// status carrying the exception text.
			_logger.warning(e.toString());
			errStr = "Exception when getting the file information : " + e.toString();
			message = "<status><value>-1</value><message>" + errStr + "</message></status>";
			return message;
		}
		System.out.println("13: (" + (System.currentTimeMillis()- start) +" ms)");
		return return_value.toString();
	}

	private static String getXMLStringForCadFile(HttpServletResponse response, HttpSession session, OptimizedDocWriter optimizedDocWriter, String projectID,
			String projectName, String DocID, DocVersion docVersion, String documentName, String revisionLetter, int docVersionCounter, boolean include_view_info,
			DocVersionApprovalInfo docVerInfo, Vector<DocVersion> docVersionList, String attributeCategoryID, boolean canEditProperties, boolean has3DPerspective, boolean canGenerate3D)
	{
		StringBuffer return_value = new StringBuffer();
		try
		{
			String docVersionID = docVersion.getObjectID();

			// For CAD files, get the View file as seen by the end user (
			// which may be
			// different than the actual View file)
			String viewFile = optimizedDocWriter.GetSingleRelativeViewDataURL(docVersionID);
			// Without a view file the CAD page is omitted entirely and an empty string is
			// returned.
			if (!StringUtils.checkForValue(viewFile))
				return "";

			return_value.append("\n");
			return_value.append("<page>");
			return_value.append("<projectid>" + projectID + "</projectid>\n");
			return_value.append("<projectname>" + XMLUtils.encodeXml(projectName) + "</projectname>\n");
			return_value.append("<docid>" + DocID + "</docid>\n");
			return_value.append("<docname>" + XMLUtils.encodeXml(documentName) + "</docname>\n");
			// Version fields come from versionItemToXmlElements without a file element.
			return_value.append(versionItemToXmlElements(docVersionID, revisionLetter, (short) docVersionCounter, null));
			return_value.append("<attribute_category_id>");
			return_value.append(attributeCategoryID);
			return_value.append("</attribute_category_id>\n");
			return_value.append("<canGenerate3D>");
			return_value.append(canGenerate3D ? "1" : "0");
			return_value.append("</canGenerate3D>");
			
			return_value.append("<has3DPerspective>");
			return_value.append(has3DPerspective ? "1" : "0");
			return_value.append("</has3DPerspective>");
			
			
			return_value.append("<can_edit_attributes>");
			return_value.append(canEditProperties ? "1" : "0");
			return_value.append("</can_edit_attributes>\n");

			// Approval elements are written only when approval info exists; the cycle code comes
			// from that info, while the approval status comes from the version.
			if (docVerInfo != null)
			{
				return_value.append("<document_approval_cycle_code>" + docVerInfo.getApprovalCycleState() + "</document_approval_cycle_code>\n");
				return_value.append("<document_approval_cycle_status>"
						+ XMLUtils.encodeXml(ApprovalMgr.getCycleName(session, docVerInfo.getApprovalCycleState())) + "</document_approval_cycle_status>\n");
				return_value.append("<document_approval_code>" + docVersion.getApprovalStatus() + "</document_approval_code>\n");
				return_value.append("<document_approval_status>"
						+ XMLUtils.encodeXml(ApprovalMgr.GetTypeName(response, session, docVersion.getApprovalStatus())) + "</document_approval_status>\n");
			}

			// The version's ROMD text, fetched with the <metadata> argument, is appended as
			// returned.
			String romdString = DocStreamMgr.getDocVersionROMDString(response, session, docVersionID, "<metadata>");
			if (StringUtils.checkForValue(romdString))
				return_value.append(romdString);

			if (docVersionList != null)
			{
				// Every version in the list, including the current one, gets a versionlist entry
				// whose path is built from IdGenerator.extractSubDir of the version ID, the ID
				// itself and esvg.xml.
				for (int j = 0; j < docVersionList.size(); j++)
				{
					DocVersion cadDocVersion = (DocVersion) docVersionList.elementAt(j);
					String cadVersionViewFile = IdGenerator.extractSubDir(cadDocVersion.getObjectID()) + "\\" + cadDocVersion.getObjectID() + "\\esvg.xml";

					return_value.append(versionItemToXml(cadDocVersion.getObjectID(), DocVersion.getRevisionLetter(cadDocVersion.getRevision()),
							cadDocVersion.getVersionCounter(), cadVersionViewFile, false));
				}
				// The diff is the entry before the last in the list as loaded; a list with fewer
				// than two versions gets none.
				int index = docVersionList.size() - 2;
				if (index >= 0)
				{
					DocVersion cadDocVersion = (DocVersion) docVersionList.elementAt(index);
					String cadVersionViewFile = IdGenerator.extractSubDir(cadDocVersion.getObjectID()) + "\\" + cadDocVersion.getObjectID() + "\\esvg.xml";

					return_value.append("<diff>" + XMLUtils.encodeXml(cadVersionViewFile) + "</diff>");
				}
			}

			if (include_view_info)
			{
				// View info adds the current view file as the cad element plus a fixed style path.
				String DesignFileXMLString = "<cad>" + viewFile + "</cad><style>style\\style.xml</style>";
				return_value.append(DesignFileXMLString + "\n");
			}
			return_value.append("</page>");
		}
		catch (Exception e)
		{
			// Any failure drops the whole CAD page and returns an empty string.
			_logger.warning(e.toString());
			return "";
		}

		return return_value.toString();
	}

	private static String getVersionListXML(String LoginID, String DocID, String projectID, OptimizedDocWriter optimizedDocWriter, DocumentMgrTM documentMgrTM,
			int current_version_number, boolean multipage_file, int pagenr)
	{
		StringBuffer versionListXML = new StringBuffer();
		ArrayList<String> docVersionIDs = new ArrayList<String>();

		try
		{
			// Entries for the version numbered current_version_number are skipped; the result is
			// an empty string when nothing qualifies and null on any exception.
			Vector<DocVersion> documentVersions = documentMgrTM.loadVersionList(LoginID, DocID);

			// Single-page documents resolve all view paths in one batch call and use each
			// version's first path, flagging the entry multi-page when a version has more than one
			// path.
			if (!multipage_file)
			{
				// get a list of paths to the view files.
				if (documentVersions != null && documentVersions.size() > 0)
				{
					for (int i = 0; i < documentVersions.size(); i++)
					{
						DocVersion docVersion = (DocVersion) documentVersions.get(i);
						docVersionIDs.add(i, docVersion.getObjectID());
					}

					// now I have all the IDs I need
					Map<String, ArrayList<String>> viewURLs = optimizedDocWriter.GetRelativeViewDataURLs(docVersionIDs);

					if (viewURLs != null)
					{
						for (int i = 0; i < documentVersions.size(); i++)
						{
							DocVersion docVersion = (DocVersion) documentVersions.get(i);
							String docVersionID = docVersion.getObjectID();
							short versionNumber = docVersion.getVersionCounter();
							if (versionNumber != current_version_number)
							{
								ArrayList<String> viewFiles = viewURLs.get(docVersionID);
								if (viewFiles != null && viewFiles.size() > 0)
								{
									String viewFile = viewFiles.get(0);
									versionListXML.append(versionItemToXml(docVersionID, DocVersion.getRevisionLetter(docVersion.getRevision()), versionNumber,
											viewFile, viewFiles.size() > 1));
								}

							}
						}
					}
				}
			}
			else
			{
				if (documentVersions != null && documentVersions.size() > 0)
				{
					for (int i = 0; i < documentVersions.size(); i++)
					{
						DocVersion docVersion = (DocVersion) documentVersions.get(i);
						short versionNumber = docVersion.getVersionCounter();
						if (versionNumber != current_version_number)
						{
							// Multi-page documents are queried per version and use the path at
							// pagenr - 1, so a version with fewer than pagenr pages, or with an
							// empty path for that page, is left out.
							ArrayList<String> viewFiles = optimizedDocWriter.GetRelativeViewDataURL(docVersion.getObjectID());
							if (viewFiles != null && viewFiles.size() >= pagenr)
							{
								if (StringUtils.checkForValue(viewFiles.get(pagenr - 1)))
									versionListXML.append(versionItemToXml(docVersion.getObjectID(), DocVersion.getRevisionLetter(docVersion.getRevision()),
											docVersion.getVersionCounter(), viewFiles.get(pagenr - 1), viewFiles.size() > 1));
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			_logger.severe(e.toString());
			return null;
		}

		return versionListXML.toString();
	}

	/*
	 * create the XML elements containing document version information
	 * which can be put into the ViewerXML
	 */
	private static String versionItemToXmlElements(String docVersionID, String revisionLetter, short versionNumber, String viewFile)
	{
		StringBuffer versionXML = new StringBuffer();

		// Elements are joined without line breaks; revision and file are optional, and only the
		// file path is XML-encoded.
		if (StringUtils.checkForValue(revisionLetter))
			versionXML.append("<docrevision>" + revisionLetter + "</docrevision>");
		versionXML.append("<docversion>" + versionNumber + "</docversion>");
		versionXML.append("<docversionid>" + docVersionID + "</docversionid>");
		if (viewFile != null)
			versionXML.append("< file>" + XMLUtils.encodeXml(viewFile) + "< /file>");

		return versionXML.toString();
	}

	/*
	 * create a <versionlist> string containing document version Information
	 * which can be put into the ViewerXML
	 */
	private static String versionItemToXml(String docVersionID, String revisionLetter, short versionNumber, String viewFile, boolean isMultiPage)
	{
		// Returns null rather than an empty string when there is no view file; otherwise wraps the
		// version elements and an isMultiPage true or false flag in a versionlist element.
		if (StringUtils.checkForValue(viewFile))
		{
			String versionXML = "\n<versionlist>";
			versionXML = versionXML + versionItemToXmlElements(docVersionID, revisionLetter, versionNumber, viewFile);
			versionXML = versionXML + "<isMultiPage>" + String.valueOf(isMultiPage) + "</isMultiPage>";
			versionXML = versionXML + "</versionlist>";

			return versionXML;
		}
		else
		{
			return null;
		}
	}

	/*
	 * create a <cadversionlist> string containing CAD document version Information
	 * which can be put into the ViewerXML
	 */
	private static String cadVersionItemToXml(String docVersionID, String revisionLetter, short versionNumber, String viewFile)
	{
		// Same as versionItemToXml, but wraps in cadversionlist and has no multi-page flag.
		if (StringUtils.checkForValue(viewFile))
		{
			String versionXML = "\n<cadversionlist>";
			versionXML = versionXML + versionItemToXmlElements(docVersionID, revisionLetter, versionNumber, viewFile);
			versionXML = versionXML + "</cadversionlist>";

			return versionXML;
		}
		else
		{
			return null;
		}
	}

	/*
	 * get the document version with the given version counter from the vector,
	 * or null if not found.
	 */
	private static DocVersion getPreviousDocumentVersion(Vector<DocVersion> docVersion_vector, int docVersionCounter)
	{
		DocVersion _docVersion;
		// Linear search for an exact version counter; the first match wins, and a counter of 0 or
		// less or a null list gives null.
		if (docVersionCounter > 0 && docVersion_vector != null)
		{
			int nr_versions = docVersion_vector.size();
			for (int i = 0; i < nr_versions; i++)
			{
				_docVersion = docVersion_vector.get(i);
				if (_docVersion.getVersionCounter() == docVersionCounter)
				{
					return _docVersion;
				}
			}
		}
		return null;
	}

	private static DocVersion getPreviousDocumentVersionWithViewFiles(Vector<DocVersion> docVersions, int docVersionCounter, OptimizedDocWriter optimizedDocWriter)
	{
		try
		{
			DocVersion docVersion;
			String viewFile;
			if (docVersionCounter > 0)
			{
				// Walks counters downward from docVersionCounter - 1 to 1 and returns the first
				// version that exists and has a view path; e.g. counter 4 checks 3, 2, then 1.
				int docVersionLowerCounter = docVersionCounter - 1;
				do
				{
					docVersion = getPreviousDocumentVersion(docVersions, docVersionLowerCounter);
					if (docVersion != null)
					{
						viewFile = optimizedDocWriter.GetSingleRelativeViewDataURL(docVersion.getObjectID());
						if (StringUtils.checkForValue(viewFile))
						{
							return docVersion;
						}
					}
				}
				while (--docVersionLowerCounter > 0);
			}
			return null;
		}
		catch (Exception e)
		{
			// Any lookup failure ends the search with null, so no comparison is made.
			_logger.warning(e.toString());
			return null;
		}
	}

	public static String getInstanceName(HttpServletRequest request)
	{
		String servetURL = request.getRequestURL().toString();
		String servetRelPath = request.getServletPath();

		String hostURLtmp = servetURL;
		int len;
		// Cuts the request URL at the last occurrence of the servlet path, or at its last slash
		// when that path is not found after position 0, then returns the segment after the
		// remaining last slash. Example: a URL ending in /app/jsp/view.jsp with servlet path
		// /jsp/view.jsp yields app.
		int clipPos = servetURL.lastIndexOf(servetRelPath);

		if (clipPos > 0)
		{
			hostURLtmp = servetURL.substring(0, clipPos);
		}
		else
		{
			// cut file name...
			clipPos = servetURL.lastIndexOf('/');
			if (clipPos > 0)
			{
				hostURLtmp = servetURL.substring(0, clipPos);
			}
		}
		clipPos = hostURLtmp.lastIndexOf('/');
		len = hostURLtmp.length();

		String hostURL = hostURLtmp.substring(clipPos + 1, len);

		return hostURL;
	}

	public static String getHostName(HttpServletRequest request)
	{
		String servetURL = request.getRequestURL().toString();
		String servetRelPath = request.getServletPath();

		String hostURLtmp = servetURL;
		// Same cut as getInstanceName, but returns everything before the cut, so the URL ending in
		// /app/jsp/view.jsp yields the part ending in /app, without a trailing slash.
		int clipPos = servetURL.lastIndexOf(servetRelPath);
		if (clipPos > 0)
		{
			hostURLtmp = servetURL.substring(0, clipPos);
		}
		else
		{
			// cut file name...
			clipPos = servetURL.lastIndexOf('/');
			if (clipPos > 0)
			{
				hostURLtmp = servetURL.substring(0, clipPos);
			}
		}

		return hostURLtmp;
	}

	/**
	 * generate project Page XML from a project the list only shows the selected
	 * documents
	 */
	public static String GetProjectPageXMLString(String LoginID, String ProjectID, ProjectTM projectTM, OptimizedDocWriter optimizedDocWriter, String[] selectedDocs,
			DocumentMgrTM documentMgrTM, ServletContext application, HttpServletResponse response, HttpSession session, String startPageIndex)
    {
        String ProjectXML;

        // A null selection is only logged; GetDocumentListXMLString then returns an opening and
        // closing pagelist element with nothing between them.
        if (selectedDocs == null)
        {
            _logger.warning("No documents are selected to be opened in the viewer (selectedDocs is null)");
        }

        try
        {
            String ProjectName = null;
            // The project name is looked up only when an ID is given; otherwise it stays null.
            if (ProjectID != null)
            {
                Project project = (Project) projectTM.findById(LoginID, ProjectID);
                ProjectName = project.getName();
            }

            // The flag passed here is overridden per entry inside GetDocumentListXMLString.
            boolean include_view_info = false;
            ProjectXML = GetDocumentListXMLString(LoginID, ProjectID, ProjectName, optimizedDocWriter, selectedDocs, documentMgrTM, projectTM, application,
					response, session, include_view_info, startPageIndex);
            return ProjectXML;
        }
        catch (WebCenterRemoteException e)
        {            
            _logger.warning("No documents are selected to be opened in the viewer (selectedDocs is null): " + e.toString());
            // Failures produce an empty self-closing pagelist element instead of a status message.
            return "<pagelist/>";
        }
        catch (Exception x)
        {
            return "<pagelist/>";
        }
    }

	/*
	 * Get the XML string describing the selected documents. Only the first
	 * document includes the view information.
	 */
	private static String GetDocumentListXMLString(String LoginID, String ProjectID, String ProjectName, OptimizedDocWriter optimizedDocWriter, String[] selectedDocs,
			DocumentMgrTM documentMgrTM, ProjectTM projectTM, ServletContext application, HttpServletResponse response, HttpSession session,
			boolean include_view_info, String startPageIndex)
	{
		StringBuffer ProjectXMLString = new StringBuffer();

        ProjectXMLString.append("<pagelist>");
        if (selectedDocs != null)
            {
                // The reload element is always written, since the flag is a constant true.
                boolean reload_always = true;
                if (reload_always)
                {
                    ProjectXMLString.append("<reload>1</reload>");
                }
                if (startPageIndex != null)
                {
                    // The start page index is inserted as given, without parsing or encoding.
                    ProjectXMLString.append("<startpageindex>" + startPageIndex + "</startpageindex>");
                }
                for (int i = 0; i < selectedDocs.length; i++)
                {
                    try
                    {
                        // entry format: docVersionID[,docID[,...]]
                        String temp_string = selectedDocs[i];
                        // Each entry is split at its first two commas: v1 gives version v1 and a
                        // null document ID, while v1,d1 and v1,d1,x both give v1 and d1; anything
                        // after the second comma is ignored.
                        int index1 = temp_string.indexOf(",");
                        int index2 = 0;
                        if (index1 > 0)
                        {
                            index2 = temp_string.indexOf(",", index1 + 1);
                        }
                        String doc_version_ID = "";
                        String doc_ID = "";

                        if (index1 == -1) // not found
                        {
                            doc_version_ID = temp_string;
                            doc_ID = null;
                        }
                        else
                        {
                            if (index2 > 0 && index1 > 0 && index1 < index2)
                            {
                                doc_version_ID = temp_string.substring(0, index1);
                                doc_ID = temp_string.substring(index1 + 1, index2);
                            }
                            else
                            {
                                doc_version_ID = temp_string.substring(0, index1);
                                doc_ID = temp_string.substring(index1 + 1, temp_string.length());
                            }
                        }

                        // Only the first entry carries view info, whatever the include_view_info
                        // argument was.
                        if (i == 0)
                        {
                            include_view_info = true;
                        }
                        else
                        {
                            include_view_info = false;
                        }

                        String resultXML = getDocumentXML(LoginID, doc_version_ID, doc_ID, null, null, optimizedDocWriter, documentMgrTM, projectTM, application, response, session, include_view_info);

                        // Entries that produced an error status are left out, so one invalid
                        // document does not break the list.
                        if (!resultXML.startsWith("<status><value>-1</value>"))
						{
							ProjectXMLString.append(resultXML);
						}
					}
					catch (Exception e)
					{
						// An exception for one entry is printed and the loop continues with the
						// next entry.
						System.out.println("Exception occured when getting the XML string " + e.toString());
					}
				}
			}
			ProjectXMLString.append("</pagelist>");
		
		return ProjectXMLString.toString();
	}

	/*
	 * Return true if properties of document version can currently be edited
	 */
	private static boolean canEditPropertiesOfDocumentVersion(HttpServletResponse response, HttpSession session, ServletContext application, Project project,
			DocVersion docVersion) throws WebCenterRemoteException, IOException, InvalidFilterParameter
	{

		// Check 1: Check if doc version is read only within project
		boolean canEdit = DocumentUtils.canEditDocumentVersion(response, session, docVersion.getObjectID(), project);

		// Check 2: Check if configuration and approval status allows
		// editing
		if (canEdit)
			canEdit = DocumentUtils.canChangeApprovedDocumentAttributes(response, session, application, docVersion);

		// Editing is allowed only when both the project read-only check and the approval check
		// pass; the second check runs only after the first passed.
		return canEdit;
	}

	/*
	 * get the CAD registration XML of a graphics document
	 */
	private static String getGraphicsCadXML(HttpServletResponse response, HttpSession session, ServletContext application, Document xmlDoc, String LoginID, Project project, DocVersion docVersion, DocumentMgrTM documentMgrTM, boolean canEditPropertiesOfDocumentVersion) throws WebCenterRemoteException,
			IOException, InvalidFilterParameter, NumberFormatException, XPathExpressionException
	{

		// canEdit becomes true only when attribute-based registration is available, i.e. the CAD
		// attributes exist and the CAD reference attribute is assigned to the version, even if it
		// holds no reference yet.
		boolean canEdit = false;
		Properties cad_information = null;
		String DesignFileID = null; // doc version ID of the CAD file

		// If CAD reference attributes are supported, the CAD information
		// comes from the document attributes
		if (hasCadReferenceAttributes(response, session))
		{
			// attributes are the primary source of data
			cad_information = getCadRegistrationFromAttributes(LoginID, docVersion.getDocumentID(), docVersion.getObjectID(), documentMgrTM);
			if (cad_information != null)
			{
				canEdit = canEditPropertiesOfDocumentVersion;
			}
		}

		// if not found, check the ROMD XML as fallback
		if (cad_information == null || cad_information.size() == 0)
		{
			// Empty Properties from the attributes, meaning no referenced CAD version, also fall
			// back to the ROMD XML.
			cad_information = getCadRegistrationFromXML(xmlDoc);
		}

		if (cad_information != null && cad_information.size() != 0)
		{
			// convert the cad_information for the orientation of this view
			// as seen by the viewer 
			cad_information = transformCadFromRomdToViewer(xmlDoc, cad_information);
			
			// check CAD instance doc ID
			DesignFileID = cad_information.getProperty("CAD_instanceDocVerID");
			// Only attribute data carries CAD_instanceDocVerID; registrations read from the ROMD
			// XML always take this name-based fallback.
			if (!StringUtils.checkForValue(DesignFileID))
			{
				// Fall back to backward compatibility and check name
				String CAD_instanceID = cad_information.getProperty("CAD_instanceID");

				// The registration was without using CAD attribute, so look up
				// a CAD file with that name in the project
				if (StringUtils.checkForValue(CAD_instanceID))
				{
					_logger.fine("ARD filename " + CAD_instanceID);
					_logger.fine("Check whether there as an ard file in this project with this name ");

					// strip off the prefix before ":" and the path to
					// extract the designfilename of the ARD file
					int index = CAD_instanceID.indexOf(":");
					String DesignFile = null;
					if (index > 0)
					{
						String design_tmp = CAD_instanceID.substring(index + 1); // All
																					// the
																					// character
																					// after
																					// the
																					// :
						int last_index = design_tmp.lastIndexOf("/");
						if (last_index > 0)
						{
							DesignFile = design_tmp.substring(last_index + 1); // All
																				// the
																				// character
																				// after
																				// the
																				// last
																				// "/"
						}
						else
						{
							DesignFile = design_tmp;
						}
					}
					else
					{
						DesignFile = CAD_instanceID;
					}

					// check whether there is an ARD file in this project
					if (StringUtils.checkForValue(DesignFile))
					{
						// The bare file name is looked up in the current project and has to pass
						// the user's permission check; otherwise no CAD file is linked.
						DesignFileID = GetDesignFileIDInProject(LoginID, DesignFile, project.getObjectID(), documentMgrTM);
						if (!StringUtils.checkForValue(DesignFileID))
							_logger.fine("Unable to load an ard file with name " + DesignFile + " from project");
					}
				}
				else
				{
					_logger.fine("There is no cad registration in the graphics ROMD file");
				}
			}

		}
		else
		{
			// no cad registration info found
			_logger.fine("There is no cad registration in the graphics ROMD file");
		}

		// If CAD with document has been not been found at all, return null
		if (!canEdit && !StringUtils.checkForValue(DesignFileID))
		{
			// Null means neither editing nor a linked CAD version; an editable registration
			// without a CAD file yields only the cadregedit element.
			return null;
		}

		StringBuffer CadRegistrationBuffer = new StringBuffer();

		// If the current user can edit CAD attributes,
		// editing of CAD registration is allowed by tag <cadregedit>1</cadregedit>
		if ( canEdit )
			CadRegistrationBuffer.append("<cadregedit>1</cadregedit>");
		
		if (StringUtils.checkForValue(DesignFileID))
		{
			DocVersion cadDocVersion = null;
			try
			{
				// A lookup failure is logged and treated like a missing CAD version, so the result
				// holds at most the edit flag.
				cadDocVersion = documentMgrTM.findDocVersionById(LoginID, DesignFileID);
			}
			catch (WebCenterRemoteException e)
			{
				// Occurs if doc reference exist but document has been deleted
				_logger.warning("Cannot access referenced CAD file with ID: " + DesignFileID);
			}

			// Only a referenced version of a 2D-viewable CAD type adds CAD elements; for any other
			// type the registration values are not written.
			if (cadDocVersion != null && DocTypeIdUtils.is2DViewableArtiosCADDocument(cadDocVersion.getDocTypeID()))
			{
				com.dorviza.webcenter.src.root.Document cadDocument = documentMgrTM.findById(LoginID, cadDocVersion.getDocumentID());

				// These paths start with a backslash, unlike the versionlist paths built in
				// getXMLStringForCadFile.
				CadRegistrationBuffer.append("<cad>\\" + IdGenerator.extractSubDir(DesignFileID) + "\\" + DesignFileID + "\\esvg.xml</cad>"
						+ "<style>style\\style.xml</style>");
				CadRegistrationBuffer.append("<cadid>" + cadDocVersion.getDocumentID() + "</cadid>");
				CadRegistrationBuffer.append("<cadversionid>" + DesignFileID + "</cadversionid>");
				CadRegistrationBuffer.append("<caddocname>" + XMLUtils.encodeXml(cadDocument.getName()) + "</caddocname>");
				CadRegistrationBuffer.append("<cadversion>" + cadDocVersion.getVersionCounter() + "</cadversion>");
				String cadRevisionLetter = DocVersion.getRevisionLetter(cadDocVersion.getRevision());
				if (StringUtils.checkForValue(cadRevisionLetter))
				{
					CadRegistrationBuffer.append("<cadrevision>" + cadRevisionLetter + "</cadrevision>");
				}

				// Get the CAD File ROMD/XMP data
				String romdString = DocStreamMgr.getDocVersionROMDString(response, session, DesignFileID, "<metadata>");
				if (StringUtils.checkForValue(romdString))
				{
					CadRegistrationBuffer.append(romdString);
				}

				// All versions of the CAD document are listed as cadversionlist entries, including
				// the referenced one.
				Vector<DocVersion> docVersionList = documentMgrTM.loadVersionList(LoginID, cadDocVersion.getDocumentID());
				// append cad versions
				if (docVersionList != null)
				{
					for (int j = 0; j < docVersionList.size(); j++)
					{
						DocVersion listCadDocVersion = (DocVersion) docVersionList.elementAt(j);
						String cadVersionViewFile = "\\" + IdGenerator.extractSubDir(listCadDocVersion.getObjectID()) + "\\" + listCadDocVersion.getObjectID() + "\\esvg.xml";

						CadRegistrationBuffer.append(cadVersionItemToXml(listCadDocVersion.getObjectID(), DocVersion.getRevisionLetter(listCadDocVersion.getRevision()),
								listCadDocVersion.getVersionCounter(), cadVersionViewFile));
					}
				}

				// write registration offset and orientation into the XML message
				String registrationString = getTransformationString(cad_information);				
				_logger.fine("Cad registration string :" + CadRegistrationBuffer + " values : " + registrationString);
				// The offset, orientation and saved flag come last, after the CAD version list.
				CadRegistrationBuffer.append("\n" + registrationString);
			}
		}

		return CadRegistrationBuffer.toString();
	}
}
