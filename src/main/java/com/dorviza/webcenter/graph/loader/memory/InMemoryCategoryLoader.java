/*
 * Keeps categories in memory through the InMemorySaver base and turns a category's attribute
 * references into attribute objects using the injected attribute loader. Insert and update first
 * run the base save and then call mapRestrictedAttributes on the object the base returns.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.graph.saver.ICategorySaver;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.google.inject.Inject;

import java.util.List;
import java.util.stream.Collectors;

public class InMemoryCategoryLoader extends InMemorySaver<Category> implements ICategoryLoader, ICategorySaver {

    /**
     * Set by Guice injection, so loadAttributes works only on an injected instance.
     */
    @Inject
    IAttributeLoader attributeLoader;

    @Override
    public List<Attribute> loadAttributes(Category category) {
        // Each reference's object ID is looked up in list order. The first ID with no attribute
        // stops the stream with IndexUtils.noSuchEntityIdException, and an empty reference list
        // gives an empty result.
        return category.getAttributeList().stream()
                .map(attributeRef -> attributeLoader.loadId(attributeRef.getObjectID())
                        .orElseThrow(() -> IndexUtils.noSuchEntityIdException(attributeRef.getObjectID(), EntityType.ATTRIBUTE)))
                .collect(Collectors.toList());
    }

    @Override
    public void loadAttributesIntoCategory(Category category) {
        // Every attribute is loaded before the list is cleared, so a failed lookup throws while
        // the category's list is still untouched.
        List<Attribute> attributes = loadAttributes(category);
        // The same list instance is reused: its references are replaced in place by the loaded
        // attributes.
        category.getAttributeList().clear();
        category.getAttributeList().addAll(attributes);
    }

    @Override
    protected EntityType getType() {
        return EntityType.CATEGORY;
    }

    @Override
    protected void copy(Category from, Category to) {

    }

    @Override
    public Category insert(Category category) throws Exception {
        // The mapping runs on the object the base insert returns, which is reassigned here and may
        // differ from the argument.
        category = super.insert(category);
        mapRestrictedAttributes(category);
        return category;
    }

    @Override
    public Category update(Category data, ImportData<Category> existing) throws Exception {
        data = super.update(data, existing);
        mapRestrictedAttributes(data);
        return data;
    }
}
