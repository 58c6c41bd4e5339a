/*
 * Declares loading for tasks on top of the generic entity loader: a task's predecessor relations,
 * its specifications narrowed by a caller's predicate, its documents with or without deleted ones,
 * and its checklist items.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.WcTaskRelation;

import java.util.Collection;
import java.util.function.Predicate;

public interface ITaskLoader extends IEntityLoader<ProjectWcTask> {

    Collection<WcTaskRelation> loadPredecessors(ProjectWcTask task);

    /**
     * Only the specifications the filter accepts are returned.
     */
    Collection<ProjectWcTaskSpecification> loadAttributes(ProjectWcTask task, Predicate<ProjectWcTaskSpecification> filter);

    Collection<ProjectWcTaskDoc> loadTaskDocuments(ProjectWcTask task);

    /**
     * With excludeDeleted false, the documents marked as deleted are given too.
     */
    Collection<ProjectWcTaskDoc> loadTaskDocuments(ProjectWcTask task, boolean excludeDeleted);

    Collection<ProjectWcTaskChecklistItem> loadTaskChecklist(ProjectWcTask task);

}
