/*
 * Holds the crawl queue names as static string constants that other code can refer to.
 */
package com.dorviza.webcenter.search12;

public class CrawlQueueNames {

  public static String REBUILDQUEUE = "rebuild";
  public static String LARGE_REBUILD_BY_CONFIG_CHANGES = "rebuild_by_config";
  public static String SMALLTASKS = "smalltasks";
  public static String LARGETASKS = "largetasks";

}
