/*
 * A single character paired with its styling, compared with other pieces by the character and by
 * how its styling looks, where spaces get a looser styling check.
 */
package com.dorviza.webcenter.pcm.rck.data;

public class StyledCharacter extends StyledTextFragmentPiece {

    private final char character;

    public StyledCharacter(char character, CharacterStyling styling) {
        this.character = character;
        this.styling = styling;
    }

    public char getCharacter() {
        return character;
    }

    @Override
    public boolean visualEquals(StyledCharacter character, boolean isIgnoreCase) {
        // Ignoring case compares one-character strings, so 'a' matches 'A'; otherwise the raw
        // chars must be identical.
        boolean isSameChar = isIgnoreCase ? character.toString().equalsIgnoreCase(this.toString())
                : character.getCharacter() == this.character;

        if(!isSameChar){
            return false;
        }
        // Both characters already match here, so testing the other one decides for both; a space
        // uses the looser empty-space styling comparison.
        if(isWhiteSpace(character.getCharacter())) {
            return this.styling.visualEqualsEmptySpace(character.getStyling());
        }

        return this.styling.visualEquals(character.getStyling());
    }

    public static boolean isWhiteSpace(StyledTextFragmentPiece styledTextFragmentPiece) {
        if(styledTextFragmentPiece instanceof StyledCharacter){
            StyledCharacter styledCharacter = (StyledCharacter)styledTextFragmentPiece;
            return isWhiteSpace(styledCharacter.getCharacter());
        }
        return false;
    }

    public static boolean isWhiteSpace(StyledCharacter character){
        return isWhiteSpace(character.getCharacter());
    }

    public static boolean isWhiteSpace(char character){
        // Only the plain space counts, so tabs and newlines return false.
        return character==' ';
    }

    @Override
    public String toString(){
        return Character.toString(character);
    }

    @Override
    public boolean visualEquals(StyledTextFragmentPiece otherStyledTextFragmentPiece) {
        // Any other kind of piece never matches, and this overload always compares
        // case-sensitively.
        if(otherStyledTextFragmentPiece instanceof StyledCharacter){
            return this.visualEquals((StyledCharacter)otherStyledTextFragmentPiece, false);
        }
        return false;
    }
}
