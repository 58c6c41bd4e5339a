/*
 * Converts text content states to and from their string values and reduces a set of states to the
 * least advanced one: rejected, then draft, ready for approval, approved.
 */
package com.dorviza.webcenter.textcontent;

import java.util.HashSet;

/**
 * State of text content.
 */
public enum ContentState {
	
	DRAFT("draft"),
	APPROVED("signed-off"),
	REJECTED("signoff-rejected"),
	READY_FOR_APPROVAL("ready-for-approval");
	
	private String contentState;
	
	private ContentState(String name) {
		this.contentState = name;
	}
	
	public String getValue() {
		return this.contentState;
	}
	
	/**
	 * Returns null when no constant's value matches, including for null input.
	 */
	public static ContentState getEnumFor(String contentState) {
		ContentState contentStateEnum = null;
		for(ContentState value : values()){
			if(value.getValue().equals(contentState)){
				contentStateEnum = value;
				break;
			}
		}
		return contentStateEnum;
		
	}
	
	/**
	 * Rejected ends the scan at once; otherwise the lowest state seen so far is kept, so
	 * {APPROVED, DRAFT} gives DRAFT in either order. An empty set gives null.
	 */
	public static ContentState findLeastState(HashSet<ContentState> contentStateSet) {
		ContentState contentstate = null;
		for (ContentState state : contentStateSet) {
			if (state == ContentState.REJECTED) {
				contentstate = ContentState.REJECTED;
				break;
			} else if (state == ContentState.DRAFT) {
				contentstate = ContentState.DRAFT;
			} else if (state == ContentState.READY_FOR_APPROVAL && contentstate != ContentState.DRAFT) {
				contentstate = ContentState.READY_FOR_APPROVAL;
			} else if (state == ContentState.APPROVED && contentstate != ContentState.DRAFT && contentstate != ContentState.READY_FOR_APPROVAL) {
				contentstate = ContentState.APPROVED;
			}
		}
		return contentstate;
	}
}
