/*
 * Replaces a table's layout for one language and refreshes every row. applyTo accepts manage
 * rights, edit rights for that language, or the table's add flag. It sets the new layout and
 * updates each row's visibility and document state. It then removes the language layout when no
 * elements for that language remain. The success flag and version comment are set before that
 * cleanup step.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableLanguageLayoutView;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.valvonex.wc.ejb.ErrorTag;

public class TableContentLayoutSaveAction extends TableContentSaveAction {

	@Override
	public void applyTo(TableContent tableContent, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> hasManage = tableContent.canManage();
		Pair<Boolean, ErrorTag> hasEdit = tableContent.hasEdit(language);
		boolean hasAdd = tableContent.hasAdd();
		// Any one of the three rights is enough; the add right is a plain boolean with no
		// ErrorTag, so a denial reports only the no-add-permission tag for the language.
		if (hasManage.getLeft() || hasEdit.getLeft() || hasAdd) {
			tableContent.setLanguageLayout(newLayout);

			updateTableTextContentStates(tableContent);
			successfullApplied = true;
			comment = generateVersionComment("layout", null, language);

			// delete the layout object if there are no more elements assigned
			// to it
			if (tableContent.getLanguageLayout(language) != null
					&& tableContent.getLanguageElements(language).isEmpty()) {
				tableContent.removeLanguageLayout(language);
			}

		} else {
			throw new TextContentSaveFailureException(
					ContentErrorTags.CONTENT_OPERATION_NO_ADD_PERMISSION.parameterize(language));
		}

	}

	private void updateTableTextContentStates(TableContent tableContent) {
		// In each row only the first element whose language matches, ignoring case, updates
		// visibility. updateDocumentState still runs for rows with no matching element.
		for (TableTextContent tCT : tableContent.getTextContents()) {
			for (TextContentElement element : tCT.getElements()) {
				if (element.getLanguage().equalsIgnoreCase(language)) {
					tCT.updateVisibility(element);
					break;
				}
			}

			tCT.updateDocumentState();
		}
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}

	private static final long serialVersionUID = -827525463543709191L;
	public static final String TYPE = "TableContentLayoutSaveAction";

	private TableLanguageLayoutView newLayout;
	/**
	 * The single language key used for the permission check, the version comment, row matching and
	 * the layout cleanup.
	 */
	private String language;
	private transient boolean successfullApplied = false;
	private static final transient short precedence = 85;

	@Override
	public short getPrecedence() {
		return precedence;
	}

	private transient String comment;

	@Override
	public String getVersionComment() {
		return comment;
	}

}
