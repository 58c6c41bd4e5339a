/*
 * Marks a reference as a PCM statement through the PCM: prefix and wraps the shared otherprops
 * writers with that prefix.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;

public class PCMInDITAReference extends InDITAReference
{
	private static final long serialVersionUID = 1L;
	private static final String IDENT_PREFIX = "PCM:";
	
	public PCMInDITAReference(String otherprops)
	{
		super(otherprops);
	}
	
	@Override
	protected String identPrefix()
	{
		return IDENT_PREFIX;
	}

	public static String generateOtherpropsForOutput(String docVersionId, String elementType, String topicLanguage, String languageOfReference)
	{
		// E.g. docVersionId id-24, elementType topicref, topic language en and reference language
		// de give PCM:ELEMENT_TYPE:topicref;ID:id-24;LANGUAGE:de; the language part is left out
		// when empty or equal to the topic's.
		return IDENT_PREFIX +
				XML_ELEMENT_TYPE + ":" + elementType +
				XML_DIVIDER + XML_ID + ":" + docVersionId +
				(StringUtils.checkForValue(languageOfReference) && !languageOfReference.equals(topicLanguage)
					? XML_DIVIDER + XML_LANGUAGE + ":" + languageOfReference
					: "");
	}

	public static String generateOtherpropsForFonto(String fontoDocumentId, String language,
			String fontoDocumentIdLatestVersion, String docVersionIdLatestVersion)
	{
		// Passes an empty latest version number to the shared writer.
		return generateOtherpropsForFonto(IDENT_PREFIX, fontoDocumentId, language, fontoDocumentIdLatestVersion, docVersionIdLatestVersion, "");
	}

	public static boolean isMyOtherprops(String otherprops)
	{
		return startsWithIdentPrefix(otherprops, IDENT_PREFIX);
	}

}
