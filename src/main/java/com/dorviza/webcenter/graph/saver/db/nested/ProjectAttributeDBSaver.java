/*
 * Saves project attribute changes to the database and reports them in one import event.
 * saveProjectAttributes passes a NestedListener to the inherited saveProjectAttributes. The
 * listener's insert, remove and update callbacks write through this saver's own onInsert, onRemove
 * and onUpdate, and record each change as an old/new pair. When the inherited call reports a
 * change, those pairs go into a project-attribute-by-import event.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectEventFactory;
import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.impl.ProjectAttributeSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class ProjectAttributeDBSaver extends ProjectAttributeSaver {

	@Inject
	ProjectAttributeDB db;
	@Inject
	protected AppContext ctx;
	@Inject
	protected EventBusBean eventBus;
	@Inject
	protected Operator operator;
	@Inject
	protected DocumentReferenceViewDBSaver documentRefererenceSaver;

	@Override
	public void onInsert(ProjectAttribute data) throws Exception {
		db.insert(ctx, data);
	}

	@Override
	public void onRemove(ProjectAttribute existing) throws Exception {
		super.onRemove(existing);
		db.destroy(ctx, existing.getObjectID());
	}

	@Override
	public void onUpdate(ProjectAttribute source, ProjectAttribute existing) throws Exception {
		super.onUpdate(source, existing);
		// Document references are synced by comparing the source and existing reference lists
		// before the attribute row itself is updated.
		documentRefererenceSaver.updateDocRefAttributes(source.getDocReferences(), existing.getDocReferences());
		db.update(ctx, source);
	}

	public <T extends Project> boolean saveProjectAttributes(T project, T existing) {
		NestedListener listener = new NestedListener();
		boolean changed = super.saveProjectAttributes(project, existing, listener);

		// A null existing project means the project is being created, and the event factory is
		// told so.
		boolean isDuringCreation = existing == null;
		if (changed) {
			eventBus.submitEvent(
					new ProjectEventFactory(operator, isDuringCreation).createProjectAttributeByImportEvent(ctx,
							project.getObjectID(), listener.oldValues, listener.newValues));
		}

		return changed;
	}

	/**
	 * oldValues and newValues are kept in step: the entry at index i in one list pairs with the
	 * entry at index i in the other.
	 */
	private class NestedListener implements DiffListener<ProjectAttribute> {
		List<ProjectAttribute> oldValues = new ArrayList<>();
		List<ProjectAttribute> newValues = new ArrayList<>();

		@Override
		public void onInsert(ProjectAttribute data) throws Exception {
			ProjectAttributeDBSaver.this.onInsert(data);
			// An insert has no prior state, so the old value is a placeholder that carries only
			// the attribute and project IDs.
			ProjectAttribute existing = new ProjectAttribute();
			existing.setAttributeID(data.getAttributeID());
			existing.setProjectID(data.getProjectID());
			oldValues.add(existing);
			newValues.add(data);
		}

		@Override
		public void onRemove(ProjectAttribute existing) throws Exception {
			ProjectAttributeDBSaver.this.onRemove(existing);

			// A removal is recorded the other way round: the new value is a bare placeholder
			// holding only the IDs.
			ProjectAttribute source = new ProjectAttribute();
			source.setAttributeID(existing.getAttributeID());
			source.setProjectID(existing.getProjectID());

			// The old value is a copy of the removed attribute with its deleted flag cleared.
			ProjectAttribute clone = existing.cloneProjectAttribute();
			clone.setDeleted(false);

			oldValues.add(clone);
			newValues.add(source);
		}

		@Override
		public void onUpdate(ProjectAttribute source, ProjectAttribute existing) throws Exception {
			ProjectAttributeDBSaver.this.onUpdate(source, existing);
			oldValues.add(existing);
			newValues.add(source);

		}

	}
}
