package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * An interface implemented by DAMProviders which store external resources and allow the Document/DocTypeVersion
 *  deletion logic to cleanup/remove (some of) those resources associated with the deleted Document (parts).
 * Note: Documents/Assets in the DAM are *NOT* to be deleted by this mechanism to avoid data loss!
 */
public interface CleanableDAMProvider {
	/**
	 * Clear any resources in the external DAM which where associated with the given DocumentDAMLinks.
	 *
	 * @param ctx           Current AppContext
	 * @param conn          Connection to DAM(Asset-Manager) associated with the given links
	 * @param toBeCleared   List of DocumentDAMLink related to Document versions which have been
	 *                      removed from WebCenter (Doc/DocType get Deleted, or Refresh/Discard
	 *                      brings the current Version[n-1] back to latest Version[n]).
	 *                      Provider should decide which parts of metadata to delete and (if found
	 *                      within receiving DAM itself) which files/docs to unlink/delete.
	 */
	void clear(AppContext ctx, DAMConnection conn, List<DocumentDAMLink> toBeCleared);
}
