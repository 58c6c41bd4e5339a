package com.dorviza.xliff.strict;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;

/**
 * Values of the XLIFF 1.2 "annotates" attribute of a note: the part of the trans-unit the note is about.
 */
@XmlEnum
public enum AttrTypeAnnotates {
	@XmlEnumValue("source") SOURCE("source"),
	@XmlEnumValue("target") TARGET("target"),
	@XmlEnumValue("general") GENERAL("general");

	private final String value;

	AttrTypeAnnotates(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static AttrTypeAnnotates fromValue(String value) {
		for (AttrTypeAnnotates annotates : values()) {
			if (annotates.value.equals(value)) {
				return annotates;
			}
		}
		return null;
	}
}
