package com.dorviza.webcenter.textcontent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jakarta.xml.bind.JAXBException;

/**
 * A ContentWrapper for callers that handle text content only: reads and writes the same XML.
 */
public class TextContentWrapper extends ContentWrapper {

	private static final long serialVersionUID = 2318863010911741205L;

	public TextContentWrapper() {
		super((Content) null);
	}

	public TextContentWrapper(final InputStream textContentIS) throws JAXBException {
		super(textContentIS);
	}

	public TextContent getTextContent() {
		return (TextContent) getContent();
	}

	public void setTextContent(TextContent textContent) {
		setContent(textContent);
	}

	public ByteArrayOutputStream updateTextContentObj() throws JAXBException {
		return marshallContentObj();
	}
}
