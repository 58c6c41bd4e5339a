package com.dorviza.webcenter.src.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the meta.xml that ArchiveGenerator writes into a document archive:
 * {@code <docarchive datadocname=".." originaldiskname=".." fromurl="..">} with one
 * {@code <perspective type=".." entry=".."/>} per file, into the DocArchive given by setArchive.
 */
public class DocArchiveXmlHandler extends DefaultHandler {

    static final String ARCHIVE_TAG = "docarchive";
    static final String PERSPECTIVE_TAG = "perspective";
    static final String DATADOCNAME_ATTR = "datadocname";
    static final String ORIGINALDISKNAME_ATTR = "originaldiskname";
    static final String FROMURL_ATTR = "fromurl";
    static final String TYPE_ATTR = "type";
    static final String ENTRY_ATTR = "entry";

    private DocArchive _archive;

    public void setArchive(DocArchive archive) {
        _archive = archive;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = (localName == null || localName.isEmpty()) ? qName : localName;
        if (ARCHIVE_TAG.equals(name)) {
            _archive.setDocName(attributes.getValue(DATADOCNAME_ATTR));
            _archive.setOriginalDiskName(attributes.getValue(ORIGINALDISKNAME_ATTR));
            _archive.setIsFromUrl(Boolean.parseBoolean(attributes.getValue(FROMURL_ATTR)));
        } else if (PERSPECTIVE_TAG.equals(name)) {
            _archive.setPerspective(attributes.getValue(TYPE_ATTR), attributes.getValue(ENTRY_ATTR));
        }
    }
}
