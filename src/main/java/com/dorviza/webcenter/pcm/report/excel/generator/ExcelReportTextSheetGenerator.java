/*
 * Builds a spreadsheet sheet listing text content documents, on top of the generic tabular sheet
 * generator. generate works on a clone of the setup and replaces each ALL_TEXT column with one
 * TEXT column per master language and/or translation language from the language set. It then hands
 * the expanded setup to the superclass. The overridden hooks populateColumHeader and
 * populateCellValue fill the columns this class knows about: per-language text with a style chosen
 * by text direction, element type code, description and color, invariant flag and state. Any other
 * column type goes to the superclass. Both hooks share the language set, and the value hook also
 * uses the element type map.
 */
package com.dorviza.webcenter.pcm.report.excel.generator;

import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.pcm.report.excel.ExcelReport;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportThumbnailProvider;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportUrlProvider;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTextSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.column.ExcelReportTabularSheetColumnSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.column.ExcelReportTabularSheetColumnSetup.ColumnType;
import com.dorviza.webcenter.textcontent.ReferencedTextContentDocument;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReportTextSheetGenerator extends ExcelReportTabularSheetGenerator<ReferencedTextContentDocument, ExcelReportTextSheetSetup> {

    /**
     * Maps an element type code to its ElementType; used by the description and color columns,
     * where a code missing from the map falls back to the raw code or to the plain solid style.
     */
    private Map<String, ElementType> elementTypes;
    /**
     * Supplies the master and translation languages for ALL_TEXT expansion, and resolves a
     * column's language code to its descriptor and text direction.
     */
    private TextContentLanguageSet languageSet;

    public ExcelReportTextSheetGenerator(TextContentLanguageSet languageSet,
                                         Map<String, List<ReferencedTextContentDocument>> referencedTextContents,
                                         Map<String, ElementType> elementTypes,
                                         ExcelReportThumbnailProvider thumbnailProvider,
                                         ExcelReportUrlProvider downloadUrlProvider) {
        // The content map and both providers are handled by the superclass; only the language set
        // and element types are kept here.
        super(referencedTextContents, thumbnailProvider, downloadUrlProvider);
        this.languageSet = languageSet;
        this.elementTypes = elementTypes;
    }


    @Override
    public void generate(ExcelReport excelReport, ExcelReportTextSheetSetup setup) {

        // The column list edited below is taken from this clone, not from the setup passed in by
        // the caller.
        setup = (ExcelReportTextSheetSetup) setup.clone();

        /* Dynamically expand the ALL_TEXT column into a TEXT column for every applicable language */
        List<ExcelReportTabularSheetColumnSetup> columns = setup.getColumns();
        // An index loop is needed because the list is edited in place while iterating; i is moved
        // past the inserted columns below.
        for (int i = 0; i < columns.size(); i++) {
            ExcelReportTabularSheetColumnSetup excelReportTabularSheetColumnSetup = columns.get(i);
            if (ColumnType.ALL_TEXT == excelReportTabularSheetColumnSetup.getType()) {

                List<ExcelReportTabularSheetColumnSetup> textColumns = new ArrayList<ExcelReportTabularSheetColumnSetup>();
                // Master-language columns come first, then translation columns, and each copies
                // the ALL_TEXT column's prefix; if neither flag is set, textColumns stays empty
                // and the ALL_TEXT column simply disappears.
                if (excelReportTabularSheetColumnSetup.isShowMaster()) {
                    for (TextContentLanguage masterLanguage : languageSet.getMasterLanguages()) {
                        ExcelReportTabularSheetColumnSetup textColumn = new ExcelReportTabularSheetColumnSetup(ColumnType.TEXT);
                        textColumn.setLangCode(masterLanguage.getLanguageCode());
                        textColumn.setPrefix(excelReportTabularSheetColumnSetup.getPrefix());
                        textColumns.add(textColumn);
                    }
                }
                if (excelReportTabularSheetColumnSetup.isShowTranslation()) {
                    for (TextContentLanguage transLanguage : languageSet.getTranslationLanguages()) {
                        ExcelReportTabularSheetColumnSetup textColumn = new ExcelReportTabularSheetColumnSetup(ColumnType.TEXT);
                        textColumn.setLangCode(transLanguage.getLanguageCode());
                        textColumn.setPrefix(excelReportTabularSheetColumnSetup.getPrefix());
                        textColumns.add(textColumn);
                    }
                }
                // Swaps the ALL_TEXT column for its expansion at the same position, so the other
                // columns keep their relative order.
                columns.remove(i);
                columns.addAll(i, textColumns);
                // Points i at the last inserted column so the loop's increment lands on the column
                // that followed ALL_TEXT, e.g. ALL_TEXT at index 2 expanding to 3 columns gives i
                // = 2 + 3 - 1 = 4, then 5; with 0 columns i becomes 1, then 2, the column that
                // shifted into the removed slot.
                i = i + textColumns.size() - 1;
            }
        }

        super.generate(excelReport, setup);
    }


    /**
     * Populates the headerCell of a certain column with the right header name, depending on the
     * column type.
     *
     * @param headerCell the headerCell of the column
     * @param colSetup   the column setup describing the column type
     */
    @Override
    protected void populateColumHeader(XSSFCell headerCell, ExcelReportTabularSheetColumnSetup colSetup) {
        // The header reads prefix, a space, then the language descriptor, e.g. prefix "Text" with
        // descriptor "English" gives "Text English"; headers always use the left-to-right style,
        // whatever the language's direction.
        if (ColumnType.TEXT == colSetup.getType()) {
            TextContentLanguage lang = languageSet.getLanguageByCode(colSetup.getLangCode());
            headerCell.setCellValue(colSetup.getPrefix() + " " + lang.getDescriptor());
            headerCell.setCellStyle(excelReport.getHeaderCellStyleLTR());
        } else {
            super.populateColumHeader(headerCell, colSetup);
        }
    }

    /**
     * Populates the value cell of a certain column with the right value, depending on the column type.
     */
    @Override
    protected void populateCellValue(XSSFCell cell, ReferencedTextContentDocument referencedTextDocument, ExcelReportTabularSheetColumnSetup colSetup) {

        if (ColumnType.TEXT == colSetup.getType()) {

            TextContentLanguage lang = languageSet.getLanguageByCode(colSetup.getLangCode());
            // Direction is matched case-insensitively against "rtl"; any other value, including
            // null, counts as left-to-right.
            boolean isRTL = "rtl".equalsIgnoreCase(lang.getDirection());

            // Looks up the stored XHTML for the column's own language code; null means the
            // document has no text in that language.
            String xhtml = referencedTextDocument.getContentStorage().getTextValueForLanguage(colSetup.getLangCode());

            if (null != xhtml) {

                XSSFWorkbook wb = cell.getRow().getSheet().getWorkbook();
                // Converts the XHTML to rich text against the workbook that owns this cell.
                XSSFRichTextString cellValue = ContentUtil.convertRichtextToEXCELText(xhtml, wb);

                // Only the value style depends on direction; the rich text itself is set the same
                // way for both.
                if (isRTL) {
                    cell.setCellStyle(excelReport.getColValueCellStyleRTL());
                } else {
                    cell.setCellStyle(excelReport.getColValueCellStyleLTR());
                }

                cell.setCellValue(cellValue);
            } else {
                // display text is null
                cell.setCellStyle(excelReport.getColValueCellStyleLTR());
            }

        } else if (colSetup.getType() == ColumnType.ELEMENT_TYPE_DESCRIPTION) {

            String elementTypeCode = referencedTextDocument.getContentStorage().getElementType();
            // The stored code is mapped to its readable form; an unknown code is written as the
            // code itself.
            ElementType elementType = elementTypes.get(elementTypeCode);
            String elementTypeDescription;

            if (elementType != null) {
                elementTypeDescription = elementType.getReadableForm();
            } else {
                elementTypeDescription = elementTypeCode;
            }

            cell.setCellStyle(excelReport.getColValueCellStyleLTR());
            cell.setCellValue(elementTypeDescription);

        } else if (colSetup.getType() == ColumnType.ELEMENT_TYPE_CODE) {

            cell.setCellStyle(excelReport.getColValueCellStyleLTR());
            cell.setCellValue(referencedTextDocument.getContentStorage().getElementType());

        } else if (colSetup.getType() == ColumnType.ELEMENT_TYPE_COLOR) {

            String elementTypeCode = referencedTextDocument.getContentStorage().getElementType();
            ElementType elementType = elementTypes.get(elementTypeCode);
            Color elementTypeColor = null;

            if (elementType != null) {
                elementTypeColor = elementType.getRGBColor();
            }

            // A color present creates a new style per cell, cloned from the shared solid style so
            // only the fill color differs and the shared style stays unchanged.
            if (elementTypeColor != null) {
                XSSFCellStyle colorCellStyle = excelReport.getWorkbook().createCellStyle();
                colorCellStyle.cloneStyleFrom(excelReport.getSolidColorCellStyle());
                colorCellStyle.setFillForegroundColor(new XSSFColor(elementTypeColor, null));
                cell.setCellStyle(colorCellStyle);
            } else {
                // Without a known color the shared solid style is used as is.
                XSSFCellStyle colorCellStyle = excelReport.getSolidColorCellStyle();
                cell.setCellStyle(colorCellStyle);
            }

        } else if (colSetup.getType() == ExcelReportTabularSheetColumnSetup.ColumnType.INVARIANT) {

            cell.setCellStyle(excelReport.getColValueCellStyleLTR());
            // The invariant flag is written as the text "1" or "0", not as a number or boolean
            // cell.
            cell.setCellValue(referencedTextDocument.getContentStorage().isInvariant() ? "1" : "0");

        } else if (colSetup.getType() == ColumnType.STATE) {
            cell.setCellStyle(excelReport.getColValueCellStyleLTR());
            // Writes the state's enum constant name.
            cell.setCellValue(referencedTextDocument.getContentStorage().getState().name());
        } else {
            // Super class handles all default column types
            super.populateCellValue(cell, referencedTextDocument, colSetup);
        }
    }
}
