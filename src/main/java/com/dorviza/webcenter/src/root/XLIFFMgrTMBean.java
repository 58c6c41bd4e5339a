/*
 * Exports the text content of document versions to XLIFF and imports translated XLIFF back into
 * that content. On export, each requested document version is loaded through the content bean.
 * Every eligible single text content, or each text content of a table, becomes a trans-unit whose
 * smart names are written as numbered VARIABLE placeholders inside protected mrk tags, and the
 * XLIFF generator serializes the units. On import, the bytes are parsed and each trans-unit is
 * resolved into target text data and comments, keyed by latest document version id and content id.
 * These are written into target elements, which then get an approval state, and the root state is
 * updated. Placeholder numbers on both paths come from the same source/target smart-name map,
 * rebuilt on import from the document version named in the trans-unit id.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.util.ContentUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.Comment;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentConstants.XliffTranslation;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataNormal;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.dorviza.webcenter.textcontent.XLIFFErrorTags;
import com.dorviza.webcenter.textcontent.XLIFFTargetTextDatas;
import com.dorviza.xliff.GenerateXliff;
import com.dorviza.xliff.TranslationUnit;
import com.dorviza.xliff.XliffData;
import com.dorviza.xliff.XliffParser;
import com.dorviza.xliff.exception.InvalidXliffFileException;
import com.dorviza.xliff.exception.XliffInvalidParameterException;
import com.dorviza.xliff.strict.AttrTypeAnnotates;
import com.dorviza.xliff.strict.Note;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringEscapeUtils;

@Stateless(mappedName = "webcenter/ejb/XLIFFMgrTM")
@LocalBean
@Remote(XLIFFMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class XLIFFMgrTMBean implements XLIFFMgrTM {
	private static final Logger _logger = LogMgr.getLogger(XLIFFMgrTMBean.class);
	/**
	 * Shared environment helper: ejbCreate sets up the environment once, and
	 * getTranslationUnitForXliff sets up and then releases the context around each export.
	 */
	protected EjbSetup _setupUtil = new EjbSetup(); 
	@EJB
	protected ContentMgrTMBean _contentMgrTMBean = null;
	@EJB
	protected TextContentMgrTMBean _textContentMgrTMBean = null;
	@EJB
	protected DocumentMgrTMBean _documentMgrTMBean = null;
	/**
	 * Prefix of every export placeholder, followed by a one-based index from the smart-name map:
	 * the second mapped smart name is written as VARIABLE2, and import strips this prefix to
	 * recover the number 2.
	 */
	private static final String SMARTNAME_PLACEHOLDER = "VARIABLE";
	/**
	 * This prefix will be used in 'from' attribute of note element for comments
	 * added from the WebCenter. If we import comments from any other source
	 * then their 'from' attribute will have some other value or empty.
	 */
	private static final String COMMENT_USER_PREFIX = "WebCenter";

	/**
	 * Runs once after injection; any setup failure is logged and rethrown as an unknown-exception
	 * WebCenterRemoteException, so the bean never runs without a prepared environment.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Error EJB Setup", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
	}

	/**
	 * Remote entry point: resolves the caller's identity to a user id through access control
	 * before the shared export runs, whereas exportXliffLocal trusts the given user id directly.
	 */
	@Override
	public byte[] exportXliff(String userIdentity, Vector<String> textContentDocVerIds, String srcLang, String tgtLang,
			boolean includeMasterLanguageSignedOff, boolean includeOnlyIfTargetLanguageisAdded) throws WebCenterRemoteException {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userId = aco.getUserId();
		return this.exportXliffImpl(userId, textContentDocVerIds, srcLang, tgtLang, includeMasterLanguageSignedOff, includeOnlyIfTargetLanguageisAdded);
	}

	@Override
	public byte[] exportXliffLocal(String userId, Vector<String> textContentDocVerIds, String srcLang, String tgtLang,
			boolean includeMasterLanguageSignedOff, boolean includeOnlyIfTargetLanguageisAdded) throws WebCenterRemoteException {
		return this.exportXliffImpl(userId, textContentDocVerIds, srcLang, tgtLang, includeMasterLanguageSignedOff, includeOnlyIfTargetLanguageisAdded);
	}

	/**
	 * Builds the trans-units, wraps them with the source and target language in XliffData and
	 * serializes it. Any failure, including a WebCenterRemoteException from the unit builder, is
	 * rethrown as an unknown-exception error, so a successful return always carries a generated
	 * stream.
	 */
	private byte[] exportXliffImpl(String userId, Vector<String> textContentDocVerIds, String srcLang, String targetLanguage,
			boolean includeMasterLanguageSignedOff, boolean includeOnlyIfTargetLanguageisAdded) throws WebCenterRemoteException {
		ByteArrayOutputStream outputStream = null;
		try {
			List<TranslationUnit> translationUnitList = getTranslationUnitForXliff(userId, textContentDocVerIds, srcLang, targetLanguage,
					includeMasterLanguageSignedOff, includeOnlyIfTargetLanguageisAdded);
			XliffData xliffData = new XliffData();
			xliffData.setSourceLanguage(srcLang);
			xliffData.setTargetLanguage(targetLanguage);
			xliffData.setTranslationUnitList(translationUnitList);
			outputStream = GenerateXliff.generateXliffOutputStream(xliffData);
		} catch (Exception ex) {
			_logger.log(Level.WARNING, "exportXliffImpl error", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		return outputStream.toByteArray();

	}
	
	/**
	 * It iterates over all the Document versions and its elements and then
	 * creates list of '<trans-unit>' and embedds them as the child of '<body>'
	 * element in the <xliff> root tag. Lists of "translation unit" are created
	 * for both single text contents and table text contents. Smart names are
	 * written as place holders wrapped in <mrk mtype="protected">.
	 * 
	 * @param userId
	 * @param docVersionIds
	 * @param sourceLang
	 * @param targetLang
	 * @param includeMasterLanguageSignedOff
	 * @param includeOnlyIfTargetLanguageisAdded
	 * @return
	 * @throws WebCenterRemoteException
	 */
	private List<TranslationUnit> getTranslationUnitForXliff(String userId, Vector<String> docVersionIds, String sourceLang,
			String targetLang, boolean includeMasterLanguageSignedOff, boolean includeOnlyIfTargetLanguageisAdded) throws WebCenterRemoteException {
		List<TranslationUnit> translationUnitList = new ArrayList<TranslationUnit>();
		// Document versions are loaded in one batch by id into docVerionList. Only those whose
		// document type id equals the fixed text-content type id below are exported; the rest are
		// skipped without notice.
		DocVersionMgrDB dvMgr = new DocVersionMgrDB();
		ArrayList<DocVersion> docVerionList = new ArrayList<DocVersion>();
		try {
			_setupUtil.setupWebCenterContext();
			dvMgr.loadListByIds(_setupUtil.getWebCenterContext(), docVersionIds, docVerionList);
			for (DocVersion dv : docVerionList) {
				if (dv.getDocTypeID().equalsIgnoreCase("00001_0000000019")) {
					// The request uses the document version's own object id without setLoadLatest,
					// so export reads exactly the requested version; import later relies on this
					// when it rebuilds placeholder numbers from that same version.
					ContentRequest contentRequest = new ContentRequest(dv.getObjectID());
					Content content = _contentMgrTMBean.getContentLocal(userId, contentRequest);
					if(content.isInvariant()) {
						//Ignore invariant content
						continue;
					}
					// Each text content of a table becomes its own trans-unit, flagged as table
					// content so its id carries the content id as well.
					if (content instanceof TableContent) {
						TableContent tableContent = (TableContent) content;
						List<TableTextContent> tableTextContentGroup = tableContent.getTextContents();
						for (TableTextContent tableTextContent : tableTextContentGroup) {
							createTranslationUnit(tableTextContent, includeOnlyIfTargetLanguageisAdded, sourceLang, targetLang, includeMasterLanguageSignedOff, translationUnitList, dv.getObjectID(), true);
						}
					} else if (content instanceof TextContent) {
						TextContent textContent = (TextContent) content;
						createTranslationUnit(textContent, includeOnlyIfTargetLanguageisAdded, sourceLang, targetLang, includeMasterLanguageSignedOff, translationUnitList, dv.getObjectID(), false);
					}
				}
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.WARNING, "Error getting EJB", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return translationUnitList;
	}
	
	/**
	 * Applies three filters in order and returns silently, with an INFO log, when one fails. The
	 * first requires a signed-off master when asked. The second requires an existing target
	 * element when includeOnlyIfTargetLanguageisAdded is set. The third requires that the source
	 * language element exist and be the master. Only content passing all three, with non-empty
	 * source text, adds a unit to translationUnitList.
	 */
	private void createTranslationUnit(TextContent textContent, boolean includeOnlyIfTargetLanguageisAdded, String sourceLang,
			String targetLang, boolean includeMasterLanguageSignedOff, List<TranslationUnit> translationUnitList,
			String docVersionId, boolean isTableContent) {
		TextContentElement targetElement = null;
		if (includeMasterLanguageSignedOff && !textContent.isMasterApproved()) {
			_logger.log(Level.INFO, "Content with id: " + textContent.getContentId() + " doesn't have any signed off master.");
			return;
		} 
		targetElement = textContent.getElementForLanguage(targetLang);
		if (null == targetElement && includeOnlyIfTargetLanguageisAdded) {
			_logger.log(Level.INFO, "Content with id: " + textContent.getContentId() + " doesn't have target element.");
			return;
		}
		TextContentElement sourceElement = textContent.getElementForLanguage(sourceLang);
		if (null == sourceElement || !sourceElement.isMaster()) {
			_logger.log(Level.INFO, "Content with id: " + textContent.getContentId() + ", either doesn't have source element or element is not master.");
			return;
		}

		TextData sourceTextData = sourceElement.getTextData();
		// With no target element, an empty smart-name text data stands in, so the placeholder map
		// is built from the source alone and every source smart name is marked for a language
		// change.
		TextData targetTextData = new TextDataSmartName();
		if (null != targetElement) {
			targetTextData = targetElement.getTextData();
		}
		/**
		 * Map between the Smart name and the index(will display the index of smart names as placeholders) available in target,
		 * and source is used to generate source XLiffText and target XLiffText
		 */
		Map<Integer, Pair<String, Boolean>> smartNameMapping = getXLIFFTargetSourceSmartNameMap(sourceTextData, targetTextData);
		// The source is converted as master (isMaster true), which yields an empty string when the
		// master holds only smart names and no plain text; such content produces no trans-unit.
		String sourceTextDataString = convertTextDataStringToXLIFFText(smartNameMapping, sourceElement.getTextData(), 
				textContent.getType(), true);

		/**
		 * checks for emptiness, if emptiness is present then doesn't adds the
		 * Translation Unit into the list
		 */
		if (StringUtils.checkForValue(sourceTextDataString)) {
			List<String> contentList = new ArrayList<String>();
			contentList.add(sourceTextDataString);

			TranslationUnit transUnit = new TranslationUnit();
			// The first note, annotating the whole unit, holds a readable element type, taken from
			// the content bean for table cells and from the text content bean otherwise. It has no
			// from value, so import ignores it.
			Note note = new Note();
			if(isTableContent) {
				note.setValue(_contentMgrTMBean.getTableElementTypeHumanReadable(textContent.getElementType()));
			} else {
				note.setValue(_textContentMgrTMBean.getElementTypeHumanReadable(textContent.getElementType()));
			}
			note.setAnnotates(AttrTypeAnnotates.GENERAL);
			transUnit.getNotes().add(note);

			transUnit.getNotes().addAll(createNotes(sourceElement, AttrTypeAnnotates.SOURCE));
			if(isTableContent) {
				// The id format is what import parses back. A table cell gets
				// "docVersionId:contentId", for example "V1:C7" splits into version V1 and cell
				// C7. A single text content uses the bare document version id, which import
				// recognises through IdGenerator.isIDFormat.
				transUnit.setId(docVersionId + ":" + textContent.getContentId());
			} else {
				transUnit.setId(docVersionId);
			}
			transUnit.setTranslate("yes");
			transUnit.setSourceStatement(new ArrayList<String>(contentList));
			// The content's character limit is passed as the XLIFF maxwidth so translation tools
			// can enforce it.
			transUnit.setMaxwidth(textContent.getMaxChars());

			if (targetElement != null) {
				// The target is converted with isMaster false, so it is written even when it holds
				// only smart names; it reuses the same map so its placeholder numbers match the
				// source's.
				String targetTextDataString = convertTextDataStringToXLIFFText(smartNameMapping, targetElement.getTextData(), 
						textContent.getType(), false);
				if (StringUtils.checkForValue(targetTextDataString)) {
					List<String> transContentList = new ArrayList<String>();
					transContentList.add(targetTextDataString);
					transUnit.setTargetStatement(new ArrayList<String>(transContentList));
				}
				// Target comments are attached even when the target text converted to an empty
				// string and no target statement was set.
				transUnit.getNotes().addAll(createNotes(targetElement, AttrTypeAnnotates.TARGET));
			}
			translationUnitList.add(transUnit);
		}
	}

	/* Create all Comments for an element Note */
	private List<Note> createNotes(TextContentElement element, AttrTypeAnnotates attrType) {
		// Turns each element comment into a note whose from value is "WebCenter:" plus the comment
		// user, for example "WebCenter:x". isExternalComment drops exactly these on import, so
		// exported comments are not duplicated on a round trip.
		List<Note> notesList = new ArrayList<Note>();
		if (!element.getComments().isEmpty()) {
			for (Comment comment : element.getComments()) {
				Note commentNote = new Note();
				commentNote.setValue(comment.getContent());
				commentNote.setFrom(COMMENT_USER_PREFIX + ":" + comment.getUser());
				commentNote.setAnnotates(attrType);
				notesList.add(commentNote);
			}
		}
		return notesList;
	}

	/*
	 * This method converts the Object Text_Data string into equivalent translatable XLiffText.
	 */
	private String convertTextDataStringToXLIFFText(Map<Integer, Pair<String, Boolean>> smartNameMapping,
			TextData sourceTextData, ContentTextType textType, boolean isMaster) {
		// Three cases, chosen by text type and data class. SIMPLE text is XML-escaped as a whole.
		// Smart-name data is decoded into parts, and each smart name becomes a protected mrk with
		// its map index. Any other data is treated as rich text and cleaned.
		String textDataString = "";
		if (ContentTextType.SIMPLE == textType) {
			textDataString = StringEscapeUtils.escapeXml(sourceTextData.getTextDataString());
		} else if (sourceTextData instanceof TextDataSmartName) {
			TextDataSmartName textDataSmartName = (TextDataSmartName) sourceTextData;
			String smartNameStr = textDataSmartName.getSmartName();
			// Measured on the uncleaned string before cleanup; for a master with only smart names
			// the loop below breaks on its first part, leaving the result empty.
			boolean hasTextToTranslate = hasTextToTranslate(smartNameStr);
			smartNameStr = PCMRichTextFormatter.cleanTextDataString(smartNameStr, false, true);
			List<SmartNameStringPart> parts = SmartNameEncoding.SAVEDSEARCH.decodeSmartNameString(smartNameStr);
			for (SmartNameStringPart part : parts) {
				if (isMaster && !hasTextToTranslate) {
					break;
				}
				if (part.isSmartNamePart()) {
					Integer index = null;
					// Linear search by full name over the map. For example, with map {1 -> A, 2 ->
					// B}, a part for B is written as <mrk mtype="protected">VARIABLE2</mrk>, while
					// plain text parts are appended unchanged.
					for (Map.Entry<Integer, Pair<String, Boolean>> entry : smartNameMapping.entrySet()) {
						Pair<String, Boolean> SmartNameFullNamePair = entry.getValue();
						if (part.getAsSmartName().getFullName().equals(SmartNameFullNamePair.getLeft())) {
							index = entry.getKey();
							break;
						}
					}
					textDataString = textDataString + "<mrk mtype=\"protected\">";
					textDataString = textDataString + SMARTNAME_PLACEHOLDER + index;
					textDataString = textDataString + "</mrk>";
				} else {
					String text = part.getAsText();
					textDataString = textDataString + text;
				}
			}
		} else {
			/* Clean up the rich text */
			textDataString = PCMRichTextFormatter.cleanTextDataString(sourceTextData.getTextDataString(), false, true);
			// Rich text that counts as empty after cleanup, such as markup with no text, is
			// reduced to "", so no body is wrapped and the caller drops the unit or the target
			// statement.
			if (ContentUtils.isEmpty(textDataString, "richtext")) {
				textDataString = "";
			}
		}
		// Only non-empty results get the body wrapper, which keeps the empty-string check in
		// createTranslationUnit meaningful.
		if (StringUtils.checkForValue(textDataString)) {
			textDataString = "<body>" + textDataString + "</body>";
		}
		return textDataString;
	}

	/**
	 * Strips HTML, trims, and decodes the smart-name string; returns true as soon as one part is
	 * not a smart name. It returns false for an empty string or one made only of smart names.
	 */
	private boolean hasTextToTranslate(String smartNameStr) {
		boolean hasTextToTranslate = false;
		String noHTMLMasterText = ContentUtils.convertRichToSimpleText(smartNameStr).trim();
		List<SmartNameStringPart> parts = SmartNameEncoding.SAVEDSEARCH.decodeSmartNameString(noHTMLMasterText);
		for (SmartNameStringPart part : parts) {
			if (!part.isSmartNamePart()) {
				hasTextToTranslate = true;
				break;
			}
		}
		return hasTextToTranslate;
	}

	/**
	 * Resolves the file first, then loads the latest content for each document version key. The
	 * resolved maps are already keyed by latest version id, so the same key finds the matching
	 * comment maps. The per-version result of updateTranslationUsingXLIFF is stored under that
	 * key.
	 */
	@Override
	public Map<String, Pair<Set<XliffTranslation>, ContentWrapper>> importXLIFFLocal(String userId, String userName, byte[] fileXLIFF, boolean isApproveTranslation, boolean isCreateTranslation) throws Exception, WebCenterRemoteException {
		Map<String, Pair<Set<XliffTranslation>, ContentWrapper>> updatedTextContentMap = new HashMap<String, Pair<Set<XliffTranslation>, ContentWrapper>>();
		String docVerId = "";
		Content content;
		XLIFFTargetTextDatas targetTextDatas = getParsedAndResolvedXLIFFLocal(userId, fileXLIFF);
		String sourceLangCode = targetTextDatas.getSourceLangCode();
		String targetLangCode = targetTextDatas.getTargetLangCode();
		Map<String, Map<String, TextData>> targetTextDataMap = targetTextDatas.getTargetTextDatas();
		Map<String, Map<String, List<Comment>>> targetCommentsMap = targetTextDatas.getTargetComments();
		Map<String, Map<String, List<Comment>>> sourceCommentsMap = targetTextDatas.getSourceComments();
		Set<Map.Entry<String, Map<String, TextData>>> targetTextDataEntries =  targetTextDataMap.entrySet();
		for(Map.Entry<String, Map<String, TextData>> entry : targetTextDataEntries) {
			docVerId = entry.getKey();
			Map<String, TextData> targetTextDataValues = entry.getValue();
			Map<String, List<Comment>> targetComments = targetCommentsMap.get(docVerId);
			Map<String, List<Comment>> sourceComments = sourceCommentsMap.get(docVerId);
			// setLoadLatest(true) makes the update apply to the newest version, whatever version
			// the XLIFF was exported from.
			ContentRequest latestRequest = ContentRequest.onlyForBackend(docVerId);
			latestRequest.setLoadLatest(true);
			content = _contentMgrTMBean.getContentLocal(userId, latestRequest);
			Pair<Set<XliffTranslation>, ContentWrapper> results = updateTranslationUsingXLIFF(userName, 
					targetTextDataValues, targetComments, sourceComments, targetLangCode, sourceLangCode, content, 
					isApproveTranslation, isCreateTranslation);
			updatedTextContentMap.put(docVerId, results);
		}
		return updatedTextContentMap;
	}

	/**
	 * Parse xliff file, return all translations but not resolved.
	 */
	@Override
	public XliffData parseXLIFF(String userIdentity, byte[] fileXLIFF) throws WebCenterRemoteException {
		// The remote variant only checks the identity argument before parsing; no content is read
		// here, and authentication happens later in getParsedAndResolvedXLIFFImpl.
		UserIdUtils.userIdCheck(userIdentity);
		return parseXLIFFImpl(fileXLIFF);
	}
	/**
	 * Parse xliff file, return all translations but not resolved.
	 */
	@Override
	public XliffData parseXLIFFLocal(byte[] fileXLIFF) throws WebCenterRemoteException {
		return parseXLIFFImpl(fileXLIFF);
	}

	/**
	 * The parse is accepted only when it yields data with both a source and a target language.
	 * Parameter, XML stream, JAXB and invalid-file errors from the parser are logged and mapped to
	 * IMPORT_XLIFF_FILE_INVALID; a null result gets its own tag.
	 */
	private XliffData parseXLIFFImpl(byte[] fileXLIFF) throws WebCenterRemoteException {
		XliffData xliffData = null;
		XliffParser xliffParser = new XliffParser();
		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(fileXLIFF);
			xliffData = xliffParser.parse(inputStream);
			if (xliffData == null) {
				throw new WebCenterRemoteException(XLIFFErrorTags.INVALID_XLIFF_FORMAT_FAILED_PARSING,
						"The format of the XLIFF file is Invalid. Parsing failed!");
			} else {
				// Source language is checked first, so a file missing both languages reports only
				// the empty source.
				if (!StringUtils.checkForValue(xliffData.getSourceLanguage())) {
					throw new WebCenterRemoteException(XLIFFErrorTags.IMPORT_XLIFF_SOURCE_LANG_EMPTY, "Source Language is Empty");

				} else if (!StringUtils.checkForValue(xliffData.getTargetLanguage())) {
					throw new WebCenterRemoteException(XLIFFErrorTags.IMPORT_XLIFF_TARGET_LANG_EMPTY, "Target Language is Empty");
				}
			}
		} catch (XliffInvalidParameterException invalidParameter) {
			_logger.log(Level.SEVERE, "Unable to parse XLIFF file due to Invalid Parameter ", invalidParameter);
			throw new WebCenterRemoteException(XLIFFErrorTags.IMPORT_XLIFF_FILE_INVALID, "Invalid XLIFF File", invalidParameter);
		} catch (XMLStreamException xmlStreamException) {
			_logger.log(Level.SEVERE, "Unable to parse XLIFF file due to Invalid XML Stream ", xmlStreamException);
			throw new WebCenterRemoteException(XLIFFErrorTags.IMPORT_XLIFF_FILE_INVALID, "Invalid XLIFF File", xmlStreamException);
		} catch (JAXBException jaxbException) {
			_logger.log(Level.SEVERE, "Unable to parse XLIFF file due to Invaild XLIFF file format ", jaxbException);
			throw new WebCenterRemoteException(XLIFFErrorTags.IMPORT_XLIFF_FILE_INVALID, "Invalid XLIFF File", jaxbException);
		} catch (InvalidXliffFileException invalidXliffFileException) {
			_logger.log(Level.SEVERE, "Unable to parse XLIFF file due to Invalid XML Stream ", invalidXliffFileException);
			throw new WebCenterRemoteException(XLIFFErrorTags.IMPORT_XLIFF_FILE_INVALID, "Invalid XLIFF File", invalidXliffFileException);
		}
		return xliffData;
	}
	
	/*
	 * updates the Text content element's text data and TextContentElement Approval state based on 
	 * the status of translation and user permission.
	 */
	private Pair<Set<XliffTranslation>, ContentWrapper> updateTranslationUsingXLIFF(String userName, Map<String, TextData> targetTextDataValues,
			Map<String, List<Comment>> targetComments, Map<String, List<Comment>> sourceComments, String targetLangCode, 
			String srcLangCode, Content content, boolean isApproveTranslation, boolean isCreateTranslation) throws Exception {
		// The same resultTags set is shared by every Pair built here, so tags added after the
		// wrapper is created still show up in the returned result.
		Set<XliffTranslation> resultTags = new HashSet<XliffTranslation>();
		Pair<Set<XliffTranslation>, ContentWrapper> result = new Pair<Set<XliffTranslation>, ContentWrapper>(resultTags, null);
		XliffTranslation fileUpdateStatus;
		// Invariant content is never translated; the result then holds only FILE_IS_INVARIANT and
		// no wrapper.
		if(content.isInvariant()) {
			_logger.log(Level.INFO, "Text Content is marked as Invariant hence translation language is not added for "
					+ "DocVersionId: " + content.getDocVersionId());
			resultTags.add(XliffTranslation.FILE_IS_INVARIANT);
			return result;
		}
		fileUpdateStatus = XliffTranslation.FILE_UPDATE_SUCCESSFUL;
		// Stored as the user text of every approval record this import adds, for example "XLIFF
		// Import (someone)".
		String approvalInfo = "XLIFF Import (" + userName + ")";
		TextContentElement textContentElement;
		TextContent textContent;
		for(Map.Entry<String, TextData> entry : targetTextDataValues.entrySet()) {
			String contentId = entry.getKey();
			TextData textData = entry.getValue();
			// These lookups expect the comment maps to share keys with the text data map, which
			// getParsedAndResolvedXLIFFImpl guarantees by writing all three under the same key.
			List<Comment> targetCommentList = targetComments.get(contentId);
			List<Comment> sourceCommentList = sourceComments.get(contentId);
			textContentElement = null;
			textContent = null;
			// A table's cell is found by content id. For a single text content the key is not
			// checked, so any key maps to the content itself.
			if (content instanceof TableContent) {
				TableContent tableContent = (TableContent) content;
				for (TableTextContent tableTextContent : tableContent.getTextContents()) {
					if (tableTextContent.getContentId().equals(contentId)) {
						textContent = tableTextContent;
						break;
					}
				}	
			} else if (content instanceof TextContent) {
				textContent = (TextContent) content;
			}
			// A table cell missing from the latest version is tagged TEXTCONTENT_DELETED and
			// skipped, while the other cells still update.
			if (null == textContent) {
				_logger.log(Level.SEVERE, "Text Content is not available for -" + contentId + " in document version " +  content.getDocVersionId());
				fileUpdateStatus = XliffTranslation.TEXTCONTENT_DELETED;
				resultTags.add(fileUpdateStatus);
				continue;
			}
			textContentElement = textContent.getElementForLanguage(targetLangCode);
			// A target-language element that is the master is treated as absent, so an import
			// never overwrites master text.
			if(null != textContentElement && textContentElement.isMaster()) {
				textContentElement = null;
			}
			//if target element doesn't exist and we have to create translation then lets create it. 
			if(null == textContentElement && isCreateTranslation) {
				textContentElement = createNewTextContentElement(textContent, targetLangCode);
			}
			// The element is missing and creation is not allowed, so this content is tagged
			// LANGUAGE_NOT_CREATED and left unchanged.
			if(null == textContentElement) {
				fileUpdateStatus = XliffTranslation.LANGUAGE_NOT_CREATED;
				_logger.log(Level.INFO, "Language " + targetLangCode + " is not added in document " + content.getDocVersionId() + ", "
						+ "because option to create translation is unchecked for task.");
				resultTags.add(fileUpdateStatus);
				continue;
			}
			// Already approved targets are left untouched and tagged CONTENT_APPROVED; every other
			// state is overwritten.
			if(ContentState.APPROVED == textContentElement.getState()) {
				fileUpdateStatus = XliffTranslation.CONTENT_APPROVED;
				_logger.log(Level.WARNING, "Text Content is not updated due to  non-editable element state " + content.getDocVersionId());
				resultTags.add(fileUpdateStatus);
				continue;
			}
			processTranslation(userName, approvalInfo, textData, isApproveTranslation, textContentElement, textContent);
			processNotes(textContent, srcLangCode, targetLangCode, targetCommentList, sourceCommentList);
			fileUpdateStatus = XliffTranslation.FILE_UPDATE_SUCCESSFUL;
			// The wrapper is created only on the first success, so one ContentWrapper per content
			// is returned, built from the content object that later iterations keep editing.
			if(!resultTags.contains(fileUpdateStatus)) {
				resultTags.add(fileUpdateStatus);
				ContentWrapper contentWrapper = new ContentWrapper(content);
				result = new Pair<Set<XliffTranslation>, ContentWrapper>(resultTags, contentWrapper);
			}
		}
		// The root state is recomputed only when at least one element was actually updated.
		if (result.getLeft().contains(XliffTranslation.FILE_UPDATE_SUCCESSFUL)) {
			_contentMgrTMBean.setRootLevelState(content);
		}
		return result;
	}

	private void processTranslation(String userName, String approvalInfo, TextData textData, boolean isApproveTranslation, TextContentElement element,
			 TextContent textContent) {
		// One timestamp is shared by the text data and the element. Earlier approval records are
		// removed before the new ones are added, so the element's approvals reflect only this
		// import.
		Date currentDateTime = new Date();
		textData.setUpdated(currentDateTime);
		textData.setUser(userName);
		element.setTextData(textData);
		element.setUpdated(currentDateTime);
		_contentMgrTMBean.removeExistingApprovalInfo(element);
		boolean canChangeElementApprovalState = true;
		// Text holding any smart name keeps the element in DRAFT, whatever the auto-approve flag
		// or the master's sign-off.
		if(textData instanceof TextDataSmartName) {
			TextDataSmartName textDataSmartName = (TextDataSmartName) textData;
			String smartNameString = textDataSmartName.getSmartName();
			if(SmartNameEncoding.SAVEDSEARCH.containsSmartName(smartNameString)) {
				canChangeElementApprovalState = false;
			}
		}
		boolean isMasterElementSignedOff = textContent.isMasterApprovedFor(element);
		// if master is signed off and "auto-approve" option is 'on' then move the target to approved status 
		if (isApproveTranslation && isMasterElementSignedOff && canChangeElementApprovalState) {
			addApprovalToTextElement(ContentState.READY_FOR_APPROVAL, approvalInfo, element, userName);
			addApprovalToTextElement(ContentState.APPROVED, approvalInfo, element, userName);
			element.setState(ContentState.APPROVED);
		} else if(isMasterElementSignedOff && canChangeElementApprovalState){
			addApprovalToTextElement(ContentState.READY_FOR_APPROVAL, approvalInfo, element, userName);
			element.setState(ContentState.READY_FOR_APPROVAL);
		} else {
			addApprovalToTextElement(ContentState.DRAFT, approvalInfo, element, userName);
			element.setState(ContentState.DRAFT);
		}
		updateApprovalType(textContent, element);
	}

	/**
	 * Get target text data for documents from xliff.
	 * 
	 * @param userIdentity
	 *            user identity
	 * @param fileXLIFF
	 *            xliff file content
	 * @return target text data for each document
	 * @throws WebCenterRemoteException
	 */
	@Override
	public XLIFFTargetTextDatas getParsedAndResolvedXLIFF(String userIdentity, byte[] fileXLIFF) {
		// Remote path: passes the identity so imported comments are attributed to the
		// authenticated user.
		XliffData xliffData = this.parseXLIFF(userIdentity, fileXLIFF);
		return this.getParsedAndResolvedXLIFFImpl(null, userIdentity, xliffData);
	}
	
	@Override
	public XLIFFTargetTextDatas getParsedAndResolvedXLIFFLocal(String userID, byte[] fileXLIFF) {
		// Local path: passes only the user id, so the access object stays null and imported
		// comments are attributed to WORKFLOW.
		XliffData xliffData = this.parseXLIFFLocal(fileXLIFF);
		return this.getParsedAndResolvedXLIFFImpl(userID, null, xliffData);
	}

	private XLIFFTargetTextDatas getParsedAndResolvedXLIFFImpl(String userId, String userIdentity, XliffData xliffData) {
		AccessControlObject aco = null;
		// The access object is built only from an identity and is used only for naming comment
		// authors; content loading below picks between identity and user id on its own.
		if (StringUtils.checkForValue(userIdentity)) {
			aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		}
		// Caches for one call, keyed by the document version id from the trans-unit: the latest
		// content for that version, and the version itself when it differs from the latest.
		Map<String, Content> fetchedLatestContent = new HashMap<String, Content>();
		Map<String, Content> fetchedOriginalContent = new HashMap<String, Content>();
		XLIFFTargetTextDatas targetTextDatas = new XLIFFTargetTextDatas();
		targetTextDatas.setSourceLangCode(xliffData.getSourceLanguage());
		targetTextDatas.setTargetLangCode(xliffData.getTargetLanguage());

		for (TranslationUnit transUnit : xliffData.getTranslationUnitList()) {
			String originalDocVersionId = "";
			String contentId = "";
			boolean isTableContent = false;
			// The inverse of the export id format. A bare document version id means single text
			// content, and its inner key becomes the target language code. Otherwise the part
			// before the first colon is the version id and the part after it is the table cell id.
			if(IdGenerator.isIDFormat(transUnit.getId())) {
				originalDocVersionId = transUnit.getId();
				contentId = targetTextDatas.getTargetLangCode();
			} else {
				String transUnitIdParts[] = transUnit.getId().split(":");
				originalDocVersionId = transUnitIdParts[0];
				contentId = transUnitIdParts[1];
				isTableContent = true;
			}
			Content latestContent = fetchedLatestContent.get(originalDocVersionId);
			if (null == latestContent) {
				try {
					ContentRequest latestRequest = ContentRequest.onlyForBackend(originalDocVersionId);
					latestRequest.setLoadLatest(true);
					if (StringUtils.checkForValue(userIdentity)) {
						latestContent = _contentMgrTMBean.getContent(userIdentity, latestRequest);
					} else {
						if (StringUtils.checkForValue(userId)) {
							latestContent = _contentMgrTMBean.getContentLocal(userId, latestRequest);
						} else {
							throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "User identity is not valid.");
						}
					}
					fetchedLatestContent.put(originalDocVersionId, latestContent);
				} catch (WebCenterRemoteException e) {
					String errorMessage = e.getLocalizedMessage();
					if(!StringUtils.checkForValue(errorMessage)) {
						errorMessage = e.getTag().getDefaultMessage();
					}
					_logger.log(Level.SEVERE, "Could not get latest content document for document version id - " + originalDocVersionId, e);
					if(isTableContent) {
						targetTextDatas.setTableErrorMessages(originalDocVersionId, errorMessage);
					} else {
						targetTextDatas.setTextErrorMessages(originalDocVersionId, errorMessage);
					}
					continue;
				}
			}

			List<String> targetStatement = transUnit.getTargetStatement();
			StringBuffer targetTextBuffer = new StringBuffer();
			// All target segments are concatenated in order; a unit with no target yields an empty
			// string.
			for (String targetStatementPart : targetStatement) {
				targetTextBuffer.append(targetStatementPart);
			}
			String targetString = targetTextBuffer.toString();
			TextData newTargetTextData = null;
			// The new text data follows the latest content's type. SIMPLE text has its markup
			// converted to plain text, and RICHTEXT is cleaned. SMARTNAME text has its
			// placeholders rebuilt; any other type leaves the data null and the unit is ignored.
			if (ContentTextType.SIMPLE == latestContent.getType()) {
				newTargetTextData = new TextDataNormal();
				newTargetTextData.setTextDataString(ContentUtils.convertRichToSimpleText(targetString));
			} else if (ContentTextType.RICHTEXT == latestContent.getType()) {
				targetString = PCMRichTextFormatter.cleanTextDataString(targetString, false, false);
				newTargetTextData = new TextDataNormal();
				newTargetTextData.setTextDataString(targetString);
			} else if (ContentTextType.SMARTNAME == latestContent.getType()) {
				// Placeholder numbers were assigned from the version that was exported. When the
				// latest version differs, the exported version is loaded, once per call, so the
				// map rebuilt below matches the numbers in the file.
				Content originalContent = latestContent;
				if (!originalDocVersionId.equals(latestContent.getDocVersionId())) {
					originalContent = fetchedOriginalContent.get(originalDocVersionId);
					if (null == originalContent) {
						if (StringUtils.checkForValue(userIdentity)) {
							originalContent = _contentMgrTMBean.getContent(userIdentity, ContentRequest.onlyForBackend(originalDocVersionId));
						} else {
							if (StringUtils.checkForValue(userId)) {
								originalContent = _contentMgrTMBean.getContentLocal(userId, ContentRequest.onlyForBackend(originalDocVersionId));
							} else {
								throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "User identity is not valid.");
							}
						}
						fetchedOriginalContent.put(originalDocVersionId, originalContent);
					}
				}
				TextContent originalTextContent = null;
				// The exported and latest contents must have the same shape, single or table; a
				// mismatch or an unknown content type is logged and the unit skipped.
				if(originalContent instanceof TextContent) {
					if(latestContent instanceof SingleTextContent) {
						originalTextContent = (TextContent) originalContent;
					} else {
						_logger.log(Level.SEVERE, "Could not go further with XLIFF resolve for Document Version ID: " + originalContent.getDocVersionId());
						continue;
					}
				} else if(originalContent instanceof TableContent) {
					if(latestContent instanceof TableContent) {
						TableContent originalTableContent = (TableContent) originalContent;
						for (TableTextContent textContent : originalTableContent.getTextContents()) {
							if (contentId.equals(textContent.getContentId())) {
								originalTextContent = textContent;
								break;
							}
						}
					} else {
						_logger.log(Level.SEVERE, "Could not go further with XLIFF resolve for Document Version ID: " + originalContent.getDocVersionId());
						continue;
					}
				} else {
					_logger.log(Level.SEVERE, "Got unexpected Content, can not go further with XLIFF resolve.");
					continue;
				}
				if (null == originalTextContent) {
					_logger.log(Level.SEVERE, "Couldn't find content in table content for id - " + transUnit.getId());
					continue;
				}
				TextContentElement sourceElement = originalTextContent.getElementForLanguage(targetTextDatas.getSourceLangCode());
				TextContentElement targetElement = originalTextContent.getElementForLanguage(targetTextDatas.getTargetLangCode());
				TextData originalSourceTextData, originalTargetTextData;
				// Missing source or target elements are replaced by empty smart-name data,
				// mirroring the export, so both sides compute the same index map.
				originalSourceTextData = new TextDataSmartName();
				originalTargetTextData = new TextDataSmartName();
				if (sourceElement != null) {
					originalSourceTextData = 	sourceElement.getTextData();
				} 
				if (targetElement != null) {
					originalTargetTextData =	targetElement.getTextData();
				}
				newTargetTextData = convertXLIFFTextToSmartName(targetString, originalSourceTextData, originalTargetTextData, 
						targetTextDatas.getTargetLangCode());
			}
			if (newTargetTextData != null) {
				List<Note> notes = transUnit.getNotes();
				List<Comment> sourceComments = new ArrayList<Comment>();
				List<Comment> targetComments = new ArrayList<Comment>();
				// Only notes from outside WebCenter with a non-empty value become comments. Notes
				// with a null from value are dropped as well, which covers the exported
				// element-type note.
				for (Note note : notes) {
					/* We will ignore the comment if it's from WebCenter */
					if (isExternalComment(note.getFrom()) && StringUtils.checkForValue(note.getValue())) {
						Comment comment = new Comment();
						comment.setContent(note.getValue());
						comment.setCreated(new Date());
						comment.setTs(new Date());
					
						// With no access object the comment author is the fixed WORKFLOW user;
						// otherwise the author is shown as "Last, First (username)", plus a
						// delegate in the same format when one is set.
						if (null == aco) {
							comment.setUserName("WORKFLOW");
							comment.setUser("WORKFLOW");
							comment.setNamePrefix("Imported By: ");
						} else {
							if (StringUtils.checkForValue(aco.getDelegateUsername())) {
								comment.setDelegate(aco.getDelegateLastname() + ", " + aco.getDelegateFirstname() + " (" + aco.getDelegateUsername() + ")");
							}
							comment.setUserName(aco.getUserName());
							comment.setUser(aco.getUserLastName() + ", " + aco.getUserFirstName() + " (" + aco.getUserName() + ")");
							comment.setNamePrefix("Imported By: ");
						}
						// Notes annotating anything other than SOURCE or TARGET, such as GENERAL,
						// are not kept.
						if (AttrTypeAnnotates.SOURCE == note.getAnnotates()) {
							sourceComments.add(comment);
						} else if (AttrTypeAnnotates.TARGET == note.getAnnotates()) {
							targetComments.add(comment);
						}
					}
				}
				/*
				 * The results are stored under the latest document version id,
				 * which may differ from the one given in the trans-unit id.
				 */
				targetTextDatas.setTargetTextData(latestContent.getDocVersionId(), contentId, newTargetTextData);
				// All three entries use the same key pair, which importXLIFFLocal and
				// updateTranslationUsingXLIFF rely on when they look up comments next to the text
				// data.
				targetTextDatas.setTargetComment(latestContent.getDocVersionId(), contentId, targetComments);
				targetTextDatas.setSourceComment(latestContent.getDocVersionId(), contentId, sourceComments);
			}
		}
		return targetTextDatas;
	}
	
	
	/**
	 * Check if an incoming note is from WebCenter or external system 
	 * @param noteFrom
	 * @return
	 */
	private boolean isExternalComment(String noteFrom) {
		// Only the text before the first colon is compared with the WebCenter prefix.
		// "WebCenter:x" is internal, while "Tool:x" or "Tool" is external; a null value counts as
		// internal, so such notes are ignored.
		if (null != noteFrom) {
			String[] commentFrom = noteFrom.split(":");
			if (commentFrom.length > 0 && COMMENT_USER_PREFIX.equals(commentFrom[0])) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * This method converts the XLiffText from XLIFF <target> element to the TextDataSmartName
	 * and assigns the SmartName string to that object so that it can be again serialized in Text_data table.
	 */
	private TextDataSmartName convertXLIFFTextToSmartName(String targetXLiffText,
			TextData originalSourceTextData, TextData originalTargetTextData, String targetLangCode) {
		// Rebuilds the smart-name map from the exported version's source and target, so VARIABLEn
		// in the file points to the same smart name it was written from.
		TextDataSmartName finalTargetTextData = new TextDataSmartName();
		Map<Integer, Pair<String, Boolean>> smartObjectVariableMapping = getXLIFFTargetSourceSmartNameMap(originalSourceTextData,
				originalTargetTextData);
		// Escaping runs before the mrk replacements, so the braces inserted next are not escaped
		// and delimit placeholders. Both tag forms, with or without a protected mtype, turn into
		// braces: <mrk mtype="protected">VARIABLE2</mrk> becomes {VARIABLE2}.
		targetXLiffText = SmartNameEncoding.SAVEDSEARCH.escapeString(targetXLiffText);
		targetXLiffText = targetXLiffText.replaceAll("<[mM][rR][kK]\\s*[mM][tT][yY][pP][eE]\\s*=\\s*\"protected\">\\s*", "{");
		targetXLiffText = targetXLiffText.replaceAll("<[mM][rR][kK]\\s*>\\s*", "{");
		targetXLiffText = targetXLiffText.replaceAll("\\s*</\\s*[mM][rR][kK]>", "}");
		targetXLiffText = PCMRichTextFormatter.cleanTextDataString(targetXLiffText, false, false);
		//find all the place holder (i.e. :VARIABLE) from target text and replace with the correct smart names.
		if (SmartNameEncoding.SAVEDSEARCH.containsSmartName(targetXLiffText)) {
			List<SmartNameStringPart> translationParts = SmartNameEncoding.SAVEDSEARCH.decodeSmartNameString(targetXLiffText);
			for(int i = 0; i < translationParts.size(); i++) {
				SmartNameStringPart transPart = translationParts.get(i);
				if(transPart.isSmartNamePart()) {
					String placeHolderName = transPart.getAsSmartName().getName();
					// Strips the first VARIABLE from the placeholder name and parses the rest, for
					// example VARIABLE2 gives 2; an index missing from the map makes the whole
					// conversion return null.
					int placeHolderIndex = Integer.parseInt(placeHolderName.replaceFirst(SMARTNAME_PLACEHOLDER,""));
					Pair<String, Boolean> smartNameFullNamePair = smartObjectVariableMapping.get(placeHolderIndex);
					if(smartNameFullNamePair == null || smartNameFullNamePair.getLeft() == null) {
						_logger.log(Level.SEVERE, "Master/Translation smart name is not found");
						return null;
					}
					String smartNameFullName = smartNameFullNamePair.getLeft();
					boolean changeLangOfSmartRef = smartNameFullNamePair.getRight();
					SmartName smartName = new SmartName(smartNameFullName);
					//If Parsed smart name is TEXT_REFERENCE then its lang may have to be that of target language.
					if(smartName.getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())) {
						SmartName textReferenceSmartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName());
						textReferenceSmartName.getArguments().add(smartName.getArguments().get(0));
						textReferenceSmartName.getArguments().add(smartName.getArguments().get(1));
						if(changeLangOfSmartRef) {
							textReferenceSmartName.getArguments().add(targetLangCode);
						} else {
							textReferenceSmartName.getArguments().add(smartName.getArguments().get(2));
						}
						SmartNameStringPart textReferenceSmartNamePart = SmartNameStringPart
								.makeSmartNamePart(textReferenceSmartName);
						translationParts.set(i, textReferenceSmartNamePart);
					} else {
						SmartNameStringPart smartNamePart = SmartNameStringPart
								.makeSmartNamePart(new SmartName(smartNameFullName));
						translationParts.set(i, smartNamePart);
					}
				}
			}
			// The re-encoded string is stored as unresolved, so its smart names still need
			// resolving before display.
			String finalSmartNameString = SmartNameEncoding.SAVEDSEARCH.encodeSmartNameString(translationParts);
			finalTargetTextData.setSmartName(finalSmartNameString);
			finalTargetTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
		} else {
			// Text with no smart names is stored both as the text string and as the smart-name
			// string and is marked resolved at once.
			finalTargetTextData.setTextDataString(targetXLiffText);
			//Set the smart name string also because anything other than placeholderText will be normal text which doesn't contain any smart name.
			finalTargetTextData.setSmartName(targetXLiffText);
			finalTargetTextData.setStatus(TextDataResolvedStatus.RESOLVED);
		}
		return finalTargetTextData;
	}
	
	/*
	 * This method creates a map between a index(will be used as placeholder in XLIFF element) 
	 * with a pair of smartname string(i.e. {New Hayford Document(Text:381180716,en,s)}) and boolean to check
	 * whether its language has to be changed or not while generating it's equivalent smartname string from XLIFF text.
	 */
	private Map<Integer, Pair<String, Boolean>> getXLIFFTargetSourceSmartNameMap(
			TextData sourceTextData, TextData targetTextData) {
		// Numbers start at 1, and target smart names are numbered first with flag false. A source
		// smart name gets a number only when it is not already mapped, and then gets flag true,
		// meaning its language reference may switch to the target. Example: target {A}, source
		// {A},{B} gives 1 -> (A,false), 2 -> (B,true).
		Map<Integer, Pair<String, Boolean>> smartObjectVariableMapping = 
				new HashMap<Integer, Pair<String, Boolean>>();
		Pair<String, Boolean> smartNameFullNamePair = null;
		Integer count = 1;
		
		if (targetTextData instanceof TextDataSmartName) {
			TextDataSmartName textDataSmartName = (TextDataSmartName) targetTextData;
			String smartNameString = textDataSmartName.getSmartName();
			if (SmartNameEncoding.SAVEDSEARCH.containsSmartName(smartNameString)) {
				List<SmartNameStringPart> parts = SmartNameEncoding.SAVEDSEARCH.decodeSmartNameString(smartNameString);
				for (SmartNameStringPart part : parts) {
					if (part.isSmartNamePart()) {
						String smartNameFullName = part.getAsSmartName().getFullName();
						smartNameFullNamePair = new Pair<String, Boolean>(smartNameFullName, false);
						// Duplicates within the target are numbered once, because the pair
						// equality check finds the earlier (name,false) entry.
						if (!smartObjectVariableMapping.containsValue(smartNameFullNamePair)) {
							smartObjectVariableMapping.put(count++, smartNameFullNamePair);
						}
					}
				}
			}
		}
		if (sourceTextData instanceof TextDataSmartName) {
			TextDataSmartName textDataSmartName = (TextDataSmartName) sourceTextData;
			String smartNameString = textDataSmartName.getSmartName();
			if (SmartNameEncoding.SAVEDSEARCH.containsSmartName(smartNameString)) {
				List<SmartNameStringPart> parts = SmartNameEncoding.SAVEDSEARCH.decodeSmartNameString(smartNameString);
				for (SmartNameStringPart part : parts) {
					if (part.isSmartNamePart()) {
						String smartNameFullName = part.getAsSmartName().getFullName();
						smartNameFullNamePair = new Pair<String, Boolean>(smartNameFullName, false);
						if (!smartObjectVariableMapping.containsValue(smartNameFullNamePair)) {
							smartNameFullNamePair = new Pair<String, Boolean>(smartNameFullName, true);
							if (!smartObjectVariableMapping.containsValue(smartNameFullNamePair)) {
								smartObjectVariableMapping.put(count++, smartNameFullNamePair);
							}
						}
					}
				}
			}
		}
		return smartObjectVariableMapping;
	}

	/**
	 * The element is added to the content before it is returned, so processTranslation and
	 * processNotes edit an element the content already holds; it starts as a non-master DRAFT.
	 */
	private TextContentElement createNewTextContentElement(TextContent content, String langCode) {
		Date currentDateTime = new Date();
		TextContentElement newElement = new TextContentElement(content);
		newElement.setCreated(currentDateTime);
		newElement.setUpdated(currentDateTime);
		newElement.setLanguage(langCode);
		newElement.setState(ContentState.DRAFT);
		newElement.setMaster(false);
		content.addElement(newElement);
		return newElement;
	}
	
	private void processNotes(TextContent content, String srcLang, String transLang, List<Comment> targetCommentList,
			List<Comment> sourceCommentList) {
		// Target comments go to the target-language element and source comments to the
		// source-language element, which may be absent and is then skipped.
		TextContentElement sourceElement = content.getElementForLanguage(srcLang);
		TextContentElement targetElement = content.getElementForLanguage(transLang);
		targetElement.addComments(targetCommentList);
		if (null != sourceElement) {
			sourceElement.addComments(sourceCommentList);
		}
	}

	private void addApprovalToTextElement(ContentState status, String userString, TextContentElement element, String userName) {
		// Each call adds one approval record with the current time and also refreshes the
		// element's update time.
		com.dorviza.webcenter.textcontent.Approval approval = new com.dorviza.webcenter.textcontent.Approval();
		approval.setState(status);
		approval.setUser(userString);
		approval.setUserName(userName);
		approval.setCreated(new Date());
		approval.setTs(new Date());
		element.getApprovals().add(approval);
		element.setUpdated(new Date());
	}
	
	private void updateApprovalType(TextContent textContent, TextContentElement element) {
		// The element takes the content's approval type, or DEFAULT when the content has none.
		if(null == textContent.getApprovalType()) {
			//for old elements type will be null
			element.setApprovalType(ContentApprovalType.DEFAULT);
		} else {
			element.setApprovalType(textContent.getApprovalType());
		}
	}
}
