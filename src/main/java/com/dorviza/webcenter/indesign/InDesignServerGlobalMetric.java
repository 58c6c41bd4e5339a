package com.dorviza.webcenter.indesign;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The totals of all stopped metrics of one name: how many ran and their total, shortest and
 * longest time in milliseconds. An advanced global metric also totals their sub metrics by name.
 */
public class InDesignServerGlobalMetric implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final boolean advanced;
	private long count;
	private long totalTime;
	private long minTime = Long.MAX_VALUE;
	private long maxTime;
	private final Map<String, InDesignServerGlobalMetric> subMetrics = new LinkedHashMap<>();

	public InDesignServerGlobalMetric(String name, boolean advanced) {
		this.name = name;
		this.advanced = advanced;
	}

	public synchronized void add(InDesignServerMetric metric) {
		long duration = metric.getDuration();
		count++;
		totalTime += duration;
		minTime = Math.min(minTime, duration);
		maxTime = Math.max(maxTime, duration);
		if (advanced) {
			for (InDesignServerMetric subMetric : metric.getSubMetrics()) {
				subMetrics.computeIfAbsent(subMetric.getName(), subName -> new InDesignServerGlobalMetric(subName, true)).add(subMetric);
			}
		}
	}
}
