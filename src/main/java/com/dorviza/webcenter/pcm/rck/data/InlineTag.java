/*
 * Represents a self-closing markup tag that sits among styled text pieces. The constructor rejects
 * a null name, a blank name, or a name containing a space, so the name can be written directly as
 * "<name/>" in both XHTML and Idd XML output. The tag adds nothing to plain text, and it matches
 * visually only another inline tag with the same name.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;

public class InlineTag extends StyledTextFragmentPiece{

	public String tag;
	
	public InlineTag(String tag){
		this(tag, new CharacterStyling());
	}
	
	public InlineTag(String tag, CharacterStyling styling){
		// trim() makes a name made only of whitespace count as empty. The check below catches
		// spaces inside the name.
		if(tag == null || tag.trim().length() == 0){
			throw new IllegalArgumentException("An inline tag can't be empty!");
		}
		
		if(tag.contains(" ")){
			throw new IllegalArgumentException("An inline tag can't have spaces in the name of the tag!");
		}

		this.tag = tag;
		this.styling = styling;
	}
	
	
	
	public String getTag() {
		return tag;
	}

	@Override
	public boolean visualEquals(StyledTextFragmentPiece otherStyledTextFragmentPiece) {
		if(otherStyledTextFragmentPiece instanceof InlineTag){
			InlineTag otherInlineTag = (InlineTag)otherStyledTextFragmentPiece;
			// Styling is not compared, so two tags with the same name but different
			// CharacterStyling count as visually equal.
			return tag.equals(otherInlineTag.getTag());
		}

		return false;
	}

	public String toXhtml() {
		return "<" + tag + "/>";
	}

	public String toSimpleText() {
		return "";
	}

	public String toIddXml(IddXmlExportProfile profile) {
		return "<" + tag + "/>";
	}

	@Override
	public boolean visualEquals(StyledCharacter styledCharacter, boolean isIgnoreCase) {
		// A tag never matches a single character, whatever the case flag is.
		return false;
	}

}
