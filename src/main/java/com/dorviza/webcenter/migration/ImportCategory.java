package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Category;

import java.util.ArrayList;

/**
 * <p>
 * ImportCategory is the class that treats the category nodes from the migration package. It compares and defines, if
 * the category needs to be created/updated or it is unchanged
 * </p>
 *
 */
public class ImportCategory extends ImportObject {

    private static final long serialVersionUID = 7526472295622776148L;
    private Category category;
    private ArrayList<ImportAttribute> attributesList;

    /**
     * Both fields start non-null, so the getters return usable objects until setAttributes(null)
     * is called.
     */
    public ImportCategory() {
        category = new Category();
        attributesList = new ArrayList<ImportAttribute>();
    }

    /**
     * @exclude
     */
    @Override
    public boolean equals(Object impCat) {
        // When either side is null, the result is true only if both the argument and this category
        // are null.
        if (impCat == null || category == null) {
            if ((impCat != null) || (category != null))
                return false;
            else
                return true;
        }
        String curCatName = category.getName();
        // Names match ignoring case. This agrees with hashCode, which mergeItems relies on.
        return (curCatName.equalsIgnoreCase(((ImportCategory)impCat).category().getName()));
    }

    /**
     * @exclude
     */
    @Override
    public int hashCode() {
        if (category != null) {
            // The name is lowercased so that names differing only in case get the same hash, as
            // equals requires.
            return category.getName().toLowerCase().hashCode();
        }
        return 42;
    }

    /**
     * Set the attribute name and value pair
     *
     * @param key
     *            the name of the attribute
     * @param value
     *            the value
     */
    public void set(String key, String value) {
        // Null keys or values and unrecognised keys are ignored without any error.
        if (key == null || value == null) {
            return;
        }
        if (key.equals("name")) {
            category.setName(value);
        }
        if (key.equals("description")) {
            category.setDescription(value);
        }
    }

    /**
     * Set an ArrayList with the internal attributes, which belongs to this category
     *
     * @param attributes
     *            an ArrayList with ImportAttribute objects
     */
    public void setAttributes(ArrayList<ImportAttribute> attributes) {
        // Stores the list passed in, not a copy.
        this.attributesList = attributes;
    }

    /**
     * Return the attribute list
     *
     * @return an ArrayList with ImportAttribute objects
     */
    public ArrayList<ImportAttribute> getAttributes() {
        return this.attributesList;
    }

    /**
     * Returns the category object
     *
     * @return Category object
     */
    public Category category() {
        return this.category;
    }


    /**
     * Set the byte array with the content of the category layout definition XML
     *
     * @param catXML
     *            a byte array with the XML definition of the category layout
     */
    public void setLayoutXml(byte[] catXML) {
        category.setCategoryXML(catXML);
    }
}
