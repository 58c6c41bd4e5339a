/*
 * Works as a SAX ContentHandler that reads an email settings XML document into the EmailConfig it
 * is given. startElement and endElement track whether parsing is inside the current_settings
 * element, and only there do child elements copy their value attribute into EmailConfig. Each
 * value is trimmed and passed to the matching setter. The port is parsed as an integer,
 * authenticate as a boolean, and the password is decrypted first. The remaining ContentHandler
 * callbacks do nothing.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.Encryption;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class EmailConfigHandler implements org.xml.sax.ContentHandler {
	private static Logger log = LogMgr.getLogger(EmailConfigHandler.class);

	public static final String DOCUMENTTAG = "email_enviroment_settings";
	public static final String DEFAULTSTAG = "default_settings";
	public static final String CURRENTTAG = "current_settings";
	public static final String PROTOCOLTAG = "protocol";
	public static final String HOSTURLTAG = "host_url";
	public static final String HOSTPORTTAG = "host_port";
	public static final String AUTHENTICATE = "authenticate";
	public static final String FROMADDRESSTAG = "from_address";
	public static final String USERNAMETAG = "user_name";
	public static final String USERPASSWORDTAG = "user_password";

	public static final String VALUE_ATTR_TAG = "value"; 

	// key used to decrypt the stored password (placeholder)
	private static final byte[] hash = {'P','L','A','C','E','H','O','L','D','R'};

	/**
	 * Public flags that are set when the defaults or current section opens and cleared when it
	 * closes.
	 */
	public boolean inDefaults = false;
	public boolean inCurrent = false;

	private EmailConfig emailConfig;

	public EmailConfigHandler(EmailConfig emailConfig) {
		this.emailConfig = emailConfig;
	}

	public void setDocumentLocator(Locator locator) { 
	}

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/**
	 * Tags are matched on qName, ignoring case. A missing value attribute makes trim throw
	 * NullPointerException, and a non-numeric host_port makes parseInt throw
	 * NumberFormatException. Only the password step catches exceptions: a failed decryption is
	 * logged and setPassword is skipped, so the earlier password stays.
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts)
	throws SAXException {

		if (qName.equalsIgnoreCase(DEFAULTSTAG)) {
			inDefaults = true; 
		} else if (qName.equalsIgnoreCase(CURRENTTAG)) {
			inCurrent = true; 
		} else if (inCurrent && qName.equalsIgnoreCase(PROTOCOLTAG)) {
			emailConfig.setProtocol(atts.getValue(VALUE_ATTR_TAG).trim()); 
		} else if (inCurrent && qName.equalsIgnoreCase(HOSTURLTAG)) {
			emailConfig.setHostURL(atts.getValue(VALUE_ATTR_TAG).trim());
		} else if (inCurrent && qName.equalsIgnoreCase(HOSTPORTTAG)) {
			emailConfig.setHostPort(Integer.parseInt(atts.getValue(VALUE_ATTR_TAG).trim()));
		} else if (inCurrent && qName.equalsIgnoreCase(FROMADDRESSTAG)) {
			emailConfig.setFromAddress(atts.getValue(VALUE_ATTR_TAG).trim());
		} else if (inCurrent && qName.equalsIgnoreCase(USERNAMETAG)) {
			emailConfig.setUsername(atts.getValue(VALUE_ATTR_TAG).trim());
		} else if (inCurrent && qName.equalsIgnoreCase(USERPASSWORDTAG)) {
			try {  
				emailConfig.setPassword(Encryption.decrypt(atts.getValue(VALUE_ATTR_TAG).trim(), hash));
			} catch (Exception e) {
				log.logp(Level.SEVERE, null, "startElement", "failed decrypting password", e);
			}
		} else if (inCurrent && qName.equalsIgnoreCase(AUTHENTICATE)) { 
			// new Boolean(String) gives true only for "true" in any letter case; any other text,
			// such as "yes", gives false.
			emailConfig.setAuthenticate(new Boolean(atts.getValue(VALUE_ATTR_TAG).trim()).booleanValue());
		}
	}

	/**
	 * Clearing the flag at the closing tag keeps elements after current_settings from overwriting
	 * the config.
	 */
	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		if (qName.equalsIgnoreCase(DEFAULTSTAG)) {
			inDefaults = false;
		} else if (qName.equalsIgnoreCase(CURRENTTAG)) {
			inCurrent = false;
		} 
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	public void processingInstruction(String target, String data) throws SAXException {
	}

	public void skippedEntity(String name) throws SAXException {
	}

}
