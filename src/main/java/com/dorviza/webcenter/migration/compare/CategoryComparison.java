/*
 * Compares two categories, reporting name, description and layout as single differences. The
 * categories' attributes form a list section whose nested AttributeComparison entries are
 * identified by object ID.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.CategoryComparator;
import com.dorviza.webcenter.configuration.xml.category.CategoryXmlComparator;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Category;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Optional;

public class CategoryComparison
    extends ConfigWithSubListsComparison<Category>
    implements CategoryComparator
{

    public static final Collection<String> fields = ImmutableList.copyOf(new String[]{
        "NAME",
        "DESCRIPTION",
        "LAYOUT"
    });
    /**
     * ATTRIBUTES is a list section and not one of the single fields listed above.
     */
    private final DifferenceCollection attributeDifferences = createListCollection("ATTRIBUTES", AttributeComparison.fields);

    public CategoryComparison(Category source, Category target)
    {
        super(source, target);
    }

    /**
     * A new CategoryXmlComparator is returned on every call.
     */
    @Override
    public CategoryXmlComparator getXmlComparator()
    { return new CategoryXmlComparator(); }

    @Override
    public void handleNameDifference(Category object1, Category object2)
    { addDifference("NAME", Category::getName); }

    @Override
    public void handleDescriptionDifference(Category object1, Category object2)
    { addDifference("DESCRIPTION", Category::getDescription); }

    /**
     * The layout is reported with the fixed text BINARY_DATA on both sides, so the difference
     * names the field without carrying its content.
     */
    @Override
    public void handleLayoutDifference(Category object1, Category object2)
    { addDifference("LAYOUT", "BINARY_DATA", "BINARY_DATA"); }

    /**
     * Attributes are identified by BaseObject's object ID rather than by name.
     */
    @Override
    public void compareAttribute(Optional<Attribute> obj1, Optional<Attribute> obj2)
    { addDifference(attributeDifferences, obj1, obj2, AttributeComparison::new, BaseObject::getObjectID); }
}
