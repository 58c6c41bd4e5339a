package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IReportLoader;
import com.dorviza.webcenter.graph.saver.IReportSaver;

/**
 * Loads WcReport objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryReportLoader extends InMemorySaver<WcReport> implements IReportLoader, IReportSaver {
    @Override
    protected EntityType getType() {
        return EntityType.REPORT;
    }

    @Override
    protected void copy(WcReport source, WcReport target) {
        target.copy(source);
    }
}
