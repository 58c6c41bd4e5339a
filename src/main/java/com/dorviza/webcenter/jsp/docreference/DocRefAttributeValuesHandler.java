package com.dorviza.webcenter.jsp.docreference;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.AttributeErrorTags;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.UploadMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.dorviza.webcenter.src.xml.DocumentReferenceAttributeViewXml;
import com.dorviza.webcenter.src.xml.DocumentReferenceAttributeXml;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The document references of one document reference attribute value, read from its {@code <drs>}
 * node as DocumentReferenceAttributeViewXml writes it: a {@code <dr>} per reference with its ID
 * when stored already ({@code id}), the referenced version ({@code dv}), the count and the
 * properties ({@code prlist} of {@code pr} with the property's attribute ID and its {@code prv}
 * value). A {@code readonly="1"} on the {@code <drs>} node marks a value the form shows but may
 * not change.
 */
public class DocRefAttributeValuesHandler extends XMLDomParser {

	private final Vector<DocumentReferenceAttributeView> references = new Vector<>();
	private final Vector<ErrorTag> errors = new Vector<>();
	private boolean readOnly;

	/** Reads the references in their order; false, with the error kept, when one names no version. */
	public boolean parseParameters(Node drs, HttpServletResponse response, HttpServletRequest request, HttpSession session,
			UploadMgr uploadMgr, boolean checkUnit, short smartRefIdx) {
		readOnly = "1".equals(((Element) drs).getAttribute("readonly"));
		int order = 0;
		for (Node node : getNodesByName(drs, DocumentReferenceAttributeXml.XMLTAG)) {
			Element dr = (Element) node;
			String docVersionID = getTextElement(dr, DocumentReferenceAttributeXml.DOCVERSIONIDTAG);
			if (!IdGenerator.isIDFormat(docVersionID)) {
				errors.add(AttributeErrorTags.ATTRIBUTE_DOCREF_PARSE_ERROR);
				return false;
			}
			DocumentReferenceAttributeView reference = new DocumentReferenceAttributeView();
			String id = getTextElement(dr, DocumentReferenceAttributeXml.DOCREFIDTAG);
			if (IdGenerator.isIDFormat(id)) {
				reference.setObjectID(id);
			}
			Vector<DocumentRefAttrProperty> properties = new Vector<>();
			for (Node prlist : getNodesByName(dr, DocumentReferenceAttributeViewXml.PROPLISTTAG)) {
				for (Node pr : getNodesByName(prlist, DocumentReferenceAttributeViewXml.PROPTAG)) {
					DocumentRefAttrProperty property = new DocumentRefAttrProperty();
					property.setAttributeID(((Element) pr).getAttribute("id"));
					property.setStringValue(getTextElement((Element) pr, DocumentReferenceAttributeViewXml.PROPVALUETAG));
					properties.add(property);
				}
			}
			String count = getTextElement(dr, DocumentReferenceAttributeXml.COUNTTAG);
			reference.setProperties(docVersionID, StringUtils.checkForValue(count) ? Double.parseDouble(count) : 0, ++order,
					properties, null, 0);
			references.add(reference);
		}
		return true;
	}

	/**
	 * Loads the referenced versions and their documents and gives each reference the document's
	 * name, ID, version counter and type; a version that cannot be loaded or is deleted is kept as
	 * an error.
	 */
	public void execute(HttpServletResponse response, HttpServletRequest request, HttpSession session, ServletContext application,
			UploadMgr uploadMgr, Project project, Vector<Folder> collectionFolders, DocumentMgrTM geo,
			DocRefSmartRefDepHandler depHandler) {
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		for (DocumentReferenceAttributeView reference : references) {
			try {
				DocVersion version = geo.findDocVersionById(loginID, reference.getDocVersionID());
				if (version == null || version.isDeleted()) {
					errors.add(AttributeErrorTags.ATTRIBUTE_DOCREF_DOCVERSION_NOT_FOUND);
					continue;
				}
				Document document = geo.findById(loginID, version.getDocumentID());
				reference.setBasicDocProperties(document.getName(), document.getObjectID(), version.getVersionCounter(),
						version.getDocTypeID());
			} catch (WebCenterRemoteException ex) {
				errors.add(AttributeErrorTags.ATTRIBUTE_DOCREF_DOCVERSION_NOT_FOUND);
			}
		}
	}

	public Vector<DocumentReferenceAttributeView> getDocRefAttributeViewList() {
		return references;
	}

	/** The references as those of the attribute value parentObjectID of the kind parentType. */
	public Vector<DocumentReferenceAttributeView> getDocRefAttributeViewList(String parentObjectID, int parentType) {
		for (DocumentReferenceAttributeView reference : references) {
			reference.setTypeAndParent(parentType, parentObjectID);
		}
		return references;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean errorOccurred() {
		return !errors.isEmpty();
	}

	/** The errors of this value, also added to those of the form. */
	public Vector<ErrorTag> collectErrors(AttrValuesErrorsContainer attrValuesErr) {
		attrValuesErr.addErrors(errors);
		return errors;
	}
}
