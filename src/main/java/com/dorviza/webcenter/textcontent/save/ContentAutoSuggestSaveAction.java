/*
 * Switches auto-suggest on or off for a content during a save. If the requested value already
 * matches, applyTo returns at once. Otherwise it needs manage rights and a save based on the
 * latest version before it writes the flag, sets successfullApplied and builds a "Set" or "Unset"
 * version comment. The outcome is read back through isSuccessFullyApplied and getVersionComment.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

public class ContentAutoSuggestSaveAction extends ContentSaveAction {

	private static final long serialVersionUID = -1879967289525910243L;

	public static final String TYPE = "ContentAutoSuggestSaveAction";

	private static final transient short precedence = 20;

	/**
	 * Defaults to true, so an action deserialized without this field asks for auto-suggest to be
	 * on.
	 */
	private boolean enableAutoSuggest = true;

	private transient boolean successfullApplied = false;
	private transient String comment;

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
        // No change means no checks, so an unchanged flag is accepted even on an old version.
        if(enableAutoSuggest != content.isAutoSuggestEnabled()){
	    Pair<Boolean, ErrorTag> canManage = content.canManage();
	    if(canManage.getLeft()) {
	    	
	    	// Reached only with manage rights; the no-manage error takes priority over this one.
	    	if (!saveContext.isSaveBasedOnLatestVersion()) {
        		throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
        	}
	    	
	        content.setAutoSuggest(enableAutoSuggest);
	        successfullApplied = true;
	    	// Example: enableAutoSuggest false on content where it is enabled gives the label
	    	// "autosuggest" with "Unset".
	    	comment = generateVersionComment("autosuggest", enableAutoSuggest ? "Set" : "Unset", null);
	    } else {
	        throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()), canManage.getRight());
	    }
        }
		return content;
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}

	@Override
	public String getVersionComment() {
		return comment;
	}

	@Override
	public short getPrecedence() {
		return precedence;
	}

}
