/*
 * Manages parent–child links between projects as a stateless remote bean, with lookups, single and
 * batch creation, and single and batch deletion. Each public method first checks its arguments,
 * then sets up a database context held by _setupUtil, checks the user or projects, does its
 * database work, and calls releaseConnections in a finally block. Methods that change links also
 * publish added or removed relation events on the event bus. They then open a second context to
 * refresh the search index for each affected project and its related projects. The batch methods
 * gather the relevant project checks in a FetchHandler before writing any relation row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationRemovedEvent;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ProjectRelationTM")
@LocalBean
@Remote(ProjectRelationTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectRelationTMBean implements ProjectRelationTM {

    /**
     * Holds the connection context between setupWebCenterContext and releaseConnections. Every
     * method reads it back through getWebCenterContext, so a setup must come before each read, and
     * a release ends that context.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * Stores and reads single relation rows: load, find, save, markAsDeleted, and the parent and
     * child id lists.
     */
    protected ProjectRelationDB _projectRelationDB = new ProjectRelationDB();
    /**
     * Answers graph-wide questions: the parent and child Project lists, the cycle test, and the
     * set of related ids used for index refreshes.
     */
    protected ProjectRelationMgrDB _projectRelationMgrDB = new ProjectRelationMgrDB();
    protected ProjectDB _projectDB = new ProjectDB();
    private static final Logger _logger = LogMgr.getLogger(ProjectRelationTMBean.class);
    /**
     * Used only by updateRelationIndexes to refresh the search entry of each touched project.
     */
    @EJB
    private IndexModifierBean indexModifier;
    @EJB
    private EventHandlerBean eventHandlerBean;
    /**
     * Receives every relation added or removed event this bean creates.
     */
    @EJB
    private EventBusBean eventBus;

    /**
     * A setup failure is printed and fails bean creation.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }

    /**
     * Helper, Finds a ProjectRelation object with the provided identifier
     *
     * @param userIdentity     Valid userIdentity
     * @param projectRelationId The ObjectID of the Object
     * @return ProjectRelation The ProjectRelation object
     * @exception WebCenterRemoteException in case of ObjectID not valid or not found
     */
    @Override
    public ProjectRelation findProjectRelation(String userIdentity, String projectRelationId) throws WebCenterRemoteException {
        // Arguments are checked before any connection is opened, so a blank identity or a
        // malformed id fails without a setup or a release.
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!IdGenerator.isIDFormat(projectRelationId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectRelationId parameter");

        // This is the first phase. A WebCenterRemoteException from validateUser is passed on
        // unchanged, and SQL or other failures are wrapped with their own tags. Each catch
        // releases connections itself, because the finally of the second try has not been reached
        // yet.
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateUser(userIdentity);
        } catch (WebCenterRemoteException webex) {
            _setupUtil.releaseConnections();
            throw webex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
            // load fills this new object in place and reports through its Boolean result whether a
            // row was found.
            ProjectRelation object = new ProjectRelation();
            Boolean ret = _projectRelationDB.load(_setupUtil.getWebCenterContext(), projectRelationId, object);
            // A missing row gives null, not an exception, and the finally still releases
            // connections.
            if (!ret)
                return null;
            object.successfulUpdate();
            return object;
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "findProjectRelation", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "findProjectRelation", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Runs on the null return, on a normal return and on each thrown error alike.
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Helper, Finds a ProjectRelation object with the provided identifier
     *
     * @param userIdentity     Valid userIdentity
     * @param parentId The ObjectID of the Object
     * @param childId The ObjectID of the Object
     * @return ProjectRelation The projects relation object
     * @exception WebCenterRemoteException In the event of a problem
     */
    @Override
    public ProjectRelation findProjectRelation(String userIdentity, String parentId, String childId) throws WebCenterRemoteException {
        // Both ids must pass the format check, and the pair is then looked up in a single find
        // call.
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!IdGenerator.isIDFormat(parentId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parentId parameter");
        if (!IdGenerator.isIDFormat(childId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid childId parameter");


        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateUser(userIdentity);
        } catch (WebCenterRemoteException webex) {
            _setupUtil.releaseConnections();
            throw webex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
            ProjectRelation object = _projectRelationDB.find(_setupUtil.getWebCenterContext(), parentId, childId, false);
            // A null result and an object that did not load are both treated as no relation and
            // give null.
            if (object == null || !object.isLoaded())
                return null;
            else
                return object;
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "findProjectRelation", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "findProjectRelation", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Returns the list of parents for the specified project ID
     *
     * @param userIdentity     Valid userIdentity
     * @param childId The ObjectID of the Object
     * @return List The list of parents
     * @exception WebCenterRemoteException In the event of a problem.
     */
    @Override
    public List<Project> findProjectParents(String userIdentity, String childId) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!IdGenerator.isIDFormat(childId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid childId parameter");

        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateUser(userIdentity);
        } catch (WebCenterRemoteException webex) {
            _setupUtil.releaseConnections();
            throw webex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
          // The Project list comes straight from the manager DB helper; this method neither
          // filters nor reorders it.
          return _projectRelationMgrDB.findProjectParents(_setupUtil.getWebCenterContext(), childId);
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "findProjectParents", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "findProjectParents", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Returns the list of children for the specified project ID
     *
     * @param userIdentity     Valid userIdentity
     * @param parentId The ObjectID of the Object
     * @return List the list of children
     * @exception WebCenterRemoteException In the event of a problem.
     */
    @Override
    public List<Project> findProjectChildren(String userIdentity, String parentId) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!IdGenerator.isIDFormat(parentId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parentId parameter");

        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateUser(userIdentity);
        } catch (WebCenterRemoteException webex) {
            _setupUtil.releaseConnections();
            throw webex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
            // Same shape as findProjectParents, with the lookup made from the parent side.
            return _projectRelationMgrDB.findProjectChildren(_setupUtil.getWebCenterContext(), parentId);
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "findProjectChildren", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "findProjectChildren", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

    }

    /**
     * Returns the list of parent ids for the specified project id
     *
     * @param userIdentity     Valid userIdentity
     * @param childId The ObjectID of the Object
     * @return List The list of parents
     * @exception WebCenterRemoteException In the event of a problem.
     */
    @Override
    public List<String> findProjectParentsIds(String userIdentity, String childId) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!IdGenerator.isIDFormat(childId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid childId parameter");

        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateUser(userIdentity);
        } catch (WebCenterRemoteException webex) {
            _setupUtil.releaseConnections();
            throw webex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
            // Gives id strings instead of loaded Projects. save and saveProjectParents call this
            // to capture the parents that existed before a write.
            return _projectRelationDB.findProjectParentsIds(_setupUtil.getWebCenterContext(), childId, false);
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "findProjectParentsIds", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "findProjectParentsIds", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

    }

    /**
     * Finds all the child projects related with the specified parent project identified by parentId
     *
     * @param userIdentity     Valid userIdentity
     * @param parentId The ObjectID of the Object
     * @return List List of strings with IDs of the related projects
     * @exception WebCenterRemoteException in case of user authentification failure to read each related project
     */
    @Override
    public List<String> findProjectChildrenIds(String userIdentity, String parentId) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!IdGenerator.isIDFormat(parentId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parentId parameter");

        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateUser(userIdentity);
        } catch (WebCenterRemoteException webex) {
            _setupUtil.releaseConnections();
            throw webex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
            // saveProjectChildren calls this to capture the children that existed before the
            // write, so it can decide which links are new.
            return _projectRelationDB.findProjectChildrenIds(_setupUtil.getWebCenterContext(), parentId, false);
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "findProjectChildrenIds", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "findProjectChildrenIds", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

    }

    /**
     * Set the relation 'object' between the parent and the child projects
     * defined in the parameter ProjectRelation
     *
     * @param userIdentity     Valid userIdentity
     * @param object ProjectRelation object
     * @return ProjectRelation object saved
     * @exception WebCenterRemoteException In the event of a problem.
     */
    @Override
    public ProjectRelation save(String userIdentity, ProjectRelation object) throws WebCenterRemoteException {
        // Only the identity and a non-null object are checked here; the two project ids inside the
        // object are checked by the later project validations.
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (object == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ProjectRelation object parameter");

        // The old parents must be read before the new row is saved. findProjectParentsIds runs its
        // own setup and releaseConnections on the same _setupUtil, so it is called before this
        // method's own setup rather than inside it.
        List<String> oldParents = findProjectParentsIds(userIdentity, object.getChildProjectId());

        try {
            // No validateUser call here. The identity is passed to validateProject and, later, to
            // authentication when events are built.
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
            // Both projects are checked with the level value 3 that every write and delete path in
            // this bean uses, and the child is checked first.
            _setupUtil.validateProject(userIdentity, object.getChildProjectId(), (short) 3);
            _setupUtil.validateProject(userIdentity, object.getParentProjectId(), (short) 3);
            final AppContext ctx = _setupUtil.getWebCenterContext();

            // Check if there is any templates in the parent or child relation
            // throw exception if this is the case
            this.checkForTemplate(ctx, object.getChildProjectId());
            // Either side being a template stops the save before any row is written;
            // checkForTemplate turns a template hit into PROJECT_RELATION_CANNOT_SET_TEMPLATE.
            this.checkForTemplate(ctx, object.getParentProjectId());


            // check for cyclic dependencies of the projects
            this.checkForCyclicDependency(ctx, object.getParentProjectId(), object.getChildProjectId());

            // The returned relation replaces the argument, so the project ids used for loading,
            // events and the final return come from the stored object.
            object = _projectRelationDB.save(ctx, object);

            Project parentProject = new Project();
            // Both projects are loaded fully because the event builder rejects a project that is
            // null or not loaded.
            _projectDB.load(ctx, object.getParentProjectId(), parentProject);

            Project childProject = new Project();
            _projectDB.load(ctx, object.getChildProjectId(), childProject);

            // Passing false makes the event builder look for the parent in oldParents. If the
            // parent was already linked to this child before the save, no events are sent.
            writeProgrammanagementLinkCreatedMessage(ctx, userIdentity, parentProject, childProject, oldParents, false);
        } catch (WebCenterRemoteException wex) {
            _logger.log(Level.SEVERE, "save", wex);
            throw wex;
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        // This is the second phase, on a fresh context opened after the first was released. Any
        // failure here becomes UNKNOWN_EXCEPTION, and nothing in this block reverses the saved row
        // or the events already sent.
        try {
            _setupUtil.setupWebCenterContext();
            // The child side is refreshed with the flag true and the parent side with false. Each
            // call also updates the related ids returned for that flag.
            updateRelationIndexes(_setupUtil.getWebCenterContext(), object.getChildProjectId(), true);
            updateRelationIndexes(_setupUtil.getWebCenterContext(), object.getParentProjectId(), false);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "save - addProjectRelationsToIndex", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        // Returns the stored relation, not the caller's instance.
        return object;
    }

    /**
     * Links one child project to each listed parent, using the same two-phase pattern as save but
     * with the project checks batched.
     */
    @Override
    public void saveProjectParents(String userIdentity, String projectId, List<String> parentProjectsList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!(IdGenerator.isIDFormat(projectId)))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID  parameter");
        // An empty or null parent list is rejected before any lookup or connection.
        if (VectorUtils.isEmptyOrNull(parentProjectsList))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parentProjectsList  parameter");

        // Captures the existing parents before the write, so links that already existed produce no
        // added events.
        List<String> oldParents = findProjectParentsIds(userIdentity, projectId);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        try {
            // The child is checked and tested for template status once, before the loop over
            // parents.
            _setupUtil.validateProject(userIdentity, projectId, (short) 3);
            final AppContext ctx = _setupUtil.getWebCenterContext();
            checkForTemplate(ctx, projectId);

            // fh collects one project check per parent. fetchResult is the sink that the errors of
            // each registered check are routed to.
            FetchHandler fh = new FetchHandler();
            FetchResult<Void> fetchResult = FetchResult.nop();
            for (final String parentProjectId : parentProjectsList) {
                // A malformed parent id throws at once, even if earlier ids in the list have
                // already been registered with fh; no relation row has been written at that point.
                if (!(IdGenerator.isIDFormat(parentProjectId)))
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parentProjectId parameter");
                // For each parent this registers a project check with its errors sent to
                // fetchResult, plus a consumer that runs the template test on the parent and the
                // cycle test for parent to child.
                _setupUtil.validateProject(fh, userIdentity, parentProjectId, (short) 3)
                        .errorsBubbleTo(fetchResult)
                        .consume(new FetchConsumer<Void>() {
                            @Override
                            public void withResult(Void item) throws Exception {
                                // Check if there is any templates in the parent or child relation
                                checkForTemplate(ctx, parentProjectId);
                                // The child project is the fixed second argument, so every listed
                                // parent is tested against the same child for a cycle or a
                                // self-link.
                                checkForCyclicDependency(ctx, parentProjectId, projectId);
                            }
                        });
            }
            // Follows the registration loop. No relation is saved until this call returns, so an
            // error it raises leaves the relation table unchanged by this method.
            fh.loadAllAndGet(fetchResult);

            // The child is loaded once and shared by every event built in the next loop.
            Project childProject = new Project();
            _projectDB.load(ctx, projectId, childProject);

            // A single Project instance is reused, and load fills it again for each parent id
            // before its events are built inside the same iteration.
            Project parentProject = new Project();
            for (final String parentProjectId : parentProjectsList) {
                // Each listed parent gets a new relation object, and the result of save is not
                // kept.
                ProjectRelation object = new ProjectRelation(parentProjectId, projectId);
                _projectRelationDB.save(ctx, object);

                _projectDB.load(ctx, parentProjectId, parentProject);
                // Gets the pre-write parent list and the flag false, so a parent already in
                // oldParents is saved again without any events being sent.
                writeProgrammanagementLinkCreatedMessage(ctx, userIdentity, parentProject, childProject, oldParents, false);

            }
        } catch (WebCenterRemoteException wex) {
            _logger.log(Level.SEVERE, "saveProjectParents", wex);
            throw wex;
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "saveProjectParents", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "saveProjectParents", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        try {
            _setupUtil.setupWebCenterContext();

            // The child is refreshed once with the flag true, then each listed parent with false,
            // matching the flags that save uses.
            updateRelationIndexes(_setupUtil.getWebCenterContext(), projectId, true);

            for (String parentProjectId : parentProjectsList) {
                updateRelationIndexes(_setupUtil.getWebCenterContext(), parentProjectId, false);
            }

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "save - addProjectRelationsToIndex", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Mirror of saveProjectParents: links one parent project to each listed child, with the cycle
     * test run as parent to child for every child.
     */
    @Override
    public void saveProjectChildren(String userIdentity, String projectId, List<String> childProjectsList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!(IdGenerator.isIDFormat(projectId)))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectId  parameter");
        if (VectorUtils.isEmptyOrNull(childProjectsList))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid childProjectsList  parameter");

        // Captures the existing children, so the event builder can skip children that were already
        // linked.
        final List<String> oldChildren = findProjectChildrenIds(userIdentity, projectId);

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // The parent is checked and tested for template status once. Unlike
            // saveProjectParents, the context is read just before this call rather than after it.
            _setupUtil.validateProject(userIdentity, projectId, (short) 3);
            checkForTemplate(ctx, projectId);

            FetchHandler fh = new FetchHandler();
            FetchResult<Void> fetchResult = FetchResult.nop();
            for (final String childProjectId : childProjectsList) {
                if (!(IdGenerator.isIDFormat(childProjectId)))
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid childProjectId parameter");
                _setupUtil.validateProject(fh, userIdentity, childProjectId, (short) 3)
                        .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
                    @Override
                    public void withResult(Void item) throws Exception {
                        checkForTemplate(ctx, childProjectId);
                        // projectId is the parent here, so each child is tested as a descendant of
                        // this one project.
                        checkForCyclicDependency(ctx, projectId, childProjectId);

                    }
                });
            }
            // As in saveProjectParents, the save loop starts only after this returns, so an error
            // it raises leaves no row written by this call.
            fh.loadAllAndGet(fetchResult);

            Project parentProject = new Project();
            _projectDB.load(ctx, projectId, parentProject);

            // One child Project instance is reused, and load fills it again for each listed child
            // id.
            Project childProject = new Project();
            for (String childProjectId : childProjectsList) {
                ProjectRelation object = new ProjectRelation(projectId, childProjectId);
                _projectRelationDB.save(ctx, object);
                _projectDB.load(ctx, childProjectId, childProject);
                // The flag true makes the builder look for the child id in oldChildren. Example:
                // with oldChildren = [A] and a list of [A, B], both rows are saved but only B
                // produces events.
                writeProgrammanagementLinkCreatedMessage(ctx, userIdentity, parentProject, childProject, oldChildren, true);
            }
        } catch (WebCenterRemoteException wex) {
            _logger.log(Level.SEVERE, "saveProjectChildren", wex);
            throw wex;
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "saveProjectChildren", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "saveProjectChildren", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        try {

            _setupUtil.setupWebCenterContext();
            // The parent is refreshed with false and each child with true, the same pairing of
            // side and flag as in save.
            updateRelationIndexes(_setupUtil.getWebCenterContext(), projectId, false);
            for (String childProjectId : childProjectsList) {
                updateRelationIndexes(_setupUtil.getWebCenterContext(), childProjectId, true);
            }

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "save - addProjectRelationsToIndex", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Delete a relation with the specified identifiers of the projects
     *
     * @param userIdentity     Valid userIdentity
     * @param parentProjectId The ObjectID of the parent project
     * @param childProjectId The ObjectID of the child project
     * @exception WebCenterRemoteException when the relation is not found or in the event of a problem
     */
    @Override
    public void delete(String userIdentity, String parentProjectId, String childProjectId) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!IdGenerator.isIDFormat(parentProjectId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parentProjectId parameter");
        if (!IdGenerator.isIDFormat(childProjectId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid childProjectId parameter");

        // Only the context is set up here; the project checks follow inside the main try so that
        // their failures are logged.
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
         _setupUtil.validateProject(userIdentity, parentProjectId, (short) 3);
         _setupUtil.validateProject(userIdentity, childProjectId, (short) 3);
         final AppContext ctx = _setupUtil.getWebCenterContext();

         // A missing relation row becomes PROJECT_RELATION_CANNOT_DELETE instead of a silent
         // no-op, unlike the finders, which return null.
         ProjectRelation relationObj = _projectRelationDB.find(ctx, parentProjectId, childProjectId, false);
         if (relationObj == null || !relationObj.isLoaded())
                throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_RELATION_CANNOT_DELETE, "Corresponding record doesn't exist in the database.");

            // Rows are marked as deleted by their object id, which comes from the row found above.
            _projectRelationDB.markAsDeleted(ctx, relationObj.getObjectID());

            Project parentProject =new Project();
            Project childProject = new Project();
            // The ids come from the loaded relation row, not the arguments; both projects must
            // load for the removed events to be built.
            _projectDB.load(ctx, relationObj.getParentProjectId(), parentProject);
            _projectDB.load(ctx, relationObj.getChildProjectId(), childProject);

            writeProgramManagementLinkDeletedMessage(ctx, userIdentity, parentProject, childProject);
        } catch (WebCenterRemoteException wex) {
            _logger.log(Level.SEVERE, "delete", wex);
            throw wex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "delete", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "delete", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        // Index refresh runs on a fresh context after the deletion phase has released its own,
        // with the child as true and the parent as false.
        try {
            _setupUtil.setupWebCenterContext();
            updateRelationIndexes(_setupUtil.getWebCenterContext(), childProjectId, true);
            updateRelationIndexes(_setupUtil.getWebCenterContext(), parentProjectId, false);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "delete - addProjectRelationsToIndex", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Removes the links from one parent to each listed child. All checks and lookups finish before
     * any row is marked deleted.
     */
    @Override
    public void deleteProjectChildren(String userIdentity, final String parentProjectId, List<String> childProjectsList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!IdGenerator.isIDFormat(parentProjectId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parentProjectId parameter");
        if (VectorUtils.isEmptyOrNull(childProjectsList))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid childProjectsList  parameter");
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        try {
            
            FetchHandler fh = new FetchHandler();
            FetchResult<Void> fetchResult = FetchResult.nop();
            // The parent check is registered with errors routed to fetchResult but with no
            // consumer attached, because deletion needs no template or cycle test.
            _setupUtil.validateProject(fh, userIdentity, parentProjectId, (short) 3)
                    .errorsBubbleTo(fetchResult);
            for (String childProjectId : childProjectsList) {
                if (!IdGenerator.isIDFormat(childProjectId))
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid childProjectId parameter");
                _setupUtil.validateProject(fh, userIdentity, childProjectId, (short) 3)
                    .errorsBubbleTo(fetchResult);
            }
            // Comes after every check has been registered. The relation lookups below run only
            // once this returns.
            fh.loadAllAndGet(fetchResult);

            final AppContext ctx = _setupUtil.getWebCenterContext();

            // Every relation is found before any is marked deleted. If one pair has no row,
            // PROJECT_RELATION_CANNOT_DELETE is thrown and no row from this list has been marked.
            List<ProjectRelation> relationsList = new ArrayList<>();
            for (final String childProjectId : childProjectsList) {
                ProjectRelation relationObj = _projectRelationDB.find(ctx, parentProjectId, childProjectId, false);
                if (relationObj == null || !relationObj.isLoaded())
                    throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_RELATION_CANNOT_DELETE, "Corresponding record doesn't exist in the database.");
                else
                    relationsList.add(relationObj);
            }

            Project parentProject = new Project();
            Project childProject = new Project();
            // The parent is loaded once and shared across all removed events, while the child
            // instance is filled again for each relation.
            _projectDB.load(ctx, parentProjectId, parentProject);

            for (ProjectRelation relationObj : relationsList) {
                // Each row is marked deleted and its removed events are sent before moving to the
                // next relation, so a failure partway through the loop leaves the earlier rows
                // already marked.
                _projectRelationDB.markAsDeleted(ctx, relationObj.getObjectID());
                _projectDB.load(ctx, relationObj.getChildProjectId(), childProject);
                writeProgramManagementLinkDeletedMessage(ctx, userIdentity, parentProject, childProject);
            }
        } catch (WebCenterRemoteException wex) {
            _logger.log(Level.SEVERE, "deleteProjectChildren", wex);
            throw wex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "deleteProjectChildren", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "deleteProjectChildren", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        try {
            _setupUtil.setupWebCenterContext();
            // The parent is refreshed with false and each listed child with true after the
            // deletion context is released.
            updateRelationIndexes(_setupUtil.getWebCenterContext(), parentProjectId, false);
            for (String childProjectId : childProjectsList) {
                updateRelationIndexes(_setupUtil.getWebCenterContext(), childProjectId, true);
            }

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "deleteProjectChildren - addProjectRelationsToIndex", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Mirror of deleteProjectChildren: removes the links from each listed parent to one child,
     * with the same rule that everything is found before anything is deleted.
     */
    @Override
    public void deleteProjectParents(String userIdentity, final String childProjectId, List<String> parentsProjectsList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        if (!IdGenerator.isIDFormat(childProjectId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parentProjectId parameter");
        if (VectorUtils.isEmptyOrNull(parentsProjectsList))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid childProjectsList  parameter");
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        try {
            
            FetchHandler fh = new FetchHandler();
            FetchResult<Void> fetchResult = FetchResult.nop();
            // The child's check is registered first, then one check per parent, all with errors
            // routed to the same fetchResult.
            _setupUtil.validateProject(fh, userIdentity, childProjectId, (short) 3)
                    .errorsBubbleTo(fetchResult);

            for (String parentProjectId : parentsProjectsList) {
                if (!IdGenerator.isIDFormat(parentProjectId))
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parentProjectId parameter");
                _setupUtil.validateProject(fh, userIdentity, parentProjectId, (short) 3)
                        .errorsBubbleTo(fetchResult);

            }
            fh.loadAllAndGet(fetchResult);
            final AppContext ctx = _setupUtil.getWebCenterContext();
            List<ProjectRelation> relationsList = new ArrayList<>();
            // Each lookup uses the listed parent and the fixed child. A single missing pair aborts
            // the call before any row is marked.
            for (String parentProjectId : parentsProjectsList) {
                ProjectRelation relationObj = _projectRelationDB.find(ctx, parentProjectId, childProjectId, false);
                if (relationObj == null || !relationObj.isLoaded())
                    throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_RELATION_CANNOT_DELETE, "Corresponding record doesn't exist in the database.");
                else
                    relationsList.add(relationObj);
            }

            Project parentProject = new Project();
            Project childProject = new Project();
            // The child is loaded once; the parent instance is filled again from each relation row
            // inside the loop.
            _projectDB.load(ctx, childProjectId, childProject);

            for (ProjectRelation relationObj : relationsList) {
                _projectRelationDB.markAsDeleted(ctx, relationObj.getObjectID());
                _projectDB.load(ctx, relationObj.getParentProjectId(), parentProject);
                writeProgramManagementLinkDeletedMessage(ctx, userIdentity, parentProject, childProject);
            }
        } catch (WebCenterRemoteException wex) {
            _logger.log(Level.SEVERE, "deleteProjectParents", wex);
            throw wex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "deleteProjectParents", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "deleteProjectParents", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        try {
            _setupUtil.setupWebCenterContext();
            // The child is refreshed with true and each listed parent with false, as in the single
            // delete method.
            updateRelationIndexes(_setupUtil.getWebCenterContext(), childProjectId, true);
            for (String parentProjectId : parentsProjectsList) {
                updateRelationIndexes(_setupUtil.getWebCenterContext(), parentProjectId, false);
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "deleteProjectParents - addProjectRelationsToIndex", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Only a template check; SQL errors from it are wrapped as UNKNOWNSQLEXCEPTION_TAG, so callers
     * receive only WebCenterRemoteException from here.
     */
    private void checkForTemplate(final AppContext ctx, String projectID) throws WebCenterRemoteException {
        try {
            if (new ProjectDB().isTemplate(ctx, projectID))
                throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_RELATION_CANNOT_SET_TEMPLATE, "Cannot set a template as a Parent or Child Project.");
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Throws if the relation would link a project to itself or create a cycle
     *
     * @param ctx      The application context
     * @param parentId The parent project id
     * @param childId  The child project id
     * @throws SQLException
     * @throws WebCenterRemoteException if parent and child are the same or a cycle would be created
     */
    public void checkForCyclicDependency(AppContext ctx, String parentId, String childId) throws SQLException, WebCenterRemoteException {


        // case of parent = child relation
        // not allowed
        if (parentId.equals(childId))
            throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_RELATION_SAME_PARENT_CHILD);

        // The self-link test runs first, so equal ids give PROJECT_RELATION_SAME_PARENT_CHILD and
        // never reach the database. Any other pair is handed to the manager DB helper, and a true
        // result means the link would close a cycle.
        if (_projectRelationMgrDB.checkForCyclicDependency(ctx, parentId, childId))
            throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_RELATION_CYCLIC_DEPENDENCY);


    }

    /**
     * Sends the added events for one link unless it already existed. alReadyExistingLinks holds
     * the ids from the captured side, and areChildProjects chooses whether the child or the parent
     * id is looked up in it.
     */
    private void writeProgrammanagementLinkCreatedMessage(AppContext ctx, String userIdentity, Project parentProject, Project childProject, List<String> alReadyExistingLinks, boolean areChildProjects) {
        // Both projects must be non-null and loaded. Otherwise INVALIDPARAMETER_TAG is thrown
        // before any event is built.
        if (parentProject == null || !parentProject.isLoaded())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot get parent project details.");
        if (childProject == null || !childProject.isLoaded())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot get child project details.");

        boolean mustWriteMessage = true;
        // Example: when saving parents P1 and P2 for child C with existing parents [P1], the flag
        // is false, so the parent id is looked up. P1 is found and skipped, while P2 is not found
        // and produces events.
        if (areChildProjects) {
            if (alReadyExistingLinks.contains(childProject.getObjectID()))
                mustWriteMessage = false;
        } else {
            if (alReadyExistingLinks.contains(parentProject.getObjectID()))
                mustWriteMessage = false;
        }
        if (mustWriteMessage) {
            try {
                // The Operator for the events is built from the authenticated identity, so an
                // authentication failure stops the events and is rethrown as a
                // WebCenterRemoteException.
                AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                Operator operator = new Operator(aco);
                // Two events are sent per link: one keyed by the parent id and one keyed by the
                // child id. Both carry the child and parent projects in the same order.
                eventBus.submitEvent(new ChildRelationAddedEvent(ctx, operator, parentProject.getObjectID(), childProject, parentProject));
                eventBus.submitEvent(new ParentRelationAddedEvent(ctx, operator, childProject.getObjectID(), childProject, parentProject));
            } catch (WebCenterRemoteException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw ex;
            } catch (Exception ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
    }

    /**
     * Unlike the created case, there is no check against existing links: every deletion that
     * reaches here sends both removed events.
     */
    private void writeProgramManagementLinkDeletedMessage(AppContext ctx, String userIdentity, Project parentProject, Project childProject) {
        try {
            if (parentProject == null || !parentProject.isLoaded())
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot get parent project details.");
            if (childProject == null || !childProject.isLoaded())
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot get child project details.");
            // Authentication happens for each deleted link, because the batch deletes call this
            // once per relation.
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            Operator operator = new Operator(aco);
            eventBus.submitEvent(new ChildRelationRemovedEvent(ctx, operator, parentProject.getObjectID(), childProject, parentProject));
            eventBus.submitEvent(new ParentRelationRemovedEvent(ctx, operator, childProject.getObjectID(), childProject, parentProject));
            return;
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "writeProgramManagementLinkDeletedMessage", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "writeProgramManagementLinkDeletedMessage", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Sends removed events for a project's existing parents and children, using the Operator and
     * context supplied by the caller. It opens no connection and changes no relation row.
     */
    @Override
    public void handleChangeEvent(Operator operator, AppContext ctx, List<Project> parents, List<Project> children, Project project) throws Exception{
        // A null or unloaded parent is skipped. Each remaining parent gets one event keyed by its
        // own id, naming the given project as the child.
        for(Project parent : parents){
            if (parent == null || !parent.isLoaded())
                continue;
            eventBus.submitEvent(new ChildRelationRemovedEvent(ctx, operator, parent.getObjectID(), project, parent));
        }

        for(Project child : children){
            if (child == null || !child.isLoaded())
                continue;
            // Keyed by the child's id, with the child in the child slot and the given project in
            // the parent slot, the same argument order the other removed events use.
            eventBus.submitEvent(new ParentRelationRemovedEvent(ctx, operator, child.getObjectID(), child, project));

        }
    }

    /**
     * Refreshes the search entry of the project itself, then of every id found for the given flag.
     * Example: a related set of {A, B} gives three updateProject calls, first for projectID, then
     * for A and B in set order.
     */
    private void updateRelationIndexes(AppContext ctx, String projectID, boolean children) throws Exception {
        // Returned as a Set, so a project reached along more than one path is refreshed only once
        // in the loop below.
        Set<String> projectIDs = _projectRelationMgrDB.findAllRelatedProjectIds(ctx, projectID, children, false);
        indexModifier.updateProject(projectID, false);
        for (String id : projectIDs) {
            indexModifier.updateProject(id, false);
        }
    }
}
