/*
 * Serializable session identifier that can report its associated topic identifier.
 */
package com.dorviza.webcenter.wstunnel;

import java.io.Serializable;

public interface WWSSessionId extends Serializable {
  WWSTopicId topic();
}
