package com.dorviza.webcenter.duration;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.ProjectHistoryMgrDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The durations of a project: overall (from its creation to the moment it entered its current,
 * completed status, or to now), overall overdue (from its due date to the same end), and one per
 * project status it has been in, read from its status-change history (the status entered is the
 * history's extra info).
 */
public class ProjectStageDurationCalculator {

	private static final Logger _logger = LogMgr.getLogger(ProjectStageDurationCalculator.class);

	/**
	 * Empty when the project's history or status cannot be read.
	 */
	public Optional<ArrayList<Duration>> getDuration(AppContext ctx, Project project) {
		try {
			List<ProjectHistory> statusChanges = new ProjectHistoryMgrDB().loadProjectStatusChangeEvents(ctx, project.getObjectID());
			CustomProjectStatus status = project.getProjectStatus();
			if (status == null && project.getStatusID() != null && !project.getStatusID().isEmpty()) {
				status = new CustomProjectStatus();
				if (!new ProjectStatusesDB().load(ctx, project.getStatusID(), status)) {
					status = null;
				}
			}
			return Optional.of(getDuration(project, statusChanges, status != null && status.isCompleted()));
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "Could not calculate the durations of project " + project.getObjectID(), e);
			return Optional.empty();
		}
	}

	/**
	 * statusChanges in event date order.
	 */
	ArrayList<Duration> getDuration(Project project, List<ProjectHistory> statusChanges, boolean completed) {
		ArrayList<Duration> durations = new ArrayList<>();
		Timestamp lastChange = statusChanges.isEmpty() ? null : statusChanges.get(statusChanges.size() - 1).getEventDate();
		Timestamp end = completed ? lastChange : null;

		Duration overall = new Duration(project.getObjectID(), Duration.OVERALL_DURATION);
		overall.setDates(project.getCreatedDate(), end);
		durations.add(overall);

		if (project.getDueDate() != null) {
			Duration overdue = new Duration(project.getObjectID(), Duration.OVERALL_DURATION_OVERDUE);
			overdue.setDates(project.getDueDate(), end);
			durations.add(overdue);
		}

		// per status: from its first entry to the end of its last stay
		Map<String, Duration> stages = new LinkedHashMap<>();
		for (int i = 0; i < statusChanges.size(); i++) {
			ProjectHistory change = statusChanges.get(i);
			String statusID = change.getExtraInfo();
			if (statusID == null || statusID.isEmpty()) {
				continue;
			}
			Timestamp leftAt = i + 1 < statusChanges.size() ? statusChanges.get(i + 1).getEventDate() : null;
			Duration stage = stages.get(statusID);
			Timestamp start = stage != null ? stage.getInitalDate() : change.getEventDate();
			if (stage == null) {
				stage = new Duration(project.getObjectID(), statusID);
				stages.put(statusID, stage);
			}
			stage.setDates(start, leftAt);
		}
		durations.addAll(stages.values());
		return durations;
	}
}
