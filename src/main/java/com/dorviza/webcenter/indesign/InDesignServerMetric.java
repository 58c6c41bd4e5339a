package com.dorviza.webcenter.indesign;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The time one InDesign Server step takes, with the timed steps inside it. A metric counts from
 * start() to stop(); stop() then hands it to the listeners given to onStop.
 */
public class InDesignServerMetric implements Serializable, AutoCloseable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private long startTime;
	private long stopTime;
	private final List<InDesignServerMetric> subMetrics = new ArrayList<>();
	private final transient List<Consumer<InDesignServerMetric>> stopListeners = new ArrayList<>();

	public InDesignServerMetric(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
		for (Consumer<InDesignServerMetric> listener : stopListeners) {
			listener.accept(this);
		}
	}

	/** Stops the metric, so a step can be timed by a try-with-resources block. */
	@Override
	public void close() {
		stop();
	}

	public void onStop(Consumer<InDesignServerMetric> listener) {
		stopListeners.add(listener);
	}

	/** Starts a metric for a step inside this one. */
	public InDesignServerMetric startSubMetric(String name) {
		InDesignServerMetric subMetric = new InDesignServerMetric(name);
		subMetrics.add(subMetric);
		subMetric.start();
		return subMetric;
	}

	/** Milliseconds from start to stop. */
	public long getDuration() {
		return stopTime - startTime;
	}

	public List<InDesignServerMetric> getSubMetrics() {
		return subMetrics;
	}
}
