/*
 * Declares import of workflow XML bytes, read through a supplier and written back through a
 * consumer with a DependencyImporter; the second overload splits context from source reference.
 */
package com.dorviza.webcenter.configuration.xml.workflow;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;

import java.util.function.Consumer;
import java.util.function.Supplier;

public interface IWorkflowXmlImporter {
    void importData(EntityReference source, Supplier<byte[]> getContent, Consumer<byte[]> setContent,
            DependencyImporter importer);

    void importData(EntityReference context, Supplier<byte[]> getContent, Consumer<byte[]> setContent,
            DependencyImporter importer, EntityReference source);
}
