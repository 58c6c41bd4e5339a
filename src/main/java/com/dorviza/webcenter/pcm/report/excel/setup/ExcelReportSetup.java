package com.dorviza.webcenter.pcm.report.excel.setup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExcelReportSetup implements Serializable, Iterable<ExcelReportSheetSetup> {

   private static final long serialVersionUID = 3321448359099052369L;
   private String version;
   /**
    * Initialized eagerly so addSheet works on a fresh instance; setSheets replaces the list
    * outright, and getSheets hands out the live list, not a copy.
    */
   private List<ExcelReportSheetSetup> sheets = new ArrayList<>();

   public String getVersion() {
      return version;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   public List<ExcelReportSheetSetup> getSheets() {
      return sheets;
   }

   public void setSheets(List<ExcelReportSheetSetup> sheets) {
      this.sheets = sheets;
   }

   public void addSheet(ExcelReportSheetSetup sheet) {
      sheets.add(sheet);
   }

   @Override
   public Iterator<ExcelReportSheetSetup> iterator() {
      return sheets.iterator();
   }

   public List<String> getAllRequiredDocAttributeNames() {
      // Names are appended in sheet order and duplicates across sheets are kept; with no sheets
      // the result is an empty list.
      List<String> requiredAttributeNames = new ArrayList<>();
      for (ExcelReportSheetSetup sheetSetup : this) {
         requiredAttributeNames.addAll(sheetSetup.getAllRequiredDocAttributeNames());
      }
      return requiredAttributeNames;
   }

   public List<String> getAllRequiredRefDocAttributeNames() {
      List<String> requiredAttributeNames = new ArrayList<>();
      for (ExcelReportSheetSetup sheetSetup : this) {
         requiredAttributeNames.addAll(sheetSetup.getAllRequiredRefDocAttributeNames());
      }
      return requiredAttributeNames;
   }

}
