/*
 * Turns document reference views into XML text, one dr element per view. The list method sorts the
 * views with DocumentReferenceAttributeUtil.sortByOrder, may wrap them in drs tags, and hands each
 * view to the private single-view method. That method writes the shared fields through
 * DocumentReferenceAttributeXml, adds the basic view fields only outside SDK format, and then adds
 * the properties through DocumentReferenceAttrPropXml. Both helper serializers are instance fields
 * that every call reuses.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.documentreference.DocumentReferenceAttributeUtil;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

/**
 * DocumentReferenceAttributeViewXml - Used to transform DocumentReferenceAttributeView objects to XML.
 */
public class DocumentReferenceAttributeViewXml extends BaseObjectXml {

	/**
	 * Element names that getBasicFieldsInXml writes for the document name, approval status,
	 * version counter and thumbnail URL.
	 */
	public static final String DOCNAMETAG = "dn";

	public static final String PROPLISTTAG = "prlist";
	public static final String PROPTAG = "pr";

	public static final String PROPNAMETAG = "prn";
	public static final String PROPVALUETAG = "prv";

	public static final String APPSTATUSTAG = "astat";

	public static final String VERCOUNTER = "dvidx";
	public static final String DOCTHUMBNAIL = "thumb_url";
	public static final String DOCIDTAG = "doc_id";

	/**
	 * Delegates reused by every call; the dr and drs tag names also come from
	 * DocumentReferenceAttributeXml.
	 */
	private DocumentReferenceAttributeXml _documentReferenceAttributeXml = new DocumentReferenceAttributeXml();
	private DocumentReferenceAttrPropXml _documentReferenceAttrPropXml = new DocumentReferenceAttrPropXml();
	/**
	 * Transform a list of DocumentReferenceAttributeView objects to XML
	 * @param docReferenceViews A list of DocumentReferenceAttributeView objects.
	 */
	public String getInXml(Vector<DocumentReferenceAttributeView> docReferenceViews) throws InvalidParameterException {
		// Defaults: wrap the output in drs list tags and use non-SDK format, so each view includes
		// its basic fields.
		boolean includeListTags = true;
		boolean sdkFormat = false;
		return getInXml(docReferenceViews, includeListTags, sdkFormat);
	}

	/**
	 * Transform list of DocumentReferenceAttributeView objects to XML
	 * @param docReferenceViews A list of DocumentReferenceAttributeView objects.
	 */
	public String getInXml(Vector<DocumentReferenceAttributeView> docReferenceViews, boolean includeListTags, boolean sdkFormat) throws InvalidParameterException {
		// Check for null or zero size vector
		if (docReferenceViews == null || docReferenceViews.size() == 0) return "";
		// A null or empty vector returns before this point, so that case gives an empty string
		// with no list tags and no line break.
		StringBuffer xmlBuffer = new StringBuffer();
		if (includeListTags) {
			xmlBuffer.append(Xml.getBeginTag(DocumentReferenceAttributeXml.XMLLISTTAG));
		}
		//sort for display
		DocumentReferenceAttributeUtil.sortByOrder(docReferenceViews);
		// Views are written in the order the vector has after sortByOrder was applied to it.
		for (DocumentReferenceAttributeView docReferenceView : docReferenceViews) {
			xmlBuffer.append(getInXml(docReferenceView, sdkFormat));
		}
		if (includeListTags) {
			xmlBuffer.append(Xml.getEndTag(DocumentReferenceAttributeXml.XMLLISTTAG));
		}
		// The line break is added even when the list tags are left out.
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * Transform DocumentReferenceAttributeView object to XML.
	 * @param docReferenceView A DocumentReferenceAttributeView object.
	 */
	public String getBasicFieldsInXml(DocumentReferenceAttributeView docReferenceView) {
		// Each field is written only when it holds a value, so a view with none of them gives an
		// empty string.
		StringBuffer xmlBuffer = new StringBuffer();
		if (docReferenceView.getDocumentName() != null) {
			xmlBuffer.append(Xml.getFieldXml(DOCNAMETAG, docReferenceView.getDocumentName()));
		}
		// The approval status is written only when the cycle is not -1 and the status ID passes
		// IdGenerator.isIDFormat; ComplexApprovalRuleXml turns the ID into text first.
		if (docReferenceView.getApprovalCycle() != -1
				&& IdGenerator.isIDFormat(docReferenceView.getApprovalStatusID())) {
			String appStatus = ComplexApprovalRuleXml.approvalStatusIDToString(docReferenceView.getApprovalStatusID());
			xmlBuffer.append(Xml.getFieldXml(APPSTATUSTAG, appStatus));
		}
		// -1 marks a missing version counter, so no dvidx field is written.
		if (docReferenceView.getVersionCounter() != -1) {
			xmlBuffer.append(Xml.getFieldXml(VERCOUNTER, docReferenceView.getVersionCounter()));
		}
		// The thumbnail is written only when StringUtils.checkForValue accepts the URL.
		if (StringUtils.checkForValue( docReferenceView.getThumbnailURL() ) ) {
			xmlBuffer.append(Xml.getFieldXml(DOCTHUMBNAIL, docReferenceView.getThumbnailURL()));
		}

		return xmlBuffer.toString();
	}

	/**
	 * Transform DocumentReferenceAttributeView object to XML.
	 * @param docReferenceView A DocumentReferenceAttributeView object.
	 */
	private String getInXml(DocumentReferenceAttributeView docReferenceView, boolean sdkFormat) throws InvalidParameterException {
		// Output order is dr begin tag, common fields, basic fields (non-SDK only), properties,
		// end tag, line break; with sdkFormat true, a view gives only the dv field plus its
		// properties.
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(DocumentReferenceAttributeXml.XMLTAG));
	
		// Common
		xmlBuffer.append(_documentReferenceAttributeXml.getFieldsInXml(docReferenceView, sdkFormat));
		// Non-SDK only
		if (!sdkFormat)
			xmlBuffer.append(getBasicFieldsInXml(docReferenceView));

		// properties
		Vector<DocumentRefAttrProperty> docRefProps = docReferenceView.getDocRefProperties();
		// A null property vector leaves out the properties entirely; otherwise sdkFormat is passed
		// on to the property serializer.
		if (docRefProps != null) {
			xmlBuffer.append(_documentReferenceAttrPropXml.getInXml(docRefProps, sdkFormat));
		}

		xmlBuffer.append(Xml.getEndTag(DocumentReferenceAttributeXml.XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}
}
