/*
 * Serializable topic identifier whose static apply factory hands the given string to
 * WWSTopicIdImpl for construction.
 */
package com.dorviza.webcenter.wstunnel;

import com.dorviza.webcenter.wstunnel.impl.WWSTopicIdImpl;

import java.io.Serializable;

public interface WWSTopicId extends Serializable {

  static WWSTopicId apply(String topic) {
    return WWSTopicIdImpl.apply(topic);
  }
}
