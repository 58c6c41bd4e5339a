/*
 * Streams the input document through a SAX parser with this object as the handler, turning each
 * element whose name equals the list's data location into one row. Inside a row element, each
 * child element's text is stored when it ends, under the column that the list's columns map gives
 * for its name; unmapped elements are dropped. When the row element closes, the gathered
 * properties go to writeListRow and the row buffer is cleared. Clearing the shared running flag
 * makes the next element end throw a stop exception, which updateList treats as a normal return.
 */
package com.dorviza.webcenter.list;

import com.dorviza.webcenter.exceptions.ListErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XMLParser;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Class that is used to read the input XML and to update the WebCenter List in the Database.
 */
public class ListWriterFromXML extends ListWriter implements ContentHandler {
    private static final Logger log = LogMgr.getLogger(ListWriterFromXML.class);

    /**
     * Set once any row element is seen; endDocument fails when it is still false.
     */
    private boolean mainXMLNodeExists = false;
    /**
     * Non-null only between the start and end of a row element; it gates both text collection and
     * column capture.
     */
    private Properties props = null;
    /**
     * Reset at every start tag, so it holds the text gathered since the most recent one.
     */
    private String propValue = null;
    /**
     * Maps XML element names to list column names; loaded at the start of updateList.
     */
    private Map<String, String> columnsmap = null;

    public ListWriterFromXML(AppContext ctx, WcList list, AtomicBoolean isRunning) {
        super(ctx, list, isRunning);
    }

    @Override
    public void updateList(AtomicBoolean isRunning) throws Exception {
        // Must be loaded before parsing, because endElement looks up every child element in it.
        columnsmap = wcList.getColumnsMap();

        try {
            try (
                InputStream fis = _inputDoc.openInputStream()
            ) {
                XMLParser xmlParser = new XMLParser();
                // Bytes are decoded by the parser, following the byte-order mark or XML declaration.
                InputSource is = new InputSource(fis);
                xmlParser.parse(is, this, false);
            }
        } catch (WebCenterRemoteException e) {
            // A stop request returns normally, so the base class still writes the summary and
            // counts for the rows already written.
            if (Objects.equals(e.getTag(), ListErrorTags.LIST_WRITER_STOPPED)) {
                return;
            }
            throw e;
        } catch (Exception e) {
            setErrorMsg("Exception occured while reading the Excel file and putting data in the list!");
            setErrorMsg("Details: " + e.getMessage());
            throw e;
        }
    }

    /*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
    @Override
    public void startDocument() throws SAXException {
       //does nothing
    }

    /*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        propValue = "";
        // Compares the qualified name as written in the file, so a prefixed tag does not match an
        // unprefixed data location.
        if (qName.equals(wcList.getDataLocation())) {
            mainXMLNodeExists = true;
            props = new Properties();
        }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text can arrive in several chunks per element, and concatenation joins them, e.g. "ab"
        // then "cd" gives "abcd".
        if (props != null) {
            //only handle the characters when current element is a propertynode element
            StringBuffer buf = new StringBuffer();
            buf.append(ch, start, length);
            propValue = propValue + buf.toString();

        }
        //if no properties ignore the characters
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Checked at every element end, so a stop takes effect within one element rather than
        // after the whole file.
        if (!isRunning.get()) {
            throw new WebCenterRemoteException(ListErrorTags.LIST_WRITER_STOPPED, "The list writer is no longer running");
        }
        if (qName.equals(wcList.getDataLocation())) {
            try {
                // Insert and update failures are handled inside writeListRow. The SQLException
                // caught here comes from the lookup, and such a row is skipped without being
                // counted as an error. A SAXException is not caught and ends parsing.
                writeListRow(props);
            } catch (SQLException e) {
                log.log(Level.SEVERE, "SQLEXCEPTION " + e.getMessage());
                setErrorMsg("Details: " + e.getMessage());
            } catch (ParserConfigurationException e) {
                log.log(Level.SEVERE, "PARSERCONFIGURATIONEXCEPTION " + e.getMessage());
                setErrorMsg("Details: " + e.getMessage());
            } catch (IOException e) {
                log.log(Level.SEVERE, "IOEXCEPTION " + e.getMessage());
                setErrorMsg("Details: " + e.getMessage());
            }
            // Clearing it makes text and elements outside row elements be ignored until the next
            // row element starts.
            props = null;
        } else if (props != null) {
            // Example: with the map nm to NAME, <nm>Bob</nm> inside a row stores NAME=Bob; a
            // repeated child element overwrites the earlier value.
            String columnName = columnsmap.get(qName);
            if (columnName != null) {
                props.put(columnName, propValue);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    @Override
    public void endDocument() throws SAXException {
        // Reached only when parsing completes, so a file with no matching row element ends with
        // this error after reading everything.
        if (!mainXMLNodeExists) {
            throw new SAXException("The XML Node " + wcList.getDataLocation() + " does not exist in the uploaded XML file!");
        }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
     */
    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
     */
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
     */
    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
     */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
     */
    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
     */
    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }
}
