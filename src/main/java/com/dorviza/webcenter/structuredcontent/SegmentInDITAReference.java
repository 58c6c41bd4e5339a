package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;

/**
 * A reference to a reusable segment in a DITA document, marked in otherprops by the "SEGMENT:"
 * prefix (StructureContentFactory.XML_SEGMENT_PREFIX).
 */
public class SegmentInDITAReference extends InDITAReference
{
	private static final long serialVersionUID = 1L;
	private static final String IDENT_PREFIX = "SEGMENT:";

	public SegmentInDITAReference(String otherprops)
	{
		super(otherprops);
	}

	@Override
	protected String identPrefix()
	{
		return IDENT_PREFIX;
	}

	public static String generateOtherpropsForOutput(String docVersionId, String topicLanguage, String languageOfReference)
	{
		// Example: "SEGMENT:ID:id-24;LANGUAGE:de"; the language part appears only when it is set
		// and differs from topicLanguage.
		return IDENT_PREFIX +
				XML_ID + ":" + docVersionId +
				(StringUtils.checkForValue(languageOfReference) && !languageOfReference.equals(topicLanguage)
					? XML_DIVIDER + XML_LANGUAGE + ":" + languageOfReference
					: "");
	}

	public static String generateOtherpropsForFonto(String fontoDocumentId, String language,
			String fontoDocumentIdLatestVersion, String docVersionIdLatestVersion)
	{
		return generateOtherpropsForFonto(IDENT_PREFIX, fontoDocumentId, language, fontoDocumentIdLatestVersion, docVersionIdLatestVersion, "");
	}

	public static boolean isMyOtherprops(String otherprops)
	{
		return startsWithIdentPrefix(otherprops, IDENT_PREFIX);
	}
}
