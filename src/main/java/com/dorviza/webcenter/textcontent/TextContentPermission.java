/*
 * Holds one permission read from three XML attributes. JAXB sets the fields directly. Equality and
 * hashing cover all three values, so two permissions with the same values count as one in hash
 * sets. A clone is a field-by-field copy, and because every field is a String, the copy shares
 * nothing mutable.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.Objects;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A permission of a content: which role (tcp: "CONTENT MANAGER", "APPROVER", "EDITOR", "ADD
 * LANGUAGE") a project role has, for one language or, with "[LANGUAGE]", for the languages it is
 * assigned.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TextContentPermission implements Serializable, Cloneable {

	private static final long serialVersionUID = -5520826468566361404L;

	/**
	 * These attribute names are what stored XML uses, so renaming one would leave the field null
	 * when older files are read.
	 */
	@XmlAttribute(name = "tcp")
	protected String tcp;
	@XmlAttribute(name = "role")
	protected String role;
	@XmlAttribute(name = "lang")
	protected String lang;

	public String getTcp() {
		return tcp;
	}

	public void setTcp(String tcp) {
		this.tcp = tcp;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(obj instanceof TextContentPermission)) {
			return false;
		}
		TextContentPermission other = (TextContentPermission) obj;
		// Objects.equals counts two nulls as equal, so two permissions that both lack lang are
		// equal if tcp and role match.
		return Objects.equals(tcp, other.tcp) && Objects.equals(role, other.role) && Objects.equals(lang, other.lang);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals; change both together.
		return Objects.hash(tcp, role, lang);
	}

	@Override
	public TextContentPermission clone() {
		try {
			// The class implements Cloneable, so the catch only satisfies the checked exception.
			return (TextContentPermission) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// For example, tcp "EDITOR", role "Designer" and lang null give "[EDITOR, Designer,
		// null]".
		return "[" + tcp + ", " + role + ", " + lang + "]";
	}
}
