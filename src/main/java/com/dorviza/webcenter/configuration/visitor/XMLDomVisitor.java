/*
 * Parses XML into a DOM and walks it depth first. Each element is passed to a handler chosen by
 * tag name, and the listener is notified once the walk is done. Subclasses register handlers in
 * their constructors. Handlers may change the DOM, and toXML then serialises the changed document.
 * The stack holds the ancestors of the element being handled.
 */
package com.dorviza.webcenter.configuration.visitor;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.XmlDomWriter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class XMLDomVisitor {
    /**
     * The element is pushed only after onElement runs, so a handler that peeks sees the element's
     * parent, not the element itself.
     */
    protected Deque<Element> stack = new ArrayDeque<>();
    protected Document document;
    /**
     * There is one consumer per tag name. Registering the same tag again replaces the earlier
     * consumer.
     */
    protected Map<String, Consumer<Element>> handlers = new HashMap<>();
    protected final VisitorListener listener;

    protected XMLDomVisitor(VisitorListener listener) {
        this.listener = listener;
    }

    public void read(byte[] xml) {
        // The bytes are always decoded as UTF-8, whatever encoding the XML declaration names.
        read(new String(xml, StandardCharsets.UTF_8));
    }
    public void read(String xml) {
        // Clearing first keeps ancestors from an earlier walk that threw partway from leaking into
        // this one.
        stack.clear();
        // On a rejected string nothing is parsed, onComplete is not called and the previous
        // document stays in place.
        if (!StringUtils.checkForValue(xml))
            return;
        XMLDomParser parser = new XMLDomParser();
        try {
            visit(parser.getDocument(xml, false, false));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Any parser failure surfaces as a WebCenterRemoteException tagged as an illegal
            // argument.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  "Cannot parse xml...");
        }
    }

    /**
     * Unlike the string overload, this one has no empty-input check.
     */
    public void read(InputStream xml) {
        stack.clear(); 
        XMLDomParser parser = new XMLDomParser();
        try {
            visit(parser.getDocument(xml));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  "Cannot parse xml...");
        }
    }

    private void visit(Document document) {
        this.document = document;
        visitElement(document.getDocumentElement());
        // onComplete fires only after the whole tree, root included, has been visited.
        onComplete();
	}

    /**
     * visit all the element of the document element
     * 
     * @param element Element to check
     */
    public void visitElement(Element element) {
        onElement(element);
        stack.push(element);
        // Recursion depth equals the nesting depth of the XML.
        XMLUtils.children(element).forEach(this::visitElement);
        stack.pop();
    }

    public Document getDocument() {
        return document;
    }
    
 
    /**
     * 
     * Called when an element is reached that might contain some reference data.
     * 
     * @param element
     */
    protected void onElement(Element element) {
        Consumer<Element> consumer = handlers.get(element.getTagName());
         if (consumer!=null) {
             consumer.accept(element);
         }
    }
    
    
    /**
     * Called when the complete document has been handled.
     */
    protected void onComplete() {
        listener.onComplete();
    }
  
    /**
     * Returns the XML document as XMl string.
     * 
     * @return
     */
    public String toXML() {
        // The document stays null until a read has parsed something.
        if (document==null)
            return null;
        return new XmlDomWriter().writeToString(document);
    }
    
    /**
     * Checks if an xml element contains WebCenter IDs.
     * 
     * @param element
     * @return
     */
    protected boolean isIDPattern(Element element) {
        // The result is false when the element has no text or its text is not in WebCenter ID
        // format.
        return XMLUtils.text(element).filter(IdGenerator::isIDFormat).isPresent();
    }
    
    protected boolean hasText(Optional<Element> element, String txt) {
        // An exact match is needed. An empty Optional or an element without text gives false.
        return element.flatMap(XMLUtils::text).filter(s -> s.equals(txt)).isPresent();
    }
}
