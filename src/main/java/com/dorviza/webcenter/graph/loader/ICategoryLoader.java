package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedCategory;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDashboard;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Category loader that can also resolve a category's attribute references.
 */
public interface ICategoryLoader extends IEntityLoader<Category> {

    public List<Attribute> loadAttributes(Category category);

    public void loadAttributesIntoCategory(Category category);

    /**
     * The dashboard links the category owns: by default those a resolved category carries, none
     * for one that is not resolved.
     */
    public default Collection<CategoryDashboard> loadDashboards(Category category) {
        return EntityTypes.category.castResolved(category).map(ResolvedCategory::getDashboards).orElse(Collections.emptyList());
    }

}
