package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.dal.dashboard.CategoryDashboardDB;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedCategory;
import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CategoryDashboard;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.root.CategoryListDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * Load category data from Webcenter
 */
public class CategoryDBLoader extends AbstractDBLoader<Category> implements ICategoryLoader {
    
    /**
     * Category DB object
     */
    @Inject
    private CategoryDB db;
    /**
     * Category dashboard data access object
     */
    @Inject
    private CategoryDashboardDB categoryDashboardDB;
    /**
     * List accessor, specific for category attributes
     */
    @Inject
    private CategoryListDB listDB;

    @Override
    protected Category loadById(String categoryId) throws SQLException {
        // The instance comes from the category entity type.
        Category category = EntityTypes.category.newInstance();
        db.load(ctx, categoryId, category);
        return category;
    }

    @Override
    protected Category loadByKey(String key) throws SQLException {
        Category category = EntityTypes.category.newInstance();
        db.findByName(ctx, key, category);
        return category;
    }

    /**
     * Besides returning the attributes, this replaces the category's attribute ID list with their
     * object IDs, in the order the list DB returned them.
     */
    @Override
    public List<Attribute> loadAttributes(Category category) {
        Vector<Attribute> list = new Vector<>();
        try {
            listDB.loadMemberAttributes(ctx, category.getObjectID(), list);
            category.setAttributes(
                list.stream()
                        .map(Attribute::getObjectID)
                        .collect(Collectors.toList())
            );
            return list;
        } catch(SQLException sqlException) {
            // Wrapped here as in AbstractDBLoader, since this method is not declared to throw
            // SQLException.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlException);
        }
    }

    /**
     * The attributes are loaded before clear(), so a failed load throws and leaves the old list
     * intact. A successful load that returns nothing still empties the list.
     */
    @Override
    public void loadAttributesIntoCategory(Category category) {
        //get the attributes for the object
        List<Attribute> attributes = loadAttributes(category);
        //assign them to the category object
        category.getAttributeList().clear();
        category.getAttributeList().addAll(attributes);
    }

    /**
     * Only dashboards whose type is owned by CATEGORY are kept. Each one is copied into a plain
     * CategoryDashboard with the same category, dashboard, type and object IDs.
     */
    @Override
    public Collection<CategoryDashboard> loadDashboards(Category category) {
        
        //load the category dashboard records through the data access object
        Collection<CategoryDashboardWithNames> categoryDashboardWithNames = categoryDashboardDB.getByCategoryId(category.getObjectID());
        //cast the category to the resolved type
        //TODO: clean this up, make it typesafe so that we know we're either working with a resolved or unresolved category!
        ResolvedCategory resolvedCategory = EntityTypes.category.safeCastResolved(category);
        
        //add the category dashboard 'join objects' to the category 
        List<CategoryDashboard> result = categoryDashboardWithNames.stream()
                //only collect the dashboards for global scope dashboards that are owned by the category
                //(filter out the locally scoped dashboards)
                .filter(categoryDashboardWithName -> categoryDashboardWithName.getType().getOwner().equals(EntityType.CATEGORY))
                //remap the type 'with names' to the type without names that is actually within the graph
                .map(CategoryDBLoader::withoutNames)
                .toList();
        // Stream.toList() yields an unmodifiable list. The same list is stored on the resolved
        // category and returned to the caller.
        resolvedCategory.setDashboards(result);
        return result;
    }

    /**
     * The plain link, with the same category, dashboard, type and object IDs.
     */
    static CategoryDashboard withoutNames(CategoryDashboardWithNames categoryDashboardWithName) {
        CategoryDashboard categoryDashboard = new CategoryDashboard();
        categoryDashboard.setCategoryID(categoryDashboardWithName.getCategoryID());
        categoryDashboard.setDashboardID(categoryDashboardWithName.getDashboardID());
        categoryDashboard.setType(categoryDashboardWithName.getType());
        categoryDashboard.setObjectID(categoryDashboardWithName.getObjectID());
        return categoryDashboard;
    }
    
}
