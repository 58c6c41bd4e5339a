package com.dorviza.webcenter.reports.jasper.custom;

import java.text.NumberFormat;

import org.jfree.chart.labels.AbstractCategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.data.category.CategoryDataset;

/**
 * Item label generator that labels each bar with its value alone, formatted by the given
 * NumberFormat. Items without a value get no label.
 */
class NumberLabelGenerator extends AbstractCategoryItemLabelGenerator
    implements CategoryItemLabelGenerator {

  public NumberLabelGenerator(String labelFormat, NumberFormat formatter) {
    super(labelFormat, formatter);
  }

  @Override
  public String generateLabel(CategoryDataset dataset, int row, int column) {
    Number value = dataset.getValue(row, column);
    return value == null ? null : getNumberFormat().format(value);
  }

}
