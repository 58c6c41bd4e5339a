/*
 * Sorts migrations into three lists by state as they are added: unfinished ones go to scheduled,
 * finished ones with an error go to failed, and finished ones without an error go to completed.
 * The getters return the live lists, so callers see later additions.
 */
package com.dorviza.webcenter.filestore;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to cluster different list{@link AccessorMigration} in the state in which they are.
 */
public class AccessorMigrationMap {
	public void add(AccessorMigration migration){
		if(migration.isCompleted()) {
			if(migration.getError().isPresent()){
				failedMigrations.add(migration);
			} else {
				completedMigrations.add(migration);
			}
		} else {
			scheduledMigrations.add(migration);
		}
	}
	private final List<AccessorMigration> scheduledMigrations = new ArrayList<>();
	private final List<AccessorMigration> failedMigrations = new ArrayList<>();
	private final List<AccessorMigration> completedMigrations = new ArrayList<>();

	public List<AccessorMigration> scheduledMigrations(){return scheduledMigrations;}
	public List<AccessorMigration> migrationsInError(){return failedMigrations;}
	public List<AccessorMigration> completedMigrations(){return completedMigrations;}
}
