/*
 * Describes a table preview by type, name, a mapping from integer keys to strings and an optional
 * saved size, and defines equality, hashing and copying for it. equals and hashCode both use only
 * type, name and the mapping, so two previews that differ only in width or height count as equal.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TablePreview  implements Serializable, Cloneable {

    private static final long serialVersionUID = 3694732484074171001L;
	protected String type;
    protected String name;
    protected Map<Integer, String> localeMapping;
    /** Size of the preview layout, as the editor saves it; null when not saved yet. */
    protected Integer width;
    protected Integer height;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<Integer, String> getLocaleMapping() {
        return localeMapping;
    }

    public void setLocaleMapping(Map<Integer, String> localeMapping) {
        this.localeMapping = localeMapping;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // Prints the name under the label Standard and leaves out the mapping and the size.
        return "\nType:" + this.type + "; Standard:" + this.name;
    }
    
    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {

        // Check for null object
        if (obj == null)
            return false;

        // Check for the object passed has the same reference
        if (obj == this)
            return true;

        // Check for the object instance
        TablePreview target = null;
        if (!(obj instanceof TablePreview))
            return false;

        // Cast the object to TablePreview.
        target = (TablePreview) obj;

        // compare attributes
        if (!StringUtils.compare(this.getType(), target.getType(), true))
            return false;

        if (!StringUtils.compare(this.getName(), target.getName(), true))
            return false;
        
        //check if both are null.
        if(this.getLocaleMapping() == null){
            // A null mapping equals only another null mapping, so a null mapping and an empty map
            // do not match.
            return (target.getLocaleMapping() == null);
        }else{
            // Map.equals compares entries, so mappings of different map classes or insertion order
            // still match, and a null target mapping gives false.
            return this.getLocaleMapping().equals(target.getLocaleMapping());
        }
    }

    /**
     *
     * @return hashcode
     */
    @Override
    public int hashCode() {
        int hash = 9;
        // Type and name add their hash only when checkForValue accepts them and add 0 otherwise;
        // for example, both rejected with a null mapping give 37*(37*(37*9)) = 455877.
        hash = 37 * hash + (StringUtils.checkForValue(this.getType()) ? StringUtils.hashCodeIgnoreCase(this.getType()) : 0);
        hash = 37 * hash + (StringUtils.checkForValue(this.getName()) ? StringUtils.hashCodeIgnoreCase(this.getName()) : 0);
        // Uses the map's own hashCode, which agrees with the Map.equals used in equals.
        hash = 37 * hash + (this.getLocaleMapping() != null ? this.getLocaleMapping().hashCode() : 0);
        return hash;

    }

    /**
     * The copy has its own locale mapping; the entries themselves are shared.
     */
    @Override
    public TablePreview clone() {
        try {
            TablePreview clone = (TablePreview) super.clone();
            if (localeMapping != null) {
                // Copying the map keeps puts on the clone from reaching this preview; width and
                // height are immutable Integers, so sharing them needs no copy.
                clone.localeMapping = new HashMap<>(localeMapping);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
