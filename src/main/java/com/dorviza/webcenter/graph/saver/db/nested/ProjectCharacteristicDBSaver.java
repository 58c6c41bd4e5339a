/*
 * Saves project characteristic changes to the database and, when anything changed, publishes one
 * event with the old and new characteristic sets. New characteristics are resolved through the
 * importer's mapped target objects. Old ones are loaded through the characteristic loader. Any ID
 * that resolves to nothing is reported as a dummy carrying only that ID, so every project
 * characteristic still appears in the event.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedByImportEvent;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.ICharacteristicLoader;
import com.dorviza.webcenter.graph.saver.impl.ProjectCharacteristicSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectCharacteristicDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ProjectCharacteristicDBSaver extends ProjectCharacteristicSaver {

	@Inject
	protected AppContext ctx;
	@Inject
	protected EventBusBean eventBus;
	@Inject
	protected Operator operator;
	@Inject
	ProjectCharacteristicDB projectCharacteristicDb;
	@Inject
	DependencyImporter importer;
	@Inject
	ICharacteristicLoader characteristicLoader;

	@Override
	public void onInsert(ProjectCharacteristic data) throws Exception {
		// A fresh ID is generated for the current site and passed to the insert separately from
		// the data.
		String id = ctx.getIdGenerator().getNextProjectCharacteristicID(ctx.getSiteID());
		projectCharacteristicDb.insert(ctx, id, data);
	}

	@Override
	public void onRemove(ProjectCharacteristic existing) throws Exception {
		// A removal only marks the row as deleted; it is not destroyed.
		projectCharacteristicDb.markAsDeleted(ctx, existing.getObjectID());
	}

	@Override
	public void onUpdate(ProjectCharacteristic source, ProjectCharacteristic existing) throws Exception {
		super.onUpdate(source, existing);
		projectCharacteristicDb.update(ctx, source);
	}

	@Override
	public <T extends Project> boolean saveProjectCharacteristics(T project, T existing) {
		boolean changed = super.saveProjectCharacteristics(project, existing);

		if (changed) {
			ProjectCharacteristicsChangedByImportEvent event = new ProjectCharacteristicsChangedByImportEvent(ctx,
					operator, project.getObjectID());

			// Each characteristic ID on the incoming project is looked up among the imported
			// target objects.
			List<Characteristic> newChars = getCharacteristics(project).map(pc -> {
				Optional<?> target = importer.tryGetTargetObject(EntityTypes.characteristic, pc.getCharacteristicID());
				// The target is cast to ImportData and its data to Characteristic, so a mapped
				// object of any other type throws ClassCastException.
				Optional<Characteristic> ch = target.map(data -> (ImportData<?>) data)
						.map(data -> (Characteristic) data.getData());
				return ch.orElseGet(() -> createDummy(pc));
			}).collect(Collectors.toList());

			// Old characteristics come from the loader by ID. A null existing project, as during
			// creation, gives an empty list.
			List<Characteristic> existingChars = getCharacteristics(existing).map(pc -> {
				Optional<Characteristic> ch = characteristicLoader.loadId(pc.getCharacteristicID());
				return ch.orElseGet(() -> createDummy(pc));
			}).collect(Collectors.toList());

			event.setProject(project);
			event.setNewCharacteristics(newChars);
			event.setOldCharacteristics(existingChars);

			eventBus.submitEvent(event);
		}

		return changed;
	}

	/**
	 * Returns an empty stream both for a null project and for a project whose characteristic list
	 * is absent.
	 */
	private <T extends Project> Stream<ProjectCharacteristic> getCharacteristics(T data) {
		if (data == null) {
			return Stream.empty();
		}

		return data.getCharacteristicList().map(Collection::stream).orElse(Stream.empty());
	}

	/**
	 * Builds a placeholder Characteristic whose object ID is the project characteristic's
	 * characteristic ID, with nothing else set.
	 */
	private Characteristic createDummy(ProjectCharacteristic pc) {
		Characteristic c = new Characteristic();
		c.setObjectID(pc.getCharacteristicID());
		return c;
	}

}
