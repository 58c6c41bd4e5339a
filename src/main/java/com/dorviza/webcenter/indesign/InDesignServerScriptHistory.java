package com.dorviza.webcenter.indesign;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The last scripts run on an InDesign Server, newest first, as (start date, script name). Holds at
 * most the capacity given; pushing beyond it drops the oldest entry.
 */
public class InDesignServerScriptHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int capacity;
	private final LinkedList<Pair<Date, String>> entries = new LinkedList<>();

	public InDesignServerScriptHistory(int capacity) {
		this.capacity = capacity;
	}

	public synchronized void push(Pair<Date, String> entry) {
		entries.addFirst(entry);
		while (entries.size() > capacity) {
			entries.removeLast();
		}
	}

	public synchronized void clear() {
		entries.clear();
	}

	public synchronized List<Pair<Date, String>> getEntries() {
		return new ArrayList<>(entries);
	}
}
