package com.dorviza.webcenter.reports;

/**
 * Shared definitions of the report engines.
 */
public class ReportUtil {

	private ReportUtil() {
	}

	/**
	 * An output format of a report: its name keys the output file path in the engine's result, its
	 * extension ends the output file name.
	 */
	public enum FileFormat {
		PDF("pdf"), CSV("csv"), HTML("html"), XHTML("html"), TEXT("txt"), XML("xml"), RTF("rtf"), XLS("xls"), XLSX("xlsx"), DOCX("docx");

		private final String extension;

		FileFormat(String extension) {
			this.extension = extension;
		}

		public String getName() {
			return name();
		}

		public String getExtension() {
			return extension;
		}
	}
}
