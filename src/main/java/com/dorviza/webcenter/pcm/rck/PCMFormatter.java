/*
 * Reshapes rich-text HTML with jsoup after cleaning it through RCKFormatter: text is parsed into a
 * Document, selected elements are trimmed, unwrapped or padded, and the tree is serialized back to
 * a string. makeHTMLInsertable and the public trimRichText both rely on the private
 * trimRichText(Document), which removes textless elements and edge whitespace at both ends of the
 * body. The line-break pair act on selected elements that have no text: one appends a child and
 * the other removes one, and both return XML-syntax output. The remaining methods are string
 * replacements and a byte-stream pass through RCKFormatter.removeInvalidXmlCharacters.
 */
package com.dorviza.webcenter.pcm.rck;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class PCMFormatter {

    public static String makeHTMLInsertable(String rawHTML) {
        String cleanHTML = RCKFormatter.cleanTextDataString(rawHTML, false, false);

        Document document = Jsoup.parse(cleanHTML);

        //Avoid formatting of html
        document.outputSettings().indentAmount(0).prettyPrint(false);

        // Trimming runs before the count, so the count sees only the elements left after textless
        // ones at the ends are removed.
        trimRichText(document);
        String cleanRichText = null;
        Elements paraElements = document.body().select("");
        // Exactly two elements keep their markup and go through the string replacements. Otherwise
        // the first is unwrapped, and with three or more the last is unwrapped as well. Example:
        // three elements unwrap indices 0 and 2, one element unwraps only index 0, and none leaves
        // the body unchanged.
        boolean isOnlyTwoLines = paraElements.size() == 2;

        if (isOnlyTwoLines) {
            cleanRichText = document.body().html();
            cleanRichText = cleanRichText.replaceAll("", "");
            cleanRichText = cleanRichText.replaceAll("", "");
        } else {
            for (int i = 0; i < paraElements.size(); i++) {
                Element paraElement = paraElements.get(i);
                if (i == 0) {
                    //Always unwrap first tag
                    paraElement.unwrap();
                } else {
                    //Unwrap the last tag when there are more than two
                    if (i > 1 && i == paraElements.size() - 1) {
                        paraElement.unwrap();
                    }
                }
            }
            cleanRichText = document.body().html();
        }
        return cleanRichText;
    }


    /**
     * Each element without non-blank text gets one appended child. The output is the body element
     * itself, not only its content, serialized as XML with XHTML escaping.
     */
    public static String addExtraLineBreakOnEmptyParaTag(String inputHTML) {
        Document document = Jsoup.parse(inputHTML);
        Elements paraElements = document.body().select("");

        for (Element element : paraElements) {
            if (!element.hasText()) {
                element.appendElement("");
            }
        }
        document.outputSettings().syntax(Document.OutputSettings.Syntax.xml).escapeMode(Entities.EscapeMode.xhtml);
        String outputHTML = document.body().outerHtml();
        return outputHTML;
    }


    /**
     * Only the first descendant with the given tag is removed from each textless element, so an
     * element holding two keeps one. The serialized body then gets one literal replacement.
     */
    public static String removeExtraLineBreakOnEmptyParaTag(String inputHTML) {
        Document document = Jsoup.parse(inputHTML);
        Elements paraElements = document.body().select("");

        for (Element element : paraElements) {
            if (!element.hasText()) {
                Elements brElements = element.getElementsByTag("");
                if (brElements.size() > 0) {
                    brElements.get(0).remove();
                }
            }
        }
        document.outputSettings().syntax(Document.OutputSettings.Syntax.xml).escapeMode(Entities.EscapeMode.xhtml);
        String outputHTML = document.body().outerHtml();

        outputHTML = outputHTML.replace("", "");
        return outputHTML;
    }

    /**
     * Cleans the given rich text and removes whitespace and empty paragraphs from its front and back.
     */
    public static String trimRichText(String html) {
        //Clean up any XSS
        String contentXml = RCKFormatter.cleanTextDataString(html, false, true);
        Document document = Jsoup.parse(contentXml);
        trimRichText(document);

        //Avoid formatting of html
        document.outputSettings().indentAmount(0).prettyPrint(false);

        String trimmedRichText = document.body().html();
        return trimmedRichText;
    }

    /**
     * Front pass: selected elements that have no text once leading whitespace is stripped are
     * removed in order until one has text. That element loses its leading whitespace and any
     * descendant of the given tag that is first among its siblings, and the pass ends. The back
     * pass mirrors this from the end. If no element has text, all selected ones are removed.
     */
    private static void trimRichText(Document document) {

        //Remove empty paragraphs/tags from beginning of document
        Elements paraElements = document.body().select("");
        int i = 0;
        while (i < paraElements.size()) {
            Element paraElement = paraElements.get(i);
            // The test runs on a clone so that an element which is kept is not stripped before its
            // leading tags are removed.
            Element paraElementCopy = paraElement.clone(); //Node.clone()
            removeLeadingWhiteSpaces(paraElementCopy);

            if (!paraElementCopy.hasText()) {
                paraElement.remove();
                i++;
                continue;
            }

            Elements brElems = paraElement.getElementsByTag("");
            for (Element brElem : brElems) {
                if (brElem.previousSibling() == null) {
                    brElem.remove();
                }
            }
            removeLeadingWhiteSpaces(paraElement);
            break;
        }

        //Remove empty paragraphs/tags from end of document
        paraElements = document.body().select("");
        int index = paraElements.size() - 1;
        while (index >= 0) {
            Element paraElement = paraElements.get(index);
            Element paraElementCopy = paraElement.clone(); //Node.clone()
            removeTrailingWhiteSpaces(paraElementCopy);

            if (!paraElementCopy.hasText()) {
                paraElement.remove();
                index--;
                continue;
            }

            Elements brElems = paraElement.getElementsByTag("");
            // nextSibling() == null means the element is the last child node of its own parent,
            // which may be nested inside paraElement.
            for (int j = brElems.size() - 1; j >= 0; j--) {
                Element brElem = brElems.get(j);
                if (brElem.nextSibling() == null) {
                    brElem.remove();
                }
            }
            removeTrailingWhiteSpaces(paraElement);
            break;
        }
    }


    /**
     * Walks depth-first in document order, applying the replacement within each text node. It
     * returns true at the first text node that is still non-blank afterwards, which ends every
     * enclosing loop. It returns false when only blank text or no text was found, so the caller
     * moves on to the next sibling.
     */
    private static boolean removeLeadingWhiteSpaces(Node node) {
        if (node instanceof TextNode) {
            TextNode textNode = (TextNode)node;
            String text = textNode.text();
            text = text.replaceAll("", "");
            textNode.text(text);
            if (textNode.isBlank())
                return false; //Keep going
            return true;
        } else if (node instanceof Element) {
            Element element = (Element)node;
            List<Node> children = element.childNodes();
            for (Node childNode : children) {
                if (removeLeadingWhiteSpaces(childNode)) { //traverse beginning to end
                    return true; //End
                }
            }
        }

        return false;
    }



    /**
     * Visits children last to first, so the walk stops at the last non-blank text node.
     */
    private static boolean removeTrailingWhiteSpaces(Node node) {
        if (node instanceof TextNode) {
            TextNode textNode = (TextNode)node;
            String text = textNode.text();
            text = text.replaceAll("", "");
            textNode.text(text);
            if (textNode.isBlank())
                return false; //Keep going
            return true;
        } else if (node instanceof Element) {
            Element element = (Element)node;
            List<Node> children = element.childNodes();
            for (int i = children.size() - 1; i >= 0; i--) { //traverse end to beginning
                Node childNode = children.get(i);
                if (removeTrailingWhiteSpaces(childNode)) {
                    return true; //End
                }
            }
        }

        return false;
    }

    /**
     * Each of the two targets becomes a single space; null input throws NullPointerException.
     */
    public static String fixSimpleTextSpaces(String simpleText) {
        simpleText = simpleText.replace("", " ");
        simpleText = simpleText.replace("", " ");
        return simpleText;
    }

    public static String fixRichTextSpaces(String richtext) {
        String xmlSafeRichText = richtext; //NOSONAR
        // Null and empty input come back unchanged; otherwise the four replacements run in order,
        // each on the previous one's output.
        if (richtext == null || richtext.length() == 0)
            return xmlSafeRichText;
        xmlSafeRichText = xmlSafeRichText.replaceAll("", "");
        xmlSafeRichText = xmlSafeRichText.replaceAll("", "");
        xmlSafeRichText = xmlSafeRichText.replaceAll("", "");
        xmlSafeRichText = xmlSafeRichText.replaceAll("", "");
        return xmlSafeRichText;
    }

    /**
     * Reads the stream as UTF-8, strips invalid XML characters and returns the result as UTF-8 bytes.
     */
    public static byte[] fixInvalidXmlChars(InputStream is) throws IOException {
        // The whole stream is read into memory and is not closed here. Malformed UTF-8 bytes
        // decode to replacement characters.
        byte[] bytes = IOUtils.toByteArray(is);
        String xmlString = new String(bytes, StandardCharsets.UTF_8);
        String cleanedXmlString = RCKFormatter.removeInvalidXmlCharacters(xmlString);
        return cleanedXmlString.getBytes(StandardCharsets.UTF_8);
    }

}
