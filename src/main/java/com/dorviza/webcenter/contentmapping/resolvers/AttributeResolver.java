package com.dorviza.webcenter.contentmapping.resolvers;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.contentmapping.ValueResolver;
import com.dorviza.webcenter.contentmapping.valueloaders.AttributeValueLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Base class for all resolvers which need to load attributes from a local target.
 * <p>
 * Implementations need to override the method loadAttributes().
 *
 * @param <T> extends {@link AttributeValueLoader}; value resolvers are deduplicated by equality before loading.
 */
public abstract class AttributeResolver<T extends AttributeValueLoader> extends ISourceTypeResolver<T> {

    private static final Logger _logger = LogMgr.getLogger(AttributeResolver.class);

    /**
     * Local target-id from which the attributes are loaded.
     */
    private final String targetID;

    /**
     * @param targetID Target-id from where to load attributes from. If targetID has no value the resolving process is skipped.
     */
    protected AttributeResolver(String targetID) {
        this.targetID = targetID;
    }

    /**
     * Loads all requested attributes of the target in one call and gives each resolver its
     * attribute's value as a string. A target ID without a value skips resolving entirely, leaving
     * every resolver unresolved.
     */
    @Override
    protected final void resolve(List<ValueResolver<T>> valueResolvers, ResolverBeansHolder beans) {
        if (!StringUtils.checkForValue(targetID)) {
            return;
        }

        // Equal resolvers are collapsed first, so the same resolver is not requested or resolved
        // twice.
        valueResolvers = valueResolvers.stream().distinct().toList();

        List<String> attrIds = valueResolvers.stream().map(ValueResolver::loader).map(AttributeValueLoader::attributeID).toList();

        List<AttributeValueView> attrValueViews;
        // A remote failure is logged and leaves all resolvers unresolved instead of propagating.
        try {
            attrValueViews = loadAttributes(targetID, attrIds, beans);
        }
        catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "Failed to load attributes", e);
            return;
        }

        // Keyed by attribute ID. Collectors.toMap throws if the loaded list holds the same
        // attribute ID twice.
        Map<String, AttributeValueView> attrValueViewMap = attrValueViews.stream()
            .collect(Collectors.toMap(
                attr -> attr.getValue().getAttributeID(),
                Function.identity()
            ));

        for (ValueResolver<T> valueResolver : valueResolvers) {
            AttributeValueView attrValueView = attrValueViewMap.get(valueResolver.loader().attributeID());
            // A resolver whose attribute was not returned stays unresolved.
            if (null != attrValueView) {
                valueResolver.resolve(attrValueView.getValue().getValueAsString());
            }
        }
    }

    /**
     * Called once per resolve with the attribute IDs of the distinct resolvers. IDs can repeat
     * when different resolvers read the same attribute.
     */
    protected abstract List<AttributeValueView> loadAttributes(String targetID, List<String> attrIDs, ResolverBeansHolder beans);

    /**
     * Implementation for the AttributeResolver, if attributes from a local project has to be resolved.
     */
    public static class ProjectAttributeResolver extends AttributeResolver<AttributeValueLoader.ProjectAttributeValueLoader> {

        public ProjectAttributeResolver(String projectID) {
            super(projectID);
        }

        @Override
        protected List<AttributeValueView> loadAttributes(String projectID, List<String> attrIDs, ResolverBeansHolder beans) {
            return beans.projectTMBean().loadAttributeByAttributeIDsLocal(projectID, attrIDs);
        }
    }

    /**
     * Implementation for the AttributeResolver, if attributes from a local document version has to be resolved.
     */
    public static class DocumentAttributeResolver extends AttributeResolver<AttributeValueLoader.DocumentAttributeValueLoader> {

        public DocumentAttributeResolver(String docVersionID) {
            super(docVersionID);
        }

        @Override
        protected List<AttributeValueView> loadAttributes(String docVersionID, List<String> attrIDs, ResolverBeansHolder beans) {
            return beans.documentMgrTMBean().loadAttributeByAttributeIDsLocal(docVersionID, attrIDs);
        }
    }

}
