/*
 * Loads the value lists named by string ids and turns them into dropdown entries for search
 * fields. loadGlobalSystemData runs first: it maps each requested id to a load through an injected
 * or looked-up bean. It batches every SVL_RESTRICTED_SET_ suffix into one restricted-set load and
 * stores the results in a GlobalSystemListDbData. generateDropdownListData then reads that holder
 * and puts entry lists into the caller's map, keyed by list id. A failure while building one list
 * is logged and does not stop the other lists.
 */
package com.dorviza.webcenter.renderfw.displaydata.general;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetMgrTMBean;
import com.dorviza.webcenter.src.root.RestrictedSetValue;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions; nothing in this class begins or commits one.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DisplayDataListsBean {

  private static final Logger log = LogMgr.getLogger(DisplayDataListsBean.class);

  @EJB
  RestrictedSetMgrTMBean restrictedSetMgrTMBean = null;
  @EJB
  ProjectWcTaskMgrTMBean projectWcTaskMgrTMBean = null;

  @EJB
  private CrawlSingleton crawlSingleton = null;

  /**
   * Unrecognised ids are skipped. Each of the three task-type ids reloads the same map, so
   * requesting more than one of them overwrites the map with an identical load.
   */
  public GlobalSystemListDbData loadGlobalSystemData(AppContext ctx, String userSessionId, String userID, Set<String> globalValueListDependencies,
      SearchTimingInfo timings) {
    timings.startTimer("loadGlobalSystemData");
    GlobalSystemListDbData data = new GlobalSystemListDbData();

    Vector<String> rsetDependencies = new Vector<String>();
    for (String valueListId : globalValueListDependencies) {
      if (valueListId.equals("SVL_TASK_TYPE_MANUAL") || valueListId.equals("SVL_TASK_TYPE_WORKFLOW") || valueListId.equals("SVL_TASKTYPE")) {
        timings.startTimer("General - Load Task Types");
        data.taskTypeMap = projectWcTaskMgrTMBean.loadWcTaskTypeMap(userSessionId);
        timings.stopTimer("General - Load Task Types");
      } else if (valueListId.equals("SVL_TASK_STATUS")) {
        timings.startTimer("General - Load Task Statuses");
        data.statusList = projectWcTaskMgrTMBean.loadWcStatusList(userSessionId, null);
        data.statusMap = getStatusInfo(data.statusList);
        timings.stopTimer("General - Load Task Statuses");
      } else if (valueListId.startsWith("SVL_RESTRICTED_SET_")) {
        // For example, "SVL_RESTRICTED_SET_42" yields "42", which is collected for a single
        // batched load.
        String rsetId = valueListId.substring("SVL_RESTRICTED_SET_".length());
        rsetDependencies.add(rsetId);
      } else if (valueListId.equals("SVL_TEXTCONTENT_ELEMENTTYPES")) {
        timings.startTimer("General - Load Element Types");
        TextContentMgrTMBean textContentBean = LocalBeanFinder.find(TextContentMgrTMBean.class);
        data.textContentElemTypesList = textContentBean.getElementTypesListLocal();
        timings.stopTimer("General - Load Element Types");
      }
    }

    if (rsetDependencies.size() > 0) {
      timings.startTimer("General - Load Restricted sets");
      // When no restricted set is requested, restrictedsets stays null, and
      // generateDropdownListData checks for that.
      data.restrictedsets = restrictedSetMgrTMBean.loadSpecificList(userSessionId, rsetDependencies);
      timings.stopTimer("General - Load Restricted sets");
    }

    timings.stopTimer("loadGlobalSystemData");

    return data;
  }

  /**
   * Only manual and workflow task types, text content element types and restricted sets produce
   * entries here. Restricted-set entries come from every set in globallistdata, whatever
   * valueListDependencies holds. If a needed list was never loaded, the resulting RuntimeException
   * is caught and logged for that id only.
   */
  public void generateDropdownListData(GlobalSystemListDbData globallistdata, Set<String> valueListDependencies,
      Map<String, List<SearchFieldDropdownEntry>> listData) {

    for (String valueListId : valueListDependencies) {
      try {
        if (!valueListId.equals("SVL_TASK_TYPE_MANUAL") && !valueListId.equals("SVL_TASK_TYPE_WORKFLOW")) {
          if (!valueListId.startsWith("SVL_RESTRICTED_SET_")) {
            if (valueListId.equals("SVL_TEXTCONTENT_ELEMENTTYPES")) {
              List<SearchFieldDropdownEntry> list = new ArrayList<SearchFieldDropdownEntry>();

              for (Properties elemType : globallistdata.textContentElemTypesList) {
                String label = elemType.getProperty("HUMAN_READABLE_FORM");
                // The code is trimmed and stripped of every underscore, so " X_Y_Z " becomes
                // "XYZ".
                String code = elemType.getProperty("ELEMENT_TYPES").trim().replaceAll("_", "");

                SearchFieldDropdownEntry entry = new SearchFieldDropdownEntry(LabelEntry.makeStaticStringLabelEntry(label), label, code,
                    new String[0]);
                list.add(entry);
              }

              listData.put("SVL_TEXTCONTENT_ELEMENTTYPES", list);
            }
          }
        } else {
          // Workflow types are disabled only when a crawl setting exists and turns off
          // workflow-task indexing; with no setting, all types stay enabled.
          boolean wfTasksIndexingDisabled = crawlSingleton.getCurrentSetting() != null && !crawlSingleton.getCurrentSetting().isIndexWorkflowTasks();
          Vector<WcTaskTypeView> sortedList = new Vector<WcTaskTypeView>(globallistdata.taskTypeMap.values());
          // The sort ignores case, so names in mixed case end up in alphabetical order.
          Collections.sort(sortedList, new Comparator<WcTaskTypeView>() {
            @Override
            public int compare(WcTaskTypeView t1, WcTaskTypeView t2) {
              return t1.getTaskType().getTaskTypeName().compareToIgnoreCase(t2.getTaskType().getTaskTypeName());
            }
          });

          List<SearchFieldDropdownEntry> list = new ArrayList<SearchFieldDropdownEntry>();

          for (WcTaskTypeView taskType : sortedList) {
            // If indexing is disabled, a workflow type gets "0" and a manual type always gets "1".
            boolean enabled = !wfTasksIndexingDisabled || !taskType.getTaskType().isWorkflow();

            // The same sorted list is filtered by kind: workflow types for SVL_TASK_TYPE_WORKFLOW,
            // non-workflow types for SVL_TASK_TYPE_MANUAL.
            if (taskType.getTaskType().isWorkflow() == valueListId.equals("SVL_TASK_TYPE_WORKFLOW")) {
              SearchFieldDropdownEntry entry = new SearchFieldDropdownEntry(
                  LabelEntry.makeStaticStringLabelEntry(taskType.getTaskType().getTaskTypeName()), taskType.getTaskType().getTaskTypeName(),
                  taskType.getTaskType().getObjectID(), new String[] { "enabled", enabled ? "1" : "0" });
              list.add(entry);
            }
          }

          listData.put(valueListId, list);
        }
      } catch (RuntimeException ex) {
        log.log(Level.SEVERE, "Failed to generate list data - \"" + valueListId + "\"", ex);
      }
    }

    if (!VectorUtils.isEmptyOrNull(globallistdata.restrictedsets)) {
      for (RestrictedSet set : globallistdata.restrictedsets) {
        // Each set has its own try block, so one bad set does not drop the others.
        try {
          List<SearchFieldDropdownEntry> list = new ArrayList<SearchFieldDropdownEntry>();

          for (RestrictedSetValue restrictedSetValue : set.getValuesList()) {
            String rsetValue = restrictedSetValue.getValueAsString();

            // The value string serves as label, display text and code.
            SearchFieldDropdownEntry entry = new SearchFieldDropdownEntry(LabelEntry.makeStaticStringLabelEntry(rsetValue),
                restrictedSetValue.getValueAsString(), restrictedSetValue.getValueAsString(), new String[0]);
            list.add(entry);
          }

          // Adds the prefix back so the key matches the requested list id.
          listData.put("SVL_RESTRICTED_SET_" + set.getObjectID(), list);
        } catch (RuntimeException ex) {
          log.log(Level.SEVERE, "Failed to generate restricted set data - \"" + (set == null ? "unkwnown" : set.getObjectID()) + "\"", ex);
        }
      }
    }
  }

  /**
   * @param statusList task statuses
   * @return Hashtable of task statuses info
   */
  private Hashtable<String, WcStatus> getStatusInfo(Vector<WcStatus> statusList) {
    // A null list yields an empty table; if two statuses share an object id, the later one wins.
    Hashtable<String, WcStatus> statusInfo = new Hashtable<String, WcStatus>();
    if (statusList != null) {
      for (WcStatus wcStat : statusList) {
        statusInfo.put(wcStat.getObjectID(), wcStat);
      }
    }
    return statusInfo;
  }
}
