/*
 * Derives style names for export from rich content. A text fragment's paragraph style comes from
 * the chain of its ancestors' XHTML tags, joined root first with a trailing slash, such as
 * "div/ul/li/p/", which is tested against fixed patterns in order. A character's style joins the
 * names of its active formatting flags. The two boolean settings are only stored and read back
 * here.
 */
package com.dorviza.webcenter.pcm.rck.parser;

import com.dorviza.webcenter.pcm.rck.data.RichContent;
import com.dorviza.webcenter.pcm.rck.data.RichContentContainer;
import com.dorviza.webcenter.pcm.rck.data.StyledCharacter;
import com.dorviza.webcenter.pcm.rck.data.TextFragment;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CHILIXmlExportProfile
{

	/**
	 * The (?<!li) lookbehinds stop a p or list that sits directly inside an li from counting as
	 * top level; each pattern also needs a "/" before its first tag, so a tag at the root of the
	 * path never matches.
	 */
	private static Pattern pRegex = Pattern.compile("(?<!li)\\/p\\/$");
	private static Pattern h1Regex = Pattern.compile("\\/h1\\/$");
	private static Pattern h2Regex = Pattern.compile("\\/h2\\/$");
	private static Pattern h3Regex = Pattern.compile("\\/h3\\/$");
	private static Pattern ol1Regex = Pattern.compile("(?<!li)\\/ol\\/li\\/p\\/$");
	private static Pattern ul1Regex = Pattern.compile("(?<!li)\\/ul\\/li\\/p\\/$");
	private static Pattern ol2Regex = Pattern.compile("(?<!li)\\/(ul|ol)\\/li\\/ol\\/li\\/p\\/$");
	private static Pattern ul2Regex = Pattern.compile("(?<!li)\\/(ul|ol)\\/li\\/ul\\/li\\/p\\/$");

	private boolean includeXmlHeader = false;
	private boolean useAdobeNs = true;

	public CHILIXmlExportProfile()
	{
	}

	public boolean includeXmlHeader()
	{
		return includeXmlHeader;
	}

	public void setIncludeXmlHeader(boolean includeXmlHeader)
	{
		this.includeXmlHeader = includeXmlHeader;
	}

	public boolean useAdobeNs()
	{
		return useAdobeNs;
	}

	public void setUseAdobeNs(boolean useAdobeNs)
	{
		this.useAdobeNs = useAdobeNs;
	}

	public String getParagraphStyleName(TextFragment textFragment)
	{
		String parentPath = "";
		RichContentContainer<? extends RichContent> parent = textFragment.getParent();
		while (parent != null)
		{
			// Each tag is put in front of the path built so far, so the path runs from the root
			// down and ends with a slash.
			parentPath = parent.getXhtmlTag() + "/" + parentPath;
			parent = parent.getParent();
		}
		return getParaNameForPath(parentPath);
	}

	public String getParaNameForPath(String path)
	{
		// Order matters: "div/ul/li/ol/li/p/" fails the first six tests and matches ol2Regex,
		// giving "OrderedSubitem", while lists nested three deep match no pattern and get an empty
		// name.
		if (pRegex.matcher(path).find())
		{
			return "";
		}
		if (h1Regex.matcher(path).find())
		{
			return "Header1";
		}
		if (h2Regex.matcher(path).find())
		{
			return "Header2";
		}
		if (h3Regex.matcher(path).find())
		{
			return "Header3";
		}
		if (ul1Regex.matcher(path).find())
		{
			return "UnorderedItem";
		}
		if (ol1Regex.matcher(path).find())
		{
			return "OrderedItem";
		}
		if (ul2Regex.matcher(path).find())
		{
			return "UnorderedSubitem";
		}
		if (ol2Regex.matcher(path).find())
		{
			return "OrderedSubitem";
		}
		return "";
	}

	public String getCharacterStyleName(StyledCharacter sChar)
	{
		ArrayList<String> charStyles = new ArrayList<>();
		if (sChar.getStyling().isBold())
		{
			charStyles.add("Bold");
		}
		if (sChar.getStyling().isItalic())
		{
			charStyles.add("Italic");
		}
		if (sChar.getStyling().isUnderline())
		{
			charStyles.add("Underline");
		}
		if (sChar.getStyling().isStrike())
		{
			charStyles.add("Strike");
		}
		if (sChar.getStyling().isSub())
		{
			charStyles.add("Sub");
		}
		if (sChar.getStyling().isSuper())
		{
			charStyles.add("Super");
		}
		if (charStyles.size() > 0)
		{
			// Names are joined with no separator in fixed order, so bold italic text gives
			// "BoldItalic"; with no flags set the result is null.
			return String.join("", charStyles);
		}
		return null;
	}

}
