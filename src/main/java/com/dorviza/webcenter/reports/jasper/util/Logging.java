package com.dorviza.webcenter.reports.jasper.util;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Logger;

/**
 * Loggers for the report scriptlets, taken from the application's LogMgr.
 */
public class Logging {

  private Logging() {
  }

  public static Logger getLogger(Class<?> clazz) {
    return LogMgr.getLogger(clazz);
  }

}
