/*
 * A JAXB-mapped note: the element's text goes to value, and the from and annotates attributes go
 * to their fields. JAXB reads and writes the fields directly, as the FIELD access type sets.
 * XliffParser unmarshals notes into this class, and GenerateXliff writes them back as text.
 */
package com.dorviza.xliff.strict;

import java.io.Serializable;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * A note of an XLIFF 1.2 trans-unit: its text, who wrote it ("from") and what it annotates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Note implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlValue
	private String value;
	@XmlAttribute
	private String from;
	/**
	 * GenerateXliff writes this through value(), so the attribute text it writes matches the
	 * XmlEnumValue names that are read.
	 */
	@XmlAttribute
	private AttrTypeAnnotates annotates;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public AttrTypeAnnotates getAnnotates() {
		return annotates;
	}

	public void setAnnotates(AttrTypeAnnotates annotates) {
		this.annotates = annotates;
	}
}
