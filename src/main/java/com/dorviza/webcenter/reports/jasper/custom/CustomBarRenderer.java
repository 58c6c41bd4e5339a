/*
 * Bar renderer that paints each bar red when its value reaches the tolerance and green when it is
 * below it.
 */
package com.dorviza.webcenter.reports.jasper.custom;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;

class CustomBarRenderer extends BarRenderer {

  private double tolerance = 0.0;

  public CustomBarRenderer(double tolerance) {
    super();
    this.tolerance = tolerance;
  }
  
  /**
   * Programmatically set the item color.
   */
  public Paint getItemPaint(final int row, final int column) {
    final CategoryDataset cd = getPlot().getDataset();
    Color retVal = Color.GREEN;
    double value = 0.0;
    if (cd != null) {
      String rowKey = (String) cd.getRowKey(row);
      String colKey = (String) cd.getColumnKey(column);
      // Keys are cast to String, so the dataset must use String keys; without a dataset the value
      // stays 0.0 and is still compared.
      value = cd.getValue(rowKey, colKey).doubleValue();
    }
    // With tolerance 5, a value of 4.9 gives green and 5.0 gives red.
    if (value >= tolerance) {
      retVal = Color.RED;
    }
    return retVal;
  }

}
