package com.dorviza.webcenter.src.root.content;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * Helper class for retrieving content related information of a WebCenter artwork.
 * The artwork we are dealing with is referenced by the given DocID/DocVerId, but if there is a ARTWORK_CONTENT attribute,
 * the information for the content being used by the artwork are returned by the corresponding getter methods
 *
 * The content info includes:<br>
 *   - DocId<br>
 *   - DocVerId<br>
 *   - linked asset references<br>
 *   - key fonts<br>
 *   - other doc references<br>
 *   - attributes of the artwork, excluding document references and language attributes<br>
 *   - language attributes: attribute name -> value, containing language of origin ("MASTER_TEXT_LANGUAGE") and translation languages ("TRANSLATION_LANGUAGE" and/or "LOCALE_xxxxx")<br>
 */
public class ContentSourceHelper {
    
    private static final String ARTWORK_CONTENT = "ARTWORK_CONTENT";
    
    private static final String LINKED_ASSETS = "LINKED_ASSETS";
    
    private static final String FONTS = "FONTS";

    private final AppContext ctx;
    private String docId;
    private String docVerId;
    private String artworkContentDocVerId;
    private String artworkContentDocId;
    private DocVerAttrValue artworkContentAttrVal = null;
    private final DocumentMgrTMBean documentMgrTMBean;
    
    // The attribute values of the document corresponding to the (artwork or content) doc/doc-ver ID
    private List<DocVerAttrValue> docVerAttrValues = null;
    
    // Intermediate attribute info set for later use.
    
    /** Document version IDs referenced by LINKED_ASSETS attribute. */
    private Set<String> linkedAssetDocVerIds = null;
    
    /** Document version IDs referenced by FONTS attribute. */
    private Set<String> fontDocVerIds = null;
    
    /** All document version IDs not included in the sets above. */
    private Set<String> otherDocVerIds = null;
    
    /** Attribute names and their non-empty string values, excluding document references. */
    private Map<String, String> attributeMap = new HashMap<>();

    
    /**
     * Constructor taking the document IDs of the artwork.
     *
     * @param ctx the application context
     * @param docId the artwork's document id
     * @param docVerId the artworks document version id
     * @param documentMgrTMBean helper class
     */
    public ContentSourceHelper(AppContext ctx, String docId, String docVerId, DocumentMgrTMBean documentMgrTMBean) {
        // Nothing is loaded here. Attributes are loaded on the first getter call.
        this.ctx = ctx;
        this.docId = docId;
        this.docVerId = docVerId;
        this.documentMgrTMBean = documentMgrTMBean;
    }
    

    /***
     * Get the 'docId' of the artwork.
     * 
     * <p>Note: If there is a ARTWORK_CONTENT attribute (referencing the content document version)
     * the document referenced by the ARTWORK_CONTENT attribute is returned.
     *
     * @return the id of the document
     */
    public String getDocId() {
    	initState();
    	// Falls back to the artwork's own id unless an ARTWORK_CONTENT reference was found.
    	return StringUtils.checkForValue(this.artworkContentDocId) ? this.artworkContentDocId : this.docId;
    }


    /***
     * Get the document version id associated with the artwork.
     *
     * <p>Note: If there is a ARTWORK_CONTENT attribute (referencing the content document version)
     * the document version referenced by the ARTWORK_CONTENT attribute is returned.
     * 
     * @return the id of the document version
     */
    public String getDocVerId() {
    	initState();
    	return StringUtils.checkForValue(this.artworkContentDocVerId) ? this.artworkContentDocVerId : this.docVerId;
    }
    
    /** Get the document version IDs which are the source of LINKED_ASSETS attribute.
     * @return non-null set
     */
    public Set<String> getLinkedAssetDocVerIds() {
    	initState();
    	return this.linkedAssetDocVerIds;
    }

    /** Get the document version IDs which are the source of FONTS attribute.
     * @return non-null set
     */
    public Set<String> getFontDocVerIds() {
    	initState();
    	return this.fontDocVerIds;
    }
    
    /** Get all attribute values with a non-empty string representation,
     * excluding document references.
     * <p>Language attributes are taken from the content document if there is
     * an ARTWORK_CONTENT attribute, the other attributes from the artwork.
     * @return non-null map.
     */
    public Map<String, String> getAttributeMap() {
    	initState();
    	return this.attributeMap;
    }
    
    /** Get all document version IDs which are not included in 
     * linked assets and font references.
     * @return non-null set
     */
    public Set<String> getOtherDocVerIds() {
    	initState();
    	// Computed from the current attribute values. When there is an ARTWORK_CONTENT reference,
    	// these belong to the content document, while linked assets and fonts come from the
    	// artwork.
    	if (this.otherDocVerIds == null) {
    		Set<String> result = new HashSet<>();
    		for(DocVerAttrValue docVerAttrVal : this.docVerAttrValues) {
    			String attributeName = docVerAttrVal.getAttribute().getName();
    			if (docVerAttrVal.getAttribute().isDocReferenceType() 
    					&& docVerAttrVal.hasDocReferences() 
    					&& !LINKED_ASSETS.equals(attributeName)
    					&& !FONTS.equals(attributeName)) {
    				result.addAll(extractDocVersionIds(docVerAttrVal));
    			}
    		}
    		this.otherDocVerIds = result;
    	}
    	return this.otherDocVerIds;
    }


    /** Initialize all internal state at the first access. */
    private void initState() {
    	// A non-null docVerAttrValues marks the state as loaded, so the loading below runs only
    	// once.
    	if (this.docVerAttrValues != null) {
    		return;
    	}
    	
    	// Defaults in case the attributes are absent:
    	this.linkedAssetDocVerIds = Collections.emptySet();
    	this.fontDocVerIds = Collections.emptySet();

    	// Load attributes of given docId and docVerId:
    	this.docVerAttrValues = this.documentMgrTMBean.loadAttributeByCategoryLocal(this.docId, this.docVerId);

		for(DocVerAttrValue docVerAttrVal : this.docVerAttrValues) {
			Attribute attribute = docVerAttrVal.getAttribute();
			String attributeName = attribute.getName();

			if (attribute.isDocReferenceType()){
				if (ARTWORK_CONTENT.equals(attributeName) && this.artworkContentAttrVal == null) {
					// Multi-value attribute; pick the first value. Often this will be a single-value attribute.
					this.artworkContentAttrVal = docVerAttrVal;
				} else if (LINKED_ASSETS.equals(attributeName)) {
					// If the attribute occurs more than once, the last value read wins. The same
					// applies to FONTS.
					this.linkedAssetDocVerIds = extractDocVersionIds(docVerAttrVal);
				} else if (FONTS.equals(attributeName)) {
					this.fontDocVerIds = extractDocVersionIds(docVerAttrVal);
				}
			} else if (!isLanguageAttribute(attributeName)) {
				String attrValue = docVerAttrVal.getValueAsString();
				if (StringUtils.checkForValue(attrValue)) {
					this.attributeMap.put(attributeName, attrValue);
				}
			}
		}

        if (this.artworkContentAttrVal != null) {
			List<DocumentReferenceAttributeView> artworkContentDocRefs = this.artworkContentAttrVal.getDocReferences();
			if (artworkContentDocRefs != null) {
				// Only the first reference is used.
				DocumentReferenceAttributeView documentReferenceAttributeView = artworkContentDocRefs.get(0);
				this.artworkContentDocVerId = documentReferenceAttributeView.getDocVersionID();
				this.artworkContentDocId = documentReferenceAttributeView.getDocumentId();
				// This replaces the artwork's attribute values. From here on, getOtherDocVerIds
				// and getDocRefAttributesWithInstanceSequence work on the content document.
				this.docVerAttrValues = this.documentMgrTMBean.loadAttributeByCategoryLocal(this.artworkContentDocId, this.artworkContentDocVerId);
			} else {
				// An ARTWORK_CONTENT value without references leaves no attributes to scan. The id
				// getters then fall back to the artwork.
				this.docVerAttrValues = new Vector<>();
			}
		}
        // No keys overlap with the first pass, because that pass skipped language attributes.
        extractLanguageAttrValues(this.docVerAttrValues, this.attributeMap);
    }

    /** Extract all document version IDs referenced by the given attribute value,
     * returning an empty set if it has no document references.
     * @param docVerAttrVal the attribute value
     * @return non-null set
     */
	private static Set<String> extractDocVersionIds(DocVerAttrValue docVerAttrVal) {
		List<DocumentReferenceAttributeView> docRefViewList = docVerAttrVal.getDocReferences();
		if (docRefViewList == null) {
			return Collections.emptySet();
		}
		// Collecting to a set drops duplicate version ids.
		return docRefViewList.stream().map(DocumentReferenceAttribute::getDocVersionID)
				.collect(Collectors.toSet());
	}

    /**
     * Find the names of the (document referencing) attributes whose reference
     * category contains the INSTANCE_SEQUENCE attribute.
     *
     * @return the attribute names
     * @throws SQLException if loading the categories fails
     */
    public List<String> getDocRefAttributesWithInstanceSequence() throws SQLException {
    	initState();
        String instanceSequenceAttrID = getIdForAttribute("INSTANCE_SEQUENCE");
        // These are the ids of all categories that contain the INSTANCE_SEQUENCE attribute.
        Set<String> categoriesWithAttribute = new CategoryDB().loadCategories(this.ctx, instanceSequenceAttrID)
        		.stream().map(BaseObject::getObjectID)
        		.collect(Collectors.toSet());
        // The result is a list, so an attribute with several values can appear more than once.
        return this.docVerAttrValues.stream()
        		.filter(attr -> categoriesWithAttribute.contains(attr.getAttribute().getReferenceCategoryID()))
        		.map(attr -> attr.getAttribute().getName())
        		.collect(Collectors.toList());
    }

    /**Returns the ID of the attribute identified by the given name.
     */
    private static String getIdForAttribute(String attributeName) {
    	Attribute attribute = AttributeDB.findAttributeByName(attributeName);
    	// A missing attribute is reported as an unknown technical error.
    	if (attribute == null) {
    		// this should never happen, report technical error!
    		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, attributeName + " not found");
    	}
    	return attribute.getObjectID();
    }
    
    /** Extract all language values from docVerAttrValues and add them to attributeMap.
     * @param docVerAttrValues the attribute values to scan
     * @param attributeMap receives the language attribute values
     */
	private static void extractLanguageAttrValues(List<DocVerAttrValue> docVerAttrValues, Map<String, String> attributeMap) {
		for (DocVerAttrValue docVerAttrVal : docVerAttrValues) {
			Attribute attribute = docVerAttrVal.getAttribute();
			String attributeName = attribute.getName();
			if (!attribute.isDocReferenceType() && isLanguageAttribute(attributeName)) {
				String attrValue = docVerAttrVal.getValueAsString();
				if (StringUtils.checkForValue(attrValue)) {
					attributeMap.put(attributeName, attrValue);
				}
			}
		}
	}

    /**
     * MASTER_TEXT_LANGUAGE and TRANSLATION_LANGUAGE must match exactly. The locale prefix ignores
     * case, so "LOCALE_fr" and "locale_fr" both match. attributeName must not be null.
     */
    private static boolean isLanguageAttribute(String attributeName) {
        return "MASTER_TEXT_LANGUAGE".equals(attributeName)
                || "TRANSLATION_LANGUAGE".equals(attributeName)
                || attributeName.toLowerCase().startsWith("locale_");
    }

}
