/*
 * Replaces a table content's preview image when the content can be managed or has edit on the
 * project master language. When neither holds, it throws nothing and simply stays unapplied, so
 * the flag and comment getters report false and null.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TablePreview;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * Saves the table preview image of the table content.
 * 
 */
public class TableContentPreviewSaveAction extends TableContentSaveAction {

	private static final long serialVersionUID = -9065697315259677408L;
	public static final String TYPE = "TableContentPreviewSaveAction";
	private static final transient short precedence = 80;

	private TablePreview newPreview;

	private transient boolean successfullApplied = false;
	private transient String versionComment;

	@Override
	public void applyTo(TableContent tableContent, SaveContext context) {
		Pair<Boolean, ErrorTag> canManage = tableContent.canManage();
		if (canManage.getLeft() || tableContent.hasEditOnProjMasterLanguage()) {

			TablePreview oldPreview = tableContent.getPreview();
			// Only an absent or unequal old preview triggers the update; an equal preview leaves
			// successfullApplied false and versionComment null.
			if (oldPreview == null || !oldPreview.equals(newPreview)) {
				tableContent.setPreview(newPreview);
				successfullApplied = true;
				versionComment = generateVersionComment("tablepreview", newPreview.toString(), null);
			}

		}
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}

	@Override
	public String getVersionComment() {
		return versionComment;
	}

	@Override
	public short getPrecedence() {
		return precedence;
	}
}
