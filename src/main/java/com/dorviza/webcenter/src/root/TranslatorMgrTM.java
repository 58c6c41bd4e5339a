/*
 * Declares translating a string map for an object between given from and to values.
 */
package com.dorviza.webcenter.src.root;

import java.util.Map;

public interface TranslatorMgrTM {
	public final static String JNDI_NAME = "TranslatorMgrTM";

	public Map<String, String> translate(String objId, Map<String, String> params, String from, String to) throws Exception;

}
