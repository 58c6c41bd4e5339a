package com.dorviza.webcenter.datastore;

/**
 * An entry of the data store: the data with the name of its type, so that a reader can check that
 * a file holds what it expects (see handler.DataTypeHandler).
 */
public class StoredData<T> {

	private final String type;
	private final T data;

	public StoredData(String type, T data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public T getData() {
		return data;
	}
}
