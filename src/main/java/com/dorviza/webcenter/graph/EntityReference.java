/*
 * Identifies a graph entity by type, key and id, and gives it an ordering, value equality and a
 * short text form so that references can be sorted, hashed, compared and copied.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class EntityReference implements Comparable<EntityReference>, Serializable {
    
    /**
     * Orders a null reference after any non-null one, then compares type by enum declaration
     * order, then key, then id, with a null field sorting after a set one; for example, two
     * references of the same type with keys null and "a" put "a" first.
     */
    private static final Comparator<EntityReference> comparator = Comparator
            .nullsLast(Comparator.comparing(EntityReference::getType, Comparator.nullsLast(Enum::compareTo))
                               .thenComparing(EntityReference::getKey, Comparator.nullsLast(String::compareTo))
                               .thenComparing(EntityReference::getId, Comparator.nullsLast(String::compareTo)));
    
    private static final long serialVersionUID = 1L;
    private String key;
    private EntityType type;
    private String id;

    /**
     * Default Constructor
     */
    public EntityReference() {
        
    }

    public EntityReference(String key, EntityType type, String id) {
        this.key = key;
        this.type = type;
        this.id = id;
    }
    
    /**
     * Copy constructor
     * @param source the reference to copy
     */
    public EntityReference(EntityReference source){
    	this.key = source.key;
    	this.type = source.type;
    	this.id = source.id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EntityType getType() {
        return type;
    }

    public void setType(EntityType type) {
        this.type = type;
    }
    
    /**
     * Compares based on type (entity type), then key (codename), then id (oid) <br>
     * If fields are null, place last
     */

    @Override
    public int compareTo(EntityReference o) {
        return EntityReference.comparator.compare(this, o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, type, id);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // EntityReference.
        if (getClass() != obj.getClass())
            return false;
        EntityReference other = (EntityReference) obj;
        return Objects.equals(type, other.type) && Objects.equals(key, other.key)
                && StringUtils.valueEquals(id, other.id);
    }

    @Override
    public String toString() {
        // Shows the key when present and otherwise the id; for example, a reference with key null
        // and id 42 prints the type followed by <42>.
        return String.format("%s <%s>",getType(),getKey() == null ? getId():getKey());
    }

    public boolean matchesIdAndType(EntityReference other) {
        // Ignores the key; this reference's id and type must be non-null or a NullPointerException
        // is thrown, while nulls in the other reference just give false.
        return getId().equals(other.getId()) && getType().equals(other.getType());
    }

}
