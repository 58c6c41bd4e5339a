/*
 * Sets a content's search source during a save. applyTo compares the requested source with the
 * content's, case-sensitively. Only a difference leads to the manage-rights check and then the
 * latest-version check. After that it writes the value, flags success and builds a version comment
 * containing it. A failed check throws TextContentSaveFailureException before anything is written.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

public class ContentSearchSourceSaveAction extends ContentSaveAction {

	public static final String TYPE = "ContentSearchSourceSaveAction";
	
	private static final long serialVersionUID = 8395641207932752890L;
	private static final transient short precedence = 15;
	
	/**
	 * Empty by default, so an action without a value asks for an empty search source.
	 */
	private String searchSource = "";
	
	private transient boolean successfullApplied = false;
	private transient String comment;

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
	    // Case-sensitive, unlike the inherit-from comparison: "A" against a stored "a" counts as a
	    // change. A null stored value also counts as different.
	    if(!searchSource.equals(content.getSearchSource())){
		Pair<Boolean, ErrorTag> canManage = content.canManage();
		if (canManage.getLeft()) {
			// Only checked after manage rights are confirmed, so the no-manage error is reported
			// first.
			if (!saveContext.isSaveBasedOnLatestVersion()) {
				throw new TextContentSaveFailureException(
						ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
			}			
			content.setSearchSource(searchSource);
			successfullApplied = true;
			comment = generateVersionComment("searchsource", searchSource, null);
		} else {
			throw new TextContentSaveFailureException(
					ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()),
					canManage.getRight());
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
