/*
 * Runs a fixed sequence of migration steps for one source accessor and collects their failures
 * instead of stopping at the first one. Each step is built from a factory that receives the source
 * ID, and the steps run in the order the factories were passed. A position counter advances as
 * steps finish, as long as the shared running flag stays set. The counter, the source ID and each
 * step's JSON go into a status object, and `getExceptions` exposes the wrapped errors after a run.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

public class MigrationAction {

	private final String sourceAccessorID;
	private final List<AMigrationAction> actions;
	private final List<ExceptionWrapper> exceptions;
	
	/**
	 * Index of the next step to run. It only advances while the running flag is set, so after a
	 * stop it marks where the run ended.
	 */
	private int currentAction;

	/**
	 * Pairs an error with the migration kind that raised it; the two-argument form records no
	 * affected file pointers.
	 */
	public static class ExceptionWrapper {
		private final WebCenterRemoteException exception;
		private final MigrationType type;
		private final List<String> filePointerIDs;
		
		
		ExceptionWrapper(final WebCenterRemoteException exception, final MigrationType type, final List<String> filePointerIDs) {
			this.exception=exception;
			this.type=type;
			this.filePointerIDs=filePointerIDs;
		}
		
		ExceptionWrapper(final WebCenterRemoteException exception, final MigrationType type) {
			this(exception, type, Collections.emptyList());
		}

		public MigrationType getType() {
			return type;
		}

		public WebCenterRemoteException getException() {
			return exception;
		}
		
		public List<String> getAffectedFilePointerIDs(){
			return filePointerIDs;
		}
	}
	
	
	public enum MigrationType {
		All,
		LegacyRemoteFile,
		RemoteFile,
		LegacyViewFile,
		ViewFile;
	}
	
	@SafeVarargs
	MigrationAction(String sourceAccessorID, Function<String, AMigrationAction>... actions) {
		this.sourceAccessorID = sourceAccessorID;
		this.actions = new ArrayList<>();
		for(Function<String, AMigrationAction> action: actions) {
			this.actions.add(action.apply(sourceAccessorID));
		}
		exceptions = new ArrayList<>();
		currentAction = 0;
	}
	
	/**
	 * Takes the last step's end time, so it needs at least one step; with none, `get(-1)` throws.
	 */
	public Timestamp endTime() {
		return actions.get(actions.size()-1).getEndTime();
	}
	
	public String getSourceID() {
		return sourceAccessorID;
	}
	
	public JSONObject getJSON() {
		final JSONObject json = new JSONObject();
		json.put("sourceID",getSourceID());
		json.put("currentAction", currentAction);
		final JSONArray actionArray = new JSONArray();
		for (AMigrationAction action: actions) {
			actionArray.put(action.getJSON());
		}
		json.put("actions",actionArray );
		return json;
	}
	

	public void cleanup(final AppContext ctx) {
		actions.forEach(action->action.cleanup(ctx));
	}
	
	
	public void performMigration(final AppContext ctx, AtomicBoolean isMigrationRunning) throws Exception {
		
		for(AMigrationAction action: actions) {
			try {
				action.performMigration(ctx, isMigrationRunning);
			} catch (MigrationActionException e) {
				exceptions.addAll(e.getExceptions());				
			} 
			catch (WebCenterRemoteException e) {
				exceptions.add(new ExceptionWrapper(e, action.getMigrationType()));	// NOSONAR			
			} catch (Exception e) {
				exceptions.add(new ExceptionWrapper(new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e), action.getMigrationType()));
			} finally {
				// Runs even when the step failed, so a failed step still counts as passed.
				if (isMigrationRunning.get()) {
					currentAction++;
				}
			}
		}
	
		// Callers get only a generic exception here and must read `getExceptions` for the details.
		if (CollectionUtils.checkForValue(exceptions)) {
			throw new Exception("dummy exception");
		} 
	}
	
	
	public List<ExceptionWrapper> getExceptions(){
		return exceptions;
	}
	

}
