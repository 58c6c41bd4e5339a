package com.dorviza.webcenter.graph.importer;

/**
 * A target-system object the importer maps a source reference onto: either real data that exists
 * in the target, or a placeholder inserted to break a dependency loop and overwritten later.
 * @param <T> the entity type
 */
public class ImportData<T> {

	private final T data;
	private final boolean placeHolder;

	private ImportData(T data, boolean placeHolder) {
		this.data = data;
		this.placeHolder = placeHolder;
	}

	public static <T> ImportData<T> of(T data) {
		return new ImportData<>(data, false);
	}

	public static <T> ImportData<T> placeholder(T data) {
		return new ImportData<>(data, true);
	}

	public T getData() {
		return data;
	}

	public boolean isPlaceHolder() {
		return placeHolder;
	}
}
