package com.dorviza.cloud.core.lib.report.model.aligninfo;

import java.util.List;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Page boxes of a graphic document. */
public class GraphicAlignInfo implements AlignInfo {
    public final List<PageBoxList> pageBoxLists;
    public final FileType fileType;

    public GraphicAlignInfo(List<PageBoxList> pageBoxLists, FileType fileType) {
        this.pageBoxLists = pageBoxLists;
        this.fileType = fileType;
    }

    /** The boxes of the zero-based page, or null when no entry covers it. */
    public PageBoxList getPageBoxForPage(int page) {
        for (PageBoxList boxes : pageBoxLists) {
            if (boxes.fromPage <= page && page <= boxes.toPage)
                return boxes;
        }
        return null;
    }
}
