/*
 * Ties the generic entity loader contract to QATool, adding no methods.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.qatools.QATool;

public interface IQAToolLoader extends IEntityLoader<QATool> {
}
