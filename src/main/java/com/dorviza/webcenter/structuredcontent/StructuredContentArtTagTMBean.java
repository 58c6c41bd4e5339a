/*
 * Reads and saves, for a Fonto editor session, the mapping between an artwork template's tags and
 * elements of a structured-content (SC) document version. A mapping is a JSON object whose string
 * values are parsed as DitaURI. It is stored as the string value of an SC_TAG_ELEMENTS property on
 * a document reference from the artwork version to the SC version. Reads take the tag list from
 * the template's ARTWORK_TEMPLATE_ELEMENTS perspective file and load the stored mapping. They then
 * point document IDs at versions still reached through SC_REFERENCE, set topic IDs to the current
 * SC_ID, and finally swap in Fonto document IDs. Saves reverse the Fonto IDs, write the mapping,
 * recount SC_HAS_MAPPING and submit one change event per project.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Bean-managed transactions mean the container opens no transaction around these methods, so any
 * transactional behaviour comes from the code they call.
 */
@Stateless(name = "StructuredContentArtworkTagTM")
@LocalBean
@Remote(StructuredContentArtTagTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentArtTagTMBean implements StructuredContentArtTagTM {
	private static final Logger log = LogMgr.getLogger(StructuredContentArtTagTMBean.class);

	/**
	 * The document manager is used in two ways: through user-scoped lookups that take the
	 * userIdentity, and through the Local variants, which take no user, inside the mapping
	 * rewrites.
	 */
	@EJB
	DocumentMgrTMBean documentMgrTMBean;
	@EJB
	ContentLanguagesTMBean contentLanguagesTMBean;
	@EJB
	EventBusBean eventBusBean;

	/**
	 * Returns a JSON string with four keys: "tags" (the template's tags), "mapping" (this SC
	 * version's mapping in Fonto IDs), "template" (the artwork version ID and document name) and
	 * "related" (every other mapped SC reference of the same artwork). A malformed or unloadable
	 * version ID throws ILLEGALARGUMENTEXCEPTION_TAG, and a missing perspective throws
	 * FILENOTFOUNDEXCEPTION_TAG.
	 */
	@WCRUser
	public String getSCArtTagsForFonto(String userIdentity, String docVersionID, String artworkDocVersionID, ReadOnlyFontoEditorState fes) {
		return EjbSetup.withContext( ctx -> {
			DocVersion docVersion = findDocVersionById(userIdentity, docVersionID);
			DocVersion artworkDocVersion = findDocVersionById(userIdentity, artworkDocVersionID);
			Perspective perspective = new Perspective();
			PerspectiveDB perspectiveDB = new PerspectiveDB();
			// A deleted ARTWORK_TEMPLATE_ELEMENTS perspective is not matched, so it produces the
			// not-found error below.
			final boolean includeDeleted = false;
			perspectiveDB.findByVersionIdAndName(ctx, artworkDocVersionID, "ARTWORK_TEMPLATE_ELEMENTS", perspective, includeDeleted);
			// The finder fills the passed Perspective in place, so isLoaded is the only sign that
			// a row was found.
			if (!perspective.isLoaded())
				throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "Template tags for " + artworkDocVersionID + " not found");
			RemoteFile artTemplateTags = ctx.fileAPI().getPerspectiveFile(perspective);
			JSONObject availableTags = InDesignXMLToJSONConverter.xml(artTemplateTags).convert();
			// The result is an empty object when no mapping is stored or it cannot be parsed. The
			// lookup still throws when the artwork has no SC_TAG_ELEMENTS reference at all to this
			// SC version.
			JSONObject mappedElements = loadTagElementsFromDocRef(ctx, docVersion, artworkDocVersion);
			// Convert ditaURI document IDs to Fonto document IDs
			convertDocVerIDsToFontoIDs(mappedElements, fes);

			Document artworkDoc = findDocumentById(ctx, artworkDocVersion.getDocumentID());
			// The related list also contains the current SC version, because it is built from
			// every reference under the artwork's SC_TAG_ELEMENTS attributes; the loop below drops
			// it.
			JSONArray relatedTags = loadRelatedTagElements(ctx, docVersion, artworkDocVersion, fes);
			// Remove the current document from the list of related artworks
			for (int i = relatedTags.length() - 1; i >= 0; i--) {
				JSONObject entry = relatedTags.optJSONObject(i);
				// Every entry comes from buildRelatedEntry, so optJSONObject returns an object
				// here, and the entry is dropped when StringUtils.compare matches its docVersionId
				// to the requested one.
				if (StringUtils.compare(docVersionID, entry.optString("docVersionId")))
					relatedTags.remove(i);
			}
			return new JSONStringer().object()
				.key("tags").value(availableTags)
				.key("mapping").value(mappedElements)
				.key("template").object()
					.key("docVersionId").value(artworkDocVersionID)
					.key("name").value(artworkDoc.getName())
				.endObject()
				.key("related").value(relatedTags)
				.endObject()
				.toString();
			}
		);
	}

	/**
	 * Gives the same list as the "related" key of getSCArtTagsForFonto, as a JSON array string,
	 * but the requested SC version is not removed from it.
	 */
	@WCRUser
	public String getRelatedSCArtTagsForFonto(String userIdentity, String docVersionID, String artworkDocVersionID, ReadOnlyFontoEditorState fes) {
		return EjbSetup.withContext( ctx -> {
			DocVersion docVersion = findDocVersionById(userIdentity, docVersionID);
			DocVersion artworkDocVersion = findDocVersionById(userIdentity, artworkDocVersionID);
			return loadRelatedTagElements(ctx, docVersion, artworkDocVersion, fes).toString();
		});
	}

	/**
	 * Steps: check the artwork version and the user's rights, locate the reference to the SC
	 * version, store the mapping with Fonto IDs turned back into version IDs, and refresh the
	 * SC_HAS_MAPPING count. It then submits change events carrying the before and after attribute
	 * values.
	 */
	@WCRUser
	public void saveSCTagElementsForFonto(String userIdentity, String docVersionID, String artworkDocVersionID, String mappingJson, ReadOnlyFontoEditorState fes) {
		EjbSetup.withContextNoReturn( (ctx, setup) -> {
			// Need to preserve the previous state
			verifyDocVersionID(docVersionID);
			DocVersionView artworkDocVersionView = findDocVersionViewById(userIdentity, artworkDocVersionID);
			// Where the SC_TAG_ELEMENTS and SC_HAS_MAPPING are stored
			DocVersion artworkDocVersion = artworkDocVersionView.getDocVersion();
			// Permission checks run before any write, so a refused user leaves both attributes
			// untouched.
			Operator operator = checkPermissionsAndCreateOperator(ctx, setup, userIdentity, artworkDocVersion);

			// An attribute category is required because the SC_TAG_ELEMENTS search loads attribute
			// values by the artwork's category.
			if (!StringUtils.checkForValue(artworkDocVersion.getAttributeCategoryID())) {
				log.warning(() -> "No attribute category on document with version id " + artworkDocVersionID);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, docVerError(artworkDocVersionID,"must have an Attribute Category"));
			}
			String tagElementsAttrID = getIdForAttribute("SC_TAG_ELEMENTS");
			String hasMappingAttrID = getIdForAttribute("SC_HAS_MAPPING");
			DocVerAttrValue docRefAttrValue = findDocVerAttrValueForSC(ctx, artworkDocVersion, docVersionID, tagElementsAttrID);
			// The copy is filled before the mapping is edited and is passed to the change events
			// as the original value.
			DocVerAttrValue originalDocVerAttrValue = new DocVerAttrValue();
			originalDocVerAttrValue.copy(docRefAttrValue);
			// Get doc ref and property
			DocumentReferenceAttributeView docRefAttrView = checkedDocRef(docRefAttrValue, docVersionID);
			// A reference with no properties gets an empty Vector so the new property can be added
			// below.
			if (docRefAttrView.getDocRefProperties() == null)
				docRefAttrView.setDocRefProperties(new Vector<>());
			// Find doc ref property so we can update SC_TAG_ELEMENTS (or create a new one)
			DocumentRefAttrProperty docRefAttrProp = docRefAttrView.getDocRefProperties().stream()
				.filter(p -> tagElementsAttrID.equals(p.getAttributeID()))
				.findAny().orElse(null);
			// An existing SC_TAG_ELEMENTS property is overwritten in place; otherwise a new one is
			// appended to the reference's properties.
			if (docRefAttrProp == null) {
				docRefAttrProp = new DocumentRefAttrProperty();
				docRefAttrProp.setAttributeID(tagElementsAttrID);
				docRefAttrView.getDocRefProperties().add(docRefAttrProp);
			}

			// Set update mapping
			DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
			// mappingJson must parse as a JSON object; org.json throws JSONException otherwise,
			// before anything is written.
			JSONObject mappedElements = new JSONObject(mappingJson);
			convertFontoIDsToDocVerIDs(mappedElements, fes);
			docRefAttrProp.setStringValue(mappedElements.toString());
			// The whole attribute value is updated, carrying the edited property inside its
			// document reference.
			docVerAttrMgrDB.update(ctx, docRefAttrValue);
			// Set the mapped elements count
			int count = findMappedElementsCount(ctx, artworkDocVersion, tagElementsAttrID);
			DocVerAttrValue hasMappingAttrValue = DocVerAttrMgrDB.getDocVersionAttValueByAttID(
				ctx, artworkDocVersionID, artworkDocVersion.getDocumentID(), hasMappingAttrID, false);
			DocVerAttrValue originalHasMappingAttrValue = null;
			// An existing SC_HAS_MAPPING value is snapshotted and updated; otherwise a new row is
			// inserted and there is no original to report.
			if (hasMappingAttrValue != null) {
				originalHasMappingAttrValue = new DocVerAttrValue();
				originalHasMappingAttrValue.copy(hasMappingAttrValue);
				hasMappingAttrValue.setStringValue(Integer.toString(count));
				docVerAttrMgrDB.update(ctx, hasMappingAttrValue);
			} else {
				hasMappingAttrValue = new DocVerAttrValue();
				hasMappingAttrValue.setAttributeID(hasMappingAttrID);
				hasMappingAttrValue.setDocumentID(artworkDocVersion.getDocumentID());
				hasMappingAttrValue.setDocumentVersionID(artworkDocVersionID);
				hasMappingAttrValue.setStringValue(Integer.toString(count));
				docVerAttrMgrDB.insert(ctx, hasMappingAttrValue);
			}

			// The original list holds one value when SC_HAS_MAPPING was newly inserted and two
			// otherwise, while the updated list always holds both values.
			final List<DocVerAttrValue> originalAttributes = originalHasMappingAttrValue == null ?
				Arrays.asList(originalDocVerAttrValue) :
				Arrays.asList(originalDocVerAttrValue, originalHasMappingAttrValue);
			final List<DocVerAttrValue> updatedAttributes = Arrays.asList(docRefAttrValue, hasMappingAttrValue);
			// One event is submitted for each project of the artwork version; a version in no
			// project produces no event.
			artworkDocVersionView.getProjectList().forEach(
				project ->
					eventBusBean.submitEvent(
						new DocumentAttributesChangedEvent(
							ctx,
							operator,
							project.getObjectID(),
							artworkDocVersionView.getDoc(),
							artworkDocVersionID,
							originalAttributes,
							updatedAttributes)
					)
			);
		});
	}

	/**
	 * Parses the stored mapping, repoints document IDs to referenced versions, then swaps topic
	 * IDs for SC_ID. This order makes SC_ID be read from the corrected version. A non-JSON mapping
	 * makes the JSONObject constructor throw JSONException.
	 */
	public String updateMappingDocVerRefsAndTopicIDsLocal(AppContext ctx, DocVersion docVersion, String mapping) {
		JSONObject json = new JSONObject(mapping);
		updateDocVerIDsToCorrectVersion(ctx, docVersion, json);
		updateTopicIDsFromSCID(ctx, json);
		return json.toString();
	}

	/**
	 * Checks run in this order: approval state, then login, then the version permission. The
	 * returned Operator is the one reported in the change events.
	 */
	private Operator checkPermissionsAndCreateOperator(AppContext ctx, EjbSetup setup,
	                                                   String userIdentity, DocVersion artworkDocVersion) throws SQLException {
		// Check that we are allowed to change the attributes on this artwork version
		if (!EJBSecurityUtils.canChangeDocAtttributesOnApprovedDocVersion(ctx, artworkDocVersion)) {
			log.warning(() -> "Cannot change attributes of approved document with version id " + artworkDocVersion.getObjectID());
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED.name());
		}
		// Check that we have write access on the artwork version
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null)
			throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
		Permission permission = setup.getDocVersionPermission(aco, artworkDocVersion.getObjectID());
		// Both view and update rights are needed; either one alone is refused with
		// DOCUMENT_NOT_AUTHORIZED.
		if (!permission.isView() || !permission.isUpdate()) {
			log.warning(() -> "No update permissions on document with version id " + artworkDocVersion.getObjectID());
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
				StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED.name());
		}
		return AccessControlMgr.getInstance().getOperator(aco);
	}

	/**
	 * Checks only the ID format, not that the version exists.
	 */
	private void verifyDocVersionID(String docVersionID) {
		if (!IdGenerator.isIDFormat(docVersionID))
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, docVerError(docVersionID, "not valid"));
	}

	/**
	 * The lookup is scoped to the user. A null result becomes ILLEGALARGUMENTEXCEPTION_TAG with a
	 * message such as "DocVersionID X not loaded".
	 */
	private DocVersion findDocVersionById(String userIdentity, String docVersionID) {
		verifyDocVersionID(docVersionID);
		DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionID);
		if (docVersion == null)
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, docVerError(docVersionID, "not loaded"));
		return docVersion;
	}

	/**
	 * Any exception from the lookup, not only SQL failures, is rethrown under
	 * UNKNOWNSQLEXCEPTION_TAG.
	 */
	private Document findDocumentById(AppContext ctx, String documentID) {
		try {
			return DocumentMgrDB.getDocumentByID(ctx, documentID);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	private DocVersionView findDocVersionViewById(String userIdentity, String docVersionID) {
		verifyDocVersionID(docVersionID);
		DocVersionView docVersionView = documentMgrTMBean.loadDocVersionViewById(userIdentity, docVersionID, true);
		if (docVersionView == null)
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, docVerError(docVersionID, "not loaded"));
		return docVersionView;
	}

	/**
	 * Loads every attribute value in the artwork's category and keeps those whose attribute
	 * references a category that CategoryDB returns for the SC_TAG_ELEMENTS attribute ID, so
	 * SC_TAG_ELEMENTS acts as a property of reference attributes.
	 */
	private List<DocVerAttrValue> findTagElementsDocVerAttrValues(AppContext ctx, DocVersion artworkDocVersion, String tagElementsAttrID) throws SQLException, ExecutionException {
		// Loop through all DocVerAttrValues and get the reference attributes for SC_TAG_ELEMENTS
		DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
		List<DocVerAttrValue> docVerAttrValues = docVerAttrMgrDB.loadAttributesByCategory(ctx, artworkDocVersion.getDocumentID(), artworkDocVersion.getObjectID(), artworkDocVersion.getAttributeCategoryID());
		Set<String> categoriesWithAttribute = new CategoryDB().loadCategories(ctx, tagElementsAttrID).stream()
			.map(BaseObject::getObjectID)
			.collect(Collectors.toSet());
		return docVerAttrValues.stream()
			.filter(attr -> categoriesWithAttribute.contains(attr.getAttribute().getReferenceCategoryID()))
			.collect(Collectors.toList());
	}

	/**
	 * Two failures are told apart: no reference attribute carries SC_TAG_ELEMENTS (missing
	 * assets), and none of them refers to docVersionID (illegal argument). When several match, the
	 * first in list order is used.
	 */
	private DocVerAttrValue findDocVerAttrValueForSC(AppContext ctx, DocVersion artworkDocVersion, String docVersionID, String tagElementsAttrID) throws SQLException, ExecutionException {
		List<DocVerAttrValue> docVerAttrValuesWithTagElements = findTagElementsDocVerAttrValues(ctx, artworkDocVersion, tagElementsAttrID);
		if (docVerAttrValuesWithTagElements.isEmpty())
			throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, "SC_TAG_ELEMENTS must be configured on at least one document reference attribute");
		DocVerAttrValue matchingDocVerAttrValue = docVerAttrValuesWithTagElements.stream() // There should be a single docVerAttrValue for SC template -> SC
			.filter(attr -> getDocRef(attr, docVersionID)!= null)
			.findFirst().orElse(null);
		if (matchingDocVerAttrValue == null)
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "No document reference found from " + artworkDocVersion.getObjectID() + " to " + docVersionID);
		return matchingDocVerAttrValue;
	}

	/**
	 * Reads the SC_TAG_ELEMENTS property string of the reference to this SC version; an absent
	 * property gives "". The emptiness check parses once, then the refreshed string is parsed
	 * again.
	 */
	private JSONObject loadTagElementsFromDocRef(AppContext ctx, DocVersion docVersion, DocVersion artworkDocVersion) throws SQLException, ExecutionException {
		String tagElementsAttrID = getIdForAttribute("SC_TAG_ELEMENTS");
		DocVerAttrValue docVerAttrValue = findDocVerAttrValueForSC(ctx, artworkDocVersion, docVersion.getObjectID(), tagElementsAttrID);
		DocumentReferenceAttributeView docRefAttrViewForSC = checkedDocRef(docVerAttrValue, docVersion.getObjectID());
		if (docRefAttrViewForSC.getDocRefProperties() != null) {
			String json = docRefAttrViewForSC.getDocRefProperties().stream()
				.filter(docRefProp -> tagElementsAttrID.equals(docRefProp.getAttributeID()))
				.findAny()
				.map(DocumentRefAttrProperty::getValueAsString).orElse("");
			// parseTagElements turns blank or malformed JSON into an empty object, so this check
			// keeps updateMappingDocVerRefsAndTopicIDsLocal from being handed text its JSONObject
			// constructor would reject.
			if (parseTagElements(json, artworkDocVersion.getObjectID(), docVersion.getObjectID()).length() > 0)
				return parseTagElements(
					updateMappingDocVerRefsAndTopicIDsLocal(ctx, docVersion, json),
					artworkDocVersion.getObjectID(),
					docVersion.getObjectID());
		}
		return new JSONObject();
	}

	/**
	 * Collects one entry for each document reference, under any SC_TAG_ELEMENTS attribute of the
	 * artwork, whose mapping is non-empty. The source-ID map is built once from the current SC
	 * version and shared by all entries.
	 */
	private JSONArray loadRelatedTagElements(AppContext ctx, DocVersion docVersion, DocVersion artworkDocVersion, ReadOnlyFontoEditorState fes)
		throws SQLException, ExecutionException {

		String tagElementsAttrID = getIdForAttribute("SC_TAG_ELEMENTS");
		JSONArray related = new JSONArray();
		TextContentLanguageSet systemLanguages = contentLanguagesTMBean.getAllLanguages();

		List<DocVerAttrValue> docVerAttrValues = findTagElementsDocVerAttrValues(ctx, artworkDocVersion, tagElementsAttrID);

		// Pre-build map of sourceID -> docVersionId for the SC document to convert ditaURIs
		Map<String, String> sourceIDToDocVer = buildSourceIDToDocVerMap(ctx, docVersion);

		// Find all Document Refs with an SC_TAG_ELEMENTS mapping
		for (DocVerAttrValue docVerAttrValue : docVerAttrValues) {
			List<DocumentReferenceAttributeView> docRefAttrViews = docVerAttrValue.getDocReferences();
			if (docRefAttrViews == null) continue;
			for (DocumentReferenceAttributeView docRefAttrView : docRefAttrViews) {
				if (docRefAttrView.getDocRefProperties() == null) continue;
				String json = docRefAttrView.getDocRefProperties().stream()
					.filter(docRefProp -> tagElementsAttrID.equals(docRefProp.getAttributeID()))
					.findAny()
					.map(DocumentRefAttrProperty::getValueAsString).orElse("");
				JSONObject mapping = parseTagElements(json, artworkDocVersion.getObjectID(), docRefAttrView.getDocVersionID());
				// The order matters. Source IDs first turn document IDs into the current
				// collection's versions, topic IDs are then looked up from those versions, and
				// Fonto IDs come last because the earlier steps need version IDs.
				if (mapping.length() > 0) {
					// References use the source ID of the SC version,
					// converted to the docVersionId of the SC version with that source ID in the current collection
					convertDocVerIDsViaSourceIDs(ctx, mapping, sourceIDToDocVer);
					updateTopicIDsFromSCID(ctx, mapping);
					// Convert ditaURI document IDs to Fonto document IDs
					convertDocVerIDsToFontoIDs(mapping, fes);
					JSONObject entry = buildRelatedEntry(ctx, docRefAttrView.getDocVersionID(), artworkDocVersion, systemLanguages);
					entry.put("mapping", mapping);
					related.put(entry);
				}
			}
		}
		return related;
	}

	/**
	 * Builds {docVersionId, name, languageCode, language, template{docVersionId, name}}. Without
	 * an SC_LANGUAGE value the code is "N/A" and the language is "". A code missing from the
	 * system languages or lacking a descriptor also gives "".
	 */
	private JSONObject buildRelatedEntry(AppContext ctx, String docVersionID, DocVersion artworkDocVersion, TextContentLanguageSet systemLanguages)
		throws SQLException {
		JSONObject entry = new JSONObject();
		entry.put("docVersionId", docVersionID);
		DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionID);
		Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
		entry.put("name", document.getName());
		// Add language
		String langCode = DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, "SC_LANGUAGE");
		if (StringUtils.checkForValue(langCode)) {
			entry.put("languageCode", langCode);
			TextContentLanguage lang = systemLanguages.findLanguage(langCode);
			entry.put("language", lang != null && StringUtils.checkForValue(lang.getDescriptor()) ? lang.getDescriptor() : "");
		} else {
			entry.put("languageCode", "N/A");
			entry.put("language", "");
		}
		// The template part is rebuilt for each entry, although it is the same artwork every time.
		JSONObject artworkTemplate = new JSONObject();
		artworkTemplate.put("docVersionId", artworkDocVersion.getObjectID());
		Document artworkDocument = documentMgrTMBean.findByIdLocal(artworkDocVersion.getDocumentID());
		artworkTemplate.put("name", artworkDocument.getName());
		entry.put("template", artworkTemplate);
		return entry;
	}

	/**
	 * Resolves an attribute name to its object ID. An unknown name throws
	 * STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, which is why every path that needs
	 * SC_TAG_ELEMENTS or SC_REFERENCE fails fast when it is not configured.
	 */
	private String getIdForAttribute(String attributeName) {
		Attribute attribute = AttributeDB.findAttributeByName(attributeName);
		if (attribute == null)
			throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, attributeName + " not found");
		return attribute.getObjectID();
	}

	/**
	 * Returns the first reference whose docVersionID equals the given one, or null when there is
	 * none or the value has no reference list.
	 */
	private static DocumentReferenceAttributeView getDocRef(DocVerAttrValue docVerAttrValue, String docVersionID) {
		List<DocumentReferenceAttributeView> documentReferences = docVerAttrValue.getDocReferences();
		if (documentReferences != null)
			return documentReferences.stream().filter(p -> docVersionID.equals(p.getDocVersionID())).findFirst().orElse(null);
		return null;
	}

	/**
	 * The error message names the attribute value's own version ID as the "from" side of the
	 * missing reference.
	 */
	private static DocumentReferenceAttributeView checkedDocRef(DocVerAttrValue docVerAttrValue, String docVersionID) {
		DocumentReferenceAttributeView docRefAttrView = getDocRef(docVerAttrValue, docVersionID);
		if (docRefAttrView == null )
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "No document reference found from " + docVerAttrValue.getDocumentVersionID() + " to " + docVersionID);
		return docRefAttrView;
	}

	/**
	 * Rewrites the mapping in place. Replacing the value of a key already present does not change
	 * the key set, so iterating keys() is not disturbed. Blank values, and document IDs the editor
	 * state does not know, stay as they were.
	 */
	private void convertDocVerIDsToFontoIDs(JSONObject mappedElements, ReadOnlyFontoEditorState fes) {
		Iterator<String> keyIterator = mappedElements.keys();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			String value = mappedElements.getString(key);
			if (StringUtils.checkForValue(value)) {
				DitaURI ditaURI = new DitaURI(value);
				String docVersionID = ditaURI.getDocument();
				String fontoDocumentID = fes.getFontoDocumentId(docVersionID);
				if (StringUtils.checkForValue(fontoDocumentID)) {
					ditaURI.setDocument(fontoDocumentID);
					mappedElements.put(key, ditaURI.toString());
				}
			}
		}
	}

	/**
	 * This is the inverse of convertDocVerIDsToFontoIDs and is applied before saving. A Fonto ID
	 * with no known version ID is stored unchanged.
	 */
	private void convertFontoIDsToDocVerIDs(JSONObject mappedElements, ReadOnlyFontoEditorState fes) {
		Iterator<String> keyIterator = mappedElements.keys();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			String value = mappedElements.getString(key);
			if (StringUtils.checkForValue(value)) {
				DitaURI ditaURI = new DitaURI(value);
				String fontoDocumentID = ditaURI.getDocument();
				String docVersionID = fes.getDocVersionId(fontoDocumentID);
				if (StringUtils.checkForValue(docVersionID)) {
					ditaURI.setDocument(docVersionID);
					mappedElements.put(key, ditaURI.toString());
				}
			}
		}
	}

	/**
	 * Trace: a value naming version A is looked up, and A's source ID S is found through
	 * getSourceIdWithFallback. If S maps to version B in the collection, the document becomes B;
	 * otherwise it becomes S itself. When A cannot be loaded or has no source ID, the value is
	 * left unchanged. The cache only lives for this call.
	 */
	private void convertDocVerIDsViaSourceIDs(AppContext ctx, JSONObject mappedElements,
	                                         Map<String, String> sourceIDToDocVer) {
		// Cache lookups: docVersionID -> sourceID of SC version (to avoid repeated DB queries)
		Map<String, String> docVerToSourceID = new HashMap<>();
		Iterator<String> keyIterator = mappedElements.keys();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			String value = mappedElements.getString(key);
			if (StringUtils.checkForValue(value)) {
				DitaURI ditaURI = new DitaURI(value);
				String docVersionID = ditaURI.getDocument();
				// Look up source ID of the referenced SC version's document (cached)
				String sourceID = docVerToSourceID.computeIfAbsent(docVersionID,
					k -> {
						DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionID);
						if (docVersion != null)
							return StructuredContentMgr.getSourceIdWithFallback(ctx, docVersion);
						return "";
					});
				if (StringUtils.checkForValue(sourceID)) {
					// Find current SC version with the same sourceID in the collection
					String targetDocVersionID = sourceIDToDocVer.get(sourceID);
					if (StringUtils.checkForValue(targetDocVersionID))
						ditaURI.setDocument(targetDocVersionID);
					else
						ditaURI.setDocument(sourceID); // fallback: use the sourceID as document
					mappedElements.put(key, ditaURI.toString());
				}
			}
		}
	}

	/**
	 * Only values with both a topic and a document are changed. With topic T and element T, an
	 * SC_ID of S turns both into S; an element E different from T keeps E. A blank SC_ID, for
	 * example when the document is not an ID, leaves the value alone.
	 */
	private void updateTopicIDsFromSCID(AppContext ctx, JSONObject mappedElements) {
		// Cache lookups, so we don't have to hit the DB all the time for the same document
		Map<String, String> scIDs = new HashMap<>();
		Iterator<String> keyIterator = mappedElements.keys();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			DitaURI ditaURI = new DitaURI(mappedElements.getString(key));
			// Update the topicID in the mapping with the current SC_ID
			if (StringUtils.checkForValue(ditaURI.getTopic()) && StringUtils.checkForValue(ditaURI.getDocument())) {
				String scID = scIDs.computeIfAbsent(ditaURI.getDocument(), docVersionID -> getDocVersionAttValue(ctx, docVersionID, "SC_ID"));
				if (StringUtils.checkForValue(scID)) {
					if (ditaURI.getElement().equals(ditaURI.getTopic()))
						ditaURI.setElement(scID);
					ditaURI.setTopic(scID);
					mappedElements.put(key, ditaURI.toString());
				}
			}
		}
	}

	/**
	 * Versions reached from this SC version through SC_REFERENCE, itself included, are kept. Any
	 * other version is replaced by the highest-counter version of the same document that is
	 * reached. For example, a value naming v3 of D, with v4 and v5 of D both reached, becomes v5.
	 * When no version of D is reached, the value stays.
	 */
	private void updateDocVerIDsToCorrectVersion(AppContext ctx, DocVersion docVersion, JSONObject mappedElements) {
		try {
			// Get all referred docVersions and references to do a recursive search
			String scReferenceAttrID = getIdForAttribute("SC_REFERENCE");
			Set<String> refDocVerIDs = new HashSet<>();
			findRefDocVersionIDs(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), scReferenceAttrID, refDocVerIDs, new HashSet<>());
			// Replace versions that are no longer referenced with the latest referenced version of the same document
			Iterator<String> keyIterator = mappedElements.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				DitaURI ditaURI = new DitaURI(mappedElements.getString(key));
				if (StringUtils.checkForValue(ditaURI.getDocument()) && !refDocVerIDs.contains(ditaURI.getDocument())) {
					DocVersion refDocVersion = documentMgrTMBean.findDocVersionByIdLocal(ditaURI.getDocument());
					if (refDocVersion == null) continue;
					List<DocVersion> otherDocVersions = documentMgrTMBean.loadVersionListLocal(refDocVersion.getDocumentID());
					if (otherDocVersions != null) {
						List<String> otherDocVerIDs =  otherDocVersions
							.stream().sorted(Comparator.comparing(DocVersion::getVersionCounter).reversed())
							.map(DocVersion::getObjectID)
							.collect(Collectors.toList());
						otherDocVerIDs.stream().filter(refDocVerIDs::contains).findFirst().ifPresent(otherDocverID -> {
							ditaURI.setDocument(otherDocverID);
							mappedElements.put(key, ditaURI.toString());
						});
					}
				}
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
	}

	/**
	 * Depth-first walk over SC_REFERENCE links. A version is marked visited before its references
	 * are followed, which stops cycles, and is added to refDocVerIDs after them, so both sets end
	 * with the same IDs.
	 */
	private void findRefDocVersionIDs(AppContext ctx, String documentID, String docVersionID, String refAttrID,
	                                    Set<String> refDocVerIDs, Set<String> visited) throws SQLException {
		if (!visited.contains(docVersionID)) {
			visited.add(docVersionID);
			DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrMgrDB();
			DocVerAttrValue refAttrValue = docVerAttrValueDB.findDocAttributeValue(ctx, documentID, docVersionID, refAttrID, true);
			if (refAttrValue != null && refAttrValue.hasDocReferences())
				for (DocumentReferenceAttributeView drav : refAttrValue.getDocReferencesSortedByOrder())
					findRefDocVersionIDs(ctx, drav.getDocumentId(), drav.getDocVersionID(), refAttrID, refDocVerIDs, visited);
			refDocVerIDs.add(docVersionID);
		}
	}

	/**
	 * Counts references, across all SC_TAG_ELEMENTS attribute values, whose property parses to a
	 * non-empty JSON object; blank or malformed strings do not count.
	 */
	private int findMappedElementsCount(AppContext ctx, DocVersion artworkDocVersion, String tagElementsAttrID) throws SQLException, ExecutionException {
		int count = 0;
		List<DocVerAttrValue> docVerAttrValues = findTagElementsDocVerAttrValues(ctx, artworkDocVersion, tagElementsAttrID);
		for (DocVerAttrValue docVerAttrValue : docVerAttrValues) {
			// Find all Document Refs
			List<DocumentReferenceAttributeView> docRefAttrViews = docVerAttrValue.getDocReferences();
			if (docRefAttrViews != null) {
				for (DocumentReferenceAttributeView docRefAttrView : docRefAttrViews) {
					if (docRefAttrView.getDocRefProperties() == null) continue;
					String json = docRefAttrView.getDocRefProperties().stream()
						.filter(docRefProp -> tagElementsAttrID.equals(docRefProp.getAttributeID()))
						.findAny()
						.map(DocumentRefAttrProperty::getValueAsString).orElse("");
					JSONObject mapping = parseTagElements(json, artworkDocVersion.getObjectID(), docRefAttrView.getDocVersionID());
					if (mapping.length() > 0)
						count++;
				}
			}
		}
		return count;
	}

	/**
	 * Never throws JSONException: blank text gives an empty object, and malformed text is logged
	 * at SEVERE with both version IDs and also gives an empty object.
	 */
	private JSONObject parseTagElements(String json, String refererDocVerID, String refereeDocVerID) {
		try {
			if (StringUtils.checkForValue(json))
				return new JSONObject(json);
		} catch (JSONException ex) {
			log.log(Level.SEVERE, ex, () -> "Unable to parse \"" + json + "\" for SC_TAG_ELEMENTS of " + refererDocVerID + " to " + refereeDocVerID);
		}
		return new JSONObject();
	}

	/**
	 * Adds one space unless the reason already begins with one, so ("X", "not valid") and ("X", "
	 * not valid") both give "DocVersionID X not valid".
	 */
	private String docVerError(String docVerID, String reason) {
		return "DocVersionID " + docVerID + (reason.startsWith(" ") ? "" : " ") + reason;
	}

	/**
	 * Build a map of sourceID -> docVersionId for the current SC version and all referenced versions.
	 * This is used to convert ditaURIs which contain a sourceID into actual docVersionIds.
	 */
	private Map<String, String> buildSourceIDToDocVerMap(AppContext ctx, DocVersion docVersion) throws SQLException {
		// Keys are only non-blank source IDs. If two reached versions share one, the later put
		// wins, and the HashSet being iterated fixes no order.
		Map<String, String> sourceIDToDocVer = new HashMap<>();
		String scReferenceAttrID = getIdForAttribute("SC_REFERENCE");
		Set<String> refDocVerIDs = new HashSet<>();
		findRefDocVersionIDs(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), scReferenceAttrID, refDocVerIDs, new HashSet<>());
		for (String refDocVerID : refDocVerIDs) {
			DocVersion refDocVer = documentMgrTMBean.findDocVersionByIdLocal(refDocVerID);
			if (refDocVer != null) {
				String sourceID = StructuredContentMgr.getSourceIdWithFallback(ctx, refDocVer);
				if (StringUtils.checkForValue(sourceID))
					sourceIDToDocVer.put(sourceID, refDocVerID);
			}
		}
		return sourceIDToDocVer;
	}

	/**
	 * Returns "" when the ID is not in ID format, for example a source ID left by the fallback
	 * conversion, or when no version is found. SQL failures are rethrown under
	 * UNKNOWNSQLEXCEPTION_TAG.
	 */
	private String getDocVersionAttValue(AppContext ctx, String docVersionID, String attrName) {
		try {
			DocVersion docVersion = IdGenerator.isIDFormat(docVersionID) ? documentMgrTMBean.findDocVersionByIdLocal(docVersionID) : null;
			return docVersion == null ? "" : DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, attrName);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
	}
}
