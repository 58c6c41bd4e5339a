/*
 * Holds one output setup in memory; clear resets every field to its starting default, and every
 * setter marks the object modified. The output type chooses between browser and WebCenter output,
 * and the format code decides whether the output counts as split into several files.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A named way to run a report (WC_Reports_Output_Setup): where the output goes (the browser, or a
 * document in a project folder of WebCenter), its file name, format and language, and the saved
 * parameter values.
 */
public class WcReportOutputSetup extends BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes stored in the type column; _Type starts as Browser, so a fresh or cleared setup sends
	 * its output to the browser.
	 */
	public static class OutputType {
		public final static short Browser = 0;
		public final static short WebCenter = 1;
	}

	/** Output format codes that write HTML with its images as separate files. */
	public static class MultiFileFormat {
		public final static short HTML = 4;
		public final static short XHTML = 8;
	}

	protected String _Name = "";
	protected short _Type = OutputType.Browser;
	protected String _ReportID = "";
	protected String _FileName = "";
	/**
	 * 0 is not one of the multi-file codes, so a fresh setup counts as single-file.
	 */
	protected short _Format = 0;
	protected String _ProjectID = "";
	protected String _FolderID = "";
	/**
	 * Left null by WcReportOutputSetupDB.loadData and not written by its setupData; it is fetched
	 * separately with loadParamsXml.
	 */
	protected byte[] _ParamsXml = null;
	protected String _Language = "";
	protected String _FolderName = "";
	protected boolean _MakeViewable = false;

	@Override
	public void clear() {
		super.clear();
		_Name = "";
		_Type = OutputType.Browser;
		_ReportID = "";
		_FileName = "";
		_Format = 0;
		_ProjectID = "";
		_FolderID = "";
		_ParamsXml = null;
		_Language = "";
		_FolderName = "";
		_MakeViewable = false;
	}

	public boolean isOutputBrowser() {
		return _Type == OutputType.Browser;
	}

	public boolean isOutputWebCenter() {
		return _Type == OutputType.WebCenter;
	}

	public boolean isFormatOutputMultiFile() {
		// True only for 4 or 8: format 4 gives true, format 0 gives false.
		return _Format == MultiFileFormat.HTML || _Format == MultiFileFormat.XHTML;
	}

	public boolean isBuiltInReport() {
		return WcReport.isBuiltInReport(_ReportID);
	}

	public String getName() { return _Name; }
	public short getType() { return _Type; }
	public String getReportID() { return _ReportID; }
	public String getFileName() { return _FileName; }
	public short getFormat() { return _Format; }
	public String getProjectID() { return _ProjectID; }
	public String getFolderID() { return _FolderID; }
	/**
	 * Returns the stored array itself, so changes made to it bypass setParamsXml and leave
	 * _Modified untouched.
	 */
	public byte[] getParamsXml() { return _ParamsXml; }
	public String getLanguage() { return _Language; }
	public String getFolderName() { return _FolderName; }
	public boolean getMakeViewable() { return _MakeViewable; }

	public void setName(String value) {
		_Name = value;
		_Modified = true;
	}

	public void setType(short value) {
		_Type = value;
		_Modified = true;
	}

	public void setReportID(String value) {
		_ReportID = value;
		_Modified = true;
	}

	public void setFileName(String value) {
		_FileName = value;
		_Modified = true;
	}

	public void setFormat(short value) {
		_Format = value;
		_Modified = true;
	}

	public void setProjectID(String value) {
		_ProjectID = value;
		_Modified = true;
	}

	public void setFolderID(String value) {
		_FolderID = value;
		_Modified = true;
	}

	public void setParamsXml(byte[] value) {
		_ParamsXml = value;
		_Modified = true;
	}

	public void setLanguage(String value) {
		_Language = value;
		_Modified = true;
	}

	public void setFolderName(String value) {
		_FolderName = value;
		_Modified = true;
	}

	public void setMakeViewable(boolean value) {
		_MakeViewable = value;
		_Modified = true;
	}
}
