/*
 * Turns saved-search XML and dashboard JSON into search setups, then gathers the entities those
 * setups reference into an EntityCollector. Every provider comes from the anonymous factory below,
 * which returns the one IndexingOnlySearchConfigAPI instance held in configAPI. For each setup,
 * collectDependenciesInSetup runs cleanup, gathers references with a visitor and turns them into
 * EntityReferences. It then makes a second pass that links document references to their project or
 * template context. Dashboards follow a longer path: each itemDisplayContext entry is read as a
 * cluster, the main setup and its child setups are merged into one collector, and all values are
 * flattened into a single stream.
 */
package com.dorviza.webcenter.graph.searchconfig;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.io.SearchModelJsonReader;
import com.dorviza.webcenter.search.model.io.SearchModelXmlReader;
import com.dorviza.webcenter.search.model.io.migration.SearchSetupInformationCleanup;
import com.dorviza.webcenter.search.model.visitors.EntityCollector;
import com.dorviza.webcenter.search.model.visitors.SearchModelExternalReferencesVisitor;
import com.dorviza.webcenter.search.model.visitors.SearchModelExternalReferencesVisitor.CollectedReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

public class IndexingSearchFactory
{
   public final static String TASKSEARCH_TYPE = "wctask_search";
   public final static String DOCUMENTSEARCH_TYPE = "every_doc_type_search";
   public final static String PROJECT_SEARCH_TYPE = "project_search";

   /**
    * Created once per factory instance and shared by every provider this class obtains, since the
    * override below returns this same object.
    */
   private final IndexingOnlySearchConfigAPI configAPI = new IndexingOnlySearchConfigAPI();

   private final SearchInformationProviderFactory factory = new SearchInformationProviderFactory()
   {
      @Override
      public SearchConfigAPI getSearchConfigAPI()
      {
         return configAPI;
      }
   };

   public SearchInformationProviderFactory getFactory()
   {
      return factory;
   }

   private EntityCollector collectDependenciesInSetup(SearchInformationProvider info, SearchSetupInformation setup)
   {
      // Runs before the visitor, so references are gathered from the setup as processed here.
      SearchSetupInformationCleanup.process(setup);

      SearchModelExternalReferencesVisitor visitor = new SearchModelExternalReferencesVisitor(info, setup,
            warning -> { }); //ignore warnings
      Set<CollectedReference> dependencies = visitor.collectDependencies();
      EntityCollector collector = new EntityCollector();

      //collect referenced entities
      for (CollectedReference collectedReference : dependencies)
      {
         // A reference whose type maps to no entity type is skipped entirely.
         collectedReference.getType().getEntityType().ifPresent(type -> {
            String key = collectedReference.getKey();
            String id = collectedReference.getId();
            // Key wins over id: with both set only the key is stored, and with neither set nothing
            // is added.
            if (StringUtils.checkForValue(key))
            {
               collector.addReference(new EntityReference(key, type, null));
            }
            else if (StringUtils.checkForValue(id))
            {
               collector.addReference(new EntityReference(null, type, id));
            }
         });
      }

      //add contexts
      for (CollectedReference collectedReference : dependencies)
      {
         if (collectedReference.getProjectContext() != null)
         {
            collector.getValues()
                  .stream()
                  .filter(ref -> collectedReference.getId().equals(ref.getId()))
                  .findFirst()
                  .ifPresent(
                        documentVersionRef -> collector.getValues().stream()
                              .filter(ref -> (ref.getType() == EntityType.PROJECT || ref.getType() == EntityType.TEMPLATE)
                                    && collectedReference.getProjectContext().equals(ref.getId()))
                              .findFirst()
                              .ifPresent(projectReference -> collector.setContext(documentVersionRef, projectReference)));
         }
      }
      return collector;
   }

   /**
    * Collect the entities referenced by the saved search.
    */
   public EntityCollector collectSavedSearchDependencies(String taskType, String xmlConfiguration)
   {
      // The task type picks the provider, and the same provider both parses the XML and drives the
      // collection.
      SearchInformationProvider provider = factory.getSearchInformationProvider(taskType);
      SearchSetupInformation setup = SearchModelXmlReader.read(provider, xmlConfiguration);
      return collectDependenciesInSetup(provider, setup);
   }

   private Map<String, JSONObject> getDisplayContextMap(JSONObject dashboardConfig)
   {
      JSONObject displayContextJSON = dashboardConfig.optJSONObject("itemDisplayContext");
      // With no itemDisplayContext the map is empty, so collectDashboardDependencies yields an
      // empty stream. Per org.json, getJSONObject throws if an entry is not an object.
      return displayContextJSON == null ? new HashMap<>() :
            displayContextJSON.keySet()
                  .stream()
                  .collect(Collectors.toMap(key -> key, displayContextJSON::getJSONObject));
   }

   public Stream<EntityReference> collectDashboardDependencies(JSONObject dashboardConfig)
   {

      // The stream is lazy, so each display context is parsed and collected only when the caller
      // consumes it.
      return getDisplayContextMap(dashboardConfig)
            .values().stream()
            .map(this::collectJsonReferences)
            .map(EntityCollector::getValues)
            .flatMap(Collection::stream);
   }

   private EntityCollector collectJsonReferences(JSONObject displayContextValue)
   {
      // Entries are read with the STORAGE origin.
      SetupInfoCluster info = SearchModelJsonReader.readCluster(factory, displayContextValue,
            SearchDataEntryOriginEnum.STORAGE);
      return collectDependenciesInCluster(info);
   }

   /**
    * Each setup of the cluster, the main one and its children, uses the provider for its own
    * search type, and the children's references are added into the main setup's collector.
    */
   private EntityCollector collectDependenciesInCluster(SetupInfoCluster cluster)
   {
      SearchInformationProvider provider = factory.getSearchInformationProvider(cluster.getSetup().getSearchType());
      EntityCollector collector = collectDependenciesInSetup(provider, cluster.getSetup());

      for (Map.Entry<String, SearchSetupInformation> entry : cluster.getChildSetups().entrySet())
      {
         SearchSetupInformation child = entry.getValue();
         // Each child is resolved with the provider for its own search type, and its references
         // are merged into the main collector with addAll.
         collector.addAll(collectDependenciesInSetup(factory.getSearchInformationProvider(child.getSearchType()), child));
      }
      return collector;
   }
}
