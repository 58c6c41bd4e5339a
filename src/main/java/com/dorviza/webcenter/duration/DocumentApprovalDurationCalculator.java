package com.dorviza.webcenter.duration;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The approval durations of document versions, read from their approval stages: overall (from the
 * first stage start to the moment the last stage was completed, or to now while a stage is still
 * open) and overall overdue (from the latest approval due date to the same end).
 */
public class DocumentApprovalDurationCalculator {

	private static final Logger _logger = LogMgr.getLogger(DocumentApprovalDurationCalculator.class);

	/** Cycle state of a completed approval stage. */
	private static final short STAGE_COMPLETED = 2;

	/**
	 * Keyed by doc version id; versions whose approval never started, or whose stages cannot be
	 * read, have no entry. versions may hold the loaded versions; it is not needed for the result.
	 */
	public HashMap<String, ArrayList<Duration>> getDuration(AppContext ctx, Collection<String> docVersionIds,
			Map<String, DocVersion> versions) {
		HashMap<String, ArrayList<Duration>> result = new HashMap<>();
		DocVersionApprovalInfoDB approvalInfoDB = new DocVersionApprovalInfoDB();
		for (String docVersionId : docVersionIds) {
			try {
				ArrayList<Duration> durations = getDuration(docVersionId, approvalInfoDB.loadApprovalStages(ctx, docVersionId, true));
				if (!durations.isEmpty()) {
					result.put(docVersionId, durations);
				}
			} catch (Exception e) {
				_logger.log(Level.SEVERE, "Could not calculate the approval durations of document version " + docVersionId, e);
			}
		}
		return result;
	}

	ArrayList<Duration> getDuration(String docVersionId, List<DocVersionApprovalInfo> stages) {
		ArrayList<Duration> durations = new ArrayList<>();
		Timestamp start = null;
		Timestamp end = null;
		Timestamp dueDate = null;
		boolean completed = true;
		for (DocVersionApprovalInfo stage : stages) {
			if (stage.getStartedDate() != null && (start == null || stage.getStartedDate().before(start))) {
				start = stage.getStartedDate();
			}
			if (stage.getApprovalDueDate() != null && (dueDate == null || stage.getApprovalDueDate().after(dueDate))) {
				dueDate = stage.getApprovalDueDate();
			}
			if (stage.getApprovalCycleState() != STAGE_COMPLETED) {
				completed = false;
			} else if (stage.getModTimeStamp() != null && (end == null || stage.getModTimeStamp().after(end))) {
				end = stage.getModTimeStamp();
			}
		}
		if (start == null) {
			return durations;
		}
		if (!completed) {
			end = null;
		}

		Duration overall = new Duration(docVersionId, Duration.OVERALL_DURATION);
		overall.setDates(start, end);
		durations.add(overall);

		if (dueDate != null) {
			Duration overdue = new Duration(docVersionId, Duration.OVERALL_DURATION_OVERDUE);
			overdue.setDates(dueDate, end);
			durations.add(overdue);
		}
		return durations;
	}
}
