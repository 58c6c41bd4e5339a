/*
 * Specialises the doc-ref updater for projects. It loads projects and their attributes by
 * category, and allows an update only when the user's effective project permission includes
 * update. When a system setting is enabled, the project must also be active. All new values of a
 * project are saved in one call, and one attribute-changed event is built from the old and new
 * lists. Enrichment adds nothing, so the save data is the base class's DataToSave unchanged.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document.pcm;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectEventFactory;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectUserPermissionMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

class PCMDocRefUpdaterForProject extends
        PCMDocRefUpdaterForItemTemplate<Project, ProjectAttribute, PCMDocRefUpdaterForItemTemplate.DataToSave<Project, ProjectAttribute>> {

    private final AccessControlObject aco;
    private final ProjectDB projectDB;
    private final ProjectUserPermissionMgrDB projectUserPermissionMgrDB;
    private final ProjectAttributeMgrDB projectAttributeMgrDB;
    /**
     * Read from a system setting; when true, an update also requires the project to be active.
     */
    private final boolean noChangeInactiveProjectAttributes;

    public PCMDocRefUpdaterForProject(final List<PCMDocRefUpdater.ExtractedPCMUpdateDeltaData> relevantDeltas,
                                      final Map<String, DocVersion> updatedPCMDocVersions, final AppContext ctx,
                                      final AccessControlObject aco, final SaveFeedback saveFeedback,
                                      final SearchTimingInfo timings) throws Exception {
        // "project" appears in timer names and log messages; PROJECTS types bare numeric IDs
        // before they are converted.
        super(relevantDeltas, updatedPCMDocVersions, saveFeedback, timings, "project", RFDataObjectTypeEnum.PROJECTS,
                ctx);
        this.aco = aco;
        this.projectDB = new ProjectDB();
        this.projectUserPermissionMgrDB = new ProjectUserPermissionMgrDB();
        this.projectAttributeMgrDB = new ProjectAttributeMgrDB();

        // Read once at construction, so a later change to the setting does not affect this
        // updater.
        this.noChangeInactiveProjectAttributes = EJBSecurityUtils.getSystemSettings(ctx,
                "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES");
    }

    @Override
    protected FetchResult<Boolean> checkPermission(FetchHandler fh, Project item) {
        FetchResult<Boolean> returnValue = new FetchResult<>();
        // Evaluated for the user held by aco, not for whoever owns the project.
        projectUserPermissionMgrDB.analyzeEffectiveUserPermission(fh,
                        ctx,
                        item.getObjectID(),
                        aco.getUserId())
                .errorsBubbleTo(returnValue)
                .consume(perm -> {
                    // Without update rights the result is false, whatever the project's status.
                    if (!perm.isUpdate()) {
                        returnValue.resolve(false);
                        return;
                    }
                    if (!this.noChangeInactiveProjectAttributes) {
                        returnValue.resolve(true);
                        return;
                    }
                    // The outcome then depends on the project's status: an unknown or inactive
                    // status leads to a refusal.
                    returnValue.resolve(isProjectActive(fh, item));
                });
        return returnValue;
    }

    @Override
    protected FetchResult<Project> fetchItem(FetchHandler fh, String id) {
        return this.projectDB.load(fh,
                ctx,
                id);
    }

    @Override
    protected FetchResult<Optional<ProjectAttribute>> getAttributeValue(FetchHandler fh, Project item, String attributeID)
            throws Exception {
        // The attribute is located through the project's category ID together with the requested
        // attribute ID.
        return this.projectAttributeMgrDB.loadAttributeByCategory(fh,
                ctx,
                item.getObjectID(),
                item.getCategoryID(),
                attributeID);
    }

    @Override
    protected void saveAttributeValues(Project item, List<ProjectAttribute> newValues) throws Exception {
        // Writes all changed attributes of the project in one call, within the transaction opened
        // by the base class.
        this.projectDB.saveProjectAttributes(ctx,
                item.getObjectID(),
                newValues);

    }


    @Override
    protected Collection<EBEvent> constructChangedEvents(DataToSave<Project, ProjectAttribute> data) {
        // Built with aco, and covers all old and new values of the project in one event.
        ProjectAttributeChangedEvent evt = new ProjectEventFactory(this.aco).createProjectAttributeEvent(this.ctx,
                data.item().getObjectID(),
                data.getOldValues(),
                data.getNewValues());

        return Collections.singletonList(evt);
    }

    @Override
    protected FetchResult<DataToSave<Project, ProjectAttribute>> enrichDataToSave(FetchHandler fh,
                                                                                  DataToSave<Project, ProjectAttribute> data) {
        // Already resolved with the unchanged data, so enrichment never fails for projects.
        FetchResult<DataToSave<Project, ProjectAttribute>> result = new FetchResult<>();
        result.resolve(data);
        return result;
    }

    @Override
    protected ProjectAttribute copyAttrValue(ProjectAttribute original) {
        // The clone becomes the recorded old value before the original's references are rewritten.
        return original.cloneProjectAttribute();
    }
}
