/*
 * Builds a nutrition-table preview by editing a parsed copy of preview HTML with Jsoup. The
 * constructor picks the table root and gives it a fixed inline style. Every later method searches
 * under that root, held in the inherited tableElement field. Elements carrying a data-elemtype
 * attribute are the cells, and updateCellValue fills each one with the HTML of a single language,
 * chosen by the locale number through localeMapping. removeUnwantedRows then drops Optional rows
 * whose placeholders have no value. The remaining methods scale sizes by four thirds, add one CSS
 * rule and turn paragraph and break markup into empty divs.
 */
package com.dorviza.webcenter.src.reports;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Table PreviewBuilder which define steps to buileding preview for default table design 
 *
 */
public class DefaultTablePreviewBuilder extends AbstractTablePreviewBuilder {

    /**
     * Appended by setPreviewStyling as its only rule, so elements of class Placeholder render
     * inline in the preview.
     */
    private static final String DEFAULT_TABLE_PLACEHOLDER_STYLE = ".Placeholder {display: inline;} \n";
    private static final String DATA_INSTANCE_ATTR = "data-instance";
    /**
     * Class of the element used as the table root; when no element carries it, the constructor
     * falls back to the body element.
     */
    private static final String PREVIEW_WRAPPER_CLASS = "PreviewWrapper";
    /**
     * Root classes are tried in turn inside the wrapper: the plain table first, and the linear
     * layout only when no plain table exists.
     */
    private static final String DEFAULT_TABLE_CLASS = "DefaultNutritionalFactsTable";
    private static final String DEFAULT_LINEAR_TABLE_CLASS = "NutritionalFacts";
    /**
     * Written over any existing style on the chosen root, so its inline style is replaced rather
     * than merged.
     */
    private static final String DEFAULT_TABLE_STYLE = "margin-left: 0px; border-collapse: collapse; border-spacing: 0; position: absolute;";
    /**
     * Font-family declaration that removeUnwantedRows sets as the whole style of the first
     * matching placeholder, replacing any style that placeholder had.
     */
    private static final String DEFAULT_FONTS = "font-family: Helvetica, Roboto, Arial, Noto Sans Adlam Unjoined,"
            + " Noto Sans Adlam, Noto Sans AnatoHiero, Noto Sans Arabic, Noto Sans Armenian, Noto Sans Avestan, "
            + "Noto Sans Balinese, Noto Sans Bamum, Noto Sans Batak, Noto Sans Bengali, Noto Sans, Noto Sans Brahmi,"
            + " Noto Sans Buginese, Noto Sans Buhid, Noto Sans Canadian Aboriginal, Noto Sans Carian, Noto Sans Chakma,"
            + " Noto Sans Cham, Noto Sans Cherokee, Noto Sans Coptic, Noto Sans Cuneiform, Noto Sans Cypriot, "
            + "Noto Sans Deseret, Noto Sans Devanagari, Noto Sans EgyptHiero, Noto Emoji, Noto Sans Ethiopic, "
            + "Noto Sans Georgian, Noto Sans Glagolitic, Noto Sans Gothic, Noto Sans Gujarati, Noto Sans Gurmukhi,"
            + " Noto Sans Hanunoo, Noto Sans Hebrew, Noto Sans HK, Noto Sans ImpAramaic, Noto Sans InsPahlavi,"
            + " Noto Sans InsParthi, Noto Sans Javanese, Noto Sans JP, Noto Sans Kaithi, Noto Sans Kannada, Noto Sans Kayah Li,"
            + " Noto Sans Kharoshthi, Noto Sans Khmer, Noto Sans KR, Noto Sans Lao, Noto Sans Lepcha, Noto Sans Limbu, "
            + "Noto Sans Linear B, Noto Sans Lisu, Noto Sans Lycian, Noto Sans Lydian, Noto Sans Malayalam, Noto Sans Mandaic, "
            + "Noto Sans Meetei Mayek, Noto Sans Mongolian, Noto Sans Myanmar, Noto Sans NewTaiLue, Noto Sans N\\\\\\\\Ko, Noto Sans Ogham, "
            + "Noto Sans Ol Chiki, Noto Sans Old Italic, Noto Sans OldPersian, Noto Sans OldSouArab, Noto Sans Old Turkic, "
            + "Noto Sans Oriya, Noto Sans Osage, Noto Sans Osmanya, Noto Sans Phags Pa, Noto Sans Phoenician, Noto Sans Rejang, "
            + "Noto Sans Runic, Noto Sans Samaritan, Noto Sans Saurashtra, Noto Sans SC, Noto Sans Shavian, Noto Sans Sinhala, "
            + "Noto Sans Sundanese, Noto Sans Syloti Nagri, Noto Sans Symbols2, Noto Sans Symbols, Noto Sans Syriac Eastern,"
            + " Noto Sans Syriac Estrangela, Noto Sans Syriac Western, Noto Sans Tagalog, Noto Sans Tagbanwa, Noto Sans Tai Le,"
            + " Noto Sans Tai Tham, Noto Sans Tai Viet, Noto Sans Tamil, Noto Sans TC, Noto Sans Telugu, Noto Sans Thaana, Noto Sans Thai,"
            + " Noto Sans Tibetan, Noto Sans Tifinagh, Noto Sans Ugaritic, Noto Sans Vai, Noto Sans Yi, "
            + "Noto Sans InscriptionalParthianNoto Sans OldSouthArabian, Noto Sans OlChiki, Noto Sans KayahLi, Noto Sans TaiLe, "
            + "Noto Sans SylotiNagri, Noto Sans OldTurkic, Noto Sans TaiViet, Noto Sans AdlamUnjoined, Noto Sans PhagsPa, Noto Sans TaiTham,"
            + " Noto Sans LinearB, Noto Sans AnatolianHieroglyphs, Noto Sans CanadianAboriginal, Noto Sans EgyptianHieroglyph, Sans-Serif, DejaVu Sans";
    /**
     * Optional elements may be removed, but one that contains a Mandatory element is kept.
     * Placeholder elements carry the data-elemtype and data-instance attributes used for the
     * lookup.
     */
    private static final String OPTIONAL_CELL_CLASS = "Optional";
    private static final String MANDATORY_CELL_CLASS = "Mandatory";
    private static final String PLACEHOLDER_CELL_CLASS = "Placeholder";
    /**
     * Set on a Mandatory cell that gets no value, before its contents are cleared.
     */
    private static final String MANDATORY_CELL_STYLE = "display: inline-block;";
    private static final String PERCENTAGE_CLASS = "Percentage";
    private static final String LINEAR_CLASS = "Linear";
    private static final String EMPTY = "";
    private static final String BREAK_HTML_TAG = "<br/>";
    private static final String STYLE_ATTR = "style";
    private static final String PERCENTAGE = "%";
    /**
     * Token in LINEAR_CONTENT that is swapped for the value; a value of 10 makes the cell read "
     * (10 % DV),".
     */
    private static final String LINEAR_VALUE = "<linearValue>";
    private static final String LINEAR_CONTENT = " (<linearValue> % DV),";
    private static final String DIV_TAG = "div";

    
    /**
     * @param previewHTML default preview html
     * @param localeMapping locale mapping 
     */
    public DefaultTablePreviewBuilder(String previewHTML,Map<Integer,String> localeMapping) {

        // Kept for updateCellValue, which maps a locale number to the language code used to pick a
        // text element.
        this.localeMapping = localeMapping;
        
        Document document = Jsoup.parse(previewHTML);
        // Only the first PreviewWrapper element is used, and every later lookup in this builder
        // searches under tableElement.
        tableElement = document.body().getElementsByClass(PREVIEW_WRAPPER_CLASS).first();
        
        if(tableElement != null) {
            
            // getElementsByClass searches the wrapper itself as well as its descendants, and only
            // the first match is styled.
            Elements tableRootElements = tableElement.getElementsByClass(DEFAULT_TABLE_CLASS);
            
            if(tableRootElements.size() > 0 ) {
                
                tableRootElements.first().attr(STYLE_ATTR, DEFAULT_TABLE_STYLE);
                
            }else{
                
                tableRootElements = tableElement.getElementsByClass(DEFAULT_LINEAR_TABLE_CLASS);
                if(tableRootElements.size() > 0 ) {
                    
                    tableRootElements.first().attr(STYLE_ATTR, DEFAULT_TABLE_STYLE);
                    
                }
                
            }
            
        }else{
            
            // Jsoup's getAllElements includes the element it is called on, so the first entry is
            // the body element itself, and that becomes the table root.
            Elements previewElements = document.body().getAllElements();
            if(previewElements.size() > 0) {
                tableElement = previewElements.first();
                tableElement.attr(STYLE_ATTR, DEFAULT_TABLE_STYLE);
            }
            
        }
        
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public Elements getTableCells() {
        
        // Every element under the root that has a data-elemtype attribute counts as a cell,
        // whatever its tag; the root itself counts too if it has the attribute.
        return tableElement.getElementsByAttribute("data-elemtype");
        
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public boolean updateCellValue(final Element cell, final TableTextContent textContent, ContentTextType tableContentType,int localeNumber,
            final String indentationSymbol, boolean isRTLLanguagePresent) {
        
        // Reports whether the mapped language has a text element at all. It turns true even when
        // that element's plain text is empty and nothing is written.
        boolean isUpdateElementValue = false;
        
        String value = EMPTY;
        TextContentElement element = null;
        
        // value stays empty unless all of these hold: a text content is given, the locale number
        // is mapped, the language has an element and the element's plain text is non-empty. When
        // they do, value holds the element's HTML, not its plain text.
        if (textContent != null ) {
            if (localeMapping.containsKey(localeNumber)) {
                String language = localeMapping.get(localeNumber);
                element = textContent.getElementForLanguage(language);
                
                if (element != null) {
                    
                    if (!isUpdateElementValue) {
                        isUpdateElementValue = true;
                    }

                    String htmlTextString = getElementString(tableContentType, element);

                    String plainText = getElementPlainText(htmlTextString);
                    
                    if (!plainText.isEmpty()) {
                       
                        value = htmlTextString;
                    }
                    
                }
                
            }
        }
        
        // Update value
        if(StringUtils.checkForValue(value)) {
            // The cell's class chooses the format. Percentage appends a percent sign, so 12
            // becomes "12%". Linear wraps the value in LINEAR_CONTENT. Any other cell gets the
            // HTML as it is.
            if(cell.hasClass(PERCENTAGE_CLASS)) {
                cell.html(value+PERCENTAGE);
            }else if(cell.hasClass(LINEAR_CLASS)) {
               cell.html(LINEAR_CONTENT.replace(LINEAR_VALUE, value)); 
            }else {
                cell.html(value);
            }
        }else {
            // An element with empty text in a Linear cell still writes the template with an empty
            // value, giving " ( % DV),". In every other empty case the cell is cleared, and a
            // Mandatory cell first gets the inline-block style.
            if(element !=null && cell.hasClass(LINEAR_CLASS)) {
               cell.html(LINEAR_CONTENT.replace(LINEAR_VALUE, value)); 
            }else {
                if(cell.hasClass(MANDATORY_CELL_CLASS)) {
                    cell.attr(STYLE_ATTR, MANDATORY_CELL_STYLE);
                }
                cell.empty();
            }
        }
        
        return isUpdateElementValue;

    }

    /**
     * Remove the whole row if all optional cell dont have the value for any language.
     * @param dataElemTypesPresent data element types (with instance number) that have a value
     */
    @Override
    public void removeUnwantedRows(Set<String> dataElemTypesPresent) {

        // Collected once before the loop. getElementsByClass also returns nested Optional
        // elements, and each one is checked on its own.
        Elements optionalElements = tableElement.getElementsByClass(OPTIONAL_CELL_CLASS);

        for (Element optionalElement : optionalElements) {

            boolean empty = true;
            
            Elements mandatoryElements = optionalElement.getElementsByClass(MANDATORY_CELL_CLASS);
            
            // An Optional element with any Mandatory element inside it, itself included, is never
            // removed.
            if(mandatoryElements.size()>0) {
                continue;
            }

            Elements placeHolders = optionalElement.getElementsByClass(PLACEHOLDER_CELL_CLASS);
            for (Element placeHolder : placeHolders) {
                String dataElemtype = placeHolder.attr("data-elemtype");
                // The lookup key is the data-elemtype value followed by the instance number. A
                // data-elemtype of energy with data-instance 2 gives energy2; a missing or
                // non-numeric instance falls back to 1, giving energy1.
                int instance = 1;
                if(placeHolder.hasAttr(DATA_INSTANCE_ATTR)) {
                    String instanceId = placeHolder.attr(DATA_INSTANCE_ATTR);
                    try {
                        instance = Integer.parseInt(instanceId);
                    }catch(NumberFormatException e) {
                        instance = 1;
                    }
                }
                // The first placeholder whose key is present keeps the row and gets the font
                // style; later placeholders in the same row are left untouched.
                if (dataElemTypesPresent.contains(dataElemtype+instance)) {
                    empty = false;
                    placeHolder.attr(STYLE_ATTR, DEFAULT_FONTS);
                    break;
                }
            }

            // Removed from the DOM only when none of its placeholders matched, which includes the
            // case of having no placeholders at all.
            if (empty) {

                optionalElement.remove();

            }

        }

    }

    /**
     * @{inheritDoc}
     */
    @Override
    public Integer getConvertedWidth(Integer width) throws WebCenterRemoteException {
        
        // Scales by four thirds and truncates toward zero, so 300 gives 400 and 100 gives 133.
        // Null or zero throws, because this design has no size to fall back on.
        if (width != null && width != 0) {
            return (int) (width * (4.0f/3.0f));
        } else {
            throw new WebCenterRemoteException(ContentErrorTags.PREVIEW_WIDTH_NOT_EXIST);
        }
        
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public Integer getConvertedHeight(Integer height) throws WebCenterRemoteException {
        
        // Uses the same four-thirds scaling as the width, so 90 gives 120; null or zero throws
        // with the height error tag.
        if (height != null && height != 0) {
            return (int) (height * (4.0f/3.0f));
        } else {
            throw new WebCenterRemoteException(ContentErrorTags.PREVIEW_HEIGHT_NOT_EXIST);
        }
        
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void setPreviewStyling(final Element styleElement, Integer width, Integer marginTop, String fontSize) {

        // Only the placeholder rule is appended to the given style element.
        styleElement.appendChild(new TextNode(DEFAULT_TABLE_PLACEHOLDER_STYLE));
        
    }

    /**
     * 
     * @{inheritDoc}
     */
    @Override
    public String getFormatedHTMLString(String outputHTML) {
       
        // Order matters. "</p><p>" must become a div before single p tags are stripped, so
        // "<p>a</p><p>b</p>" gives "a<div></div>b". Both the "<br/>" and "<br />" forms are replaced.
        return outputHTML.replace(BREAK_HTML_TAG,"<"+DIV_TAG+"></"+DIV_TAG+">").replace("<br />","<"+DIV_TAG+"></"+DIV_TAG+">").replace("</p><p>", "<"+DIV_TAG+"></"+DIV_TAG+">").replace("<p>", "").replace("</p>", "");
        
    }
    
}
