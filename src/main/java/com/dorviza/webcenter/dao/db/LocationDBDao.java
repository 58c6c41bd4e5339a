/*
 * Singleton DAO that loads a Location by ID by filling a fresh object through LocationDB.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;

import jakarta.inject.Singleton;

@Singleton
public class LocationDBDao extends ADBDao<Location> {

	private final LocationDB db;


	LocationDBDao() {
		super(Location.class);
		this.db = new LocationDB();
	}
	

	@Override
	protected Location loadID(String id) throws Exception {
		final Location result = new Location();
		db.load(ctx, id, result);
		return result;
	}

}
