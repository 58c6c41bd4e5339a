/*
 * Restricts an archive history search to one task, given by the filter's target ID, and returns an
 * empty Optional when no target ID is set. Loaded records become plain ProjectHistoryView objects
 * through ProjectHistoryArchiveSearcher's shared builder, with no extra enrichment.
 */
package com.dorviza.webcenter.coldstorage.searchers;

import com.dorviza.webcenter.dal.history.ProjectHistoryArchiveFilter;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;

import java.util.List;
import java.util.Optional;

public class TaskHistoryArchiveSearcher extends BaseProjectHistoryArchiveSearcher<ProjectHistoryView, HistoryFilter, ProjectHistory> {
    @Override
    Optional<ProjectHistoryArchiveFilter> resolveAdditionalFilter(HistoryFilter filter, ProjectHistoryArchiveFilter baseFilter) {
        if (filter.getTargetID().isPresent()) {
            baseFilter.setTaskID(filter.getTargetID().get());
            return Optional.of(baseFilter);
        }
        return Optional.empty();
    }

    @Override
    List<ProjectHistoryView> constructAndEnrich(List<ProjectHistory> loadedFromArchive, HistoryFilter filter) {
        // The filter is not used here; no project names or version data are added.
        return ProjectHistoryArchiveSearcher.constructProjectHistoryViews(loadedFromArchive);
    }
}
