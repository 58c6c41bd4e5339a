package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The display data of one result row: its typed uid, the uids it links to by kind, row metadata
 * and its cells by field id.
 */
public class RFDataRow implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid;
	private final Map<String, String> uidLinks = new LinkedHashMap<>();
	private final Map<String, String> metaData = new LinkedHashMap<>();
	private final Map<String, RFDataCell> cells = new LinkedHashMap<>();

	public void setUid(String uid) {
		this.uid = uid;
	}

	String getUid() {
		return uid;
	}

	public void putUidLink(String linkType, String typedUid) {
		uidLinks.put(linkType, typedUid);
	}

	Map<String, String> getUidLinks() {
		return uidLinks;
	}

	public void putMetaData(String id, String value) {
		metaData.put(id, value);
	}

	public String getMetaData(String id) {
		return metaData.get(id);
	}

	Map<String, String> getMetaData() {
		return metaData;
	}

	/** @return The cell with this id; it is created and added on first use, so several fillers share it */
	public RFDataCell addCell(String id) {
		return cells.computeIfAbsent(id, k -> new RFDataCell());
	}

	/** @return The cell with this id, added empty if the row did not have it yet */
	public RFDataCell getDataCell(String id) {
		return addCell(id);
	}

	/** @return The live map of cells by id; get gives null for a missing cell */
	public Map<String, RFDataCell> getDataCells() {
		return cells;
	}
}
