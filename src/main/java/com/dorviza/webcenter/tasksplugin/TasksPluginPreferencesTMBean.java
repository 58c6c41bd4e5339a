/*
 * Loads and saves the tasks plugin preferences, which are JSON files stored as documents in a
 * project looked up by a fixed name. Each load finds the project, then the named document in it,
 * then that document's current version. It opens the version's remote file inside an EjbSetup
 * context and reads it as UTF-8, then parses it with the shared ObjectMapper or returns the raw
 * text. Any read or parse failure is logged and turns into a null result. Saving writes no file
 * here: it only submits a change event carrying the old and new data inside a transaction.
 */
package com.dorviza.webcenter.tasksplugin;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.TasksPluginPreferencesChangedEvent;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

@Stateless(name = "TasksPluginPreferencesTM") @LocalBean
@Remote(TasksPluginPreferencesTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class TasksPluginPreferencesTMBean implements TasksPluginPreferencesTM{

    private static final Logger _logger = LogMgr.getLogger(TasksPluginPreferencesTMBean.class);
    /**
     * One mapper serves every call and is only used for reading here, never reconfigured.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    /**
     * The project, and the two file names, are looked up by these exact strings.
     */
    private static final String PROJECT_NAME = "TasksPluginManager";
    private static final String PREFERENCES_FILE = "preferences.json";
    private static final String PREFERENCES_VIEW_FILE = "preferences_view.json";

    @EJB ProjectTMBean projectTMBean;
    @EJB DocumentMgrTMBean documentMgrTMBean;
    @EJB private EventBusBean eventBus;

    /**
     * The lookup runs as the given user. Callers below call getObjectID on the result without a
     * null check, so a missing project fails before any file is touched.
     */
    public Project getTasksPluginProject(String userIdentity) {
        return projectTMBean.findByName(userIdentity, PROJECT_NAME);
    }

    public ProjectDoc getPreferencesDocument(String userIdentity, String projectID) {
        return documentMgrTMBean.getProjectDocument(userIdentity, projectID, PREFERENCES_FILE);
    }
    @WCRAdmin
    public TasksPluginPreferencesData loadPreferences(String userIdentity) {
        Project project = getTasksPluginProject(userIdentity);
        // The document is resolved outside the context lambda and captured by it, so only the
        // version and file lookups run inside the context.
        ProjectDoc preferencesDoc = getPreferencesDocument(userIdentity, project.getObjectID());
        return EjbSetup.withContext(ctx -> {
            // The document's current version ID selects which stored file is read, so a newly
            // saved version is picked up on the next load.
            DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, preferencesDoc.getVersionID());
            RemoteFile preferencesRemoteFile = ctx.fileAPI().getDocVersionFile(docVersion);
            // Try-with-resources closes the stream on success and on failure. Any exception from
            // opening, reading or parsing lands in the catch below.
            try (InputStream inputStream = preferencesRemoteFile.openInputStream()) {
                String jsonText = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                TasksPluginPreferencesData preferenceData = objectMapper.readValue(jsonText, TasksPluginPreferencesData.class);
                return preferenceData;
            } catch (Exception e) {
                // Only the exception message is logged, without the stack trace, and the caller
                // gets null instead of an exception.
                _logger.log(Level.SEVERE, e.getMessage());
                return null;
            }
        });
    }
    @WCRAdmin
    public List<Map<String, Object>> loadPreferencesView(String userIdentity) {
        Project project = getTasksPluginProject(userIdentity);
        // The view file is looked up directly by name rather than through getPreferencesDocument,
        // which is fixed to the preferences file.
        ProjectDoc preferencesDoc = documentMgrTMBean.getProjectDocument(userIdentity, project.getObjectID(), PREFERENCES_VIEW_FILE);
        return EjbSetup.withContext(ctx -> {
            DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, preferencesDoc.getVersionID());
            RemoteFile preferencesRemoteFile = ctx.fileAPI().getDocVersionFile(docVersion);
            try (InputStream inputStream = preferencesRemoteFile.openInputStream()) {
                String jsonText = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                // The TypeReference keeps the generic type, so Jackson builds a list of maps. The
                // file must hold a top-level JSON array; for example, [{"a":1}] becomes a
                // one-element list holding the map {a=1}.
                List<Map<String, Object>> viewList = objectMapper.readValue(jsonText, new TypeReference<List<Map<String,Object>>>(){});
                return viewList;
            } catch (Exception e) {
                _logger.log(Level.SEVERE, e.getMessage());
                return null;
            }
        });
    }
    @WCRAdmin
    public void savePreferences(String userIdentity, HistoryVersionComment comment, TasksPluginPreferencesData oldPreferences, TasksPluginPreferencesData newPreferences) {
        // The operator is resolved from the identity before the transaction opens and is recorded
        // on the event.
        Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
        // The event is submitted on the context's connection inside
        // TransactionUtil.withTransaction. The cast fixes the lambda's type as WTCode<Void>, which
        // is why it returns null.
        EjbSetup.withContextNoReturn(ctx -> TransactionUtil.withTransaction(_logger, ctx.getConnection(), (WTCode<Void>) t -> {
            // Both the old and the new preferences travel with the event, so whatever consumes it
            // sees the full change.
            eventBus.submitEvent(new TasksPluginPreferencesChangedEvent(ctx,
                    operator,
                    comment,
                    oldPreferences,
                    newPreferences));
            return null;
        }));
    }
    @WCRUser
    public String getPreferencesJson(String userIdentity) {
        // Unlike the admin methods, the project and the version are found with local lookups that
        // take no user identity.
        Project project = projectTMBean.findByNameLocal(PROJECT_NAME);
        ProjectDoc preferencesDoc = getPreferencesDocument(userIdentity, project.getObjectID());
        return EjbSetup.withContext(ctx -> {
            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(preferencesDoc.getVersionID());
            RemoteFile preferencesRemoteFile = ctx.fileAPI().getDocVersionFile(docVersion);
            try (InputStream inputStream = preferencesRemoteFile.openInputStream()) {
                // The text is returned unparsed, so malformed JSON reaches the caller as it is.
                return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            } catch (Exception e) {
                _logger.log(Level.SEVERE, e.getMessage());
                return null;
            }
        });
    }
}
