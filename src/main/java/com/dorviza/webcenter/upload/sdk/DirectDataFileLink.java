package com.dorviza.webcenter.upload.sdk;

import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;

/**
 * A link to data that already lies in a storage location, handed in on upload in place of the
 * data itself.
 */
public interface DirectDataFileLink extends Serializable {

	boolean pathIsEmptyString();

	String getDocName();

	int numberOfPagesInPageList();

	/**
	 * The stored file the link points at, for a document of the given document type.
	 */
	WCRFile getFile(AppContext ctx, String docTypeID);
}
