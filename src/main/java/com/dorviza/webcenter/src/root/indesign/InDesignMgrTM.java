/*
 * Contract for comparing a document with a given File; it returns a list of string-keyed maps and
 * may throw any Exception.
 */
package com.dorviza.webcenter.src.root.indesign;

import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface InDesignMgrTM {
	String JNDI_NAME = "InDesignMgrTM";
	
	List<Map<String, Object>> compareContent(AppContext appContext, String sessionId, String documentID, File file) throws Exception;
}
