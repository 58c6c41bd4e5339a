/*
 * Builds page-content IDs by putting a four-digit page number in place of the leading "0000" of a
 * doc-version ID, and pulls text out of an SVG page. getID, getDocVersionID and getPageIndex form
 * a round trip: getID(v, 12) yields "0012" plus the rest of v, from which getDocVersionID restores
 * v and getPageIndex returns 12. parseSVG streams the SVG through a SAX handler that gathers the
 * characters of text elements into a buffer and hands it to the caller's consumer as group
 * elements close.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class DPPageContentUtility {
    private static String XML_METADATA_TAG = "metadata";
    private static String XML_FOOTNOTE_TAG = "fn";

    public static String getID(String docVersionId, int pageIndex) {
        // Only four digits are available for the page, so any index above 9999 is rejected before
        // formatting.
        if (pageIndex > 9999)
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG
                , "Page content index can't manage file with more than 9999 pages");

        // Both checks must pass: the ID must satisfy IdGenerator's format and start with "0000",
        // otherwise the exception below is thrown.
        if (IdGenerator.isIDFormat(docVersionId) && docVersionId.substring(0, 4).equals("0000")) {
            // %04d pads the index, so page 7 becomes "0007", which then replaces the first four
            // characters of the doc-version ID.
            String id = String.format("%04d", pageIndex) + docVersionId.substring(4);
            return id;
        }

        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG
            , "Page content index can only manage docVersion Id of this format : 0000X_XXXXXXXXXX");
    }

    public static String getDocVersionID(String pageContentID) {
        // No validation is done here; an ID shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException.
        return "0000" + pageContentID.substring(4);
    }

    public static int getPageIndex(String pageContentID) {
        // "0012..." gives 12; a non-numeric prefix makes parseInt throw NumberFormatException.
        return Integer.parseInt(pageContentID.substring(0, 4));
    }

    /**
     * Returns false only when the file does not exist, true after a full parse, and wraps parser
     * and I/O errors in WebCenterRemoteException.
     */
    protected static boolean parseSVG(ViewFile svgFile, Consumer<String> interpreteResult) {

        DefaultHandler handler;
        try {
            try (InputStream svgInput = svgFile.openInputStream()) {
                handler = new DefaultHandler() {
                    // Stays true only from a text start tag to the next start or end tag of any
                    // element, so characters inside a nested element are skipped.
                    private boolean currentElementIsText = false;
                    private boolean firstCharacterInText = false;
                    StringBuilder textValue = new StringBuilder();

                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                        currentElementIsText = qName.equals("text");
                        firstCharacterInText = currentElementIsText;
                        // A group with an id starts a fresh buffer; a group without one keeps
                        // adding to the current buffer.
                        if (qName.equals("g") && attributes.getValue("id") != null)
                            textValue = new StringBuilder();
                    }

                    @Override
                    public void endElement(String uri, String localName, String qName) throws SAXException {
                        // Every closing group, with or without an id, passes the current buffer,
                        // which is not cleared at this point.
                        if (qName.equals("g"))
                            interpreteResult.accept(textValue.toString());
                        currentElementIsText = false;
                    }

                    @Override
                    public void characters(char[] ch, int start, int length) throws SAXException {
                        if (currentElementIsText) {
                            if (firstCharacterInText) {
                                firstCharacterInText = false;
                                int size = textValue.length();
                                // Separates this text element from earlier text with one space
                                // unless the buffer already ends in one: "Hello" followed by
                                // "World" gives "Hello World".
                                if (size > 0 && textValue.charAt(size - 1) != ' ')
                                    textValue.append(' ');
                                // skip a leading newline of the text element
                                if (length >= 1 && ch[start] == '\n')
                                    textValue.append(ch, start + 1, length - 1);
                                else
                                    textValue.append(ch, start, length);
                            } else {
                                textValue.append(ch, start, length);
                            }
                        }

                    }
                };
                // Wrapping the stream in a reader fixes the decoding to UTF-8.
                SecureXmlProcessingFactoryProvider.parseDocumentSAX(new InputSource(new InputStreamReader(svgInput, "UTF-8")), handler, null);
            } catch (FileDoesNotExistException e){
                return false;
            }
            return true;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}
