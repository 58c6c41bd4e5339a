package com.dorviza.webcenter.renderfw.romd;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Which ROMD values of a doc type are shown: the ROMD search fields are requested by their public
 * ids (the ROMD references of the result columns), the values are named by the field ids of
 * search_<doc type id>.xml, read through ROMDFieldDefinitionCache; a reference "group$name" (the
 * text statement columns: "textcontent.statement$textcontent_enus_Any") names its value itself.
 */
public class ROMDOutputDefinitionCache {

    private ROMDOutputDefinitionCache() {
    }

    /**
     * The field ids of the doc type whose public id is one of publicIds, and the names that
     * "group$name" ids carry.
     */
    public static Set<String> toFilterSet(final Collection<String> publicIds, final String docTypeId) {
        final Set<String> fieldIds = new HashSet<>();
        publicIds.stream().filter(id -> id.contains("$")).forEach(id -> fieldIds.add(id.substring(id.indexOf('$') + 1)));
        for (final String fieldId : ROMDFieldDefinitionCache.getFieldIds(docTypeId)) {
            final String publicId = ROMDFieldDefinitionCache.getInfo(docTypeId, ROMDSettingNames.PUBLICID, fieldId);
            if (publicId != null && publicIds.contains(publicId)) {
                fieldIds.add(fieldId);
            }
        }
        return fieldIds;
    }
}
