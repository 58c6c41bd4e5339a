/*
 * Base for all sheet generators: subclasses implement generate to add one sheet to a report, and
 * may use the shared helpers for sizing columns and estimating row heights. sizeCol fixes or
 * auto-sizes a column and then caps it. estimateRowHeight measures the string cells of a row with
 * a Calibri 14 line-break measurer and raises the row height to fit the cell that needs the most
 * wrapped lines. Row heights depend on column widths, so columns should be sized first.
 */
package com.dorviza.webcenter.pcm.report.excel.generator;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.report.excel.ExcelReport;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSheetSetup;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public abstract class ExcelReportSheetGenerator<T extends ExcelReportSheetSetup> {

	public static Logger _logger = LogMgr.getLogger(ExcelReportSheetGenerator.class);

	public abstract void generate(ExcelReport excelReport, T setup);

	/**
	 * Widths use Excel units of 1/256 character. A width of 0 or less auto-sizes the column.
	 * Example: with width 0, an auto-size result of 12000, and maxWidth 10000, the column ends at
	 * 10000.
	 */
	protected void sizeCol(XSSFSheet sheet, int colNum, int width, int maxWidth) {
		if (width > 0) {
			sheet.setColumnWidth(colNum, width);
		} else {
			sheet.autoSizeColumn(colNum);
		}
		if (sheet.getColumnWidth(colNum) > maxWidth) {
			sheet.setColumnWidth(colNum, maxWidth);
		}
	}

	/**
	 * Each row starts from a minimum of one line. Any exception in a row is logged, and that row
	 * keeps its height while the remaining rows are still processed.
	 */
	protected void estimateRowHeight(XSSFSheet sheet, Set<XSSFRow> rows) {
		for (XSSFRow row : rows) {
			try {
				List<Integer> lineCounts = new ArrayList<>();
				lineCounts.add(1);
				for (Cell cell : row) {
					String cellValue = cell.getStringCellValue();
					if (cellValue != null && cellValue.length() > 0) {
						int cellWidth = getCellWidth(sheet, cell);
						// Converts Excel width units to pixels at about 7 pixels per character;
						// for example, 2560 units is 10 characters, or 70 pixels.
						int cellWidthPx = Math.round(cellWidth / 256f * 7.0017f);
						int nLines = estimateLines(cellValue, cellWidthPx);
						lineCounts.add(nLines);
					}
				}

				int maxLines = Collections.max(lineCounts);
				int newRowHeight = maxLines * sheet.getDefaultRowHeight();
				// Taking the maximum with the current height means this method only grows rows and
				// never shrinks them.
				newRowHeight = Integer.max(newRowHeight, row.getHeight());
				row.setHeight((short) newRowHeight);
			} catch (Exception e) {
				_logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Counts wrapped lines for each newline-separated piece and sums them. Blank pieces count as
	 * one line. Trailing empty pieces are dropped by String.split, so "a\n" counts as one piece,
	 * while "ab\n\ncd" counts at least three lines.
	 */
	private int estimateLines(String cellValue, int width) {
		int nLines = 0;
		for (String cellValuePiece : cellValue.split("\n")) {
			if (cellValuePiece != null && cellValuePiece.trim().length() > 0) {
				Font currFont = new Font("Calibri", Font.PLAIN, 14);
				AttributedString attrStr = new AttributedString(cellValuePiece);
				attrStr.addAttribute(TextAttribute.FONT, currFont);
				FontRenderContext frc = new FontRenderContext(null, true, true);
				LineBreakMeasurer measurer = new LineBreakMeasurer(attrStr.getIterator(), frc);
				int nextPos = 0;
				int lineCnt = 0;
				// Each nextOffset call returns the end of the longest run of characters that fits
				// in the width, so each loop pass counts one wrapped line.
				while (measurer.getPosition() < (cellValuePiece.length())) {
					nextPos = measurer.nextOffset(width);
					lineCnt++;
					measurer.setPosition(nextPos);
				}
				nLines += lineCnt;
			} else {
				nLines++;
			}
		}

		return nLines;
	}

	/**
	 * A cell at the top-left of a merged region is given the summed width of all the region's
	 * columns. Any other cell, including other cells inside a merged region, is given only its own
	 * column's width.
	 */
	private int getCellWidth(Sheet sheet, Cell cell) {
		for (CellRangeAddress mergedRegionRange : sheet.getMergedRegions()) {
			Integer cellColumn = cell.getColumnIndex();
			Integer cellRow = cell.getRowIndex();
			if (mergedRegionRange.getFirstColumn() == cellColumn && mergedRegionRange.getFirstRow() == cellRow) {
				int width = 0;
				for (int i = cellColumn; i <= mergedRegionRange.getLastColumn(); i++)
					width += sheet.getColumnWidth(i);
				return width;
			}
		}
		return sheet.getColumnWidth(cell.getColumnIndex());
	}
}
