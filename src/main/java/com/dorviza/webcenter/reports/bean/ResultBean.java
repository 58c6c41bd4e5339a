package com.dorviza.webcenter.reports.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * What a report run gives back: whether the report was generated, a message when it was not, and
 * the path of each output file by format name.
 */
public class ResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean reportGenerated;
	private String message;
	private Map<String, String> outputFilePath;

	public boolean isReportGenerated() {
		return reportGenerated;
	}

	public void setReportGenerated(boolean reportGenerated) {
		this.reportGenerated = reportGenerated;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, String> getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(Map<String, String> outputFilePath) {
		this.outputFilePath = outputFilePath;
	}
}
