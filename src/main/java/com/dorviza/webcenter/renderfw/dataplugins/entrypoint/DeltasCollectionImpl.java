/*
 * Holds an ordered, read-only list of deltas and offers set-like and lookup operations over it.
 * Every combining or filtering method copies into a new list and wraps it in a new instance,
 * leaving this one untouched, and the last-on-object-field lookups depend on that list order being
 * kept.
 */
package com.dorviza.webcenter.renderfw.dataplugins.entrypoint;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver.Delta;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver.DeltasCollection;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver.DeltasCollection.FilterFunc;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DeltasCollectionImpl implements DeltasCollection {
	private final List<Delta> deltas;
	public DeltasCollectionImpl(List<Delta> deltas) {
		// Wraps without copying, so nobody can change the list through toList, but later changes
		// the caller makes to the passed list still show through.
		this.deltas = Collections.unmodifiableList(deltas);
	}
	@Override
	public List<Delta> toList() {
		return deltas;
	}
	@Override
	public DeltasCollection mergeWith(DeltasCollection otherDeltas) {
		List<Delta> newCollection = new ArrayList<Delta>();
		newCollection.addAll(deltas);
		// Keeps duplicates; this collection's deltas come first, then the other's, so the other's
		// deltas win the last-on-field lookups.
		newCollection.addAll(otherDeltas.toList());
		return new DeltasCollectionImpl(newCollection);
	}
	@Override
	public DeltasCollection minus(DeltasCollection otherDeltas) {
		List<Delta> newCollection = new ArrayList<Delta>();
		newCollection.addAll(deltas);
		// removeAll drops every element equal to any delta in the other list, so all duplicates of
		// a removed delta go too.
		newCollection.removeAll(otherDeltas.toList());
		return new DeltasCollectionImpl(newCollection);
	}
	@Override
	public List<String> toDeltaIds() {
		return deltas.stream().map(x -> x.deltaId).collect(Collectors.toList());
	}
	@Override
	public Set<String> toObjectIds() {
		// Collected into a set, so several deltas on the same object give one id, and list order
		// is lost.
		return deltas.stream().map(x -> x.objectId).collect(Collectors.toSet());
	}
	
	@Override
	public boolean isLastOnObjectField(Delta d) {
		Delta lastOnObjectField = getLastOnObjectField(d.objectType, d.objectId, d.field.getFieldId());
		// Compared by reference: an equal but distinct delta object gives false.
		return d == lastOnObjectField;
	}
	
	@Override
	public boolean isLastOnObjectField(Delta d, FilterFunc filter) {
		Delta lastOnObjectField = getLastOnObjectField(d.objectType, d.objectId, d.field.getFieldId(), filter);
		return d == lastOnObjectField;
	}

	@Override
	public Delta getLastOnObjectField(RFDataObjectTypeEnum objectType, String objectId, String fieldId) {
		return getLastOnObjectField(objectType, objectId, fieldId, d -> true);
	}
	@Override
	public Delta getLastOnObjectField(RFDataObjectTypeEnum objectType, String objectId, String fieldId, FilterFunc filter) {
		List<Delta> deltas = toList().stream()
		.filter(delta -> objectType == delta.objectType && objectId.equals(delta.objectId) &&
		fieldId.equals(delta.field.getFieldId()) && filter.filter(delta))
		.collect(Collectors.toList());
		// For deltas A (field x), B (field y), C (field x) on one object, asking for field x
		// returns C; with no match the result is null.
		if (deltas.size() > 0)
			return deltas.get(deltas.size() - 1);
		else
			return null;
	}
	@Override
	public DeltasCollection filter(FilterFunc filter) {
		return new DeltasCollectionImpl(deltas.stream().filter(d -> filter.filter(d)).collect(Collectors.toList()));
	}
	@Override
	public DeltasCollection filterByCreateFlag() {
		return filter(x -> "CREATE".equals(x.field.getFieldId()));
	}
	@Override
	public DeltasCollection filterOnKeyValueInDataPresent(String key, String value) {
		return filter(delta -> delta.hasKeyAndValueInData(key, value));
	}
	@Override
	public DeltasCollection including(List<Delta> extraDeltas) {
		List<Delta> deltas = new ArrayList<Delta>();
		deltas.addAll(this.deltas);
		deltas.addAll(extraDeltas);
		return new DeltasCollectionImpl(deltas);
	}
}
