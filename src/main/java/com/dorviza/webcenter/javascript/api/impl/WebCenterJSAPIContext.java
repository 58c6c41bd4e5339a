package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.javascript.api.WebCenterJSAPIContextBean;
import com.dorviza.webcenter.javascript.api.interfaces.JSDocumentVersion;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Context used for the execution of a (Workflow) Script so that its existence can be passed around as needed.
 * Specifically this corresponds to information that is known at the time of running the JavaScript.
 * It also maintains a record of which objects have been "potentially" changed as a result of such execution.
 *
 */

public class WebCenterJSAPIContext {
    private final Supplier<WebCenterJSAPIContextBean> contextBeanSupplier;
    private final AppContext ctx;
    private final Project currentProject;
    private final String currentTaskID;
    /**
     * Version IDs on the workflow token that started the script, and the source of documents marked
     * on the workflow; both null outside a workflow.
     */
    private final Collection<String> inputDocumentVersionIDs;
    private final WebCenterJSWorkflowProvider workflowProvider;
    private final Map<String, WebCenterJSDocumentVersion> potentiallyChangedDocumentVersions = new HashMap<>();
    /**
     * Document types, categories and the characteristic tree, each read once per script run.
     */
    private final Map<String, Optional<DocType>> docTypes = new HashMap<>();
    private final Map<String, Category> categories = new HashMap<>();
    private List<Characteristic> characteristics;
    /**
     * Outputs chosen by the script: document versions per custom output pin, and the (version ID,
     * name) pairs for the regular output, absent until set.
     */
    private final Map<String, List<JSDocumentVersion>> outputPinDocumentVersions = new HashMap<>();
    private List<Pair<String, String>> outputDocuments;
    /**
     * Keyed by object ID, so the same object always maps to one wrapper and is reported only once.
     */
    private Map<String, WebCenterJSProject> potentiallyChangedProjects = new HashMap<String, WebCenterJSProject>();
    private Map<String, WebCenterJSTask> potentiallyChangedTasks = new HashMap<String, WebCenterJSTask>();

    /**
     * The context bean is looked up only when first needed, through the supplier.
     */
    public WebCenterJSAPIContext(final Supplier<WebCenterJSAPIContextBean> contextBeanSupplier, final AppContext ctx,
                                 final Project currentProject, final String currentTaskID,
                                 final Collection<String> inputDocumentVersionIDs,
                                 final WebCenterJSWorkflowProvider workflowProvider) {
        this.contextBeanSupplier = contextBeanSupplier;
        this.ctx = ctx;
        this.currentProject = currentProject;
        this.currentTaskID = currentTaskID;
        this.inputDocumentVersionIDs = inputDocumentVersionIDs;
        this.workflowProvider = workflowProvider;
    }

    public WebCenterJSAPIContext(final Supplier<WebCenterJSAPIContextBean> contextBeanSupplier, final AppContext ctx,
                                 final Project currentProject) {
        this(contextBeanSupplier, ctx, currentProject, null, null, null);
    }

    public WebCenterJSAPIContext(final AppContext ctx, final Project currentProject, final String currentTaskID) {
        this(() -> LocalBeanFinder.find(WebCenterJSAPIContextBean.class), ctx, currentProject, currentTaskID, null, null);
    }
    
    /**
     * For runs outside a workflow. The task ID stays null, so getTask fails.
     */
    public WebCenterJSAPIContext(final AppContext ctx, final Project currentProject) {
        this(ctx, currentProject, null);
    }
    
    Project getCurrentProject() {
        return currentProject;
    }
    
    String getCurrentTaskID() {
        return currentTaskID;
    }
    
    AppContext getAppContext() {
        return this.ctx;
    }

    WebCenterJSAPIContextBean getContextBean() {
        return contextBeanSupplier.get();
    }
    
    /**
     * Adds a project that has potentially been changed to the list of such projects
     * 
     * @param project Project that has been potentially changed
     * @return The WebCenterJSProject wrapping the project, created if not already added, or null if project is null.
     */
    WebCenterJSProject addPotentiallyChangedProject(final Project project) {
        if (project==null) {
            return null;
        }
        // Reusing the existing wrapper means edits reached through different paths accumulate on
        // one object.
        WebCenterJSProject jsProject = potentiallyChangedProjects.get(project.getObjectID());
        if (jsProject == null) {
            jsProject = new WebCenterJSProject(this, project);
            potentiallyChangedProjects.put(project.getObjectID(),jsProject);
        }
        return jsProject;
    }
    
    /**
     * Returns the collection of potentially changed projects.
     * 
     * @return the collection of all projects that have been potentially changed
     */
    public Collection<Project> getPotentiallyChangedProjects() {
        // Returns a new list of the unwrapped projects. The order follows HashMap iteration and is
        // unspecified.
        Collection<Project> changedProjects = new ArrayList<Project>();
        for (Map.Entry<String, WebCenterJSProject> potentiallyChangedProject : potentiallyChangedProjects.entrySet()) {
            WebCenterJSProject jsProject = potentiallyChangedProject.getValue();
            Project project = jsProject.getProject();
            changedProjects.add(project);
        }
        return changedProjects;
    }
    
    /**
     * Adds a task that has potentially been changed to the list of such tasks
     * 
     * @param task Task that has been potentially changed
     * @return The WebCenterJSTask wrapping the task, created if not already added, or null if task is null.
     */
    WebCenterJSTask addPotentiallyChangedTask(final ProjectWcTaskView task) {
        if (task==null) {
            return null;
        }
        WebCenterJSTask jsTask = potentiallyChangedTasks.get(task.getObjectID());
        if (jsTask == null) {
            jsTask = new WebCenterJSTask(this, task);
            potentiallyChangedTasks.put(task.getObjectID(),jsTask);
        }
        return jsTask;
    }
    
    /**
     * Returns the collection of potentially changed tasks.
     * 
     * @return the collection of all tasks that have been potentially changed     
     */
    public Collection<ProjectWcTask> getPotentiallyChangedTasks() {
        // Returns a new list of the wrapped task views, each added as a ProjectWcTask. The order
        // is unspecified.
        Collection<ProjectWcTask> changedTasks = new ArrayList<ProjectWcTask>();
        for (Map.Entry<String, WebCenterJSTask> potentiallyChangedTask : potentiallyChangedTasks.entrySet()) {
            WebCenterJSTask jsTask = potentiallyChangedTask.getValue();
            ProjectWcTaskView task = jsTask.getTask();
            changedTasks.add(task);
        }
        return changedTasks;
    }

    /**
     * Returns the document versions the script may have changed, each with its document.
     */
    public Collection<DocVersionView> getPotentiallyChangedDocumentVersions() {
        List<DocVersionView> result = new ArrayList<>();
        potentiallyChangedDocumentVersions.values().forEach(jsDocVersion -> result.add(jsDocVersion.getDocumentVersion()));
        return result;
    }

    boolean hasPotentiallyChangedDocumentVersion(String docVersionID) {
        return potentiallyChangedDocumentVersions.containsKey(docVersionID);
    }

    WebCenterJSDocumentVersion getPotentiallyChangedDocumentVersion(String docVersionID) {
        return potentiallyChangedDocumentVersions.get(docVersionID);
    }

    /**
     * Wraps a loaded document version and tracks it, so its changes are saved after the run. One
     * wrapper per version ID.
     */
    WebCenterJSDocumentVersion addPotentiallyChangedDocumentVersion(DocVersionView docVersion) {
        return potentiallyChangedDocumentVersions.computeIfAbsent(docVersion.getDocVersion().getObjectID(),
                id -> new WebCenterJSDocumentVersion(this, docVersion));
    }

    /**
     * The document type, or null when there is none with this ID.
     */
    DocType getDocType(String docTypeID) {
        return docTypes.computeIfAbsent(docTypeID, id -> WebCenterRemoteException.wrap(() -> {
            DocType docType = new DocType();
            return new DocTypeDB().load(ctx, id, docType) ? Optional.of(docType) : Optional.<DocType>empty();
        })).orElse(null);
    }

    /**
     * The attribute category with its attributes; an unknown or deleted category is an error.
     */
    Category getCategory(String categoryID) {
        return categories.computeIfAbsent(categoryID, id -> WebCenterRemoteException.wrap(() -> {
            Category category = CategoryCache.get(ctx, id);
            if (category == null) {
                throw new IllegalArgumentException("Attribute category " + id + " not found.");
            }
            return category;
        }));
    }

    List<Characteristic> getCharacteristics() {
        if (characteristics == null) {
            characteristics = getContextBean().loadCharacteristics();
        }
        return characteristics;
    }

    /**
     * The characteristic whose readable full path is the given path.
     */
    Characteristic findCharacteristicByPath(String path) {
        return getCharacteristics().stream().filter(ch -> path.equals(ch.getReadableFullPath())).findFirst()
                .orElseThrow(() -> noSuchCharacteristicPath(path));
    }

    IllegalArgumentException noSuchCharacteristicPath(String path) {
        return new IllegalArgumentException("No characteristic with the path " + path);
    }

    public Map<String, List<JSDocumentVersion>> getOutputPinDocumentVersionsMap() {
        return outputPinDocumentVersions;
    }

    public Optional<List<Pair<String, String>>> getOutputDocuments() {
        return Optional.ofNullable(outputDocuments);
    }
}
