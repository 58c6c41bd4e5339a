package com.dorviza.webcenter.graph.saver.diff;

/**
 * Hears the outcome of comparing the new list of nested objects with the existing one: an object
 * only in the new list is inserted, one only in the existing list is removed, and one in both is
 * updated from the new one.
 * @param <T> the type of the nested objects
 */
public interface DiffListener<T> {

	void onInsert(T data) throws Exception;

	void onRemove(T existing) throws Exception;

	void onUpdate(T source, T existing) throws Exception;
}
