package com.dorviza.webcenter.src.root.textcontent.service;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.GraphicElementGS1Detail;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Processes graphic element content for GS1 artwork extraction.
 *
 * <p>This class supports two processing flows controlled by {@link GraphicsFlow}:
 * <ul>
 *   <li>{@link GraphicsFlow#DEFAULT}: Full graphics processing with attribute resolution,
 *       image handling, and document classification.</li>
 *   <li>{@link GraphicsFlow#DOC_VERSION_ID}: Simplified flow that uses doc version ID directly.</li>
 * </ul>
 *
 * <p>All graphic content is processed in both flows:
 * <ul>
 *   <li>Detail objects are created and added to the shared GS1BuildContext</li>
 *   <li>Symbol instance sequences are populated for SYMBOL types</li>
 *   <li>Image instance sequences are populated for IMAGE types</li>
 * </ul>
 *
 * <h3>Handler Methods</h3>
 * <ul>
 *   <li>{@link #processGraphicContent} - Main entry point that processes graphic content</li>
 * </ul>
 */
public class GraphicContentBuilder {

	/** Logger instance for this class. */
	private static final Logger _logger = LogMgr.getLogger(GraphicContentBuilder.class);

	/** Document manager for attribute and document lookup. */
	@Inject
	protected DocumentMgrTMBean _documentMgrTMBean;

	/** Project manager for project lookup. */
	@Inject
	protected ProjectTMBean _projectTMBean;

	/** Content manager for locale languages and the site host URL. */
	@Inject
	protected ContentMgrTMBean _contentMgrTMBean;

	/**
	 * Common method to process graphic content. Handles both DEFAULT and DOC_VERSION_ID flows.
	 *
	 * <p>For all flows, this method:
	 * <ul>
	 *   <li>Gets graphic language information from the document version</li>
	 *   <li>Creates GS1 graphic detail objects for each language</li>
	 *   <li>Sets common fields (localeId, content approved, source, etc.)</li>
	 *   <li>Populates symbol/image instance sequence lists</li>
	 * </ul>
	 *
	 * <p><b>DEFAULT Flow (full resolution):</b>
	 * <ul>
	 *   <li>Looks up SYMBOL_NAME and EXTERNAL_IMAGE_PATH in document attributes</li>
	 *   <li>If SYMBOL_NAME found: sets symbol name and source (splits if "source/name" format)</li>
	 *   <li>If EXTERNAL_IMAGE_PATH found: sets graphic location</li>
	 *   <li>If neither found and document is a graphic document: constructs a wcr: URI</li>
	 *   <li>Sets source to "WEBCENTER" for basic images</li>
	 * </ul>
	 *
	 * <p><b>DOC_VERSION_ID Flow (simplified):</b>
	 * <ul>
	 *   <li>Sets the doc version ID as the symbol name</li>
	 *   <li>Sets the source name to "WEBCENTER"</li>
	 *   <li>No further attribute or URL resolution</li>
	 * </ul>
	 *
	 * @param docVersionIdsRefPair Pair added to the symbol or image instance sequence list.
	 * @param docVersionId The document version ID.
	 * @param textContentRefAttribute The dynamic element reference attribute.
	 * @param docVersion The document version object.
	 * @param docID The document ID.
	 * @param context The shared build context.
	 * @param flow The graphics flow to use (DEFAULT or DOC_VERSION_ID).
	 */
	public void processGraphicContent(
			final Pair<String, DynElemRefAttribute> docVersionIdsRefPair,
			final String docVersionId,
			final DynElemRefAttribute textContentRefAttribute,
			final DocVersion docVersion,
			final String docID,
			final GS1BuildContext context,
			final GraphicsFlow flow) {

		// The false flag is passed through as is. A null or empty result falls back to one detail
		// with an empty locale ID.
		final List<TextContentLanguage> graphicLanguages = _contentMgrTMBean.getLocaleLanguages(textContentRefAttribute, docVersion, false);
		GraphicElementGS1Detail graphicElementGS1 = null;

		// One detail is built per resolved locale ID, and every detail is added to the shared
		// list. If the ID list comes back empty, no detail is built and the pair goes into no
		// instance sequence.
		if (graphicLanguages != null && !graphicLanguages.isEmpty()) {
			final List<String> localeIdList = _contentMgrTMBean.getLocaleLanguageIdList(context.getLanguageMap(), graphicLanguages);
			for (final String localeId : localeIdList) {
				final GraphicElementGS1Detail graphicElementGS1Detail = createGraphicElementForGS1(textContentRefAttribute, docID, docVersionId,
						docVersion, localeId, flow);
				context.getAllGraphicGS1List().add(graphicElementGS1Detail);
				// Only the first detail decides the sequence. The others match it in symbol name
				// and location, because neither flow's lookup depends on the locale.
				if (graphicElementGS1 == null)
					graphicElementGS1 = graphicElementGS1Detail;
			}
		} else {
			// An empty string is used here, not null, to mark non-localized content.
			final GraphicElementGS1Detail graphicElementGS1Detail = createGraphicElementForGS1(textContentRefAttribute, docID, docVersionId, docVersion, "",
					flow);
			context.getAllGraphicGS1List().add(graphicElementGS1Detail);
			graphicElementGS1 = graphicElementGS1Detail;
		}

		// A symbol name takes priority over a location. If a DEFAULT-flow document has neither
		// attribute and is not a graphic document, the pair is added to no sequence.
		if (graphicElementGS1 != null) {
			if (graphicElementGS1.getSymbolName() != null)
				context.getAllSymbolInstanceSequence().add(docVersionIdsRefPair);
			else if (graphicElementGS1.getGraphicLocation() != null)
				context.getAllImageInstanceSequence().add(docVersionIdsRefPair);
		}
	}

	/**
	 * Common method to create and configure graphic element details for GS1 output.
	 *
	 * <p>Sets the following fields on the GraphicElementGS1Detail:
	 * <ul>
	 *   <li>localeId - Language locale identifier</li>
	 *   <li>expectedNumberOfOccurrences - From attribute reference</li>
	 *   <li>docID - Document ID</li>
	 *   <li>docVersionID - Document version ID</li>
	 *   <li>contentApproved - Whether the content is approved</li>
	 * </ul>
	 *
	 * @param textContentRefAttribute The dynamic element reference attribute.
	 * @param docID The document ID.
	 * @param docVersionId The document version ID.
	 * @param docVersion The document version object.
	 * @param localeId The locale/language code.
	 * @param flow The graphics flow to use (DEFAULT or DOC_VERSION_ID).
	 * @return Configured GraphicElementGS1Detail object.
	 */
	GraphicElementGS1Detail createGraphicElementForGS1(
			final DynElemRefAttribute textContentRefAttribute,
			final String docID,
			final String docVersionId,
			final DocVersion docVersion,
			final String localeId,
			final GraphicsFlow flow) {

		// The document name is always null on this path.
		final GraphicElementGS1Detail graphicElementGS1Detail = createGraphicElementDetailsForGS1(
				textContentRefAttribute, docVersion, null, localeId);

		graphicElementGS1Detail.setLocaleId(localeId);
		graphicElementGS1Detail.setExpectedNumberOfOccurrences(textContentRefAttribute.getExpectedNumberOfOccurrences());
		graphicElementGS1Detail.setDocID(docID);
		graphicElementGS1Detail.setDocVersionID(docVersionId);
		graphicElementGS1Detail.setContentApproved(docVersion.isApproved());

		// Apply flow-specific graphics processing
		switch (flow) {
		case DOC_VERSION_ID:
			handleDocVersionIDFlow(docVersionId, graphicElementGS1Detail);
			break;
		case DEFAULT:
			handleDefaultGraphicsFlow(docID, docVersionId, docVersion, graphicElementGS1Detail);
			break;
		default:
			break;
		}

		return graphicElementGS1Detail;
	}

	/**
	 * Handles DOC_VERSION_ID flow - simplified processing using doc version ID directly.
	 *
	 * @param docVersionId The document version ID.
	 * @param graphicElementGS1Detail The graphic element detail to configure.
	 */
	private void handleDocVersionIDFlow(final String docVersionId,
			final GraphicElementGS1Detail graphicElementGS1Detail) {
		// Because the symbol name is always set here, processGraphicContent puts this pair in the
		// symbol sequence.
		graphicElementGS1Detail.setSymbolName(docVersionId);
		graphicElementGS1Detail.setSourceName("WEBCENTER");
		_logger.info("Referenced Graphics Document using DOC_VERSION_ID flow: " + docVersionId);
	}

	/**
	 * Handles DEFAULT flow - full graphics processing with attribute resolution.
	 *
	 * @param docID The document ID.
	 * @param docVersionId The document version ID.
	 * @param docVersion The document version object.
	 * @param graphicElementGS1Detail The graphic element detail to configure.
	 */
	private void handleDefaultGraphicsFlow(final String docID, final String docVersionId,
			final DocVersion docVersion, final GraphicElementGS1Detail graphicElementGS1Detail) {

		boolean nameORLocationFound = false;
		// The loop stops at the first attribute named SYMBOL_NAME or EXTERNAL_IMAGE_PATH, matched
		// without regard to case. If both are present, attribute order decides whether the graphic
		// is a symbol or an image.
		final Vector<DocVerAttrValue> attrList = _documentMgrTMBean.loadAttributeValuesLocal(docID, docVersionId);
		for (final DocVerAttrValue docVerAttrValue : attrList) {
			if (docVerAttrValue.getAttribute().getName().equalsIgnoreCase("SYMBOL_NAME")) {
				String symbolName = docVerAttrValue.getValueAsString();
				// The value is split on the first slash only, and only when that slash is not at
				// index 0. For example, "LIB / logo/a" gives source "LIB" and name "logo/a", while
				// "/logo" is kept whole. With no split, the source name is left unset.
				if (symbolName.indexOf("/") > 0) {
					final String symbolSource = symbolName.substring(0, symbolName.indexOf("/")).trim();
					symbolName = symbolName.substring(symbolName.indexOf("/") + 1).trim();
					graphicElementGS1Detail.setSourceName(symbolSource);
				}
				graphicElementGS1Detail.setSymbolName(symbolName);
				nameORLocationFound = true;
				_logger.info("Referenced Graphics Document is a Symbol: " + docVersionId);
				break;
			}
			if (docVerAttrValue.getAttribute().getName().equalsIgnoreCase("EXTERNAL_IMAGE_PATH")) {
				graphicElementGS1Detail.setGraphicLocation(docVerAttrValue.getValueAsString());
				nameORLocationFound = true;
				_logger.info("Referenced Graphics Document is an Image: " + docVersionId);
				break;
			}
		}
		// The wcr: fallback applies only to graphic documents. A WebCenterRemoteException from the
		// URI lookup propagates out of processGraphicContent.
		if (!nameORLocationFound && docVersion.isGraphicDocument()) {
			_logger.info("Referenced Graphics Document is a Non-proxy Image: " + docVersionId);
			final String docURI = constructProjectDocumentURIForWCRConnector(docVersion);
			graphicElementGS1Detail.setGraphicLocation(docURI);
			graphicElementGS1Detail.setSourceName("WEBCENTER");
		}
	}

	/**
	 * Common method to create GraphicElementGS1Detail with basic properties.
	 *
	 * <p>Creates the detail object with:
	 * <ul>
	 *   <li>Instance sequence from the reference attribute</li>
	 *   <li>Locale ID (may be null or empty for non-localized content)</li>
	 *   <li>Expected occurrences from the reference attribute</li>
	 *   <li>Document ID and object ID from the doc version</li>
	 *   <li>Document name (may be null)</li>
	 * </ul>
	 *
	 * @param textContentRefAttribute The dynamic element reference attribute.
	 * @param docVersion The document version object.
	 * @param docName The document name (may be null).
	 * @param localeId The locale identifier (may be null or empty for non-localized).
	 * @return Newly created GraphicElementGS1Detail object.
	 */
	public GraphicElementGS1Detail createGraphicElementDetailsForGS1(final DynElemRefAttribute textContentRefAttribute,
			final DocVersion docVersion, final String docName, final String localeId) {
		return new GraphicElementGS1Detail(
				textContentRefAttribute.getInstanceSequence(), localeId,
				textContentRefAttribute.getExpectedNumberOfOccurrences(), docVersion.getObjectID(), docVersion.getDocumentID(), docName);
	}

	/**
	 * Constructs a WebCenter proxy URI for non-proxy image documents.
	 *
	 * <p>Builds a URI in the format:
	 * {@code wcr:<host>@<projectName>:<folderName>/<versionCounter>:<docName>}
	 *
	 * <p>Protocol prefixes (http:/https:) are stripped from the host URL.
	 * Folder name is left empty if the document is not in a folder.
	 *
	 * @param docVersion The document version object.
	 * @return WebCenter proxy URI string.
	 * @throws WebCenterRemoteException if document, project, or project document cannot be found.
	 */
	private String constructProjectDocumentURIForWCRConnector(final DocVersion docVersion) {
		final String docID = docVersion.getDocumentID();
		final short versionCounter = docVersion.getVersionCounter();
		String docURI = "", projectName = "", docName = "", folderName = "";

		try {
			final Document doc = _documentMgrTMBean.findByIdLocal(docID);
			if(doc == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Document cannot be found for documentID=" + docID);
			}

			docName = doc.getName();
			final Vector<ProjectDoc> projectDocList = new Vector<ProjectDoc>();
			final ProjectDocMgrDB projectDocMgrdb = new ProjectDocMgrDB();
			EjbSetup.withContextNoReturn(ctx -> projectDocMgrdb.loadByDocumentId(ctx, docID, projectDocList));
			if (projectDocList == null || projectDocList.isEmpty()) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Project document cannot be loaded for documentID=" + docID);
			}
			
			// If the document belongs to several projects, only the first loaded project link is
			// used for the project and folder names.
			final ProjectDoc projectDoc = projectDocList.get(0);
			final Project project = _projectTMBean.findByIdLocal(projectDoc.getProjectID());
			if(project == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Project cannot be found for documentID=" + docID);
			}

			projectName = project.getName();
			// The folder is optional. Without a folder ID, or when the folder load returns false,
			// the folder name stays empty, which gives "Proj:/3:name".
			if (StringUtils.checkForValue(projectDoc.getFolderID())) {
				final Folder folder = new Folder();
				final FolderDB folderDB = new FolderDB();
				if (EjbSetup.withContext(ctx -> folderDB.load(ctx, projectDoc.getFolderID(), folder))) {
					folderName = folder.getName();
				}
			}

		} catch (WebCenterRemoteException exe) {
			throw exe;
		} catch (Exception exe) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Project document cannot be loaded for documentID=" + docID);
		}

		String wcrURL = _contentMgrTMBean.getSiteHostUrl();
		wcrURL = wcrURL.substring(0, wcrURL.length() - 1);
		if (wcrURL.startsWith("http:")) {
			wcrURL = wcrURL.substring(5);
		} else if (wcrURL.startsWith("https:")) {
			wcrURL = wcrURL.substring(6);
		}

		final StringBuilder sb = new StringBuilder();
		sb.append("wcr:").append(wcrURL).append("@").append(projectName).append(":").append(folderName)
				.append("/").append(versionCounter).append(":").append(docName);
		docURI = sb.toString();

		return docURI;
	}
}
