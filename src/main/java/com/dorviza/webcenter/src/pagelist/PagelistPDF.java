package com.dorviza.webcenter.src.pagelist;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes one PDF from single pages of page list PDFs.
 */
public class PagelistPDF {

	/** One output page: page pageNr (1-based) of the PDF fileSpec; an empty fileSpec is a blank page. */
	public static class PagelistPages {
		private final String fileSpec;
		private final int pageNr;

		public PagelistPages(String fileSpec) {
			this(fileSpec, 1);
		}

		public PagelistPages(String fileSpec, int pageNr) {
			this.fileSpec = fileSpec;
			this.pageNr = pageNr;
		}

		public String getFileSpec() {
			return fileSpec;
		}

		public int getPageNr() {
			return pageNr;
		}
	}

	private PagelistPDF() {
	}

	/**
	 * Writes result with one page for each entry, in order, so output page i stays page i of the
	 * list: a blank page, of the size of the page before it (A4 for the first), where the entry is
	 * null, has no file or its file does not exist.
	 */
	public static void create(List<PagelistPages> pages, File result) throws DocumentException {
		Document document = new Document();
		try (OutputStream out = new FileOutputStream(result)) {
			PdfCopy copy = new PdfCopy(document, out);
			document.open();
			Rectangle pageSize = PageSize.A4;
			for (PagelistPages page : pages) {
				String fileSpec = page == null ? null : page.getFileSpec();
				if (fileSpec == null || fileSpec.isEmpty() || !new File(fileSpec).isFile()) {
					copy.addPage(pageSize, 0);
					continue;
				}
				PdfReader reader = new PdfReader(fileSpec);
				try {
					pageSize = reader.getPageSizeWithRotation(page.getPageNr());
					copy.addPage(copy.getImportedPage(reader, page.getPageNr()));
					copy.freeReader(reader);
				} finally {
					reader.close();
				}
			}
			document.close();
		} catch (IOException e) {
			throw new DocumentException(e);
		}
	}
}
