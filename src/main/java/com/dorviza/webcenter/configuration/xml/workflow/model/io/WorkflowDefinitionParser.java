/*
 * Parses workflow definition XML into a WorkflowDefinition from a string, raw bytes or an
 * already-built DOM Document. The string form encodes as UTF-8 and delegates to the byte form,
 * which parses through SecureXmlProcessingFactoryProvider and passes the document on. The Document
 * form deserializes the root element with WorkflowDefinitionXmlAdapter under the given XmlContext.
 */
package com.dorviza.webcenter.configuration.xml.workflow.model.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.xml.workflow.model.WorkflowDefinition;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class WorkflowDefinitionParser {

    private WorkflowDefinitionParser() {
        //Parser utility class
    }

    /**
     * Returns null for input that StringUtils.checkForValue rejects, without touching the context;
     * parse failures propagate as the declared checked exceptions.
     */
    public static WorkflowDefinition parse(String xml, XmlContext context) throws IOException, SAXException, ParserConfigurationException {
        if(!StringUtils.checkForValue(xml)) {
            return null;
        }
        return parse(xml.getBytes(StandardCharsets.UTF_8), context);
    }

    public static WorkflowDefinition parse(byte[] xml, XmlContext context) throws IOException, SAXException, ParserConfigurationException {
        if(!StringUtils.checkForValue(xml)) {
            return null;
        }
        // try-with-resources closes the stream even when parsing throws.
        try (ByteArrayInputStream bis = new ByteArrayInputStream(xml)) {
            Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(bis);
            return parse(doc, context);
        }
    }


    /**
     * Returns null, not an empty Optional, when the adapter produces no value.
     */
    public static WorkflowDefinition parse(Document document, XmlContext context) {
        return context.deserialize(document.getDocumentElement(), WorkflowDefinitionXmlAdapter.class).orElse(null);
    }
}
