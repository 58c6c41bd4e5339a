/*
 * Builds a database view that pairs each project with its folders by left-joining project folders
 * to projects on the folder's projectId. getQuery maps the folder columns and then the project
 * columns onto the generated view type that getTable returns. The dependency methods name only the
 * two tables the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectFoldersQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class ProjectFoldersQView extends QView {
    @Override
    public QProjectFoldersQView getTable() {
        return QProjectFoldersQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QProjectFoldersQView q = getTable();
        final QProjectFolderTable projectFolder = new QProjectFolderTable();
        final QProjectsTable projects = new QProjectsTable();

        // Projects drive the query and folders are left-joined. A project with three folders
        // therefore yields three rows carrying the same p* values. A project with no folders still
        // yields one row, with every f* column null, so consumers cannot count on fFolderID being
        // present.
        return query()
                .select(
                        list()
                                .add(projectFolder.id, q.fFolderID)
                                .add(projectFolder.deleted, q.fDeleted)
                                .add(projectFolder.lastModified, q.fLastModified)
                                .add(projectFolder.folderName, q.fFolderName)
                                .add(projectFolder.description, q.fDescription)
                                .add(projectFolder.thumbnailUrl, q.fThumbnailUrl)
                                .add(projectFolder.thumbnailFPID, q.fThumbnailFPID)
                                .add(projectFolder.pushThoughFolder, q.fPushThroughFolder)
                                .add(projects.id, q.pID)
                                .add(projects.deleted, q.pDeleted)
                                .add(projects.lastModified, q.pLastModified)
                                .add(projects.projectName, q.pProjectName)
                                .add(projects.managerId, q.pManagerID)
                                .add(projects.description, q.pDescription)
                                .add(projects.thumbnailUrl, q.pThumbnailUrl)
                                .add(projects.thumbnailFPID, q.pThumbnailFPID)
                                .add(projects.isTemplate, q.pIsTemplate)
                                .add(projects.customerId, q.pCustomerID)
                                .add(projects.locationId, q.pLocationID)
                                .add(projects.salespersonId, q.pSalespersonID)
                                .add(projects.modifiedDate, q.pModifiedDate)
                                .add(projects.categoryId, q.pCategoryID)
                                .add(projects.createdDate, q.pCreatedDate)
                                .add(projects.creatorId, q.pCreatorID)
                                .add(projects.creatorDelegateId, q.pCreatorDelegateID)
                                .add(projects.statusId, q.pStatusID)
                                .add(projects.dueDate, q.pDueDate)
                                .add(projects.dueDateAttributeID, q.pDueDateAttributeID)
                                .add(projects.dueDateOffset, q.pDueDateOffset)
                                .add(projects.groupPM, q.pGroupPM)
                                .add(projects.projectPriority, q.pProjectPriority)
                                .build()
                )
                .from(projects)
                .leftJoin(projectFolder).on(projectFolder.projectId.eq(projects.id));
    }

    /**
     * Matches the two tables read in getQuery: folders through the join and projects in the from
     * clause.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.PROJECT_FOLDER, TableSpecification.PROJECTS);
    }

    /**
     * No other view and no procedure is read, so this list and the procedure list below are both
     * empty.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
