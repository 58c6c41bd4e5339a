package com.dorviza.cloud.core.lib.report.model.annotation;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Shape type and coordinates (points) of an annotation. */
public class AnnotationGraphicInfo {
    public final String type;
    public final double[][] coordinates;
    public final String fillColor;
    public final Double lineWidth;

    /** A shape given by one row of coordinates. */
    public AnnotationGraphicInfo(String type, double[] coordinates, String fillColor, Double lineWidth) {
        this(type, new double[][] { coordinates }, fillColor, lineWidth);
    }

    /** A shape given by a list of points. */
    public AnnotationGraphicInfo(String type, double[][] coordinates, String fillColor, Double lineWidth) {
        this.type = type;
        this.coordinates = coordinates;
        this.fillColor = fillColor;
        this.lineWidth = lineWidth;
    }
}
