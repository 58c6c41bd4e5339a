package com.dorviza.webcenter.assistedauthoring;

import java.util.Map;

/**
 * Assisted Authoring operations configuration
 * */
public interface AssistedAuthoringMgrTM {

	/**
	 * Lookup key for this bean in JNDI; changing the string changes the name every lookup must
	 * use.
	 */
	public static final String JNDI_NAME = "AssistedAuthoringMgrTM";

	
	/**
	 * Translate using the right translator
	 * 
	 * @param userId
	 *            The id of the user doing the call
	 * @param inputText
	 *            The text to translate
	 * @param targetLanguage
	 * 			  The target language
	 * @return The translation
	 */
	public Map<String, String> translate(String userId, String inputText, Map<String, String> targetLanguage);

}
