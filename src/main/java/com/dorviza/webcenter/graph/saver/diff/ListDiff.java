package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.BaseObject;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.LinkedHashMap;
import java.util.Collection;
import java.util.Map;

/**
 * Compares the new list of nested objects of an imported object with the existing list: objects
 * are paired by their key, a new object without partner is inserted, an existing one without
 * partner removed, and a pair updated, the new object taking over the object ID of the existing
 * one. The listener hears each step.
 * @param <T> the type of the nested objects
 */
public abstract class ListDiff<T extends BaseObject> {

	protected abstract Object key(T item);

	/**
	 * True when anything was inserted, removed or updated. A failing step stops the diff and is
	 * thrown as a WebCenterRemoteException.
	 */
	public boolean diff(Collection<T> newValues, Collection<T> existingValues, DiffListener<T> listener) {
		Map<Object, T> existingByKey = new LinkedHashMap<>();
		for (T existing : existingValues) {
			existingByKey.putIfAbsent(key(existing), existing);
		}
		boolean changed = false;
		try {
			for (T source : newValues) {
				T existing = existingByKey.remove(key(source));
				if (existing == null) {
					listener.onInsert(source);
				} else {
					source.setObjectID(existing.getObjectID());
					listener.onUpdate(source, existing);
				}
				changed = true;
			}
			for (T existing : existingByKey.values()) {
				listener.onRemove(existing);
				changed = true;
			}
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.forException(e), e);
		}
		return changed;
	}
}
