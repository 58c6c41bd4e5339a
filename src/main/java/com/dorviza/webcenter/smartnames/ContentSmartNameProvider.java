/*
 * Resolves content smart names for one or more document versions and stores the results in the
 * inherited cache. lookupSmartName walks the files list in order and loads each document version.
 * It then either asks the content manager bean for referenced text, or, for documents of one type
 * ID, loads the Content and builds a ContentSmartnameResponse through fillContentSmartnames. That
 * method resolves the smart name's own arguments through the resolver into a
 * ContentSmartNameParameter and maps the language codes, then hands off to the text or table
 * filler. The fillers collect per-language states, the formatted value and the master and
 * translation language descriptions, while visitChildSmartNames lets a visitor rewrite the nested
 * argument strings of the same smart names.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.ContentUtils;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public class ContentSmartNameProvider extends AbstractCachedSmartNameProvider {

	private static final long serialVersionUID = 5932873485753946977L;
	/**
	 * Document version IDs, tried in list order until the requested name resolves.
	 */
	private Vector<String> files;
	/**
	 * Set only by the three-argument constructor and null otherwise; it is passed unchanged to the
	 * content manager calls in the two reference branches.
	 */
	private String userIdentity;
	
	/**
	 * Wraps one document version ID in a new list, with no user identity; the offset goes to the
	 * caching superclass.
	 */
	public ContentSmartNameProvider(String docVersionId, int timeZoneOffsetMillies)
	{
		super(timeZoneOffsetMillies);
		files = new Vector<String>();
		files.add(docVersionId);
	}

	/**
	 * Keeps the caller's vector itself rather than a copy, so later changes to it show in later
	 * lookups; the time-zone offset is zero.
	 */
	public ContentSmartNameProvider(Vector<String> files) 
	{
		super(0);
		this.files = files;
	}
	
	public ContentSmartNameProvider(String userIdentity, String docVersionId, int timeZoneOffsetMillies) 
	{
		super(timeZoneOffsetMillies);
		this.userIdentity = userIdentity;
		files = new Vector<String>();
		files.add(docVersionId);
	}
	
	/**
	 * Returns null when there is no PCM license, when the name is not a content smart name, or
	 * when files is null or empty. Otherwise it tries files in order until the name has a cached
	 * value, then returns what the cache holds for the name, which may be null.
	 */
	public Collection<String> lookupSmartName(AppContext ctx, SmartName name, SmartNameResolver resolver)
	{
		if (PCMLicense.hasPCMLicense())
		{
			if (!SmartNameDictionary.CONTENT_SMARTNAMES.isAssociatedWith(ctx, name) || files==null || files.isEmpty())
			{
				return null;
			}
			boolean isRequestedSmartNameResolved = false;
			TextContentMgrTMBean textContentMgrTMBean = LocalBeanFinder.find(TextContentMgrTMBean.class);
			ContentMgrTMBean contentMgrTMBean = LocalBeanFinder.find(ContentMgrTMBean.class);
			
			DocumentMgrTMBean docMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
			// Incremented as each ID is read, so the loop test compares the count already tried
			// with the size; with two files, after the first read fileCount is 1 and 2 > 1 allows
			// a second pass if still unresolved.
			int fileCount= 0;
			do
			{
				String fileID = files.elementAt(fileCount++);
				DocVersion docVersion = docMgrTMBean.findDocVersionByIdLocal(fileID);
				// A continue inside a do-while jumps to the while test, so a missing version moves
				// on to the next file, or ends the loop when none remain.
				if (docVersion==null){
					continue;
				}
				if (name.getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName()))
				{
					// Reads arguments 0 to 2 as reference attribute, instance sequence and
					// language, so fewer than three arguments makes get throw
					// IndexOutOfBoundsException; the lookup uses the current fileID.
					List<String> args = name.getArguments();
					String docRefAttr = args.get(0);
					String instSeq =args.get(1);
					String language = args.get(2);
					String referencedText = contentMgrTMBean.getReferencedTextFrom(userIdentity, fileID, docRefAttr, instSeq, language, true);
					if (referencedText!=null)
					{
						super.setCachedValueFor(name, referencedText);
						isRequestedSmartNameResolved = true;
					}
				}
				else if (name.getName().equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName()))
				{
					// Takes the document version ID from argument 1 and the language from argument
					// 2, so the result does not depend on the current fileID and argument 0 is not
					// read.
					List<String> args = name.getArguments();
					String docVerID = args.get(1);
					String language = args.get(2);
					
					String value = contentMgrTMBean.getTextFrom(userIdentity, docVerID, language, true);
					if (value!=null)
					{
						super.setCachedValueFor(name, value);
						isRequestedSmartNameResolved = true;
					}
				}
				else if ("00001_0000000019".equals(docVersion.getDocTypeID()))
				{
					// Only versions whose type ID equals the constant in the test above reach
					// here; other types leave the flag false and the loop moves to the next file.
					ContentRequest contentRequest = new ContentRequest(docVersion.getObjectID());
					// Content is fetched under the fixed identity string shown here, not under
					// userIdentity.
					Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001",contentRequest);
					ContentSmartnameResponse contentSmartnameValue = fillContentSmartnames(ctx, name, resolver, content, textContentMgrTMBean);
					
					// These six general attributes are cached under their own dictionary keys on
					// every pass through this branch, whatever name was requested, so a later file
					// overwrites values cached for an earlier one.
					super.setCachedValueFor(SmartNameDictionary.CONTENT_ELEMENT_TYPE, contentSmartnameValue.getElementType());
					super.setCachedValueFor(SmartNameDictionary.CONTENT_STATUS, contentSmartnameValue.getContentStatus().getValue());
					super.setCachedValueFor(SmartNameDictionary.CONTENT_MASTER_LANGUGAES, contentSmartnameValue.getMasterLanguages());
					super.setCachedValueFor(SmartNameDictionary.CONTENT_TRANSLATION_LANGUGAES, contentSmartnameValue.getTranslationLanguages());
					super.setCachedValueFor(SmartNameDictionary.CONTENT_INVARIANT, Boolean.toString(contentSmartnameValue.getInvariant()));
					super.setCachedValueFor(SmartNameDictionary.CONTENT_APPROVALTYPE, contentSmartnameValue.getApprovalType().getValue());
					// A value is cached under the requested name only when the name, the content
					// class (for text and table) and a non-null produced value all match.
					if(name.getName().equals(SmartNameDictionary.CONTENT_LANGUAGE_STATUS.getName()) && contentSmartnameValue.getLanguageStatus()!=null)
					{
						super.setCachedValueFor(name, contentSmartnameValue.getLanguageStatus().getValue());
					}
					else if(name.getName().equals(SmartNameDictionary.CONTENT_TEXT_VALUE.getName()) && 
							(content instanceof SingleTextContent) && 
							contentSmartnameValue.getValue()!=null)
					{
						super.setCachedValueFor(name, contentSmartnameValue.getValue());
					}
					else if(name.getName().equals(SmartNameDictionary.CONTENT_TABLE_VALUE.getName()) && 
							(content instanceof TableContent) && 
							contentSmartnameValue.getValue()!=null)
					{
						super.setCachedValueFor(name, contentSmartnameValue.getValue());
					}
					// Success is judged by the cache, not by which branch ran above, so the loop
					// ends once the cache returns a value for the name.
					if(super.getCachedValueFor(name)!=null){
						isRequestedSmartNameResolved = true;
					}
					else {
						isRequestedSmartNameResolved = false;
					}
				}
			}while (!isRequestedSmartNameResolved && files.size()>fileCount);
			
			// Read from the cache rather than from a local, so the caller gets whatever the
			// inherited cache holds for the name after the loop, including null when no file
			// resolved it.
			return super.getCachedValueFor(name);
			
		}
		else
			return null;

	}
	
	/**
	 * Turns the requested name's arguments into parameters, copies the content's general
	 * attributes into a new response, then fills per-language state and value by content class.
	 * For language status the language argument may resolve to several values; for text and table
	 * values every argument must resolve to exactly one.
	 */
	private ContentSmartnameResponse fillContentSmartnames(AppContext ctx, SmartName name,
			SmartNameResolver resolver, Content content, TextContentMgrTMBean textContentMgrTMBean)
	{
		ContentSmartnameResponse contentSmartNameValue = new ContentSmartnameResponse();
		ContentSmartNameParameter contentSmartNameParam = new ContentSmartNameParameter();

		if(name.getName().equals(SmartNameDictionary.CONTENT_LANGUAGE_STATUS.getName()))
		{
			List<String> args = name.getArguments();
			String languageCol = args.get(0);
			
			// The resolver expands smart names nested in the argument, so one argument can yield
			// many language values.
			Collection<String> languageCollection = resolver.resolveContainingSmartNames(ctx, languageCol);
			
		    // The merged string is split again by getLanguageMapping, which only keeps entries it
		    // finds among the known languages.
		    String paramLanguage = MultiValueStringUtil.merge(languageCollection);
			
			contentSmartNameParam.setParamLanguage(paramLanguage);
		}
		else if(name.getName().equals(SmartNameDictionary.CONTENT_TEXT_VALUE.getName()))
		{
			List<String> args = name.getArguments();
			String languageCol = args.get(0);
			String textFormatCol = args.get(1);
			
			Collection<String> languageCollection = resolver.resolveContainingSmartNames(ctx, languageCol);
			Collection<String> richTextCollection = resolver.resolveContainingSmartNames(ctx, textFormatCol);
			
		    // Each call throws WebCenterRemoteException when its collection is empty or has more
		    // than one element.
		    String paramLanguage = checkValidCollection(languageCollection, "Language", languageCol);
		    String paramTextFormat = checkValidCollection(richTextCollection, "Text Format", textFormatCol);
			
			contentSmartNameParam.setParamLanguage(paramLanguage);
			contentSmartNameParam.setParamTextFormat(paramTextFormat);
			
		}
		else if(name.getName().equals(SmartNameDictionary.CONTENT_TABLE_VALUE.getName()))
		{
			// Table values read four arguments, in the order language, table element, instance
			// sequence, text format.
			List<String> args = name.getArguments();
			String languageCol = args.get(0);
			String tableElementCol = args.get(1);
			String tableElementInstSeqCol = args.get(2);
			String textFormatCol = args.get(3);
			
			Collection<String> languageCollection = resolver.resolveContainingSmartNames(ctx, languageCol);
			Collection<String> tableElementCollection = resolver.resolveContainingSmartNames(ctx, tableElementCol);
			Collection<String> instSeqCollection = resolver.resolveContainingSmartNames(ctx, tableElementInstSeqCol);
			Collection<String> richTextCollection = resolver.resolveContainingSmartNames(ctx, textFormatCol);
			
			String paramLanguage = checkValidCollection(languageCollection, "Language", languageCol);
			String paramTableElementType = checkValidCollection(tableElementCollection, "Table Element", tableElementCol);
			String paramInstanceSequence = checkValidCollection(instSeqCollection, "Instance Sequence", tableElementInstSeqCol);
			String paramTextFormat = checkValidCollection(richTextCollection, "Text Format", textFormatCol);
			
			contentSmartNameParam.setParamLanguage(paramLanguage);
			contentSmartNameParam.setParamTableElementType(paramTableElementType);
			contentSmartNameParam.setParamInstanceSequence(paramInstanceSequence);
			contentSmartNameParam.setParamTextFormat(paramTextFormat);
			
		}
		
		contentSmartNameValue.setElementType(content.getElementType());
		contentSmartNameValue.setInvariant(content.isInvariant());
		contentSmartNameValue.setApprovalType(content.getApprovalType());
		contentSmartNameValue.setContentStatus(content.getState());
		
		// For other names no language parameter is set, so the mapping is empty and the fillers
		// skip per-language work and only fill the language descriptions.
		Map<String, String> languageMapping = getLanguageMapping(contentSmartNameParam.getParamLanguage());
		
		// Content of any other class gets no language status, value or language descriptions.
		if(content instanceof SingleTextContent)
		{
			SingleTextContent textContent = (SingleTextContent)content;
			fillTextLangugeStatusValue(textContent, languageMapping,  contentSmartNameParam, contentSmartNameValue);
			
		}
		else if(content instanceof TableContent)
		{
			TableContent tableContent = (TableContent)content;
			fillTableLangugeStatusValue(tableContent, languageMapping,  contentSmartNameParam, contentSmartNameValue);
		}
		
		return contentSmartNameValue;
	}
	
	/**
	 * For each of three content names with its expected argument count, wraps the recursive
	 * rewrite of each argument in before and after calls labelled with that argument's role, and
	 * stores the result back with set at the same index. Names with a different argument count are
	 * left unchanged.
	 */
	public void visitChildSmartNames(AppContext ctx, SmartName name,
			SmartNameResolver resolver, RecursiveModificationFunction visitor) {
		if (SmartNameDictionary.CONTENT_SMARTNAMES.isAssociatedWith(ctx, name))
		{
			if (name.getName().equals(SmartNameDictionary.CONTENT_TEXT_VALUE.getName()))
			{
				List<String> arguments = name.getArguments();

				// Two arguments match what the text-value lookup reads: language, then text
				// format.
				if (arguments.size() == 2)
				{
					visitor.beforeSmartNameChildren(name, "language");
					arguments.set(0, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(0), visitor));
					visitor.afterSmartNameChildren(name, "language");
					
					visitor.beforeSmartNameChildren(name, "textformat");
					arguments.set(1, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(1), visitor));
					visitor.afterSmartNameChildren(name, "textformat");
				}
			}
			else if(name.getName().equals(SmartNameDictionary.CONTENT_LANGUAGE_STATUS.getName()))
			{
				List<String> arguments = name.getArguments();
				
				if (arguments.size() == 1)
				{
					
					visitor.beforeSmartNameChildren(name, "language");
					arguments.set(0, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(0), visitor));
					visitor.afterSmartNameChildren(name, "language");
				}
			}
			else if(name.getName().equals(SmartNameDictionary.CONTENT_TABLE_VALUE.getName()))
			{
				List<String> arguments = name.getArguments();
				
				// Four arguments, in the same order as the table-value lookup: language, element,
				// instance sequence, text format.
				if (arguments.size() == 4)
				{
					visitor.beforeSmartNameChildren(name, "language");
					arguments.set(0, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(0), visitor));
					visitor.afterSmartNameChildren(name, "language");
					
					visitor.beforeSmartNameChildren(name, "element");
					arguments.set(1, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(1), visitor));
					visitor.afterSmartNameChildren(name, "element");
					
					visitor.beforeSmartNameChildren(name, "instancesequence");
					arguments.set(2, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(2), visitor));
					visitor.afterSmartNameChildren(name, "instancesequence");
					
					visitor.beforeSmartNameChildren(name, "textformat");
					arguments.set(3, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(3), visitor));
					visitor.afterSmartNameChildren(name, "textformat");
					
				}
			}
		}
	}
	
	/**
	 * Returns the one element; a null or empty collection throws the not-resolved error, and more
	 * than one element throws the value-size error, each message built from the raw argument and
	 * the display name.
	 */
	private String checkValidCollection(Collection<String> collection, String paramName, String rawArgumentName){
		if (collection==null||collection.isEmpty()){
			throw new WebCenterRemoteException(
					SmartNameErrorTags.SMARTNAME_ARGUMENT_NOT_RESOLVED.parameterize(rawArgumentName, paramName));
		}
		if (collection.size() > 1)
		{
			throw new WebCenterRemoteException(
					SmartNameErrorTags.SMARTNAME_ARGUMENT_VALUE_SIZE.parameterize(paramName, rawArgumentName));
		}
		return collection.iterator().next();
	}
	/**
	 * For each mapped language that has an element, records the element's state and, when a text
	 * format was given, sets the value to that element's text in the requested format. Each
	 * matching language overwrites the value, so with several languages it ends as that of the
	 * last one visited in the map's key order.
	 */
	private void fillTextLangugeStatusValue(TextContent textContent,  Map<String, String> languageMapping, ContentSmartNameParameter contentSmartNameParam, ContentSmartnameResponse contentSmartNameValue)
	{
		
		if (!languageMapping.isEmpty())
		{
			HashSet<ContentState> contentStateSet = new HashSet<ContentState>();

			for (String langCode : languageMapping.keySet()) {
				TextContentElement element = textContent.getElementForLanguage(langCode);
				if (element != null)
				{
					contentStateSet.add(element.getState());
					String textFormat = contentSmartNameParam.getParamTextFormat();
					if(textFormat!=null){
						String textValue = element.getTextData().getTextDataString();
						// Format names are compared ignoring case: "simpletext" converts only rich
						// text, "richtext" converts simple and smart-name text, and any other
						// format leaves the stored text as it is.
						if(textFormat.equalsIgnoreCase("simpletext"))
						{
							if(textContent.getType() == ContentTextType.RICHTEXT)
							{
								textValue = ContentUtils.convertRichToSimpleText(textValue);
							}
							else if(textContent.getType() == ContentTextType.SMARTNAME)
							{
							}
						}
						else if(textFormat.equalsIgnoreCase("richtext"))
						{
							if(textContent.getType() == ContentTextType.SIMPLE)
							{
								textValue = ContentUtils.convertSimpleToRichText(textValue);
							}
							else if(textContent.getType() == ContentTextType.SMARTNAME)
							{
								textValue = ContentUtils.convertSimpleToRichText(textValue);
							}
						}
						contentSmartNameValue.setValue(textValue);
					}
				}
			}

			// Language status is set only when findLeastState returns non-null for the collected
			// states.
			if (ContentState.findLeastState(contentStateSet)!=null)
			{
				ContentState langStatus = ContentState.findLeastState(contentStateSet);
				contentSmartNameValue.setLanguageStatus(langStatus);
			}
		}
		
		// Master and translation language descriptions are filled whether or not a language
		// parameter was given.
		Pair<List<String>, List<String>> masterTransLangs = textContent.getMasterAndTransLangsAdded();
		List<String> masterLangsList = masterTransLangs.getLeft();
		List<String> transLangsList = masterTransLangs.getRight();
		
		Pair<String, String> masterTransLangsPair = processLanguageStrings(masterLangsList, transLangsList);
		contentSmartNameValue.setMasterLanguages(masterTransLangsPair.getLeft());
		contentSmartNameValue.setTranslationLanguages(masterTransLangsPair.getRight());
	}
	
	/**
	 * Follows the same per-language flow as the text filler, but takes the state from the table's
	 * language elements and the value from one table element chosen by element type and instance
	 * sequence.
	 */
	private void fillTableLangugeStatusValue(TableContent tableContent,  Map<String, String> languageMapping, ContentSmartNameParameter contentSmartNameParam, ContentSmartnameResponse contentSmartNameValue)
	{
		if (!languageMapping.isEmpty())
		{
			HashSet<ContentState> contentStateSet = new HashSet<ContentState>();

			for (String langCode : languageMapping.keySet()) {
				ContentState contentState = tableContent.getStatusForLanguageElements(langCode);
				if (contentState != null)
				{
					contentStateSet.add(contentState);
					String tableElementType = contentSmartNameParam.getParamTableElementType();
					String tableElementInstSeq = contentSmartNameParam.getParamInstanceSequence();
					if(StringUtils.checkForValue(tableElementType))
					{
						// A missing instance sequence defaults to "1", so a resolved element type
						// with an empty sequence reads the first instance; a non-numeric sequence
						// makes Integer.parseInt throw NumberFormatException.
						if(!StringUtils.checkForValue(tableElementInstSeq))
						{
							tableElementInstSeq = "1";
						}
						String textFormat = contentSmartNameParam.getParamTextFormat();
						if(textFormat!=null)
						{
							String tableValue = tableContent.getTableElementValue(langCode, tableElementType, Integer.parseInt(tableElementInstSeq));
							// A null table value leaves any value set for an earlier language in
							// place.
							if(tableValue!=null)
							{
								if(textFormat.equalsIgnoreCase("simpletext"))
								{
									if(tableContent.getType() == ContentTextType.RICHTEXT)
									{
										tableValue = ContentUtils.convertRichToSimpleText(tableValue);
									}
									else if(tableContent.getType() == ContentTextType.SMARTNAME)
									{
									}
								}
								else if(textFormat.equalsIgnoreCase("richtext"))
								{
									if(tableContent.getType() == ContentTextType.SIMPLE)
									{
										tableValue = ContentUtils.convertSimpleToRichText(tableValue);
									}
									else if(tableContent.getType() == ContentTextType.SMARTNAME)
									{
										tableValue = ContentUtils.convertSimpleToRichText(tableValue);
									}
								}
								contentSmartNameValue.setValue(tableValue);
							}
						}
					}
				}
			}

			if (ContentState.findLeastState(contentStateSet)!=null)
			{
				ContentState langStatus = ContentState.findLeastState(contentStateSet);
				contentSmartNameValue.setLanguageStatus(langStatus);
			}
		}
		
		Pair<List<String>, List<String>> masterTransLangs = tableContent.getMasterAndTransLangsAdded();
		List<String> masterLangsList = masterTransLangs.getLeft();
		List<String> transLangsList = masterTransLangs.getRight();
		
		Pair<String, String> masterTransLangsPair = processLanguageStrings(masterLangsList, transLangsList);
		contentSmartNameValue.setMasterLanguages(masterTransLangsPair.getLeft());
		contentSmartNameValue.setTranslationLanguages(masterTransLangsPair.getRight());
	}

	/**
	 * Joins each list's language descriptions with " | "; for codes whose descriptions are English
	 * and German this gives "English | German", and an empty list gives "".
	 */
	private static Pair<String, String> processLanguageStrings(List<String> masterLangsList,
			List<String> transLangsList) {
		String masterLangs = "";
		String transLangs = "";
		
		for(String masterlang : masterLangsList){
			String langDesc = getLanguageDescriptionForLanguage(masterlang);
			// The separator goes in only once the accumulated string holds a value, so none
			// precedes the first description.
			if(StringUtils.checkForValue(masterLangs))
			{
				masterLangs = masterLangs + " | ";
			}
			masterLangs = masterLangs + langDesc;
		}
		
		for(String translang : transLangsList){
			String langDesc = getLanguageDescriptionForLanguage(translang);
			if(StringUtils.checkForValue(transLangs))
			{
				transLangs = transLangs + " | ";
			}
			transLangs = transLangs + langDesc;
		}
		
		return new Pair<String, String>(masterLangs, transLangs);
		
	}
	
	/**
	 * Looks the language bean up on each call; an unknown code or a missing descriptor gives "".
	 */
	private static String getLanguageDescriptionForLanguage(String langCode)
	{
		ContentLanguagesTMBean contentLanguagesTMBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);
		TextContentLanguage textContentLanguage = contentLanguagesTMBean.getAllLanguages().findLanguage(langCode);
		if(null != textContentLanguage && null!=textContentLanguage.getDescriptor())
		{
			return textContentLanguage.getDescriptor();
		}
		return "";
	}
	
	/**
	 * Splits on a literal "|" (quoted because it is a regex metacharacter) and keeps only codes
	 * found among all languages, keyed by the found language's own code with its descriptor as
	 * value. A null parameter gives an empty map, and repeated codes collapse to one entry.
	 */
	private static Map<String, String> getLanguageMapping(String languageParam) {
		ContentLanguagesTMBean contentLanguagesTMBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);
		String[] langs =  languageParam!=null?languageParam.split(Pattern.quote("|")):new String[0];
		
		Map<String, String> languageMapping = new HashMap<String, String>();
		for (String lang : langs) {
			TextContentLanguage tcLang = contentLanguagesTMBean.getAllLanguages().findLanguage(lang);
			if(tcLang!=null)
			{
				languageMapping.put(tcLang.getLanguageCode(), tcLang.getDescriptor());
			}
		}
		
		return languageMapping;
	}
	
	/**
	 * Mutable holder filled by fillContentSmartnames and the two fillers and read by
	 * lookupSmartName; fields never set stay null, or false for invariant.
	 */
	private class ContentSmartnameResponse
	{
		private String elementType;
		private String masterLanguages;
		private String translationLanguages;
		private boolean invariant;
		private ContentApprovalType approvalType;
		private ContentState contentStatus;
		private ContentState languageStatus;
		private String value;
		
		public String getElementType() {
			return elementType;
		}
		public void setElementType(String elementType) {
			this.elementType = elementType;
		}
		public String getMasterLanguages() {
			return masterLanguages;
		}
		public void setMasterLanguages(String masterLanguages) {
			this.masterLanguages = masterLanguages;
		}
		public String getTranslationLanguages() {
			return translationLanguages;
		}
		public void setTranslationLanguages(String translationLanguages) {
			this.translationLanguages = translationLanguages;
		}
		public boolean getInvariant() {
			return invariant;
		}
		public void setInvariant(boolean invariant) {
			this.invariant = invariant;
		}
		public ContentApprovalType getApprovalType() {
			return approvalType;
		}
		public void setApprovalType(ContentApprovalType approvalType) {
			this.approvalType = approvalType;
		}
		public ContentState getContentStatus() {
			return contentStatus;
		}
		public void setContentStatus(ContentState contentStatus) {
			this.contentStatus = contentStatus;
		}
		public ContentState getLanguageStatus() {
			return languageStatus;
		}
		public void setLanguageStatus(ContentState languageStatus) {
			this.languageStatus = languageStatus;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
	}
	
	/**
	 * Carries the resolved arguments to the fillers; a field left null means the request did not
	 * supply it, and the fillers then skip the value work that needs it.
	 */
	private class ContentSmartNameParameter
	{
		private String paramLanguage;
		private String paramTableElementType;
		private String paramInstanceSequence;
		private String paramTextFormat;
		
		public String getParamLanguage() {
			return paramLanguage;
		}
		public void setParamLanguage(String paramLanguage) {
			this.paramLanguage = paramLanguage;
		}
		public String getParamTableElementType() {
			return paramTableElementType;
		}
		public void setParamTableElementType(String paramTableElementType) {
			this.paramTableElementType = paramTableElementType;
		}
		public String getParamInstanceSequence() {
			return paramInstanceSequence;
		}
		public void setParamInstanceSequence(String paramInstanceSequence) {
			this.paramInstanceSequence = paramInstanceSequence;
		}
		public String getParamTextFormat() {
			return paramTextFormat;
		}
		public void setParamTextFormat(String paramTextFormat) {
			this.paramTextFormat = paramTextFormat;
		}
		
	}

}
