package com.dorviza.webcenter.graph.searchconfig;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.indexlistener.DependencyCache;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtilShared;
import com.dorviza.webcenter.search.model.io.SearchModelXmlReader;
import com.dorviza.webcenter.search.model.io.migration.SearchSetupInformationCleanup;
import com.dorviza.webcenter.search.model.visitors.SearchModelExternalReferencesVisitor;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.google.inject.Inject;

/**
 * Search information providers that read their configuration from the entity graph and the
 * dependency cache, used to write saved searches and dashboards with names instead of the ids of
 * this system.
 */
public class ResolvingSearchFactory
{
   private final DependencyIndexer indexer;
   private final SearchInformationProviderFactory factory;

   @Inject
   public ResolvingSearchFactory(DependencyIndexer indexer, DependencyCache dependencyCache)
   {
      this.indexer = indexer;
      SearchConfigAPI configAPI = new GraphSearchConfigAPI(indexer.getGraph(), dependencyCache);
      this.factory = new SearchInformationProviderFactory()
      {
         @Override
         public SearchConfigAPI getSearchConfigAPI()
         {
            return configAPI;
         }
      };
   }

   public SearchInformationProviderFactory getFactoryForReadingAndWriting()
   {
      return factory;
   }

   /**
    * Rewrites the ids in the saved search criteria as the keys of the visited entities. Without
    * criteria XML the saved search stays as it is.
    */
   public void resolveSavedSearchXml(SavedSearch savedSearch)
   {
      if (!StringUtils.checkForValue(savedSearch.getXmlCriteria()))
      {
         return;
      }
      SearchInformationProvider provider = factory.getSearchInformationProvider(savedSearch.getType());
      SearchSetupInformation setup = SearchModelXmlReader.read(provider, savedSearch.getXmlCriteria());
      SearchSetupInformationCleanup.process(setup);
      new SearchModelExternalReferencesVisitor(provider, setup, warning -> { })
            .remapDependenciesInValuesToNames(new GraphDependenciesRemapData(indexer));
      savedSearch.setXmlCriteria(SearchModelReadWriteUtilShared.writeSearchSetupInformationToXml(provider, setup));
   }
}
