/*
 * Carries the state for comparing a source model with a target model. It holds the two
 * InMemoryModel instances fixed at construction, one ComparisonResult that collects the
 * differences, a debug flag, and optional link maps that decide, per project or template, whether
 * documents take part in the comparison.
 */
package com.dorviza.webcenter.migration.compare.data;

import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.configuration.NamedConfigurationLinkMap;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.InMemoryModel;

import java.util.Collection;
import java.util.Optional;

public class ComparisonContext {

    private InMemoryModel source;
    private InMemoryModel target;
    private ComparisonResult differences = new ComparisonResult();
    private boolean debugMode;
    private Collection<NamedConfigurationLinkMap> linkMaps;

    public ComparisonContext( InMemoryModel source, InMemoryModel target) {
        this.source = source;
        this.target = target;
    }

    public InMemoryModel getSource() {
        return source;
    }

    public InMemoryModel getTarget() {
        return target;
    }

    public ComparisonResult getDifferences() {
        return differences;
    }


    public boolean isDebug() {
        return debugMode;
    }

    public void setDebug( boolean isDebug ) {
        this.debugMode = isDebug;
    }

    public void setLinkMaps(Collection<NamedConfigurationLinkMap> linkMaps) {
        this.linkMaps = linkMaps;
    }

    /**
     * With no link maps set, documents are never included. Otherwise the maps are searched in the
     * collection's iteration order, and the first map holding a link for this entity type and id
     * decides. If no map has a link, the result is also false.
     */
    public boolean isIncludeDocuments(boolean isTemplate, String localProjectId) {
        if ( linkMaps == null ) {
            return false;
        }
        EntityType type = isTemplate ? EntityType.TEMPLATE : EntityType.PROJECT;
        // take the first match only
        for( NamedConfigurationLinkMap map : linkMaps ) {
            Optional<NamedConfigurationLink> link = map.get(type, localProjectId);
            if ( link.isPresent() ) {
                return link.get().includeDocuments();
            }
        }
        return false;
    }
}
