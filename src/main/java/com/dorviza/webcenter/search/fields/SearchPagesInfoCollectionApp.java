package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.src.util.AppContext;

/**
 * SearchInformationProviderFactory, transient transaction implementation
 *
 */
public class SearchPagesInfoCollectionApp extends SearchInformationProviderFactory {
	
	private AppContextProvider ctxProvider;
	
	/**
	 * Private: instances come only from getInstance.
	 */
	private SearchPagesInfoCollectionApp(AppContextProvider ctxProvider) {
		this.ctxProvider = ctxProvider;
	}

	/**
	 * Each call returns a new SearchConfigAPIApp, so its caches are not shared between calls.
	 */
	public SearchConfigAPI getSearchConfigAPI() {
		return new SearchConfigAPIApp(ctxProvider);
	}
	
	/**
	 * Creates new instance of <code>SearchInformationProviderFactory</code> according to specified provider.
	 * Note: method does not create any TM resources. Allocation is done during calls to SearchConfigAPI.
	 * @param ctxProvider contains data necessary for creating valid AppContext for TM communication
	 * @return new instance of factory
	 */
	public static SearchInformationProviderFactory getInstance(AppContextProvider ctxProvider){
		return new SearchPagesInfoCollectionApp(ctxProvider);
	}

	/**
	 * Wraps an existing context. Request always returns ctx and release does nothing, so the
	 * caller keeps ownership of ctx.
	 */
	public static SearchInformationProviderFactory getInstance(final AppContext ctx){
		return new SearchPagesInfoCollectionApp(new AppContextProvider() {
			@Override
			public AppContext requestAppContext() {
				return ctx;
			}
			@Override
			public void releaseAppContext() {
				return;
			}
		});
	}
}
