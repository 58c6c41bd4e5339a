/*
 * Builds the archive filter for project history by a single project ID, then wraps the loaded
 * records in ProjectHistoryView objects. The project ID comes directly from the target ID or is
 * resolved from a project name through projectDB. Project names are looked up and added to the
 * views only when the search was not made by target ID. The static view builder is shared with
 * TaskHistoryArchiveSearcher.
 */
package com.dorviza.webcenter.coldstorage.searchers;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dal.history.ProjectHistoryArchiveFilter;
import com.dorviza.webcenter.history.filter.ProjectHistoryFilter;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ProjectHistoryArchiveSearcher extends BaseProjectHistoryArchiveSearcher<ProjectHistoryView, ProjectHistoryFilter, ProjectHistory> {

    @Override
    Optional<ProjectHistoryArchiveFilter> resolveAdditionalFilter(ProjectHistoryFilter filter, ProjectHistoryArchiveFilter baseFilter) {
        return WebCenterRemoteException.wrap(() -> {
            // The target ID takes precedence over the project name; when neither is given, the
            // base filter is returned without a project restriction.
            if (filter.getTargetID().isPresent()) {
                baseFilter.setProjectID(filter.getTargetID().get());
            } else if (StringUtils.checkForValue(filter.getProjectName())) {
                Project project = new Project();
                // findByName fills the passed Project, and isLoaded tells whether a match was
                // found; an unknown name yields an empty Optional.
                projectDB.findByName(ctx, filter.getProjectName(), project);
                if (!project.isLoaded()) {
                    return Optional.empty();
                }
                baseFilter.setProjectID(project.getObjectID());
            }

            return Optional.of(baseFilter);
        });
    }

    @Override
    List<ProjectHistoryView> constructAndEnrich(List<ProjectHistory> loadedFromArchive, ProjectHistoryFilter filter) {
        List<ProjectHistoryView> views = constructProjectHistoryViews(loadedFromArchive);
        // A search by target ID skips the project name lookup, so those views keep whatever name
        // the record already carries.
        boolean enrichWithProjectName = filter.getTargetID().isEmpty();
        if (!enrichWithProjectName) {
            return views;
        }
        Map<String, String> projectNames = getProjectNames(loadedFromArchive);
        return enrichRecordInView(views, projectNames, ProjectHistory::getProjectID, ProjectHistory::setProjectName, true);
    }

    /**
     * Each record goes into a new view through setHistory, keeping the input order.
     */
    static protected List<ProjectHistoryView> constructProjectHistoryViews(List<ProjectHistory> loadedFromArchive) {
        return loadedFromArchive.stream().map(e -> {
            ProjectHistoryView view = new ProjectHistoryView();
            view.setHistory(e);
            return view;
        }).toList();
    }
}
