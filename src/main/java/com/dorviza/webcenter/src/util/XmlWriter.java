/*
 * Builds XML text step by step into an Appendable through chained calls, and can also copy a DOM
 * Element tree into it. A stack of open tag names tracks nesting: startTag pushes a name, endTag
 * pops it and checks it, and the stack size sets the indentation. A WriteState records whether the
 * current start tag is still open for attributes (OPENTAG), its content is being written (BODY),
 * or no element is open (NONE). The '>' of a start tag is held back until a child, text or
 * closeStartTag follows, so an element closed while still in OPENTAG comes out self-closing.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.Stack;
import java.util.function.Predicate;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlWriter {

    private final Appendable writer;
    /**
     * Names of the open elements, innermost on top; its size is the nesting depth used for
     * indentation.
     */
    private Stack<String> depth = new Stack<>();
    public enum WriteState {
        OPENTAG,
        CLOSETAG,
        BODY,
        NONE
    }

    private static final char OPENTAG = '<';
    private static final char CLOSETAG = '>';
    private static final char SLASH = '/';
    private static final char EQUALS = '=';
    private static final char SPACE = ' ';
    private static final char QUOTE = '"';
    private static final String NEWLINE = System.lineSeparator();
    private static final String INDENT = "\t";
    private static String ID_ATTRIBUTE = "id";
    private WriteState state = WriteState.NONE;
    private boolean formatted = true;
    /**
     * True when the last thing written was a line break, so endTag indents a closing tag only when
     * it begins a new line.
     */
    private boolean wroteNewLine = false;

    public XmlWriter(Appendable appendable) {
        this.writer = appendable;
    }

    public XmlWriter(Appendable appendable, boolean formatted) {
        this.writer = appendable;
        this.formatted = formatted;
    }

    private void newLine() {
        appendToWriter(NEWLINE);
        wroteNewLine = true;
    }

    /**
     * Writes one tab per open element. startTag calls this before pushing, so an element nested n
     * deep gets n tabs.
     */
    private void indent() {
        if (!this.formatted) return;
        if (this.depth.isEmpty()) return;
        for (int i = 0; i < this.depth.size(); i++) {
            appendToWriter(INDENT);
        }
    }

    /**
     * Formatted trace: startTag("a"), text("b","x"), endTag("a") writes "<a", then ">", a newline,
     * a tab and "<b>x</b>", a newline, then "</a>" and a newline.
     */
    public XmlWriter startTag(String tag) {
        closeStartTag(true);
        indent();
        tag = formatTag(tag);
        this.state = XmlWriter.WriteState.OPENTAG;
        this.depth.push(tag);
        appendToWriter(OPENTAG);
        appendToWriter(tag);
        wroteNewLine = false;
        return this;
    }

    /** Writes the id attribute. */
    public XmlWriter id(String value) {
        attribute(ID_ATTRIBUTE, value);
        return this;
    }

    public XmlWriter attribute(String attribute, String value) {
        // Attributes are accepted only straight after startTag or after another attribute. Any
        // text, child or closeStartTag moves the state to BODY.
        if (this.state != WriteState.OPENTAG) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Attributes can only be written in an open tag context.");
        }
        appendToWriter(SPACE);
        // The name is trimmed and encoded. The value is encoded but not trimmed.
        appendToWriter(XMLUtils.encodeXml(attribute.trim()));
        appendToWriter(EQUALS);
        appendToWriter(QUOTE);
        appendToWriter(XMLUtils.encodeXml(value));
        appendToWriter(QUOTE);
        return this;
    }

    /**
     * A null tag passes through as null, and a blank tag is rejected. Otherwise the surrounding
     * whitespace is removed, so " a " and "a" open and close the same element.
     */
    private String formatTag(String tag) {
        if (tag == null) {
            return null;
        }
        String s = tag.trim();
        if (s.isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Null tag detected.");
        }
        return s;
    }

    /**
     * Because nothing is written between the two calls, this always gives a self-closing element
     * such as "<a/>".
     */
    public XmlWriter tag(String tag) {
        return startTag(tag).endTag(tag);
    }

    public XmlWriter endTag(String tag) {
        if (this.depth.isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Already at document root.");
        }
        String ltag = this.depth.pop();
        // A null tag skips the name check and closes whatever element is on top of the stack.
        if (tag != null) {
            // verify tag matches
            tag = formatTag(tag);
        }
        if (tag != null && !tag.equals(ltag)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    String.format("Tag mismatch, expected <%s> but got <%s>", tag, ltag));
        }
        // This runs after the pop, so the closing tag gets the same number of tabs as its opening
        // tag. After inline text, wroteNewLine is false, so "</b>" stays on the text's line.
        if (formatted && this.wroteNewLine) indent();
        wroteNewLine = false;
        // A start tag that was never closed with '>' is finished as "/>" rather than given a
        // separate closing tag.
        if (this.state == WriteState.OPENTAG) {
            appendToWriter(SLASH);
            appendToWriter(CLOSETAG);
        } else {
            appendToWriter(OPENTAG);
            appendToWriter(SLASH);
            appendToWriter(ltag);
            appendToWriter(CLOSETAG);
        }
        if (formatted) newLine();
        // Closing the outermost element returns to NONE, where attributes and text are rejected
        // until a new startTag.
        this.state = this.depth.isEmpty() ? WriteState.NONE : WriteState.BODY;
        return this;
    }

    public XmlWriter closeStartTag() {
        closeStartTag(true);
        return this;
    }

    /**
     * The text writers pass false so that content follows '>' on the same line. startTag and the
     * public closeStartTag pass true, which puts children on their own lines.
     */
    private void closeStartTag(boolean newline) {
        if (this.state == WriteState.OPENTAG) {
            this.state = WriteState.BODY;
            appendToWriter(CLOSETAG);
            if(newline && formatted) newLine();
        }
    }

    /**
     * Text is refused both at the document root (NONE) and inside a start tag that is still open;
     * the callers close an open start tag first.
     */
    private void assertInBody() {
        if (this.state != WriteState.BODY) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Can't write text outside of body context");
        }
    }

    public XmlWriter text(boolean value) {
        closeStartTag(false);
        assertInBody();
        append(value);
        return this;
    }

    public XmlWriter text(String text) {
        closeStartTag(false);
        assertInBody();
        append(text);
        return this;
    }

    /**
     * Unlike text(String), the string is written unencoded, so the caller is responsible for
     * well-formed markup.
     */
    public XmlWriter raw(String inserted) {
        closeStartTag(false);
        assertInBody();
        appendRaw(inserted);
        return this;
    }

    public XmlWriter text(long text) {
        closeStartTag(false);
        assertInBody();
        append(text);
        return this;
    }

    public XmlWriter text(short text) {
        closeStartTag(false);
        assertInBody();
        append(text);
        return this;
    }

    public XmlWriter text(int text) {
        closeStartTag(false);
        assertInBody();
        append(text);
        return this;
    }

    public XmlWriter text(String tag, boolean value) {
        startTag(tag);
        text(value);
        endTag(tag);
        return this;
    }

    public XmlWriter text(String tag, String text) {
        startTag(tag);
        text(text);
        endTag(tag);
        return this;
    }

    /**
     * A null predicate means always write. When the predicate rejects the text, neither the
     * element nor its tags are written.
     */
    public XmlWriter text(String tag, String text, Predicate<String> textPredicate) {
        if((textPredicate != null) && !textPredicate.test(text)) {
            return this;
        }
        startTag(tag);
        text(text);
        endTag(tag);
        return this;
    }

    public XmlWriter text(String tag, long text) {
        startTag(tag);
        text(text);
        endTag(tag);
        return this;
    }

    public XmlWriter text(String tag, short text) {
        startTag(tag);
        text(text);
        endTag(tag);
        return this;
    }

    public XmlWriter text(String tag, int text) {
        startTag(tag);
        text(text);
        endTag(tag);
        return this;
    }

    private void appendRaw(String value) {
        appendToWriter(value);
        wroteNewLine = false;
    }

    private void append(String value) {
        appendToWriter(XMLUtils.encodeXml(value));
        wroteNewLine = false;
    }

    private void append(boolean value) {
        // A boolean is written as the digit 1 or 0, not as true or false.
        appendToWriter(value ? '1' : '0');
        wroteNewLine = false;
    }

    private void append(short value) {
        appendToWriter(Short.toString(value));
        wroteNewLine = false;
    }

    private void append(long value) {
        appendToWriter(Long.toString(value));
        wroteNewLine = false;
    }

    private void append(int value) {
        appendToWriter(Integer.toString(value));
        wroteNewLine = false;
    }

    /**
     * Every write goes through these two helpers. Because no method here declares IOException, the
     * WebCenterRemoteException thrown in its place must be unchecked.
     */
    private void appendToWriter(char value) {
        try {
            writer.append(value);
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to append data", ex);
        }
    }

    private void appendToWriter(CharSequence value) {
        try {
            writer.append(value);
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to append data", ex);
        }
    }

    /**
     * Concatenate an existing Element object into this builder; only elements, attributes and non-blank text are retained.
     * @param element alleged XML element
     */
    public XmlWriter append(Element element) {
        // The tag name is used both to open and to verify the close, so the element's children
        // must leave the stack balanced.
        this.startTag(element.getTagName());
        NamedNodeMap attributeMap = element.getAttributes();
        // Attributes are copied while the state is still OPENTAG, which is before any child node
        // closes the start tag.
        for (int i = 0; i < attributeMap.getLength(); i++) {
            append(attributeMap.item(i));
        }
        append(element.getChildNodes());
        this.endTag(element.getTagName());
        return this;
    }

    /** utility method to append child nodes lists of an existing element */
    private void append(NodeList childNodes) {
        for (int i = 0; i < childNodes.getLength(); i++) {
            append(childNodes.item(i));
        }
    }

    /** utility method to append existing attribute */
    private void append(Attr attribute) {
        this.attribute(attribute.getName(), attribute.getValue());
    }

    /** utility method to append existing text */
    private void append(Text text) {
        String txt = text.getTextContent();
        // The text is written only when StringUtils.checkForValue accepts it; the rejected text
        // produces no output.
        if (StringUtils.checkForValue(txt))
            this.text(txt);
    }

    /** utility method to append a node according to its type */
    private void append(Node node) {
        // Only element, attribute and text nodes are copied. Comments, CDATA sections and
        // processing instructions fall to the default case and are dropped.
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                append((Element) node);
                break;
            case Node.ATTRIBUTE_NODE:
                append((Attr) node);
                break;
            case Node.TEXT_NODE:
                append((Text) node);
            default:
                break;
        }
    }

}
