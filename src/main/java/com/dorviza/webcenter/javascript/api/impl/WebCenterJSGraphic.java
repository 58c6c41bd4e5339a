/*
 * Reads graphic-document content values for scripts from the document version held by the base
 * class. Each getter asks getData for one named doc.content.graphic parameter and converts the
 * result. Single values such as width, height, name and project take the first value as a Double
 * or String. Lists such as fonts, barcodes, external references, design files and inks return
 * every value as a String array.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSGraphic;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.List;

public class WebCenterJSGraphic extends WebCenterJSAbstractDocType implements JSGraphic {

  WebCenterJSGraphic(WebCenterJSAPIContext context, WebCenterJSDocumentVersion document) {
    super(context, document);
  }


  @Override
  public String[] getFontNames() {
    final String paramName = "doc.content.graphic.fonts";
    List<RFDataValue> data = getData(paramName);
    return getAllAsString(data);
  }


  @Override
  public Double getWidth() {
    // Width and height use only the first data value, converted to Double.
    final String paramName = "doc.content.graphic.width";
    List<RFDataValue> data = getData(paramName);
    return getFirstAsDouble(data);
  }


  @Override
  public Double getHeight() {
    final String paramName = "doc.content.graphic.height";
    List<RFDataValue> data = getData(paramName);
    return getFirstAsDouble(data);
  }


  @Override
  public String getGraphicsName() {
    // Graphics name and project are single values, so only the first one is returned as a string.
    final String paramName = "doc.content.graphic.graphicsname";
    List<RFDataValue> data = getData(paramName);
    return getFirstAsString(data);
  }


  @Override
  public String getGraphicsProject() {
    final String paramName = "doc.content.graphic.graphicsproject";
    List<RFDataValue> data = getData(paramName);
    return getFirstAsString(data);
  }


  @Override
  public String[] getBarcodeCodes() {
    final String paramName = "doc.content.graphic.barcodes";
    List<RFDataValue> data = getData(paramName);
    return getAllAsString(data);
  }


  @Override
  public String[] getExternalRefs() {
    final String paramName = "doc.content.graphic.externalrefs";
    List<RFDataValue> data = getData(paramName);
    return getAllAsString(data);
  }


  @Override
  public String[] getDesignFiles() {
    final String paramName = "doc.content.graphic.designfiles";
    List<RFDataValue> data = getData(paramName);
    return getAllAsString(data);
  }


  @Override
  public String[] getInks() {
    final String paramName = "doc.content.graphic.inks";
    List<RFDataValue> data = getData(paramName);
    return getAllAsString(data);
  }


}
