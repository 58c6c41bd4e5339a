package com.dorviza.webcenter.customization;

import java.io.Serializable;
import java.util.Objects;

/**
 * An image of a customization (background image, favicon), by its path relative to the
 * customizations directory; an empty path means none.
 */
public class CustomizationImage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String relativePath;

	public CustomizationImage(String relativePath) {
		this.relativePath = null == relativePath ? "" : relativePath;
	}

	public String getRelativePath() {
		return relativePath;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CustomizationImage && Objects.equals(relativePath, ((CustomizationImage) obj).relativePath);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(relativePath);
	}
}
