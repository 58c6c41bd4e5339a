/*
 * Registers tasks in one shared map and runs three ProjectWcTaskUtility steps on them. Those steps
 * filter a task list along its predecessor paths, add masters missing from a list, and order a
 * list into a tree with each master followed by its subtasks.
 */
package com.dorviza.webcenter.src.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The task list of a project, grouped by dependency path and shown as the task tree.
 */
class ProjectWcTaskUtilityTest {

    /**
     * ALL is static and filled by task(), so it holds every task built in the class. The utility
     * looks up tasks absent from the given list there.
     */
    private static final Map<String, ProjectWcTaskView> ALL = new HashMap<>();

    private static ProjectWcTaskView task(String index, String master) {
        ProjectWcTaskView task = new ProjectWcTaskView();
        // Ids are a 15-character prefix plus one digit, so index must stay a single character for
        // indexes() to recover it with substring(15).
        task.setObjectID("00001_000000000" + index);
        // A task with no master gets the empty string, not null.
        task.setMasterID(master == null ? "" : "00001_000000000" + master);
        ALL.put(task.getObjectID(), task);
        return task;
    }

    private static List<String> indexes(List<ProjectWcTaskView> tasks) {
        return tasks.stream().map(t -> t.getObjectID().substring(15)).collect(Collectors.toList());
    }

    private static Vector<String> ids(String... indexes) {
        Vector<String> ids = new Vector<>();
        for (String index : indexes)
            ids.add("00001_000000000" + index);
        return ids;
    }

    @Test
    void filteredTasksFollowTheirPathAndSubTasksTheirMaster() {
        ProjectWcTaskView a = task("1", null), b = task("2", null), c = task("3", null), d = task("4", null);
        // The chain runs 1 → 2 → 3, with 2 following 1 and 3 following 2. Task 4 has no links.
        Map<String, Vector<String>> predecessors = Map.of(b.getObjectID(), ids("1"), c.getObjectID(), ids("2"));
        Map<String, Vector<String>> successors = Map.of(a.getObjectID(), ids("2"), b.getObjectID(), ids("3"));
        // The input c, d, a comes back as 1, 3, 4: 3 is placed after 1 on their shared path even
        // though 2 is not in the list, and the unlinked 4 comes after.
        assertEquals(List.of("1", "3", "4"), indexes(ProjectWcTaskUtility.groupTaskListByPredecessorPath(
                new Vector<>(List.of(c, d, a)), ALL, predecessors, successors)));

        ProjectWcTaskView master = task("5", null), sub1 = task("6", "5"), sub2 = task("7", "5");
        // Subtasks 6 and 7 bring in their master 5, found through ALL, placed ahead of them.
        Vector<ProjectWcTaskView> withMaster = ProjectWcTaskUtility.addMissingMasterTasks(
                new Vector<>(List.of(d, sub1, sub2)), ALL);
        assertEquals(List.of("4", "5", "6", "7"), indexes(withMaster));
        // The master is followed by its subtasks, which keep their input order (7 before 6). d,
        // first in the input, stays first.
        assertEquals(List.of("4", "5", "7", "6"), indexes(ProjectWcTaskUtility.reorderToTaskTree(
                new Vector<>(List.of(sub2, d, master, sub1)))));
    }
}
