package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.notification.Operator;

import java.util.Optional;

/**
 * Basic operations for saving an entity
 * @param <T> the type of data this saver will act on
 */
public interface IEntitySaver<T> {

	/**
	 * @return operation type implemented by this saver
	 */
	Operator getOperator();

	/**
	 * Updates an existing object, has to create the object if the object doesn't exist on the target side
	 * 
	 * @param data the data to store, this will contain the reference to the overwritten existing ID.
	 * @param existing the existing data to update, it will contain a reference to the new ID as well
	 * @return the stored object with the remote ID set to that of the existing object.
	 */
	T update(T data, ImportData<T> existing) throws Exception;

	/**
	 * Inserts a new object
	 * 
	 * @param data the data to store
	 * @return the stored object including the fresh ID
	 */
	T insert(T data) throws Exception;

	/**
	 * Create a placeholder object to prevent circular dependency loading issues.
	 * 
	 * @param ref The reference of the object that needs to be inserted
	 * @param sourceData (optional) The object that was found over WebCenter but only incompletely exported
	 * @return a placeholder object
	 */
	T insertPlaceholder(EntityReference ref, Optional<T> sourceData) throws Exception;

	/**
	 * Callback for any post processing that may need to happen after update or insert.
	 * 
	 * @param data the data to store
	 * @param existingData the source of the data to store
	 */
	default void onUpdate(T data, T existingData) {}

	/**
	 * Callback for any post processing that may need to happen after update or insert.
	 * This callback is only called on insert
	 * @param data the data to store
	 */
	default void onCreate(T data) {}

	/**
	 * Callback for an object the import left as it was in the target.
	 * @param data the unchanged data
	 */
	default void onNoChange(T data) {}

	/**
	 * Updates an existing object, has to create the object if the object doesn't exist on the target side
	 * @param sourceReference the source reference of the entity
	 * @param data the data to store, this will contain the reference to the overwritten existing ID.
	 * @param existing the existing data to update, it will contain a reference to the new ID as well
	 * @return the stored object with the remote ID set to that of the existing object.
	 */
	default T update(EntityReference sourceReference, T data, ImportData<T> existing) throws Exception {
		// Drops sourceReference. IGenericProjectSaver and IRoleSaver make the two-argument update
		// throw, so their implementations must override this overload.
		return update(data, existing);
	}

	/**
	 * Inserts a new object
	 * @param sourceReference the source reference of the entity, the source reference might need to
	 * be escaped. Ensure to protect against injection attempts!
	 * 
	 * @param data the data to store
	 * @return the stored object including the fresh ID
	 */
	default T insert(EntityReference sourceReference, T data) throws Exception {
		// Drops sourceReference. Savers whose single-argument insert throws
		// UnsupportedOperationException must override this overload.
		return insert(data);
	}

}
