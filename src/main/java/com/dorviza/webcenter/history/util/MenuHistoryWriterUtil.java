/*
 * Resolves a menu ID to its menu name for history messages, through one shared instance from
 * get().
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MenuHistoryWriterUtil {
  static final Logger log = LogMgr.getLogger(MenuHistoryWriterUtil.class);

  private static MenuHistoryWriterUtil SINGLETON = null;

  public static MenuHistoryWriterUtil get() {
    if (SINGLETON == null) {
      SINGLETON = new MenuHistoryWriterUtil();
    }
    return SINGLETON;
  }

  protected MenuHistoryWriterUtil() {
  }

  /**
   * An ID that fails StringUtils.checkForValue is replaced before the format check, so it can
   * still resolve to a name. Any exception during the load is logged, and the loaded flag then
   * decides the result: the name if loaded, otherwise the ID, which may be the substituted
   * default.
   */
  public String getMenuName(AppContext ctx, String menuID) {
    // Without a menu ID, fall back to a fixed default menu
    if(!StringUtils.checkForValue(menuID)) {
      menuID = "00001_0000000001";
    }

    if(IdGenerator.isIDFormat(menuID)) {
      Menu menu = new Menu();
      try {
        new MenuDB().load(ctx,menuID,menu);
      }
      catch(Exception e){
        log.log(Level.SEVERE,"CompanyHistoryWriterUtil::getMenuName", e);
      }

      if (menu.isLoaded()) {
        return menu.getMenuName();
      }
    }

    return menuID;
  }
}
