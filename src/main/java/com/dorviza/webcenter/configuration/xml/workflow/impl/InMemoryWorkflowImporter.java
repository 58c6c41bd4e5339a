/*
 * Implements both importData overloads of IWorkflowXmlImporter with empty bodies, so a call
 * neither reads the supplier nor writes through the consumer, and the given references, content
 * and importer are left untouched.
 */
package com.dorviza.webcenter.configuration.xml.workflow.impl;

import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlImporter;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class InMemoryWorkflowImporter implements IWorkflowXmlImporter {

    @Override
    public void importData(EntityReference source, Supplier<byte[]> getContent, Consumer<byte[]> setContent,
            DependencyImporter importer) {
    }

    @Override
    public void importData(EntityReference context, Supplier<byte[]> getContent, Consumer<byte[]> setContent,
            DependencyImporter importer, EntityReference source) {
    }

}
