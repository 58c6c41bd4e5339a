package com.dorviza.webcenter.delegation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What saving a delegator's delegations changed: the added, the removed, and the modified ones
 * with their stored versions before the change (getOldDelegations, same index).
 */
public class SavedDelegations implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<Delegation> newDelegations = new ArrayList<>();
	private final List<Delegation> removedDelegations = new ArrayList<>();
	private final List<Delegation> modifiedDelegations = new ArrayList<>();
	private final List<Delegation> oldDelegations = new ArrayList<>();

	public List<Delegation> getNewDelegations() { return newDelegations; }
	public List<Delegation> getRemovedDelegations() { return removedDelegations; }
	public List<Delegation> getModifiedDelegations() { return modifiedDelegations; }
	public List<Delegation> getOldDelegations() { return oldDelegations; }

	public void addModified(Delegation oldDelegation, Delegation modifiedDelegation) {
		oldDelegations.add(oldDelegation);
		modifiedDelegations.add(modifiedDelegation);
	}

	/** True when a delegate of an added, modified or removed delegation asked to be notified. */
	public boolean mustNotify() {
		for (List<Delegation> list : List.of(newDelegations, modifiedDelegations, removedDelegations)) {
			for (Delegation delegation : list) {
				if (delegation.isNotifyDelegate()) {
					return true;
				}
			}
		}
		return false;
	}

	/** The changes split per delegate, by delegate id. */
	public Map<String, SavedDelegations> splitByDelegateId() {
		Map<String, SavedDelegations> map = new LinkedHashMap<>();
		for (Delegation delegation : newDelegations) {
			map.computeIfAbsent(delegation.getDelegateId(), k -> new SavedDelegations()).newDelegations.add(delegation);
		}
		for (Delegation delegation : removedDelegations) {
			map.computeIfAbsent(delegation.getDelegateId(), k -> new SavedDelegations()).removedDelegations.add(delegation);
		}
		for (int i = 0; i < modifiedDelegations.size(); i++) {
			Delegation delegation = modifiedDelegations.get(i);
			map.computeIfAbsent(delegation.getDelegateId(), k -> new SavedDelegations()).addModified(oldDelegations.get(i), delegation);
		}
		return map;
	}
}
