/*
 * Reuses content-library text in artwork documents as a workflow task node. Each input's text and
 * table content documents are looked up by content hash in the configured library projects.
 * Matches either repoint the artwork's document references to the library document or turn the
 * matched text into smart references. executeAsync resets the per-run maps, reads the parameters,
 * runs full matching, optionally runs delimited part matching for unmatched text, then applies the
 * chosen update. Outcomes collect in dataFiles (pin to doc version id to name) and errorMapFiles
 * (problem status to pairs), which processResults turns into pins and error outputs.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.pcm.rck.util.RCKSmartNameUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionContentHash;
import com.dorviza.webcenter.src.root.DocVersionContentHashDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentMergeReuseEnum;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentConstants;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.naming.NamingException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Element;

/**
 * Task Node plugin that reuses content from the content library projects in
 * artwork content. Matching library content documents either replace the
 * referenced text documents in the document reference attributes, or are
 * referenced as smart text in the artwork text content. When no full-text
 * match is found and smart references are created, delimited parts of the
 * text are matched as well. Documents are routed to the matched, no match,
 * duplicate and target duplicate output pins.
 */
public class WFEngineReuseContent extends WFEngineContentAbstractTask implements IAsyncNodeTrait, IWIPNodeTrait {

	/** Logger */
	protected static final Logger sLogger = LogMgr.getLogger(WFEngineReuseContent.class);

	/**
	 * Parameter keys read through getParameter in executeAsync; several also key the layout hints
	 * built in getParameterCustomData. bIgnoreCase, bIgnoreWhiteSpace, bMatchElementType and
	 * bIgnoreRichTextDiff hold "true"/"false" strings parsed with Boolean.parseBoolean, so a
	 * missing value reads as false.
	 */
	private static final String sContentLibrary = "textcontent.contentlibrary";

	private static final String bIgnoreCase = "textcontent.ignorecase";

	private static final String bIgnoreWhiteSpace = "textcontent.ignorewhitespace";

	private static final String bMatchElementType = "reuse.elementtypematch";

	/**
	 * Holds a list of element type labels separated by " | ", read only when the table cell choice
	 * equals sTableCellSelected; see parseRestrictFilterList for how it is split.
	 */
	private static final String bRestrictFilterLabels = "textcontent.restrictlabelslist";

	private static final String bIgnoreRichTextDiff = "textcontent.ignorerichtextdiff";

	/**
	 * Delimiter text for part matching, read only in smart reference mode; its default value is
	 * declared in getParameterClasses, nested under the sCreateSmrtRefAction radio choice.
	 */
	private static final String sDelimiters = "textcontent.delimiters";

	private static final String sAction = "reuse.action";

	/**
	 * The sAction value that selects repointing document references; executeAsync treats any other
	 * value, sCreateSmrtRefAction included, as smart reference mode.
	 */
	private static final String sReplaceAction = "reuse.replacewithlibdoc";

	private static final String sCreateSmrtRefAction = "reuse.createsmartref";
	
	private static final String sDelimiterTip ="reuse.delimiterTip";
	
	private static final String sTableCell = "reuse.processtablecell";
	
	/**
	 * Radio values for sTableCell: with sTableCellAll every cell of a table is processed, with
	 * sTableCellSelected only cells whose element type is in the restrict list.
	 */
	private static final String sTableCellAll = "reuse.processtablecell.all";
	
	private static final String sTableCellSelected = "reuse.processtablecell.selected";
	
	/**
	 * Problem status to the (doc version id, name) pairs that hit it, filled by addFailedDoc
	 * during a run; processResults copies each list into a set per error output, so the same pair
	 * recorded twice reaches its output once only if Pair compares by value.
	 */
	private Map<ContentMergeReuseEnum, List<Pair<String, String>>> errorMapFiles = new HashMap<ContentMergeReuseEnum, List<Pair<String, String>>>();

	/**
	 * Pin name to the map of doc version id to document name for that pin; executeAsync registers
	 * the five maps below under their pin keys at the start of each run, so every
	 * dataFiles.get(pin) call in the helpers relies on that order.
	 */
	private Map<String, Map<String, String>> dataFiles = new HashMap<String, Map<String, String>>();

	/**
	 * Each of these maps is keyed by doc version id, so recording a document twice on one pin
	 * keeps a single entry with the last name put.
	 */
	private Map<String, String> outputMatchedFiles = new HashMap<String, String>();

	private Map<String, String> outputNoMatchedFiles = new HashMap<String, String>();

	private Map<String, String> outputSuccess = new HashMap<String, String>();

	private Map<String, String> duplicateFiles = new HashMap<String, String>();

	private Map<String, String> targetDuplicateFiles = new HashMap<String, String>();

	/**
	 * Cleared at the start of each run; processDelimitedStringMatching takes a parameter of the
	 * same name, which shadows this field inside that method.
	 */
	private Map<String, TextContent> matchedContentMap = new HashMap<String, TextContent>();

	/**
	 * Replaced in every run by the "SMART_TEXT_REFERENCES" attribute definition; its isLoaded
	 * state and object id gate every smart reference update, for text and table content alike.
	 */
	private Attribute attribute = new Attribute();

	/**
	 * Method to get parameter custom data
	 */
	@Override
	public Map<String, Collection<Element>> getParameterCustomData(Element root) {

		// define a map
		Map<String, Collection<Element>> customData = new HashMap<String, Collection<Element>>();

		// add custom data
		Element labelOnTop = root.getOwnerDocument().createElement("labelOnTop");
		// Each entry maps a parameter key to layout hint elements created in root's owner document
		// with text "1": labelOnTop for the library and table cell parameters, keepLeftAligned for
		// the check boxes and the restrict list. The delimiter and action parameters get no entry.
		labelOnTop.setTextContent("1");
		Collection<Element> contLibElements = new HashSet<Element>();
		contLibElements.add(labelOnTop);

		customData.put(sContentLibrary, contLibElements);

		Element keepLeftAlignedIgnoreCase = root.getOwnerDocument().createElement("keepLeftAligned");
		keepLeftAlignedIgnoreCase.setTextContent("1");
		final Collection<Element> ignoreCaseElements = new HashSet<Element>();
		ignoreCaseElements.add(keepLeftAlignedIgnoreCase);
		customData.put(bIgnoreCase, ignoreCaseElements);
		
		Element keepLeftAlignedIgnoreRichTextDiff = root.getOwnerDocument().createElement("keepLeftAligned");
		final Collection<Element> ingoreRichTextDiff = new HashSet<Element>();
		keepLeftAlignedIgnoreRichTextDiff.setTextContent("1");
		ingoreRichTextDiff.add(keepLeftAlignedIgnoreRichTextDiff);
		customData.put(bIgnoreRichTextDiff, ingoreRichTextDiff);

		Element keepLeftAlignedIgnWhitSpace = root.getOwnerDocument().createElement("keepLeftAligned");
		final Collection<Element> ignoreWhiteSpaceElements = new HashSet<Element>();
		keepLeftAlignedIgnWhitSpace.setTextContent("1");
		ignoreWhiteSpaceElements.add(keepLeftAlignedIgnWhitSpace);
		customData.put(bIgnoreWhiteSpace, ignoreWhiteSpaceElements);

		Element keepLeftAlignedElemTypeMatch = root.getOwnerDocument().createElement("keepLeftAligned");
		final Collection<Element> elementTypeMatch = new HashSet<Element>();
		keepLeftAlignedElemTypeMatch.setTextContent("1");
		elementTypeMatch.add(keepLeftAlignedElemTypeMatch);
		customData.put(bMatchElementType, elementTypeMatch);
		
		Element labelOnTopTablePanel = root.getOwnerDocument().createElement("labelOnTop");
		labelOnTopTablePanel.setTextContent("1");
		final Collection<Element> tablePanelLabelColl = new HashSet<Element>();
		tablePanelLabelColl.add(labelOnTopTablePanel);
		customData.put(sTableCell, tablePanelLabelColl);

		Element keepLeftAlignedRestrict = root.getOwnerDocument().createElement("keepLeftAligned");
		keepLeftAlignedRestrict.setTextContent("1");
		final Collection<Element> keepLeftColl = new HashSet<Element>();
		keepLeftColl.add(keepLeftAlignedRestrict);
		customData.put(bRestrictFilterLabels, keepLeftColl);

		return customData;
	}

	/**
	 * Define the workflow connections for the node, for example, success,
	 * duplicate files
	 */
	@Override
	public Object[] getWorkflowOutputs() {

		// set the name of all output pins required for the operation of the
		// plugin
		return new Object[] { new Object[] { "wfoutput.ok", Integer.valueOf(0) },
				new Object[] { WFEngineConstants.sOutputMatchedFiles, Integer.valueOf(0) },
				new Object[] { WFEngineConstants.sOutputNoMatchedFiles, Integer.valueOf(1) },
				new Object[] { WFEngineConstants.sOutputDuplicateFiles, Integer.valueOf(1) },
				new Object[] { WFEngineConstants.sOutputTargetDuplicateFiles, Integer.valueOf(1) },
				new Object[] { WFEngineConstants.sOutputError, Integer.valueOf(2) } };
	}

	/**
	 * Null or blank input gives an empty set, which processTableContentDocs treats as no label
	 * filter. Tokens are trimmed and lowercased so the filter compares labels without case, e.g.
	 * "Ingredients | Warnings" gives {"ingredients", "warnings"}.
	 */
	private static Set<String> parseRestrictFilterList(String restrictFilterStringList) {
		Set<String> out = new HashSet<>();
		if (!StringUtils.checkForValue(restrictFilterStringList)) {
			return out;
		}
		// The separator needs one whitespace character on each side of the pipe: "A | B" splits
		// into two tokens, but "A|B" stays one token "a|b".
		String[] split = restrictFilterStringList.split("\\s\\|\\s");
		for (String token : split) {
			if (StringUtils.checkForValue(token)) {
				out.add(token.trim().toLowerCase());
			}
		}
		return out;
	}

	/**
	 * Method to get text content documents
	 * @param docVersionIdList Docverson Id list
	 * @return Map containing text content documents
	 * @throws NamingException NamingException
	 * @throws Exception Exception
	 */
	private Map<String, List<String>> getTextContentDocuments(Vector<String> docVersionIdList)
			throws NamingException, Exception {
		// create map for each document version id list
		Map<String, List<String>> textContentList = new HashMap<String, List<String>>();

		// looping through the doc version id list
		for (String docVersionId : docVersionIdList) {

			// Both lookups run for every input so that each input, text content or not, lands on
			// the ok pin with its document name.
			DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionId);
			String docName = getDocumentMgrTMBean().findByIdLocal(docVersion.getDocumentID()).getName();

			// A text content file is its own work list; for any other document the referenced text
			// content versions become the list, and a document that references none gets no key at
			// all, so executeAsync never visits it.
			if (isTextContentFile(docVersionId)) {
				textContentList.put(docVersionId, Arrays.asList(docVersionId));
				dataFiles.get("wfoutput.ok").put(docVersionId, docName);
			} else {
				Map<String, Vector<DocumentRefAttrProperty>> docVersionIds = getTextContentMgrTMBean()
						.getTextContentDocumentsForDocumentLocal(docVersionId);

				// add the doc version id as key and the value should be the
				// text content list
				if (docVersionIds.size() != 0) {
					List<String> keyList = new ArrayList<String>(docVersionIds.keySet());
					textContentList.put(docVersionId, keyList);
				}
				dataFiles.get("wfoutput.ok").put(docVersionId, docName);
			}
		}

		return textContentList;
	}

	/**
	 * Runs the content wf engine node
	 * 
	 * @param task
	 *            the Wf task execution
	 */
	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		// Synchronous entry: runs the same logic as the async path with no trigger, then attaches
		// the output to the task and marks the task consumed.
		WFExecutionOutput executionOutput = executeAsync(task, null);
		addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
	}

	/**
	 * Runs the Reuse Content wf engine node
	 * 
	 * @param task
	 *            the Wf task execution
	 * @return WFExecutionOutput Execution output
	 */
	@Override
	public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {

		// The output is filled only at the end by processResults; the steps in between write to
		// the shared maps.
		WFExecutionOutput executionOutput = new WFExecutionOutput();

		// clear all collections
		outputSuccess.clear();
		// These maps are instance fields reused across runs, so clearing them first keeps a
		// previous run's files off this run's pins; dataFiles is then repointed at the same
		// cleared maps.
		errorMapFiles.clear();
		outputMatchedFiles.clear();
		outputNoMatchedFiles.clear();
		duplicateFiles.clear();
		targetDuplicateFiles.clear();
		matchedContentMap.clear();

		// put outputSuccess to dataFiles
		dataFiles.put("wfoutput.ok", outputSuccess);

		// put outputMatchedFiles to dataFiles
		dataFiles.put(WFEngineConstants.sOutputMatchedFiles, outputMatchedFiles);

		// put outputNoMatchedFiles to dataFiles
		dataFiles.put(WFEngineConstants.sOutputNoMatchedFiles, outputNoMatchedFiles);

		// put duplicateFiles to dataFiles collection
		dataFiles.put(WFEngineConstants.sOutputDuplicateFiles, duplicateFiles);

		// put targetDuplicateFiles to dataFiles collection
		dataFiles.put(WFEngineConstants.sOutputTargetDuplicateFiles, targetDuplicateFiles);

		// Library project names are resolved to ids before any document is read; no resolvable
		// project ends the run with an exception and no pins are filled.
		String libraryProjects = (String) getParameter(task, sContentLibrary);
		_documentMgrTMBean = getDocumentMgrTMBean();
		List<String> projectIdsList = getProjectIDsForNames(libraryProjects);

		if (projectIdsList.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.projectnotfound");
		}
		
		String regexDelimiter = null;

		// Boolean.parseBoolean returns false for null or any text other than "true" in any case,
		// so an unset check box means the option is off.
		boolean isIgnoreCase = Boolean.parseBoolean((String) getParameter(task, bIgnoreCase));
		boolean isIgnoreWhiteSpace = Boolean.parseBoolean((String) getParameter(task, bIgnoreWhiteSpace));
		boolean isElementTypeMatch = Boolean.parseBoolean((String) getParameter(task, bMatchElementType));
		boolean isIgnoreRichTextDiff = Boolean.parseBoolean((String) getParameter(task, bIgnoreRichTextDiff));
		// The label filter applies only when the radio value equals sTableCellSelected; otherwise
		// restrictElementTypes stays empty and every table cell is considered.
		String tableCellChoice = (String) getParameter(task, sTableCell);
		Set<String> restrictElementTypes = new HashSet<>();
		if (sTableCellSelected.equals(tableCellChoice)) {
			String restrictFilterStringList = (String) getParameter(task, bRestrictFilterLabels);
			restrictElementTypes = parseRestrictFilterList(restrictFilterStringList);
		}
		
		// Only the exact sReplaceAction value selects reference replacement; everything else is
		// smart text mode, the only mode where delimiters are read, so regexDelimiter stays null
		// in replace mode.
		String action = (String) getParameter(task, sAction);
		boolean isSmartText;
		if (action.equals(sReplaceAction)) {
			isSmartText = false;
		} else {
			isSmartText=true;
			 String delimiters = (String) getParameter(task, sDelimiters);
			 // When rich text differences are ignored the delimiters are used as a regular
			 // expression by String.split, so they are escaped; otherwise the raw text is parsed
			 // by getDelimiterList, which expects the unescaped "|"-separated form.
			 regexDelimiter = isIgnoreRichTextDiff ? ContentUtil.getEscapedDelimiterString(delimiters) : delimiters;
		}

		// Loads Smart text reference attribute
		attribute = AttributeDB.findAttributeByName("SMART_TEXT_REFERENCES");

		// Inputs come from the node's token data; an empty map means none of them yielded text
		// content to work on, which stops the run before any pin is filled.
		Map<String, List<String>> textDocsList = getTextContentDocuments(iData.getFiles());

		if (!CollectionUtils.checkForValue(textDocsList)) {
			throw new WFEngineNodeExecutionException("No Text Documents to process");
		}
		// loop through for each document version id list to get the text
		// contents
		for (String artworkDocVerId : textDocsList.keySet()) {
			// Matches are collected per artwork, so the update steps below only touch the text
			// content of the artwork being processed.
			Map<TextContent, TextContent> matchedContent = new HashMap<>();
			Map<TextContent, Map<String, TextContent>> matchedDelimitedContent = null;
			List<String> textFiles = textDocsList.get(artworkDocVerId);

			if (CollectionUtils.checkForValue(textFiles)) {
				List<TextContent> textContentList = new ArrayList<TextContent>();
				List<TableContent> tableContentList = new ArrayList<>();
				// loop through for each document versioin id of text content
				for (String docVersionId : textFiles) {
					// Each text document is loaded within the project that owns it; a
					// NoSuchElementException is taken to mean the id is not the latest version,
					// and the document is recorded under CANNOT_PROCESS_OLDER_VER_DOCS instead of
					// ending the run.
					try {
						String projectId = getDocumentProject(docVersionId);
						ContentRequest contentRequest = new ContentRequest(docVersionId, projectId);
						Content content = getContentMgrTMBean().getContentLocal("00001_0000000004",
								contentRequest);
						if (content instanceof TextContent) {
							textContentList.add((TextContent) content);
						} else if (content instanceof TableContent) {
							tableContentList.add((TableContent) content);
						} else {
							addFailedDoc(ContentMergeReuseEnum.NON_TEXTCONTENT_FILE, docVersionId, content.getDocName());
						}
					} catch (NoSuchElementException ex) {
						// this error occur when the document version id is not
						// latest version.
						DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
						Document doc = _documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
						addFailedDoc(ContentMergeReuseEnum.CANNOT_PROCESS_OLDER_VER_DOCS, docVersionId, doc.getName());
					}
				}
				// Full matching runs first; part matching then sees only the contents that full
				// matching returned as unmatched, and only in smart text mode with a non-empty
				// delimiter text.
				if (!textContentList.isEmpty()) {
					List<TextContent> unmatchedContent = processTextContentDocs(textContentList, isIgnoreWhiteSpace, isIgnoreCase, isElementTypeMatch, 
							isIgnoreRichTextDiff, projectIdsList, matchedContent);
					if(isSmartText && StringUtils.checkForValue(regexDelimiter) && CollectionUtils.checkForValue(unmatchedContent)) {
						sLogger.log(Level.INFO, "Unable to find full matched library content, processing for delimited string match");
						matchedDelimitedContent = new HashMap<>();
						processDelimitedStringMatching(unmatchedContent, projectIdsList, regexDelimiter, isElementTypeMatch, matchedDelimitedContent, 
								isIgnoreCase, isIgnoreRichTextDiff, isIgnoreWhiteSpace);
					}
					
					// In replace mode only full matches are used; delimited matches are never
					// computed there, because regexDelimiter stays null.
					if (!isSmartText) {
						// Identify Content in document Ref Attributes and replace with Text Content from Library Document
						replaceDocRefDocument(artworkDocVerId, matchedContent);
					} else {						
						if(CollectionUtils.checkForValue(matchedContent)) {
							updateAsSmartContent(matchedContent);						
						}
						if(CollectionUtils.checkForValue(matchedDelimitedContent)) {
							// Identify content between expression and replace with Text Content from Library Document		
							// Create and update smart content in Artwork Text Content file.
							if(isIgnoreRichTextDiff) {
								// With rich text differences ignored the parts are replaced in the
								// text form of each language; otherwise they are replaced in the
								// rich text through placeholders, with the delimiter list rebuilt
								// from the raw delimiter text.
								updatePartTextAsSmartContent(matchedDelimitedContent, isIgnoreCase, isIgnoreWhiteSpace, isIgnoreRichTextDiff);
							}else {
								updatePartRichTextAsSmartContent(matchedDelimitedContent, isIgnoreCase, isIgnoreWhiteSpace,
										getDelimiterList(regexDelimiter));
							}
							
						}
					}
				}
				
				if (!tableContentList.isEmpty()) {
					// Table cells are always matched with element type matching off, whatever the
					// node setting; only the label filter narrows which cells take part.
					processTableContentDocs(tableContentList, isIgnoreWhiteSpace, isIgnoreCase, false, isIgnoreRichTextDiff, projectIdsList, restrictElementTypes);
				}
			} else {
				// Reached only when an artwork's list exists but is empty, because artworks
				// without text references never get a key in textDocsList.
				addFailedDoc(ContentMergeReuseEnum.NO_TEXT_DOCS_REF, artworkDocVerId, null);
			}
		}
		// update all outputs
		processResults(executionOutput);
		return executionOutput;
	}

	/**
	 * Returns false when the content has no master element or more than one, and true for any
	 * other validation result. Table cells are not recorded as errors here, so an invalid cell
	 * only lowers the table's matched count.
	 */
	private boolean validateMasterAndLog(TextContent textContent, String docVersionId, String docName, boolean isIgnoreWhiteSpace,  
			boolean isTableContent) {
		ContentMergeReuseEnum validationResult = ContentUtil.validateMasterElement(textContent, isIgnoreWhiteSpace)
				.getLeft();
		switch (validationResult) {
		case NO_MASTER_TEXT:
		case MULTIPLE_MASTER_TEXT:
			if(!isTableContent) {
				addFailedDoc(validationResult, docVersionId, docName);
			}
			return false;
		default:
			return true;
		}
	}
	
	private List<TextContent> processTextContentDocs(List<TextContent> textContents, boolean isIgnoreWhiteSpace, boolean isIgnoreCase, 
			boolean isElementTypeMatch, boolean isIgnoreRichTextDiff, List<String> projectIdsList, Map<TextContent, TextContent> matchedContent) throws SQLException, Exception {
		List<TextContent> unmatchedContent = new ArrayList<>();
		for (TextContent textContent : textContents) {
			// Rich text content has single smart text turned off on the in-memory object before
			// matching, so the change is only kept if the content is uploaded later.
			if (textContent.isAllowSingleSmartTextEnabled() && textContent.getType()==ContentTextType.RICHTEXT) {
				//Turn off allowSingleSmartText for Rich Text Content
				textContent.setAllowSingleSmartText(false);
			}
			
			// Validate master elements of Content Document
			if (!validateMasterAndLog(textContent, textContent.getDocVersionId(), textContent.getDocName(), isIgnoreWhiteSpace, false)) {
				continue;
			}
			
			// Identify matching content in Text Content Library documents
			Vector<DocVersionContentHash> matchingcontentInLibrary = searchContentInLibrary(textContent, projectIdsList);
			
			// matchedContent is new for each artwork, so this only skips a content equal to one
			// already matched for the same artwork.
			if (!matchedContent.containsKey(textContent)) {
				sLogger.log(Level.INFO, "Processing for full string match");
				boolean processStatus = processMatchingContent(matchingcontentInLibrary, textContent, isIgnoreCase, 
						isIgnoreWhiteSpace, isElementTypeMatch, isIgnoreRichTextDiff, matchedContent, false);
				// A false result covers no hit, a hit of another element type, duplicate hits and
				// translation problems. The inconsistent translation case returns true without a
				// match being recorded, so that content is neither updated nor sent to part
				// matching.
				if(!processStatus) {
					unmatchedContent.add(textContent);
				}
			}
		}
		return unmatchedContent;
	}
	
	/**
	 * Processes each table on its own: filters the cells, matches each cell in full against the
	 * library, turns matched cells into smart cells, classifies the table on a pin, and uploads a
	 * new version only if a cell changed.
	 */
	private void processTableContentDocs(List<TableContent> tableContentList, boolean isIgnoreWhiteSpace, boolean isIgnoreCase, 
			boolean isElementTypeMatch, boolean isIgnoreRichTextDiff, List<String> projectIdsList, Set<String> restrictElementTypes) throws SQLException, Exception {
		for (TableContent tableContent : tableContentList) {
			Map<TextContent, TextContent> localTableTextMatchedContent = new HashMap<>();
			String docVersionId = tableContent.getDocVersionId();
			int matchedCount=0;
			boolean tableContentUpdated = false;
			boolean isMasterUpdated = false;
			List<TableTextContent> filteredTextContents = tableContent.getTextContents();
			// Counted before the label filter and before empty cells are skipped, so the matched
			// pin needs every cell of the table to match, including cells the filter left out.
			int totalTextContents = filteredTextContents.size();
            // If any label is selected to be included explicitly 
			if (restrictElementTypes != null && !restrictElementTypes.isEmpty()) {
				filteredTextContents = filteredTextContents.stream()
						.filter(tableTextContent1 -> {
							String elementType = tableTextContent1.getElementType();
							return StringUtils.checkForValue(elementType)
									&& restrictElementTypes.contains(elementType.trim().toLowerCase());
						})
						.collect(Collectors.toList());

			}
			// No cell left after filtering: the table goes to the no match pin, unless a missing
			// attribute error was already recorded for it, in which case it stays with that error.
			if (filteredTextContents.isEmpty()) {
				boolean hasAttrError = errorMapFiles.containsKey(ContentMergeReuseEnum.NO_SMART_TEXT_REF_ATTR) &&
						errorMapFiles.get(ContentMergeReuseEnum.NO_SMART_TEXT_REF_ATTR).stream()
								.anyMatch(pair -> pair.getLeft().equals(docVersionId));
				if(!hasAttrError)
					dataFiles.get(WFEngineConstants.sOutputNoMatchedFiles).put(docVersionId, tableContent.getDocName());
				continue;
			}
			for (TableTextContent tableTextContent : filteredTextContents) {
				// Process for all the TextContent within the TableContent
				TextContent textContent= tableTextContent;
				// Cells with no language elements are skipped but still count in
				// totalTextContents, so a table with such a cell can reach the ok or no match pin,
				// but not the matched pin.
				if (textContent.getElements() == null || textContent.getElements().isEmpty()) {
					continue;
				}
				// Validate master elements of Content Document
				if (validateMasterAndLog(textContent, docVersionId, tableContent.getDocName(), isIgnoreWhiteSpace, true)) {

					// Identify matching content in Text Content Library documents
					Vector<DocVersionContentHash> matchingcontentInLibrary = searchContentInLibrary(textContent,
							projectIdsList);
					boolean processTableContentStatus = false;
					// A new map per table, so a cell that also appears in another table is matched
					// again there.
					if (!localTableTextMatchedContent.containsKey(textContent)) {
						sLogger.log(Level.INFO, "Processing for full string match");
						processTableContentStatus = processMatchingContent(matchingcontentInLibrary, textContent, isIgnoreCase,
								isIgnoreWhiteSpace, isElementTypeMatch, isIgnoreRichTextDiff, localTableTextMatchedContent, true);

					}
					// Both conditions are needed: processMatchingContent also returns true for the
					// inconsistent translation case, where no library content is stored for the
					// cell.
					if (processTableContentStatus && localTableTextMatchedContent.containsKey(textContent)) {
						TextContent libraryContent = localTableTextMatchedContent.get(textContent);
						// Create and update smart cells in table content document.
						boolean updateOk = updateTableTextWithSmartContent(tableContent, tableTextContent, libraryContent, docVersionId);
						if (updateOk) {
							matchedCount++;
							tableContentUpdated = true;
							// One successful cell is enough to request a revision for the whole
							// table upload, when isRaiseRevisionForPCM allows it.
							if(isRaiseRevisionForPCM()) {
								isMasterUpdated = true;
							}
						}
					}
				}
			}
			// After reusing all the text in smart cells. It verify the match count and classify in outputs.
			classifyTableContentResult(tableContent, docVersionId, matchedCount, totalTextContents);
			// The table is marshalled and uploaded once, after all its cells, as a new version of
			// the same document id with the ".wtc" extension.
			if(tableContentUpdated){
				ContentWrapper tcWrapper = new ContentWrapper(tableContent);
				ByteArrayOutputStream baos = tcWrapper.marshallContentObj();
				uploadNewDocumentVersion(baos, docVersionId, isMasterUpdated, "Update by 'Reuse Content WF Node'", tableContent.getProjectId(), ".wtc", "00001_0000000019");
			}
		}
	}
	
	/**
	 * Makes one table cell a smart reference to libraryContent. Returns false when the document
	 * lacks the smart text reference attribute, when a target language with text has no library
	 * translation, when the library gives no text at all, or when reference creation or resolving
	 * fails; each case except the empty one records an error.
	 */
	private boolean updateTableTextWithSmartContent(TableContent tableContent,TableTextContent tableTextContent,
			TextContent libraryContent, String docVersionId) throws Exception {
		boolean isUpdateSuccessful = true;
		boolean isMasterContentMarkedForUpdate = false;
		Map<TextContentElement, TextContentElement> smartContentCreateMap = new HashMap<TextContentElement, TextContentElement>();
		//Validate Smart Text Attribute
		if (attribute.isLoaded() && validateDocumentAttribute(docVersionId, attribute.getObjectID())) {
			// The cell's type is switched before any element is checked and is not switched back
			// when the method later returns false.
			tableTextContent.setType(ContentTextType.SMARTNAME);
			for (TextContentElement contentLanguageElement : tableTextContent.getElements()) {
				TextContentElement libraryContentLanguageElement = libraryContent
						.getElementForLanguage(contentLanguageElement.getLanguage());
				if(libraryContentLanguageElement != null) {
					String libraryContentText = libraryContentLanguageElement.getTextData().getTextDataString();
					//Validate text string is empty or not
					if(StringUtils.checkForValue(libraryContentText)) {
						// Only languages whose library text is non-empty get a smart reference;
						// for a language with empty library text the cell keeps its own text but
						// is still counted as present.
						smartContentCreateMap.put(contentLanguageElement, libraryContentLanguageElement);
						contentLanguageElement.setState(ContentState.DRAFT);
					}
					// The master counts as marked even when its library text is empty, as long as
					// the library has that language.
					if(!isMasterContentMarkedForUpdate && contentLanguageElement.isMaster()) {
						isMasterContentMarkedForUpdate = true;
					}
				}else {
					//If New Translations available and translation text string is not empty, mark it as failure
					String content = ContentUtil.convertRichToSimpleText(contentLanguageElement.getTextData().getTextDataString());
					// A cell language with text but no library translation aborts the whole cell:
					// the map is cleared so no element of the cell becomes a smart reference. A
					// language without text after rich text stripping is passed over.
					if(StringUtils.checkForValue(content)) {
						addFailedDoc(ContentMergeReuseEnum.NEW_TRANSLATIONS_AVAIL, docVersionId, tableContent.getDocName());
						smartContentCreateMap.clear();
						break;
					}
				}

			}
			if (!CollectionUtils.checkForValue(smartContentCreateMap)) {
				return false;
			}
			// References are created only once the whole cell has passed the language check, so a
			// cell is never left half converted by that check.
			isUpdateSuccessful = setSmartContent(docVersionId, smartContentCreateMap);
			if (!isUpdateSuccessful) {
				addFailedDoc(ContentMergeReuseEnum.CREATE_SMART_CONTENT_ERROR, docVersionId, tableContent.getDocName());
				return false; 
			}
			// Document state and updated time are set only after every element resolved.
			tableTextContent.updateDocumentState();
			tableTextContent.setUpdated(new Date());
			// If State of TextContent is draft and Master language is modified. So that based on Mark as Final Option Revision is raised.
			if (isUpdateSuccessful && isMasterContentMarkedForUpdate && isRaiseRevisionForPCM()) {
				return true;
			}
		} else {
			addFailedDoc(ContentMergeReuseEnum.NO_SMART_TEXT_REF_ATTR, docVersionId, tableContent.getDocName());
			return false; 
		}
		return isUpdateSuccessful;
	}


	/**
	 * totalTextContents counts all cells before the label filter. With 6 such cells, 0 updated
	 * cells send the table to no match and 6 send it to the matched pin. Any other count, such as
	 * 3 or 5, sends it to the ok pin. A table with a recorded missing-attribute error is left to
	 * that error output.
	 */
	private void classifyTableContentResult(TableContent tableContent, String docVersionId, int matchedCount, int totalTextContents) {
		// Check if the failure was due to missing attribute for this document
		if(errorMapFiles.containsKey(ContentMergeReuseEnum.NO_SMART_TEXT_REF_ATTR)) {
			// The error list is searched by doc version id, so an attribute error recorded for
			// this table, from the empty-filter check or a cell update, takes precedence over any
			// pin.
			boolean hasAttrErrorForThisDoc = errorMapFiles.get(ContentMergeReuseEnum.NO_SMART_TEXT_REF_ATTR).stream()
					.anyMatch(pair -> pair.getLeft().equals(docVersionId));
			if (hasAttrErrorForThisDoc) {
				return; // Error is already recorded, no need to classify the result.
			}
		}
		if(matchedCount==0) {
			//If no matched files found record till now in table content then consider as no match found
			dataFiles.get(WFEngineConstants.sOutputNoMatchedFiles).put(docVersionId, tableContent.getDocName());
		} else if(matchedCount==totalTextContents) {
			// All the text contents matched, consider as matched
			dataFiles.get(WFEngineConstants.sOutputMatchedFiles).put(docVersionId, tableContent.getDocName());
		} else if(matchedCount != 0) {
			// Otherwise, with some matches, consider as OK
			dataFiles.get("wfoutput.ok").put(docVersionId, tableContent.getDocName());
		}
	}
	
	/**
	 * Matches the delimited parts of each unmatched content against the library and fills
	 * matchedContentMap with content to (part, library content) entries. Also writes the
	 * duplicate, target duplicate and no match pins, and removes a content from no match when some
	 * part matched.
	 */
	private void processDelimitedStringMatching(List<TextContent> textFiles, List<String> projectIdsList,
			String regexDelimiter, boolean isElementTypeMatch,
			Map<TextContent, Map<String, TextContent>> matchedContentMap, Boolean isIgnoreCase,
			boolean isIgnoreRichTextDiff, boolean isIgnoreWhiteSpace) throws Exception {
		// unmatchedCount is reset per content and compared at the end with the number of matched
		// parts, so it decides whether the no match entry from full matching is kept.
		for (TextContent textContent : textFiles) {
			// Identify matching content in Text Content Library documents.
			// Search match based on each delimited String
			int unmatchedCount = 0;
			Map<String, Vector<DocVersionContentHash>> matchingLibraryMap = searchDelimitedContentInLib(
					regexDelimiter, textContent, projectIdsList, isIgnoreCase, isIgnoreRichTextDiff, isIgnoreWhiteSpace);
			// No part matched at all: the content keeps any no match entry it got in full matching
			// and is skipped.
			if (!CollectionUtils.checkForValue(matchingLibraryMap)) {
				unmatchedCount++;
				continue;
			}
			for (String textString : matchingLibraryMap.keySet()){
				Vector<DocVersionContentHash> matchingcontentInLibrary = matchingLibraryMap.get(textString);
				Map<String, TextContent> matchedPair = new HashMap<>();
				// With a single hit the candidate is not compared again, because
				// searchDelimitedContentInLib already checked its text; only the element type
				// check can still reject it.
				if (matchingcontentInLibrary.size() == 1) {
					TextContent newLibContent = (TextContent) getContentMgrTMBean().getContentLocal("00001_0000000004",
							new ContentRequest(matchingcontentInLibrary.get(0).getDocVersionId()));
						if (isElementTypeMatch) {
							if (!newLibContent.getElementType().equals(textContent.getElementType())) {
								unmatchedCount++;
								continue;
							} else {
								matchedPair.put(textString.trim(), newLibContent);
							}
						} else {
							matchedPair.put(textString.trim(), newLibContent);
						}
					// Several parts of one content can match, so later parts are merged into the
					// content's existing map instead of replacing it.
					if (!matchedContentMap.containsKey(textContent)) {
						matchedContentMap.put(textContent, matchedPair);
					} else {
						matchedContentMap.get(textContent).putAll(matchedPair);
					}
				} else if (matchingcontentInLibrary.size() > 1) {
					Map<String, TextContent> matchedDocVersions = new HashMap<>();
					List<TextContent> duplicateTextWithElemTypeMatch = new ArrayList<TextContent>();
					List<Pair<String, TextContent>> matchedDocsPair = new ArrayList<>();
					TextContent newLibContent = null;
					// Each hit is loaded to check its element type. With type matching off every
					// hit goes to the target duplicate pin at once; with it on, hits go there only
					// when more than one survives the check.
					for (DocVersionContentHash contentHash : matchingcontentInLibrary) {
						newLibContent = (TextContent) getContentMgrTMBean().getContentLocal("00001_0000000004",
								new ContentRequest(contentHash.getDocVersionId()));
						if (isElementTypeMatch) {
							if (newLibContent.getElementType().equals(textContent.getElementType())) {
								matchedDocsPair.add(new Pair<String, TextContent>(textString.trim(),newLibContent));
								duplicateTextWithElemTypeMatch.add(newLibContent);
							}
						} else {
							matchedDocsPair.add(new Pair<String, TextContent>(textString.trim(),newLibContent));
							dataFiles.get(WFEngineConstants.sOutputTargetDuplicateFiles).put(newLibContent.getDocVersionId(), newLibContent.getDocName());
						}
					}

					// Two or more candidates mark the artwork content as a duplicate and skip this
					// part; unmatchedCount is not raised, so a content whose only matched part is
					// a duplicate is still removed from the no match pin below.
					if (matchedDocsPair.size() > 1) {
						dataFiles.get(WFEngineConstants.sOutputDuplicateFiles).put(textContent.getDocVersionId(),
								textContent.getDocName());
						if (duplicateTextWithElemTypeMatch.size() > 1) {
							for (TextContent textContentDoc : duplicateTextWithElemTypeMatch) {
								dataFiles.get(WFEngineConstants.sOutputTargetDuplicateFiles).put(textContentDoc.getDocVersionId(),
										textContentDoc.getDocName());
							}
						}
						continue;
					} else if (!CollectionUtils.checkForValue(matchedDocsPair)) {
						// setting it as not matched when matched doc number is 0 or less then 0
						dataFiles.get(WFEngineConstants.sOutputNoMatchedFiles).put(textContent.getDocVersionId(),
								textContent.getDocName());
						continue;
					}

					// Exactly one candidate: that library content is stored under the trimmed part
					// text.
					matchedDocVersions.put(matchedDocsPair.get(0).getLeft(), matchedDocsPair.get(0).getRight());

					if (!matchedContentMap.containsKey(textContent)) {
						matchedContentMap.put(textContent, matchedDocVersions);
					} else {
						matchedContentMap.get(textContent).putAll(matchedDocVersions);
					}
				}
			}
			// If some delimited text matched, remove the document from
			// outputNoMatchedFiles
			if (unmatchedCount != matchingLibraryMap.size()) {
				if (dataFiles.get(WFEngineConstants.sOutputNoMatchedFiles).containsKey(textContent.getDocVersionId())) {
					dataFiles.get(WFEngineConstants.sOutputNoMatchedFiles).remove(textContent.getDocVersionId());
				}
			}
		}
	}
	
	/**
	 * The delimiters of the node's delimiter text, for rich text. With the default delimiter text
	 * \n|,|.||| the "|||" stands for a pipe delimiter. It is reduced to \n|,|.| and split into \n,
	 * "," and ".", since String.split drops the trailing empty entry. Then "|" is added back as a
	 * fourth delimiter. The \n is the two characters as the parameter holds them.
	 */
	private static List<String> getDelimiterList(String delimiters) {
		// The pipe check is done before the replacement, because the replacement turns "|||" into
		// a single "|" that split then treats as a separator.
		boolean hasPipe = delimiters.indexOf("|||") >= 0;
		List<String> delimiterList = new ArrayList<>(Arrays.asList(delimiters.replace("|||", "|").split("\\|")));
		if (hasPipe) {
			delimiterList.add("|");
		}
		return delimiterList;
	}

	/**
	 * The library text contents matching each part of the master text of textContent, keyed by
	 * the part; parts without a match are left out. The parts are split with regexDelimiter from
	 * the simple text when rich text differences are ignored, else with the delimiters of the
	 * delimiter text from the rich text. A library content matches a part when the hash of its
	 * master-language text equals the part's and its text compares equal as the node's case,
	 * white space and rich text settings ask, as for a full match.
	 */
	private Map<String, Vector<DocVersionContentHash>> searchDelimitedContentInLib(String regexDelimiter, TextContent textContent,
			List<String> projectIds, Boolean isIgnoreCase, boolean isIgnoreRichTextDiff, boolean isIgnoreWhiteSpace) throws Exception {
		Map<String, Vector<DocVersionContentHash>> matchingLibraryMap = new HashMap<>();
		// Only the first master element is split and searched; other master elements, if any, are
		// not used here.
		TextContentElement masterElement = textContent.getMasterElements().get(0);
		String language = masterElement.getLanguage();
		// Rich text mode splits the raw rich text, so a part can still carry markup; partText
		// below strips it for the empty check.
		List<String> parts = isIgnoreRichTextDiff
				? Arrays.asList(ContentUtil.getSimpleText(textContent, masterElement, true).split(regexDelimiter))
				: ContentUtil.splitRichText(masterElement.getTextData().getTextDataString(), getDelimiterList(regexDelimiter));
		for (String part : parts) {
			part = part.trim();
			// Empty parts, e.g. between two adjacent delimiters, and parts made only of markup are
			// skipped.
			String partText = isIgnoreRichTextDiff ? part : ContentUtil.convertRichToSimpleText(part).trim();
			if (!StringUtils.checkForValue(partText)) {
				continue;
			}
			// The hash is taken from the trimmed part in the same text type the library hash was
			// built for, so a simple-text part only finds library entries whose stored hash is of
			// simple text.
			int hashCode = ContentUtil.hashCodeForString(part, isIgnoreRichTextDiff ? ContentTextType.SIMPLE : ContentTextType.RICHTEXT, language);
			Vector<DocVersionContentHash> matches = new Vector<>();
			// Candidates come from the content hash table for this hash, the text content type of
			// the master language and the library project ids; the loop then checks each one's
			// text, because different texts can share a hash.
			for (DocVersionContentHash contentHash : new DocVersionContentHashDB().findByTypeHashCodeProjIds(getWebCenterContext(), hashCode,
					TextContentConstants.TEXT_CONTENT_PREFIX + language, projectIds)) {
				TextContent libContent = (TextContent) getContentMgrTMBean().getContentLocal("00001_0000000004",
						new ContentRequest(contentHash.getDocVersionId()));
				TextContentElement libElement = libContent.getElementForLanguage(language);
				// A library content without the master language cannot match this part and is
				// skipped.
				if (libElement == null) {
					continue;
				}
				boolean isSameText;
				if (isIgnoreRichTextDiff) {
					String libText = ContentUtil.getSimpleText(libContent, libElement, true);
					String searchText = part;
					if (isIgnoreWhiteSpace) {
						libText = libText.replaceAll("\\s+", " ");
						searchText = searchText.replaceAll("\\s+", " ");
					}
					isSameText = isIgnoreCase ? libText.equalsIgnoreCase(searchText) : libText.equals(searchText);
				} else {
					isSameText = ContentUtil.compareRichText(libElement.getTextData().getTextDataString(), part, isIgnoreCase, isIgnoreWhiteSpace);
				}
				if (isSameText) {
					matches.add(contentHash);
				}
			}
			if (!matches.isEmpty()) {
				// Parts are keyed by their trimmed text, so the same part appearing twice in the
				// text is searched twice but stored once.
				matchingLibraryMap.put(part, matches);
			}
		}
		return matchingLibraryMap;
	}

	/**
	 * Makes each target element a smart reference to the library content of its matched library
	 * element: one reference per library document version in the document's smart text reference
	 * attribute, and the target's text becomes that reference, resolved for its language. False
	 * when a reference cannot be made or resolved.
	 */
	private boolean setSmartContent(String docVersionId, Map<TextContentElement, TextContentElement> smartContentCreateMap) throws Exception {
		// Ids are distinct, so several target languages pointing at one library version share a
		// single reference entry in the attribute.
		List<String> refDocVerList = smartContentCreateMap.values().stream()
				.map(libElement -> libElement.getParentContent().getDocVersionId()).distinct().collect(Collectors.toList());
		Map<String, Pair<String, Integer>> resultMap;
		try {
			resultMap = getContentMgrTMBean().makeNewTextContentReferenceLocal(docVersionId, refDocVerList, "SMART_TEXT_REFERENCES");
		} catch (WebCenterRemoteException ex) {
			sLogger.log(Level.INFO, "Failed to create the smart text references of " + docVersionId, ex);
			return false;
		}
		for (Map.Entry<TextContentElement, TextContentElement> entry : smartContentCreateMap.entrySet()) {
			// The reference name and instance number for each library version come from the map
			// returned above, keyed by library doc version id.
			Pair<String, Integer> reference = resultMap.get(entry.getValue().getParentContent().getDocVersionId());
			SmartName smartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.toString(),
					new String[] { reference.getLeft(), reference.getRight().toString() });
			TextDataSmartName textDataSmartName = new TextDataSmartName();
			textDataSmartName.setSmartName(SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(smartName));
			entry.getKey().setTextData(textDataSmartName);
			try {
				// Resolving fills the smart text data for the element's language; a failure ends
				// the loop, and elements already switched keep their new text data in memory while
				// the caller records an error and uploads nothing.
				resolveSmartContent(textDataSmartName, entry.getKey().getLanguage(), docVersionId, null);
			} catch (WFEngineNodeExecutionException ex) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces matched parts with encoded smart names in the text form of each language and
	 * uploads the result. The master is searched by the part text, each translation by the
	 * library's text in that language, and all replacements for one content build on each other
	 * through langSmartName.
	 */
	private void updatePartTextAsSmartContent(Map<TextContent, Map<String, TextContent>> matchedDelimitedContent,
			boolean isIgnoreCase, boolean isIgnoreWhiteSpace, boolean isIgnoreRichTextDiff) throws Exception {
		for (TextContent textContent : matchedDelimitedContent.keySet()) {
			if (attribute.isLoaded() && validateDocumentAttribute(textContent.getDocVersionId(), attribute.getObjectID())) {
					// One reference is requested per matched part; the list is not made distinct,
					// so two parts matching one library version ask for that version twice.
					List<String> refDocVerList = matchedDelimitedContent.get(textContent).values().stream()
							.map(libTextContent -> libTextContent.getDocVersionId())
							.collect(Collectors.toList());
					Map<String, Pair<String, Integer>> resultMap = getContentMgrTMBean()
							.makeNewTextContentReferenceLocal(textContent.getDocVersionId(), refDocVerList,
									"SMART_TEXT_REFERENCES");
					// Simple text is converted to rich text first, so every language string worked
					// on below is HTML.
					boolean isRichText = textContent.getType()==ContentTextType.RICHTEXT || textContent.getType() ==ContentTextType.SMARTNAME;
					Map<String, String> langSmartName = new HashMap<String, String>();
					Map<String, TextContent> allMatchedContent = matchedDelimitedContent.get(textContent);
					for (Map.Entry<String, TextContent> matchedContent : allMatchedContent.entrySet()) {
						String searchText = matchedContent.getKey().trim();
						TextContent libContent = matchedContent.getValue();
						boolean isLibDocRichText = libContent.getType()==ContentTextType.RICHTEXT
								|| libContent.getType() ==ContentTextType.SMARTNAME;
						Pair<String, Integer> resultPair = resultMap.get(matchedContent.getValue().getDocVersionId());
						String smartTextDocRefName = resultPair.getLeft();
						String instanceSeq = resultPair.getRight().toString();
						SmartName smartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.toString(),
								new String[] { smartTextDocRefName, instanceSeq });

						String encodedSmartName = SmartNameEncoding.STANDARD
								.encodeSmartNameStringSingleSmartName(smartName);

						// Update Smart Content for Master Language
						TextContentElement masterElement = textContent.getMasterElements().get(0);
						String textDataStringMaster = null;
						// langSmartName holds the text of each language as replacements build up,
						// so the second and later parts are replaced in the output of the previous
						// part rather than in the original text.
						if (langSmartName.get(masterElement.getLanguage()) == null) {
							textDataStringMaster = masterElement.getTextData().getTextDataString();
							if (!isRichText) {
								// Converting simple text to html
								textDataStringMaster = ContentUtil.convertSimpleToRichText(textDataStringMaster);
							}
							langSmartName.put(masterElement.getLanguage(), textDataStringMaster);
							// For the master the unescaped text is cached and an escaped copy is
							// used for this part's replacement; for later parts the cached value
							// is the previous replacement result.
							textDataStringMaster = SmartNameEncoding.STANDARD.escapeString(textDataStringMaster);
						} else {
							textDataStringMaster = langSmartName.get(masterElement.getLanguage());
						}
						// Whitespace collapsing applies only to the search text, not to the
						// document text it is searched in.
						if(isIgnoreWhiteSpace) {
							searchText = searchText.replaceAll("\\s+", " ");
						}
						// Non-breaking spaces are turned into ordinary spaces so that a part typed
						// with plain spaces can still be found.
						textDataStringMaster = textDataStringMaster.replaceAll("\u00A0", " ");
						textDataStringMaster = replaceTextContent(searchText, textDataStringMaster, encodedSmartName, isIgnoreCase);
						langSmartName.replace(masterElement.getLanguage(), textDataStringMaster);
						for (TextContentElement contentLanguageElement : textContent.getTranslationElements()) {
							String lang = contentLanguageElement.getLanguage();
							String transString = null;
							if (langSmartName.get(contentLanguageElement.getLanguage()) == null) {
								transString = contentLanguageElement.getTextData().getTextDataString();
								if (!isRichText) {
									transString = ContentUtil.convertSimpleToRichText(transString);
								}
								transString = SmartNameEncoding.STANDARD.escapeString(transString);
								langSmartName.put(lang, transString);
							} else {
								transString = langSmartName.get(contentLanguageElement.getLanguage());
							}
							// A translation is updated only when the library content has that
							// language with non-empty text; other translations keep the cached
							// text unchanged.
							TextContentElement libElement = libContent.getElementForLanguage(lang);
							if (libElement != null) {
								String libTransString = libElement.getTextData().getTextDataString().trim();
								// Library rich text is reduced to plain text so that it can be
								// compared with the element text by replaceTextContent.
								if(isLibDocRichText) {
									libTransString = ContentUtil.convertRichToSimpleText(libTransString).trim();
								}
								if (StringUtils.checkForValue(libTransString)) {
									if(isIgnoreWhiteSpace) {
										libTransString = libTransString.replaceAll("\\s+", " ");
									}
									transString = transString.replaceAll("\u00A0", " ");
									transString = replaceTextContent(libTransString, transString, encodedSmartName, isIgnoreCase);
									langSmartName.replace(lang, transString);
								}
							}
						}
					}
					// Update smart name in Document
					updateSmartNameReplacedTextInDoc(textContent, langSmartName);
			} else {
				// Without the smart text reference attribute on the document nothing is changed
				// for that content, and it goes to the attribute missing error output.
				addFailedDoc(ContentMergeReuseEnum.NO_SMART_TEXT_REF_ATTR, textContent.getDocVersionId(),
						textContent.getDocName());
			}
		}
	}

	
	/**
	 * Replaces matched parts inside the rich text of each language using placeholders named after
	 * each reference, then encodes the result as a smart name string and uploads it. The master
	 * uses the part texts as search text; each translation uses the library's translation of each
	 * matched part.
	 */
	private void updatePartRichTextAsSmartContent(Map<TextContent, Map<String, TextContent>> matchedDelimitedContent, 
			boolean isIgnoreCase, boolean isIgnoreWhiteSpace, List<String> delimiters) throws Exception {
		for (TextContent textContent : matchedDelimitedContent.keySet()) {
			if (attribute.isLoaded()
					&& validateDocumentAttribute(textContent.getDocVersionId(), attribute.getObjectID())) {
				// As in the text path, one reference is requested per matched part before any text
				// is replaced.
				List<String> refDocVerList = matchedDelimitedContent.get(textContent).values().stream()
						.map(libTextContent -> libTextContent.getDocVersionId())
						.collect(Collectors.toList());
				Map<String, Pair<String, Integer>> resultMap = getContentMgrTMBean()
						.makeNewTextContentReferenceLocal(textContent.getDocVersionId(), refDocVerList,
								"SMART_TEXT_REFERENCES");
				boolean isRichText = textContent.getType() == ContentTextType.RICHTEXT
						|| textContent.getType() == ContentTextType.SMARTNAME;
				Map<String, String> langSmartName = new HashMap<String, String>();
				HashMap<String, String> langSubstitutes = new HashMap<>();
				HashMap<String, SmartName> updateSmartName = new HashMap<>();
				Map<String, TextContent> allMatchedContent = matchedDelimitedContent.get(textContent);
				for (Map.Entry<String, TextContent> matchedContent : allMatchedContent.entrySet()) {
					String searchText = matchedContent.getKey().trim();
					TextContent libContent = matchedContent.getValue();
					Pair<String, Integer> resultPair = resultMap.get(libContent.getDocVersionId());
					String smartTextDocRefName = resultPair.getLeft();
					String instanceSeq = resultPair.getRight().toString();
                    //generate a placeholder name to pass it to RCK smart name utils
					String smartNamePlaceholder = smartTextDocRefName + "_" + instanceSeq;
                    langSubstitutes.put(smartNamePlaceholder, searchText);
					SmartName smartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.toString(),
							new String[] { smartTextDocRefName, instanceSeq });
					updateSmartName.put(smartNamePlaceholder, smartName);

				}
				// Update Smart Content for Master Language
				TextContentElement masterElement = textContent.getMasterElements().get(0);
				String textDataStringMaster = null;
				// langSmartName is empty at this point, so the master text is always read from the
				// element and converted to rich text if the content is simple text.
				if (langSmartName.get(masterElement.getLanguage()) == null) {
					textDataStringMaster = masterElement.getTextData().getTextDataString();
					if (!isRichText) {
						textDataStringMaster = ContentUtil.convertSimpleToRichText(textDataStringMaster);
					}
					langSmartName.put(masterElement.getLanguage(), textDataStringMaster);
				} else {
					textDataStringMaster = langSmartName.get(masterElement.getLanguage());
				}
				// All parts of the master are replaced in one call, unlike the text path, which
				// replaces one part at a time.
				textDataStringMaster = replaceMatchedRichTextWithSmartName(textDataStringMaster, langSubstitutes,
						delimiters, updateSmartName, isIgnoreCase);
				langSmartName.replace(masterElement.getLanguage(), textDataStringMaster);
				// Each translation starts from its own element text, which is not converted to
				// rich text here, and gets its own substitute table built from the library
				// translations.
				for (TextContentElement contentLanguageElement : textContent.getTranslationElements()) {
					String lang = contentLanguageElement.getLanguage();
					String transString = null;
					if (langSmartName.get(contentLanguageElement.getLanguage()) == null) {
						transString = contentLanguageElement.getTextData().getTextDataString();
						langSmartName.put(lang, transString);
					} else {
						transString = langSmartName.get(contentLanguageElement.getLanguage());
					}
					// A translation with empty text is left out of replacement;
					// updateSmartNameReplacedTextInDoc then passes over it because its cached
					// string is empty.
					if (StringUtils.checkForValue(transString)) {
						// New maps per language, so a library content without this translation
						// contributes no placeholder for it.
						langSubstitutes = new HashMap<>();
						updateSmartName = new HashMap<>();
						for (Map.Entry<String, TextContent> matchedContent : allMatchedContent.entrySet()) {
							TextContent libContent = matchedContent.getValue();
							TextContentElement libElement = libContent.getElementForLanguage(lang);
							if (libElement != null) {
								String libTransString = libElement.getTextData().getTextDataString().trim();
								if (StringUtils.checkForValue(libTransString)) {
									Pair<String, Integer> resultPair = resultMap.get(libContent.getDocVersionId());
									String smartTextDocRefName = resultPair.getLeft();
									String instanceSeq = resultPair.getRight().toString();
									String smartNamePlaceholder = smartTextDocRefName + "_" + instanceSeq;
									langSubstitutes.put(smartNamePlaceholder, libTransString);
									SmartName smartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.toString(),
											new String[] { smartTextDocRefName, instanceSeq });
									updateSmartName.put(smartNamePlaceholder, smartName);
								}
							}
						}
						transString = replaceMatchedRichTextWithSmartName(transString, langSubstitutes, delimiters,
								updateSmartName, isIgnoreCase);
						// Update-smart name in Target Language
						langSmartName.replace(lang, transString);
					}
				}
				updateSmartNameReplacedTextInDoc(textContent, langSmartName);
			} else {
				addFailedDoc(ContentMergeReuseEnum.NO_SMART_TEXT_REF_ATTR, textContent.getDocVersionId(),
						textContent.getDocName());
			}
		}
	}

	
	/**
	 * Takes rich text and a placeholder-to-text table, and returns an encoded smart name string in
	 * which each matched text is a smart name part and everything else plain text parts.
	 */
	private static String replaceMatchedRichTextWithSmartName(String textDataStringMaster,
			Map<String, String> langSubstitutes, List<String> delimiters, Map<String, SmartName> updateSmartName,
			boolean isIgnoreCase) {

		// replaces the matched texts with placeholders for smart name references
		textDataStringMaster =  RCKSmartNameUtils.replace(textDataStringMaster,
				langSubstitutes, delimiters, isIgnoreCase);
		
		// split the text into plain text parts and placeholders, so that each placeholder
		// is encoded as its smart name reference
        List<String> parts = new ArrayList<>();
        // Example: with placeholder "<x_1/>" the text "A<x_1/>B<x_1/>" is split into "A",
        // "<x_1/>", "B", "<x_1/>" and "", because every piece after the last placeholder is added
        // too.
        parts.add(textDataStringMaster);

        // Each placeholder in turn re-splits all current parts, so a text holding several
        // different placeholders ends up with each one as its own part.
        for (Map.Entry<String, SmartName> smartNameEntry : updateSmartName.entrySet()) {
            String placeholderName = smartNameEntry.getKey();
            String placeholder = "<" + placeholderName + "/>";
            List<String> newParts = new ArrayList<>();
            for (String part : parts) {
                int start = part.indexOf(placeholder);
                int end = start + placeholder.length();
                while (start != -1) {
                    String newPart1 = part.substring(0, start);
                    String newPart2 = part.substring(start, end);
                    String newPart3 = part.substring(end);
                    newParts.add(newPart1);
                    newParts.add(newPart2);
                    part = newPart3;
                    start = part.indexOf(placeholder);
                    end = start + placeholder.length();
                }
                newParts.add(part);
            }
            parts = newParts;
        }
		
		
		// Parts equal to a placeholder become smart name parts; any other part, empty ones
		// included, becomes a plain text part in the same order.
		List<SmartNameStringPart> smartNameStringParts = new ArrayList<>();
		for (String part : parts) {
			SmartName smartName = null;
		    for (Map.Entry<String, SmartName> smartNameEntry : updateSmartName.entrySet()) {
		        if (part.equals("<" + smartNameEntry.getKey() + "/>")) {
		            smartName = smartNameEntry.getValue();
		            break;
		        }
		    }
		    if (smartName != null) {
		        smartNameStringParts.add(SmartNameStringPart.makeSmartNamePart(smartName));
		    } else {
		        smartNameStringParts.add(SmartNameStringPart.makePlainTextPart(part));
		    }
		}
		String encodedSmartName = SmartNameEncoding.STANDARD.encodeSmartNameString(smartNameStringParts);
		return encodedSmartName;
	}

	/**
	 * Writes each language's replaced string as smart text data and resolves it. If every language
	 * resolves, the content is marked smart name, stamped and uploaded, and the new version goes
	 * to the matched pin; otherwise nothing is uploaded and the content is recorded as a smart
	 * content error.
	 */
	private void updateSmartNameReplacedTextInDoc(TextContent textContent, Map<String, String> langSmartName) throws Exception {
		boolean isUpdateSuccessful = true;
		for (TextContentElement element : textContent.getElements()) {
			String textDataString = langSmartName.get(element.getLanguage());
			// A language with no string in the map, or an empty one, keeps its current text data.
			if (StringUtils.checkForValue(textDataString)) {
				TextDataSmartName textDataSmartName = new TextDataSmartName();
				textDataSmartName.setSmartName(textDataString);
				element.setTextData(textDataSmartName);
				try {
					resolveSmartContent(textDataSmartName, element.getLanguage(),
							element.getParentContent().getDocVersionId(), null);
				} catch (WFEngineNodeExecutionException ex) {
					sLogger.log(Level.INFO, "Failed to resolve content for language - " + element.getLanguage()
							+ "; docName - " + textContent.getDocName());
					// The first language that fails to resolve stops the loop; languages already
					// switched keep the new text data in memory but nothing is uploaded.
					isUpdateSuccessful = false;
					break;
				}
			}
		}
		if (isUpdateSuccessful) {
			textContent.setType(ContentTextType.SMARTNAME);
			// If State of TextContent is draft and Master language is modified, then based on Mark as Final Option PCM Revision is raised.
			textContent.updateDocumentState();
			textContent.setUpdated(new Date());
			ContentWrapper tcWrapper = new ContentWrapper(textContent);
			ByteArrayOutputStream baos = tcWrapper.marshallContentObj();
			String newDocVerID = uploadNewDocumentVersion(baos, textContent.getDocVersionId(),
					isRaiseRevisionForPCM(), "Update by 'Reuse Content WF Node'", textContent.getProjectId(), ".wcc",
					"00001_0000000019");
			// The matched pin gets the new version id returned by the upload, not the id the
			// content was read from.
			dataFiles.get(WFEngineConstants.sOutputMatchedFiles).put(newDocVerID, textContent.getDocName());
		} else {
			addFailedDoc(ContentMergeReuseEnum.CREATE_SMART_CONTENT_ERROR, textContent.getDocVersionId(),
					textContent.getDocName());
		}
	}
	

	/**
	 * Replaces searchText in an HTML string with smartNameReplace and returns the whole body HTML,
	 * or, on the partial-match fallback, rich text rebuilt from plain text. Only the first element
	 * found from the end of the list is replaced.
	 */
	private String replaceTextContent(String searchText, String inputText, String smartNameReplace, boolean isIgnoreCase) {
		final org.jsoup.nodes.Document doc = Jsoup.parse(inputText);
		// Jsoup's text search ignores case, so the candidates are narrowed again below by the
		// isIgnoreCase setting.
		final Elements elements = doc.getElementsContainingText(searchText);

		// The list is in document order with ancestors before descendants, so walking backwards
		// tries the deepest elements first and replaces the narrowest one holding the text.
		for (int i = elements.size() - 1; i >= 0; i--) {
			final org.jsoup.nodes.Element element = elements.get(i);
			if (isIgnoreCase && element.ownText().trim().equalsIgnoreCase(searchText)) {
				// Element.text replaces all children of the element with one text node, so any
				// markup inside that element is dropped.
				element.text(smartNameReplace);
				break;
			} else if (!isIgnoreCase && element.ownText().trim().equals(searchText)) { 	
				element.text(smartNameReplace); 	 
				break; 	 
			} else if (isIgnoreCase && element.text().trim().equalsIgnoreCase(searchText)) {
				element.text(smartNameReplace);
				break;
			} else if (!isIgnoreCase && element.text().trim().equals(searchText)) { 	
				element.text(smartNameReplace); 	 
				break; 	 
			} else {
				// Fallback when the element only contains the search text: the whole input is
				// turned into plain text and every occurrence is replaced, so all formatting of
				// the input is lost and the first such element ends the method.
				if (element.textNodes().size() > 0
						&& element.text().toLowerCase().trim().indexOf(searchText.toLowerCase()) >= 0) {
					String simpleText = ContentUtil.convertRichToSimpleText(inputText);
					Pattern pattern = null;
					String searchTextRegex = Pattern.quote(searchText);
					//Compile and search using a regular expression
					if (isIgnoreCase) {
						pattern = Pattern.compile(searchTextRegex,Pattern.MULTILINE + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
					} else {
						pattern = Pattern.compile(searchTextRegex,Pattern.MULTILINE + Pattern.UNICODE_CASE);
					}
					Matcher matcher = pattern.matcher(simpleText);
					// Replace all matches with the smart name
					String smartNameReplacedText = matcher.replaceAll(smartNameReplace);
					// The replaced plain text is turned back into rich text to keep every language
					// string in the HTML form used by the other steps.
					smartNameReplacedText = ContentUtil.convertSimpleToRichText(smartNameReplacedText);
					return smartNameReplacedText;
				}
			}
		}
		// Also returned when nothing matched, so the caller gets the parsed input back wrapped in
		// a body element.
		return doc.body().outerHtml();
	}

	
	/**
	 * Turns each fully matched artwork content into smart references to its library content, one
	 * per language the library has with text, and uploads a new version; the new version goes to
	 * the matched pin.
	 */
	private void updateAsSmartContent(Map<TextContent, TextContent> matchedContent) throws Exception {
		for (TextContent textContent : matchedContent.keySet()) {
			TextContent libraryContent = matchedContent.get(textContent);
			boolean isUpdateSuccessful = true;
			boolean isMasterContentMarkedForUpdate = false;
			boolean isMasterUpdated = false;
			Map<TextContentElement, TextContentElement> smartContentCreateMap = new HashMap<>();
			if (attribute.isLoaded() && validateDocumentAttribute(textContent.getDocVersionId(), attribute.getObjectID())) {
					// As for table cells, the type is switched before the languages are checked
					// and stays switched if the content is later skipped.
					textContent.setType(ContentTextType.SMARTNAME);
					for (TextContentElement contentLanguageElement : textContent.getElements()) {
						TextContentElement libraryContentLanguageElement = libraryContent
								.getElementForLanguage(contentLanguageElement.getLanguage());
						if(libraryContentLanguageElement != null) {
							String libraryContentText = libraryContentLanguageElement.getTextData().getTextDataString();
							//Validate text string is empty or not
							if(StringUtils.checkForValue(libraryContentText)) {
								smartContentCreateMap.put(contentLanguageElement, libraryContentLanguageElement);
								contentLanguageElement.setState(ContentState.DRAFT);
							}
							// The master counts as marked when the library has its language, even
							// if the library text there is empty.
							if(!isMasterContentMarkedForUpdate && contentLanguageElement.isMaster()) {
								isMasterContentMarkedForUpdate = true;
							}
						}else {
							//If New Translations available and translation text string is not empty, mark it as failure
							if(contentLanguageElement.getParentContent().getType() == ContentTextType.RICHTEXT || 
									contentLanguageElement.getParentContent().getType() == ContentTextType.SMARTNAME) {
								// For rich text or smart name content, a language left without
								// library text is passed over when its own text is empty after
								// stripping markup.
								String content = ContentUtil.convertRichToSimpleText(contentLanguageElement.getTextData().getTextDataString());
								if(!StringUtils.checkForValue(content)) {
									continue;
								}
							}
							// For simple text content any language the library lacks fails the
							// document, whatever its text; clearing the map stops all references
							// for it.
							addFailedDoc(ContentMergeReuseEnum.NEW_TRANSLATIONS_AVAIL, textContent.getDocVersionId(),
									textContent.getDocName());
							smartContentCreateMap.clear();
							break;
						}
					}
			} else {
				addFailedDoc(ContentMergeReuseEnum.NO_SMART_TEXT_REF_ATTR, textContent.getDocVersionId(),
						textContent.getDocName());
			}
			// An empty map covers a failed attribute check, a failed language check and a library
			// with no text in any target language; the content is then not uploaded.
			if (!CollectionUtils.checkForValue(smartContentCreateMap)) {
				continue;
			}
			isUpdateSuccessful = setSmartContent(textContent.getDocVersionId(), smartContentCreateMap);
			if (!isUpdateSuccessful) {
				addFailedDoc(ContentMergeReuseEnum.CREATE_SMART_CONTENT_ERROR, textContent.getDocVersionId(),
						textContent.getDocName());
				continue;
			} else {
				//If State of TextContent is draft and Master language marked for Update True, based on Mark as Final Option Revision is raised.
				if (isUpdateSuccessful && isMasterContentMarkedForUpdate && isRaiseRevisionForPCM()) {
					// A revision is requested only when the library has the master language and
					// isRaiseRevisionForPCM allows it.
					isMasterUpdated = true;
				}
			}
			// Upload uses the ".wcc" extension, and the new version id, not the old one, goes to
			// the matched pin.
			if (isUpdateSuccessful) {
				textContent.updateDocumentState();
				textContent.setUpdated(new Date());
				ContentWrapper tcWrapper = new ContentWrapper(textContent);
				ByteArrayOutputStream baos = tcWrapper.marshallContentObj();
				String newDocVerID = uploadNewDocumentVersion(baos, textContent.getDocVersionId(), isMasterUpdated, 
						"Update by 'Reuse Content WF Node'", textContent.getProjectId(), ".wcc",
						"00001_0000000019");
				dataFiles.get(WFEngineConstants.sOutputMatchedFiles).put(newDocVerID, textContent.getDocName());
			}
		}
	}

	/**
	 * Compares one library content with the artwork content and returns true when the pair was
	 * stored as a match or the library translation is inconsistent; inconsistent pairs are not
	 * stored. Table cells get no error entries or no match pin entries from here.
	 */
	private boolean identifyMatchAndReuse(TextContent libContent, TextContent textContent, boolean isIgnoreCase,
			boolean isIgnoreWhiteSpace, boolean isIgnoreRichTextDiff, Map<TextContent, TextContent> matchedContent, 
			boolean isTableContent) throws Exception {
		// The fifth argument is always false here; the case, whitespace and rich text options are
		// passed through from the node.
		ContentMergeReuseEnum contentMergeReuseEnum = ContentUtil.processMatchingContentFromLibrary(libContent, textContent, isIgnoreCase,
				isIgnoreWhiteSpace, false, isIgnoreRichTextDiff);
		if (contentMergeReuseEnum.equals(ContentMergeReuseEnum.NO_ERROR)) {
			matchedContent.put(textContent, libContent);
			return true;
		} else if (contentMergeReuseEnum.equals(ContentMergeReuseEnum.INCONSISTENT_LIBRARY_TRANSLATION)) {
			if(!isTableContent) {
				addFailedDoc(ContentMergeReuseEnum.INCONSISTENT_LIBRARY_TRANSLATION, textContent.getDocVersionId(),
					textContent.getDocName());
			}
			// True keeps the content out of part matching although nothing was stored for it.
			return true;
		} else if (contentMergeReuseEnum.equals(ContentMergeReuseEnum.UPDATE_LIB_CONTENT)) {
			if(!isTableContent) {
				// The library lacking translations the content has is recorded as
				// NEW_TRANSLATIONS_AVAIL; the method returns false.
				addFailedDoc(ContentMergeReuseEnum.NEW_TRANSLATIONS_AVAIL, textContent.getDocVersionId(),
					textContent.getDocName());
			}
		} else if (contentMergeReuseEnum.equals(ContentMergeReuseEnum.NO_MATCH)) {
			if(!isTableContent) {
				dataFiles.get(WFEngineConstants.sOutputNoMatchedFiles).put(textContent.getDocVersionId(), textContent.getDocName());
			}
		}
		// Any other status gives false with no pin or error entry.
		return false;
	}

	/**
	 * Repoints every document reference attribute value of the artwork version that points at a
	 * matched text content version to the matched library version, then saves the artwork version
	 * once.
	 */
	private void replaceDocRefDocument(String awDocVerId, Map<TextContent, TextContent> matchedContent) {
		DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
		DocVersion docVersion = new DocVersion();
		DocVersionDB docVersionDB = new DocVersionDB();
		try {
			docVersionDB.load(getWebCenterContext(), awDocVerId, docVersion);
			// Only attributes of the version's own attribute category are loaded; an empty result
			// means nothing is changed, saved or put on the matched pin.
			Vector<DocVerAttrValue> attrList = atDB.loadAttributesByCategory(getWebCenterContext(),
					docVersion.getDocumentID(), awDocVerId, docVersion.getAttributeCategoryID());

			if (CollectionUtils.checkForValue(attrList)) {
				ArrayList<DocVerAttrValue> docRefList = (ArrayList<DocVerAttrValue>) attrList.stream()
						.filter(e -> e.getAttribute().isDocReferenceType()).collect(Collectors.toList());
				TextContent textContent = null;
				TextContent libContent = null;
				for (TextContent txtContent : matchedContent.keySet()) {
					textContent = txtContent;
					libContent = matchedContent.get(textContent);
					// For loop to traverse all document reference attributes
					for (DocVerAttrValue docVerAttrVal : docRefList) {
						Vector<DocumentReferenceAttributeView> vDocRefAttrView = docVerAttrVal.getDocReferences();
						if (vDocRefAttrView != null) {
							// For loop to traverse all document references of the attribute
							for (DocumentReferenceAttributeView docRefAttrView : vDocRefAttrView) {
								// References are matched by exact version id, so a reference to
								// another version of the same text document is not repointed.
								if (docRefAttrView.getDocVersionID().equals(textContent.getDocVersionId())) {
									docRefAttrView.setDocVersionID(libContent.getDocVersionId());
								}
							}
						}
					}
					// Each matched content goes to the matched pin under its own id, whether or
					// not a reference to it was found.
					dataFiles.get(WFEngineConstants.sOutputMatchedFiles).put(textContent.getDocVersionId(), textContent.getDocName());
				}
				docVersion.setAttributeList(attrList);
				// One save covers all matches of this artwork, so a failure here sends the artwork
				// as a whole to the error output with an empty name.
				_documentMgrTMBean.saveLocal(getWebCenterContext(), docVersion, false, Operator.getWorkflowOperator());
			} 
		} catch (SQLException ex) {
			sLogger.log(Level.SEVERE, ex.getMessage(), ex);
			addFailedDoc(ContentMergeReuseEnum.ERROR, awDocVerId, "");
		} catch (Exception ex) {
			sLogger.log(Level.SEVERE, ex.getMessage(), ex);
			addFailedDoc(ContentMergeReuseEnum.ERROR, awDocVerId, "");
		}
	}

	/*
	 * Method to process output based on matching content
	 */
	private boolean processMatchingContent(Vector<DocVersionContentHash> matchingcontentInLibrary, TextContent textContent,
			boolean isIgnoreCase, boolean isIgnoreWhiteSpace, boolean isElementTypeMatch, boolean isIgnoreRichTextDiff, 
			Map<TextContent, TextContent> matchedContent, boolean isTableContent) throws Exception {
		// Returns true when a single library content was settled on (see identifyMatchAndReuse for
		// what is stored) and false otherwise. Pin entries are written only for content outside
		// tables.
		if (!CollectionUtils.checkForValue(matchingcontentInLibrary)) {
			//If no match is found then mark document as no match in outputNoMatchedFiles
			if(!isTableContent) {
				dataFiles.get(WFEngineConstants.sOutputNoMatchedFiles).put(textContent.getDocVersionId(), textContent.getDocName());
			}
			return false;
		}
		// A single hit is not compared again here; identifyMatchAndReuse decides whether it
		// matches.
		if (matchingcontentInLibrary.size() == 1) {
			// If Single match is found then check for content matching for
			// consistent translation and set appropriate problem status
			TextContent newLibContent = (TextContent) getContentMgrTMBean().getContentLocal("00001_0000000004",
					new ContentRequest(matchingcontentInLibrary.get(0).getDocVersionId()));
			if (isElementTypeMatch) {
				if (newLibContent.getElementType().equals(textContent.getElementType())) {
					return identifyMatchAndReuse(newLibContent, textContent, isIgnoreCase, isIgnoreWhiteSpace, 
							isIgnoreRichTextDiff, matchedContent, isTableContent);
				} else {
					if(!isTableContent) {
						dataFiles.get(WFEngineConstants.sOutputNoMatchedFiles).put(textContent.getDocVersionId(), textContent.getDocName());
					}
					return false;
				}
			}
			return identifyMatchAndReuse(newLibContent, textContent, isIgnoreCase, isIgnoreWhiteSpace,
							isIgnoreRichTextDiff, matchedContent, isTableContent);
		} else if (matchingcontentInLibrary.size() > 1) {
			List<Pair<String, TextContent>> matchedDocVersions = new ArrayList<>();
			TextContent newLibContent = null;
			TextContentElement textContentElement = null;
			String artworkContentText ="";
			String libraryContentText="";
			textContentElement = textContent.getMasterElements().get(0);
			// The artwork text is taken once; inside the loop collapsing whitespace again leaves
			// it unchanged after the first pass.
			artworkContentText = ContentUtil.getSimpleText(textContent, textContentElement, isIgnoreWhiteSpace);
			// Each library hit is compared again on its master text, so only hits equal under the
			// case, whitespace and rich text options become candidates. Every candidate outside a
			// table goes to the target duplicate pin during the loop.
			for (DocVersionContentHash contentHash : matchingcontentInLibrary) {
				// Every hit is loaded, even when an earlier one already matched, so all equal hits
				// can be counted.
				newLibContent = (TextContent) getContentMgrTMBean().getContentLocal("00001_0000000004",
						new ContentRequest(contentHash.getDocVersionId()));
				TextContentElement libElement = newLibContent.getMasterElements().get(0);
				libraryContentText = ContentUtil.getSimpleText(newLibContent, libElement, isIgnoreWhiteSpace);
				if(isIgnoreWhiteSpace) {
					artworkContentText = artworkContentText.replaceAll("\\s+", " ");
					libraryContentText = libraryContentText.replaceAll("\\s+", " ");
				}
				boolean isSameText = false;
				isSameText = isIgnoreCase ? libraryContentText.equalsIgnoreCase(artworkContentText) :
					libraryContentText.equals(artworkContentText);
				// With rich text differences respected, equal plain text is not enough: the rich
				// text must compare equal too.
				if(isSameText && !isIgnoreRichTextDiff) {
					isSameText = ContentUtil.compareRichText(libElement.getTextData().getTextDataString(), 
							textContentElement.getTextData().getTextDataString(), isIgnoreCase, isIgnoreWhiteSpace);
				}
				// With element type matching, a hit must also have the artwork content's element type.
				if ((!isElementTypeMatch || newLibContent.getElementType().equals(textContent.getElementType())) && isSameText) {
					matchedDocVersions.add(new Pair<String, TextContent>(contentHash.getDocVersionId(),
							newLibContent));
					if(!isTableContent) {
						dataFiles.get(WFEngineConstants.sOutputTargetDuplicateFiles).put(newLibContent.getDocVersionId(), 
								newLibContent.getDocName());
					}
				}
			}
			// Two or more equal hits: the artwork content goes to the duplicate pin, and each hit
			// stays on the target duplicate pin from the loop.
			if (matchedDocVersions.size() > 1) {
				//If multiple match is found then mark the document to duplicate collection.
				if(!isTableContent) {
					dataFiles.get(WFEngineConstants.sOutputDuplicateFiles).put(textContent.getDocVersionId(),
							textContent.getDocName());
				}
				return false;
			} else if (matchedDocVersions.size() == 1) {
				// If Single match is found then check for content consistent translation from library
				// and set appropriate problem status
				identifyMatchAndReuse(matchedDocVersions.get(0).getRight(), textContent, isIgnoreCase, isIgnoreWhiteSpace, 
						isIgnoreRichTextDiff, matchedContent, isTableContent);
				// Example: three hits with one equal gives one candidate; it was put on the target
				// duplicate pin in the loop and is removed again here.
				if(!isTableContent) {
					dataFiles.get(WFEngineConstants.sOutputTargetDuplicateFiles).remove(matchedDocVersions.get(0).getRight().getDocVersionId());
				}
				// True whatever identifyMatchAndReuse decided, so a lone candidate that then fails
				// the translation check still keeps the content out of part matching.
				return true;
			} else if (!CollectionUtils.checkForValue(matchedDocVersions)) {
				// setting it as not matched when matched doc number is 0 or less then 0
				if(!isTableContent) {
					dataFiles.get(WFEngineConstants.sOutputNoMatchedFiles).put(textContent.getDocVersionId(), textContent.getDocName());
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Creates a collection to store all text docs that fail the problem checks
	 * 
	 * @param reuseEnum
	 *            the problem status for the failed text doc
	 * @param docVerId
	 *            the doc version id for the failed text doc
	 * @param docName
	 *            the name of the failed text doc
	 */
	private void addFailedDoc(ContentMergeReuseEnum reuseEnum, String docVerId, String docName) {
		// The list for a status is created on its first failure; later failures append, so one
		// document can appear several times under a status.
		if (errorMapFiles.get(reuseEnum) == null) {
			Pair<String, String> failedDocPair = new Pair<String, String>(docVerId, docName);
			List<Pair<String, String>> failedDocList = new ArrayList<Pair<String, String>>();
			failedDocList.add(failedDocPair);
			errorMapFiles.put(reuseEnum, failedDocList);
		} else {
			errorMapFiles.get(reuseEnum).add(new Pair<String, String>(docVerId, docName));
		}
	}

	/**
	 * Adds the collected files to the output pins and the failed files to the
	 * error outputs, separated by problem status
	 * 
	 * @param executionOutput
	 *            the execution output to fill
	 */
	private void processResults(WFExecutionOutput executionOutput) {
		// Pins are filled in HashMap order; pins with no documents get no token data at all.
		for (String key : dataFiles.keySet()) {
			if (dataFiles.get(key) == null) {
				continue;
			} else if (dataFiles.get(key).isEmpty()) {
				// skip filter if keyValue is empty
				continue;
			} else if (key.equals("wfoutput.ok")) {
				Map<String, String> okFilesMap = dataFiles.get(key);

				WFEngineTokenData okFiles = executionOutput.getFirstOutputData("wfoutput.ok");
				// The map is non-empty at this point, so a new token data is created and added for
				// the pin before its files are added.
				if (okFiles == null || okFilesMap.isEmpty() == false) {
					okFiles = new WFEngineTokenData(iData, true);
					executionOutput.addOutputData("wfoutput.ok", okFiles);
				}
				for (String docVersionId : okFilesMap.keySet()) {
					okFiles.addFile(docVersionId, okFilesMap.get(docVersionId));
				}
			} else if (key.equals(WFEngineConstants.sOutputMatchedFiles)) {
				Map<String, String> matchedMap = dataFiles.get(key);

				WFEngineTokenData matchedFiles = executionOutput.getFirstOutputData(WFEngineConstants.sOutputMatchedFiles);
				if (matchedFiles == null || matchedMap.isEmpty() == false) {
					matchedFiles = new WFEngineTokenData(iData, true);
					executionOutput.addOutputData(WFEngineConstants.sOutputMatchedFiles, matchedFiles);
				}
				for (String docVersionId : matchedMap.keySet()) {
					matchedFiles.addFile(docVersionId, matchedMap.get(docVersionId));
				}
			} else if (key.equals(WFEngineConstants.sOutputNoMatchedFiles)) {
				Map<String, String> noMatchedMap = dataFiles.get(key);

				WFEngineTokenData noMatchedFiles = executionOutput.getFirstOutputData(WFEngineConstants.sOutputNoMatchedFiles);
				if (noMatchedFiles == null || noMatchedMap.isEmpty() == false) {
					noMatchedFiles = new WFEngineTokenData(iData, true);
					executionOutput.addOutputData(WFEngineConstants.sOutputNoMatchedFiles, noMatchedFiles);
				}
				for (String docVersionId : noMatchedMap.keySet()) {
					noMatchedFiles.addFile(docVersionId, noMatchedMap.get(docVersionId));
				}
			} else if (key.equals(WFEngineConstants.sOutputDuplicateFiles)) {
				Map<String, String> duplicateFileMap = dataFiles.get(key);

				WFEngineTokenData duplicateFiles = executionOutput.getFirstOutputData(WFEngineConstants.sOutputDuplicateFiles);
				if (duplicateFiles == null || duplicateFileMap.isEmpty() == false) {
					duplicateFiles = new WFEngineTokenData(iData, true);
					executionOutput.addOutputData(WFEngineConstants.sOutputDuplicateFiles, duplicateFiles);
				}
				for (String docVersionId : duplicateFileMap.keySet()) {
					duplicateFiles.addFile(docVersionId, duplicateFileMap.get(docVersionId));
				}
			} else if (key.equals(WFEngineConstants.sOutputTargetDuplicateFiles)) {
				Map<String, String> targetDupFilesMap = dataFiles.get(key);

				WFEngineTokenData targetDupFiles = executionOutput
						.getFirstOutputData(WFEngineConstants.sOutputTargetDuplicateFiles);
				if (targetDupFiles == null || targetDupFilesMap.isEmpty() == false) {
					targetDupFiles = new WFEngineTokenData(iData, true);
					executionOutput.addOutputData(WFEngineConstants.sOutputTargetDuplicateFiles, targetDupFiles);
				}
				for (String docVersionId : targetDupFilesMap.keySet()) {
					targetDupFiles.addFile(docVersionId, targetDupFilesMap.get(docVersionId));
				}
			}
		}

		// Failures are grouped per output in sets; the same pair recorded under one status several
		// times ends up once when Pair compares by value.
		Set<Pair<String, String>> nonTextContentErrorFiles = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> failedFiles = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> attributeMissing = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> inconContent = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> newTransAvailable = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> duplicateFiles = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> targetDuplicateFiles = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> noMaster = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> multipleMaster = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> createSmartContentError = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> oldDocVersionErrors = new HashSet<Pair<String, String>>();

		for (ContentMergeReuseEnum reuseErrorEnum : errorMapFiles.keySet()) {
			switch (reuseErrorEnum) {
			case NO_MASTER_TEXT:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					noMaster.add(errorFile);
				}
				break;
			case MULTIPLE_MASTER_TEXT:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					multipleMaster.add(errorFile);
				}
				break;
			case NON_TEXTCONTENT_FILE:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					nonTextContentErrorFiles.add(errorFile);
				}
				break;
			case NO_TEXT_DOCS_REF:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					failedFiles.add(errorFile);
				}
				break;
			case NO_SMART_TEXT_REF_ATTR:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					attributeMissing.add(errorFile);
				}
				break;
			case NEW_TRANSLATIONS_AVAIL:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					newTransAvailable.add(errorFile);
				}
				break;
			// DUPLICATE_LIBRARY_TEXT entries go to a local set that shadows the duplicateFiles
			// field.
			case DUPLICATE_LIBRARY_TEXT:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					duplicateFiles.add(errorFile);
				}
				break;
			case CREATE_SMART_CONTENT_ERROR:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					createSmartContentError.add(errorFile);
				}
				break;
			case INCONSISTENT_LIBRARY_TRANSLATION:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					inconContent.add(errorFile);
				}
				break;
			case CANNOT_PROCESS_OLDER_VER_DOCS:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					oldDocVersionErrors.add(errorFile);
				}
				break;
			// Any status without its own case, such as ERROR from replaceDocRefDocument, joins
			// NO_TEXT_DOCS_REF failures under the same output and message.
			default:
				for (Pair<String, String> errorFile : errorMapFiles.get(reuseErrorEnum)) {
					failedFiles.add(errorFile);
				}
			}
		}

		// Handle each error type
		handleErrorForNonTaskFiles(executionOutput, nonTextContentErrorFiles, 99,
				"wferror.noInputWCCDocuments");
		// Each set is passed with its number and message key, including sets that stayed empty
		// this run.
		handleErrorForNonTaskFiles(executionOutput, failedFiles, 100, "wferror.no.text.doc.refs");
		handleErrorForNonTaskFiles(executionOutput, attributeMissing, 101,
				"wferror.no.smart.text.ref.attr");
		handleErrorForNonTaskFiles(executionOutput, newTransAvailable, 102,
				"wferror.new.translations.available");
		handleErrorForNonTaskFiles(executionOutput, inconContent, 103,
				"wferror.inconsistentLibTran");
		handleErrorForNonTaskFiles(executionOutput, noMaster, 104, "wferror.noMasterText");
		handleErrorForNonTaskFiles(executionOutput, multipleMaster, 105,
				"wferror.multipleMasterText");
		handleErrorForNonTaskFiles(executionOutput, createSmartContentError, 106,
				"wferror.create.smrt.cnt.error");
		handleErrorForNonTaskFiles(executionOutput, duplicateFiles, 107, "wferror.dupLibText");
		handleErrorForNonTaskFiles(executionOutput, targetDuplicateFiles, 108,
				"wferror.targetdupLibText");
		handleErrorForNonTaskFiles(executionOutput, oldDocVersionErrors, 107,
				"wferror.oldDocError");

	}

	@Override
	public String[] getParameterKeys() {

		// The seven keys line up by position with getParameterClasses and getParameterTypes; the
		// delimiter and restrict list parameters are not listed because they are nested under
		// radio choices.
		return new String[] { sContentLibrary, bIgnoreCase, bIgnoreRichTextDiff, bIgnoreWhiteSpace, bMatchElementType,
				sTableCell, sAction };
	}

	@Override
	public Object[] getParameterClasses() {
		// In the Java source "\\n" is a backslash and n, so the default delimiter text is
		// \n|,|.||| as two characters for the newline, with "|||" standing for a pipe delimiter as
		// getDelimiterList reads it.
		WFEngineParameterWrapper delimiter = new WFEngineParameterWrapper(sDelimiters, "String","\\n|,|.|||");
		// A read-only field shown under the delimiter field; its value is the message key of the
		// tip.
		WFEngineParameterWrapper delimiterTip = new WFEngineParameterWrapper(" ", "ReadOnlyString",sDelimiterTip);
		Hashtable<String, WFEngineParameterWrapper[]> select = new Hashtable<String, WFEngineParameterWrapper[]>();
		// Choosing smart references shows the delimiter field and tip; choosing replacement shows
		// nothing extra.
		select.put(sCreateSmrtRefAction, new WFEngineParameterWrapper[] { delimiter,delimiterTip });
		select.put(sReplaceAction, new WFEngineParameterWrapper[] { });
		// The restrict list defaults to empty, which parseRestrictFilterList turns into no filter.
		WFEngineParameterWrapper restrictFilterWrapper = new WFEngineParameterWrapper(bRestrictFilterLabels, "String", "");
		Hashtable<String, WFEngineParameterWrapper[]> tableCellPanel = new Hashtable<String, WFEngineParameterWrapper[]>();
		tableCellPanel.put(sTableCellAll, new WFEngineParameterWrapper[] {});
		tableCellPanel.put(sTableCellSelected, new WFEngineParameterWrapper[] {restrictFilterWrapper});
		// Defaults by position: no library projects, the four check boxes on, then the table cell
		// and action radio tables keyed by their choice values.
		return new Object[] { "", Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, tableCellPanel, select };
	}

	@Override
	public String[] getParameterTypes() {

		// "radio" matches the two Hashtable defaults, whose keys are the selectable values read
		// back in executeAsync.
		return new String[] { "String", "Boolean", "Boolean", "Boolean", "Boolean", "radio", "radio" };
	}

	@Override
	public String getType() {
		// Type identifier of this node in workflow definitions.
		return "reusecontent";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-ReuseText.png";
	}

	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_reuse_text_content";
	}

}
