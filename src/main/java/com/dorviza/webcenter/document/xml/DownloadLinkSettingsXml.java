/*
 * Renders a DownloadLinkSettingsConfig as one XML element. getInXml(config) builds a
 * download_link_settings element with four fields in a fixed order: download permission, thumbnail
 * permission, email permission and validity duration, followed by a CRLF. The two Writer methods
 * write that same string unchanged, so all three produce the same text. Exceptions from the Xml
 * helpers reach the caller.
 */
package com.dorviza.webcenter.document.xml;

import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.BaseObjectXml;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes download link settings as XML.
 */
public class DownloadLinkSettingsXml extends BaseObjectXml
{
    /**
     * Tag names for the wrapper element and the four field elements built in getInXml.
     */
    public static final String XMLTAG = "download_link_settings"; // $NON-NLS-1$

    public static final String XMLDOWNLOADALLOWEDTAG = "download_link_allowed"; // $NON-NLS-1$

    public static final String XMLTHUMBNAILALLOWEDTAG = "thumbnail_link_allowed"; // $NON-NLS-1$

    public static final String XMLEMAILALLOWEDTAG = "email_link_allowed"; // $NON-NLS-1$

    public static final String XMLVALIDITYDURATIONTAG = "download_link_validity_duration"; // $NON-NLS-1$

    /**
     * Writes the settings XML to the given writer.
     */
    protected void dumpFieldsInXml(DownloadLinkSettingsConfig settingsMap, Writer xmlWriterStream)
            throws IOException, XmlException, InvalidParameterException
    {
        // Nothing is written to the stream if building the string throws, because getInXml runs
        // before write is called.
        xmlWriterStream.write(getInXml(settingsMap));
    }

    /**
     * Writes the settings XML to the given writer.
     */
    public void getInXml(DownloadLinkSettingsConfig settingsMap, Writer xmlWriterStream)
            throws IOException, XmlException, InvalidParameterException
    {
        xmlWriterStream.write(getInXml(settingsMap));
    }

    /**
     * Builds the settings XML; the validity duration is written in days.
     */
    public String getInXml(DownloadLinkSettingsConfig settingsMap) throws XmlException, InvalidParameterException
    {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getBeginTag(XMLTAG));
        xmlBuffer.append(Xml.getFieldXml(XMLDOWNLOADALLOWEDTAG, settingsMap.getDownloadLinkPermission()));
        xmlBuffer.append(Xml.getFieldXml(XMLTHUMBNAILALLOWEDTAG, settingsMap.isThumbnailLinkAllowed()));
        xmlBuffer.append(Xml.getFieldXml(XMLEMAILALLOWEDTAG, settingsMap.isEmailLinkAllowed()));
        // The value is the day count from getValidityDurationInDays, not a smaller time unit.
        xmlBuffer.append(Xml.getFieldXml(XMLVALIDITYDURATIONTAG, settingsMap.getValidityDurationInDays()));

        xmlBuffer.append(Xml.getEndTag(XMLTAG));
        // Each settings element ends with CRLF, so a second dump to the same writer starts on a
        // new line.
        xmlBuffer.append("\r\n");
        return xmlBuffer.toString();
    }

}
