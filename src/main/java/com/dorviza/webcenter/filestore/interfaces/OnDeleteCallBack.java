package com.dorviza.webcenter.filestore.interfaces;

import com.dorviza.webcenter.filestore.ViewPage;

/**
 * An accessor that keeps folders for the view files of a document version cleans them up here
 * when a page or the whole view is deleted.
 */
public interface OnDeleteCallBack {

	void onDeletePage(ViewPage page);

	void onDeleteRoot(String docVersionID);
}
