package com.dorviza.webcenter.search12.loadactions;

/**
 * Kind of action carried by a LoadAction: an update of individual items, or a dummy action without items.
 */
public enum ActionType {UPDATE, DUMMY}
