/*
 * Holds the setup of a TABLE sheet: an ordered list of table field setups, and one column width
 * with its maximum. Its attribute names are reported as referenced-document attributes. For
 * document attributes, the base class's empty list answers.
 */
package com.dorviza.webcenter.pcm.report.excel.setup;

import java.util.ArrayList;
import java.util.List;

public class ExcelReportTableContentSheetSetup extends ExcelReportSheetSetup {
	private static final long serialVersionUID = -8283642819804831583L;
	
	protected List<ExcelReportTableSheetFieldSetup> fields = new ArrayList<ExcelReportTableSheetFieldSetup>();
	
	/**
	 * Starts at 0, with a maximum of 10000, as on the info sheet.
	 */
	protected int tableColWidth = 0;
	protected int tableColMaxWidth = 10000;
	
	public ExcelReportTableContentSheetSetup() {
		super();
		this.type = ExcelReportSheetSetupType.TABLE;
	}

	public List<ExcelReportTableSheetFieldSetup> getFields() {
		return fields;
	}

	public void setFields(List<ExcelReportTableSheetFieldSetup> fields) {
		this.fields = fields;
	}
	
	public void addField(ExcelReportTableSheetFieldSetup field){
		this.fields.add(field);
	}

	public int getTableColWidth() {
		return tableColWidth;
	}

	public void setTableColWidth(int tableColWidth) {
		this.tableColWidth = tableColWidth;
	}

	public int getTableColMaxWidth() {
		return tableColMaxWidth;
	}

	public void setTableColMaxWidth(int tableColMaxWidth) {
		this.tableColMaxWidth = tableColMaxWidth;
	}

	@Override
	public List<String> getAllRequiredRefDocAttributeNames() {
		List<String> attributeNames = new ArrayList<String>();
		for(ExcelReportTableSheetFieldSetup fieldSetup : this.fields){
			if(fieldSetup.getType().equals(ExcelReportTableSheetFieldSetup.TableFieldType.ATTRIBUTE)
				&& fieldSetup.getAttributeName()!=null){
				attributeNames.add(fieldSetup.getAttributeName());
			}
		}
		return attributeNames;
	}

	@Override
	public Object clone() {
		// Copies the field list into a new list that shares the field objects, and carries over
		// the sheet name.
		ExcelReportTableContentSheetSetup setup = new ExcelReportTableContentSheetSetup();
		setup.fields = new ArrayList<ExcelReportTableSheetFieldSetup>(this.fields);
		setup.sheetName = this.sheetName;
		return setup;
	}
}
