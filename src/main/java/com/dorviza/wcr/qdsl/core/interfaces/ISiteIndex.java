/*
 * Exposes a site index integer column together with an object ID column.
 */
package com.dorviza.wcr.qdsl.core.interfaces;

import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;

public interface ISiteIndex {

  IntColumn getSiteIndex();

  ObjectIDColumn getIdColumn();
}
