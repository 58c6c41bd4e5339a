/*
 * Serializable record pairing a logo file name with its raw bytes.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public record LogoContent(String filename, byte[] content) implements Serializable {
	private static final long serialVersionUID = 1L;
}
