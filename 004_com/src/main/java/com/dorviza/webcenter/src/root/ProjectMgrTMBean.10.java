package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName="webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

    protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());

    /**
     * Per-instance helpers. _setupUtil holds the context and connections of the running call and
     * must be released at the end of every public method.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    protected ProjectDB _projectDB = new ProjectDB();
    protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();

    //for defining default settings (like BOM) in a newly created project
    @EJB
    protected ProfileDefaultTM _profileDefaultTM = null;

    protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
    /**
     * Filled lazily on first project creation and cached on this pooled instance; it is reloaded
     * only while null or empty.
     */
    protected Map<String, CustomProjectStatus> _projectStatusMap = null;

    @EJB
    private WcTaskScheduler taskSched;

    @EJB
    private IndexModifierBean indexModifier;

    @EJB
    private RuleEngineTriggerTMBean ruleEngineTriggerBean;

    /**
     * Simple variant: clears location, customer and manager so the template's own values are not
     * reused, and passes -1 so task dates are not shifted. The document id map is dropped from the
     * result.
     */
    public Project createProjectFromTemplate(final String userIdentity, CopyProject template) throws WebCenterRemoteException
    {
        template.setLocationId(null);
        template.setCustomerId(null);
        template.setManagerId(null);
        template.setNewPMisGroup(false);
        Pair<Project, Map<String, DocVersionPair>> ret = createProjectFromTemplatePrivate(userIdentity, template, -1, null, 0);
        return ret == null ? null : ret.getLeft();
    }

    /**
     * shiftOption -1 disables task date shifting; any other value is passed with shiftTS and
     * timezoneOffset to shiftMultipleTaskDates.
     */
    public Pair<Project, Map<String, DocVersionPair>> createProjectFromTemplate(final String userIdentity, CopyProject template, int shiftOption, Timestamp shiftTS, int timezoneOffset) throws WebCenterRemoteException
    {
        return createProjectFromTemplatePrivate(userIdentity, template, shiftOption, shiftTS, timezoneOffset);
    }

    /**
     * Returns null when the created project is not loaded; post-commit work is then skipped too.
     */
    private Pair<Project, Map<String, DocVersionPair>> createProjectFromTemplatePrivate(final String userIdentity, CopyProject template, int shiftOption, Timestamp shiftTS, int timezoneOffset) throws WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        } else {
            try {
                this._setupUtil.setupWebCenterContext();
                this._setupUtil.validateProjectMgr(userIdentity);
            } catch (final WebCenterRemoteException ex) {
                this._setupUtil.releaseConnections();
                throw ex;
            } catch (final Exception ex) {
                this._setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            final Project project = new Project();
            final AppContext ctx = this._setupUtil.getWebCenterContext();
            try {
                return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Pair<Project, Map<String, DocVersionPair>>>() {

                    @Override
                    public Pair<Project, Map<String, DocVersionPair>> exec(final SubTransaction t) throws SQLException, WebCenterRemoteException {
                        try {

                            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                            final TemplateDB templateDB = new TemplateDB();

                            //set the copyBOM param..
                            final ProfileDefault profile = ProjectMgrTMBean.this._profileDefaultTM.load(aco.getUserId());
                            if (profile == null) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not load the default profile.");
                            }
                            template.getCopyBOM().setCopyBOM(profile.getBomDefault().equals("1"));

                            // The new id is set on the template before creation so the DB layer
                            // writes the project under it.
                            final String newProjectId = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
                            template.setNewProjectId(newProjectId);

                            // Runs after the simple overload cleared the manager, so that path
                            // always makes the caller the manager.
                            if (!StringUtils.checkForValue(template.getManagerId())) { //Only if no user was set.
                                template.setManagerId(aco.getUserId()); //Default the PM to the current user.
                            }
                            //Create the project
                            final Map<String, DocVersionPair> oldNewDocVersionIds = templateDB.createProjectFromTemplate(ctx, new Operator(aco), template, project);

                            if (ProjectMgrTMBean.this._projectStatusMap == null || ProjectMgrTMBean.this._projectStatusMap.isEmpty()) {
                                ProjectMgrTMBean.this._projectStatusMap = ProjectMgrTMBean.this._projectStatusDB.getCustomProjectStatuses(ctx);
                            }

                            ProjectMgrTMBean.this.ruleEngineTriggerBean.onProjectCreated(ctx, newProjectId);

                            // Filled inside the transaction and read again by the commit listener,
                            // which schedules the same task views.
                            final Vector<ProjectWcTaskView> taskViewList = new Vector<>();
                            if (_setupUtil.hasTaskManagementLicense()) {
                                final ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
                                taskMgrDB.loadProjectWcTasks(ctx, newProjectId, taskViewList, null);
                                // Date shifting needs both loaded tasks and a shiftOption other
                                // than -1. A failure is only logged so the project is still
                                // created and committed with unshifted dates.
                                if (!VectorUtils.isEmptyOrNull(taskViewList) && shiftOption != -1) {
                                    try {
                                        taskMgrDB.shiftMultipleTaskDates(ctx, newProjectId, shiftOption, 0, 0, shiftTS, timezoneOffset, taskViewList, true);
                                    } catch (Exception ex) {
                                        final String msg = "Problem occured in task planning: " + ex;
                                        ProjectMgrTMBean._logger.log(Level.SEVERE, "ProjectMgrTMBean:createProjectFromTemplate: {0}", msg);
                                    }
                                }
                            }
                            if (project.isLoaded()) {
                                // Scheduling, smartname resolution and indexing run only after
                                // commit, so a rollback leaves no scheduled tasks or index entries
                                // for a project that does not exist.
                                t.addListener(new TransactionEventListener() {

                                    @Override
                                    public void commitEvent(final CommitInfo info) {
                                        if (info.real()) {
                                            try {
                                                // The license is checked again at commit time, not
                                                // taken from the earlier check.
                                                if (ProjectMgrTMBean.this._setupUtil.hasTaskManagementLicense() && !VectorUtils.isEmptyOrNull(taskViewList)) {
                                                    taskSched.addSetOfTasks(taskViewList);
                                                }
                                                // resolve the smartname iterator of the new project
                                                try {
                                                    // Smartname resolution gets its own transaction
                                                    // because the creating one has already committed. A
                                                    // name conflict or other failure is logged and the
                                                    // project stays created.
                                                    TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {

                                                        @Override
                                                        public Void exec(final SubTransaction t) throws SQLException, WebCenterRemoteException {
                                                            try {
                                                                ProjectMgrTMBean.this._projectDB.resolveSmartNameIterator(ctx, project, t);
                                                                return null;
                                                            } catch (final NameConflictException e) {
                                                                throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_NAME_IN_USE, e);
                                                            } catch (final Exception e) {
                                                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                                            }
                                                        }
                                                    });
                                                } catch (SQLException|WebCenterRemoteException e) {
                                                    _logger.log(Level.SEVERE, "Could not resolve smartname iterator", e);
                                                }

                                                ProjectMgrTMBean.this.indexModifier.addProject(_setupUtil.getWebCenterContext(), project.getObjectID(), true);
                                                ProjectMgrTMBean.this.indexModifier.addTaskByProjId(_setupUtil.getWebCenterContext(), project.getObjectID());
                                            } catch (final Exception e) {
                                                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createProjectFromTemplate", e);
                                            }
                                        }
                                    }

                                    @Override
                                    public void exception(final CommitInfo info, final Exception e) {}

                                    @Override
                                    public Type[] interest() {
                                        return new Type[] { Type.COMMIT };
                                    }
                                });
                            }

                            return project.isLoaded() ? new Pair<>(project, oldNewDocVersionIds) : null;
                        } catch (final SQLException e) {
                            throw e;
                        } catch (final WebCenterRemoteException e) {
                            throw e;
                        } catch (final RuntimeException e) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                        } catch (final Exception e) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                        }

                    }
                });
            } catch (SQLException e) {
                _logger.log(Level.SEVERE, "sql exception", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } finally {
                _setupUtil.releaseConnections();
            }

        }

    }

    /**
     * Copies a template into a new template under a freshly generated id. Returns null when the
     * result is not loaded.
     */
    public Template createTemplateFromTemplate(final String userIdentity,
                                               final CopyProject fromTemplate) throws WebCenterRemoteException
    {

        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        } else {
            try {
                this._setupUtil.setupWebCenterContext();
                this._setupUtil.validateProjectMgr(userIdentity);

                final AppContext ctx = this._setupUtil.getWebCenterContext();
                return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Template>() {

                    @Override
                    public Template exec(final SubTransaction t)
                    throws SQLException, WebCenterRemoteException {
                        try {
                            final Template template = new Template();
                            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                            final TemplateDB templateDB = new TemplateDB();

                            // The id is drawn before the profile check, so a missing profile still
                            // fails after an id was requested.
                            final String newId = ProjectMgrTMBean.this._setupUtil.getWebCenterContext().getIdGenerator().
                                    getNextProjectID(ProjectMgrTMBean.this._setupUtil.getWebCenterContext().getSiteID());
                            fromTemplate.setNewProjectId(newId);
                            //set the copyBOM param..
                            final ProfileDefault profile = ProjectMgrTMBean.this._profileDefaultTM.load(aco.getUserId());
                            if (profile == null) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not load the default profile.");
                            }
                            final boolean copyBOM = profile.getBomDefault().equals("1");
                            fromTemplate.getCopyBOM().setCopyBOM(copyBOM);

                            templateDB.createTemplateFromTemplate(ctx, new Operator(aco), fromTemplate, template);

                            // Unlike project creation, a smartname failure here is rethrown from
                            // the commit listener instead of being logged, after the template is
                            // already committed.
                            t.addListener(new TransactionEventListener() {

                                @Override
                                public void commitEvent(final CommitInfo info) {
                                    if (info.real()) {
                                        try {
                                            ProjectMgrTMBean.this._projectDB.resolveSmartNameIterator
                                            (ctx, template);
                                        } catch (final SQLException e) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                                    e);
                                        } catch (final Exception e) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                        }
                                    }
                                }

                                @Override
                                public void exception(final CommitInfo info, final Exception e) {}

                                @Override
                                public Type[] interest() {
                                    return new Type[] { Type.COMMIT };
                                }
                            });

                            return template.isLoaded() ? template : null;
                        } catch (final IllegalArgumentException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                        } catch (final SQLException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                        } catch (final Exception ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                        }
                    }
                });
            } catch (final WebCenterRemoteException ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromTemplate", ex);
                throw ex;
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromTemplate", ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromTemplate", ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } finally {
                _setupUtil.releaseConnections();
            }
        }
    }

    /**
     * Creates a template from an existing project. copyBOM is forced from the caller's profile
     * default as in the other copy methods.
     */
    public Template createTemplateFromProject(final String userIdentity,
                                               final CopyProject project) throws WebCenterRemoteException
    {

        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        } else {
            try {
                this._setupUtil.setupWebCenterContext();
                this._setupUtil.validateProjectMgr(userIdentity);

                final AppContext ctx = this._setupUtil.getWebCenterContext();
                return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Template>() {

                    @Override
                    public Template exec(final SubTransaction t)
                    throws SQLException, WebCenterRemoteException {
                        try {
                            final Template template = new Template();
                            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                            final TemplateDB templateDB = new TemplateDB();
                            String newId = null;

                            //set the copyBOM param..
                            final ProfileDefault profile = ProjectMgrTMBean.this._profileDefaultTM.load(aco.getUserId());
                            if (profile == null) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not load the default profile.");
                            }
                            final boolean copyBOM = profile.getBomDefault().equals("1");
                            project.getCopyBOM().setCopyBOM(copyBOM);

                            newId = ProjectMgrTMBean.this._setupUtil.getWebCenterContext().getIdGenerator().
                                    getNextProjectID(ProjectMgrTMBean.this._setupUtil.getWebCenterContext().getSiteID());
                            project.setNewProjectId(newId);
                            templateDB.createTemplateFromProject(ctx, new Operator(aco), project, template);
                            // Reloads the new template by its id so isLoaded below reflects what
                            // was actually stored.
                            templateDB.load(ctx, newId, template);

                            t.addListener(new TransactionEventListener() {

                                @Override
                                public void commitEvent(final CommitInfo info) {
                                    if (info.real()) {
                                        try {
                                            ProjectMgrTMBean.this._projectDB.resolveSmartNameIterator(ctx, template);
                                        } catch (final SQLException e) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                                    e);
                                        } catch (final Exception e) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                        }
                                    }
                                }

                                @Override
                                public void exception(final CommitInfo info, final Exception e) {}

                                @Override
                                public Type[] interest() {
                                    return new Type[] { Type.COMMIT };
                                }
                            });
                            // Null when the reload found nothing under the new id.
                            return template.isLoaded() ? template : null;
                        } catch (final IllegalArgumentException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                        } catch (final SQLException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                        } catch (final Exception ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                        }
                    }
                });
            } catch (final WebCenterRemoteException ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromProject", ex);
                throw ex;
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromProject", ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromProject", ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } finally {
                _setupUtil.releaseConnections();
            }
        }
    }

    /**
     * projectId must be exactly 16 characters and url non-empty. folderId may be anything; only a
     * value in id format selects a folder.
     */
    public DocVersionPair addURLToProject(final String userIdentity,
                                          final String projectId, final String folderId, final String url,
                                          final String description) throws WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length()) {
            // Bad parameters raise InvalidRemoteParameterException, not a tagged
            // WebCenterRemoteException as in the copy methods.
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        } else if (null == projectId || 16 != projectId.length()) {
            throw new InvalidRemoteParameterException("Invalid project Id parameter");
        } else if (null == url || 0 == url.length()) {
            throw new InvalidRemoteParameterException("Invalid url parameter");
        } else {
            try {
                this._setupUtil.setupWebCenterContext();

                final AppContext ctx = this._setupUtil.getWebCenterContext();

                // The project is checked with level 1 first, then level 2 on the folder when one
                // is given, else level 2 on the project itself.
                this._setupUtil.validateProject(userIdentity, projectId, (short) 1);

                if (IdGenerator.isIDFormat(folderId)) {
                    this._setupUtil.validateFolder(userIdentity, projectId, folderId, (short) 2);
                } else {
                    this._setupUtil.validateProject(userIdentity, projectId, (short) 2);
                }

                return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<DocVersionPair>() {

                    @Override
                    public DocVersionPair exec(final SubTransaction t)
                    throws SQLException, WebCenterRemoteException {
                        try {
                            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                            final DocVersionPair dvp = ProjectMgrTMBean.this._projectMgrDB.addURLToProject(ctx, projectId,
                                    folderId, url, aco.getUserId(), description);
                            // The modified date is updated in the same transaction, so it rolls
                            // back together with the added URL.
                            ProjectMgrTMBean.this._projectDB.updateModifiedDate(ctx, projectId);

                            t.addListener(new TransactionEventListener() {

                                @Override
                                public void commitEvent(final CommitInfo info) {
                                    // Index updates run only after commit, so the search index
                                    // never points at a rolled-back version.
                                    if (info.real()) {
                                        try {
                                            ProjectMgrTMBean.this.indexModifier.addDocVersionByID(dvp.getVersionID());
                                            ProjectMgrTMBean.this.indexModifier.updateProject(ctx, projectId, false, false);
                                        } catch (final IllegalArgumentException ex) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                                    ex);
                                        } catch (final Exception e) {
                                            _logger.log(Level.SEVERE, "ProjectMgrTMBean:addURLToProject", e);
                                        }
                                    }
                                }

                                @Override
                                public void exception(final CommitInfo info, final Exception e) {}

                                @Override
                                public Type[] interest() {
                                    return new Type[] { Type.COMMIT };
                                }
                            });

                            return dvp;
                        } catch (final IllegalArgumentException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                        } catch (final SQLException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                        } catch (final Exception ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                        }
                    }
                });
            } catch (final WebCenterRemoteException ex) {
                // These log lines carry no exception; the cause travels only in the rethrown
                // exception.
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:addURLToProject");
                throw ex;
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:addURLToProject");
                throw new WebCenterRemoteException(
                        GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:addURLToProject");
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } finally {
                _setupUtil.releaseConnections();
            }
        }
    }

}
