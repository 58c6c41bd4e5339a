package com.dorviza.webcenter.indesign;

import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.io.StringReader;

import lombok.Getter;
import lombok.Setter;

/**
 * The settings an InDesign Server reports about itself: the "serverSettings" XML its settings
 * script returns. A new instance holds the defaults used when a server could not be read.
 */
@Getter
@Setter
@XmlRootElement(name = "serverSettings")
@XmlAccessorType(XmlAccessType.FIELD)
public class InDesignServerSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean nonBlockingSessionSupport;
	private boolean sessionSupportLoggingEnabled;
	private int sessionSupportMaxWait;
	/** Seconds after which the server ends an idle session. */
	private int sessionTimeout;
	private String eskoExtensionsVersion;

	public static InDesignServerSettings fromXml(String xml) throws Exception {
		return SecureXmlProcessingFactoryProvider.unmarshallSource(InDesignServerSettings.class, new StringReader(xml));
	}
}
