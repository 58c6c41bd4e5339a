package com.dorviza.webcenter.pcm.rck.data;

/**
 * One piece of a styled text fragment: a character, an inline image or an inline tag, each with
 * its character styling.
 */
public abstract class StyledTextFragmentPiece {

	protected CharacterStyling styling;

	public CharacterStyling getStyling() {
		return styling;
	}

	public abstract boolean visualEquals(StyledTextFragmentPiece otherStyledTextFragmentPiece);

	public abstract boolean visualEquals(StyledCharacter styledCharacter, boolean isIgnoreCase);
}
