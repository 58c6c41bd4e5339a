/*
 * Replaces a JasperReports bar chart's renderer with a CustomBarRenderer. That renderer colours
 * each bar by a threshold read from the chart's Tolerance property and shows centred numeric item
 * labels.
 */
package com.dorviza.webcenter.reports.jasper.custom;

import java.awt.Font;
import java.text.NumberFormat;

import net.sf.jasperreports.engine.JRChart;
import net.sf.jasperreports.engine.JRChartCustomizer;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.ui.TextAnchor;

public class BarChartCustomizer implements JRChartCustomizer {

  @Override
  public void customize(JFreeChart chart, JRChart jasperChart) {

    // A missing or non-numeric Tolerance makes parseDouble throw, and the empty catch keeps 0.0,
    // so every non-negative bar turns red.
    String toleranceStr = jasperChart.getPropertiesMap().getProperty("Tolerance");
    double tolerance = 0.0;
    try {
      tolerance = Double.parseDouble(toleranceStr);
    } catch (Exception ex) {

    }
    final ValueAxis valueAxis = chart.getCategoryPlot().getRangeAxis();
    // Leaves 40 percent of the axis range free above the largest value.
    valueAxis.setUpperMargin(0.4);

    final CustomBarRenderer renderer = new CustomBarRenderer(tolerance);
    renderer.setBaseItemLabelsVisible(true);
    renderer.setBaseItemLabelGenerator(new NumberLabelGenerator("", NumberFormat.getInstance()));
    renderer.setBaseItemLabelFont(new Font("Helvetica", Font.PLAIN, 6));
    renderer.setBasePositiveItemLabelPosition(
        new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER));
    renderer.setShadowVisible(false);
    chart.getCategoryPlot().setRenderer(renderer);
  }

}
