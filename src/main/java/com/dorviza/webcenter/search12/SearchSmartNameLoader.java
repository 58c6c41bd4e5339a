/*
 * Builds, from the ids in a search context, a smart name resolver with an ordered chain of
 * providers, and resolves smart names for a search through it. The constructor drops context ids
 * that are not in id format and then adds providers: ignore, user, optional static names, either
 * document or project providers, other, and a fallback that yields an empty string.
 * resolveSmartName sets how empty values are treated on that one resolver, then converts smart
 * name errors into the matching search error tags.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.smartnames.ContentSmartNameProvider;
import com.dorviza.webcenter.smartnames.DocumentAttributeSmartNameProvider;
import com.dorviza.webcenter.smartnames.DocumentSmartNameProvider;
import com.dorviza.webcenter.smartnames.IgnoreSmartNameProvider;
import com.dorviza.webcenter.smartnames.OtherSmartNameProvider;
import com.dorviza.webcenter.smartnames.ProjectAttributeSmartNameProvider;
import com.dorviza.webcenter.smartnames.ProjectSmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameErrorTags;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameResult;
import com.dorviza.webcenter.smartnames.StaticSmartNameProvider;
import com.dorviza.webcenter.smartnames.UserSmartNameProvider;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSmartNameLoader
{

    /**
     * Given to the ignore provider, so an "@" smart name is never replaced by a smart field value.
     */
    public static final String SMARTFIELDSMARTNAMEMARKER    = "@";

    private SmartNameResolver resolver;

    public SearchSmartNameLoader(SearchExecutionContext context)
    {
        String userId = context.getContextInfo(SearchExecutionContext.ContextType.userID);
        // Any value that is not in id format becomes null, so the document and project providers
        // below are skipped and the user provider gets a null user id.
        if (!IdGenerator.isIDFormat(userId))
        {
            userId = null;
        }
        int timezone = context.getContextTimezone();
        String projectId = context.getContextInfo(SearchExecutionContext.ContextType.projectID);
        if (!IdGenerator.isIDFormat(projectId))
        {
            projectId = null;
        }
        String docVersionId = context.getContextInfo(SearchExecutionContext.ContextType.docVerID);
        if (!IdGenerator.isIDFormat(docVersionId))
        {
            docVersionId = null;
        }
        Map<String, Collection<String>> fixedSmartNames = context.getStaticSmartNames();
        // Construct the list of provider in the correct order!
        List<SmartNameProvider> smartNameProviders = new ArrayList<SmartNameProvider>();
        // always add the ignore smartnames @ to skip smart field replacements
        smartNameProviders.add(new IgnoreSmartNameProvider(Arrays.asList(new String[]{ SMARTFIELDSMARTNAMEMARKER })));
        // Added in every case, even when userId was reset to null.
        smartNameProviders.add(new UserSmartNameProvider(userId, timezone));
        // Static names are added only when the map has entries; each String key is wrapped in a
        // SmartName.
        if (fixedSmartNames != null && fixedSmartNames.size() > 0)
        {
            Map<SmartName, Collection<String>> fixedSmartNamesSN = new HashMap<>();
            for (Map.Entry<String, Collection<String>> entry : fixedSmartNames.entrySet())
            {
                fixedSmartNamesSN.put(new SmartName(entry.getKey()), entry.getValue());
            }
            smartNameProviders.add(new StaticSmartNameProvider(fixedSmartNamesSN));
        }
        // A document version wins over a project: when both ids are valid, only the document
        // providers are added and the project providers are skipped.
        if (docVersionId != null && docVersionId.length() > 0)
        {
            smartNameProviders.add(new DocumentSmartNameProvider(userId, docVersionId, timezone));
            smartNameProviders.add(new DocumentAttributeSmartNameProvider(userId, docVersionId, timezone));
            // Content smart names need the license in addition to a document version.
            if (PCMLicense.hasLicense())
            {
                smartNameProviders.add(new ContentSmartNameProvider(docVersionId, timezone));
            }
        }
        else if (projectId != null && projectId.length() > 0)
        {
            smartNameProviders.add(new ProjectSmartNameProvider(userId, projectId, timezone));
            smartNameProviders.add(new ProjectAttributeSmartNameProvider(userId, projectId, timezone));
        }
        // Added after the context providers and before the fallback whatever the context holds.
        smartNameProviders.add(new OtherSmartNameProvider());

        // Fallback: any smartname not resolved by the providers above resolves to an empty value
        smartNameProviders.add(new SmartNameProvider()
        {

            @Override
            public SmartNameResult resolveSmartName(AppContext ctx, SmartName smartName, SmartNameResolver resolver)
            {
                // The result holds one empty string, not an empty list.
                return SmartNameResult.withValues(Arrays.asList(new String[]{ "" }));
            }

            private static final long serialVersionUID = -3411189322933645751L;

        });

        // build the smartNameResolver to standard non-annotated smartnames
        resolver = new SmartNameResolver(SmartNameEncoding.STANDARD, smartNameProviders.toArray(new SmartNameProvider[smartNameProviders.size()]));
    }

    /**
     * allowEmpty is passed to setIgnoreEmptySmartNameValues, and the setting stays on the shared
     * resolver until the next call changes it.
     */
    public SmartNameResult resolveSmartName(AppContext context, SmartName smartname, boolean allowEmpty)
    {
        resolver.setIgnoreEmptySmartNameValues(allowEmpty);
        try
        {
            return resolver.resolveSmartName(context, smartname);
        }
        catch (WebCenterRemoteException wcre)
        {
            // The three smart name error tags are each rethrown as the search tag of the same
            // meaning, keeping the original tag parameters; any other tag is rethrown unchanged.
            if (wcre.getTag().equals(SmartNameErrorTags.SMARTNAME_NOT_RESOLVED))
            {
                Object[] info = wcre.getTag().getParameters();
                throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SMARTNAME_NOT_RESOLVED.parameterize(info));
            }
            else if (wcre.getTag().equals(SmartNameErrorTags.SMARTNAME_VALUE_EMPTY))
            {
                Object[] info = wcre.getTag().getParameters();
                throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SMARTNAME_VALUE_EMPTY.parameterize(info));
            }
            else if (wcre.getTag().equals(SmartNameErrorTags.SMARTNAME_VALUES_EMPTY))
            {
                Object[] info = wcre.getTag().getParameters();
                throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SMARTNAME_VALUES_EMPTY.parameterize(info));
            }
            throw wcre;
        }
    }
}
