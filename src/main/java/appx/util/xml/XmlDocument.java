package appx.util.xml;

import java.io.Serializable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/**
 * Wrapper around a DOM document, either given or created empty with its root element.
 */
public class XmlDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Document document;

    /**
     * Creates an empty document whose root element is rootName in namespaceURI (null for none).
     * A DOCTYPE is added when publicId or systemId is given.
     */
    public XmlDocument(String rootName, String publicId, String systemId,
	    String namespaceURI) throws ParserConfigurationException {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	factory.setNamespaceAware(true);
	DOMImplementation impl = factory.newDocumentBuilder().getDOMImplementation();
	DocumentType docType = null;
	if (publicId != null || systemId != null)
	    docType = impl.createDocumentType(rootName, publicId, systemId);
	document = impl.createDocument(namespaceURI, rootName, docType);
    }

    public XmlDocument(Document document) {
	this.document = document;
    }

    /**
     * @return the wrapped DOM document
     */
    public Document getDomInterface() {
	return document;
    }
}
