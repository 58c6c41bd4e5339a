/*
 * Describes one kind of character styling. There are six shared constants for basic inline tags,
 * plus factory methods for generic styles that carry a detail map and for styles that carry
 * outputclasses. equals and hashCode compare the name, the details and the outputclasses. So two
 * generic styles built separately with equal maps are equal and share one entry in a hash-based
 * set. The name also serves as the XHTML tag.
 */
package com.dorviza.webcenter.pcm.rck.data;

import java.util.Map;
import java.util.Objects;

public class StyleType {
	
	public static final StyleType BOLD = new StyleType("b");

	public static final StyleType ITALIC = new StyleType("i");

	public static final StyleType UNDERLINE = new StyleType("u");

	public static final StyleType STRIKE = new StyleType("strike");

	public static final StyleType SUB = new StyleType("sub");

	public static final StyleType SUPER = new StyleType("sup");

	
	public static final String GENERIC = "generic";

	public static final String OUTPUT_CLASS = "outputclass";
	
	private String name;

	private Map<String, String> details;
	
	private String outputclasses;
	
	/**
	 * Private, so instances come only from the constants and the two factories, but setName can
	 * still change the name later.
	 */
	private StyleType(String name){
		this.name = name;
	}
	
	public static StyleType genericStyle(Map<String, String> details){
		StyleType newType = new StyleType(GENERIC);
		// The map is stored as given. Changing it afterwards changes equals and hashCode, which
		// matters once the style is a key in a hash set or map.
		newType.setDetails(details);
		return newType;
	}
	
	public static StyleType outputclassStyle(String outputclasses){
		StyleType newType = new StyleType(OUTPUT_CLASS);
		newType.setOutputclasses(outputclasses);
		return newType;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDetails(Map<String, String> details) {
		this.details = details;
	}

	public Map<String, String> getDetails() {
		return details;
	}
	
	public String getOutputclasses() {
		return outputclasses;
	}

	public void setOutputclasses(String outputclasses) {
		this.outputclasses = outputclasses;
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts the null details and outputclasses of the constants.
		return Objects.hash(details, name, outputclasses);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof StyleType))
			return false;
		StyleType other = (StyleType) obj;
		return Objects.equals(details, other.details) && Objects.equals(name, other.name)
				&& Objects.equals(outputclasses, other.outputclasses);
	}

	/**
	 * Returns the name unchanged, for example "strike" for STRIKE and "generic" for a generic
	 * style.
	 */
	public String getXhtmlTag(){
		return getName();
	}
}
