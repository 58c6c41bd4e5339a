package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

/**
 * A document type plugin whose perspectives an outside server generates.
 */
public interface ExternalDocTypePlugin {

	/** Whether the outside server generates the perspective of that name. */
	boolean isPerspectiveGenerationExternal(String perspectiveTypeName);

	/**
	 * Has the outside server generate the perspective of the version: the file in a temporary
	 * folder of its own, or empty when the server gave none.
	 */
	Optional<TempFile> generatePerspectiveExternal(AppContext ctx, String perspectiveTypeName, DocVersion docVersion) throws Exception;
}
