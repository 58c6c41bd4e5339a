/*
 * Declares the four index-update operations that IndexModifier forwards to. Its implementation
 * comes from a reflective static factory call, not a constructor.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public interface IndexModifierAPI {
	void updateDocVersionByIDAndDocumentType(AppContext ctx, String originalDocumentType, String documentObjectID, int updateType) throws Exception;
	void updateProjectDocs(AppContext ctx, Document PTProjDoc, int updateType) throws Exception;
	/**
	 * The facade passes its own boolean arguments here in order.
	 */
	void updateProject(AppContext ctx, String projTableID, boolean flushIndexAfter, boolean sync) throws Exception;
	void modifyTaskByProjId(AppContext ctx, String projTableID) throws Exception;
}
