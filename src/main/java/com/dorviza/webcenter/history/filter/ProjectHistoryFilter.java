/*
 * Passes the shared history filter values unchanged to HistoryFilter and keeps one extra final
 * field, the project name that narrows the listed projects, returned as given by getProjectName.
 */
package com.dorviza.webcenter.history.filter;

import java.util.List;

/**
 * A history filter for project histories that can also narrow the projects by name.
 */
public class ProjectHistoryFilter extends HistoryFilter
{
   private static final long serialVersionUID = 1L;

   /**
    * Stored as passed, so it may be null or empty; no check is made here.
    */
   private final String projectName;

   public ProjectHistoryFilter(String fromDateStrVal, String toDateStrVal, String operatorLastName, String sortCode,
         String pageNumber, String pageSize, String targetID, List<Integer> eventTypes, String eventIDs[],
         String projectName)
   {
      super(fromDateStrVal, toDateStrVal, operatorLastName, sortCode, pageNumber, pageSize, targetID, eventTypes, eventIDs);
      this.projectName = projectName;
   }

   public String getProjectName()
   {
      return projectName;
   }
}
