/*
 * Common type for parsed paragraphs and tables; getType returns a kind label.
 */
package com.dorviza.webcenter.src.root.indesign.compare;

public interface DiffContent {
    String getType();
}
