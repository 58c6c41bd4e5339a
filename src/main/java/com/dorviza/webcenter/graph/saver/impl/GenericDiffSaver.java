package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.saver.diff.DiffListener;

/**
 * Saver of nested objects that hears their diff. This base does nothing on each step: the savers
 * of a target (the database, or memory) override the steps they persist.
 * @param <T> the type of the nested objects
 */
public abstract class GenericDiffSaver<T> implements DiffListener<T> {

	@Override
	public void onInsert(T data) throws Exception {
	}

	@Override
	public void onRemove(T existing) throws Exception {
	}

	@Override
	public void onUpdate(T source, T existing) throws Exception {
	}
}
