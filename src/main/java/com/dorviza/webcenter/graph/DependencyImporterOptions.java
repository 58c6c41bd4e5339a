package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.configuration.NamedConfigurationLinkMap;
import com.dorviza.webcenter.graph.importer.DBCredentialInfo;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Import options: types not imported at all, types loaded but not persisted, explicit keep
 * references, and boundary identifiers per type. The constructor fills in the defaults.
 */
public class DependencyImporterOptions {
    /** Entity types not imported */
    private Set<EntityType> skippedTypes = new HashSet<>();

    /** Loaded entities of this type will not be persisted */
    private Set<EntityType> noPersistTypes = new HashSet<>();

    /** References which will not be persisted */
    private Set<EntityReference> keepReferences = new HashSet<>();

    /** Boundary identifiers per entity type */
    private Multimap<EntityType, String> boundaries = HashMultimap.create();

    /** The login the list savers create list data tables with */
    private DBCredentialInfo credInfo;

    public DependencyImporterOptions() {
        // Attribute units and file pointers are skipped by default; the types below are loaded but
        // not persisted.
        addSkippedType(EntityType.ATTRIBUTE_UNIT);
        addSkippedType(EntityType.FILE_POINTER);

        noPersistTypes.add(EntityType.USER);
        noPersistTypes.add(EntityType.DAM_CONNECTION);
        noPersistTypes.add(EntityType.WORKFLOW_CONNECTION);
        noPersistTypes.add(EntityType.COMPANY);
        noPersistTypes.add(EntityType.LOCATION);
        noPersistTypes.add(EntityType.QA_TOOL);
    }
    
    public boolean isNoPersistType(EntityType type) {
        return noPersistTypes.contains(type);
    }

    /**
     * Returns true if the  given type is skipped (not imported at all)
     */
    public boolean isSkippedType(EntityType type) {
        return skippedTypes.contains(type);
    }
    
    /**
     * Adds a type to skip (not importing at all)
     */
    public boolean addSkippedType(EntityType type) {
        // Returns false if the type was already skipped.
        return skippedTypes.add(type);
    }

    public void addBoundary(EntityType type, String identifier) {
        boundaries.put(type, identifier);
    }

    /**
     * A null configuration leaves the boundaries unchanged. Boundaries only accumulate, and a
     * repeated type and id pair is kept once.
     */
    public void configureBoundaries(NamedConfiguration config) {
        if (config == null) {
            return;
        }
        NamedConfigurationLinkMap namedConfLinks =  config.getNamedConfigurationLinks();
        for (Map.Entry<EntityType, Set<NamedConfigurationLink>> linkentry : namedConfLinks.entrySet()) {
            for (NamedConfigurationLink link : linkentry.getValue()) {
                // Only exclusion links become boundaries; all other links are ignored here.
                if (link.isExclusion()) {
                    addBoundary(linkentry.getKey(), link.getTargetID());
                }
            }
        }
    }

    /** Return true if the reference is a registered keep reference.
     *  For any boundary reference #isKeepReference will return true as well */
    public boolean isKeepReference(EntityReference ref) {
        return keepReferences.contains(ref) || isBoundaryReference(ref);
    }

    public boolean isBoundaryReference(EntityReference ref) {
        // Matches on type and id only; the key of the reference plays no part.
        return boundaries.containsEntry(ref.getType(), ref.getId());
    }

    /**
     * Returns true, if the reference should be persisted in the index
     */
    public boolean shouldPersist(EntityReference ref) {
        // A no-persist type is never persisted, whatever the reference. Boundaries count as keep
        // references, so they are not persisted either.
        if (isNoPersistType(ref.getType())) {
            return false;
        }
        return !isKeepReference(ref);
    }

    /** Registers a collection of references as keep references (added to the existing references) */
    public void addKeepReferences(Collection<EntityReference> references) {
        keepReferences.addAll(references);
    }

    public DBCredentialInfo getCredInfo() {
        return credInfo;
    }

    public void setCredInfo(DBCredentialInfo credInfo) {
        this.credInfo = credInfo;
    }

}
