package com.dorviza.cloud.core.lib.report.model.viewerrequests;

import java.util.List;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. A zoomed-in image the report asks for: viewport (points, x1 y1 x2 y2) and window (pixels). */
public class RenderPreviewRequest {
    public final long id;
    public final List<Double> viewPort;
    public final List<Integer> window;

    public RenderPreviewRequest(long id, List<Double> viewPort, List<Integer> window) {
        this.id = id;
        this.viewPort = viewPort;
        this.window = window;
    }
}
