/*
 * Records a history entry for each attribute category event the bus delivers to this bean. The
 * create, copy, delete, force-delete and import-create handlers build a message through
 * executewithinTransaction, passing the event and a lambda that receives a context and a writer
 * utility. The two change handlers instead pass compareWithinTransaction a factory that builds a
 * CategoryHistoryComparison of the old and new category. Dashboard link events run through two
 * static helper listeners rather than this bean, and CategoryDashboardLinkWriterUtil writes their
 * whole message.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryCopiedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryCreatedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkCreatedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkDeletedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkUpdatedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinksBatchSavedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDeletedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryForceDeletedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllAttributeCategoryEvents;
import com.dorviza.webcenter.history.compare.CategoryHistoryComparison;
import com.dorviza.webcenter.history.util.CategoryDashboardLinkWriterUtil;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * With bean-managed transactions the container starts no transaction around these handlers, so any
 * transaction comes from the code they call.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class AttributeCategoryHistoryListener extends EventBusWatcherAllAttributeCategoryEvents implements GenericHistoryListener<AttributeCategoryEvent, Category> {

	/**
	 * A lambda that answers any event with "N/A"; its type arguments fit single dashboard link
	 * events and CategoryDashboardWithNames, so the link handlers call executewithinTransaction
	 * with those types instead of this bean's AttributeCategoryEvent and Category.
	 */
	private final static GenericHistoryListener<AttributeCategoryDashboardLinkEvent,  CategoryDashboardWithNames> categoryDashboardLinkListener = e->"N/A";
	/**
	 * Same pattern for batch-saved events, which carry a category name and a set of changes rather
	 * than one link.
	 */
	private final static GenericHistoryListener<AttributeCategoryDashboardLinksBatchSavedEvent, CategoryDashboardWithNames> categoryDashboardLinkBatchListener = e->"N/A";
	
	@Override
	public String getHistoryTypeLabel(final AttributeCategoryEvent event) {
		// Returns the same label for every event subtype, whether created, copied, changed or
		// deleted.
		return "Attribute Category";
	}

	@Override
	public void onAttributeCategoryCreatedEvent(final AttributeCategoryCreatedEvent event) {
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericCreatedString(event.getAttributeCategory().getName())
		);
	}

	@Override
	public void onAttributeCategoryCopiedEvent(final AttributeCategoryCopiedEvent event) {
		// Both categories are read before the lambda so the message builder captures them; copying
		// "Sales" to "Sales 2" yields the created text for "Sales 2" followed by from Attribute
		// Category "Sales".
		final Category oldCat = event.getOldAttributeCategory();
		final Category newCat = event.getNewAttributeCategory();	
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericCreatedString(
				newCat.getName(),
				hsb -> {
					hsb.append(" from Attribute Category \"").append(oldCat.getName()).append("\"");
					// The extra line appears only when categoryLayoutEquals reports a difference,
					// so an unmodified copy records a single line.
					if(!newCat.categoryLayoutEquals(oldCat)) {
						hsb.addNewLine().append("The Attribute Category layout was modified before saving");
					}
				}
			)
		);
	}

	@Override
	public void onAttributeCategoryChangedEvent(final AttributeCategoryChangedEvent event) {
		final Category oldCat = event.getOldAttributeCategory();
		final Category newCat = event.getNewAttributeCategory();		
		// The false flag marks an ordinary edit; the import handler below builds the same
		// comparison with true.
		compareWithinTransaction(event, ctx -> new CategoryHistoryComparison(oldCat, newCat, false));
	}

	@Override
	public void onAttributeCategoryChangedByImportEvent(final AttributeCategoryChangedByImportEvent event) {
		final Category oldCat = event.getOldAttributeCategory();
		final Category newCat = event.getNewAttributeCategory();		
		// Identical to the ordinary change handler except that the flag is true, marking the
		// change as coming from an import.
		compareWithinTransaction(event, ctx -> new CategoryHistoryComparison(oldCat, newCat, true));
	}

	@Override
	public void onAttributeCategoryDeletedEvent(final AttributeCategoryDeletedEvent event) {
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericDeletedString(event.getAttributeCategory().getName())
		);
	}

	@Override
	public void onAttributeCategoryForceDeletedEvent(final AttributeCategoryForceDeletedEvent event) {
		// Uses the force-deleted string, so the entry stays distinct from a plain delete of the
		// same name.
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericForceDeletedString(event.getAttributeCategory().getName())
		);
	}

	@Override
	public void onAttributeCategoryCreatedByImportEvent(final AttributeCategoryCreatedByImportEvent event) {
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericCreatedByImportString(event.getAttributeCategory().getName())
		);
	}

	@Override
	public void onAttributeCategoryDashboardLinkCreatedEvent(AttributeCategoryDashboardLinkCreatedEvent event) {
		// The created, deleted and updated link handlers all run through the "N/A" helper, and
		// getCustomMessage leaves the whole text to the writer util.
		categoryDashboardLinkListener.executewithinTransaction(
				event, 
				(ctx, util) -> util.getCustomMessage(
						w -> CategoryDashboardLinkWriterUtil.get().addCreated(
								w, 
								event.getCategoryDashboard(), 
								true
						)
				)
		);
	}

	@Override
	public void onAttributeCategoryDashboardLinkDeletedEvent(AttributeCategoryDashboardLinkDeletedEvent event) {
		categoryDashboardLinkListener.executewithinTransaction(
				event, 
				(ctx, util) -> util.getCustomMessage(
						w -> CategoryDashboardLinkWriterUtil.get().addDeleted(
								w, 
								event.getCategoryDashboard(), 
								true
						)
				)
		);
	}

	@Override
	public void onAttributeCategoryDashboardLinkUpdatedEvent(AttributeCategoryDashboardLinkUpdatedEvent event) {
		// Both the old and new link values go to addChanged so the writer can describe what moved
		// between them.
		categoryDashboardLinkListener.executewithinTransaction(
				event, 
				(ctx, util) -> util.getCustomMessage(
						w -> CategoryDashboardLinkWriterUtil.get().addChanged(
								w, 
								event.getOldValue(), 
								event.getNewValue(), 
								true
						)
				)
		);
	}

	@Override
	public void onAttributeCategoryDashboardLinksBatchSavedEvent(AttributeCategoryDashboardLinksBatchSavedEvent event) {
		// The batch helper records one entry for all links saved together, built from the category
		// name and the full change set.
		categoryDashboardLinkBatchListener.executewithinTransaction(
				event, 
				(ctx, util) -> util.getCustomMessage(
						w -> CategoryDashboardLinkWriterUtil.get().addBatchChanges(
								w, 
								event.getCategoryName(), 
								event.getChanges()
						)
				)
		);		
	}
}
