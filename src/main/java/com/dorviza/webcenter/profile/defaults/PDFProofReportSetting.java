/*
 * Maps a pdf_download_options XML document onto a tree of JAXB-bound objects that describe proof
 * report PDF options: cover page metadata with a type and custom label/value entries, a list of
 * footer lines, and logo settings. fromXml is the entry point; it passes the string to
 * SecureXmlProcessingFactoryProvider and returns the populated root. JAXB fills the fields
 * directly because each class uses field access. When a wrapper element is absent, the list
 * getters return an empty list, but the object getters return null, so callers must null-check the
 * cover page and logo settings.
 */
package com.dorviza.webcenter.profile.defaults;

import com.dorviza.webcenter.enums.ProofReportCoverPageMetadata;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

@XmlRootElement(name = "pdf_download_options")
@XmlAccessorType(XmlAccessType.FIELD)
public class PDFProofReportSetting implements Serializable {

    private static final long serialVersionUID = 3885057399560431396L;
    private final static Logger log = LogMgr.getLogger(PDFProofReportSetting.class);

    @XmlElement(name = "cover_page_metadata")
    private CoverPageMetadata coverPageMetadata;

    @XmlElementWrapper(name = "footer_config")
    @XmlElement(name = "entry")
    private List<FooterLine> footerLines;

    @XmlElement(name = "logo_settings")
    private LogoSettings logoSettings;

    public CoverPageMetadata getCoverPageMetadata() {
        return coverPageMetadata;
    }

    public List<FooterLine> getFooterLines() {
        // Returns the shared immutable empty list rather than storing one, so callers must not add
        // to the result when no footer_config element was present.
        return footerLines != null ? footerLines : Collections.emptyList();
    }

    /**
     * Null when the XML has no logo_settings element.
     */
    public LogoSettings getLogoSettings() {
        return logoSettings;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class LogoSettings implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * If the enabled element is missing, this primitive stays false, so the logo is off unless
         * the XML turns it on.
         */
        @XmlElement(name = "enabled")
        private boolean enabled;

        @XmlElement(name = "uuid")
        private String uuid;

        public boolean isEnabled() {
            return enabled;
        }

        public String getUuid() {
            return uuid;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CoverPageMetadata implements Serializable {
        private static final long serialVersionUID = 4267086672609857563L;

        @XmlElement(name = "type")
        private ProofReportCoverPageMetadata type;

        @XmlElementWrapper(name = "custom_entries")
        @XmlElement(name = "entry")
        private List<CustomValues> customValues;

        public ProofReportCoverPageMetadata getType() {
            return type;
        }

        public List<CustomValues> getCustomValues() {
            return customValues != null ? customValues : Collections.emptyList();
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CustomValues implements Serializable {
        private static final long serialVersionUID = -7913802908590101935L;

        @XmlElement(name = "label")
        private String label;

        @XmlElement(name = "value")
        private String value;

        /**
         * Read from the id attribute of each entry. It is left out of equals and hashCode, so two
         * entries with the same label and value but different ids compare equal.
         */
        @XmlAttribute(name = "id")
        private int order;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public int getOrder() {
            return order;
        }

        @Override
        public String toString() {
            return "Label: " + label + " ; Value: " + value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(label, value);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Unlike FooterLine's instanceof check, this compares exact classes, so an instance of
            // a subclass never equals a CustomValues.
            if (getClass() != obj.getClass()) {
                return false;
            }
            CustomValues other = (CustomValues) obj;
            return Objects.equals(label, other.label) && Objects.equals(value, other.value);
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class FooterLine implements Serializable {
        private static final long serialVersionUID = 1L;

        @XmlElement(name = "value")
        private String value;

        @Override
        public String toString() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof FooterLine)) {
                return false;
            }
            FooterLine that = (FooterLine) o;
            return Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }
    }

    /**
     * Returns null instead of throwing when parsing fails for any reason, including a null
     * xmlString, because the StringReader constructor throws inside the try. Only the exception
     * message is logged at SEVERE, not the stack trace.
     */
    public static PDFProofReportSetting fromXml(String xmlString) {
        try {
            return SecureXmlProcessingFactoryProvider.unmarshallSource(PDFProofReportSetting.class, new StringReader(xmlString));
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage());
            return null;
        }
    }
}
