/*
 * Holds the setup of an INFO sheet: an ordered list of field setups, plus a width and a maximum
 * width for the label column and for the value column. The constructor fixes the sheet type. The
 * setup reports which document attribute names its ATTRIBUTE fields read, and it asks for no
 * referenced-document attributes.
 */
package com.dorviza.webcenter.pcm.report.excel.setup;

import java.util.ArrayList;
import java.util.List;

public class ExcelReportInfoSheetSetup extends ExcelReportSheetSetup {
	private static final long serialVersionUID = 7887723907851611095L;

	/**
	 * Widths start at 0 and maximums at 10000. Their units, and what a width of 0 means, are left
	 * to the code that lays out the sheet.
	 */
	protected int labelColWidth = 0;
	protected int labelColMaxWidth = 10000;
	
	protected int valueColWidth = 0;
	protected int valueColMaxWidth = 10000;
	
	protected List<ExcelReportInfoSheetFieldSetup> fields = new ArrayList<ExcelReportInfoSheetFieldSetup>();
	
	public ExcelReportInfoSheetSetup() {
		super();
		this.type = ExcelReportSheetSetupType.INFO;
	}

	public List<ExcelReportInfoSheetFieldSetup> getFields() {
		return fields;
	}

	public void setFields(List<ExcelReportInfoSheetFieldSetup> fields) {
		this.fields = fields;
	}
	
	public void addField(ExcelReportInfoSheetFieldSetup field){
		this.fields.add(field);
	}

	public int getLabelColWidth() {
		return labelColWidth;
	}

	public void setLabelColWidth(int labelColWidth) {
		this.labelColWidth = labelColWidth;
	}

	public int getLabelColMaxWidth() {
		return labelColMaxWidth;
	}

	public void setLabelColMaxWidth(int labelColMaxWidth) {
		this.labelColMaxWidth = labelColMaxWidth;
	}

	public int getValueColWidth() {
		return valueColWidth;
	}

	public void setValueColWidth(int valueColWidth) {
		this.valueColWidth = valueColWidth;
	}

	public int getValueColMaxWidth() {
		return valueColMaxWidth;
	}

	public void setValueColMaxWidth(int valueColMaxWidth) {
		this.valueColMaxWidth = valueColMaxWidth;
	}

	@Override
	public List<String> getAllRequiredDocAttributeNames() {
		List<String> attributeNames = new ArrayList<String>();
		for(ExcelReportInfoSheetFieldSetup fieldSetup : this.fields){
			if(fieldSetup.getType().equals(ExcelReportInfoSheetFieldSetup.InfoFieldType.ATTRIBUTE)
				&& fieldSetup.getAttributeName()!=null){
				attributeNames.add(fieldSetup.getAttributeName());
			}
		}
		return attributeNames;
	}

	@Override
	public List<String> getAllRequiredRefDocAttributeNames() {
		// A new empty list is returned on each call, so callers may add to it without affecting
		// this setup.
		return new ArrayList<String>();
	}
	
	@Override
	public Object clone(){
		// The copy gets its own field list holding the same field objects, so adding fields to the
		// copy leaves this setup unchanged.
		ExcelReportInfoSheetSetup setup = new ExcelReportInfoSheetSetup();
		setup.fields = new ArrayList<ExcelReportInfoSheetFieldSetup>(this.fields);
		setup.sheetName = this.sheetName;
		return setup;
	}
}
