/*
 * Static helpers for text contents that copy template settings between two documents, convert
 * between simple, rich, CHILI and Excel text, and compare or merge smart-name strings. The
 * library-matching path runs from processMatchingContentFromLibrary through getSimpleText and
 * convertRichTextToSimpleText, then compareRichText for a markup-level check once the plain texts
 * agree. Save actions are read from JSON by deserializeSaveActions, and approval actions are
 * written with provideApprovalJson using the SaveActionJSONConstant strings. No mutable state is
 * shared; the only field is a constant, so calls can come in any order.
 */
package com.dorviza.webcenter.textcontent.util;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.pcm.rck.data.Body;
import com.dorviza.webcenter.pcm.rck.parser.CHILIXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.SimpleTextExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XSSFRichTextProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlHandler;
import com.dorviza.webcenter.pcm.rck.util.RCKSmartNameUtils;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.textcontent.ChiliTextType;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentLayoutType;
import com.dorviza.webcenter.textcontent.ContentMergeReuseEnum;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedSmartObject;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.dorviza.webcenter.textcontent.save.ContentSaveAction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.xml.sax.SAXException;

/**
 * Holds only static members; the single field is the no-break-space constant used to normalise
 * text before comparisons.
 */
public class ContentUtil {

	/**
	 * U+00A0 no-break space; String.trim() does not remove it, because it only strips characters
	 * up to U+0020, so it is replaced by a plain space before trimming.
	 */
	private static final String NBSP_UNICODE = "\u00A0";
	
	/**
	 * @param updateContentDocument         Content which has the updated set of identity-/category-values
	 * @param sessionBasedContentDoc        Content which has the to-be-modified identity-/category-values
	 * @param contentPropertyMap			a map which specifies which values should not be copied from the updateContentDocument
	 * @param smartInheritWhiteListPattern	the smart inherit pattern
	 */
	public static void applyContentTemplate(Content updateContentDocument, Content sessionBasedContentDoc,
	                                        final Map<String, Boolean> contentPropertyMap,
	                                        Pattern smartInheritWhiteListPattern) {
		// A missing document on either side means there is nothing to copy, so the session
		// document is left untouched.
		if (null == updateContentDocument) { return; }
		if (null == sessionBasedContentDoc) { return; }

		// A null map is treated as empty, so every lookup yields null and, through doCopyValue,
		// every property is copied.
		final Map<String, Boolean> lContentPropertyMap = null != contentPropertyMap ? contentPropertyMap : new HashMap<>();
		// Each key is looked up separately; only a key mapped to true suppresses copying. For
		// example {"type": true} copies everything except the text type.
		if (doCopyValue(lContentPropertyMap.get("approvaltype"))) {
			sessionBasedContentDoc.setApprovalType(updateContentDocument.getApprovalType());
		}
		if (doCopyValue(lContentPropertyMap.get("type"))) {
			sessionBasedContentDoc.updateType(updateContentDocument.getType());
		}
		if (doCopyValue(lContentPropertyMap.get("invariant"))) {
			try {
				// When the caught exception equals CONTENT_INVARIANT_ERROR the flag is forced to
				// false; any other caught WebCenterRemoteException is swallowed and the session
				// value stays as it was.
				sessionBasedContentDoc.setInvariant(updateContentDocument.isInvariant());
			} catch (WebCenterRemoteException e) {
				// if the invariant cannot be changed, force it to "false"
				if (ContentErrorTags.CONTENT_INVARIANT_ERROR.equals(e)) {
					sessionBasedContentDoc.setInvariant(false);
				}
			}
		}
		if (doCopyValue(lContentPropertyMap.get("allowsinglesmarttext"))) {
			// Only applied when both documents are single-text contents; for any other pairing the
			// key has no effect.
			if ((sessionBasedContentDoc instanceof SingleTextContent)
					&& (updateContentDocument instanceof SingleTextContent)) {
				sessionBasedContentDoc.updateAllowSingleSmartText(
						updateContentDocument.isAllowSingleSmartTextEnabled());
			}
		}
		// The inherit-only-smart-text and inherit-from keys are read only inside this block, so
		// suppressing "allowInheritContent" also stops both of them from being copied, whatever
		// their own map entries say.
		if (doCopyValue(lContentPropertyMap.get("allowInheritContent"))) {
			sessionBasedContentDoc.setAllowInheritContent(updateContentDocument.isAllowInheritContentEnabled());
			// together with the allow-inherit flag, also copy the inherit-only-smart-text and inherit-from settings
			if (doCopyValue(lContentPropertyMap.get("inheritonlysmarttext"))) {
				// The whitelist pattern is passed straight through, so the session content applies
				// the inherit-only setting against the caller's pattern.
				sessionBasedContentDoc.updateInheritOnlySmartText(
						updateContentDocument.isInheritOnlySmartTextEnabled(),
						smartInheritWhiteListPattern);
			}
			if (doCopyValue(lContentPropertyMap.get("inheritContentFrom"))) {
				sessionBasedContentDoc.setInheritContentFrom(updateContentDocument.getInheritContentFrom());
			}
		}
		// The type is read from the update document, not the session one, so search source and
		// auto-suggest are copied only when the template itself is a smart-name content.
		if (updateContentDocument.getType().equals(ContentTextType.SMARTNAME)) {
			if (doCopyValue(lContentPropertyMap.get("searchsource"))) {
				sessionBasedContentDoc.setSearchSource(updateContentDocument.getSearchSource());
			}
			if (doCopyValue(lContentPropertyMap.get("autosuggest"))) {
				sessionBasedContentDoc.setAutoSuggest(updateContentDocument.isAutoSuggestEnabled());
			}
		}
		if (doCopyValue(lContentPropertyMap.get("permission"))) {
			// The permission list is replaced as a whole: it is cleared first and then refilled
			// from the update document, so session entries missing from the template are dropped.
			sessionBasedContentDoc.getPermission().clear();
			sessionBasedContentDoc.getPermission().addAll(updateContentDocument.getPermission());
		}
		if (doCopyValue(lContentPropertyMap.get("maxchars"))) {
			// Acts only when both sides are SingleTextContent; otherwise nothing is copied.
			copyTextContentCharacterLimit(updateContentDocument, sessionBasedContentDoc);
		}
		if (doCopyValue(lContentPropertyMap.get("layout"))) {
			// Acts only when both sides are TableContent; layout type and layout are then copied
			// together.
			copyTableContentLayout(updateContentDocument, sessionBasedContentDoc);
		}
	}


	/**
	 * @param updateContentDocument		the update content document
	 * @param sessionContentDocument	the session content document
	 */
	private static void copyTextContentCharacterLimit(Content updateContentDocument, Content sessionContentDocument) {
		if (sessionContentDocument instanceof SingleTextContent
			&& updateContentDocument instanceof SingleTextContent) {
			TextContent sourceTemplateTextContent = (TextContent)updateContentDocument;
			TextContent sourceTextContent = (TextContent)sessionContentDocument;
			// Both documents are cast to TextContent to reach the max-chars accessors;
			// sourceTextContent is the session document being written, and
			// sourceTemplateTextContent is the template being read.
			sourceTextContent.setMaxChars(sourceTemplateTextContent.getMaxChars());
		}
	}


	/**
	 * @param updateContentDocument		the update content document
	 * @param sessionContentDocument	the session content document
	 */
	private static void copyTableContentLayout(Content updateContentDocument, Content sessionContentDocument) {
		if (sessionContentDocument instanceof TableContent
			&& updateContentDocument instanceof TableContent) {
			TableContent sourceTemplateTableContent = (TableContent)updateContentDocument;
			TableContent sourceTableContent = (TableContent)sessionContentDocument;
			// The layout type is set before the layout itself, and both always come from the
			// template.
			sourceTableContent.setLayoutType(sourceTemplateTableContent.getLayoutType());
			sourceTableContent.setLayout(sourceTemplateTableContent.getLayout());
		}
	}


	/**
	 * Builds a regex alternation from a pipe-separated delimiter list. Example: "a|||b" becomes
	 * "a|b" with hasPipe set, splits to ["a","b"], and yields "\Q|\E|\Qa\E|\Qb\E". The
	 * two-character entry backslash-n gives "\r?\n", so ";|\n" yields "\Q;\E|\r?\n".
	 */
	public static String getEscapedDelimiterString(String xpressionSplitDelimiters) {
		// A null or blank delimiter setting returns an empty string before any splitting is done.
		if (!StringUtils.checkForValue(xpressionSplitDelimiters)) {
			return "";
		}

		// support the '|' as delimiter
		boolean hasPipe = false;
		// A triple pipe is how a literal pipe delimiter is written. It is collapsed into a single
		// separator, and the flag puts the quoted pipe first, because splitting alone would lose
		// it.
		if (xpressionSplitDelimiters.indexOf("|||") >= 0) {
			xpressionSplitDelimiters = xpressionSplitDelimiters.replace("|||", "|");
			hasPipe = true;
		}

		// String.split drops trailing empty strings, and any empty pieces left in the middle are
		// skipped by the length check below.
		String[] delimitersArray = xpressionSplitDelimiters.split("\\|");
		List<String> delimitersList = Arrays.asList(delimitersArray);

		List<String> newList = new ArrayList<String>(delimitersList);
		StringBuffer delimiterbuffer = new StringBuffer();

		if (hasPipe) {
			// support the '|' as delimiter
			delimiterbuffer = delimiterbuffer.append(Pattern.quote("|")+"|");
		}

		for(String delimiter:newList) {
			if (delimiter.length()>0) {
				// The two-character text backslash-n stands for a line break and becomes \r?\n, so
				// both CRLF and LF endings match. Any other delimiter is quoted, so regex
				// characters such as "." or "*" match only themselves.
				if (delimiter.equals("\\n")) {
					// use the internal-encoding for \n
					delimiterbuffer = delimiterbuffer.append("\\r?\\n");
				}
				else {
					delimiterbuffer = delimiterbuffer.append(Pattern.quote(delimiter));
				}
				// Every alternative is followed by "|"; the final pipe is cut off when the result
				// is returned.
				delimiterbuffer = delimiterbuffer.append("|");
			}
		}
		// hint: trim last "|"
		return delimiterbuffer.substring(0, delimiterbuffer.length()-1);
	}

	/**
	 * Delegates to an RCKFormatter instance with " * " as the list-item symbol. This is a
	 * different conversion path from convertRichTextToSimpleText.
	 */
	public static String convertRichToSimpleText(String text) {
        RCKFormatter richTextFormatter = new RCKFormatter();
        String simpleText = richTextFormatter.convertRichToSimpleText(text, " * ");
        return simpleText;

	}
	
	/**
	 * Normalises style attributes into native tags, makes the markup valid XML, SAX-parses it into
	 * a Body with XhtmlHandler and exports that Body through a SimpleTextExportProfile. Parser
	 * failures are rethrown as WebCenterRemoteException with UNKNOWN_EXCEPTION.
	 */
	public static String convertRichTextToSimpleText(String text) {
		text = RCKFormatter.replaceAllStyleAttrWithNativeTags(text, false);

		text = RCKFormatter.makeValidXMLFormat(text);
		XhtmlHandler handler = new XhtmlHandler();
		// Encoding as UTF-8 gives the parser a byte stream that holds exactly the characters of
		// the normalised string.
		InputStream stream = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		try {
			SecureXmlProcessingFactoryProvider.parseDocumentSAX(stream, handler);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		SimpleTextExportProfile simpleTextExportProfile = new SimpleTextExportProfile();
		String simpleText = handler.getBody().toSimpleText(simpleTextExportProfile);
		return simpleText;
	}
	/**
	 * A null list symbol falls back to the one-argument overload, which uses " * ".
	 */
	public static String convertRichToSimpleText(String text, String listSymbol) {
		if (listSymbol==null) {
			return convertRichToSimpleText(text);
		}
        RCKFormatter richTextFormatter = new RCKFormatter();
        String simpleText = richTextFormatter.convertRichToSimpleText(text, listSymbol);
        return simpleText;
    }
	
	public static String convertSimpleToRichText(String text) {
		// The text is XML-escaped before the markup is added, so "<" or "&" in user text is not
		// read as markup. For example "a<b\r\nc" becomes "<body><p>a&lt;b<br>c</p></body>" before
		// cleaning.
		String richTextString = StringEscapeUtils.escapeXml(text);
		// Every LF, with or without a CR before it, becomes a break tag; a lone CR is not
		// converted.
		richTextString = richTextString.replaceAll("\\r?\\n{1}", "<br>");
		richTextString = "<body><p>" + richTextString + "</p></body>";
		// The assembled body/paragraph markup goes through the shared RCKFormatter cleanup with
		// both flags off.
		richTextString = RCKFormatter.cleanTextDataString(richTextString, false, false);
		return richTextString;
	}

	/* 
	Converts simple text to rich text and outputs it as XHTML-escaped XML
	 */
	public static String convertSimpleToRichTextInXMLEncodedFormat(String text) {
		// Follows the same steps as convertSimpleToRichText but uses the self-closing "<br/>",
		// then re-serialises the result through Jsoup.
		String richTextString = StringEscapeUtils.escapeXml(text);
		richTextString = richTextString.replaceAll("\\r?\\n{1}", "<br/>");
		richTextString = "<body><p>" + richTextString + "</p></body>";
		richTextString=RCKFormatter.cleanTextDataString(richTextString, false, false);
		// XML syntax with XHTML escaping gives well-formed output, and pretty printing is turned
		// off so that no line breaks or indentation get added to the text; the returned string is
		// the whole document as Jsoup serialises it.
		Document contentDocument = Jsoup.parse(richTextString);
		contentDocument.outputSettings().
		syntax(Document.OutputSettings.Syntax.xml).
		escapeMode(Entities.EscapeMode.xhtml).
		prettyPrint(false);

		return contentDocument.outerHtml();
	}

	/**
	 * Collapses text that isEmpty judges empty to "", for example rich markup that converts to no
	 * visible text; anything else is returned unchanged.
	 */
	public static String handleTextForEmpty(String textDataString, String contentTextType){
		
		if (isEmpty(textDataString, contentTextType)) {
			return "";
		} 
		return textDataString;
	}

	
	public static Boolean isEmpty(String textDataString, String contentTextType) {
		// A null or value-less raw string is empty whatever its type, and the check stops here.
		Boolean result = !StringUtils.checkForValue(textDataString);
				
		if (result) {
			return result;
		}
		// Any type string that does not resolve to SIMPLE is treated as markup and is judged by
		// its converted plain text, so tags alone do not make it non-empty.
		if (!(ContentTextType.SIMPLE == ContentTextType.getEnumFor(contentTextType))) {
			result = !StringUtils.checkForValue(ContentUtil.convertRichToSimpleText(textDataString));							
		}
		
		return result;
		
	}
	/**
	 * Maps attribute value to locale number for attributes named exactly LOCALE_ followed by
	 * digits that hold a value. Example: LOCALE_2="de" gives "de" to "2". The TreeMap sorts by
	 * value, and when two attributes share a value the later one overwrites the earlier.
	 */
	public static  Map<String, String> initLocaleInfoMapAttr(Vector<? extends BaseAttrValue> attrValueList){
         
        Map<String, String> localeInfoMap = new TreeMap<String, String>();
        
        Pattern pattern;
        Matcher matcher;
        for(BaseAttrValue attrValue : attrValueList){
            String name = attrValue.getAttribute().getName();
            String value = attrValue.getValueAsString();
            
			// matches() needs the whole name to fit, so names such as "LOCALE_2a" or "X_LOCALE_2"
			// are skipped.
			pattern = Pattern.compile("(LOCALE_)[0-9]+");
            matcher = pattern.matcher(name);
            
            if (matcher.matches() && StringUtils.checkForValue(value)) {
            
            		// Because the name matched the pattern, removing "LOCALE_" leaves only the
            		// digits.
            		localeInfoMap.put(value, name.replace("LOCALE_", ""));
            }            
        }
        
        return localeInfoMap;
    }
	/**
	 * 
	 * @param attrValueList
	 * @return map of language code and language name
	 * This can be used to iterate for language, display the language name in UI and get the corresponding language code
	 */
	public static  Map<String, String> getLocalelangMap(Vector<? extends BaseAttrValue> attrValueList){
        
        // Uses the same filter as initLocaleInfoMapAttr, keyed the other way: LOCALE_2="de" gives
        // "2" to "de". Keys sort as strings, so "10" comes before "2".
        Map<String, String> localeInfoMap = new TreeMap<String, String>();
        
        Pattern pattern;
        Matcher matcher;
        for(BaseAttrValue attrValue : attrValueList){
            String name = attrValue.getAttribute().getName();
            String value = attrValue.getValueAsString();
            
			pattern = Pattern.compile("(LOCALE_)[0-9]+");
            matcher = pattern.matcher(name);
            
            if (matcher.matches() && StringUtils.checkForValue(value)) {
            
            		localeInfoMap.put(name.replace("LOCALE_", ""),value);
            }            
        }
        
        return localeInfoMap;
    }
    
    /**
     * Returns NO_MASTER_TEXT when there is no master element, MULTIPLE_MASTER_TEXT when there are
     * several, and otherwise the single element's normalised text. A master whose text normalises
     * to nothing also returns NO_MASTER_TEXT. The returned text is the trimmed, lowercased
     * comparison form, not the stored markup.
     */
    public static Pair<ContentMergeReuseEnum, String> validateMasterElement(TextContent content,boolean isIgnoreWhiteSpace) {
       
        List<TextContentElement> masterLangElements = content.getMasterElements();
        if (masterLangElements.isEmpty()) {
            return new Pair<>(ContentMergeReuseEnum.NO_MASTER_TEXT, null);  
        } 
        else if (masterLangElements.size() > 1) {
        	return new Pair<>(ContentMergeReuseEnum.MULTIPLE_MASTER_TEXT, null);
        }
        else if (masterLangElements.size() == 1) {        
            TextContentElement langElement = masterLangElements.iterator().next();
            String contentText = convertRichToSimple(langElement,isIgnoreWhiteSpace);            
            if (!StringUtils.checkForValue(contentText)) {
                return new Pair<>(ContentMergeReuseEnum.NO_MASTER_TEXT, null);                
            }
            else {
            	 return new Pair<>(ContentMergeReuseEnum.NO_ERROR, contentText);
            }
        }
        return new Pair<>(ContentMergeReuseEnum.UNKNOWN_ERROR, null);
        
    }
    
    /**
     * Picks the conversion by the parent content's type: rich and smart-name text go through the
     * RCKFormatter path, while other text is used raw. The result is trimmed, lowercased and, if
     * requested, has whitespace runs collapsed. Example: "  Hello\t World " gives "hello world".
     */
    private static String convertRichToSimple(TextContentElement langElement,boolean isIgnoreWhiteSpace)
    {
    	String contentText ="";
        if (langElement.getParentContent().getType() == ContentTextType.RICHTEXT
                || langElement.getParentContent().getType() == ContentTextType.SMARTNAME) {
            // Trimming happens after conversion, so whitespace produced by the markup is removed
            // as well.
            contentText = convertRichToSimpleText(langElement.getTextData().getTextDataString()).trim();
        } else {
        	contentText = langElement.getTextData().getTextDataString().trim();
        }
        contentText = contentText.toLowerCase();
        if (isIgnoreWhiteSpace)
        {
        	contentText=contentText.replaceAll("\\s+"," ");
        }
    	return contentText;
    }
    /**
     * Produces one pair per translation element, in list order. A NO_ERROR pair carries the
     * element's language, not its text, and an empty text gives NO_TRANSLATION_TEXT with null. No
     * translations gives an empty list.
     */
    public static List<Pair<ContentMergeReuseEnum, String>> validateTransElement(TextContent content,boolean isIgnoreWhiteSpace) {
        List<Pair<ContentMergeReuseEnum, String>> resultsList = new ArrayList<>();
        List<TextContentElement> transLangElements = content.getTranslationElements();
        if (!transLangElements.isEmpty()) {
	        for (TextContentElement langElement : transLangElements) {
	            String contentText = convertRichToSimple(langElement,isIgnoreWhiteSpace);
	            Pair<ContentMergeReuseEnum, String> elementPair = null;
	            if (!StringUtils.checkForValue(contentText)) {
	                elementPair = new Pair<>(ContentMergeReuseEnum.NO_TRANSLATION_TEXT, null);
	            } else {
	                elementPair = new Pair<>(ContentMergeReuseEnum.NO_ERROR, langElement.getLanguage());
	            }
	            resultsList.add(elementPair);
	        }
        } 
        return resultsList;
    }
    
    /**
     * Checks an artwork content against a library content. The master texts are compared first,
     * and a mismatch on a true master returns NO_MATCH. Only if the masters match are the
     * translations compared, and those checks decide between INCONSISTENT_LIBRARY_TRANSLATION,
     * UPDATE_LIB_CONTENT and NO_ERROR.
     */
    public static ContentMergeReuseEnum processMatchingContentFromLibrary(TextContent libraryTextContent,TextContent artworkTextContent, boolean isIgnoreCase,
             boolean isIgnoreWhiteSpace,boolean isOnlyCheckOnMasterLang,boolean isIgnoreRichTextDiff) {
         
        
    	boolean hasInconsistentLanguage = false;
        boolean isLibraryContentRequireUpdate = false;
        boolean isSameMasterText = false;
         String masterText ="";
         // Precondition: the artwork content must have at least one master element, because the
         // first one is taken unconditionally.
         TextContentElement masterElement = artworkTextContent.getMasterElements().get(0);              
         // getSimpleText with trimming also turns no-break spaces into plain spaces. If the master
         // text ends up empty, the match flag stays false and the result is NO_ERROR.
         masterText = getSimpleText(artworkTextContent, masterElement, true);
         
        if (StringUtils.checkForValue(masterText)) {
        	TextContentElement libraryContentLanguageElement =  libraryTextContent.getElementForLanguage(masterElement.getLanguage());
            String libraryContentText = getSimpleText(libraryTextContent, libraryContentLanguageElement, true);
            if (isIgnoreWhiteSpace)
            {
            	masterText = masterText.replaceAll("\\s+"," ");
            	libraryContentText = libraryContentText.replaceAll("\\s+"," ");
            }
            // Both sides are compared in their trimmed simple form. Whitespace is collapsed on
            // both first when requested, and case is ignored only when isIgnoreCase is set.
            isSameMasterText = (isIgnoreCase ? libraryContentText.equalsIgnoreCase(masterText) : libraryContentText.equals(masterText));
            if(isSameMasterText && !isIgnoreRichTextDiff)
            {
            	 // Equal plain text is confirmed at the markup level unless rich-text differences
            	 // are ignored. The library string is passed as the target and the artwork string
            	 // as the source.
            	 isSameMasterText = compareRichText(libraryContentLanguageElement.getTextData().getTextDataString(),masterElement.getTextData().getTextDataString(),isIgnoreCase,isIgnoreWhiteSpace);
            }
            // A mismatch returns at once, but only when the element is flagged as master.
            if ((masterElement.isMaster() && (!isSameMasterText))) {
                return ContentMergeReuseEnum.NO_MATCH;
            }
        }
        // Translations are examined only after the master text matched; otherwise the method falls
        // through to NO_ERROR.
        if (isSameMasterText) {
        	for(TextContentElement artworkContentLanguageElement : artworkTextContent.getTranslationElements()) {
        		String artworkContentText = "";        		 
   			     boolean isSameText = false;
   			     artworkContentText = getSimpleText(artworkTextContent, artworkContentLanguageElement, true);   			     
   			     // Artwork translations with no text are skipped and never affect the result.
   			     if (StringUtils.checkForValue(artworkContentText)) {        			  
   			    	 TextContentElement libraryContentLanguageElement =  libraryTextContent.getElementForLanguage(artworkContentLanguageElement.getLanguage());
   			    	 // When the library lacks this language entirely, the library needs an update,
   			    	 // and the loop goes on to the next language.
   			    	 if(null == libraryContentLanguageElement) {   			    		 
   			    		 isLibraryContentRequireUpdate = true;
   			    	 } 
   			    	 else {
   			    		   String libraryContentText = "";
   						   libraryContentText = getSimpleText(libraryTextContent, libraryContentLanguageElement, true);   						   
   	        			   if (isIgnoreWhiteSpace)
   	        			   {
   	        				artworkContentText = artworkContentText.replaceAll("\\s+"," ");
   	        				libraryContentText = libraryContentText.replaceAll("\\s+"," ");
   	        			   }
   	        			   isSameText = (isIgnoreCase ? libraryContentText.equalsIgnoreCase(artworkContentText) : libraryContentText.equals(artworkContentText));
   	        			   if(isSameText && !isIgnoreRichTextDiff)
   	        	           {
   	        	        	   isSameText = compareRichText(libraryContentLanguageElement.getTextData().getTextDataString(),artworkContentLanguageElement.getTextData().getTextDataString(),isIgnoreCase,isIgnoreWhiteSpace);   	        	           
   	        	           }
   	        			   // Once the library has text and translations count, any difference is
   	        			   // an inconsistency and ends the loop. Otherwise a difference only marks
   	        			   // the library for update. Example: in master-only mode a differing
   	        			   // French text gives UPDATE_LIB_CONTENT, not
   	        			   // INCONSISTENT_LIBRARY_TRANSLATION.
   	        			   if(StringUtils.checkForValue(libraryContentText) && !isOnlyCheckOnMasterLang) {   	        				   
   	        				   if(!isSameText) {
   	        					   hasInconsistentLanguage = true;
   	        					   break;
   	        				   }
   	        			   }
   	        			   else if(!isSameText){
   	        				   isLibraryContentRequireUpdate = true;
  	        			   } 
   			    }
        		
        	}
        }
        }
        // Inconsistency is checked first, so it wins even if an earlier language had already set
        // the update flag.
        if (hasInconsistentLanguage) {
        	return  ContentMergeReuseEnum.INCONSISTENT_LIBRARY_TRANSLATION;  
        }
        if (isLibraryContentRequireUpdate) {
        	return ContentMergeReuseEnum.UPDATE_LIB_CONTENT;
        }
        return ContentMergeReuseEnum.NO_ERROR;
    }
    
     /**
      * Works in two stages. First the simple texts must match after no-break-space replacement,
      * trimming, optional whitespace collapsing and the optional case rule; a mismatch returns
      * false at once. Then both markups are normalised, parsed into Body trees and compared with
      * visualEquals, so formatting differences can still give false.
      */
     public static boolean compareRichText(String targetTextContent,String sourceTextContent,boolean isIgnoreCase,
             boolean isIgnoreWhiteSpace) {
        
    	String sourceSimpleText = convertRichTextToSimpleText(sourceTextContent); 
        String targetSimpleText = convertRichTextToSimpleText(targetTextContent);
        // The replacement comes before trim, because trim would leave no-break spaces at the ends.
        sourceSimpleText = sourceSimpleText.replace(NBSP_UNICODE," ").trim();
        targetSimpleText = targetSimpleText.replace(NBSP_UNICODE," ").trim();
        if(isIgnoreWhiteSpace)
        {
        	sourceSimpleText = sourceSimpleText.replaceAll("\\s+", " ");
        	targetSimpleText = targetSimpleText.replaceAll("\\s+", " ");
        }
        boolean isSametText = (isIgnoreCase ? sourceSimpleText.equalsIgnoreCase(targetSimpleText) : sourceSimpleText.equals(targetSimpleText));
        if(!isSametText) {
     	   return false;
        }
        // The markup checks start again from the original strings, not from the simple text
        // computed above.
        targetTextContent = RCKFormatter.replaceAllStyleAttrWithNativeTags(targetTextContent,false);

		targetTextContent = RCKFormatter.makeValidXMLFormat(targetTextContent);
		
		sourceTextContent = RCKFormatter.replaceAllStyleAttrWithNativeTags(sourceTextContent,false);

		sourceTextContent = RCKFormatter.makeValidXMLFormat(sourceTextContent);
	        // The no-break-space replacement and trim on the markup apply only in
	        // ignore-whitespace mode.
	        if(isIgnoreWhiteSpace)
	        {
	        targetTextContent = targetTextContent.replace(NBSP_UNICODE," "). trim();
	        sourceTextContent = sourceTextContent.replace(NBSP_UNICODE," "). trim();
	        }
	    Body targetBody = RCKFormatter.parse(targetTextContent); 
	                  
	    Body sourceBody = RCKFormatter.parse(sourceTextContent);
		
	    boolean visualEquals = false;
		// Only the case flag reaches visualEquals; whitespace tolerance at this stage comes only
		// from the markup normalisation above.
		visualEquals = sourceBody.visualEquals(targetBody,isIgnoreCase);
	
	return visualEquals;
     }
    
    /**
     * Normalises the markup the same way as compareRichText, replaces no-break spaces and trims,
     * then splits it into pieces with RCKSmartNameUtils.breakdown. Any exception from breakdown is
     * rethrown as WebCenterRemoteException with UNKNOWN_EXCEPTION.
     */
    public static List<String> splitRichText(String sourceTextContent, List<String> newDelimiterList) {
       
		sourceTextContent = RCKFormatter.replaceAllStyleAttrWithNativeTags(sourceTextContent,false);
		sourceTextContent = RCKFormatter.makeValidXMLFormat(sourceTextContent);          
		sourceTextContent = sourceTextContent.replaceAll("\\u00A0"," ").trim();
		 List<String> splittedText= null;
		try {
			splittedText = RCKSmartNameUtils.breakdown(sourceTextContent, newDelimiterList);
		} catch (Exception ex) {			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		return splittedText;
    }
 
    /**
     * Rich or smart-name text becomes CHILI structured XML when the variable type equals
     * STRUCTUREDTEXT (case ignored), and otherwise becomes simple text with " * " bullets. Other
     * text keeps its raw string after fixSpaces. The optional trim leaves no-break spaces in
     * place, unlike getSimpleText.
     */
    public static String getChiliText(Content content, TextContentElement langElement, boolean trimText,String variableType) throws Exception {
       
        String contentText = "";
        if ((content.getType() == ContentTextType.RICHTEXT|| content.getType() == ContentTextType.SMARTNAME) && ChiliTextType.STRUCTUREDTEXT.toString().equalsIgnoreCase(variableType)){
        	contentText = convertRichtextToChiliStructuredText(langElement.getTextData().getTextDataString());        			
        } else if (content.getType() == ContentTextType.RICHTEXT|| content.getType() == ContentTextType.SMARTNAME) {
            contentText = convertRichToSimpleText(langElement.getTextData().getTextDataString());
        } else {
            contentText = langElement.getTextData().getTextDataString();
            contentText = RCKFormatter.fixSpaces(contentText);
        }
        if (trimText) {
            contentText = contentText.trim();
        }
        return contentText;
    }

    /**
     * Rich and smart-name text goes through the SAX export path, not the RCKFormatter path that
     * getChiliText uses. Other text is taken raw after fixSpaces. With trimming, no-break spaces
     * become plain spaces first, so processMatchingContentFromLibrary compares texts with that
     * difference removed.
     */
    public static String getSimpleText(Content content, TextContentElement langElement, boolean trimText) {
        
        String contentText = "";
        if (content.getType() == ContentTextType.RICHTEXT|| content.getType() == ContentTextType.SMARTNAME) {
            contentText = convertRichTextToSimpleText(langElement.getTextData().getTextDataString());
        } else {
        	contentText = langElement.getTextData().getTextDataString();
        	contentText = RCKFormatter.fixSpaces(contentText);
        }
        if (trimText) {
           contentText=contentText.replaceAll("\\u00A0"," ").trim();
        }
        return contentText;
    }
    
    /**
     * Uses the same normalisation and SAX parse as convertRichTextToSimpleText but exports with a
     * CHILIXmlExportProfile. Here parser exceptions are not wrapped; they propagate to the caller.
     */
    public static String convertRichtextToChiliStructuredText(String xhtml) throws Exception
    {
		xhtml = RCKFormatter.replaceAllStyleAttrWithNativeTags(xhtml,false);
		xhtml = RCKFormatter.makeValidXMLFormat(xhtml);		
		InputStream stream = new ByteArrayInputStream(xhtml.getBytes(StandardCharsets.UTF_8));
		XhtmlHandler handler = new XhtmlHandler();
		
		SecureXmlProcessingFactoryProvider.parseDocumentSAX(stream, handler);
		CHILIXmlExportProfile profile = new CHILIXmlExportProfile();
		String xmlText = handler.getBody().toCHILIXml(profile);
		return xmlText;
    }
    
    /**
     * Unlike the other converters, the markup goes straight to RCKFormatter.parse without the
     * style-attribute and XML fix-up steps. The given workbook is handed to the XSSF profile that
     * builds the result.
     */
    public static XSSFRichTextString convertRichtextToEXCELText(String xhtml, XSSFWorkbook workbook) {
		Body body = RCKFormatter.parse(xhtml);		
		XSSFRichTextProfile profile = new XSSFRichTextProfile(workbook);	
		return body.toXSSFRichTextString(profile); 
	}

	/**
	 * deserialize the contentSaveActions
	 * 
	 * @param saveActionsJsonArray
	 *            the json array
	 * @return the list of content save actions
	 */
	public static List<ContentSaveAction> deserializeSaveActions(String saveActionsJsonArray) {
		// A new Gson is built on each call with custom deserializers for save actions, the content
		// enums and TextData, so every element of the array goes through
		// ContentSaveActionDesirializer.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(ContentSaveAction.class, new ContentSaveActionDesirializer());
		gsonBuilder.registerTypeAdapter(ContentTextType.class, new ContentTextTypeDeserialiser());
		gsonBuilder.registerTypeAdapter(ContentLayoutType.class, new ContentLayoutTypeDeserialiser());
		gsonBuilder.registerTypeAdapter(ContentApprovalType.class, new ContentApprovalDeserialiser());
		gsonBuilder.registerTypeAdapter(ContentState.class, new ContentStateDeserialiser());
		gsonBuilder.registerTypeAdapter(TextData.class, new TextDataDeserialiser());
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
			 @Override
			public Date  deserialize(JsonElement json, Type typeOfT,	JsonDeserializationContext context) throws JsonParseException {
				// Dates must be numbers of milliseconds since the epoch; for example 86400000
				// becomes one day after 1970-01-01 UTC.
				return new Date(json.getAsLong());
			}});
		Gson gson = gsonBuilder.create();
		// The anonymous TypeToken subclass captures the generic List<ContentSaveAction> type,
		// which a plain class literal cannot express. In Gson, a null or empty input string yields
		// null rather than an empty list.
		return gson.fromJson(saveActionsJsonArray, new TypeToken<List<ContentSaveAction>>() {
		}.getType());

	}

	 
  /**
    * Provides the used json object for approval of a single text
    * content element.
    *
    * @param libraryContent the content object
    * @param textDataTimeStamp  the timestamp of the value which shall be set
    * @param langCode       the language code
    * @param username		username of the content approver
    * @param encodedPassword	encoded password of the content approver
    * @return the approval save action json
    */

  public static JSONObject provideApprovalJson(final TextContent libraryContent, long textDataTimeStamp, final String langCode,final String username,final String encodedPassword) {
       // Builds one approval save action for the given library content and language, setting the
       // state to "signed-off" and the type to the approval action name.
       JSONObject approveElementJSON = new JSONObject();
       
       // The element id is the content id and the language code joined by an underscore; for
       // example "C12" and "en" give "C12_en".
       String libraryAffectedElement=libraryContent.getContentId()+"_"+langCode;
       
       approveElementJSON.put(SaveActionJSONConstant.AFFECTED_TEXTCONTENT.getValue(), libraryContent.getElementType());
       approveElementJSON.put(SaveActionJSONConstant.AFFECTED_TEXTCONTENT_ELEMENT.getValue(), libraryAffectedElement);
       approveElementJSON.put(SaveActionJSONConstant.NEW_STATE.getValue(), SaveActionJSONConstant.APPROVED.getValue());
       approveElementJSON.put(SaveActionJSONConstant.TYPE.getValue(), SaveActionJSONConstant.APPROVAL_ACTION.getValue());
       // The pre-increment stores one more than the given timestamp (1000 becomes 1001); the
       // caller's own value is unchanged, because the long is passed by value.
       approveElementJSON.put(SaveActionJSONConstant.TIMESTAMP.getValue(), ++textDataTimeStamp);
       // Username and encoded password are added only when the content's approval signature
       // settings ask for a password recheck; with NONE they are left out.
       if (libraryContent.getApprovalSignatureSettings().getRecheckType() != SSOPasswordRecheckType.NONE) {
    	   approveElementJSON.put(SaveActionJSONConstant.ENCODEDPASSWORD.getValue(), encodedPassword);
    	   approveElementJSON.put(SaveActionJSONConstant.USERNAME.getValue(), username);
       }
       return approveElementJSON;
  }
  
  
    /**
     * An enum of content save action json constants.
     *
     */
    public static enum SaveActionJSONConstant {

    	/**
    	 * Each constant carries the exact JSON key or value string that getValue returns. Changing
    	 * a string changes what provideApprovalJson writes and what updateSmartObjects skips;
    	 * renaming a constant does not.
    	 */
    	AFFECTED_TEXTCONTENT("affectedTextContent"),
        LANGUAGE("language"),
        IS_MASTER("isMaster"),
        TYPE("type"),
        TIMESTAMP("timeStamp"),
        TEXTDATA_STRING("textDataString"),
        //---
        AFFECTED_TEXTCONTENT_ELEMENT("affectedTextContentElement"),
        ON_MASTER("onMaster"),
        TEXT_TYPE("textType"),
        STATUS("status"),
        //---
        SMART_NAME("smartName"),
        //---
        CONTENT("content"),
        NEW_TEXTDATA("newTextData"),
        RESOLVE("resolve"),
        ID("id"),
        VALUE("value"),
        RESOLVED_SMART_OBJECTS("resolvedSmartObjects"),
        NEW_TEXTTYPE("newTextType"),
        OLD_TEXTTYPE("oldTextType"),
        //---
        ADD_ELEMENT_ACTION("TextContentAddElementSaveAction"),
        TEXTDATA_ACTION("TextContentElementTextDataSaveAction"),
        SMARTNAME_RESOLVE_ACTION("TextContentElementSmartNameResolveAction"),
        CONTENT_TEXTTYPE_ACTION("ContentTextTypeSaveAction"),
        //---
        APPROVED("signed-off"),
        NEW_STATE("newState"),
        APPROVAL_ACTION("TextContentElementApprovalSaveAction"),
        //---
        ENCODEDPASSWORD("encodedPassword"),
        USERNAME("username");
        
        
        /**
         * Set once by the constructor and never changed afterwards.
         */
        private String value;

        SaveActionJSONConstant(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
        
    }
    
	/**
	 * Sets the resolved smart objects read from the given JSONObject.
	 */

	public static void updateSmartObjects(JSONObject resolvedSmartTextJson, TextDataSmartName textDataSmartName,
			Map<String, String> docRefIdInstMap, ReferenceDocExpiryInfo referenceDocExpiryInfo) {

		// Every key except "resolve" becomes one resolved smart object holding its string value.
		// Keys are split on ":"; when the first part names a content smart reference and there are
		// at least three parts, the third part is looked up in docRefIdInstMap to find a document
		// version id. Example: third part "R1" with a map holding "R1" to "V9" gives version "V9".
		ArrayList<TextDataResolvedSmartObject> resolvedSmartObjects = new ArrayList<TextDataResolvedSmartObject>();
		for (@SuppressWarnings("unchecked")
		Iterator<String> resolvedKeys = resolvedSmartTextJson.keys(); resolvedKeys.hasNext();) {
			String key = resolvedKeys.next();
			String value = resolvedSmartTextJson.getString(key);
			// "resolve" is a flag entry, not a resolved smart object, so it is skipped.
			if (key.equals(SaveActionJSONConstant.RESOLVE.getValue())) {
				continue;
			}
			String[] args = key.split(":");
			String docVersionId = null;
			Date expiryDate = null;
			// Without a map, or with fewer than three parts, the object gets neither a version id
			// nor an expiry date.
			if(docRefIdInstMap != null && args.length > 2) {
				if(args[0].equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())) {
					docVersionId = docRefIdInstMap.get(args[2]);
					// An expiry date is attached only when expiry info exists and lists the
					// looked-up version id.
					if (referenceDocExpiryInfo != null && referenceDocExpiryInfo.getDocVersionIds().contains(docVersionId)) {						
						expiryDate = referenceDocExpiryInfo.getReferenceDocExpiryDetails(docVersionId).getExpiryDate();
					}
				}
			}
			resolvedSmartObjects.add(new TextDataResolvedSmartObject(key, value, docVersionId, expiryDate));
		}
		// The previous list is replaced outright; JSON holding only "resolve" leaves an empty
		// list.
		textDataSmartName.setResolvedSmartObjects(resolvedSmartObjects);
	}
	
	/**
	 * Hashes text in normalised form: rich and smart-name text is converted to simple text, then
	 * lowercased, passed through fixSpaces, whitespace-collapsed and trimmed, so "Hello  World"
	 * and "hello world" hash alike. The result is 6727 + 31 × language hash + content hash, with
	 * int overflow wrapping; a null language adds 0. The content must not be null, since
	 * toLowerCase is called on it.
	 */
	public static int hashCodeForString(String content, ContentTextType contentType, String language) {
		
		final int prime = 31;
		int hash = 7;
		
		if (contentType == ContentTextType.RICHTEXT|| contentType == ContentTextType.SMARTNAME) {
            content = convertRichToSimpleText(content).trim();
        } 
		
		// ignore the capital cases
		content = content.toLowerCase();
		
		// normalize the white space while hashing
		content = RCKFormatter.fixSpaces(content);
		
		content = content.replaceAll("\\s+"," ");
		content = content.trim();
		
		hash = prime * hash + ((language == null) ? 0 : language.hashCode());
		hash = prime * hash + ((content == null) ? 0 : content.hashCode());
	
		return hash;
	}

	
	/**
	 * compares 2 smart/rich text strings
	 * 
	 * @param newSmartNameString
	 * @param oldSmartNameString
	 * @return true if they differ
	 */
	public static boolean compareSmartRichTextIgnoringLang(String newSmartNameString, String oldSmartNameString) {
		// Returns true when the strings differ. Identical strings give false straight away;
		// otherwise both are decoded and compared part by part, position by position.
		if (newSmartNameString.equals(oldSmartNameString)) {
			return false;
		}
		// The strings are already known to differ, so a new string with no smart names counts as
		// changed without decoding.
		if (!SmartNameEncoding.STANDARD.containsSmartName(newSmartNameString)) {
			return true;
		}

		List<SmartNameStringPart> newSmartNameParts = SmartNameEncoding.STANDARD
				.decodeSmartNameString(newSmartNameString);
		List<SmartNameStringPart> oldSmartNameParts = SmartNameEncoding.STANDARD
				.decodeSmartNameString(oldSmartNameString);
		
		// A different number of parts, or a text part facing a smart-name part at the same
		// position, means changed.
		if (newSmartNameParts.size() != oldSmartNameParts.size()) {
			return true;
		}
		for (int i = 0; i < newSmartNameParts.size(); i++) {
			 SmartNameStringPart newPart = newSmartNameParts.get(i);
			 SmartNameStringPart oldPart = oldSmartNameParts.get(i);
			if (newPart.isSmartNamePart() != oldPart.isSmartNamePart()) {
				return true;// a textpart is changed to a smartnamepart or vice versa
			}
			if (newPart.isTextPart()) {
				if (!newPart.getAsText().equals(oldPart.getAsText())) { return true; }
			} else {					
				SmartName newSmartName = newPart.getAsSmartName();
				SmartName oldSmartName = oldPart.getAsSmartName();
				// Smart names with different names always count as changed. For any type other
				// than content reference, equal names count as unchanged without their arguments
				// being compared.
				if (!newSmartName.getName().equals(oldSmartName.getName())) {
					// the smart text has changed
					return true;
				}
				// for a standard-reference only the first two arguments are compared, the language is ignored
				if (newSmartName.getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())) {
					// Content references must carry at least two arguments. Only the first two are
					// compared, so a difference in the third or later arguments is ignored.
					List<String> newSNArgs = newSmartName.getArguments();
					List<String> oldSNArgs = oldSmartName.getArguments();
					if (!newSNArgs.get(0).equals(oldSNArgs.get(0))) { return true; }
					if (!newSNArgs.get(1).equals(oldSNArgs.get(1))) { return true; }
				}
			}
		}
		return false;
	}

	/**
	 * Keep the content reference smart names from the old string as they are and take the other parts from the new string.
	 * 
	 * @param oldSmartNameString
	 * @param newSmartNameString
	 * @return changed smart text
	 */
	public static String ignoreSmartTextLangChange(String oldSmartNameString, String newSmartNameString) {
		// get the smart names from the old text
		List<SmartName> oldSmartTextNames = new ArrayList<SmartName>();
		// Collects, in order, the old string's content-reference and make-reference smart names as
		// a pool of candidates. Example: old ref(A,B,de) and new ref(A,B,en) give ref(A,B,de); new
		// ref(A,C,en) has no match and is written as ref(A,C).
		List<SmartNameStringPart> oldSmartNameStringParts = SmartNameEncoding.STANDARD
				.decodeSmartNameString(oldSmartNameString);
		for (SmartNameStringPart part : oldSmartNameStringParts) {
			if (part.isTextPart()) {
				continue;
			}

			SmartName smartName = part.getAsSmartName();
			if (smartName.getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())
					|| smartName.getName().equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName())) {
				oldSmartTextNames.add(part.getAsSmartName());
			}
		}
		// i'm iterating over the whole text, if I find a smartname, I want to keep it as it is (in contrast to the new text which could have been modified by the "pePSmartName")
		// but if the text is a text-part, I want to use the text-part from the new text.
		StringBuilder newSmartTextString = new StringBuilder();
		
		List<SmartNameStringPart> changedSmartNameStringParts = SmartNameEncoding.STANDARD
				.decodeSmartNameString(newSmartNameString);
		for (SmartNameStringPart part : changedSmartNameStringParts) {
			if (part.isTextPart()) {
				// Decoded text parts are unescaped, so they are escaped again to make the rebuilt
				// string decode back to the same text.
				newSmartTextString.append(SmartNameEncoding.STANDARD.escapeString(part.getAsText()));
				continue;
			}


			SmartName smartName = part.getAsSmartName();
			// if the action is not 'contentReference' ...
			if (!smartName.getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())
					&& !smartName.getName().equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName())) {
				// Smart names other than references are taken from the new string, re-encoded as
				// they are.
				newSmartTextString.append(SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(smartName));
				continue;
			}

			boolean foundOldSmartName = false;
			for (int i = 0; i < oldSmartTextNames.size(); i++) {
				SmartName oldSmartName = oldSmartTextNames.get(i);
				if (smartName.getName().equals(oldSmartName.getName())) {
					// A candidate matches when its name and first two arguments equal the new
					// reference's; the old encoding, with its remaining arguments, is written
					// instead.
					if ((smartName.getArguments().get(0)).equals(oldSmartName.getArguments().get(0))
							&& (smartName.getArguments().get(1)).equals(oldSmartName.getArguments().get(1))) {
						newSmartTextString.append(
								SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(oldSmartName));
						// Removing the used candidate makes each old reference match at most once.
						// If the new text repeats a reference the old text held once, the second
						// copy finds no match and loses its third argument.
						oldSmartTextNames.remove(i);
						foundOldSmartName = true;
						break;
					}
				}
			}
			
			if (foundOldSmartName) {
				// I've already inserted the old smart-ref, so let's continue;
				continue;
			}
			// Only the element at index 2 is removed; with four or more arguments the later ones
			// shift down and stay.
			if (smartName.getArguments().size() > 2) {
				// drop the third argument
				smartName.getArguments().remove(2);
			}
			// add the changed-smart-ref
			newSmartTextString.append(SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(smartName));
		}
		return newSmartTextString.toString();
	}
	
	/**
	 * to decide if the value shall be copied over or not
	 * @param value	the parameter value
	 * @return		the boolean
	 */
	private static boolean doCopyValue(Boolean value) {
		// Null or false means copy and true means skip, so an entry set to true in the property
		// map keeps the session value.
		return ((null == value) || !value);
	}
}
