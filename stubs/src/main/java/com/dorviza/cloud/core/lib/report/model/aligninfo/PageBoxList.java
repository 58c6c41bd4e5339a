package com.dorviza.cloud.core.lib.report.model.aligninfo;

import java.util.List;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Media and trim box (mm, [x-min y-min x-max y-max]) of the zero-based pages fromPage..toPage. */
public class PageBoxList {
    public final int fromPage;
    public final int toPage;
    public final List<Double> mediabox;
    public final List<Double> trimbox;

    public PageBoxList(int fromPage, int toPage, List<Double> mediabox, List<Double> trimbox) {
        this.fromPage = fromPage;
        this.toPage = toPage;
        this.mediabox = mediabox;
        this.trimbox = trimbox;
    }
}
