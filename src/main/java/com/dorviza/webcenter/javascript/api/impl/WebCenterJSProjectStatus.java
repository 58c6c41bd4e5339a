/*
 * Presents a custom project status to scripts, together with an optional linked attribute.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSProjectStatus;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.CustomProjectStatus;

public class WebCenterJSProjectStatus implements JSProjectStatus {

  private final CustomProjectStatus status;
  private final Attribute attribute;

  /**
   * The status is required; the attribute may be null, in which case getLinkedAttributeName
   * returns an empty string.
   */
  WebCenterJSProjectStatus(CustomProjectStatus status, Attribute attribute) {
    if (status == null) {
      throw new IllegalArgumentException("Status cannot be null");
    }
    this.status = status;
    this.attribute = attribute;
  }

  @Override
  public String getName() {
    return status.getStatusName();
  }

  @Override
  public String getLinkedAttributeName() {
    if (attribute != null) {
      return this.attribute.getName();
    } else {
      return "";
    }
  }

  @Override
  public String getRGBColor() {
    return this.status.getColorRGB();
  }

  @Override
  public Integer getDisplayOrder() {
    // Display order and type are cast to int for the script interface.
    return (int) this.status.getDisplayOrder();
  }

  @Override
  public Integer getType() {
    return (int) this.status.getProjectStatusType();
  }
}
