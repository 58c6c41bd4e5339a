package com.dorviza.webcenter.smartnames;

import java.io.Serializable;

/**
 * One part of a text with smart names: either plain text or one smart name.
 */
public class SmartNameStringPart implements Serializable {

	private static final long serialVersionUID = -4218004931962522331L;

	private final String text;
	private final SmartName smartName;

	private SmartNameStringPart(String text, SmartName smartName) {
		this.text = text;
		this.smartName = smartName;
	}

	public static SmartNameStringPart makePlainTextPart(String text) {
		return new SmartNameStringPart(text, null);
	}

	public static SmartNameStringPart makeSmartNamePart(SmartName smartName) {
		return new SmartNameStringPart(null, smartName);
	}

	public boolean isTextPart() {
		return smartName == null;
	}

	public boolean isSmartNamePart() {
		return smartName != null;
	}

	/**
	 * The plain text; null for a smart name part.
	 */
	public String getAsText() {
		return text;
	}

	/**
	 * The smart name; null for a plain text part.
	 */
	public SmartName getAsSmartName() {
		return smartName;
	}

	@Override
	public String toString() {
		return isTextPart() ? text : smartName.toString();
	}
}
