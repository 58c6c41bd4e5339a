/*
 * Sends a dashboard block to the Handler registered under its block type string. A lazily created
 * shared instance holds the type-to-handler map, and handle reports whether any handler ran.
 */
package com.dorviza.webcenter.dashboard.traversal;

import com.dorviza.webcenter.dashboard.IDashboardSearchHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Handlers {

  private static Handlers SINGLETON;

  public static Handlers get() {
    if (SINGLETON == null) {
      SINGLETON = new Handlers();
    }
    return SINGLETON;
  }

  private final Map<String, Handler> handlers = new HashMap<>();

  private Handlers() {
    handlers.put("dashboard/blocks/wcr/PCMContentSheetBlock", new PCMContentSheetBlockHandler());
  }

  public boolean handle(
      String blockType, JSONObject currentBlock, IDashboardSearchHandler dashboardSearchHandler) {
    Handler handler = handlers.get(blockType);
    // An unregistered block type, including a null type, returns false without calling any
    // handler.
    if (handler == null) {
      return false;
    } else {
      handler.process(currentBlock, dashboardSearchHandler);
      return true;
    }
  }
}
