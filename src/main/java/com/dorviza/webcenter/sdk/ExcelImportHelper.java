/*
 * Turns one workbook cell into a small rich-text fragment wrapped in body and p tags.
 * getHtmlFromXss decides whether the cell's formatting runs can be used, cuts the cell text into
 * one piece per run, and hands each piece to append with that run's font. Cells without usable
 * runs are passed to append as their formatted display text with no font, so they get no style
 * tags.
 */
package com.dorviza.webcenter.sdk;

import com.dorviza.webcenter.src.util.XMLUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * Reads a workbook cell as rich text for content: "<body><p>...</p></body>", the formatting runs
 * of a text cell as b, i, u, strike, sub and sup tags, line breaks as br; other cells as the text
 * they show.
 */
public final class ExcelImportHelper {

	private ExcelImportHelper() {
	}

	public static String getHtmlFromXss(Cell cell) {
		StringBuilder html = new StringBuilder("<body><p>");
		// A formula counts as text only when its cached result is a string, so its runs are read
		// like those of a plain text cell.
		boolean text = cell.getCellType() == CellType.STRING
				|| (cell.getCellType() == CellType.FORMULA && cell.getCachedFormulaResultType() == CellType.STRING);
		// A text cell with zero runs, or a rich string that is not XSSF, falls to the else branch
		// and becomes plain display text.
		if (text && cell.getRichStringCellValue() instanceof XSSFRichTextString rich && rich.numFormattingRuns() > 0) {
			for (int run = 0; run < rich.numFormattingRuns(); run++) {
				int start = rich.getIndexOfFormattingRun(run);
				// Each run covers its start index plus its length. For "Hello world" with runs at
				// 0 (length 6) and 6 (length 5), the pieces are "Hello " and "world".
				String part = rich.getString().substring(start, start + rich.getLengthOfFormattingRun(run));
				append(html, part, rich.getFontOfFormattingRun(run));
			}
		} else {
			append(html, new DataFormatter().formatCellValue(cell), null);
		}
		return html.append("</p></body>").toString();
	}

	private static void append(StringBuilder html, String part, XSSFFont font) {
		String tags = "";
		if (font != null) {
			tags += font.getBold() ? "b," : "";
			tags += font.getItalic() ? "i," : "";
			tags += font.getUnderline() != Font.U_NONE ? "u," : "";
			tags += font.getStrikeout() ? "strike," : "";
			tags += font.getTypeOffset() == Font.SS_SUB ? "sub," : font.getTypeOffset() == Font.SS_SUPER ? "sup," : "";
		}
		// Without this check, splitting "" yields one empty tag and would write "<>".
		String[] open = tags.isEmpty() ? new String[0] : tags.split(",");
		for (String tag : open) {
			html.append('<').append(tag).append('>');
		}
		// The text is escaped before the br tags are inserted, so the tags stay unescaped. "\r\n"
		// is replaced first, so each CRLF becomes one br and no stray "\r" is left.
		html.append(XMLUtils.safeEncodeXml(part).replace("\r\n", "<br/>").replace("\n", "<br/>"));
		// Tags close in reverse order to keep them nested: "b,i" opens with <b><i> and closes with
		// </i></b>.
		for (int i = open.length - 1; i >= 0; i--) {
			html.append("</").append(open[i]).append('>');
		}
	}
}
