package com.dorviza.webcenter.datastore.handler;

import com.dorviza.webcenter.datastore.StoredData;
import com.dorviza.webcenter.gson.GSONProvider;

import java.util.Optional;

/**
 * Wraps data of one type for the data store under its type name, and takes it back from an entry
 * read without knowing its type.
 */
public class DataTypeHandler<T> {

	private final String type;
	private final Class<T> dataClass;

	public DataTypeHandler(String type, Class<T> dataClass) {
		this.type = type;
		this.dataClass = dataClass;
	}

	public String getType() {
		return type;
	}

	public StoredData<T> create(T data) {
		return new StoredData<>(type, data);
	}

	/** The entry with its data as T when it holds this handler's type; empty otherwise. */
	public Optional<StoredData<T>> tryCast(StoredData<?> stored) {
		if (stored == null || !type.equals(stored.getType())) {
			return Optional.empty();
		}
		Object data = stored.getData();
		if (data == null || dataClass.isInstance(data)) {
			return Optional.of(new StoredData<>(type, dataClass.cast(data)));
		}
		// Read without its type, the data is a JSON tree: read it again as T.
		T typed = GSONProvider.graphJson.fromJson(GSONProvider.graphJson.toJsonTree(data), dataClass);
		return Optional.of(new StoredData<>(type, typed));
	}
}
