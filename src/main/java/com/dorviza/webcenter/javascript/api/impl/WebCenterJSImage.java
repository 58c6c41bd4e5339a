/*
 * Reads image content values for scripts from the document version held by the base class. Width,
 * height and inks use the same doc.content.graphic parameter names as graphic documents, and
 * vertical and horizontal resolution are added.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSImage;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.List;

public class WebCenterJSImage extends WebCenterJSAbstractDocType implements JSImage {

  WebCenterJSImage(WebCenterJSAPIContext context, WebCenterJSDocumentVersion document) {
    super(context, document);
  }







  @Override
  public Double getWidth() {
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


  /**
   * Resolutions take only the first value found, converted to Double.
   */
  @Override
  public Double getVRes() {
    final String paramName = "doc.content.graphic.vres";
    List<RFDataValue> data = getData(paramName);
    return getFirstAsDouble(data);
  }


  @Override
  public Double getHRes() {
    final String paramName = "doc.content.graphic.hres";
    List<RFDataValue> data = getData(paramName);
    return getFirstAsDouble(data);
  }


  @Override
  public String[] getInks() {
    final String paramName = "doc.content.graphic.inks";
    List<RFDataValue> data = getData(paramName);
    return getAllAsString(data);
  }

}
