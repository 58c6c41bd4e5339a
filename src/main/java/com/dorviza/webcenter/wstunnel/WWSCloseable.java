/*
 * Declares a single close method that takes no arguments and returns nothing.
 */
package com.dorviza.webcenter.wstunnel;

public interface WWSCloseable {
  void close();
}
