/*
 * Turns dashboard-related IDs and codes into readable text for history messages: dashboard and
 * project names loaded from the database, the source ID stored in a dashboard's JSON
 * configuration, and UI labels for context terms. The name lookups fall back to the raw ID
 * whenever it is not in ID format or the record cannot be loaded.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.NameGenerator;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DashboardHistoryWriterUtil {
  private static final Logger log = LogMgr.getLogger(DashboardHistoryWriterUtil.class);
  private static DashboardHistoryWriterUtil SINGLETON = null;
  public static DashboardHistoryWriterUtil get() {
    if (SINGLETON == null) {
      SINGLETON = new DashboardHistoryWriterUtil();
    }
    return SINGLETON;
  }
  protected DashboardHistoryWriterUtil() {
  }
  /**
   * The configuration string is parsed as JSON on every call. The result is null when there is no
   * "settings" object or it has no "sourceId" entry. A configuration that is not valid JSON makes
   * the JSONObject constructor throw.
   */
  public static String getSourceID(final Dashboard dashboard) {
    final JSONObject configObj = new JSONObject(dashboard.getConfiguration());

    final JSONObject settingsObj = configObj.optJSONObject("settings");

    return settingsObj != null ? settingsObj.optString("sourceId", null) : null;
  }
  /**
   * Starts from the ID, so the ID is returned unchanged when the format check fails, the load
   * throws SQLException (logged without the exception) or nothing is loaded.
   */
  public String getDashboardName(AppContext ctx, String dashboardID) {
    String name = dashboardID;
    if(IdGenerator.isIDFormat(dashboardID)) {
      try {
        Dashboard dashboard = new Dashboard();
        new DashboardDB().load(ctx, dashboardID, dashboard);
        if(dashboard.isLoaded()) {
          name = dashboard.getName();
        }
      } catch (SQLException e) {
        log.log(Level.SEVERE, "Failed to load the dashboard with ID " + dashboardID);
      }
    }
    return name;
  }

  /**
   * Unlike getDashboardName, any exception from the load is caught, and the loaded flag is checked
   * afterwards. Example: a deleted template yields Template "<name> <deleted>", with the name
   * passed through NameGenerator.getUndeletedName first, while a live project yields Project
   * "<name>".
   */
  public String getProjectNameWithPrefix(AppContext ctx, String projectID) {
    if(IdGenerator.isIDFormat(projectID))
    {
      Project project = new Project();
      try {
        new ProjectDB().load(ctx, projectID, project);
      } catch (Exception e) {
        log.log(Level.SEVERE, "Failed to load the project with ID " + projectID);
      }

      if(project.isLoaded()) {
        String prefix = project.isTemplate() ? "Template" : "Project";
        String projectName = project.getName();
        if(project.isDeleted()) {
          String baseName = NameGenerator.getUndeletedName(projectName);
          return "%s \"%s <deleted>\"".formatted(prefix, baseName);
        }
        else {
          return "%s \"%s\"".formatted(prefix, projectName);
        }
      }
    }
    return projectID;
  }

  /**
   * Converts a database term for a dashboard context to the name used in the UI.
   *
   * @param ctx The dashboard context to convert
   * @return The context to be used in UI messages
   */
  public static String getContextName(String ctx) {
    if (ctx == null) {
      return null;
    }
    // Unknown terms pass through unchanged, so "board" returns "board".
    switch (ctx) {
      case "document":
        return "Document";
      case "project":
        return "Project";
      case "task":
        return "Task/Approval";
      case "none":
        return "Unspecified";
      default:
        return ctx;
    }
  }
}
