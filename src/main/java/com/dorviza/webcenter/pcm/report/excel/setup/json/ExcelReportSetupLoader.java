/*
 * Builds an ExcelReportSetup either by parsing JSON, from a file path or a string, or by
 * assembling a fixed default layout in code. Parsing goes through Gson with a dedicated
 * deserializer registered for ExcelReportSheetSetup, so each entry of the setup's sheet list is
 * built by that deserializer. getDefault creates six sheets (INFO, TEXT, TABLE, IMAGE, BARCODE,
 * OTHER), fills each with its fields or columns, and adds them to the setup in that order. main
 * serializes the default, prints it, and feeds it back through load.
 */
package com.dorviza.webcenter.pcm.report.excel.setup.json;

import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportBarcodeSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportDocSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportImageSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportInfoSheetFieldSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportInfoSheetFieldSetup.InfoFieldType;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportInfoSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTableContentSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTableSheetFieldSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTableSheetFieldSetup.TableFieldType;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTextSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.column.ExcelReportTabularSheetColumnSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.json.deserial.ExcelReportSheetSetupDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Declared abstract and holds only static members, so it works as a holder of loader functions
 * rather than as a base type.
 */
public abstract class ExcelReportSetupLoader {

   /**
    * Loads an Excel Report Setup from a JSON setup file.
    */
   public static ExcelReportSetup loadFromPath(String filePath) throws IOException {
      // The whole file is read into memory and decoded as UTF-8 regardless of the platform
      // charset; a missing or unreadable file surfaces as an IOException before any parsing.
      String json = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
      return load(json);
   }

   /**
    * Loads an Excel Report Setup JSON setup.
    */
   public static ExcelReportSetup load(String json) throws IOException {
      // A new Gson is built on every call; without the registered adapter, Gson would only see the
      // declared ExcelReportSheetSetup element type of the sheet list.
      final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ExcelReportSheetSetup.class, new ExcelReportSheetSetupDeserializer()).create();
      // Gson returns null for empty input, and malformed JSON throws Gson's unchecked syntax
      // exception rather than IOException.
      return gson.fromJson(json, ExcelReportSetup.class);
   }

   /**
    * Each call builds brand-new objects, so a caller may modify the returned setup without
    * affecting later calls.
    */
   public static ExcelReportSetup getDefault() {
      // info sheet
      final ExcelReportInfoSheetSetup infoSheet = new ExcelReportInfoSheetSetup();
      infoSheet.setSheetName("INFO");

      // Info fields appear in the order they are added: name, version, project name, project
      // description, then two attribute fields.
      final ExcelReportInfoSheetFieldSetup sheetNameField = new ExcelReportInfoSheetFieldSetup();
      sheetNameField.setType(InfoFieldType.DOC_NAME);
      sheetNameField.setLabel("NAME");
      infoSheet.addField(sheetNameField);

      final ExcelReportInfoSheetFieldSetup sheetVersionField = new ExcelReportInfoSheetFieldSetup();
      sheetVersionField.setType(InfoFieldType.DOC_VERSION);
      sheetVersionField.setLabel("VERSION");
      infoSheet.addField(sheetVersionField);

      final ExcelReportInfoSheetFieldSetup projNameField = new ExcelReportInfoSheetFieldSetup();
      projNameField.setType(InfoFieldType.PROJ_NAME);
      projNameField.setLabel("PROJECT NAME");
      infoSheet.addField(projNameField);

      final ExcelReportInfoSheetFieldSetup projDescriptionField = new ExcelReportInfoSheetFieldSetup();
      projDescriptionField.setType(InfoFieldType.PROJ_DESCRIPTION);
      projDescriptionField.setLabel("PROJECT DESCRIPTION");
      infoSheet.addField(projDescriptionField);

      final ExcelReportInfoSheetFieldSetup masterLangAttrField = new ExcelReportInfoSheetFieldSetup();
      // ATTRIBUTE fields need an attribute name in addition to the label; the label here simply
      // repeats that name after the word ATTRIBUTE.
      masterLangAttrField.setType(InfoFieldType.ATTRIBUTE);
      masterLangAttrField.setAttributeName("MASTER_TEXT_LANGUAGE");
      masterLangAttrField.setLabel("ATTRIBUTE MASTER_TEXT_LANGUAGE");
      infoSheet.addField(masterLangAttrField);

      final ExcelReportInfoSheetFieldSetup transLangAttrField = new ExcelReportInfoSheetFieldSetup();
      transLangAttrField.setType(InfoFieldType.ATTRIBUTE);
      transLangAttrField.setAttributeName("TRANSLATION_LANGUAGE");
      transLangAttrField.setLabel("ATTRIBUTE TRANSLATION_LANGUAGE");
      infoSheet.addField(transLangAttrField);

      // text sheet
      final ExcelReportTextSheetSetup textSheet = new ExcelReportTextSheetSetup();
      textSheet.setSheetName("TEXT");

      final ExcelReportTabularSheetColumnSetup elementTypeColorCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.ELEMENT_TYPE_COLOR);
      elementTypeColorCol.setColumnName(""); // no name
      // Width and maximum width are set to the same value, 300.
      elementTypeColorCol.setWidth(300);
      elementTypeColorCol.setMaxWidth(300);
      textSheet.addColumn(elementTypeColorCol);

      final ExcelReportTabularSheetColumnSetup textDocNameCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.DOC_NAME);
      textDocNameCol.setColumnName("NAME");
      textSheet.addColumn(textDocNameCol);

      final ExcelReportTabularSheetColumnSetup elementTypeCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.ELEMENT_TYPE_CODE);
      elementTypeCol.setColumnName("ELEMENT_TYPE");
      textSheet.addColumn(elementTypeCol);

      final ExcelReportTabularSheetColumnSetup invariantCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.INVARIANT);
      invariantCol.setColumnName("INVARIANT");
      textSheet.addColumn(invariantCol);

      final ExcelReportTabularSheetColumnSetup stateCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.STATE);
      stateCol.setColumnName("STATE");
      textSheet.addColumn(stateCol);

      final ExcelReportTabularSheetColumnSetup instanceCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.REFERENCE_PROPERTY);
      // A REFERENCE_PROPERTY column takes the property name separately from its header; both are
      // INSTANCE_SEQUENCE here.
      instanceCol.setReferencePropertyName("INSTANCE_SEQUENCE");
      instanceCol.setColumnName("INSTANCE_SEQUENCE");
      textSheet.addColumn(instanceCol);

      final ExcelReportTabularSheetColumnSetup textCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.ALL_TEXT);
      // The ALL_TEXT column is given a prefix instead of a column name.
      textCol.setPrefix("TEXT");
      textSheet.addColumn(textCol);

      // table sheet
      final ExcelReportTableContentSheetSetup tableSheet = new ExcelReportTableContentSheetSetup();
      tableSheet.setSheetName("TABLE");

      final ExcelReportTableSheetFieldSetup tableDocNamefield = new ExcelReportTableSheetFieldSetup();
      tableDocNamefield.setType(TableFieldType.DOC_NAME);
      tableDocNamefield.setLabel("NAME");
      tableSheet.addField(tableDocNamefield);

      final ExcelReportTableSheetFieldSetup tablefield = new ExcelReportTableSheetFieldSetup();
      tablefield.setType(TableFieldType.PREVIEW);
      tablefield.setLabel("PREVIEW");
      tableSheet.addField(tablefield);

      // image sheet
      final ExcelReportImageSheetSetup imageSheet = new ExcelReportImageSheetSetup();
      imageSheet.setSheetName("IMAGE");

      final ExcelReportTabularSheetColumnSetup imageThumbnailCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.THUMBNAIL);
      imageThumbnailCol.setColumnName(""); // no name
      imageSheet.addColumn(imageThumbnailCol);

      final ExcelReportTabularSheetColumnSetup imageDocNameCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.DOC_NAME);
      imageDocNameCol.setColumnName("NAME");
      imageSheet.addColumn(imageDocNameCol);

      final ExcelReportTabularSheetColumnSetup imagePathCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.ATTRIBUTE);
      // Attribute columns follow the same pattern as attribute fields: the attribute name plus a
      // header of the form "ATTRIBUTE <name>".
      imagePathCol.setAttributeName("EXTERNAL_IMAGE_PATH");
      imagePathCol.setColumnName("ATTRIBUTE EXTERNAL_IMAGE_PATH");
      imageSheet.addColumn(imagePathCol);

      final ExcelReportTabularSheetColumnSetup downloadCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.DOWNLOAD_URL);
      downloadCol.setColumnName("DOWNLOAD_URL");
      imageSheet.addColumn(downloadCol);

      // barcode sheet
      final ExcelReportBarcodeSheetSetup barcodeSheet = new ExcelReportBarcodeSheetSetup();
      barcodeSheet.setSheetName("BARCODE");

      final ExcelReportTabularSheetColumnSetup barcodeDocNameCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.DOC_NAME);
      barcodeDocNameCol.setColumnName("NAME");
      barcodeSheet.addColumn(barcodeDocNameCol);

      // The barcode sheet's three attribute columns differ only in the attribute they name:
      // BARCODE_TYPE, BARCODE_BASECODE and BARCODE_COMPOSITE_COMPONENT.
      final ExcelReportTabularSheetColumnSetup barcodeTypeAttrCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.ATTRIBUTE);
      barcodeTypeAttrCol.setAttributeName("BARCODE_TYPE");
      barcodeTypeAttrCol.setColumnName("ATTRIBUTE BARCODE_TYPE");
      barcodeSheet.addColumn(barcodeTypeAttrCol);

      final ExcelReportTabularSheetColumnSetup barcodeBaseAttrCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.ATTRIBUTE);
      barcodeBaseAttrCol.setAttributeName("BARCODE_BASECODE");
      barcodeBaseAttrCol.setColumnName("ATTRIBUTE BARCODE_BASECODE");
      barcodeSheet.addColumn(barcodeBaseAttrCol);

      final ExcelReportTabularSheetColumnSetup barcodeCompositeAttrCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.ATTRIBUTE);
      barcodeCompositeAttrCol.setAttributeName("BARCODE_COMPOSITE_COMPONENT");
      barcodeCompositeAttrCol.setColumnName("ATTRIBUTE BARCODE_COMPOSITE_COMPONENT");
      barcodeSheet.addColumn(barcodeCompositeAttrCol);

      // other assets doc sheet
      final ExcelReportDocSheetSetup otherSheet = new ExcelReportDocSheetSetup();
      otherSheet.setSheetName("OTHER");
      // The only sheet with this flag set, and it has a single DOC_NAME column.
      otherSheet.setShowOtherDocsOnly(true);

      final ExcelReportTabularSheetColumnSetup otherDocNameCol = new ExcelReportTabularSheetColumnSetup(
            ExcelReportTabularSheetColumnSetup.ColumnType.DOC_NAME);
      otherDocNameCol.setColumnName("NAME");
      otherSheet.addColumn(otherDocNameCol);

      // final setup
      final ExcelReportSetup setup = new ExcelReportSetup();
      setup.addSheet(infoSheet);
      setup.addSheet(textSheet);
      setup.addSheet(tableSheet);
      setup.addSheet(imageSheet);
      setup.addSheet(barcodeSheet);
      setup.addSheet(otherSheet);
      return setup;
   }

   public static void main(String[] args) throws IOException {
      // A plain Gson without the custom adapter is enough for writing; the same output is then
      // read back through load, whose result is discarded, so parsing failures show up as
      // exceptions.
      final String json = new Gson().toJson(getDefault());
      System.out.println(json);
      load(json);

      // A second, independently built default is serialized and printed.
      final String json2 = new Gson().toJson(getDefault());
      System.out.println(json2);
   }

}
