/*
 * Declares the lookup contract, named by JNDI_NAME, for loading, listing, saving and exposing as
 * JSON a user's tasks-plugin preferences, plus lookups of the related project and preferences
 * document.
 */
package com.dorviza.webcenter.tasksplugin;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;

import java.util.List;
import java.util.Map;

public interface TasksPluginPreferencesTM
{
    public static final String JNDI_NAME = "TasksPluginPreferencesTM";

    TasksPluginPreferencesData loadPreferences(String userId);

    List<Map<String, Object>> loadPreferencesView(String userId);

    /**
     * Receives both the new and the previous preferences data, together with a history comment for
     * the change.
     */
    void savePreferences(String userId, HistoryVersionComment comment, TasksPluginPreferencesData tasksPluginPreferencesData,
        TasksPluginPreferencesData oldPreferencesData);

    String getPreferencesJson(String userId);

    Project getTasksPluginProject(String userId);

    ProjectDoc getPreferencesDocument(String docId, String projectId);
}
