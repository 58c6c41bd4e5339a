/*
 * Loads task type setups by name or ID, along with a type's specifications, checklist items and
 * statuses by its ID. It has no base class and declares its own injected context. Both setup
 * lookups hand the loaded object to BaseObjectPredicates.filter with an optional injected
 * predicate and return the resulting Optional. Failures are rethrown as a WebCenterRemoteException
 * with the unknown-SQL tag.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.graph.data.ResolvedTaskType;
import com.dorviza.webcenter.graph.loader.ITaskTypeLoader;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.Optional;
import java.util.function.Predicate;

public class TaskTypeDBLoader implements ITaskTypeLoader {

	@Inject
	private AppContext					ctx;

	/**
	 * This is an optional injection: with no binding the field stays null, and that null is what
	 * BaseObjectPredicates.filter receives.
	 */
	@Inject(optional = true)
	private Predicate<BaseObject>		filter;

	@Inject
	private WcTaskTypeDB				db;

	@Inject
	private WcTaskTypeStatusMgrDB		taskTypeStatusDB;

	public Optional<WcTaskType> loadByKey(String key) {
		try {
			WcTaskType result = new ResolvedTaskType();
			// The setup is loaded with the ALL XML option flag into a ResolvedTaskType created
			// here, so a returned value is the resolved subtype.
			db.loadSetupByName(ctx, key, result, WcTaskTypeDB.XmlOptions.ALL.flag);
			// The filled object goes through the injected filter, and the outcome of that check
			// decides the Optional that is returned.
			return BaseObjectPredicates.filter(result, filter);
		}
		catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	public Optional<WcTaskType> loadByID(String id) {
		try {
			WcTaskType result = new ResolvedTaskType();
			// Same steps as loadByKey, but keyed by ID.
			db.loadSetupByID(ctx, id, result, WcTaskTypeDB.XmlOptions.ALL.flag);
			return BaseObjectPredicates.filter(result, filter);
		}
		catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	public List<WcTaskTypeSpecification> loadSpecifications(String id) {
		try {
			return db.loadSpecifications(ctx, id);
		}
		catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * Checklist items are collected into a new Vector that loadChecklist fills in place.
	 */
	public List<WcTaskTypeChecklistItem> loadChecklistItems(String id) {
		try {
			Vector<WcTaskTypeChecklistItem> result = new Vector<>();
			db.loadChecklist(ctx, id, result);
			return result;
		}
		catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * Statuses come from the separate status manager DB and fill a new Vector in place; any
	 * exception is wrapped, not just SQLException.
	 */
	public List<WcTaskTypeStatus> loadStatuses(String id) {
		try {
			Vector<WcTaskTypeStatus> result = new Vector<>();
			taskTypeStatusDB.loadTaskTypeStatusList(ctx, id, result);
			return result;
		}
		catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}
}
