/*
 * Block-level image whose output comes entirely from its attribute map. XHTML writes every
 * attribute, escaped, into a self-closing img tag, while IDD XML writes only name, docversionid
 * and docid. The simple-text and CHILI exports give empty strings, and the XSSF rich-text export
 * is not supported.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.CHILIXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.SimpleTextExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XSSFRichTextProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;
import com.dorviza.webcenter.pcm.rck.parser.XmlUtil;

import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class Image extends RichContent {

    /**
     * The map passed to the constructor is stored as is, so later changes to it show up in the
     * output.
     */
    private Map<String, String> attributes;

    public Image(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    @Override
    public String getXhtmlTag() {
        return "img";
    }

    @Override
    public String toIddXml(IddXmlExportProfile profile) {
        StringBuilder str = new StringBuilder();
        // The attributes are written in the fixed order name, docversionid, docid, and any other
        // entries in the map are dropped in this format.
        str.append(new StringBuilder()
                .append("<img name=").append('"').append(XmlUtil.escapeXml(attributes.get("name"))).append('"')
                .append(" docversionid=").append('"').append(XmlUtil.escapeXml(attributes.get("docversionid"))).append('"')
                .append(" docid=").append('"').append(XmlUtil.escapeXml(attributes.get("docid"))).append('"').toString());
        str.append("/>");
        return str.toString();
    }

    @Override
    public String toXhtml(XhtmlExportProfile profile, int lvl) {
        StringBuilder str = new StringBuilder();
        // Pretty printing starts the tag on a new line, indented for its nesting level.
        if (profile.isPrettyPrint()) {
            str.append("\n");
            str.append(XhtmlUtil.prettyIndent(profile, lvl));
        }
        str.append("<");
        str.append(getXhtmlTag());
        // Attributes appear in the map's iteration order.
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            str.append(" ");
            str.append(XmlUtil.escapeXml(entry.getKey()));
            str.append("=\"");
            str.append(XmlUtil.escapeXml(entry.getValue()));
            str.append("\"");
        }
        str.append("/>");
        return str.toString();
    }

    @Override
    public String toSimpleText(SimpleTextExportProfile profile) {
        // An image adds no characters to plain-text output.
        return "";
    }

    @Override
    public String toCHILIXml(CHILIXmlExportProfile profile) {
        return "";
    }

    @Override
    public XSSFRichTextString toXSSFRichTextString(XSSFRichTextProfile profile) {
        // Throws UnsupportedOperationException, so callers building spreadsheet rich text must not
        // reach an image.
        throw new UnsupportedOperationException();
    }
}
