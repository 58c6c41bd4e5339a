/*
 * Appends a user comment to a text content element during a save. It first requires at least one
 * of three permissions: edit, review, or manage rights on the parent content. It then builds the
 * comment from the configured text and author fields, falling back to the save context for missing
 * author values. It adds the comment to the element, records a version comment, and sets a flag
 * that isSuccessFullyApplied reports.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Comment;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TextContentElementCommentsSaveAction extends TextContentElementSaveAction {
	
	private static final long serialVersionUID = 3635123683685761760L;

	public static final String TYPE = "TextContentCommentsSaveAction";

	private static final transient short precedence = 75;

	private String languageComment;	

	private String commentAuthor;

	private String commentAuthorName;

	private String commentAuthorNamePrefix;

	private transient boolean successfullApplied = false;

	@Override
	public void applyTo(TextContentElement input, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> hasEdit = input.hasEdit();
		Pair<Boolean, ErrorTag> hasReview = input.hasReview();
		Pair<Boolean, ErrorTag> canManage = input.getParentContent().canManage();

		// The save fails only when all three checks deny, so any single permission is enough. The
		// failure detail joins the three error tags with semicolons.
		if (!hasEdit.getLeft() && !hasReview.getLeft() && !canManage.getLeft()) {
			throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_EDIT.parameterize(input.getContentIdXMLSafe()) , hasEdit.getRight() + ";" + hasReview.getRight() + ";" + canManage.getRight());
		}

		// A comment is built only when checkForValue accepts the comment text; otherwise nothing
		// is added and the success flag is cleared.
		if (StringUtils.checkForValue(languageComment)) {
			Comment langComment = new Comment();
			langComment.setContent(languageComment);
			Calendar calendar = GregorianCalendar.getInstance();
			long timeInMillis = calendar.getTimeInMillis();
			int offSet = calendar.getTimeZone().getOffset(timeInMillis);
			// Subtracts the local zone offset from the current instant. For example, at UTC+2 the
			// offset is 7,200,000 ms, so the stored Date moves two hours back and its local
			// reading shows UTC wall-clock time.
			calendar.setTimeInMillis(timeInMillis - offSet);
			Date currentDateinUTC = calendar.getTime();
			langComment.setCreated(currentDateinUTC);
			langComment.setTs(currentDateinUTC);
			// Configured author values take priority, with the save context as fallback; the name
			// prefix has no fallback and stays unset when empty.
			if (StringUtils.checkForValue(commentAuthor)) {
				langComment.setUser(commentAuthor);
			} else {
				langComment.setUser(saveContext.getUserDisplayString());
			}
			if (StringUtils.checkForValue(commentAuthorName)) {
				langComment.setUserName(commentAuthorName);
			} else {
				langComment.setUserName(saveContext.getUserName());
			}
			if (StringUtils.checkForValue(commentAuthorNamePrefix)) {
				langComment.setNamePrefix(commentAuthorNamePrefix);
			}
			// The delegate is recorded only when the save context carries a delegate user name,
			// and it is stored as that delegate's display string.
			if (StringUtils.checkForValue(saveContext.getDelegateUserName())) {
				langComment.setDelegate(saveContext.getDelegateUserDisplayString());
			}
			
			input.getComments().add(langComment);
			generateVersionComment("comment", "" , input.getLanguage());
			// The flag is rewritten on every call, so it reflects only the most recent applyTo.
			successfullApplied = true;
		} else {
			successfullApplied = false;
		}

	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}


	@Override
	public short getPrecedence() {
		return precedence;
	}

}
