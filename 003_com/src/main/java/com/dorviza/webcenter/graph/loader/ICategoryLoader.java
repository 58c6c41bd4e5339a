package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;

import java.util.List;

/**
 * Category loader that can also resolve a category's attribute references.
 */
public interface ICategoryLoader extends IEntityLoader<Category> {

    public List<Attribute> loadAttributes(Category category);

    public void loadAttributesIntoCategory(Category category);

}
