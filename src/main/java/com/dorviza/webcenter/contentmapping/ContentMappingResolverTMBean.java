package com.dorviza.webcenter.contentmapping;

import com.dorviza.webcenter.contentmapping.resolvers.ISourceTypeResolver;
import com.dorviza.webcenter.contentmapping.resolvers.ResolverBeansHolder;
import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;
import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectTMBean;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Stateless
@LocalBean
@TransactionManagement (TransactionManagementType.BEAN)
public class ContentMappingResolverTMBean {
    @Inject
    DocumentMgrTMBean documentMgrTMBean;

    @Inject
    ProjectTMBean projectTMBean;

    // Runs in three phases: collect every value resolver, run each source once, then read the
    // instances. The phases cannot be reordered, because getResolvedInstances reads state that is
    // set during resolve.
    public List<IResolvedType<?>> resolveAll(String docVersionId, String projectId, List<ObjectResolver<?>> objectResolvers) {
        List<ValueResolver<?>> valueLoaders = new ArrayList<>();

        objectResolvers.forEach( resolver -> {
            for (var valueResolver : resolver.resolvers()) {
                valueLoaders.add(valueResolver);
            }
        });

        var beans = new ResolverBeansHolder(
                documentMgrTMBean,
                projectTMBean);

        var resolvers = getResolvers(projectId, docVersionId, valueLoaders);

        // Each source resolver fills only the value resolvers registered with it in getResolvers,
        // so registration must be complete before this loop.
        for (ISourceTypeResolver<?> resolver : resolvers) {
            resolver.resolve(beans);
        }

        List<IResolvedType<?>> result = new ArrayList<>();
        // The output keeps the order of objectResolvers. An object resolver with no resolved
        // instance contributes nothing.
        for (var resolver : objectResolvers) {
            result.addAll(resolver.getResolvedInstances());
        }

        return result;
    }

    private Collection<ISourceTypeResolver<?>> getResolvers(String projectID, String docVersionID, List<ValueResolver<?>> resolvers) {
        /*
         * A resolver will load a specific value for the value loader of the type:
         * Type::Object::Group::Source
         * HOWEVER, multiple loaders can load a value from the same source. We want the same
         * source to only be executed once because executing the source requires operations such
         * as mapping, fetching a local DocVersion etc.
         *
         * Thus, the approach used by the resolver is as follows:
         * - Create a map of Class<? extends ValueLoader> to source type resolvers ({@code ISourceTypeResolver<?>})
         * - When the next ValueResolver is encountered, check if a sourceType resolver of the same class exists
         * - if no such resolver exists, then create a new sourcetype resolver using
         *     {@code ValueLoader.getResolver(String, String)}
         * - Register the value resolver with the sourcetype resolver, indicating that
         *     this value resolver has the source type  of the sourcetype resolver
         */
        Map<Class<? extends ValueLoader>, ISourceTypeResolver<?>> result = new LinkedHashMap<>();
        for (var resolver : resolvers) {
            var loader = resolver.loader();

            // The key is the loader's concrete class. All loaders of one class share the resolver
            // built by the first loader's getResolver, so later loaders of that class never supply
            // their own. LinkedHashMap keeps first-seen order, so sources run in encounter order.
            result.computeIfAbsent(
                    // key
                    loader.getClass(),
                    // value to give the key if not present
                    (k) ->
                            loader.getResolver(projectID, docVersionID))
                    .addValueLoader(resolver);
        }

        return result.values();
    }
}
