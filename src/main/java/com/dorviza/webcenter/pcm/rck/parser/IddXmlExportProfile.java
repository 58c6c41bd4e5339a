/*
 * Derives paragraph and character style names for the IDD XML export. Paragraph styles come from
 * the root-first path of a fragment's ancestor tags, tested against fixed patterns in order, with
 * a counting fallback for lists nested deeper than two levels. Character styles join the active
 * flag names and any output classes with spaces. The two boolean settings are only stored and read
 * back here.
 */
package com.dorviza.webcenter.pcm.rck.parser;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.pcm.rck.data.CharacterStyling;
import com.dorviza.webcenter.pcm.rck.data.RichContent;
import com.dorviza.webcenter.pcm.rck.data.RichContentContainer;
import com.dorviza.webcenter.pcm.rck.data.StyledCharacter;
import com.dorviza.webcenter.pcm.rck.data.TextFragment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IddXmlExportProfile
{

	private static final Pattern pRegex = Pattern.compile("(?<!li)\\/p\\/$");
	private static final Pattern h1Regex = Pattern.compile("\\/h1\\/$");
	private static final Pattern h2Regex = Pattern.compile("\\/h2\\/$");
	private static final Pattern h3Regex = Pattern.compile("\\/h3\\/$");
	private static final Pattern ol1Regex = Pattern.compile("(?<!li)\\/ol\\/li\\/p\\/$");
	private static final Pattern ul1Regex = Pattern.compile("(?<!li)\\/ul\\/li\\/p\\/$");
	private static final Pattern ol2Regex = Pattern.compile("(?<!li)\\/(ul|ol)\\/li\\/ol\\/li\\/p\\/$");
	private static final Pattern ul2Regex = Pattern.compile("(?<!li)\\/(ul|ol)\\/li\\/ul\\/li\\/p\\/$");
	/**
	 * Matches a path that ends in one or more list item steps around a p; it is tested last, so it
	 * only catches paths the fixed two-level patterns miss.
	 */
	private static final Pattern olulNRegex = Pattern.compile("(?<!li/)(?:/(?:ul|ol)/li)+?/p/$");
	private static final Pattern subItemRegex = Pattern.compile("(/(?:ul|ol)/li)");

	private boolean includeXmlHeader = false;
	private boolean useAdobeNs = true;

	public IddXmlExportProfile()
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
		StringBuilder parentPath = new StringBuilder();
		RichContentContainer<? extends RichContent> parent = textFragment.getParent();
		while (parent != null)
		{
			// Inserting "/" and then the tag at the front yields a root-first "tag/" path, such as
			// "div/ul/li/p/".
			parentPath = parentPath.insert(0, "/").insert(0, parent.getXhtmlTag());
			parent = parent.getParent();
		}
		return getParaNameForPath(parentPath.toString());
	}

	public String getParaNameForPath(String path)
	{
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
		// Unlike the fixed names elsewhere, these names contain a space, for example "Unordered
		// Item".
		if (ul1Regex.matcher(path).find())
		{
			return "Unordered Item";
		}
		if (ol1Regex.matcher(path).find())
		{
			return "Ordered Item";
		}
		if (ul2Regex.matcher(path).find())
		{
			return "Unordered Subitem";
		}
		if (ol2Regex.matcher(path).find())
		{
			return "Ordered Subitem";
		}
		if (olulNRegex.matcher(path).find())
		{
			return getParaNameForSubPath(path);
		}
		return "";
	}

	/**
	 * Counts every list item step anywhere in the path and lets the last one choose ordered or
	 * unordered, adding one "sub" for each level past two. For "div/ul/li/ol/li/ul/li/p/", three
	 * steps are found and the last is "/ul/li", giving "Unordered Subsubitem".
	 */
	private String getParaNameForSubPath(String path)
	{
		Matcher subItemMatcher = subItemRegex.matcher(path);
		int itemDepth = 0;
		String lastGroup = "";
		while (subItemMatcher.find())
		{
			itemDepth++;
			lastGroup = subItemMatcher.group();
		}
		StringBuilder styleName = new StringBuilder();
		if (lastGroup.startsWith("/ol/"))
		{
			styleName.append("Ordered Sub");
		}
		else
		{
			styleName.append("Unordered Sub");
		}
		// A depth of two or less adds nothing here, which gives plain "Ordered Subitem" or
		// "Unordered Subitem".
		for (int i = 0; i < itemDepth - 2; i++)
		{
			styleName.append("sub");
		}
		styleName.append("item");
		return styleName.toString();
	}

	public String getCharacterStyleName(StyledCharacter sChar)
	{
		ArrayList<String> charStyles = new ArrayList<>();
		CharacterStyling cStyle = sChar.getStyling();
		if (cStyle.isBold())
		{
			charStyles.add("Bold");
		}
		if (cStyle.isItalic())
		{
			charStyles.add("Italic");
		}
		if (cStyle.isUnderline())
		{
			charStyles.add("Underline");
		}
		if (cStyle.isStrike())
		{
			charStyles.add("Strike");
		}
		if (cStyle.isSub())
		{
			charStyles.add("Sub");
		}
		if (cStyle.isSuper())
		{
			charStyles.add("Super");
		}
		// Output classes go in as one more name after the flags, only when checkForValue accepts
		// them.
		if (StringUtils.checkForValue(cStyle.getOutputclasses()))
		{
			charStyles.add(cStyle.getOutputclasses());
		}
		if (!charStyles.isEmpty())
		{
			// Names are joined with spaces, so bold italic text gives "Bold Italic"; with no flags
			// and no output classes the result is null.
			return String.join(" ", charStyles);
		}
		return null;
	}

}
