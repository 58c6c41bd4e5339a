/*
 * Caches BaseObject data per entity type by ID, with a second map from optional keys to IDs so
 * that key lookups resolve through the ID map.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.shared.util.TripleMap;
import com.dorviza.webcenter.src.root.BaseObject;

import java.util.EnumMap;
import java.util.Optional;

public class BaseObjectCache {

	private TripleMap<EntityType, String, BaseObject> idMap = new TripleMap<>( ( ) -> new EnumMap<>( EntityType.class ) );
	private TripleMap<EntityType, String, String> keyMap = new TripleMap<>( ( ) -> new EnumMap<>( EntityType.class ) );
	
	public void put( EntityReference reference, BaseObject data ) {
		idMap.put( reference.getType(), reference.getId(), data );
		// References without a key can be found by ID only.
		if ( reference.getKey() != null ) {
			keyMap.put( reference.getType(), reference.getKey(), reference.getId() );
		}
	}
	
	public Optional<BaseObject> getDataById( String id, EntityType type ) {
		return Optional.ofNullable( idMap.get( type, id ) );
	}
	
	public Optional<BaseObject> getDataByKey( String key, EntityType type ) {
		String id = keyMap.get( type, key );
		// Empty when the key is unknown or its ID has no cached data.
		return id == null ? Optional.empty() : getDataById( id, type );
	}
	
}
