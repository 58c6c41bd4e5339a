/*
 * Looks up display names for categories and task types by ID for history messages about document
 * type autonaming, through one shared instance from get(). Both lookups follow the same pattern:
 * they start from the ID and replace it with the name only when the ID passes the format check and
 * the record loads.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocTypeAutonamingHistoryWriterUtil {
  static final Logger log = LogMgr.getLogger(DocTypeAutonamingHistoryWriterUtil.class);

  private static DocTypeAutonamingHistoryWriterUtil SINGLETON = null;

  public static DocTypeAutonamingHistoryWriterUtil get() {
    if (SINGLETON == null) {
      SINGLETON = new DocTypeAutonamingHistoryWriterUtil();
    }
    return SINGLETON;
  }

  protected DocTypeAutonamingHistoryWriterUtil() {
  }

  /**
   * A SQLException is logged without its stack trace and the ID is returned. The deleted flag is
   * not checked, so a loaded deleted category still returns its stored name.
   */
  public String getCategoryName(AppContext ctx, String categoryID) {
    String categoryName = categoryID;
    if(IdGenerator.isIDFormat(categoryID)) {
      try {
        Category category = new Category();
        new CategoryDB().load(ctx,categoryID,category);
        if(category.isLoaded()) {
          categoryName = category.getName();
        }
      } catch (SQLException e) {
        log.log(Level.SEVERE, "Failed to load the category with ID " + categoryID);
      }
    }
    return categoryName;
  }

  /**
   * Same fallback as getCategoryName: the ID comes back when the format check fails, the load
   * throws SQLException, or the task type is not loaded.
   */
  public String getTaskTypeName(AppContext ctx, String taskTypeID) {
    String taskTypeName = taskTypeID;
    if(IdGenerator.isIDFormat(taskTypeID)) {
      try {
        WcTaskType taskType = new WcTaskType();
        new WcTaskTypeDB().load(ctx, taskTypeID, taskType);
        if (taskType.isLoaded()) {
          taskTypeName = taskType.getTaskTypeName();
        }
      } catch (SQLException e) {
        log.log(Level.SEVERE, "Failed to load the task type with ID " + taskTypeID);
      }
    }
    return taskTypeName;
  }
}
