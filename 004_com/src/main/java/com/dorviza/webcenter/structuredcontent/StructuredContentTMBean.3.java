package com.dorviza.webcenter.structuredcontent;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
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
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.w3c.dom.Element;

@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {

	/**
	 * Logger 
	 **/
	private static final Logger log = LogMgr.getLogger(StructuredContentTMBean.class);

	@EJB
	DocumentMgrTMBean documentMgrTMBean;

	@EJB
	FontoEditorStatesTMBean fesTM;

	/**
	 * The lookup is tried with true first and falls back to false only when that gives null or an
	 * empty list. Having no projects in both lookups is an error.
	 */
	private List<String> getProjectsIDs(String userIdentity, String docVersionID) {
		Vector<Project> projectList = documentMgrTMBean.getDocVersionProjectList(userIdentity, docVersionID, true);
		if (projectList == null || projectList.isEmpty()) {
			projectList = documentMgrTMBean.getDocVersionProjectList(userIdentity, docVersionID, false);
		}
		if (projectList == null || projectList.isEmpty()) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
			    "Document with version ID " + docVersionID + " is not in a project");
		}
		List<String> projectIDs = projectList.stream().map(project -> project.getObjectID()).collect(Collectors.toList());
		return projectIDs;
	}

	private void addNewStructuredContentReference(String userIdentity, DocVerAttrValue target, String docVersionIDToAdd,
	    String referencePropertyID, String referencePropertyValue) {
		DocumentReferenceAttributeView docRefValue = new DocumentReferenceAttributeView();
		docRefValue.setDocVersionID(docVersionIDToAdd);
		// The new reference gets an order equal to the number already present, so with 3 existing
		// references it gets 3. A null list counts as 0.
		int order = target.getDocReferences() == null ? 0 : target.getDocReferences().size();
		docRefValue.setOrder(order);
		
		// We need the document attributes such that the UI can keep track of everything
		DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionIDToAdd);
		if (docVersion == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
			    "Document with version ID " + docVersionIDToAdd + " not found");
		}

		Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
		if (document == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document with ID " + docVersion.getDocumentID() + " not found");
		}

		docRefValue.setBasicDocProperties(document.getName(), document.getObjectID(), docVersion.getVersionCounter(), docVersion.getDocTypeID());

		Vector<DocumentRefAttrProperty> docRefProperties = new Vector<>();
		DocumentRefAttrProperty docRefProp = new DocumentRefAttrProperty();
		docRefProp.setAttributeID(referencePropertyID);
		docRefProp.setStringValue(referencePropertyValue);

		docRefProperties.add(docRefProp);
		docRefValue.setDocRefProperties(docRefProperties);

		// The reference is attached only after both lookups succeed, so a missing version or
		// document leaves target unchanged.
		target.addDocReference(docRefValue);
	}

	@Override
	@WCRUser
	public String createStructuredContentDocumentByDeepCopy(String userIdentity, String srcTemplateDocVersionID, String mapDocVersionID) {
		return EjbSetup.withContext(ctx -> {

			// Resolve source document version 
			DocVersion srcTemplateDocVersion = documentMgrTMBean.findDocVersionById(userIdentity, srcTemplateDocVersionID);

			// Resolve map document version
			documentMgrTMBean.findDocVersionById(userIdentity, mapDocVersionID);

			ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
			Vector<ProjectDoc> mapProjects = new Vector<ProjectDoc>();
			projectDocMgrDB.loadByDocVersionId(ctx, mapDocVersionID, mapProjects);
			// The map must belong to a project. When it belongs to several, the first loaded entry
			// decides the target project and folder.
			if (mapProjects.isEmpty()) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
				    "Map with docVersionID " + mapDocVersionID + " does not sit in a project");
			}

			// Make a copy inside the map's project
			ProjectDoc mapProjectDoc = mapProjects.get(0);

			StructuredContentBranchMgr mgr = new StructuredContentBranchMgr(ctx, srcTemplateDocVersion);
			// A folder with the same name in the map's project is preferred over the map's own
			// folder.
			Optional<String> optionalTargetFolderID = mgr.getTargetFolderIDWithSameName(ctx, mapProjectDoc.getProjectID());

			String targetFolderID;
			if (optionalTargetFolderID.isPresent()) {
				targetFolderID = optionalTargetFolderID.get();
			} else {
				// If we do not find a folder with the same name use the map's folder as 
				// default target folder
				targetFolderID = mapProjectDoc.getFolderID();
			}

			// Returns the version ID of the new copy, not of the template.
			DocVersionPair dvp = documentMgrTMBean.copyDocToProject(userIdentity, mapProjectDoc.getProjectID(), targetFolderID,
			    srcTemplateDocVersion.getDocumentID(), srcTemplateDocVersion.getObjectID(), null, null, new AttrValuesContainer(), false, true);

			return dvp.getVersionID();
		});
	}

	@Override
	@WCRUser
	public String lockStructuredContentDocument(String userIdentity, String docVersionId, boolean lock) {
	return	EjbSetup.withContext(ctx -> {
			DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);
			// Both lookups must succeed before the checkout state is changed.
			if (docVersion == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
				    "Document with version ID " + docVersionId + " not found");
			}

			String documentId = docVersion.getDocumentID();
	
			Document document = documentMgrTMBean.findById(userIdentity, documentId);
			if (document == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document with ID " + documentId + " not found");
			}

			// true checks the document out and false undoes the checkout. Both apply to the
			// document, not to the version.
			if (lock) {
				documentMgrTMBean.checkout(userIdentity, documentId);
			} else {
				documentMgrTMBean.undoCheckout(userIdentity, documentId);
			}

			// We return the document name
			return document.getName();
		});
	}

	/**
	 * The set holds parent:child pairs, not document IDs, so each reference edge is followed once.
	 * A document reached through several parents is visited once per parent. With A referencing B
	 * and B referencing A, the walk visits A, B, then A again, and stops when the pair A:B is
	 * already in the set.
	 */
	private void visitSCStructure(AppContext ctx, String userIdentity, String rootDocVersionId, SCStructureVisitor visitor, String editSessionId) {
		HashSet<String> checkedReferences = new HashSet<>();
		visitSCDocument(ctx, userIdentity, rootDocVersionId, checkedReferences, visitor, editSessionId);
	}

	private void visitSCDocument(AppContext ctx, String userIdentity, String docVersionId, HashSet<String> checkedReferences,
	    SCStructureVisitor visitor, String editSessionId) {

		StructuredContentDocumentFonto document = getSCDocumentForFonto(userIdentity, docVersionId, editSessionId);

		// The visitor can receive the same document more than once, including the root, so visit
		// should tolerate repeats.
		visitor.visit(document);

		if (document.getDocVersionIdsReferences() != null) {
			for (String docVersionIdReference : document.getDocVersionIdsReferences()) {
				String docVersionIdAndRef = docVersionId + ":" + docVersionIdReference;
				if (!checkedReferences.contains(docVersionIdAndRef)) {
					checkedReferences.add(docVersionIdAndRef);
					visitSCDocument(ctx, userIdentity, docVersionIdReference, checkedReferences, visitor, editSessionId);
				}
			}
		}
	}

	private XMLContentForFonto getXMLContentForFonto(AppContext ctx, EjbSetup setup, AccessControlObject aco, DocVersion docVersion, String editSessionId) {
		StringBuilder sb = new StringBuilder();
		HashSet<String> docVersionIdsReferencedFiles = null;
		org.w3c.dom.Document xmlDoc = null;
		try {
			StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, docVersion.getOrigFileName());

			// Non-DITA text content is wrapped in a minimal DITA topic with an empty title. Any
			// other non-DITA format gives an empty string and a null set of referenced IDs.
			if (type != StructuredContentMgr.DocumentTypeEnum.DITA && type != StructuredContentMgr.DocumentTypeEnum.DITAMAP) {
				if (docVersion.isTextContentDocument()) {
					String fontoDocumentIdPCMStatement = fesTM.getOrAddFontoDocumentId(editSessionId, docVersion);

					FontoDocumentInfo fdi = fesTM.getFESBySessionID(editSessionId).getFontoDocumentInfo(fontoDocumentIdPCMStatement);

					// We add the text of the text content.
					String content = getDITACompatibleTextContentXMLStringForFontoLocal(docVersion.getObjectID(), fdi.getLanguage(), fontoDocumentIdPCMStatement,
					        fdi.isSegment(), fontoDocumentIdPCMStatement);

					sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE topic PUBLIC \"-//OASIS//DTD DITA Topic//EN\" \"topic.dtd\"><topic><title></title><body>");
					sb.append(content);
					sb.append("</body></topic>");
				}
				// If it is not text content - it is another format and we do not do anything (let the editor deal with it...)
			} else {

				xmlDoc = getDomDocument(ctx, docVersion);

				docVersionIdsReferencedFiles = replaceXMLReferencesForFonto(ctx, setup, aco, xmlDoc, docVersion, editSessionId);

				// TODO: Can we avoid looking up the topic type as we might alread have parsed the file before and would have detected it then? 
				StructuredContentMgr.TopicTypeEnum topicType = StructuredContentMgr.getTopicType(ctx, docVersion);

				String content = StructuredContentMgr.convertXMLToString(xmlDoc, type, topicType);

				sb.append(content);
			}
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		XMLContentForFonto xmlContentForFonto = new XMLContentForFonto(sb.toString(), docVersionIdsReferencedFiles);
		// The parsed DOM is attached only on the DITA or DITAMAP path.
		if (xmlDoc != null) {
			xmlContentForFonto.setXmlDocument(xmlDoc);
		}
		return xmlContentForFonto;
	}

	/**
	 * Steps run in this order: hrefs and conrefs, then keyrefs, then reusable text content. Only
	 * the first step adds IDs to the returned set. A null version and a version that is not loaded
	 * both throw before the DOM is touched.
	 */
	private HashSet<String> replaceXMLReferencesForFonto(AppContext ctx, EjbSetup setup, AccessControlObject aco, org.w3c.dom.Document xmlDoc,
	    DocVersion docVersion, String editSessionId) throws SQLException {
		HashSet<String> docVersionIdsReferencedFiles = new HashSet<>();

		if (docVersion != null) {
			// The document is loaded in memory - we can resolve references
			if (docVersion.isLoaded()) {
				Set<String> docVersionIdsHRefs = replaceXMLHRefsForFonto(ctx, xmlDoc, docVersion, editSessionId);
				docVersionIdsReferencedFiles.addAll(docVersionIdsHRefs);

				replaceKeyRefsForFonto(ctx, xmlDoc, docVersion, fesTM.getFESBySessionID(editSessionId), setup, aco);

				replaceReusableTextContentForFonto(ctx, xmlDoc, docVersion, editSessionId, setup, aco);
			} else {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load referred document version.");
			}
		} else {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Invalid map docversion.");
		}
		return docVersionIdsReferencedFiles;

	}

	// href and conref are attributes on different type of tags and the only way to distinguish them is by parsing the XML
	// So, we gather all the attributes that are href or conref
	private Set<String> replaceXMLHRefsForFonto(AppContext ctx, org.w3c.dom.Document xmlDoc, DocVersion docVersion, String editSessionId) {
		Set<String> docVersionIdsHRefs = new HashSet<>();
		StructuredContentMgr.visitXMLHRefs(xmlDoc, element -> {
			String hrefValue = element.getAttribute("href");
			String conrefValue = element.getAttribute("conref");
			boolean hrefResolved = replaceXMLReferenceForFonto(ctx, docVersion, element, hrefValue, "href", docVersionIdsHRefs, editSessionId);
			boolean conRefResolved = replaceXMLReferenceForFonto(ctx, docVersion, element, conrefValue, "conref", docVersionIdsHRefs, editSessionId);

			// Neither the href nor the conref could be resolved: the reference is invalid
			if (!hrefResolved && !conRefResolved) {
				throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_INVALID_REFERENCE, "Invalid/unresolved"
				    + (StringUtils.checkForValue(hrefValue) ? " href: " + hrefValue : "") + (StringUtils.checkForValue(conrefValue) ? " conref: " + conrefValue : "")
				    + " value in XML.");
			}
		});

		return docVersionIdsHRefs;
	}

	private void replaceKeyRefsForFonto(AppContext ctx, org.w3c.dom.Document xmlDoc, DocVersion docVersion, ReadOnlyFontoEditorState fes, EjbSetup setup,
	    AccessControlObject aco) {
		StructuredContentKeyMapMgr keymapMgr = new StructuredContentKeyMapMgr(ctx, setup, aco, fes);

		StructuredContentMgr.visitXMLKeyRefs(xmlDoc, (element, keyrefValue) -> {
			String docVersionIdTopic = docVersion.getObjectID();
			// Only ph, image and fig elements are changed, and other tags with a keyref are left
			// alone. An unresolved ph keyref "brand" shows the text "[brand]".
			if ("ph".equals(element.getTagName())) {
				String resolvedKeyRefText = keymapMgr.getResolvedKeyrefText(keyrefValue, docVersionIdTopic, Optional.of(StructuredContentKey.KeyType.SEGMENT));
				if (resolvedKeyRefText == null) {
					//we use [key name] (non-existent ref) pattern to show that the key ref was not resolved
					element.setTextContent("[" + keyrefValue + "]");
				} else {
					element.setTextContent(resolvedKeyRefText);
				}
			} else if ("image".equals(element.getTagName())
			    || ("fig".equals(element.getTagName()))) {
				String resolvedKeyRefText = keymapMgr.getResolvedKeyrefText(keyrefValue, docVersionIdTopic, Optional.of(StructuredContentKey.KeyType.IMAGE));
				// An unresolved image keyref gets a JSON href whose docVersionId is
				// KEYREF_NOT_RESOLVED, together with the key name.
				if (resolvedKeyRefText == null) {
					//we add fake href to image based on key def ref - we treat it as non-existent reference
					JSONObject imageObj = new JSONObject();
					imageObj.put("docVersionId", "KEYREF_NOT_RESOLVED");
					imageObj.put("keyName", keyrefValue);
					element.setAttribute("href", imageObj.toString());
				} else {
					element.setAttribute("href", resolvedKeyRefText);
				}
			}

		});
	}

	private void replaceReusableTextContentForFonto(AppContext ctx, org.w3c.dom.Document xmlDoc, DocVersion docVersion, String editSessionId,
	    EjbSetup setup, AccessControlObject aco) throws SQLException {
		String topicLanguage = getDocumentLanguage(ctx, docVersion.getObjectID());
		StructuredContentMgr.visitReusableTextContent(xmlDoc, (docElement, inDITAReference, index) -> {
			String scReferenceId = inDITAReference.getScReferenceId();

			String languageOfReference = inDITAReference.getLanguage();
			String languageToResolve = null;

			// A language is chosen only for PCM statements. The reference's own language wins, and
			// the topic language is used otherwise. For all other references null is stored as the
			// language.
			if (inDITAReference.isPCMStatement()) {
				languageToResolve = "en";
				if (StringUtils.checkForValue(languageOfReference)) {
					languageToResolve = languageOfReference;
				} else {
					languageToResolve = topicLanguage;
				}
			}

			if (isSCReferenceId(scReferenceId)) {
				IDCombo idCombo = resolveDocVersionIdAndAddToFES(ctx, docVersion, scReferenceId, editSessionId);

				String docVersionIdReference = idCombo.getDocVersionIdReference();
				String fontoDocumentId = idCombo.getFontoDocumentId();

				// We keep the fonto document id on the reference
				inDITAReference.setFontoDocumentId(fontoDocumentId);

				DocVersion latestDocVersion = getLatestDocVersion(ctx, docVersionIdReference);
				String latestDocVersionId = latestDocVersion.getObjectID();

				String fontoDocumentIdLatestVersion = null;

				fesTM.updateIsSegmentAt(editSessionId, fontoDocumentId, inDITAReference.isSegment());
				fesTM.updateLanguageAt(editSessionId, fontoDocumentId, languageToResolve);

				// The latest version gets its own Fonto document only when it differs from the
				// referenced version and has a valid ID. Segment and language settings are copied
				// to that entry as well.
				if (IdGenerator.isIDFormat(latestDocVersionId) && !docVersionIdReference.equals(latestDocVersionId)) {
					fontoDocumentIdLatestVersion = fesTM.getOrAddFontoDocumentIdWithExtraParents(editSessionId, latestDocVersion, fontoDocumentId);
					fesTM.updateIsSegmentAt(editSessionId, fontoDocumentIdLatestVersion, inDITAReference.isSegment());
					fesTM.updateLanguageAt(editSessionId, fontoDocumentIdLatestVersion, languageToResolve);
				}

				// And we need to set the otherprops for Fonto, including the latest version info.
				String latestDocVersionNumber = String.valueOf(documentMgrTMBean.findDocVersionByIdLocal(latestDocVersionId).getVersionCounter());
				String otherprops = inDITAReference.getOtherpropsForFonto(fontoDocumentIdLatestVersion, latestDocVersionId, latestDocVersionNumber);
				docElement.setAttribute("otherprops", otherprops);

				// Existing children are removed so that the embedded text replaces the old content
				// instead of being added after it.
				while (docElement.hasChildNodes()) {
					docElement.removeChild(docElement.getFirstChild());
				}

				DITACompatibleTextContentInfo ditaCompatibleTextContentInfo = getDITACompatibleTextContentInfo(docVersionIdReference, languageToResolve);
				Permission p;
				try {
					p = setup.getDocVersionPermission(aco, docVersionIdReference);
					// Without view permission the element still gets content, but it is an error
					// text instead of the referenced text.
					if (p.isView()) {
						ditaCompatibleTextContentInfo.embedTextContentInfo(xmlDoc, docElement);
					} else {
						ditaCompatibleTextContentInfo.embedErrorText(xmlDoc, docElement, "<no permission to view this content>");
					}
				} catch (SQLException ex) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
				}
			}

		});
	}

	/**
	 * Returns true when the value was handled: a self-reference, a resolved reference, or an
	 * unresolved xref, which is only logged. Returns false only when the value is not a structured
	 * content reference ID, and the caller treats that as invalid if the other attribute also
	 * fails.
	 */
	private boolean replaceXMLReferenceForFonto(AppContext ctx, DocVersion docVersion, Element element, String scReferenceId, String xmlKey,
	    Set<String> docVersionIdsReferencedFiles, String editSessionId) {
		// First we skip a self-reference like href="#xyz" - not much to do here so we simply skip this
		if (isSelfReference(scReferenceId)) {
			return true;
		}

		// scReferenceId is the reference ID we find in XML. It is NOT the doc version ID.
		if (isSCReferenceId(scReferenceId)) {

			IDCombo idCombo = null;
			ReadOnlyFontoEditorState roFES = fesTM.getFESBySessionID(editSessionId);
			if (StructuredContentMgr.isXref(element)) {
				idCombo = resolveDocVersionIDForXref(docVersion, scReferenceId, roFES);

				if (idCombo == null) {
					// we do nothing when we couldn't resolve xref
					log.warning(() -> "Unable to resolve XREF " + scReferenceId +
					    " on doc version " + docVersion.getObjectID());
					return true;
				}
			} else {
				idCombo = resolveDocVersionIdAndAddToFES(ctx, docVersion, scReferenceId, editSessionId);
			}

			// A null from resolveDocVersionIdAndAddToFES also counts as handled. The attribute
			// keeps its original value and nothing is added to the referenced set.
			if (idCombo == null) {
				return true;
			}
			String docVersionIdReference = idCombo.getDocVersionIdReference();
			String fontoDocumentId = idCombo.getFontoDocumentId();

			docVersionIdsReferencedFiles.add(docVersionIdReference);

			// For images the attribute becomes a JSON object such as
			// {"fontoDocumentId":"f1","latestVersion":"f2"}. latestVersion is present only when a
			// newer version with a valid ID exists.
			if ("image".equals(element.getTagName())) {
				JSONObject hrefObject = new JSONObject();
				hrefObject.put("fontoDocumentId", fontoDocumentId);

				DocVersion latestDocVersion = getLatestDocVersion(ctx, docVersionIdReference);
				if (latestDocVersion != null) {
					String latestDocVersionId = latestDocVersion.getObjectID();
					if (IdGenerator.isIDFormat(latestDocVersionId) && !docVersionIdReference.equals(latestDocVersionId)) {
						String fontoDocumentIdLatestVersion = fesTM.getOrAddFontoDocumentIdWithExtraParents(editSessionId, latestDocVersion, fontoDocumentId);
						hrefObject.put("latestVersion", fontoDocumentIdLatestVersion);
					}
				}
				element.setAttribute(xmlKey, hrefObject.toString());
			} else {
				String contentReference = extractContentReference(scReferenceId);
				// For other tags the attribute is the Fonto document ID followed by any content
				// reference suffix taken from the original value.
				element.setAttribute(xmlKey, fontoDocumentId + contentReference);

				// If this is a topicref to a whole file we add a temporary title until we
				// have loaded the actual title.
				if (!StringUtils.checkForValue(contentReference) && StringUtils.equals(element.getNodeName(), "topicref")) {
					addTemporaryTitle(ctx, element, docVersionIdReference, editSessionId);
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Pairs the platform doc version ID of a reference with the Fonto document ID registered for
	 * it in the edit session.
	 */
	class IDCombo {
		String docVersionIdReference;

		public IDCombo(String docVersionIdReference, String fontoDocumentId) {
			super();
			this.docVersionIdReference = docVersionIdReference;
			this.fontoDocumentId = fontoDocumentId;
		}

		public String getDocVersionIdReference() {
			return docVersionIdReference;
		}

		public String getFontoDocumentId() {
			return fontoDocumentId;
		}

		String fontoDocumentId;
	}

	/**
	 * Called once per visit during the structure walk, which can mean several calls for the same
	 * document.
	 */
	public interface SCStructureVisitor {
		void visit(StructuredContentDocumentFonto documentFontoContent);
	}

}
