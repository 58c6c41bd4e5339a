package com.dorviza.webcenter.textcontent;

/**
 * Text of a plain or rich text content.
 */
public class TextDataNormal extends TextData {

	private static final long serialVersionUID = -2211866040916383462L;
}
