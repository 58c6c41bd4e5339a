/*
 * Mirrors attribute and specification lifecycle events into the in-memory attribute cache held by
 * AttributeDB. Create, change and delete handlers, including their import and force variants, each
 * delegate to one of three private helpers. Each helper applies the cache change at once and
 * registers a compensating cache change that runs if the event's transaction rolls back. Changes
 * also refresh the categories and task types that use the attribute, passing along whether the
 * name changed. A force-deleted restricted set is handled only after its transaction, by reloading
 * the attributes that reference it and overwriting their cache entries.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeCreatedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeDeletedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeForceDeletedEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetForceDeletedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationForceDeletedEvent;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUpdateDetails;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keep RAM representation of attributes up-to-date
 */
@Stateless @LocalBean @TransactionManagement(TransactionManagementType.BEAN)
public class AttributeCacheListener extends EventBusWatcherSpecificEvents {
	
	/**
	 * Created attributes and specifications share this path. The rollback action removes the same
	 * object again, so a failed creation leaves no cache entry behind.
	 */
	private void addAttribute(EBEvent event, Attribute attr) {
		AttributeDB.cacheUpdate(attr);
		event.onTransactionRollback(() -> AttributeDB.cacheDelete(attr));
	}
	
	@Override
	public void onAttributeCreatedEvent(AttributeCreatedEvent event) {
		addAttribute(event, event.getAttribute());
	}

	@Override
	public void onSpecificationCreatedEvent(SpecificationCreatedEvent event) {
		addAttribute(event, event.getSpecification());
	}

	@Override
	public void onAttributeCreatedByImportEvent(AttributeCreatedByImportEvent event) {
		addAttribute(event, event.getAttribute());
	}

	@Override
	public void onSpecificationCreatedByImportEvent(SpecificationCreatedByImportEvent event) {
		addAttribute(event, event.getSpecification());
	}

	/**
	 * The new object replaces the cache entry at once, and the old object is captured so that a
	 * rollback puts it back.
	 */
	private void updateCache(EBEvent event, Attribute oldAttribute, Attribute newAttribute) {
		AttributeDB.cacheUpdate(newAttribute);
		event.onTransactionRollback(() -> AttributeDB.cacheUpdate(oldAttribute)); //cancel update
		
		EjbSetup.withContextNoReturn(ctx -> {
			// The flag is true only when the names differ. Objects.equals lets null names compare,
			// so old "Size" and new "Width" gives true, while two null names give false.
			AttributeUpdateDetails details = new AttributeUpdateDetails(!Objects.equals(oldAttribute.getName(), newAttribute.getName()));
			// Categories and task types are found by the attribute's object ID. No rollback action
			// is registered for these two updates, only for the cache entry above.
			CategoryDB.updateCategoryUsingAttribute(ctx, newAttribute.getObjectID(), details); 
			WcTaskTypeDB.updateTaskTypeUsingAttribute(ctx, newAttribute.getObjectID(), details);
		});
	}

	@Override
	public void onAttributeChangedEvent(AttributeChangedEvent event) {
		updateCache(event, event.getOldAttribute(), event.getAttribute());
	}

	@Override
	public void onSpecificationChangedEvent(SpecificationChangedEvent event) {
		updateCache(event, event.getOldSpecification(), event.getSpecification());
	}

	@Override
	public void onAttributeChangedByImportEvent(AttributeChangedByImportEvent event) {
		updateCache(event, event.getOldAttribute(), event.getAttribute());
	}

	@Override
	public void onSpecificationChangedByImportEvent(SpecificationChangedByImportEvent event) {
		updateCache(event, event.getOldSpecification(), event.getSpecification());
	}

	/**
	 * On rollback the same object is written back with cacheUpdate, which restores the entry
	 * removed here.
	 */
	private void deleteFromCache(EBEvent event, Attribute attr) {
		AttributeDB.cacheDelete(attr);
		event.onTransactionRollback(() -> AttributeDB.cacheUpdate(attr));
	}

	@Override
	public void onAttributeDeletedEvent(AttributeDeletedEvent event) {
		deleteFromCache(event, event.getAttribute());
	}

	@Override
	public void onSpecificationDeletedEvent(SpecificationDeletedEvent event) {
		deleteFromCache(event, event.getSpecification());
	}

	@Override
	public void onAttributeForceDeletedEvent(AttributeForceDeletedEvent event) {
		deleteFromCache(event, event.getAttribute());
	}

	@Override
	public void onSpecificationForceDeletedEvent(SpecificationForceDeletedEvent event) {
		deleteFromCache(event, event.getSpecification());
	}

	@Override
	public void onRestrictedSetForceDeletedEvent(RestrictedSetForceDeletedEvent event) {
		//Update modified attributes
		event.afterTransaction(() -> {
			// This runs after the transaction so the lookup sees the committed force delete. It
			// yields the IDs of attributes that reference this restricted set.
			List<String> dirtyAttributeIDs = AttributeDB.findAttributesByRSID(event.getRestrictedSet().getObjectID());
			if (CollectionUtils.checkForValue(dirtyAttributeIDs)) {
				EjbSetup.withContextNoReturn(ctx -> {
					AttributeDB attDB = new AttributeDB();
					List<Attribute> newAttributes = new ArrayList<>();
					// loadByIds fills newAttributes from the database, and each loaded attribute
					// then overwrites its cache entry. Cached attributes that are not returned are
					// left as they were.
					attDB.loadByIds(ctx, dirtyAttributeIDs, newAttributes);
					for (Attribute attr : newAttributes) {
						AttributeDB.cacheUpdate(attr);
					}
				});
			}
		});
	}

}
