/*
 * Builds one worksheet per referenced table document, taken across every doc ref in the map given
 * to the constructor. Each sheet gets one label/value row per configured field, and a rendered
 * copy of the table for the preview field. generate stores the report that getCellStyle later
 * reads, so it must run before any preview is built. generateTablePreview turns the TableData
 * built by TableDataFactory into Excel rows. It merges column spans, applies LTR or RTL cell
 * styles with indentation, and can replace that indentation with a symbol prefixed to the cell
 * text. Column sizing and row heights are handed to sizeCol and estimateRowHeight.
 */
package com.dorviza.webcenter.pcm.report.excel.generator;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.pcm.rck.data.Body;
import com.dorviza.webcenter.pcm.rck.data.SimpleTextFragment;
import com.dorviza.webcenter.pcm.rck.data.StyledTextFragment;
import com.dorviza.webcenter.pcm.rck.data.TextFragment;
import com.dorviza.webcenter.pcm.rck.parser.XSSFRichTextProfile;
import com.dorviza.webcenter.pcm.report.excel.ExcelReport;
import com.dorviza.webcenter.pcm.report.excel.generator.table.factory.TableDataFactory;
import com.dorviza.webcenter.pcm.report.excel.generator.table.model.CellData;
import com.dorviza.webcenter.pcm.report.excel.generator.table.model.RowData;
import com.dorviza.webcenter.pcm.report.excel.generator.table.model.TableData;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTableContentSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTableSheetFieldSetup;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.textcontent.ReferencedTableContentDocument;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableLanguageLayoutView;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ExcelReportTableContentSheetGenerator extends ExcelReportSheetGenerator<ExcelReportTableContentSheetSetup> {
	public static Logger _logger = LogMgr.getLogger(ExcelReportTableContentSheetGenerator.class);


	/**
	 * Set at the start of each generate call; getCellStyle reads its workbook and base styles.
	 */
	private ExcelReport excelReport;
	private TextContentLanguageSet languageSet;
	private Map<String, ElementType> elementTypes;
	/**
	 * Tables grouped by doc ref key; generate makes one sheet for each list entry, in map
	 * iteration order.
	 */
	private Map<String, List<ReferencedTableContentDocument>> referencedTableContents;

	public ExcelReportTableContentSheetGenerator(
			TextContentLanguageSet languageSet,
			Map<String, ElementType> elementTypes,
			Map<String, List<ReferencedTableContentDocument>> referencedTableContents) {
		super();
		this.languageSet = languageSet;
		this.elementTypes = elementTypes;
		this.referencedTableContents = referencedTableContents;
	}

	@Override
	public void generate(ExcelReport excelReport,
			ExcelReportTableContentSheetSetup setup) {
		this.excelReport = excelReport;

		// Determine all tables to process
		List<ReferencedTableContentDocument> allTableContents = new ArrayList<ReferencedTableContentDocument>();
		// The flattened list is only used for its size, to decide whether sheet names need a
		// number suffix.
		for (List<ReferencedTableContentDocument> tablesInDocref : referencedTableContents.values()) {
			allTableContents.addAll(tablesInDocref);
		}

		// Numbered across all doc refs so that sheet names stay unique
		int tableCount = 0;
		for (Map.Entry<String, List<ReferencedTableContentDocument>> entry : referencedTableContents.entrySet()) {
			for (ReferencedTableContentDocument refTableContentDocument : entry.getValue()) {

				String sheetName = setup.getSheetName();
				// With more than one table overall, names become "Name 1", "Name 2", and so on; a
				// single table keeps the plain setup name, so sheet names stay distinct across doc
				// refs.
				if (allTableContents.size() > 1) {
					sheetName = sheetName + " " + (tableCount + 1);
				}

				// Create sheet
				XSSFWorkbook wb = this.excelReport.getWorkbook();
				XSSFSheet sheet = wb.createSheet(sheetName);

				// Populate fields
				int rowNum = 0;

				// Fields are written in setup order, each taking the next free row; PREVIEW can
				// take many rows and returns the next free index.
				for (ExcelReportTableSheetFieldSetup fieldSetup : setup.getFields()) {

					// Document name
					if (fieldSetup.getType().equals(ExcelReportTableSheetFieldSetup.TableFieldType.DOC_NAME)) {
						XSSFRow row = sheet.createRow(rowNum);
						rowNum++;

						Cell labelCell = row.createCell(0);
						labelCell.setCellStyle(excelReport.getLabelCellStyleLTR());
						labelCell.setCellValue(fieldSetup.getLabel());

						Cell valueCell = row.createCell(1);
						valueCell.setCellStyle(excelReport.getFieldValueCellStyleLTR());
						valueCell.setCellValue(refTableContentDocument.getDocumentName());

					}

					// Attributes
					else if (fieldSetup.getType().equals(ExcelReportTableSheetFieldSetup.TableFieldType.ATTRIBUTE)) {
						XSSFRow row = sheet.createRow(rowNum);
						rowNum++;

						Cell labelCell = row.createCell(0);
						labelCell.setCellStyle(excelReport.getLabelCellStyleLTR());
						labelCell.setCellValue(fieldSetup.getLabel());

						String value = refTableContentDocument.getRequiredAttributes().get(fieldSetup.getAttributeName());
						// A missing attribute still gets its label row, but the value cell is left
						// uncreated.
						if (value != null) {
							Cell valueCell = row.createCell(1);
							valueCell.setCellStyle(excelReport.getFieldValueCellStyleLTR());
							valueCell.setCellValue(value);							
						}
					}

					// Reference properties
					else if (fieldSetup.getType().equals(ExcelReportTableSheetFieldSetup.TableFieldType.REFERENCE_PROPERTY)) {
						XSSFRow row = sheet.createRow(rowNum);
						rowNum++;

						Cell labelCell = row.createCell(0);
						labelCell.setCellStyle(excelReport.getLabelCellStyleLTR());
						labelCell.setCellValue(fieldSetup.getLabel());

						BaseAttrValue value = refTableContentDocument.getReferenceProperties().get(fieldSetup.getAttributeName());
						if (value != null) {
							Cell valueCell = row.createCell(1);
							valueCell.setCellStyle(excelReport.getFieldValueCellStyleLTR());
							valueCell.setCellValue(value.getValueAsString());							
						}
					}

					// Preview
					else if (fieldSetup.getType().equals(ExcelReportTableSheetFieldSetup.TableFieldType.PREVIEW)) {
						TableContent tableContent = refTableContentDocument.getTableContent();
						TableLanguageLayoutView layoutView = tableContent.getLanguageLayout();

						// Tables without a language layout get no preview rows, because
						// generateTablePreview parses that layout's config.
						if (layoutView != null) {
							rowNum = generateTablePreview(tableContent, setup, sheet, rowNum);
						}
					}
				}

				// Counted per table, not per doc ref, so suffixes keep rising across doc refs.
				tableCount++;

			}			
		}		
	}


	/**
	 * Writes a blank spacer row and then one Excel row per table row. Returns the index after the
	 * last written row: starting at 3 with 4 table rows, row 3 is blank, rows 4 to 7 hold the
	 * table, and 8 is returned.
	 */
	private int generateTablePreview(TableContent tableContent,
			ExcelReportTableContentSheetSetup setup, XSSFSheet sheet, int rowNum) {

		// Empty row
		sheet.createRow(rowNum);
		rowNum++;
		
		TableDataFactory tablePreviewFactory = new TableDataFactory(tableContent, languageSet, elementTypes);
		TableData tableData = tablePreviewFactory.getTableData();
		
		// Fetch the base HTML table via the master layout table, determine custom indentation
		TableLanguageLayoutView layoutView = tableContent.getLanguageLayout();
		String masterLayoutConfig = layoutView.getLayoutConfig();		
		// The layout config is stored XML-escaped, so it is unescaped before Jsoup parses it as
		// HTML to read attributes of the first table element.
		String masterLayoutHtml = StringEscapeUtils.unescapeXml(masterLayoutConfig);
		
		Document document = Jsoup.parse(masterLayoutHtml);
		Element tableElement = document.body().getElementsByTag("table").first();
		
		String customIndentString = "";
		// An empty attribute means no custom symbol, and indentation then falls back to the cell
		// style's indention.
		customIndentString = tableElement.attr("custom-indentationsymbol");
		 
		// Convert the table cell data to Excel
		List<RowData> rowDatas = tableData.getRowDatas();
		int maxColNum = tableData.getMaxCols();
		
		// Rows holding merged cells are collected so that estimateRowHeight can handle them
		// separately.
		Set<XSSFRow> rowsWithMergedCells = new HashSet<XSSFRow>();
		
		for (int nftRowNum = 0; nftRowNum < rowDatas.size(); nftRowNum++) {
			XSSFRow excelRow = sheet.createRow(rowNum + nftRowNum);
			RowData rowData = rowDatas.get(nftRowNum);

			// Every row is filled out to the widest row's column count, so short rows get
			// empty-styled cells instead of gaps.
			for (int nftColNum = 0; nftColNum < maxColNum; nftColNum++) {
				XSSFCell cell = excelRow.createCell(nftColNum);
				CellData cellData = rowData.getCellDataFor(nftColNum);

				if (cellData != null) {
					// Set spanning
					if (cellData.getColspan() > 1) {

						// Set column span
						sheet.addMergedRegion(new CellRangeAddress(cell.getRowIndex(), cell.getRowIndex(), cell.getColumnIndex(), cell.getColumnIndex() + cellData.getColspan() - 1));
						
						rowsWithMergedCells.add(excelRow);
					}

					// Set content
					Pair<Body, CellData.TextDirection> contentPair = cellData.getContent();
					CellData.TextDirection direction = contentPair.getRight();
					Body body = contentPair.getLeft();
					
					// Handle custom indentation in terms of a custom char
					boolean hasCustomIndent = false;
					if (StringUtils.checkForValue(customIndentString)) {
						hasCustomIndent = true;
					}

					int indent = cellData.getIndentation();
					if (indent > 0 && hasCustomIndent) {
						// The symbol replaces style indentation: with indent 2 and symbol "-", the
						// text gets "--" in front and the style gets indent 0, so the cell is not
						// indented twice.
						prefixCustomIndent(body, indent, customIndentString);
						indent = 0;
					}

					// Rich text is built against this workbook so that fonts from the body's
					// styling belong to the workbook the cell lives in.
					XSSFRichTextString richText = body.toXSSFRichTextString(new XSSFRichTextProfile(sheet.getWorkbook()));

					cell.setCellValue(richText);

					// Set style
					CellStyle cellStyle = getCellStyle(indent, false, (direction == CellData.TextDirection.RTL));
					cell.setCellStyle(cellStyle);
				}
				else {
					// Cells with no data share the report's single empty style rather than getting
					// a new one.
					CellStyle cellStyle = getCellStyle(0, true, false);
					cell.setCellStyle(cellStyle);
				}
			}
		}

		// Settle columns
		for (int i = 0; i < maxColNum; i++) {
			sizeCol(sheet, i, setup.getTableColWidth(), setup.getTableColMaxWidth());
		}

		// Set row heights
		estimateRowHeight(sheet, rowsWithMergedCells);

		return rowNum + rowDatas.size();
	}
	
	/**
	 * Non-empty cells each get a newly created workbook style cloned from the LTR or RTL base, so
	 * setting indention on one cell does not change any other cell. Indentation of 0 or less
	 * leaves the cloned value as it was.
	 */
	private CellStyle getCellStyle(Integer indentation, boolean isEmpty, boolean isRTL) {
		
		if (isEmpty) {
			return excelReport.getTableCellStyleEmtpy();
		}
		else {
			XSSFCellStyle cellStyle = excelReport.getWorkbook().createCellStyle();
			if (isRTL) {
				cellStyle.cloneStyleFrom(excelReport.getTableCellStyleRTL());
			} else {
				cellStyle.cloneStyleFrom(excelReport.getTableCellStyleLTR());
			}
			if (indentation > 0) {
				cellStyle.setIndention(indentation.shortValue());
			}
			
			return cellStyle;
		}
	}

	/**
	 * Builds the symbol repeated indentLevel times and puts it in front of the body's first text
	 * fragment only. An empty body, or a first fragment that is neither simple nor styled, is left
	 * unchanged.
	 */
	private void prefixCustomIndent(Body body, int indentLevel, String indentString) {

		List<Character> indentChars = new ArrayList<Character>();
		for (int i = 0; i < indentLevel; i++) {
			for (int j = 0; j < indentString.length(); j++) {
				indentChars.add(indentString.charAt(j));
			}
		}

		Iterator<TextFragment> textFragementIterator = body.getTextFragmentIterator();
		if (textFragementIterator.hasNext()) {
			TextFragment textFragment = textFragementIterator.next();

			if (textFragment instanceof SimpleTextFragment) {
				SimpleTextFragment simpleTextFragment = (SimpleTextFragment)textFragment;

				// prepend adds one character at the front, so walking the list backwards leaves
				// the characters in their original order.
				for (int i = indentChars.size() - 1; i >= 0; i--){
					simpleTextFragment.prepend(indentChars.get(i));
				}
			}
			else if (textFragment instanceof StyledTextFragment) {
				StyledTextFragment styledTextFragment = (StyledTextFragment)textFragment; 

				for (int i = indentChars.size() - 1; i >= 0; i--){
					styledTextFragment.prepend(indentChars.get(i));
				}				
			}
		}
	}
}
