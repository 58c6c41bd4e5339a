package com.dorviza.webcenter.enums;

import jakarta.xml.bind.annotation.XmlEnumValue;

/**
 * What the proof report's cover page lists, as the type element of the PDF download options
 * cover_page_metadata holds it (the values PdfDownloadOptionsXml writes).
 */
public enum ProofReportCoverPageMetadata {
    @XmlEnumValue("none")
    PROOF_REPORT_NONE("None"),
    @XmlEnumValue("system_defaults")
    PROOF_REPORT_DEFAULT("System defaults"),
    @XmlEnumValue("custom")
    PROOF_REPORT_CUSTOM("Custom");

    private final String historyString;

    ProofReportCoverPageMetadata(String historyString) {
        this.historyString = historyString;
    }

    /** The name the settings history shows. */
    public String getHistoryString() {
        return historyString;
    }
}
