/*
 * Turns a styled character's formatting flags into a POI font for the wrapped workbook, and
 * reports the per-cell text limit of the Excel 2007 format.
 */
package com.dorviza.webcenter.pcm.rck.parser;

import com.dorviza.webcenter.pcm.rck.data.StyledCharacter;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XSSFRichTextProfile {

	private XSSFWorkbook workbook;
	
	public XSSFRichTextProfile(XSSFWorkbook workbook) {
		this.workbook = workbook;
	}
	
	public XSSFFont getFontFor(StyledCharacter sChar) {
		// A new font is created in the workbook on every call, even for a character with no
		// styling.
		XSSFFont font = this.workbook.createFont();
		if (sChar.getStyling().isBold()) font.setBold(true);
		if (sChar.getStyling().isItalic()) font.setItalic(true);
		if (sChar.getStyling().isUnderline()) font.setUnderline(XSSFFont.U_SINGLE);
		if (sChar.getStyling().isStrike()) font.setStrikeout(true);
		if (sChar.getStyling().isSub()) font.setTypeOffset(XSSFFont.SS_SUB);
		// This runs after the subscript check, so a character flagged both ways ends up
		// superscript.
		if (sChar.getStyling().isSuper()) font.setTypeOffset(XSSFFont.SS_SUPER);
		return font;
	}
	
	/**
	 * The longest text an Excel cell holds; longer text is cut off with an ellipsis.
	 */
	public int getMaxTextLength() {
		return SpreadsheetVersion.EXCEL2007.getMaxTextLength();
	}

}
