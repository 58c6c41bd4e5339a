/*
 * Builds the JAXB root element that wraps an ArtworkContentMessageType under the
 * artworkContentMessage name in the GS1 artwork content namespace.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import javax.xml.namespace.QName;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Creates the root element of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlRegistry
public class ObjectFactory {

	private static final QName ARTWORK_CONTENT_MESSAGE_QNAME = new QName("urn:gs1:ecom:artwork_content:xsd:3",
			"artworkContentMessage");

	@XmlElementDecl(namespace = "urn:gs1:ecom:artwork_content:xsd:3", name = "artworkContentMessage")
	public JAXBElement<ArtworkContentMessageType> createArtworkContentMessage(ArtworkContentMessageType value) {
		// The null scope marks a global element, and reusing the constant QName keeps the element
		// name equal to the one declared in the annotation.
		return new JAXBElement<>(ARTWORK_CONTENT_MESSAGE_QNAME, ArtworkContentMessageType.class, null, value);
	}
}
