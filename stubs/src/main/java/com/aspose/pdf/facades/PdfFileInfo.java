package com.aspose.pdf.facades;

import com.aspose.pdf.Document;
import com.aspose.pdf.Page;

/** Stand-in for the commercial PDF library's page-size reader (see com.aspose.pdf.Document): page sizes in points, by page number from 1. */
public class PdfFileInfo {

    private final Document document;

    public PdfFileInfo(Document document) {
        this.document = document;
    }

    public float getPageHeight(int pageNumber) {
        return (float) page(pageNumber).getPageInfo().getHeight();
    }

    public float getPageWidth(int pageNumber) {
        return (float) page(pageNumber).getPageInfo().getWidth();
    }

    private Page page(int pageNumber) {
        return document.getPages().get(pageNumber - 1);
    }
}
