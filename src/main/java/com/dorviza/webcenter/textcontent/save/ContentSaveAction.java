/*
 * Base for the save actions that change a content. Each subclass applies itself in applyTo,
 * reports isSuccessFullyApplied and a precedence, and builds its version comment through
 * generateVersionComment, whose three parts are kept in fields so getVersionComment can return
 * them later. compareTo orders actions by timestamp, then precedence, then master elements first.
 * updateInheritedContent spreads an element's text to the siblings that inherit from its language;
 * for smart-name text it consults checkInheritOnlySmartText and allowedCharsSmartTextInherit and
 * resolves each copy through resolveSmartText, which calls back into SaveContext.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

public abstract class ContentSaveAction implements Serializable, Comparable<ContentSaveAction>
{
    private static final long serialVersionUID         = 6186594638202440417L;
    /**
     * Primary sort key in compareTo; both actions need a non-null timestamp before they are
     * compared, or Date.compareTo throws NullPointerException.
     */
    private Date              timeStamp;
    /**
     * The three comment parts start empty and are overwritten only by the generateVersionComment
     * keys that set them, so a part from an earlier call survives a later call that leaves it
     * alone.
     */
    private String            actionCommentType        = "";
    private String            actionCommentMsg         = "";
    private String            actionCommentLang         = "";
    
	private static final Logger _logger = LogMgr.getLogger(TextContentSaveAction.class);

    /**
     * Subclasses shown here return the same content object, unchanged when nothing applies, and
     * throw TextContentSaveFailureException when the user may not manage the content.
     */
    public abstract Content applyTo(Content content, SaveContext saveContext);
    
    public abstract boolean isSuccessFullyApplied();
    
    public abstract short getPrecedence();

    /**
     * Checks, before the save, what the action can tell without the content; nothing by default.
     */
    public void preCheck(PreCheckContext preCheckContext)
    {
    }
    
    /**
     * Default hooks: unless overridden, an action asks for neither a thumbnail update nor a
     * revision increment.
     */
    public boolean doesThumbnailRequireUpdate()
    {
        return false;
    }
    
    public boolean shouldIncrementRevisionForUpdate()
    {
        return false;
    }
    
    public Date getTimeStamp()
    {
        return timeStamp;
    }
    
    public String getActionCommentType()
    {
        return actionCommentType;
    }
    
    public String getActionCommentMsg()
    {
        return actionCommentMsg;
    }
    
    public String getActionCommentLang()
	{
		return actionCommentLang;
	}
    
    @Override
    public int compareTo(ContentSaveAction other)
    {
        // An earlier timestamp sorts first; precedence and master checks are reached only when
        // timestamps are equal.
        int compared = timeStamp.compareTo(other.getTimeStamp());
        if (compared == 0)
        {
            // Lower precedence sorts first, e.g. 17 before 95.
            if (getPrecedence() < other.getPrecedence())
            {
                compared = -1;
            }
            else if (getPrecedence() > other.getPrecedence())
            {
                compared = 1;
            }
            else if (this instanceof TextContentElementSaveAction &&
                     other instanceof TextContentElementSaveAction)
            {
                TextContentElementSaveAction thisElement = (TextContentElementSaveAction)this;
                TextContentElementSaveAction otherElement = (TextContentElementSaveAction)other;
                // With equal timestamp and precedence, an element action on the master sorts ahead
                // of one that is not; two master or two non-master actions compare equal, as does
                // any pair that are not both element actions.
                if (thisElement.isOnMaster() && otherElement.isOnMaster())
                {
                    compared = 0;
                }
                else if (thisElement.isOnMaster())
                {
                    compared = -1;
                }
                else if (otherElement.isOnMaster())
                {
                    compared = 1;
                }
                else
                {
                    compared = 0;
                }
            } 
        }
        return compared;
    }
    
    /**
     * Fills the comment fields for a fixed set of keys and returns the joined comment; an unknown
     * key changes nothing and only returns the current comment. Keys that set the language wrap it
     * in brackets, so a null language becomes "[null]"; some keys wrap msg in brackets or quotes,
     * others store it as given.
     */
    protected String generateVersionComment(String key, String msg, String language)
    {
        switch(key){
            case "content":
                this.actionCommentType = "Content(s) updated";
                actionCommentLang = "[" + language + "]";
                break;
            case "Value(s) resolved":
                this.actionCommentType = "Value(s) resolved";
                actionCommentLang = "[" + language + "]";
                break;
            case "approval":
                String statusHumanReadable = msg;
                msg = null == statusHumanReadable ? msg : statusHumanReadable;
                this.actionCommentType = "Approval status updated";
                actionCommentLang = "[" + language + "]";
                this.actionCommentMsg = "[" + msg + "]";
                break;
            case "searchsource":
                this.actionCommentType = "Search Source(s) updated";
                this.actionCommentMsg = "\"" + msg + "\"";
                break;
            case "autosuggest":
                this.actionCommentType = "Auto Suggest(s) updated";
                this.actionCommentMsg = "\"" + msg + "\"";
                break;
            case "invariant":
                this.actionCommentType = "Invariant flag(s) is updated";
                this.actionCommentMsg = "\"" + msg + "\"";
                break;
            case "permission":
                this.actionCommentType = "Permission(s) updated";
                break;
            case "comment":
                this.actionCommentType = "Comment(s) added";
                actionCommentLang = "[" + language + "]";
                this.actionCommentMsg = msg;
                break;
            case "deletion":
                this.actionCommentType = "Language(s) deleted";
                actionCommentLang = "[" + language + "]";
                this.actionCommentMsg = msg;
                break;
            case "elementtype":
                String elementTypeReadable = msg;
                msg = null == elementTypeReadable ? msg : elementTypeReadable;
                this.actionCommentType = "Element type(s) updated";
                this.actionCommentMsg = "\"" + msg + "\"";
                break;
            case "approvaltype":
                String approvalTypeReadable = msg;
                msg = null == approvalTypeReadable ? msg : approvalTypeReadable;
                this.actionCommentType = "Approval type(s) updated";
                this.actionCommentMsg = "\"" + msg + "\"";
                break;
            case "type":
                this.actionCommentType = "Text type(s) updated";
                this.actionCommentMsg = msg;
                break;
            case "Allow Inherit Content":
                this.actionCommentType = "Allow Inherit Content(s) updated";
                this.actionCommentMsg = msg;
                break;
            case "Allow Single SmartText":
                this.actionCommentType = "Allow Single SmartText(s) updated";
                this.actionCommentMsg = msg;
                break;    
            case "Inherit Only SmartText":
                this.actionCommentType = "Inherit Only SmartText updated";
                this.actionCommentMsg = msg;
                break;    
            case "Inherit Content From":
                this.actionCommentType = "Inherit Content From updated";
                this.actionCommentMsg = msg;
                break;
            case "Element Inherit Content From":
                this.actionCommentType = "Inherit Content From updated";
                actionCommentLang = "[" + language + "]";
                this.actionCommentMsg = msg;
                break;	
            case "tablepreview":
                this.actionCommentType = "Preview(s) updated";
                this.actionCommentMsg = "[" + msg +"]";
                break;
            case "maxchars":
                this.actionCommentType = "Character Limit(s) updated";
                this.actionCommentMsg = "\"" + msg + "\"";
                break;
            case "add":
                this.actionCommentType = "New language(s) added";
                actionCommentLang = "[" + language + "]";
                this.actionCommentMsg = msg;
                break;
            case "ElementType(s) Removed":
                this.actionCommentType = "ElementType(s) Removed";
                this.actionCommentMsg = "[" + msg + "]";
                break;
            case "ElementType(s) Added":
            	this.actionCommentType = "ElementType(s) Added";
                this.actionCommentMsg = "[" + msg + "]";
                break;
            case "layoutType":
            	this.actionCommentType = "Layout type(s) updated";
                this.actionCommentMsg = "[" + msg + "]";
                break;
            case "layout":
            	this.actionCommentType = "Layout(s) Updated";
                actionCommentLang = "[" + language + "]";
                break;    
        }
        return joinVersionComment();
    }

    /**
     * The version comment of this action: its type, language and message, joined with spaces.
     */
    public String getVersionComment()
    {
        return joinVersionComment();
    }

    // Not overridable: subclasses override getVersionComment to return the comment built here.
    private String joinVersionComment()
    {
        // Joins type, language and message in that order, leaving out any part
        // StringUtils.checkForValue rejects.
        return Stream.of(actionCommentType, actionCommentLang, actionCommentMsg)
                .filter(StringUtils::checkForValue).collect(Collectors.joining(" "));
    }
    
    /**
     * Copies inheritedElement's text into each sibling whose inherit-from value equals its
     * language, ignoring case, then recurses from that sibling, so if B inherits from A and C from
     * B, a change in A reaches C. An element is added to processedElements before it is copied and
     * recursed from, so it is refilled at most once while that list is shared.
     */
    protected void updateInheritedContent(SaveContext saveContext, List<TextContentElement> processedElements, TextContentElement inheritedElement)
    {
        if (inheritedElement == null)
        {
            return;
        }
        List<TextContentElement> allElements = inheritedElement.getParentContent().getElements();
        // Stops when the processed list equals the parent's element list, compared element by
        // element in order; otherwise the loop still skips processed elements one by one.
        if (allElements.equals(processedElements))
        {
            return;
        }
        ContentTextType textType = inheritedElement.getParentContent().getType();
        for (TextContentElement element : allElements)
        {
            if (!element.equals(inheritedElement) && !processedElements.contains(element))
            {
                // An element set to "None" in any letter case is marked processed without copying,
                // so later calls sharing the list skip it.
                if ("None".equalsIgnoreCase(element.getInheritContentFrom()))
                {
                    processedElements.add(element);
                }
                else if (inheritedElement.getLanguage().equalsIgnoreCase(element.getInheritContentFrom()))
                {
                    // Marked before copying and recursing so deeper calls do not return to it.
                    processedElements.add(element);
                    TextData textDataToInherit = inheritedElement.getTextData();
                    TextData textData = null;
                    // The copy is always fresh data of the parent's text type; only the string, or
                    // for smart text the smart name, is taken from the source.
                    if (ContentTextType.SMARTNAME == textType)
                    {
                        TextDataSmartName inheritedTextData = (TextDataSmartName)textDataToInherit;
                        TextDataSmartName smartTextData = TextData.createEmptySmartNameTextData();
                        Pair<Integer,Vector<Properties>> whiteList = saveContext.getSmartInheritWhiteList();
                        // With inherit-only-smart-text off this check always passes; with it on,
                        // only smart text made of content references and allowed characters is
                        // copied.
                        if (checkInheritOnlySmartText(inheritedElement,whiteList))
                        {
                            smartTextData.setSmartName(inheritedTextData.getSmartName());
                            smartTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
                            textData = smartTextData;
                            // Set on the element before resolving, because resolveSmartText fills
                            // the resolved string and status of this same object.
                            element.setTextData(textData);
                            resolveSmartText(saveContext, element, smartTextData);   
                        }
                        else 
                        {
                            // A rejected source leaves the inheriting element with empty
                            // smart-name data instead of its previous text.
                            textData = smartTextData;
                            element.setTextData(textData);
                        }
                    }
                    else if (ContentTextType.RICHTEXT == textType)
                    {
                        textData = TextData.createEmptyRichTextData();
                        textData.setTextDataString(textDataToInherit.getTextDataString());
                        element.setTextData(textData);
                    }
                    else
                    {
                        textData = TextData.createEmptyPlainTextData();
                        textData.setTextDataString(textDataToInherit.getTextDataString());
                        element.setTextData(textData);
                    }
                    // Records the new data as seen for the element's content id.
                    saveContext.userHasSeenTextData(element.getContentId(), textData);
                    updateInheritedContent(saveContext, processedElements, element);
                }
            }
        }
    }
    /**
     * Decides whether a smart-name element's text may be inherited. It returns true when the
     * parent content has inherit-only-smart-text off; otherwise every decoded part must be one of
     * the three content-reference smart names or text accepted by allowedCharsSmartTextInherit,
     * and the first other part returns false. Text with no parts passes.
     */
    protected boolean checkInheritOnlySmartText(TextContentElement inheritedElement, Pair<Integer,Vector<Properties>> whiteList){
        if(!inheritedElement.getParentContent().isInheritOnlySmartTextEnabled()){
            return true;
        }
        else{
            boolean characterInherit = false;
            TextData localTextDataToInherit = inheritedElement.getTextData();
            TextDataSmartName localTextDataSmartName = (TextDataSmartName)localTextDataToInherit;
            String localTextDataSmartNameString = localTextDataSmartName.getSmartName();
            // Drops everything between angle brackets with a shortest match, so markup is not
            // judged as text: "<b>x</b>" becomes "x".
            localTextDataSmartNameString = localTextDataSmartNameString.replaceAll("\\<.*?\\>", "");
            List<SmartNameStringPart> parts = SmartNameEncoding.STANDARD.decodeSmartNameString(localTextDataSmartNameString);
            for(SmartNameStringPart part:parts){
                if(part.isSmartNamePart()){
                    // Content references are permitted; any other smart name blocks inheritance.
                    if(part.getAsSmartName().getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())||part.getAsSmartName().getName().equals(SmartNameDictionary.CONTENT_DYNAMIC_SMART_REFERENCE.getName())||part.getAsSmartName().getName().equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName())){
                        continue;
                } else{
                    return false;
                }   
                }
                else{
                    // Literal text between smart names must pass the character rule; with no
                    // whitelist ", " passes and "and" does not.
                    characterInherit = allowedCharsSmartTextInherit(part.getAsText(),whiteList);
                    if(characterInherit){
                        continue;
                    }else{
                        return false;
                    }
                }
            }
        return true;
        }
    }
    /**
     * Returns true when content contains only allowed characters plus surrounding whitespace: the
     * allowed ones are removed, the rest is trimmed, and an empty remainder means acceptance.
     */
    public static boolean allowedCharsSmartTextInherit(String content, Pair<Integer,Vector<Properties>> whiteList){
        String cleanText;
        if (whiteList == null){
            //keeps only letters and digits; text without any of them is allowed
            cleanText = content.replaceAll("[^a-zA-Z0-9]", "").trim();
        }
        else {
            // Builds one alternation from the whitelist's right side: a UNICODE value with a
            // hyphen becomes a bracket range of its two ends, each prefixed with a backslash, any
            // other value a single backslash-prefixed token, each followed by "|". Every entry
            // needs a UNICODE property. An empty list gives an empty pattern that removes nothing,
            // so only blank text passes.
            String regex = "";
            for (Properties property: whiteList.getRight()){
                String[] unicode = property.getProperty("UNICODE").split("-");
                if (unicode.length > 1) {
                    regex += "["+"\\"+unicode[0]+"-"+"\\"+unicode[1]+"]"+"|"; 
                }
                else {
                    regex += "\\"+unicode[0]+"|";
                }
            }
            // The pattern is compiled anew on every call.
            Pattern WHITE_LIST = Pattern.compile(regex);
            Matcher m = WHITE_LIST.matcher(content);
            cleanText = m.replaceAll("").trim();
        }
        if (cleanText.isEmpty() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
	
	
	/**
	 * Resolves smart-name data in place for element: builds a JSON request, asks SaveContext to
	 * resolve it against the project and document version of the element's content, and writes the
	 * result and status into newTextDataSmartName. Data already RESOLVED is not sent again; it
	 * only has its resolved smart objects cleared when it holds no smart name.
	 */
	protected void resolveSmartText(SaveContext saveContext, TextContentElement element,TextDataSmartName newTextDataSmartName) {

		 Content parentContent = element.getParentContent();
		 // For text inside a table, the project and document version come from the table that
		 // holds it.
		 if (parentContent instanceof TableTextContent) {
				TableContent tableContent = ((TableTextContent) parentContent).getParentTable();
				parentContent = tableContent;
			}
		    TextDataResolvedStatus ResolvedStatus = newTextDataSmartName.getStatus();
		    if(!ResolvedStatus.equals(TextDataResolvedStatus.RESOLVED)){
			 String toBeResolved = newTextDataSmartName.getSmartName();
			 
			 // A null smart name leaves the data untouched.
			 if(toBeResolved!=null){
				 // The request always carries the text under "resolve"; when it has no smart names
				 // that is the raw string.
				 JSONObject toBeResolvedSmartReferences = new JSONObject();
					toBeResolvedSmartReferences.put("resolve", toBeResolved);
				 if(SmartNameEncoding.STANDARD.containsSmartName(toBeResolved)){
					 StringBuffer newSmartNameString = new StringBuffer();
						for (SmartNameStringPart part : SmartNameEncoding.STANDARD.decodeSmartNameString(toBeResolved))
						{
							if (part.isSmartNamePart())	{
								SmartName smartName=part.getAsSmartName();
								
								if (part.getAsSmartName().getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())|| 
										part.getAsSmartName().getName().equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName()))
								{
									// A content reference with exactly two arguments gets a third,
									// "CURRLANG_" followed by the element's language, before it is
									// encoded.
									if (part.getAsSmartName().getArguments().size() == 2
											)
									{
										part.getAsSmartName().getArguments().add("CURRLANG_" + element.getLanguage());
									}
									// Each such reference is also listed on its own in the request
									// under its full name.
									toBeResolvedSmartReferences.put(part.getAsSmartName().getFullName(), SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(smartName));
																
								}
								// Every smart name, reference or not, goes back into the rebuilt
								// string in encoded form; text parts are escaped, and one that
								// checkForValue rejects adds nothing.
								newSmartNameString= newSmartNameString.append(SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(smartName));
							}
							else if(part.isTextPart()){
								String text = StringUtils.checkForValue(part.getAsText()) ? SmartNameEncoding.STANDARD.escapeString(part.getAsText()) : "";
								newSmartNameString= newSmartNameString.append(text);
							}	
									
						}
				        // Replaces the raw string under "resolve" with the rebuilt one that
				        // carries the added language arguments.
				        toBeResolvedSmartReferences.put("resolve", newSmartNameString);
				 }
				 String smartTextToBeResolvedJSON = toBeResolvedSmartReferences.toString();
				 try{
					 // Resolves with use mode 0, no client smart-name providers, debug off, strict
					 // resolving on, and multiple values joined with SIMPLEPIPEDCONCATENATE.
					 String resolved= saveContext.resolveSmartText(
									saveContext.getUserIdentity(), saveContext.getUserId(),parentContent.getProjectId(),
									parentContent
											.getDocVersionId(),
									0, null, false,
									true,
									SmartNameResolver.MultiValueHandling.SIMPLEPIPEDCONCATENATE, smartTextToBeResolvedJSON);
									
					// An empty reply changes nothing, so the status the caller set remains.
					if(StringUtils.checkForValue(resolved)){
						JSONObject resolvedSmartTextJson = new JSONObject(resolved);
						if(resolvedSmartTextJson.has("resolve") && !resolvedSmartTextJson.isNull("resolve") ) {
							String resolvedText = resolvedSmartTextJson.getString("resolve");
							// Only a non-empty resolved string marks the data RESOLVED; an empty
							// one leaves text and status as they were.
							if (StringUtils.checkForValue(resolvedText)){
								newTextDataSmartName.setTextDataString(resolvedText);
								newTextDataSmartName.setStatus(TextDataResolvedStatus.RESOLVED);
								// After resolving, the smart objects are updated from the reply
								// using the document's smart-text references and expiry info, then
								// the element-level resolve helper runs with a final argument of
								// false.
								Map<String, String> docRefIdInstMap =saveContext.getReferencedDocIds(parentContent.getDocVersionId(),
										"SMART_TEXT_REFERENCES");
								ReferenceDocExpiryInfo referenceDocExpiryInfo = saveContext.getContentExpiryInfo(parentContent.getDocVersionId());
								ContentUtil.updateSmartObjects(resolvedSmartTextJson, newTextDataSmartName,
										docRefIdInstMap, referenceDocExpiryInfo);
								TextContentElementSmartNameResolveAction smartNameResolveAction = new TextContentElementSmartNameResolveAction();
								smartNameResolveAction.textContentElementSmartNameResolveActionHelper(element, saveContext, newTextDataSmartName, false);
							}
						}
						else {
							// A reply without a usable "resolve" value counts as a failed resolve
							// with empty text.
							newTextDataSmartName.setTextDataString("");
							newTextDataSmartName.setStatus(TextDataResolvedStatus.FAILED_RESOLVE);
						}
					}
					
			 }
				 catch (Exception e) 
				 {
					// Any exception, including a WebCenterRemoteException from the context or a
					// JSON parse error, is logged and marks the data FAILED_RESOLVE; it is not
					// rethrown, so the save continues.
					newTextDataSmartName.setTextDataString("");
					newTextDataSmartName.setStatus(TextDataResolvedStatus.FAILED_RESOLVE);
					_logger.log(Level.SEVERE, e.getMessage(), e);
					}
				
			 }
		    }	
		    else {
		    	String toBeResolved = newTextDataSmartName.getSmartName();
		    	// Already-resolved data with no smart name in its text gets an empty list of
		    	// resolved smart objects.
		    	if(toBeResolved==null || !SmartNameEncoding.STANDARD.containsSmartName(toBeResolved)) {
		    		newTextDataSmartName.setResolvedSmartObjects(new ArrayList<>());
		    	}
		    }
	}
}
