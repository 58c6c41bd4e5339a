package com.dorviza.webcenter.pcm.report.setup;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The PDF pages of a content sheet report layout: page margins, and the header (logo, title,
 * subtitle, three fields) and footer (a left and a right field) around each page. Margins and
 * heights are in centimetres. A field's type is a PDFReportHeaderFooterType name.
 */
@Getter
@Setter
public class ContentSheetReportPDFSetup implements Serializable {

	private static final long serialVersionUID = 1L;

	private PageSetup pageSetup;
	private PdfHeaderSetup pdfHeaderSetup;
	private PdfFooterSetup pdfFooterSetup;

	@Getter
	@Setter
	public static class PageSetup implements Serializable {
		private static final long serialVersionUID = 1L;
		private Margin margin;

		@Getter
		@Setter
		public static class Margin implements Serializable {
			private static final long serialVersionUID = 1L;
			private float top;
			private float bottom;
			private float left;
			private float right;
		}
	}

	@Getter
	@Setter
	public static class PdfHeaderSetup implements Serializable {
		private static final long serialVersionUID = 1L;
		private float height;
		/** The logo image, base64 encoded. */
		private String logo;
		private Field title;
		private Field subtitle;
		private Field field1;
		private Field field2;
		private Field field3;
	}

	@Getter
	@Setter
	public static class PdfFooterSetup implements Serializable {
		private static final long serialVersionUID = 1L;
		private float height;
		private Field leftFooterField;
		private Field rightFooterField;
	}

	@Getter
	@Setter
	public static class Field implements Serializable {
		private static final long serialVersionUID = 1L;
		private String type;
		private String text;
		private String attributeName;
		private int fontSize;
	}
}
