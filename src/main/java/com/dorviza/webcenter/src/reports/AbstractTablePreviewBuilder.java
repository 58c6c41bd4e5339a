/*
 * Builds an XHTML preview of a table for PDF output, shared by subclasses that know a particular
 * table markup. A subclass holds the parsed table in tableElement and supplies cell access, size
 * conversion, styling and final formatting. getPreviewHTMLForPDF converts the preview size first,
 * then moves the table and its link and style tags into a new document headed by the document
 * name. It then adds an @page rule and the subclass styling, and serializes the result. The text
 * helpers turn a content element into HTML or plain text according to its content type.
 */
package com.dorviza.webcenter.src.reports;

import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportLayoutSetup;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportPDFSetup;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TablePreview;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public abstract class AbstractTablePreviewBuilder {

    /**
     * The table markup the subclass works on; getPreviewHTMLForPDF re-parents it into the output
     * document, so after that call it is no longer in its former tree.
     */
    protected Element tableElement;

    /**
     * Language lookups kept for subclasses; the setters at the end fill all but localeMapping, and
     * nothing in this class reads them.
     */
    protected Map<Integer, String> localeMapping;
    protected Map<String, Pair<String, String>> languageFontMap;
    protected Map<String, TextContentLanguage> languageMap;
    protected TextContentLanguageSet allLanguages;


    private static final String WIDTH_PLACEHOLDER = "<width>";
    private static final String HEIGHT_PLACEHOLDER = "<height>";
    private static final String MARGIN_PLACEHOLDER = "<margin>";
    private static final String TABLE_CELL_PAGE_STYLE = "@page {margin: " + MARGIN_PLACEHOLDER + "; size: " + WIDTH_PLACEHOLDER + "px " + HEIGHT_PLACEHOLDER + "px ;}\n " ;
    private static final String DEFAULT_PAGE_MARGIN = "20px";
    /** Centimetres of the report setup to CSS pixels: 72 / 2.54 points, 4/3 pixels a point. */
    private static final float CM_TO_PX = 28.346f * 4.0f / 3.0f;
    /** Font size in px of the table text at a content scale of 1. */
    private static final int DEFAULT_FONT_SIZE = 12;
    private static final String DOC_NAME_PLACEHOLDER = "<docName>";
    private static final String HTML_WITH_HEADER = "<html><head><style></style></head><body><h3>" + DOC_NAME_PLACEHOLDER + "</h3></body></html>";
    private static final String HEAD_TAG = "head";
    private static final String LINK_TAG = "link";
    protected static final String BODY_TAG = "body";
    private static final String STYLE_ATTR = "style";
    private static final String TYPE_ATTR = "type";
    private static final String CSS_TYPE = "text/css";

    /**
     * Page size defaults used when the caller passes null; the header height and the safety values
     * shrink the box the table must fit in before the content scale is worked out.
     */
    private static final int DEFAULT_PAGE_WIDTH_SIZE = 865;
    private static final int DEFAULT_PAGE_HEIGHT_SIZE = 1224;
    private static final int DEFAULT_HEADER_HEIGHT = 40;
    private static final int DEFAULT_SAFTY_WIDTH = 60;
    private static final int DEFAULT_SAFTY_HEIGHT = 120;

    protected static final String LTR_DIRECTION = "ltr";
    protected static final String RTL_DIRECTION = "rtl";

    protected static final float PIXEL_CONVERSION_FOR_OPEN_HTML_PDF = 1.3333334f;

    protected static final String DATA_ELEMTYPE_ATTR = "data-elemtype";
    protected static final String CONTENT_SCALE_PLACEHOLDER = "<contentScale>";
    protected static final String P_OPEN_TAG = "<p>";
    protected static final String P_CLOSE_TAG = "</p>";
    protected static final String DIV_HTML_TAG = "<div></div>";

    /**
     * Hooks for the subclass; getPreviewHTMLForPDF calls getConvertedWidth and getConvertedHeight
     * first, then setPreviewStyling, and getFormatedHTMLString last on the serialized document.
     */
    public abstract Elements getTableCells();
    public abstract boolean updateCellValue(Element cellElement, TableTextContent cellTableTextContent, ContentTextType textContentType, int numberOfLanguage,
            String indentationSymbol, boolean isRTLLanguagePresent);
    public abstract void removeUnwantedRows(Set<String> uniqueElementTypes);
    public abstract Integer getConvertedWidth(Integer previewWidth) throws WebCenterRemoteException;
    public abstract Integer getConvertedHeight(Integer previewheight) throws WebCenterRemoteException;
    public abstract void setPreviewStyling(Element styleElement, Integer convertedWidth, Integer marginTop, String fontSize);
    public abstract String getFormatedHTMLString(String documentHTML);

    public String getElementString(ContentTextType tableContentType, TextContentElement textContentElement) {

        // Simple text is HTML-escaped and trimmed before conversion so markup characters in it
        // show as text; rich text and smart names are returned as stored, and any other content
        // type yields an empty string.
        String htmlTextString = "";

        if (tableContentType == ContentTextType.SIMPLE) {
            String plainText = StringEscapeUtils.escapeHtml3(textContentElement.getTextData().getTextDataString()).trim();
            htmlTextString = ContentUtil.convertSimpleToRichText(plainText);
        } else if (tableContentType == ContentTextType.RICHTEXT || tableContentType == ContentTextType.SMARTNAME) {
            htmlTextString = textContentElement.getTextData().getTextDataString();
        }

        return htmlTextString;
    }

    /**
     * Strips rich-text markup back to plain text and trims surrounding whitespace.
     */
    public String getElementPlainText(String htmlTextString) {
        return ContentUtil.convertRichToSimpleText(htmlTextString).trim();
    }

    /**
     * This moves tableElement, with its link and style tags, into a new document, so the builder's
     * table is re-parented by this call. With a content sheet report setup, the page margins are
     * the report's, its header and footer heights included, so that the report's stamps fit.
     */
    public String getPreviewHTMLForPDF(String docName, TablePreview tablePreview, Integer pageWidthSize, Integer pageHeightSize,
            ContentSheetReportLayoutSetup layoutSetup) {

        Integer previewWidth = this.getConvertedWidth(tablePreview.getWidth());
        Integer previewHeight = this.getConvertedHeight(tablePreview.getHeight());

        pageWidthSize = (pageWidthSize == null) ? DEFAULT_PAGE_WIDTH_SIZE : pageWidthSize;
        pageHeightSize = (pageHeightSize == null) ? DEFAULT_PAGE_HEIGHT_SIZE : pageHeightSize;

        Integer headerHeight = DEFAULT_HEADER_HEIGHT;
        Integer saftyWidthLimitAndMargin = DEFAULT_SAFTY_WIDTH;
        Integer saftyHeightLimitAndMargin = DEFAULT_SAFTY_HEIGHT;

        // With the default 865 by 1224 page and a preview of 1000 by 500, the width scale is (865
        // - 60) / 1000 = 0.805 and the height scale (1224 - 120) / 540 ≈ 2.04, so the content
        // scale is 0.805 and the font size later becomes round(12 * 0.805) = 10.
        float contentScale = scale(previewWidth, previewHeight + headerHeight, pageWidthSize - saftyWidthLimitAndMargin, pageHeightSize - saftyHeightLimitAndMargin);

        // The name is escaped before parsing so it ends up as heading text rather than markup.
        Document outputDocument = Jsoup.parse(HTML_WITH_HEADER.replace(DOC_NAME_PLACEHOLDER, StringEscapeUtils.escapeHtml4(docName)));
        Element headElement = outputDocument.getElementsByTag(HEAD_TAG).first();

        Elements links = tableElement.getElementsByTag(LINK_TAG);
        // appendChild takes each link out of the table and puts it in the head, so it is not left
        // behind in the body.
        for (Element link : links) {
            headElement.appendChild(link);
        }

        Elements styles = tableElement.getElementsByTag("style");
        for (Element style : styles) {
            headElement.appendChild(style);
        }

        Element bodyElement = outputDocument.getElementsByTag(BODY_TAG).first();
        bodyElement.appendChild(this.tableElement);

        // The template's own empty style element comes first in the head, ahead of the moved ones,
        // so the page rule lands there.
        Element styleElement = outputDocument.getElementsByTag("style").first();

        styleElement.attr(TYPE_ATTR, CSS_TYPE);
        styleElement.appendChild(new TextNode(TABLE_CELL_PAGE_STYLE.replace(MARGIN_PLACEHOLDER, pageMargin(layoutSetup))
                .replace(WIDTH_PLACEHOLDER, pageWidthSize.toString()).replace(HEIGHT_PLACEHOLDER, pageHeightSize.toString())));

        // The header height is passed as the table's top margin so the table sits below the
        // heading; the text is shrunk by the content scale.
        this.setPreviewStyling(styleElement, previewWidth, headerHeight, String.valueOf(Math.round(DEFAULT_FONT_SIZE * contentScale)));

        // No pretty printing, XML syntax and XHTML escaping make empty tags self-closing and
        // entities XML-legal, so the output parses as XHTML.
        outputDocument.outputSettings().indentAmount(0).prettyPrint(false);
        outputDocument.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
        outputDocument.outputSettings().escapeMode(Entities.EscapeMode.xhtml);

        String outputHTML = outputDocument.outerHtml();

        return this.getFormatedHTMLString(outputHTML);
    }

    /**
     * Returns the largest factor, capped at 1, that fits width by height into the page box, so
     * content is only ever shrunk. A zero width gives an infinite width scale, which leaves the
     * height scale or 1 as the result.
     */
    private static float scale(Integer width, Integer height, float pageWidthSize, float pageHeightSize) {
        // if h is null or zero then the height scale is treated as 1.0.
        float scaleW = pageWidthSize / width;
        float scaleH = 1.0f;
        if (height != null && height != 0) {
            scaleH = pageHeightSize / height;
        }

        float scale = Math.min(scaleH, scaleW);
        // The cap keeps a small table at its natural size instead of enlarging it to fill the
        // page.
        scale = Math.min(scale, 1.0f);
        return scale;
    }

    /** CSS page margins: the report setup's (top, right, bottom, left), or 20px without one. */
    private static String pageMargin(ContentSheetReportLayoutSetup layoutSetup) {
        if (layoutSetup == null || layoutSetup.getPdfSetup() == null) {
            return DEFAULT_PAGE_MARGIN;
        }
        ContentSheetReportPDFSetup pdfSetup = layoutSetup.getPdfSetup();
        ContentSheetReportPDFSetup.PageSetup.Margin margin = pdfSetup.getPageSetup().getMargin();
        // The header height joins the top margin and the footer height the bottom one; for
        // example, a 1.5 cm top margin with a 1 cm header gives 2.5 * 37.79 ≈ 94px.
        float top = margin.getTop() + pdfSetup.getPdfHeaderSetup().getHeight();
        float bottom = margin.getBottom() + pdfSetup.getPdfFooterSetup().getHeight();
        // Values are in CSS shorthand order: top, right, bottom, left.
        return Math.round(top * CM_TO_PX) + "px " + Math.round(margin.getRight() * CM_TO_PX) + "px "
                + Math.round(bottom * CM_TO_PX) + "px " + Math.round(margin.getLeft() * CM_TO_PX) + "px";
    }

    public void setAllLanguages(TextContentLanguageSet allLanguages) {
        this.allLanguages = allLanguages;
    }

    public void setLanguageFontMap(Map<String, Pair<String, String>> languageFontMap) {
        this.languageFontMap = languageFontMap;
    }

    public void setLanguageMap(Map<String, TextContentLanguage> languageMap) {
        this.languageMap = languageMap;
    }
}
