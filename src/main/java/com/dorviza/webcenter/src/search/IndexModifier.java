/*
 * Static facade over an index-modifier implementation found by reflection. The static initializer
 * loads a class by name, calls its static no-argument method and keeps the result as the shared
 * proxy. Each public method then logs a deprecation warning and forwards its arguments in order.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class IndexModifier {
	public static final Logger log = LogMgr.getLogger(IndexModifier.class);
	/**
	 * Assigned once by the static initializer and shared by every call.
	 */
	private static final IndexModifierAPI proxy;
	static {
		log.warning("making use of deprecated class");
		try {
			Method proxyLoader = IndexModifier.class.getClassLoader().loadClass("com.dorviza.webcenter.search12.IndexModifierBean").
					getMethod("doNotUseThisMethod");
			// A null receiver works because the reflected method is static; a result of another
			// type fails this cast and is caught below.
			proxy = (IndexModifierAPI)proxyLoader.invoke(null);
		} catch (Exception e) {
			String msg = "Failed to aquire access to IndexModifierBean";
			log.log(Level.SEVERE, msg, e);
			// The cause is only logged. Throwing here fails class initialization, so no method can
			// run without a proxy.
			throw new RuntimeException(msg);
		}
	}
	public static void updateDocVersionByIDAndDocumentType(AppContext ctx, String originalDocumentType, String documentObjectID, int updateType) throws Exception {
		log.warning("making use of deprecated class");
		proxy.updateDocVersionByIDAndDocumentType(ctx, originalDocumentType, documentObjectID, updateType);
	}
	public static void updateProjectDocs(AppContext ctx, Document PTProjDoc, int updateType) throws Exception {
		log.warning("making use of deprecated class");
		proxy.updateProjectDocs(ctx, PTProjDoc, updateType);
	}
	public static void updateProject(AppContext ctx, String projTableID, boolean delete, boolean flush) throws Exception {
		log.warning("making use of deprecated class");
		proxy.updateProject(ctx, projTableID, delete, flush);
	}
	public static void modifyTaskByProjId(AppContext ctx, String projTableID) throws Exception {
		log.warning("making use of deprecated class");
		proxy.modifyTaskByProjId(ctx, projTableID);
	}
}
