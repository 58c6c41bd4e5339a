package com.dorviza.webcenter.list.scriptableview;

import com.dorviza.webcenter.src.root.WcList;

import java.util.Optional;

/**
 * The outcome of preparing a scriptable view list: the list to store, absent when its definition
 * could not be turned into a view.
 */
public class ScriptableViewListCreationResult {

	private final WcList list;

	public ScriptableViewListCreationResult(WcList list) {
		this.list = list;
	}

	public Optional<WcList> getList() {
		return Optional.ofNullable(list);
	}
}
