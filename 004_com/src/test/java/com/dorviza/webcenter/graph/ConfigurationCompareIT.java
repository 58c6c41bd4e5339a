package com.dorviza.webcenter.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationDetails;
import com.dorviza.webcenter.configuration.NamedConfigurationTM;
import com.dorviza.webcenter.configuration.diff.NamedConfigurationEditRequest;
import com.dorviza.webcenter.configuration.diff.NamedConfigurationEditResponse;
import com.dorviza.webcenter.enums.NamedConfigurationMode;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.migration.compare.ResolvedGraphComparator;
import com.dorviza.webcenter.migration.compare.data.ComparisonResult;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.ObjectDifference;
import com.dorviza.webcenter.migration.compare.data.PrimitiveDifference;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DependencyIndexerTM;
import com.google.gson.reflect.TypeToken;

/**
 * The compare job with ADMIN's session, the way the dependency viewer's compare call runs it: the
 * export of a named configuration of two lists and an attribute, as another system holds it (the
 * attribute and one list described differently), is resolved on its own and compared with the
 * same configuration on this system; then the impact of removing that list from the configuration
 * is calculated. Removing a list the configuration does not link changes nothing.
 */
class ConfigurationCompareIT {

	@Test
	void uploadedConfigurationIsComparedAndTheEditImpactCalculated() throws Exception {
		String key = AdminLogin.key();
		String suffix = Long.toString(System.nanoTime(), 36);
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			ConfigurationUpload.importFile(key, ConfigurationUpload.zip(ConfigurationUpload.packaging(suffix)));
			NamedConfiguration packaging = ConfigurationUpload.named(key, "Packaging " + suffix);
			DependencyIndexerTM indexer = RemoteBeanFinder.findException(DependencyIndexerTM.class);
			ResolvedEntityGraph uploaded = ResolvedEntityGraph.fromJSON(indexer.getExportDependencyGraph(key,
					List.of(new EntityReference(packaging.getName(), EntityType.NAMED_CONFIGURATION, packaging.getObjectID()))).toJSON());
			uploaded.getObjects(EntityTypes.attribute).forEach(attribute -> attribute.setDescription("gusseted width"));
			uploaded.getObjects(EntityTypes.list).filter(list -> list.getName().startsWith("Units")).forEach(list -> list.setDescription("units of measure"));

			ResolvedEntityGraph fileBased = indexer.resolveInMemoryDependencyGraph(uploaded);
			fileBased.setImpactedListWarningsMap(indexer.getImpactedListPreImportWarnings(fileBased));
			ResolveRequest request = new ResolveRequest();
			request.setTolerateMissingEntries(true);
			request.setLinkMaps(fileBased.getObjects(EntityTypes.namedConfiguration).map(NamedConfiguration::getNamedConfigurationLinks).toList());
			request.setReferences(ResolvedGraphComparator.getRootReferences(uploaded));
			request.setMode(NamedConfigurationMode.COMPARISON);
			ComparisonResult result = ResolvedGraphComparator.compareDifferences(fileBased, indexer.getResolvedDependencyGraph(key, request), false);

			assertEquals(Set.of("Width " + suffix + " DESCRIPTION: gusseted width / flat width"), changes(result, EntityType.ATTRIBUTE));
			assertEquals(Set.of("Units " + suffix + " DESCRIPTION: units of measure / custom list over Attrib_units"), changes(result, EntityType.LIST));
			assertEquals(Set.of("Approval types " + suffix), result.getDifferences().get(EntityType.LIST).getEqual());
			assertEquals(Set.of("Packaging " + suffix), result.getDifferences().get(EntityType.NAMED_CONFIGURATION).getEqual());

			NamedConfigurationTM configurations = RemoteBeanFinder.findException(NamedConfigurationTM.class);
			NamedConfigurationDetails details = configurations.loadNamedConfigurationWithDetails(key, packaging.getObjectID());
			EntityReference units = details.getGraph().orElseThrow().getNodeByKey(EntityType.LIST, "Units " + suffix).orElseThrow();
			List<NamedConfigurationEditResponse> impact = impactOfRemoving(indexer, key, details, units);
			assertEquals(Set.of("LIST <Units " + suffix + ">"), impact.getFirst().getResults().getFirst().getChanges().stream().map(EntityReference::toString)
					.collect(Collectors.toSet()));
			assertTrue(impact.getFirst().getResults().getFirst().isRemoval());
			assertTrue(impact.getFirst().getGraph().getNode(units).isEmpty());

			EntityReference unlinked = new EntityReference("Elsewhere " + suffix, EntityType.LIST, "00001_0000099999");
			assertEquals(Set.of(), impactOfRemoving(indexer, key, details, unlinked).getFirst().getResults().getFirst().getChanges());
		}
	}

	/** The changed fields of each object of the type: name, field, uploaded value / this system's value. */
	private static Set<String> changes(ComparisonResult result, EntityType type) {
		DifferenceCollection collection = result.getDifferences().get(type);
		return collection.getDifferences().stream().map(ObjectDifference.class::cast)
				.flatMap(object -> object.getDifferences().stream().map(PrimitiveDifference.class::cast)
						.map(field -> object.getName() + " " + field.getKey() + ": " + field.getLocal() + " / " + field.getRemote()))
				.collect(Collectors.toSet());
	}

	/** The edit request of the configuration page: the configuration with its details graph and the action. */
	private static List<NamedConfigurationEditResponse> impactOfRemoving(DependencyIndexerTM indexer, String key, NamedConfigurationDetails details,
			EntityReference reference) {
		NamedConfigurationEditRequest request = new NamedConfigurationEditRequest();
		request.setGraph(details.getGraph().orElseThrow());
		request.setNamedConfiguration(details.getConfiguration());
		String action = "{\"actions\": [{\"type\": \"REMOVE_REFERENCE\", \"reference\": " + GSONProvider.gson.toJson(reference) + "}], ";
		String answer = indexer.calculateEditingImpact(key, action + request.toJSON().trim().substring(1));
		return GSONProvider.graphJson.fromJson(answer, new TypeToken<List<NamedConfigurationEditResponse>>() {
		}.getType());
	}
}
