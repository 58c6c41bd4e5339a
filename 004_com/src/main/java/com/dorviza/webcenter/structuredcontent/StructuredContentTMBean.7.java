package com.dorviza.webcenter.structuredcontent;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.UploadDocumentConstants;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filereader.DocReaderBean;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.select.Elements;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {

	@EJB
	ContentMgrTMBean contentMgrTMBean;

	@EJB
	DocumentMgrTMBean documentMgrTMBean;

	/**
	 * Clears each reusable text content element of the DITA document and embeds its resolved text content.
	 * Uses the visitor of StructuredContentMgr for the references.
	 * Determines the target language, resolves the document version and sets the otherprops attribute.
	 */
	private void resolveAndEmbedTextContent(AppContext ctx, org.w3c.dom.Document ditaDoc, String topicLanguage, DocVersion docVersion) {
		StructuredContentMgr.visitReusableTextContent(ditaDoc, (docElement, inDITAReference, index) -> {
			// Any content already inside the reference element is dropped, so the embedded text
			// replaces it instead of being appended to it.
			while (docElement.hasChildNodes()) {
				docElement.removeChild(docElement.getFirstChild());
			}
			String docVersionId = inDITAReference.getDocVersionId();
			// When the stored doc version id is not a valid id, it is resolved from the structured
			// content reference id. If that id is not valid either, the original value is passed
			// on unchanged.
			if (!IdGenerator.isIDFormat(docVersionId)) {
				String scReferenceId = inDITAReference.getScReferenceId();
				if (StructuredContentMgr.isSCReferenceId(scReferenceId)) {
					String referenceIndex = extractReferenceIndex(scReferenceId);
					docVersionId = findDocVersionBySCReference(ctx, docVersion, referenceIndex);
				}
			}
			String languageOfReference = inDITAReference.getLanguage();
			// A language set on the reference itself wins over the topic language.
			String languageToResolveTo = StringUtils.checkForValue(languageOfReference) ? languageOfReference : topicLanguage;
			DITACompatibleTextContentInfo ditaCompatibleTextContentInfo = getDITACompatibleTextContentInfo(docVersionId, languageToResolveTo);
			String otherprops;
			if (inDITAReference.isSegment()) {
				otherprops = SegmentInDITAReference.generateOtherpropsForOutput(docVersionId, topicLanguage, languageOfReference);
			} else {
				// A non-segment needs the element type of the resolved content, so the text
				// content must be fetched before the otherprops are built.
				otherprops = PCMInDITAReference.generateOtherpropsForOutput(docVersionId, ditaCompatibleTextContentInfo.getTextContent().getElementType(), topicLanguage, languageOfReference);
			}
			docElement.setAttribute("otherprops", otherprops);
			ditaCompatibleTextContentInfo.embedTextContentInfo(ditaDoc, docElement);
		});
	}

	/**
	 * Downloads a document version's file to a local file.
	 * Uses DocReaderBean to stream the file data to disk in chunks.
	 */
	private void downloadDocumentToFolder(final String docVersionID, final File docFile) {
		try {
			try (DocReaderBean docReaderBean = LocalBeanFinder.find(DocReaderBean.class);
				 BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(docFile))) {
				docReaderBean.openLocal("00001_0000000004", docVersionID);
				byte[] byteBuff;
				// read returns null once the data is exhausted. Each chunk is written as returned.
				while((byteBuff = docReaderBean.read(UploadDocumentConstants.BUFFER_SIZE)) != null) {
					fos.write(byteBuff);
				}
			}
		} catch (WebCenterRemoteException webCenterRemoteException) {
			throw webCenterRemoteException;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to download Structured Content Document to folder", e);
		}
	}

	/**
	 * Authenticates the user and returns the text content as a DITA XML string for Fonto.
	 * Without a given language, a non-segment falls back to the language of the parent document.
	 */
	public String getDITACompatibleTextContentXMLStringForFonto(String userIdentity,
																String docVersionIdPCMStatement,
																String language,
																String docVersionIdParent,
																String fontoDocumentIdPCMStatement,
																boolean isSegment) {
		return EjbSetup.withContext((ctx, setup) -> {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			// A null access control object means the identity did not authenticate.
			if (aco == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
			}
			String languageToFetch = language;
			// A segment without a language keeps the empty language, so the content is taken from
			// its first element in any language.
			if (!StringUtils.checkForValue(language) && !isSegment) {
				languageToFetch = getDocumentLanguage(ctx, docVersionIdParent);
			}
			return getDITACompatibleTextContentXMLStringForFontoLocal(docVersionIdPCMStatement, languageToFetch, fontoDocumentIdPCMStatement, isSegment, null);
		});
	}

	/**
	 * Creates DITA-compatible XML with embedded text content and proper otherprops attribute.
	 * Wraps resolved nodes in a div or ph element depending on whether it's a segment.
	 * Returns the complete XML structure as a string.
	 */
	public String getDITACompatibleTextContentXMLStringForFontoLocal(String docVersionIdPCMStatement, String language, String fontoDocumentIdPCMStatement, boolean isSegment, String elementId) throws TransformerException, ParserConfigurationException {
		DITACompatibleTextContentInfo ditaCompatibleTextContentInfo = getDITACompatibleTextContentInfo(docVersionIdPCMStatement, language);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		org.w3c.dom.Document doc = builder.newDocument();
		// Segments are wrapped inline in ph, other content in a block div.
		Element divElement = doc.createElement(isSegment ? "ph" : "div");
		String otherProps = "";
		if (isSegment) {
			otherProps = SegmentInDITAReference.generateOtherpropsForFonto(fontoDocumentIdPCMStatement, language, null, null);
		} else {
			otherProps = PCMInDITAReference.generateOtherpropsForFonto(fontoDocumentIdPCMStatement, language, null, null);
		}
		divElement.setAttribute("otherprops", otherProps);
		// The id attribute is set only when an id is given. The remote entry point always passes
		// null.
		if (elementId != null) {
			divElement.setAttribute("id", elementId);
		}
		ditaCompatibleTextContentInfo.embedTextContentInfo(doc, divElement);
		return convertNodeToString(divElement);
	}

	/**
	 * Serializes a DOM node to an XML string representation.
	 * Removes XML declaration and uses secure transformer configuration.
	 */
	private String convertNodeToString(Node node) throws TransformerException {
		StringWriter writer = new StringWriter();
		Properties outputParams = new Properties();
		// The declaration is left out so the string is a bare fragment.
		outputParams.put(OutputKeys.OMIT_XML_DECLARATION, "yes");
		SecureXmlProcessingFactoryProvider.transformXMLSource(new DOMSource(node), new StreamResult(writer), outputParams);
		return writer.toString();
	}

	/**
	 * Retrieves and processes text content for DITA compatibility.
	 * Fetches content for a specific language or any available language.
	 * Performs text conversions and cleanup for DITA compatibility.
	 * Without text, no nodes are returned with the content.
	 */
	public DITACompatibleTextContentInfo getDITACompatibleTextContentInfo(final String docVersionId, final String language) {
		List<Node> resolvedNodes = new ArrayList<>();
		Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", ContentRequest.onlyForBackend(docVersionId));
		Optional<String> text;
		if (StringUtils.checkForValue(language)) {
			text = getTextContentForLanguage(language, content);
		} else {
			text = getTextContentAnyLanguage(content);
		}

		// When no text exists for the language, the info gets null nodes. When text exists but
		// cleans up to empty, it gets an empty list instead.
		if (!text.isPresent()){
			return new DITACompatibleTextContentInfo(null, content);
		}

		String textValue = text.get();

		// isSegment may be null, and Boolean.TRUE.equals treats null as not a segment. Simple text
		// is turned into rich text only for non-segments.
		if (!Boolean.TRUE.equals(content.isSegment()) && content.getType() == ContentTextType.SIMPLE) {
			textValue = ContentUtil.convertSimpleToRichText(textValue);
		}

		textValue = RCKFormatter.cleanTextDataString(textValue, false, false);

		Node bodyElement = null;
		Node interNode = null;
		org.w3c.dom.Document w3cDoc = null;
		W3CDom w3cDom = new W3CDom();
		org.jsoup.nodes.Document jsoupDoc = null;

		if (StringUtils.checkForValue(textValue)) {
			jsoupDoc = Jsoup.parse(textValue);
			Elements breakElements = jsoupDoc.getElementsByTag("br");
			// A br outside a p is removed. A br inside a p with no text gets a space, so the
			// paragraphs made by splitting on it are not empty.
			for(org.jsoup.nodes.Element element : breakElements) {
				if (!(element.parent().tagName().equals("p"))) {
					element.remove();
				}
				else if(element.parent().text().equals("")) {
					element.parent().text(" ");
				}
			}

			// Every remaining br closes the current paragraph and opens a new one, for example
			// "<p>a<br>b</p>" becomes "<p>a </p><p> b</p>". Both the html and the self-closed form
			// are replaced.
			textValue = jsoupDoc.toString();
			textValue = textValue.replace("<br>", " </p><p> ");
			textValue = textValue.replace("<br/>", " </p><p> ");

			// Each list item gets a paragraph around its content, for example "<li>x</li>" becomes
			// "<li><p>x</p></li>".
			textValue = textValue.replace("<li>", "<li><p>");
			textValue = textValue.replace("</li>", "</p></li>");

			if (Boolean.TRUE.equals(content.isSegment())) {
				// Segments are inline, so their paragraphs become ph elements.
				textValue = textValue.replace("<p>", "<ph>").replace("</p>", "</ph>");
			}

			// The string is parsed again so the tags spliced in by the replacements are rebalanced
			// into a tree before conversion to W3C DOM.
			jsoupDoc = Jsoup.parse(textValue);

			w3cDoc = w3cDom.fromJsoup(jsoupDoc);
			// Jsoup always creates a body element, so item(0) is present.
			bodyElement = w3cDoc.getElementsByTagName("body").item(0);

			processEmptyNodes(bodyElement);
			NodeList nodeList = bodyElement.getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++) {
				interNode = nodeList.item(j);
				resolvedNodes.add(interNode);
			}
		}

		return new DITACompatibleTextContentInfo(resolvedNodes, content);
	}

	/**
	 * Recursively removes cursor nodes and whitespace-only text nodes from a DOM tree.
	 */
	public void processEmptyNodes(Node finalNode) {
		NodeList childNodeList = finalNode.getChildNodes();
		Node interNode;
		// The child list is live, so removing a node shifts the later siblings down by one. The
		// i-- makes the loop look at the same index again; without it, the sibling right after a
		// removed node would be skipped.
		for (int i = 0; i < childNodeList.getLength(); i++) {
			interNode = childNodeList.item(i);
			// Only elements with children are descended into. A cursor element that still has
			// children is not removed itself, only its contents are cleaned. A childless cursor
			// element, or a text node that trims to empty, is removed.
			if(interNode.hasChildNodes() && !interNode.getNodeName().equalsIgnoreCase("#text")) {
				processEmptyNodes(interNode);
			}
			else {
				String nodeName = interNode.getNodeName();
				String textContent = interNode.getTextContent().trim();
				if(nodeName.equalsIgnoreCase("cursor") || (nodeName.equalsIgnoreCase("#text") && textContent.equals(""))) {
					finalNode.removeChild(interNode);
					i--;
				}
			}
		}
	}

	/**
	 * Transforms a DOM document to XML and writes it to a file.
	 * For a download, the output is indented.
	 */
	private void transformDocToDita(org.w3c.dom.Document ditaDoc, TempFile file, boolean isDownload) {
		try {
			try (OutputStreamWriter fstream = new OutputStreamWriter(file.openOutputStream(), StandardCharsets.UTF_8)) {
				// The document must carry a doctype. Its public and system ids are written to the
				// output.
				DocumentType doctype = ditaDoc.getDoctype();
				Properties outputParams = new Properties();
				outputParams.put(OutputKeys.ENCODING, StandardCharsets.UTF_8.toString());
				outputParams.put(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
				outputParams.put(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());

				StreamSource indentXSL = null;
				if (isDownload) {
					outputParams.put(OutputKeys.INDENT, "yes");
					outputParams.put("{http://xml.apache.org/xalan}indent-amount", "4");

					// identity stylesheet that copies the document with indented output
					String xslt =
							"<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\" "
									+ "xmlns:redirect=\"http://xml.apache.org/xalan/redirect\" "
									+ "extension-element-prefixes=\"redirect\" "
									+ "xmlns:xalan=\"http://xml.apache.org/xslt\">"
									+ "<xsl:output method=\"xml\" indent=\"yes\" xalan:indent-amount=\"4\"/>"
									+ "<xsl:template match=\"@*|node()\">"
									+ "<xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy>"
									+ "</xsl:template></xsl:stylesheet>";

					indentXSL = new StreamSource(new StringReader(xslt));
				}
				// Without a download, an identity transformer writes the document as it is,
				// without indentation.
				Transformer transformer = indentXSL == null ? SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer() : SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer(indentXSL);
				transformer.setOutputProperties(outputParams);
				transformer.transform(new DOMSource(ditaDoc), new StreamResult(fstream));
			}
		} catch (TransformerConfigurationException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,"Exception when configuring transformer for transforming dita document", e);
		} catch (TransformerException | IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Exception when transforming dita document", e);
		}
	}

	/**
	 * Finds and returns text content for a specific language from a Content object.
	 * Searches through all text elements to match the requested language code and returns an Optional text value.
	 */
	public Optional<String> getTextContentForLanguage(final String langAttr, final Content content) {
		List<TextContentElement> textContentArray = content.getElements();
		TextData textValue = null;
		for (TextContentElement textContent : textContentArray) {
			// The language match ignores case, and the first matching element wins. A match
			// without text data gives an empty result.
			if (textContent.getLanguage().equalsIgnoreCase(langAttr)) {
				textValue = textContent.getTextData();
				break;
			}
		}

		if (textValue != null) {
			return Optional.of(textValue.getTextDataString());
		}

		return Optional.empty();
	}

	/**
	 * Extracts text content from the first available content element.
	 * Returns an Optional text value regardless of language.
	 */
	public Optional<String> getTextContentAnyLanguage(final Content content) {
		List<TextContentElement> textContentArray = content.getElements();
		TextData textValue;
		TextContentElement textContent;
		// Only the first element is looked at. If it has no text data, the result is empty even
		// when later elements have text.
		if (textContentArray != null && !textContentArray.isEmpty()) {
			textContent = textContentArray.get(0);
			if (textContent != null) {
				textValue = textContent.getTextData();
				if (textValue != null) {
					return Optional.of(textValue.getTextDataString());
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Adds a file to a ZIP archive.
	 * Opens the file, creates a zip entry with the specified name, and copies the content to the zip stream.
	 */
	private static void addFileToZipfile(ZipOutputStream zipStream, String name, TempFile file)
			throws IOException, FileDoesNotExistException {
		ZipEntry zipEntry = null;
		try (InputStream fileInputStream = file.openInputStream()) {
			// The entry is left open. The next putNextEntry, or finishing the stream, closes it.
			// Only the input stream is closed here, and the zip stream stays with the caller.
			zipEntry = new ZipEntry(name);
			zipStream.putNextEntry(zipEntry);
			IOUtils.copyLarge(fileInputStream, zipStream);
		}
	}

	/**
	 * Recursively collects all document version IDs referenced via StructuredContent attributes.
	 * Examines SC_REFERENCE, SC_REFERENCE_IMAGE, and SC_KEYMAP attributes to identify referenced documents.
	 */
	public void getSCReferenceDocVerIDs(final DocVersion docVer, final AppContext ctx, final Set<String> docVerIDSet) {
		// The set is also the visited set, which stops the recursion on reference cycles and on
		// repeats. A null set makes the call do nothing.
		if (docVerIDSet == null || docVerIDSet.contains(docVer.getObjectID())) {
			return;
		}

		// The version is recorded even when it is neither structured content nor a component. It
		// is just not searched for further references.
		docVerIDSet.add(docVer.getObjectID());

		if (!docVer.isStructuredContentDocument() && !docVer.isComponentDocument()) {
			return;
		}

		List<DocVerAttrValue> attrs = documentMgrTMBean.loadAttributeValuesLocal(docVer.getDocumentID(), docVer.getObjectID());
		for (DocVerAttrValue attr : attrs) {
			final String attrName = attr.getAttribute().getName();
			if (!"SC_REFERENCE".equals(attrName) && !"SC_REFERENCE_IMAGE".equals(attrName) && !"SC_KEYMAP".equals(attrName)) {
				continue;
			}
			if (!attr.hasDocReferences()) {
				continue;
			}

			// References are followed in their sort order. Ids not in id format, and versions that
			// cannot be found, are skipped without error.
			for (DocumentReferenceAttributeView docRefAttr : attr.getDocReferencesSortedByOrder()) {
				if (docRefAttr.isDocumentReference()) {
					String referencedDocVerionId = docRefAttr.getDocVersionID();
					if (IdGenerator.isIDFormat(referencedDocVerionId)) {
						DocVersion refDocVer = documentMgrTMBean.findDocVersionByIdLocal(referencedDocVerionId);
						if (refDocVer != null) {
							getSCReferenceDocVerIDs(refDocVer, ctx, docVerIDSet);
						}
					}
				}
			}
		}
	}

	/**
	 * Finds the output image document version ID for a structured content document.
	 * Looks for the SC_OUTPUT_IMAGE attribute reference in the document's attributes.
	 * Returns an Optional containing the image document version ID if found, otherwise Optional.empty().
	 */
	public Optional<String> findOutputImageDocVersionIdLocal(DocVersion docVersion) throws SQLException {
		String categoryId = docVersion.getAttributeCategoryID();
		// Without an attribute category there are no attribute values to search.
		if (!StringUtils.checkForValue(categoryId)) {
			return Optional.empty();
		}

		Vector<DocVerAttrValue> attrValues = documentMgrTMBean.loadAttributeByCategoryLocal(docVersion.getDocumentID(),
				docVersion.getObjectID());

		// Only the first SC_OUTPUT_IMAGE attribute of doc reference type is used, and only the
		// first of its references.
		return attrValues.stream()
				.filter(attrValue -> {
					Attribute attribute = attrValue.getAttribute();
					return "SC_OUTPUT_IMAGE".equals(attribute.getName()) && attribute.isDocReferenceType();
				}).findFirst()
				.map(BaseAttrValue::getDocReferences)
				.filter(docRefs -> docRefs != null && !docRefs.isEmpty())
				.map(docRefs -> docRefs.get(0).getDocVersionID());
	}

	/**
	 * A structured content reference id is a 16-character object id followed by '_' and the reference index.
	 */
	private boolean isSCReferenceId(String id) {
		// For example, an id of 16 id characters followed by "_3" passes, and its reference index
		// starts at position 17.
		return StringUtils.checkForValue(id) && id.length() > 16 && id.charAt(16) == '_' && IdGenerator.isIDFormat(id.substring(0, 16));
	}

	private boolean isSelfReference(String ref) {
		return StringUtils.checkForValue(ref) && ref.startsWith("#");
	}


	private String extractReferenceIndex(String ditaReferenceId) {
		// Text after '#' is dropped, then the 16-character id and the '_' are skipped. For
		// example, "<16-char id>_2#x" gives "2".
		return ditaReferenceId.split("#")[0].substring(17);
	}

	private String extractDocumentId(String ditaReferenceId) {
		// The first 16 characters, before any '#', are the document id.
		return ditaReferenceId.split("#")[0].substring(0, 16);
	}

	/**
	 * Extracts the content reference part from a DITA reference ID.
	 * Returns "#" followed by the part after the # character if present, otherwise an empty string.
	 */
	public static String extractContentReference(String ditaReferenceId) {
		if (ditaReferenceId.contains("#")) {
			return "#" + ditaReferenceId.split("#")[1];
		}
		return "";
	}
}
