package com.dorviza.webcenter.list;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.src.root.Attribute;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wildfly.common.annotation.Nullable;

public interface CascadingListConfigTM
{
    String JNDI_NAME = "CascadingListConfigTM";

    /**
     * Save and delete both require a HistoryVersionComment; save returns a CascadingListConfig.
     */
    CascadingListConfig save( String clientId, final CascadingListConfig cascadingListConfig, HistoryVersionComment historyVersionComment );


    void delete( String clientId, final String listConfigUuid, HistoryVersionComment historyVersionComment );


    boolean checkIfNameExists( String clientId,  final String name );


    String getNextPossibleName( String clientId,  final String rootName );

    /**
     * May return null, so callers must check before use; loadByListIDs carries no such annotation.
     */
    @Nullable
    CascadingListConfig loadByID( String clientId, final String uuid, boolean followReference );

    List<CascadingListConfig> loadByListIDs( String clientId, List<String> uuids, boolean followReference );


    /**
     * Check if the config is used by lists. It will report on them at once, so that all changes can be immediately done.
     * If this returns an empty map, it can be used in lists, but it does not check for attributes by itself.
     */
    Map<String, List<Attribute>> loadUsedAttributesForConfigs(final String clientId, final Set<String> configUuids);
}
