/*
 * Parses and writes the otherprops text that marks a reference inside DITA content. Each subclass
 * supplies an identification prefix; the constructor reads the rest of the text, in one of three
 * forms (a bare ID, a JSON object or semicolon-separated KEY:value pairs), into the fields, and
 * the generate methods write the stored or Fonto form back out.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InDITAReference implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	protected static final String XML_ELEMENT_TYPE = "ELEMENT_TYPE";
	protected static final String XML_ID = "ID";
	protected static final String XML_SCID = "SCID";
	protected static final String XML_LANGUAGE = "LANGUAGE";
	protected static final String XML_DIVIDER = ";";
	
	protected static final String JSON_fontoDocumentId = "fontoDocumentId";
	protected static final String JSON_language = "language";
	protected static final String JSON_fontoDocumentIdLatestVersion = "fontoDocumentIdLatestVersion";
	protected static final String JSON_docVersionIdLatestVersion = "docVersionIdLatestVersion"; // Requires fontoDocumentIdLatestVersion
	
	protected String otherprops;
	protected String docVersionId;
	protected String elementType;
	protected String language;
	protected String scReferenceId;
	protected String fontoDocumentId;
	

	
	protected abstract String identPrefix();

	/**
	 * identPrefix() is called here, before subclass fields are set, so implementations must return
	 * a value that does not depend on them, such as a constant.
	 */
	protected InDITAReference(String otherprops)
	{
		this.otherprops = otherprops;
		extractInfoFromOtherprops(otherprops);
	}
	
	protected void extractInfoFromOtherprops(String otherprops)
	{
		if(startsWithIdentPrefix(otherprops, identPrefix()))
		{
			String info = removeIdentPrefix(otherprops, identPrefix());
			if(StringUtils.checkForValue(info))
			{
				// A bare ID after the prefix becomes the docVersionId and no other field is set.
				if(IdGenerator.isIDFormat(info))
					this.docVersionId=info;
				else
				{
					// Example: {"fontoDocumentId": "132a04ce-09e4-47f8-8c66-f176dcd67ef1","language":"de-de"}
					boolean isJSONFormat = false;
					if(info.startsWith("{"))
					{
						try
						{
							JSONObject json = new JSONObject(info);
							String fontoDocumentIdString = json.optString(JSON_fontoDocumentId);
							if (StringUtils.checkForValue(fontoDocumentIdString))
								this.fontoDocumentId = fontoDocumentIdString;

							String languageString = json.optString(JSON_language);
							if (StringUtils.checkForValue(languageString))
								this.language = languageString;

							isJSONFormat = true;
						}
						catch (JSONException ignore)
						{
							// Text starting with { that is not valid JSON falls through to the
							// key/value parsing below.
							isJSONFormat = false;
						}
					}

					if (!isJSONFormat)
					{
						// ELEMENT_TYPE:topicref;ID:id-24;LANGUAGE:en-uk
						// SC Reference (example):	SCID:phrase_reference;LANGUAGE:es
						String[] keyValues=info.split(XML_DIVIDER);
						for(int i=0;i<keyValues.length;i++) {
							// For PCM:ELEMENT_TYPE:topicref;ID:id-24;LANGUAGE:en-uk this yields
							// elementType topicref, docVersionId id-24 and language en-uk; pairs
							// without a colon and unknown keys are ignored, and a value containing
							// a colon keeps only its part up to the next colon.
							String[] keyValue = keyValues[i].split(":");
							if (keyValue.length < 2)
								continue;
							if (XML_ELEMENT_TYPE.equals(keyValue[0]))
								this.elementType = keyValue[1];
							else if (XML_ID.equals(keyValue[0]))
								this.docVersionId = keyValue[1];
							else if (XML_LANGUAGE.equals(keyValue[0]))
								this.language = keyValue[1];
							else if (XML_SCID.equals(keyValue[0]))
							{
								// An SCID value is kept only when
								// StructuredContentMgr.isSCReferenceId accepts it.
								if (StructuredContentMgr.isSCReferenceId(keyValue[1]))
									this.scReferenceId = keyValue[1];
							}
						}
					}
				}
			}
		}
	}
	
	public static boolean startsWithIdentPrefix(String str, String identPrefix)
	{
		// Drops the prefix's last character and matches the remaining name followed by : or ; and
		// anything, or by nothing: with PCM: the texts PCM, PCM;x and PCM:x match, while PCMX does
		// not.
		return StringUtils.checkForValue(str) && str.matches(identPrefix.substring(0, identPrefix.length()-1)+"((:|;).*|$)");
	}

	public static String removeIdentPrefix(String str, String identPrefix)
	{
		// Expects str to start with the prefix name: cuts that name, then one : or ; if present,
		// so PCM;abc gives abc and PCM gives an empty string.
		String result = str.substring(identPrefix.length()-1);
		if(result.startsWith(":") || result.startsWith(";"))
			result = result.substring(1);
		return result;
	}
	
	public String getOtherprops()
	{
		return this.otherprops;
	}

	public String getDocVersionId()
	{
		return this.docVersionId;
	}

	public String getElementType()
	{
		return this.elementType;
	}
	
	public String getLanguage()
	{
		return this.language;
	}

	public String getScReferenceId()
	{
		return this.scReferenceId;
	}

	public void setScReferenceId(String scReferenceId) {
		this.scReferenceId = scReferenceId;
	}

	public String getFontoDocumentId()
	{
		return fontoDocumentId;
	}

	public void setFontoDocumentId(String fontoDocumentId) {
		this.fontoDocumentId = fontoDocumentId;
	}

	public String getOtherpropsForStoringInWebCenter(boolean includeLanguage)
	{
		// Writes the SCID form, e.g. PCM:SCID:phrase_reference;LANGUAGE:es, which the key/value
		// branch of the parser reads back.
		return identPrefix() +
			XML_SCID + ":" + scReferenceId +
			(includeLanguage ? XML_DIVIDER + XML_LANGUAGE + ":" + language : "");
	}

	public String getOtherpropsForFonto(String fontoDocumentIdLatestVersion, String docVersionIdLatestVersion, String latestDocVersionNumber)
	{
		return generateOtherpropsForFonto(identPrefix(), fontoDocumentId, language, fontoDocumentIdLatestVersion, docVersionIdLatestVersion, latestDocVersionNumber);
	}

	public static String generateOtherpropsForFonto(String indentPrefix, String fontoDocumentId, String language,
			String fontoDocumentIdLatestVersion, String docVersionIdLatestVersion, String latestDocVersionNumber)
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JSON_fontoDocumentId, fontoDocumentId);
		if(StringUtils.checkForValue(language))
			jsonObject.put(JSON_language, language);
		// The latest-version document version ID is written only together with the latest-version
		// Fonto document ID.
		if (StringUtils.checkForValue(fontoDocumentIdLatestVersion))
		{
			jsonObject.put(JSON_fontoDocumentIdLatestVersion, fontoDocumentIdLatestVersion);
			jsonObject.put(JSON_docVersionIdLatestVersion, docVersionIdLatestVersion);
		}

		return indentPrefix + jsonObject.toString();
	}

	public boolean isSegment()
	{
		return this instanceof SegmentInDITAReference;
	}

	public boolean isPCMStatement()
	{
		return this instanceof PCMInDITAReference;
	}
}
