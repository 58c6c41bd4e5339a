/*
 * Fills in the task-specific steps for a generic updater that writes the latest PCM document
 * version references into task specification attributes. The constructor hands the relevant deltas
 * and updated versions to the base class, tagged as "task" and TASKS. The overrides then load a
 * task, decide whether the current user may change it, read and copy one specification, save the
 * new specifications in a single call, and announce the change as one event. The user in aco is
 * both the subject of the permission check and the operator recorded in that event.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document.pcm;

import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedEvent;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * This class is used to set the latest PCM version reference to document type tasks
 */
class PCMDocRefUpdaterForTask extends PCMDocRefUpdaterForItemTemplate<ProjectWcTask, ProjectWcTaskSpecification, PCMDocRefUpdaterForItemTemplate.DataToSave<ProjectWcTask,ProjectWcTaskSpecification>> {

    /**
     * User whose project permission and task assignment decide checkPermission, and who is named
     * as operator in the change event.
     */
    private final AccessControlObject aco;
    private final ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();
    private final ProjectWcTaskSpecificationMgrDB projectWcTaskSpecificationMgrDB = new ProjectWcTaskSpecificationMgrDB();
    private final EjbSetup ejbSetup = new EjbSetup();
    /**
     * Found once in the constructor through LocalBeanFinder and used only for the assignee check.
     */
    private final ProjectWcTaskMgrTMBean projectWcTaskMgrTMBean;
    private final ProjectDB projectDB = new ProjectDB();

    PCMDocRefUpdaterForTask(List<PCMDocRefUpdater.ExtractedPCMUpdateDeltaData> relevantDeltas, Map<String, DocVersion> updatedPCMVersions, AppContext ctx, AccessControlObject aco, SaveFeedback saveFeedback, SearchTimingInfo timings) {
        super(relevantDeltas, updatedPCMVersions, saveFeedback, timings, "task", RFDataObjectTypeEnum.TASKS, ctx);
        this.aco = aco;
        projectWcTaskMgrTMBean = LocalBeanFinder.find(ProjectWcTaskMgrTMBean.class);
    }

    /**
     * Resolves false when the task's project cannot be loaded. Otherwise it defers to the
     * isProjectActive overload that takes the loaded project, and load errors bubble to the
     * result.
     */
    private FetchResult<Boolean> isProjectActive(FetchHandler fh, ProjectWcTask task) {
        FetchResult<Boolean> resultValue = new FetchResult<>();
        projectDB.load(fh, this.ctx, task.getProjectID()).errorsBubbleTo(resultValue).consume((project) -> {
            if (project == null) {
               resultValue.resolve(false);
            } else {
                resultValue.resolve(isProjectActive(fh, project));
            }
        });
        return resultValue;
    }

    /**
     * Builds a new specification and copies the original into it, so old and new values are held
     * as separate objects.
     */
    @Override
    protected ProjectWcTaskSpecification copyAttrValue(ProjectWcTaskSpecification original) {
        ProjectWcTaskSpecification copy = new ProjectWcTaskSpecification();
        copy.copy(original);
        return copy;
    }

    /**
     * Checks run in order: a task in a complete status is refused outright, project change-task
     * permission grants access, and without it the user must be an assignee of a project that is
     * active. For example, an assignee without change-task permission on an inactive project gets
     * false.
     */
    @Override
    protected FetchResult<Boolean> checkPermission(FetchHandler fh, ProjectWcTask item) {
        FetchResult<Boolean> resultValue = new FetchResult<>();
        if (ProjectWcTaskView.isCompleteStatus(item.getStatusID())) {
            resultValue.resolve(false);
            return resultValue;
        }
        this.ejbSetup.getProjectPermission(fh, aco, item.getProjectID()).errorsBubbleTo(resultValue).consume((perm) -> {
            if (perm.isChangeTask()) {
                resultValue.resolve(true);
                return;
            }
            Boolean isAssignee = projectWcTaskMgrTMBean.isUserTaskAssigneeInternal(item, aco.getUserId());
            if (!isAssignee) {
                resultValue.resolve(false);
                return;
            }
           // The nested fetch result becomes this result, so the final answer waits on the project
           // lookup and any of its errors propagate here.
           resultValue.resolve(isProjectActive(fh, item).errorsBubbleTo(resultValue));
        });
        return resultValue;
    }

    @Override
    protected FetchResult<ProjectWcTask> fetchItem(FetchHandler fh, String id) {
        return this.projectWcTaskDB.load(fh, this.ctx, id);
    }

    /**
     * Looks the specification up by project ID, task object ID and attribute ID.
     */
    @Override
    protected FetchResult<Optional<ProjectWcTaskSpecification>> getAttributeValue(FetchHandler fh, ProjectWcTask item, String attributeID) throws Exception {
        return this.projectWcTaskSpecificationMgrDB.loadTaskSpecification(fh, this.ctx, item.getProjectID(), item.getObjectID(), attributeID);
    }

    /**
     * All new specification values for the task are saved together in one call.
     */
    @Override
    protected void saveAttributeValues(ProjectWcTask item, List<ProjectWcTaskSpecification> newValues) throws Exception {
        this.projectWcTaskDB.saveTaskSpecifications(ctx, item.getProjectID(), item.getObjectID(),  newValues);
    }

    @Override
    protected Collection<EBEvent> constructChangedEvents(DataToSave<ProjectWcTask, ProjectWcTaskSpecification> data) {
        // Maps each attribute that differs between the old and new values, and this map becomes
        // the event's diff payload.
        Map<String, String> specDiffs = BackEndAttributeUtil.getChangedAttributes(data.getOldValues(), data.getNewValues());
        // the same task is passed as both the old and the new task
        ProjectWcTask task = data.item();
        // The operator is resolved from aco at event time, and the result is always a single event
        // per task.
        TaskSpecificationChangedEvent evt = new TaskSpecificationChangedEvent(ctx, AccessControlMgr.getInstance().getOperator(aco), task.getProjectID(), task, task, specDiffs);
        return Collections.<EBEvent>singletonList(evt);
    }

    /**
     * Tasks need no extra data, so the data is returned unchanged in an already resolved result.
     */
    @Override
    protected FetchResult<DataToSave<ProjectWcTask, ProjectWcTaskSpecification>> enrichDataToSave(FetchHandler fh, DataToSave<ProjectWcTask, ProjectWcTaskSpecification> data) {
        FetchResult<DataToSave<ProjectWcTask, ProjectWcTaskSpecification>> returnValue = new FetchResult<>();
        returnValue.resolve(data);
        return returnValue;
    }
}
