/*
 * Stateless bean that reacts to project attribute changes: among the changed attributes it finds
 * the milestone ones and, when a project's due date is linked to that attribute, recomputes the
 * due date from the new milestone value plus the project's offset and saves the project. ejbCreate
 * prepares the environment once per bean instance. The event handler defers its work through
 * event.afterTransaction, sets up a WebCenter context, runs the loop inside
 * TransactionUtil.withTransaction and always releases connections at the end. The injected
 * ProjectTMBean performs the save; every other event stays an inherited no-op.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sql.EventActionListener;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions mean the code commits its own work through SubTransaction rather than
 * relying on the container.
 */
@Stateless(mappedName = ProjectListener.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectListener extends EventBusWatcherSpecificEvents {
    private final static Logger _logger = LogMgr.getLogger(ProjectListener.class);
    public final static String JNDI_NAME = "ProjectListener";
    @EJB
    private ProjectTMBean projectTMBean;


    /**
     * Shared by ejbCreate and the event handler: the environment set up in ejbCreate and the
     * context set up per event both live on this per-instance helper.
     */
    private EjbSetup _setupUtil = new EjbSetup();

    /**
     * Runs after injection; any failure during setup is logged and rethrown as CreateException, so
     * the bean instance is not created.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "While creating Bean" + ex.getMessage(), ex);
            throw new CreateException(ex.getMessage());
        }
    }

    @Override
    public void onProjectAttributeChangeEvent(final ProjectAttributeChangedEvent event) {

        // The body runs when the listener's executeAction is called, not during this method.
        event.afterTransaction(new EventActionListener() {
            @Override
            public void executeAction() {

                try {
                    // Nothing happens, and no context is set up, when checkForValue rejects the
                    // changed-attributes map.
                    if (CollectionUtils.checkForValue(event.getChangedAttributes())) {

                        // New attribute values are indexed by attribute ID so each changed ID can
                        // find its new value; with duplicate IDs the last one in the list wins.
                        Map<String, ProjectAttribute> attributeMap = new HashMap<String, ProjectAttribute>();
                        for (ProjectAttribute att : event.getNewAttributes()) {
                            attributeMap.put(att.getAttributeID(), att);
                        }
                        // The context must be set up before getWebCenterContext is called; its
                        // connection is released in the finally block below.
                        _setupUtil.setupWebCenterContext();
                        final AppContext ctx = _setupUtil.getWebCenterContext();

                        TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Object>() {
                            @Override
                            public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                                // Each changed attribute ID is handled in turn, and t.commit runs
                                // at the end of every pass. If a later attribute fails, work
                                // already committed for earlier ones stays committed.
                                for (String attributeID : event.getChangedAttributes().keySet()) {
                                    try {
                                        // Non-milestone attributes are skipped, though the commit
                                        // after them still runs.
                                        if (AttributeDB.isMilestoneAttribute(ctx, attributeID)) {
                                            String projectID = event.getProjectId();
                                            // The changed ID must be present among the new
                                            // attributes; otherwise get returns null, and the
                                            // resulting exception is wrapped as UNKNOWN_EXCEPTION
                                            // below.
                                            String value = attributeMap.get(attributeID).getValueAsString();
                                            Timestamp attributeValue = null;
                                            // The value is read as epoch milliseconds, for example
                                            // "5000" gives a Timestamp 5000 ms after the epoch. An
                                            // empty value leaves attributeValue null.
                                            if (StringUtils.checkForValue(value)) {
                                                attributeValue = new Timestamp(Long.parseLong(value));
                                            }
                                            Project project = new Project();
                                            new ProjectDB().load(ctx, projectID, project);
                                            // Projects that fail to load or are marked deleted are
                                            // left untouched.
                                            if (project.isLoaded() && !project.isDeleted()) {
                                                // Recalculate the due date when it is linked to this milestone attribute
                                                if (project.hasDueDateAttributeLink() && project.getDueDateAttributeID().equals(attributeID)) {
                                                    // When the milestone value was cleared, the due date
                                                    // becomes BaseAttrValue.zeroTime instead of a
                                                    // computed time.
                                                    Timestamp duedate = BaseAttrValue.zeroTime;
                                                    if (attributeValue != null) {
                                                        // The new due date is the milestone time moved by
                                                        // the project's due date offset, with "0" passed as
                                                        // the hours argument.
                                                        duedate = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(attributeValue, "0", project.getDueDateOffset(), true));
                                                    }
                                                    project.setDueDate(duedate);
                                                    // Only projects whose due date actually changed here
                                                    // are saved, attributed to the operator of the
                                                    // event.
                                                    projectTMBean.save(project, true, event.getOperator());
                                                }
                                            }

                                        }
                                    } catch (SQLException e) {
                                        _logger.log(Level.SEVERE, "ProjectListener:onProjectAttributeChangeEvent", e);
                                        throw e;
                                    } catch (WebCenterRemoteException e) {
                                        _logger.log(Level.SEVERE, "ProjectListener:onProjectAttributeChangeEvent", e);
                                        throw e;
                                    } catch (Exception e) {
                                        _logger.log(Level.SEVERE, "ProjectListener:onProjectAttributeChangeEvent", e);
                                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                    }

                                    t.commit();
                                }
                                return null;
                            }
                        });
                    }

                } catch (SQLException e) {
                    _logger.log(Level.SEVERE, "ProjectListener:onProjectAttributeChangeEvent", e);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                } catch (WebCenterRemoteException e) {
                    _logger.log(Level.SEVERE, "ProjectListener:onProjectAttributeChangeEvent", e);
                    throw e;
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, "ProjectListener:onProjectAttributeChangeEvent", e);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                } finally {
                    // Connections are released on every path, including after an exception.
                    _setupUtil.releaseConnections();
                }
            }
        });
    }
}
