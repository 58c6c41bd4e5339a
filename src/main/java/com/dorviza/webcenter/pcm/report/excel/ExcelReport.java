/*
 * Builds an XSSF workbook together with a fixed set of fonts and cell styles that report code
 * fetches through getters and applies to cells. Most styles come in a left-to-right and a
 * right-to-left variant; the right-to-left ones attach an alignment element to the style's
 * underlying xf record, set its reading order and align text right. primaryColor fills header and
 * label cells and colours the borders of every style, and the header and label font colour is
 * black or white depending on how light that fill is. All fonts and styles are created by the
 * constructor inside the workbook it creates, and the setters only swap field values.
 */
package com.dorviza.webcenter.pcm.report.excel;

import java.awt.Color;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCellAlignment;

public class ExcelReport {

	private XSSFWorkbook workbook;
	/**
	 * Read only while the constructor builds fonts and styles, so changing it through
	 * setPrimaryColor afterwards leaves existing fills, borders and font colours as they are.
	 */
	private Color primaryColor = new Color(34, 38, 42);
	/**
	 * headerFont and labelFont are separate font objects with the same bold, contrast-coloured
	 * settings, so one can be changed without affecting the other.
	 */
	private XSSFFont headerFont;
	private XSSFFont labelFont;
	private XSSFFont linkFont;

	private XSSFCellStyle headerCellStyleLTR;
	private XSSFCellStyle headerCellStyleRTL;
	private XSSFCellStyle labelCellStyleLTR;
	private XSSFCellStyle labelCellStyleRTL;
	private XSSFCellStyle colValueCellStyleLTR;
	private XSSFCellStyle colValueCellStyleRTL;
	private XSSFCellStyle fieldValueCellStyleLTR;
	private XSSFCellStyle fieldValueCellStyleRTL;
	/**
	 * Only the solid fill pattern and borders are set for this style; no fill colour is chosen
	 * here.
	 */
	private XSSFCellStyle solidColorCellStyle;
	private XSSFCellStyle linkCellStyle;
	
	private XSSFCellStyle tableCellStyleLTR;
	private XSSFCellStyle tableCellStyleRTL;
	/**
	 * Set up exactly like tableCellStyleLTR (centred vertically, wrapping, bordered), but as a
	 * separate style object.
	 */
	private XSSFCellStyle tableCellStyleEmpty;

	/**
	 * Fonts are created before the styles because the header, label and link styles take them by
	 * reference.
	 */
	public ExcelReport() {
		workbook = new XSSFWorkbook();

		/************
		 * Initialize Fonts
		 ************/

		labelFont = workbook.createFont();
		// The colour comes from getContrastColor applied to primaryColor, which gives white for
		// the default dark grey.
		labelFont.setBold(true);
		labelFont.setColor(new XSSFColor(getContrastColor(primaryColor), null));

		headerFont = workbook.createFont();
		headerFont.setBold(true);
		headerFont.setColor(new XSSFColor(getContrastColor(primaryColor), null));
		
		linkFont = workbook.createFont();
		linkFont.setUnderline(Font.U_SINGLE);
		// Link text uses the indexed palette blue with a single underline instead of a colour
		// derived from primaryColor.
		linkFont.setColor(IndexedColors.BLUE.getIndex());

		/************
		 * Initialize Styles
		 ************/

		/* Table Header Style */
		headerCellStyleLTR = workbook.createCellStyle();
		// Header styles keep text on one line and centre it vertically, unlike the label styles,
		// which wrap and align to the top.
		headerCellStyleLTR.setVerticalAlignment(VerticalAlignment.CENTER);
		headerCellStyleLTR.setFont(headerFont);
		headerCellStyleLTR.setWrapText(false);
		headerCellStyleLTR.setFillForegroundColor(new XSSFColor(primaryColor, null));
		headerCellStyleLTR.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		applyBorders(headerCellStyleLTR);
		
		headerCellStyleRTL = workbook.createCellStyle();
		headerCellStyleRTL.setFont(headerFont);
		// A fresh CTCellAlignment is attached first so getAlignment() returns an element whose
		// readingOrder can be set; in the OOXML alignment element, 2 means right-to-left.
		headerCellStyleRTL.getCoreXf().setAlignment(CTCellAlignment.Factory.newInstance());
		headerCellStyleRTL.getCoreXf().getAlignment().setReadingOrder(2L);
		headerCellStyleRTL.setVerticalAlignment(VerticalAlignment.CENTER);
		// Right horizontal alignment is set only on the RTL variants; LTR variants keep the
		// default horizontal alignment.
		headerCellStyleRTL.setAlignment(HorizontalAlignment.RIGHT);
		headerCellStyleRTL.setWrapText(false);
		headerCellStyleRTL.setFillForegroundColor(new XSSFColor(primaryColor, null));
		headerCellStyleRTL.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		applyBorders(headerCellStyleRTL);
		
		/* Table Label Cell Style */
		labelCellStyleLTR = workbook.createCellStyle();
		labelCellStyleLTR.setVerticalAlignment(VerticalAlignment.TOP);
		labelCellStyleLTR.setFont(labelFont);
		labelCellStyleLTR.setWrapText(true);
		labelCellStyleLTR.setFillForegroundColor(new XSSFColor(primaryColor, null));
		labelCellStyleLTR.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		applyBorders(labelCellStyleLTR);
		
		labelCellStyleRTL = workbook.createCellStyle();
		labelCellStyleRTL.setFont(labelFont);
		labelCellStyleRTL.getCoreXf().setAlignment(CTCellAlignment.Factory.newInstance());
		labelCellStyleRTL.getCoreXf().getAlignment().setReadingOrder(2L);
		labelCellStyleRTL.setVerticalAlignment(VerticalAlignment.TOP);
		labelCellStyleRTL.setAlignment(HorizontalAlignment.RIGHT);
		labelCellStyleRTL.setWrapText(true);
		labelCellStyleRTL.setFillForegroundColor(new XSSFColor(primaryColor, null));
		labelCellStyleRTL.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		applyBorders(labelCellStyleRTL);

		/* Table Column Value Cell Style */
		fieldValueCellStyleLTR = workbook.createCellStyle();
		// Field-value styles set no font or fill, so their cells use the workbook's default font
		// on an unfilled, bordered background.
		fieldValueCellStyleLTR.setVerticalAlignment(VerticalAlignment.TOP);
		fieldValueCellStyleLTR.setWrapText(true);
		applyBorders(fieldValueCellStyleLTR);

		fieldValueCellStyleRTL = workbook.createCellStyle();
		fieldValueCellStyleRTL.getCoreXf().setAlignment(CTCellAlignment.Factory.newInstance());
		fieldValueCellStyleRTL.getCoreXf().getAlignment().setReadingOrder(2L);
		fieldValueCellStyleRTL.setVerticalAlignment(VerticalAlignment.TOP);
		fieldValueCellStyleRTL.setAlignment(HorizontalAlignment.RIGHT);
		fieldValueCellStyleRTL.setWrapText(true);
		applyBorders(fieldValueCellStyleRTL);

		colValueCellStyleLTR = workbook.createCellStyle();
		// Column-value styles differ from field-value styles only in centred rather than top
		// vertical alignment.
		colValueCellStyleLTR.setVerticalAlignment(VerticalAlignment.CENTER);
		colValueCellStyleLTR.setWrapText(true);
		applyBorders(colValueCellStyleLTR);
		
		colValueCellStyleRTL = workbook.createCellStyle();
		colValueCellStyleRTL.getCoreXf().setAlignment(CTCellAlignment.Factory.newInstance());
		colValueCellStyleRTL.getCoreXf().getAlignment().setReadingOrder(2L);
		colValueCellStyleRTL.setVerticalAlignment(VerticalAlignment.CENTER);
		colValueCellStyleRTL.setAlignment(HorizontalAlignment.RIGHT);
		colValueCellStyleRTL.setWrapText(true);
		applyBorders(colValueCellStyleRTL);
		
		/* Table Color Cell Style */		
		solidColorCellStyle = workbook.createCellStyle();
		solidColorCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		applyBorders(solidColorCellStyle);
		
		/* Link Cell Style */		
		linkCellStyle = workbook.createCellStyle();
		linkCellStyle.setFont(linkFont);
		linkCellStyle.setWrapText(true);
		applyBorders(linkCellStyle);
		
		/* Table Cell Style */
		tableCellStyleRTL = workbook.createCellStyle();
		// Same right-to-left setup as the other RTL styles, here with centred vertical alignment.
		tableCellStyleRTL.getCoreXf().setAlignment(CTCellAlignment.Factory.newInstance());
		tableCellStyleRTL.getCoreXf().getAlignment().setReadingOrder(2L);
		tableCellStyleRTL.setVerticalAlignment(VerticalAlignment.CENTER);
		tableCellStyleRTL.setAlignment(HorizontalAlignment.RIGHT);
		tableCellStyleRTL.setWrapText(true);
		applyBorders(tableCellStyleRTL);

		tableCellStyleLTR = workbook.createCellStyle();
		tableCellStyleLTR.setVerticalAlignment(VerticalAlignment.CENTER);
		tableCellStyleLTR.setWrapText(true);
		applyBorders(tableCellStyleLTR);
		
		tableCellStyleEmpty = workbook.createCellStyle();
		tableCellStyleEmpty.setVerticalAlignment(VerticalAlignment.CENTER);
		tableCellStyleEmpty.setWrapText(true);
		applyBorders(tableCellStyleEmpty);
	}

	

	public XSSFWorkbook getWorkbook() {
		return workbook;
	}

	/**
	 * Replacing the workbook does not recreate fonts or styles; those held here stay the ones
	 * created in the constructor's workbook.
	 */
	public void setWorkbook(XSSFWorkbook workbook) {
		this.workbook = workbook;
	}

	/**
	 * Declared with the general Font interface as return type, while the other getters return XSSF
	 * types.
	 */
	public org.apache.poi.ss.usermodel.Font getHeaderFont() {
		return headerFont;
	}

	public void setHeaderFont(XSSFFont headerFont) {
		this.headerFont = headerFont;
	}

	public XSSFFont getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(XSSFFont labelFont) {
		this.labelFont = labelFont;
	}

	public XSSFCellStyle getHeaderCellStyleLTR() {
		return headerCellStyleLTR;
	}

	public void setHeaderCellStyleLTR(XSSFCellStyle headerCellStyleLTR) {
		this.headerCellStyleLTR = headerCellStyleLTR;
	}

	public XSSFCellStyle getHeaderCellStyleRTL() {
		return headerCellStyleRTL;
	}

	public void setHeaderCellStyleRTL(XSSFCellStyle headerCellStyleRTL) {
		this.headerCellStyleRTL = headerCellStyleRTL;
	}

	public XSSFCellStyle getLabelCellStyleLTR() {
		return labelCellStyleLTR;
	}

	public void setLabelCellStyleLTR(XSSFCellStyle labelCellStyleLTR) {
		this.labelCellStyleLTR = labelCellStyleLTR;
	}

	public XSSFCellStyle getLabelCellStyleRTL() {
		return labelCellStyleRTL;
	}

	public void setLabelCellStyleRTL(XSSFCellStyle labelCellStyleRTL) {
		this.labelCellStyleRTL = labelCellStyleRTL;
	}

	public XSSFCellStyle getColValueCellStyleLTR() {
		return colValueCellStyleLTR;
	}

	public void setColValueCellStyleLTR(XSSFCellStyle colValueCellStyleLTR) {
		this.colValueCellStyleLTR = colValueCellStyleLTR;
	}

	public XSSFCellStyle getColValueCellStyleRTL() {
		return colValueCellStyleRTL;
	}

	public void setColValueCellStyleRTL(XSSFCellStyle colValueCellStyleRTL) {
		this.colValueCellStyleRTL = colValueCellStyleRTL;
	}

	public XSSFCellStyle getFieldValueCellStyleLTR() {
		return fieldValueCellStyleLTR;
	}

	public void setFieldValueCellStyleLTR(XSSFCellStyle fieldValueCellStyleLTR) {
		this.fieldValueCellStyleLTR = fieldValueCellStyleLTR;
	}

	public XSSFCellStyle getFieldValueCellStyleRTL() {
		return fieldValueCellStyleRTL;
	}

	public void setFieldValueCellStyleRTL(XSSFCellStyle fieldValueCellStyleRTL) {
		this.fieldValueCellStyleRTL = fieldValueCellStyleRTL;
	}

	public Color getPrimaryColor() {
		return primaryColor;
	}

	public void setPrimaryColor(Color primaryColor) {
		this.primaryColor = primaryColor;
	}

	public XSSFCellStyle getSolidColorCellStyle() {
		return solidColorCellStyle;
	}

	public void setSolidColorCellStyle(XSSFCellStyle solidColorCellStyle) {
		this.solidColorCellStyle = solidColorCellStyle;
	}

	public XSSFCellStyle getLinkCellStyle() {
		return linkCellStyle;
	}

	public void setLinkCellStyle(XSSFCellStyle linkCellStyle) {
		this.linkCellStyle = linkCellStyle;
	}
	
	public void setTableCellStyleLTR(XSSFCellStyle tableCellStyleLTR) {
		this.tableCellStyleLTR = tableCellStyleLTR;
	}
	
	public XSSFCellStyle getTableCellStyleLTR() {
		return tableCellStyleLTR;
	}
	
	public void setTableCellStyleRTL(XSSFCellStyle tableCellStyleRTL) {
		this.tableCellStyleRTL = tableCellStyleRTL;
	}
	
	public XSSFCellStyle getTableCellStyleRTL() {
		return tableCellStyleRTL;
	}
	
	public void setTableCellStyleEmtpy(XSSFCellStyle tableCellStyleEmpty) {
		this.tableCellStyleEmpty = tableCellStyleEmpty;
	}
	
	public XSSFCellStyle getTableCellStyleEmtpy() {
		return tableCellStyleEmpty;
	}

	/**
	 * Thin borders on all four sides, each with its own new XSSFColor built from the primaryColor
	 * value at the time of the call.
	 */
	private void applyBorders(XSSFCellStyle cellStyle) {
		BorderStyle borderStyle = BorderStyle.THIN;

		cellStyle.setBorderBottom(borderStyle);
		cellStyle.setBottomBorderColor(new XSSFColor(primaryColor, null));

		cellStyle.setBorderTop(borderStyle);
		cellStyle.setTopBorderColor(new XSSFColor(primaryColor, null));

		cellStyle.setBorderLeft(borderStyle);
		cellStyle.setLeftBorderColor(new XSSFColor(primaryColor, null));

		cellStyle.setBorderRight(borderStyle);
		cellStyle.setRightBorderColor(new XSSFColor(primaryColor, null));
	}

	private Color getContrastColor(Color color) {
		// Weighted brightness on a 0 to 1 scale with weights 0.299, 0.587 and 0.114 for red, green
		// and blue. Example: the default (34, 38, 42) gives (10.166 + 22.306 + 4.788) / 255 ≈
		// 0.146, so white is returned.
		double y = (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255.0;
		// A brightness of exactly 0.5 still yields white, since only values above 0.5 choose
		// black.
		if (y > 0.5)
			return Color.BLACK;
		return Color.WHITE;
	}

	
}
