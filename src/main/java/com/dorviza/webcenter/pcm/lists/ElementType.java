package com.dorviza.webcenter.pcm.lists;

import java.awt.Color;
import java.io.Serializable;

/**
 * A row of the element types list: the code of a text element type, how it is shown (name and
 * color) and the guidance for whoever writes it.
 */
public class ElementType implements Serializable {

	private static final long serialVersionUID = -6148924394437712338L;

	private final String code;
	private String readableForm;
	private String color;
	private String category;
	private String responsible;
	private String description;
	private String example;
	private String instruction;

	public ElementType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getReadableForm() {
		return readableForm;
	}

	public void setReadableForm(String readableForm) {
		this.readableForm = readableForm;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * The color given as hex ("#RRGGBB" or "RRGGBB") or as "r,g,b"; null when it is not set or
	 * cannot be read.
	 */
	public Color getRGBColor() {
		if (color == null || color.isBlank()) {
			return null;
		}
		String value = color.trim();
		try {
			if (value.contains(",")) {
				String[] rgb = value.split(",");
				return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
			}
			return new Color(Integer.parseInt(value.startsWith("#") ? value.substring(1) : value, 16));
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getResponsible() {
		return responsible;
	}

	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExample() {
		return example;
	}

	public void setExample(String example) {
		this.example = example;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
}
