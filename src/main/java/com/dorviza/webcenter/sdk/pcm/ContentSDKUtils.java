/*
 * Static helpers that turn Apache POI spreadsheet cells into strings for an import: plain text,
 * HTML for rich text, and a boolean parsed from text. A further helper counts a row's columns up
 * to its last non-blank cell. Both cell extractors use one private helper to read a formula cell
 * by its cached result type, so a formula is treated like the value it produced.
 */
package com.dorviza.webcenter.sdk.pcm;

import com.dorviza.webcenter.sdk.ExcelImportHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.NumberToTextConverter;

public class ContentSDKUtils {

	/**
	 * Accepts "1", "0", "true" or "false" (the words in any case); anything else, including null
	 * or "yes", returns defaultValue.
	 */
	public static boolean getBooleanValue(String value, boolean defaultValue) {
		boolean returnValue = defaultValue;

		if ("1".equals(value))
			returnValue = true;
		else if ("0".equals(value))
			returnValue = false;
		else if ("true".equalsIgnoreCase(value))
			returnValue = true;
		else if ("false".equalsIgnoreCase(value))
			returnValue = false;

		return returnValue;
	}

	public static String extractCellValue(Cell cell) {
		if (cell == null)
			return null;

		final CellType cellType = ultimateCellType(cell);

		if (CellType.STRING == cellType) {
			return cell.getStringCellValue();
		} else if (CellType.NUMERIC == cellType) {
			// NumberToTextConverter formats numbers as Excel displays them, so 3.0 becomes "3"
			// rather than "3.0".
			return NumberToTextConverter.toText(cell.getNumericCellValue());
		} else if (CellType.BOOLEAN == cellType) {
			return Boolean.toString(cell.getBooleanCellValue());
		} else if (CellType.BLANK == cellType) {
			return "";
		} else if (CellType.ERROR == cellType) {
			return null;
		} else {
			return null;// unsupported
		}
	}

	public static String extractRichCellValue(Cell cell) {
		if (cell == null)
			return null;

		final CellType cellType = ultimateCellType(cell);

		// this is how we can retrieve HTML representation of a rich text cell

		if (CellType.STRING == cellType) {
			return ExcelImportHelper.getHtmlFromXss(cell);
		} else if (CellType.NUMERIC == cellType) {
			return ExcelImportHelper.getHtmlFromXss(cell);
		} else if (CellType.BOOLEAN == cellType) {
			return ExcelImportHelper.getHtmlFromXss(cell);
		} else if (CellType.BLANK == cellType) {
			// A blank cell yields an empty-paragraph HTML body instead of the empty string that
			// extractCellValue returns.
			return "<body><p><br/></p></body>";
		} else if (CellType.ERROR == cellType) {
			return null;
		} else {
			return null;// unsupported
		}
	}

	@SuppressWarnings("deprecation")
	private static CellType ultimateCellType(final Cell c) {
		CellType type = c.getCellType();
		if (type == CellType.FORMULA) {
			// if it is a formula type, then pick the result type
			type = c.getCachedFormulaResultType();
		}
		return type;
	}

	public static int getNoOfColumns(Row row) {
		short last = row.getLastCellNum();
		int realCellCount = last;
		// Walks left from the last cell and drops trailing null or BLANK cells until it reaches
		// content. For example, lastCellNum 5 with cells 3 and 4 blank gives 3. The raw type is
		// checked here, so a formula cell counts as content.
		for (int i = last - 1; i >= 0; i--) {
			Cell cell = row.getCell(i);
			if (cell == null || cell.getCellType() == CellType.BLANK)
				realCellCount--;
			else
				break;
		}
		return realCellCount;
	}
}
