/*
 * Adds up timed operations by name: startMetric starts a metric that, when stopped, adds itself to
 * the global metric for that name, created on first use with the cache's advanced flag. reset
 * swaps in an empty map, so metrics started earlier still add into the old global metrics.
 */
package com.dorviza.webcenter.src.root.indesign.core;

import com.dorviza.webcenter.indesign.InDesignServerGlobalMetric;
import com.dorviza.webcenter.indesign.InDesignServerMetric;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class InDesignServerGlobalMetricCache {

    private Map<String, InDesignServerGlobalMetric> globalMetricMap = new HashMap<>();
    private final boolean advanced;

    public InDesignServerGlobalMetricCache(boolean advanced) {
        this.advanced = advanced;
    }

    public InDesignServerMetric startMetric(String name) {
        InDesignServerGlobalMetric globalMetric = globalMetricMap.computeIfAbsent(name, newName -> new InDesignServerGlobalMetric(newName, advanced));
        InDesignServerMetric metric = new InDesignServerMetric(name);
        metric.onStop(stop -> globalMetric.add(metric));
        metric.start();
        return metric;
    }

    public void reset() {
        globalMetricMap = new HashMap<>();
    }

    public Collection<InDesignServerGlobalMetric> getGlobalMetrics() {
        return globalMetricMap.values();
    }
}
