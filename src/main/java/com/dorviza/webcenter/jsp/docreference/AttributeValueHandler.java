/*
 * Reads one attribute's submitted form value and turns it into a stored attribute value. For a doc
 * reference attribute, the request value is XML that must hold a single drs element. That element
 * either carries plain text or is handed to a DocRefAttributeValuesHandler. Any other attribute
 * goes through the unit-aware string conversion. Callers run parseValue first, which fills the
 * three instance fields, then execute, getAttrValue or updateAttrValue read them; clean clears
 * them all.
 */
package com.dorviza.webcenter.jsp.docreference;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.AttributeUnitCache;
import com.dorviza.webcenter.jsp.AttributeUtils;
import com.dorviza.webcenter.jsp.RequestUtils;
import com.dorviza.webcenter.jsp.UploadMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.valvonex.wc.ejb.ErrorTag;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AttributeValueHandler {
    /**
     * Set by parseValue as soon as attr is non-null, even when parsing then fails. The getters,
     * getAttrValue and updateAttrValue all dereference it, so calling them before parseValue or
     * after clean throws NullPointerException.
     */
    private Attribute _attribute = null;
    /**
     * Holds the converted text of a non-doc-reference attribute, or the text of a drs element
     * whose only child is a text node.
     */
    private String _stringValue = null;
    /**
     * Created only when a drs element has content other than a single text node; while it is null,
     * execute does nothing, errorOccurred returns false and collectErrors returns null.
     */
    private DocRefAttributeValuesHandler _docRefValues = null;

    private static final Logger _logger = LogMgr.getLogger(AttributeValueHandler.class);
    /**
     * Request parameter names are built as formPrefix + prefix + attribute ID; for example, prefix
     * "f_" and ID "12" give "f_UN12" and "f_isRS12".
     */
    private static final String UNIT_PREFIX = "UN";
    private static final String RS_PREFIX = "isRS";

    /**
     * Non-static inner class so that it can write the enclosing handler's _stringValue and
     * _docRefValues fields directly.
     */
    private class AttributeValueParser extends XMLDomParser {
        public AttributeValueParser() {
        }

        /**
         * Parses the value XML, which must contain exactly one <drs> node.
         */
        private boolean parseValue(String valueStr, HttpServletResponse response, HttpServletRequest request, HttpSession session, UploadMgr uploadMgr, boolean checkUnit, short smartRefIdx) throws IOException {
            boolean success = false;
            org.w3c.dom.Document doc = null;
            try {
                doc = getDocument(valueStr, false);
            } catch (ParserConfigurationException | SAXException | IOException e) {
                _logger.log(Level.SEVERE, "parseValue", e);
                return success;
            }
            // Zero drs nodes, or more than one, makes the parse fail and leaves both value fields
            // untouched.
            ArrayList<org.w3c.dom.Node> nodelist = getNodesByName(doc, "drs");
            if (nodelist != null && nodelist.size() == 1) {
                success = parseValue(nodelist.get(0), response, request, session, uploadMgr, checkUnit, smartRefIdx);
            } else
                _logger.log(Level.SEVERE, "Error parsing XML - expected one <drs> node");
            return success;
        }

        /**
         * Parses a <drs> node: a node holding only text gives the string value, otherwise
         * the doc reference values are parsed from it.
         */
        private boolean parseValue(org.w3c.dom.Node inNode, HttpServletResponse response, HttpServletRequest request, HttpSession session, UploadMgr uploadMgr, boolean checkUnit, short smartRefIdx)
                throws IOException {
            boolean success = false;
            if (inNode.getNodeName().equalsIgnoreCase("drs")) {
                // Only exactly one text child counts as a plain string. An empty drs element has
                // zero children and so falls to the handler branch.
                if (inNode.getChildNodes().getLength() == 1 && inNode.getFirstChild().getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
                    _stringValue = inNode.getFirstChild().getNodeValue();
                    success = true;
                } else {
                    // A fresh handler replaces any earlier one, so re-parsing discards previously
                    // parsed doc reference values.
                    _docRefValues = new DocRefAttributeValuesHandler();
                    success = _docRefValues.parseParameters(inNode, response, request, session, uploadMgr, checkUnit, smartRefIdx);
                }
            } else
                _logger.log(Level.SEVERE, "Error parsing XML - expected <drs> node");
            return success;
        }
    }

    protected static String getStringAttributeValue(HttpServletResponse response, HttpServletRequest request, HttpSession session, UploadMgr uploadMgr, String strVal, String formPrefix, String attrID,
                                                    boolean checkUnit) throws IOException {
        String unitId = RequestUtils.getParameterValue(uploadMgr, request, formPrefix + UNIT_PREFIX + attrID);
        // get boolean value :is attribute a restricted set?
        String isRSStr = RequestUtils.getParameterValue(uploadMgr, request, formPrefix + RS_PREFIX + attrID);
        // Only "1", in any case, marks a restricted set; a missing parameter or any other value
        // gives false.
        boolean isRestrictedSet = (isRSStr != null && isRSStr.equalsIgnoreCase("1"));
        Vector<AttributeUnit> unitsList = AttributeUnitCache.getInstance().getDBObjectsCache(response, session);
        // With no units cached, the raw request value is returned as is, skipping unit lookup and
        // restricted-set handling.
        if (VectorUtils.isEmptyOrNull(unitsList)) {
            // no units, get the value as is
            return strVal;
        }
        // The unit is looked up by the ID posted in the UN parameter.
        AttributeUnit unit = (AttributeUnit) VectorUtils.findObjectInList(unitsList, unitId);
        return AttributeUtils.getNewAttributeValue(request, session, uploadMgr, formPrefix, attrID, unit, strVal, isRestrictedSet, checkUnit);
    }

    /**
     * @return the attribute name
     */
    public String getAttributeName() {
        return _attribute.getName();
    }

    /**
     * @return the attributeId
     */
    public String getAttributeID() {
        return _attribute.getObjectID();
    }

    /**
     * @return the _attribute
     */
    public Attribute getAttribute() {
        return _attribute;
    }

    public String getAttributeType() {
        return _attribute.getUnitTypeID();
    }

    /**
     * Set / parse HTTP request for INPUT values
     */
    public boolean parseValue(HttpServletResponse response, HttpServletRequest request, HttpSession session, UploadMgr uploadMgr, Attribute attr, String formPrefix, boolean checkUnit)
            throws IOException {
        // formPrefix is required because it forms the parameter name; without it no value could be
        // read.
        if (attr == null || formPrefix == null)
            return false;
        _attribute = attr;
        // The value parameter is formPrefix followed directly by the attribute ID, for example
        // "f_12".
        String attrValueFrom_request = RequestUtils.getParameterValue(uploadMgr, request, formPrefix + _attribute.getObjectID());
        return parseValue(attrValueFrom_request, response, request, session, uploadMgr, attr, formPrefix, checkUnit);
    }

    public boolean parseValue(String attrValueFrom_request, HttpServletResponse response, HttpServletRequest request, HttpSession session, UploadMgr uploadMgr, Attribute attr, String formPrefix, boolean checkUnit)
            throws IOException {
        // This overload takes an already-read value, so callers can supply it without going
        // through the request parameter lookup.
        if (attr == null)
            return false;
        _attribute = attr;
        // A missing parameter fails the parse, but _attribute is already set, so the getters still
        // work.
        if (attrValueFrom_request == null)
            return false;
        if (_attribute.isDocReferenceType()) {
            // first parse the XML
            AttributeValueParser xmlParser = new AttributeValueParser();
            // The attribute's doc reference mode is passed on as the smart reference index used by
            // the doc reference handler.
            if (!xmlParser.parseValue(attrValueFrom_request, response, request, session, uploadMgr, checkUnit, _attribute.getDocReferenceMode()))
                return false;
        } else {
            // Non-doc-reference values always succeed here once a value is present; the converted
            // string is stored for getAttrValue or updateAttrValue.
            _stringValue = getStringAttributeValue(response, request, session, uploadMgr, attrValueFrom_request, formPrefix, _attribute.getObjectID(), checkUnit);
        }
        return true;
    }

    public void execute(HttpServletResponse response, HttpServletRequest request, HttpSession session,
                        ServletContext application, UploadMgr uploadMgr, Project project, Vector<Folder> collectionFolders,
                        DocumentMgrTM geo, DocRefSmartRefDepHandler depHandler) throws IOException {
        // Only doc reference values have work to do at this stage; plain string values need no
        // execution step.
        if (_docRefValues != null) {
            _docRefValues.execute(response, request, session, application, uploadMgr, project, collectionFolders, geo, depHandler);
        }
    }

    /**
     * Builds a new attribute value object from the parsed values.
     */
    public BaseAttrValue getAttrValue() {
        BaseAttrValue retValue = new BaseAttrValue();
        // For a doc reference attribute, _stringValue is never copied into the result, even when
        // the drs element held only text.
        if (_attribute.isDocReferenceType()) {
            if (_docRefValues != null) {
                Vector<DocumentReferenceAttributeView> docRef = _docRefValues.getDocRefAttributeViewList();
                // With no handler or no view list, the returned object keeps its default, empty
                // contents.
                if (docRef != null) {
                    retValue.setDocReferences(docRef);
                }
            }
        } else {
            retValue.setStringValue(_stringValue);
        }
        return retValue;
    }

    /**
     * Set values in DB Attr Values Object
     *
     * @return whether the attribute value was modified
     */
    public boolean updateAttrValue(BaseAttrValue attrValue) {
        if (_attribute.isDocReferenceType()) {
            // A read-only doc reference handler leaves the stored value untouched and reports no
            // change.
            if (_docRefValues == null || _docRefValues.isReadOnly())
                return false;
            // The views are built against the existing value's object ID and value type, so they
            // belong to that stored value.
            Vector<DocumentReferenceAttributeView> newDocRefVals = _docRefValues.getDocRefAttributeViewList(attrValue.getObjectID(), attrValue.getAttrValueType());
            attrValue.updateDocReferences(newDocRefVals, true);
        } else {
            // The text passes through the rich-text sanitizing helper, which is given both the
            // attribute and the existing value before the string is set.
            String valueToSet = AttributeUtils.sanitizeRichTextValueIfChanged(_attribute, attrValue, _stringValue);
            attrValue.setStringValue(valueToSet);
        }
        // whether the attribute value has changed
        return attrValue.isModified();
    }

    public boolean errorOccurred() {
        // Errors are tracked only for doc reference values; string values never report an error
        // here.
        if (_docRefValues != null)
            return _docRefValues.errorOccurred();
        return false;
    }

    public Vector<ErrorTag> collectErrors(AttrValuesErrorsContainer attrValuesErr) {
        if (_docRefValues != null)
            return _docRefValues.collectErrors(attrValuesErr);
        // Returns null rather than an empty vector when there are no doc reference values, so
        // callers must check for null.
        return null;
    }

    public void clean() {
        // After clean, the attribute getters throw until parseValue is called again.
        _attribute = null;
        _stringValue = null;
        _docRefValues = null;
    }
}
