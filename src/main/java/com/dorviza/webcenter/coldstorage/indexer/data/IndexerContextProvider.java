/*
 * Produces the shared schema definitions and schema graph for injection. Each is built on the
 * first request and reused afterwards, and the graph is always built from the definitions this
 * class produces.
 */
package com.dorviza.webcenter.coldstorage.indexer.data;

import com.dorviza.wcr.db.definition.SchemaDefinitions;
import com.dorviza.wcr.db.definition.graph.SchemaGraph;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;

import java.io.IOException;

@ApplicationScoped
public class IndexerContextProvider {

    private SchemaDefinitions definitions;
    private SchemaGraph graph;

    @Produces
    public synchronized SchemaDefinitions provideDefinition() {
        if (definitions == null) {
            SchemaDefinitions loaded = new SchemaDefinitions();
            try {
                loaded.loadSchemas();
            } catch (IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Failed to initialize schema definitions");
            }
            definitions = loaded;
        }
        return definitions;
    }

    @Produces
    public SchemaGraph provideGraph() {
        if (graph == null) {
            graph = new SchemaGraph(provideDefinition());
            graph.process();
        }
        return graph;
    }
}
