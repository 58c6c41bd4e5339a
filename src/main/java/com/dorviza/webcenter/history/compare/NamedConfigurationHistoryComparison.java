/*
 * Records changes to a named configuration, including its linked entities grouped by entity type.
 * Each side's references are kept as a map from entity type to references. The old map is either
 * built by indexing the old configuration through a DB-backed dependency indexer, or passed in
 * together with export metadata. `compareTypes` writes one type's old list and then its new list,
 * formatted by `NamedConfigurationHistoryWriterUtil`. On imports, any export metadata is appended.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.NamedConfigurationComparator;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.module.DBBackedIndexerModule;
import com.dorviza.webcenter.graph.options.Options;
import com.dorviza.webcenter.history.util.NamedConfigurationHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class NamedConfigurationHistoryComparison extends HistoryComparison<NamedConfiguration> implements NamedConfigurationComparator {

    /**
     * Supplied by the caller in both constructors. `compareTypes` uses it to write the "To:" list.
     */
    private final Map<EntityType, List<EntityReference>> newNamedConfigurationReferences;
    /**
     * Either computed from the old configuration's dependency graph or passed in. It provides the
     * "from:" list.
     */
    private final Map<EntityType, List<EntityReference>> oldNamedConfigurationReferences;
    /**
     * Set only by the second constructor and left null by the first. This means metadata can only
     * be appended for comparisons built with precomputed references.
     */
    private String exportMetadata;

    public NamedConfigurationHistoryComparison(
            AppContext ctx,
            NamedConfiguration oldValue,
            NamedConfiguration newValue,
            boolean isImport,
            Map<EntityType, List<EntityReference>> newNamedConfigurationReferences) {
        super(oldValue, newValue, isImport);
        this.newNamedConfigurationReferences = newNamedConfigurationReferences;
        // Builds the old reference map eagerly, so constructing this object queries the dependency
        // index through `ctx`.
        this.oldNamedConfigurationReferences = oldValue.calculateReferenceMap(getDependencyIndexer(ctx, oldValue).getGraph());
    }

    /**
     * Takes both reference maps precomputed, so no indexer is created here. This constructor also
     * takes the export metadata.
     */
    public NamedConfigurationHistoryComparison(
            NamedConfiguration oldValue,
            Map<EntityType, List<EntityReference>> oldNamedConfigurationReferences,
            NamedConfiguration newValue,
            boolean isImport,
            Map<EntityType, List<EntityReference>> newNamedConfigurationReferences,
            String exportMetadata) {
        super(oldValue, newValue, isImport);
        this.newNamedConfigurationReferences = newNamedConfigurationReferences;
        this.oldNamedConfigurationReferences = oldNamedConfigurationReferences;
        this.exportMetadata = exportMetadata;
    }

    @Override
    protected Optional<String> getName() {
        // `Optional.of` throws a `NullPointerException` if the new configuration's name is null.
        return Optional.of(newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    public void handleNameDifference(NamedConfiguration oldValue, NamedConfiguration newValue) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name", oldValue::getName, newValue::getName));
    }

    public void handleDescriptionDifference(NamedConfiguration oldValue, NamedConfiguration newValue) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Description", oldValue::getDescription, newValue::getDescription));
    }

    private NamedConfigurationHistoryWriterUtil getWriterUtil() {
        return NamedConfigurationHistoryWriterUtil.get();
    }

    /**
     * Creates a fresh indexer each call. It is limited to named-configuration dependencies and
     * runs with lenient options. The graph exists only after `index` has filled it, which is why
     * `getGraph` is called afterwards.
     */
    private DependencyIndexer getDependencyIndexer(AppContext ctx, NamedConfiguration namedConfiguration) {
        DependencyIndexer dependencyIndexer = new DependencyIndexer(
                new DBBackedIndexerModule(ctx, new Operator("00001_0000000001")),
                new Options()
                        .addLimitedDependencies(EntityType.NAMED_CONFIGURATION)
                        .setLenient()
        );

        EntityTypes.namedConfiguration.index(namedConfiguration, dependencyIndexer);
        return dependencyIndexer;
    }

    /**
     * Takes the entity type from whichever entry is present, preferring the old one, and returns
     * if both are empty. It also returns when the two Optionals are equal, meaning the same type
     * with an equal link set. Otherwise it writes a header, the old values, "To:", and then the
     * new values. For example, one side may have no entry for the type while the other has links
     * of that type. Both lists are still written, with the empty side written from its own map.
     */
    public void compareTypes(Optional<Map.Entry<EntityType, Set<NamedConfigurationLink>>> obj1,
                             Optional<Map.Entry<EntityType, Set<NamedConfigurationLink>>> obj2) {
        EntityType type = null;
        if (obj1.isPresent()) type = obj1.get().getKey();
        else if (obj2.isPresent()) type = obj2.get().getKey();
        else return;

        if (Objects.equals(obj1, obj2)) return;

        hsb.addNewLineWithDash()
                .append("The list of ").append(type.getHistoryLabel())
                .append(" was changed from:");
        // Uses the `oldValue` field from the parent class, not a parameter, together with the
        // stored old reference map. The new side below does the same with `newValue`.
        getWriterUtil().writeValuesToHistoryStringBuilder(oldValue, this.oldNamedConfigurationReferences, type, this.hsb);
        this.hsb.addNewLineWithDash().append("To:");
        getWriterUtil().writeValuesToHistoryStringBuilder(newValue, newNamedConfigurationReferences, type, this.hsb);
    }

    @Override
    protected void addExtraDetailsToResolve() {
        if (isImport && exportMetadata != null) hsb.append(exportMetadata);
    }


}
