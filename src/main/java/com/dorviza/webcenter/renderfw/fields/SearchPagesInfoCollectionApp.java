/*
 * Builds search information provider factories whose search configuration API is a
 * SearchConfigAPIApp fed by an application context provider. Each getInstance call creates a new
 * factory instance, and the API object is made once in the constructor and returned unchanged
 * afterwards.
 */
package com.dorviza.webcenter.renderfw.fields;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.src.util.AppContext;

public class SearchPagesInfoCollectionApp extends SearchInformationProviderFactory {
    private SearchConfigAPI api;

    /**
     * Private, so instances are made only through the getInstance overloads.
     */
    private SearchPagesInfoCollectionApp(AppContextProvider ctxProvider) {
        api = new SearchConfigAPIApp(ctxProvider);
    }

    public SearchConfigAPI getSearchConfigAPI() {
        return api;
    }

    public static SearchInformationProviderFactory getInstance(AppContextProvider ctxProvider) {
        return new SearchPagesInfoCollectionApp(ctxProvider);
    }

    /**
     * Wraps a single, already-held context in a provider that always returns that context, and
     * whose release step does nothing.
     */
    public static SearchInformationProviderFactory getInstance(final AppContext ctx) {
        return new SearchPagesInfoCollectionApp(new AppContextProvider() {

            @Override
            public AppContext requestAppContext() {
                return ctx;
            }

            @Override
            public void releaseAppContext() {
            }
        });
    }
}
