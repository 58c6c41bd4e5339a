/*
 * Turns an HTML-like rich text fragment into a POI rich text string for an Excel cell. convert
 * cleans the input and SAX-parses it with the inner handler. The handler builds an ordered list of
 * text runs, each paired with a font derived from the formatting tags open at that point. convert
 * then appends those runs in order, cutting the text once a length limit is passed. The handler
 * creates its fonts in the outer workbook, and parser failures are rethrown as
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.search.excel;

import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.pcm.rck.parser.RCKConstants;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExcelFromHTMLConverter {

    public ExcelFromHTMLConverter() {

    }

    /**
     * A null argument keeps the default limit. Passing 100 stores 96, so truncated text plus the
     * four-character suffix totals at most 100.
     */
    public ExcelFromHTMLConverter(Integer cellMaxSize) {

        if (null != cellMaxSize) {

            // leave room for the " ..." suffix appended when content is truncated
            this.cellMaxSize = (cellMaxSize - 4);
        }
    }

    /**
     * With the four-character suffix, the default allows at most 32766 characters per cell.
     */
    private int cellMaxSize = 32762;
    /**
     * Every font the handler creates belongs to this workbook, and each characters call adds one
     * more.
     */
    XSSFWorkbook workbook = new XSSFWorkbook();

    private class ExcelFromHTMLParser extends DefaultHandler {

        /**
         * Holds the names of all currently open tags, including ones characters ignores. Because
         * it is a set, a nested repeat such as b inside b collapses, and closing the inner one
         * also drops the outer style.
         */
        private Set<String> styles = new HashSet<>();

        private static final String BOLD = "b";
        private static final String ITALIC = "i";
        private static final String UNDERLINE = "u";
        private static final String STRIKE = "strike";
        private static final String SUBSCRIPT = "sub";
        private static final String SUPERSCRIPT = "sup";
        private static final String PARA = "p";
        private static final String BREAKLINE = "br";
        /**
         * Set once the first p closes, so only the second and later p start tags emit a newline.
         * This keeps the text from starting with a blank line.
         */
        private boolean addNewLine = false;
        /**
         * Unstyled font shared by every newline run.
         */
        private XSSFFont cleanFont;

        public List<Pair<String, XSSFFont>> getStyleInfoList() {
            return styleInfoList;
        }

        private List<Pair<String, XSSFFont>> styleInfoList = new ArrayList();

        public ExcelFromHTMLParser() {
            this.cleanFont = workbook.createFont();
        }

        @Override
        public void startElement(String uri, String lName, String qName, Attributes attributes) throws SAXException {
            // br always yields a newline run, while p yields one only after an earlier paragraph
            // has ended.
            if ((addNewLine && PARA.equalsIgnoreCase(qName)) || (BREAKLINE.equalsIgnoreCase(qName))) {
                styleInfoList.add(new Pair<>("\n", cleanFont));
            } else {
                styles.add(qName);
            }
        }

        @Override
        public void endElement(String uri, String lName, String qName) throws SAXException {
            if (PARA.equalsIgnoreCase(qName)) {
                addNewLine = true;
            } else {
                styles.remove(qName);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            String content = new String(ch, start, length);
            // SAX may split one text node across several calls, and each piece gets its own font.
            XSSFFont font = workbook.createFont();
            for (String style : styles) {
                switch (style) {
                    case BOLD:
                        font.setBold(true);
                        break;
                    case ITALIC:
                        font.setItalic(true);
                        break;
                    case UNDERLINE:
                        font.setUnderline((byte) 1);
                        break;
                    case STRIKE:
                        font.setStrikeout(true);
                        break;
                    case SUBSCRIPT:
                        // In POI, a type offset of 2 means subscript and 1 means superscript. If
                        // both tags are open, the set's iteration order decides which one wins.
                        font.setTypeOffset((short) 2);
                        break;
                    case SUPERSCRIPT:
                        font.setTypeOffset((short) 1);
                        break;
                }
            }
            // Each match of the shared whitespace pattern becomes a single space, so visible line
            // breaks come only from p and br runs.
            content = RCKConstants.WHITESPACE_PATTERN.matcher(content).replaceAll(" ");
            styleInfoList.add(new Pair<>(content, font));
        }
    }

    public XSSFRichTextString convert(String richTextHTMLContent) {
        richTextHTMLContent = RCKFormatter.cleanTextDataString(richTextHTMLContent, false, false);
        XSSFRichTextString richTextString = null;
        try {
            ExcelFromHTMLParser parser = new ExcelFromHTMLParser();
            InputSource unparsedRichTextInputSrc = new InputSource(new StringReader(richTextHTMLContent.trim()));
            SecureXmlProcessingFactoryProvider.parseDocumentSAX(unparsedRichTextInputSrc, parser, null);
            richTextString = new XSSFRichTextString();
            List<Pair<String, XSSFFont>> list = parser.getStyleInfoList();
            int totalContentLength = 0;
            for (Pair<String, XSSFFont> pair : list) {
                String textPiece = pair.getLeft();
                totalContentLength += textPiece.length();
                // With a limit of 10 and pieces "abcdef" then "ghijkl", the total reaches 12, so
                // endIndex = 10 - 6 = 4 and the cell gets "abcdefghij ...". Any later pieces are
                // dropped.
                if (totalContentLength > cellMaxSize) {
                    int endIndex = (cellMaxSize - (totalContentLength - textPiece.length()));
                    textPiece = (textPiece.subSequence(0, endIndex).toString())+" ...";
                    richTextString.append(textPiece, pair.getRight());
                    break;
                }
                richTextString.append(textPiece, pair.getRight());
            }
        } catch (ParserConfigurationException e) {
            // Only configuration failures get a descriptive prefix. SAX and IO errors pass on just
            // their own message.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to parse rich text HTML string - " + e.getMessage());
        } catch (SAXException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
        }
        // Because every failure path throws, this value is never null when it is returned.
        return richTextString;
    }
}
