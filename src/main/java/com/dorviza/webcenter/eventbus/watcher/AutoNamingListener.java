/*
 * Assigns generated names to newly created tasks, uploaded documents and projects. Task events go
 * straight to an injected handler, while document naming waits until the upload's transaction
 * finishes. Project names holding an "[ID" smart name are resolved here: a per-prefix counter kept
 * in a short-lived cache supplies the next number, and each candidate name is checked against
 * existing projects. The chosen name is then length-checked and written back in a transaction. The
 * singleton allows concurrent calls by default but takes an exclusive lock for project creation,
 * so two project creations never read and advance the cached counter at once.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedEvent;
import com.dorviza.webcenter.eventbus.watcher.autonaming.DocumentAutonamingHandler;
import com.dorviza.webcenter.eventbus.watcher.autonaming.TaskAutonamingHandler;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The READ lock at class level lets the task and document handlers run concurrently. Only methods
 * marked WRITE are exclusive.
 */
@Singleton @LocalBean @TransactionManagement(value = TransactionManagementType.BEAN) @Lock(LockType.READ)
public class AutoNamingListener extends EventBusWatcherSpecificEvents {
	
	private static final Logger _logger = LogMgr.getLogger(AutoNamingListener.class);
	
	@Inject
	private TaskAutonamingHandler taskAutonaming;
	@Inject
	private DocumentAutonamingHandler documentAutonaming;
	

	@Override
	public void onTaskCreatedEvent(TaskCreatedEvent event) {
		// Tasks are passed to the handler immediately, during event delivery, rather than after
		// the event's transaction.
		taskAutonaming.process(event);
	}
	
	@Override
	public void onDocumentUploadEvent(DocumentUploadEvent event) {
		// The handler names the document on a connection of its own: the upload must be committed
		// before its row can be renamed there.
		event.afterTransaction(() -> documentAutonaming.process(event));
	}

	/**
	 * Cache key for the project counter. Equality and hashing use only the prefix, so keys built
	 * with different contexts but the same prefix share one counter. The ctx only supplies the
	 * connection for the cache loader.
	 */
	private static class ProjectKey {
		private final AppContext ctx;
		private final String prefix;
		
		public ProjectKey(AppContext ctx, String unresolvedName) {
			this.ctx = ctx;
			//Get rid of the ID portion, the key is the part of the name before the ID smartname
			//Allow [id:0], [ID:00000] etc.
			int indexIterator = unresolvedName.toUpperCase().indexOf("[ID");
			// A missing marker is an illegal state, because the project handler builds a key only
			// for names that contain "[ID".
			if (indexIterator == -1) //should never happen
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, 
						"Project autonaming failed, could not find ID smartname in name: " + unresolvedName);
			// The prefix keeps the original casing: "Alpha [id:00]" gives "Alpha " as the key.
			this.prefix = unresolvedName.substring(0, indexIterator);
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ProjectKey))
				return false;
			ProjectKey projKey = (ProjectKey) obj;
			return Objects.equals(prefix, projKey.prefix);
		}
		
		@Override
		public int hashCode() {
			return Objects.hash(prefix);
		}
		
		@Override
		public String toString() {
			return prefix;
		}
	}
	
	/**
	 * On a miss, the starting counter for a prefix is loaded from ProjectDB. Entries expire five
	 * seconds after their last access, so a burst of creations reuses the in-memory value, while a
	 * later creation re-reads the database.
	 */
	private final static LoadingCache<ProjectKey,Long> projectNumber = CacheBuilder.newBuilder()
		       .expireAfterAccess(5, TimeUnit.SECONDS)
		       .build(new CacheLoader<ProjectKey,Long>() {
		           @Override
		           public Long load(ProjectKey key) throws Exception { 
		        	   return new ProjectDB().getProjectAutoNameNumber(key.ctx, key.prefix);
		           }
		      });	            

	//Only one project gets written at a time
	@Override @Lock(LockType.WRITE)
	public void onProjectCreatedEvent(ProjectCreatedEvent event) {
		Project project = event.getProject();
		EjbSetup.withContextNoReturn(ctx -> {
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
				ProjectDB projectDB = new ProjectDB();
				String projectName = project.getName();
				// Null names, and names without an "[ID" marker in any letter case, are left
				// untouched and no update is written.
				if ( projectName != null && projectName.toUpperCase().indexOf("[ID") > -1) {
					try {
						// The resolved name is length-checked before it is set, so an overlong
						// name throws before the project object or its row changes.
						projectName = resolveProjectSmartNameIterator(ctx, projectName);
						projectDB.checkNameLength(ctx, projectName);
						project.setName(projectName);
						_logger.log(Level.FINE, "New project name is {0}", projectName);
						projectDB.update(ctx, project);
					} catch (NameConflictException e) {
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "AutoNamingListener:onProjectCreatedEvent", e);
					} catch (java.sql.SQLException | WebCenterRemoteException e) { 
						//throw additional SQL Exception or WebCenterRemoteExceptions
						throw e;
					} catch (Exception e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "AutoNamingListener:onProjectCreatedEvent", e);
					}
				}
				return null;
			});
		});
	}

    /**
     * Returns the name to store. That is an ID-free name when the counter length is 0 and that
     * name is unused; otherwise the first unused of the next two numbered candidates. If both
     * candidates are taken, or the counter value is below -1, the unresolved input is returned.
     */
    private String resolveProjectSmartNameIterator(AppContext ctx, String projectName) throws InvalidParameterException, SQLException, ExecutionException {

    	ProjectDB projectDB = new ProjectDB();
    	//if no SmartName for incremental IDs is used check if project already exists and use the existing one
    	int counterLength = SmartNameResolver.getIDCounterLength(projectName);
    	// With a counter length of 0 the name is first tried without any ID. If a project with
    	// that name already loads, or the lookup fails and is logged, the numbering below is used
    	// instead.
    	if (counterLength == 0) {
    		String noCounterName = SmartNameResolver.resolveWithoutID(projectName);
    		Project p = new Project();
    		try {
				projectDB.findByName(ctx, noCounterName, p);
    			if (!p.isLoaded()) return noCounterName;
    		}
    		catch (Exception ex) {
    			_logger.log(Level.SEVERE, "ProjectDB:findByName", ex);
    		}
    	}

    	ProjectKey key = new ProjectKey(ctx, projectName);
    	// A loader failure surfaces here as ExecutionException, which the project handler wraps as
    	// an unknown error.
    	long iteratorValue = projectNumber.get(key);
    	if (iteratorValue < -1) return projectName; // if this ever happens this here is no longer useable

    	// Two candidates are tried. With a cached value of 41, the "[ID" marker resolves to 42 and
    	// then 43, and the first one not found is cached and returned.
    	for (int i = 0; i<=1; i++) {
    		iteratorValue += 1;
    		Properties props = new Properties();
    		props.put("id", new Long(iteratorValue).toString());
    		String resolvedProjectName = SmartNameResolver.ResolveSmartName(projectName, props, true);

    		//Check if name not in use
    		try {
    			Project p = new Project();
    			projectDB.findByName(ctx, resolvedProjectName, p);
    			if (!p.isLoaded()) { 
    				//store new number in cache, next access will be less costly
    				projectNumber.put(key, iteratorValue);
    				return resolvedProjectName;
    			}
    		}
    		catch (Exception ex) {
    			// A failed lookup is logged and the loop moves on to the next number, so the info
    			// message below is logged for that candidate as well.
    			_logger.log(Level.SEVERE, "ProjectDB:findByName", ex);
    		}
    		_logger.log(Level.INFO,"resolveProjectSmartNameIterator found already existing project "+resolvedProjectName);
    	}
    	// Both candidates were taken or their lookups failed, so the name still carrying its
    	// smart-name marker is returned and is stored as it is.
    	return projectName;
	}
}
