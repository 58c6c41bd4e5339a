/*
 * Marks a content as invariant or removes that mark during a save. applyTo acts only when the
 * requested state differs from the content's. It then checks manage rights and the latest-version
 * condition, sets the flag, and records success and a "Set" or "Unset" version comment. A failed
 * check throws TextContentSaveFailureException with the content unchanged.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

public class ContentInvariantSaveAction extends ContentSaveAction {

	public static final String TYPE = "ContentInvariantSaveAction";
	
	private static final long serialVersionUID = 8395641207932752890L;
	private static final transient short precedence = 1;
	
	/**
	 * Defaults to false, so an action deserialized without this field asks for the content to be
	 * non-invariant.
	 */
	private boolean shouldBecomeInvariant = false;
	
	private transient boolean successfullApplied = false;
	private transient String comment;

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
	    // An unchanged flag skips every check and leaves successfullApplied false and comment
	    // null.
	    if(shouldBecomeInvariant != content.isInvariant()) {
		Pair<Boolean, ErrorTag> canManage = content.canManage();
		if (canManage.getLeft()) {
	    		// Only reached once manage rights are confirmed, so the no-manage error wins when
	    		// both conditions fail.
	    		if (!saveContext.isSaveBasedOnLatestVersion()) {
	    			throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
	    		}	    		
			content.setInvariant(shouldBecomeInvariant);
			successfullApplied = true;
	    		// Example: shouldBecomeInvariant true on a non-invariant content gives the label
	    		// "invariant" with "Set".
	    		comment = generateVersionComment("invariant", shouldBecomeInvariant ? "Set" : "Unset", null);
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
