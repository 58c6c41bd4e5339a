/*
 * Holds an ordered, mutable list of pieces (styled characters, inline images and inline tags) and
 * edits it in place by trimming, appending, splitting, matching and replacing ranges. Each export
 * method walks the list once and emits XHTML, plain text, InDesign-style XML, CHILI XML or a POI
 * rich text string. Markup is opened and closed by comparing each piece's styling or style name
 * with the previous one. For XHTML, openStyle and closeStyle share a stack of open style types, so
 * tags nest and close in reverse order. split cuts at delimiter characters and passes each run to
 * splitTextUsingStringDelimiter, which may cut it again at whole delimiter words.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.pcm.rck.parser.CHILIXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.SimpleTextExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XSSFRichTextProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XmlUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * A list of piece(s) of text with styling (color, bold, underline etc.) plus inline images.
 */
public class StyledTextFragment extends RichContent implements TextFragment {

	/**
	 * The only state; every method reads or changes this list directly, and the list constructor
	 * stores the caller's list itself, so later edits show up on both sides.
	 */
	private List<StyledTextFragmentPiece> pieces = null;

	public StyledTextFragment() {
		super();
		this.pieces = new ArrayList<>();
	}

	public StyledTextFragment(List<StyledTextFragmentPiece> pieces) {
		super();
		this.pieces = pieces;
	}

	/**
	 * Each char becomes its own StyledCharacter with a fresh default CharacterStyling, so "ab"
	 * yields two unstyled pieces.
	 */
	public StyledTextFragment(String string) {
		this.pieces = new ArrayList<>();
		for (Character character : string.toCharArray()) {
			pieces.add(new StyledCharacter(character, new CharacterStyling()));
		}
	}

	/**
	 * Same as the String constructor, but it reads the characters by iterating the
	 * SimpleTextFragment.
	 */
	public StyledTextFragment(SimpleTextFragment simpleTextFragment) {
		this.pieces = new ArrayList<>();
		for (Character character : simpleTextFragment) {
			pieces.add(new StyledCharacter(character.charValue(), new CharacterStyling()));
		}
	}

	/**
	 * Returns the live list, so a caller that adds or removes entries changes this fragment.
	 */
	public List<StyledTextFragmentPiece> getTextFragmentPieces() {
		return this.pieces;
	}

	/**
	 * Removes whitespace characters from both ends. Each side stops at the first non-whitespace
	 * character or at any image or tag, so whitespace behind an edge image stays; " a " becomes
	 * "a".
	 */
	public void trim() {
		while (!pieces.isEmpty()) {
			if (pieces.get(0) instanceof StyledCharacter && StyledCharacter.isWhiteSpace((StyledCharacter) pieces.get(0))) {
				pieces.remove(0);
			} else {
				break;
			}
		}
		// Walking backwards from the end keeps the remaining indices valid after each removal.
		for (int i = pieces.size() - 1; i >= 0; i--) {
			if (pieces.get(i) instanceof StyledCharacter && StyledCharacter.isWhiteSpace((StyledCharacter) pieces.get(i))) {
				pieces.remove(i);
			} else {
				break;
			}
		}
	}
	/**
	 * An empty list, or an image or tag in first place, counts as no leading whitespace.
	 */
	public boolean isFirstCharWhiteSpace() {
		if (!pieces.isEmpty()) {
			StyledTextFragmentPiece firstPiece = pieces.get(0);
			if (firstPiece instanceof StyledCharacter) {
				StyledCharacter firstChar = (StyledCharacter)firstPiece;
				return StyledCharacter.isWhiteSpace(firstChar);
			}
			return false;
		}
		return false;
	}

    /**
     * Removes at most one piece, so "  a" becomes " a"; split relies on this to move its offset by
     * exactly one.
     */
    public void trimLeadingWhiteSpace() {
		if(isFirstCharWhiteSpace()) {
			pieces.remove(0);
		}
    }

	/**
	 * Mirror of isFirstCharWhiteSpace for the final piece.
	 */
	public boolean isLastCharWhiteSpace() {
		if (!pieces.isEmpty()) {
			StyledTextFragmentPiece lastPiece = pieces.get(pieces.size() - 1);
			if (lastPiece instanceof StyledCharacter) {
				StyledCharacter lastChar = (StyledCharacter) lastPiece;
				return StyledCharacter.isWhiteSpace(lastChar);
			}
			return false;
		}
		return false;
	}

	/**
	 * Removes at most one trailing whitespace character.
	 */
	public void trimTralingWhiteSpace() {
		if(isLastCharWhiteSpace()) {
			pieces.remove(pieces.size()-1);
		}
	}

	/**
	 * Scans back over trailing whitespace. It returns true as soon as it meets '\n', and false at
	 * the first non-whitespace character or non-character piece. "ab\n  " gives true and "ab\nc"
	 * gives false. '\n' is tested before the whitespace check, so it ends the scan.
	 */
	public boolean hasTrailingLineBreak() {
		for (int i = pieces.size() - 1; i >= 0; i--) {
			StyledTextFragmentPiece lastPiece = pieces.get(i);
			if(!(lastPiece instanceof StyledCharacter))
				return false;
			StyledCharacter lastChar = (StyledCharacter)lastPiece;
			if(lastChar.getCharacter() == '\n') {
				return true;
			} else if(!StyledCharacter.isWhiteSpace(lastChar)) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Drops trailing whitespace up to and including the last '\n', and removes only one line
	 * break, so "ab\n\n " becomes "ab\n". If a non-whitespace character comes first, the
	 * whitespace already removed stays removed, so "ab  " becomes "ab".
	 */
	public void trimTralingLineBreak() {
		for(int i = pieces.size()-1;i >= 0;i--) {
			StyledTextFragmentPiece lastPiece = pieces.get(i);
			if(!(lastPiece instanceof StyledCharacter))
				return;
			StyledCharacter lastChar = (StyledCharacter)lastPiece;
			if(lastChar.getCharacter() == '\n') {
				pieces.remove(i);
				return;
			} else if(!StyledCharacter.isWhiteSpace(lastChar)) {
				return;
			} else {
				pieces.remove(i);
			}
		}

	}

	/**
	 * Adds the piece object itself; its styling is not duplicated.
	 */
	public void append(StyledTextFragmentPiece piece) {
		pieces.add(piece);
	}

	/**
	 * The given pieces are added by reference, so both lists then hold the same piece objects.
	 */
	public void append(List<StyledTextFragmentPiece> pieces) {
		this.pieces.addAll(pieces);
	}

	/**
	 * The new character reuses the first piece's CharacterStyling object, whatever kind of piece
	 * that is. Only an empty fragment gets a fresh default styling.
	 */
	public void prepend(char c) {
		if (pieces.size() > 0) {
			StyledTextFragmentPiece firstPiece = pieces.get(0);
			CharacterStyling firstStyling = firstPiece.getStyling();
			pieces.add(0, new StyledCharacter(c, firstStyling));
		} else {
			pieces.add(0, new StyledCharacter(c, new CharacterStyling()));
		}
	}

	/**
	 * Like prepend, but reuses the styling object of the last piece. splitTextUsingStringDelimiter
	 * uses this to insert separator spaces in the neighbouring style.
	 */
	public void append(char c) {
		if (pieces.size() > 0) {
			StyledTextFragmentPiece lastPiece = pieces.get(pieces.size() - 1);
			CharacterStyling lastStyling = lastPiece.getStyling();
			pieces.add(new StyledCharacter(c, lastStyling));
		} else {
			pieces.add(new StyledCharacter(c, new CharacterStyling()));
		}
	}

	/**
	 * Counts all pieces, images and tags included, not only characters.
	 */
	public int size() {
		return pieces.size();
	}

	/**
	 * Other's pieces are shared, not duplicated, so editing a piece later affects both fragments.
	 */
	public void combine(StyledTextFragment other) {
		if (other.size() > 0) {
			pieces.addAll(other.getTextFragmentPieces());
		}
	}

	/**
	 * Splits the styled text fragment into multiple styled text fragments on given character delimiters (including
	 * white space). Every fragment must have at least one character, i.e. we filter out portions that are delimiter
	 * characters only.
	 * 
	 * @param newDelimiterList
	 * @return
	 */
	@Override
	public LinkedHashMap<StyledTextFragment, Integer> split(List<String> newDelimiterList) {
		// Keys keep insertion order, so iterating the result visits fragments left to right. Each
		// value is the piece index where that fragment's text starts in this fragment.
		LinkedHashMap<StyledTextFragment, Integer> fragments = new LinkedHashMap<>();
		StyledTextFragment currentTextFragment = new StyledTextFragment();
		// -1 means no character has been seen in the current run. Images and tags never set it, so
		// a run holding only those is recorded at offset 0.
		int start = -1;
		for (int i = 0; i < pieces.size(); i++) {
			StyledTextFragmentPiece piece = pieces.get(i);
			if(piece instanceof StyledCharacter) {
				StyledCharacter character = (StyledCharacter)piece;
				// A delimiter is matched against the character's string form. Delimiter pieces are
				// never copied into any output fragment.
				if (newDelimiterList.contains(character.toString())) {
					if (currentTextFragment.size() > 0) {
						if (-1 == start) {
							start = 0;
						}
						// The run is split again at whole delimiter words. The result replaces the
						// run only if it yields more than one fragment; otherwise the run is
						// stored as-is.
						LinkedHashMap<StyledTextFragment, Integer> textFragments = splitTextUsingStringDelimiter(currentTextFragment, newDelimiterList, start);
						if (textFragments.size() > 1) {
							for (Map.Entry<StyledTextFragment, Integer> styledText : textFragments.entrySet()) {
								fragments.put(styledText.getKey(), styledText.getValue());
							}
						} else {
							fragments.put(currentTextFragment, start);
						}
						start = -1;
					}
					// A fresh fragment is started even when the run was empty, so consecutive
					// delimiters produce nothing.
					currentTextFragment = new StyledTextFragment();
				} else {
					if (-1 == start) {
						start = i;
					}
					currentTextFragment.append(character);
				}
			} else if (piece instanceof InlineImage) {
				InlineImage inlineImage = (InlineImage) piece;
				currentTextFragment.append(inlineImage);
			} else if (piece instanceof InlineTag) {
				InlineTag inlineTag = (InlineTag) piece;
				currentTextFragment.append(inlineTag);
			}
		}
		// Handles the run after the last delimiter, which is added only when it is non-empty and
		// not already a key.
		if (!fragments.keySet().contains(currentTextFragment) && currentTextFragment.size() > 0) {
			if (-1 == start) {
				start = 0;
			}
			// Only this trailing run loses one leading whitespace character, and its offset moves
			// by one to point at the first kept piece.
			if (currentTextFragment.isFirstCharWhiteSpace()) {
				currentTextFragment.trimLeadingWhiteSpace();
				start++;
			}
			LinkedHashMap<StyledTextFragment, Integer> textFragments = splitTextUsingStringDelimiter(currentTextFragment, newDelimiterList, start);
			if (textFragments.size() > 1) {
				for (Map.Entry<StyledTextFragment, Integer> styledText : textFragments.entrySet()) {
					fragments.put(styledText.getKey(), styledText.getValue());
				}
			} else {
				fragments.put(currentTextFragment, start);
			}
		}
		return fragments;
	}
	/**
	 * Splits the text into words at whitespace and rejoins them with one space, so runs of
	 * whitespace collapse. A word equal to a delimiter ends the current fragment. The next
	 * fragment's offset is index plus the position after that word. An image or tag is kept
	 * as part of the word it sits in.
	 */
	private LinkedHashMap<StyledTextFragment, Integer> splitTextUsingStringDelimiter(StyledTextFragment inputTextFragment, List<String> newDelimiterList, Integer index) {
		// Example with delimiter "or" on "ab or cd" at index 0: "ab" is stored at offset 0, the
		// space after "or" sets start to 6, and "cd" is stored at offset 6.
		LinkedHashMap<StyledTextFragment, Integer> finalTextFragments = new LinkedHashMap<StyledTextFragment, Integer>();
		StyledTextFragment currentTextFragment = new StyledTextFragment();
		StyledTextFragment matchTextFragment = new StyledTextFragment();
		int start = 0;
		for (int i = 0; i < inputTextFragment.size(); i++) {
			StyledTextFragmentPiece piece = inputTextFragment.getTextFragmentPieces().get(i);
			// Anything that is not a whitespace character joins the current word, so images and
			// tags stay inside words.
			if (!(piece instanceof StyledCharacter) || !StyledCharacter.isWhiteSpace((StyledCharacter) piece)) {
				matchTextFragment.append(piece);
			} else {
				// Words are compared through toString, so an image inside a word appears as
				// "<img/>" and never matches a plain delimiter.
				if (!newDelimiterList.contains(matchTextFragment.toString())) {
					if (currentTextFragment.size() > 0) {
						currentTextFragment.append(' ');
						for (int k = 0; k < matchTextFragment.size(); k++) {
							StyledTextFragmentPiece styledTextpiece = matchTextFragment.getTextFragmentPieces().get(k);
							currentTextFragment.append(styledTextpiece);
						}
					} else {
						// The word object itself becomes the current fragment; a new word is
						// created below so the two never share a list.
						currentTextFragment = matchTextFragment;
					}
				} else {
					finalTextFragments.put(currentTextFragment, index + start);
					currentTextFragment = new StyledTextFragment();
					// The next fragment's offset is the position just after the whitespace that
					// ended the delimiter word.
					start = i + 1;
				}
				matchTextFragment = new StyledTextFragment();
			}
		}
		// The last word is appended without a delimiter check, so "ab or" stays one fragment "ab
		// or".
		if (matchTextFragment.size() > 0) {
			if (currentTextFragment.size() > 0) {
				currentTextFragment.append(' ');
			}
			for (int k = 0; k < matchTextFragment.size(); k++) {
				StyledTextFragmentPiece styledTextpiece = matchTextFragment.getTextFragmentPieces().get(k);
				currentTextFragment.append(styledTextpiece);
			}
		}
		// Always stores the current fragment, even when it is empty, for example when the input
		// ends with a delimiter word followed by whitespace.
		finalTextFragments.put(currentTextFragment, index + start);
		return finalTextFragments;
	}
	/**
	 * Both fragments must hold only StyledCharacter pieces; an image or tag in either makes the
	 * cast throw ClassCastException. Fragments of different lengths are unequal without any
	 * comparison.
	 */
	public boolean visualEquals(StyledTextFragment otherTextFragment, boolean isIgnoreCase) {
		if (otherTextFragment.size() != size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			StyledCharacter thisPiece = (StyledCharacter) pieces.get(i);
			StyledCharacter otherPiece = (StyledCharacter) otherTextFragment.getTextFragmentPieces().get(i);
			if (!thisPiece.visualEquals(otherPiece, isIgnoreCase)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if this text fragment has a sequence that visually matches the given pattern and returns it's match index
	 * (start inclusive, end exclusive), null otherwise.
	 * 
	 * @param otherTextFragment
	 * @param isIgnoreCase
	 * @return
	 */
	public Pair<Integer, Integer> visualMatch(StyledTextFragment otherTextFragment, boolean isIgnoreCase) {
		// Tries each start position in turn. In "abcab", pattern "ca" fails at 0 and 1 and matches
		// at 2, giving (2, 4). The same cast precondition as visualEquals applies.
		int i = 0;
		outer: while (i < size()) {
			int start = i;
			// Stops once the remaining pieces are too few for the pattern. An empty pattern
			// matches at (0, 0) unless this fragment is empty, in which case the result is null.
			if (start + otherTextFragment.size() > size()) {
				return null;
			}
			for (int j = 0; j < otherTextFragment.size(); j++) {
				StyledCharacter thisPiece = (StyledCharacter) pieces.get(start + j);
				StyledCharacter otherPiece = (StyledCharacter) otherTextFragment.getTextFragmentPieces().get(j);
				if (!thisPiece.visualEquals(otherPiece, isIgnoreCase)) {
					i++;
					continue outer;
				}
			}
			return Pair.of(start, start + otherTextFragment.size());
		}
		return null;
	}

	/**
	 * Replaces the range [start, end) with the given text fragment piece.
	 * 
	 * @param start
	 * @param end
	 * @param newTextFragmentPiece
	 */
	public void replaceRange(int start, int end, StyledTextFragmentPiece newTextFragmentPiece) {
		// Removing at start each time works because later pieces shift down. On "abcdef", range
		// [2, 4) removes c and d and inserts the new piece at 2. start equal to end only inserts;
		// bounds outside the list throw IndexOutOfBoundsException.
		int length = end - start;
		for (int i = 0; i < length; i++) {
			pieces.remove(start);
		}
		pieces.add(start, newTextFragmentPiece);
	}

	@Override
	public String getXhtmlTag() {
		// A fragment has no single XHTML element of its own.
		throw new UnsupportedOperationException();
	}

	@Override
	public String toXhtml(XhtmlExportProfile profile, int lvl) {
		StringBuilder str = new StringBuilder();
		// Starts from default styling, so styles on the first piece are opened before it.
		CharacterStyling prevStyling = new CharacterStyling();
		Stack<StyleType> styleStack = new Stack<StyleType>();
		for (StyledTextFragmentPiece piece : pieces) {
			CharacterStyling curStyling = piece.getStyling();

			/*
			 * Close styles that end here
			 */
			if (prevStyling.isSuper() && !curStyling.isSuper()) {
				// Closing runs in the reverse order of opening below, so usually the style being
				// closed is already on top of the stack and nothing has to be reopened.
				closeStyle(StyleType.SUPER, str, styleStack);
			}
			if (prevStyling.isSub() && !curStyling.isSub()) {
				closeStyle(StyleType.SUB, str, styleStack);
			}
			if (prevStyling.isBold() && !curStyling.isBold()) {
				closeStyle(StyleType.BOLD, str, styleStack);
			}
			if (prevStyling.isStrike() && !curStyling.isStrike()) {
				closeStyle(StyleType.STRIKE, str, styleStack);
			}
			if (prevStyling.isItalic() && !curStyling.isItalic()) {
				closeStyle(StyleType.ITALIC, str, styleStack);
			}
			if (prevStyling.isUnderline() && !curStyling.isUnderline()) {
				closeStyle(StyleType.UNDERLINE, str, styleStack);
			}
			// TODO: Close color and other style change

			/*
			 * Now open styles that start here
			 */
			if (!prevStyling.isUnderline() && curStyling.isUnderline()) {
				openStyle(StyleType.UNDERLINE, str, styleStack);
			}
			if (!prevStyling.isItalic() && curStyling.isItalic()) {
				openStyle(StyleType.ITALIC, str, styleStack);
			}
			if (!prevStyling.isStrike() && curStyling.isStrike()) {
				openStyle(StyleType.STRIKE, str, styleStack);
			}
			if (!prevStyling.isBold() && curStyling.isBold()) {
				openStyle(StyleType.BOLD, str, styleStack);
			}
			if (!prevStyling.isSub() && curStyling.isSub()) {
				openStyle(StyleType.SUB, str, styleStack);
			}
			if (!prevStyling.isSuper() && curStyling.isSuper()) {
				openStyle(StyleType.SUPER, str, styleStack);
			}
			// TODO: Open color and other style changes

			if (piece instanceof StyledCharacter) {
				StyledCharacter sChar = (StyledCharacter)piece;
				String val = sChar.getCharacter() + "";
				// Line breaks become <br/> elements; every other character is XML-escaped.
				if (val.equals("\n")) {
					str.append("<br/>");
				} else {
					str.append(XmlUtil.escapeXml(sChar.getCharacter()));
				}
			} else if (piece instanceof InlineImage) {
				InlineImage image = (InlineImage)piece;
				str.append(image.toXhtml());
			} else if (piece instanceof InlineTag) {
				InlineTag tag = (InlineTag)piece;
				str.append(tag.toXhtml());
			}
			prevStyling = curStyling;
		}
		// Styles still open after the last piece are closed from the top of the stack down, so
		// nesting stays valid.
		while (styleStack.size() > 0) {
			StyleType styleToClose = styleStack.pop();
			str.append("</");
			str.append(styleToClose.getXhtmlTag());
			str.append(">");
		}
		return str.toString();
	}

	@Override
	public String toSimpleText(SimpleTextExportProfile profile) {
		// Styling is dropped; only characters and the plain-text forms of images and tags are
		// output.
		StringBuilder str = new StringBuilder();
		for (StyledTextFragmentPiece piece : pieces) {
			if (piece instanceof StyledCharacter) {
				StyledCharacter sChar = (StyledCharacter)piece;
				char c = sChar.getCharacter();
				if (profile.doReplaceNonBreakingSpace() && sChar.getCharacter() == '\u00A0') { // unicode code point of non-breaking
																		// space
					c = ' ';
				}
				str.append(c);
			} else if (piece instanceof InlineImage) {
				InlineImage image = (InlineImage)piece;
				str.append(image.toSimpleText());
			} else if (piece instanceof InlineTag) {
				InlineTag tag = (InlineTag)piece;
				str.append(tag.toSimpleText());
			}
		}
		return str.toString();
	}

	/**
	 * Opens a tag for the given type of style (underline, italic...), properties (key, value) are added as a style
	 * attribute.
	 */
	private void openStyle(StyleType type, StringBuilder str, Stack<StyleType> styleStack) {
		// Detail entries become "key: value;" pairs in one escaped style attribute. The type is
		// pushed so that closeStyle and the final loop in toXhtml can close it.
		str.append("<");
		str.append(type.getXhtmlTag());
		if (type.getDetails() != null && type.getDetails().size() > 0) {
			str.append(" style=\"");
			StringBuilder styleStr = new StringBuilder();
			for (Map.Entry<String, String> entry : type.getDetails().entrySet()) {
				styleStr.append(entry.getKey());
				styleStr.append(": ");
				styleStr.append(entry.getValue());
				styleStr.append(";");
			}
			str.append(XmlUtil.escapeXml(styleStr.toString()));
			str.append("\"");
		}
		str.append(">");
		styleStack.add(type);
	}

	/**
	 * The type must be on the stack, or peek eventually throws EmptyStackException. Tags above it
	 * are closed and then reopened in their original order. Example: with ITALIC under BOLD,
	 * closing ITALIC writes the BOLD close tag, then the ITALIC close tag, then opens BOLD again.
	 */
	private void closeStyle(StyleType type, StringBuilder str, Stack<StyleType> styleStack) {
		Stack<StyleType> tempClosedStyles = new Stack<StyleType>();
		while (!styleStack.peek().equals(type)) {
			StyleType styleToTempClose = styleStack.pop();
			str.append("</");
			str.append(styleToTempClose.getXhtmlTag());
			str.append(">");
			tempClosedStyles.add(styleToTempClose);
		}
		StyleType styleToClose = styleStack.pop();
		str.append("</");
		str.append(styleToClose.getXhtmlTag());
		str.append(">");
		while (tempClosedStyles.size() > 0) {
			openStyle(tempClosedStyles.pop(), str, styleStack);
		}
	}

	/**
	 * Creates Adobe's InDesign XML markup
	 */
	@Override
	public String toIddXml(IddXmlExportProfile profile) {
		StringBuilder str = new StringBuilder();
		String pStyleAttr = "pstyle";
		String cStyleAttr = "cstyle";
		// The profile decides whether the style attributes use the aid namespace prefix.
		if (profile.useAdobeNs()) {
			pStyleAttr = "aid:pstyle";
			cStyleAttr = "aid:cstyle";
		}
		String pStyleValue = profile.getParagraphStyleName(this);
		// The parent's output classes are added to the paragraph style, so "Body" with " note "
		// becomes "Body note".
		if(getParent() != null && StringUtils.checkForValue(getParent().getOutputclasses())) {
			pStyleValue = (pStyleValue+" "+getParent().getOutputclasses().trim()).trim();
		}
		str.append("<p " + pStyleAttr + "=\"" + pStyleValue + "\">");
		String prevCharStyle = null;
		for (StyledTextFragmentPiece piece : pieces) {
			if(piece instanceof StyledCharacter) {
				StyledCharacter sChar = (StyledCharacter)piece;
				String curCharStyle = profile.getCharacterStyleName(sChar);
				// A span opens when a style name appears and closes when the name changes or
				// becomes null, so neighbouring characters with the same name share one span.
				if (prevCharStyle == null && curCharStyle != null) {
					// Open a new character style
					str.append("<span " + cStyleAttr + "=\"" + curCharStyle + "\">");
				} else if (prevCharStyle != null && !prevCharStyle.equals(curCharStyle)) {
					// Close current character style
					str.append("</span>");
					if (curCharStyle != null) {
						// Open new character style
						str.append("<span " + cStyleAttr + "=\"" + curCharStyle + "\">");
					}
				}
				if (sChar.getCharacter() == '\n') {
					// A line break is written as a numeric character reference rather than a raw
					// newline.
					str.append("&#xA;");
				} else {
					str.append(XmlUtil.escapeXml(sChar.getCharacter()));
				}
				prevCharStyle = curCharStyle;
			} else if(piece instanceof InlineImage) {
				InlineImage image = (InlineImage)piece;
				// Images and tags leave prevCharStyle unchanged, so an open span continues across
				// them.
				str.append(image.toIddXml(profile));
			} else if(piece instanceof InlineTag) {
				InlineTag tag = (InlineTag)piece;
				str.append(tag.toIddXml(profile));
			}
		}
		if (prevCharStyle != null) {
			str.append("</span>");
		}
		str.append("</p>");
		return str.toString();
	}

	@Override
	public String toCHILIXml(CHILIXmlExportProfile profile) {
		StringBuilder str = new StringBuilder();
		String pstyle = profile.getParagraphStyleName(this);
		if (pstyle != null && !pstyle.isEmpty()) {
			// The paragraph style name serves as both the attribute name and its value.
			str.append("<p " + pstyle + "=\"" + pstyle + "\">");
		} else {
			str.append("<p>");
		}

		String prevCharStyle = null;
		// Only characters are written; images and tags add nothing to the output.
		for (StyledTextFragmentPiece piece : pieces) {
			if(piece instanceof StyledCharacter) {
				StyledCharacter sChar = (StyledCharacter)piece;
				String curCharStyle = profile.getCharacterStyleName(sChar);
				if (prevCharStyle == null && curCharStyle != null) {
					// Open a new character style
					str.append("<span " + curCharStyle + "='" + curCharStyle + "'>");
				} else if (prevCharStyle != null && !prevCharStyle.equals(curCharStyle)) {
					// Close current character style
					str.append("</span>");
					if (curCharStyle != null) {
						// Open new character style
						str.append("<span " + curCharStyle + "='" + curCharStyle + "'>");
					}
				}

				if (sChar.getCharacter() == '\n') {
					str.append("&#xA;");
				} else {
					str.append(XmlUtil.escapeXml(sChar.getCharacter()));
				}
				prevCharStyle = curCharStyle;
			}

		}
		if (prevCharStyle != null) {
			str.append("</span>");
		}
		str.append("</p>");
		return str.toString();
	}

	@Override
	public XSSFRichTextString toXSSFRichTextString(XSSFRichTextProfile profile) {
		XSSFRichTextString string = new XSSFRichTextString("");
		StyledCharacter prevChar = null;
		XSSFFont font = null;
		StringBuilder sameStyleTextRun = null;
		for(StyledTextFragmentPiece piece : pieces) {
			if(piece instanceof StyledCharacter) {
				StyledCharacter curChar = (StyledCharacter)piece;
				// The first character starts a run with the font the profile gives for that
				// character.
				if(prevChar == null && curChar != null) {
					font = profile.getFontFor(curChar);
					sameStyleTextRun = new StringBuilder();
				} else if(!prevChar.getStyling().visualEquals(curChar.getStyling())) {
					// At a style change the run is checked against the limit. Example: with a
					// limit of 10, 6 characters written and a 5-character run, end is 3, giving 9
					// characters plus the ellipsis, exactly 10, and output stops there.
					if(string.length()+sameStyleTextRun.length() >= profile.getMaxTextLength()) {
						// Cut off string, (and add ellipsis)
						int end = profile.getMaxTextLength()-string.length()-1;
						String cutoffString = sameStyleTextRun.substring(0,end);
						string.append(cutoffString,font);
						string.append("\u2026"); // unicode for "..."
						return string;
					} else {
						// Append sameStyleTextRun to string
						string.append(sameStyleTextRun.toString(),font);
						font = profile.getFontFor(curChar);
						sameStyleTextRun = new StringBuilder();
					}
				}
				sameStyleTextRun.append(curChar.getCharacter());
				prevChar = curChar;
			} else if(piece instanceof InlineImage) {
				//TODO: Add image
				throw new UnsupportedOperationException();
			} else if(piece instanceof InlineTag) {
				// TODO: Handle/parse inline tag
			}
		}
		// Both stay null when the fragment has no characters, and an empty string is returned. The
		// final run is cut only when it would exceed the limit, not when it reaches it exactly.
		if(sameStyleTextRun != null && font != null) {
			if(string.length()+sameStyleTextRun.length() > profile.getMaxTextLength()) {
				string.append(sameStyleTextRun.substring(0,profile.getMaxTextLength()-string.length()-1),font);
				string.append("\u2026"); // unicode for "..."
			} else {
				string.append(sameStyleTextRun.toString(),font);
			}
		}
		return string;
	}
	
	@Override
	public String toString(){
		StringBuilder stringBuilder = new StringBuilder();

		for (StyledTextFragmentPiece piece : pieces) {
			if(piece instanceof StyledCharacter) {
				StyledCharacter curChar = (StyledCharacter)piece;
				stringBuilder.append(curChar.getCharacter());
			} else if(piece instanceof InlineImage) {
				stringBuilder.append("<img/>");
			} else if(piece instanceof InlineTag) {
				InlineTag inlineTag = (InlineTag) piece;
				stringBuilder.append("<"+inlineTag.getTag()+"/>");
			}
		}
		return stringBuilder.toString();
	}
}
