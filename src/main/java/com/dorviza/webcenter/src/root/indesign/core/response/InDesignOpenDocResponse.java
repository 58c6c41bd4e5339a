/*
 * JAXB binding for a "response" XML element that carries a numeric document id and a nested
 * document. fromXml unmarshals the text through SecureXmlProcessingFactoryProvider and, when a
 * document element is present, calls calculateSeparations on it before returning. A missing id
 * element leaves serverDocId at 0.
 */
package com.dorviza.webcenter.src.root.indesign.core.response;

import com.dorviza.webcenter.indesign.InDesignDocument;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

@XmlRootElement(name="response")
@XmlAccessorType(XmlAccessType.FIELD)
public class InDesignOpenDocResponse {

	private static final Logger log = LogMgr.getLogger(InDesignOpenDocResponse.class);
	@XmlElement(name="id")
	private long serverDocId;
	@XmlElement(name="document")
	private InDesignDocument indesignDocument;

	public long getServerDocId() {
		return serverDocId;
	}

	public void setServerDocId(long serverDocId) {
		this.serverDocId = serverDocId;
	}

	public InDesignDocument getIndesignDocument() {
		return indesignDocument;
	}

	public void setIndesignDocument(InDesignDocument indesignDocument) {
		this.indesignDocument = indesignDocument;
	}

	public static InDesignOpenDocResponse fromXml(String xmlString) {
		InDesignOpenDocResponse responseXml;

		try {

			responseXml = SecureXmlProcessingFactoryProvider.unmarshallSource(InDesignOpenDocResponse.class, new StringReader(xmlString));
			// A response with no document element skips this step and is still returned.
			if (responseXml.indesignDocument != null) {
				responseXml.indesignDocument.calculateSeparations();
			}
		} catch (Exception e) {
			// Any parse or binding failure is logged with its message only, and null is returned
			// instead of throwing, so callers must check for null.
			log.log(Level.SEVERE, e.getMessage());
			return null;
		}

		return responseXml;
	}
}
