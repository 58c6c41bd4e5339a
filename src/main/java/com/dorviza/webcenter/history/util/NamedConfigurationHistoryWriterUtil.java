/*
 * Writes the entries of a named configuration for one entity type into a history message.
 * writeValuesToHistoryStringBuilder takes that type's references from the map and writes one arrow
 * line per reference with its key. When the configuration has a link for that type and reference
 * ID, writeFeatures adds the link's flags in parentheses. An absent or empty list gives a single
 * <empty> line.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.log.LogMgr;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class NamedConfigurationHistoryWriterUtil
{
    static final Logger log = LogMgr.getLogger(NamedConfigurationHistoryWriterUtil.class);

    private static NamedConfigurationHistoryWriterUtil singleton = null;
    public static NamedConfigurationHistoryWriterUtil get() {
        if (singleton == null) {
            singleton = new NamedConfigurationHistoryWriterUtil();
        }
        return singleton;
    }

    protected NamedConfigurationHistoryWriterUtil()
    {
    }

    public void writeValuesToHistoryStringBuilder(NamedConfiguration config,
                                                  Map<EntityType,
                                                          List<EntityReference>> referenceMap,
                                                  EntityType entityType,
                                                  HistoryStringBuilder hsb)
    {
        List<EntityReference> references = referenceMap.get(entityType);
        if (!CollectionUtils.checkForValue(references))
        {
            hsb.addNewLineWithArrow().append("<empty>");
        }
        else
        {
            references.forEach(ref ->
            {
                // Global preference keys are stored as GlobalPreferenceType constant names and
                // shown by their label. valueOf throws IllegalArgumentException for a key that is
                // not a constant name. Other entity types show the key as is.
                String key = entityType.equals(EntityType.GLOBAL_PREFERENCES) ? GlobalPreferenceType.valueOf(ref.getKey()).getLabel() : ref.getKey();
                hsb.addNewLineWithArrow();
                hsb.append(key);
                // References without a matching link get only their key.
                config.getNamedConfigurationLinks().get(entityType, ref.getId()).ifPresent(link -> writeFeatures(hsb, link));
            });
        }
    }

    private void writeFeatures(HistoryStringBuilder hsb, NamedConfigurationLink link)
    {
        boolean isExclude = link.isExclusion();
        boolean isIncludeDoc = link.includeDocuments();
        // Example: an exclusion that also includes documents gives " (Manually Excluded, Includes
        // Documents)". With neither flag set, nothing is appended.
        if (isExclude || isIncludeDoc)
        {
            hsb.append(" (");
            if (isExclude) {
                hsb.append("Manually Excluded");
            }
            if (isIncludeDoc) {
                if (isExclude) {
                    hsb.append(", ");
                }
                hsb.append("Includes Documents");
            }
            hsb.append(")");
        }
    }
}
