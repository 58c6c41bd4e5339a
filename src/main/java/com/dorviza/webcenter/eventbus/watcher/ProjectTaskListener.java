/*
 * Recomputes the due dates of project tasks when milestone attributes of a project change. The
 * work is not done inline: it is registered with the event's afterTransaction hook. When it runs,
 * it gets a connection from the web center context and works inside
 * TransactionUtil.withTransaction. For each changed attribute that is a milestone, it sets every
 * task linked to that attribute to the new attribute time shifted by the task's due-date offset.
 * Each task is saved together with a copy of its prior state, and connections are released in the
 * finally block.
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
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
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
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = ProjectTaskListener.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectTaskListener extends EventBusWatcherSpecificEvents {

	private static final Logger _logger = LogMgr.getLogger(ProjectTaskListener.class);
	public static final String JNDI_NAME = "ProjectTaskListener";

	/**
	 * Per-instance setup helper: setupEnvironment runs once at bean creation, then each deferred
	 * action calls setupWebCenterContext before reading the context and releaseConnections when
	 * done.
	 */
	private EjbSetup _setupUtil = new EjbSetup();

	@EJB
	private ProjectWcTaskMgr projectWcTaskMgr;

	@PostConstruct
	public void ejbCreate() throws jakarta.ejb.CreateException {
		try {
			// Any failure here becomes a CreateException, so the container does not get a
			// half-initialised bean.
			_setupUtil.setupEnvironment();

		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "While creating Bean" + ex.getMessage(), ex);
			throw new jakarta.ejb.CreateException(ex.getMessage());
		}
	}

	@Override
	public void onProjectAttributeChangeEvent(final ProjectAttributeChangedEvent event) {
		event.afterTransaction(new EventActionListener() {
			@Override
			public void executeAction() {
				try {
					// With no changed attributes there is nothing to recompute; the finally block
					// below still releases connections.
					if(!CollectionUtils.checkForValue(event.getChangedAttributes())){
						return;
					}
					// load all attributes into map to be able to query the AttributeValues by
					// attributeID later.
					final Map<String, ProjectAttribute> attributeMap = new HashMap<>();

					// Changed-attribute IDs are resolved against the new attribute values through
					// this map. An ID present in the changed set but missing from the new
					// attributes makes get return null, and the resulting exception is wrapped by
					// the generic catch.
					for (ProjectAttribute attribute : event.getNewAttributes()) {
						attributeMap.put(attribute.getAttributeID(), attribute);
					}
					_setupUtil.setupWebCenterContext();
					AppContext ctx = _setupUtil.getWebCenterContext();
					
					TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Object>() {
						@Override
						public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
							for (String attributeID : event.getChangedAttributes().keySet()) {
								// first thing , check if this is a milestone attribute
								// if not we can skip it
								if (!AttributeDB.isMilestoneAttribute(ctx, attributeID)) {
									continue;
								}

								try {
									// so now get all the ProjectWcTasks whose due date is linked
									// to this attribute
									String projectID = event.getProjectId();
									// The value is parsed as epoch milliseconds, so "86400000"
									// becomes a Timestamp one day after the epoch; a null or empty
									// value leaves attributeValue null.
									String value = attributeMap.get(attributeID).getValueAsString();
									Timestamp attributeValue = null;
									if (StringUtils.checkForValue(value)) {
										attributeValue = new Timestamp(Long.parseLong(value));
									}

									Vector<ProjectWcTask> tasks = new ProjectWcTaskMgrDB().loadTasksWithDueDateAttribute(ctx,projectID, attributeID);
									for (ProjectWcTask task : tasks) {
										// now we must save also old dueDate etc.
										ProjectWcTask origTask = new ProjectWcTask();
										// The copy is taken before setDueDate so the save call
										// receives the old due date next to the new one.
										origTask.clone(task);

										// A cleared attribute (null attributeValue) resets each
										// linked task's due date to zeroTime rather than leaving
										// the old date.
										Timestamp duedate = BaseAttrValue.zeroTime;
										if (attributeValue != null) {
											// The new due date is derived from the attribute time
											// plus the task's own due-date offset, so tasks linked
											// to the same milestone can land on different dates.
											duedate = new Timestamp(TimestampUtility
													.generateNDaysMHoursFromTimestamp(attributeValue, "0",
															task.getDueDateOffset(), true));
										}
										task.setDueDate(duedate);
										// and save the task , everything else remains the same - so use simple save
										projectWcTaskMgr.doSaveProjectWcTask(ctx, task, task.getProjectID(), origTask,
												event.getOperator());
									}
								} catch (SQLException e) {
									_logger.log(Level.SEVERE, "ProjectTaskListener:onProjectAttributeChangeEvent", e);
									throw e;
								} catch(WebCenterRemoteException e){
									_logger.log(Level.SEVERE, "ProjectTaskListener:onProjectAttributeChangeEvent", e);
									throw e;
								} catch (Exception e) {
									_logger.log(Level.SEVERE, "ProjectTaskListener:onProjectAttributeChangeEvent", e);
									throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
								}
								// A commit is issued after all tasks of one milestone attribute
								// are saved, once per milestone attribute rather than once at the
								// end.
								t.commit();
							}
							return null;
						}
					});
				} catch (SQLException e) {
					_logger.log(Level.SEVERE, "ProjectTaskListener:onProjectAttributeChangeEvent", e);
					// SQL failures escaping the transaction block are rethrown as a
					// WebCenterRemoteException tagged as an SQL error; already-wrapped remote
					// exceptions pass through unchanged.
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				}
				catch (WebCenterRemoteException e) {
					_logger.log(Level.SEVERE, "ProjectTaskListener:onProjectAttributeChangeEvent", e);
					throw e;
				} catch (Exception e) {
					_logger.log(Level.SEVERE, "ProjectTaskListener:onProjectAttributeChangeEvent", e);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				}
				finally {
					// Runs on every exit, including the early return for an empty change set.
					_setupUtil.releaseConnections();
				}
			}
		});
	}
}
