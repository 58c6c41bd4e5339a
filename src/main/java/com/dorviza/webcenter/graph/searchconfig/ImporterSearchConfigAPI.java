/*
 * Answers search-configuration lookups from a DependencyImporter rather than a live store. The
 * parent is built from the importer's source graph with a null second argument. Most overrides
 * fetch the importer's target-side ImportData by entity type and id, unwrap it, and return null
 * when nothing is found. Attribute units instead come straight from the source side. Lookups not
 * overridden here fall through to GraphSearchConfigAPI.
 */
package com.dorviza.webcenter.graph.searchconfig;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.textcontent.TextContentLanguage;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ImporterSearchConfigAPI extends GraphSearchConfigAPI {
    /**
     * Queried on every call; this class keeps no results of its own.
     */
    private final DependencyImporter importer;

    public ImporterSearchConfigAPI(DependencyImporter importer) {
        // Inherited lookups therefore search the source graph, while the overrides below search
        // the importer's target objects.
        super(importer.getSourceGraph(), null);
        this.importer = importer;
    }

    @Override
    public Attribute getAttribute(String id) {
        // An absent entry and an ImportData whose data is null both give null, because
        // Optional.map turns a null result into empty.
        return importer.tryGetTargetObject(EntityTypes.attribute, id).map(ImportData::getData).orElse(null);
    }

    @Override
    public WcList getList(String id) {
        return importer.tryGetTargetObject(EntityTypes.list, id).map(ImportData::getData).orElse(null);
    }

    @Override
    public Category getCategory(String categoryID) {
        return importer.tryGetTargetObject(EntityTypes.category, categoryID).map(ImportData::getData).orElse(null);
    }

    @Override
    public Group getRole(String roleId) {
        return importer.tryGetTargetObject(EntityTypes.role, roleId).map(ImportData::getData).orElse(null);
    }

    @Override
    public CustomProjectStatus getProjectStatus(String id) {
        return importer.tryGetTargetObject(EntityTypes.projectStatus, id).map(ImportData::getData).orElse(null);
    }

    @Override
    public WcStatus getTaskStatus(String id) {
        return importer.tryGetTargetObject(EntityTypes.taskStatus, id).map(ImportData::getData).orElse(null);
    }

    @Override
    public WcTaskType getTaskType(String id) {
        return importer.tryGetTargetObject(EntityTypes.taskType, id).map(ImportData::getData).orElse(null);
    }

    @Override
    public Template getProjectTemplate(String id) {
        return importer.tryGetTargetObject(EntityTypes.template, id).map(ImportData::getData).orElse(null);
    }

    @Override
    public AttributeUnit getAttributeUnitById(String unitTypeID) {
        // Unlike its neighbours, this reads the source object itself with no ImportData
        // unwrapping, so the unit returned is the source-side instance.
        return importer.tryGetSourceObject(EntityTypes.attributeUnit, unitTypeID).orElse(null);
    }

    @Override
    public RestrictedSet getRestrictedSetById(String id) {
        return importer.tryGetTargetObject(EntityTypes.restrictedSet, id).map(ImportData::getData).orElse(null);
    }

    @Override
    public Dashboard getDetailsDashboard(String id) {
        return importer.tryGetTargetObject(EntityTypes.dashboard, id).map(ImportData::getData).orElse(null);
    }

    @Override
    public Optional<Characteristic> getCharacteristic(String id) {
        // Same null-returning lookup as the getters above, then wrapped, so a missing or null-data
        // entry becomes Optional.empty().
        final Characteristic result = importer.tryGetTargetObject(EntityTypes.characteristic, id).map(ImportData::getData).orElse(null);
        return Optional.ofNullable(result);
    }

    @Override
    public Set<TextContentLanguage> getAllTextContentLanguages() {
        // Collects every target-side language into a set; equal languages collapse into one
        // element, and no languages gives an empty set.
        return importer.tryGetTargetObjects(EntityTypes.language).stream().map(ImportData::getData).collect(Collectors.toSet());
    }
}
