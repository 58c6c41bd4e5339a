/*
 * Forwards project events to the rule engine. Attribute changes, document reference clears, due
 * date changes and status changes go through submitEvent to ruleEngineBean.submitEvent with the
 * whole event. A deletion goes to ruleEngineTriggerBean.onProjectDeleted with only the project ID.
 * In both paths the call is registered with the event's afterTransaction hook and, when run, sets
 * up the web center context first and releases connections in finally.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ruleengine.RuleEngineTMBean;
import com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.EventActionListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = RuleEngineListener.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class RuleEngineListener extends EventBusWatcherSpecificEvents {

	private static final Logger _logger = LogMgr.getLogger(RuleEngineListener.class);
	public static final String JNDI_NAME = "RuleEngineListener";

	/**
	 * Per-instance setup helper whose context must be set up before each engine call and released
	 * after it.
	 */
	private EjbSetup _setupUtil = new EjbSetup();

	@EJB
	private RuleEngineTMBean ruleEngineBean;

	@EJB 
	private RuleEngineTriggerTMBean ruleEngineTriggerBean;
	
	@EJB 
	private ContextPoviderBean contextProviderBean;
	
	@PostConstruct
	public void ejbCreate() throws jakarta.ejb.CreateException {
		try {
			// Failure is logged and turned into a CreateException so the bean instance is not
			// used.
			_setupUtil.setupEnvironment();

		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "While creating Bean" + ex.getMessage(), ex);
			throw new jakarta.ejb.CreateException(ex.getMessage());
		}
	}
	
	  
	/**
	 * Shared by the four plain event handlers. It defers the submission through afterTransaction,
	 * so the rule engine is not called while the handler itself runs.
	 */
	private void submitEvent(final ProjectEvent event) {
		event.afterTransaction(new EventActionListener() {
			@Override
			public void executeAction() {
				try {
					// getWebCenterContext on the next line depends on this setup having run first.
					_setupUtil.setupWebCenterContext();
					ruleEngineBean.submitEvent(_setupUtil.getWebCenterContext(), event);
					
				} catch (WebCenterRemoteException e) {
					_logger.log(Level.SEVERE, "RuleEngineListener:submitEvent", e);
					throw e;
				} catch (SQLException e) {
					_logger.log(Level.SEVERE, "RuleEngineListener:submitEvent", e);
					// SQL errors are wrapped with the SQL error tag; remote exceptions are
					// rethrown unchanged.
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				}
				finally {
					// Connections are released whether the submission succeeds or throws.
					_setupUtil.releaseConnections();
				}
					
			}
		});
		
	}
	
	/**
	 * Each handler below passes its event to submitEvent unchanged, so all four share the same
	 * deferral and error handling.
	 */
	@Override
	public void onProjectAttributeChangeEvent(ProjectAttributeChangedEvent event) {
		submitEvent(event);
	}

	@Override
	public void onProjectDocRefClearedEvent(ProjectDocRefClearedEvent event) {
		submitEvent(event);
	}

	@Override
	public void onProjectDueDateChangedEvent(ProjectDueDateChangedEvent event) {
		submitEvent(event);
		
	}

	@Override
	public void onProjectStatusChangedEvent(ProjectStatusChangedEvent event) {
		submitEvent(event);
	}
	
	
	/**
	 * Deletion bypasses submitEvent because the trigger bean takes only the project ID instead of
	 * the event.
	 */
	@Override
	public void onProjectDeletedEvent(ProjectDeletedEvent event) {
		event.afterTransaction(new EventActionListener() {
			
			@Override
			public void executeAction() {
				try {
					_setupUtil.setupWebCenterContext();
					// Context setup on the previous line must precede this call, as in
					// submitEvent.
					ruleEngineTriggerBean.onProjectDeleted(_setupUtil.getWebCenterContext(), event.getProjectId());
					
				} catch (WebCenterRemoteException e) {
					_logger.log(Level.SEVERE, "RuleEngineListener:onProjectDeletedEvent", e);
					throw e;
				} catch (SQLException e) {
					_logger.log(Level.SEVERE, "RuleEngineListener:onProjectDeletedEvent", e);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				}
				finally {
					_setupUtil.releaseConnections();
				}
					
			}
		});
	}
}
