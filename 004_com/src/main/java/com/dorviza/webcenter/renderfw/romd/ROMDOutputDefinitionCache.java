package com.dorviza.webcenter.renderfw.romd;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Which ROMD values of a doc type are shown: the ROMD search fields are requested by their public
 * ids (the ROMD references of the result columns), the values are named by the field ids of
 * search_<doc type id>.xml, read through ROMDFieldDefinitionCache.
 */
public class ROMDOutputDefinitionCache {

    private ROMDOutputDefinitionCache() {
    }

    /**
     * The field ids of the doc type whose public id is one of publicIds; empty when the doc type
     * has no ROMD settings.
     */
    public static Set<String> toFilterSet(final Collection<String> publicIds, final String docTypeId) {
        final Set<String> fieldIds = new HashSet<>();
        for (final String fieldId : ROMDFieldDefinitionCache.getFieldIds(docTypeId)) {
            final String publicId = ROMDFieldDefinitionCache.getInfo(docTypeId, ROMDSettingNames.PUBLICID, fieldId);
            if (publicId != null && publicIds.contains(publicId)) {
                fieldIds.add(fieldId);
            }
        }
        return fieldIds;
    }
}
