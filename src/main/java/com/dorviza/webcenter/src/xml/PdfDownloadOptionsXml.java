package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utiliteit klasse voor het genereren van XML voor PDF download opties
 */
public class PdfDownloadOptionsXml {
    
    public static final String XMLTAG = "pdf_download_options";
    public static final String XMLACTIVETABTAG = "active_tab";
    public static final String XMLCOVERPAGEMETADATATAG = "cover_page_metadata";
    public static final String XMLTYPETAG = "type";
    public static final String XMLCUSTOMENTRIESTAG = "custom_entries";
    public static final String XMLENTRYTAG = "entry";
    public static final String XMLLABELTAG = "label";
    public static final String XMLVALUETAG = "value";
    public static final String XMLFOOTERCONFIGTAG = "footer_config";
    
    // Metadata type constants
    public static final String METADATA_TYPE_NONE = "none";
    public static final String METADATA_TYPE_SYSTEM_DEFAULTS = "system_defaults";
    public static final String METADATA_TYPE_CUSTOM = "custom";
    
    // Active tab constants
    public static final String TAB_APPROVAL_STAMP = "approval_stamp";
    public static final String TAB_PROOF_REPORT = "proof_report";
    
    private static final Logger LOGGER = LoggerFactory.getLogger(PdfDownloadOptionsXml.class);
    
    /**
     * Genereer XML structuur voor PDF download opties
     * 
     * @param activeTab
     *            Geactieve tab ("1" of "proof_report" voor proof report, anders approval stamp)
     * @param metadataType
     *            Type metadata ("0", "1" of "2")
     * @param customLabels
     *            Array van aangepaste labels
     * @param customValues
     *            Array van aangepaste waarden
     * @param footer
     *            Array van footer teksten
     * @return XML string voor PDF download opties
     * @throws XmlException
     *             Als XML generatie faalt
     * @throws IOException
     *             Bij een I/O fout
     */
    public String getInXml(String activeTab, String metadataType, String[] customLabels, String[] customValues, String[] footer) throws XmlException, IOException {
        // Never fails on an unknown tab or type: those fall back to approval_stamp and none. The
        // footer array must be non-null because its length is read.
        StringBuffer buf = new StringBuffer();
        
        buf.append(Xml.getBeginTag(XMLTAG));
        
        // Active tab section
        String tabValue = getTabValue(activeTab);
        buf.append(Xml.getFieldXml(XMLACTIVETABTAG, tabValue));
        
        // Cover page metadata section
        buf.append(Xml.getBeginTag(XMLCOVERPAGEMETADATATAG));
        String typeValue = getMetadataTypeValue(metadataType);
        buf.append(Xml.getFieldXml(XMLTYPETAG, typeValue));
        
        // custom_entries is written only when the type resolves to "custom" and both arrays are
        // non-null. Otherwise the metadata holds just the type element.
        if (METADATA_TYPE_CUSTOM.equals(typeValue) && customLabels != null && customValues != null) {
            buf.append(getCustomEntriesXml(customLabels, customValues));
        }
        
        buf.append(Xml.getEndTag(XMLCOVERPAGEMETADATATAG));
        
        // Footer configuration section
        buf.append(Xml.getBeginTag(XMLFOOTERCONFIGTAG));
        // The entry id is the 1-based array position, and null or blank texts are skipped, so ids
        // can have gaps. For example, {"A", " ", "C"} yields entries 1 and 3.
        for (int i = 0; i < footer.length; i++) {
            if (footer[i] != null && !footer[i].trim().isEmpty()) {
                buf.append(Xml.getBeginTagWithIdAttribute(XMLENTRYTAG, String.valueOf(i + 1)));
                buf.append(Xml.getFieldXml(XMLVALUETAG, footer[i]));
                buf.append(Xml.getEndTag(XMLENTRYTAG));
            }
        }
        buf.append(Xml.getEndTag(XMLFOOTERCONFIGTAG));
        
        buf.append(Xml.getEndTag(XMLTAG));
        buf.append("\r\n");
        
        return buf.toString();
    }
    
    /**
     * Genereer XML en schrijf naar Writer stream
     * 
     * @param xmlWriterStream
     *            Writer voor XML output
     * @param activeTab
     *            Geactieve tab
     * @param metadataType
     *            Type metadata
     * @param customLabels
     *            Array van aangepaste labels
     * @param customValues
     *            Array van aangepaste waarden
     * @param footer
     *            Array van footer teksten
     * @throws IOException
     *             Als schrijven naar stream faalt
     * @throws XmlException
     *             Als XML generatie faalt
     */
    public void getInXml(Writer xmlWriterStream, String activeTab, String metadataType, String[] customLabels, String[] customValues, String[] footer) throws IOException, XmlException {
        // The whole string is built before anything is written, so nothing reaches the writer if
        // building throws.
        xmlWriterStream.write(getInXml(activeTab, metadataType, customLabels, customValues, footer));
    }
    
    /**
     * Genereer XML voor aangepaste metadata entries
     */
    private String getCustomEntriesXml(String[] customLabels, String[] customValues) {
        StringBuffer buf = new StringBuffer();
        buf.append(Xml.getBeginTag(XMLCUSTOMENTRIESTAG));
        
        // Pairs beyond the shorter array are ignored. For example, 3 labels and 2 values consider
        // only positions 1 and 2.
        int maxLength = Math.min(customLabels.length, customValues.length);
        for (int i = 0; i < maxLength; i++) {
            // A blank label drops the pair even when its value is set. A null value is written as
            // an empty string.
            if (customLabels[i] != null && !customLabels[i].trim().isEmpty()) {
                buf.append(Xml.getBeginTagWithIdAttribute(XMLENTRYTAG, String.valueOf(i + 1)));
                buf.append(Xml.getFieldXml(XMLLABELTAG, customLabels[i]));
                buf.append(Xml.getFieldXml(XMLVALUETAG, customValues[i] != null ? customValues[i] : ""));
                buf.append(Xml.getEndTag(XMLENTRYTAG));
            }
        }
        
        buf.append(Xml.getEndTag(XMLCUSTOMENTRIESTAG));
        return buf.toString();
    }
    
    /**
     * Converteer metadata type naar XML waarde
     */
    private String getMetadataTypeValue(String metadataType) {
        // Maps the form codes "0", "1" and "2". Any other value, including null, becomes "none".
        if ("0".equals(metadataType)) {
            return METADATA_TYPE_NONE;
        } else if ("1".equals(metadataType)) {
            return METADATA_TYPE_SYSTEM_DEFAULTS;
        } else if ("2".equals(metadataType)) {
            return METADATA_TYPE_CUSTOM;
        }
        return METADATA_TYPE_NONE; // Default
    }
    
    /**
     * Converteer tab waarde naar XML waarde
     */
    private String getTabValue(String activeTab) {
        // Accepts either the literal tab name or the code "1". Null or anything else gives
        // approval_stamp.
        if (TAB_PROOF_REPORT.equals(activeTab) || "1".equals(activeTab)) {
            return TAB_PROOF_REPORT;
        }
        return TAB_APPROVAL_STAMP; // Default
    }
    
    /**
     * Utility methode om XML uit Request parameters te maken
     */
    public static String createXmlFromRequestParams(String activeTab, String metadataType, String[] labelParams, String[] valueParams, String[] footer) {
        // Any exception, including the NullPointerException from a null footer, is logged by
        // message only. The default structure is returned instead, so callers never get null or an
        // exception.
        try {
            PdfDownloadOptionsXml xmlGenerator = new PdfDownloadOptionsXml();
            return xmlGenerator.getInXml(activeTab, metadataType, labelParams, valueParams, footer);
        } catch (Exception e) {
            LOGGER.error("Error creating PDF options XML: {}", e.getMessage());
            return getEmptyXmlStructure();
        }
    }
    
    /**
     * Genereer lege XML structuur voor fallback
     */
    private static String getEmptyXmlStructure() {
        // Matches getInXml(null, null, null, null, new String[0]): approval_stamp, type none, and
        // an empty footer_config.
        StringBuffer buf = new StringBuffer();
        buf.append(Xml.getBeginTag(XMLTAG));
        buf.append(Xml.getFieldXml(XMLACTIVETABTAG, TAB_APPROVAL_STAMP));
        buf.append(Xml.getBeginTag(XMLCOVERPAGEMETADATATAG));
        buf.append(Xml.getFieldXml(XMLTYPETAG, METADATA_TYPE_NONE));
        buf.append(Xml.getEndTag(XMLCOVERPAGEMETADATATAG));
        buf.append(Xml.getBeginTag(XMLFOOTERCONFIGTAG));
        buf.append(Xml.getEndTag(XMLFOOTERCONFIGTAG));
        buf.append(Xml.getEndTag(XMLTAG));
        buf.append("\r\n");
        return buf.toString();
    }
}
