package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.util.StringUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Character-level style flags plus an optional custom style map and a space-separated string of
 * outputclass names.
 */
public class CharacterStyling {

	private boolean isItalic = false;
	private boolean isUnderline = false;
	private boolean isBold = false;
	private boolean isSuper = false;
	private boolean isSub = false;
	private boolean isStrike = false;
	private Map<String, String> generic;
	private String outputclasses;

	public CharacterStyling() {
	}

	public CharacterStyling(List<StyleType> styleTypes) {

		// push adds at the front, so the joined string lists outputclasses in reverse order: style
		// types carrying "a" then "b" give "b a".
		Deque<String> allOutputclasses = new ArrayDeque<String>();

		for (StyleType styleType : styleTypes) {
			if (styleType == StyleType.BOLD) {
				isBold = true;
			} else if (styleType == StyleType.ITALIC) {
				isItalic = true;
			} else if (styleType == StyleType.UNDERLINE) {
				isUnderline = true;
			} else if (styleType == StyleType.SUPER) {
				isSuper = true;
			} else if (styleType == StyleType.SUB) {
				isSub = true;
			}  else if (styleType == StyleType.STRIKE) {
				isStrike = true;
			} else if (styleType.getName().equals("generic") && styleType.getDetails() != null) {
				// The map is created lazily, so getCustomStyle returns null when no generic style
				// carried details. Later details overwrite earlier values for the same key.
				if (generic == null) {
					generic = new HashMap<String, String>();
				}
				generic.putAll(styleType.getDetails());
			} else if (StringUtils.compare(styleType.getName(),"outputclass")) {
				allOutputclasses.push(styleType.getOutputclasses());
			}
		}
		// outputclasses stays null, not an empty string, when no outputclass style was given.
		if (!allOutputclasses.isEmpty()) {
			outputclasses = allOutputclasses.stream()
					.collect(Collectors.joining(" "));
		}

	}

	public boolean isItalic() {
		return isItalic;
	}

	public void setItalic(boolean isItalic) {
		this.isItalic = isItalic;
	}

	public boolean isUnderline() {
		return isUnderline;
	}

	public void setUnderline(boolean isUnderline) {
		this.isUnderline = isUnderline;
	}

	public boolean isBold() {
		return isBold;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
	}

	public boolean isSuper() {
		return isSuper;
	}

	public void setSuper(boolean isSuper) {
		this.isSuper = isSuper;
	}

	public boolean isSub() {
		return isSub;
	}

	public void setSub(boolean isSub) {
		this.isSub = isSub;
	}

	public boolean isStrike() {
		return isStrike;
	}

	public void setStrike(boolean isStrike) {
		this.isStrike = isStrike;
	}

	public Map<String, String> getCustomStyle() {
	    return generic;
    }

	public void setCustomStyle(Map<String, String> custom) {
	    this.generic = custom;
	}

	public String getOutputclasses() {
		return outputclasses;
	}

	public void setOutputclasses(String outputclasses) {
		this.outputclasses = outputclasses;
	}

	/**
	 * Compares all visual styles of this object with all visual styles of {@code styling} object.
	 *
	 * Note: Custom formats and outputclasses are not checked.
	 *
	 * @param styling A {@code CharacterStyling} object we are comparing with.
	 *
	 * @return {@code true} if this object has same visual styles as {@code styling}.
	 */
	public boolean visualEquals(CharacterStyling styling) {
		return difference(styling).isEmpty();
	}

	/**
	 * Compares all visual styles of this object with all visual styles of {@code styling} object
	 * and returns list of all differences.
	 *
	 * Note: Custom formats and outputclasses are not checked.
	 *
	 * @param styling A {@code CharacterStyling} object we are comparing with.
	 *
	 * @return {@code List<StyleType>} of all differences with {@code styling}.
	 */
	public List<StyleType> difference(CharacterStyling styling) {
		List<StyleType> differences = new ArrayList<>();

		// Differences are listed in a fixed order: bold, italic, underline, strike, sub, super.
		if(isBold != styling.isBold()) {
			differences.add(StyleType.BOLD);
		}
		if(isItalic != styling.isItalic()) {
			differences.add(StyleType.ITALIC);
		}
		if(isUnderline != styling.isUnderline()) {
			differences.add(StyleType.UNDERLINE);
		}
		if(isStrike != styling.isStrike()) {
			differences.add(StyleType.STRIKE);
		}
		if(isSub != styling.isSub()) {
			differences.add(StyleType.SUB);
		}
		if(isSuper != styling.isSuper()) {
			differences.add(StyleType.SUPER);
		}

		return differences;
	}

	/**
	 * Compares only visual styles of {@code WHITESPACE} characters of this object
	 * with all visual styles of  {@code styling} object.
	 *
	 * <i>Note: Underline and strike styling can affect white space appearance.</i>
	 *
	 * @param styling A {@code CharacterStyling} object we are comparing with.
	 *
	 * @return {@code true} if this object has same visual styles as {@code styling} for {@code WHITESPACE}s.
	 */
	public boolean visualEqualsEmptySpace(CharacterStyling styling) {
		// other styles have no visual impact
		return (isUnderline == styling.isUnderline() && isStrike == styling.isStrike());
	}

	public CharacterStyling copy() {
		CharacterStyling copy = new CharacterStyling();
		copy.setBold(this.isBold());
		copy.setItalic(this.isItalic());
		copy.setUnderline(this.isUnderline());
		copy.setStrike(this.isStrike);
		copy.setSub(this.isSub());
		copy.setSuper(this.isSuper());
		// The copy shares the same custom style map instance, so changing that map through one
		// object changes the other.
		copy.setCustomStyle(this.getCustomStyle());
		copy.setOutputclasses(this.getOutputclasses());

		return copy;
	}
}
